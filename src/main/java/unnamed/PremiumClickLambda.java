package unnamed;

import android.content.Context;

import com.briroto.android.api.GGroup;
import com.briroto.android.api.GPremiumInvite;
import com.briroto.android.briroto.FragmentManagePremiumTabbed;

import kotlin.jvm.functions.Function0;

/** App lambdas merged by R8 (click handlers with two captures); each case calls the public bridge in the calling class. */
public final class PremiumClickLambda implements Function0 {

    private final int kind;
    private final Object first;
    private final Object second;

    public PremiumClickLambda(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public Object invoke() {
        switch (kind) {
            case 4: return FragmentManagePremiumTabbed.openInviteConfiguration((GPremiumInvite) first, (FragmentManagePremiumTabbed) second);
            case 5: return FragmentManagePremiumTabbed.openTagConfiguration((FragmentManagePremiumTabbed) first, (GGroup) second);
            default: return FragmentManagePremiumTabbed.openInfoUrl((Context) first, (FragmentManagePremiumTabbed) second);
        }
    }
}
