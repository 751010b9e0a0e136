/*
 * Builds a side navigation panel by hosting a Compose UI inside a FrameLayout. The panel shows a
 * profile header, up to two active tickets taken from the history manager, entries for history,
 * predefined routes and settings, a predefined-routes dialog and, in sandbox mode, a version
 * footer. The onboarding and sandbox flags live in snapshot state, so setOnboarding and setSandbox
 * recompose whatever reads them. Taps are forwarded to a LeftNavigationListener, which must be set
 * with setNavListener before the first tap, because getNavListener throws otherwise. Listeners
 * added to the Briroto instance and to the current user are removed by DisposableEffect results
 * when the content leaves composition.
 */
package com.briroto.android.briroto.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.compose.runtime.snapshots.SnapshotStateList;
import androidx.compose.ui.platform.ComposeView;

import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GTicket;
import com.briroto.android.api.GUser;
import com.briroto.android.briroto.G;
import com.briroto.android.briroto.HelpersKt;
import com.briroto.android.briroto.R;
import com.briroto.android.briroto.ThemeHelperKt;
import com.briroto.android.briroto.dialogs.DialogSetNickname;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.GBrirotoPrivate;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import androidx.compose.foundation.Indication;
import androidx.compose.foundation.interaction.MutableInteractionSource;
import androidx.compose.foundation.layout.Arrangement;
import androidx.compose.foundation.layout.BoxKt;
import androidx.compose.foundation.layout.BoxScopeInstance;
import androidx.compose.foundation.layout.ColumnKt;
import androidx.compose.foundation.layout.LayoutWeightElement;
import androidx.compose.foundation.layout.RowKt;
import androidx.compose.foundation.layout.RowScope;
import androidx.compose.foundation.layout.SizeKt;
import androidx.compose.foundation.lazy.LazyDslKt;
import androidx.compose.foundation.lazy.LazyItemScope;
import androidx.compose.foundation.lazy.LazyListScope;
import androidx.compose.material3.ButtonDefaults;
import androidx.compose.material3.ButtonKt;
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
import androidx.compose.ui.graphics.RectangleShapeKt;
import androidx.compose.ui.graphics.Shape;
import androidx.compose.ui.graphics.SolidColor;
import androidx.compose.ui.graphics.vector.ImageVector;
import androidx.compose.ui.graphics.vector.PathBuilder;
import androidx.compose.ui.graphics.vector.VectorKt;
import androidx.compose.ui.layout.MeasurePolicy;
import androidx.compose.ui.node.ComposeUiNode;
import androidx.compose.ui.platform.AndroidCompositionLocals_androidKt;
import androidx.compose.ui.res.ColorResources_androidKt;
import androidx.compose.ui.res.PainterResources_androidKt;
import androidx.compose.ui.text.font.FontWeight;
import androidx.compose.ui.unit.TextUnitKt;
import androidx.compose.ui.window.AndroidDialog_androidKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.functions.Function4;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import unnamed.ActionInvoker;
import unnamed.ActiveTicketsEffect;
import unnamed.ButtonColorFactory;
import unnamed.ClickModifiers;
import unnamed.ColorConstants;
import unnamed.ComposeShortcuts;
import unnamed.Backgrounds;
import unnamed.CornerShapes;
import unnamed.DialogRestart;
import unnamed.HistoryIconCache;
import unnamed.IconWidgets;
import unnamed.LayoutModifiers;
import unnamed.ListScope;
import unnamed.MenuItemsContent;
import unnamed.NavItemRestart;
import unnamed.NavListContent;
import unnamed.NavigationAction;
import unnamed.NavigationContent;
import unnamed.NavigationStateAction;
import unnamed.NicknameEffect;
import unnamed.NicknameListener;
import unnamed.NoOpAction;
import unnamed.NodeUpdater;
import unnamed.OrientationCallback;
import unnamed.ProfileRestart;
import unnamed.Ripples;
import unnamed.RouteIconCache;
import unnamed.RoutesDialogContent;
import unnamed.SettingsIconCache;
import unnamed.SizeModifiers;
import unnamed.SolidBrush;
import unnamed.SpacedArrangement;
import unnamed.StateToggle;
import unnamed.Texts;
import unnamed.TicketAction;
import unnamed.TicketItemContent;
import unnamed.TicketsListener;
import unnamed.VectorBuilder;

public final class LeftNavigation extends FrameLayout {
    /**
     * Public, but every internal read goes through getNavListener, which throws while this is
     * still null. There is no default listener, so the owner must assign one before the panel can
     * handle a tap.
     */
    public LeftNavigationListener navListener;

    /**
     * Backing state for isOnboarding. It uses structural equality, so setting the value it already
     * holds does not invalidate the compositions that read it.
     */
    private final MutableState isOnboarding$delegate;
    /**
     * Backing state for isSandbox. The root content reads it to decide whether the version footer
     * is shown, and only in portrait.
     */
    private final MutableState isSandbox$delegate;

    /**
     * Receives the panel's taps. modifyTicket gets a ticket read from the displayed active-ticket
     * list at the moment of the tap. openCreatePremiumTag is called from the predefined-routes
     * dialog before that dialog is dismissed.
     */
    public interface LeftNavigationListener {
        void modifyTicket(GTicket ticket);
        void openCreatePremiumTag();
        void openHistory();
        void openManageRoutes();
        void openSettings();
    }

    /**
     * Passes mask 2 to the four-argument constructor, which replaces the attribute set with null.
     */
    public LeftNavigation(Context context) {
        this(context, null, 2, null);
    }

    /**
     * Both flags start false, so no onboarding content and no sandbox footer appear until the
     * setters are called. The ComposeView is created here and added as the only child, which means
     * the whole panel is drawn by Compose.
     */
    public LeftNavigation(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.isOnboarding$delegate = SnapshotStateKt.mutableStateOf(false, SnapshotStateKt.structuralEqualityPolicy());
        this.isSandbox$delegate = SnapshotStateKt.mutableStateOf(false, SnapshotStateKt.structuralEqualityPolicy());

        ComposeView composeView = new ComposeView(context);
        // The root content object is given this view, so the composition can read navListener, the
        // flags and the context through it.
        RootContent content = new RootContent(14, this);
        composeView.setContent((Function2) ComposableLambdaKt.composableLambdaInstance(1634753670, true, content));

        this.addView(composeView);
    }

    /**
     * When bit 2 of the mask is set, attrs is dropped in favour of null whatever was passed.
     * Otherwise it is forwarded unchanged.
     */
    public LeftNavigation(Context context, AttributeSet attrs, int mask, DefaultConstructorMarker marker) {
        this(context, (mask & 2) != 0 ? null : attrs);
    }

    /**
     * Root composable. It remembers the orientation, footer-colour and dialog-visibility states
     * and the active-ticket list. It starts the ticket listener effect, then lays out a Box that
     * holds the LazyColumn, the optional routes dialog and the optional sandbox footer. Remembered
     * slots are read in a fixed order on every composition, so inserting or reordering remember
     * calls shifts every later slot.
     */
    private static final Unit _init_$lambda$0$0(LeftNavigation this$0, Composer composer, int $changed) {
        // If the composer reports that nothing this body depends on has changed, the body is
        // skipped and skipToGroupEnd at the end keeps the previous output.
        boolean shouldExecute = composer.shouldExecute(($changed & 3) != 2, $changed & 1);
        Unit unit = Unit.INSTANCE;
        if (shouldExecute) {
            Context context = composer.consume(AndroidCompositionLocals_androidKt.getLocalContext());

            Object it = composer.rememberedValue();
            Object empty = Composer.Companion.getEmpty();
            if (it == empty) {
                // The orientation value starts at 1, and the footer needs exactly 1. The footer
                // can therefore appear before DeviceOrientationListener reports anything.
                it = SnapshotStateKt.mutableStateOf(1, SnapshotStateKt.structuralEqualityPolicy());
                composer.updateRememberedValue(it);
            }
            MutableState isPortrait = (MutableState) it;
            Object onOrientation = composer.rememberedValue();
            if (onOrientation == empty) {
                onOrientation = new OrientationCallback(isPortrait, 6);
                composer.updateRememberedValue(onOrientation);
            }
            // The remembered callback was built around the isPortrait state, so orientation
            // reports from this listener end up in that state and recompose the footer check.
            DeviceOrientationListenerKt.DeviceOrientationListener(context, (Function1) onOrientation, composer, 48);

            Object it2 = composer.rememberedValue();
            if (it2 == empty) {
                // copySandboxState starts true, so the footer first draws in blueTextColor.
                // Tapping the footer flips it.
                it2 = SnapshotStateKt.mutableStateOf(true, SnapshotStateKt.structuralEqualityPolicy());
                composer.updateRememberedValue(it2);
            }
            MutableState copySandboxState = (MutableState) it2;
            Object it3 = composer.rememberedValue();
            if (it3 == empty) {
                // reportVisible starts false, so the predefined-routes dialog is hidden until the
                // manage-routes handler sets it to true.
                it3 = SnapshotStateKt.mutableStateOf(false, SnapshotStateKt.structuralEqualityPolicy());
                composer.updateRememberedValue(it3);
            }
            MutableState reportVisible = (MutableState) it3;

            Object it4 = composer.rememberedValue();
            if (it4 == empty) {
                // This list is shared by the ticket effect, which fills it, and by the LazyColumn
                // items, which read it by index. Because it is a SnapshotStateList, clearing or
                // adding entries recomposes the readers.
                it4 = new SnapshotStateList<>();
                composer.updateRememberedValue(it4);
            }
            SnapshotStateList animationHasPlayedState = (SnapshotStateList) it4;
            Object ticketsEffect = composer.rememberedValue();
            if (ticketsEffect == empty) {
                ticketsEffect = new ActiveTicketsEffect(animationHasPlayedState, 1);
                composer.updateRememberedValue(ticketsEffect);
            }
            // Keyed on Unit, so the effect runs once when this content enters composition and is
            // disposed only when it leaves. Recomposition does not re-register the listener.
            EffectsKt.DisposableEffect(unit, (Function1) ticketsEffect, composer, 0);

            Modifier background = Backgrounds.background(SizeKt.fillMaxSize(Modifier.Companion, 1.0f), ThemeHelperKt.colorAttribute(R.attr.backgroundCardColor, composer, 0), RectangleShapeKt.getRectangleShape());
            Object it6 = composer.rememberedValue();
            MutableInteractionSource interactions = (MutableInteractionSource) (it6 == empty ? ComposeShortcuts.rememberInteractions(composer) : it6);
            Object noOp = composer.rememberedValue();
            if (noOp == empty) {
                noOp = new NoOpAction(28);
                composer.updateRememberedValue(noOp);
            }
            // The whole panel background is clickable with a remembered no-op action. Taps on
            // empty parts of the panel are consumed here and do nothing.
            Modifier boxModifier = LayoutModifiers.paddingSymmetric(ClickModifiers.clickableWithIndication(background, interactions, null, false, null, (Function0) noOp, 28), 16.0f, 8.0f);
            MeasurePolicy boxPolicy = BoxKt.maybeCachedBoxMeasurePolicy(Alignment.Companion.getTopStart(), false);
            int currentCompositeKeyHash = Long.hashCode(composer.getCompositeKeyHashCode());
            CompositionLocalMap locals = composer.getCurrentCompositionLocalMap();
            Modifier materialized = ComposedModifierKt.materializeModifier(composer, boxModifier);
            ComposeUiNode.Companion.getClass();
            Function0 constructor = ComposeUiNode.Companion.getConstructor();
            // On the first composition the node is created. On later ones the existing node is
            // reused and the setters below update only the values that changed.
            composer.startReusableNode();
            if (composer.getInserting()) {
                composer.createNode(constructor);
            } else {
                composer.useNode();
            }
            Function2 setMeasurePolicy = ComposeUiNode.Companion.getSetMeasurePolicy();
            NodeUpdater.set(composer, setMeasurePolicy, boxPolicy);
            Function2 setLocals = ComposeUiNode.Companion.getSetResolvedCompositionLocals();
            NodeUpdater.set(composer, setLocals, locals);
            Integer keyHash = currentCompositeKeyHash;
            Function2 setKeyHash = ComposeUiNode.Companion.getSetCompositeKeyHash();
            NodeUpdater.set(composer, setKeyHash, keyHash);
            Function1 keyHashApplier = ComposeUiNode.Companion.getApplyOnDeactivatedNodeAssertion();
            NodeUpdater.reconcile(composer, keyHashApplier);
            Function2 setModifier = ComposeUiNode.Companion.getSetModifier();
            NodeUpdater.set(composer, setModifier, materialized);

            // The list content captures this view and the context. It is rebuilt whenever either
            // instance changes, so the items never hold a stale reference.
            boolean changed = composer.changedInstance(this$0) | composer.changedInstance(context);
            Object listContent = composer.rememberedValue();
            if (changed || listContent == empty) {
                listContent = new NavListContent(animationHasPlayedState, this$0, context, reportVisible, 8);
                composer.updateRememberedValue(listContent);
            }
            LazyDslKt.LazyColumn(null, null, null, false, null, null, null, false, null, (Function1) listContent, composer, 0, 511);

            // Separate replace groups with distinct keys for the shown and hidden branches keep
            // each branch's remembered slots apart when the dialog toggles.
            if (lambda$0$0$8(reportVisible)) {
                composer.startReplaceGroup(-1884833653);
                Object onDismiss = composer.rememberedValue();
                if (onDismiss == empty) {
                    onDismiss = new StateToggle(reportVisible, 8);
                    composer.updateRememberedValue(onDismiss);
                }
                // The dismiss action is remembered around reportVisible. Dismissing the dialog
                // clears that flag, and the next composition drops this branch.
                this$0.PredefinedRoutesDialog((Function0) onDismiss, composer, 6);
                composer.endReplaceGroup();
            } else {
                composer.startReplaceGroup(-1884719294);
                composer.endReplaceGroup();
            }

            // The footer needs both sandbox mode and an orientation value of exactly 1. Any other
            // reported value hides it, even while sandbox is on.
            if (this$0.isSandbox() && lambda$0$0$1(isPortrait) == 1) {
                composer.startReplaceGroup(-1884557877);
                long textColor = ThemeHelperKt.colorAttribute(R.attr.blueTextColor, composer, 0);
                // After a tap sets copySandboxState to false, the footer text uses the app bar
                // background colour instead.
                if (!lambda$0$0$5(copySandboxState)) {
                    composer.startReplaceGroup(-1884501891);
                    textColor = ThemeHelperKt.colorAttribute(R.attr.appBarBackgroundColor, composer, 0);
                    composer.endReplaceGroup();
                } else {
                    composer.startReplaceGroup(-1884374078);
                    composer.endReplaceGroup();
                }

                Alignment align = Alignment.Companion.getBottomCenter();
                Modifier modifierColumn = BoxScopeInstance.INSTANCE.align(Modifier.Companion, align);
                Object onToggle = composer.rememberedValue();
                if (onToggle == empty) {
                    onToggle = new StateToggle(copySandboxState, 9);
                    composer.updateRememberedValue(onToggle);
                }
                // The whole footer column is the tap target. Each tap runs the remembered toggle
                // built on copySandboxState.
                Modifier columnModifier = ClickModifiers.clickable(modifierColumn, false, null, (Function0) onToggle, 15);
                MeasurePolicy columnPolicy = ColumnKt.columnMeasurePolicy(Arrangement.INSTANCE.getTop(), Alignment.Companion.getStart(), composer, 0);
                int columnKeyHash = Long.hashCode(composer.getCompositeKeyHashCode());
                CompositionLocalMap columnLocals = composer.getCurrentCompositionLocalMap();
                Modifier columnMaterialized = ComposedModifierKt.materializeModifier(composer, columnModifier);
                // The column and the row below repeat the same create-or-reuse node sequence as
                // the outer Box. The shared setter functions fetched earlier are reused for them.
                composer.startReusableNode();
                if (composer.getInserting()) {
                    composer.createNode(constructor);
                } else {
                    composer.useNode();
                }
                NodeUpdater.set(composer, setMeasurePolicy, columnPolicy);
                NodeUpdater.set(composer, setLocals, columnLocals);
                ComposeShortcuts.setKeyHash(columnKeyHash, composer, setKeyHash, composer, keyHashApplier);
                NodeUpdater.set(composer, setModifier, columnMaterialized);

                Alignment.Vertical vertical = Alignment.Companion.getCenterVertically();
                MeasurePolicy rowPolicy = RowKt.rowMeasurePolicy(Arrangement.INSTANCE.getStart(), vertical, composer, 48);
                int rowKeyHash = Long.hashCode(composer.getCompositeKeyHashCode());
                CompositionLocalMap rowLocals = composer.getCurrentCompositionLocalMap();
                Modifier modifier = Modifier.Companion;
                Modifier rowMaterialized = ComposedModifierKt.materializeModifier(composer, modifier);
                composer.startReusableNode();
                if (composer.getInserting()) {
                    composer.createNode(constructor);
                } else {
                    composer.useNode();
                }
                NodeUpdater.set(composer, setMeasurePolicy, rowPolicy);
                NodeUpdater.set(composer, setLocals, rowLocals);
                ComposeShortcuts.setKeyHash(rowKeyHash, composer, setKeyHash, composer, keyHashApplier);
                NodeUpdater.set(composer, setModifier, rowMaterialized);

                IconWidgets.painterIcon(
                        PainterResources_androidKt.painterResource(R.drawable.ic_wrench_and_screwdriver, composer, 0),
                        "",
                        SizeModifiers.size(LayoutModifiers.paddingSides(modifier, 0.0f, 12.0f, 12.0f, 12.0f), 36.0f),
                        textColor,
                        composer,
                        440
                );

                long fontSize = TextUnitKt.getSp(20);
                FontWeight fontWeight = FontWeight.Companion.getMedium();

                // A weight of 1 with fill true makes the label take all width left in the row
                // after the icon.
                Texts.text("Sandbox Mode", new LayoutWeightElement(1.0f, true), textColor, fontSize, fontWeight, 0L, null, null, 0L, 0, false, 0, 0, null, 131024, composer, 0, 0);
                composer.endNode();

                // The version line is formatted from the build name and code through the
                // about_version resource pattern.
                String aboutVersionString = G.getStr(R.string.about_version_1s_2d, G._buildVersionName, G._buildVersionCode);

                Texts.text(aboutVersionString, null, textColor, TextUnitKt.getSp(14), null, 0L, null, null, 0L, 0, false, 0, 0, null, 131058, composer, 0, 0);

                // If convertBuildNumberToDate fails it returns an empty string, so the line then
                // reads just "Built on ".
                Texts.text(ComposeShortcuts.concat("Built on ", this$0.convertBuildNumberToDate(G._buildVersionCode)), null, textColor, TextUnitKt.getSp(14), null, 0L, null, null, 0L, 0, false, 0, 0, null, 131058, composer, 0, 0);
                // Closes the footer column. The row was already closed by the endNode after the
                // label.
                composer.endNode();
                composer.endReplaceGroup();
            } else {
                composer.startReplaceGroup(-1881983358);
                composer.endReplaceGroup();
            }
            // Closes the outer Box node that was opened before the LazyColumn.
            composer.endNode();
            return unit;
        }
        composer.skipToGroupEnd();
        return unit;
    }

    /**
     * Effect body for the active-ticket list. It loads the tickets immediately when history is
     * already synced, registers a listener that reloads on matching events, and returns a
     * disposable bound to this same listener and instance.
     */
    private static final DisposableEffectResult lambda$0$0$11$0(SnapshotStateList $animationHasPlayedState, DisposableEffectScope $this$DisposableEffect) {
        final GBrirotoPrivate briroto = G.get().getBriroto();
        TicketsListener listListener = new TicketsListener($animationHasPlayedState, 1);
        // Before the history manager reports synced, the list stays empty until a matching event
        // arrives through the listener.
        if (briroto.getHistoryManager().isSynced()) {
            lambda$0$0$11$0$loadActiveTickets($animationHasPlayedState);
        }
        // The listener is added after the initial load, so an event during that load is not
        // handled twice by this effect.
        briroto.addListener(listListener);
        return new BrirotoListenerDisposable(briroto, listListener);
    }

    /**
     * The message argument is ignored. Only the description bits decide whether to reload, and any
     * overlap with the mask triggers one full reload.
     */
    private static final void lambda$0$0$11$0$0(SnapshotStateList $animationHasPlayedState, GBriroto briroto, int message, int description, Object obj) {
        // Reload the shown tickets when any of the watched history events fire.
        if ((0xf8020 & description) != 0) {
            lambda$0$0$11$0$loadActiveTickets($animationHasPlayedState);
        }
    }

    /**
     * Rebuilds the shown list from the history manager's tickets. It walks them in the returned
     * order, stops at the first inactive ticket and keeps at most two. For example, active A,
     * active B, active C, inactive D gives A and B. Inactive A followed by active B gives an empty
     * list.
     */
    private static final void lambda$0$0$11$0$loadActiveTickets(SnapshotStateList<GTicket> $animationHasPlayedState) {
        // Clearing first makes each reload replace the list instead of appending to it, so
        // repeated events never duplicate tickets.
        $animationHasPlayedState.clear();

        for (GTicket ticket : G.get().getBriroto().getHistoryManager().getTickets()) {
            // The loop stops rather than skips here. Active tickets that come after an inactive
            // one are never shown.
            if (!ticket.isActive()) {
                break;
            }

            // The loop keeps running after two tickets are added, but the list never grows past
            // two.
            if ($animationHasPlayedState.size() < 2) {
                $animationHasPlayedState.add(ticket);
            }
        }
    }

    /**
     * Does nothing and returns Unit. The public noOp bridge delegates here.
     */
    private static final Unit lambda$0$0$13$0() {
        return Unit.INSTANCE;
    }

    /**
     * Declares the LazyColumn sections in display order: one profile item, one item per entry of
     * the ticket list, then one item holding the menu entries.
     */
    private static final Unit lambda$0$0$14$0$0(SnapshotStateList $animationHasPlayedState, LeftNavigation this$0, Context $context, MutableState $reportVisible$delegate, LazyListScope $this$LazyColumn) {
        ListScope.item($this$LazyColumn, (Function3) ComposableLambdaKt.composableLambdaInstance(-18319477, true, new NavigationContent(this$0, 0)));
        // The item count is the list's size when this content runs. Each item reads its ticket by
        // index from the same list.
        ListScope.items($this$LazyColumn, $animationHasPlayedState.size(), (Function4) ComposableLambdaKt.composableLambdaInstance(-927419806, true, new TicketItemContent($animationHasPlayedState, this$0, 1)));
        ListScope.item($this$LazyColumn, (Function3) ComposableLambdaKt.composableLambdaInstance(-607597260, true, new MenuItemsContent(1, this$0, $context, $reportVisible$delegate)));
        return Unit.INSTANCE;
    }

    /**
     * Profile item body. It draws ProfileView unless the composer reports that nothing changed.
     */
    private static final Unit lambda$0$0$14$0$0$0(LeftNavigation this$0, LazyItemScope $this$item, Composer composer, int $changed) {
        if (composer.shouldExecute(($changed & 0x11) != 16, $changed & 1)) {
            this$0.ProfileView(composer, 0);
        } else {
            composer.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }

    /**
     * Body of one ticket item. It reads the ticket at the item index and draws it with a click
     * action that reports the ticket to the listener.
     */
    private static final Unit lambda$0$0$14$0$0$1(SnapshotStateList $optimistic_ticket_state, LeftNavigation this$0, LazyItemScope $this$itemsIndexed, int index, Composer composer, int $changed) {
        int changedFlags = $changed;
        // When the caller passed no change information for the index, the composer is asked and
        // the result is recorded: 32 means changed, 16 means unchanged.
        if ((changedFlags & 48) == 0) {
            changedFlags |= composer.changed(index) ? 32 : 16;
        }

        if (composer.shouldExecute((changedFlags & 145) != 144, changedFlags & 1)) {
            GTicket recipient = (GTicket) $optimistic_ticket_state.get(index);
            // The click action is rebuilt when this view instance or the index changes, so a tap
            // reports the ticket now at that index.
            boolean changed = composer.changedInstance(this$0) | (changedFlags & 0x70) == 32;
            Object it = composer.rememberedValue();
            if (changed || it == Composer.Companion.getEmpty()) {
                it = new TicketAction(this$0, $optimistic_ticket_state, index, 2);
                composer.updateRememberedValue(it);
            }
            ActiveShareViewKt.ActiveShareView(recipient, (Function0) it, composer, 0);
        } else {
            composer.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }

    /**
     * Looks the ticket up in the list when the tap happens instead of capturing it at composition
     * time. getNavListener throws if no listener has been set.
     */
    private static final Unit lambda$0$0$14$0$0$1$0$0(LeftNavigation this$0, SnapshotStateList $optimistic_ticket_state, int index) {
        this$0.getNavListener().modifyTicket((GTicket) $optimistic_ticket_state.get(index));
        return Unit.INSTANCE;
    }

    /**
     * Menu item body. While onboarding it shows a demo ticket above the entries and a tip below
     * them. The three entries each use a cached vector icon and a remembered click action rebuilt
     * when this view instance changes.
     */
    private static final Unit lambda$0$0$14$0$0$2(LeftNavigation this$0, Context $context, MutableState $reportVisible$delegate, LazyItemScope $this$item, Composer composer, int $changed) {
        if (composer.shouldExecute(($changed & 0x11) != 16, $changed & 1)) {
            if (this$0.isOnboarding()) {
                composer.startReplaceGroup(-1937732847);
                // Only shown while onboarding. The empty replace group in the other branch keeps
                // slot positions stable when the flag flips.
                ActiveShareViewKt.DemoActiveShareView(composer, 0);
                composer.endReplaceGroup();
            } else {
                composer.startReplaceGroup(-1937643474);
                composer.endReplaceGroup();
            }

            String history = $context.getString(R.string.auto_history_title);

            // The icon is built once, on first use, and stored in a static holder. Later
            // compositions and other LeftNavigation instances reuse it instead of rebuilding the
            // path.
            ImageVector historyIcon = HistoryIconCache.icon;
            if (historyIcon == null) {
                ImageVector.Builder historyIcon_builder = VectorBuilder.create("Rounded.History", 24.0f, 24.0f, 24.0f, 24.0f, 0L, 0, false, 96);
                int pathFillType = VectorKt.getDefaultFillType();
                SolidColor historyIcon_brush = SolidBrush.create(ColorConstants.black);
                PathBuilder historyIcon_path = new PathBuilder();
                historyIcon_path.moveTo(13.26f, 3.0f);
                historyIcon_path.curveTo(8.17f, 2.86f, 4.0f, 6.95f, 4.0f, 12.0f);
                historyIcon_path.lineTo(2.21f, 12.0f);
                historyIcon_path.curveToRelative(-0.45f, 0.0f, -0.67f, 0.54f, -0.35f, 0.85f);
                historyIcon_path.lineToRelative(2.79f, 2.8f);
                historyIcon_path.curveToRelative(0.2f, 0.2f, 0.51f, 0.2f, 0.71f, 0.0f);
                historyIcon_path.lineToRelative(2.79f, -2.8f);
                historyIcon_path.curveToRelative(0.31f, -0.31f, 0.09f, -0.85f, -0.36f, -0.85f);
                historyIcon_path.lineTo(6.0f, 12.0f);
                historyIcon_path.curveToRelative(0.0f, -3.9f, 3.18f, -7.05f, 7.1f, -7.0f);
                historyIcon_path.curveToRelative(3.72f, 0.05f, 6.85f, 3.18f, 6.9f, 6.9f);
                historyIcon_path.curveToRelative(0.05f, 3.91f, -3.1f, 7.1f, -7.0f, 7.1f);
                historyIcon_path.curveToRelative(-1.61f, 0.0f, -3.1f, -0.55f, -4.28f, -1.48f);
                historyIcon_path.curveToRelative(-0.4f, -0.31f, -0.96f, -0.28f, -1.32f, 0.08f);
                historyIcon_path.curveToRelative(-0.42f, 0.42f, -0.39f, 1.13f, 0.08f, 1.49f);
                historyIcon_path.curveTo(9.0f, 20.29f, 10.91f, 21.0f, 13.0f, 21.0f);
                historyIcon_path.curveToRelative(5.05f, 0.0f, 9.14f, -4.17f, 9.0f, -9.26f);
                historyIcon_path.curveToRelative(-0.13f, -4.69f, -4.05f, -8.61f, -8.74f, -8.74f);
                historyIcon_path.close();
                historyIcon_path.moveTo(12.75f, 8.0f);
                historyIcon_path.curveToRelative(-0.41f, 0.0f, -0.75f, 0.34f, -0.75f, 0.75f);
                historyIcon_path.verticalLineToRelative(3.68f);
                historyIcon_path.curveToRelative(0.0f, 0.35f, 0.19f, 0.68f, 0.49f, 0.86f);
                historyIcon_path.lineToRelative(3.12f, 1.85f);
                historyIcon_path.curveToRelative(0.36f, 0.21f, 0.82f, 0.09f, 1.03f, -0.26f);
                historyIcon_path.curveToRelative(0.21f, -0.36f, 0.09f, -0.82f, -0.26f, -1.03f);
                historyIcon_path.lineToRelative(-2.88f, -1.71f);
                historyIcon_path.verticalLineToRelative(-3.4f);
                historyIcon_path.curveToRelative(0.0f, -0.4f, -0.34f, -0.74f, -0.75f, -0.74f);
                historyIcon_path.close();
                VectorBuilder.addPath(historyIcon_builder, historyIcon_path.getNodes(), 0, historyIcon_brush);
                historyIcon = historyIcon_builder.build();
                HistoryIconCache.icon = historyIcon;
            }

            // The history action is rebuilt only when this view instance changes. Otherwise the
            // remembered one is reused.
            boolean historyChanged = composer.changedInstance(this$0);
            Object navAction = composer.rememberedValue();
            Object empty = Composer.Companion.getEmpty();
            if (historyChanged || navAction == empty) {
                navAction = new NavigationAction(this$0, 1);
                composer.updateRememberedValue(navAction);
            }

            this$0.NavItem(history, historyIcon, (Function0) navAction, composer, 0);

            String managePredefinedRoutes = $context.getString(R.string.manage_predefined_routes);

            ImageVector route = RouteIconCache.icon;
            if (route == null) {
                ImageVector.Builder route_builder = VectorBuilder.create("Rounded.Route", 24.0f, 24.0f, 24.0f, 24.0f, 0L, 0, false, 96);
                int route_pathFillType = VectorKt.getDefaultFillType();
                SolidColor route_brush = SolidBrush.create(ColorConstants.black);
                PathBuilder route_path = new PathBuilder();
                route_path.moveTo(19.0f, 15.18f);
                route_path.verticalLineTo(7.0f);
                route_path.curveToRelative(0.0f, -2.21f, -1.79f, -4.0f, -4.0f, -4.0f);
                route_path.reflectiveCurveToRelative(-4.0f, 1.79f, -4.0f, 4.0f);
                route_path.verticalLineToRelative(10.0f);
                route_path.curveToRelative(0.0f, 1.1f, -0.9f, 2.0f, -2.0f, 2.0f);
                route_path.reflectiveCurveToRelative(-2.0f, -0.9f, -2.0f, -2.0f);
                route_path.verticalLineTo(8.82f);
                route_path.curveTo(8.16f, 8.4f, 9.0f, 7.3f, 9.0f, 6.0f);
                route_path.curveToRelative(0.0f, -1.66f, -1.34f, -3.0f, -3.0f, -3.0f);
                route_path.reflectiveCurveTo(3.0f, 4.34f, 3.0f, 6.0f);
                route_path.curveToRelative(0.0f, 1.3f, 0.84f, 2.4f, 2.0f, 2.82f);
                route_path.verticalLineTo(17.0f);
                route_path.curveToRelative(0.0f, 2.21f, 1.79f, 4.0f, 4.0f, 4.0f);
                route_path.reflectiveCurveToRelative(4.0f, -1.79f, 4.0f, -4.0f);
                route_path.verticalLineTo(7.0f);
                route_path.curveToRelative(0.0f, -1.1f, 0.9f, -2.0f, 2.0f, -2.0f);
                route_path.reflectiveCurveToRelative(2.0f, 0.9f, 2.0f, 2.0f);
                route_path.verticalLineToRelative(8.18f);
                route_path.curveToRelative(-1.16f, 0.41f, -2.0f, 1.51f, -2.0f, 2.82f);
                route_path.curveToRelative(0.0f, 1.66f, 1.34f, 3.0f, 3.0f, 3.0f);
                route_path.reflectiveCurveToRelative(3.0f, -1.34f, 3.0f, -3.0f);
                route_path.curveTo(21.0f, 16.7f, 20.16f, 15.6f, 19.0f, 15.18f);
                route_path.close();
                VectorBuilder.addPath(route_builder, route_path.getNodes(), 0, route_brush);
                route = route_builder.build();
                RouteIconCache.icon = route;
            }

            boolean routesChanged = composer.changedInstance(this$0);
            Object callbackWrapper = composer.rememberedValue();
            if (routesChanged || callbackWrapper == empty) {
                // This action is given reportVisible as well as the view, because without a
                // premium tag the manage-routes entry opens the dialog instead of calling the
                // listener.
                callbackWrapper = new NavigationStateAction(20, this$0, $reportVisible$delegate);
                composer.updateRememberedValue(callbackWrapper);
            }

            // NavItem uses the label both as visible text and as the icon's content description.
            this$0.NavItem(managePredefinedRoutes, route, (Function0) callbackWrapper, composer, 0);

            String settings = $context.getString(R.string.settings_title);

            ImageVector settingsIcon = SettingsIconCache.icon;
            if (settingsIcon == null) {
                ImageVector.Builder settingsIcon_builder = VectorBuilder.create("Rounded.Settings", 24.0f, 24.0f, 24.0f, 24.0f, 0L, 0, false, 96);
                int settingsIcon_pathFillType = VectorKt.getDefaultFillType();
                SolidColor settingsIcon_brush = SolidBrush.create(ColorConstants.black);
                PathBuilder settingsIcon_path = new PathBuilder();
                settingsIcon_path.moveTo(19.5f, 12.0f);
                settingsIcon_path.curveToRelative(0.0f, -0.23f, -0.01f, -0.45f, -0.03f, -0.68f);
                settingsIcon_path.lineToRelative(1.86f, -1.41f);
                settingsIcon_path.curveToRelative(0.4f, -0.3f, 0.51f, -0.86f, 0.26f, -1.3f);
                settingsIcon_path.lineToRelative(-1.87f, -3.23f);
                settingsIcon_path.curveToRelative(-0.25f, -0.44f, -0.79f, -0.62f, -1.25f, -0.42f);
                settingsIcon_path.lineToRelative(-2.15f, 0.91f);
                settingsIcon_path.curveToRelative(-0.37f, -0.26f, -0.76f, -0.49f, -1.17f, -0.68f);
                settingsIcon_path.lineToRelative(-0.29f, -2.31f);
                settingsIcon_path.curveTo(14.8f, 2.38f, 14.37f, 2.0f, 13.87f, 2.0f);
                settingsIcon_path.horizontalLineToRelative(-3.73f);
                settingsIcon_path.curveTo(9.63f, 2.0f, 9.2f, 2.38f, 9.14f, 2.88f);
                settingsIcon_path.lineTo(8.85f, 5.19f);
                settingsIcon_path.curveToRelative(-0.41f, 0.19f, -0.8f, 0.42f, -1.17f, 0.68f);
                settingsIcon_path.lineTo(5.53f, 4.96f);
                settingsIcon_path.curveToRelative(-0.46f, -0.2f, -1.0f, -0.02f, -1.25f, 0.42f);
                settingsIcon_path.lineTo(2.41f, 8.62f);
                settingsIcon_path.curveToRelative(-0.25f, 0.44f, -0.14f, 0.99f, 0.26f, 1.3f);
                settingsIcon_path.lineToRelative(1.86f, 1.41f);
                settingsIcon_path.curveTo(4.51f, 11.55f, 4.5f, 11.77f, 4.5f, 12.0f);
                settingsIcon_path.reflectiveCurveToRelative(0.01f, 0.45f, 0.03f, 0.68f);
                settingsIcon_path.lineToRelative(-1.86f, 1.41f);
                settingsIcon_path.curveToRelative(-0.4f, 0.3f, -0.51f, 0.86f, -0.26f, 1.3f);
                settingsIcon_path.lineToRelative(1.87f, 3.23f);
                settingsIcon_path.curveToRelative(0.25f, 0.44f, 0.79f, 0.62f, 1.25f, 0.42f);
                settingsIcon_path.lineToRelative(2.15f, -0.91f);
                settingsIcon_path.curveToRelative(0.37f, 0.26f, 0.76f, 0.49f, 1.17f, 0.68f);
                settingsIcon_path.lineToRelative(0.29f, 2.31f);
                settingsIcon_path.curveTo(9.2f, 21.62f, 9.63f, 22.0f, 10.13f, 22.0f);
                settingsIcon_path.horizontalLineToRelative(3.73f);
                settingsIcon_path.curveToRelative(0.5f, 0.0f, 0.93f, -0.38f, 0.99f, -0.88f);
                settingsIcon_path.lineToRelative(0.29f, -2.31f);
                settingsIcon_path.curveToRelative(0.41f, -0.19f, 0.8f, -0.42f, 1.17f, -0.68f);
                settingsIcon_path.lineToRelative(2.15f, 0.91f);
                settingsIcon_path.curveToRelative(0.46f, 0.2f, 1.0f, 0.02f, 1.25f, -0.42f);
                settingsIcon_path.lineToRelative(1.87f, -3.23f);
                settingsIcon_path.curveToRelative(0.25f, -0.44f, 0.14f, -0.99f, -0.26f, -1.3f);
                settingsIcon_path.lineToRelative(-1.86f, -1.41f);
                settingsIcon_path.curveTo(19.49f, 12.45f, 19.5f, 12.23f, 19.5f, 12.0f);
                settingsIcon_path.close();
                settingsIcon_path.moveTo(12.04f, 15.5f);
                settingsIcon_path.curveToRelative(-1.93f, 0.0f, -3.5f, -1.57f, -3.5f, -3.5f);
                settingsIcon_path.reflectiveCurveToRelative(1.57f, -3.5f, 3.5f, -3.5f);
                settingsIcon_path.reflectiveCurveToRelative(3.5f, 1.57f, 3.5f, 3.5f);
                settingsIcon_path.reflectiveCurveTo(13.97f, 15.5f, 12.04f, 15.5f);
                settingsIcon_path.close();
                VectorBuilder.addPath(settingsIcon_builder, settingsIcon_path.getNodes(), 0, settingsIcon_brush);
                settingsIcon = settingsIcon_builder.build();
                SettingsIconCache.icon = settingsIcon;
            }

            boolean settingsChanged = composer.changedInstance(this$0);
            Object navAction1 = composer.rememberedValue();
            if (settingsChanged || navAction1 == empty) {
                navAction1 = new NavigationAction(this$0, 2);
                composer.updateRememberedValue(navAction1);
            }

            this$0.NavItem(settings, settingsIcon, (Function0) navAction1, composer, 0);

            // While onboarding, a tip is appended under the entries.
            if (this$0.isOnboarding()) {
                composer.startReplaceGroup(-1936664246);

                String tipText = $context.getString(R.string.tip_left_nav_open);
                long color = ColorResources_androidKt.colorResource(com.briroto.android.coreui.R.color.briroto_white_text, composer, 0);
                long fontSize = TextUnitKt.getSp(20);
                long backGround = ColorResources_androidKt.colorResource(R.color.briroto_blue_dark, composer, 0);
                Shape shape = RectangleShapeKt.getRectangleShape();

                // The background is applied before the padding, so the dark blue fill extends
                // under the 10 dp padding around the tip text.
                Modifier tipModifier = LayoutModifiers.padding(Backgrounds.background(Modifier.Companion, backGround, shape), 10.0f);
                Texts.text(tipText, tipModifier, color, fontSize, null, 0L, null, null, 0L, 0, false, 0, 0, null, 131056, composer, 0, 0);

                composer.endReplaceGroup();
            } else {
                composer.startReplaceGroup(-1936165394);

                composer.endReplaceGroup();
            }
        } else {
            composer.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }

    /**
     * Taps are ignored while onboarding. Otherwise the listener's openHistory is called.
     */
    private static final Unit lambda$0$0$14$0$0$2$0$0(LeftNavigation this$0) {
        if (!this$0.isOnboarding()) {
            this$0.getNavListener().openHistory();
        }

        return Unit.INSTANCE;
    }

    /**
     * Ignored while onboarding. With a premium tag, the listener opens route management. Without
     * one, reportVisible is set to true so the root content shows the predefined-routes dialog.
     */
    private static final Unit lambda$0$0$14$0$0$2$1$0(LeftNavigation this$0, MutableState $reportVisible$delegate) {
        if (!this$0.isOnboarding()) {
            if (HelpersKt.hasPremiumTag()) {
                this$0.getNavListener().openManageRoutes();
            } else {
                lambda$0$0$9($reportVisible$delegate, true);
            }
        }

        return Unit.INSTANCE;
    }

    /**
     * Ignored while onboarding. Otherwise the listener's openSettings is called.
     */
    private static final Unit lambda$0$0$14$0$0$2$2$0(LeftNavigation this$0) {
        if (!this$0.isOnboarding()) {
            this$0.getNavListener().openSettings();
        }

        return Unit.INSTANCE;
    }

    /**
     * Hides the predefined-routes dialog by clearing reportVisible. The public hideRoutesDialog
     * bridge delegates here.
     */
    private static final Unit lambda$0$0$14$1$0(MutableState $reportVisible$delegate) {
        lambda$0$0$9($reportVisible$delegate, false);
        return Unit.INSTANCE;
    }

    /**
     * Flips copySandboxState, switching the footer between blue text and app-bar-coloured text on
     * each tap.
     */
    private static final Unit lambda$0$0$14$2$0(MutableState $copySandboxState$delegate) {
        lambda$0$0$6($copySandboxState$delegate, !lambda$0$0$5($copySandboxState$delegate));
        return Unit.INSTANCE;
    }

    /**
     * The orientation state holds a boxed number, so it is unboxed through Number.intValue.
     */
    private static final int lambda$0$0$1(MutableState $isPortrait$delegate) {
        return ((Number) $isPortrait$delegate.getValue()).intValue();
    }

    private static final Unit lambda$0$0$3$0(MutableState $isPortrait$delegate, int it) {
        lambda$0$0$2($isPortrait$delegate, it);
        return Unit.INSTANCE;
    }

    /**
     * Stores the reported orientation value. The footer check then recomposes against the new
     * value.
     */
    private static final void lambda$0$0$2(MutableState $isPortrait$delegate, int value) {
        $isPortrait$delegate.setValue(value);
    }

    private static final boolean lambda$0$0$5(MutableState $copySandboxState$delegate) {
        return (Boolean) $copySandboxState$delegate.getValue();
    }

    private static final void lambda$0$0$6(MutableState $copySandboxState$delegate, boolean value) {
        $copySandboxState$delegate.setValue(value);
    }

    private static final boolean lambda$0$0$8(MutableState $reportVisible$delegate) {
        return (Boolean) $reportVisible$delegate.getValue();
    }

    private static final void lambda$0$0$9(MutableState $reportVisible$delegate, boolean value) {
        $reportVisible$delegate.setValue(value);
    }

    // Build numbers carry the build time as yyMMddHH.
    private final String convertBuildNumberToDate(int $this$convertBuildNumberToDate) {
        // Uses only the first 8 digits of the decimal build code, so a longer code is truncated. A
        // shorter code, or digits that are not a valid month, day or hour, makes parse throw and
        // the method returns an empty string. The output has the full month name in the default
        // locale, a two-digit day and a four-digit year. The two-digit year resolves into 2000 to
        // 2099.
        try {
            LocalDateTime dateTime = LocalDateTime.parse(StringsKt.take(String.valueOf($this$convertBuildNumberToDate), 8), DateTimeFormatter.ofPattern("yyMMddHH"));
            return dateTime.format(DateTimeFormatter.ofPattern("MMMM dd, yyyy"));
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Acts only while the current user's nickname is empty, in which case it pushes the
     * set-nickname dialog. With a nickname already set the tap does nothing.
     */
    private final void onProfilePress() {
        if (Helpers.isEmpty(G.get().getBriroto().getUserManager().getSelf().getNickname())) {
            G.get().getWindowManager().pushDialog(DialogSetNickname.newInstance(null, false));
        }
    }

    /**
     * Runs the action passed to NavItem. The public onNavItemClick bridge delegates here.
     */
    private static final Unit NavItem$lambda$1$0(Function0 $action) {
        $action.invoke();
        return Unit.INSTANCE;
    }

    /**
     * Restart entry for NavItem. It calls it again with the same arguments and with bit 1 forced
     * on in the flags passed to updateChangedFlags.
     */
    private static final Unit NavItem$lambda$3(LeftNavigation this$0, String $text, ImageVector $icon, Function0 $action, int $$changed, Composer $composer, int $$changed2) {
        this$0.NavItem($text, $icon, $action, $composer, RecomposeScopeImplKt.updateChangedFlags($$changed | 1));

        return Unit.INSTANCE;
    }

    /**
     * Effect body for ProfileView. It adds a nickname listener to the given user and returns a
     * disposable that removes that same listener from that same user.
     */
    private static final DisposableEffectResult ProfileView$lambda$1$0(GUser $this_addListener, MutableState $nickName$delegate, DisposableEffectScope $this$DisposableEffect) {
        NicknameListener nicknameListener = new NicknameListener($nickName$delegate, 1);
        $this_addListener.addListener(nicknameListener);

        return new UserListenerDisposable($this_addListener, nicknameListener);
    }

    /**
     * Only events whose description has the lowest bit set are handled. For those, obj is cast to
     * GUser and its nickname is copied into the state, which recomposes the header text.
     */
    private static final void ProfileView$lambda$1$0$0(MutableState $nickName$delegate, GBriroto briroto, int message, int description, Object obj) {
        if ((description & 1) != 0) {
            $nickName$delegate.setValue(((GUser) obj).getNickname());
        }
    }

    /**
     * Profile tap handler. The tap only reaches it when the nickname was empty at composition
     * time.
     */
    private static final Unit ProfileView$lambda$2$1$0(LeftNavigation this$0) {
        this$0.onProfilePress();
        return Unit.INSTANCE;
    }

    /**
     * Restart entry for ProfileView. It reuses the original flags with bit 1 forced on.
     */
    private static final Unit ProfileView$lambda$4(LeftNavigation this$0, int $$changed, Composer $composer, int $$changed2) {
        this$0.ProfileView($composer, RecomposeScopeImplKt.updateChangedFlags($$changed | 1));
        return Unit.INSTANCE;
    }

    /**
     * Dialog body. It is a column with a title, the premium-required message and a row of two text
     * buttons: OK only dismisses, while the premium tags button opens premium tag creation and
     * then dismisses.
     */
    private static final Unit PredefinedRoutesDialog$lambda$0(LeftNavigation this$0, Function0 $onDismiss, Composer composer, int $changed) {
        if (composer.shouldExecute(($changed & 3) != 2, $changed & 1)) {
            Arrangement.HorizontalOrVertical verticalArrangement = SpacedArrangement.spacedBy(16.0f);
            Modifier fillWidth = SizeKt.fillMaxWidth(Modifier.Companion, 1.0f);
            // Clipping before the background makes the card fill follow the 12 dp rounded corners.
            // The 24 dp padding applied last sits inside the card.
            Modifier columnModifier = LayoutModifiers.padding(Backgrounds.background(ClipKt.clip(fillWidth, CornerShapes.rounded(12.0f)), ThemeHelperKt.colorAttribute(R.attr.backgroundCardColor, composer, 0), RectangleShapeKt.getRectangleShape()), 24.0f);
            MeasurePolicy measurePolicy = ColumnKt.columnMeasurePolicy(verticalArrangement, Alignment.Companion.getStart(), composer, 6);
            int currentCompositeKeyHash = Long.hashCode(composer.getCompositeKeyHashCode());
            CompositionLocalMap locals = composer.getCurrentCompositionLocalMap();
            Modifier materialized = ComposedModifierKt.materializeModifier(composer, columnModifier);
            ComposeUiNode.Companion.getClass();
            Function0 constructor = ComposeUiNode.Companion.getConstructor();
            composer.startReusableNode();
            if (composer.getInserting()) {
                composer.createNode(constructor);
            } else {
                composer.useNode();
            }
            Function2 setMeasurePolicy = ComposeUiNode.Companion.getSetMeasurePolicy();
            NodeUpdater.set(composer, setMeasurePolicy, measurePolicy);
            Function2 setLocals = ComposeUiNode.Companion.getSetResolvedCompositionLocals();
            NodeUpdater.set(composer, setLocals, locals);
            Integer keyHash = currentCompositeKeyHash;
            Function2 setKeyHash = ComposeUiNode.Companion.getSetCompositeKeyHash();
            NodeUpdater.set(composer, setKeyHash, keyHash);
            Function1 keyHashApplier = ComposeUiNode.Companion.getApplyOnDeactivatedNodeAssertion();
            NodeUpdater.reconcile(composer, keyHashApplier);
            Function2 setModifier = ComposeUiNode.Companion.getSetModifier();
            NodeUpdater.set(composer, setModifier, materialized);

            String s = this$0.getContext().getString(R.string.predefined_routes);
            Texts.text(s, null, ThemeHelperKt.colorAttribute(R.attr.primaryTextColor, composer, 0), TextUnitKt.getSp(20), FontWeight.Companion.getBold(), 0L, null, null, 0L, 0, false, 0, 0, null, 131026, composer, 0, 0);
            String routeslimittext = this$0.getContext().getString(R.string.routes_requires_premium_msg);
            Texts.text(routeslimittext, null, ThemeHelperKt.colorAttribute(R.attr.primaryTextColor, composer, 0), TextUnitKt.getSp(18), null, 0L, null, null, 0L, 0, false, 0, 0, null, 131058, composer, 0, 0);

            MeasurePolicy measurePolicy2 = RowKt.rowMeasurePolicy(SpacedArrangement.spacedBy(8.0f), Alignment.Companion.getTop(), composer, 6);
            int rowKeyHash = Long.hashCode(composer.getCompositeKeyHashCode());
            CompositionLocalMap rowLocals = composer.getCurrentCompositionLocalMap();
            Modifier rowModifier = ComposedModifierKt.materializeModifier(composer, fillWidth);
            composer.startReusableNode();
            if (composer.getInserting()) {
                composer.createNode(constructor);
            } else {
                composer.useNode();
            }
            NodeUpdater.set(composer, setMeasurePolicy, measurePolicy2);
            NodeUpdater.set(composer, setLocals, rowLocals);
            ComposeShortcuts.setKeyHash(rowKeyHash, composer, setKeyHash, composer, keyHashApplier);
            NodeUpdater.set(composer, setModifier, rowModifier);

            // The OK action is rebuilt whenever onDismiss changes, so it always dismisses through
            // the current callback.
            boolean dismissChanged = composer.changed($onDismiss);
            Object okAction = composer.rememberedValue();
            Object emptySlot = Composer.Companion.getEmpty();
            if (dismissChanged || okAction == emptySlot) {
                okAction = new ActionInvoker(5, $onDismiss);
                composer.updateRememberedValue(okAction);
            }
            Function0 onOk = (Function0) okAction;
            ButtonDefaults buttonDefaults = ButtonDefaults.INSTANCE;
            long transparent = ColorConstants.transparent;
            // Transparent container with the brand colour for content. The label comes from the
            // remembered composable built on NavigationContent.
            ButtonKt.TextButton(onOk, null, false, null, ButtonColorFactory.textButtonColors(transparent, ColorResources_androidKt.colorResource(R.color.map_branding_primary, composer, 0), composer, 12), null, null, null, null, (Function3) ComposableLambdaKt.rememberComposableLambda(-1161459131, true, new NavigationContent(this$0, 1), composer, 54), composer, 805306368, 494);

            // The premium action depends on both this view and onDismiss, and is rebuilt if either
            // changes.
            boolean changed = composer.changedInstance(this$0) | composer.changed($onDismiss);
            Object it = composer.rememberedValue();
            if (changed || it == emptySlot) {
                it = new NavigationStateAction(19, this$0, $onDismiss);
                composer.updateRememberedValue(it);
            }
            ButtonKt.TextButton((Function0) it, null, false, null, ButtonColorFactory.textButtonColors(transparent, ColorResources_androidKt.colorResource(R.color.map_branding_primary, composer, 0), composer, 12), null, null, null, null, (Function3) ComposableLambdaKt.rememberComposableLambda(-1214257554, true, new NavigationContent(this$0, 2), composer, 54), composer, 805306368, 494);

            composer.endNode();
            composer.endNode();
        } else {
            composer.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }

    /**
     * OK button action. It only runs the dismiss callback.
     */
    private static final Unit PredefinedRoutesDialog$lambda$0$0$0$0$0(Function0 $onDismiss) {
        $onDismiss.invoke();
        return Unit.INSTANCE;
    }

    /**
     * OK button label, drawn at 18 sp in the button's content colour.
     */
    private static final Unit PredefinedRoutesDialog$lambda$0$0$0$1(LeftNavigation this$0, RowScope $this$TextButton, Composer composer, int $changed) {
        if (composer.shouldExecute(($changed & 17) != 16, $changed & 1)) {
            String s = this$0.getContext().getString(R.string.ok);
            Texts.text(s, null, 0L, TextUnitKt.getSp(18), null, 0L, null, null, 0L, 0, false, 0, 0, null, 131062, composer, 0, 0);
        } else {
            composer.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }

    /**
     * Opens premium tag creation first and then dismisses. If no listener is set, getNavListener
     * throws before onDismiss runs.
     */
    private static final Unit PredefinedRoutesDialog$lambda$0$0$0$2$0(LeftNavigation this$0, Function0 $onDismiss) {
        this$0.getNavListener().openCreatePremiumTag();
        $onDismiss.invoke();
        return Unit.INSTANCE;
    }

    /**
     * Label for the premium tags button, using the same styling as the OK label.
     */
    private static final Unit PredefinedRoutesDialog$lambda$0$0$0$3(LeftNavigation this$0, RowScope $this$TextButton, Composer composer, int $changed) {
        if (composer.shouldExecute(($changed & 17) != 16, $changed & 1)) {
            String s = this$0.getContext().getString(R.string.premium_tags);
            Texts.text(s, null, 0L, TextUnitKt.getSp(18), null, 0L, null, null, 0L, 0, false, 0, 0, null, 131062, composer, 0, 0);
        } else {
            composer.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }

    /**
     * Restart entry for PredefinedRoutesDialog. It reuses the same dismiss callback.
     */
    private static final Unit PredefinedRoutesDialog$lambda$1(LeftNavigation this$0, Function0 $onDismiss, int $$changed, Composer $composer, int $$changed2) {
        this$0.PredefinedRoutesDialog($onDismiss, $composer, RecomposeScopeImplKt.updateChangedFlags($$changed | 1));
        return Unit.INSTANCE;
    }

    /**
     * Public static bridges from here on each forward their arguments unchanged to one private
     * body in this class.
     */
    public static Unit restartProfileView(LeftNavigation navigation, int changed, Composer composer, int changed2) {
        return ProfileView$lambda$4(navigation, changed, composer, changed2);
    }

    public static Unit onSettingsClick(LeftNavigation navigation) {
        return lambda$0$0$14$0$0$2$2$0(navigation);
    }

    public static Unit onDialogOkClick(Function0 onDismiss) {
        return PredefinedRoutesDialog$lambda$0$0$0$0$0(onDismiss);
    }

    public static Unit menuItemsContent(LeftNavigation navigation, Context context, MutableState reportVisible, LazyItemScope scope, Composer composer, int changed) {
        return lambda$0$0$14$0$0$2(navigation, context, reportVisible, scope, composer, changed);
    }

    public static void onUserEvent(MutableState nickName, GBriroto briroto, int message, int description, Object obj) {
        ProfileView$lambda$1$0$0(nickName, briroto, message, description, obj);
    }

    public static Unit restartNavItem(LeftNavigation navigation, String text, ImageVector icon, Function0 action, int changed, Composer composer, int changed2) {
        return NavItem$lambda$3(navigation, text, icon, action, changed, composer, changed2);
    }

    public static Unit hideRoutesDialog(MutableState reportVisible) {
        return lambda$0$0$14$1$0(reportVisible);
    }

    public static Unit onNavItemClick(Function0 action) {
        return NavItem$lambda$1$0(action);
    }

    public static Unit ticketItemContent(SnapshotStateList tickets, LeftNavigation navigation, LazyItemScope scope, int index, Composer composer, int changed) {
        return lambda$0$0$14$0$0$1(tickets, navigation, scope, index, composer, changed);
    }

    public static Unit okButtonContent(LeftNavigation navigation, RowScope scope, Composer composer, int changed) {
        return PredefinedRoutesDialog$lambda$0$0$0$1(navigation, scope, composer, changed);
    }

    public static Unit onProfileClick(LeftNavigation navigation) {
        return ProfileView$lambda$2$1$0(navigation);
    }

    public static Unit premiumTagsButtonContent(LeftNavigation navigation, RowScope scope, Composer composer, int changed) {
        return PredefinedRoutesDialog$lambda$0$0$0$3(navigation, scope, composer, changed);
    }

    /**
     * Entry to the root composable body.
     */
    public static Unit rootContent(LeftNavigation navigation, Composer composer, int changed) {
        return _init_$lambda$0$0(navigation, composer, changed);
    }

    public static Unit profileItemContent(LeftNavigation navigation, LazyItemScope scope, Composer composer, int changed) {
        return lambda$0$0$14$0$0$0(navigation, scope, composer, changed);
    }

    public static Unit noOp() {
        return lambda$0$0$13$0();
    }

    public static Unit toggleSandboxColor(MutableState state) {
        return lambda$0$0$14$2$0(state);
    }

    public static Unit onPremiumTagsClick(LeftNavigation navigation, Function0 onDismiss) {
        return PredefinedRoutesDialog$lambda$0$0$0$2$0(navigation, onDismiss);
    }

    public static Unit restartPredefinedRoutesDialog(LeftNavigation navigation, Function0 onDismiss, int changed, Composer composer, int changed2) {
        return PredefinedRoutesDialog$lambda$1(navigation, onDismiss, changed, composer, changed2);
    }

    public static Unit onManageRoutesClick(LeftNavigation navigation, MutableState reportVisible) {
        return lambda$0$0$14$0$0$2$1$0(navigation, reportVisible);
    }

    /**
     * Entry to the ticket listener body, which reloads the list on matching description bits.
     */
    public static void onBrirotoEvent(SnapshotStateList tickets, GBriroto briroto, int message, int description, Object obj) {
        lambda$0$0$11$0$0(tickets, briroto, message, description, obj);
    }

    public static DisposableEffectResult nicknameEffect(GUser user, MutableState nickName, DisposableEffectScope scope) {
        return ProfileView$lambda$1$0(user, nickName, scope);
    }

    /**
     * Entry to the active-ticket effect body. Disposing its result removes the listener again.
     */
    public static DisposableEffectResult activeTicketsEffect(SnapshotStateList tickets, DisposableEffectScope scope) {
        return lambda$0$0$11$0(tickets, scope);
    }

    public static Unit onTicketClick(LeftNavigation navigation, SnapshotStateList tickets, int index) {
        return lambda$0$0$14$0$0$1$0$0(navigation, tickets, index);
    }

    public static Unit predefinedRoutesDialogContent(LeftNavigation navigation, Function0 onDismiss, Composer composer, int changed) {
        return PredefinedRoutesDialog$lambda$0(navigation, onDismiss, composer, changed);
    }

    public static Unit onOrientationChanged(MutableState orientation, int value) {
        return lambda$0$0$3$0(orientation, value);
    }

    public static Unit onHistoryClick(LeftNavigation navigation) {
        return lambda$0$0$14$0$0$2$0$0(navigation);
    }

    public static Unit listContent(SnapshotStateList tickets, LeftNavigation navigation, Context context, MutableState reportVisible, LazyListScope scope) {
        return lambda$0$0$14$0$0(tickets, navigation, context, reportVisible, scope);
    }

    /**
     * Header showing the current user's avatar, the nickname or a hint when it is empty, and a
     * divider. The nickname is kept in remembered state that the user listener updates.
     */
    public final void ProfileView(Composer composer, int i) {
        composer.startRestartGroup(-2060569896);
        int changedFlags;
        // When the caller gave no change bits for this view, the composer decides: 4 means
        // changed, 2 means unchanged.
        if ((i & 6) == 0) {
            changedFlags = (composer.changedInstance(this) ? 4 : 2) | i;
        } else {
            changedFlags = i;
        }

        if (composer.shouldExecute((changedFlags & 3) != 2, changedFlags & 1)) {
            GUser brirotoUser = G.get().getBriroto().getUserManager().getSelf();
            Object it = composer.rememberedValue();
            Object emptySlot = Composer.Companion.getEmpty();
            if (it == emptySlot) {
                // The state is seeded from getNickname only when first remembered. After that,
                // only the listener's events update it.
                it = SnapshotStateKt.mutableStateOf(brirotoUser.getNickname(), SnapshotStateKt.structuralEqualityPolicy());
                composer.updateRememberedValue(it);
            }

            MutableState nickName = (MutableState) it;
            boolean changed = composer.changedInstance(brirotoUser);

            Object it2 = composer.rememberedValue();
            if (changed || it2 == emptySlot) {
                it2 = new NicknameEffect(brirotoUser, nickName, 1);
                composer.updateRememberedValue(it2);
            }

            // Keyed on brirotoUser, so the listener is re-registered if getSelf returns a
            // different user object.
            EffectsKt.DisposableEffect(brirotoUser, (Function1) it2, composer, 0);

            Arrangement.HorizontalOrVertical spacing = SpacedArrangement.spacedBy(12.0f);
            composer.startReplaceGroup(-227725925);
            boolean nicknameEmpty = Helpers.isEmpty((String) nickName.getValue());

            Modifier baseModifier = Modifier.Companion;
            Modifier modifier;

            // Only an empty nickname makes the header clickable with a ripple. Once a nickname
            // exists the header ignores taps.
            if (nicknameEmpty) {
                composer.startReplaceGroup(-1297470124);

                Object it3 = composer.rememberedValue();
                MutableInteractionSource interactionSource = (MutableInteractionSource) (it3 == emptySlot ? ComposeShortcuts.rememberInteractions(composer) : it3);

                Indication indication = Ripples.ripple(7);
                boolean changed3 = composer.changedInstance(this);
                Object it4 = composer.rememberedValue();
                if (changed3 || it4 == emptySlot) {
                    it4 = new NavigationAction(this, 0);
                    composer.updateRememberedValue(it4);
                }

                modifier = ClickModifiers.clickableWithIndication(baseModifier, interactionSource, indication, false, null, (Function0) it4, 28);
                composer.endReplaceGroup();
            } else {
                composer.startReplaceGroup(-1297464592);
                composer.endReplaceGroup();
                modifier = baseModifier;
            }
            composer.endReplaceGroup();

            MeasurePolicy measurePolicy = ColumnKt.columnMeasurePolicy(spacing, Alignment.Companion.getStart(), composer, 6);

            int currentCompositeKeyHash = Long.hashCode(composer.getCompositeKeyHashCode());
            CompositionLocalMap locals = composer.getCurrentCompositionLocalMap();
            Modifier materializedModifier = ComposedModifierKt.materializeModifier(composer, modifier);
            ComposeUiNode.Companion.getClass();
            Function0 nodeFactory = ComposeUiNode.Companion.getConstructor();
            composer.startReusableNode();

            if (composer.getInserting()) {
                composer.createNode(nodeFactory);
            } else {
                composer.useNode();
            }

            NodeUpdater.set(composer, ComposeUiNode.Companion.getSetMeasurePolicy(), measurePolicy);
            NodeUpdater.set(composer, ComposeUiNode.Companion.getSetResolvedCompositionLocals(), locals);
            Integer keyHash = currentCompositeKeyHash;
            NodeUpdater.set(composer, ComposeUiNode.Companion.getSetCompositeKeyHash(), keyHash);
            NodeUpdater.reconcile(composer, ComposeUiNode.Companion.getApplyOnDeactivatedNodeAssertion());
            NodeUpdater.set(composer, ComposeUiNode.Companion.getSetModifier(), materializedModifier);

            BrirotoAvatarViewKt.BrirotoAvatarView(brirotoUser, composer, 0);

            String initWithNickname;
            // The hint resource is shown in place of an empty nickname.
            if (!Helpers.isEmpty((String) nickName.getValue())) {
                initWithNickname = (String) nickName.getValue();
            } else {
                initWithNickname = getContext().getString(R.string.banner_nickname_hint_text);
            }

            Texts.text(initWithNickname, null, ThemeHelperKt.colorAttribute(R.attr.primaryTextColor, composer, 0), TextUnitKt.getSp(20), FontWeight.Companion.getMedium(), 0L, null, null, 0L, 0, false, 0, 0, null, 131026, composer, 0, 0);

            long color = ThemeHelperKt.colorAttribute(R.attr.backgroundAccentColor, composer, 0);

            // A 2 dp divider in backgroundAccentColor, padded 24 dp on one axis, closes the
            // header.
            LayoutModifiers.verticalDivider(LayoutModifiers.paddingSymmetric(baseModifier, 0.0f, 24.0f), 2.0f, color, composer, 54, 0);

            composer.endNode();
        } else {
            composer.skipToGroupEnd();
        }

        ScopeUpdateScope scope = composer.endRestartGroup();
        if (scope != null) {
            // Registers a restart so this header can recompose on its own when the state it reads
            // changes.
            scope.updateScope(new ProfileRestart(this, i, 3));
        }
    }

    /**
     * One menu row: a 36 dp vector icon and a label that takes the remaining width. The whole row
     * is clickable with a ripple and runs the given action.
     */
    public final void NavItem(String text, ImageVector icon, Function0 action, Composer composer, int i) {
        composer.startRestartGroup(248441247);

        int changedFlags;
        if ((i & 6) == 0) {
            changedFlags = (composer.changed(text) ? 4 : 2) | i;
        } else {
            changedFlags = i;
        }

        // Each argument takes its own pair of flag bits: text uses 4/2, icon uses 32/16 and action
        // uses 256/128. Each pair is filled only when the caller left it unset.
        if ((i & 0x30) == 0) {
            changedFlags |= composer.changed(icon) ? 32 : 16;
        }

        if ((i & 0x180) == 0) {
            changedFlags |= composer.changedInstance(action) ? 256 : 128;
        }

        // The row is redrawn unless every argument reports unchanged and bit 1 is clear.
        if (composer.shouldExecute((changedFlags & 0x93) != 146, changedFlags & 1)) {
            Alignment.Vertical vertical = Alignment.Companion.getCenterVertically();
            Object it = composer.rememberedValue();
            Object emptySlot = Composer.Companion.getEmpty();
            MutableInteractionSource interactionSource = (MutableInteractionSource) (it == emptySlot ? ComposeShortcuts.rememberInteractions(composer) : it);
            Indication indication = Ripples.ripple(7);
            // True only when the action's bits report changed, meaning the value 256. Then the
            // remembered invoker is rebuilt around the new action.
            boolean changed = (changedFlags & 0x380) == 0x100;

            Object it2 = composer.rememberedValue();
            if (changed || it2 == emptySlot) {
                it2 = new ActionInvoker(6, action);
                composer.updateRememberedValue(it2);
            }

            Function0 function0 = (Function0) it2;
            Modifier baseModifier = Modifier.Companion;

            Modifier clickable = ClickModifiers.clickableWithIndication(baseModifier, interactionSource, indication, false, null, function0, 28);

            MeasurePolicy measurePolicy = RowKt.rowMeasurePolicy(Arrangement.INSTANCE.getStart(), vertical, composer, 48);
            int currentCompositeKeyHash = Long.hashCode(composer.getCompositeKeyHashCode());
            CompositionLocalMap locals = composer.getCurrentCompositionLocalMap();
            Modifier modifier = ComposedModifierKt.materializeModifier(composer, clickable);

            ComposeUiNode.Companion.getClass();
            Function0 nodeFactory = ComposeUiNode.Companion.getConstructor();
            composer.startReusableNode();

            if (composer.getInserting()) {
                composer.createNode(nodeFactory);
            } else {
                composer.useNode();
            }

            NodeUpdater.set(composer, ComposeUiNode.Companion.getSetMeasurePolicy(), measurePolicy);
            NodeUpdater.set(composer, ComposeUiNode.Companion.getSetResolvedCompositionLocals(), locals);
            Integer keyHash = currentCompositeKeyHash;
            NodeUpdater.set(composer, ComposeUiNode.Companion.getSetCompositeKeyHash(), keyHash);
            NodeUpdater.reconcile(composer, ComposeUiNode.Companion.getApplyOnDeactivatedNodeAssertion());
            NodeUpdater.set(composer, ComposeUiNode.Companion.getSetModifier(), modifier);

            Modifier bottomPadding = LayoutModifiers.paddingSides(baseModifier, 0.0f, 12.0f, 12.0f, 12.0f);
            Modifier iconModifier = SizeModifiers.size(bottomPadding, 36.0f);

            long iconColor = ThemeHelperKt.colorAttribute(R.attr.primaryTextColor, composer, 0);

            // Shifts the text and icon change bits into the positions vectorIcon expects for its
            // first two parameters, and marks the modifier as static.
            IconWidgets.vectorIcon(icon, text, iconModifier, iconColor, composer, (changedFlags >> 3 & 0xE) | 0x180 | (changedFlags << 3 & 0x70), 0);

            long fontSize = TextUnitKt.getSp(20);
            FontWeight fontWeight = FontWeight.Companion.getMedium();

            long textColor = ThemeHelperKt.colorAttribute(R.attr.secondaryTextColor, composer, 0);

            Texts.text(text, new LayoutWeightElement(1.0f, true), textColor, fontSize, fontWeight, 0L, null, null, 0L, 0, false, 0, 0, null, 131024, composer, 0, 0);

            composer.endNode();
        } else {
            composer.skipToGroupEnd();
        }

        ScopeUpdateScope scope = composer.endRestartGroup();
        if (scope != null) {
            scope.updateScope(new NavItemRestart(this, text, icon, action, i, 1));
        }
    }

    /**
     * Shows a platform dialog whose dismiss request and content both use function0. The caller
     * owns the visibility flag and must stop calling this to hide it.
     */
    public final void PredefinedRoutesDialog(Function0 function0, Composer composer, int i) {
        composer.startRestartGroup(-1177932474);
        int changedFlags;
        if ((i & 6) == 0) {
            changedFlags = (composer.changedInstance(function0) ? 4 : 2) | i;
        } else {
            changedFlags = i;
        }

        if ((i & 0x30) == 0) {
            changedFlags |= composer.changedInstance(this) ? 32 : 16;
        }

        if (composer.shouldExecute((changedFlags & 0x13) != 18, changedFlags & 1)) {
            // Only the dismiss callback's change bits are passed on, together with the static
            // marker for the content lambda.
            AndroidDialog_androidKt.Dialog(function0, null, (Function2) ComposableLambdaKt.rememberComposableLambda(-1813284017, true, new RoutesDialogContent(9, this, function0), composer, 54), composer, (changedFlags & 0xE) | 0x180, 2);
        } else {
            composer.skipToGroupEnd();
        }

        ScopeUpdateScope scope = composer.endRestartGroup();
        if (scope != null) {
            // Registers a restart so the dialog recomposes with the same dismiss callback.
            scope.updateScope(new DialogRestart(i, 10, this, function0));
        }
    }

    public final LeftNavigationListener getNavListener() {
        LeftNavigationListener navListener = this.navListener;
        if (navListener != null) {
            return navListener;
        }
        // Throws an UninitializedPropertyAccessException naming navListener when it is unset. The
        // throw null after it is never reached.
        Intrinsics.throwUninitializedPropertyAccessException("navListener");
        throw null;
    }

    /**
     * Reading this inside composition subscribes the reader, so setOnboarding recomposes the menu
     * and gates the click handlers.
     */
    public final boolean isOnboarding() {
        return (Boolean) this.isOnboarding$delegate.getValue();
    }

    /**
     * Read by the root content, where it is combined with the orientation check for the footer.
     */
    public final boolean isSandbox() {
        return (Boolean) this.isSandbox$delegate.getValue();
    }

    public final void setNavListener(LeftNavigationListener leftNavigationListener) {
        // The getClass call throws a NullPointerException for a null listener, so a cleared
        // listener can never be stored.
        leftNavigationListener.getClass();
        this.navListener = leftNavigationListener;
    }

    /**
     * Writes snapshot state. An equal value causes no recomposition.
     */
    public final void setOnboarding(boolean onboarding) {
        this.isOnboarding$delegate.setValue(onboarding);
    }

    /**
     * Turning sandbox on shows the footer only while the orientation value is 1.
     */
    public final void setSandbox(boolean sandbox) {
        this.isSandbox$delegate.setValue(sandbox);
    }
}
