package com.briroto.android.briroto.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.compose.runtime.d;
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

import unnamed.Action;
import unnamed.ActionInvoker;
import unnamed.ActiveTicketsEffect;
import unnamed.Alignments;
import unnamed.AndroidLocals;
import unnamed.Arrangements;
import unnamed.BoxAlignment;
import unnamed.BoxPolicy;
import unnamed.BoxScopes;
import unnamed.Boxes;
import unnamed.ButtonColorFactory;
import unnamed.ButtonDefaultsHolder;
import unnamed.ButtonRowScope;
import unnamed.ClickIndication;
import unnamed.ClickInteractions;
import unnamed.ClickModifiers;
import unnamed.ColorConstants;
import unnamed.ColorResources;
import unnamed.ColumnPolicy;
import unnamed.Columns;
import unnamed.ComposableBlock;
import unnamed.ComposableLambdas;
import unnamed.ComposeRuntimeHelpers;
import unnamed.ComposeShortcuts;
import unnamed.ComposeUtils;
import unnamed.ComposeWidgets;
import unnamed.ComposerApi;
import unnamed.ComposerState;
import unnamed.ConstructorMarker;
import unnamed.CornerShapes;
import unnamed.DialogRestart;
import unnamed.DisposeHandle;
import unnamed.DisposeScope;
import unnamed.Effects;
import unnamed.EmptyModifier;
import unnamed.EmptySlot;
import unnamed.FillModifier;
import unnamed.HistoryIconCache;
import unnamed.IconWidgets;
import unnamed.ItemScope;
import unnamed.KeyHashApplier;
import unnamed.LayoutModifiers;
import unnamed.ListScope;
import unnamed.LocalsMap;
import unnamed.MaterialWidgets;
import unnamed.MenuItemsContent;
import unnamed.MutableValue;
import unnamed.NavItemRestart;
import unnamed.NavListContent;
import unnamed.NavigationAction;
import unnamed.NavigationContent;
import unnamed.NavigationStateAction;
import unnamed.NicknameEffect;
import unnamed.NicknameListener;
import unnamed.NoOpAction;
import unnamed.NodeConstructor;
import unnamed.NodeProperty;
import unnamed.NodeUpdater;
import unnamed.OrientationCallback;
import unnamed.ProfileRestart;
import unnamed.ResourceStrings;
import unnamed.RestartScope;
import unnamed.Ripples;
import unnamed.RouteIconCache;
import unnamed.RoutesDialogContent;
import unnamed.RowPolicy;
import unnamed.Rows;
import unnamed.ShapesAndIcons;
import unnamed.SizeModifiers;
import unnamed.SlotConstants;
import unnamed.SolidBrush;
import unnamed.SpacedAlignment;
import unnamed.SpacedArrangement;
import unnamed.StateToggle;
import unnamed.StringTools;
import unnamed.TextUnits;
import unnamed.TextWeight;
import unnamed.Texts;
import unnamed.TicketAction;
import unnamed.TicketItemContent;
import unnamed.TicketsListener;
import unnamed.UiModifier;
import unnamed.UiNode;
import unnamed.UiNodeCompanion;
import unnamed.UiShape;
import unnamed.UnitValue;
import unnamed.ValueCallback;
import unnamed.VectorBuilder;
import unnamed.VectorDefaults;
import unnamed.VectorIcon;
import unnamed.VectorPathBuilder;
import unnamed.VerticalAlignment;
import unnamed.WeightModifier;

/**
 * Side navigation panel hosting one ComposeView. It shows the profile header, at most two tickets,
 * and the history, routes and settings entries. A sandbox footer is added when the sandbox flag is
 * set.
 */
public final class LeftNavigation extends FrameLayout {
    /**
     * Must be set through setNavListener before any menu, ticket or dialog click; getNavListener
     * throws while it is null.
     */
    public LeftNavigationListener navListener;

    /**
     * Both flags start false and are read while composing. Onboarding also turns off the history,
     * routes and settings actions.
     */
    private final MutableValue isOnboarding$delegate;
    private final MutableValue isSandbox$delegate;

    public interface LeftNavigationListener {
        void modifyTicket(GTicket ticket);
        void openCreatePremiumTag();
        void openHistory();
        void openManageRoutes();
        void openSettings();
    }

    public LeftNavigation(Context context) {
        // Mask 2 marks attrs as defaulted, so this passes a null AttributeSet.
        this(context, null, 2, null);
    }

    public LeftNavigation(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.isOnboarding$delegate = d.h(false);
        this.isSandbox$delegate = d.h(false);

        ComposeView composeView = new ComposeView(context, null, 6, 0);
        RootContent content = new RootContent(14, this);
        // All panel content is drawn by rootContent. UI state lives in remembered slots, not in
        // view fields.
        composeView.setContent(new ComposableBlock(1634753670, content, true));

        this.addView(composeView);
    }

    public LeftNavigation(Context context, AttributeSet attrs, int mask, ConstructorMarker marker) {
        // Only bit 2 of the mask is checked; when it is set, attrs is replaced by null whatever
        // was passed.
        this(context, (mask & 2) != 0 ? null : attrs);
    }

    /**
     * Root content. Each rememberedValue read takes the next slot, so every remember here must run
     * in the same order on every pass. Conditional content sits inside its own replace group.
     */
    private static final UnitValue _init_$lambda$0$0(LeftNavigation this$0, ComposerApi composer, int $changed) {
        ComposerState $composer = (ComposerState) composer;
        // The body is skipped only when the low two bits of $changed equal 2 (bit 0 clear, bit 1
        // set).
        boolean shouldExecute = $composer.shouldExecute($changed & 1, ($changed & 3) != 2);
        UnitValue unit = UnitValue.INSTANCE;
        if (shouldExecute) {
            Context context = (Context) $composer.consume(AndroidLocals.localContext);

            Object it = $composer.rememberedValue();
            EmptySlot empty = SlotConstants.empty;
            if (it == empty) {
                // Orientation state starts at 1. The sandbox footer is drawn only while it equals
                // 1, and the orientation callback overwrites it.
                it = d.h(1);
                $composer.updateRememberedValue(it);
            }
            MutableValue isPortrait = (MutableValue) it;
            Object onOrientation = $composer.rememberedValue();
            if (onOrientation == empty) {
                onOrientation = new OrientationCallback(isPortrait, 6);
                $composer.updateRememberedValue(onOrientation);
            }
            DeviceOrientationListenerKt.DeviceOrientationListener(context, (ValueCallback) onOrientation, $composer, 48);

            Object it2 = $composer.rememberedValue();
            if (it2 == empty) {
                // Starts true, which picks the blue footer text colour; each footer tap flips it.
                it2 = d.h(true);
                $composer.updateRememberedValue(it2);
            }
            MutableValue userResolved = (MutableValue) it2;
            Object it3 = $composer.rememberedValue();
            if (it3 == empty) {
                // Visibility of the predefined routes dialog; it starts hidden.
                it3 = d.h(false);
                $composer.updateRememberedValue(it3);
            }
            MutableValue reportVisible = (MutableValue) it3;

            Object it4 = $composer.rememberedValue();
            if (it4 == empty) {
                // Tickets shown in the list, at most two. The effect below fills and refills it.
                it4 = new SnapshotStateList<>();
                $composer.updateRememberedValue(it4);
            }
            SnapshotStateList animationHasPlayedState = (SnapshotStateList) it4;
            Object ticketsEffect = $composer.rememberedValue();
            if (ticketsEffect == empty) {
                ticketsEffect = new ActiveTicketsEffect(animationHasPlayedState, 1);
                $composer.updateRememberedValue(ticketsEffect);
            }
            // Keyed on the constant unit, so the ticket listener is added once on entering
            // composition and removed on leaving.
            Effects.disposableEffect(unit, (ValueCallback) ticketsEffect, $composer);

            UiModifier background = ComposeWidgets.background(SizeModifiers.fillMaxSize, ThemeHelperKt.colorAttribute(R.attr.backgroundCardColor, $composer, 0), ShapesAndIcons.rectangle);
            Object it6 = $composer.rememberedValue();
            ClickInteractions interactions = (ClickInteractions) (it6 == empty ? ComposeShortcuts.rememberInteractions($composer) : it6);
            Object noOp = $composer.rememberedValue();
            if (noOp == empty) {
                // The panel background gets a click action that does nothing.
                noOp = new NoOpAction(28);
                $composer.updateRememberedValue(noOp);
            }
            UiModifier boxModifier = LayoutModifiers.paddingSymmetric(ClickModifiers.clickableWithIndication(background, interactions, null, false, null, (Action) noOp, 28), 16.0f, 8.0f);
            BoxPolicy boxPolicy = Boxes.boxMeasurePolicy(Alignments.topStart, false);
            int currentCompositeKeyHash = Long.hashCode($composer.compoundKeyHash);
            LocalsMap locals = $composer.currentLocals();
            UiModifier materialized = ComposeRuntimeHelpers.materializeModifier($composer, boxModifier);
            UiNode.companion.getClass();
            NodeConstructor constructor = UiNodeCompanion.constructor;
            // Node setup runs in a fixed order: start, create or reuse, then measure policy,
            // locals, key hash and modifier. The end(true) below closes this box.
            $composer.startReusableNode();
            if ($composer.inserting) {
                $composer.createNode(constructor);
            } else {
                $composer.useNode();
            }
            NodeProperty setMeasurePolicy = UiNodeCompanion.setMeasurePolicy;
            NodeUpdater.set($composer, setMeasurePolicy, boxPolicy);
            NodeProperty setLocals = UiNodeCompanion.setLocals;
            NodeUpdater.set($composer, setLocals, locals);
            Integer keyHash = currentCompositeKeyHash;
            NodeProperty setKeyHash = UiNodeCompanion.setKeyHash;
            NodeUpdater.set($composer, setKeyHash, keyHash);
            KeyHashApplier keyHashApplier = UiNodeCompanion.keyHashApplier;
            NodeUpdater.applyKeyHash($composer, keyHashApplier);
            NodeProperty setModifier = UiNodeCompanion.setModifier;
            NodeUpdater.set($composer, setModifier, materialized);

            // Rebuilt when the view or context instance changes, because the list content captures
            // both.
            boolean changed = $composer.changedInstance(this$0) | $composer.changedInstance(context);
            Object listContent = $composer.rememberedValue();
            if (changed || listContent == empty) {
                listContent = new NavListContent(animationHasPlayedState, this$0, context, reportVisible, 8);
                $composer.updateRememberedValue(listContent);
            }
            ComposeWidgets.lazyColumn(null, null, null, null, null, null, false, null, (ValueCallback) listContent, $composer, 0, 511);

            // The else branch opens and closes an empty group, so the group layout matches in both
            // states.
            if (lambda$0$0$8(reportVisible)) {
                $composer.startReplaceGroup(-1884833653);
                Object onDismiss = $composer.rememberedValue();
                if (onDismiss == empty) {
                    onDismiss = new StateToggle(reportVisible, 8);
                    $composer.updateRememberedValue(onDismiss);
                }
                this$0.PredefinedRoutesDialog((Action) onDismiss, $composer, 6);
                $composer.end(false);
            } else {
                $composer.startReplaceGroup(-1884719294);
                $composer.end(false);
            }

            // The footer appears only in sandbox mode and while the orientation value equals 1.
            if (this$0.isSandbox() && lambda$0$0$1(isPortrait) == 1) {
                $composer.startReplaceGroup(-1884557877);
                long textColor = ThemeHelperKt.colorAttribute(R.attr.blueTextColor, $composer, 0);
                // After a tap sets userResolved to false, the footer text uses the app bar
                // background colour instead.
                if (!lambda$0$0$5(userResolved)) {
                    $composer.startReplaceGroup(-1884501891);
                    textColor = ThemeHelperKt.colorAttribute(R.attr.appBarBackgroundColor, $composer, 0);
                    $composer.end(false);
                } else {
                    $composer.startReplaceGroup(-1884374078);
                    $composer.end(false);
                }

                BoxAlignment align = Alignments.bottomCenter;
                UiModifier modifierColumn = BoxScopes.instance.align(align);
                Object onToggle = $composer.rememberedValue();
                if (onToggle == empty) {
                    onToggle = new StateToggle(userResolved, 9);
                    $composer.updateRememberedValue(onToggle);
                }
                UiModifier columnModifier = ClickModifiers.clickable(modifierColumn, false, null, (Action) onToggle, 15);
                ColumnPolicy columnPolicy = Columns.columnMeasurePolicy(Arrangements.top, Alignments.start, $composer, 0);
                int columnKeyHash = Long.hashCode($composer.compoundKeyHash);
                LocalsMap columnLocals = $composer.currentLocals();
                UiModifier columnMaterialized = ComposeRuntimeHelpers.materializeModifier($composer, columnModifier);
                $composer.startReusableNode();
                if ($composer.inserting) {
                    $composer.createNode(constructor);
                } else {
                    $composer.useNode();
                }
                NodeUpdater.set($composer, setMeasurePolicy, columnPolicy);
                NodeUpdater.set($composer, setLocals, columnLocals);
                ComposeShortcuts.setKeyHash(columnKeyHash, $composer, setKeyHash, $composer, keyHashApplier);
                NodeUpdater.set($composer, setModifier, columnMaterialized);

                VerticalAlignment vertical = Alignments.centerVertically;
                RowPolicy rowPolicy = Rows.rowMeasurePolicy(Arrangements.start, vertical, $composer, 48);
                int rowKeyHash = Long.hashCode($composer.compoundKeyHash);
                LocalsMap rowLocals = $composer.currentLocals();
                EmptyModifier modifier = EmptyModifier.instance;
                UiModifier rowMaterialized = ComposeRuntimeHelpers.materializeModifier($composer, modifier);
                $composer.startReusableNode();
                if ($composer.inserting) {
                    $composer.createNode(constructor);
                } else {
                    $composer.useNode();
                }
                NodeUpdater.set($composer, setMeasurePolicy, rowPolicy);
                NodeUpdater.set($composer, setLocals, rowLocals);
                ComposeShortcuts.setKeyHash(rowKeyHash, $composer, setKeyHash, $composer, keyHashApplier);
                NodeUpdater.set($composer, setModifier, rowMaterialized);

                IconWidgets.painterIcon(
                        MaterialWidgets.painterResource($composer, R.drawable.ic_wrench_and_screwdriver),
                        "",
                        SizeModifiers.size(LayoutModifiers.paddingSides(modifier, 0.0f, 12.0f, 12.0f, 12.0f), 36.0f),
                        textColor,
                        $composer,
                        440
                );

                long fontSize = TextUnits.sp(20);
                TextWeight fontWeight = TextWeight.itemWeight;

                Texts.text("Sandbox Mode", new WeightModifier(1.0f, true), textColor, fontSize, fontWeight, 0L, null, null, 0L, 0, false, 0, 0, null, $composer, 199686, 0, 131024);
                // Closes the icon row; the next two texts go into the column below it.
                $composer.end(true);

                String aboutVersionString = G.getStr(R.string.about_version_1s_2d, G._buildVersionName, G._buildVersionCode);

                Texts.text(aboutVersionString, null, textColor, TextUnits.sp(14), null, 0L, null, null, 0L, 0, false, 0, 0, null, $composer, 3072, 0, 131058);

                // convertBuildNumberToDate returns an empty string on bad input, leaving just
                // "Built on ".
                Texts.text(ComposeShortcuts.concat("Built on ", this$0.convertBuildNumberToDate(G._buildVersionCode)), null, textColor, TextUnits.sp(14), null, 0L, null, null, 0L, 0, false, 0, 0, null, $composer, 3072, 0, 131058);
                // Closes the footer column, then the sandbox replace group.
                $composer.end(true);
                $composer.end(false);
            } else {
                $composer.startReplaceGroup(-1881983358);
                $composer.end(false);
            }
            // Closes the outer box node opened above.
            $composer.end(true);
            return unit;
        }
        $composer.skipToGroupEnd();
        return unit;
    }

    /**
     * Tickets load at once only if history is already synced; otherwise the first matching history
     * event fills the list. The returned handle removes the listener on dispose.
     */
    private static final DisposeHandle lambda$0$0$11$0(SnapshotStateList $animationHasPlayedState, DisposeScope $this$DisposableEffect) {
        final GBrirotoPrivate briroto = G.get().getBriroto();
        TicketsListener listListener = new TicketsListener($animationHasPlayedState, 1);
        if (briroto.getHistoryManager().isSynced()) {
            lambda$0$0$11$0$loadActiveTickets($animationHasPlayedState);
        }
        briroto.addListener(listListener);
        return new LeftNavigation$lambda$0$0$11$0$$inlined$onDispose$1(briroto, listListener);
    }

    /**
     * The message code and obj are ignored; only the description bits decide whether to reload.
     */
    private static final void lambda$0$0$11$0$0(SnapshotStateList $animationHasPlayedState, GBriroto briroto, int message, int description, Object obj) {
        // Reload the shown tickets when any of the watched history events fire.
        if ((0xf8020 & description) != 0) {
            lambda$0$0$11$0$loadActiveTickets($animationHasPlayedState);
        }
    }

    private static final void lambda$0$0$11$0$loadActiveTickets(SnapshotStateList<GTicket> $animationHasPlayedState) {
        // The list is rebuilt from scratch on each call, so repeated events never duplicate
        // entries.
        $animationHasPlayedState.clear();

        for (GTicket ticket : G.get().getBriroto().getHistoryManager().getTickets()) {
            // Stops at the first inactive ticket, so active tickets listed after an inactive one
            // are never shown.
            if (!ticket.isActive()) {
                break;
            }

            // Caps the list at two. The loop keeps scanning the remaining active tickets but adds
            // none.
            if ($animationHasPlayedState.size() < 2) {
                $animationHasPlayedState.add(ticket);
            }
        }
    }

    /**
     * Click action for the panel background; it does nothing.
     */
    private static final UnitValue lambda$0$0$13$0() {
        return UnitValue.INSTANCE;
    }

    /**
     * Item order is the profile first, then one item per entry in the ticket list, then the menu.
     */
    private static final UnitValue lambda$0$0$14$0$0(SnapshotStateList $animationHasPlayedState, LeftNavigation this$0, Context $context, MutableValue $reportVisible$delegate, ListScope $this$LazyColumn) {
        ListScope.item($this$LazyColumn, new ComposableBlock(-18319477, new NavigationContent(this$0, 0), true));
        ListScope.items($this$LazyColumn, $animationHasPlayedState.size(), new ComposableBlock(-927419806, new TicketItemContent($animationHasPlayedState, this$0, 1), true));
        ListScope.item($this$LazyColumn, new ComposableBlock(-607597260, new MenuItemsContent(1, this$0, $context, $reportVisible$delegate), true));
        return UnitValue.INSTANCE;
    }

    private static final UnitValue lambda$0$0$14$0$0$0(LeftNavigation this$0, ItemScope $this$item, ComposerApi composer, int $changed) {
        ComposerState $composer = (ComposerState) composer;
        // Skips only when ($changed & 0x11) equals 16, meaning bit 0 is clear and bit 4 is set.
        if ($composer.shouldExecute($changed & 1, ($changed & 0x11) != 16)) {
            this$0.ProfileView($composer, 0);
        } else {
            $composer.skipToGroupEnd();
        }
        return UnitValue.INSTANCE;
    }

    private static final UnitValue lambda$0$0$14$0$0$1(SnapshotStateList $optimistic_ticket_state, LeftNavigation this$0, ItemScope $this$itemsIndexed, int index, ComposerApi composer, int $changed) {
        int $this$runFor$iv = $changed;
        // The index change state lives in bits 16 and 32. When the caller supplies neither, 32 is
        // set if the index changed, otherwise 16.
        if (($this$runFor$iv & 48) == 0) {
            $this$runFor$iv |= ((ComposerState) composer).changedInt(index) ? 32 : 16;
        }

        ComposerState $composer = (ComposerState) composer;
        // 145 masks bit 0, 16 and 128; the body is skipped only when the result is 144.
        if ($composer.shouldExecute($this$runFor$iv & 1, ($this$runFor$iv & 145) != 144)) {
            GTicket recipient = (GTicket) $optimistic_ticket_state.get(index);
            // (flags & 0x70) == 32 means the index changed, so the click action is rebuilt for the
            // new position.
            boolean changed = $composer.changedInstance(this$0) | ($this$runFor$iv & 0x70) == 32;
            Object it = $composer.rememberedValue();
            if (changed || it == SlotConstants.empty) {
                it = new TicketAction(this$0, $optimistic_ticket_state, index, 2);
                $composer.updateRememberedValue(it);
            }
            ActiveShareViewKt.ActiveShareView(recipient, (Action) it, $composer, 0);
        } else {
            $composer.skipToGroupEnd();
        }
        return UnitValue.INSTANCE;
    }

    /**
     * Reads the list at click time, so it acts on whatever ticket then sits at this index. Throws
     * if no listener is set.
     */
    private static final UnitValue lambda$0$0$14$0$0$1$0$0(LeftNavigation this$0, SnapshotStateList $optimistic_ticket_state, int index) {
        this$0.getNavListener().modifyTicket((GTicket) $optimistic_ticket_state.get(index));
        return UnitValue.INSTANCE;
    }

    private static final UnitValue lambda$0$0$14$0$0$2(LeftNavigation this$0, Context $context, MutableValue $reportVisible$delegate, ItemScope $this$item, ComposerApi composer, int $changed) {
        ComposerState $composer = (ComposerState) composer;
        if ($composer.shouldExecute($changed & 1, ($changed & 0x11) != 16)) {
            // The demo share card shows only during onboarding.
            if (this$0.isOnboarding()) {
                $composer.startReplaceGroup(-1937732847);
                ActiveShareViewKt.DemoActiveShareView($composer, 0);
                $composer.end(false);
            } else {
                $composer.startReplaceGroup(-1937643474);
                $composer.end(false);
            }

            String history = $context.getString(R.string.auto_history_title);

            // Built on first use and kept in a static field, so later compositions reuse it. The
            // route and settings icons follow the same pattern.
            VectorIcon recipient$iv = HistoryIconCache.icon;
            if (recipient$iv == null) {
                VectorBuilder recipient$iv_builder = new VectorBuilder("Rounded.History", 24.0f, 24.0f, 24.0f, 24.0f, 0L, 0, false, 96);
                int pathFillType = VectorDefaults.defaultFillType;
                SolidBrush recipient$iv_brush = new SolidBrush(ColorConstants.black);
                VectorPathBuilder recipient$iv_path = new VectorPathBuilder(1);
                recipient$iv_path.moveTo(13.26f, 3.0f);
                recipient$iv_path.curveTo(8.17f, 2.86f, 4.0f, 6.95f, 4.0f, 12.0f);
                recipient$iv_path.lineTo(2.21f, 12.0f);
                recipient$iv_path.curveToRelative(-0.45f, 0.0f, -0.67f, 0.54f, -0.35f, 0.85f);
                recipient$iv_path.lineToRelative(2.79f, 2.8f);
                recipient$iv_path.curveToRelative(0.2f, 0.2f, 0.51f, 0.2f, 0.71f, 0.0f);
                recipient$iv_path.lineToRelative(2.79f, -2.8f);
                recipient$iv_path.curveToRelative(0.31f, -0.31f, 0.09f, -0.85f, -0.36f, -0.85f);
                recipient$iv_path.lineTo(6.0f, 12.0f);
                recipient$iv_path.curveToRelative(0.0f, -3.9f, 3.18f, -7.05f, 7.1f, -7.0f);
                recipient$iv_path.curveToRelative(3.72f, 0.05f, 6.85f, 3.18f, 6.9f, 6.9f);
                recipient$iv_path.curveToRelative(0.05f, 3.91f, -3.1f, 7.1f, -7.0f, 7.1f);
                recipient$iv_path.curveToRelative(-1.61f, 0.0f, -3.1f, -0.55f, -4.28f, -1.48f);
                recipient$iv_path.curveToRelative(-0.4f, -0.31f, -0.96f, -0.28f, -1.32f, 0.08f);
                recipient$iv_path.curveToRelative(-0.42f, 0.42f, -0.39f, 1.13f, 0.08f, 1.49f);
                recipient$iv_path.curveTo(9.0f, 20.29f, 10.91f, 21.0f, 13.0f, 21.0f);
                recipient$iv_path.curveToRelative(5.05f, 0.0f, 9.14f, -4.17f, 9.0f, -9.26f);
                recipient$iv_path.curveToRelative(-0.13f, -4.69f, -4.05f, -8.61f, -8.74f, -8.74f);
                recipient$iv_path.close();
                recipient$iv_path.moveTo(12.75f, 8.0f);
                recipient$iv_path.curveToRelative(-0.41f, 0.0f, -0.75f, 0.34f, -0.75f, 0.75f);
                recipient$iv_path.verticalLineToRelative(3.68f);
                recipient$iv_path.curveToRelative(0.0f, 0.35f, 0.19f, 0.68f, 0.49f, 0.86f);
                recipient$iv_path.lineToRelative(3.12f, 1.85f);
                recipient$iv_path.curveToRelative(0.36f, 0.21f, 0.82f, 0.09f, 1.03f, -0.26f);
                recipient$iv_path.curveToRelative(0.21f, -0.36f, 0.09f, -0.82f, -0.26f, -1.03f);
                recipient$iv_path.lineToRelative(-2.88f, -1.71f);
                recipient$iv_path.verticalLineToRelative(-3.4f);
                recipient$iv_path.curveToRelative(0.0f, -0.4f, -0.34f, -0.74f, -0.75f, -0.74f);
                recipient$iv_path.close();
                VectorBuilder.addPath(recipient$iv_builder, recipient$iv_path.nodes, 0, recipient$iv_brush);
                recipient$iv = recipient$iv_builder.build();
                HistoryIconCache.icon = recipient$iv;
            }

            // Each menu action is rebuilt only when the view instance changes.
            boolean historyChanged = $composer.changedInstance(this$0);
            Object navAction = $composer.rememberedValue();
            EmptySlot empty = SlotConstants.empty;
            if (historyChanged || navAction == empty) {
                navAction = new NavigationAction(this$0, 1);
                $composer.updateRememberedValue(navAction);
            }

            this$0.NavItem(history, recipient$iv, (Action) navAction, $composer, 0);

            String managePredefinedRoutes = $context.getString(R.string.manage_predefined_routes);

            VectorIcon route = RouteIconCache.icon;
            if (route == null) {
                VectorBuilder route_builder = new VectorBuilder("Rounded.Route", 24.0f, 24.0f, 24.0f, 24.0f, 0L, 0, false, 96);
                int route_pathFillType = VectorDefaults.defaultFillType;
                SolidBrush route_brush = new SolidBrush(ColorConstants.black);
                VectorPathBuilder route_path = new VectorPathBuilder(1);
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
                VectorBuilder.addPath(route_builder, route_path.nodes, 0, route_brush);
                route = route_builder.build();
                RouteIconCache.icon = route;
            }

            boolean routesChanged = $composer.changedInstance(this$0);
            Object callbackWrapper = $composer.rememberedValue();
            if (routesChanged || callbackWrapper == empty) {
                // Captures reportVisible so the routes entry can open the dialog.
                callbackWrapper = new NavigationStateAction(20, this$0, $reportVisible$delegate);
                $composer.updateRememberedValue(callbackWrapper);
            }

            this$0.NavItem(managePredefinedRoutes, route, (Action) callbackWrapper, $composer, 0);

            String settings = $context.getString(R.string.settings_title);

            VectorIcon settingsIcon = ShapesAndIcons.settingsIcon;
            if (settingsIcon == null) {
                VectorBuilder settingsIcon_builder = new VectorBuilder("Rounded.Settings", 24.0f, 24.0f, 24.0f, 24.0f, 0L, 0, false, 96);
                int settingsIcon_pathFillType = VectorDefaults.defaultFillType;
                SolidBrush settingsIcon_brush = new SolidBrush(ColorConstants.black);
                VectorPathBuilder settingsIcon_path = new VectorPathBuilder(1);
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
                VectorBuilder.addPath(settingsIcon_builder, settingsIcon_path.nodes, 0, settingsIcon_brush);
                settingsIcon = settingsIcon_builder.build();
                ShapesAndIcons.settingsIcon = settingsIcon;
            }

            boolean settingsChanged = $composer.changedInstance(this$0);
            Object navAction1 = $composer.rememberedValue();
            if (settingsChanged || navAction1 == empty) {
                navAction1 = new NavigationAction(this$0, 2);
                $composer.updateRememberedValue(navAction1);
            }

            this$0.NavItem(settings, settingsIcon, (Action) navAction1, $composer, 0);

            // The onboarding tip is drawn under the menu entries.
            if (this$0.isOnboarding()) {
                $composer.startReplaceGroup(-1936664246);

                String tipText = ResourceStrings.get($context, R.string.tip_left_nav_open);
                long color = ColorResources.colorResource(com.briroto.android.coreui.R.color.briroto_white_text, $composer);
                long fontSize = TextUnits.sp(20);
                long backGround = ColorResources.colorResource(R.color.briroto_blue_dark, $composer);
                UiShape shape = ShapesAndIcons.rectangle;

                UiModifier columnModifier3 = LayoutModifiers.padding(ComposeWidgets.background(EmptyModifier.instance, backGround, shape), 10.0f);
                Texts.text(tipText, columnModifier3, color, fontSize, null, 0L, null, null, 0L, 0, false, 0, 0, null, $composer, 3072, 0, 131056);

                $composer.end(false);
            } else {
                $composer.startReplaceGroup(-1936165394);

                $composer.end(false);
            }
        } else {
            $composer.skipToGroupEnd();
        }
        return UnitValue.INSTANCE;
    }

    /**
     * Ignored during onboarding.
     */
    private static final UnitValue lambda$0$0$14$0$0$2$0$0(LeftNavigation this$0) {
        if (!this$0.isOnboarding()) {
            this$0.getNavListener().openHistory();
        }

        return UnitValue.INSTANCE;
    }

    /**
     * Does nothing during onboarding. Without a premium tag, the routes dialog is shown instead of
     * the routes screen.
     */
    private static final UnitValue lambda$0$0$14$0$0$2$1$0(LeftNavigation this$0, MutableValue $reportVisible$delegate) {
        if (!this$0.isOnboarding()) {
            if (HelpersKt.hasPremiumTag()) {
                this$0.getNavListener().openManageRoutes();
            } else {
                lambda$0$0$9($reportVisible$delegate, true);
            }
        }

        return UnitValue.INSTANCE;
    }

    /**
     * Ignored during onboarding.
     */
    private static final UnitValue lambda$0$0$14$0$0$2$2$0(LeftNavigation this$0) {
        if (!this$0.isOnboarding()) {
            this$0.getNavListener().openSettings();
        }

        return UnitValue.INSTANCE;
    }

    /**
     * Hides the predefined routes dialog.
     */
    private static final UnitValue lambda$0$0$14$1$0(MutableValue $reportVisible$delegate) {
        lambda$0$0$9($reportVisible$delegate, false);
        return UnitValue.INSTANCE;
    }

    /**
     * Flips the footer colour state.
     */
    private static final UnitValue lambda$0$0$14$2$0(MutableValue $copySandboxState$delegate) {
        lambda$0$0$6($copySandboxState$delegate, !lambda$0$0$5($copySandboxState$delegate));
        return UnitValue.INSTANCE;
    }

    /**
     * The orientation state holds a Number; this unboxes it to int.
     */
    private static final int lambda$0$0$1(MutableValue $isPortrait$delegate) {
        return ((Number) $isPortrait$delegate.getValue()).intValue();
    }

    private static final UnitValue lambda$0$0$3$0(MutableValue $isPortrait$delegate, int it) {
        lambda$0$0$2($isPortrait$delegate, it);
        return UnitValue.INSTANCE;
    }

    private static final void lambda$0$0$2(MutableValue $isPortrait$delegate, int value) {
        $isPortrait$delegate.setValue(value);
    }

    private static final boolean lambda$0$0$5(MutableValue $copySandboxState$delegate) {
        return (Boolean) $copySandboxState$delegate.getValue();
    }

    private static final void lambda$0$0$6(MutableValue $copySandboxState$delegate, boolean value) {
        $copySandboxState$delegate.setValue(value);
    }

    private static final boolean lambda$0$0$8(MutableValue $reportVisible$delegate) {
        return (Boolean) $reportVisible$delegate.getValue();
    }

    private static final void lambda$0$0$9(MutableValue $reportVisible$delegate, boolean value) {
        $reportVisible$delegate.setValue(value);
    }

    // Build numbers carry the build time as yyMMddHH.
    private final String convertBuildNumberToDate(int $this$convertBuildNumberToDate) {
        try {
            // The build code goes through trimToLength(8, ...) as a decimal string. "yy" reads as
            // a year from 2000 to 2099. Any parse failure returns an empty string. Month names
            // follow the default locale.
            LocalDateTime dateTime = LocalDateTime.parse(StringTools.trimToLength(8, String.valueOf($this$convertBuildNumberToDate)), DateTimeFormatter.ofPattern("yyMMddHH"));
            return dateTime.format(DateTimeFormatter.ofPattern("MMMM dd, yyyy"));
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Opens the nickname dialog only while the nickname is empty; otherwise a profile tap does
     * nothing.
     */
    private final void onProfilePress() {
        if (Helpers.isEmpty(G.get().getBriroto().getUserManager().getSelf().getNickname())) {
            G.get().getWindowManager().pushDialog(DialogSetNickname.newInstance(null, false));
        }
    }

    private static final UnitValue NavItem$lambda$1$0(Action $action) {
        $action.invoke();
        return UnitValue.INSTANCE;
    }

    private static final UnitValue NavItem$lambda$3(LeftNavigation this$0, String $text, VectorIcon $icon, Action $action, int $$changed, ComposerApi $composer, int $$changed2) {
        // Reruns with the same arguments and bit 0 ORed into the flags, which shouldExecute
        // receives as its first argument.
        this$0.NavItem($text, $icon, $action, $composer, ComposeUtils.updateChangedFlags($$changed | 1));

        return UnitValue.INSTANCE;
    }

    /**
     * Adds the nickname listener when the effect starts; the returned handle removes it from the
     * same user on dispose.
     */
    private static final DisposeHandle ProfileView$lambda$1$0(GUser $this_addListener, MutableValue $nickName$delegate, DisposeScope $this$DisposableEffect) {
        NicknameListener nicknameListener = new NicknameListener($nickName$delegate, 1);
        $this_addListener.addListener(nicknameListener);

        return new LeftNavigation$ProfileView$lambda$1$0$$inlined$onDispose$1($this_addListener, nicknameListener);
    }

    private static final void ProfileView$lambda$1$0$0(MutableValue $nickName$delegate, GBriroto briroto, int message, int description, Object obj) {
        // Only description bit 1 updates the nickname. obj is then cast to GUser, so that event
        // must carry the user.
        if ((description & 1) != 0) {
            $nickName$delegate.setValue(((GUser) obj).getNickname());
        }
    }

    private static final UnitValue ProfileView$lambda$2$1$0(LeftNavigation this$0) {
        this$0.onProfilePress();
        return UnitValue.INSTANCE;
    }

    private static final UnitValue ProfileView$lambda$4(LeftNavigation this$0, int $$changed, ComposerApi $composer, int $$changed2) {
        this$0.ProfileView($composer, ComposeUtils.updateChangedFlags($$changed | 1));
        return UnitValue.INSTANCE;
    }

    /**
     * Dialog body: a title, the premium message, then a row with the OK and premium tags buttons.
     */
    private static final UnitValue PredefinedRoutesDialog$lambda$0(LeftNavigation this$0, Action $onDismiss, ComposerApi composer, int $changed) {
        ComposerState $composer = (ComposerState) composer;
        if ($composer.shouldExecute($changed & 1, ($changed & 3) != 2)) {
            SpacedArrangement verticalArrangement = new SpacedArrangement(16.0f, new SpacedAlignment(3));
            FillModifier fillWidth = SizeModifiers.fillMaxWidth;
            UiModifier columnModifier = LayoutModifiers.padding(ComposeWidgets.background(ComposeUtils.clip(fillWidth, CornerShapes.rounded(12.0f)), ThemeHelperKt.colorAttribute(R.attr.backgroundCardColor, $composer, 0), ShapesAndIcons.rectangle), 24.0f);
            ColumnPolicy measurePolicy = Columns.columnMeasurePolicy(verticalArrangement, Alignments.start, $composer, 6);
            int currentCompositeKeyHash = Long.hashCode($composer.compoundKeyHash);
            LocalsMap locals = $composer.currentLocals();
            UiModifier materialized = ComposeRuntimeHelpers.materializeModifier($composer, columnModifier);
            UiNode.companion.getClass();
            NodeConstructor constructor = UiNodeCompanion.constructor;
            $composer.startReusableNode();
            if ($composer.inserting) {
                $composer.createNode(constructor);
            } else {
                $composer.useNode();
            }
            NodeProperty setMeasurePolicy = UiNodeCompanion.setMeasurePolicy;
            NodeUpdater.set($composer, setMeasurePolicy, measurePolicy);
            NodeProperty setLocals = UiNodeCompanion.setLocals;
            NodeUpdater.set($composer, setLocals, locals);
            Integer keyHash = currentCompositeKeyHash;
            NodeProperty setKeyHash = UiNodeCompanion.setKeyHash;
            NodeUpdater.set($composer, setKeyHash, keyHash);
            KeyHashApplier keyHashApplier = UiNodeCompanion.keyHashApplier;
            NodeUpdater.applyKeyHash($composer, keyHashApplier);
            NodeProperty setModifier = UiNodeCompanion.setModifier;
            NodeUpdater.set($composer, setModifier, materialized);

            String s = ResourceStrings.get(this$0.getContext(), R.string.predefined_routes);
            Texts.text(s, null, ThemeHelperKt.colorAttribute(R.attr.primaryTextColor, $composer, 0), TextUnits.sp(20), TextWeight.titleWeight, 0L, null, null, 0L, 0, false, 0, 0, null, $composer, 199680, 0, 131026);
            String routeslimittext = ResourceStrings.get(this$0.getContext(), R.string.routes_requires_premium_msg);
            Texts.text(routeslimittext, null, ThemeHelperKt.colorAttribute(R.attr.primaryTextColor, $composer, 0), TextUnits.sp(18), null, 0L, null, null, 0L, 0, false, 0, 0, null, $composer, 3072, 0, 131058);

            RowPolicy measurePolicy2 = Rows.rowMeasurePolicy(new SpacedArrangement(8.0f, new SpacedAlignment(4)), Alignments.top, $composer, 6);
            int rowKeyHash = Long.hashCode($composer.compoundKeyHash);
            LocalsMap rowLocals = $composer.currentLocals();
            UiModifier rowModifier = ComposeRuntimeHelpers.materializeModifier($composer, fillWidth);
            $composer.startReusableNode();
            if ($composer.inserting) {
                $composer.createNode(constructor);
            } else {
                $composer.useNode();
            }
            NodeUpdater.set($composer, setMeasurePolicy, measurePolicy2);
            NodeUpdater.set($composer, setLocals, rowLocals);
            ComposeShortcuts.setKeyHash(rowKeyHash, $composer, setKeyHash, $composer, keyHashApplier);
            NodeUpdater.set($composer, setModifier, rowModifier);

            // The OK action is rebuilt only when onDismiss changes.
            boolean dismissChanged = $composer.changed($onDismiss);
            Object okAction = $composer.rememberedValue();
            EmptySlot emptySlot = SlotConstants.empty;
            if (dismissChanged || okAction == emptySlot) {
                okAction = new ActionInvoker(5, $onDismiss);
                $composer.updateRememberedValue(okAction);
            }
            Action onOk = (Action) okAction;
            ButtonDefaultsHolder buttonDefaults = ButtonColorFactory.defaults;
            long transparent = ColorConstants.transparent;
            MaterialWidgets.textButton(onOk, null, false, null, ButtonColorFactory.textButtonColors(transparent, ColorResources.colorResource(R.color.map_branding_primary, $composer), $composer, 12), null, null, ComposableLambdas.remember(-1161459131, new NavigationContent(this$0, 1), $composer), $composer, 805306368, 494);

            // The premium button action captures both the view and onDismiss, so it is rebuilt
            // when either changes.
            boolean changed = $composer.changedInstance(this$0) | $composer.changed($onDismiss);
            Object it = $composer.rememberedValue();
            if (changed || it == emptySlot) {
                it = new NavigationStateAction(19, this$0, $onDismiss);
                $composer.updateRememberedValue(it);
            }
            MaterialWidgets.textButton((Action) it, null, false, null, ButtonColorFactory.textButtonColors(transparent, ColorResources.colorResource(R.color.map_branding_primary, $composer), $composer, 12), null, null, ComposableLambdas.remember(-1214257554, new NavigationContent(this$0, 2), $composer), $composer, 805306368, 494);

            $composer.end(true);
            $composer.end(true);
        } else {
            $composer.skipToGroupEnd();
        }
        return UnitValue.INSTANCE;
    }

    private static final UnitValue PredefinedRoutesDialog$lambda$0$0$0$0$0(Action $onDismiss) {
        $onDismiss.invoke();
        return UnitValue.INSTANCE;
    }

    private static final UnitValue PredefinedRoutesDialog$lambda$0$0$0$1(LeftNavigation this$0, ButtonRowScope $this$TextButton, ComposerApi composer, int $changed) {
        ComposerState $composer = (ComposerState) composer;
        if ($composer.shouldExecute($changed & 1, ($changed & 17) != 16)) {
            String s = ResourceStrings.get(this$0.getContext(), R.string.ok);
            Texts.text(s, null, 0L, TextUnits.sp(18), null, 0L, null, null, 0L, 0, false, 0, 0, null, $composer, 3072, 0, 131062);
        } else {
            $composer.skipToGroupEnd();
        }
        return UnitValue.INSTANCE;
    }

    private static final UnitValue PredefinedRoutesDialog$lambda$0$0$0$2$0(LeftNavigation this$0, Action $onDismiss) {
        // Opens premium tag creation first, then dismisses the dialog.
        this$0.getNavListener().openCreatePremiumTag();
        $onDismiss.invoke();
        return UnitValue.INSTANCE;
    }

    private static final UnitValue PredefinedRoutesDialog$lambda$0$0$0$3(LeftNavigation this$0, ButtonRowScope $this$TextButton, ComposerApi composer, int $changed) {
        ComposerState $composer = (ComposerState) composer;
        if ($composer.shouldExecute($changed & 1, ($changed & 17) != 16)) {
            String s = ResourceStrings.get(this$0.getContext(), R.string.premium_tags);
            Texts.text(s, null, 0L, TextUnits.sp(18), null, 0L, null, null, 0L, 0, false, 0, 0, null, $composer, 3072, 0, 131062);
        } else {
            $composer.skipToGroupEnd();
        }
        return UnitValue.INSTANCE;
    }

    private static final UnitValue PredefinedRoutesDialog$lambda$1(LeftNavigation this$0, Action $onDismiss, int $$changed, ComposerApi $composer, int $$changed2) {
        this$0.PredefinedRoutesDialog($onDismiss, $composer, ComposeUtils.updateChangedFlags($$changed | 1));
        return UnitValue.INSTANCE;
    }

    /**
     * These public static methods forward unchanged to the private bodies above with the same
     * arguments.
     */
    public static UnitValue restartProfileView(LeftNavigation navigation, int changed, ComposerApi composer, int changed2) {
        return ProfileView$lambda$4(navigation, changed, composer, changed2);
    }

    public static UnitValue onSettingsClick(LeftNavigation navigation) {
        return lambda$0$0$14$0$0$2$2$0(navigation);
    }

    public static UnitValue onDialogOkClick(Action onDismiss) {
        return PredefinedRoutesDialog$lambda$0$0$0$0$0(onDismiss);
    }

    public static UnitValue menuItemsContent(LeftNavigation navigation, Context context, MutableValue reportVisible, ItemScope scope, ComposerApi composer, int changed) {
        return lambda$0$0$14$0$0$2(navigation, context, reportVisible, scope, composer, changed);
    }

    public static void onUserEvent(MutableValue nickName, GBriroto briroto, int message, int description, Object obj) {
        ProfileView$lambda$1$0$0(nickName, briroto, message, description, obj);
    }

    public static UnitValue restartNavItem(LeftNavigation navigation, String text, VectorIcon icon, Action action, int changed, ComposerApi composer, int changed2) {
        return NavItem$lambda$3(navigation, text, icon, action, changed, composer, changed2);
    }

    public static UnitValue hideRoutesDialog(MutableValue reportVisible) {
        return lambda$0$0$14$1$0(reportVisible);
    }

    public static UnitValue onNavItemClick(Action action) {
        return NavItem$lambda$1$0(action);
    }

    public static UnitValue ticketItemContent(SnapshotStateList tickets, LeftNavigation navigation, ItemScope scope, int index, ComposerApi composer, int changed) {
        return lambda$0$0$14$0$0$1(tickets, navigation, scope, index, composer, changed);
    }

    public static UnitValue okButtonContent(LeftNavigation navigation, ButtonRowScope scope, ComposerApi composer, int changed) {
        return PredefinedRoutesDialog$lambda$0$0$0$1(navigation, scope, composer, changed);
    }

    public static UnitValue onProfileClick(LeftNavigation navigation) {
        return ProfileView$lambda$2$1$0(navigation);
    }

    public static UnitValue premiumTagsButtonContent(LeftNavigation navigation, ButtonRowScope scope, ComposerApi composer, int changed) {
        return PredefinedRoutesDialog$lambda$0$0$0$3(navigation, scope, composer, changed);
    }

    public static UnitValue rootContent(LeftNavigation navigation, ComposerApi composer, int changed) {
        return _init_$lambda$0$0(navigation, composer, changed);
    }

    public static UnitValue profileItemContent(LeftNavigation navigation, ItemScope scope, ComposerApi composer, int changed) {
        return lambda$0$0$14$0$0$0(navigation, scope, composer, changed);
    }

    public static UnitValue noOp() {
        return lambda$0$0$13$0();
    }

    public static UnitValue toggleSandboxColor(MutableValue state) {
        return lambda$0$0$14$2$0(state);
    }

    public static UnitValue onPremiumTagsClick(LeftNavigation navigation, Action onDismiss) {
        return PredefinedRoutesDialog$lambda$0$0$0$2$0(navigation, onDismiss);
    }

    public static UnitValue restartPredefinedRoutesDialog(LeftNavigation navigation, Action onDismiss, int changed, ComposerApi composer, int changed2) {
        return PredefinedRoutesDialog$lambda$1(navigation, onDismiss, changed, composer, changed2);
    }

    public static UnitValue onManageRoutesClick(LeftNavigation navigation, MutableValue reportVisible) {
        return lambda$0$0$14$0$0$2$1$0(navigation, reportVisible);
    }

    public static void onBrirotoEvent(SnapshotStateList tickets, GBriroto briroto, int message, int description, Object obj) {
        lambda$0$0$11$0$0(tickets, briroto, message, description, obj);
    }

    public static DisposeHandle nicknameEffect(GUser user, MutableValue nickName, DisposeScope scope) {
        return ProfileView$lambda$1$0(user, nickName, scope);
    }

    public static DisposeHandle activeTicketsEffect(SnapshotStateList tickets, DisposeScope scope) {
        return lambda$0$0$11$0(tickets, scope);
    }

    public static UnitValue onTicketClick(LeftNavigation navigation, SnapshotStateList tickets, int index) {
        return lambda$0$0$14$0$0$1$0$0(navigation, tickets, index);
    }

    public static UnitValue predefinedRoutesDialogContent(LeftNavigation navigation, Action onDismiss, ComposerApi composer, int changed) {
        return PredefinedRoutesDialog$lambda$0(navigation, onDismiss, composer, changed);
    }

    public static UnitValue onOrientationChanged(MutableValue orientation, int value) {
        return lambda$0$0$3$0(orientation, value);
    }

    public static UnitValue onHistoryClick(LeftNavigation navigation) {
        return lambda$0$0$14$0$0$2$0$0(navigation);
    }

    public static UnitValue listContent(SnapshotStateList tickets, LeftNavigation navigation, Context context, MutableValue reportVisible, ListScope scope) {
        return lambda$0$0$14$0$0(tickets, navigation, context, reportVisible, scope);
    }

    /**
     * Profile header. The nickname is taken from the user on first composition; after that, only
     * the listener updates it.
     */
    public final void ProfileView(ComposerApi composer, int i) {
        ComposerState $composer = (ComposerState) composer;
        $composer.startRestartGroup(-2060569896);
        int changedFlags;
        // (i & 6) == 0 means the caller gave no change state for this slot. It is computed here: 4
        // if the view instance changed, otherwise 2.
        if ((i & 6) == 0) {
            changedFlags = ($composer.changedInstance(this) ? 4 : 2) | i;
        } else {
            changedFlags = i;
        }

        if ($composer.shouldExecute(changedFlags & 1, (changedFlags & 3) != 2)) {
            GUser brirotoUser = G.get().getBriroto().getUserManager().getSelf();
            Object it = $composer.rememberedValue();
            EmptySlot emptySlot = SlotConstants.empty;
            if (it == emptySlot) {
                it = d.h(brirotoUser.getNickname());
                $composer.updateRememberedValue(it);
            }

            MutableValue nickName = (MutableValue) it;
            boolean changed = $composer.changedInstance(brirotoUser);

            Object it2 = $composer.rememberedValue();
            if (changed || it2 == emptySlot) {
                it2 = new NicknameEffect(brirotoUser, nickName, 1);
                $composer.updateRememberedValue(it2);
            }

            // Keyed on brirotoUser, so the listener is re-registered if getSelf returns a
            // different user object.
            Effects.disposableEffect(brirotoUser, (ValueCallback) it2, $composer);

            SpacedArrangement sizeBuilder = new SpacedArrangement(12.0f, new SpacedAlignment(3));
            $composer.startReplaceGroup(-227725925);
            boolean qt = Helpers.isEmpty((String) nickName.getValue());

            EmptyModifier aq = EmptyModifier.instance;
            UiModifier modifier;

            // The header is clickable only while the nickname is empty. The two replace groups
            // keep each branch's remembered slots apart.
            if (qt) {
                $composer.startReplaceGroup(-1297470124);

                Object it3 = $composer.rememberedValue();
                ClickInteractions animationProgress = (ClickInteractions) (it3 == emptySlot ? ComposeShortcuts.rememberInteractions($composer) : it3);

                ClickIndication border = Ripples.ripple(7);
                boolean changed3 = $composer.changedInstance(this);
                Object it4 = $composer.rememberedValue();
                if (changed3 || it4 == emptySlot) {
                    it4 = new NavigationAction(this, 0);
                    $composer.updateRememberedValue(it4);
                }

                modifier = ClickModifiers.clickableWithIndication(aq, animationProgress, border, false, null, (Action) it4, 28);
                $composer.end(false);
            } else {
                $composer.startReplaceGroup(-1297464592);
                $composer.end(false);
                modifier = aq;
            }
            $composer.end(false);

            ColumnPolicy measurePolicy = Columns.columnMeasurePolicy(sizeBuilder, Alignments.start, $composer, 6);

            int currentCompositeKeyHash = Long.hashCode($composer.compoundKeyHash);
            LocalsMap locals = $composer.currentLocals();
            UiModifier ys = ComposeRuntimeHelpers.materializeModifier($composer, modifier);
            UiNode.companion.getClass();
            NodeConstructor b = UiNodeCompanion.constructor;
            $composer.startReusableNode();

            if ($composer.inserting) {
                $composer.createNode(b);
            } else {
                $composer.useNode();
            }

            NodeUpdater.set($composer, UiNodeCompanion.setMeasurePolicy, measurePolicy);
            NodeUpdater.set($composer, UiNodeCompanion.setLocals, locals);
            Integer keyHash = currentCompositeKeyHash;
            NodeUpdater.set($composer, UiNodeCompanion.setKeyHash, keyHash);
            NodeUpdater.applyKeyHash($composer, UiNodeCompanion.keyHashApplier);
            NodeUpdater.set($composer, UiNodeCompanion.setModifier, ys);

            BrirotoAvatarViewKt.BrirotoAvatarView(brirotoUser, $composer, 0);

            String initWithNickname;
            // An empty nickname shows the hint string instead.
            if (!Helpers.isEmpty((String) nickName.getValue())) {
                initWithNickname = (String) nickName.getValue();
            } else {
                initWithNickname = ResourceStrings.get(getContext(), R.string.banner_nickname_hint_text);
            }

            Texts.text(initWithNickname, null, ThemeHelperKt.colorAttribute(R.attr.primaryTextColor, $composer, 0), TextUnits.sp(20), TextWeight.itemWeight, 0L, null, null, 0L, 0, false, 0, 0, null, $composer, 199680, 0, 131026);

            long color = ThemeHelperKt.colorAttribute(R.attr.backgroundAccentColor, $composer, 0);

            LayoutModifiers.verticalDivider(LayoutModifiers.paddingSymmetric(aq, 0.0f, 24.0f), 2.0f, color, $composer, 54, 0);

            $composer.end(true);
        } else {
            $composer.skipToGroupEnd();
        }

        // endRestartGroup returns null when no restart is needed; otherwise the stored block
        // reruns this header.
        RestartScope v = $composer.endRestartGroup();
        if (v != null) {
            v.block = new ProfileRestart(this, i, 3);
        }
    }

    /**
     * One menu row with an icon and a label; the whole row is clickable. Change bits per
     * parameter: text 2/4, icon 16/32, action 128/256.
     */
    public final void NavItem(String text, VectorIcon icon, Action action, ComposerApi composer, int i) {
        ComposerState $composer = (ComposerState) composer;
        $composer.startRestartGroup(248441247);

        int changedFlags;
        if ((i & 6) == 0) {
            changedFlags = ($composer.changed(text) ? 4 : 2) | i;
        } else {
            changedFlags = i;
        }

        if ((i & 0x30) == 0) {
            changedFlags |= $composer.changed(icon) ? 32 : 16;
        }

        if ((i & 0x180) == 0) {
            changedFlags |= $composer.changedInstance(action) ? 256 : 128;
        }

        // 0x93 masks bit 0 and each parameter's low change bit. 146 = 2 + 16 + 128, so the row is
        // skipped only when text, icon and action are all unchanged.
        if ($composer.shouldExecute(changedFlags & 1, (changedFlags & 0x93) != 146)) {
            VerticalAlignment vertical = Alignments.centerVertically;
            Object it = $composer.rememberedValue();
            EmptySlot emptySlot = SlotConstants.empty;
            ClickInteractions animationProgress = (ClickInteractions) (it == emptySlot ? ComposeShortcuts.rememberInteractions($composer) : it);
            ClickIndication border = Ripples.ripple(7);
            // (flags & 0x380) == 0x100 means the action changed, so its wrapper is rebuilt.
            boolean changed = (changedFlags & 0x380) == 0x100;

            Object it2 = $composer.rememberedValue();
            if (changed || it2 == emptySlot) {
                it2 = new ActionInvoker(6, action);
                $composer.updateRememberedValue(it2);
            }

            Action function0 = (Action) it2;
            EmptyModifier aq = EmptyModifier.instance;

            UiModifier clickable = ClickModifiers.clickableWithIndication(aq, animationProgress, border, false, null, function0, 28);

            RowPolicy measurePolicy = Rows.rowMeasurePolicy(Arrangements.start, vertical, $composer, 48);
            int currentCompositeKeyHash = Long.hashCode($composer.compoundKeyHash);
            LocalsMap locals = $composer.currentLocals();
            UiModifier modifier = ComposeRuntimeHelpers.materializeModifier($composer, clickable);

            UiNode.companion.getClass();
            NodeConstructor b = UiNodeCompanion.constructor;
            $composer.startReusableNode();

            if ($composer.inserting) {
                $composer.createNode(b);
            } else {
                $composer.useNode();
            }

            NodeUpdater.set($composer, UiNodeCompanion.setMeasurePolicy, measurePolicy);
            NodeUpdater.set($composer, UiNodeCompanion.setLocals, locals);
            Integer keyHash = currentCompositeKeyHash;
            NodeUpdater.set($composer, UiNodeCompanion.setKeyHash, keyHash);
            NodeUpdater.applyKeyHash($composer, UiNodeCompanion.keyHashApplier);
            NodeUpdater.set($composer, UiNodeCompanion.setModifier, modifier);

            UiModifier bottomPadding = LayoutModifiers.paddingSides(aq, 0.0f, 12.0f, 12.0f, 12.0f);
            UiModifier modifier2 = SizeModifiers.size(bottomPadding, 36.0f);

            long iconColor = ThemeHelperKt.colorAttribute(R.attr.primaryTextColor, $composer, 0);

            // Moves the icon bits (16/32) down to 2/4 and the text bits (2/4) up to 16/32. This
            // matches vectorIcon's argument order, where text is the content description.
            IconWidgets.vectorIcon(icon, text, modifier2, iconColor, $composer, (changedFlags >> 3 & 0xE) | 0x180 | (changedFlags << 3 & 0x70), 0);

            long fontSize = TextUnits.sp(20);
            TextWeight fontWeight = TextWeight.itemWeight;

            long backGround = ThemeHelperKt.colorAttribute(R.attr.secondaryTextColor, $composer, 0);

            // changedFlags & 0xE passes the text change state straight through for the first
            // argument.
            Texts.text(text, new WeightModifier(1.0f, true), backGround, fontSize, fontWeight, 0L, null, null, 0L, 0, false, 0, 0, null, $composer, changedFlags & 0xE | 0x30c00, 0, 131024);

            $composer.end(true);
        } else {
            $composer.skipToGroupEnd();
        }

        RestartScope v = $composer.endRestartGroup();
        if (v != null) {
            v.block = new NavItemRestart(this, text, icon, action, i, 1);
        }
    }

    /**
     * Routes dialog; function0 is its dismiss action.
     */
    public final void PredefinedRoutesDialog(Action function0, ComposerApi composer, int i) {
        ComposerState $composer = (ComposerState) composer;
        $composer.startRestartGroup(-1177932474);
        int changedFlags;
        if ((i & 6) == 0) {
            changedFlags = ($composer.changedInstance(function0) ? 4 : 2) | i;
        } else {
            changedFlags = i;
        }

        if ((i & 0x30) == 0) {
            changedFlags |= $composer.changedInstance(this) ? 32 : 16;
        }

        // 18 = 2 + 16, so the dialog content is skipped only when both onDismiss and the view are
        // unchanged.
        if ($composer.shouldExecute(changedFlags & 1, (changedFlags & 0x13) != 18)) {
            ComposeWidgets.dialog(function0, null, ComposableLambdas.remember(-1813284017, new RoutesDialogContent(9, this, function0), $composer), $composer, (changedFlags & 0xE) | 0x180, 2);
        } else {
            $composer.skipToGroupEnd();
        }

        RestartScope v = $composer.endRestartGroup();
        if (v != null) {
            v.block = new DialogRestart(i, 10, this, function0);
        }
    }

    public final LeftNavigationListener getNavListener() {
        LeftNavigationListener navListener = this.navListener;
        if (navListener != null) {
            return navListener;
        }
        // Throws when the listener is unset. The following throw runs only if throwUninitialized
        // returns.
        ComposeRuntimeHelpers.throwUninitialized("navListener");
        throw null;
    }

    public final boolean isOnboarding() {
        return (Boolean) this.isOnboarding$delegate.getValue();
    }

    public final boolean isSandbox() {
        return (Boolean) this.isSandbox$delegate.getValue();
    }

    public final void setNavListener(LeftNavigationListener leftNavigationListener) {
        // getClass() throws NullPointerException on null, so a null listener is rejected before it
        // is stored.
        leftNavigationListener.getClass();
        this.navListener = leftNavigationListener;
    }

    /**
     * Setting it back to false re-enables the history, routes and settings actions.
     */
    public final void setOnboarding(boolean z) {
        this.isOnboarding$delegate.setValue(z);
    }

    public final void setSandbox(boolean z) {
        this.isSandbox$delegate.setValue(z);
    }
}
