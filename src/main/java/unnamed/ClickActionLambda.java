package unnamed;

import java.util.ArrayList;

import android.content.Context;

import androidx.compose.runtime.MutableState;

import com.android.billingclient.api.Purchase;
import com.briroto.android.briroto.FragmentManagePremiumTabbed;
import com.briroto.android.briroto.FragmentSubscriptionRecovery;

import kotlin.jvm.functions.Function0;

/** App lambdas merged by R8 (click handlers with three captures); each case calls the public bridge in the calling class. */
public final class ClickActionLambda implements Function0 {

    private final int kind;
    private final Object first;
    private final Object second;
    private final Object third;

    public ClickActionLambda(int kind, Object first, Object second, Object third) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public Object invoke() {
        switch (kind) {
            case 10: return FragmentSubscriptionRecovery.callPurchaseShare((FragmentSubscriptionRecovery) first, (Context) second, (Purchase) third);
            default: return FragmentManagePremiumTabbed.tagListManageClick((ArrayList) first, (FragmentManagePremiumTabbed) second, (MutableState) third);
        }
    }
}
