/*
 * Builds a Compose "what's new" screen from a list of release notes, plus a row layout for a
 * single feature item. WhatsNewScreen remembers an int state holding the selected note index and
 * looks the note up with getOrNull. When a note is found, it emits a column holding a segmented
 * selector (only for two or more notes), an animated area showing that note, and a dismiss button.
 * releaseNoteItemsWith draws one segmented button per note, reading the shared state to mark the
 * selected one and writing it on click. The public static methods at the end forward their
 * arguments unchanged to private counterparts, and the restart variants re-run a composable with
 * its force flag set.
 */
package com.briroto.android.briroto;

import java.util.List;

import androidx.compose.animation.AnimatedContentKt;
import androidx.compose.foundation.layout.Arrangement;
import androidx.compose.foundation.layout.ColumnKt;
import androidx.compose.foundation.layout.LayoutWeightElement;
import androidx.compose.foundation.layout.RowKt;
import androidx.compose.foundation.layout.SpacerKt;
import androidx.compose.foundation.shape.CornerBasedShape;
import androidx.compose.foundation.shape.CornerSizeKt;
import androidx.compose.material3.ButtonKt;
import androidx.compose.material3.ColorScheme;
import androidx.compose.material3.ColorSchemeKt;
import androidx.compose.material3.SegmentedButtonDefaults;
import androidx.compose.material3.SegmentedButtonKt;
import androidx.compose.material3.SingleChoiceSegmentedButtonRowScope;
import androidx.compose.material3.Typography;
import androidx.compose.material3.TypographyKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.CompositionLocalMap;
import androidx.compose.runtime.MutableIntState;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.runtime.ScopeUpdateScope;
import androidx.compose.runtime.SnapshotIntStateKt;
import androidx.compose.runtime.internal.ComposableLambdaKt;
import androidx.compose.ui.Alignment;
import androidx.compose.ui.ComposedModifierKt;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.graphics.RectangleShapeKt;
import androidx.compose.ui.graphics.Shape;
import androidx.compose.ui.graphics.painter.Painter;
import androidx.compose.ui.layout.MeasurePolicy;
import androidx.compose.ui.node.ComposeUiNode;
import androidx.compose.ui.res.PainterResources_androidKt;
import androidx.compose.ui.res.StringResources_androidKt;
import androidx.compose.ui.text.TextStyle;
import androidx.compose.ui.text.font.FontWeight;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.functions.Function4;

import unnamed.ColorSchemes;
import unnamed.ComposeShortcuts;
import unnamed.SegmentedButtonRows;
import unnamed.CornerShapes;
import unnamed.FeatureRowLambda;
import unnamed.IconWidgets;
import unnamed.LayoutModifiers;
import unnamed.ListLambda;
import unnamed.NodeUpdater;
import unnamed.PaddingHelper;
import unnamed.SelectIndexLambda;
import unnamed.SizeModifiers;
import unnamed.TextHelper;

/**
 * Holds only static functions and no fields. The only mutable state is the MutableIntState that
 * WhatsNewScreen remembers and hands to the selector helpers.
 */
public final class FragmentFeatureShowcaseKt {
    public static final void FeatureRow(final WhatsNewItem item, Composer composer, final int $changed) {
        // Dereferences item, so a null item throws NullPointerException before any composer group
        // is opened.
        item.getClass();
        Composer $composer = composer;
        $composer.startRestartGroup(-1739818783);
        int $dirty = $changed;
        // Bits under mask 6 carry the caller's knowledge of item. When they are zero, the composer
        // compares item with its stored value and records 4 for changed or 2 for unchanged.
        if (($changed & 6) == 0) {
            $dirty |= $composer.changed(item) ? 4 : 2;
        }
        // Skips the body only when item is known unchanged and the force bit is clear. For
        // example, $changed = 0 with an equal item gives dirty = 2, so (2 & 3) != 2 is false and
        // skipToGroupEnd keeps the earlier output.
        if ($composer.shouldExecute(($dirty & 3) != 2, $dirty & 1)) {
            Modifier rowModifier = PaddingHelper.paddingSymmetricWithDefaults(SizeModifiers.FILL_MAX_WIDTH, 0.0f, 12.0f, 1);
            Alignment.Vertical vertical = Alignment.Companion.getCenterVertically();
            MeasurePolicy measurePolicy = RowKt.rowMeasurePolicy(Arrangement.INSTANCE.getStart(), vertical, $composer, 48);
            int rowKeyHash = Long.hashCode($composer.getCompositeKeyHashCode());
            CompositionLocalMap rowLocals = $composer.getCurrentCompositionLocalMap();
            Modifier modifier = ComposedModifierKt.materializeModifier($composer, rowModifier);
            ComposeUiNode.Companion.getClass();
            Function0<ComposeUiNode> factory = ComposeUiNode.Companion.getConstructor();
            // On first composition createNode builds the row node with the factory; on later
            // passes useNode reuses it. Each startReusableNode must be closed by an endNode.
            $composer.startReusableNode();
            if ($composer.getInserting()) {
                $composer.createNode(factory);
            } else {
                $composer.useNode();
            }
            // The measure policy, composition locals and key hash are set before the modifier, in
            // the same order the column and screen nodes use.
            NodeUpdater.set($composer, ComposeUiNode.Companion.getSetMeasurePolicy(), measurePolicy);
            NodeUpdater.set($composer, ComposeUiNode.Companion.getSetResolvedCompositionLocals(), rowLocals);
            NodeUpdater.set($composer, ComposeUiNode.Companion.getSetCompositeKeyHash(), Integer.valueOf(rowKeyHash));
            NodeUpdater.reconcile($composer, ComposeUiNode.Companion.getApplyOnDeactivatedNodeAssertion());
            NodeUpdater.set($composer, ComposeUiNode.Companion.getSetModifier(), modifier);
            Painter painterResource = PainterResources_androidKt.painterResource(item.getIconResId(), $composer, 0);
            long tint = ColorSchemes.primary((ColorScheme) $composer.consume(ColorSchemeKt.getLocalColorScheme()));
            Modifier.Companion companion = Modifier.Companion;
            Modifier iconSize = SizeModifiers.size(companion, 36.0f);
            // Only the end padding is given (16, the gap before the text). Mask 11 is binary 1011,
            // which leaves start, top and bottom at their defaults.
            Modifier iconModifier = PaddingHelper.paddingWithDefaults(iconSize, 0.0f, 0.0f, 16.0f, 0.0f, 11);
            // The icon has no content description and is tinted with the theme's primary color.
            IconWidgets.painterIcon(painterResource, null, iconModifier, tint, $composer, 440);
            // Weight 1 with fill true makes the text column take all width left after the 36-unit
            // icon and its padding.
            LayoutWeightElement columnWeight = new LayoutWeightElement(1.0f, true);
            MeasurePolicy measurePolicy2 = ColumnKt.columnMeasurePolicy(Arrangement.INSTANCE.getTop(), Alignment.Companion.getStart(), $composer, 0);
            int columnKeyHash = Long.hashCode($composer.getCompositeKeyHashCode());
            CompositionLocalMap columnLocals = $composer.getCurrentCompositionLocalMap();
            Modifier modifier2 = ComposedModifierKt.materializeModifier($composer, columnWeight);
            $composer.startReusableNode();
            if ($composer.getInserting()) {
                $composer.createNode(factory);
            } else {
                $composer.useNode();
            }
            NodeUpdater.set($composer, ComposeUiNode.Companion.getSetMeasurePolicy(), measurePolicy2);
            NodeUpdater.set($composer, ComposeUiNode.Companion.getSetResolvedCompositionLocals(), columnLocals);
            // Performs for the column the same key-hash and deactivated-node steps the row does,
            // in a single call.
            ComposeShortcuts.setKeyHash(columnKeyHash, $composer, ComposeUiNode.Companion.getSetCompositeKeyHash(), $composer, ComposeUiNode.Companion.getApplyOnDeactivatedNodeAssertion());
            NodeUpdater.set($composer, ComposeUiNode.Companion.getSetModifier(), modifier2);
            String title = StringResources_androidKt.stringResource(item.getTitleResId(), $composer, 0);
            TextStyle titleStyle = ((Typography) $composer.consume(TypographyKt.getLocalTypography())).getTitleMedium();
            TextHelper.text(title, null, 0L, 0L, FontWeight.Companion.getBold(), 0L, null, null, 0L, 0, false, 0, 0, titleStyle, $composer, 196608, 0, 65502);
            // Inserts a 4-unit gap between the bold title and the description.
            SpacerKt.Spacer(SizeModifiers.height(companion, 4.0f), $composer, 6);
            String description = StringResources_androidKt.stringResource(item.getDescriptionResId(), $composer, 0);
            TextStyle bodyStyle = ((Typography) $composer.consume(TypographyKt.getLocalTypography())).getBodyMedium();
            TextHelper.text(description, null, ColorSchemes.onSurfaceVariant((ColorScheme) $composer.consume(ColorSchemeKt.getLocalColorScheme())), 0L, null, 0L, null, null, 0L, 0, false, 0, 0, bodyStyle, $composer, 0, 0, 65530);
            // The first endNode closes the column and the second closes the row, in reverse order
            // of opening.
            $composer.endNode();
            $composer.endNode();
        } else {
            $composer.skipToGroupEnd();
        }
        // endRestartGroup returns null when nothing read inside can trigger a rerun. Otherwise the
        // lambda is registered so the composer can call FeatureRow again with the same item and
        // flags.
        ScopeUpdateScope endRestartGroup = $composer.endRestartGroup();
        if (endRestartGroup != null) {
            FeatureRowLambda block = new FeatureRowLambda(item, $changed, 4);
            endRestartGroup.updateScope(block);
        }
    }

    /**
     * The trailing int is ignored. i | 1 sets the force bit, so the restarted FeatureRow never
     * takes the skip path; for example, i = 0 becomes flags 1.
     */
    private static final Unit featureRowWithIndex(WhatsNewItem whatsNewItem, int i, Composer composer, int i2) {
        FeatureRow(whatsNewItem, composer, RecomposeScopeImplKt.updateChangedFlags(i | 1));
        return Unit.INSTANCE;
    }

    /**
     * list and onDismiss must be non-null. Each parameter gets its own bit slot in $changed: list
     * under mask 6, onDismiss under mask 48.
     */
    public static final void WhatsNewScreen(final List<ReleaseNote> list, final Function0 onDismiss, Composer composer, final int $changed) {
        list.getClass();
        onDismiss.getClass();
        Composer composer2 = composer;
        composer2.startRestartGroup(-1158516140);
        int $dirty = $changed;
        if (($changed & 6) == 0) {
            // Bit 8 chooses identity comparison (changedInstance) over equality (changed) for
            // list.
            $dirty |= (($changed & 8) == 0 ? composer2.changed(list) : composer2.changedInstance(list)) ? 4 : 2;
        }
        if (($changed & 48) == 0) {
            // The dismiss callback is compared by instance, and the result goes into the second
            // slot as 32 for changed or 16 for unchanged.
            $dirty |= composer2.changedInstance(onDismiss) ? 32 : 16;
        }
        // Mask 19 covers the force bit and both parameters' "unchanged" bits. 18 means both
        // parameters are unchanged and not forced, which skips the body.
        if (composer2.shouldExecute(($dirty & 19) != 18, $dirty & 1)) {
            // On the first composition the slot holds the Empty sentinel, so a state starting at 0
            // is stored. Later passes reuse it, so the selection survives recomposition.
            Object remembered = composer2.rememberedValue();
            if (remembered == Composer.Companion.getEmpty()) {
                // Index of the release note currently shown
                remembered = SnapshotIntStateKt.mutableIntStateOf(0);
                composer2.updateRememberedValue(remembered);
            }
            MutableIntState selectedIndex$delegate = (MutableIntState) remembered;
            // getOrNull yields null for an empty list or an out-of-range index, and the screen
            // then draws nothing.
            ReleaseNote selectedNote = (ReleaseNote) CollectionsKt.getOrNull(list, selectedIndexOf(selectedIndex$delegate));
            if (selectedNote != null) {
                Modifier fillWidth = SizeModifiers.FILL_MAX_WIDTH;
                Modifier columnModifier = LayoutModifiers.paddingSymmetric(fillWidth, 12.0f, 8.0f);
                Alignment.Horizontal horizontal = Alignment.Companion.getCenterHorizontally();
                MeasurePolicy measurePolicy = ColumnKt.columnMeasurePolicy(Arrangement.INSTANCE.getTop(), horizontal, composer2, 48);
                int keyHash = Long.hashCode(composer2.getCompositeKeyHashCode());
                CompositionLocalMap locals = composer2.getCurrentCompositionLocalMap();
                Modifier modifier = ComposedModifierKt.materializeModifier(composer2, columnModifier);
                ComposeUiNode.Companion.getClass();
                Function0<ComposeUiNode> factory = ComposeUiNode.Companion.getConstructor();
                composer2.startReusableNode();
                if (composer2.getInserting()) {
                    composer2.createNode(factory);
                } else {
                    composer2.useNode();
                }
                NodeUpdater.set(composer2, ComposeUiNode.Companion.getSetMeasurePolicy(), measurePolicy);
                NodeUpdater.set(composer2, ComposeUiNode.Companion.getSetResolvedCompositionLocals(), locals);
                NodeUpdater.set(composer2, ComposeUiNode.Companion.getSetCompositeKeyHash(), Integer.valueOf(keyHash));
                NodeUpdater.reconcile(composer2, ComposeUiNode.Companion.getApplyOnDeactivatedNodeAssertion());
                NodeUpdater.set(composer2, ComposeUiNode.Companion.getSetModifier(), modifier);
                // A selector is only useful with two or more notes. The empty replace group in the
                // other branch keeps the group structure balanced when the list size crosses that
                // boundary.
                if (list.size() > 1) {
                    composer2.startReplaceGroup(516892552);
                    // Adds only top padding of 16. Mask 13 is binary 1101, which defaults start,
                    // end and bottom.
                    Modifier selectorModifier = PaddingHelper.paddingWithDefaults(fillWidth, 0.0f, 16.0f, 0.0f, 0.0f, 13);
                    // The content lambda receives both the list and the state, so the buttons can
                    // read and write the selection.
                    ListLambda content = new ListLambda(9, list, selectedIndex$delegate);
                    SegmentedButtonRows.segmentedButtonRow(selectorModifier, 0.0f, (Function3) ComposableLambdaKt.rememberComposableLambda(1334107822, true, content, composer2, 54), composer2, 390);
                    composer2.endReplaceGroup();
                } else {
                    composer2.startReplaceGroup(517503748);
                    composer2.endReplaceGroup();
                }
                // Weight 1 with fill false gives the animated area the height left between the
                // selector and the button.
                Modifier contentModifier = SizeModifiers.fillMaxWidthWithDefaults(Modifier.Companion, 0.0f, 1).then(new LayoutWeightElement(1.0f, false));
                // AnimatedContent is keyed on the selected note, so picking another index animates
                // from the old card to the new one.
                AnimatedContentKt.AnimatedContent(selectedNote, contentModifier, null, null, "ReleaseTransition", null,
                        (Function4) ComposableSingletons$FragmentFeatureShowcaseKt.releaseNoteCardLambda, composer2, 1597440, 44);
                // ($dirty >> 3) & 14 shifts onDismiss's change bits from the second slot into
                // Button's first parameter slot. The button has 14-unit rounded corners.
                ButtonKt.Button(onDismiss, PaddingHelper.paddingSymmetricWithDefaults(fillWidth, 0.0f, 8.0f, 1), false, CornerShapes.rounded(14.0f), null, null, null, null, null,
                        (Function3) ComposableSingletons$FragmentFeatureShowcaseKt.continueButtonLambda, composer2, (($dirty >> 3) & 14) | 48 | 805306368, 500);
                composer2.endNode();
            } else {
                // With no note, no node was started. The restart group is closed here and the
                // method returns, so the shared endRestartGroup below is not reached a second
                // time.
                ScopeUpdateScope endRestartGroup = composer2.endRestartGroup();
                if (endRestartGroup != null) {
                    FeatureShowcaseLambda block = new FeatureShowcaseLambda(list, onDismiss, $changed, 0);
                    endRestartGroup.updateScope(block);
                }
                return;
            }
        } else {
            composer2.skipToGroupEnd();
        }
        ScopeUpdateScope endRestartGroup = composer2.endRestartGroup();
        if (endRestartGroup != null) {
            FeatureShowcaseLambda block = new FeatureShowcaseLambda(list, onDismiss, $changed, 1);
            endRestartGroup.updateScope(block);
        }
    }

    /**
     * Reading the state inside composition subscribes the caller, so a later write recomposes
     * every reader.
     */
    private static final int selectedIndexOf(MutableIntState mutableIntState) {
        return mutableIntState.getIntValue();
    }

    private static final void writeSelectedIndex(MutableIntState mutableIntState, int i) {
        mutableIntState.setIntValue(i);
    }

    /**
     * The trailing int is ignored, and the screen re-runs with the force bit set.
     */
    private static final Unit showWhatsNewScreenWithArgs(List list, Function0 function0, int i, Composer composer, int i2) {
        WhatsNewScreen(list, function0, composer, RecomposeScopeImplKt.updateChangedFlags(i | 1));
        return Unit.INSTANCE;
    }

    /**
     * Emits one SegmentedButton per note inside the row scope, passing on only the scope's change
     * bits (i & 14).
     */
    private static final Unit releaseNoteItemsWith(List list, MutableIntState mutableIntState, SingleChoiceSegmentedButtonRowScope itemScope, Composer composer, int i) {
        itemScope.getClass();
        if ((i & 6) == 0) {
            i |= composer.changed(itemScope) ? 4 : 2;
        }
        if (composer.shouldExecute((i & 19) != 18, i & 1)) {
            int index = 0;
            for (Object item : list) {
                int nextIndex = index + 1;
                // The index can only go negative after int overflow on a list longer than
                // Integer.MAX_VALUE, and then it throws.
                if (index < 0) {
                    CollectionsKt.throwIndexOverflow();
                    throw null;
                }
                ReleaseNote note = (ReleaseNote) item;
                // Selection is recomputed from the shared state on every pass, so exactly the
                // button at the stored index shows as selected.
                boolean selected = selectedIndexOf(mutableIntState) == index;
                Composer composerImpl = composer;
                // The click lambda is remembered per button and rebuilt only when its index
                // differs from the stored one or nothing is stored yet.
                boolean indexChanged = composerImpl.changed(index);
                Object remembered = composerImpl.rememberedValue();
                if (indexChanged || remembered == Composer.Companion.getEmpty()) {
                    remembered = new SelectIndexLambda(index, mutableIntState, 3);
                    composerImpl.updateRememberedValue(remembered);
                }
                Function0 onClick = (Function0) remembered;
                int size = list.size();
                CornerBasedShape baseShape = SegmentedButtonDefaults.INSTANCE.getBaseShape(composer, 6);
                baseShape.getClass();
                Shape shape = baseShape;
                // Outer corners stay rounded on the first and last segment; inner segments are square.
                if (size != 1) {
                    // With 3 notes, index 0 keeps its rounded start corners and gets square end
                    // corners, index 2 keeps its rounded end corners and gets square start
                    // corners, and index 1 is a plain rectangle. A single note keeps the full base
                    // shape.
                    if (index == 0) {
                        shape = baseShape.copy(baseShape.getTopStart(), CornerSizeKt.CornerSize(0), CornerSizeKt.CornerSize(0), baseShape.getBottomStart());
                    } else {
                        // --size turns the local size into the last index; size is not read again
                        // in this pass.
                        shape = index == --size ? baseShape.copy(CornerSizeKt.CornerSize(0), baseShape.getTopEnd(), baseShape.getBottomEnd(), CornerSizeKt.CornerSize(0)) : RectangleShapeKt.getRectangleShape();
                    }
                }
                // The button label is a remembered composable lambda built around the note.
                SegmentedButtonKt.SegmentedButton(itemScope, selected, onClick, shape, null, false, null, null, null, null, null,
                        (Function2) ComposableLambdaKt.rememberComposableLambda(-1443825040, true, new ComposeInvoker(4, note), composer, 54), composer, i & 14, 0, 1016);
                index = nextIndex;
            }
        } else {
            composer.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }

    /**
     * Writing the snapshot state recomposes WhatsNewScreen and the selector, which moves the
     * highlight and switches the animated note.
     */
    private static final Unit setSelectedNoteIndex(int index, MutableIntState mutableIntState) {
        writeSelectedIndex(mutableIntState, index);
        return Unit.INSTANCE;
    }

    /**
     * Shows the version with a "v" prefix; for example, version 2.1 renders as "v2.1".
     */
    private static final Unit releaseVersionLabelWith(ReleaseNote note, Composer composer, int $changed) {
        if (composer.shouldExecute(($changed & 3) != 2, $changed & 1)) {
            TextHelper.text("v" + note.getVersion(), null, 0L, 0L, null, 0L, null, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 131070);
        } else {
            composer.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }

    /**
     * Works the same as showWhatsNewScreenWithArgs: the trailing int is ignored and the force bit
     * is set.
     */
    private static final Unit showWhatsNewScreenAgainWithArgs(List whatsNewItems, Function0 function0, int i, Composer composer, int i2) {
        WhatsNewScreen(whatsNewItems, function0, composer, RecomposeScopeImplKt.updateChangedFlags(i | 1));
        return Unit.INSTANCE;
    }

    /**
     * Public entry that forwards to showWhatsNewScreenWithArgs.
     */
    public static Unit restartWhatsNewScreen(List list, Function0 function0, int i, Composer composer, int i2) {
        return showWhatsNewScreenWithArgs(list, function0, i, composer, i2);
    }

    /**
     * Public entry to the version label body.
     */
    public static Unit releaseVersionLabel(ReleaseNote note, Composer composer, int i) {
        return releaseVersionLabelWith(note, composer, i);
    }

    /**
     * Public entry that restarts FeatureRow.
     */
    public static Unit restartFeatureRow(WhatsNewItem item, int i, Composer composer, int i2) {
        return featureRowWithIndex(item, i, composer, i2);
    }

    /**
     * Public entry to the selector content, taking the same list and state that WhatsNewScreen
     * passes to it.
     */
    public static Unit releaseNoteItems(List whatsNewItems, MutableIntState mutableIntState, SingleChoiceSegmentedButtonRowScope itemScope, Composer composer, int i) {
        return releaseNoteItemsWith(whatsNewItems, mutableIntState, itemScope, composer, i);
    }

    /**
     * Public entry that forwards to showWhatsNewScreenAgainWithArgs.
     */
    public static Unit restartWhatsNewScreenAgain(List list, Function0 function0, int i, Composer composer, int i2) {
        return showWhatsNewScreenAgainWithArgs(list, function0, i, composer, i2);
    }

    /**
     * Public entry that writes a new selected index into the shared state.
     */
    public static Unit selectNoteIndex(int i, MutableIntState mutableIntState) {
        return setSelectedNoteIndex(i, mutableIntState);
    }
}
