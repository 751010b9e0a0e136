/*
 * Shows the user's private groups in a Compose screen hosted by a fragment. onCreateView creates a
 * ComposeView whose composition lives until the view tree lifecycle is destroyed. composeScreen
 * remembers one SnapshotStateList of cards and a DisposableEffect; bindCardManagerListener fills
 * that list from the card manager and registers a listener, and reloadCardsOnChange rebuilds the
 * list for certain event bits. composeGroupsScreen lays out a column with a create button, shown
 * only when the list is non-empty, above PrivateGroupList, whose lazy list holds one item per card
 * or an intro prompt when there are none. Tapping a card makes it the active card and pushes the
 * detail screen; creating a group pushes FragmentSelectMembers or FragmentAccountDecision
 * depending on isUserVerified().
 */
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

import androidx.compose.foundation.ImageKt;
import androidx.compose.foundation.layout.Arrangement;
import androidx.compose.foundation.layout.ColumnKt;
import androidx.compose.foundation.layout.LayoutWeightElement;
import androidx.compose.foundation.layout.PaddingValues;
import androidx.compose.foundation.lazy.LazyDslKt;
import androidx.compose.foundation.lazy.LazyItemScope;
import androidx.compose.foundation.lazy.LazyListScope;
import androidx.compose.foundation.layout.RowKt;
import androidx.compose.foundation.layout.RowScope;
import androidx.compose.material.icons.Icons;
import androidx.compose.material.icons.automirrored.filled.ArrowForwardKt;
import androidx.compose.material3.ButtonColors;
import androidx.compose.material3.ButtonDefaults;
import androidx.compose.material3.ButtonKt;
import androidx.compose.material3.MaterialThemeKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.CompositionLocalMap;
import androidx.compose.runtime.DisposableEffectResult;
import androidx.compose.runtime.DisposableEffectScope;
import androidx.compose.runtime.EffectsKt;
import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.runtime.ScopeUpdateScope;
import androidx.compose.runtime.SnapshotStateKt;
import androidx.compose.runtime.internal.ComposableLambdaKt;
import androidx.compose.ui.Alignment;
import androidx.compose.ui.ComposedModifierKt;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.draw.ClipKt;
import androidx.compose.ui.graphics.ColorFilter;
import androidx.compose.ui.graphics.RectangleShapeKt;
import androidx.compose.ui.graphics.Shape;
import androidx.compose.ui.graphics.painter.Painter;
import androidx.compose.ui.graphics.vector.ImageVector;
import androidx.compose.ui.layout.MeasurePolicy;
import androidx.compose.ui.node.ComposeUiNode;
import androidx.compose.ui.platform.ViewCompositionStrategy;
import androidx.compose.ui.res.ColorResources_androidKt;
import androidx.compose.ui.res.PainterResources_androidKt;
import androidx.compose.ui.text.AnnotatedString;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.functions.Function4;
import kotlin.jvm.internal.DefaultConstructorMarker;

import unnamed.ClickLambda;
import unnamed.ColorFilters;
import unnamed.ScreenContentLambda;
import unnamed.ContentLambda;
import unnamed.ComposeShortcuts;
import unnamed.CornerShapes;
import unnamed.EffectLambda;
import unnamed.IconWidgets;
import unnamed.ItemLambda;
import unnamed.NodeUpdater;
import unnamed.SpacedArrangement;
import unnamed.SpanStyles;
import unnamed.UpdateScopeLambda;
import unnamed.Backgrounds;
import unnamed.ClickModifiers;
import unnamed.Scaffolds;
import unnamed.TextHelper;
import unnamed.LayoutModifiers;
import unnamed.ButtonColorFactory;
import unnamed.SizeModifiers;

/**
 * Screen for managing Private Groups (Cards).
 *
 * Lists the cards inline, creates new groups by pushing FragmentSelectMembers,
 * and navigates to FragmentCardDetail for a selected card.
 */
public final class FragmentPrivateGroups extends GFragment {
    /**
     * Matches the string getInfoButtonUrl returns and the URL annotation in composeIntroPrompt,
     * which each write it out directly.
     */
    public static final String INFO_URL = "https://app.example/topic/private-groups/";
    /**
     * Single shared factory holder; the static newInstance below simply forwards to it.
     */
    public static final Companion Companion = new Companion(null);
    public static final int $stable;

    static {
        $stable = 8;
    }

    /**
     * Public static forwarders such as this one call a private helper with the same arguments and
     * return its result unchanged, so code outside this class can reach the helpers while they
     * stay private.
     */
    public static Unit accessInvokeCreateAGroup(FragmentPrivateGroups $this) {
        return invokeCreateAGroup($this);
    }

    public static Unit accessComposeScaffold(SnapshotStateList $cards, FragmentPrivateGroups $this, Composer $composer,
            int $changed) {
        return composeScaffold($cards, $this, $composer, $changed);
    }

    public static void accessSetCardNameOnChange(MutableState nameState, GBriroto briroto, int listenerType, int events,
            Object param) {
        setCardNameOnChange(nameState, briroto, listenerType, events, param);
    }

    /**
     * Writes the card's current name into nameState only when bit 8 of events is set; for example
     * events 12 gives 12 & 8 = 8 and updates, while events 4 gives 0 and does nothing. In that
     * case param has to be a GCard, or the cast throws ClassCastException. The write is a snapshot
     * state change, so composables reading nameState recompose with the new name.
     */
    private static final void setCardNameOnChange(MutableState nameState, GBriroto briroto, int listenerType, int events,
            Object param) {
        if ((events & 8) != 0) {
            nameState.setValue(((GCard) param).getName());
        }
    }

    /**
     * Registers the listener on the card and returns a disposable bound to the same card and
     * listener, so leaving the effect removes exactly what was added here.
     */
    private static final DisposableEffectResult bindCardListener(GCard card, GEventListener listener, DisposableEffectScope scope) {
        card.addListener(listener);
        return new CardListenerDisposable(card, listener);
    }

    /**
     * Adapts openGroupDetails to a function that returns Unit.INSTANCE, the shape Kotlin function
     * types expect.
     */
    private static final Unit navigateToCard(FragmentPrivateGroups $this, GCard card) {
        $this.openGroupDetails(card);
        return Unit.INSTANCE;
    }

    /**
     * Re-invokes CardItem for a restart. OR-ing 1 into $changed sets the bit that CardItem passes
     * to shouldExecute as its force argument, so the restarted call runs its body instead of
     * skipping; updateChangedFlags then adjusts the flags.
     */
    private static final Unit renderCardComposable(FragmentPrivateGroups $this, GCard card, int $changed,
            Composer $composer, int $force) {
        $this.CardItem(card, $composer, RecomposeScopeImplKt.updateChangedFlags($changed | 1));
        return Unit.INSTANCE;
    }

    /**
     * Declares the lazy list content: one item slot per card, counted at the moment this runs,
     * then one extra intro item only if the list is empty. With 3 cards the list gets 3 card items
     * and no intro; with 0 cards it gets no card items and exactly one intro item.
     */
    private static final Unit populateGroupList(SnapshotStateList $cards, FragmentPrivateGroups $this,
            LazyListScope listScope) {
        int size = $cards.size();
        ItemLambda itemContent = new ItemLambda($this, $cards, 3);
        // The key argument is null, so items are identified by position: removing a card from the
        // middle moves every later card into its predecessor's slot. The content type lambda
        // returns null for every index.
        listScope.items(size, null, index -> null, (Function4) ComposableLambdaKt.composableLambdaInstance(415407773, true, itemContent));
        if ($cards.isEmpty()) {
            PrivateGroupsTransform introContent = new PrivateGroupsTransform($this, 0);
            listScope.item(null, null, (Function3) ComposableLambdaKt.composableLambdaInstance(-1932529745, true, introContent));
        }
        return Unit.INSTANCE;
    }

    /**
     * If bits 0x30 of $changed are clear, the caller has not said whether $index changed, so the
     * composer is asked and 32 (changed) or 16 (unchanged) is ORed in.
     */
    private static final Unit renderListItem(FragmentPrivateGroups $this, SnapshotStateList $cards, LazyItemScope itemScope,
            int $index, Composer $composer, int $changed) {
        if (($changed & 0x30) == 0) {
            $changed |= $composer.changed($index) ? 32 : 16;
        }
        // The body may be skipped only when $changed & 0x91 equals 144: bit 16 set, bit 128 set
        // and force bit 1 clear. For $changed 144 the check gives 144 and skipping is allowed; 145
        // gives 145 and 160 gives 128, so both run.
        boolean shouldCompose = ($changed & 0x91) != 144;
        int force = $changed & 1;
        Composer composerImpl = $composer;
        if (composerImpl.shouldExecute(shouldCompose, force)) {
            // $index comes from the item count given to items, so it is valid only while the list
            // still has at least that many entries; the card is read from the list during
            // composition.
            $this.CardItem((GCard) $cards.get($index), composerImpl, 0);
        } else {
            composerImpl.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }

    /**
     * Composes the empty-state prompt: a message whose trailing read-more text is colored and
     * carries a URL annotation, a call-to-action label chosen by verification, a header, and a
     * light or dark animation resource, all passed to PromptCard together with a remembered click
     * handler.
     */
    private static final Unit composeIntroPrompt(FragmentPrivateGroups $this, LazyItemScope itemScope, Composer $composer,
            int $changed) {
        boolean shouldCompose = ($changed & 0x11) != 16;
        int force = $changed & 1;
        Composer composerImpl = $composer;
        if (composerImpl.shouldExecute(shouldCompose, force)) {
            // The message is built inside its own replace group because colorAttribute, a
            // composable call, runs while the builder is open.
            composerImpl.startReplaceGroup(-1735211099);
            AnnotatedString.Builder messageBuilder = new AnnotatedString.Builder();
            String snippet1 = $this.getString(R.string.private_groups_intro_message_2_v2);
            messageBuilder.append(snippet1);
            messageBuilder.append(" ");
            // The annotation is pushed first and the style second. The finally block pops the
            // style even if getString throws, and the plain pop() then closes the annotation, so
            // both cover exactly the read-more text and not the intro message before it.
            messageBuilder.pushStringAnnotation("URL", "https://app.example/topic/private-groups/");
            int styleIdx = messageBuilder.pushStyle(SpanStyles.color(
                    ThemeHelperKt.colorAttribute(R.attr.blueTextColor, composerImpl, 0)));
            try {
                String readMore = $this.getString(R.string.read_more);
                messageBuilder.append(readMore);
            } finally {
                messageBuilder.pop(styleIdx);
            }
            messageBuilder.pop();
            AnnotatedString annotatedString = messageBuilder.toAnnotatedString();
            composerImpl.endReplaceGroup();
            // When isUserVerified() returns true, the button reads the same string as the create
            // button label; otherwise it reads the sign-in text. createAGroup branches on the same
            // call.
            String ctaText = $this.getString(G.get().isUserVerified()
                    ? R.string.partner_section_2_header
                    : R.string.sign_in_to_create_group);
            String header = $this.getString(R.string.contact_picker_header_private_groups);
            // Chooses the dark animation resource when H.isNightMode() returns true and the light
            // one otherwise.
            Integer animRes = H.isNightMode() ? R.raw.private_group_lottie_dark : R.raw.private_group_lottie;
            // A new handler is stored only when the check on $this is true or the slot still holds
            // Composer.Companion.getEmpty(). Otherwise the stored handler is reused.
            boolean changed = composerImpl.changedInstance($this);
            Object clickHandler = composerImpl.rememberedValue();
            if (changed || clickHandler == Composer.Companion.getEmpty()) {
                clickHandler = new PrivateGroupsSupplier($this, 0);
                composerImpl.updateRememberedValue(clickHandler);
            }
            PromptCardKt.PromptCard_iHT_50w(header, annotatedString, ctaText, animRes, 0.0F, null,
                    (Function0) clickHandler, composerImpl, 0, 48);
        } else {
            composerImpl.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }

    /**
     * Adapts createAGroup to a Unit-returning function.
     */
    private static final Unit invokeCreateAGroup(FragmentPrivateGroups $this) {
        $this.createAGroup();
        return Unit.INSTANCE;
    }

    /**
     * Restart entry for PrivateGroupList: it passes the same list and sets bit 1 of $changed, the
     * force bit PrivateGroupList hands to shouldExecute, so the restarted body runs.
     */
    private static final Unit delegateGroupList(FragmentPrivateGroups $this, SnapshotStateList $cards, int $changed,
            Composer $composer, int $force) {
        $this.PrivateGroupList($cards, $composer, RecomposeScopeImplKt.updateChangedFlags($changed | 1));
        return Unit.INSTANCE;
    }

    /**
     * Verification is read at tap time, not when the screen was composed, so a user verified after
     * the screen appeared goes straight to FragmentSelectMembers with a null argument; otherwise
     * FragmentAccountDecision is pushed instead.
     */
    private final void createAGroup() {
        if (G.get().isUserVerified()) {
            pushFragment(FragmentSelectMembers.newInstance(null));
        } else {
            pushFragment(FragmentAccountDecision.newInstance());
        }
    }

    public static Unit accessNavigateToCard(FragmentPrivateGroups $this, GCard card) {
        return navigateToCard($this, card);
    }

    /**
     * Static entry point for callers that do not go through Companion; it produces the same fresh
     * fragment with no arguments.
     */
    public static final FragmentPrivateGroups newInstance() {
        return Companion.newInstance();
    }

    public static Unit accessRenderListItem(FragmentPrivateGroups $this, SnapshotStateList $cards, LazyItemScope itemScope,
            int $index, Composer $composer, int $changed) {
        return renderListItem($this, $cards, itemScope, $index, $composer, $changed);
    }

    /**
     * The card list and its effect object are created once, when their slots hold
     * Composer.Companion.getEmpty(). Later passes reuse them, so the same list instance persists across recomposition.
     */
    private static final Unit composeScreen(FragmentPrivateGroups $this, Composer $composer, int $changed) {
        // When the low two bits of $changed equal 2, the caller reports no change and no forcing,
        // and that is the only case in which the body may be skipped; values 0, 1 and 3 all run
        // it.
        boolean shouldCompose = ($changed & 3) != 2;
        int force = $changed & 1;
        Composer composerImpl = $composer;
        boolean composing = composerImpl.shouldExecute(shouldCompose, force);
        Unit unit = Unit.INSTANCE;
        if (composing) {
            // The two rememberedValue reads take consecutive slots, list first and effect object
            // second. They have to keep this order on every pass, or each read would receive the
            // other's stored value.
            Object cardsObj = composerImpl.rememberedValue();
            Object empty = Composer.Companion.getEmpty();
            if (cardsObj == empty) {
                cardsObj = new SnapshotStateList<>();
                composerImpl.updateRememberedValue(cardsObj);
            }
            SnapshotStateList cards = (SnapshotStateList) cardsObj;
            Object effectObj = composerImpl.rememberedValue();
            if (effectObj == empty) {
                // Built from the list and stored once, so the DisposableEffect below always
                // receives the same effect object.
                effectObj = new SnapshotListMapper(cards, 2);
                composerImpl.updateRememberedValue(effectObj);
            }
            // Keyed on the constant Unit.INSTANCE, so the effect starts once when this composable
            // enters the composition and is disposed only when it leaves; recomposition never
            // restarts it.
            EffectsKt.DisposableEffect(unit, (Function1) effectObj, composerImpl, 6);
            // Wraps the screen in MaterialTheme with its default color scheme, shapes and
            // typography; the content lambda is remembered and captures the list and this
            // fragment.
            MaterialThemeKt.MaterialTheme(null, null, null, (Function2) ComposableLambdaKt.rememberComposableLambda(102367772, true, new ScreenContentLambda(21, cards, $this), composerImpl, 54),
                    composerImpl, 3072, 7);
            return unit;
        }
        composerImpl.skipToGroupEnd();
        return unit;
    }

    /**
     * Loads the current cards into the list before adding the listener, so the list is filled as
     * soon as the effect starts. Each call creates a fresh listener, and the returned disposable
     * removes that same listener from that same manager.
     */
    private static final DisposableEffectResult bindCardManagerListener(SnapshotStateList cards, DisposableEffectScope scope) {
        GCardManager cardManager = G.get().getBriroto().getCardManager();
        ComposeStateEventListener listener = new ComposeStateEventListener(2, cards);
        reloadCards(cards);
        cardManager.addListener(listener);
        return new CardManagerListenerDisposable(cardManager, listener);
    }

    private static final void reloadCardsOnChange(SnapshotStateList cards, GBriroto briroto, int listenerType,
            int events, Object param) {
        // Reloads when bit 2 or bit 4 of events is set: events 4 gives 4 & 6 = 4 and reloads,
        // while events 8 gives 0 and is ignored.
        if ((events & 6) != 0) {
            reloadCards(cards);
        }
    }

    /**
     * Rebuilds the list from scratch in getCards() order: it clears first, then adds once per
     * card, so removed cards vanish and duplicates returned by getCards() would appear twice. Each
     * step is a separate state write on the snapshot list.
     */
    private static final void reloadCards(SnapshotStateList<GCard> cards) {
        cards.clear();
        for (GCard card : G.get().getBriroto().getCardManager().getCards()) {
            cards.add(card);
        }
    }

    private static final Unit composeScaffold(SnapshotStateList cards, FragmentPrivateGroups $this, Composer $composer,
            int $changed) {
        // Same skip rule as composeScreen: the body is skipped only when the low two bits of
        // $changed equal 2.
        boolean shouldCompose = ($changed & 3) != 2;
        int force = $changed & 1;
        Composer composerImpl = $composer;
        if (composerImpl.shouldExecute(shouldCompose, force)) {
            // Scaffold with default slots and colors; its content lambda is remembered and
            // captures the list and this fragment.
            Scaffolds.scaffold(null, null, null, null, null, 0, 0L, 0L, null,
                    (Function3) ComposableLambdaKt.rememberComposableLambda(-1573557973, true, new ContentLambda(16, cards, $this), composerImpl, 54), composerImpl, 805306368);
        } else {
            composerImpl.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }

    private static final Unit composeGroupsScreen(SnapshotStateList cards, FragmentPrivateGroups $this,
            PaddingValues contentScope, Composer $composer, int $changed) {
        // The body is skipped only when $changed & 0x11 equals 16, meaning bit 16 is set and bit 1
        // is clear. For $changed 16 it may skip; for 17 or 0 it runs.
        boolean shouldCompose = ($changed & 0x11) != 16;
        int force = $changed & 1;
        Composer composerImpl = $composer;
        if (composerImpl.shouldExecute(shouldCompose, force)) {
            // The column gets the theme's primary background color under a rectangle shape, stacks
            // its children from the top and centers them horizontally.
            long background = ThemeHelperKt.colorAttribute(R.attr.backgroundPrimaryColor, composerImpl, 0);
            Shape shape = RectangleShapeKt.getRectangleShape();
            Modifier.Companion modifier = Modifier.Companion;
            Modifier backgroundModifier = Backgrounds.background(modifier, background, shape);
            Alignment.Horizontal horizontalAlignment = Alignment.Companion.getCenterHorizontally();
            MeasurePolicy columnPolicy = ColumnKt.columnMeasurePolicy(Arrangement.INSTANCE.getTop(), horizontalAlignment, composerImpl, 48);
            int compoundKeyHash = Long.hashCode(composerImpl.getCompositeKeyHashCode());
            CompositionLocalMap localMap = composerImpl.getCurrentCompositionLocalMap();
            Modifier columnModifier = ComposedModifierKt.materializeModifier(composerImpl, backgroundModifier);
            Function0<ComposeUiNode> nodeFactory = ComposeUiNode.Companion.getConstructor();
            // Emits the column's layout node. A new node is created only while inserting;
            // otherwise the existing one is reused. Its measure policy, composition locals, key
            // hash and modifier are then set, and the node stays open until endNode below, so the
            // button and the list become its children.
            composerImpl.startReusableNode();
            if (composerImpl.getInserting()) {
                composerImpl.createNode(nodeFactory);
            } else {
                composerImpl.useNode();
            }
            NodeUpdater.set(composerImpl, ComposeUiNode.Companion.getSetMeasurePolicy(), columnPolicy);
            NodeUpdater.set(composerImpl, ComposeUiNode.Companion.getSetResolvedCompositionLocals(), localMap);
            Integer compoundKey = compoundKeyHash;
            NodeUpdater.set(composerImpl, ComposeUiNode.Companion.getSetCompositeKeyHash(), compoundKey);
            NodeUpdater.reconcile(composerImpl, ComposeUiNode.Companion.getApplyOnDeactivatedNodeAssertion());
            NodeUpdater.set(composerImpl, ComposeUiNode.Companion.getSetModifier(), columnModifier);
            // The create button appears only when there is at least one card. With none, an empty
            // replace group with its own key keeps the group structure distinct, and the list's
            // intro prompt covers the empty case.
            if (!cards.isEmpty()) {
                composerImpl.startReplaceGroup(2034093539);
                ButtonDefaults buttonDefaults = ButtonDefaults.INSTANCE;
                // Button colors are built from the map_branding_primary color resource, and the
                // button is padded by 12 on every side.
                ButtonColors buttonColors = ButtonColorFactory.buttonColors(ColorResources_androidKt.colorResource(R.color.map_branding_primary, composerImpl, 0), 0L, composerImpl, 14);
                Modifier buttonModifier = LayoutModifiers.padding(modifier, 12.0F);
                // The click handler is rebuilt only when this fragment instance changes or the
                // slot is still empty; otherwise the stored object is reused, so recomposition
                // does not allocate a new handler.
                boolean changed = composerImpl.changedInstance($this);
                Object clickHandler = composerImpl.rememberedValue();
                if (changed || clickHandler == Composer.Companion.getEmpty()) {
                    clickHandler = new PrivateGroupsSupplier($this, 1);
                    composerImpl.updateRememberedValue(clickHandler);
                }
                ButtonKt.Button((Function0) clickHandler, buttonModifier, false, null, buttonColors, null, null, null, null,
                        (Function3) ComposableLambdaKt.rememberComposableLambda(1558775754, true, new PrivateGroupsTransform($this, 1), composerImpl, 54), composerImpl,
                        805306416, 492);
                composerImpl.endReplaceGroup();
            } else {
                composerImpl.startReplaceGroup(2034686445);
                composerImpl.endReplaceGroup();
            }
            // Passing 6 means PrivateGroupList sees bits 6 already set and does not ask the
            // composer about the list, while bits 0x30 are clear so it still checks this fragment.
            // Inside it, 6 & 0xe is 6, not 4, so the list never counts as changed, and its content
            // is rebuilt only for a new fragment instance or an empty slot.
            $this.PrivateGroupList(cards, composerImpl, 6);
            // Closes the column node opened above; every startReusableNode has to be matched by an
            // endNode before the function returns.
            composerImpl.endNode();
        } else {
            composerImpl.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }

    /**
     * Adapts createAGroup to a Unit-returning function, with the same effect as
     * invokeCreateAGroup.
     */
    private static final Unit createGroupFromButton(FragmentPrivateGroups $this) {
        $this.createAGroup();
        return Unit.INSTANCE;
    }

    /**
     * Composes the create button label from the partner_section_2_header string, which is also the
     * verified user's call-to-action text in composeIntroPrompt.
     */
    private static final Unit composeCreateButtonLabel(FragmentPrivateGroups $this, RowScope buttonScope, Composer $composer,
            int $changed) {
        // The body is skipped only when $changed & 0x11 equals 16, as in composeGroupsScreen.
        boolean shouldCompose = ($changed & 0x11) != 16;
        int force = $changed & 1;
        Composer composerImpl = $composer;
        if (composerImpl.shouldExecute(shouldCompose, force)) {
            String label = $this.getString(R.string.partner_section_2_header);
            TextHelper.text(label, null, 0L, 0L, null, 0L, null, 3, 0L, 0, false, 0, 0, null, composerImpl, 0, 0,
                    130558);
        } else {
            composerImpl.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }

    /**
     * FragmentCardDetail.newInstance takes no card, so the selection reaches the detail screen
     * only through setActiveCard, which therefore runs before the push.
     */
    private void openGroupDetails(GCard card) {
        G.get().getActiveCardManager().setActiveCard(card);
        pushFragment(FragmentCardDetail.newInstance());
    }

    public static Unit accessComposeGroupsScreen(SnapshotStateList $cards, FragmentPrivateGroups $this,
            PaddingValues contentScope, Composer $composer, int $changed) {
        return composeGroupsScreen($cards, $this, contentScope, $composer, $changed);
    }

    public static Unit accessPopulateGroupList(SnapshotStateList $cards, FragmentPrivateGroups $this,
            LazyListScope listScope) {
        return populateGroupList($cards, $this, listScope);
    }

    public static Unit accessRenderCardComposable(FragmentPrivateGroups $this, GCard card, int $changed,
            Composer $composer, int $force) {
        return renderCardComposable($this, card, $changed, $composer, $force);
    }

    public static Unit accessComposeCreateButtonLabel(FragmentPrivateGroups $this, RowScope buttonScope, Composer $composer,
            int $changed) {
        return composeCreateButtonLabel($this, buttonScope, $composer, $changed);
    }

    public static DisposableEffectResult accessBindCardListener(GCard card, GEventListener listener, DisposableEffectScope scope) {
        return bindCardListener(card, listener, scope);
    }

    public static Unit accessComposeScreen(FragmentPrivateGroups $this, Composer $composer, int $changed) {
        return composeScreen($this, $composer, $changed);
    }

    public static void accessReloadCardsOnChange(SnapshotStateList cards, GBriroto briroto, int listenerType,
            int events, Object param) {
        reloadCardsOnChange(cards, briroto, listenerType, events, param);
    }

    public static Unit accessCreateGroupFromButton(FragmentPrivateGroups $this) {
        return createGroupFromButton($this);
    }

    public static DisposableEffectResult accessBindCardManagerListener(SnapshotStateList cards, DisposableEffectScope scope) {
        return bindCardManagerListener(cards, scope);
    }

    public static Unit accessComposeIntroPrompt(FragmentPrivateGroups $this, LazyItemScope itemScope, Composer $composer,
            int $changed) {
        return composeIntroPrompt($this, itemScope, $composer, $changed);
    }

    public static Unit accessDelegateGroupList(FragmentPrivateGroups $this, SnapshotStateList $cards, int $changed,
            Composer $composer, int $force) {
        return delegateGroupList($this, $cards, $changed, $composer, $force);
    }

    /**
     * Renders a single group card with its name and an arrow.
     * Tapping navigates to FragmentCardDetail.
     */
    public final void CardItem(GCard card, Composer $composer, int $changed) {
        Composer composerImpl = $composer;
        composerImpl.startRestartGroup(1469601578);
        int dirty;
        // If bits 6 of $changed are clear, the caller has not said whether card changed, so the
        // composer compares instances and ORs in 4 (changed) or 2 (same). Bits 0x30 do the same
        // for this fragment with 32 and 16.
        if (($changed & 6) == 0) {
            dirty = $changed | (composerImpl.changedInstance(card) ? 4 : 2);
        } else {
            dirty = $changed;
        }
        if (($changed & 0x30) == 0) {
            dirty |= composerImpl.changedInstance(this) ? 32 : 16;
        }
        // Skipping is allowed only when dirty & 0x13 equals 18: card the same (2), fragment the
        // same (16) and force bit 1 clear. dirty 18 may skip; dirty 20, with the card changed,
        // gives 16 and runs.
        if (composerImpl.shouldExecute((dirty & 0x13) != 18, dirty & 1)) {
            // Remembered slots are read in a fixed order: name state, listener, bind effect, then
            // click handler. Each is replaced when card changes, so a new card never keeps the
            // previous card's name or listener.
            boolean cardChanged = composerImpl.changedInstance(card);
            Object nameObj = composerImpl.rememberedValue();
            Object empty = Composer.Companion.getEmpty();
            if (cardChanged || nameObj == empty) {
                // The name state is seeded from card.getName() whenever the card changes. After
                // that, only the card listener updates it, on event bit 8.
                nameObj = SnapshotStateKt.mutableStateOf(card.getName(), SnapshotStateKt.structuralEqualityPolicy());
                composerImpl.updateRememberedValue(nameObj);
            }
            MutableState nameState = (MutableState) nameObj;
            Object listenerObj = composerImpl.rememberedValue();
            if (cardChanged || listenerObj == empty) {
                // A new listener for a new card also makes changedInstance(cardListener) true
                // below, so the effect object is rebuilt as well.
                listenerObj = new ComposeStateEventListener(3, nameState);
                composerImpl.updateRememberedValue(listenerObj);
            }
            GEventListener cardListener = (GEventListener) listenerObj;
            boolean shouldBind = composerImpl.changedInstance(card) | composerImpl.changedInstance(cardListener);
            Object bindObj = composerImpl.rememberedValue();
            if (shouldBind || bindObj == empty) {
                // The effect object captures both the card and the listener. DisposableEffect is
                // keyed on card, so when the card changes, the old effect is disposed before the
                // new one runs.
                bindObj = new EffectLambda(22, card, cardListener);
                composerImpl.updateRememberedValue(bindObj);
            }
            // Keeps the card listener registered while this item is in the composition
            EffectsKt.DisposableEffect(card, (Function1) bindObj, composerImpl, 0);
            Alignment.Vertical verticalAlignment = Alignment.Companion.getCenterVertically();
            Modifier baseModifier = SizeModifiers.FILL_MAX_WIDTH;
            boolean shouldClick = composerImpl.changedInstance(this) | composerImpl.changedInstance(card);
            Object clickObj = composerImpl.rememberedValue();
            if (shouldClick || clickObj == empty) {
                // The click handler captures this fragment and the card, and is replaced when
                // either instance changes.
                clickObj = new ClickLambda(7, this, card);
                composerImpl.updateRememberedValue(clickObj);
            }
            // The modifier chain runs clickable, then a rounded clip of 12, then the background.
            // Because the background comes after the clip, it is drawn inside the rounded outline
            // even though its own shape is rectangular.
            Modifier cardModifier = Backgrounds.background(ClipKt.clip(ClickModifiers.clickable(baseModifier, false, null, (Function0) clickObj, 15), CornerShapes.rounded(12.0F)),
                    ThemeHelperKt.colorAttribute(R.attr.backgroundCardColor, composerImpl, 0), RectangleShapeKt.getRectangleShape());
            MeasurePolicy rowPolicy = RowKt.rowMeasurePolicy(Arrangement.INSTANCE.getStart(), verticalAlignment, composerImpl, 48);
            int compoundKeyHash = Long.hashCode(composerImpl.getCompositeKeyHashCode());
            CompositionLocalMap localMap = composerImpl.getCurrentCompositionLocalMap();
            Modifier rowModifier = ComposedModifierKt.materializeModifier(composerImpl, cardModifier);
            Function0<ComposeUiNode> nodeFactory = ComposeUiNode.Companion.getConstructor();
            // Opens the row node: it is created while inserting and reused otherwise, then
            // configured. It stays open through the icon, the text column and the arrow until the
            // final endNode.
            composerImpl.startReusableNode();
            if (composerImpl.getInserting()) {
                composerImpl.createNode(nodeFactory);
            } else {
                composerImpl.useNode();
            }
            Function2 setMeasurePolicy = ComposeUiNode.Companion.getSetMeasurePolicy();
            NodeUpdater.set(composerImpl, setMeasurePolicy, rowPolicy);
            Function2 setLocalMap = ComposeUiNode.Companion.getSetResolvedCompositionLocals();
            NodeUpdater.set(composerImpl, setLocalMap, localMap);
            Integer compoundKey = compoundKeyHash;
            Function2 setCompoundKey = ComposeUiNode.Companion.getSetCompositeKeyHash();
            NodeUpdater.set(composerImpl, setCompoundKey, compoundKey);
            Function1 nodeUpdate = ComposeUiNode.Companion.getApplyOnDeactivatedNodeAssertion();
            NodeUpdater.reconcile(composerImpl, nodeUpdate);
            Function2 setModifier = ComposeUiNode.Companion.getSetModifier();
            NodeUpdater.set(composerImpl, setModifier, rowModifier);
            // The leading group icon is tinted with the grey_179 color and gets padding plus a
            // required size of 48; its content description is Private Group.
            Painter groupIcon = PainterResources_androidKt.painterResource(R.drawable.ic_group_black, composerImpl, 0);
            long tint = ColorResources_androidKt.colorResource(R.color.grey_179, composerImpl, 0);
            ColorFilter colorFilter = ColorFilters.tint(5, tint);
            Modifier.Companion modifier = Modifier.Companion;
            ImageKt.Image(groupIcon, "Private Group", SizeModifiers.requiredSize(LayoutModifiers.paddingSides(modifier, 12.0F, 24.0F, 12.0F, 24.0F), 48.0F), null,
                    null, 0.0F, colorFilter, composerImpl, 440, 56);
            // Weight 1 with fill lets the text column take all the row width the icon and arrow
            // leave, which pushes the arrow to the end.
            LayoutWeightElement columnWeight = new LayoutWeightElement(1.0F, true);
            MeasurePolicy columnPolicy = ColumnKt.columnMeasurePolicy(Arrangement.INSTANCE.getTop(), Alignment.Companion.getStart(), composerImpl, 0);
            int columnKeyHash = Long.hashCode(composerImpl.getCompositeKeyHashCode());
            CompositionLocalMap columnLocalMap = composerImpl.getCurrentCompositionLocalMap();
            Modifier columnModifier = ComposedModifierKt.materializeModifier(composerImpl, columnWeight);
            // Nested column node, opened inside the row with the same node factory; the endNode
            // after the text closes it before the arrow is added to the row.
            composerImpl.startReusableNode();
            if (composerImpl.getInserting()) {
                composerImpl.createNode(nodeFactory);
            } else {
                composerImpl.useNode();
            }
            NodeUpdater.set(composerImpl, setMeasurePolicy, columnPolicy);
            NodeUpdater.set(composerImpl, setLocalMap, columnLocalMap);
            ComposeShortcuts.setKeyHash(columnKeyHash, composerImpl, setCompoundKey, composerImpl, nodeUpdate);
            NodeUpdater.set(composerImpl, setModifier, columnModifier);
            // Reading nameState here subscribes this restart group, so a name written by the card
            // listener recomposes this card item.
            Object displayName = nameState.getValue();
            TextHelper.text((String) displayName, null, ThemeHelperKt.colorAttribute(R.attr.primaryTextColor, composerImpl, 0),
                    0L, null, 0L, null, null, 0L, 0, false, 0, 0, null, composerImpl, 0, 0, 131066);
            composerImpl.endNode();
            ImageVector arrowIcon = ArrowForwardKt.getArrowForward(Icons.AutoMirrored.Filled.INSTANCE);
            long arrowTint = ColorResources_androidKt.colorResource(R.color.grey_179, composerImpl, 0);
            IconWidgets.vectorIcon(arrowIcon, "Arrow", LayoutModifiers.paddingSymmetric(modifier, 12.0F, 0.0F), arrowTint, composerImpl, 432, 0);
            // Closes the row node; it has to follow the column's endNode so the arrow stays a
            // child of the row.
            composerImpl.endNode();
        } else {
            composerImpl.skipToGroupEnd();
        }
        // When the runtime returns a scope, the registered lambda lets it re-run CardItem later
        // with this card and the original $changed.
        ScopeUpdateScope record = composerImpl.endRestartGroup();
        if (record != null) {
            record.updateScope(new UpdateScopeLambda($changed, 20, this, card));
        }
    }

    /**
     * Renders the scrollable list of group cards, or an intro prompt when there are none.
     */
    public final void PrivateGroupList(SnapshotStateList<GCard> cards, Composer $composer, int $changed) {
        Composer composerImpl = $composer;
        composerImpl.startRestartGroup(230469247);
        int dirty;
        // Here the list is checked with changed, an equality comparison, rather than
        // changedInstance: 4 means changed and 2 means the same. Bits 0x30 record whether this
        // fragment changed, with 32 or 16.
        if (($changed & 6) == 0) {
            dirty = (composerImpl.changed(cards) ? 4 : 2) | $changed;
        } else {
            dirty = $changed;
        }
        if (($changed & 0x30) == 0) {
            dirty |= composerImpl.changedInstance(this) ? 32 : 16;
        }
        boolean unchanged = false;
        if (composerImpl.shouldExecute((dirty & 0x13) != 18, dirty & 1)) {
            Modifier listModifier = LayoutModifiers.paddingSymmetric(SizeModifiers.FILL_MAX_SIZE, 24.0F, 24.0F);
            Arrangement.HorizontalOrVertical vSpace = SpacedArrangement.spacedBy(12.0F);
            // The list counts as changed only when dirty & 0xe is exactly 4: dirty 20 gives 4 and
            // true, dirty 18 gives 2 and false, and dirty 6 from composeGroupsScreen gives 6 and
            // false.
            boolean cardsChanged = (dirty & 0xe) == 4 ? true : unchanged;
            boolean shouldUpdate = composerImpl.changedInstance(this) | cardsChanged;
            Object content = composerImpl.rememberedValue();
            if (shouldUpdate || content == Composer.Companion.getEmpty()) {
                // The LazyColumn content lambda is built over the list and this fragment, then
                // stored and reused until either counts as changed.
                content = new EffectLambda(21, cards, this);
                composerImpl.updateRememberedValue(content);
            }
            // The list fills the available size with 24 of padding on each axis and 12 of space
            // between items.
            LazyDslKt.LazyColumn(listModifier, null, null, false, vSpace, null, null, false, null, (Function1) content, composerImpl, 24582, 494);
        } else {
            composerImpl.skipToGroupEnd();
        }
        // As in CardItem, a returned scope gets a lambda that re-runs PrivateGroupList with the
        // same list and $changed.
        ScopeUpdateScope record = composerImpl.endRestartGroup();
        if (record != null) {
            record.updateScope(new UpdateScopeLambda($changed, 21, this, cards));
        }
    }

    @Override
    public String getInfoButtonUrl() {
        // Returns the same string as INFO_URL.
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
        // requireContext already throws when the fragment is not attached, so the view is built
        // only with a real context.
        ComposeView composeView = new ComposeView(Objects.requireNonNull(requireContext()));
        // The composition, and with it every DisposableEffect above, is disposed when the view
        // tree lifecycle is destroyed, which runs each effect's disposal.
        composeView.setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed.INSTANCE);
        ViewContentLambda content = new ViewContentLambda(10, this);
        // The content is a lambda built around this fragment; composition starts once the view is
        // attached.
        composeView.setContent((Function2) ComposableLambdaKt.composableLambdaInstance(-1158735248, true, content));
        return composeView;
    }

    public static final class Companion {
        /**
         * The DefaultConstructorMarker argument is ignored, and both constructors produce the same object.
         */
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Creates a fragment with no arguments; all screen state is built later during
         * composition.
         */
        public final FragmentPrivateGroups newInstance() {
            return new FragmentPrivateGroups();
        }

        private Companion() {
        }
    }
}
