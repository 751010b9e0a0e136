package unnamed;

import android.content.Context;

import androidx.compose.foundation.layout.RowScope;
import androidx.compose.runtime.Composer;

import com.briroto.android.briroto.components.ContactPickerButtons;

import kotlin.jvm.functions.Function3;

/** App lambdas merged by R8: the button labels (RowScope, Composer, changed) of ContactPickerButtons. */
public final class PickerButtonLabel implements Function3 {

    private final Context context;
    private final int kind;

    public PickerButtonLabel(Context context, int kind) {
        this.context = context;
        this.kind = kind;
    }

    @Override
    public Object invoke(Object rowScope, Object composer, Object changed) {
        switch (kind) {
            case 0: return ContactPickerButtons.emailButtonLabel(context, (RowScope) rowScope, (Composer) composer, (Integer) changed);
            case 1: return ContactPickerButtons.phoneButtonLabel(context, (RowScope) rowScope, (Composer) composer, (Integer) changed);
            default: return ContactPickerButtons.contactsButtonLabel(context, (RowScope) rowScope, (Composer) composer, (Integer) changed);
        }
    }
}
