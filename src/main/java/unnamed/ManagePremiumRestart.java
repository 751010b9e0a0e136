package unnamed;

import androidx.compose.runtime.Composer;

import com.briroto.android.api.GGroup;
import com.briroto.android.api.GPremiumInvite;

import kotlin.jvm.functions.Function0;

import com.briroto.android.briroto.FragmentManagePremiumTabbed;

import kotlin.jvm.functions.Function2;

/** App lambdas merged by R8 (recompose blocks (Composer, changed) of composable members with one argument); each case calls the public bridge in the calling class. */
public final class ManagePremiumRestart implements Function2 {

    private final int changed;
    private final int kind;
    private final FragmentManagePremiumTabbed owner;
    private final Object argument;

    public ManagePremiumRestart(int changed, int kind, FragmentManagePremiumTabbed owner, Object argument) {
        this.changed = changed;
        this.kind = kind;
        this.owner = owner;
        this.argument = argument;
    }

    @Override
    public Object invoke(Object composer, Object force) {
        switch (kind) {
            case 16: return FragmentManagePremiumTabbed.restartPremiumShareItem(owner, (GPremiumInvite) argument, changed, (Composer) composer, (Integer) force);
            case 17: return FragmentManagePremiumTabbed.restartSelectTagDialog(owner, (Function0) argument, changed, (Composer) composer, (Integer) force);
            default: return FragmentManagePremiumTabbed.restartTagItem(owner, (GGroup) argument, changed, (Composer) composer, (Integer) force);
        }
    }
}
