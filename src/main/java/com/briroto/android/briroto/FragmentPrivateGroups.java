package com.briroto.android.briroto;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.compose.runtime.snapshots.SnapshotStateList;
import androidx.compose.ui.platform.ComposeView;

import com.briroto.android.api.GCard;
import com.briroto.android.api.GCardManager;
import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GBriroto;
import com.briroto.android.briroto.account.FragmentAccountDecision;
import com.briroto.android.briroto.components.PromptCardKt;

import java.util.Objects;

import unnamed.ClickLambda;
import unnamed.ComposeLambda;
import unnamed.ContentLambda;
import unnamed.EffectLambda;
import unnamed.ItemLambda;
import unnamed.UpdateScopeLambda;
import unnamed.a35;
import unnamed.ab3;
import unnamed.af0;
import unnamed.al;
import unnamed.ay;
import unnamed.b01;
import unnamed.bk5;
import unnamed.c01;
import unnamed.cs4;
import unnamed.do4;
import unnamed.dv1;
import unnamed.eh;
import unnamed.f67;
import unnamed.fv8;
import unnamed.gh;
import unnamed.gu1;
import unnamed.h;
import unnamed.h32;
import unnamed.h78;
import unnamed.hp2;
import unnamed.i31;
import unnamed.ij8;
import unnamed.ix2;
import unnamed.jb0;
import unnamed.ke;
import unnamed.kp3;
import unnamed.ky1;
import unnamed.l83;
import unnamed.lb0;
import unnamed.le1;
import unnamed.lx3;
import unnamed.m15;
import unnamed.mz;
import unnamed.n59;
import unnamed.n83;
import unnamed.ng4;
import unnamed.ox1;
import unnamed.p10;
import unnamed.p51;
import unnamed.q10;
import unnamed.qa2;
import unnamed.ql0;
import unnamed.qt0;
import unnamed.rn2;
import unnamed.s8;
import unnamed.te0;
import unnamed.tp1;
import unnamed.ui8;
import unnamed.un1;
import unnamed.v83;
import unnamed.vd0;
import unnamed.vf9;
import unnamed.vs2;
import unnamed.we4;
import unnamed.wn1;
import unnamed.xk;
import unnamed.xw;
import unnamed.xx3;
import unnamed.yb4;
import unnamed.ys2;
import unnamed.yw;
import unnamed.yx3;
import unnamed.zb2;
import unnamed.zd2;
import unnamed.ze0;
import unnamed.zq0;
import unnamed.zx3;

/**
 * Screen for managing Private Groups (Cards).
 *
 * Lists the cards inline, creates new groups by pushing FragmentSelectMembers,
 * and navigates to FragmentCardDetail for a selected card.
 */
public final class FragmentPrivateGroups extends GFragment {
    /**
     * Must stay identical to the string returned by getInfoButtonUrl and the link added in
     * composeIntroPrompt, since all three repeat the same literal.
     */
    public static final String INFO_URL = "https://app.example/topic/private-groups/";
    public static final Companion Companion = new Companion(null);
    public static final int $stable;

    static {
        $stable = 8;
    }

    /**
     * These public static forwarders expose the private helpers below to the lambda classes
     * outside this file. Each one only passes its arguments through.
     */
    public static m15 accessInvokeCreateAGroup(FragmentPrivateGroups $this) {
        return invokeCreateAGroup($this);
    }

    public static m15 accessComposeScaffold(SnapshotStateList $cards, FragmentPrivateGroups $this, af0 $composer,
            int $changed) {
        return composeScaffold($cards, $this, $composer, $changed);
    }

    public static void accessSetCardNameOnChange(ix2 nameState, GBriroto briroto, int listenerType, int events,
            Object param) {
        setCardNameOnChange(nameState, briroto, listenerType, events, param);
    }

    /**
     * Only events with bit 8 set update the name. For those events param is cast to GCard, so it
     * must be the card; anything else throws ClassCastException.
     */
    private static final void setCardNameOnChange(ix2 nameState, GBriroto briroto, int listenerType, int events,
            Object param) {
        if ((events & 8) != 0) {
            nameState.setValue(((GCard) param).getName());
        }
    }

    /**
     * Adds the listener right away and returns a handle whose dispose removes that same instance.
     * Each add therefore has exactly one matching remove.
     */
    private static final b01 bindCardListener(GCard card, GEventListener listener, c01 scope) {
        card.addListener(listener);
        return new CardListenerDisposable(card, listener);
    }

    private static final m15 navigateToCard(FragmentPrivateGroups $this, GCard card) {
        $this.openGroupDetails(card);
        return m15.a;
    }

    private static final m15 renderCardComposable(FragmentPrivateGroups $this, GCard card, int $changed,
            af0 $composer, int $force) {
        $this.CardItem(card, $composer, ui8.D($changed | 1));
        return m15.a;
    }

    /**
     * Adds one item per card, then the intro item only when the list is empty. With 3 cards that
     * is 3 items and no intro; with 0 cards it is only the intro.
     */
    private static final m15 populateGroupList(SnapshotStateList $cards, FragmentPrivateGroups $this,
            zd2 listScope) {
        int size = $cards.size();
        ItemLambda itemContent = new ItemLambda($this, $cards, 3);
        zd2.a(listScope, size, new vd0(415407773, itemContent, true));
        if ($cards.isEmpty()) {
            PrivateGroupsTransform introContent = new PrivateGroupsTransform($this, 0);
            zd2.b(listScope, new vd0(-1932529745, introContent, true));
        }
        return m15.a;
    }

    private static final m15 renderListItem(FragmentPrivateGroups $this, SnapshotStateList $cards, zb2 itemScope,
            int $index, af0 $composer, int $changed) {
        // If the caller set neither bit of 0x30, one is filled in from the index check: 32 when d
        // returns true, otherwise 16.
        if (($changed & 0x30) == 0) {
            $changed |= ((tp1) $composer).d($index) ? 32 : 16;
        }
        // 0x91 keeps bits 0x80, 0x10 and 0x01, and only the exact result 144 gives false. For
        // example, 0x90 gives false, while 0x91 and 0xA0 give true.
        boolean shouldCompose = ($changed & 0x91) != 144;
        int force = $changed & 1;
        tp1 composerImpl = (tp1) $composer;
        if (composerImpl.O(force, shouldCompose)) {
            $this.CardItem((GCard) $cards.get($index), composerImpl, 0);
        } else {
            composerImpl.R();
        }
        return m15.a;
    }

    private static final m15 composeIntroPrompt(FragmentPrivateGroups $this, zb2 itemScope, af0 $composer,
            int $changed) {
        // The result is false only when bit 0x10 is set and bit 0 is clear. For example, 0x10
        // gives false, while 0x11 and 0x01 give true.
        boolean shouldCompose = ($changed & 0x11) != 16;
        int force = $changed & 1;
        tp1 composerImpl = (tp1) $composer;
        if (composerImpl.O(force, shouldCompose)) {
            composerImpl.W(-1735211099);
            eh messageBuilder = new eh();
            String snippet1 = $this.getString(R.string.private_groups_intro_message_2_v2);
            messageBuilder.c(snippet1);
            messageBuilder.a();
            messageBuilder.f("https://app.example/topic/private-groups/");
            int styleIdx = messageBuilder.g(new we4(
                    ThemeHelperKt.colorAttribute(R.attr.blueTextColor, composerImpl, 0), 0L, null, null, null, null,
                    null, 0L, null, null, null, 0L, null, null, 65534));
            // e(styleIdx) runs in finally, so the index returned by g is always passed back even
            // if getString throws.
            try {
                String readMore = $this.getString(R.string.read_more);
                messageBuilder.c(readMore);
            } finally {
                messageBuilder.e(styleIdx);
            }
            messageBuilder.d();
            gh annotatedString = messageBuilder.h();
            composerImpl.p(false);
            // The button label follows the same verification check as createAGroup. Verified users
            // see the create label, and all others see the sign-in label.
            String ctaText = $this.getString(BrirotoApplication.get().isUserVerified()
                    ? R.string.partner_section_2_header
                    : R.string.sign_in_to_create_group);
            String header = $this.getString(R.string.contact_picker_header_private_groups);
            Integer animRes = AppUtils.isNightMode() ? R.raw.private_group_lottie_dark : R.raw.private_group_lottie;
            // A new handler is stored only when the check on $this is true or the slot still holds
            // ze0.a. Otherwise the stored handler is reused.
            boolean changed = composerImpl.h($this);
            Object clickHandler = composerImpl.L();
            if (changed || clickHandler == ze0.a) {
                clickHandler = new PrivateGroupsSupplier($this, 0);
                composerImpl.g0(clickHandler);
            }
            PromptCardKt.PromptCard_iHT_50w(header, annotatedString, ctaText, animRes, 0.0F, null,
                    (un1) clickHandler, composerImpl, 0, 48);
        } else {
            composerImpl.R();
        }
        return m15.a;
    }

    private static final m15 invokeCreateAGroup(FragmentPrivateGroups $this) {
        $this.createAGroup();
        return m15.a;
    }

    private static final m15 delegateGroupList(FragmentPrivateGroups $this, SnapshotStateList $cards, int $changed,
            af0 $composer, int $force) {
        $this.PrivateGroupList($cards, $composer, ui8.D($changed | 1));
        return m15.a;
    }

    /**
     * Unverified users are sent to the account decision screen instead of member selection. No
     * group is created on this path.
     */
    private final void createAGroup() {
        if (BrirotoApplication.get().isUserVerified()) {
            pushFragment(FragmentSelectMembers.newInstance(null));
        } else {
            pushFragment(FragmentAccountDecision.newInstance());
        }
    }

    public static m15 accessNavigateToCard(FragmentPrivateGroups $this, GCard card) {
        return navigateToCard($this, card);
    }

    public static final FragmentPrivateGroups newInstance() {
        return Companion.newInstance();
    }

    public static m15 accessRenderListItem(FragmentPrivateGroups $this, SnapshotStateList $cards, zb2 itemScope,
            int $index, af0 $composer, int $changed) {
        return renderListItem($this, $cards, itemScope, $index, $composer, $changed);
    }

    /**
     * The card list and its effect object are created once, when their slots hold ze0.a. Later
     * passes reuse them, so the same list instance persists across recomposition.
     */
    private static final m15 composeScreen(FragmentPrivateGroups $this, af0 $composer, int $changed) {
        boolean shouldCompose = ($changed & 3) != 2;
        int force = $changed & 1;
        tp1 composerImpl = (tp1) $composer;
        boolean composing = composerImpl.O(force, shouldCompose);
        m15 unit = m15.a;
        if (composing) {
            Object cardsObj = composerImpl.L();
            fv8 empty = ze0.a;
            if (cardsObj == empty) {
                cardsObj = new SnapshotStateList<>();
                composerImpl.g0(cardsObj);
            }
            SnapshotStateList cards = (SnapshotStateList) cardsObj;
            Object effectObj = composerImpl.L();
            if (effectObj == empty) {
                effectObj = new SnapshotListMapper(cards, 2);
                composerImpl.g0(effectObj);
            }
            n59.b(unit, (wn1) effectObj, composerImpl);
            hp2.a(null, null, null, mz.Q(102367772, new ComposeLambda(21, cards, $this), composerImpl),
                    composerImpl, 3072, 7);
            return unit;
        }
        composerImpl.R();
        return unit;
    }

    /**
     * The cards are loaded before the listener is added, so the list is filled even if no event
     * ever arrives. The returned handle removes exactly this listener.
     */
    private static final b01 bindCardManagerListener(SnapshotStateList cards, c01 scope) {
        GCardManager cardManager = BrirotoApplication.get().getBriroto().getCardManager();
        EventListenerDispatcher listener = new EventListenerDispatcher(2, cards);
        reloadCards(cards);
        cardManager.addListener(listener);
        return new CardManagerListenerDisposable(cardManager, listener);
    }

    /**
     * The list reloads when bit 2 or bit 4 is set. For example, events 2, 4 or 6 reload it, but
     * events 8 alone does not.
     */
    private static final void reloadCardsOnChange(SnapshotStateList cards, GBriroto briroto, int listenerType,
            int events, Object param) {
        if ((events & 6) != 0) {
            reloadCards(cards);
        }
    }

    /**
     * The list is cleared before refilling, so repeated reloads never duplicate cards. If the
     * manager has no cards, the list stays empty and the intro prompt shows.
     */
    private static final void reloadCards(SnapshotStateList<GCard> cards) {
        cards.clear();
        for (GCard card : BrirotoApplication.get().getBriroto().getCardManager().getCards()) {
            cards.add(card);
        }
    }

    private static final m15 composeScaffold(SnapshotStateList cards, FragmentPrivateGroups $this, af0 $composer,
            int $changed) {
        // The result is false only when (x & 3) == 2, meaning bit 1 is set and bit 0 is clear.
        boolean shouldCompose = ($changed & 3) != 2;
        int force = $changed & 1;
        tp1 composerImpl = (tp1) $composer;
        if (composerImpl.O(force, shouldCompose)) {
            bk5.h(null, null, null, null, null, 0, 0L, 0L, null,
                    mz.Q(-1573557973, new ContentLambda(16, cards, $this), composerImpl), composerImpl, 805306368);
        } else {
            composerImpl.R();
        }
        return m15.a;
    }

    /**
     * The create button is shown above the list only when cards exist. With no cards, the intro
     * prompt inside the list offers the same action instead.
     */
    private static final m15 composeGroupsScreen(SnapshotStateList cards, FragmentPrivateGroups $this,
            l83 contentScope, af0 $composer, int $changed) {
        boolean shouldCompose = ($changed & 0x11) != 16;
        int force = $changed & 1;
        tp1 composerImpl = (tp1) $composer;
        if (composerImpl.O(force, shouldCompose)) {
            long background = ThemeHelperKt.colorAttribute(R.attr.backgroundPrimaryColor, composerImpl, 0);
            dv1 shape = zq0.k;
            vs2 modifier = vs2.a;
            ys2 backgroundModifier = a35.i(modifier, background, shape);
            xw horizontalAlignment = gu1.o;
            lb0 columnPolicy = jb0.a(al.b, horizontalAlignment, composerImpl, 48);
            int compoundKeyHash = Long.hashCode(composerImpl.T);
            ab3 localMap = composerImpl.l();
            ys2 columnModifier = h32.t(composerImpl, backgroundModifier);
            i31 nodeFactory = te0.b;
            composerImpl.a0();
            if (composerImpl.S) {
                composerImpl.k(nodeFactory);
            } else {
                composerImpl.j0();
            }
            h78.S(composerImpl, te0.g, columnPolicy);
            h78.S(composerImpl, te0.f, localMap);
            Integer compoundKey = compoundKeyHash;
            h78.S(composerImpl, te0.j, compoundKey);
            h78.R(composerImpl, te0.k);
            h78.S(composerImpl, te0.d, columnModifier);
            // Each branch pairs its W call with p(false), so the calls stay balanced whichever
            // branch runs.
            if (!cards.isEmpty()) {
                composerImpl.W(2034093539);
                n83 buttonDefaults = q10.a;
                p10 buttonColors = q10.a(vf9.h(R.color.map_branding_primary, composerImpl), 0L, composerImpl, 14);
                ys2 buttonModifier = ij8.L(modifier, 12.0F);
                boolean changed = composerImpl.h($this);
                Object clickHandler = composerImpl.L();
                if (changed || clickHandler == ze0.a) {
                    clickHandler = new PrivateGroupsSupplier($this, 1);
                    composerImpl.g0(clickHandler);
                }
                f67.a((un1) clickHandler, buttonModifier, false, null, buttonColors, null, null,
                        mz.Q(1558775754, new PrivateGroupsTransform($this, 1), composerImpl), composerImpl,
                        805306416, 492);
                composerImpl.p(false);
            } else {
                composerImpl.W(2034686445);
                composerImpl.p(false);
            }
            // The list is emitted in both cases, because the empty case depends on it to show the
            // intro prompt.
            $this.PrivateGroupList(cards, composerImpl, 6);
            composerImpl.p(true);
        } else {
            composerImpl.R();
        }
        return m15.a;
    }

    private static final m15 createGroupFromButton(FragmentPrivateGroups $this) {
        $this.createAGroup();
        return m15.a;
    }

    private static final m15 composeCreateButtonLabel(FragmentPrivateGroups $this, zx3 buttonScope, af0 $composer,
            int $changed) {
        boolean shouldCompose = ($changed & 0x11) != 16;
        int force = $changed & 1;
        tp1 composerImpl = (tp1) $composer;
        if (composerImpl.O(force, shouldCompose)) {
            String label = $this.getString(R.string.partner_section_2_header);
            cs4.b(label, null, 0L, 0L, null, 0L, null, new do4(3), 0L, 0, false, 0, 0, null, composerImpl, 0, 0,
                    130558);
        } else {
            composerImpl.R();
        }
        return m15.a;
    }

    /**
     * FragmentCardDetail.newInstance takes no card, so the card must be set as active before the
     * push.
     */
    private void openGroupDetails(GCard card) {
        BrirotoApplication.get().getActiveCardManager().setActiveCard(card);
        pushFragment(FragmentCardDetail.newInstance());
    }

    public static m15 accessComposeGroupsScreen(SnapshotStateList $cards, FragmentPrivateGroups $this,
            l83 contentScope, af0 $composer, int $changed) {
        return composeGroupsScreen($cards, $this, contentScope, $composer, $changed);
    }

    public static m15 accessPopulateGroupList(SnapshotStateList $cards, FragmentPrivateGroups $this,
            zd2 listScope) {
        return populateGroupList($cards, $this, listScope);
    }

    public static m15 accessRenderCardComposable(FragmentPrivateGroups $this, GCard card, int $changed,
            af0 $composer, int $force) {
        return renderCardComposable($this, card, $changed, $composer, $force);
    }

    public static m15 accessComposeCreateButtonLabel(FragmentPrivateGroups $this, zx3 buttonScope, af0 $composer,
            int $changed) {
        return composeCreateButtonLabel($this, buttonScope, $composer, $changed);
    }

    public static b01 accessBindCardListener(GCard card, GEventListener listener, c01 scope) {
        return bindCardListener(card, listener, scope);
    }

    public static m15 accessComposeScreen(FragmentPrivateGroups $this, af0 $composer, int $changed) {
        return composeScreen($this, $composer, $changed);
    }

    public static void accessReloadCardsOnChange(SnapshotStateList cards, GBriroto briroto, int listenerType,
            int events, Object param) {
        reloadCardsOnChange(cards, briroto, listenerType, events, param);
    }

    public static m15 accessCreateGroupFromButton(FragmentPrivateGroups $this) {
        return createGroupFromButton($this);
    }

    public static b01 accessBindCardManagerListener(SnapshotStateList cards, c01 scope) {
        return bindCardManagerListener(cards, scope);
    }

    public static m15 accessComposeIntroPrompt(FragmentPrivateGroups $this, zb2 itemScope, af0 $composer,
            int $changed) {
        return composeIntroPrompt($this, itemScope, $composer, $changed);
    }

    public static m15 accessDelegateGroupList(FragmentPrivateGroups $this, SnapshotStateList $cards, int $changed,
            af0 $composer, int $force) {
        return delegateGroupList($this, $cards, $changed, $composer, $force);
    }

    /**
     * Renders a single group card with its name and an arrow.
     * Tapping navigates to FragmentCardDetail.
     */
    public final void CardItem(GCard card, af0 $composer, int $changed) {
        tp1 composerImpl = (tp1) $composer;
        composerImpl.Y(1469601578);
        int dirty;
        // Bits 0x6 describe card and bits 0x30 describe this. When the caller left them unset,
        // they are filled in as 4 or 2 and 32 or 16 from the h checks.
        if (($changed & 6) == 0) {
            dirty = $changed | (composerImpl.h(card) ? 4 : 2);
        } else {
            dirty = $changed;
        }
        if (($changed & 0x30) == 0) {
            dirty |= composerImpl.h(this) ? 32 : 16;
        }
        // (dirty & 0x13) != 18 is false only when the masked value is exactly 0x12.
        if (composerImpl.O(dirty & 1, (dirty & 0x13) != 18)) {
            Object nameObj = composerImpl.L();
            fv8 empty = ze0.a;
            if (nameObj == empty) {
                // The name state is seeded once from card.getName(). After that, only the card
                // listener updates it, on event bit 8.
                nameObj = androidx.compose.runtime.d.h(card.getName());
                composerImpl.g0(nameObj);
            }
            ng4 nameState = (ix2) nameObj;
            Object listenerObj = composerImpl.L();
            if (listenerObj == empty) {
                listenerObj = new EventListenerDispatcher(3, nameState);
                composerImpl.g0(listenerObj);
            }
            GEventListener cardListener = (GEventListener) listenerObj;
            // The bind effect is rebuilt when the check on either the card or the listener is
            // true. Otherwise the stored effect is kept.
            boolean shouldBind = composerImpl.h(card) | composerImpl.h(cardListener);
            Object bindObj = composerImpl.L();
            if (shouldBind || bindObj == empty) {
                bindObj = new EffectLambda(22, card, cardListener);
                composerImpl.g0(bindObj);
            }
            // Keeps the card listener registered while this item is in the composition
            n59.b(card, (wn1) bindObj, composerImpl);
            yw verticalAlignment = gu1.l;
            le1 baseModifier = yb4.a;
            // The click handler is rebuilt whenever this or card changes, so a tap opens the card
            // the handler was built for.
            boolean shouldClick = composerImpl.h(this) | composerImpl.h(card);
            Object clickObj = composerImpl.L();
            if (shouldClick || clickObj == empty) {
                clickObj = new ClickLambda(7, this, card);
                composerImpl.g0(clickObj);
            }
            ys2 cardModifier = a35.i(ui8.h(bk5.q(baseModifier, false, null, (un1) clickObj, 15), lx3.a(12.0F)),
                    ThemeHelperKt.colorAttribute(R.attr.backgroundCardColor, composerImpl, 0), zq0.k);
            yx3 rowPolicy = xx3.a(al.a, verticalAlignment, composerImpl, 48);
            int compoundKeyHash = Long.hashCode(composerImpl.T);
            ab3 localMap = composerImpl.l();
            ys2 rowModifier = h32.t(composerImpl, cardModifier);
            i31 nodeFactory = te0.b;
            composerImpl.a0();
            if (composerImpl.S) {
                composerImpl.k(nodeFactory);
            } else {
                composerImpl.j0();
            }
            ke setMeasurePolicy = te0.g;
            h78.S(composerImpl, setMeasurePolicy, rowPolicy);
            ke setLocalMap = te0.f;
            h78.S(composerImpl, setLocalMap, localMap);
            Integer compoundKey = compoundKeyHash;
            ke setCompoundKey = te0.j;
            h78.S(composerImpl, setCompoundKey, compoundKey);
            s8 nodeUpdate = te0.k;
            h78.R(composerImpl, nodeUpdate);
            ke setModifier = te0.d;
            h78.S(composerImpl, setModifier, rowModifier);
            v83 groupIcon = f67.A(composerImpl, R.drawable.ic_group_black);
            long tint = vf9.h(R.color.grey_179, composerImpl);
            ay colorFilter = new ay(5, tint);
            vs2 modifier = vs2.a;
            zq0.e(groupIcon, "Private Group", yb4.h(ij8.O(modifier, 12.0F, 24.0F, 12.0F, 24.0F), 48.0F), null,
                    null, 0.0F, colorFilter, composerImpl, 440, 56);
            qa2 columnWeight = new qa2(1.0F, true);
            lb0 columnPolicy = jb0.a(al.b, gu1.n, composerImpl, 0);
            int columnKeyHash = Long.hashCode(composerImpl.T);
            ab3 columnLocalMap = composerImpl.l();
            ys2 columnModifier = h32.t(composerImpl, columnWeight);
            composerImpl.a0();
            if (composerImpl.S) {
                composerImpl.k(nodeFactory);
            } else {
                composerImpl.j0();
            }
            h78.S(composerImpl, setMeasurePolicy, columnPolicy);
            h78.S(composerImpl, setLocalMap, columnLocalMap);
            ql0.v(columnKeyHash, composerImpl, setCompoundKey, composerImpl, nodeUpdate);
            h78.S(composerImpl, setModifier, columnModifier);
            Object displayName = nameState.getValue();
            cs4.b((String) displayName, null, ThemeHelperKt.colorAttribute(R.attr.primaryTextColor, composerImpl, 0),
                    0L, null, 0L, null, null, 0L, 0, false, 0, 0, null, composerImpl, 0, 0, 131066);
            composerImpl.p(true);
            ky1 arrowIcon = rn2.m();
            long arrowTint = vf9.h(R.color.grey_179, composerImpl);
            ox1.a(arrowIcon, "Arrow", ij8.M(modifier, 12.0F, 0.0F), arrowTint, composerImpl, 432, 0);
            composerImpl.p(true);
        } else {
            composerImpl.R();
        }
        // The stored lambda receives the original $changed, not dirty.
        kp3 record = composerImpl.r();
        if (record != null) {
            record.d = new UpdateScopeLambda($changed, 20, this, card);
        }
    }

    /**
     * Renders the scrollable list of group cards, or an intro prompt when there are none.
     */
    public final void PrivateGroupList(SnapshotStateList<GCard> cards, af0 $composer, int $changed) {
        tp1 composerImpl = (tp1) $composer;
        composerImpl.Y(230469247);
        int dirty;
        // Here the check on cards uses f, not h. The resulting 4 or 2 is what the bits 0xe test
        // below reads.
        if (($changed & 6) == 0) {
            dirty = (composerImpl.f(cards) ? 4 : 2) | $changed;
        } else {
            dirty = $changed;
        }
        if (($changed & 0x30) == 0) {
            dirty |= composerImpl.h(this) ? 32 : 16;
        }
        boolean unchanged = false;
        if (composerImpl.O(dirty & 1, (dirty & 0x13) != 18)) {
            ys2 listModifier = ij8.M(yb4.c, 24.0F, 24.0F);
            xk vSpace = new xk(12.0F, new h(3));
            // This is true only when bits 0xe equal 4. For example, dirty 0x24 gives true and 0x22
            // gives false.
            boolean cardsChanged = (dirty & 0xe) == 4 ? true : unchanged;
            boolean shouldUpdate = composerImpl.h(this) | cardsChanged;
            Object content = composerImpl.L();
            if (shouldUpdate || content == ze0.a) {
                content = new EffectLambda(21, cards, this);
                composerImpl.g0(content);
            }
            a35.e(listModifier, null, null, vSpace, null, null, false, null, (wn1) content, composerImpl, 24582, 494);
        } else {
            composerImpl.R();
        }
        kp3 record = composerImpl.r();
        if (record != null) {
            record.d = new UpdateScopeLambda($changed, 21, this, cards);
        }
    }

    @Override
    public String getInfoButtonUrl() {
        return "https://app.example/topic/private-groups/";
    }

    @Override
    public String getTitle() {
        return getString(R.string.manage_private_groups);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // requireContext throws when the fragment is not attached, so this view is only built for
        // an attached fragment.
        ComposeView composeView = new ComposeView(Objects.requireNonNull(requireContext()), null, 6, 0);
        composeView.setViewCompositionStrategy(p51.D);
        ViewContentLambda content = new ViewContentLambda(10, this);
        composeView.setContent(new vd0(-1158735248, content, true));
        return composeView;
    }

    public static final class Companion {
        /**
         * The qt0 argument is ignored, and both constructors produce the same object.
         */
        public Companion(qt0 qt) {
            this();
        }

        public final FragmentPrivateGroups newInstance() {
            return new FragmentPrivateGroups();
        }

        private Companion() {
        }
    }
}
