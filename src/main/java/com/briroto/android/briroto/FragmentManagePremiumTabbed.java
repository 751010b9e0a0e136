package com.briroto.android.briroto;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.compose.ui.platform.ComposeView;

import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GGroup;
import com.briroto.android.api.GGroupManager;
import com.briroto.android.api.GPremiumInvite;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.briroto.account.FragmentAccountDecision;
import com.briroto.android.briroto.components.PromptCardKt;
import com.briroto.android.lib.GGroupManagerPrivate;
import com.briroto.android.lib.GGroupPrivate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import unnamed.a35;
import unnamed.ab3;
import unnamed.af0;
import unnamed.al;
import unnamed.an4;
import unnamed.ay;
import unnamed.b01;
import unnamed.bk5;
import unnamed.c01;
import unnamed.cs4;
import unnamed.d65;
import unnamed.da0;
import unnamed.dm4;
import unnamed.do0;
import unnamed.do4;
import unnamed.dv1;
import unnamed.e40;
import unnamed.e80;
import unnamed.eh;
import unnamed.f67;
import unnamed.fo3;
import unnamed.fp6;
import unnamed.fv8;
import unnamed.g65;
import unnamed.gh;
import unnamed.gp1;
import unnamed.gu1;
import unnamed.h;
import unnamed.h32;
import unnamed.h65;
import unnamed.h78;
import unnamed.hm4;
import unnamed.hp2;
import unnamed.ht0;
import unnamed.i31;
import unnamed.ij8;
import unnamed.ip4;
import unnamed.ir3;
import unnamed.iw2;
import unnamed.ix2;
import unnamed.j81;
import unnamed.jb0;
import unnamed.ke;
import unnamed.kp3;
import unnamed.ks4;
import unnamed.ky1;
import unnamed.l4;
import unnamed.l83;
import unnamed.lb0;
import unnamed.le1;
import unnamed.lp1;
import unnamed.lr1;
import unnamed.ls;
import unnamed.lx3;
import unnamed.m15;
import unnamed.m4;
import unnamed.mr3;
import unnamed.mz;
import unnamed.n59;
import unnamed.n83;
import unnamed.n9;
import unnamed.ng4;
import unnamed.nm4;
import unnamed.no1;
import unnamed.o14;
import unnamed.o81;
import unnamed.od;
import unnamed.ox1;
import unnamed.p10;
import unnamed.p51;
import unnamed.p9;
import unnamed.pf;
import unnamed.q10;
import unnamed.qa2;
import unnamed.ql0;
import unnamed.qt0;
import unnamed.ra0;
import unnamed.rd4;
import unnamed.rf;
import unnamed.rn2;
import unnamed.s8;
import unnamed.sr3;
import unnamed.te0;
import unnamed.tp1;
import unnamed.ue0;
import unnamed.ui8;
import unnamed.uj3;
import unnamed.un1;
import unnamed.v83;
import unnamed.vd0;
import unnamed.vf9;
import unnamed.vj0;
import unnamed.vs2;
import unnamed.we4;
import unnamed.wn1;
import unnamed.xa1;
import unnamed.xf;
import unnamed.xk;
import unnamed.xw;
import unnamed.xx3;
import unnamed.yb4;
import unnamed.ym4;
import unnamed.ys2;
import unnamed.yw;
import unnamed.yx3;
import unnamed.zb2;
import unnamed.zd2;
import unnamed.ze0;
import unnamed.zq0;
import unnamed.zx3;

/**
 * Settings screen for premium tags and premium shares, drawn entirely with Compose inside one
 * ComposeView. Owners of premium features get a two-tab pager (tags, shares); everyone else sees
 * two purchase prompt cards. The public static methods forward to private bodies so that other
 * classes can invoke them.
 */
public final class FragmentManagePremiumTabbed extends GFragment {
    public static final Companion Companion = new Companion(null);
    public static final int $stable = 8;

    /**
     * Help page for the tags tab. getInfoButtonUrl and the tags prompt link repeat this same
     * literal, so a change has to be made in all three places.
     */
    public static final String TAGS_INFO = "https://help.example/topic/premium-tags/";
    /**
     * Help page for the shares tab. It is repeated as a literal in getInfoButtonUrl and in the
     * shares prompt link.
     */
    public static final String SHARES_INFO = "https://help.example/topic/premium-shares/";

    /**
     * Selected tab index, starting at 0. Page 0 is the tag list and page 1 the share list. The tab
     * row, the indicator, the pager and getInfoButtonUrl all read this one value, and selectTab is
     * the only writer.
     */
    private iw2 state = androidx.compose.runtime.d.e(0);

    /**
     * Assigned in screenRoot before any list or prompt card is composed. Every reader throws while
     * it is still null, so that assignment must stay ahead of the content.
     */
    private gh sharePrompt;

    /**
     * Same lifecycle as sharePrompt: assigned in screenRoot and read by the tag prompt cards,
     * which throw if it is unset.
     */
    private gh tagsPrompt;

    /**
     * Restart entry for FAQButton; see FAQButton$lambda$2.
     */
    public static m15 restartFaqButton(FragmentManagePremiumTabbed tabbed, int $changed, af0 $composer, int $force) {
        return FAQButton$lambda$2(tabbed, $changed, $composer, $force);
    }

    public static m15 openTagConfiguration(FragmentManagePremiumTabbed tabbed, GGroup group) {
        return TagItem$lambda$0$0(tabbed, group);
    }

    public static m15 tagListFaqItem(FragmentManagePremiumTabbed tabbed, zb2 itemScope, af0 $composer, int $changed) {
        return PremiumTagList$lambda$3$0$4(tabbed, itemScope, $composer, $changed);
    }

    public static m15 tagListPurchaseItem(FragmentManagePremiumTabbed tabbed, zb2 itemScope, af0 $composer,
            int $changed) {
        return PremiumTagList$lambda$3$0$2(tabbed, itemScope, $composer, $changed);
    }

    public static m15 shareListItem(FragmentManagePremiumTabbed tabbed, ArrayList shares, zb2 itemScope, int index,
            af0 $composer, int $changed) {
        return PremiumShareList$lambda$0$0(tabbed, shares, itemScope, index, $composer, $changed);
    }

    public static b01 shareItemListenerEffect(GEventListener listener, c01 effectScope) {
        return PremiumShareItem$lambda$2$0(listener, effectScope);
    }

    /**
     * Button that opens the help page for whichever tab is selected when it is clicked. Bits 1-2
     * of $changed (mask 6) describe `this`. When they are 0 they are computed here: 4 if `this`
     * differs from the last composition, 2 if it is the same. Example: $changed 0 with an
     * unchanged fragment gives i = 2, so (i & 3) == 2 and the second argument below is false.
     * $changed 1 gives i = 3 and keeps it true.
     */
    private final void FAQButton(af0 $composer, int $changed) {
        tp1 $composer2 = (tp1) $composer;
        $composer2.Y(702840284);
        int i;
        if (($changed & 6) == 0) {
            i = ($composer2.h(this) ? 4 : 2) | $changed;
        } else {
            i = $changed;
        }
        if ($composer2.O(i & 1, (i & 3) != 2)) {
            Context context = (Context) $composer2.j(p9.b);
            boolean changed = $composer2.h(context) | $composer2.h(this);
            Object remembered = $composer2.L();
            // The click action is rebuilt only when the context or the fragment changed, or when
            // the previous value is still ze0.a.
            if (changed || remembered == ze0.a) {
                remembered = new ks4(6, context, this);
                $composer2.g0(remembered);
            }
            un1 onClick = (un1) remembered;
            n83 buttonDefaults = q10.a;
            f67.a(onClick, null, false, null, q10.a(da0.l, 0L, $composer2, 14), null, null,
                    mz.Q(-912964148, new ManagePremiumTabbedSlot(this, 7), $composer2), $composer2, 805306368, 494);
        } else {
            $composer2.R();
        }
        // The hook installed below keeps the caller's original $changed, not the adjusted i.
        // FAQButton$lambda$2 then sets bit 0 before calling back in.
        kp3 endRestartGroup = $composer2.r();
        if (endRestartGroup != null) {
            endRestartGroup.d = new TabbedPremiumDispatcher(this, $changed, 4);
        }
    }

    /**
     * Reads the URL at click time, so the link follows the tab selected then, not the tab selected
     * when the button was composed.
     */
    private static final m15 FAQButton$lambda$0$0(Context context, FragmentManagePremiumTabbed tabbed) {
        context.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(tabbed.getInfoButtonUrl())));
        return m15.a;
    }

    /**
     * Content row of the FAQ button: a 32-unit info icon followed by the FAQ label, both tinted
     * with blueTextColor. A $changed of exactly 0x10 leaves shouldRender false, while 0x11 or 0
     * make it true.
     */
    private static final m15 FAQButton$lambda$1(FragmentManagePremiumTabbed tabbed, zx3 rowScope, af0 $composer,
            int $changed) {
        boolean shouldRender = ($changed & 0x11) != 16;
        int forceFlag = $changed & 1;
        tp1 $composer2 = (tp1) $composer;
        if ($composer2.O(forceFlag, shouldRender)) {
            yw verticalAlignment = gu1.l;
            yx3 rowPolicy = xx3.a(al.a, verticalAlignment, $composer2, 48);
            // Long.hashCode folds the 64-bit value into an int as (int)(v ^ (v >>> 32)). For
            // example, 0x1_0000_0002 becomes 3.
            int hashCode = Long.hashCode($composer2.T);
            ab3 localMap = $composer2.l();
            vs2 modifier = vs2.a;
            ys2 materialized = h32.t($composer2, modifier);
            ue0.v0.getClass();
            i31 constructor = te0.b;
            $composer2.a0();
            // Both branches lead into the same five setter calls. This sequence is repeated in
            // every layout block of the class and is kept in the same order everywhere.
            if ($composer2.S) {
                $composer2.k(constructor);
            } else {
                $composer2.j0();
            }
            h78.S($composer2, te0.g, rowPolicy);
            h78.S($composer2, te0.f, localMap);
            Integer keyHash = hashCode;
            h78.S($composer2, te0.j, keyHash);
            h78.R($composer2, te0.k);
            h78.S($composer2, te0.d, materialized);
            v83 painter = f67.A($composer2, R.drawable.ic_info);
            long iconColor = ThemeHelperKt.colorAttribute(R.attr.blueTextColor, $composer2, 0);
            ay tint = new ay(5, iconColor);
            zq0.e(painter, "", yb4.c(modifier, 32.0F), null, null, 0.0F, tint, $composer2, 440, 56);
            String label = tabbed.getString(R.string.faqs);
            long fontSize = n9.v(20);
            ys2 labelModifier = ij8.L(modifier, 12.0F);
            long labelColor = ThemeHelperKt.colorAttribute(R.attr.blueTextColor, $composer2, 0);
            do4 textAlign = new do4(3);
            cs4.b(label, labelModifier, labelColor, fontSize, null, 0L, ip4.c, textAlign, 0L, 0, false, 0, 0, null,
                    $composer2, 100666416, 0, 130288);
            $composer2.p(true);
        } else {
            $composer2.R();
        }
        return m15.a;
    }

    private static final m15 FAQButton$lambda$2(FragmentManagePremiumTabbed tabbed, int $changed, af0 $composer,
            int $force) {
        // Sets bit 0 of $changed, the bit each body here reads as i & 1, before handing it through
        // ui8.D.
        tabbed.FAQButton($composer, ui8.D($changed | 1));
        return m15.a;
    }

    public static m15 selectTagButtonLabel(ArrayList tags, int index, zx3 rowScope, af0 $composer, int $changed) {
        return SelectTagDialog$lambda$0$0$0$0$0$1(tags, index, rowScope, $composer, $changed);
    }

    public static m15 promptsCreateTag(FragmentManagePremiumTabbed tabbed) {
        return PremiumPrompts$lambda$0$0$0(tabbed);
    }

    public static m15 shareListButtonLabel(String label, zx3 rowScope, af0 $composer, int $changed) {
        return PremiumShareList$lambda$0$2$1(label, rowScope, $composer, $changed);
    }

    public static m15 restartPremiumPrompts(FragmentManagePremiumTabbed tabbed, int $changed, af0 $composer,
            int $force) {
        return PremiumPrompts$lambda$1(tabbed, $changed, $composer, $force);
    }

    public static m15 shareListManageItem(ir3 hasOwnedShares, FragmentManagePremiumTabbed tabbed, zb2 itemScope,
            af0 $composer, int $changed) {
        return PremiumShareList$lambda$0$2(hasOwnedShares, tabbed, itemScope, $composer, $changed);
    }

    public static m15 shareListPromptItem(FragmentManagePremiumTabbed tabbed, zb2 itemScope, af0 $composer,
            int $changed) {
        return PremiumShareList$lambda$0$1(tabbed, itemScope, $composer, $changed);
    }

    public static m15 faqButtonContent(FragmentManagePremiumTabbed tabbed, zx3 rowScope, af0 $composer,
            int $changed) {
        return FAQButton$lambda$1(tabbed, rowScope, $composer, $changed);
    }

    public static m15 tagListManageClick(ArrayList tags, FragmentManagePremiumTabbed tabbed, ix2 showDialog) {
        return PremiumTagList$lambda$3$0$3$0$0(tags, tabbed, showDialog);
    }

    public static m15 shareListManageClick(FragmentManagePremiumTabbed tabbed) {
        return PremiumShareList$lambda$0$2$0$0(tabbed);
    }

    /**
     * Verified users go straight to tag creation; everyone else is first routed to the account
     * decision screen titled with premium_tags. PremiumTagList$lambda$3$0$1$0$0 and
     * PremiumTagList$lambda$3$0$2$0$0 repeat this exact branch and must change along with it.
     */
    private static final m15 PremiumPrompts$lambda$0$0$0(FragmentManagePremiumTabbed tabbed) {
        if (G.get().isUserVerified()) {
            tabbed.pushFragment(FragmentCreatePremiumTag.newInstance());
        } else {
            tabbed.pushFragment(FragmentAccountDecision.newInstance(R.string.premium_tags));
        }
        return m15.a;
    }

    /**
     * Invite creation always starts from null here, as it does from both share-list actions.
     */
    private static final m15 PremiumPrompts$lambda$0$1$0(FragmentManagePremiumTabbed tabbed) {
        tabbed.pushFragment(FragmentCreatePremiumInvite.newInstance(null));
        return m15.a;
    }

    /**
     * true is passed by the tag-side demo actions (promptsShowTagDemo, tagListShowDemo) and false
     * by the share-side ones (promptsShowShareDemo, shareListShowDemo). The flag therefore has to
     * match the card it serves.
     */
    private static final m15 PremiumPrompts$lambda$0$2$0(FragmentManagePremiumTabbed tabbed) {
        tabbed.pushFragment(FragmentPremiumDemos.Companion.newInstance(true));
        return m15.a;
    }

    private static final m15 PremiumPrompts$lambda$0$3$0(FragmentManagePremiumTabbed tabbed) {
        tabbed.pushFragment(FragmentPremiumDemos.Companion.newInstance(false));
        return m15.a;
    }

    private static final m15 PremiumPrompts$lambda$1(FragmentManagePremiumTabbed tabbed, int $changed, af0 $composer,
            int $force) {
        tabbed.PremiumPrompts($composer, ui8.D($changed | 1));
        return m15.a;
    }

    /**
     * The listener is attached to the premium invites manager, not to this invite, and it does not
     * look at param. Any event carrying bit 0x800 therefore rereads this item's own name. Other
     * event bits are ignored.
     */
    private static final void PremiumShareItem$lambda$1$0(ix2 inviteName, GPremiumInvite invite, GBriroto briroto,
            int listener, int events, Object param) {
        // Refresh the displayed name when the invite reports a change
        if ((events & 0x800) != 0) {
            String name = invite.getName();
            inviteName.setValue(name);
        }
    }

    /**
     * The listener added here is removed by the returned handle using the same reference, so each
     * add is paired with exactly one remove when the effect is disposed.
     */
    private static final b01 PremiumShareItem$lambda$2$0(GEventListener listener, c01 effectScope) {
        G.get().getBriroto().getPremiumInvitesManager().addListener(listener);
        return new FragmentManagePremiumTabbed$PremiumShareItem$lambda$2$0$$inlined$onDispose$1(listener);
    }

    /**
     * Only owned invites open the configuration screen; taps on invites the user merely belongs to
     * do nothing. This matches the arrow that PremiumShareItem draws only for owned invites.
     */
    private static final m15 PremiumShareItem$lambda$3$0(GPremiumInvite invite, FragmentManagePremiumTabbed tabbed) {
        if (invite.isOwned()) {
            tabbed.pushFragment(FragmentConfigurePremiumInvite.newInstance(invite));
        }
        return m15.a;
    }

    private static final m15 PremiumShareItem$lambda$5(FragmentManagePremiumTabbed tabbed, GPremiumInvite invite,
            int $changed, af0 $composer, int $force) {
        tabbed.PremiumShareItem(invite, $composer, ui8.D($changed | 1));
        return m15.a;
    }

    /**
     * Builds the share list: one row per share, then either the purchase prompt (no shares) or a
     * manage button followed by the FAQ button. The manage label depends on hasOwnedShares, which
     * can be true even when the owned invite is not among the listed member shares.
     */
    private static final m15 PremiumShareList$lambda$0(ArrayList shares, FragmentManagePremiumTabbed tabbed,
            ir3 hasOwnedShares, zd2 listScope) {
        // Row indices 0..size-1 are looked up in this same list by shareListItem, so the count and
        // the list must come from the same instance.
        int size = shares.size();
        ManagePremiumListLambda itemContent = new ManagePremiumListLambda(tabbed, shares, 1);
        zd2.a(listScope, size, new vd0(-1035550664, itemContent, true));
        if (shares.isEmpty()) {
            ManagePremiumTabbedSlot prompt = new ManagePremiumTabbedSlot(tabbed, 8);
            zd2.b(listScope, new vd0(896240614, prompt, true));
        } else {
            l4 manage = new l4(12, hasOwnedShares, tabbed);
            zd2.b(listScope, new vd0(1952823549, manage, true));
            ManagePremiumTabbedSlot faq = new ManagePremiumTabbedSlot(tabbed, 9);
            zd2.b(listScope, new vd0(666166886, faq, true));
        }
        return m15.a;
    }

    /**
     * When the caller left the index bits (mask 0x30) at 0, they are filled in here: 32 if the
     * index changed, 16 if not. Under mask 0x91, the value 0x90 means nothing changed and bit 0 is
     * clear. Both 0x91 and 0xA0 give shouldRender true.
     */
    private static final m15 PremiumShareList$lambda$0$0(FragmentManagePremiumTabbed tabbed, ArrayList shares,
            zb2 itemScope, int index, af0 $composer, int $changed) {
        if (($changed & 0x30) == 0) {
            $changed |= ((tp1) $composer).d(index) ? 32 : 16;
        }
        boolean shouldRender = ($changed & 0x91) != 144;
        int forceFlag = $changed & 1;
        tp1 $composer2 = (tp1) $composer;
        if ($composer2.O(forceFlag, shouldRender)) {
            // The cast holds because PremiumShareList only adds GPremiumInvite objects to shares.
            Object invite = shares.get(index);
            tabbed.PremiumShareItem((GPremiumInvite) invite, $composer2, 0);
        } else {
            $composer2.R();
        }
        return m15.a;
    }

    /**
     * Purchase prompt shown when the user is a member of no share. The demo action and the
     * purchase action are cached separately, and each is rebuilt only when the fragment changes.
     */
    private static final m15 PremiumShareList$lambda$0$1(FragmentManagePremiumTabbed tabbed, zb2 itemScope,
            af0 $composer, int $changed) {
        boolean shouldRender = ($changed & 0x11) != 16;
        int forceFlag = $changed & 1;
        tp1 $composer2 = (tp1) $composer;
        if ($composer2.O(forceFlag, shouldRender)) {
            boolean changed = $composer2.h(tabbed);
            Object remembered = $composer2.L();
            fv8 empty = ze0.a;
            if (changed || remembered == empty) {
                remembered = new PremiumClickAction(tabbed, 7);
                $composer2.g0(remembered);
            }
            un1 demoAction = (un1) remembered;
            String title = tabbed.getString(R.string.premium_share);
            // Set in screenRoot; reaching this point while it is null ends in the throw below.
            gh sharePrompt = tabbed.sharePrompt;
            if (sharePrompt == null) {
                h32.A("sharePrompt");
                throw null;
            }
            String buttonText = tabbed.getString(R.string.purchase_premium_invite);
            // isNightMode is asked again on every pass, so the dark or light animation follows the
            // current mode.
            Integer animation = H.isNightMode() ? R.raw.premium_share_lottie_dark : R.raw.premium_share_lottie;
            boolean changed2 = $composer2.h(tabbed);
            Object remembered2 = $composer2.L();
            if (changed2 || remembered2 == empty) {
                remembered2 = new PremiumClickAction(tabbed, 8);
                $composer2.g0(remembered2);
            }
            PromptCardKt.PromptCard_iHT_50w(title, sharePrompt, buttonText, animation, 180.0F, (un1) remembered2,
                    demoAction, $composer2, 24576, 0);
        } else {
            $composer2.R();
        }
        return m15.a;
    }

    private static final m15 PremiumShareList$lambda$0$1$0$0(FragmentManagePremiumTabbed tabbed) {
        tabbed.pushFragment(FragmentCreatePremiumInvite.newInstance(null));
        return m15.a;
    }

    private static final m15 PremiumShareList$lambda$0$1$1$0(FragmentManagePremiumTabbed tabbed) {
        tabbed.pushFragment(FragmentPremiumDemos.Companion.newInstance(false));
        return m15.a;
    }

    /**
     * Manage button under the share list. Its label is manage_subscription when at least one
     * invite is owned, otherwise purchase_premium_invite.
     */
    private static final m15 PremiumShareList$lambda$0$2(ir3 hasOwnedShares, FragmentManagePremiumTabbed tabbed,
            zb2 itemScope, af0 $composer, int $changed) {
        boolean shouldRender = ($changed & 0x11) != 16;
        int forceFlag = $changed & 1;
        tp1 $composer2 = (tp1) $composer;
        if ($composer2.O(forceFlag, shouldRender)) {
            String label = tabbed.getString(
                    hasOwnedShares.a ? R.string.manage_subscription : R.string.purchase_premium_invite);
            n83 buttonDefaults = q10.a;
            p10 colors = q10.a(vf9.h(R.color.map_branding_primary, $composer2), 0L, $composer2, 14);
            ys2 modifier = ij8.N(vs2.a, 0.0F, 12.0F, 1).d(yb4.a);
            boolean changed = $composer2.h(tabbed);
            Object remembered = $composer2.L();
            if (changed || remembered == ze0.a) {
                remembered = new PremiumClickAction(tabbed, 4);
                $composer2.g0(remembered);
            }
            f67.a((un1) remembered, modifier, false, null, colors, null, null,
                    mz.Q(1225422605, new StringRowContentLambda(2, label), $composer2), $composer2, 805306416, 492);
        } else {
            $composer2.R();
        }
        return m15.a;
    }

    private static final m15 PremiumShareList$lambda$0$2$0$0(FragmentManagePremiumTabbed tabbed) {
        tabbed.pushFragment(FragmentCreatePremiumInvite.newInstance(null));
        return m15.a;
    }

    private static final m15 PremiumShareList$lambda$0$2$1(String label, zx3 rowScope, af0 $composer, int $changed) {
        boolean shouldRender = ($changed & 0x11) != 16;
        int forceFlag = $changed & 1;
        tp1 $composer2 = (tp1) $composer;
        if ($composer2.O(forceFlag, shouldRender)) {
            long fontSize = n9.v(20);
            cs4.b(label, ij8.L(vs2.a, 12.0F), 0L, fontSize, null, 0L, null, new do4(3), 0L, 0, false, 0, 0, null,
                    $composer2, 3120, 0, 130548);
        } else {
            $composer2.R();
        }
        return m15.a;
    }

    private static final m15 PremiumShareList$lambda$0$3(FragmentManagePremiumTabbed tabbed, zb2 itemScope,
            af0 $composer, int $changed) {
        boolean shouldRender = ($changed & 0x11) != 16;
        int forceFlag = $changed & 1;
        tp1 $composer2 = (tp1) $composer;
        if ($composer2.O(forceFlag, shouldRender)) {
            tabbed.FAQButton($composer2, 0);
        } else {
            $composer2.R();
        }
        return m15.a;
    }

    private static final m15 PremiumShareList$lambda$1(FragmentManagePremiumTabbed tabbed, int $changed,
            af0 $composer, int $force) {
        tabbed.PremiumShareList($composer, ui8.D($changed | 1));
        return m15.a;
    }

    /**
     * Draws the tab indicator under the tab at the current state index. When bits 1-2 are unset
     * they are filled from indicatorScope, with bit 3 choosing which of two comparisons is used.
     * shouldRender uses mask 0x13, so 0x12 (scope unchanged, bit 0 clear) is the only false case.
     */
    private static final m15 PremiumTabs$lambda$0(FragmentManagePremiumTabbed tabbed, hm4 indicatorScope,
            af0 $composer, int $changed) {
        if (($changed & 6) == 0) {
            $changed |= (($changed & 8) == 0 ? ((tp1) $composer).f(indicatorScope)
                    : ((tp1) $composer).h(indicatorScope)) ? 4 : 2;
        }
        boolean shouldRender = ($changed & 0x13) != 18;
        int forceFlag = $changed & 1;
        tp1 $composer2 = (tp1) $composer;
        if ($composer2.O(forceFlag, shouldRender)) {
            fo3 indicator = fo3.w;
            // Reads state directly rather than through a parameter, so a tab change moves the
            // indicator on the next pass.
            int selectedIndex = tabbed.state.getValue();
            ym4 scope = (ym4) indicatorScope;
            indicator.k(new dm4(scope.a, selectedIndex), 64.0F, 0.0F,
                    ThemeHelperKt.colorAttribute(R.attr.primaryTextColor, $composer2, 0), null, $composer2, 196656,
                    20);
        } else {
            $composer2.R();
        }
        return m15.a;
    }

    /**
     * One tab per title. titles and icons are parallel lists: the icon for a tab comes from icons
     * at the same index, so both lists need the same length and order.
     */
    private static final m15 PremiumTabs$lambda$1(mr3 titles, FragmentManagePremiumTabbed tabbed, mr3 icons,
            af0 $composer, int $changed) {
        boolean shouldRender = ($changed & 3) != 2;
        int forceFlag = $changed & 1;
        tp1 $composer2 = (tp1) $composer;
        if ($composer2.O(forceFlag, shouldRender)) {
            int index = 0;
            for (Object item : (Iterable) titles.a) {
                int nextIndex = index + 1;
                // index can only turn negative after int overflow; with two titles it stays 0 or
                // 1.
                if (index < 0) {
                    h78.T();
                    throw null;
                }
                String title = (String) item;
                boolean selected = tabbed.state.getValue().intValue() == index;
                long selectedColor = ThemeHelperKt.colorAttribute(R.attr.primaryTextColor, $composer2, 0);
                long unselectedColor = ThemeHelperKt.colorAttribute(R.attr.tertiaryTextColor, $composer2, 0);
                long backgroundColor = ThemeHelperKt.colorAttribute(R.attr.backgroundCardColor, $composer2, 0);
                dv1 shape = zq0.k;
                ys2 modifier = a35.i(vs2.a, backgroundColor, shape);
                // The click action captures index, so it is rebuilt when the index or the fragment
                // changes. Reusing one action across tabs would select the wrong page.
                boolean changed = $composer2.h(tabbed) | $composer2.d(index);
                Object remembered = $composer2.L();
                if (changed || remembered == ze0.a) {
                    remembered = new gp1(tabbed, index, 4);
                    $composer2.g0(remembered);
                }
                nm4.b(selected, (un1) remembered, modifier, false,
                        mz.Q(1327657043, new StringContentLambda(8, title), $composer2),
                        mz.Q(1503985300, new lr1(icons, index, 5), $composer2), selectedColor, unselectedColor,
                        $composer2, 221184);
                index = nextIndex;
            }
        } else {
            $composer2.R();
        }
        return m15.a;
    }

    /**
     * The single write to state: tapping a tab moves the indicator, the pager and the help link
     * together.
     */
    private static final m15 PremiumTabs$lambda$1$0$0$0(FragmentManagePremiumTabbed tabbed, int index) {
        iw2 state = tabbed.state;
        ((rd4) state).h(index);
        return m15.a;
    }

    private static final m15 PremiumTabs$lambda$1$0$1(String title, af0 $composer, int $changed) {
        boolean shouldRender = ($changed & 3) != 2;
        int forceFlag = $changed & 1;
        tp1 $composer2 = (tp1) $composer;
        if ($composer2.O(forceFlag, shouldRender)) {
            cs4.b(title, null, 0L, 0L, null, 0L, null, null, 0L, 2, false, 2, 0, null, $composer2, 0, 3120, 120830);
        } else {
            $composer2.R();
        }
        return m15.a;
    }

    private static final m15 PremiumTabs$lambda$1$0$2(mr3 icons, int index, af0 $composer, int $changed) {
        boolean shouldRender = ($changed & 3) != 2;
        int forceFlag = $changed & 1;
        tp1 $composer2 = (tp1) $composer;
        if ($composer2.O(forceFlag, shouldRender)) {
            v83 painter = f67.A($composer2, ((Number) ((List) icons.a).get(index)).intValue());
            long iconColor = vf9.h(R.color.grey_179, $composer2);
            ay tint = new ay(5, iconColor);
            zq0.e(painter, "Tag", yb4.h(vs2.a, 24.0F), null, null, 0.0F, tint, $composer2, 440, 56);
        } else {
            $composer2.R();
        }
        return m15.a;
    }

    /**
     * Chooses the pager slide direction by comparing the two Integer values of the transition.
     * Only "greater than" takes the first pair, so equal values fall to the second pair.
     */
    private static final vj0 PremiumTabs$lambda$2$0(rf transitionScope) {
        xf transition = (xf) transitionScope;
        if (((Number) transition.a()).intValue() > ((Number) transition.b()).intValue()) {
            o81 enter = j81.c(new ManagePremiumIntegerMapper(1));
            xa1 exit = j81.d(new ManagePremiumIntegerMapper(2));
            return new vj0(enter, exit);
        }
        o81 enter = j81.c(new ManagePremiumIntegerMapper(3));
        xa1 exit = j81.d(new ManagePremiumIntegerMapper(4));
        return new vj0(enter, exit);
    }

    /**
     * The four offset helpers are identity or negation only: an offset of 300 maps to 300 or -300.
     */
    private static final int PremiumTabs$lambda$2$0$0(int offset) {
        return offset;
    }

    private static final int PremiumTabs$lambda$2$0$1(int offset) {
        return -offset;
    }

    private static final int PremiumTabs$lambda$2$0$2(int offset) {
        return -offset;
    }

    private static final int PremiumTabs$lambda$2$0$3(int offset) {
        return offset;
    }

    /**
     * Page 0 is the tag list and page 1 the share list; any other page value composes an empty
     * branch. The page bits (mask 0x30) and shouldRender follow the same rule as the list items,
     * where 0x90 alone gives false.
     */
    private static final m15 PremiumTabs$lambda$3(FragmentManagePremiumTabbed tabbed, pf contentScope, int page,
            af0 $composer, int $changed) {
        if (($changed & 0x30) == 0) {
            $changed |= ((tp1) $composer).d(page) ? 32 : 16;
        }
        boolean shouldRender = ($changed & 0x91) != 144;
        int forceFlag = $changed & 1;
        tp1 $composer2 = (tp1) $composer;
        if ($composer2.O(forceFlag, shouldRender)) {
            if (page != 0) {
                if (page != 1) {
                    $composer2.W(1180083951);
                    $composer2.p(false);
                } else {
                    $composer2.W(-1208859771);
                    tabbed.PremiumShareList($composer2, 0);
                    $composer2.p(false);
                }
            } else {
                $composer2.W(-1208860989);
                tabbed.PremiumTagList($composer2, 0);
                $composer2.p(false);
            }
        } else {
            $composer2.R();
        }
        return m15.a;
    }

    private static final m15 PremiumTabs$lambda$4(FragmentManagePremiumTabbed tabbed, int $changed, af0 $composer,
            int $force) {
        tabbed.PremiumTabs($composer, ui8.D($changed | 1));
        return m15.a;
    }

    /**
     * The value is unboxed, so showDialog must never hold null. PremiumTagList seeds it with
     * FALSE.
     */
    private static final boolean PremiumTagList$lambda$1(ix2 showDialog) {
        return (Boolean) showDialog.getValue();
    }

    private static final void PremiumTagList$lambda$2(ix2 showDialog, boolean value) {
        showDialog.setValue(value);
    }

    /**
     * Builds the tag list: one row per owned tag, then either the purchase prompt alone (no tags)
     * or a purchase button, a manage button and the FAQ button, in that order. Unlike the share
     * list, a non-empty tag list still offers buying another tag.
     */
    private static final m15 PremiumTagList$lambda$3$0(ArrayList tags, FragmentManagePremiumTabbed tabbed,
            ix2 showDialog, zd2 listScope) {
        int size = tags.size();
        ManagePremiumListLambda itemContent = new ManagePremiumListLambda(tabbed, tags, 0);
        zd2.a(listScope, size, new vd0(-1567805389, itemContent, true));
        if (tags.isEmpty()) {
            ManagePremiumTabbedSlot prompt = new ManagePremiumTabbedSlot(tabbed, 2);
            zd2.b(listScope, new vd0(2116882273, prompt, true));
        } else {
            ManagePremiumTabbedSlot purchase = new ManagePremiumTabbedSlot(tabbed, 3);
            zd2.b(listScope, new vd0(-80898504, purchase, true));
            lp1 manage = new lp1(4, tags, tabbed, showDialog);
            zd2.b(listScope, new vd0(1879771617, manage, true));
            ManagePremiumTabbedSlot faq = new ManagePremiumTabbedSlot(tabbed, 4);
            zd2.b(listScope, new vd0(-304504320, faq, true));
        }
        return m15.a;
    }

    /**
     * Uses the same index bits as shareListItem. The cast holds because tags is filled only from
     * getOwnedTags.
     */
    private static final m15 PremiumTagList$lambda$3$0$0(FragmentManagePremiumTabbed tabbed, ArrayList tags,
            zb2 itemScope, int index, af0 $composer, int $changed) {
        if (($changed & 0x30) == 0) {
            $changed |= ((tp1) $composer).d(index) ? 32 : 16;
        }
        boolean shouldRender = ($changed & 0x91) != 144;
        int forceFlag = $changed & 1;
        tp1 $composer2 = (tp1) $composer;
        if ($composer2.O(forceFlag, shouldRender)) {
            Object tag = tags.get(index);
            tabbed.TagItem((GGroup) tag, $composer2, 0);
        } else {
            $composer2.R();
        }
        return m15.a;
    }

    /**
     * Purchase prompt shown when the user owns no tag. tagsPrompt must already have been set by
     * screenRoot.
     */
    private static final m15 PremiumTagList$lambda$3$0$1(FragmentManagePremiumTabbed tabbed, zb2 itemScope,
            af0 $composer, int $changed) {
        boolean shouldRender = ($changed & 0x11) != 16;
        int forceFlag = $changed & 1;
        tp1 $composer2 = (tp1) $composer;
        if ($composer2.O(forceFlag, shouldRender)) {
            boolean changed = $composer2.h(tabbed);
            Object remembered = $composer2.L();
            fv8 empty = ze0.a;
            if (changed || remembered == empty) {
                remembered = new PremiumClickAction(tabbed, 5);
                $composer2.g0(remembered);
            }
            un1 demoAction = (un1) remembered;
            String title = tabbed.getString(R.string.premium_tags);
            gh tagsPrompt = tabbed.tagsPrompt;
            if (tagsPrompt == null) {
                h32.A("tagsPrompt");
                throw null;
            }
            String buttonText = tabbed.getString(R.string.purchase_premium_tag);
            Integer animation = H.isNightMode() ? R.raw.premium_tags_lottie_dark : R.raw.premium_tags_lottie;
            boolean changed2 = $composer2.h(tabbed);
            Object remembered2 = $composer2.L();
            if (changed2 || remembered2 == empty) {
                remembered2 = new PremiumClickAction(tabbed, 6);
                $composer2.g0(remembered2);
            }
            PromptCardKt.PromptCard_iHT_50w(title, tagsPrompt, buttonText, animation, 180.0F, (un1) remembered2,
                    demoAction, $composer2, 24576, 0);
        } else {
            $composer2.R();
        }
        return m15.a;
    }

    private static final m15 PremiumTagList$lambda$3$0$1$0$0(FragmentManagePremiumTabbed tabbed) {
        if (G.get().isUserVerified()) {
            tabbed.pushFragment(FragmentCreatePremiumTag.newInstance());
        } else {
            tabbed.pushFragment(FragmentAccountDecision.newInstance(R.string.premium_tags));
        }
        return m15.a;
    }

    private static final m15 PremiumTagList$lambda$3$0$1$1$0(FragmentManagePremiumTabbed tabbed) {
        tabbed.pushFragment(FragmentPremiumDemos.Companion.newInstance(true));
        return m15.a;
    }

    /**
     * Purchase button shown above an existing tag list. Its click follows the same verified-user
     * branch as the prompt card.
     */
    private static final m15 PremiumTagList$lambda$3$0$2(FragmentManagePremiumTabbed tabbed, zb2 itemScope,
            af0 $composer, int $changed) {
        boolean shouldRender = ($changed & 0x11) != 16;
        int forceFlag = $changed & 1;
        tp1 $composer2 = (tp1) $composer;
        if ($composer2.O(forceFlag, shouldRender)) {
            n83 buttonDefaults = q10.a;
            p10 colors = q10.a(vf9.h(R.color.map_branding_primary, $composer2), 0L, $composer2, 14);
            ys2 modifier = ij8.N(vs2.a, 0.0F, 12.0F, 1).d(yb4.a);
            boolean changed = $composer2.h(tabbed);
            Object remembered = $composer2.L();
            if (changed || remembered == ze0.a) {
                remembered = new PremiumClickAction(tabbed, 9);
                $composer2.g0(remembered);
            }
            f67.a((un1) remembered, modifier, false, null, colors, null, null,
                    mz.Q(1393203272, new ManagePremiumTabbedSlot(tabbed, 0), $composer2), $composer2, 805306416,
                    492);
        } else {
            $composer2.R();
        }
        return m15.a;
    }

    private static final m15 PremiumTagList$lambda$3$0$2$0$0(FragmentManagePremiumTabbed tabbed) {
        if (G.get().isUserVerified()) {
            tabbed.pushFragment(FragmentCreatePremiumTag.newInstance());
        } else {
            tabbed.pushFragment(FragmentAccountDecision.newInstance(R.string.premium_tags));
        }
        return m15.a;
    }

    private static final m15 PremiumTagList$lambda$3$0$2$1(FragmentManagePremiumTabbed tabbed, zx3 rowScope,
            af0 $composer, int $changed) {
        boolean shouldRender = ($changed & 0x11) != 16;
        int forceFlag = $changed & 1;
        tp1 $composer2 = (tp1) $composer;
        if ($composer2.O(forceFlag, shouldRender)) {
            String label = tabbed.getString(R.string.purchase_premium_tag);
            long fontSize = n9.v(20);
            cs4.b(label, ij8.L(vs2.a, 12.0F), 0L, fontSize, null, 0L, null, new do4(3), 0L, 0, false, 0, 0, null,
                    $composer2, 3120, 0, 130548);
        } else {
            $composer2.R();
        }
        return m15.a;
    }

    /**
     * Manage button. The click action captures tags and showDialog and is rebuilt when the list or
     * the fragment changes.
     */
    private static final m15 PremiumTagList$lambda$3$0$3(ArrayList tags, FragmentManagePremiumTabbed tabbed,
            ix2 showDialog, zb2 itemScope, af0 $composer, int $changed) {
        boolean shouldRender = ($changed & 0x11) != 16;
        int forceFlag = $changed & 1;
        tp1 $composer2 = (tp1) $composer;
        if ($composer2.O(forceFlag, shouldRender)) {
            n83 buttonDefaults = q10.a;
            p10 colors = q10.a(vf9.h(R.color.map_branding_primary, $composer2), 0L, $composer2, 14);
            ys2 modifier = ij8.N(vs2.a, 0.0F, 12.0F, 1).d(yb4.a);
            boolean changed = $composer2.h(tags) | $composer2.h(tabbed);
            Object remembered = $composer2.L();
            if (changed || remembered == ze0.a) {
                remembered = new ls(9, tags, tabbed, showDialog);
                $composer2.g0(remembered);
            }
            f67.a((un1) remembered, modifier, false, null, colors, null, null,
                    mz.Q(1152370673, new ManagePremiumTabbedSlot(tabbed, 5), $composer2), $composer2, 805306416,
                    492);
        } else {
            $composer2.R();
        }
        return m15.a;
    }

    /**
     * The manage item is only added for a non-empty list, so size is at least 1 here. Any size
     * other than 1 opens the dialog.
     */
    private static final m15 PremiumTagList$lambda$3$0$3$0$0(ArrayList tags, FragmentManagePremiumTabbed tabbed,
            ix2 showDialog) {
        // A single tag is managed directly, several need a choice first
        if (tags.size() == 1) {
            Object tag = tags.get(0);
            tabbed.modifySubscriptionForTag((GGroup) tag);
        } else {
            PremiumTagList$lambda$2(showDialog, true);
        }
        return m15.a;
    }

    private static final m15 PremiumTagList$lambda$3$0$3$1(FragmentManagePremiumTabbed tabbed, zx3 rowScope,
            af0 $composer, int $changed) {
        boolean shouldRender = ($changed & 0x11) != 16;
        int forceFlag = $changed & 1;
        tp1 $composer2 = (tp1) $composer;
        if ($composer2.O(forceFlag, shouldRender)) {
            String label = tabbed.getString(R.string.manage_subscription);
            long fontSize = n9.v(20);
            cs4.b(label, ij8.L(vs2.a, 12.0F), 0L, fontSize, null, 0L, null, new do4(3), 0L, 0, false, 0, 0, null,
                    $composer2, 3120, 0, 130548);
        } else {
            $composer2.R();
        }
        return m15.a;
    }

    private static final m15 PremiumTagList$lambda$3$0$4(FragmentManagePremiumTabbed tabbed, zb2 itemScope,
            af0 $composer, int $changed) {
        boolean shouldRender = ($changed & 0x11) != 16;
        int forceFlag = $changed & 1;
        tp1 $composer2 = (tp1) $composer;
        if ($composer2.O(forceFlag, shouldRender)) {
            tabbed.FAQButton($composer2, 0);
        } else {
            $composer2.R();
        }
        return m15.a;
    }

    /**
     * Clearing the flag drops SelectTagDialog on the next pass of PremiumTagList.
     */
    private static final m15 PremiumTagList$lambda$4$0(ix2 showDialog) {
        PremiumTagList$lambda$2(showDialog, false);
        return m15.a;
    }

    private static final m15 PremiumTagList$lambda$5(FragmentManagePremiumTabbed tabbed, int $changed,
            af0 $composer, int $force) {
        tabbed.PremiumTagList($composer, ui8.D($changed | 1));
        return m15.a;
    }

    public static m15 selectTab(FragmentManagePremiumTabbed tabbed, int index) {
        return PremiumTabs$lambda$1$0$0$0(tabbed, index);
    }

    public static m15 shareListShowDemo(FragmentManagePremiumTabbed tabbed) {
        return PremiumShareList$lambda$0$1$1$0(tabbed);
    }

    public static m15 restartPremiumShareItem(FragmentManagePremiumTabbed tabbed, GPremiumInvite invite,
            int $changed, af0 $composer, int $force) {
        return PremiumShareItem$lambda$5(tabbed, invite, $changed, $composer, $force);
    }

    /**
     * Dialog body: a rounded card with a heading and one button per owned tag. The tag list is
     * read again from the group manager rather than taken from PremiumTagList, so it reflects the
     * owned tags at the time the dialog composes.
     */
    private static final m15 SelectTagDialog$lambda$0(FragmentManagePremiumTabbed tabbed, un1 onDismiss,
            af0 $composer, int $changed) {
        boolean shouldRender = ($changed & 3) != 2;
        int forceFlag = $changed & 1;
        tp1 $composer2 = (tp1) $composer;
        if ($composer2.O(forceFlag, shouldRender)) {
            xk arrangement = new xk(16.0F, new h(3));
            ys2 modifier = ij8.L(a35.i(ui8.h(yb4.a, lx3.a(12.0F)),
                    ThemeHelperKt.colorAttribute(R.attr.backgroundCardColor, $composer2, 0), zq0.k), 24.0F);
            lb0 columnPolicy = jb0.a(arrangement, gu1.n, $composer2, 6);
            int hashCode = Long.hashCode($composer2.T);
            ab3 localMap = $composer2.l();
            ys2 materialized = h32.t($composer2, modifier);
            ue0.v0.getClass();
            i31 constructor = te0.b;
            $composer2.a0();
            if ($composer2.S) {
                $composer2.k(constructor);
            } else {
                $composer2.j0();
            }
            h78.S($composer2, te0.g, columnPolicy);
            h78.S($composer2, te0.f, localMap);
            Integer keyHash = hashCode;
            h78.S($composer2, te0.j, keyHash);
            h78.R($composer2, te0.k);
            h78.S($composer2, te0.d, materialized);
            ArrayList tags = new ArrayList<>();
            GGroupManager groupManager = G.get().getBriroto().getGroupManager();
            Iterator<GGroup> iterator = ((GGroupManagerPrivate) groupManager).getOwnedTags().iterator();
            while (iterator.hasNext()) {
                tags.add((GGroup) iterator.next());
            }
            cs4.b("Select subscription to manage", null, 0L, 0L, null, 0L, null, null, 0L, 0, false, 0, 0, null,
                    $composer2, 6, 0, 131070);
            ys2 listModifier = ij8.L(yb4.n(vs2.a), 24.0F);
            xk listArrangement = new xk(12.0F, new h(3));
            xw horizontalAlignment = gu1.o;
            // The list builder is rebuilt when tags, the fragment or onDismiss changed.
            boolean changed = $composer2.h(tags) | $composer2.h(tabbed) | $composer2.f(onDismiss);
            Object remembered = $composer2.L();
            if (changed || remembered == ze0.a) {
                remembered = new ra0(15, tags, tabbed, onDismiss);
                $composer2.g0(remembered);
            }
            a35.e(listModifier, null, null, listArrangement, horizontalAlignment, null, false, null,
                    (wn1) remembered, $composer2, 221190, 462);
            $composer2.p(true);
        } else {
            $composer2.R();
        }
        return m15.a;
    }

    private static final m15 SelectTagDialog$lambda$0$0$0$0(ArrayList tags, FragmentManagePremiumTabbed tabbed,
            un1 onDismiss, zd2 listScope) {
        int size = tags.size();
        SelectTagItems itemContent = new SelectTagItems(tabbed, tags, onDismiss);
        zd2.a(listScope, size, new vd0(1841253239, itemContent, true));
        return m15.a;
    }

    /**
     * One full-width button per tag. The index bits are filled as in the other list items.
     * ($changed & 0x70) == 32 is the index-changed case, so a row that moves to a new index gets a
     * new click action.
     */
    private static final m15 SelectTagDialog$lambda$0$0$0$0$0(FragmentManagePremiumTabbed tabbed, ArrayList tags,
            un1 onDismiss, zb2 itemScope, int index, af0 $composer, int $changed) {
        if (($changed & 0x30) == 0) {
            $changed |= ((tp1) $composer).d(index) ? 32 : 16;
        }
        boolean indexChanged = false;
        boolean shouldRender = ($changed & 0x91) != 144;
        int forceFlag = $changed & 1;
        tp1 $composer2 = (tp1) $composer;
        if ($composer2.O(forceFlag, shouldRender)) {
            boolean changed = $composer2.h(tabbed) | $composer2.h(tags)
                    | (($changed & 0x70) == 32 ? true : indexChanged) | $composer2.f(onDismiss);
            Object remembered = $composer2.L();
            if (changed || remembered == ze0.a) {
                remembered = (un1) () -> SelectTagDialog$lambda$0$0$0$0$0$0$0(tabbed, tags, index, onDismiss);
                $composer2.g0(remembered);
            }
            un1 onClick = (un1) remembered;
            le1 fillWidth = yb4.a;
            n83 buttonDefaults = q10.a;
            f67.a(onClick, fillWidth, false, null,
                    q10.a(vf9.h(R.color.map_branding_primary, $composer2), 0L, $composer2, 14), null, null,
                    mz.Q(-2039527033, new SelectTagLabel(index, tags), $composer2), $composer2, 805306416, 492);
        } else {
            $composer2.R();
        }
        return m15.a;
    }

    /**
     * onDismiss runs only after modifySubscriptionForTag has stored the tag and pushed the next
     * screen. If that call throws, onDismiss is not reached.
     */
    private static final m15 SelectTagDialog$lambda$0$0$0$0$0$0$0(FragmentManagePremiumTabbed tabbed,
            ArrayList tags, int index, un1 onDismiss) {
        Object tag = tags.get(index);
        tabbed.modifySubscriptionForTag((GGroup) tag);
        onDismiss.invoke();
        return m15.a;
    }

    private static final m15 SelectTagDialog$lambda$0$0$0$0$0$1(ArrayList tags, int index, zx3 rowScope,
            af0 $composer, int $changed) {
        boolean shouldRender = ($changed & 0x11) != 16;
        int forceFlag = $changed & 1;
        tp1 $composer2 = (tp1) $composer;
        if ($composer2.O(forceFlag, shouldRender)) {
            // The label is read from the tag itself on every pass, so a renamed tag shows its new
            // name.
            String name = ((GGroup) tags.get(index)).getName();
            cs4.b(name, null, 0L, n9.v(18), null, 0L, null, new do4(3), 0L, 0, false, 0, 0, null, $composer2, 3072,
                    0, 130550);
        } else {
            $composer2.R();
        }
        return m15.a;
    }

    private static final m15 SelectTagDialog$lambda$1(FragmentManagePremiumTabbed tabbed, un1 onDismiss,
            int $changed, af0 $composer, int $force) {
        tabbed.SelectTagDialog(onDismiss, $composer, ui8.D($changed | 1));
        return m15.a;
    }

    public static m15 promptsShowShareDemo(FragmentManagePremiumTabbed tabbed) {
        return PremiumPrompts$lambda$0$3$0(tabbed);
    }

    private static final m15 TagItem$lambda$0$0(FragmentManagePremiumTabbed tabbed, GGroup group) {
        tabbed.pushFragment(FragmentConfigurePremiumTag.newInstance(group));
        return m15.a;
    }

    private static final m15 TagItem$lambda$2(FragmentManagePremiumTabbed tabbed, GGroup group, int $changed,
            af0 $composer, int $force) {
        tabbed.TagItem(group, $composer, ui8.D($changed | 1));
        return m15.a;
    }

    public static m15 tagListShowDemo(FragmentManagePremiumTabbed tabbed) {
        return PremiumTagList$lambda$3$0$1$1$0(tabbed);
    }

    public static m15 screenScaffold(FragmentManagePremiumTabbed tabbed, af0 $composer, int $changed) {
        return onCreateView$lambda$0$0$2(tabbed, $composer, $changed);
    }

    public static m15 promptsShowTagDemo(FragmentManagePremiumTabbed tabbed) {
        return PremiumPrompts$lambda$0$2$0(tabbed);
    }

    public static int slideOffset(int offset) {
        return PremiumTabs$lambda$2$0$0(offset);
    }

    public static m15 screenContent(FragmentManagePremiumTabbed tabbed, l83 innerPadding, af0 $composer,
            int $changed) {
        return onCreateView$lambda$0$0$2$0(tabbed, innerPadding, $composer, $changed);
    }

    public static m15 tagListManageItem(ArrayList tags, FragmentManagePremiumTabbed tabbed, ix2 showDialog,
            zb2 itemScope, af0 $composer, int $changed) {
        return PremiumTagList$lambda$3$0$3(tags, tabbed, showDialog, itemScope, $composer, $changed);
    }

    public static m15 shareListCreateInvite(FragmentManagePremiumTabbed tabbed) {
        return PremiumShareList$lambda$0$1$0$0(tabbed);
    }

    public static m15 restartPremiumTagList(FragmentManagePremiumTabbed tabbed, int $changed, af0 $composer,
            int $force) {
        return PremiumTagList$lambda$5(tabbed, $changed, $composer, $force);
    }

    public static m15 shareListFaqItem(FragmentManagePremiumTabbed tabbed, zb2 itemScope, af0 $composer,
            int $changed) {
        return PremiumShareList$lambda$0$3(tabbed, itemScope, $composer, $changed);
    }

    public static m15 tagListCreateTag(FragmentManagePremiumTabbed tabbed) {
        return PremiumTagList$lambda$3$0$1$0$0(tabbed);
    }

    public static m15 tagListPurchaseClick(FragmentManagePremiumTabbed tabbed) {
        return PremiumTagList$lambda$3$0$2$0$0(tabbed);
    }

    public static m15 tabPage(FragmentManagePremiumTabbed tabbed, pf contentScope, int page, af0 $composer,
            int $changed) {
        return PremiumTabs$lambda$3(tabbed, contentScope, page, $composer, $changed);
    }

    /**
     * Returns the 30-day view count as plain digits, or null when there are no stats or the count
     * is 0. TagItem hides the views line on null. Example: 1234 becomes "1234", with no grouping
     * separators; a negative count is still returned.
     */
    private final String formatViewCount(GPrimitive viewStats) {
        if (viewStats == null) {
            return null;
        }
        long count = viewStats.getLong("count_30_days");
        if (count == 0L) {
            return null;
        }
        return String.valueOf(count);
    }

    public static m15 promptsCreateInvite(FragmentManagePremiumTabbed tabbed) {
        return PremiumPrompts$lambda$0$1$0(tabbed);
    }

    public static m15 tabIndicator(FragmentManagePremiumTabbed tabbed, hm4 indicatorScope, af0 $composer,
            int $changed) {
        return PremiumTabs$lambda$0(tabbed, indicatorScope, $composer, $changed);
    }

    public static m15 restartTagItem(FragmentManagePremiumTabbed tabbed, GGroup group, int $changed, af0 $composer,
            int $force) {
        return TagItem$lambda$2(tabbed, group, $changed, $composer, $force);
    }

    public static m15 selectTagListContent(ArrayList tags, FragmentManagePremiumTabbed tabbed, un1 onDismiss,
            zd2 listScope) {
        return SelectTagDialog$lambda$0$0$0$0(tags, tabbed, onDismiss, listScope);
    }

    public static m15 tagListManageLabel(FragmentManagePremiumTabbed tabbed, zx3 rowScope, af0 $composer,
            int $changed) {
        return PremiumTagList$lambda$3$0$3$1(tabbed, rowScope, $composer, $changed);
    }

    public static m15 tabText(String title, af0 $composer, int $changed) {
        return PremiumTabs$lambda$1$0$1(title, $composer, $changed);
    }

    public static m15 selectTagListItem(FragmentManagePremiumTabbed tabbed, ArrayList tags, un1 onDismiss,
            zb2 itemScope, int index, af0 $composer, int $changed) {
        return SelectTagDialog$lambda$0$0$0$0$0(tabbed, tags, onDismiss, itemScope, index, $composer, $changed);
    }

    public static m15 restartPremiumTabs(FragmentManagePremiumTabbed tabbed, int $changed, af0 $composer,
            int $force) {
        return PremiumTabs$lambda$4(tabbed, $changed, $composer, $force);
    }

    public static m15 tagListPromptItem(FragmentManagePremiumTabbed tabbed, zb2 itemScope, af0 $composer,
            int $changed) {
        return PremiumTagList$lambda$3$0$1(tabbed, itemScope, $composer, $changed);
    }

    public static final FragmentManagePremiumTabbed newInstance() {
        return Companion.newInstance();
    }

    public static int negatedSlideOffset(int offset) {
        return PremiumTabs$lambda$2$0$1(offset);
    }

    public static vj0 tabTransition(rf transitionScope) {
        return PremiumTabs$lambda$2$0(transitionScope);
    }

    /**
     * Composition root. It builds both prompt texts, assigns them to tagsPrompt and sharePrompt,
     * and only then composes the screen content that reads those fields. The texts are rebuilt on
     * every pass of this lambda. The link literals repeat TAGS_INFO and SHARES_INFO.
     */
    private static final m15 onCreateView$lambda$0$0(FragmentManagePremiumTabbed tabbed, af0 $composer,
            int $changed) {
        boolean shouldRender = ($changed & 3) != 2;
        int forceFlag = $changed & 1;
        tp1 $composer2 = (tp1) $composer;
        if ($composer2.O(forceFlag, shouldRender)) {
            $composer2.W(323257297);
            eh tagsBuilder = new eh();
            String tagsText = tabbed.getString(R.string.tags_prompt);
            tagsBuilder.c(tagsText);
            tagsBuilder.a();
            tagsBuilder.f("https://help.example/topic/premium-tags/");
            int tagsStyle = tagsBuilder.g(new we4(ThemeHelperKt.colorAttribute(R.attr.blueTextColor, $composer2, 0),
                    0L, null, null, null, null, null, 0L, null, null, null, 0L, null, null, 65534));
            // The finally block makes tagsBuilder.e(tagsStyle) run even if getString throws.
            try {
                String readMore = tabbed.getString(R.string.read_more);
                tagsBuilder.c(readMore);
            } finally {
                tagsBuilder.e(tagsStyle);
            }
            tagsBuilder.d();
            gh tagsPrompt = tagsBuilder.h();
            $composer2.p(false);
            tabbed.tagsPrompt = tagsPrompt;
            $composer2.W(323271637);
            eh sharesBuilder = new eh();
            String sharesText = tabbed.getString(R.string.shares_prompt);
            sharesBuilder.c(sharesText);
            sharesBuilder.a();
            sharesBuilder.f("https://help.example/topic/premium-shares/");
            int sharesStyle = sharesBuilder.g(new we4(
                    ThemeHelperKt.colorAttribute(R.attr.blueTextColor, $composer2, 0), 0L, null, null, null, null,
                    null, 0L, null, null, null, 0L, null, null, 65534));
            // Same pairing as for the tags text: sharesBuilder.e(sharesStyle) runs even if
            // getString throws.
            try {
                String readMore = tabbed.getString(R.string.read_more);
                sharesBuilder.c(readMore);
            } finally {
                sharesBuilder.e(sharesStyle);
            }
            sharesBuilder.d();
            gh sharePrompt = sharesBuilder.h();
            $composer2.p(false);
            tabbed.sharePrompt = sharePrompt;
            hp2.a(null, null, null, mz.Q(-1493133316, new ManagePremiumContent(tabbed, 1), $composer2), $composer2,
                    3072, 7);
        } else {
            $composer2.R();
        }
        return m15.a;
    }

    private static final m15 onCreateView$lambda$0$0$2(FragmentManagePremiumTabbed tabbed, af0 $composer,
            int $changed) {
        boolean shouldRender = ($changed & 3) != 2;
        int forceFlag = $changed & 1;
        tp1 $composer2 = (tp1) $composer;
        if ($composer2.O(forceFlag, shouldRender)) {
            bk5.h(null, null, null, null, null, 0, 0L, 0L, null,
                    mz.Q(-1545150325, new ManagePremiumTabbedSlot(tabbed, 6), $composer2), $composer2, 805306368);
        } else {
            $composer2.R();
        }
        return m15.a;
    }

    /**
     * Full-size column filled with backgroundPrimaryColor and centred horizontally.
     */
    private static final m15 onCreateView$lambda$0$0$2$0(FragmentManagePremiumTabbed tabbed, l83 innerPadding,
            af0 $composer, int $changed) {
        boolean shouldRender = ($changed & 0x11) != 16;
        int forceFlag = $changed & 1;
        tp1 $composer2 = (tp1) $composer;
        if ($composer2.O(forceFlag, shouldRender)) {
            long backgroundColor = ThemeHelperKt.colorAttribute(R.attr.backgroundPrimaryColor, $composer2, 0);
            dv1 shape = zq0.k;
            ys2 modifier = a35.i(vs2.a, backgroundColor, shape).d(yb4.c);
            xw horizontalAlignment = gu1.o;
            lb0 columnPolicy = jb0.a(al.b, horizontalAlignment, $composer2, 48);
            int hashCode = Long.hashCode($composer2.T);
            ab3 localMap = $composer2.l();
            ys2 materialized = h32.t($composer2, modifier);
            ue0.v0.getClass();
            i31 constructor = te0.b;
            $composer2.a0();
            if ($composer2.S) {
                $composer2.k(constructor);
            } else {
                $composer2.j0();
            }
            h78.S($composer2, te0.g, columnPolicy);
            h78.S($composer2, te0.f, localMap);
            Integer keyHash = hashCode;
            h78.S($composer2, te0.j, keyHash);
            h78.R($composer2, te0.k);
            h78.S($composer2, te0.d, materialized);
            // Owners manage their features in tabs, everyone else sees the purchase prompts
            if (HelpersKt.isPremiumOwner()) {
                $composer2.W(-943035486);
                tabbed.PremiumTabs($composer2, 0);
            } else {
                $composer2.W(-943034875);
                tabbed.PremiumPrompts($composer2, 0);
            }
            $composer2.p(false);
            $composer2.p(true);
        } else {
            $composer2.R();
        }
        return m15.a;
    }

    public static m15 tagListContent(ArrayList tags, FragmentManagePremiumTabbed tabbed, ix2 showDialog,
            zd2 listScope) {
        return PremiumTagList$lambda$3$0(tags, tabbed, showDialog, listScope);
    }

    public static m15 tabIcon(mr3 icons, int index, af0 $composer, int $changed) {
        return PremiumTabs$lambda$1$0$2(icons, index, $composer, $changed);
    }

    public static m15 restartSelectTagDialog(FragmentManagePremiumTabbed tabbed, un1 onDismiss, int $changed,
            af0 $composer, int $force) {
        return SelectTagDialog$lambda$1(tabbed, onDismiss, $changed, $composer, $force);
    }

    public static m15 selectTagDialogContent(FragmentManagePremiumTabbed tabbed, un1 onDismiss, af0 $composer,
            int $changed) {
        return SelectTagDialog$lambda$0(tabbed, onDismiss, $composer, $changed);
    }

    public static m15 openInfoUrl(Context context, FragmentManagePremiumTabbed tabbed) {
        return FAQButton$lambda$0$0(context, tabbed);
    }

    public static m15 dismissSelectTagDialog(ix2 showDialog) {
        return PremiumTagList$lambda$4$0(showDialog);
    }

    public static m15 tagListItem(FragmentManagePremiumTabbed tabbed, ArrayList tags, zb2 itemScope, int index,
            af0 $composer, int $changed) {
        return PremiumTagList$lambda$3$0$0(tabbed, tags, itemScope, index, $composer, $changed);
    }

    public static m15 screenRoot(FragmentManagePremiumTabbed tabbed, af0 $composer, int $changed) {
        return onCreateView$lambda$0$0(tabbed, $composer, $changed);
    }

    public static m15 shareListContent(ArrayList shares, FragmentManagePremiumTabbed tabbed, ir3 hasOwnedShares,
            zd2 listScope) {
        return PremiumShareList$lambda$0(shares, tabbed, hasOwnedShares, listScope);
    }

    public static m15 tagListPurchaseLabel(FragmentManagePremiumTabbed tabbed, zx3 rowScope, af0 $composer,
            int $changed) {
        return PremiumTagList$lambda$3$0$2$1(tabbed, rowScope, $composer, $changed);
    }

    public static m15 openInviteConfiguration(GPremiumInvite invite, FragmentManagePremiumTabbed tabbed) {
        return PremiumShareItem$lambda$3$0(invite, tabbed);
    }

    public static int reverseNegatedSlideOffset(int offset) {
        return PremiumTabs$lambda$2$0$2(offset);
    }

    public static m15 restartPremiumShareList(FragmentManagePremiumTabbed tabbed, int $changed, af0 $composer,
            int $force) {
        return PremiumShareList$lambda$1(tabbed, $changed, $composer, $force);
    }

    public static m15 tabRowTabs(mr3 titles, FragmentManagePremiumTabbed tabbed, mr3 icons, af0 $composer,
            int $changed) {
        return PremiumTabs$lambda$1(titles, tabbed, icons, $composer, $changed);
    }

    public static int reverseSlideOffset(int offset) {
        return PremiumTabs$lambda$2$0$3(offset);
    }

    /**
     * Non-owner view: a scrollable column with a tags card and a shares card. Titles are "%s %s"
     * of two strings, so "A" and "B" give "A B". Both prompt fields must be set before this
     * composes. Four click actions are cached, each rebuilt only when the fragment changes.
     */
    public final void PremiumPrompts(af0 $composer, int $changed) {
        tp1 $composer2 = (tp1) $composer;
        $composer2.Y(635844680);
        int i;
        if (($changed & 6) == 0) {
            i = ($composer2.h(this) ? 4 : 2) | $changed;
        } else {
            i = $changed;
        }
        if ($composer2.O(i & 1, (i & 3) != 2)) {
            o14 scrollState = h32.y($composer2);
            ys2 modifier = h32.B(ij8.M(vs2.a, 48.0F, 24.0F), scrollState);
            lb0 columnPolicy = jb0.a(new xk(24.0F, new h(3)), gu1.n, $composer2, 6);
            int hashCode = Long.hashCode($composer2.T);
            ab3 localMap = $composer2.l();
            ys2 materialized = h32.t($composer2, modifier);
            ue0.v0.getClass();
            i31 constructor = te0.b;
            $composer2.a0();
            if ($composer2.S) {
                $composer2.k(constructor);
            } else {
                $composer2.j0();
            }
            h78.S($composer2, te0.g, columnPolicy);
            h78.S($composer2, te0.f, localMap);
            Integer keyHash = hashCode;
            h78.S($composer2, te0.j, keyHash);
            h78.R($composer2, te0.k);
            h78.S($composer2, te0.d, materialized);
            boolean changed = $composer2.h(this);
            Object remembered = $composer2.L();
            fv8 empty = ze0.a;
            if (changed || remembered == empty) {
                remembered = new PremiumClickAction(this, 0);
                $composer2.g0(remembered);
            }
            un1 tagsAction = (un1) remembered;
            boolean changed2 = $composer2.h(this);
            Object remembered2 = $composer2.L();
            if (changed2 || remembered2 == empty) {
                remembered2 = new PremiumClickAction(this, 1);
                $composer2.g0(remembered2);
            }
            un1 shareAction = (un1) remembered2;
            // Arrays.copyOf with length 2 returns an equal two-element copy, so exactly the two
            // strings fill the two %s slots.
            String tagsTitle = String.format("%s %s",
                    Arrays.copyOf(new Object[]{getString(R.string.common_briroto), getString(R.string.premium_tags)},
                    2));
            String shareTitle = String.format("%s %s",
                    Arrays.copyOf(new Object[]{getString(R.string.common_briroto), getString(R.string.premium_share)},
                    2));
            gh tagsPrompt = this.tagsPrompt;
            if (tagsPrompt == null) {
                h32.A("tagsPrompt");
                throw null;
            }
            String tagsButton = getString(R.string.purchase_premium_tag);
            Integer tagsAnimation = H.isNightMode() ? R.raw.premium_tags_lottie_dark : R.raw.premium_tags_lottie;
            boolean changed3 = $composer2.h(this);
            Object remembered3 = $composer2.L();
            if (changed3 || remembered3 == empty) {
                remembered3 = new PremiumClickAction(this, 2);
                $composer2.g0(remembered3);
            }
            PromptCardKt.PromptCard_iHT_50w(tagsTitle, tagsPrompt, tagsButton, tagsAnimation, 180.0F,
                    (un1) remembered3, tagsAction, $composer2, 24576, 0);
            gh sharePrompt = this.sharePrompt;
            if (sharePrompt == null) {
                h32.A("sharePrompt");
                throw null;
            }
            String shareButton = getString(R.string.purchase_premium_invite);
            Integer shareAnimation = H.isNightMode() ? R.raw.premium_share_lottie_dark : R.raw.premium_share_lottie;
            boolean changed4 = $composer2.h(this);
            Object remembered4 = $composer2.L();
            if (changed4 || remembered4 == empty) {
                remembered4 = new PremiumClickAction(this, 3);
                $composer2.g0(remembered4);
            }
            PromptCardKt.PromptCard_iHT_50w(shareTitle, sharePrompt, shareButton, shareAnimation, 180.0F,
                    (un1) remembered4, shareAction, $composer2, 24576, 0);
            $composer2.p(true);
        } else {
            $composer2.R();
        }
        kp3 endRestartGroup = $composer2.r();
        if (endRestartGroup != null) {
            endRestartGroup.d = new TabbedPremiumDispatcher(this, $changed, 3);
        }
    }

    /**
     * One share row: link icon, name, an expiry or renewal line, and an arrow for owned invites.
     * Bits 1-2 describe invite and bits 4-5 the fragment. (i & 0x13) == 18 means both are
     * unchanged with bit 0 clear, e.g. 2 | 16 = 18.
     */
    public final void PremiumShareItem(GPremiumInvite invite, af0 $composer, int $changed) {
        tp1 $composer2 = (tp1) $composer;
        $composer2.Y(-59755662);
        int i;
        if (($changed & 6) == 0) {
            i = $changed | ($composer2.h(invite) ? 4 : 2);
        } else {
            i = $changed;
        }
        if (($changed & 0x30) == 0) {
            i |= $composer2.h(this) ? 32 : 16;
        }
        if ($composer2.O(i & 1, (i & 0x13) != 18)) {
            Object remembered = $composer2.L();
            fv8 empty = ze0.a;
            // The name state is seeded only when the slot is empty, with null mapped to "". After
            // that, name changes reach it only through the 0x800 listener.
            if (remembered == empty) {
                String name = invite.getName();
                remembered = androidx.compose.runtime.d.h(name == null ? "" : name);
                $composer2.g0(remembered);
            }
            ix2 inviteName = (ix2) remembered;
            boolean changed = $composer2.h(invite);
            Object remembered2 = $composer2.L();
            // The listener is rebuilt when invite changes. A new listener then gets its own effect
            // through the check on listener below.
            if (changed || remembered2 == empty) {
                remembered2 = (GEventListener) (briroto, listenerId, events, param) -> PremiumShareItem$lambda$1$0(
                        inviteName, invite, briroto, listenerId, events, param);
                $composer2.g0(remembered2);
            }
            GEventListener listener = (GEventListener) remembered2;
            boolean changed2 = $composer2.h(listener);
            Object remembered3 = $composer2.L();
            if (changed2 || remembered3 == empty) {
                remembered3 = new ListenerDisposableEffect(1, listener);
                $composer2.g0(remembered3);
            }
            n59.b(invite, (wn1) remembered3, $composer2);
            yw verticalAlignment = gu1.l;
            le1 fillWidth = yb4.a;
            boolean changed3 = $composer2.h(invite) | $composer2.h(this);
            Object remembered4 = $composer2.L();
            if (changed3 || remembered4 == empty) {
                remembered4 = new ks4(4, invite, this);
                $composer2.g0(remembered4);
            }
            ys2 modifier = a35.i(ui8.h(bk5.q(fillWidth, false, null, (un1) remembered4, 15), lx3.a(12.0F)),
                    ThemeHelperKt.colorAttribute(R.attr.backgroundCardColor, $composer2, 0), zq0.k);
            yx3 rowPolicy = xx3.a(al.a, verticalAlignment, $composer2, 48);
            int hashCode = Long.hashCode($composer2.T);
            ab3 localMap = $composer2.l();
            ys2 materialized = h32.t($composer2, modifier);
            ue0.v0.getClass();
            i31 constructor = te0.b;
            $composer2.a0();
            if ($composer2.S) {
                $composer2.k(constructor);
            } else {
                $composer2.j0();
            }
            ke setMeasurePolicy = te0.g;
            h78.S($composer2, setMeasurePolicy, rowPolicy);
            ke setLocalMap = te0.f;
            h78.S($composer2, setLocalMap, localMap);
            Integer keyHash = hashCode;
            ke setKeyHash = te0.j;
            h78.S($composer2, setKeyHash, keyHash);
            s8 applyKeyHash = te0.k;
            h78.R($composer2, applyKeyHash);
            ke setModifier = te0.d;
            h78.S($composer2, setModifier, materialized);
            v83 painter = f67.A($composer2, R.drawable.ic_glitter_link);
            long iconColor = vf9.h(R.color.grey_179, $composer2);
            ay tint = new ay(5, iconColor);
            vs2 baseModifier = vs2.a;
            ys2 iconModifier = yb4.h(ij8.O(baseModifier, 12.0F, 24.0F, 12.0F, 24.0F), 48.0F);
            ng4 nameState = inviteName;
            zq0.e(painter, "Tag", iconModifier, null, null, 0.0F, tint, $composer2, 440, 56);
            qa2 weight = new qa2(1.0F, true);
            lb0 columnPolicy = jb0.a(al.b, gu1.n, $composer2, 0);
            int columnHashCode = Long.hashCode($composer2.T);
            ab3 columnLocalMap = $composer2.l();
            ys2 columnMaterialized = h32.t($composer2, weight);
            $composer2.a0();
            if ($composer2.S) {
                $composer2.k(constructor);
            } else {
                $composer2.j0();
            }
            h78.S($composer2, setMeasurePolicy, columnPolicy);
            h78.S($composer2, setLocalMap, columnLocalMap);
            ql0.v(columnHashCode, $composer2, setKeyHash, $composer2, applyKeyHash);
            h78.S($composer2, setModifier, columnMaterialized);
            cs4.b((String) nameState.getValue(), null,
                    ThemeHelperKt.colorAttribute(R.attr.primaryTextColor, $composer2, 0), 0L, null, 0L, null, null,
                    0L, 0, false, 0, 0, null, $composer2, 0, 0, 131066);
            String expiration = FragmentManagePremiumTabbedKt.formatRelativeDate((Context) $composer2.j(p9.b),
                    invite.getExpirationTime());
            // An expiration strictly earlier than now counts as expired; one equal to the current
            // time falls to the active branch.
            if (invite.getExpirationTime() < AppHelpers.currentTime()) {
                $composer2.W(610043958);
                cs4.b(ql0.j(getString(R.string.history_ticket_state_expired), " ", expiration), null,
                        ThemeHelperKt.colorAttribute(R.attr.tertiaryTextColor, $composer2, 0), 0L, null, 0L, null,
                        null, 0L, 0, false, 0, 0, null, $composer2, 0, 0, 131066);
                $composer2.p(false);
            } else {
                $composer2.W(610310341);
                // Without a purchase record the neutral renews-or-expires text stays. With one,
                // the autoRenewing flag picks renews_1s or expires_1s.
                Pair premiumSharePurchase = BillingManager.instance().getPremiumSharePurchase();
                String status = getString(R.string.renews_or_expires_1s, expiration);
                if (premiumSharePurchase != null) {
                    if (((uj3) premiumSharePurchase.first).c.optBoolean("autoRenewing")) {
                        status = getString(R.string.renews_1s, expiration);
                    } else {
                        status = getString(R.string.expires_1s, expiration);
                    }
                }
                cs4.b(status, null, ThemeHelperKt.colorAttribute(R.attr.primaryTextColor, $composer2, 0), 0L, null,
                        0L, null, null, 0L, 0, false, 0, 0, null, $composer2, 0, 0, 131066);
                $composer2.p(false);
            }
            $composer2.p(true);
            // Owned invites get an arrow, matching the click handler that only opens configuration
            // for owned invites.
            if (invite.isOwned()) {
                $composer2.W(2089200883);
                ky1 arrow = rn2.m();
                long arrowColor = vf9.h(R.color.grey_179, $composer2);
                ox1.a(arrow, "Arrow", ij8.M(baseModifier, 12.0F, 0.0F), arrowColor, $composer2, 432, 0);
                $composer2.p(false);
            } else {
                $composer2.W(2089461748);
                $composer2.p(false);
            }
            $composer2.p(true);
        } else {
            $composer2.R();
        }
        kp3 endRestartGroup = $composer2.r();
        if (endRestartGroup != null) {
            endRestartGroup.d = new m4($changed, 16, this, invite);
        }
    }

    /**
     * Collects, for display, the invites the user is a member of, and separately notes whether any
     * invite is owned. An owned invite that is not a member counts toward the label but is not
     * listed. Both are rebuilt on every pass.
     */
    public final void PremiumShareList(af0 $composer, int $changed) {
        tp1 $composer2 = (tp1) $composer;
        $composer2.Y(177654550);
        int i;
        if (($changed & 6) == 0) {
            i = ($composer2.h(this) ? 4 : 2) | $changed;
        } else {
            i = $changed;
        }
        if ($composer2.O(i & 1, (i & 3) != 2)) {
            ArrayList shares = new ArrayList<>();
            ir3 hasOwnedShares = new ir3();
            for (GPremiumInvite invite : G.get().getBriroto().getPremiumInvitesManager().getPremiumInvites()) {
                if (invite.isMember()) {
                    shares.add(invite);
                }
                if (invite.isOwned()) {
                    hasOwnedShares.a = true;
                }
            }
            a35.e(ij8.L(yb4.n(vs2.a), 24.0F), null, null, new xk(12.0F, new h(3)), gu1.o, null, false, null,
                    new ra0(14, shares, this, hasOwnedShares), $composer2, 221190, 462);
        } else {
            $composer2.R();
        }
        kp3 endRestartGroup = $composer2.r();
        if (endRestartGroup != null) {
            endRestartGroup.d = new TabbedPremiumDispatcher(this, $changed, 1);
        }
    }

    /**
     * Owner view: a tab row on top and a pager below, both driven by state. Index 0 of titles and
     * icons is the tags tab and index 1 the shares tab, matching the page numbers in tabPage and
     * getInfoButtonUrl.
     */
    public final void PremiumTabs(af0 $composer, int $changed) {
        tp1 $composer2 = (tp1) $composer;
        $composer2.Y(-2072937879);
        int i;
        if (($changed & 6) == 0) {
            i = ($composer2.h(this) ? 4 : 2) | $changed;
        } else {
            i = $changed;
        }
        if ($composer2.O(i & 1, (i & 3) != 2)) {
            mr3 titles = new mr3();
            titles.a = h78.L(new String[]{getString(R.string.nav_tags), getString(R.string.shares)});
            mr3 icons = new mr3();
            icons.a = h78.L(new Integer[]{R.drawable.ic_diamond, R.drawable.ic_glitter_link});
            an4.a(state.getValue(), null, 0L, 0L, mz.Q(-1855139595, new ManagePremiumTabbedSlot(this, 1), $composer2),
                    null, mz.Q(-1433314273, new od(5, titles, this, icons), $composer2), $composer2, 1597440);
            Integer value = state.getValue();
            Object remembered = $composer2.L();
            // Created once; no key is checked before reusing it.
            if (remembered == ze0.a) {
                remembered = new ManagePremiumIntegerMapper(0);
                $composer2.g0(remembered);
            }
            ht0.b(value, null, (wn1) remembered, null, "Premium Tab", null,
                    mz.Q(-86174029,
                    (no1) (scope, page, pageComposer, pageChanged) -> tabPage(this, (pf) scope, (Integer) page,
                    (af0) pageComposer, (Integer) pageChanged), $composer2), $composer2, 1597824, 42);
        } else {
            $composer2.R();
        }
        kp3 endRestartGroup = $composer2.r();
        if (endRestartGroup != null) {
            endRestartGroup.d = new TabbedPremiumDispatcher(this, $changed, 0);
        }
    }

    /**
     * Tag tab: the owned tags, the list built by tagListContent, and SelectTagDialog while
     * showDialog is true. showDialog is remembered once and starts at false.
     */
    public final void PremiumTagList(af0 $composer, int $changed) {
        tp1 $composer2 = (tp1) $composer;
        $composer2.Y(578706065);
        int i;
        if (($changed & 6) == 0) {
            i = ($composer2.h(this) ? 4 : 2) | $changed;
        } else {
            i = $changed;
        }
        if ($composer2.O(i & 1, (i & 3) != 2)) {
            Object remembered = $composer2.L();
            fv8 empty = ze0.a;
            if (remembered == empty) {
                remembered = androidx.compose.runtime.d.h(Boolean.FALSE);
                $composer2.g0(remembered);
            }
            ix2 showDialog = (ix2) remembered;
            ArrayList tags = new ArrayList<>();
            GGroupManager groupManager = G.get().getBriroto().getGroupManager();
            Iterator<GGroup> iterator = ((GGroupManagerPrivate) groupManager).getOwnedTags().iterator();
            while (iterator.hasNext()) {
                tags.add((GGroup) iterator.next());
            }
            ys2 listModifier = ij8.L(yb4.n(vs2.a), 24.0F);
            xk arrangement = new xk(12.0F, new h(3));
            xw horizontalAlignment = gu1.o;
            boolean changed = $composer2.h(tags) | $composer2.h(this);
            Object remembered2 = $composer2.L();
            if (changed || remembered2 == empty) {
                remembered2 = new ra0(13, tags, this, showDialog);
                $composer2.g0(remembered2);
            }
            a35.e(listModifier, null, null, arrangement, horizontalAlignment, null, false, null, (wn1) remembered2,
                    $composer2, 221190, 462);
            // The dialog branch and the empty branch each get their own key, so opening and
            // closing the dialog keeps the list's slots apart.
            if (PremiumTagList$lambda$1(showDialog)) {
                $composer2.W(237323232);
                Object remembered3 = $composer2.L();
                if (remembered3 == empty) {
                    remembered3 = new StateToggleAction(showDialog, 10);
                    $composer2.g0(remembered3);
                }
                // i << 3 & 0x70 moves this method's fragment bits (mask 6) into the dialog's
                // second-parameter slot (mask 0x30 within 0x70). The constant 6 is non-zero under
                // mask 6, so SelectTagDialog skips its own check of onDismiss. Example: i = 4
                // gives 32 | 6 = 38; i = 2 gives 16 | 6 = 22, and 22 & 0x13 = 18.
                SelectTagDialog((un1) remembered3, $composer2, i << 3 & 0x70 | 6);
                $composer2.p(false);
            } else {
                $composer2.W(237431825);
                $composer2.p(false);
            }
        } else {
            $composer2.R();
        }
        kp3 endRestartGroup = $composer2.r();
        if (endRestartGroup != null) {
            endRestartGroup.d = new TabbedPremiumDispatcher(this, $changed, 2);
        }
    }

    /**
     * Dialog listing owned tags. onDismiss is handed both to a35.d and to each tag button, which
     * calls it after starting the subscription change. Bits 1-2 describe onDismiss and bits 4-5
     * the fragment.
     */
    public final void SelectTagDialog(un1 onDismiss, af0 $composer, int $changed) {
        tp1 $composer2 = (tp1) $composer;
        $composer2.Y(-2117748606);
        int i;
        if (($changed & 6) == 0) {
            i = ($composer2.h(onDismiss) ? 4 : 2) | $changed;
        } else {
            i = $changed;
        }
        if (($changed & 0x30) == 0) {
            i |= $composer2.h(this) ? 32 : 16;
        }
        if ($composer2.O(i & 1, (i & 0x13) != 18)) {
            a35.d(onDismiss, null, mz.Q(-1155469941, new e40(17, this, onDismiss), $composer2), $composer2,
                    i & 0xe | 0x180, 2);
        } else {
            $composer2.R();
        }
        kp3 endRestartGroup = $composer2.r();
        if (endRestartGroup != null) {
            endRestartGroup.d = new m4($changed, 17, this, onDismiss);
        }
    }

    /**
     * One tag row: diamond icon, name, an expiry or renewal line, optional 30-day views, and an
     * arrow. Every row opens the tag configuration on click, regardless of expiry.
     */
    public final void TagItem(GGroup group, af0 $composer, int $changed) {
        tp1 $composer2 = (tp1) $composer;
        $composer2.Y(-341674999);
        int i;
        if (($changed & 6) == 0) {
            i = $changed | ($composer2.h(group) ? 4 : 2);
        } else {
            i = $changed;
        }
        if (($changed & 0x30) == 0) {
            i |= $composer2.h(this) ? 32 : 16;
        }
        if ($composer2.O(i & 1, (i & 0x13) != 18)) {
            yw verticalAlignment = gu1.l;
            le1 fillWidth = yb4.a;
            boolean changed = $composer2.h(this) | $composer2.h(group);
            Object remembered = $composer2.L();
            if (changed || remembered == ze0.a) {
                remembered = new ks4(5, this, group);
                $composer2.g0(remembered);
            }
            ys2 modifier = a35.i(ui8.h(bk5.q(fillWidth, false, null, (un1) remembered, 15), lx3.a(12.0F)),
                    ThemeHelperKt.colorAttribute(R.attr.backgroundCardColor, $composer2, 0), zq0.k);
            yx3 rowPolicy = xx3.a(al.a, verticalAlignment, $composer2, 48);
            int hashCode = Long.hashCode($composer2.T);
            ab3 localMap = $composer2.l();
            ys2 materialized = h32.t($composer2, modifier);
            ue0.v0.getClass();
            i31 constructor = te0.b;
            $composer2.a0();
            if ($composer2.S) {
                $composer2.k(constructor);
            } else {
                $composer2.j0();
            }
            ke setMeasurePolicy = te0.g;
            h78.S($composer2, setMeasurePolicy, rowPolicy);
            ke setLocalMap = te0.f;
            h78.S($composer2, setLocalMap, localMap);
            Integer keyHash = hashCode;
            ke setKeyHash = te0.j;
            h78.S($composer2, setKeyHash, keyHash);
            s8 applyKeyHash = te0.k;
            h78.R($composer2, applyKeyHash);
            ke setModifier = te0.d;
            h78.S($composer2, setModifier, materialized);
            v83 painter = f67.A($composer2, R.drawable.ic_diamond);
            long iconColor = vf9.h(R.color.grey_179, $composer2);
            ay tint = new ay(5, iconColor);
            vs2 baseModifier = vs2.a;
            zq0.e(painter, "Tag", yb4.h(ij8.O(baseModifier, 12.0F, 24.0F, 12.0F, 24.0F), 48.0F), null, null, 0.0F,
                    tint, $composer2, 440, 56);
            qa2 weight = new qa2(1.0F, true);
            lb0 columnPolicy = jb0.a(al.b, gu1.n, $composer2, 0);
            int columnHashCode = Long.hashCode($composer2.T);
            ab3 columnLocalMap = $composer2.l();
            ys2 columnMaterialized = h32.t($composer2, weight);
            $composer2.a0();
            if ($composer2.S) {
                $composer2.k(constructor);
            } else {
                $composer2.j0();
            }
            h78.S($composer2, setMeasurePolicy, columnPolicy);
            h78.S($composer2, setLocalMap, columnLocalMap);
            ql0.v(columnHashCode, $composer2, setKeyHash, $composer2, applyKeyHash);
            h78.S($composer2, setModifier, columnMaterialized);
            String name = group.getName();
            cs4.b(name, null, ThemeHelperKt.colorAttribute(R.attr.primaryTextColor, $composer2, 0), 0L, null, 0L,
                    null, null, 0L, 0, false, 0, 0, null, $composer2, 0, 0, 131066);
            String expiration = FragmentManagePremiumTabbedKt.formatRelativeDate((Context) $composer2.j(p9.b),
                    group.getExpirationTime());
            // An expiration strictly earlier than now shows the expired label; the renewal text is
            // only looked up for active tags.
            if (group.getExpirationTime() < AppHelpers.currentTime()) {
                $composer2.W(-525287989);
                cs4.b(ql0.j(getString(R.string.history_ticket_state_expired), " ", expiration), null,
                        ThemeHelperKt.colorAttribute(R.attr.tertiaryTextColor, $composer2, 0), 0L, null, 0L, null,
                        null, 0L, 0, false, 0, 0, null, $composer2, 0, 0, 131066);
                $composer2.p(false);
            } else {
                $composer2.W(-525021730);
                Pair tagPurchase = BillingManager.instance().getTagPurchase(group);
                String status = getString(R.string.renews_or_expires_1s, expiration);
                if (tagPurchase != null) {
                    if (((uj3) tagPurchase.first).c.optBoolean("autoRenewing")) {
                        status = getString(R.string.renews_1s, expiration);
                    } else {
                        status = getString(R.string.expires_1s, expiration);
                    }
                }
                cs4.b(status, null, ThemeHelperKt.colorAttribute(R.attr.primaryTextColor, $composer2, 0), 0L, null,
                        0L, null, null, 0L, 0, false, 0, 0, null, $composer2, 0, 0, 131066);
                $composer2.p(false);
            }
            // The views line appears only when formatViewCount returns non-null, i.e. stats exist
            // and the count is not 0.
            String viewCount = formatViewCount(((GGroupPrivate) group).getViewStats());
            if (viewCount == null) {
                $composer2.W(-524057476);
                $composer2.p(false);
            } else {
                $composer2.W(-524057475);
                String views = getString(R.string.thirty_day_views_1s, viewCount);
                cs4.b(views, null, ThemeHelperKt.colorAttribute(R.attr.primaryTextColor, $composer2, 0), 0L, null,
                        0L, null, null, 0L, 0, false, 0, 0, null, $composer2, 0, 0, 131066);
                $composer2.p(false);
            }
            $composer2.p(true);
            ky1 arrow = rn2.m();
            long arrowColor = vf9.h(R.color.grey_179, $composer2);
            ox1.a(arrow, "Arrow", ij8.M(baseModifier, 12.0F, 0.0F), arrowColor, $composer2, 432, 0);
            $composer2.p(true);
        } else {
            $composer2.R();
        }
        kp3 endRestartGroup = $composer2.r();
        if (endRestartGroup != null) {
            endRestartGroup.d = new m4($changed, 18, this, group);
        }
    }

    /**
     * Tab 0 links the tags help page; every other value, including one outside 0 and 1, links the
     * shares page.
     */
    @Override
    public String getInfoButtonUrl() {
        if (state.getValue().intValue() == 0) {
            return "https://help.example/topic/premium-tags/";
        }
        return "https://help.example/topic/premium-shares/";
    }

    @Override
    public String getTitle() {
        String title = getString(R.string.manage_premium_features);
        return title;
    }

    /**
     * Hands the tag to FragmentModifyPremiumTag through a view model on viewModelStoreOwner()
     * rather than through arguments. The key is the DefaultKey prefix plus the canonical class
     * name, the same key ViewModelProvider.get(Class) uses, so a plain get on the same store owner
     * returns the instance holding the tag. The tag is set before the fragment is pushed.
     */
    public final void modifySubscriptionForTag(GGroup group) {
        h65 owner = viewModelStoreOwner();
        g65 viewModelStore = owner.getViewModelStore();
        d65 factory = ht0.n(owner);
        do0 extras = AppHelpers.creationExtras(owner, viewModelStore, factory);
        fp6 provider = new fp6(viewModelStore, factory, extras);
        e80 modelClass = sr3.a(ModifyPremiumTagViewModel.class);
        String canonicalName = modelClass.b();
        // Local and anonymous classes have no canonical name; in that case no fragment is pushed.
        if (canonicalName != null) {
            ((ModifyPremiumTagViewModel) provider.e(modelClass,
                    "androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(canonicalName))).setTag(group);
            pushFragment(FragmentModifyPremiumTag.Companion.newInstance());
            return;
        }
        h.n("Local and anonymous classes can not be ViewModels");
    }

    /**
     * A single ComposeView holds the whole screen. The composition strategy is set before
     * setContent.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ComposeView view = new ComposeView(Objects.requireNonNull(requireContext()), null, 6, 0);
        view.setViewCompositionStrategy(p51.D);
        ManagePremiumContent content = new ManagePremiumContent(this, 0);
        view.setContent(new vd0(1341117008, content, true));
        return view;
    }

    public static final class Companion {
        /**
         * The marker argument is ignored; newInstance is the way to obtain the fragment.
         */
        public Companion(qt0 marker) {
            this();
        }

        public final FragmentManagePremiumTabbed newInstance() {
            return new FragmentManagePremiumTabbed();
        }

        private Companion() {}
    }
}
