package unnamed;

import java.util.ArrayList;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.State;
import androidx.compose.runtime.snapshots.SnapshotStateList;

import kotlin.jvm.functions.Function0;

import com.briroto.android.briroto.FragmentManagePremiumTabbed;
import com.briroto.android.briroto.FragmentModifyPremiumTag;
import com.briroto.android.api.GGroup;
import com.briroto.android.briroto.FragmentPrivateGroups;
import com.briroto.android.briroto.FragmentTags;

import kotlin.jvm.functions.Function2;

/** App lambdas merged by R8 (composable blocks (Composer, changed) with two captures; ComposeLambda, left out of the build, is this class with library lambdas merged in); each case calls the public bridge in the calling class. */
public final class ScreenContentLambda implements Function2 {

    private final int kind;
    private final Object first;
    private final Object second;

    public ScreenContentLambda(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public Object invoke(Object composer, Object changed) {
        switch (kind) {
            case 17: return FragmentManagePremiumTabbed.selectTagDialogContent((FragmentManagePremiumTabbed) first, (Function0) second, (Composer) composer, (Integer) changed);
            case 18: return FragmentModifyPremiumTag.invokeScaffoldContent((FragmentModifyPremiumTag) first, (State) second, (Composer) composer, (Integer) changed);
            case 21: return FragmentPrivateGroups.accessComposeScaffold((SnapshotStateList) first, (FragmentPrivateGroups) second, (Composer) composer, (Integer) changed);
            default: return FragmentTags.renderTagsList((FragmentTags) first, (ArrayList<GGroup>) second, (Composer) composer, (Integer) changed);
        }
    }
}
