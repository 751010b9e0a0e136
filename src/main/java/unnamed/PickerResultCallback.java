package unnamed;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.briroto.android.briroto.components.ContactPickerButtons;

/** App lambdas merged by R8: the result callbacks of the three picker launchers of ContactPickerButtons. */
public final class PickerResultCallback implements ActivityResultCallback {

    private final ContactPickerButtons buttons;
    private final int kind;

    public PickerResultCallback(ContactPickerButtons buttons, int kind) {
        this.buttons = buttons;
        this.kind = kind;
    }

    @Override
    public void onActivityResult(Object result) {
        switch (kind) {
            case 0:
                ContactPickerButtons.onContactPickerResult(buttons, (ActivityResult) result);
                return;
            case 1:
                ContactPickerButtons.onPhonePickerResult(buttons, (ActivityResult) result);
                return;
            default:
                ContactPickerButtons.onEmailPickerResult(buttons, (ActivityResult) result);
        }
    }
}
