package unnamed;

import java.util.ArrayList;

import androidx.compose.foundation.layout.PaddingValues;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.State;
import androidx.compose.runtime.snapshots.SnapshotStateList;

import com.briroto.android.briroto.FragmentModifyPremiumTag;
import com.briroto.android.api.GGroup;
import com.briroto.android.briroto.FragmentPrivateGroups;
import com.briroto.android.briroto.FragmentTags;
import com.briroto.android.briroto.components.ContactPickerButtons;
import com.briroto.android.briroto.components.InviteListView;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Lambda;

/** App lambdas merged by R8: composable content blocks with a receiver or argument (value, Composer, changed). */
public final class ContentLambda extends Lambda implements Function3, Function2 {

    private final int kind;
    private final Object first;
    private final Object second;

    public ContentLambda(int kind, Object first) {
        this(kind, first, null);
    }

    public ContentLambda(int kind, Object first, Object second) {
        // Compose checks a block's arity before calling it: cases 5 and 12 take (Composer, changed).
        super(kind == 5 || kind == 12 ? 2 : 3);
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public Object invoke(Object value, Object composer, Object changed) {
        switch (kind) {
            case 19:
                return FragmentTags.renderTagListContent((FragmentTags) first, (ArrayList<GGroup>) second, (PaddingValues) value,
                        (Composer) composer, (Integer) changed);
            case 13:
                return FragmentModifyPremiumTag.invokePlansBody((FragmentModifyPremiumTag) first, (State) second, (PaddingValues) value,
                        (Composer) composer, (Integer) changed);
            default:
                return FragmentPrivateGroups.accessComposeGroupsScreen((SnapshotStateList) first, (FragmentPrivateGroups) second,
                        (PaddingValues) value, (Composer) composer, (Integer) changed);
        }
    }

    /** Content blocks without a receiver: case 5 is the content of ContactPickerButtons' ComposeView, case 12 that of InviteListView. */
    @Override
    public Object invoke(Object composer, Object changed) {
        switch (kind) {
            case 5: return ContactPickerButtons.buttonsContent((ContactPickerButtons) first, (Composer) composer, (Integer) changed);
            default: return InviteListView.invokeContent((InviteListView) first, (Composer) composer, (Integer) changed);
        }
    }
}
