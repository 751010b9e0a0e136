/*
 * Renders a premium-management screen with Jetpack Compose inside a ComposeView. The root body
 * first builds the two annotated prompt texts into fields, then shows a two-tab view when
 * HelpersKt.isPremiumOwner() is true and two purchase prompt cards otherwise. An int snapshot
 * state holds the selected tab and drives the tab row, the indicator, the animated page switch and
 * getInfoButtonUrl together. The tag page lists owned tags and the share page lists invites the
 * user is a member of. Rows and buttons push other fragments, and tag subscription changes go
 * through modifySubscriptionForTag, directly for one tag or through a picker dialog for several.
 */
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

import androidx.compose.animation.AnimatedContentKt;
import androidx.compose.animation.AnimatedContentScope;
import androidx.compose.animation.AnimatedContentTransitionScope;
import androidx.compose.animation.ContentTransform;
import androidx.compose.animation.EnterTransition;
import androidx.compose.animation.ExitTransition;
import androidx.compose.foundation.ImageKt;
import androidx.compose.foundation.ScrollKt;
import androidx.compose.foundation.ScrollState;
import androidx.compose.foundation.layout.Arrangement;
import androidx.compose.foundation.layout.ColumnKt;
import androidx.compose.foundation.layout.LayoutWeightElement;
import androidx.compose.foundation.layout.PaddingValues;
import androidx.compose.foundation.layout.RowKt;
import androidx.compose.foundation.layout.RowScope;
import androidx.compose.foundation.lazy.LazyDslKt;
import androidx.compose.foundation.lazy.LazyItemScope;
import androidx.compose.foundation.lazy.LazyListScope;
import androidx.compose.material.icons.Icons;
import androidx.compose.material.icons.automirrored.filled.ArrowForwardKt;
import androidx.compose.material3.ButtonColors;
import androidx.compose.material3.ButtonDefaults;
import androidx.compose.material3.ButtonKt;
import androidx.compose.material3.MaterialThemeKt;
import androidx.compose.material3.TabIndicatorScope;
import androidx.compose.material3.TabRowDefaults;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.CompositionLocalMap;
import androidx.compose.runtime.DisposableEffectResult;
import androidx.compose.runtime.DisposableEffectScope;
import androidx.compose.runtime.EffectsKt;
import androidx.compose.runtime.MutableIntState;
import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.runtime.ScopeUpdateScope;
import androidx.compose.runtime.SnapshotIntStateKt;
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
import androidx.compose.ui.platform.AndroidCompositionLocals_androidKt;
import androidx.compose.ui.platform.ViewCompositionStrategy;
import androidx.compose.ui.res.ColorResources_androidKt;
import androidx.compose.ui.res.PainterResources_androidKt;
import androidx.compose.ui.text.AnnotatedString;
import androidx.compose.ui.text.style.TextDecoration;
import androidx.compose.ui.unit.TextUnitKt;
import androidx.compose.ui.window.AndroidDialog_androidKt;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;

import com.android.billingclient.api.Purchase;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.JvmClassMappingKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.functions.Function4;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import kotlin.reflect.KClass;

import unnamed.Assert;
import unnamed.ColorConstants;
import unnamed.ColorFilters;
import unnamed.ComposeShortcuts;
import unnamed.CornerShapes;
import unnamed.IconWidgets;
import unnamed.NodeUpdater;
import unnamed.SpacedArrangement;
import unnamed.SpanStyles;
import unnamed.Backgrounds;
import unnamed.TabRows;
import unnamed.ClickModifiers;
import unnamed.Scaffolds;
import unnamed.TextHelper;
import unnamed.ScreenContentLambda;
import unnamed.TabIndicators;
import unnamed.SelectTabLambda;
import unnamed.LayoutModifiers;
import unnamed.PaddingHelper;
import unnamed.SlideTransitions;
import unnamed.PremiumClickLambda;
import unnamed.ScopedContentLambda;
import unnamed.TagListItemLambda;
import unnamed.TabIconLambda;
import unnamed.ClickActionLambda;
import unnamed.ManagePremiumRestart;
import unnamed.Tabs;
import unnamed.TabRowContent;
import unnamed.ButtonColorFactory;
import unnamed.ListContentLambda;
import unnamed.SizeModifiers;

/**
 * Overrides getInfoButtonUrl, getTitle and onCreateView; every navigation step in this class goes
 * through pushFragment, which is not declared here and so comes from the superclass chain.
 */
public final class FragmentManagePremiumTabbed extends GFragment {
    /**
     * Shared Companion instance; both the static newInstance and Companion.newInstance return a
     * fresh fragment with no arguments, so all screen state starts from its defaults.
     */
    public static final Companion Companion = new Companion(null);
    public static final int $stable = 8;

    /**
     * getInfoButtonUrl and the tags prompt annotation repeat this address as string literals
     * rather than reading this constant, so a change here must be made in those places too.
     */
    public static final String TAGS_INFO = "https://help.example/topic/premium-tags/";
    /**
     * Shares counterpart of TAGS_INFO; it is likewise repeated as a literal in getInfoButtonUrl
     * and in the shares prompt annotation.
     */
    public static final String SHARES_INFO = "https://help.example/topic/premium-shares/";

    /**
     * Selected tab index: 0 is the tags page and 1 the shares page. Being a Compose snapshot
     * state, every composable body that reads it reruns when the tab click handler writes it. It
     * lives on the fragment instance and starts at 0, so a new instance opens on the tags tab.
     */
    private MutableIntState state = SnapshotIntStateKt.mutableIntStateOf(0);

    /**
     * Null until the root body in onCreateView$lambda$0$0 assigns it; PremiumPrompts and the
     * share-list prompt card check it and throw UninitializedPropertyAccessException if they are
     * composed before that assignment.
     */
    private AnnotatedString sharePrompt;

    /**
     * Tags counterpart of sharePrompt, assigned in the same root body just before it and checked
     * the same way by PremiumPrompts and the tag-list prompt card.
     */
    private AnnotatedString tagsPrompt;

    /**
     * Public entry to FAQButton's private restart body, which reruns FAQButton with the force bit
     * set.
     */
    public static Unit restartFaqButton(FragmentManagePremiumTabbed tabbed, int $changed, Composer $composer, int $force) {
        return FAQButton$lambda$2(tabbed, $changed, $composer, $force);
    }

    /**
     * Public entry to TagItem's click action, which pushes FragmentConfigurePremiumTag for the
     * given group.
     */
    public static Unit openTagConfiguration(FragmentManagePremiumTabbed tabbed, GGroup group) {
        return TagItem$lambda$0$0(tabbed, group);
    }

    /**
     * Public entry to the FAQ item placed last in a non-empty tag list.
     */
    public static Unit tagListFaqItem(FragmentManagePremiumTabbed tabbed, LazyItemScope itemScope, Composer $composer, int $changed) {
        return PremiumTagList$lambda$3$0$4(tabbed, itemScope, $composer, $changed);
    }

    /**
     * Public entry to the tag list's purchase button item, shown only when at least one tag
     * exists.
     */
    public static Unit tagListPurchaseItem(FragmentManagePremiumTabbed tabbed, LazyItemScope itemScope, Composer $composer,
            int $changed) {
        return PremiumTagList$lambda$3$0$2(tabbed, itemScope, $composer, $changed);
    }

    /**
     * Public entry to the share row body; index selects the invite from the shares list built by
     * PremiumShareList.
     */
    public static Unit shareListItem(FragmentManagePremiumTabbed tabbed, ArrayList shares, LazyItemScope itemScope, int index,
            Composer $composer, int $changed) {
        return PremiumShareList$lambda$0$0(tabbed, shares, itemScope, index, $composer, $changed);
    }

    /**
     * Public entry to the effect body that registers the invite listener and returns the
     * disposable that removes it.
     */
    public static DisposableEffectResult shareItemListenerEffect(GEventListener listener, DisposableEffectScope effectScope) {
        return PremiumShareItem$lambda$2$0(listener, effectScope);
    }

    /**
     * Draws the FAQ button used at the end of both tab pages. Bits 1-2 of the flags describe this
     * fragment; when the caller left them unset, changedInstance(this) fills them with 4 if the
     * fragment differs from the last pass or 2 if it is the same.
     */
    private final void FAQButton(Composer $composer, int $changed) {
        Composer $composer2 = $composer;
        $composer2.startRestartGroup(702840284);
        int i;
        if (($changed & 6) == 0) {
            i = ($composer2.changedInstance(this) ? 4 : 2) | $changed;
        } else {
            i = $changed;
        }
        // Example: called with flags 0 and the same fragment gives i = 2, and 2 & 3 == 2, so
        // shouldExecute is asked with false and no force bit, and the composer may skip to the
        // group end instead of redrawing.
        if ($composer2.shouldExecute((i & 3) != 2, i & 1)) {
            Context context = (Context) $composer2.consume(AndroidCompositionLocals_androidKt.getLocalContext());
            // Bitwise OR rather than || so both changedInstance calls run on every pass; each one
            // reads its own composer slot, and short-circuiting would shift the slots read after
            // it.
            boolean changed = $composer2.changedInstance(context) | $composer2.changedInstance(this);
            Object remembered = $composer2.rememberedValue();
            // The click action is rebuilt only when the context or the fragment changed, or when
            // the previous value is still Composer.Companion.getEmpty().
            if (changed || remembered == Composer.Companion.getEmpty()) {
                remembered = new PremiumClickLambda(6, context, this);
                $composer2.updateRememberedValue(remembered);
            }
            // The remembered action sits in a composer slot, so a pass with the same context and
            // fragment hands Button the very same object and does not force it to recompose.
            Function0 onClick = (Function0) remembered;
            ButtonDefaults buttonDefaults = ButtonDefaults.INSTANCE;
            ButtonKt.Button(onClick, null, false, null, ButtonColorFactory.buttonColors(ColorConstants.transparent, 0L, $composer2, 14), null, null, null, null,
                    (Function3) ComposableLambdaKt.rememberComposableLambda(-912964148, true, new ManagePremiumTabbedSlot(this, 7), $composer2, 54), $composer2, 805306368, 494);
        } else {
            $composer2.skipToGroupEnd();
        }
        // endRestartGroup returns null when the runtime needs no restart block for this group;
        // otherwise the dispatcher is stored with the original flags so the runtime can rerun this
        // function on its own.
        ScopeUpdateScope endRestartGroup = $composer2.endRestartGroup();
        if (endRestartGroup != null) {
            endRestartGroup.updateScope(new TabbedPremiumDispatcher(this, $changed, 4));
        }
    }

    /**
     * Reads the address at tap time, not when the button was composed, so the tab selected when
     * tapping decides which help page opens. startActivity throws ActivityNotFoundException if no
     * app can handle the VIEW intent, and nothing here catches it.
     */
    private static final Unit FAQButton$lambda$0$0(Context context, FragmentManagePremiumTabbed tabbed) {
        context.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(tabbed.getInfoButtonUrl())));
        return Unit.INSTANCE;
    }

    /**
     * Button content as a row: info icon then underlined FAQ label, both tinted with the
     * blueTextColor theme attribute. The mask 0x11 keeps bits 0 and 4; the body may be skipped
     * only when those read exactly 16, that is bit 4 set and no force bit.
     */
    private static final Unit FAQButton$lambda$1(FragmentManagePremiumTabbed tabbed, RowScope rowScope, Composer $composer,
            int $changed) {
        boolean shouldRender = ($changed & 0x11) != 16;
        int forceFlag = $changed & 1;
        Composer $composer2 = $composer;
        if ($composer2.shouldExecute(shouldRender, forceFlag)) {
            Alignment.Vertical verticalAlignment = Alignment.Companion.getCenterVertically();
            MeasurePolicy rowPolicy = RowKt.rowMeasurePolicy(Arrangement.INSTANCE.getStart(), verticalAlignment, $composer2, 48);
            // Passed to the node below through setCompositeKeyHash so the node carries the key of
            // its position in the composition.
            int hashCode = Long.hashCode($composer2.getCompositeKeyHashCode());
            CompositionLocalMap localMap = $composer2.getCurrentCompositionLocalMap();
            Modifier.Companion modifier = Modifier.Companion;
            Modifier materialized = ComposedModifierKt.materializeModifier($composer2, modifier);
            ComposeUiNode.Companion.getClass();
            Function0<ComposeUiNode> constructor = ComposeUiNode.Companion.getConstructor();
            // startReusableNode must be paired with the endNode at the end of this branch; every
            // child composed in between attaches to this row node.
            $composer2.startReusableNode();
            // On the first pass the composer is inserting and a new layout node is created; on
            // later passes the existing node is reused and only the setters below update it.
            if ($composer2.getInserting()) {
                $composer2.createNode(constructor);
            } else {
                $composer2.useNode();
            }
            // Measure policy, resolved locals, key hash and modifier are applied in this order to
            // the node; together they define how the row lays out its two children.
            NodeUpdater.set($composer2, ComposeUiNode.Companion.getSetMeasurePolicy(), rowPolicy);
            NodeUpdater.set($composer2, ComposeUiNode.Companion.getSetResolvedCompositionLocals(), localMap);
            Integer keyHash = hashCode;
            NodeUpdater.set($composer2, ComposeUiNode.Companion.getSetCompositeKeyHash(), keyHash);
            NodeUpdater.reconcile($composer2, ComposeUiNode.Companion.getApplyOnDeactivatedNodeAssertion());
            NodeUpdater.set($composer2, ComposeUiNode.Companion.getSetModifier(), materialized);
            Painter painter = PainterResources_androidKt.painterResource(R.drawable.ic_info, $composer2, 0);
            long iconColor = ThemeHelperKt.colorAttribute(R.attr.blueTextColor, $composer2, 0);
            ColorFilter tint = ColorFilters.tint(5, iconColor);
            // 32-unit square info icon with an empty content description, tinted with the blue
            // text colour read from the theme.
            ImageKt.Image(painter, "", SizeModifiers.size(modifier, 32.0F), null, null, 0.0F, tint, $composer2, 440, 56);
            String label = tabbed.getString(R.string.faqs);
            long fontSize = TextUnitKt.getSp(20);
            // 12-unit padding around the label, which is set at 20sp and underlined in the same
            // blue as the icon.
            Modifier labelModifier = LayoutModifiers.padding(modifier, 12.0F);
            long labelColor = ThemeHelperKt.colorAttribute(R.attr.blueTextColor, $composer2, 0);
            Integer textAlign = 3;
            TextHelper.text(label, labelModifier, labelColor, fontSize, null, 0L, TextDecoration.Companion.getUnderline(), textAlign, 0L, 0, false, 0, 0, null,
                    $composer2, 100666416, 0, 130288);
            $composer2.endNode();
        } else {
            $composer2.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }

    private static final Unit FAQButton$lambda$2(FragmentManagePremiumTabbed tabbed, int $changed, Composer $composer,
            int $force) {
        // Sets bit 0 of $changed, the bit each body here reads as i & 1, before handing it through
        // RecomposeScopeImplKt.updateChangedFlags.
        tabbed.FAQButton($composer, RecomposeScopeImplKt.updateChangedFlags($changed | 1));
        return Unit.INSTANCE;
    }

    /**
     * Public entry to the dialog button label body, which shows the name of tags.get(index).
     */
    public static Unit selectTagButtonLabel(ArrayList tags, int index, RowScope rowScope, Composer $composer, int $changed) {
        return SelectTagDialog$lambda$0$0$0$0$0$1(tags, index, rowScope, $composer, $changed);
    }

    /**
     * Public entry to the non-owner tags card action, which branches on whether the user is
     * verified.
     */
    public static Unit promptsCreateTag(FragmentManagePremiumTabbed tabbed) {
        return PremiumPrompts$lambda$0$0$0(tabbed);
    }

    /**
     * Public entry to the share button label body; the label arrives already chosen from
     * hasOwnedShares.
     */
    public static Unit shareListButtonLabel(String label, RowScope rowScope, Composer $composer, int $changed) {
        return PremiumShareList$lambda$0$2$1(label, rowScope, $composer, $changed);
    }

    /**
     * Public entry to PremiumPrompts' restart body.
     */
    public static Unit restartPremiumPrompts(FragmentManagePremiumTabbed tabbed, int $changed, Composer $composer,
            int $force) {
        return PremiumPrompts$lambda$1(tabbed, $changed, $composer, $force);
    }

    /**
     * Public entry to the share list's manage button item; hasOwnedShares picks its label.
     */
    public static Unit shareListManageItem(Ref.BooleanRef hasOwnedShares, FragmentManagePremiumTabbed tabbed, LazyItemScope itemScope,
            Composer $composer, int $changed) {
        return PremiumShareList$lambda$0$2(hasOwnedShares, tabbed, itemScope, $composer, $changed);
    }

    /**
     * Public entry to the prompt card that a share list with no shares shows instead of rows.
     */
    public static Unit shareListPromptItem(FragmentManagePremiumTabbed tabbed, LazyItemScope itemScope, Composer $composer,
            int $changed) {
        return PremiumShareList$lambda$0$1(tabbed, itemScope, $composer, $changed);
    }

    /**
     * Public entry to the FAQ button's row content.
     */
    public static Unit faqButtonContent(FragmentManagePremiumTabbed tabbed, RowScope rowScope, Composer $composer,
            int $changed) {
        return FAQButton$lambda$1(tabbed, rowScope, $composer, $changed);
    }

    /**
     * Public entry to the tag manage button's click action, which branches on the number of tags.
     */
    public static Unit tagListManageClick(ArrayList tags, FragmentManagePremiumTabbed tabbed, MutableState showDialog) {
        return PremiumTagList$lambda$3$0$3$0$0(tags, tabbed, showDialog);
    }

    /**
     * Public entry to a share-list action that pushes FragmentCreatePremiumInvite.
     */
    public static Unit shareListManageClick(FragmentManagePremiumTabbed tabbed) {
        return PremiumShareList$lambda$0$2$0$0(tabbed);
    }

    /**
     * Verified users go straight to creating a tag; anyone else is first sent to
     * FragmentAccountDecision with the premium_tags string resource. The same branch appears in
     * PremiumTagList$lambda$3$0$1$0$0 and PremiumTagList$lambda$3$0$2$0$0, so a change to this
     * flow must be made in all three places.
     */
    private static final Unit PremiumPrompts$lambda$0$0$0(FragmentManagePremiumTabbed tabbed) {
        if (G.get().isUserVerified()) {
            tabbed.pushFragment(FragmentCreatePremiumTag.newInstance());
        } else {
            tabbed.pushFragment(FragmentAccountDecision.newInstance(R.string.premium_tags));
        }
        return Unit.INSTANCE;
    }

    /**
     * Passes null to FragmentCreatePremiumInvite.newInstance, as every share-list create action
     * here does.
     */
    private static final Unit PremiumPrompts$lambda$0$1$0(FragmentManagePremiumTabbed tabbed) {
        tabbed.pushFragment(FragmentCreatePremiumInvite.newInstance(null));
        return Unit.INSTANCE;
    }

    /**
     * Demo screen opened with true; every tag-side demo action passes true and every share-side
     * one passes false, so this flag is the only thing that differs between them.
     */
    private static final Unit PremiumPrompts$lambda$0$2$0(FragmentManagePremiumTabbed tabbed) {
        tabbed.pushFragment(FragmentPremiumDemos.Companion.newInstance(true));
        return Unit.INSTANCE;
    }

    /**
     * Share-side demo entry, identical to the tag one except for the false argument.
     */
    private static final Unit PremiumPrompts$lambda$0$3$0(FragmentManagePremiumTabbed tabbed) {
        tabbed.pushFragment(FragmentPremiumDemos.Companion.newInstance(false));
        return Unit.INSTANCE;
    }

    /**
     * Restart body for PremiumPrompts: adds the force bit and normalises the flags with
     * updateChangedFlags before rerunning the composable.
     */
    private static final Unit PremiumPrompts$lambda$1(FragmentManagePremiumTabbed tabbed, int $changed, Composer $composer,
            int $force) {
        tabbed.PremiumPrompts($composer, RecomposeScopeImplKt.updateChangedFlags($changed | 1));
        return Unit.INSTANCE;
    }

    /**
     * Invite event listener. Only events with bit 0x800 set do any work; every other event is
     * ignored. The new name is read from the invite object rather than from param, and writing the
     * state makes the name text in PremiumShareItem recompose.
     */
    private static final void PremiumShareItem$lambda$1$0(MutableState inviteName, GPremiumInvite invite, GBriroto briroto,
            int listener, int events, Object param) {
        // Refresh the displayed name when the invite reports a change
        if ((events & 0x800) != 0) {
            String name = invite.getName();
            inviteName.setValue(name);
        }
    }

    /**
     * Effect start: adds the listener to the premium invites manager and returns a disposable that
     * removes the same listener, so each registration is undone when the effect leaves composition
     * or its key changes.
     */
    private static final DisposableEffectResult PremiumShareItem$lambda$2$0(GEventListener listener, DisposableEffectScope effectScope) {
        G.get().getBriroto().getPremiumInvitesManager().addListener(listener);
        return new PremiumInvitesListenerDisposable(listener);
    }

    /**
     * Only owned invites open FragmentConfigurePremiumInvite; a tap on a member-only invite does
     * nothing, which matches the arrow being drawn only for owned invites.
     */
    private static final Unit PremiumShareItem$lambda$3$0(GPremiumInvite invite, FragmentManagePremiumTabbed tabbed) {
        if (invite.isOwned()) {
            tabbed.pushFragment(FragmentConfigurePremiumInvite.newInstance(invite));
        }
        return Unit.INSTANCE;
    }

    /**
     * Restart body for PremiumShareItem; it carries the same invite so the rerun draws the same
     * row.
     */
    private static final Unit PremiumShareItem$lambda$5(FragmentManagePremiumTabbed tabbed, GPremiumInvite invite,
            int $changed, Composer $composer, int $force) {
        tabbed.PremiumShareItem(invite, $composer, RecomposeScopeImplKt.updateChangedFlags($changed | 1));
        return Unit.INSTANCE;
    }

    /**
     * Fills the share LazyColumn: one row per share, then either the purchase prompt card when
     * there are no shares, or a manage button followed by the FAQ button. Items have null keys, so
     * they are tracked by position. Example: no shares give 1 item; three shares give 3 rows + 2 =
     * 5 items.
     */
    private static final Unit PremiumShareList$lambda$0(ArrayList shares, FragmentManagePremiumTabbed tabbed,
            Ref.BooleanRef hasOwnedShares, LazyListScope listScope) {
        int size = shares.size();
        TabbedItemsLambda itemContent = new TabbedItemsLambda(tabbed, shares, 1);
        // The content type is null for every index, so all share rows fall into one reuse group.
        listScope.items(size, null, index -> null, (Function4) ComposableLambdaKt.composableLambdaInstance(-1035550664, true, itemContent));
        if (shares.isEmpty()) {
            ManagePremiumTabbedSlot prompt = new ManagePremiumTabbedSlot(tabbed, 8);
            listScope.item(null, null, (Function3) ComposableLambdaKt.composableLambdaInstance(896240614, true, prompt));
        } else {
            ScopedContentLambda manage = new ScopedContentLambda(12, hasOwnedShares, tabbed);
            listScope.item(null, null, (Function3) ComposableLambdaKt.composableLambdaInstance(1952823549, true, manage));
            ManagePremiumTabbedSlot faq = new ManagePremiumTabbedSlot(tabbed, 9);
            listScope.item(null, null, (Function3) ComposableLambdaKt.composableLambdaInstance(666166886, true, faq));
        }
        return Unit.INSTANCE;
    }

    /**
     * Share row body. Bits 4-5 describe the index: if the caller left them unset,
     * composer.changed(index) sets 32 when the index differs from the last pass and 16 when it is
     * the same. The body runs unless the bits kept by 0x91 equal exactly 144.
     */
    private static final Unit PremiumShareList$lambda$0$0(FragmentManagePremiumTabbed tabbed, ArrayList shares,
            LazyItemScope itemScope, int index, Composer $composer, int $changed) {
        if (($changed & 0x30) == 0) {
            $changed |= $composer.changed(index) ? 32 : 16;
        }
        boolean shouldRender = ($changed & 0x91) != 144;
        int forceFlag = $changed & 1;
        Composer $composer2 = $composer;
        if ($composer2.shouldExecute(shouldRender, forceFlag)) {
            // items was called with shares.size() over this same list, which is not changed
            // afterwards, so index stays within 0..size-1.
            Object invite = shares.get(index);
            tabbed.PremiumShareItem((GPremiumInvite) invite, $composer2, 0);
        } else {
            $composer2.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }

    /**
     * Prompt card for a user with no shares. Two actions are remembered in separate slots, both
     * keyed only on the fragment: the first goes to PromptCard as its last argument and the second
     * is built just before the call. The sharePrompt check throws if the root body has not yet
     * built the text.
     */
    private static final Unit PremiumShareList$lambda$0$1(FragmentManagePremiumTabbed tabbed, LazyItemScope itemScope,
            Composer $composer, int $changed) {
        boolean shouldRender = ($changed & 0x11) != 16;
        int forceFlag = $changed & 1;
        Composer $composer2 = $composer;
        if ($composer2.shouldExecute(shouldRender, forceFlag)) {
            boolean changed = $composer2.changedInstance(tabbed);
            Object remembered = $composer2.rememberedValue();
            Object empty = Composer.Companion.getEmpty();
            if (changed || remembered == empty) {
                remembered = new PremiumTabbedSupplier(tabbed, 7);
                $composer2.updateRememberedValue(remembered);
            }
            Function0 demoAction = (Function0) remembered;
            String title = tabbed.getString(R.string.premium_share);
            AnnotatedString sharePrompt = tabbed.sharePrompt;
            if (sharePrompt == null) {
                Intrinsics.throwUninitializedPropertyAccessException("sharePrompt");
                throw null;
            }
            String buttonText = tabbed.getString(R.string.purchase_premium_invite);
            // Dark or light animation resource is chosen by H.isNightMode() on every pass of this
            // body.
            Integer animation = H.isNightMode() ? R.raw.premium_share_lottie_dark : R.raw.premium_share_lottie;
            boolean changed2 = $composer2.changedInstance(tabbed);
            Object remembered2 = $composer2.rememberedValue();
            if (changed2 || remembered2 == empty) {
                remembered2 = new PremiumTabbedSupplier(tabbed, 8);
                $composer2.updateRememberedValue(remembered2);
            }
            PromptCardKt.PromptCard_iHT_50w(title, sharePrompt, buttonText, animation, 180.0F, (Function0) remembered2,
                    demoAction, $composer2, 24576, 0);
        } else {
            $composer2.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }

    private static final Unit PremiumShareList$lambda$0$1$0$0(FragmentManagePremiumTabbed tabbed) {
        tabbed.pushFragment(FragmentCreatePremiumInvite.newInstance(null));
        return Unit.INSTANCE;
    }

    private static final Unit PremiumShareList$lambda$0$1$1$0(FragmentManagePremiumTabbed tabbed) {
        tabbed.pushFragment(FragmentPremiumDemos.Companion.newInstance(false));
        return Unit.INSTANCE;
    }

    /**
     * Button under the share rows. hasOwnedShares was filled by the loop in PremiumShareList
     * before LazyColumn was called, so the label already reflects it: manage_subscription when any
     * invite is owned, purchase_premium_invite otherwise.
     */
    private static final Unit PremiumShareList$lambda$0$2(Ref.BooleanRef hasOwnedShares, FragmentManagePremiumTabbed tabbed,
            LazyItemScope itemScope, Composer $composer, int $changed) {
        boolean shouldRender = ($changed & 0x11) != 16;
        int forceFlag = $changed & 1;
        Composer $composer2 = $composer;
        if ($composer2.shouldExecute(shouldRender, forceFlag)) {
            String label = tabbed.getString(
                    hasOwnedShares.element ? R.string.manage_subscription : R.string.purchase_premium_invite);
            ButtonDefaults buttonDefaults = ButtonDefaults.INSTANCE;
            // Container colour from the map_branding_primary resource; the two tag-list buttons
            // use the same colour, padding and full width.
            ButtonColors colors = ButtonColorFactory.buttonColors(ColorResources_androidKt.colorResource(R.color.map_branding_primary, $composer2, 0), 0L, $composer2, 14);
            Modifier modifier = PaddingHelper.paddingSymmetricWithDefaults(Modifier.Companion, 0.0F, 12.0F, 1).then(SizeModifiers.FILL_MAX_WIDTH);
            boolean changed = $composer2.changedInstance(tabbed);
            Object remembered = $composer2.rememberedValue();
            if (changed || remembered == Composer.Companion.getEmpty()) {
                remembered = new PremiumTabbedSupplier(tabbed, 4);
                $composer2.updateRememberedValue(remembered);
            }
            // The chosen label is handed to the content lambda, which is remembered under its own
            // key so the same object survives passes.
            ButtonKt.Button((Function0) remembered, modifier, false, null, colors, null, null, null, null,
                    (Function3) ComposableLambdaKt.rememberComposableLambda(1225422605, true, new ThreeArgDispatcher(2, label), $composer2, 54), $composer2, 805306416, 492);
        } else {
            $composer2.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }

    private static final Unit PremiumShareList$lambda$0$2$0$0(FragmentManagePremiumTabbed tabbed) {
        tabbed.pushFragment(FragmentCreatePremiumInvite.newInstance(null));
        return Unit.INSTANCE;
    }

    /**
     * Share button label at 20sp with 12-unit padding; both tag-list button labels use the same
     * text layout.
     */
    private static final Unit PremiumShareList$lambda$0$2$1(String label, RowScope rowScope, Composer $composer, int $changed) {
        boolean shouldRender = ($changed & 0x11) != 16;
        int forceFlag = $changed & 1;
        Composer $composer2 = $composer;
        if ($composer2.shouldExecute(shouldRender, forceFlag)) {
            long fontSize = TextUnitKt.getSp(20);
            TextHelper.text(label, LayoutModifiers.padding(Modifier.Companion, 12.0F), 0L, fontSize, null, 0L, null, 3, 0L, 0, false, 0, 0, null,
                    $composer2, 3120, 0, 130548);
        } else {
            $composer2.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }

    /**
     * FAQ button as the last share-list item; flags 0 leave FAQButton to check the fragment
     * itself.
     */
    private static final Unit PremiumShareList$lambda$0$3(FragmentManagePremiumTabbed tabbed, LazyItemScope itemScope,
            Composer $composer, int $changed) {
        boolean shouldRender = ($changed & 0x11) != 16;
        int forceFlag = $changed & 1;
        Composer $composer2 = $composer;
        if ($composer2.shouldExecute(shouldRender, forceFlag)) {
            tabbed.FAQButton($composer2, 0);
        } else {
            $composer2.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }

    /**
     * Restart body for PremiumShareList; the rerun rebuilds the shares list from the manager.
     */
    private static final Unit PremiumShareList$lambda$1(FragmentManagePremiumTabbed tabbed, int $changed,
            Composer $composer, int $force) {
        tabbed.PremiumShareList($composer, RecomposeScopeImplKt.updateChangedFlags($changed | 1));
        return Unit.INSTANCE;
    }

    /**
     * Tab indicator. Bits 1-2 describe the indicator scope; when they are unset, bit 3 chooses
     * between composer.changed and changedInstance for that check. The body may be skipped only
     * when the bits kept by 0x13 equal 18, that is bits 1 and 4 set and no force bit.
     */
    private static final Unit PremiumTabs$lambda$0(FragmentManagePremiumTabbed tabbed, TabIndicatorScope indicatorScope,
            Composer $composer, int $changed) {
        if (($changed & 6) == 0) {
            $changed |= (($changed & 8) == 0 ? $composer.changed(indicatorScope)
                    : $composer.changedInstance(indicatorScope)) ? 4 : 2;
        }
        boolean shouldRender = ($changed & 0x13) != 18;
        int forceFlag = $changed & 1;
        Composer $composer2 = $composer;
        if ($composer2.shouldExecute(shouldRender, forceFlag)) {
            TabRowDefaults indicator = TabRowDefaults.INSTANCE;
            // Reads state directly rather than throuAnnotatedString a parameter, so a tab change moves the
            // indicator on the next pass.
            int selectedIndex = tabbed.state.getValue();
            TabIndicatorScope scope = indicatorScope;
            // tabIndicatorOffset with false positions the indicator by the whole tab's width
            // rather than its content's width; the colour comes from the primaryTextColor
            // attribute.
            TabIndicators.primaryIndicator(indicator, scope.tabIndicatorOffset(Modifier.Companion, selectedIndex, false), 64.0F, 0.0F,
                    ThemeHelperKt.colorAttribute(R.attr.primaryTextColor, $composer2, 0), null, $composer2, 196656,
                    20);
        } else {
            $composer2.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }

    /**
     * Draws one tab per title. The negative-index check throws only if the count passes
     * Integer.MAX_VALUE. Titles and icons are paired by position, so icons must hold at least as
     * many entries as titles or the icon lookup throws IndexOutOfBoundsException.
     */
    private static final Unit PremiumTabs$lambda$1(Ref.ObjectRef titles, FragmentManagePremiumTabbed tabbed, Ref.ObjectRef icons,
            Composer $composer, int $changed) {
        boolean shouldRender = ($changed & 3) != 2;
        int forceFlag = $changed & 1;
        Composer $composer2 = $composer;
        if ($composer2.shouldExecute(shouldRender, forceFlag)) {
            int index = 0;
            for (Object item : (Iterable) titles.element) {
                int nextIndex = index + 1;
                if (index < 0) {
                    CollectionsKt.throwIndexOverflow();
                    throw null;
                }
                String title = (String) item;
                // A tab is selected when state equals its index; e.g. with state 1 the tags tab
                // (0) is unselected and the shares tab (1) selected.
                boolean selected = tabbed.state.getValue().intValue() == index;
                long selectedColor = ThemeHelperKt.colorAttribute(R.attr.primaryTextColor, $composer2, 0);
                long unselectedColor = ThemeHelperKt.colorAttribute(R.attr.tertiaryTextColor, $composer2, 0);
                long backgroundColor = ThemeHelperKt.colorAttribute(R.attr.backgroundCardColor, $composer2, 0);
                Shape shape = RectangleShapeKt.getRectangleShape();
                Modifier modifier = Backgrounds.background(Modifier.Companion, backgroundColor, shape);
                // The click action is remembered per tab and rebuilt when the fragment or the
                // index changes, so each tab keeps its own action object; OR rather than || keeps
                // both slot reads on every pass.
                boolean changed = $composer2.changedInstance(tabbed) | $composer2.changed(index);
                Object remembered = $composer2.rememberedValue();
                if (changed || remembered == Composer.Companion.getEmpty()) {
                    remembered = new SelectTabLambda(tabbed, index, 4);
                    $composer2.updateRememberedValue(remembered);
                }
                // Each tab gets its selection flag, its click action, a rectangular background in
                // the card colour, a title lambda and an icon lambda, plus the primary and
                // tertiary text colours read above.
                Tabs.tab(selected, (Function0) remembered, modifier, false,
                        (Function2) ComposableLambdaKt.rememberComposableLambda(1327657043, true, new ComposeInvoker(8, title), $composer2, 54),
                        (Function2) ComposableLambdaKt.rememberComposableLambda(1503985300, true, new TabIconLambda(icons, index, 5), $composer2, 54), selectedColor, unselectedColor,
                        $composer2, 221184);
                index = nextIndex;
            }
        } else {
            $composer2.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }

    /**
     * Tab click handler: writing the state reruns every body that read it, so the row, the
     * indicator, the shown page and the FAQ address all follow the new index.
     */
    private static final Unit PremiumTabs$lambda$1$0$0$0(FragmentManagePremiumTabbed tabbed, int index) {
        MutableIntState state = tabbed.state;
        state.setIntValue(index);
        return Unit.INSTANCE;
    }

    private static final Unit PremiumTabs$lambda$1$0$1(String title, Composer $composer, int $changed) {
        boolean shouldRender = ($changed & 3) != 2;
        int forceFlag = $changed & 1;
        Composer $composer2 = $composer;
        if ($composer2.shouldExecute(shouldRender, forceFlag)) {
            TextHelper.text(title, null, 0L, 0L, null, 0L, null, null, 0L, 2, false, 2, 0, null, $composer2, 0, 3120, 120830);
        } else {
            $composer2.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }

    /**
     * Icon for the tab at index: the drawable id is read from the icons list, drawn at a required
     * 24-unit size and tinted with the grey_179 colour; both tabs use the content description
     * "Tag".
     */
    private static final Unit PremiumTabs$lambda$1$0$2(Ref.ObjectRef icons, int index, Composer $composer, int $changed) {
        boolean shouldRender = ($changed & 3) != 2;
        int forceFlag = $changed & 1;
        Composer $composer2 = $composer;
        if ($composer2.shouldExecute(shouldRender, forceFlag)) {
            Painter painter = PainterResources_androidKt.painterResource(((Number) ((List) icons.element).get(index)).intValue(), $composer2, 0);
            long iconColor = ColorResources_androidKt.colorResource(R.color.grey_179, $composer2, 0);
            ColorFilter tint = ColorFilters.tint(5, iconColor);
            ImageKt.Image(painter, "Tag", SizeModifiers.requiredSize(Modifier.Companion, 24.0F), null, null, 0.0F, tint, $composer2, 440, 56);
        } else {
            $composer2.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }

    /**
     * Chooses the page transition from the tab indices: going to a lower index, e.g. 1 to 0, uses
     * mappers 1 and 2; going to a higher index, e.g. 0 to 1, and the equal case use mappers 3 and
     * 4. togetherWith runs the enter and exit parts at the same time.
     */
    private static final ContentTransform PremiumTabs$lambda$2$0(AnimatedContentTransitionScope transitionScope) {
        AnimatedContentTransitionScope transition = transitionScope;
        if (((Number) transition.getInitialState()).intValue() > ((Number) transition.getTargetState()).intValue()) {
            EnterTransition enter = SlideTransitions.slideInHorizontally(new ManagePremiumIntegerMapper(1));
            ExitTransition exit = SlideTransitions.slideOutHorizontally(new ManagePremiumIntegerMapper(2));
            return AnimatedContentKt.togetherWith(enter, exit);
        }
        EnterTransition enter = SlideTransitions.slideInHorizontally(new ManagePremiumIntegerMapper(3));
        ExitTransition exit = SlideTransitions.slideOutHorizontally(new ManagePremiumIntegerMapper(4));
        return AnimatedContentKt.togetherWith(enter, exit);
    }

    /**
     * The four offset functions differ only in sign: this one and PremiumTabs$lambda$2$0$3 return
     * the input unchanged, e.g. 1080 stays 1080, while the other two negate it.
     */
    private static final int PremiumTabs$lambda$2$0$0(int offset) {
        return offset;
    }

    /**
     * Negates the offset, e.g. 1080 becomes -1080.
     */
    private static final int PremiumTabs$lambda$2$0$1(int offset) {
        return -offset;
    }

    /**
     * Same negation as PremiumTabs$lambda$2$0$1.
     */
    private static final int PremiumTabs$lambda$2$0$2(int offset) {
        return -offset;
    }

    private static final int PremiumTabs$lambda$2$0$3(int offset) {
        return offset;
    }

    /**
     * Page body inside AnimatedContent. Page 0 draws the tag list and page 1 the share list, each
     * in its own replace group so switching pages swaps one group for the other; any other value
     * draws an empty group and shows nothing. Bits 4-5 describe page as in the list item bodies.
     */
    private static final Unit PremiumTabs$lambda$3(FragmentManagePremiumTabbed tabbed, AnimatedContentScope contentScope, int page,
            Composer $composer, int $changed) {
        if (($changed & 0x30) == 0) {
            $changed |= $composer.changed(page) ? 32 : 16;
        }
        boolean shouldRender = ($changed & 0x91) != 144;
        int forceFlag = $changed & 1;
        Composer $composer2 = $composer;
        if ($composer2.shouldExecute(shouldRender, forceFlag)) {
            if (page != 0) {
                if (page != 1) {
                    $composer2.startReplaceGroup(1180083951);
                    $composer2.endReplaceGroup();
                } else {
                    $composer2.startReplaceGroup(-1208859771);
                    tabbed.PremiumShareList($composer2, 0);
                    $composer2.endReplaceGroup();
                }
            } else {
                $composer2.startReplaceGroup(-1208860989);
                tabbed.PremiumTagList($composer2, 0);
                $composer2.endReplaceGroup();
            }
        } else {
            $composer2.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }

    /**
     * Restart body for PremiumTabs; the rerun reads state again and so picks up a new selection.
     */
    private static final Unit PremiumTabs$lambda$4(FragmentManagePremiumTabbed tabbed, int $changed, Composer $composer,
            int $force) {
        tabbed.PremiumTabs($composer, RecomposeScopeImplKt.updateChangedFlags($changed | 1));
        return Unit.INSTANCE;
    }

    /**
     * Reads the dialog flag; the cast relies on the state having been created with a Boolean, as
     * PremiumTagList does.
     */
    private static final boolean PremiumTagList$lambda$1(MutableState showDialog) {
        return (Boolean) showDialog.getValue();
    }

    /**
     * Writes the dialog flag; PremiumTagList reads it during composition, so the write shows or
     * hides the picker on its next pass.
     */
    private static final void PremiumTagList$lambda$2(MutableState showDialog, boolean value) {
        showDialog.setValue(value);
    }

    /**
     * Fills the tag LazyColumn: one row per owned tag, then either the purchase prompt card when
     * there are no tags, or a purchase button, a manage button and the FAQ button. Example: two
     * tags give 2 + 3 = 5 items; no tags give a single prompt item.
     */
    private static final Unit PremiumTagList$lambda$3$0(ArrayList tags, FragmentManagePremiumTabbed tabbed,
            MutableState showDialog, LazyListScope listScope) {
        int size = tags.size();
        TabbedItemsLambda itemContent = new TabbedItemsLambda(tabbed, tags, 0);
        listScope.items(size, null, index -> null, (Function4) ComposableLambdaKt.composableLambdaInstance(-1567805389, true, itemContent));
        if (tags.isEmpty()) {
            ManagePremiumTabbedSlot prompt = new ManagePremiumTabbedSlot(tabbed, 2);
            listScope.item(null, null, (Function3) ComposableLambdaKt.composableLambdaInstance(2116882273, true, prompt));
        } else {
            ManagePremiumTabbedSlot purchase = new ManagePremiumTabbedSlot(tabbed, 3);
            listScope.item(null, null, (Function3) ComposableLambdaKt.composableLambdaInstance(-80898504, true, purchase));
            TagListItemLambda manage = new TagListItemLambda(4, tags, tabbed, showDialog);
            listScope.item(null, null, (Function3) ComposableLambdaKt.composableLambdaInstance(1879771617, true, manage));
            ManagePremiumTabbedSlot faq = new ManagePremiumTabbedSlot(tabbed, 4);
            listScope.item(null, null, (Function3) ComposableLambdaKt.composableLambdaInstance(-304504320, true, faq));
        }
        return Unit.INSTANCE;
    }

    /**
     * Tag row body; the index bits and skip rule are the same as in the share row, and
     * tags.get(index) stays in range because items was sized from this list.
     */
    private static final Unit PremiumTagList$lambda$3$0$0(FragmentManagePremiumTabbed tabbed, ArrayList tags,
            LazyItemScope itemScope, int index, Composer $composer, int $changed) {
        if (($changed & 0x30) == 0) {
            $changed |= $composer.changed(index) ? 32 : 16;
        }
        boolean shouldRender = ($changed & 0x91) != 144;
        int forceFlag = $changed & 1;
        Composer $composer2 = $composer;
        if ($composer2.shouldExecute(shouldRender, forceFlag)) {
            Object tag = tags.get(index);
            tabbed.TagItem((GGroup) tag, $composer2, 0);
        } else {
            $composer2.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }

    /**
     * Prompt card for a user with no owned tags. As in the share card, two actions are remembered
     * in separate slots keyed on the fragment, and the tagsPrompt check throws if the root body
     * has not built the text yet.
     */
    private static final Unit PremiumTagList$lambda$3$0$1(FragmentManagePremiumTabbed tabbed, LazyItemScope itemScope,
            Composer $composer, int $changed) {
        boolean shouldRender = ($changed & 0x11) != 16;
        int forceFlag = $changed & 1;
        Composer $composer2 = $composer;
        if ($composer2.shouldExecute(shouldRender, forceFlag)) {
            boolean changed = $composer2.changedInstance(tabbed);
            Object remembered = $composer2.rememberedValue();
            Object empty = Composer.Companion.getEmpty();
            if (changed || remembered == empty) {
                remembered = new PremiumTabbedSupplier(tabbed, 5);
                $composer2.updateRememberedValue(remembered);
            }
            Function0 demoAction = (Function0) remembered;
            String title = tabbed.getString(R.string.premium_tags);
            AnnotatedString tagsPrompt = tabbed.tagsPrompt;
            if (tagsPrompt == null) {
                Intrinsics.throwUninitializedPropertyAccessException("tagsPrompt");
                throw null;
            }
            String buttonText = tabbed.getString(R.string.purchase_premium_tag);
            Integer animation = H.isNightMode() ? R.raw.premium_tags_lottie_dark : R.raw.premium_tags_lottie;
            boolean changed2 = $composer2.changedInstance(tabbed);
            Object remembered2 = $composer2.rememberedValue();
            if (changed2 || remembered2 == empty) {
                remembered2 = new PremiumTabbedSupplier(tabbed, 6);
                $composer2.updateRememberedValue(remembered2);
            }
            PromptCardKt.PromptCard_iHT_50w(title, tagsPrompt, buttonText, animation, 180.0F, (Function0) remembered2,
                    demoAction, $composer2, 24576, 0);
        } else {
            $composer2.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }

    /**
     * Same verified check as the prompt-screen tag action: FragmentCreatePremiumTag for verified
     * users, FragmentAccountDecision otherwise.
     */
    private static final Unit PremiumTagList$lambda$3$0$1$0$0(FragmentManagePremiumTabbed tabbed) {
        if (G.get().isUserVerified()) {
            tabbed.pushFragment(FragmentCreatePremiumTag.newInstance());
        } else {
            tabbed.pushFragment(FragmentAccountDecision.newInstance(R.string.premium_tags));
        }
        return Unit.INSTANCE;
    }

    /**
     * Tag-side demo action from the tag list, passing true like the prompt-screen one.
     */
    private static final Unit PremiumTagList$lambda$3$0$1$1$0(FragmentManagePremiumTabbed tabbed) {
        tabbed.pushFragment(FragmentPremiumDemos.Companion.newInstance(true));
        return Unit.INSTANCE;
    }

    /**
     * Purchase-another-tag button, shown above the manage button once at least one tag exists; its
     * action is remembered keyed only on the fragment.
     */
    private static final Unit PremiumTagList$lambda$3$0$2(FragmentManagePremiumTabbed tabbed, LazyItemScope itemScope,
            Composer $composer, int $changed) {
        boolean shouldRender = ($changed & 0x11) != 16;
        int forceFlag = $changed & 1;
        Composer $composer2 = $composer;
        if ($composer2.shouldExecute(shouldRender, forceFlag)) {
            ButtonDefaults buttonDefaults = ButtonDefaults.INSTANCE;
            ButtonColors colors = ButtonColorFactory.buttonColors(ColorResources_androidKt.colorResource(R.color.map_branding_primary, $composer2, 0), 0L, $composer2, 14);
            Modifier modifier = PaddingHelper.paddingSymmetricWithDefaults(Modifier.Companion, 0.0F, 12.0F, 1).then(SizeModifiers.FILL_MAX_WIDTH);
            boolean changed = $composer2.changedInstance(tabbed);
            Object remembered = $composer2.rememberedValue();
            if (changed || remembered == Composer.Companion.getEmpty()) {
                remembered = new PremiumTabbedSupplier(tabbed, 9);
                $composer2.updateRememberedValue(remembered);
            }
            ButtonKt.Button((Function0) remembered, modifier, false, null, colors, null, null, null, null,
                    (Function3) ComposableLambdaKt.rememberComposableLambda(1393203272, true, new ManagePremiumTabbedSlot(tabbed, 0), $composer2, 54), $composer2, 805306416,
                    492);
        } else {
            $composer2.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }

    /**
     * Third copy of the verified-user branch, used by the purchase button.
     */
    private static final Unit PremiumTagList$lambda$3$0$2$0$0(FragmentManagePremiumTabbed tabbed) {
        if (G.get().isUserVerified()) {
            tabbed.pushFragment(FragmentCreatePremiumTag.newInstance());
        } else {
            tabbed.pushFragment(FragmentAccountDecision.newInstance(R.string.premium_tags));
        }
        return Unit.INSTANCE;
    }

    /**
     * Purchase button label at 20sp with 12-unit padding.
     */
    private static final Unit PremiumTagList$lambda$3$0$2$1(FragmentManagePremiumTabbed tabbed, RowScope rowScope,
            Composer $composer, int $changed) {
        boolean shouldRender = ($changed & 0x11) != 16;
        int forceFlag = $changed & 1;
        Composer $composer2 = $composer;
        if ($composer2.shouldExecute(shouldRender, forceFlag)) {
            String label = tabbed.getString(R.string.purchase_premium_tag);
            long fontSize = TextUnitKt.getSp(20);
            TextHelper.text(label, LayoutModifiers.padding(Modifier.Companion, 12.0F), 0L, fontSize, null, 0L, null, 3, 0L, 0, false, 0, 0, null,
                    $composer2, 3120, 0, 130548);
        } else {
            $composer2.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }

    /**
     * Manage-subscription button. Its action is keyed on tags and the fragment; showDialog needs
     * no key because PremiumTagList remembers that state object without keys, so it is the same
     * object on every pass while the list stays composed.
     */
    private static final Unit PremiumTagList$lambda$3$0$3(ArrayList tags, FragmentManagePremiumTabbed tabbed,
            MutableState showDialog, LazyItemScope itemScope, Composer $composer, int $changed) {
        boolean shouldRender = ($changed & 0x11) != 16;
        int forceFlag = $changed & 1;
        Composer $composer2 = $composer;
        if ($composer2.shouldExecute(shouldRender, forceFlag)) {
            ButtonDefaults buttonDefaults = ButtonDefaults.INSTANCE;
            ButtonColors colors = ButtonColorFactory.buttonColors(ColorResources_androidKt.colorResource(R.color.map_branding_primary, $composer2, 0), 0L, $composer2, 14);
            Modifier modifier = PaddingHelper.paddingSymmetricWithDefaults(Modifier.Companion, 0.0F, 12.0F, 1).then(SizeModifiers.FILL_MAX_WIDTH);
            boolean changed = $composer2.changedInstance(tags) | $composer2.changedInstance(tabbed);
            Object remembered = $composer2.rememberedValue();
            if (changed || remembered == Composer.Companion.getEmpty()) {
                remembered = new ClickActionLambda(9, tags, tabbed, showDialog);
                $composer2.updateRememberedValue(remembered);
            }
            ButtonKt.Button((Function0) remembered, modifier, false, null, colors, null, null, null, null,
                    (Function3) ComposableLambdaKt.rememberComposableLambda(1152370673, true, new ManagePremiumTabbedSlot(tabbed, 5), $composer2, 54), $composer2, 805306416,
                    492);
        } else {
            $composer2.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }

    private static final Unit PremiumTagList$lambda$3$0$3$0$0(ArrayList tags, FragmentManagePremiumTabbed tabbed,
            MutableState showDialog) {
        // A single tag is managed directly, several need a choice first
        if (tags.size() == 1) {
            Object tag = tags.get(0);
            tabbed.modifySubscriptionForTag((GGroup) tag);
        } else {
            // Reached with two or more tags, since the manage button is only added when the list
            // is non-empty; PremiumTagList reads the new flag and composes SelectTagDialog on its
            // next pass.
            PremiumTagList$lambda$2(showDialog, true);
        }
        return Unit.INSTANCE;
    }

    /**
     * Manage button label at 20sp with 12-unit padding.
     */
    private static final Unit PremiumTagList$lambda$3$0$3$1(FragmentManagePremiumTabbed tabbed, RowScope rowScope,
            Composer $composer, int $changed) {
        boolean shouldRender = ($changed & 0x11) != 16;
        int forceFlag = $changed & 1;
        Composer $composer2 = $composer;
        if ($composer2.shouldExecute(shouldRender, forceFlag)) {
            String label = tabbed.getString(R.string.manage_subscription);
            long fontSize = TextUnitKt.getSp(20);
            TextHelper.text(label, LayoutModifiers.padding(Modifier.Companion, 12.0F), 0L, fontSize, null, 0L, null, 3, 0L, 0, false, 0, 0, null,
                    $composer2, 3120, 0, 130548);
        } else {
            $composer2.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }

    /**
     * FAQ button as the last tag-list item.
     */
    private static final Unit PremiumTagList$lambda$3$0$4(FragmentManagePremiumTabbed tabbed, LazyItemScope itemScope,
            Composer $composer, int $changed) {
        boolean shouldRender = ($changed & 0x11) != 16;
        int forceFlag = $changed & 1;
        Composer $composer2 = $composer;
        if ($composer2.shouldExecute(shouldRender, forceFlag)) {
            tabbed.FAQButton($composer2, 0);
        } else {
            $composer2.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }

    /**
     * Dialog dismissal: clears the flag, so PremiumTagList stops composing SelectTagDialog on its
     * next pass.
     */
    private static final Unit PremiumTagList$lambda$4$0(MutableState showDialog) {
        PremiumTagList$lambda$2(showDialog, false);
        return Unit.INSTANCE;
    }

    /**
     * Restart body for PremiumTagList; the rerun rebuilds the owned-tag list and reads the dialog
     * flag again.
     */
    private static final Unit PremiumTagList$lambda$5(FragmentManagePremiumTabbed tabbed, int $changed,
            Composer $composer, int $force) {
        tabbed.PremiumTagList($composer, RecomposeScopeImplKt.updateChangedFlags($changed | 1));
        return Unit.INSTANCE;
    }

    /**
     * Public entry to the tab click handler that writes index into state.
     */
    public static Unit selectTab(FragmentManagePremiumTabbed tabbed, int index) {
        return PremiumTabs$lambda$1$0$0$0(tabbed, index);
    }

    /**
     * Public entry to the share-side demo action of the share list.
     */
    public static Unit shareListShowDemo(FragmentManagePremiumTabbed tabbed) {
        return PremiumShareList$lambda$0$1$1$0(tabbed);
    }

    /**
     * Public entry to PremiumShareItem's restart body.
     */
    public static Unit restartPremiumShareItem(FragmentManagePremiumTabbed tabbed, GPremiumInvite invite,
            int $changed, Composer $composer, int $force) {
        return PremiumShareItem$lambda$5(tabbed, invite, $changed, $composer, $force);
    }

    /**
     * Dialog card content: a full-width column clipped to 12-unit rounded corners, filled with the
     * card colour and padded by 24, holding a heading and a LazyColumn of tag buttons spaced 12
     * apart.
     */
    private static final Unit SelectTagDialog$lambda$0(FragmentManagePremiumTabbed tabbed, Function0 onDismiss,
            Composer $composer, int $changed) {
        boolean shouldRender = ($changed & 3) != 2;
        int forceFlag = $changed & 1;
        Composer $composer2 = $composer;
        if ($composer2.shouldExecute(shouldRender, forceFlag)) {
            Arrangement.HorizontalOrVertical arrangement = SpacedArrangement.spacedBy(16.0F);
            Modifier modifier = LayoutModifiers.padding(Backgrounds.background(ClipKt.clip(SizeModifiers.FILL_MAX_WIDTH, CornerShapes.rounded(12.0F)),
                    ThemeHelperKt.colorAttribute(R.attr.backgroundCardColor, $composer2, 0), RectangleShapeKt.getRectangleShape()), 24.0F);
            MeasurePolicy columnPolicy = ColumnKt.columnMeasurePolicy(arrangement, Alignment.Companion.getStart(), $composer2, 6);
            int hashCode = Long.hashCode($composer2.getCompositeKeyHashCode());
            CompositionLocalMap localMap = $composer2.getCurrentCompositionLocalMap();
            Modifier materialized = ComposedModifierKt.materializeModifier($composer2, modifier);
            ComposeUiNode.Companion.getClass();
            Function0<ComposeUiNode> constructor = ComposeUiNode.Companion.getConstructor();
            $composer2.startReusableNode();
            if ($composer2.getInserting()) {
                $composer2.createNode(constructor);
            } else {
                $composer2.useNode();
            }
            NodeUpdater.set($composer2, ComposeUiNode.Companion.getSetMeasurePolicy(), columnPolicy);
            NodeUpdater.set($composer2, ComposeUiNode.Companion.getSetResolvedCompositionLocals(), localMap);
            Integer keyHash = hashCode;
            NodeUpdater.set($composer2, ComposeUiNode.Companion.getSetCompositeKeyHash(), keyHash);
            NodeUpdater.reconcile($composer2, ComposeUiNode.Companion.getApplyOnDeactivatedNodeAssertion());
            NodeUpdater.set($composer2, ComposeUiNode.Companion.getSetModifier(), materialized);
            // Owned tags are collected again here, separately from PremiumTagList's copy, so the
            // dialog lists the tags owned when it composes. A new list object on every pass makes
            // changedInstance(tags) true each time, so the remembered list content is rebuilt
            // whenever this body runs.
            ArrayList tags = new ArrayList<>();
            GGroupManager groupManager = G.get().getBriroto().getGroupManager();
            Iterator<GGroup> iterator = ((GGroupManagerPrivate) groupManager).getOwnedTags().iterator();
            while (iterator.hasNext()) {
                tags.add((GGroup) iterator.next());
            }
            TextHelper.text("Select subscription to manage", null, 0L, 0L, null, 0L, null, null, 0L, 0, false, 0, 0, null,
                    $composer2, 6, 0, 131070);
            Modifier listModifier = LayoutModifiers.padding(SizeModifiers.fillMaxSize(Modifier.Companion), 24.0F);
            Arrangement.HorizontalOrVertical listArrangement = SpacedArrangement.spacedBy(12.0F);
            Alignment.Horizontal horizontalAlignment = Alignment.Companion.getCenterHorizontally();
            boolean changed = $composer2.changedInstance(tags) | $composer2.changedInstance(tabbed) | $composer2.changed(onDismiss);
            Object remembered = $composer2.rememberedValue();
            if (changed || remembered == Composer.Companion.getEmpty()) {
                remembered = new ListContentLambda(15, tags, tabbed, onDismiss);
                $composer2.updateRememberedValue(remembered);
            }
            LazyDslKt.LazyColumn(listModifier, null, null, false, listArrangement, horizontalAlignment, null, false, null,
                    (Function1) remembered, $composer2, 221190, 462);
            $composer2.endNode();
        } else {
            $composer2.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }

    /**
     * One button per tag, with null keys and null content types, so buttons are matched by
     * position.
     */
    private static final Unit SelectTagDialog$lambda$0$0$0$0(ArrayList tags, FragmentManagePremiumTabbed tabbed,
            Function0 onDismiss, LazyListScope listScope) {
        int size = tags.size();
        PremiumTabbedTagsLambda itemContent = new PremiumTabbedTagsLambda(tabbed, tags, onDismiss);
        listScope.items(size, null, index -> null, (Function4) ComposableLambdaKt.composableLambdaInstance(1841253239, true, itemContent));
        return Unit.INSTANCE;
    }

    /**
     * Dialog button for tags.get(index). The index bits, from the caller or from changed(index)
     * just above, decide the index part of the key: only 32 (different) counts as changed, while
     * 16 (same) leaves indexChanged false and the old action can be reused.
     */
    private static final Unit SelectTagDialog$lambda$0$0$0$0$0(FragmentManagePremiumTabbed tabbed, ArrayList tags,
            Function0 onDismiss, LazyItemScope itemScope, int index, Composer $composer, int $changed) {
        if (($changed & 0x30) == 0) {
            $changed |= $composer.changed(index) ? 32 : 16;
        }
        boolean indexChanged = false;
        boolean shouldRender = ($changed & 0x91) != 144;
        int forceFlag = $changed & 1;
        Composer $composer2 = $composer;
        if ($composer2.shouldExecute(shouldRender, forceFlag)) {
            boolean changed = $composer2.changedInstance(tabbed) | $composer2.changedInstance(tags)
                    | (($changed & 0x70) == 32 ? true : indexChanged) | $composer2.changed(onDismiss);
            Object remembered = $composer2.rememberedValue();
            if (changed || remembered == Composer.Companion.getEmpty()) {
                // The click action captures tags and index; both are covered by the key check
                // above, so it is rebuilt when either changes.
                remembered = (Function0) () -> SelectTagDialog$lambda$0$0$0$0$0$0$0(tabbed, tags, index, onDismiss);
                $composer2.updateRememberedValue(remembered);
            }
            Function0 onClick = (Function0) remembered;
            Modifier fillWidth = SizeModifiers.FILL_MAX_WIDTH;
            ButtonDefaults buttonDefaults = ButtonDefaults.INSTANCE;
            ButtonKt.Button(onClick, fillWidth, false, null,
                    ButtonColorFactory.buttonColors(ColorResources_androidKt.colorResource(R.color.map_branding_primary, $composer2, 0), 0L, $composer2, 14), null, null, null, null,
                    (Function3) ComposableLambdaKt.rememberComposableLambda(-2039527033, true, new ManagePremiumListLambda(index, tags), $composer2, 54), $composer2, 805306416, 492);
        } else {
            $composer2.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }

    /**
     * Starts the subscription change for the picked tag first, then calls onDismiss, so the dialog
     * is closed only after modifySubscriptionForTag has set the tag and pushed its fragment.
     */
    private static final Unit SelectTagDialog$lambda$0$0$0$0$0$0$0(FragmentManagePremiumTabbed tabbed,
            ArrayList tags, int index, Function0 onDismiss) {
        Object tag = tags.get(index);
        tabbed.modifySubscriptionForTag((GGroup) tag);
        onDismiss.invoke();
        return Unit.INSTANCE;
    }

    /**
     * Button label: the tag's name at 18sp.
     */
    private static final Unit SelectTagDialog$lambda$0$0$0$0$0$1(ArrayList tags, int index, RowScope rowScope,
            Composer $composer, int $changed) {
        boolean shouldRender = ($changed & 0x11) != 16;
        int forceFlag = $changed & 1;
        Composer $composer2 = $composer;
        if ($composer2.shouldExecute(shouldRender, forceFlag)) {
            String name = ((GGroup) tags.get(index)).getName();
            TextHelper.text(name, null, 0L, TextUnitKt.getSp(18), null, 0L, null, 3, 0L, 0, false, 0, 0, null, $composer2, 3072,
                    0, 130550);
        } else {
            $composer2.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }

    /**
     * Restart body for SelectTagDialog; it carries the same onDismiss into the rerun.
     */
    private static final Unit SelectTagDialog$lambda$1(FragmentManagePremiumTabbed tabbed, Function0 onDismiss,
            int $changed, Composer $composer, int $force) {
        tabbed.SelectTagDialog(onDismiss, $composer, RecomposeScopeImplKt.updateChangedFlags($changed | 1));
        return Unit.INSTANCE;
    }

    /**
     * Public entry to the prompt screen's share demo action.
     */
    public static Unit promptsShowShareDemo(FragmentManagePremiumTabbed tabbed) {
        return PremiumPrompts$lambda$0$3$0(tabbed);
    }

    private static final Unit TagItem$lambda$0$0(FragmentManagePremiumTabbed tabbed, GGroup group) {
        tabbed.pushFragment(FragmentConfigurePremiumTag.newInstance(group));
        return Unit.INSTANCE;
    }

    private static final Unit TagItem$lambda$2(FragmentManagePremiumTabbed tabbed, GGroup group, int $changed,
            Composer $composer, int $force) {
        tabbed.TagItem(group, $composer, RecomposeScopeImplKt.updateChangedFlags($changed | 1));
        return Unit.INSTANCE;
    }

    /**
     * Public entry to the tag list's demo action.
     */
    public static Unit tagListShowDemo(FragmentManagePremiumTabbed tabbed) {
        return PremiumTagList$lambda$3$0$1$1$0(tabbed);
    }

    /**
     * Public entry to the scaffold body that hosts the screen content.
     */
    public static Unit screenScaffold(FragmentManagePremiumTabbed tabbed, Composer $composer, int $changed) {
        return onCreateView$lambda$0$0$2(tabbed, $composer, $changed);
    }

    /**
     * Public entry to the prompt screen's tag demo action.
     */
    public static Unit promptsShowTagDemo(FragmentManagePremiumTabbed tabbed) {
        return PremiumPrompts$lambda$0$2$0(tabbed);
    }

    /**
     * Public entry to the offset function that returns its input unchanged.
     */
    public static int slideOffset(int offset) {
        return PremiumTabs$lambda$2$0$0(offset);
    }

    /**
     * Public entry to the scaffold content body, which chooses between tabs and prompts.
     */
    public static Unit screenContent(FragmentManagePremiumTabbed tabbed, PaddingValues innerPadding, Composer $composer,
            int $changed) {
        return onCreateView$lambda$0$0$2$0(tabbed, innerPadding, $composer, $changed);
    }

    public static Unit tagListManageItem(ArrayList tags, FragmentManagePremiumTabbed tabbed, MutableState showDialog,
            LazyItemScope itemScope, Composer $composer, int $changed) {
        return PremiumTagList$lambda$3$0$3(tags, tabbed, showDialog, itemScope, $composer, $changed);
    }

    /**
     * Public entry to the share prompt card's create-invite action.
     */
    public static Unit shareListCreateInvite(FragmentManagePremiumTabbed tabbed) {
        return PremiumShareList$lambda$0$1$0$0(tabbed);
    }

    /**
     * Public entry to PremiumTagList's restart body.
     */
    public static Unit restartPremiumTagList(FragmentManagePremiumTabbed tabbed, int $changed, Composer $composer,
            int $force) {
        return PremiumTagList$lambda$5(tabbed, $changed, $composer, $force);
    }

    /**
     * Public entry to the FAQ item placed last in a non-empty share list.
     */
    public static Unit shareListFaqItem(FragmentManagePremiumTabbed tabbed, LazyItemScope itemScope, Composer $composer,
            int $changed) {
        return PremiumShareList$lambda$0$3(tabbed, itemScope, $composer, $changed);
    }

    /**
     * Public entry to the tag prompt card's create-tag action with its verified-user check.
     */
    public static Unit tagListCreateTag(FragmentManagePremiumTabbed tabbed) {
        return PremiumTagList$lambda$3$0$1$0$0(tabbed);
    }

    /**
     * Public entry to the purchase button's create-tag action with its verified-user check.
     */
    public static Unit tagListPurchaseClick(FragmentManagePremiumTabbed tabbed) {
        return PremiumTagList$lambda$3$0$2$0$0(tabbed);
    }

    /**
     * Public entry to the AnimatedContent page body; PremiumTabs calls it for each target page.
     */
    public static Unit tabPage(FragmentManagePremiumTabbed tabbed, AnimatedContentScope contentScope, int page, Composer $composer,
            int $changed) {
        return PremiumTabs$lambda$3(tabbed, contentScope, page, $composer, $changed);
    }

    /**
     * Returns the 30-day view count as a decimal string, or null when there are no stats or the
     * count is 0; TagItem draws the views line only for a non-null result. Example: count 1250
     * gives "1250"; count 0 gives null and the line is left out.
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

    /**
     * Public entry to the prompt screen's create-invite action.
     */
    public static Unit promptsCreateInvite(FragmentManagePremiumTabbed tabbed) {
        return PremiumPrompts$lambda$0$1$0(tabbed);
    }

    /**
     * Public entry to the tab indicator body.
     */
    public static Unit tabIndicator(FragmentManagePremiumTabbed tabbed, TabIndicatorScope indicatorScope, Composer $composer,
            int $changed) {
        return PremiumTabs$lambda$0(tabbed, indicatorScope, $composer, $changed);
    }

    /**
     * Public entry to TagItem's restart body.
     */
    public static Unit restartTagItem(FragmentManagePremiumTabbed tabbed, GGroup group, int $changed, Composer $composer,
            int $force) {
        return TagItem$lambda$2(tabbed, group, $changed, $composer, $force);
    }

    /**
     * Public entry to the dialog's list content, one button per tag.
     */
    public static Unit selectTagListContent(ArrayList tags, FragmentManagePremiumTabbed tabbed, Function0 onDismiss,
            LazyListScope listScope) {
        return SelectTagDialog$lambda$0$0$0$0(tags, tabbed, onDismiss, listScope);
    }

    /**
     * Public entry to the manage button label body.
     */
    public static Unit tagListManageLabel(FragmentManagePremiumTabbed tabbed, RowScope rowScope, Composer $composer,
            int $changed) {
        return PremiumTagList$lambda$3$0$3$1(tabbed, rowScope, $composer, $changed);
    }

    /**
     * Public entry to the tab title body.
     */
    public static Unit tabText(String title, Composer $composer, int $changed) {
        return PremiumTabs$lambda$1$0$1(title, $composer, $changed);
    }

    /**
     * Public entry to a single dialog button for the tag at index.
     */
    public static Unit selectTagListItem(FragmentManagePremiumTabbed tabbed, ArrayList tags, Function0 onDismiss,
            LazyItemScope itemScope, int index, Composer $composer, int $changed) {
        return SelectTagDialog$lambda$0$0$0$0$0(tabbed, tags, onDismiss, itemScope, index, $composer, $changed);
    }

    /**
     * Public entry to PremiumTabs' restart body.
     */
    public static Unit restartPremiumTabs(FragmentManagePremiumTabbed tabbed, int $changed, Composer $composer,
            int $force) {
        return PremiumTabs$lambda$4(tabbed, $changed, $composer, $force);
    }

    /**
     * Public entry to the tag prompt card item.
     */
    public static Unit tagListPromptItem(FragmentManagePremiumTabbed tabbed, LazyItemScope itemScope, Composer $composer,
            int $changed) {
        return PremiumTagList$lambda$3$0$1(tabbed, itemScope, $composer, $changed);
    }

    public static final FragmentManagePremiumTabbed newInstance() {
        return Companion.newInstance();
    }

    /**
     * Public entry to an offset function that negates its input.
     */
    public static int negatedSlideOffset(int offset) {
        return PremiumTabs$lambda$2$0$1(offset);
    }

    /**
     * Public entry to the transition chooser that compares the initial and target tab indices.
     */
    public static ContentTransform tabTransition(AnimatedContentTransitionScope transitionScope) {
        return PremiumTabs$lambda$2$0(transitionScope);
    }

    /**
     * Root body: builds both prompt texts and stores them in the fields before composing the
     * MaterialTheme content, so every card below finds them set. The texts are rebuilt on each
     * pass of this body, each inside its own replace group.
     */
    private static final Unit onCreateView$lambda$0$0(FragmentManagePremiumTabbed tabbed, Composer $composer,
            int $changed) {
        boolean shouldRender = ($changed & 3) != 2;
        int forceFlag = $changed & 1;
        Composer $composer2 = $composer;
        if ($composer2.shouldExecute(shouldRender, forceFlag)) {
            $composer2.startReplaceGroup(323257297);
            // Prompt layout: the tags_prompt text, a space, then the read_more text under a URL
            // annotation and a blue colour span.
            AnnotatedString.Builder tagsBuilder = new AnnotatedString.Builder();
            String tagsText = tabbed.getString(R.string.tags_prompt);
            tagsBuilder.append(tagsText);
            tagsBuilder.append(" ");
            // The annotation is opened after the space and closed by the pop() below, so it covers
            // only the read_more text.
            tagsBuilder.pushStringAnnotation("URL", "https://help.example/topic/premium-tags/");
            // pushStyle returns the index of the opened style; pop(tagsStyle) closes that style
            // and anything opened after it.
            int tagsStyle = tagsBuilder.pushStyle(SpanStyles.color(ThemeHelperKt.colorAttribute(R.attr.blueTextColor, $composer2, 0)));
            // The finally block makes tagsBuilder.pop(tagsStyle) run even if getString throws.
            try {
                String readMore = tabbed.getString(R.string.read_more);
                tagsBuilder.append(readMore);
            } finally {
                tagsBuilder.pop(tagsStyle);
            }
            // With the style closed, this pop() closes the most recent open item, the URL
            // annotation.
            tagsBuilder.pop();
            AnnotatedString tagsPrompt = tagsBuilder.toAnnotatedString();
            $composer2.endReplaceGroup();
            // Assigned on every pass of this body, replacing the text from the previous pass.
            tabbed.tagsPrompt = tagsPrompt;
            $composer2.startReplaceGroup(323271637);
            // Shares prompt, built the same way from shares_prompt and read_more with its own
            // annotation and colour span.
            AnnotatedString.Builder sharesBuilder = new AnnotatedString.Builder();
            String sharesText = tabbed.getString(R.string.shares_prompt);
            sharesBuilder.append(sharesText);
            sharesBuilder.append(" ");
            sharesBuilder.pushStringAnnotation("URL", "https://help.example/topic/premium-shares/");
            int sharesStyle = sharesBuilder.pushStyle(SpanStyles.color(
                    ThemeHelperKt.colorAttribute(R.attr.blueTextColor, $composer2, 0)));
            // Same pairing as for the tags text: sharesBuilder.pop(sharesStyle) runs even if
            // getString throws.
            try {
                String readMore = tabbed.getString(R.string.read_more);
                sharesBuilder.append(readMore);
            } finally {
                sharesBuilder.pop(sharesStyle);
            }
            sharesBuilder.pop();
            AnnotatedString sharePrompt = sharesBuilder.toAnnotatedString();
            $composer2.endReplaceGroup();
            // Assigned before MaterialTheme below composes, which keeps the order that the share
            // cards depend on.
            tabbed.sharePrompt = sharePrompt;
            // MaterialTheme with its three leading arguments left to defaults wraps the scaffold
            // and everything under it.
            MaterialThemeKt.MaterialTheme(null, null, null, (Function2) ComposableLambdaKt.rememberComposableLambda(-1493133316, true, new PremiumTabbedComposable(tabbed, 1), $composer2, 54), $composer2,
                    3072, 7);
        } else {
            $composer2.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }

    /**
     * Scaffold with every slot but the content left to defaults; the content lambda receives the
     * inner padding.
     */
    private static final Unit onCreateView$lambda$0$0$2(FragmentManagePremiumTabbed tabbed, Composer $composer,
            int $changed) {
        boolean shouldRender = ($changed & 3) != 2;
        int forceFlag = $changed & 1;
        Composer $composer2 = $composer;
        if ($composer2.shouldExecute(shouldRender, forceFlag)) {
            Scaffolds.scaffold(null, null, null, null, null, 0, 0L, 0L, null,
                    (Function3) ComposableLambdaKt.rememberComposableLambda(-1545150325, true, new ManagePremiumTabbedSlot(tabbed, 6), $composer2, 54), $composer2, 805306368);
        } else {
            $composer2.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }

    /**
     * Full-size column on the primary background colour with children centred horizontally; it
     * holds either the tab view or the prompt cards.
     */
    private static final Unit onCreateView$lambda$0$0$2$0(FragmentManagePremiumTabbed tabbed, PaddingValues innerPadding,
            Composer $composer, int $changed) {
        boolean shouldRender = ($changed & 0x11) != 16;
        int forceFlag = $changed & 1;
        Composer $composer2 = $composer;
        if ($composer2.shouldExecute(shouldRender, forceFlag)) {
            long backgroundColor = ThemeHelperKt.colorAttribute(R.attr.backgroundPrimaryColor, $composer2, 0);
            Shape shape = RectangleShapeKt.getRectangleShape();
            Modifier modifier = Backgrounds.background(Modifier.Companion, backgroundColor, shape).then(SizeModifiers.FILL_MAX_SIZE);
            Alignment.Horizontal horizontalAlignment = Alignment.Companion.getCenterHorizontally();
            MeasurePolicy columnPolicy = ColumnKt.columnMeasurePolicy(Arrangement.INSTANCE.getTop(), horizontalAlignment, $composer2, 48);
            int hashCode = Long.hashCode($composer2.getCompositeKeyHashCode());
            CompositionLocalMap localMap = $composer2.getCurrentCompositionLocalMap();
            Modifier materialized = ComposedModifierKt.materializeModifier($composer2, modifier);
            ComposeUiNode.Companion.getClass();
            Function0<ComposeUiNode> constructor = ComposeUiNode.Companion.getConstructor();
            $composer2.startReusableNode();
            if ($composer2.getInserting()) {
                $composer2.createNode(constructor);
            } else {
                $composer2.useNode();
            }
            NodeUpdater.set($composer2, ComposeUiNode.Companion.getSetMeasurePolicy(), columnPolicy);
            NodeUpdater.set($composer2, ComposeUiNode.Companion.getSetResolvedCompositionLocals(), localMap);
            Integer keyHash = hashCode;
            NodeUpdater.set($composer2, ComposeUiNode.Companion.getSetCompositeKeyHash(), keyHash);
            NodeUpdater.reconcile($composer2, ComposeUiNode.Companion.getApplyOnDeactivatedNodeAssertion());
            NodeUpdater.set($composer2, ComposeUiNode.Companion.getSetModifier(), materialized);
            // Owners manage their features in tabs, everyone else sees the purchase prompts
            if (HelpersKt.isPremiumOwner()) {
                $composer2.startReplaceGroup(-943035486);
                tabbed.PremiumTabs($composer2, 0);
            } else {
                $composer2.startReplaceGroup(-943034875);
                tabbed.PremiumPrompts($composer2, 0);
            }
            // One endReplaceGroup serves both branches, each of which opened its own keyed group,
            // so the two layouts never share slots.
            $composer2.endReplaceGroup();
            $composer2.endNode();
        } else {
            $composer2.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }

    /**
     * Public entry to the tag list content builder.
     */
    public static Unit tagListContent(ArrayList tags, FragmentManagePremiumTabbed tabbed, MutableState showDialog,
            LazyListScope listScope) {
        return PremiumTagList$lambda$3$0(tags, tabbed, showDialog, listScope);
    }

    /**
     * Public entry to the tab icon body for the icon at index.
     */
    public static Unit tabIcon(Ref.ObjectRef icons, int index, Composer $composer, int $changed) {
        return PremiumTabs$lambda$1$0$2(icons, index, $composer, $changed);
    }

    /**
     * Public entry to SelectTagDialog's restart body.
     */
    public static Unit restartSelectTagDialog(FragmentManagePremiumTabbed tabbed, Function0 onDismiss, int $changed,
            Composer $composer, int $force) {
        return SelectTagDialog$lambda$1(tabbed, onDismiss, $changed, $composer, $force);
    }

    /**
     * Public entry to the dialog card content.
     */
    public static Unit selectTagDialogContent(FragmentManagePremiumTabbed tabbed, Function0 onDismiss, Composer $composer,
            int $changed) {
        return SelectTagDialog$lambda$0(tabbed, onDismiss, $composer, $changed);
    }

    /**
     * Public entry to the FAQ click action that opens the help page for the current tab.
     */
    public static Unit openInfoUrl(Context context, FragmentManagePremiumTabbed tabbed) {
        return FAQButton$lambda$0$0(context, tabbed);
    }

    /**
     * Public entry to the dismiss action that clears the dialog flag.
     */
    public static Unit dismissSelectTagDialog(MutableState showDialog) {
        return PremiumTagList$lambda$4$0(showDialog);
    }

    /**
     * Public entry to the tag row item body.
     */
    public static Unit tagListItem(FragmentManagePremiumTabbed tabbed, ArrayList tags, LazyItemScope itemScope, int index,
            Composer $composer, int $changed) {
        return PremiumTagList$lambda$3$0$0(tabbed, tags, itemScope, index, $composer, $changed);
    }

    /**
     * Public entry to the root body that builds the prompts and composes the theme.
     */
    public static Unit screenRoot(FragmentManagePremiumTabbed tabbed, Composer $composer, int $changed) {
        return onCreateView$lambda$0$0(tabbed, $composer, $changed);
    }

    /**
     * Public entry to the share list content builder.
     */
    public static Unit shareListContent(ArrayList shares, FragmentManagePremiumTabbed tabbed, Ref.BooleanRef hasOwnedShares,
            LazyListScope listScope) {
        return PremiumShareList$lambda$0(shares, tabbed, hasOwnedShares, listScope);
    }

    /**
     * Public entry to the purchase button label body.
     */
    public static Unit tagListPurchaseLabel(FragmentManagePremiumTabbed tabbed, RowScope rowScope, Composer $composer,
            int $changed) {
        return PremiumTagList$lambda$3$0$2$1(tabbed, rowScope, $composer, $changed);
    }

    /**
     * Public entry to the share row click action, which acts only for owned invites.
     */
    public static Unit openInviteConfiguration(GPremiumInvite invite, FragmentManagePremiumTabbed tabbed) {
        return PremiumShareItem$lambda$3$0(invite, tabbed);
    }

    /**
     * Public entry to an offset function that negates its input.
     */
    public static int reverseNegatedSlideOffset(int offset) {
        return PremiumTabs$lambda$2$0$2(offset);
    }

    /**
     * Public entry to PremiumShareList's restart body.
     */
    public static Unit restartPremiumShareList(FragmentManagePremiumTabbed tabbed, int $changed, Composer $composer,
            int $force) {
        return PremiumShareList$lambda$1(tabbed, $changed, $composer, $force);
    }

    /**
     * Public entry to the tab row content that draws one tab per title.
     */
    public static Unit tabRowTabs(Ref.ObjectRef titles, FragmentManagePremiumTabbed tabbed, Ref.ObjectRef icons, Composer $composer,
            int $changed) {
        return PremiumTabs$lambda$1(titles, tabbed, icons, $composer, $changed);
    }

    /**
     * Public entry to an offset function that returns its input unchanged.
     */
    public static int reverseSlideOffset(int offset) {
        return PremiumTabs$lambda$2$0$3(offset);
    }

    /**
     * Non-owner screen: a vertically scrollable column with 24-unit spacing holding the tags card
     * above the share card. Four actions are remembered, each keyed only on the fragment. Slots
     * are read in call order, so these remember blocks must run in the same order on every pass;
     * putting one inside a condition would shift the rest.
     */
    public final void PremiumPrompts(Composer $composer, int $changed) {
        Composer $composer2 = $composer;
        $composer2.startRestartGroup(635844680);
        int i;
        if (($changed & 6) == 0) {
            i = ($composer2.changedInstance(this) ? 4 : 2) | $changed;
        } else {
            i = $changed;
        }
        if ($composer2.shouldExecute((i & 3) != 2, i & 1)) {
            ScrollState scrollState = ScrollKt.rememberScrollState(0, $composer2, 0, 1);
            Modifier modifier = ScrollKt.verticalScroll(LayoutModifiers.paddingSymmetric(Modifier.Companion, 48.0F, 24.0F), scrollState, true, null, false);
            MeasurePolicy columnPolicy = ColumnKt.columnMeasurePolicy(SpacedArrangement.spacedBy(24.0F), Alignment.Companion.getStart(), $composer2, 6);
            int hashCode = Long.hashCode($composer2.getCompositeKeyHashCode());
            CompositionLocalMap localMap = $composer2.getCurrentCompositionLocalMap();
            Modifier materialized = ComposedModifierKt.materializeModifier($composer2, modifier);
            ComposeUiNode.Companion.getClass();
            Function0<ComposeUiNode> constructor = ComposeUiNode.Companion.getConstructor();
            $composer2.startReusableNode();
            if ($composer2.getInserting()) {
                $composer2.createNode(constructor);
            } else {
                $composer2.useNode();
            }
            NodeUpdater.set($composer2, ComposeUiNode.Companion.getSetMeasurePolicy(), columnPolicy);
            NodeUpdater.set($composer2, ComposeUiNode.Companion.getSetResolvedCompositionLocals(), localMap);
            Integer keyHash = hashCode;
            NodeUpdater.set($composer2, ComposeUiNode.Companion.getSetCompositeKeyHash(), keyHash);
            NodeUpdater.reconcile($composer2, ComposeUiNode.Companion.getApplyOnDeactivatedNodeAssertion());
            NodeUpdater.set($composer2, ComposeUiNode.Companion.getSetModifier(), materialized);
            boolean changed = $composer2.changedInstance(this);
            Object remembered = $composer2.rememberedValue();
            Object empty = Composer.Companion.getEmpty();
            if (changed || remembered == empty) {
                remembered = new PremiumTabbedSupplier(this, 0);
                $composer2.updateRememberedValue(remembered);
            }
            Function0 tagsAction = (Function0) remembered;
            boolean changed2 = $composer2.changedInstance(this);
            Object remembered2 = $composer2.rememberedValue();
            if (changed2 || remembered2 == empty) {
                remembered2 = new PremiumTabbedSupplier(this, 1);
                $composer2.updateRememberedValue(remembered2);
            }
            Function0 shareAction = (Function0) remembered2;
            // Each title is two strings joined by one space, e.g. "A" and "B" give "A B";
            // String.format uses the default locale.
            String tagsTitle = String.format("%s %s",
                    Arrays.copyOf(new Object[]{getString(R.string.common_briroto), getString(R.string.premium_tags)},
                    2));
            String shareTitle = String.format("%s %s",
                    Arrays.copyOf(new Object[]{getString(R.string.common_briroto), getString(R.string.premium_share)},
                    2));
            // Throws if the root body has not yet built the prompt text; it is assigned before
            // this screen is composed.
            AnnotatedString tagsPrompt = this.tagsPrompt;
            if (tagsPrompt == null) {
                Intrinsics.throwUninitializedPropertyAccessException("tagsPrompt");
                throw null;
            }
            String tagsButton = getString(R.string.purchase_premium_tag);
            // Night mode selects the dark animation resource for the tags card.
            Integer tagsAnimation = H.isNightMode() ? R.raw.premium_tags_lottie_dark : R.raw.premium_tags_lottie;
            boolean changed3 = $composer2.changedInstance(this);
            Object remembered3 = $composer2.rememberedValue();
            if (changed3 || remembered3 == empty) {
                remembered3 = new PremiumTabbedSupplier(this, 2);
                $composer2.updateRememberedValue(remembered3);
            }
            PromptCardKt.PromptCard_iHT_50w(tagsTitle, tagsPrompt, tagsButton, tagsAnimation, 180.0F,
                    (Function0) remembered3, tagsAction, $composer2, 24576, 0);
            AnnotatedString sharePrompt = this.sharePrompt;
            if (sharePrompt == null) {
                Intrinsics.throwUninitializedPropertyAccessException("sharePrompt");
                throw null;
            }
            String shareButton = getString(R.string.purchase_premium_invite);
            // Night mode selects the dark animation resource for the share card.
            Integer shareAnimation = H.isNightMode() ? R.raw.premium_share_lottie_dark : R.raw.premium_share_lottie;
            boolean changed4 = $composer2.changedInstance(this);
            Object remembered4 = $composer2.rememberedValue();
            if (changed4 || remembered4 == empty) {
                remembered4 = new PremiumTabbedSupplier(this, 3);
                $composer2.updateRememberedValue(remembered4);
            }
            PromptCardKt.PromptCard_iHT_50w(shareTitle, sharePrompt, shareButton, shareAnimation, 180.0F,
                    (Function0) remembered4, shareAction, $composer2, 24576, 0);
            $composer2.endNode();
        } else {
            $composer2.skipToGroupEnd();
        }
        ScopeUpdateScope endRestartGroup = $composer2.endRestartGroup();
        if (endRestartGroup != null) {
            endRestartGroup.updateScope(new TabbedPremiumDispatcher(this, $changed, 3));
        }
    }

    /**
     * One share row: link icon, a weighted column with the invite name and expiry status, and an
     * arrow only for owned invites. The name lives in remembered state that the invite listener
     * updates, so a rename shows without rebuilding the list. Bits 1-2 describe the invite and
     * bits 4-5 the fragment.
     */
    public final void PremiumShareItem(GPremiumInvite invite, Composer $composer, int $changed) {
        Composer $composer2 = $composer;
        $composer2.startRestartGroup(-59755662);
        int i;
        if (($changed & 6) == 0) {
            i = $changed | ($composer2.changedInstance(invite) ? 4 : 2);
        } else {
            i = $changed;
        }
        if (($changed & 0x30) == 0) {
            i |= $composer2.changedInstance(this) ? 32 : 16;
        }
        // Example: invite same (2) and fragment same (16) give i = 18, and 18 & 0x13 == 18, so
        // without the force bit the row may be skipped; a changed invite sets 4 instead and the
        // row is redrawn.
        if ($composer2.shouldExecute((i & 0x13) != 18, i & 1)) {
            boolean inviteChanged = $composer2.changedInstance(invite);
            Object remembered = $composer2.rememberedValue();
            Object empty = Composer.Companion.getEmpty();
            // The name state is seeded when the slot is empty or the invite changed, with null
            // mapped to "". After that, name changes reach it only throuAnnotatedString the 0x800 listener.
            if (inviteChanged || remembered == empty) {
                String name = invite.getName();
                remembered = SnapshotStateKt.mutableStateOf(name == null ? "" : name, SnapshotStateKt.structuralEqualityPolicy());
                $composer2.updateRememberedValue(remembered);
            }
            MutableState inviteName = (MutableState) remembered;
            // The listener closes over inviteName, so it writes exactly the state this row
            // displays; both are replaced together when the invite changes.
            boolean changed = $composer2.changedInstance(invite);
            Object remembered2 = $composer2.rememberedValue();
            // The listener is rebuilt when invite changes. A new listener then gets its own effect
            // throuAnnotatedString the check on listener below.
            if (changed || remembered2 == empty) {
                remembered2 = (GEventListener) (briroto, listenerId, events, param) -> PremiumShareItem$lambda$1$0(
                        inviteName, invite, briroto, listenerId, events, param);
                $composer2.updateRememberedValue(remembered2);
            }
            GEventListener listener = (GEventListener) remembered2;
            // Keyed on the listener instance; with an unchanged invite the listener object is the
            // same, so the remembered effect block is kept.
            boolean changed2 = $composer2.changedInstance(listener);
            Object remembered3 = $composer2.rememberedValue();
            if (changed2 || remembered3 == empty) {
                remembered3 = new EventRegistrationFunction(1, listener);
                $composer2.updateRememberedValue(remembered3);
            }
            // Keyed on the invite: a new invite disposes the old registration and runs the effect
            // block again for the new one.
            EffectsKt.DisposableEffect(invite, (Function1) remembered3, $composer2, 0);
            Alignment.Vertical verticalAlignment = Alignment.Companion.getCenterVertically();
            Modifier fillWidth = SizeModifiers.FILL_MAX_WIDTH;
            boolean changed3 = $composer2.changedInstance(invite) | $composer2.changedInstance(this);
            Object remembered4 = $composer2.rememberedValue();
            if (changed3 || remembered4 == empty) {
                remembered4 = new PremiumClickLambda(4, invite, this);
                $composer2.updateRememberedValue(remembered4);
            }
            // The whole row is clickable across the full width, clipped to 12-unit rounded
            // corners, and filled with the card colour.
            Modifier modifier = Backgrounds.background(ClipKt.clip(ClickModifiers.clickable(fillWidth, false, null, (Function0) remembered4, 15), CornerShapes.rounded(12.0F)),
                    ThemeHelperKt.colorAttribute(R.attr.backgroundCardColor, $composer2, 0), RectangleShapeKt.getRectangleShape());
            MeasurePolicy rowPolicy = RowKt.rowMeasurePolicy(Arrangement.INSTANCE.getStart(), verticalAlignment, $composer2, 48);
            int hashCode = Long.hashCode($composer2.getCompositeKeyHashCode());
            CompositionLocalMap localMap = $composer2.getCurrentCompositionLocalMap();
            Modifier materialized = ComposedModifierKt.materializeModifier($composer2, modifier);
            ComposeUiNode.Companion.getClass();
            Function0<ComposeUiNode> constructor = ComposeUiNode.Companion.getConstructor();
            $composer2.startReusableNode();
            if ($composer2.getInserting()) {
                $composer2.createNode(constructor);
            } else {
                $composer2.useNode();
            }
            Function2 setMeasurePolicy = ComposeUiNode.Companion.getSetMeasurePolicy();
            NodeUpdater.set($composer2, setMeasurePolicy, rowPolicy);
            Function2 setLocalMap = ComposeUiNode.Companion.getSetResolvedCompositionLocals();
            NodeUpdater.set($composer2, setLocalMap, localMap);
            Integer keyHash = hashCode;
            Function2 setKeyHash = ComposeUiNode.Companion.getSetCompositeKeyHash();
            NodeUpdater.set($composer2, setKeyHash, keyHash);
            Function1 applyKeyHash = ComposeUiNode.Companion.getApplyOnDeactivatedNodeAssertion();
            NodeUpdater.reconcile($composer2, applyKeyHash);
            Function2 setModifier = ComposeUiNode.Companion.getSetModifier();
            NodeUpdater.set($composer2, setModifier, materialized);
            Painter painter = PainterResources_androidKt.painterResource(R.drawable.ic_glitter_link, $composer2, 0);
            long iconColor = ColorResources_androidKt.colorResource(R.color.grey_179, $composer2, 0);
            ColorFilter tint = ColorFilters.tint(5, iconColor);
            Modifier.Companion baseModifier = Modifier.Companion;
            Modifier iconModifier = SizeModifiers.requiredSize(LayoutModifiers.paddingSides(baseModifier, 12.0F, 24.0F, 12.0F, 24.0F), 48.0F);
            MutableState nameState = inviteName;
            ImageKt.Image(painter, "Tag", iconModifier, null, null, 0.0F, tint, $composer2, 440, 56);
            // Weight 1 with fill lets the text column take the row width left after the icon and
            // the arrow.
            LayoutWeightElement weight = new LayoutWeightElement(1.0F, true);
            MeasurePolicy columnPolicy = ColumnKt.columnMeasurePolicy(Arrangement.INSTANCE.getTop(), Alignment.Companion.getStart(), $composer2, 0);
            int columnHashCode = Long.hashCode($composer2.getCompositeKeyHashCode());
            CompositionLocalMap columnLocalMap = $composer2.getCurrentCompositionLocalMap();
            Modifier columnMaterialized = ComposedModifierKt.materializeModifier($composer2, weight);
            // Nested column node; it reuses the row's constructor and setters and is closed by the
            // first endNode further down.
            $composer2.startReusableNode();
            if ($composer2.getInserting()) {
                $composer2.createNode(constructor);
            } else {
                $composer2.useNode();
            }
            NodeUpdater.set($composer2, setMeasurePolicy, columnPolicy);
            NodeUpdater.set($composer2, setLocalMap, columnLocalMap);
            ComposeShortcuts.setKeyHash(columnHashCode, $composer2, setKeyHash, $composer2, applyKeyHash);
            NodeUpdater.set($composer2, setModifier, columnMaterialized);
            TextHelper.text((String) nameState.getValue(), null,
                    ThemeHelperKt.colorAttribute(R.attr.primaryTextColor, $composer2, 0), 0L, null, 0L, null, null,
                    0L, 0, false, 0, 0, null, $composer2, 0, 0, 131066);
            // Formatted once from the expiration time and shared by both status branches.
            String expiration = FragmentManagePremiumTabbedKt.formatRelativeDate((Context) $composer2.consume(AndroidCompositionLocals_androidKt.getLocalContext()),
                    invite.getExpirationTime());
            // Strict comparison: an expiration equal to the current time still counts as active.
            // The two values are compared directly, so getExpirationTime and
            // BrirotoUtils.currentTime must use the same unit.
            if (invite.getExpirationTime() < BrirotoUtils.currentTime()) {
                $composer2.startReplaceGroup(610043958);
                TextHelper.text(getString(R.string.history_ticket_state_expired) + " " + expiration, null,
                        ThemeHelperKt.colorAttribute(R.attr.tertiaryTextColor, $composer2, 0), 0L, null, 0L, null,
                        null, 0L, 0, false, 0, 0, null, $composer2, 0, 0, 131066);
                $composer2.endReplaceGroup();
            } else {
                $composer2.startReplaceGroup(610310341);
                // The share purchase is fetched without reference to this invite, so every active
                // invite row shows the same wording. Without a purchase the neutral
                // renews_or_expires text stays; an auto-renewing purchase gives renews_1s and any
                // other gives expires_1s.
                Pair premiumSharePurchase = BillingManager.instance().getPremiumSharePurchase();
                String status = getString(R.string.renews_or_expires_1s, expiration);
                if (premiumSharePurchase != null) {
                    if (((Purchase) premiumSharePurchase.first).isAutoRenewing()) {
                        status = getString(R.string.renews_1s, expiration);
                    } else {
                        status = getString(R.string.expires_1s, expiration);
                    }
                }
                TextHelper.text(status, null, ThemeHelperKt.colorAttribute(R.attr.primaryTextColor, $composer2, 0), 0L, null,
                        0L, null, null, 0L, 0, false, 0, 0, null, $composer2, 0, 0, 131066);
                $composer2.endReplaceGroup();
            }
            // Closes the text column; the endNode after the arrow closes the row.
            $composer2.endNode();
            if (invite.isOwned()) {
                $composer2.startReplaceGroup(2089200883);
                ImageVector arrow = ArrowForwardKt.getArrowForward(Icons.AutoMirrored.Filled.INSTANCE);
                long arrowColor = ColorResources_androidKt.colorResource(R.color.grey_179, $composer2, 0);
                IconWidgets.vectorIcon(arrow, "Arrow", LayoutModifiers.paddingSymmetric(baseModifier, 12.0F, 0.0F), arrowColor, $composer2, 432, 0);
                $composer2.endReplaceGroup();
            } else {
                // Empty group for member-only invites keeps the group structure aligned with the
                // owned case.
                $composer2.startReplaceGroup(2089461748);
                $composer2.endReplaceGroup();
            }
            $composer2.endNode();
        } else {
            $composer2.skipToGroupEnd();
        }
        ScopeUpdateScope endRestartGroup = $composer2.endRestartGroup();
        if (endRestartGroup != null) {
            endRestartGroup.updateScope(new ManagePremiumRestart($changed, 16, this, invite));
        }
    }

    /**
     * Share page. The invite list is read from the manager on each pass of this body and is not
     * observed here; only each row listens for its own name changes.
     */
    public final void PremiumShareList(Composer $composer, int $changed) {
        Composer $composer2 = $composer;
        $composer2.startRestartGroup(177654550);
        int i;
        if (($changed & 6) == 0) {
            i = ($composer2.changedInstance(this) ? 4 : 2) | $changed;
        } else {
            i = $changed;
        }
        if ($composer2.shouldExecute((i & 3) != 2, i & 1)) {
            ArrayList shares = new ArrayList<>();
            Ref.BooleanRef hasOwnedShares = new Ref.BooleanRef();
            for (GPremiumInvite invite : G.get().getBriroto().getPremiumInvitesManager().getPremiumInvites()) {
                // Membership and ownership are checked separately: an owned invite the user is not
                // a member of sets hasOwnedShares but gets no row. Example: A (member) and B
                // (owned only) give one row for A and the manage_subscription label.
                if (invite.isMember()) {
                    shares.add(invite);
                }
                if (invite.isOwned()) {
                    hasOwnedShares.element = true;
                }
            }
            // The list content object is created on every pass rather than remembered, so
            // LazyColumn receives a new content lambda each time this body runs.
            LazyDslKt.LazyColumn(LayoutModifiers.padding(SizeModifiers.fillMaxSize(Modifier.Companion), 24.0F), null, null, false, SpacedArrangement.spacedBy(12.0F), Alignment.Companion.getCenterHorizontally(), null, false, null,
                    new ListContentLambda(14, shares, this, hasOwnedShares), $composer2, 221190, 462);
        } else {
            $composer2.skipToGroupEnd();
        }
        ScopeUpdateScope endRestartGroup = $composer2.endRestartGroup();
        if (endRestartGroup != null) {
            endRestartGroup.updateScope(new TabbedPremiumDispatcher(this, $changed, 1));
        }
    }

    /**
     * Owner screen: a tab row above an AnimatedContent that shows the page for the selected index.
     * Titles and icons are rebuilt on each pass into Ref holders that the tab row content reads.
     */
    public final void PremiumTabs(Composer $composer, int $changed) {
        Composer $composer2 = $composer;
        $composer2.startRestartGroup(-2072937879);
        int i;
        if (($changed & 6) == 0) {
            i = ($composer2.changedInstance(this) ? 4 : 2) | $changed;
        } else {
            i = $changed;
        }
        if ($composer2.shouldExecute((i & 3) != 2, i & 1)) {
            Ref.ObjectRef titles = new Ref.ObjectRef();
            // List order is the tab order: index 0 is tags and index 1 shares, matching the page
            // numbers and getInfoButtonUrl.
            titles.element = CollectionsKt.listOf(new String[]{getString(R.string.nav_tags), getString(R.string.shares)});
            Ref.ObjectRef icons = new Ref.ObjectRef();
            icons.element = CollectionsKt.listOf(new Integer[]{R.drawable.ic_diamond, R.drawable.ic_glitter_link});
            // The row gets the selected index straight from state; the indicator and the tabs are
            // composable lambdas remembered under their own keys.
            TabRows.primaryTabRow(state.getValue(), null, 0L, 0L, (Function3) ComposableLambdaKt.rememberComposableLambda(-1855139595, true, new ManagePremiumTabbedSlot(this, 1), $composer2, 54),
                    null, (Function2) ComposableLambdaKt.rememberComposableLambda(-1433314273, true, new TabRowContent(5, titles, this, icons), $composer2, 54), $composer2, 1597440);
            // Reading state here ties this restart scope to it, so selecting a tab reruns
            // PremiumTabs and AnimatedContent receives the new target index.
            Integer value = state.getValue();
            Object remembered = $composer2.rememberedValue();
            // Remembered with no keys, so the same transition object is used for as long as this
            // group stays composed.
            if (remembered == Composer.Companion.getEmpty()) {
                remembered = new ManagePremiumIntegerMapper(0);
                $composer2.updateRememberedValue(remembered);
            }
            // "Premium Tab" labels the animation for inspection tools; each page body receives the
            // target page index it should draw.
            AnimatedContentKt.AnimatedContent(value, null, (Function1) remembered, null, "Premium Tab", null,
                    (Function4) ComposableLambdaKt.rememberComposableLambda(-86174029, true,
                    (Function4) (scope, page, pageComposer, pageChanged) -> tabPage(this, (AnimatedContentScope) scope, (Integer) page,
                    (Composer) pageComposer, (Integer) pageChanged), $composer2, 54), $composer2, 1597824, 42);
        } else {
            $composer2.skipToGroupEnd();
        }
        ScopeUpdateScope endRestartGroup = $composer2.endRestartGroup();
        if (endRestartGroup != null) {
            endRestartGroup.updateScope(new TabbedPremiumDispatcher(this, $changed, 0));
        }
    }

    /**
     * Tag page plus, when the dialog flag is set, the tag picker dialog drawn over it.
     */
    public final void PremiumTagList(Composer $composer, int $changed) {
        Composer $composer2 = $composer;
        $composer2.startRestartGroup(578706065);
        int i;
        if (($changed & 6) == 0) {
            i = ($composer2.changedInstance(this) ? 4 : 2) | $changed;
        } else {
            i = $changed;
        }
        if ($composer2.shouldExecute((i & 3) != 2, i & 1)) {
            Object remembered = $composer2.rememberedValue();
            Object empty = Composer.Companion.getEmpty();
            // Dialog flag remembered without keys: it starts false and keeps its value across
            // passes, but returns to false if this list leaves composition.
            if (remembered == empty) {
                remembered = SnapshotStateKt.mutableStateOf(Boolean.FALSE, SnapshotStateKt.structuralEqualityPolicy());
                $composer2.updateRememberedValue(remembered);
            }
            MutableState showDialog = (MutableState) remembered;
            // A fresh list on every pass means changedInstance(tags) is true each time, so the
            // remembered content builder is replaced whenever this body runs.
            ArrayList tags = new ArrayList<>();
            GGroupManager groupManager = G.get().getBriroto().getGroupManager();
            Iterator<GGroup> iterator = ((GGroupManagerPrivate) groupManager).getOwnedTags().iterator();
            while (iterator.hasNext()) {
                tags.add((GGroup) iterator.next());
            }
            Modifier listModifier = LayoutModifiers.padding(SizeModifiers.fillMaxSize(Modifier.Companion), 24.0F);
            Arrangement.HorizontalOrVertical arrangement = SpacedArrangement.spacedBy(12.0F);
            Alignment.Horizontal horizontalAlignment = Alignment.Companion.getCenterHorizontally();
            boolean changed = $composer2.changedInstance(tags) | $composer2.changedInstance(this);
            Object remembered2 = $composer2.rememberedValue();
            if (changed || remembered2 == empty) {
                remembered2 = new ListContentLambda(13, tags, this, showDialog);
                $composer2.updateRememberedValue(remembered2);
            }
            LazyDslKt.LazyColumn(listModifier, null, null, false, arrangement, horizontalAlignment, null, false, null, (Function1) remembered2,
                    $composer2, 221190, 462);
            // Reading the flag here ties this body to it, so setting it from the manage button or
            // clearing it from the dismiss action reruns PremiumTagList.
            if (PremiumTagList$lambda$1(showDialog)) {
                $composer2.startReplaceGroup(237323232);
                Object remembered3 = $composer2.rememberedValue();
                if (remembered3 == empty) {
                    remembered3 = new DialogVisibilityAction(showDialog, 10);
                    $composer2.updateRememberedValue(remembered3);
                }
                // Flags for SelectTagDialog: this body's fragment bits 1-3 move to bits 4-6, where
                // SelectTagDialog expects them, and 6 fills bits 1-2 for onDismiss. Example: i = 4
                // gives (4 << 3) & 0x70 = 32, then 32 | 6 = 38; SelectTagDialog then calls neither
                // changedInstance, as both bit fields are already set.
                SelectTagDialog((Function0) remembered3, $composer2, i << 3 & 0x70 | 6);
                $composer2.endReplaceGroup();
            } else {
                $composer2.startReplaceGroup(237431825);
                $composer2.endReplaceGroup();
            }
        } else {
            $composer2.skipToGroupEnd();
        }
        ScopeUpdateScope endRestartGroup = $composer2.endRestartGroup();
        if (endRestartGroup != null) {
            endRestartGroup.updateScope(new TabbedPremiumDispatcher(this, $changed, 2));
        }
    }

    /**
     * Dialog listing owned tags. onDismiss is handed both to Dialog and to each tag button, which
     * calls it after starting the subscription change. Bits 1-2 describe onDismiss and bits 4-5
     * the fragment.
     */
    public final void SelectTagDialog(Function0 onDismiss, Composer $composer, int $changed) {
        Composer $composer2 = $composer;
        $composer2.startRestartGroup(-2117748606);
        int i;
        if (($changed & 6) == 0) {
            i = ($composer2.changedInstance(onDismiss) ? 4 : 2) | $changed;
        } else {
            i = $changed;
        }
        if (($changed & 0x30) == 0) {
            i |= $composer2.changedInstance(this) ? 32 : 16;
        }
        // Same skip rule as PremiumShareItem: onDismiss same (2) and fragment same (16) give 18,
        // which may skip the dialog body.
        if ($composer2.shouldExecute((i & 0x13) != 18, i & 1)) {
            // Dialog receives onDismiss's bits through i & 0xe in its first-parameter position;
            // e.g. i = 38 gives 6, which is then combined with 0x180.
            AndroidDialog_androidKt.Dialog(onDismiss, null, (Function2) ComposableLambdaKt.rememberComposableLambda(-1155469941, true, new ScreenContentLambda(17, this, onDismiss), $composer2, 54), $composer2,
                    i & 0xe | 0x180, 2);
        } else {
            $composer2.skipToGroupEnd();
        }
        ScopeUpdateScope endRestartGroup = $composer2.endRestartGroup();
        if (endRestartGroup != null) {
            endRestartGroup.updateScope(new ManagePremiumRestart($changed, 17, this, onDismiss));
        }
    }

    /**
     * One tag row: diamond icon, a weighted column with the name, expiry status and an optional
     * 30-day views line, and an arrow. The row's click action is remembered keyed on the fragment
     * and the group. Flags follow PremiumShareItem: bits 1-2 the group, bits 4-5 the fragment.
     */
    public final void TagItem(GGroup group, Composer $composer, int $changed) {
        Composer $composer2 = $composer;
        $composer2.startRestartGroup(-341674999);
        int i;
        if (($changed & 6) == 0) {
            i = $changed | ($composer2.changedInstance(group) ? 4 : 2);
        } else {
            i = $changed;
        }
        if (($changed & 0x30) == 0) {
            i |= $composer2.changedInstance(this) ? 32 : 16;
        }
        if ($composer2.shouldExecute((i & 0x13) != 18, i & 1)) {
            Alignment.Vertical verticalAlignment = Alignment.Companion.getCenterVertically();
            Modifier fillWidth = SizeModifiers.FILL_MAX_WIDTH;
            boolean changed = $composer2.changedInstance(this) | $composer2.changedInstance(group);
            Object remembered = $composer2.rememberedValue();
            if (changed || remembered == Composer.Companion.getEmpty()) {
                remembered = new PremiumClickLambda(5, this, group);
                $composer2.updateRememberedValue(remembered);
            }
            Modifier modifier = Backgrounds.background(ClipKt.clip(ClickModifiers.clickable(fillWidth, false, null, (Function0) remembered, 15), CornerShapes.rounded(12.0F)),
                    ThemeHelperKt.colorAttribute(R.attr.backgroundCardColor, $composer2, 0), RectangleShapeKt.getRectangleShape());
            MeasurePolicy rowPolicy = RowKt.rowMeasurePolicy(Arrangement.INSTANCE.getStart(), verticalAlignment, $composer2, 48);
            int hashCode = Long.hashCode($composer2.getCompositeKeyHashCode());
            CompositionLocalMap localMap = $composer2.getCurrentCompositionLocalMap();
            Modifier materialized = ComposedModifierKt.materializeModifier($composer2, modifier);
            ComposeUiNode.Companion.getClass();
            Function0<ComposeUiNode> constructor = ComposeUiNode.Companion.getConstructor();
            $composer2.startReusableNode();
            if ($composer2.getInserting()) {
                $composer2.createNode(constructor);
            } else {
                $composer2.useNode();
            }
            Function2 setMeasurePolicy = ComposeUiNode.Companion.getSetMeasurePolicy();
            NodeUpdater.set($composer2, setMeasurePolicy, rowPolicy);
            Function2 setLocalMap = ComposeUiNode.Companion.getSetResolvedCompositionLocals();
            NodeUpdater.set($composer2, setLocalMap, localMap);
            Integer keyHash = hashCode;
            Function2 setKeyHash = ComposeUiNode.Companion.getSetCompositeKeyHash();
            NodeUpdater.set($composer2, setKeyHash, keyHash);
            Function1 applyKeyHash = ComposeUiNode.Companion.getApplyOnDeactivatedNodeAssertion();
            NodeUpdater.reconcile($composer2, applyKeyHash);
            Function2 setModifier = ComposeUiNode.Companion.getSetModifier();
            NodeUpdater.set($composer2, setModifier, materialized);
            Painter painter = PainterResources_androidKt.painterResource(R.drawable.ic_diamond, $composer2, 0);
            long iconColor = ColorResources_androidKt.colorResource(R.color.grey_179, $composer2, 0);
            ColorFilter tint = ColorFilters.tint(5, iconColor);
            Modifier.Companion baseModifier = Modifier.Companion;
            ImageKt.Image(painter, "Tag", SizeModifiers.requiredSize(LayoutModifiers.paddingSides(baseModifier, 12.0F, 24.0F, 12.0F, 24.0F), 48.0F), null, null, 0.0F,
                    tint, $composer2, 440, 56);
            LayoutWeightElement weight = new LayoutWeightElement(1.0F, true);
            MeasurePolicy columnPolicy = ColumnKt.columnMeasurePolicy(Arrangement.INSTANCE.getTop(), Alignment.Companion.getStart(), $composer2, 0);
            int columnHashCode = Long.hashCode($composer2.getCompositeKeyHashCode());
            CompositionLocalMap columnLocalMap = $composer2.getCurrentCompositionLocalMap();
            Modifier columnMaterialized = ComposedModifierKt.materializeModifier($composer2, weight);
            $composer2.startReusableNode();
            if ($composer2.getInserting()) {
                $composer2.createNode(constructor);
            } else {
                $composer2.useNode();
            }
            NodeUpdater.set($composer2, setMeasurePolicy, columnPolicy);
            NodeUpdater.set($composer2, setLocalMap, columnLocalMap);
            ComposeShortcuts.setKeyHash(columnHashCode, $composer2, setKeyHash, $composer2, applyKeyHash);
            NodeUpdater.set($composer2, setModifier, columnMaterialized);
            String name = group.getName();
            TextHelper.text(name, null, ThemeHelperKt.colorAttribute(R.attr.primaryTextColor, $composer2, 0), 0L, null, 0L,
                    null, null, 0L, 0, false, 0, 0, null, $composer2, 0, 0, 131066);
            String expiration = FragmentManagePremiumTabbedKt.formatRelativeDate((Context) $composer2.consume(AndroidCompositionLocals_androidKt.getLocalContext()),
                    group.getExpirationTime());
            // Expiry check and status wording match PremiumShareItem, except that the purchase is
            // looked up for this particular group.
            if (group.getExpirationTime() < BrirotoUtils.currentTime()) {
                $composer2.startReplaceGroup(-525287989);
                TextHelper.text(getString(R.string.history_ticket_state_expired) + " " + expiration, null,
                        ThemeHelperKt.colorAttribute(R.attr.tertiaryTextColor, $composer2, 0), 0L, null, 0L, null,
                        null, 0L, 0, false, 0, 0, null, $composer2, 0, 0, 131066);
                $composer2.endReplaceGroup();
            } else {
                $composer2.startReplaceGroup(-525021730);
                // getTagPurchase takes the group, so each tag row can show different wording; null
                // leaves the neutral renews_or_expires text.
                Pair tagPurchase = BillingManager.instance().getTagPurchase(group);
                String status = getString(R.string.renews_or_expires_1s, expiration);
                if (tagPurchase != null) {
                    if (((Purchase) tagPurchase.first).isAutoRenewing()) {
                        status = getString(R.string.renews_1s, expiration);
                    } else {
                        status = getString(R.string.expires_1s, expiration);
                    }
                }
                TextHelper.text(status, null, ThemeHelperKt.colorAttribute(R.attr.primaryTextColor, $composer2, 0), 0L, null,
                        0L, null, null, 0L, 0, false, 0, 0, null, $composer2, 0, 0, 131066);
                $composer2.endReplaceGroup();
            }
            // Casting to GGroupPrivate throws ClassCastException for a group of any other type;
            // the stats are then reduced to a display string or null by formatViewCount.
            String viewCount = formatViewCount(((GGroupPrivate) group).getViewStats());
            if (viewCount == null) {
                $composer2.startReplaceGroup(-524057476);
                $composer2.endReplaceGroup();
            } else {
                $composer2.startReplaceGroup(-524057475);
                // thirty_day_views_1s is filled with the count string, e.g. "1250".
                String views = getString(R.string.thirty_day_views_1s, viewCount);
                TextHelper.text(views, null, ThemeHelperKt.colorAttribute(R.attr.primaryTextColor, $composer2, 0), 0L, null,
                        0L, null, null, 0L, 0, false, 0, 0, null, $composer2, 0, 0, 131066);
                $composer2.endReplaceGroup();
            }
            $composer2.endNode();
            // The arrow is drawn on every tag row, unlike share rows, since this page lists owned
            // tags only.
            ImageVector arrow = ArrowForwardKt.getArrowForward(Icons.AutoMirrored.Filled.INSTANCE);
            long arrowColor = ColorResources_androidKt.colorResource(R.color.grey_179, $composer2, 0);
            IconWidgets.vectorIcon(arrow, "Arrow", LayoutModifiers.paddingSymmetric(baseModifier, 12.0F, 0.0F), arrowColor, $composer2, 432, 0);
            $composer2.endNode();
        } else {
            $composer2.skipToGroupEnd();
        }
        ScopeUpdateScope endRestartGroup = $composer2.endRestartGroup();
        if (endRestartGroup != null) {
            endRestartGroup.updateScope(new ManagePremiumRestart($changed, 18, this, group));
        }
    }

    /**
     * Index 0 gives the tags help address; every other index gives the shares one. Because it
     * reads state, the address follows the selected tab.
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
        return getString(R.string.manage_premium_features);
    }

    /**
     * Hands the tag to FragmentModifyPremiumTag throuAnnotatedString a view model on viewModelStoreOwner()
     * rather than throuAnnotatedString arguments. The key is the DefaultKey prefix plus the canonical class
     * name, the same key ViewModelProvider.get(Class) uses, so a plain get on the same store owner
     * returns the instance holding the tag. The tag is set before the fragment is pushed.
     */
    public final void modifySubscriptionForTag(GGroup group) {
        ViewModelStoreOwner owner = viewModelStoreOwner();
        ViewModelProvider provider = new ViewModelProvider(owner);
        KClass modelClass = JvmClassMappingKt.getKotlinClass(ModifyPremiumTagViewModel.class);
        String canonicalName = modelClass.getQualifiedName();
        // getQualifiedName returns null for local and anonymous classes; only in that case is the
        // tag left unset and no fragment pushed.
        if (canonicalName != null) {
            ((ModifyPremiumTagViewModel) provider.get(
                    "androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(canonicalName), modelClass)).setTag(group);
            pushFragment(FragmentModifyPremiumTag.Companion.newInstance());
            return;
        }
        Assert.fail("Local and anonymous classes can not be ViewModels");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // requireContext throws IllegalStateException when the fragment is not attached to a
        // context.
        ComposeView view = new ComposeView(Objects.requireNonNull(requireContext()));
        // Composition is disposed when the view tree's lifecycle owner is destroyed rather than
        // when the view detaches, so it survives a detach and reattach of the view.
        view.setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed.INSTANCE);
        PremiumTabbedComposable content = new PremiumTabbedComposable(this, 0);
        // The composable root is set once here; every other body in this class is composed beneath
        // it.
        view.setContent((Function2) ComposableLambdaKt.composableLambdaInstance(1341117008, true, content));
        return view;
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Creates a fragment without an arguments bundle; its tab state starts at 0.
         */
        public final FragmentManagePremiumTabbed newInstance() {
            return new FragmentManagePremiumTabbed();
        }

        private Companion() {}
    }
}
