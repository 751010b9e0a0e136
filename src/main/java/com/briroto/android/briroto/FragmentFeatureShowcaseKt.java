package com.briroto.android.briroto;

import java.util.List;

import unnamed.Alignment;
import unnamed.Arrangement;
import unnamed.BoxHelper;
import unnamed.ChangedFlags;
import unnamed.CollectionsHelper;
import unnamed.Color;
import unnamed.ColorValue;
import unnamed.ColumnHelper;
import unnamed.ColumnMeasurePolicy;
import unnamed.ComposeCache;
import unnamed.ComposeFunction;
import unnamed.ComposeNodeFactory;
import unnamed.ComposeUtils;
import unnamed.Components;
import unnamed.Composer;
import unnamed.ComposerEmpty;
import unnamed.ComposerImpl;
import unnamed.CompositionContext;
import unnamed.Dp;
import unnamed.FeatureRowLambda;
import unnamed.FillModifier;
import unnamed.Function0;
import unnamed.HorizontalAlignment;
import unnamed.IconHelper;
import unnamed.ItemScope;
import unnamed.LayoutHelper;
import unnamed.ListLambda;
import unnamed.LocalContentColor;
import unnamed.LocalTypographyKey;
import unnamed.Modifier;
import unnamed.ModifierBase;
import unnamed.ModifierCompanion;
import unnamed.ModifierFactory;
import unnamed.MutableIntState;
import unnamed.MutableIntStateImpl;
import unnamed.PaddingHelper;
import unnamed.PaddingValues;
import unnamed.PaddingValuesFactory;
import unnamed.PaddingZero;
import unnamed.PaddingsInterface;
import unnamed.Painter;
import unnamed.RecomposeScope;
import unnamed.RowMeasurePolicy;
import unnamed.SelectIndexLambda;
import unnamed.SpacerHelper;
import unnamed.Strings;
import unnamed.TextHelper;
import unnamed.TextStyle;
import unnamed.Typography;
import unnamed.UnitValue;
import unnamed.VerticalAlignment;
import unnamed.ViewModelExtras;
import unnamed.WeightModifier;
import unnamed.AtomicHelper;

public final class FragmentFeatureShowcaseKt {
    public static final void FeatureRow(final WhatsNewItem item, Composer composer, final int $changed) {
        // Throws NullPointerException on a null item before any group is started.
        item.getClass();
        ComposerImpl $composer = (ComposerImpl) composer;
        $composer.startRestartGroup(-1739818783);
        int $dirty = $changed;
        // When the caller did not report whether item changed, the composer is asked: 4 means
        // changed, 2 means unchanged.
        if (($changed & 6) == 0) {
            $dirty |= $composer.changed(item) ? 4 : 2;
        }
        // Skipping happens only when the force bit is clear and item is known unchanged, that is
        // when ($dirty & 3) equals 2.
        if ($composer.shouldExecute($dirty & 1, ($dirty & 3) != 2)) {
            Modifier it$iv = PaddingHelper.paddingSymmetricWithDefaults(ModifierBase.fillMaxWidth, 0.0f, 12.0f, 1);
            VerticalAlignment vertical = Alignment.centerVertically;
            RowMeasurePolicy measurePolicy = BoxHelper.measurePolicy(Arrangement.horizontalStart, vertical, $composer, 48);
            int $changed$iv = Long.hashCode(((ComposerImpl) $composer).compoundKeyHash);
            CompositionContext currentCompositeKeyHash = ((ComposerImpl) $composer).currentLocals();
            Modifier modifier = LayoutHelper.materializeModifier($composer, it$iv);
            ModifierFactory.companion.getClass();
            ComposeFunction factory = ComposeNodeFactory.nodeConstructor;
            ((ComposerImpl) $composer).startReusableNode();
            // On first insertion a new layout node is created, otherwise the node from the
            // previous composition is reused and only updated below.
            if (((ComposerImpl) $composer).inserting) {
                ((ComposerImpl) $composer).createNode(factory);
            } else {
                ((ComposerImpl) $composer).useNode();
            }
            ComposeUtils.updateSet($composer, ComposeNodeFactory.setMeasurePolicy, measurePolicy);
            ComposeUtils.updateSet($composer, ComposeNodeFactory.setLocals, currentCompositeKeyHash);
            ComposeUtils.updateSet($composer, ComposeNodeFactory.setCompositeKeyHash, Integer.valueOf($changed$iv));
            ComposeUtils.updateApply($composer, ComposeNodeFactory.applyCompositeKeyHash);
            ComposeUtils.updateSet($composer, ComposeNodeFactory.setModifier, modifier);
            // Draws a 36dp icon tinted with the primary content color, with 16dp padding on one
            // side separating it from the text.
            Painter painterResource = Components.painterResource($composer, item.getIconResId());
            long tint = ((ColorValue) $composer.consume(LocalContentColor.key)).primary;
            ModifierCompanion companion = ModifierCompanion.INSTANCE;
            ModifierCompanion companion2 = companion;
            Modifier iconSize = ModifierBase.size(companion2, 36.0f);
            Modifier it$iv2 = PaddingHelper.paddingWithDefaults(iconSize, 0.0f, 0.0f, 16.0f, 0.0f, 11);
            IconHelper.icon(painterResource, null, it$iv2, tint, $composer, 440);
            // The text column takes all width the icon leaves.
            WeightModifier modifierAs = new WeightModifier(1.0f, true);
            ColumnMeasurePolicy measurePolicy2 = ColumnHelper.measurePolicy(Arrangement.verticalTop, Alignment.start, $composer, 0);
            int $changed$iv2 = Long.hashCode(((ComposerImpl) $composer).compoundKeyHash);
            CompositionContext currentCompositeKeyHash2 = ((ComposerImpl) $composer).currentLocals();
            Modifier modifier2 = LayoutHelper.materializeModifier($composer, modifierAs);
            ComposerImpl $this$featureRow_u24lambda_u242_u240 = $composer;
            $this$featureRow_u24lambda_u242_u240.startReusableNode();
            if (((ComposerImpl) $this$featureRow_u24lambda_u242_u240).inserting) {
                ((ComposerImpl) $this$featureRow_u24lambda_u242_u240).createNode(factory);
            } else {
                ((ComposerImpl) $this$featureRow_u24lambda_u242_u240).useNode();
            }
            ComposeUtils.updateSet($this$featureRow_u24lambda_u242_u240, ComposeNodeFactory.setMeasurePolicy, measurePolicy2);
            ComposeUtils.updateSet($this$featureRow_u24lambda_u242_u240, ComposeNodeFactory.setLocals, currentCompositeKeyHash2);
            Strings.setCompositeKeyHash($changed$iv2, $this$featureRow_u24lambda_u242_u240, ComposeNodeFactory.setCompositeKeyHash, $this$featureRow_u24lambda_u242_u240, ComposeNodeFactory.applyCompositeKeyHash);
            ComposeUtils.updateSet($this$featureRow_u24lambda_u242_u240, ComposeNodeFactory.setModifier, modifier2);
            String stringResource = StringResources.stringResource($this$featureRow_u24lambda_u242_u240, item.getTitleResId());
            TextStyle textStyleH = ((Typography) $this$featureRow_u24lambda_u242_u240.consume(LocalTypographyKey.key)).titleStyle;
            TextHelper.text(stringResource, null, 0L, 0L, Color.emphasis, 0L, null, null, 0L, 0, false, 0, 0, textStyleH, $this$featureRow_u24lambda_u242_u240, 196608, 0, 65502);
            SpacerHelper.spacer($this$featureRow_u24lambda_u242_u240, ModifierBase.height(companion2, 4.0f));
            String stringResource2 = StringResources.stringResource($this$featureRow_u24lambda_u242_u240, item.getDescriptionResId());
            TextStyle textStyleK = ((Typography) $this$featureRow_u24lambda_u242_u240.consume(LocalTypographyKey.key)).bodyStyle;
            TextHelper.text(stringResource2, null, ((ColorValue) $this$featureRow_u24lambda_u242_u240.consume(LocalContentColor.key)).onSurfaceVariant, 0L, null, 0L, null, null, 0L, 0, false, 0, 0, textStyleK, $this$featureRow_u24lambda_u242_u240, 0, 0, 65530);
            // The first end closes the text column and the second closes the row, in the reverse
            // of the order they were opened.
            $this$featureRow_u24lambda_u242_u240.end(true);
            $this$featureRow_u24lambda_u242_u240.end(true);
        } else {
            $composer.skipToGroupEnd();
        }
        RecomposeScope endRestartGroup = $composer.endRestartGroup();
        if (endRestartGroup != null) {
            // The restart block keeps the caller's $changed, not $dirty, so a restart recomputes
            // the flags.
            FeatureRowLambda block = new FeatureRowLambda(item, $changed, 4);
            endRestartGroup.block = block;
        }
    }

    private static final UnitValue featureRowWithIndex(WhatsNewItem whatsNewItem, int i, Composer composer, int i2) {
        // Setting the low bit forces the row to run again on restart instead of skipping.
        FeatureRow(whatsNewItem, composer, ChangedFlags.update(i | 1));
        return UnitValue.INSTANCE;
    }

    public static final void WhatsNewScreen(final List<ReleaseNote> list, final Function0 onDismiss, Composer composer, final int $changed) {
        list.getClass();
        onDismiss.getClass();
        ComposerImpl composer2 = (ComposerImpl) composer;
        composer2.startRestartGroup(-1158516140);
        int $dirty = $changed;
        if (($changed & 6) == 0) {
            // When the 8 bit is set, list is compared by instance instead of with changed.
            $dirty |= (($changed & 8) == 0 ? composer2.changed(list) : composer2.changedInstance(list)) ? 4 : 2;
        }
        if (($changed & 48) == 0) {
            $dirty |= composer2.changedInstance(onDismiss) ? 32 : 16;
        }
        // Mask 19 covers the force bit and one bit of each parameter, so the body is skipped only
        // when both list and onDismiss are reported unchanged.
        if (composer2.shouldExecute($dirty & 1, ($dirty & 19) != 18)) {
            Object objL$iv = composer2.rememberedValue();
            // On first composition the index starts at 0 and is stored, and later recompositions
            // read back the same state object.
            if (objL$iv == ComposerEmpty.INSTANCE) {
                // Index of the release note currently shown
                objL$iv = androidx.compose.runtime.d.e(0);
                composer2.updateRememberedValue(objL$iv);
            }
            MutableIntState selectedIndex$delegate = (MutableIntState) objL$iv;
            ReleaseNote selectedNote = (ReleaseNote) CollectionsHelper.getOrNull(selectedIndexOf(selectedIndex$delegate), list);
            // An empty list or a stored index past the end gives a null note, and then nothing is
            // drawn.
            if (selectedNote != null) {
                FillModifier companion = ModifierBase.fillMaxWidth;
                Modifier modifierM = PaddingHelper.paddingSymmetric(companion, 12.0f, 8.0f);
                HorizontalAlignment horizontal = Alignment.centerHorizontally;
                ColumnMeasurePolicy measurePolicy = ColumnHelper.measurePolicy(Arrangement.verticalTop, horizontal, composer2, 48);
                int $changed$iv = Long.hashCode(composer2.compoundKeyHash);
                CompositionContext currentCompositeKeyHash = composer2.currentLocals();
                Modifier modifier = LayoutHelper.materializeModifier(composer2, modifierM);
                ModifierFactory.companion.getClass();
                ComposeFunction factory = ComposeNodeFactory.nodeConstructor;
                composer2.startReusableNode();
                if (composer2.inserting) {
                    composer2.createNode(factory);
                } else {
                    composer2.useNode();
                }
                ComposeUtils.updateSet(composer2, ComposeNodeFactory.setMeasurePolicy, measurePolicy);
                ComposeUtils.updateSet(composer2, ComposeNodeFactory.setLocals, currentCompositeKeyHash);
                ComposeUtils.updateSet(composer2, ComposeNodeFactory.setCompositeKeyHash, Integer.valueOf($changed$iv));
                ComposeUtils.updateApply(composer2, ComposeNodeFactory.applyCompositeKeyHash);
                ComposeUtils.updateSet(composer2, ComposeNodeFactory.setModifier, modifier);
                // Each branch opens and closes its own replace group with a distinct key, so the
                // selector can appear or vanish without misaligning the groups that follow.
                if (list.size() > 1) {
                    composer2.startReplaceGroup(516892552);
                    Modifier modifierP = PaddingHelper.paddingWithDefaults(companion, 0.0f, 16.0f, 0.0f, 0.0f, 13);
                    ListLambda content = new ListLambda(9, list, selectedIndex$delegate);
                    ComposeUtils.segmentedButtonRow(modifierP, 0.0f, AtomicHelper.composableLambda(1334107822, content, composer2), composer2, 390);
                    composer2.end(false);
                } else {
                    composer2.startReplaceGroup(517503748);
                    composer2.end(false);
                }
                ComposableSingletons$FragmentFeatureShowcaseKt composableLambdaKtHelper = ComposableSingletons$FragmentFeatureShowcaseKt.INSTANCE;
                Modifier modifierD = ModifierBase.fillMaxWidthWithDefaults(ModifierCompanion.INSTANCE, 0.0f, 1).then(new WeightModifier(1.0f, false));
                // Keyed on the selected note, so picking another segment runs the transition. The
                // weight lets it take the height left over by the selector and button.
                ViewModelExtras.animatedContent(selectedNote, modifierD, null, null, "ReleaseTransition", null, composableLambdaKtHelper.getLambda$_1441765078$briroto(), composer2, 1597440, 44);
                // The shift moves onDismiss's change bits into the first parameter slot of button:
                // a changed onDismiss sets 32 in $dirty, and (32 >> 3) & 14 gives 4.
                Components.button(onDismiss, PaddingHelper.paddingSymmetricWithDefaults(companion, 0.0f, 8.0f, 1), false, PaddingValuesFactory.roundedShape(14.0f), null, null, null, composableLambdaKtHelper.getLambda$_1076728146$briroto(), composer2, (($dirty >> 3) & 14) | 48 | 805306368, 500);
                composer2.end(true);
            } else {
                // This branch closes the restart group and registers its restart block itself,
                // then returns so the group is not closed a second time below.
                RecomposeScope endRestartGroup = composer2.endRestartGroup();
                if (endRestartGroup != null) {
                    FeatureShowcaseLambda block = new FeatureShowcaseLambda(list, onDismiss, $changed, 0);
                    endRestartGroup.block = block;
                }
                return;
            }
        } else {
            composer2.skipToGroupEnd();
        }
        RecomposeScope endRestartGroup = composer2.endRestartGroup();
        if (endRestartGroup != null) {
            FeatureShowcaseLambda block = new FeatureShowcaseLambda(list, onDismiss, $changed, 1);
            endRestartGroup.block = block;
        }
    }

    /**
     * Reading the state here makes the caller recompose when the index changes.
     */
    private static final int selectedIndexOf(MutableIntState mutableIntState) {
        return ((MutableIntStateImpl) mutableIntState).getIntValue();
    }

    private static final void writeSelectedIndex(MutableIntState mutableIntState, int i) {
        ((MutableIntStateImpl) mutableIntState).setIntValue(i);
    }

    private static final UnitValue showWhatsNewScreenWithArgs(List list, Function0 function0, int i, Composer composer, int i2) {
        // Restarts the screen with the force bit set so the body is rerun.
        WhatsNewScreen(list, function0, composer, ChangedFlags.update(i | 1));
        return UnitValue.INSTANCE;
    }

    /**
     * Emits one segmented button per release note, in list order, each selecting its own index
     * when clicked.
     */
    private static final UnitValue releaseNoteItemsWith(List list, MutableIntState mutableIntState, ItemScope itemScope, Composer composer, int i) {
        itemScope.getClass();
        if ((i & 6) == 0) {
            i |= ((ComposerImpl) composer).changed(itemScope) ? 4 : 2;
        }
        if (((ComposerImpl) composer).shouldExecute(i & 1, (i & 19) != 18)) {
            int index = 0;
            for (Object item$iv : list) {
                int it$iv = index + 1;
                // index wraps negative only after more than Integer.MAX_VALUE items, and then this
                // throws instead of selecting by a negative index.
                if (index < 0) {
                    ComposeUtils.throwIndexOverflow();
                    throw null;
                }
                ReleaseNote note = (ReleaseNote) item$iv;
                // A segment is selected when the stored index equals its position, so exactly one
                // segment is selected while the index is in range.
                boolean selected = selectedIndexOf(mutableIntState) == index;
                ComposerImpl composerImpl = (ComposerImpl) composer;
                boolean zD = composerImpl.changedInt(index);
                Object objL$iv = composerImpl.rememberedValue();
                // The callback is rebuilt only when this slot's index changes or nothing was
                // remembered yet, so recompositions reuse the same instance.
                if (zD || objL$iv == ComposerEmpty.INSTANCE) {
                    objL$iv = new SelectIndexLambda(index, mutableIntState, 3);
                    composerImpl.updateRememberedValue(objL$iv);
                }
                Function0 function0 = (Function0) objL$iv;
                int size = list.size();
                PaddingsInterface paddingsInterfaceA = ComposeCache.itemShape((ComposerImpl) composer, 5);
                paddingsInterfaceA.getClass();
                PaddingsInterface shape = (PaddingValues) paddingsInterfaceA;
                // Outer corners stay rounded on the first and last segment; inner segments are square.
                if (size != 1) {
                    if (index == 0) {
                        // The first segment squares the two corners given as zero and keeps the
                        // ones passed as null.
                        shape = PaddingValues.copyWithDefaults((PaddingValues) shape, null, new Dp(0.0f), new Dp(0.0f), null, 9);
                    } else {
                        // The prefix decrement turns size into the last index, so with three notes
                        // index 2 is the last segment and index 1 gets PaddingZero with every
                        // corner square. size is not read again after this.
                        shape = index == --size ? PaddingValues.copyWithDefaults((PaddingValues) shape, new Dp(0.0f), null, null, new Dp(0.0f), 6) : PaddingZero.VALUE;
                    }
                }
                ComposeUtils.segmentedButton(itemScope, selected, function0, shape, null, false, null, null, null, AtomicHelper.composableLambda(-1443825040, new ComposeInvoker(4, note), (ComposerImpl) composer), (ComposerImpl) composer, i & 14);
                index = it$iv;
            }
        } else {
            ((ComposerImpl) composer).skipToGroupEnd();
        }
        return UnitValue.INSTANCE;
    }

    /**
     * Stores the clicked segment's index, which swaps the note shown by the animated content.
     */
    private static final UnitValue setSelectedNoteIndex(int set, MutableIntState mutableIntState) {
        writeSelectedIndex(mutableIntState, set);
        return UnitValue.INSTANCE;
    }

    private static final UnitValue releaseVersionLabelWith(ReleaseNote note, Composer composer, int $changed) {
        if (((ComposerImpl) composer).shouldExecute($changed & 1, ($changed & 3) != 2)) {
            // Shows the version with a "v" prefix, so version "2.1" reads "v2.1".
            TextHelper.text(Strings.concat("v", note.getVersion()), null, 0L, 0L, null, 0L, null, null, 0L, 0, false, 0, 0, null, (ComposerImpl) composer, 0, 0, 131070);
        } else {
            ((ComposerImpl) composer).skipToGroupEnd();
        }
        return UnitValue.INSTANCE;
    }

    private static final UnitValue showWhatsNewScreenAgainWithArgs(List whatsNewItems, Function0 function0, int i, Composer composer, int i2) {
        WhatsNewScreen(whatsNewItems, function0, composer, ChangedFlags.update(i | 1));
        return UnitValue.INSTANCE;
    }

    /**
     * Public entry points below only forward to the private versions with the same arguments.
     */
    public static UnitValue restartWhatsNewScreen(List list, Function0 function0, int i, Composer composer, int i2) {
        return showWhatsNewScreenWithArgs(list, function0, i, composer, i2);
    }

    public static UnitValue releaseVersionLabel(ReleaseNote note, Composer composer, int i) {
        return releaseVersionLabelWith(note, composer, i);
    }

    public static UnitValue restartFeatureRow(WhatsNewItem item, int i, Composer composer, int i2) {
        return featureRowWithIndex(item, i, composer, i2);
    }

    public static UnitValue releaseNoteItems(List whatsNewItems, MutableIntState mutableIntState, ItemScope itemScope, Composer composer, int i) {
        return releaseNoteItemsWith(whatsNewItems, mutableIntState, itemScope, composer, i);
    }

    public static UnitValue restartWhatsNewScreenAgain(List list, Function0 function0, int i, Composer composer, int i2) {
        return showWhatsNewScreenAgainWithArgs(list, function0, i, composer, i2);
    }

    public static UnitValue selectNoteIndex(int i, MutableIntState mutableIntState) {
        return setSelectedNoteIndex(i, mutableIntState);
    }
}
