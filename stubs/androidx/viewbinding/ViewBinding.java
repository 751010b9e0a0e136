// Stand-in for androidx.viewbinding.ViewBinding (AndroidX View Binding runtime, androidx.databinding:viewbinding),
// which is not served here; the Balloon tooltip library's generated bindings implement it.
package androidx.viewbinding;

import android.view.View;

public interface ViewBinding {
    /** The outermost view of the bound layout. */
    View getRoot();
}
