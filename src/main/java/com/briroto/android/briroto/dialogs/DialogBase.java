/*
 * Base class for the app's dialog fragments. It supplies a view-model owner that falls back to the
 * window manager's current activity when the fragment has none, inflates a layout with an optional
 * ScrollView wrapper, tells the window manager when the dialog is destroyed, and reports whether
 * the dialog is showing.
 */
package com.briroto.android.briroto.dialogs;

import android.view.View;
import android.widget.ScrollView;

import androidx.fragment.app.FragmentActivity;

import com.briroto.android.briroto.G;
import com.briroto.android.coreui.DialogFragmentBase;

import androidx.lifecycle.ViewModelStoreOwner;

public class DialogBase extends DialogFragmentBase {
    public ViewModelStoreOwner viewModelStoreOwner() {
        final FragmentActivity activity = getActivity();
        return (activity != null) ? activity : G.get().getWindowManager().getCurrentActivity();
    }

    public View inflateView(int layoutResId, boolean useScrollView) {
        ScrollView scrollView = null;
        if (useScrollView) {
            scrollView = new ScrollView(getActivity());
        }
        // With a scroll view, the layout is attached to it and the scroll view is returned.
        // Without one, the layout is inflated with no parent.
        View view = getActivity().getLayoutInflater().inflate(layoutResId, scrollView, (scrollView != null));
        if (scrollView != null) {
            view = scrollView;
        }
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Runs after the fragment's own teardown and tells the window manager this dialog has
        // ended.
        G.get().getWindowManager().stopDialog(this);
    }

    public boolean isShowing() {
        // Counts as showing only when the fragment is added, is not hidden and has a dialog
        // object.
        return isAdded() && !isHidden() && getDialog() != null;
    }
}
