package unnamed;

import com.briroto.android.briroto.components.ContactPickerButtons;

import kotlin.jvm.functions.Function0;

/** App lambdas merged by R8: the button clicks of ContactPickerButtons. */
public final class PickerClickAction implements Function0 {

    private final ContactPickerButtons buttons;
    private final int kind;

    public PickerClickAction(ContactPickerButtons buttons, int kind) {
        this.buttons = buttons;
        this.kind = kind;
    }

    @Override
    public Object invoke() {
        switch (kind) {
            case 0: return ContactPickerButtons.onEmailButtonClick(buttons);
            case 1: return ContactPickerButtons.onPhoneButtonClick(buttons);
            default: return ContactPickerButtons.onContactsButtonClick(buttons);
        }
    }
}
