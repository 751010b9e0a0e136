package unnamed;

import androidx.compose.foundation.layout.PaddingValues;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.MutableState;

import com.briroto.android.briroto.FragmentFixHashedAccount;

import kotlin.jvm.functions.Function3;

/** App lambda (R8): the Scaffold content (inner padding, Composer, changed) of FragmentFixHashedAccount. */
public final class EmailFormContent implements Function3 {

    private final FragmentFixHashedAccount fragment;
    private final MutableState email;
    private final MutableState error;
    private final MutableState verifying;
    private final MutableState success;

    public EmailFormContent(FragmentFixHashedAccount fragment, MutableState email, MutableState error, MutableState verifying,
            MutableState success) {
        this.fragment = fragment;
        this.email = email;
        this.error = error;
        this.verifying = verifying;
        this.success = success;
    }

    @Override
    public Object invoke(Object padding, Object composer, Object changed) {
        return FragmentFixHashedAccount.emailFormContent(fragment, email, error, verifying, success, (PaddingValues) padding,
                (Composer) composer, (Integer) changed);
    }
}
