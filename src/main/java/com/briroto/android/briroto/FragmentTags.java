/*
 * Builds a Compose screen inside a ComposeView that lists the user's owned tags and the groups
 * that have an id. It offers buttons above the list and a dialog of actions for a tapped row.
 * onCreateView installs the content, tagsScreenContent gathers the list and applies MaterialTheme,
 * tagsListsSection adds a scaffold, and tagListBody places a button row above TagList. TagList
 * remembers a selection state that each row's click handler writes; while that state is non-null
 * it shows TagActionsDialog. The dialog's actions, such as shareToGroupAction and copyLinkAction,
 * run their step and then invoke the close callback. Each public static method forwards to a
 * private body, so lambda objects built here can reach it.
 */
package com.briroto.android.briroto;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.compose.ui.platform.ComposeView;

import com.briroto.android.api.GGroup;
import com.briroto.android.api.GGroupManager;
import com.briroto.android.api.GInvite;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.briroto.components.PromptCardKt;
import com.briroto.android.lib.GGroupManagerPrivate;
import com.briroto.android.lib.GGroupPrivate;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Objects;

import androidx.compose.foundation.ImageKt;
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
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerImpl;
import androidx.compose.runtime.CompositionLocalMap;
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
import androidx.compose.ui.graphics.painter.Painter;
import androidx.compose.ui.graphics.vector.ImageVector;
import androidx.compose.ui.layout.MeasurePolicy;
import androidx.compose.ui.node.ComposeUiNode;
import androidx.compose.ui.platform.AndroidCompositionLocals_androidKt;
import androidx.compose.ui.platform.ViewCompositionStrategy;
import androidx.compose.ui.res.ColorResources_androidKt;
import androidx.compose.ui.res.PainterResources_androidKt;
import androidx.compose.ui.text.AnnotatedString;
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

import unnamed.ClickLambda;
import unnamed.ColorFilters;
import unnamed.ComposeShortcuts;
import unnamed.ContentLambda;
import unnamed.CornerShapes;
import unnamed.IconWidgets;
import unnamed.ListCallback;
import unnamed.ListLambda;
import unnamed.NodeUpdater;
import unnamed.ScopeCallback;
import unnamed.SpacedArrangement;
import unnamed.SpanStyles;
import unnamed.TextHelper;
import unnamed.UpdateScopeLambda;
import unnamed.Backgrounds;
import unnamed.ClickModifiers;
import unnamed.Scaffolds;
import unnamed.ScreenContentLambda;
import unnamed.LayoutModifiers;
import unnamed.ButtonColorFactory;
import unnamed.SizeModifiers;
import com.android.billingclient.api.Purchase;

/**
 * The whole view is a Compose tree, so the fragment keeps no view fields; the list, the selection
 * and the dialog all live in composition state.
 */
public final class FragmentTags extends GFragment {

	/**
	 * Used both as the info button target and as the "URL" annotation on the prompt card's
	 * read-more text, so the two always point to the same page.
	 */
	public static final String INFO_URL = "https://help.tags.example/topic/public-tags/";
	/**
	 * Holds the factory; the DefaultConstructorMarker argument is passed as null and only selects
	 * the public constructor.
	 */
	public static final Companion Companion = new Companion(null);
	/**
	 * Compose stability marker for this class, assigned 8 in the static block at the end.
	 */
	public static final int $stable;

	@Override
	public String getTitle() {
		String result = getString(R.string.manage_tags);
		// getClass() here and throughout acts as a null check: a null value throws
		// NullPointerException at that point rather than later.
		result.getClass();
		return result;
	}

	@Override
	public String getInfoButtonUrl() {
		return INFO_URL;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
		inflater.getClass();
		// requireContext throws IllegalStateException when the fragment is not attached, so this
		// only works while attached, as it is during onCreateView.
		final ComposeView composeView = new ComposeView(Objects.requireNonNull(requireContext()));
		// The composition is disposed when the view detaches from its window, so remembered state
		// such as the selected group does not outlive a detach.
		composeView.setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnDetachedFromWindow.INSTANCE);
		ComposeInvoker content = new ComposeInvoker(12, this);
		// The integer is the runtime key for this composable lambda; recomposition matches lambdas
		// by it, so it must not collide with the other keys used here.
		composeView.setContent((Function2) ComposableLambdaKt.composableLambdaInstance(-1518098774, true, content));
		return composeView;
	}

	// Entry points invoked by the generated lambda classes.
	public static Unit renderTagsScreen(FragmentTags tags, Composer composer, int i) {
		return tagsScreenContent(tags, composer, i);
	}

	private static final Unit tagsScreenContent(FragmentTags tags, Composer composer, int i) {
		// Bit 0 of i forces execution, and a low bit pair of 2 means the caller reports nothing
		// changed. For i = 2, cap is false and execute is 0, so shouldExecute may skip the body.
		// For i = 0 or i = 3 the body runs.
		boolean cap = (i & 3) != 2;
		int execute = i & 1;
		ComposerImpl cp = (ComposerImpl) composer;
		if (cp.shouldExecute(cap, execute)) {
			// The list is rebuilt on every execution, not remembered, so each run reflects the
			// manager's current contents.
			ArrayList<GGroup> allGroups = new ArrayList<>();
			GGroupManager groupManager = G.get().getBriroto().getGroupManager();
			groupManager.getClass();
			// getOwnedTags exists only on the private manager type; any other manager
			// implementation makes this cast throw ClassCastException.
			GGroupManagerPrivate groupManagerPrivate = (GGroupManagerPrivate) groupManager;
			// Owned tags come first and unfiltered, in the manager's order.
			Iterator<GGroup> iterator = groupManagerPrivate.getOwnedTags().iterator();
			while (iterator.hasNext()) {
				GGroup group = iterator.next();
				allGroups.add(group);
			}
			Iterator<GGroup> iterator2 = groupManagerPrivate.getGroups().iterator();
			while (iterator2.hasNext()) {
				GGroup group = iterator2.next();
				String id = group.getId();
				// Groups without an id are dropped. For example, owned tags [A] and groups [B with
				// id, C without] give [A, B].
				if (id != null) {
					allGroups.add(group);
				}
			}
			// The trailing 7 is the default mask for the three leading null arguments, so
			// MaterialTheme uses its own color scheme, shapes and typography. 3072 fills the
			// change bits of the content slot.
			MaterialThemeKt.MaterialTheme(null, null, null, (Function2) ComposableLambdaKt.rememberComposableLambda(-1678810794, true, new ScreenContentLambda(22, tags, allGroups), cp, 54), cp, 3072, 7);
		} else {
			cp.skipToGroupEnd();
		}
		return Unit.INSTANCE;
	}

	public static Unit renderTagsList(FragmentTags tags, ArrayList<GGroup> allGroups, Composer composer, int i) {
		return tagsListsSection(tags, allGroups, composer, i);
	}

	private static final Unit tagsListsSection(FragmentTags tags, ArrayList<GGroup> allGroups, Composer composer, int i) {
		// Same skip rule as tagsScreenContent: skipping is allowed only when the low pair is 2 and
		// the force bit is clear.
		boolean cap = (i & 3) != 2;
		int execute = i & 1;
		ComposerImpl cp = (ComposerImpl) composer;
		if (cp.shouldExecute(cap, execute)) {
			ContentLambda body = new ContentLambda(19, tags, allGroups);
			Scaffolds.scaffold(null, null, null, null, null, 0, 0L, 0L, null, (Function3) ComposableLambdaKt.rememberComposableLambda(-1016807899, true, body, cp, 54), cp, 805306368);
		} else {
			cp.skipToGroupEnd();
		}
		return Unit.INSTANCE;
	}

	public static Unit renderTagListContent(FragmentTags tags, ArrayList<GGroup> allGroups, PaddingValues tab, Composer composer, int i) {
		return tagListBody(tags, allGroups, tab, composer, i);
	}

	private static final Unit tagListBody(FragmentTags tags, ArrayList<GGroup> allGroups, PaddingValues tab, Composer composer, int i) {
		tab.getClass();
		// 0x11 keeps bit 0 and bit 4. A value of 16 means the padding slot reports unchanged and
		// nothing forces a run, the only case in which the body may skip.
		boolean cap = (i & 0x11) != 16;
		int execute = i & 1;
		ComposerImpl cp = (ComposerImpl) composer;
		if (cp.shouldExecute(cap, execute)) {
			// Background color of the outer column, read from the theme attribute on every run.
			long backgroundColor = ThemeHelperKt.colorAttribute(R.attr.backgroundPrimaryColor, cp, 0);
			Modifier.Companion companion = Modifier.Companion;
			Modifier background = Backgrounds.background(companion, backgroundColor, RectangleShapeKt.getRectangleShape());
			MeasurePolicy columnMeasurePolicy = ColumnKt.columnMeasurePolicy(Arrangement.INSTANCE.getTop(), Alignment.Companion.getStart(), cp, 0);
			// Node emission pattern. The key hash, the composition locals and the materialized
			// modifier are captured first. startReusableNode then creates a node on first
			// insertion or reuses one on recomposition, and the measure policy, locals, key hash
			// and modifier are written in that order.
			int key = Long.hashCode(cp.getCompositeKeyHashCode());
			CompositionLocalMap currentCompositionLocalMap = cp.getCurrentCompositionLocalMap();
			Modifier materializedBackground = ComposedModifierKt.materializeModifier(cp, background);
			ComposeUiNode.Companion.getClass();
			Function0<ComposeUiNode> factory = ComposeUiNode.Companion.getConstructor();
			// Each startReusableNode needs a matching endNode; this outer column is closed by the
			// last endNode in the method.
			cp.startReusableNode();
			if (cp.getInserting()) {
				cp.createNode(factory);
			} else {
				cp.useNode();
			}
			NodeUpdater.set(cp, ComposeUiNode.Companion.getSetMeasurePolicy(), columnMeasurePolicy);
			NodeUpdater.set(cp, ComposeUiNode.Companion.getSetResolvedCompositionLocals(), currentCompositionLocalMap);
			NodeUpdater.set(cp, ComposeUiNode.Companion.getSetCompositeKeyHash(), key);
			NodeUpdater.reconcile(cp, ComposeUiNode.Companion.getApplyOnDeactivatedNodeAssertion());
			NodeUpdater.set(cp, ComposeUiNode.Companion.getSetModifier(), materializedBackground);
			// A row with a plain modifier, nested in the column, that holds the buttons; it is
			// closed by the first endNode below.
			MeasurePolicy rowMeasurePolicy = RowKt.rowMeasurePolicy(Arrangement.INSTANCE.getStart(), Alignment.Companion.getTop(), cp, 0);
			int key2 = Long.hashCode(cp.getCompositeKeyHashCode());
			CompositionLocalMap currentCompositionLocalMap2 = cp.getCurrentCompositionLocalMap();
			Modifier materializedRow = ComposedModifierKt.materializeModifier(cp, companion);
			cp.startReusableNode();
			if (cp.getInserting()) {
				cp.createNode(factory);
			} else {
				cp.useNode();
			}
			NodeUpdater.set(cp, ComposeUiNode.Companion.getSetMeasurePolicy(), rowMeasurePolicy);
			NodeUpdater.set(cp, ComposeUiNode.Companion.getSetResolvedCompositionLocals(), currentCompositionLocalMap2);
			ComposeShortcuts.setKeyHash(key2, cp, ComposeUiNode.Companion.getSetCompositeKeyHash(), cp, ComposeUiNode.Companion.getApplyOnDeactivatedNodeAssertion());
			NodeUpdater.set(cp, ComposeUiNode.Companion.getSetModifier(), materializedRow);
			// Sentinel returned by rememberedValue for a slot that has never been written;
			// compared by identity below.
			Object empty = Composer.Companion.getEmpty();
			// The first button exists only while at least one group is listed. The two branches
			// use different replace-group keys so their slots stay separate when the list switches
			// between empty and non-empty.
			if (!allGroups.isEmpty()) {
				cp.startReplaceGroup(1486467978);
				ButtonDefaults buttons = ButtonDefaults.INSTANCE;
				ButtonColors colors = ButtonColorFactory.buttonColors(ColorResources_androidKt.colorResource(R.color.map_branding_primary, cp, 0), 0L, cp, 14);
				// Weight 1 with fill true splits the row width evenly among weighted children. Two
				// buttons get half each, and the always-present button takes the full width when
				// it is alone.
				LayoutWeightElement weight = new LayoutWeightElement(1.0F, true);
				Modifier weighted = LayoutModifiers.padding(weight, 12.0F);
				// The click callback is rebuilt only when the fragment instance differs or the
				// slot is new, so ordinary recompositions reuse the same object.
				boolean changed = cp.changed(tags);
				Object rememberedValue = cp.rememberedValue();
				if (changed || rememberedValue == empty) {
					TagsSupplier callback = new TagsSupplier(tags, 1);
					cp.updateRememberedValue(callback);
					rememberedValue = callback;
				}
				// 492 sets default bits 2, 3 and 5 to 8. enabled, shape, elevation, border,
				// contentPadding and interactionSource therefore use Button's defaults, while
				// onClick, the modifier and the colors come from here.
				ButtonKt.Button((Function0) rememberedValue, weighted, false, null, colors, null, null, null, null, (Function3) ComposableLambdaKt.rememberComposableLambda(61799392, true, new TagsSlot(tags, 2), cp, 54), cp, 805306368, 492);
				cp.endReplaceGroup();
			} else {
				cp.startReplaceGroup(1487190743);
				cp.endReplaceGroup();
			}
			// This second button is emitted in both cases, after the optional first one.
			ButtonDefaults buttons2 = ButtonDefaults.INSTANCE;
			ButtonColors colors2 = ButtonColorFactory.buttonColors(ColorResources_androidKt.colorResource(R.color.map_branding_primary, cp, 0), 0L, cp, 14);
			LayoutWeightElement weight2 = new LayoutWeightElement(1.0F, true);
			Modifier weighted2 = LayoutModifiers.padding(weight2, 12.0F);
			boolean changed2 = cp.changed(tags);
			Object rememberedValue2 = cp.rememberedValue();
			if (changed2 || rememberedValue2 == empty) {
				TagsSupplier callback2 = new TagsSupplier(tags, 2);
				cp.updateRememberedValue(callback2);
				rememberedValue2 = callback2;
			}
			ButtonKt.Button((Function0) rememberedValue2, weighted2, false, null, colors2, null, null, null, null, (Function3) ComposableLambdaKt.rememberComposableLambda(421660059, true, new TagsSlot(tags, 3), cp, 54), cp, 805306368, 492);
			// Closes the row, so TagList becomes the column's next child below the buttons.
			cp.endNode();
			// Flags 0 leave every slot uncertain, so TagList calls changed on its own arguments.
			tags.TagList(allGroups, cp, 0);
			// Closes the outer column opened at the start of the method.
			cp.endNode();
		} else {
			cp.skipToGroupEnd();
		}
		return Unit.INSTANCE;
	}

	public static Unit renderTagItems(ArrayList<GGroup> allGroups, MutableState selectedGroup, FragmentTags tags, LazyListScope lazy) {
		return tagItemsContent(allGroups, selectedGroup, tags, lazy);
	}

	private static final Unit tagItemsContent(ArrayList<GGroup> allGroups, MutableState selectedGroup, FragmentTags tags, LazyListScope list) {
		list.getClass();
		// One lazy item per group with a null key, so rows are identified by position. The
		// content-type lambda returns null for every index.
		int size = allGroups.size();
		PremiumTabbedTagsLambda content = new PremiumTabbedTagsLambda(allGroups, selectedGroup, tags);
		list.items(size, null, index -> null, (Function4) ComposableLambdaKt.composableLambdaInstance(-1486048659, true, content));
		// With no groups, items adds nothing and the list instead gets this single extra item.
		if (allGroups.isEmpty()) {
			TagsSlot callback = new TagsSlot(tags, 4);
			list.item(null, null, (Function3) ComposableLambdaKt.composableLambdaInstance(1862894235, true, callback));
		}
		return Unit.INSTANCE;
	}

	public static Unit renderTagListItem(ArrayList<GGroup> allGroups, MutableState selectedGroup, FragmentTags tags, LazyItemScope lazy, int i, Composer composer, int i2) {
		return tagListItemContent(allGroups, selectedGroup, tags, lazy, i, composer, i2);
	}

	private static final Unit tagListItemContent(ArrayList<GGroup> allGroups, MutableState selectedGroup, FragmentTags tags, LazyItemScope item, int i, Composer composer, int i2) {
		item.getClass();
		// If the caller left the index bits (0x30) empty, they are filled by comparing the index:
		// 32 when it changed, 16 when not. On first composition at index 3, changed is true and i2
		// gains 32.
		if ((i2 & 0x30) == 0) {
			boolean changed2 = ((ComposerImpl) composer).changed(i);
			i2 |= changed2 ? (1 << 5) : (1 << 4);
		}
		// Skipping requires i2 & 0x91 to equal 144: index unchanged (16), bit 7 set (128) and
		// force bit 0 clear.
		boolean cap = (i2 & 0x91) != 144;
		int execute = i2 & 1;
		ComposerImpl cp = (ComposerImpl) composer;
		if (cp.shouldExecute(cap, execute)) {
			// The handler depends on the list and the index. The second term is true exactly when
			// the index bits hold 32, so a changed index also forces a rebuild.
			boolean changed = cp.changed(allGroups) | ((i2 & 0x70) == (1 << 5));
			Object rememberedValue = cp.rememberedValue();
			if (changed || rememberedValue == Composer.Companion.getEmpty()) {
				// The handler captures this row's index, the list and the selection state that
				// TagList shares with the dialog.
				ListLambda clickable = new ListLambda(i, 4, allGroups, selectedGroup);
				cp.updateRememberedValue(clickable);
				rememberedValue = clickable;
			}
			// The clickable modifier wraps the whole row, so a tap anywhere on it runs the
			// remembered handler.
			Modifier clickable2 = ClickModifiers.clickable(Modifier.Companion, false, null, (Function0) rememberedValue, 15);
			MeasurePolicy columnMeasurePolicy = ColumnKt.columnMeasurePolicy(Arrangement.INSTANCE.getTop(), Alignment.Companion.getStart(), cp, 0);
			int key = Long.hashCode(cp.getCompositeKeyHashCode());
			CompositionLocalMap currentCompositionLocalMap = cp.getCurrentCompositionLocalMap();
			Modifier materializedClickable = ComposedModifierKt.materializeModifier(cp, clickable2);
			ComposeUiNode.Companion.getClass();
			Function0<ComposeUiNode> factory = ComposeUiNode.Companion.getConstructor();
			cp.startReusableNode();
			if (cp.getInserting()) {
				cp.createNode(factory);
			} else {
				cp.useNode();
			}
			NodeUpdater.set(cp, ComposeUiNode.Companion.getSetMeasurePolicy(), columnMeasurePolicy);
			NodeUpdater.set(cp, ComposeUiNode.Companion.getSetResolvedCompositionLocals(), currentCompositionLocalMap);
			NodeUpdater.set(cp, ComposeUiNode.Companion.getSetCompositeKeyHash(), key);
			NodeUpdater.reconcile(cp, ComposeUiNode.Companion.getApplyOnDeactivatedNodeAssertion());
			NodeUpdater.set(cp, ComposeUiNode.Companion.getSetModifier(), materializedClickable);
			// The lazy list only requests indexes below the count passed to items, which keeps
			// this get within range while the list is unchanged.
			GGroup group = allGroups.get(i);
			group.getClass();
			// Flags 0 make TagItem check its own arguments for changes.
			tags.TagItem(group, cp, 0);
			cp.endNode();
		} else {
			cp.skipToGroupEnd();
		}
		return Unit.INSTANCE;
	}

	public static Unit renderPromptCard(FragmentTags tags, LazyItemScope c, Composer composer, int i) {
		return promptCardContent(tags, c, composer, i);
	}

	private static final Unit promptCardContent(FragmentTags tags, LazyItemScope card, Composer composer, int i) {
		card.getClass();
		// Same skip rule as the other single-slot content lambdas: 16 in bits 0 and 4 allows
		// skipping.
		boolean cap = (i & 0x11) != 16;
		int execute = i & 1;
		ComposerImpl cp = (ComposerImpl) composer;
		if (cp.shouldExecute(cap, execute)) {
			cp.startReplaceGroup(-760000902);
			// The prompt text is the plain prompt, then a space, then read-more text. The
			// read-more text carries a "URL" annotation holding INFO_URL and is colored with
			// blueTextColor.
			AnnotatedString.Builder builder = new AnnotatedString.Builder();
			String prompt = tags.getString(R.string.tag_prompt);
			prompt.getClass();
			builder.append(prompt);
			builder.append(" ");
			builder.pushStringAnnotation("URL", INFO_URL);
			int style = builder.pushStyle(SpanStyles.color(ThemeHelperKt.colorAttribute(R.attr.blueTextColor, cp, 0)));
			try {
				String readMore = tags.getString(R.string.read_more);
				readMore.getClass();
				builder.append(readMore);
			} finally {
				// finally pops the style even if getString throws, so the pop() that follows
				// closes the annotation rather than the style.
				builder.pop(style);
			}
			// Closes the "URL" annotation; pops run in reverse push order.
			builder.pop();
			AnnotatedString text = builder.toAnnotatedString();
			cp.endReplaceGroup();
			String title = tags.getString(R.string.nav_tags);
			title.getClass();
			String buttonText = tags.getString(R.string.briroto_configurator_title_group);
			buttonText.getClass();
			// Night mode selects the dark animation resource; the check runs on each execution of
			// this body.
			Integer lottieRes = H.isNightMode() ? R.raw.tags_lottie_dark : R.raw.tags_lottie;
			boolean changed = cp.changed(tags);
			Object rememberedValue = cp.rememberedValue();
			// The card's button callback is remembered and rebuilt only when the fragment instance
			// changes.
			if (changed || rememberedValue == Composer.Companion.getEmpty()) {
				TagsSupplier supplier = new TagsSupplier(tags, 0);
				cp.updateRememberedValue(supplier);
				rememberedValue = supplier;
			}
			// 48 sets default bits 4 and 5, so the 0.0F and null arguments are replaced by the
			// card's defaults.
			PromptCardKt.PromptCard_iHT_50w(title, text, buttonText, lottieRes, 0.0F, null, (Function0) rememberedValue, cp, 0, 48);
		} else {
			cp.skipToGroupEnd();
		}
		return Unit.INSTANCE;
	}

	public static Unit renderCreateTagLabel(FragmentTags tags, RowScope button, Composer composer, int i) {
		return createTagLabel(tags, button, composer, i);
	}

	private static final Unit createTagLabel(FragmentTags tags, RowScope button, Composer composer, int i) {
		button.getClass();
		// Same skip rule as the other label lambdas.
		boolean cap = (i & 0x11) != 16;
		int execute = i & 1;
		ComposerImpl cp = (ComposerImpl) composer;
		if (cp.shouldExecute(cap, execute)) {
			String string = tags.getString(R.string.briroto_configurator_title_group);
			string.getClass();
			TextHelper.text(string, null, 0L, 0L, null, 0L, null, 3, 0L, 0, false, 0, 0, null, cp, 0, 0, 130558);
		} else {
			cp.skipToGroupEnd();
		}
		return Unit.INSTANCE;
	}

	public static Unit openCreateTag(FragmentTags tags) {
		return openCreateTagAction(tags);
	}

	private static final Unit openCreateTagAction(FragmentTags tags) {
		// Each tap pushes a new create-tag fragment instance.
		tags.pushFragment(FragmentCreateTag.Companion.newInstance());
		return Unit.INSTANCE;
	}

	public static Unit openCreateTagFromPrompt(FragmentTags tags) {
		return openCreateTagScreen(tags);
	}

	private static final Unit openCreateTagScreen(FragmentTags tags) {
		// Same navigation as openCreateTagAction, reached from a different entry point.
		tags.pushFragment(FragmentCreateTag.Companion.newInstance());
		return Unit.INSTANCE;
	}

	public static Unit renderJoinPublicTagLabel(FragmentTags tags, RowScope modifier, Composer composer, int i) {
		return joinPublicTagLabel(tags, modifier, composer, i);
	}

	private static final Unit joinPublicTagLabel(FragmentTags tags, RowScope button, Composer composer, int i) {
		button.getClass();
		boolean cap = (i & 0x11) != 16;
		int execute = i & 1;
		ComposerImpl cp = (ComposerImpl) composer;
		if (cp.shouldExecute(cap, execute)) {
			String string = tags.getString(R.string.join_a_public_tag);
			string.getClass();
			TextHelper.text(string, null, 0L, 0L, null, 0L, null, 3, 0L, 0, false, 0, 0, null, cp, 0, 0, 130558);
		} else {
			cp.skipToGroupEnd();
		}
		return Unit.INSTANCE;
	}

	public static Unit openJoinBasicTag(FragmentTags tags) {
		return openJoinBasicTagAction(tags);
	}

	private static final Unit openJoinBasicTagAction(FragmentTags tags) {
		// Pushes a new join fragment each time it runs.
		tags.pushFragment(FragmentJoinBasicTag.newInstance());
		return Unit.INSTANCE;
	}

	public static Unit renderSendInvitationLabel(FragmentTags tags, RowScope modifier, Composer composer, int i) {
		return sendInvitationLabel(tags, modifier, composer, i);
	}

	private static final Unit sendInvitationLabel(FragmentTags tags, RowScope button, Composer composer, int i) {
		button.getClass();
		boolean cap = (i & 0x11) != 16;
		int execute = i & 1;
		ComposerImpl cp = (ComposerImpl) composer;
		if (cp.shouldExecute(cap, execute)) {
			String string = tags.getString(R.string.send_invitation_to_view);
			string.getClass();
			// 130550 differs from the 130558 used by the other labels only in bit 3, the position
			// of the 18 sp size passed here, so that size is used instead of a default. 3072 fills
			// that argument's change bits.
			TextHelper.text(string, null, 0L, TextUnitKt.getSp(18), null, 0L, null, 3, 0L, 0, false, 0, 0, null, cp, 3072, 0, 130550);
		} else {
			cp.skipToGroupEnd();
		}
		return Unit.INSTANCE;
	}

	public static Unit renderShareLabel(FragmentTags tags, RowScope modifier, Composer composer, int i) {
		return shareLabel(tags, modifier, composer, i);
	}

	private static final Unit shareLabel(FragmentTags tags, RowScope modifier, Composer composer, int i) {
		modifier.getClass();
		boolean cap = (i & 0x11) != 16;
		int execute = i & 1;
		ComposerImpl cp = (ComposerImpl) composer;
		if (cp.shouldExecute(cap, execute)) {
			String string = tags.getString(R.string.share_to_tag);
			string.getClass();
			// Same 18 sp sizing and flags as sendInvitationLabel.
			TextHelper.text(string, null, 0L, TextUnitKt.getSp(18), null, 0L, null, 3, 0L, 0, false, 0, 0, null, cp, 3072, 0, 130550);
		} else {
			cp.skipToGroupEnd();
		}
		return Unit.INSTANCE;
	}

	public static Unit renderTagList(FragmentTags tags, ArrayList<GGroup> allGroups, int i, Composer composer, int i2) {
		return tagListWrapper(tags, allGroups, i, composer, i2);
	}

	private static final Unit tagListWrapper(FragmentTags tags, ArrayList<GGroup> allGroups, int i, Composer composer, int i2) {
		// updateChangedFlags(i | 1) sets the force bit, so a restart of TagList runs its body
		// instead of skipping. This is the path the scope callback at the end of TagList takes.
		tags.TagList(allGroups, composer, RecomposeScopeImplKt.updateChangedFlags(i | 1));
		return Unit.INSTANCE;
	}

	private static final GGroup getSelectedGroup(MutableState selectedGroup) {
		// The cast assumes the state only ever holds a GGroup or null, which holds because only
		// setSelectedGroup writes it.
		return (GGroup) selectedGroup.getValue();
	}

	private static final void setSelectedGroup(MutableState selectedGroup, GGroup group) {
		selectedGroup.setValue(group);
	}

	/**
	 * Returns the 30-day count as text, or null to hide the line. Null stats give null, a count of
	 * 0 gives null, and 42 gives "42".
	 */
	private final String formatViewCount(GPrimitive stats) {
		if (stats == null) {
			return null;
		}
		long count = stats.getLong("count_30_days");
		if (count == 0L) {
			return null;
		}
		return String.valueOf(count);
	}

	private final void shareToGroup(GGroup group) {
		// Builds one invite of TYPE_GROUP, passing the group name for both name arguments, and
		// opens the configurator with it.
		TicketBuilder configurator = new TicketBuilder();
		InviteBuilder invite = new InviteBuilder(true, GInvite.TYPE_GROUP, group.getName(), group.getName());
		configurator.add(invite);
		pushFragment(FragmentConfigurator.newInstance(configurator));
	}

	// Shares the tag link through the system chooser; the host depends on the configured API server.
	private final void copyToClipboard(GGroup group) {
		String prefName = "GlympseApiV2Server";
		// The stored server host picks the link prefix: the default host gives the first prefix,
		// and any other stored value gives the sandbox prefix.
		String string = G.get().getStringPref(prefName, "api.tags.example");
		String tagUrlPrefix = Intrinsics.areEqual(string, "api.tags.example") ? "https://tags.example/!" : "https://sandbox.tags.example/!";
		// The group name is appended to the prefix as is.
		String tagUrl = tagUrlPrefix + group.getName();
		Intent sendIntent = new Intent();
		sendIntent.setAction("android.intent.action.SEND");
		String extraKey = "android.intent.extra.TEXT";
		sendIntent.putExtra(extraKey, tagUrl);
		String mimeType = "text/plain";
		sendIntent.setType(mimeType);
		String shareChooserTitle = "Sharing link";
		// The chooser lets the user pick the app that receives the plain-text link.
		Intent chooser = Intent.createChooser(sendIntent, shareChooserTitle);
		// requireContext throws if the fragment has been detached by the time the action runs.
		Context context = requireContext();
		context.startActivity(chooser);
	}

	public final void TagList(ArrayList<GGroup> allGroups, Composer composer, int i) {
		allGroups.getClass();
		ComposerImpl cp = (ComposerImpl) composer;
		// Opens a restart group so this call can be re-run on its own when its state changes; it
		// must be paired with endRestartGroup below.
		cp.startRestartGroup(108688843);
		int i2;
		// Slot 0 (bits 1 to 3) holds allGroups: 4 means changed and 2 means unchanged. Slot 1
		// (bits 4 to 6) holds this: 32 means changed and 16 means unchanged. The checks run only
		// when the caller left a slot empty.
		if ((i & 6) == 0) {
			i2 = (cp.changed(allGroups) ? 4 : 2) | i;
		} else {
			i2 = i;
		}
		int i4 = (i & 0x30) == 0 ? i2 | (cp.changed(this) ? 32 : 16) : i2;
		// With i = 0 and both arguments unchanged, i4 = 2 | 16 = 18 and cap is false, so the body
		// may skip. If the list changed, i4 = 4 | 16 = 20, and 20 & 0x13 = 16, so the body runs.
		boolean cap = (i4 & 0x13) != 18;
		int execute = i4 & 1;
		if (!cp.shouldExecute(cap, execute)) {
			cp.skipToGroupEnd();
		} else {
			// Remembered once with no key, so the selection survives recompositions of this call
			// but starts at null for a new composition.
			Object rememberedValue = cp.rememberedValue();
			Object value = Composer.Companion.getEmpty();
			if (rememberedValue == value) {
				// Structural equality means setting a group equal to the current one triggers no
				// recomposition.
				rememberedValue = SnapshotStateKt.mutableStateOf(null, SnapshotStateKt.structuralEqualityPolicy());
				cp.updateRememberedValue(rememberedValue);
			}
			MutableState selectedGroup = (MutableState) rememberedValue;
			// Fills the available space with 24 dp on each side; spacedBy(12) puts 12 dp between
			// rows.
			Modifier sized = LayoutModifiers.paddingSymmetric(SizeModifiers.FILL_MAX_SIZE, 24.0F, 24.0F);
			Arrangement.HorizontalOrVertical bottom = SpacedArrangement.spacedBy(12.0F);
			// The item builder is rebuilt when the list or the fragment changes, because it
			// captures both along with the selection state.
			boolean changed3 = cp.changed(allGroups) | cp.changed(this);
			Object reference = cp.rememberedValue();
			if (changed3 || reference == value) {
				ListCallback cb = new ListCallback(18, allGroups, selectedGroup, this);
				cp.updateRememberedValue(cb);
				reference = cb;
			}
			// 494 clears only bits 0, 4 and 9. The modifier, the 12 dp spacing and the item
			// builder therefore come from here, and the other parameters use LazyColumn's
			// defaults.
			LazyDslKt.LazyColumn(sized, null, null, false, bottom, null, null, false, null, (Function1) reference, cp, 24582, 494);
			// A non-null selection is what shows the dialog; clearing the state to null removes it
			// on the next recomposition.
			if (getSelectedGroup(selectedGroup) != null) {
				cp.startReplaceGroup(-454409632);
				GGroup selected = getSelectedGroup(selectedGroup);
				selected.getClass();
				// The dismiss action is remembered only when its slot is new; it captures the same
				// state object, which stays the same for the life of this composition.
				Object dismiss = cp.rememberedValue();
				if (dismiss == value) {
					DialogVisibilityAction sup = new DialogVisibilityAction(selectedGroup, 11);
					cp.updateRememberedValue(sup);
					dismiss = sup;
				}
				// (i4 << 3) & 896 moves this call's bits for `this` (4 to 6) into the dialog's
				// third slot (7 to 9). 48 fills the onDismiss bits, so TagActionsDialog skips
				// calling changed on it and treats it as unchanged.
				TagActionsDialog(selected, (Function0) dismiss, cp, (i4 << 3) & 896 | 48);
				cp.endReplaceGroup();
			} else {
				cp.startReplaceGroup(-454295273);
				cp.endReplaceGroup();
			}
		}
		// endRestartGroup returns null when nothing read inside needs a restart. Otherwise the
		// callback re-invokes TagList with the same list and the original flags.
		ScopeUpdateScope rc = cp.endRestartGroup();
		if (rc != null) {
			UpdateScopeLambda cb2 = new UpdateScopeLambda(i, 25, this, allGroups);
			rc.updateScope(cb2);
		}
	}

	public final void TagItem(GGroup group, Composer composer, int i) {
		group.getClass();
		ComposerImpl cp = (ComposerImpl) composer;
		// Same two-slot flag scheme as TagList, covering group and this.
		cp.startRestartGroup(1070129699);
		int i4;
		if ((i & 6) == 0) {
			i4 = i | (cp.changed(group) ? 4 : 2);
		} else {
			i4 = i;
		}
		if ((i & 0x30) == 0) {
			i4 |= cp.changed(this) ? 32 : 16;
		}
		boolean cap = (i4 & 0x13) != 18;
		int execute = i4 & 1;
		if (!cp.shouldExecute(cap, execute)) {
			cp.skipToGroupEnd();
		} else {
			Alignment.Vertical rowAlignment = Alignment.Companion.getCenterVertically();
			// Full-width card clipped to 12 dp rounded corners and filled with the card background
			// color; its children are centered vertically.
			Modifier background = Backgrounds.background(ClipKt.clip(SizeModifiers.FILL_MAX_WIDTH, CornerShapes.rounded(12.0F)), ThemeHelperKt.colorAttribute(R.attr.backgroundCardColor, cp, 0), RectangleShapeKt.getRectangleShape());
			MeasurePolicy policy = RowKt.rowMeasurePolicy(Arrangement.INSTANCE.getStart(), rowAlignment, cp, 48);
			int hash = Long.hashCode(cp.getCompositeKeyHashCode());
			CompositionLocalMap ctx = cp.getCurrentCompositionLocalMap();
			background = ComposedModifierKt.materializeModifier(cp, background);
			ComposeUiNode.Companion.getClass();
			Function0<ComposeUiNode> nodeFactory = ComposeUiNode.Companion.getConstructor();
			cp.startReusableNode();
			if (cp.getInserting()) {
				cp.createNode(nodeFactory);
			} else {
				cp.useNode();
			}
			NodeUpdater.set(cp, ComposeUiNode.Companion.getSetMeasurePolicy(), policy);
			NodeUpdater.set(cp, ComposeUiNode.Companion.getSetResolvedCompositionLocals(), ctx);
			NodeUpdater.set(cp, ComposeUiNode.Companion.getSetCompositeKeyHash(), Integer.valueOf(hash));
			NodeUpdater.reconcile(cp, ComposeUiNode.Companion.getApplyOnDeactivatedNodeAssertion());
			NodeUpdater.set(cp, ComposeUiNode.Companion.getSetModifier(), background);
			boolean isPremium = group.isPremium();
			// Premium groups get the diamond icon and others the tag icon, both tinted grey.
			int icon = isPremium ? R.drawable.ic_diamond : R.drawable.ic_tag_white_24dp;
			Painter painter = PainterResources_androidKt.painterResource(icon, cp, 0);
			long tintColor = ColorResources_androidKt.colorResource(R.color.grey_179, cp, 0);
			ColorFilter tint = ColorFilters.tint(5, tintColor);
			Modifier modifier = Modifier.Companion;
			ImageKt.Image(painter, "Tag", SizeModifiers.requiredSize(LayoutModifiers.paddingSides(modifier, 12.0F, 24.0F, 12.0F, 24.0F), 48.0F), null, null, 0.0F, tint, cp, 440, 56);
			if (group.isPremium()) {
				cp.startReplaceGroup(-1876218861);
				// The variable is reused as a weight modifier, so the text column takes the row
				// width left between the icon and the arrow.
				background = new LayoutWeightElement(1.0F, true);
				MeasurePolicy columnPolicy = ColumnKt.columnMeasurePolicy(Arrangement.INSTANCE.getTop(), Alignment.Companion.getStart(), cp, 0);
				hash = Long.hashCode(cp.getCompositeKeyHashCode());
				ctx = cp.getCurrentCompositionLocalMap();
				Modifier composed = ComposedModifierKt.materializeModifier(cp, background);
				cp.startReusableNode();
				if (cp.getInserting()) {
					cp.createNode(nodeFactory);
				} else {
					cp.useNode();
				}
				NodeUpdater.set(cp, ComposeUiNode.Companion.getSetMeasurePolicy(), columnPolicy);
				NodeUpdater.set(cp, ComposeUiNode.Companion.getSetResolvedCompositionLocals(), ctx);
				ComposeShortcuts.setKeyHash(hash, cp, ComposeUiNode.Companion.getSetCompositeKeyHash(), cp, ComposeUiNode.Companion.getApplyOnDeactivatedNodeAssertion());
				NodeUpdater.set(cp, ComposeUiNode.Companion.getSetModifier(), composed);
				String name = group.getName();
				name.getClass();
				TextHelper.text(name, null, ThemeHelperKt.colorAttribute(R.attr.primaryTextColor, cp, 0), 0L, null, 0L, null, null, 0L, 0, false, 0, 0, null, cp, 0, 0, 131066);
				// The context comes from the composition local rather than from the fragment, and
				// is used to format the relative date.
				Context context = (Context) cp.consume(AndroidCompositionLocals_androidKt.getLocalContext());
				long expiration = group.getExpirationTime();
				String f = FragmentManagePremiumTabbedKt.formatRelativeDate(context, expiration);
				long expiration2 = group.getExpirationTime();
				long currentTime = BrirotoUtils.currentTime();
				// The group counts as expired once its expiration time is before the current time.
				// For example, an expiration 1000 and a current time 2000 give 1.
				int expired = expiration2 < currentTime ? 1 : 0;
				// Default text, kept when the group has not expired and no purchase is found for
				// it.
				String details = getString(R.string.renews_or_expires_1s, f);
				details.getClass();
				if (expired != 0) {
					String expiredStr = getString(R.string.history_ticket_state_expired);
					// Expired groups show the expired label, a space, then the formatted date.
					details = expiredStr + " " + f;
				} else {
					BillingManager billingManagerInstance = BillingManager.instance();
					// When a purchase exists, its auto-renew flag chooses between the renews and
					// expires wording.
					Pair tagPurchase = billingManagerInstance.getTagPurchase(group);
					if (tagPurchase != null) {
						Purchase purchase = (Purchase) tagPurchase.first;
						boolean autoRenewing = purchase.isAutoRenewing();
						details = autoRenewing ? getString(R.string.renews_1s, f) : getString(R.string.expires_1s, f);
						details.getClass();
					}
				}
				TextHelper.text(details, null, ThemeHelperKt.colorAttribute(R.attr.primaryTextColor, cp, 0), 0L, null, 0L, null, null, 0L, 0, false, 0, 0, null, cp, 0, 0, 131066);
				// getViewStats exists only on the private group type, so a group of another type
				// throws ClassCastException here.
				GGroupPrivate groupPrivate = (GGroupPrivate) group;
				GPrimitive viewStats = groupPrivate.getViewStats();
				String viewCount = formatViewCount(viewStats);
				// The two branches use keys 387737235 and 387737236 so Compose tracks the
				// view-count line separately when it appears or disappears.
				if (viewCount == null) {
					cp.startReplaceGroup(387737235);
					cp.endReplaceGroup();
				} else {
					cp.startReplaceGroup(387737236);
					String viewCountFormatted = getString(R.string.thirty_day_views_1s, viewCount);
					viewCountFormatted.getClass();
					TextHelper.text(viewCountFormatted, null, ThemeHelperKt.colorAttribute(R.attr.primaryTextColor, cp, 0), 0L, null, 0L, null, null, 0L, 0, false, 0, 0, null, cp, 0, 0, 131066);
					cp.endReplaceGroup();
				}
				// Closes the text column before the replace group; the order matters because the
				// node was opened inside that group.
				cp.endNode();
				cp.endReplaceGroup();
			} else {
				cp.startReplaceGroup(-1874294009);
				// Non-premium rows show the group id instead of the name and expiry details.
				String groupId = group.getId();
				groupId.getClass();
				long idColor = ThemeHelperKt.colorAttribute(R.attr.primaryTextColor, cp, 0);
				background = new LayoutWeightElement(1.0F, true);
				// 131064 clears bits 0 to 2, so the weight modifier is used here. In 131066, used
				// elsewhere, bit 1 is set and the modifier is left to its default.
				TextHelper.text(groupId, background, idColor, 0L, null, 0L, null, null, 0L, 0, false, 0, 0, null, cp, 0, 0, 131064);
				cp.endReplaceGroup();
			}
			ImageVector arrow = ArrowForwardKt.getArrowForward(Icons.AutoMirrored.Filled.INSTANCE);
			long arrowColor = ColorResources_androidKt.colorResource(R.color.grey_179, cp, 0);
			// Modifier here is still the bare Modifier.Companion, giving the arrow 12 dp of
			// horizontal padding.
			Modifier arrowPadding = LayoutModifiers.paddingSymmetric(modifier, 12.0F, 0.0F);
			IconWidgets.vectorIcon(arrow, "Arrow", arrowPadding, arrowColor, cp, 432, 0);
			// Closes the card row opened at the start of the body.
			cp.endNode();
		}
		ScopeUpdateScope restart = cp.endRestartGroup();
		if (restart != null) {
			// The restart callback re-runs TagItem for the same group with the original flags.
			UpdateScopeLambda cb = new UpdateScopeLambda(i, 26, this, group);
			restart.updateScope(cb);
		}
	}

	public final void TagActionsDialog(final GGroup group, final Function0 onDismiss, Composer composer, int i) {
		group.getClass();
		onDismiss.getClass();
		ComposerImpl cp = (ComposerImpl) composer;
		cp.startRestartGroup(51430225);
		int i4;
		// Three slots: group in bits 1 to 3, onDismiss in bits 4 to 6 and this in bits 7 to 9. For
		// each, the upper value means changed and the lower means unchanged.
		if ((i & 6) == 0) {
			i4 = (cp.changed(group) ? 4 : 2) | i;
		} else {
			i4 = i;
		}
		if ((i & 0x30) == 0) {
			i4 |= cp.changed(onDismiss) ? 32 : 16;
		}
		if ((i & 0x180) == 0) {
			i4 |= cp.changed(this) ? 0x100 : 0x80;
		}
		// Skipping needs i4 & 0x93 to equal 0x92, which is 2 + 16 + 128: all three slots unchanged
		// and the force bit clear.
		boolean cap = (i4 & 0x93) != 0x92;
		int execute = i4 & 1;
		if (!cp.shouldExecute(cap, execute)) {
			cp.skipToGroupEnd();
		} else {
			// (i4 >> 3) & 14 moves the onDismiss bits down into the Dialog's first slot. 0x180
			// fills the content slot, and the mask 2 leaves the dialog properties at their
			// default.
			AndroidDialog_androidKt.Dialog(onDismiss, null, (Function2) ComposableLambdaKt.rememberComposableLambda(-1072077542, true, new ClickLambda(8, group, this, onDismiss), cp, 54), cp, (i4 >> 3) & 14 | 0x180, 2);
		}
		ScopeUpdateScope rc = cp.endRestartGroup();
		if (rc != null) {
			// The scope callback re-invokes the dialog with the same group, dismiss action and
			// flags.
			ScopeCallback cb = new ScopeCallback(this, group, onDismiss, i, 15);
			rc.updateScope(cb);
		}
	}

	public static Unit selectGroup(ArrayList<GGroup> allGroups, int i, MutableState selectedGroup) {
		return selectGroupAction(allGroups, i, selectedGroup);
	}

	private static final Unit selectGroupAction(ArrayList<GGroup> allGroups, int i, MutableState selectedGroup) {
		// Writes the tapped group into the shared state; TagList reads it on recomposition and
		// shows the dialog.
		setSelectedGroup(selectedGroup, (GGroup) allGroups.get(i));
		return Unit.INSTANCE;
	}

	public static Unit clearSelection(MutableState selectedGroup) {
		return clearSelectionAction(selectedGroup);
	}

	private static final Unit clearSelectionAction(MutableState selectedGroup) {
		// Setting null hides the dialog on the next recomposition of TagList.
		setSelectedGroup(selectedGroup, null);
		return Unit.INSTANCE;
	}

	public static Unit renderTagItem(FragmentTags tags, GGroup group, int i, Composer composer, int i2) {
		return tagItemImpl(tags, group, i, composer, i2);
	}

	private static final Unit tagItemImpl(FragmentTags tags, GGroup group, int i, Composer composer, int i2) {
		// The force bit makes the restarted TagItem run its body instead of skipping.
		tags.TagItem(group, composer, RecomposeScopeImplKt.updateChangedFlags(i | 1));
		return Unit.INSTANCE;
	}

	public static final FragmentTags newInstance() {
		return Companion.newInstance();
	}

	public static Unit shareToGroupFromDialog(FragmentTags tags, GGroup group, Function0 close) {
		return shareToGroupAction(tags, group, close);
	}

	private static final Unit shareToGroupAction(FragmentTags tags, GGroup group, Function0 close) {
		// The share step runs before close is invoked, so the configurator is pushed while the
		// dialog is still being dismissed.
		tags.shareToGroup(group);
		close.invoke();
		return Unit.INSTANCE;
	}

	public static Unit copyLinkFromDialog(FragmentTags tags, GGroup group, Function0 close) {
		return copyLinkAction(tags, group, close);
	}

	private static final Unit copyLinkAction(FragmentTags tags, GGroup group, Function0 close) {
		// The share intent is started before the dialog closes; if startActivity throws, close is
		// never invoked.
		tags.copyToClipboard(group);
		close.invoke();
		return Unit.INSTANCE;
	}

	public static Unit restartTagActionsDialog(FragmentTags tags, GGroup group, Function0 onDismiss, int i, Composer composer, int i2) {
		return showTagActionsDialogImpl(tags, group, onDismiss, i, composer, i2);
	}

	private static final Unit showTagActionsDialogImpl(FragmentTags tags, GGroup group, Function0 onDismiss, int i, Composer composer, int i2) {
		// The force bit makes a restart of the dialog run its body.
		tags.TagActionsDialog(group, onDismiss, composer, RecomposeScopeImplKt.updateChangedFlags(i | 1));
		return Unit.INSTANCE;
	}

	public static Unit renderActionsDialogContent(GGroup selected, FragmentTags tags, Function0 close, Composer composer, int i) {
		return actionsDialogContent(selected, tags, close, composer, i);
	}

	private static final Unit actionsDialogContent(GGroup selected, FragmentTags tags, Function0 close, Composer composer, int i) {
		boolean cap = (i & 3) != 2;
		int execute = i & 1;
		ComposerImpl cp = (ComposerImpl) composer;
		if (cp.shouldExecute(cap, execute)) {
			// Card column with 16 dp between children and 24 dp padding inside a rounded,
			// full-width background.
			Arrangement.HorizontalOrVertical top = SpacedArrangement.spacedBy(16.0F);
			Modifier fillWidth = SizeModifiers.FILL_MAX_WIDTH;
			Modifier background = Backgrounds.background(ClipKt.clip(fillWidth, CornerShapes.rounded(12.0F)), ThemeHelperKt.colorAttribute(R.attr.backgroundCardColor, cp, 0), RectangleShapeKt.getRectangleShape());
			Modifier padding = LayoutModifiers.padding(background, 24.0F);
			MeasurePolicy columnMeasurePolicy = ColumnKt.columnMeasurePolicy(top, Alignment.Companion.getStart(), cp, 6);
			int key = Long.hashCode(cp.getCompositeKeyHashCode());
			CompositionLocalMap currentCompositionLocalMap = cp.getCurrentCompositionLocalMap();
			Modifier materializedPadding = ComposedModifierKt.materializeModifier(cp, padding);
			ComposeUiNode.Companion.getClass();
			Function0<ComposeUiNode> factory = ComposeUiNode.Companion.getConstructor();
			cp.startReusableNode();
			if (cp.getInserting()) {
				cp.createNode(factory);
			} else {
				cp.useNode();
			}
			NodeUpdater.set(cp, ComposeUiNode.Companion.getSetMeasurePolicy(), columnMeasurePolicy);
			NodeUpdater.set(cp, ComposeUiNode.Companion.getSetResolvedCompositionLocals(), currentCompositionLocalMap);
			NodeUpdater.set(cp, ComposeUiNode.Companion.getSetCompositeKeyHash(), key);
			NodeUpdater.reconcile(cp, ComposeUiNode.Companion.getApplyOnDeactivatedNodeAssertion());
			NodeUpdater.set(cp, ComposeUiNode.Companion.getSetModifier(), materializedPadding);
			String name = selected.getName();
			name.getClass();
			// Title line at 20 sp with medium weight across the full width.
			TextHelper.text(name, fillWidth, ThemeHelperKt.colorAttribute(R.attr.primaryTextColor, cp, 0), TextUnitKt.getSp(20), FontWeight.Companion.getMedium(), 0L, null, 3, 0L, 0, false, 0, 0, null, cp, 199728, 0, 130512);
			// The action is rebuilt when the fragment, the selected group or the close callback
			// changes; changedInstance compares the callback by identity.
			boolean changed = cp.changed(tags);
			changed |= cp.changed(selected);
			changed |= cp.changedInstance(close);
			Object rememberedValue = cp.rememberedValue();
			Object empty = Composer.Companion.getEmpty();
			if (changed || rememberedValue == empty) {
				TagsGroupThunk thunk = new TagsGroupThunk(tags, selected, close, 0);
				cp.updateRememberedValue(thunk);
				rememberedValue = thunk;
			}
			ButtonDefaults buttons = ButtonDefaults.INSTANCE;
			ButtonColors colors = ButtonColorFactory.buttonColors(ColorResources_androidKt.colorResource(R.color.map_branding_primary, cp, 0), 0L, cp, 14);
			// 805306416 is the 805306368 used in tagListBody plus 48, which fills the modifier's
			// change bits for the fixed full-width modifier.
			ButtonKt.Button((Function0) rememberedValue, fillWidth, false, null, colors, null, null, null, null, (Function3) ComposableLambdaKt.rememberComposableLambda(-791295884, true, new TagsSlot(tags, 0), cp, 54), cp, 805306416, 492);
			boolean changed2 = cp.changed(tags);
			changed2 |= cp.changed(selected);
			changed2 |= cp.changedInstance(close);
			Object rememberedValue2 = cp.rememberedValue();
			// Second action, remembered under the same three dependencies as the first.
			if (changed2 || rememberedValue2 == empty) {
				TagsGroupThunk thunk2 = new TagsGroupThunk(tags, selected, close, 1);
				cp.updateRememberedValue(thunk2);
				rememberedValue2 = thunk2;
			}
			ButtonColors colors2 = ButtonColorFactory.buttonColors(ColorResources_androidKt.colorResource(R.color.map_branding_primary, cp, 0), 0L, cp, 14);
			ButtonKt.Button((Function0) rememberedValue2, fillWidth, false, null, colors2, null, null, null, null, (Function3) ComposableLambdaKt.rememberComposableLambda(1119203357, true, new TagsSlot(tags, 1), cp, 54), cp, 805306416, 492);
			// Closes the card column opened above.
			cp.endNode();
		} else {
			cp.skipToGroupEnd();
		}
		return Unit.INSTANCE;
	}

	public static final class Companion {
		public Companion(DefaultConstructorMarker marker) {
			this();
		}

		private Companion() {
		}

		/**
		 * Each call returns a new fragment with no arguments set.
		 */
		public final FragmentTags newInstance() {
			return new FragmentTags();
		}
	}

	static {
		// Marker value read by Compose for this class's stability.
		$stable = 8;
	}
}
