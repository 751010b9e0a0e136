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
import com.briroto.android.core.GPrimitive;
import com.briroto.android.briroto.components.PromptCardKt;
import com.briroto.android.lib.GGroupManagerPrivate;
import com.briroto.android.lib.GGroupPrivate;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Objects;

import unnamed.Alignments;
import unnamed.AnnotatedString;
import unnamed.AnnotatedStringBuilder;
import unnamed.Arrangement;
import unnamed.ArrangementAlignment;
import unnamed.Assert;
import unnamed.AtomicHelper;
import unnamed.BoxScope;
import unnamed.ButtonColors;
import unnamed.ButtonDefaults;
import unnamed.ButtonDefaultsHolder;
import unnamed.ClickCallback;
import unnamed.ClickLambda;
import unnamed.ComponentsKt;
import unnamed.ComposableLambdaImpl;
import unnamed.ComposeNode;
import unnamed.ComposeNodeFactory;
import unnamed.ComposeNodeKeys;
import unnamed.ComposeScope;
import unnamed.Composer;
import unnamed.ComposerEmpty;
import unnamed.ComposerImpl;
import unnamed.CompositionContext;
import unnamed.ContentLambda;
import unnamed.DefaultConstructorMarker;
import unnamed.DpFactory;
import unnamed.EmptyMarker;
import unnamed.FillElement;
import unnamed.FontWeights;
import unnamed.Function0;
import unnamed.Function1;
import unnamed.IconKt;
import unnamed.IconsKt;
import unnamed.ImageVector;
import unnamed.LayoutKt;
import unnamed.LayoutPolicy;
import unnamed.LazyListScope;
import unnamed.ListCallback;
import unnamed.ListItemLambda;
import unnamed.ListKt;
import unnamed.ListLambda;
import unnamed.LocalContextKey;
import unnamed.MeasurePolicy;
import unnamed.Modifier;
import unnamed.ModifierCompanion;
import unnamed.MutableBoolState;
import unnamed.PaddingKt;
import unnamed.PainterHolder;
import unnamed.Purchase;
import unnamed.RecomposeScope;
import unnamed.Remember;
import unnamed.RoundedShapes;
import unnamed.RowKt;
import unnamed.RowMeasurePolicy;
import unnamed.SafeDispatchKt;
import unnamed.ScaffoldKt;
import unnamed.ScaffoldScope;
import unnamed.ScopeCallback;
import unnamed.SpUnits;
import unnamed.SpacingKt;
import unnamed.SpanStyleHolder;
import unnamed.Strings;
import unnamed.TextDefaults;
import unnamed.TextKt;
import unnamed.TicketDestination;
import unnamed.TintColorFilter;
import unnamed.UnitValue;
import unnamed.Updater;
import unnamed.VerticalAlignment;
import unnamed.ViewCompositionStrategies;
import unnamed.WeightModifier;

public final class FragmentTags extends GFragment {

	/**
	 * This URL serves both the info button and the link on the prompt card's read-more text.
	 */
	public static final String INFO_URL = "https://help.tags.example/topic/public-tags/";
	public static final Companion Companion = new Companion(null);
	public static final int $stable;

	@Override
	public String getTitle() {
		String result = getString(R.string.manage_tags);
		// getClass() here serves only as a null check: it throws NullPointerException on null and
		// does nothing else.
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
		final ComposeView composeView = new ComposeView(Objects.requireNonNull(requireContext()), null, 6, 0);
		composeView.setViewCompositionStrategy(ViewCompositionStrategies.DisposeOnDetached);
		ComposeLambda content = new ComposeLambda(12, this);
		composeView.setContent(new ComposableLambdaImpl(-1518098774, content, true));
		return composeView;
	}

	// Entry points invoked by the generated lambda classes.
	public static UnitValue renderTagsScreen(FragmentTags tags, Composer composer, int i) {
		return tagsScreenContent(tags, composer, i);
	}

	private static final UnitValue tagsScreenContent(FragmentTags tags, Composer composer, int i) {
		// cap is false only when the low two bits are exactly 2 (for example i = 2). That is the
		// one case where the composer may jump straight to the group end. Any other value runs the
		// body, including one with bit 0 set.
		boolean cap = (i & 3) != 2;
		int execute = i & 1;
		ComposerImpl cp = (ComposerImpl) composer;
		if (cp.shouldExecute(execute, cap)) {
			// Owned tags come first, then member groups; this order is the display order. Owned
			// tags are taken as they are, while member groups without an id are left out. A group
			// returned by both calls is added twice.
			ArrayList<GGroup> allGroups = new ArrayList<>();
			GGroupManager groupManager = BrirotoApplication.get().getBriroto().getGroupManager();
			groupManager.getClass();
			GGroupManagerPrivate groupManagerPrivate = (GGroupManagerPrivate) groupManager;
			Iterator<GGroup> iterator = groupManagerPrivate.getOwnedTags().iterator();
			while (iterator.hasNext()) {
				GGroup group = iterator.next();
				allGroups.add(group);
			}
			Iterator<GGroup> iterator2 = groupManagerPrivate.getGroups().iterator();
			while (iterator2.hasNext()) {
				GGroup group = iterator2.next();
				String id = group.getId();
				if (id != null) {
					allGroups.add(group);
				}
			}
			// The list is rebuilt from the group manager every time this body executes.
			ScaffoldKt.Scaffold(null, null, null, AtomicHelper.composableLambda(-1678810794, new ContentLambda(22, tags, allGroups), cp), cp, 3072, 7);
		} else {
			cp.skipToGroupEnd();
		}
		return UnitValue.Unit;
	}

	public static UnitValue renderTagsList(FragmentTags tags, ArrayList<GGroup> allGroups, Composer composer, int i) {
		return tagsListsSection(tags, allGroups, composer, i);
	}

	private static final UnitValue tagsListsSection(FragmentTags tags, ArrayList<GGroup> allGroups, Composer composer, int i) {
		boolean cap = (i & 3) != 2;
		int execute = i & 1;
		ComposerImpl cp = (ComposerImpl) composer;
		if (cp.shouldExecute(execute, cap)) {
			ListItemLambda body = new ListItemLambda(19, tags, allGroups);
			ListKt.TopBar(null, null, null, null, null, 0, 0L, 0L, null, AtomicHelper.composableLambda(-1016807899, body, cp), cp, 805306368);
		} else {
			cp.skipToGroupEnd();
		}
		return UnitValue.Unit;
	}

	public static UnitValue renderTagListContent(FragmentTags tags, ArrayList<GGroup> allGroups, ScaffoldScope tab, Composer composer, int i) {
		return tagListBody(tags, allGroups, tab, composer, i);
	}

	private static final UnitValue tagListBody(FragmentTags tags, ArrayList<GGroup> allGroups, ScaffoldScope tab, Composer composer, int i) {
		tab.getClass();
		// Here the mask also covers the scope parameter's bits. Only i & 0x11 == 16 allows
		// skipping. Example: 16 may skip, while 17 or 32 runs the body.
		boolean cap = (i & 0x11) != 16;
		int execute = i & 1;
		ComposerImpl cp = (ComposerImpl) composer;
		if (cp.shouldExecute(execute, cap)) {
			long backgroundColor = ThemeHelperKt.colorAttribute(R.attr.backgroundPrimaryColor, cp, 0);
			ModifierCompanion companion = ModifierCompanion.Companion;
			Modifier background = LayoutKt.background(companion, backgroundColor, RoundedShapes.Medium);
			MeasurePolicy columnMeasurePolicy = LayoutPolicy.measurePolicy(Arrangement.Top, Alignments.Center, cp, 0);
			int key = Long.hashCode(cp.compoundKeyHash);
			CompositionContext currentCompositionLocalMap = cp.currentCompositionContext();
			Modifier materializedBackground = Remember.composed(cp, background);
			ComposeNode.Companion.getClass();
			ComposeNodeFactory factory = ComposeNodeKeys.Constructor;
			cp.startReusableNode();
			// A node is created only while inserting. On later compositions the existing node is
			// reused, and the updaters below run against it.
			if (cp.inserting) {
				cp.createNode(factory);
			} else {
				cp.useNode();
			}
			Updater.set(cp, ComposeNodeKeys.SetMeasurePolicy, columnMeasurePolicy);
			Updater.set(cp, ComposeNodeKeys.SetDensity, currentCompositionLocalMap);
			Updater.set(cp, ComposeNodeKeys.SetCompositeKeyHash, key);
			Updater.init(cp, ComposeNodeKeys.SetResolvedCompositionLocals);
			Updater.set(cp, ComposeNodeKeys.SetModifier, materializedBackground);
			RowMeasurePolicy rowMeasurePolicy = RowKt.rowMeasurePolicy(Arrangement.Start, Alignments.CenterVertically, cp, 0);
			int key2 = Long.hashCode(cp.compoundKeyHash);
			CompositionContext currentCompositionLocalMap2 = cp.currentCompositionContext();
			Modifier materializedRow = Remember.composed(cp, companion);
			cp.startReusableNode();
			if (cp.inserting) {
				cp.createNode(factory);
			} else {
				cp.useNode();
			}
			Updater.set(cp, ComposeNodeKeys.SetMeasurePolicy, rowMeasurePolicy);
			Updater.set(cp, ComposeNodeKeys.SetDensity, currentCompositionLocalMap2);
			Strings.setKeyHash(key2, cp, ComposeNodeKeys.SetCompositeKeyHash, cp, ComposeNodeKeys.SetResolvedCompositionLocals);
			Updater.set(cp, ComposeNodeKeys.SetModifier, materializedRow);
			EmptyMarker empty = ComposerEmpty.Empty;
			// The create-tag button appears only when there is at least one tag. With an empty
			// list, the prompt item added in tagItemsContent is shown instead. The second button
			// below is always shown.
			if (!allGroups.isEmpty()) {
				cp.startReplaceableGroup(1486467978);
				ButtonDefaultsHolder buttons = ButtonDefaults.Default;
				ButtonColors colors = ButtonDefaults.buttonColors(SafeDispatchKt.colorResource(R.color.map_branding_primary, cp), 0L, cp, 14);
				WeightModifier weight = new WeightModifier(1.0F, true);
				Modifier weighted = PaddingKt.padding(weight, 12.0F);
				boolean changed = cp.changed(tags);
				Object rememberedValue = cp.rememberedValue();
				// The click handler is rebuilt only when the fragment instance changes or nothing
				// has been remembered yet.
				if (changed || rememberedValue == empty) {
					TagsSupplier callback = new TagsSupplier(tags, 1);
					cp.updateRememberedValue(callback);
					rememberedValue = callback;
				}
				ComponentsKt.Button((Function0) rememberedValue, weighted, false, null, colors, null, null, AtomicHelper.composableLambda(61799392, new TagsSlot(tags, 2), cp), cp, 805306368, 492);
				cp.endGroup(false);
			} else {
				cp.startReplaceableGroup(1487190743);
				cp.endGroup(false);
			}
			ButtonDefaultsHolder buttons2 = ButtonDefaults.Default;
			ButtonColors colors2 = ButtonDefaults.buttonColors(SafeDispatchKt.colorResource(R.color.map_branding_primary, cp), 0L, cp, 14);
			WeightModifier weight2 = new WeightModifier(1.0F, true);
			Modifier weighted2 = PaddingKt.padding(weight2, 12.0F);
			boolean changed2 = cp.changed(tags);
			Object rememberedValue2 = cp.rememberedValue();
			if (changed2 || rememberedValue2 == empty) {
				TagsSupplier callback2 = new TagsSupplier(tags, 2);
				cp.updateRememberedValue(callback2);
				rememberedValue2 = callback2;
			}
			ComponentsKt.Button((Function0) rememberedValue2, weighted2, false, null, colors2, null, null, AtomicHelper.composableLambda(421660059, new TagsSlot(tags, 3), cp), cp, 805306368, 492);
			// This endGroup(true) closes the row node, and the one after TagList closes the outer
			// column node. Together they mirror the two startReusableNode calls above.
			cp.endGroup(true);
			tags.TagList(allGroups, cp, 0);
			cp.endGroup(true);
		} else {
			cp.skipToGroupEnd();
		}
		return UnitValue.Unit;
	}

	public static UnitValue renderTagItems(ArrayList<GGroup> allGroups, MutableBoolState ix, FragmentTags tags, LazyListScope lazy) {
		return tagItemsContent(allGroups, ix, tags, lazy);
	}

	private static final UnitValue tagItemsContent(ArrayList<GGroup> allGroups, MutableBoolState ix, FragmentTags tags, LazyListScope list) {
		list.getClass();
		int size = allGroups.size();
		PremiumTabbedTagsLambda content = new PremiumTabbedTagsLambda(allGroups, ix, tags);
		LazyListScope.items(list, size, new ComposableLambdaImpl(-1486048659, content, true));
		// With an empty list there are no group items, so only this prompt item is shown. It is
		// never added alongside groups.
		if (allGroups.isEmpty()) {
			TagsSlot callback = new TagsSlot(tags, 4);
			LazyListScope.item(list, new ComposableLambdaImpl(1862894235, callback, true));
		}
		return UnitValue.Unit;
	}

	public static UnitValue renderTagListItem(ArrayList<GGroup> allGroups, MutableBoolState ix, FragmentTags tags, ComposeScope lazy, int i, Composer composer, int i2) {
		return tagListItemContent(allGroups, ix, tags, lazy, i, composer, i2);
	}

	private static final UnitValue tagListItemContent(ArrayList<GGroup> allGroups, MutableBoolState ix, FragmentTags tags, ComposeScope item, int i, Composer composer, int i2) {
		item.getClass();
		// If the caller gave no flags for the index (bits 4 and 5 are zero), the index is compared
		// here. It is recorded as 0x20 when changed and 0x10 when unchanged.
		if ((i2 & 0x30) == 0) {
			boolean changed2 = ((ComposerImpl) composer).changedInt(i);
			i2 |= changed2 ? (1 << 5) : (1 << 4);
		}
		// Skippable only when i2 & 0x91 is exactly 0x90. That requires the index reported
		// unchanged (0x10), bit 7 set, and bit 0 clear.
		boolean cap = (i2 & 0x91) != 144;
		int execute = i2 & 1;
		ComposerImpl cp = (ComposerImpl) composer;
		if (cp.shouldExecute(execute, cap)) {
			// The remembered click handler is rebuilt when the list changes or when the index was
			// flagged changed ((i2 & 0x70) == 0x20). The handler captures i, so reusing it would
			// keep the old position.
			boolean changed = cp.changed(allGroups) | ((i2 & 0x70) == (1 << 5));
			Object rememberedValue = cp.rememberedValue();
			if (changed || rememberedValue == ComposerEmpty.Empty) {
				ListLambda clickable = new ListLambda(i, 4, allGroups, ix);
				cp.updateRememberedValue(clickable);
				rememberedValue = clickable;
			}
			Modifier clickable2 = ListKt.clickable(ModifierCompanion.Companion, false, null, (Function0) rememberedValue, 15);
			MeasurePolicy columnMeasurePolicy = LayoutPolicy.measurePolicy(Arrangement.Top, Alignments.Center, cp, 0);
			int key = Long.hashCode(cp.compoundKeyHash);
			CompositionContext currentCompositionLocalMap = cp.currentCompositionContext();
			Modifier materializedClickable = Remember.composed(cp, clickable2);
			ComposeNode.Companion.getClass();
			ComposeNodeFactory factory = ComposeNodeKeys.Constructor;
			cp.startReusableNode();
			if (cp.inserting) {
				cp.createNode(factory);
			} else {
				cp.useNode();
			}
			Updater.set(cp, ComposeNodeKeys.SetMeasurePolicy, columnMeasurePolicy);
			Updater.set(cp, ComposeNodeKeys.SetDensity, currentCompositionLocalMap);
			Updater.set(cp, ComposeNodeKeys.SetCompositeKeyHash, key);
			Updater.init(cp, ComposeNodeKeys.SetResolvedCompositionLocals);
			Updater.set(cp, ComposeNodeKeys.SetModifier, materializedClickable);
			// i must be a valid index into allGroups; otherwise get throws
			// IndexOutOfBoundsException.
			GGroup group = allGroups.get(i);
			group.getClass();
			tags.TagItem(group, cp, 0);
			cp.endGroup(true);
		} else {
			cp.skipToGroupEnd();
		}
		return UnitValue.Unit;
	}

	public static UnitValue renderPromptCard(FragmentTags tags, ComposeScope c, Composer composer, int i) {
		return promptCardContent(tags, c, composer, i);
	}

	private static final UnitValue promptCardContent(FragmentTags tags, ComposeScope card, Composer composer, int i) {
		card.getClass();
		boolean cap = (i & 0x11) != 16;
		int execute = i & 1;
		ComposerImpl cp = (ComposerImpl) composer;
		if (cp.shouldExecute(execute, cap)) {
			cp.startReplaceableGroup(-760000902);
			AnnotatedStringBuilder builder = new AnnotatedStringBuilder();
			String string = tags.getString(R.string.tag_prompt);
			string.getClass();
			builder.append(string);
			builder.pushDefault();
			builder.pushUrl(INFO_URL);
			int style = builder.pushStyle(new SpanStyleHolder(ThemeHelperKt.colorAttribute(R.attr.blueTextColor, cp, 0), 0L, null, null, null, null, null, 0L, null, null, null, 0L, null, null, 65534));
			// The style is popped in finally so the builder's stack stays balanced even if the
			// string lookup throws. The pop after it closes one more level pushed above.
			try {
				String string2 = tags.getString(R.string.read_more);
				string2.getClass();
				builder.append(string2);
			} finally {
				builder.pop(style);
			}
			builder.pop();
			AnnotatedString text = builder.toAnnotatedString();
			cp.endGroup(false);
			String string3 = tags.getString(R.string.nav_tags);
			string3.getClass();
			String string4 = tags.getString(R.string.briroto_configurator_title_group);
			string4.getClass();
			// Night mode selects the dark animation.
			Integer lottieRes = AppUtils.isNightMode() ? R.raw.tags_lottie_dark : R.raw.tags_lottie;
			boolean changed = cp.changed(tags);
			Object rememberedValue = cp.rememberedValue();
			if (changed || rememberedValue == ComposerEmpty.Empty) {
				TagsSupplier supplier = new TagsSupplier(tags, 0);
				cp.updateRememberedValue(supplier);
				rememberedValue = supplier;
			}
			PromptCardKt.PromptCard_iHT_50w(string3, text, string4, lottieRes, 0.0F, null, (Function0) rememberedValue, cp, 0, 48);
		} else {
			cp.skipToGroupEnd();
		}
		return UnitValue.Unit;
	}

	public static UnitValue renderCreateTagLabel(FragmentTags tags, BoxScope button, Composer composer, int i) {
		return createTagLabel(tags, button, composer, i);
	}

	private static final UnitValue createTagLabel(FragmentTags tags, BoxScope button, Composer composer, int i) {
		button.getClass();
		boolean cap = (i & 0x11) != 16;
		int execute = i & 1;
		ComposerImpl cp = (ComposerImpl) composer;
		if (cp.shouldExecute(execute, cap)) {
			String string = tags.getString(R.string.briroto_configurator_title_group);
			string.getClass();
			TextKt.Text(string, null, 0L, 0L, null, 0L, null, new TextDefaults(3), 0L, 0, false, 0, 0, null, cp, 0, 0, 130558);
		} else {
			cp.skipToGroupEnd();
		}
		return UnitValue.Unit;
	}

	public static UnitValue openCreateTag(FragmentTags tags) {
		return openCreateTagAction(tags);
	}

	private static final UnitValue openCreateTagAction(FragmentTags tags) {
		tags.pushFragment(FragmentCreateTag.Companion.newInstance());
		return UnitValue.Unit;
	}

	public static UnitValue openCreateTagFromPrompt(FragmentTags tags) {
		return openCreateTagScreen(tags);
	}

	private static final UnitValue openCreateTagScreen(FragmentTags tags) {
		tags.pushFragment(FragmentCreateTag.Companion.newInstance());
		return UnitValue.Unit;
	}

	public static UnitValue renderJoinPublicTagLabel(FragmentTags tags, BoxScope modifier, Composer composer, int i) {
		return joinPublicTagLabel(tags, modifier, composer, i);
	}

	private static final UnitValue joinPublicTagLabel(FragmentTags tags, BoxScope button, Composer composer, int i) {
		button.getClass();
		boolean cap = (i & 0x11) != 16;
		int execute = i & 1;
		ComposerImpl cp = (ComposerImpl) composer;
		if (cp.shouldExecute(execute, cap)) {
			String string = tags.getString(R.string.join_a_public_tag);
			string.getClass();
			TextKt.Text(string, null, 0L, 0L, null, 0L, null, new TextDefaults(3), 0L, 0, false, 0, 0, null, cp, 0, 0, 130558);
		} else {
			cp.skipToGroupEnd();
		}
		return UnitValue.Unit;
	}

	public static UnitValue openJoinBasicTag(FragmentTags tags) {
		return openJoinBasicTagAction(tags);
	}

	private static final UnitValue openJoinBasicTagAction(FragmentTags tags) {
		tags.pushFragment(FragmentJoinBasicTag.newInstance());
		return UnitValue.Unit;
	}

	public static UnitValue renderSendInvitationLabel(FragmentTags tags, BoxScope modifier, Composer composer, int i) {
		return sendInvitationLabel(tags, modifier, composer, i);
	}

	private static final UnitValue sendInvitationLabel(FragmentTags tags, BoxScope button, Composer composer, int i) {
		button.getClass();
		boolean cap = (i & 0x11) != 16;
		int execute = i & 1;
		ComposerImpl cp = (ComposerImpl) composer;
		if (cp.shouldExecute(execute, cap)) {
			String string = tags.getString(R.string.send_invitation_to_view);
			string.getClass();
			TextKt.Text(string, null, 0L, SpUnits.sp(18), null, 0L, null, new TextDefaults(3), 0L, 0, false, 0, 0, null, cp, 3072, 0, 130550);
		} else {
			cp.skipToGroupEnd();
		}
		return UnitValue.Unit;
	}

	public static UnitValue renderShareLabel(FragmentTags tags, BoxScope modifier, Composer composer, int i) {
		return shareLabel(tags, modifier, composer, i);
	}

	private static final UnitValue shareLabel(FragmentTags tags, BoxScope modifier, Composer composer, int i) {
		modifier.getClass();
		boolean cap = (i & 0x11) != 16;
		int execute = i & 1;
		ComposerImpl cp = (ComposerImpl) composer;
		if (cp.shouldExecute(execute, cap)) {
			String string = tags.getString(R.string.share_to_tag);
			string.getClass();
			TextKt.Text(string, null, 0L, SpUnits.sp(18), null, 0L, null, new TextDefaults(3), 0L, 0, false, 0, 0, null, cp, 3072, 0, 130550);
		} else {
			cp.skipToGroupEnd();
		}
		return UnitValue.Unit;
	}

	public static UnitValue renderTagList(FragmentTags tags, ArrayList<GGroup> allGroups, int i, Composer composer, int i2) {
		return tagListWrapper(tags, allGroups, i, composer, i2);
	}

	private static final UnitValue tagListWrapper(FragmentTags tags, ArrayList<GGroup> allGroups, int i, Composer composer, int i2) {
		// i | 1 sets bit 0 on the flags before updateChangedFlags. Every skip test in this class
		// requires that bit to be clear.
		tags.TagList(allGroups, composer, TicketDestination.updateChangedFlags(i | 1));
		return UnitValue.Unit;
	}

	private static final GGroup getSelectedGroup(MutableBoolState ix) {
		return (GGroup) ix.getValue();
	}

	private static final void setSelectedGroup(MutableBoolState ix, GGroup l) {
		ix.setValue(l);
	}

	/**
	 * Returns null when there are no stats or the 30-day count is zero, and the caller then shows
	 * no views line. Example: a count of 42 gives "42".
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
		TicketBuilder configurator = new TicketBuilder();
		InviteBuilder invite = new InviteBuilder(true, 7, group.getName(), group.getName());
		configurator.add(invite);
		pushFragment(FragmentConfigurator.newInstance(configurator));
	}

	// Shares the tag link through the system chooser; the host depends on the configured API server.
	private final void copyToClipboard(GGroup group) {
		String prefName = "GlympseApiV2Server";
		String string = BrirotoApplication.get().getStringPref(prefName, "api.tags.example");
		// The production prefix is used only when the stored server equals the default host; any
		// other stored value selects the sandbox prefix. The tag name is appended unchanged, so a
		// name "abc" gives the prefix followed by "abc".
		String tagUrlPrefix = Remember.equal(string, "api.tags.example") ? "https://tags.example/!" : "https://sandbox.tags.example/!";
		String tagUrl = Strings.concat(tagUrlPrefix, group.getName());
		Intent sendIntent = new Intent();
		sendIntent.setAction("android.intent.action.SEND");
		String extraKey = "android.intent.extra.TEXT";
		sendIntent.putExtra(extraKey, tagUrl);
		String mimeType = "text/plain";
		sendIntent.setType(mimeType);
		String shareChooserTitle = "Sharing link";
		Intent chooser = Intent.createChooser(sendIntent, shareChooserTitle);
		Context context = requireContext();
		context.startActivity(chooser);
	}

	public final void TagList(ArrayList<GGroup> allGroups, Composer composer, int i) {
		allGroups.getClass();
		ComposerImpl cp = (ComposerImpl) composer;
		cp.startRestartGroup(108688843);
		int i2;
		// When the caller left the list's slot (bits 1 and 2) empty, the list is compared here: 4
		// means changed, 2 means unchanged. A caller that already filled the slot is taken as is.
		if ((i & 6) == 0) {
			i2 = (cp.changed(allGroups) ? 4 : 2) | i;
		} else {
			i2 = i;
		}
		// The same rule applies to this in bits 4 and 5: 32 means changed, 16 means unchanged.
		int i4 = (i & 0x30) == 0 ? i2 | (cp.changed(this) ? 32 : 16) : i2;
		// The body may skip only when i4 & 0x13 is 18. That means the list is reported unchanged
		// as 2, this as 16, and bit 0 is clear. Example: i = 0 with neither changed gives 2 | 16 =
		// 18, which is skippable. A list reported changed gives 4 | 16 = 20, and the body runs.
		boolean cap = (i4 & 0x13) != 18;
		int execute = i4 & 1;
		if (!cp.shouldExecute(execute, cap)) {
			cp.skipToGroupEnd();
		} else {
			Object rememberedValue = cp.rememberedValue();
			EmptyMarker value = ComposerEmpty.Empty;
			if (rememberedValue == value) {
				// The selection state is created once, on the first composition of this slot, and
				// starts as null, so no dialog shows at first. It lives in the slot table, not in
				// a field, so it persists across recompositions.
				rememberedValue = androidx.compose.runtime.d.h(null);
				cp.updateRememberedValue(rememberedValue);
			}
			MutableBoolState ix = (MutableBoolState) rememberedValue;
			Modifier sized = PaddingKt.paddingSymmetric(SpacingKt.FillMaxSize, 24.0F, 24.0F);
			Assert bottom = new Assert(12.0F, new ArrangementAlignment(3));
			boolean changed3 = cp.changed(allGroups) | cp.changed(this);
			Object reference = cp.rememberedValue();
			if (changed3 || reference == value) {
				ListCallback cb = new ListCallback(18, allGroups, ix, this);
				cp.updateRememberedValue(cb);
				reference = cb;
			}
			LayoutKt.LazyColumn(sized, null, null, bottom, null, null, false, null, (Function1) reference, cp, 24582, 494);
			// The dialog exists only while a group is selected. Both branches open and close a
			// replaceable group with their own key, so the slot table lines up whichever branch
			// runs.
			if (getSelectedGroup(ix) != null) {
				cp.startReplaceableGroup(-454409632);
				GGroup selected = getSelectedGroup(ix);
				selected.getClass();
				Object dismiss = cp.rememberedValue();
				// This is remembered without a changed check. It captures only the state object,
				// which is itself remembered for the life of this group.
				if (dismiss == value) {
					ItemSupplier sup = new ItemSupplier(ix, 11);
					cp.updateRememberedValue(sup);
					dismiss = sup;
				}
				// The flags passed on are built from this call's own. (i4 << 3) & 896 moves the
				// bits for this from bits 4 to 6 into bits 7 to 9, the third slot, where
				// TagActionsDialog reads them for this. The 48 fills the dismiss lambda's slot, so
				// TagActionsDialog never calls changed on it. The group slot stays zero, so the
				// group is always compared there. Example: i4 = 0x12 gives 0x80 | 0x30 = 0xB0.
				TagActionsDialog(selected, (Function0) dismiss, cp, (i4 << 3) & 896 | 48);
				cp.endGroup(false);
			} else {
				cp.startReplaceableGroup(-454295273);
				cp.endGroup(false);
			}
		}
		// Only a non-null scope gets a restart block. The block captures the original flags, this
		// and the list.
		RecomposeScope rc = cp.endRestartGroup();
		if (rc != null) {
			ClickCallback cb2 = new ClickCallback(i, 25, this, allGroups);
			rc.block = cb2;
		}
	}

	public final void TagItem(GGroup group, Composer composer, int i) {
		group.getClass();
		ComposerImpl cp = (ComposerImpl) composer;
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
		if (!cp.shouldExecute(execute, cap)) {
			cp.skipToGroupEnd();
		} else {
			VerticalAlignment rowAlignment = Alignments.Start;
			Modifier background = LayoutKt.background(TicketDestination.clip(SpacingKt.FillMaxWidth, DpFactory.dp(12.0F)), ThemeHelperKt.colorAttribute(R.attr.backgroundCardColor, cp, 0), RoundedShapes.Medium);
			RowMeasurePolicy policy = RowKt.rowMeasurePolicy(Arrangement.Start, rowAlignment, cp, 48);
			int hash = Long.hashCode(cp.compoundKeyHash);
			CompositionContext ctx = cp.currentCompositionContext();
			background = Remember.composed(cp, background);
			ComposeNode.Companion.getClass();
			ComposeNodeFactory nodeFactory = ComposeNodeKeys.Constructor;
			cp.startReusableNode();
			if (cp.inserting) {
				cp.createNode(nodeFactory);
			} else {
				cp.useNode();
			}
			Updater.set(cp, ComposeNodeKeys.SetMeasurePolicy, policy);
			Updater.set(cp, ComposeNodeKeys.SetDensity, ctx);
			Updater.set(cp, ComposeNodeKeys.SetCompositeKeyHash, Integer.valueOf(hash));
			Updater.init(cp, ComposeNodeKeys.SetResolvedCompositionLocals);
			Updater.set(cp, ComposeNodeKeys.SetModifier, background);
			boolean isPremium = group.isPremium();
			int icon = isPremium ? R.drawable.ic_diamond : R.drawable.ic_tag_white_24dp;
			PainterHolder painter = ComponentsKt.painterResource(cp, icon);
			long tintColor = SafeDispatchKt.colorResource(R.color.grey_179, cp);
			TintColorFilter tint = new TintColorFilter(5, tintColor);
			Modifier modifier = ModifierCompanion.Companion;
			RoundedShapes.Icon(painter, "Tag", SpacingKt.requiredSize(PaddingKt.paddingSides(modifier, 12.0F, 24.0F, 12.0F, 24.0F), 48.0F), null, null, 0.0F, tint, cp, 440, 56);
			// Premium tags show their name, the renewal text and, if present, the 30-day view
			// count. Other tags show only their id.
			if (group.isPremium()) {
				cp.startReplaceableGroup(-1876218861);
				background = new WeightModifier(1.0F, true);
				MeasurePolicy columnPolicy = LayoutPolicy.measurePolicy(Arrangement.Top, Alignments.Center, cp, 0);
				hash = Long.hashCode(cp.compoundKeyHash);
				ctx = cp.currentCompositionContext();
				Modifier composed = Remember.composed(cp, background);
				cp.startReusableNode();
				if (cp.inserting) {
					cp.createNode(nodeFactory);
				} else {
					cp.useNode();
				}
				Updater.set(cp, ComposeNodeKeys.SetMeasurePolicy, columnPolicy);
				Updater.set(cp, ComposeNodeKeys.SetDensity, ctx);
				Strings.setKeyHash(hash, cp, ComposeNodeKeys.SetCompositeKeyHash, cp, ComposeNodeKeys.SetResolvedCompositionLocals);
				Updater.set(cp, ComposeNodeKeys.SetModifier, composed);
				String name = group.getName();
				name.getClass();
				TextKt.Text(name, null, ThemeHelperKt.colorAttribute(R.attr.primaryTextColor, cp, 0), 0L, null, 0L, null, null, 0L, 0, false, 0, 0, null, cp, 0, 0, 131066);
				Context context = (Context) cp.consume(LocalContextKey.Context);
				long expiration = group.getExpirationTime();
				String f = FragmentManagePremiumTabbedKt.formatRelativeDate(context, expiration);
				long expiration2 = group.getExpirationTime();
				long currentTime = BrirotoUtils.currentTime();
				// A tag counts as expired only when its expiration time is strictly before now. An
				// expiration equal to the current time still counts as active.
				int expired = expiration2 < currentTime ? 1 : 0;
				// This default text is kept when the tag is active and no purchase is found for
				// it.
				String details = getString(R.string.renews_or_expires_1s, f);
				details.getClass();
				// An expired tag shows the expired label followed by the date; the purchase is not
				// consulted.
				if (expired != 0) {
					String expiredStr = getString(R.string.history_ticket_state_expired);
					details = Strings.join(expiredStr, " ", f);
				} else {
					BillingManager billingManagerInstance = BillingManager.instance();
					Pair tagPurchase = billingManagerInstance.getTagPurchase(group);
					// With a purchase, the text depends on its auto-renew flag: "renews" when set,
					// "expires" otherwise.
					if (tagPurchase != null) {
						Purchase purchase = (Purchase) tagPurchase.first;
						boolean autoRenewing = purchase.json.optBoolean("autoRenewing");
						details = autoRenewing ? getString(R.string.renews_1s, f) : getString(R.string.expires_1s, f);
						details.getClass();
					}
				}
				TextKt.Text(details, null, ThemeHelperKt.colorAttribute(R.attr.primaryTextColor, cp, 0), 0L, null, 0L, null, null, 0L, 0, false, 0, 0, null, cp, 0, 0, 131066);
				GGroupPrivate groupPrivate = (GGroupPrivate) group;
				GPrimitive viewStats = groupPrivate.getViewStats();
				String viewCount = formatViewCount(viewStats);
				if (viewCount == null) {
					cp.startReplaceableGroup(387737235);
					cp.endGroup(false);
				} else {
					// The two branches use distinct group keys so the slot table can tell them
					// apart.
					cp.startReplaceableGroup(387737236);
					String viewCountFormatted = getString(R.string.thirty_day_views_1s, viewCount);
					viewCountFormatted.getClass();
					TextKt.Text(viewCountFormatted, null, ThemeHelperKt.colorAttribute(R.attr.primaryTextColor, cp, 0), 0L, null, 0L, null, null, 0L, 0, false, 0, 0, null, cp, 0, 0, 131066);
					cp.endGroup(false);
				}
				// This closes the column node first and then the replaceable group, in reverse of
				// how they were opened.
				cp.endGroup(true);
				cp.endGroup(false);
			} else {
				cp.startReplaceableGroup(-1874294009);
				String groupId = group.getId();
				groupId.getClass();
				long idColor = ThemeHelperKt.colorAttribute(R.attr.primaryTextColor, cp, 0);
				background = new WeightModifier(1.0F, true);
				TextKt.Text(groupId, background, idColor, 0L, null, 0L, null, null, 0L, 0, false, 0, 0, null, cp, 0, 0, 131064);
				cp.endGroup(false);
			}
			ImageVector arrow = IconsKt.arrowForward();
			long arrowColor = SafeDispatchKt.colorResource(R.color.grey_179, cp);
			Modifier arrowPadding = PaddingKt.paddingSymmetric(modifier, 12.0F, 0.0F);
			IconKt.Icon(arrow, "Arrow", arrowPadding, arrowColor, cp, 432, 0);
			cp.endGroup(true);
		}
		RecomposeScope restart = cp.endRestartGroup();
		if (restart != null) {
			ClickCallback cb = new ClickCallback(i, 26, this, group);
			restart.block = cb;
		}
	}

	public final void TagActionsDialog(final GGroup group, final Function0 cc, Composer composer, int i) {
		group.getClass();
		cc.getClass();
		ComposerImpl cp = (ComposerImpl) composer;
		cp.startRestartGroup(51430225);
		int i4;
		if ((i & 6) == 0) {
			i4 = (cp.changed(group) ? 4 : 2) | i;
		} else {
			i4 = i;
		}
		if ((i & 0x30) == 0) {
			i4 |= cp.changed(cc) ? 32 : 16;
		}
		if ((i & 0x180) == 0) {
			i4 |= cp.changed(this) ? 0x100 : 0x80;
		}
		// Skipping is allowed only when three things hold: group, dismiss lambda and this are each
		// reported unchanged (0x02, 0x10 and 0x80), and bit 0 is clear. 0x93 masks exactly those
		// bits plus bit 0. Any changed parameter (for example 0x04 in place of 0x02) or a forced
		// call makes cap true.
		boolean cap = (i4 & 0x93) != 0x92;
		int execute = i4 & 1;
		if (!cp.shouldExecute(execute, cap)) {
			cp.skipToGroupEnd();
		} else {
			// (i4 >> 3) & 14 moves the dismiss lambda's flags from bits 4 to 6 down to bits 1 to
			// 3, the slot of Dialog's first parameter. 0x180 fills bits 7 and 8 for the content
			// lambda. Example: i4 = 0x20 gives 0x04 | 0x180.
			LayoutKt.Dialog(cc, null, AtomicHelper.composableLambda(-1072077542, new ClickLambda(8, group, this, cc), cp), cp, (i4 >> 3) & 14 | 0x180, 2);
		}
		RecomposeScope rc = cp.endRestartGroup();
		if (rc != null) {
			ScopeCallback cb = new ScopeCallback(this, group, cc, i, 15);
			rc.block = cb;
		}
	}

	public static UnitValue selectGroup(ArrayList<GGroup> allGroups, int i, MutableBoolState ix) {
		return selectGroupAction(allGroups, i, ix);
	}

	private static final UnitValue selectGroupAction(ArrayList<GGroup> copy, int i, MutableBoolState index) {
		// i must index the same list the item was built from; get throws on an index out of range.
		setSelectedGroup(index, (GGroup) copy.get(i));
		return UnitValue.Unit;
	}

	public static UnitValue clearSelection(MutableBoolState ix) {
		return clearSelectionAction(ix);
	}

	private static final UnitValue clearSelectionAction(MutableBoolState index) {
		// A null selection removes the dialog, because TagList shows it only for a non-null
		// selection.
		setSelectedGroup(index, null);
		return UnitValue.Unit;
	}

	public static UnitValue renderTagItem(FragmentTags tags, GGroup group, int i, Composer composer, int i2) {
		return tagItemImpl(tags, group, i, composer, i2);
	}

	private static final UnitValue tagItemImpl(FragmentTags tags, GGroup group, int i, Composer composer, int i2) {
		tags.TagItem(group, composer, TicketDestination.updateChangedFlags(i | 1));
		return UnitValue.Unit;
	}

	public static final FragmentTags newInstance() {
		return Companion.newInstance();
	}

	public static UnitValue shareToGroupFromDialog(FragmentTags tags, GGroup group, Function0 close) {
		return shareToGroupAction(tags, group, close);
	}

	private static final UnitValue shareToGroupAction(FragmentTags tags, GGroup group, Function0 close) {
		tags.shareToGroup(group);
		// close runs after the share screen is pushed. If shareToGroup throws, the dialog is not
		// closed.
		close.invoke();
		return UnitValue.Unit;
	}

	public static UnitValue copyLinkFromDialog(FragmentTags tags, GGroup group, Function0 close) {
		return copyLinkAction(tags, group, close);
	}

	private static final UnitValue copyLinkAction(FragmentTags tags, GGroup group, Function0 close) {
		tags.copyToClipboard(group);
		// The same order applies here: close runs only after the chooser has been started.
		close.invoke();
		return UnitValue.Unit;
	}

	public static UnitValue restartTagActionsDialog(FragmentTags tags, GGroup group, Function0 cc, int i, Composer composer, int i2) {
		return showTagActionsDialogImpl(tags, group, cc, i, composer, i2);
	}

	private static final UnitValue showTagActionsDialogImpl(FragmentTags tags, GGroup group, Function0 cc, int i, Composer composer, int i2) {
		tags.TagActionsDialog(group, cc, composer, TicketDestination.updateChangedFlags(i | 1));
		return UnitValue.Unit;
	}

	public static UnitValue renderActionsDialogContent(GGroup selected, FragmentTags tags, Function0 close, Composer composer, int i) {
		return actionsDialogContent(selected, tags, close, composer, i);
	}

	private static final UnitValue actionsDialogContent(GGroup selected, FragmentTags tags, Function0 close, Composer composer, int i) {
		boolean cap = (i & 3) != 2;
		int execute = i & 1;
		ComposerImpl cp = (ComposerImpl) composer;
		if (cp.shouldExecute(execute, cap)) {
			Assert top = new Assert(16.0F, new ArrangementAlignment(3));
			FillElement fillWidth = SpacingKt.FillMaxWidth;
			Modifier background = LayoutKt.background(TicketDestination.clip(fillWidth, DpFactory.dp(12.0F)), ThemeHelperKt.colorAttribute(R.attr.backgroundCardColor, cp, 0), RoundedShapes.Medium);
			Modifier padding = PaddingKt.padding(background, 24.0F);
			MeasurePolicy columnMeasurePolicy = LayoutPolicy.measurePolicy(top, Alignments.Center, cp, 6);
			int key = Long.hashCode(cp.compoundKeyHash);
			CompositionContext currentCompositionLocalMap = cp.currentCompositionContext();
			Modifier materializedPadding = Remember.composed(cp, padding);
			ComposeNode.Companion.getClass();
			ComposeNodeFactory factory = ComposeNodeKeys.Constructor;
			cp.startReusableNode();
			if (cp.inserting) {
				cp.createNode(factory);
			} else {
				cp.useNode();
			}
			Updater.set(cp, ComposeNodeKeys.SetMeasurePolicy, columnMeasurePolicy);
			Updater.set(cp, ComposeNodeKeys.SetDensity, currentCompositionLocalMap);
			Updater.set(cp, ComposeNodeKeys.SetCompositeKeyHash, key);
			Updater.init(cp, ComposeNodeKeys.SetResolvedCompositionLocals);
			Updater.set(cp, ComposeNodeKeys.SetModifier, materializedPadding);
			String name = selected.getName();
			name.getClass();
			TextKt.Text(name, fillWidth, ThemeHelperKt.colorAttribute(R.attr.primaryTextColor, cp, 0), SpUnits.sp(20), FontWeights.Medium, 0L, null, new TextDefaults(3), 0L, 0, false, 0, 0, null, cp, 199728, 0, 130512);
			boolean changed = cp.changed(tags);
			changed |= cp.changed(selected);
			// close is compared by instance, so a new lambda object rebuilds the handler even if
			// it behaves the same.
			changed |= cp.changedInstance(close);
			Object rememberedValue = cp.rememberedValue();
			EmptyMarker empty = ComposerEmpty.Empty;
			if (changed || rememberedValue == empty) {
				TagsGroupThunk thunk = new TagsGroupThunk(tags, selected, close, 0);
				cp.updateRememberedValue(thunk);
				rememberedValue = thunk;
			}
			ButtonDefaultsHolder buttons = ButtonDefaults.Default;
			ButtonColors colors = ButtonDefaults.buttonColors(SafeDispatchKt.colorResource(R.color.map_branding_primary, cp), 0L, cp, 14);
			ComponentsKt.Button((Function0) rememberedValue, fillWidth, false, null, colors, null, null, AtomicHelper.composableLambda(-791295884, new TagsSlot(tags, 0), cp), cp, 805306416, 492);
			boolean changed2 = cp.changed(tags);
			changed2 |= cp.changed(selected);
			changed2 |= cp.changedInstance(close);
			Object rememberedValue2 = cp.rememberedValue();
			if (changed2 || rememberedValue2 == empty) {
				TagsGroupThunk thunk2 = new TagsGroupThunk(tags, selected, close, 1);
				cp.updateRememberedValue(thunk2);
				rememberedValue2 = thunk2;
			}
			ButtonColors colors2 = ButtonDefaults.buttonColors(SafeDispatchKt.colorResource(R.color.map_branding_primary, cp), 0L, cp, 14);
			ComponentsKt.Button((Function0) rememberedValue2, fillWidth, false, null, colors2, null, null, AtomicHelper.composableLambda(1119203357, new TagsSlot(tags, 1), cp), cp, 805306416, 492);
			cp.endGroup(true);
		} else {
			cp.skipToGroupEnd();
		}
		return UnitValue.Unit;
	}

	public static final class Companion {
		public Companion(DefaultConstructorMarker marker) {
			this();
		}

		private Companion() {
		}

		public final FragmentTags newInstance() {
			return new FragmentTags();
		}
	}

	static {
		$stable = 8;
	}
}
