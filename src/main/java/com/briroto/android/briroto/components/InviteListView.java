/*
 * Shows the invites of one ticket as a Compose list inside an Android FrameLayout, and carries out
 * the resend action when a row is pressed. The constructor installs a ComposeView. Its content
 * reads the ticket field, copies out the invites and emits one InviteItem row per invite inside a
 * padded column. Each row shows a type icon, a title and a viewing count. When the ticket is
 * active and the invite type is 3, 8 or 9, the row also gets a replay icon and its clicks go to
 * onInvitePressed, which copies a link, queues an SMS share or opens a share target. Vector icons
 * are built on first use, kept in static fields and shared by every row and every view.
 */
package com.briroto.android.briroto.components;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.compose.ui.platform.ComposeView;

import com.briroto.android.api.GInvite;
import com.briroto.android.api.GTicket;
import com.briroto.android.briroto.G;
import com.briroto.android.briroto.R;
import com.briroto.android.briroto.ShareViaManager;
import com.briroto.android.briroto.ThemeHelperKt;
import com.briroto.android.hal.GClipboard;
import com.briroto.android.hal.HalFactory;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.LibFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import androidx.compose.foundation.Indication;
import androidx.compose.foundation.interaction.MutableInteractionSource;
import androidx.compose.foundation.layout.Arrangement;
import androidx.compose.foundation.layout.ColumnKt;
import androidx.compose.foundation.layout.LayoutWeightElement;
import androidx.compose.foundation.layout.RowKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.CompositionLocalMap;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.runtime.ScopeUpdateScope;
import androidx.compose.runtime.internal.ComposableLambdaKt;
import androidx.compose.ui.Alignment;
import androidx.compose.ui.ComposedModifierKt;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.graphics.SolidColor;
import androidx.compose.ui.graphics.vector.ImageVector;
import androidx.compose.ui.graphics.vector.PathBuilder;
import androidx.compose.ui.graphics.vector.VectorKt;
import androidx.compose.ui.layout.MeasurePolicy;
import androidx.compose.ui.node.ComposeUiNode;
import androidx.compose.ui.platform.AndroidCompositionLocals_androidKt;
import androidx.compose.ui.unit.TextUnitKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.DefaultConstructorMarker;
import androidx.compose.material.icons.Icons;
import unnamed.LayoutModifiers;
import unnamed.ClickModifiers;
import unnamed.IconWidgets;
import unnamed.ComposeShortcuts;
import androidx.compose.material.icons.rounded.ShareKt;
import unnamed.Ripples;
import unnamed.SizeModifiers;
import unnamed.ColorConstants;

import unnamed.ContentCopyIconCache;
import unnamed.ContentLambda;
import unnamed.GroupIconCache;
import unnamed.NodeUpdater;
import unnamed.RestartLambda;
import unnamed.RoundedIconCache;
import unnamed.SmsIconCache;
import unnamed.SolidBrush;
import unnamed.Texts;
import unnamed.EmailIconCache;
import unnamed.VectorBuilder;

public final class InviteListView extends FrameLayout {
    public static final int $stable = 8;
    /**
     * The content lambda and every row read this field during composition. It is a plain field,
     * not Compose state, so rows show whatever ticket it holds when composition runs, and null
     * yields an empty list.
     */
    private GTicket ticket;

    public final GTicket getTicket() {
        return this.ticket;
    }

    public final void setTicket(GTicket ticket) {
        this.ticket = ticket;
    }

    public InviteListView(Context context) {
        // Passes mask 2 into the bridge constructor, so the attrs slot is ignored and null is
        // used.
        this(context, null, 2, null);
    }

    /**
     * Default-argument bridge: bit 2 of defaultsMask marks attrs as omitted. With mask 2, (2 & 2)
     * != 0 selects null; with mask 0 the given attrs is passed through. The marker parameter is
     * only there to keep the signature distinct.
     */
    public InviteListView(Context context, AttributeSet attrs, int defaultsMask, DefaultConstructorMarker marker) {
        this(context, (defaultsMask & 2) != 0 ? null : attrs);
    }

    public InviteListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The Compose UI lives in a child ComposeView, so the FrameLayout itself only hosts it and
        // draws nothing of its own.
        ComposeView composeView = new ComposeView(context);
        ContentLambda content = new ContentLambda(12, this);
        // Wraps the ContentLambda bound to this view as a tracked composable lambda under a fixed
        // key and sets it as the ComposeView's content.
        composeView.setContent((Function2) ComposableLambdaKt.composableLambdaInstance(893349542, true, content));
        addView(composeView);
    }

    /**
     * Public static entry to the private restart body, taking the view and invite explicitly so an
     * outside lambda object can re-run one row.
     */
    public static Unit invokeInviteItemRestart(InviteListView view, GInvite invite, int changed, Composer composer, int force) {
        return InviteItem$lambda$3(view, invite, changed, composer, force);
    }

    /**
     * Public static entry to the private content body, with the view passed explicitly.
     */
    public static Unit invokeContent(InviteListView view, Composer composer, int changed) {
        return lambda$0$0(view, composer, changed);
    }

    /**
     * Click body for a row. When canResend is false the click still runs but returns without doing
     * anything, so onInvitePressed is reached only for an active ticket and a resendable type.
     */
    private static final Unit InviteItem$lambda$1$0(boolean canResend, InviteListView view, GInvite invite) {
        if (canResend) {
            view.onInvitePressed(invite);
        }
        return Unit.INSTANCE;
    }

    /**
     * Re-runs InviteItem for one invite. OR-ing 1 into the flags sets the low bit, which
     * InviteItem hands to shouldExecute as the force flag, so a restarted row does not skip
     * itself.
     */
    private static final Unit InviteItem$lambda$3(InviteListView view, GInvite invite, int changed, Composer composer, int force) {
        view.InviteItem(invite, composer, RecomposeScopeImplKt.updateChangedFlags(changed | 1));
        return Unit.INSTANCE;
    }

    // Lays out one InviteItem per invite of the current ticket in a column.
    private static final Unit lambda$0$0(InviteListView view, Composer composer, int changed) {
        // When the two low bits of changed read 2, the caller reports nothing new, so the body may
        // be skipped. Bit 0 alone forces execution whatever the other bits say.
        boolean shouldRun = (changed & 3) != 2;
        int forceFlag = changed & 1;
        if (composer.shouldExecute(shouldRun, forceFlag)) {
            // Copies the invites into a fresh list so the loop below indexes a fixed-size snapshot
            // and does not walk the ticket's own collection while emitting rows.
            ArrayList<GInvite> invites = new ArrayList<>();
            GTicket ticket = view.ticket;
            // A null ticket leaves the list empty, so the column is emitted with no rows rather
            // than failing.
            if (ticket != null) {
                Iterator<GInvite> iterator = ticket.getInvites().iterator();
                while (iterator.hasNext()) {
                    invites.add(iterator.next());
                }
            }
            // Pads the whole column by 8 and 4 on its two axes; each row adds its own icon padding
            // on top of this.
            Modifier padded = LayoutModifiers.paddingSymmetric(Modifier.Companion, 8.0F, 4.0F);
            MeasurePolicy columnPolicy = ColumnKt.columnMeasurePolicy(Arrangement.INSTANCE.getTop(), Alignment.Companion.getStart(), composer, 0);
            int keyHash = Long.hashCode(composer.getCompositeKeyHashCode());
            CompositionLocalMap locals = composer.getCurrentCompositionLocalMap();
            Modifier materialized = ComposedModifierKt.materializeModifier(composer, padded);
            Function0 constructor = ComposeUiNode.Companion.getConstructor();
            // Node protocol order matters. Start the reusable node, then create it on first
            // insertion or reuse the existing one on recomposition, then push the measure policy,
            // locals, key hash and modifier, and end it only after the children. Skipping or
            // reordering these steps would break the slot table alignment.
            composer.startReusableNode();
            if (composer.getInserting()) {
                composer.createNode(constructor);
            } else {
                composer.useNode();
            }
            NodeUpdater.set(composer, ComposeUiNode.Companion.getSetMeasurePolicy(), columnPolicy);
            NodeUpdater.set(composer, ComposeUiNode.Companion.getSetResolvedCompositionLocals(), locals);
            Integer keyHashValue = keyHash;
            NodeUpdater.set(composer, ComposeUiNode.Companion.getSetCompositeKeyHash(), keyHashValue);
            NodeUpdater.reconcile(composer, ComposeUiNode.Companion.getApplyOnDeactivatedNodeAssertion());
            NodeUpdater.set(composer, ComposeUiNode.Companion.getSetModifier(), materialized);
            // The replace group wraps the loop because the number of rows can differ between
            // compositions, and the group keeps that varying child list apart from the surrounding
            // slots.
            composer.startReplaceGroup(427506430);
            int size = invites.size();
            for (int index = 0; index < size; index++) {
                // Each row gets changed flags of 0, meaning the caller knows nothing about its
                // inputs, so InviteItem compares the invite and this view itself to decide whether
                // to skip.
                view.InviteItem(invites.get(index), composer, 0);
            }
            composer.endReplaceGroup();
            // Closes the column node opened above, after all its child rows have been emitted.
            composer.endNode();
        } else {
            // Nothing changed and nothing was forced, so the previously composed column and its
            // rows are kept as they are.
            composer.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }

    /**
     * Emits one clickable row: type icon, a weighted text column with title and viewing line, and
     * an optional replay icon. The restart group opened here must always be closed by
     * endRestartGroup at the bottom, on both the execute and skip paths.
     */
    public final void InviteItem(GInvite invite, Composer composer, int changedFlags) {
        int dirty;
        composer.startRestartGroup(9619522);
        // The bits worth 2 and 4 describe the invite parameter. If the caller left them at 0, the
        // composer compares the instance and records 4 for changed or 2 for unchanged.
        if ((changedFlags & 6) == 0) {
            dirty = (composer.changedInstance(invite) ? 4 : 2) | changedFlags;
        } else {
            dirty = changedFlags;
        }
        // Same scheme for this view in the bits worth 16 and 32: 32 means changed, 16 unchanged.
        if ((changedFlags & 48) == 0) {
            dirty |= composer.changedInstance(this) ? 32 : 16;
        }
        // Example with changedFlags 0: a new invite gives 4, an unchanged view adds 16, so dirty
        // is 20 and 20 & 19 is 16, not 18, and the row runs. An unchanged invite gives 2 | 16 =
        // 18, 18 & 19 is 18, so it skips unless bit 0 forces it.
        if (composer.shouldExecute((dirty & 19) != 18, dirty & 1)) {
            String inviteTitle = formatInviteTitle(invite);
            int viewing = invite.getViewing();
            int viewers = invite.getViewers();
            Object rememberedValue = composer.rememberedValue();
            Object empty = Composer.Companion.getEmpty();
            // The interaction source is kept across recompositions through the remembered slot, so
            // press and ripple state survive redraws of the row.
            MutableInteractionSource interactionSource = (MutableInteractionSource) (rememberedValue == empty
                    ? ComposeShortcuts.rememberInteractions(composer) : rememberedValue);
            GTicket ticket = this.ticket;
            Boolean isActive = ticket != null ? ticket.isActive() : null;
            // A row is resendable only when the ticket is active and the type passes
            // canResendInviteType. The flag drives both the click body and whether the replay icon
            // is drawn.
            final boolean canResend = isActive && canResendInviteType(invite.getType());
            Alignment.Vertical centerVertically = Alignment.Companion.getCenterVertically();
            Indication indication = Ripples.ripple(6);
            // Bitwise OR is used so that every changed call runs and records its slot, even when
            // an earlier one already reports a change.
            boolean changed = composer.changed(canResend) | composer.changedInstance(this) | composer.changedInstance(invite);
            Object rememberedValue2 = composer.rememberedValue();
            // The click lambda is rebuilt only when canResend, this view or the invite changed, or
            // on first composition when the slot is empty. Otherwise the stored lambda is reused
            // so the clickable modifier stays equal.
            if (changed || rememberedValue2 == empty) {
                rememberedValue2 = (Function0) () -> InviteItem$lambda$1$0(canResend, this, invite);
                composer.updateRememberedValue(rememberedValue2);
            }
            Function0 onClick = (Function0) rememberedValue2;
            Modifier modifier = Modifier.Companion;
            Modifier clickable = ClickModifiers.clickableWithIndication(modifier, interactionSource, indication, false, null, onClick, 28);
            // Children of the row are laid out from the start and centred vertically.
            MeasurePolicy rowPolicy = RowKt.rowMeasurePolicy(Arrangement.INSTANCE.getStart(), centerVertically, composer, 48);
            int rowKeyHash = Long.hashCode(composer.getCompositeKeyHashCode());
            CompositionLocalMap rowLocals = composer.getCurrentCompositionLocalMap();
            Modifier rowModifier = ComposedModifierKt.materializeModifier(composer, clickable);
            Function0 constructor = ComposeUiNode.Companion.getConstructor();
            // Same create-or-reuse node sequence as the outer column, here for the row node that
            // holds the icon, the text column and the optional replay icon.
            composer.startReusableNode();
            if (composer.getInserting()) {
                composer.createNode(constructor);
            } else {
                composer.useNode();
            }
            Function2 setMeasurePolicy = ComposeUiNode.Companion.getSetMeasurePolicy();
            NodeUpdater.set(composer, setMeasurePolicy, rowPolicy);
            Function2 setLocals = ComposeUiNode.Companion.getSetResolvedCompositionLocals();
            NodeUpdater.set(composer, setLocals, rowLocals);
            Integer rowKeyHashValue = rowKeyHash;
            Function2 setKeyHash = ComposeUiNode.Companion.getSetCompositeKeyHash();
            NodeUpdater.set(composer, setKeyHash, rowKeyHashValue);
            Function1 applyKeyHash = ComposeUiNode.Companion.getApplyOnDeactivatedNodeAssertion();
            NodeUpdater.reconcile(composer, applyKeyHash);
            Function2 setModifier = ComposeUiNode.Companion.getSetModifier();
            NodeUpdater.set(composer, setModifier, rowModifier);
            // Chooses the type icon through the lazily built cache, so repeated rows of the same
            // type share one ImageVector.
            ImageVector inviteTypeIcon = imageResourceForInviteType(invite.getType());
            long iconColor = ThemeHelperKt.colorAttribute(R.attr.primaryTextColor, composer, 0);
            // The icon is tinted with the theme's primary text colour and drawn at size 24 inside
            // padding 12.
            IconWidgets.vectorIcon(inviteTypeIcon, "invite icon", SizeModifiers.size(LayoutModifiers.padding(modifier, 12.0F), 24.0F), iconColor, composer, 432, 0);
            // A weight of 1 with fill set makes the text column take all width the icons leave,
            // which pushes the replay icon to the row's far end.
            LayoutWeightElement weight = new LayoutWeightElement(1.0F, true);
            MeasurePolicy columnPolicy = ColumnKt.columnMeasurePolicy(Arrangement.INSTANCE.getTop(), Alignment.Companion.getStart(), composer, 0);
            int columnKeyHash = Long.hashCode(composer.getCompositeKeyHashCode());
            CompositionLocalMap columnLocals = composer.getCurrentCompositionLocalMap();
            Modifier columnModifier = ComposedModifierKt.materializeModifier(composer, weight);
            // A nested node for the text column, opened inside the row node and closed by the
            // first endNode below.
            composer.startReusableNode();
            if (composer.getInserting()) {
                composer.createNode(constructor);
            } else {
                composer.useNode();
            }
            NodeUpdater.set(composer, setMeasurePolicy, columnPolicy);
            NodeUpdater.set(composer, setLocals, columnLocals);
            ComposeShortcuts.setKeyHash(columnKeyHash, composer, setKeyHash, composer, applyKeyHash);
            NodeUpdater.set(composer, setModifier, columnModifier);
            // Title in 18 sp using the theme's secondary text colour. The text is name, then
            // address, then the type's name, whichever is first available.
            long titleSize = TextUnitKt.getSp(18);
            Texts.text(inviteTitle, null, ThemeHelperKt.colorAttribute(R.attr.secondaryTextColor, composer, 0), titleSize, null, 0L, null, null, 0L,
                    0, false, 0, 0, null, 131058, composer, 0, 0);
            int viewingResId = R.string.viewing_viewed_1d_2d;
            Object[] formatArgs = {viewing, viewers};
            // Reads Resources from the composition locals and formats the string resource with two
            // arguments. For viewing 1 and viewers 3 it passes (1, 3); Arrays.copyOf hands over a
            // copy of the argument array as the varargs.
            String viewingText = composer.consume(AndroidCompositionLocals_androidKt.getLocalResources()).getString(viewingResId, Arrays.copyOf(formatArgs, 2));
            long viewingSize = TextUnitKt.getSp(18);
            Texts.text(viewingText, null, ThemeHelperKt.colorAttribute(R.attr.tertiaryTextColor, composer, 0), viewingSize, null, 0L, null,
                    null, 0L, 0, false, 0, 0, null, 131058, composer, 0, 0);
            // Ends the text column. The replay icon below is emitted after this, so it becomes a
            // child of the row, not of the column.
            composer.endNode();
            if (canResend) {
                // Both branches open a replace group with their own key, so switching canResend
                // between compositions swaps the group cleanly instead of misaligning the slots
                // that follow.
                composer.startReplaceGroup(-1342758300);
                ImageVector replay = RoundedIconCache.replay;
                // The replay icon is built on first use and stored in RoundedIconCache.replay. Later
                // compositions reuse it.
                if (replay == null) {
                    ImageVector.Builder builder = VectorBuilder.create("Rounded.Replay", 24.0F, 24.0F, 24.0F, 24.0F, 0L, 0, false, 96);
                    int fillType = VectorKt.getDefaultFillType();
                    SolidColor brush = SolidBrush.create(ColorConstants.black);
                    PathBuilder path = new PathBuilder();
                    path.moveTo(12.0F, 5.0F);
                    path.verticalLineTo(2.21F);
                    path.curveToRelative(0.0F, -0.45F, -0.54F, -0.67F, -0.85F, -0.35F);
                    path.lineToRelative(-3.8F, 3.79F);
                    path.curveToRelative(-0.2F, 0.2F, -0.2F, 0.51F, 0.0F, 0.71F);
                    path.lineToRelative(3.79F, 3.79F);
                    path.curveToRelative(0.32F, 0.31F, 0.86F, 0.09F, 0.86F, -0.36F);
                    path.verticalLineTo(7.0F);
                    path.curveToRelative(3.73F, 0.0F, 6.68F, 3.42F, 5.86F, 7.29F);
                    path.curveToRelative(-0.47F, 2.27F, -2.31F, 4.1F, -4.57F, 4.57F);
                    path.curveToRelative(-3.57F, 0.75F, -6.75F, -1.7F, -7.23F, -5.01F);
                    path.curveToRelative(-0.07F, -0.48F, -0.49F, -0.85F, -0.98F, -0.85F);
                    path.curveToRelative(-0.6F, 0.0F, -1.08F, 0.53F, -1.0F, 1.13F);
                    path.curveToRelative(0.62F, 4.39F, 4.8F, 7.64F, 9.53F, 6.72F);
                    path.curveToRelative(3.12F, -0.61F, 5.63F, -3.12F, 6.24F, -6.24F);
                    path.curveTo(20.84F, 9.48F, 16.94F, 5.0F, 12.0F, 5.0F);
                    path.close();
                    VectorBuilder.addPath(builder, path.getNodes(), 0, brush);
                    replay = builder.build();
                    RoundedIconCache.replay = replay;
                }
                long resendIconColor = ThemeHelperKt.colorAttribute(R.attr.primaryTextColor, composer, 0);
                // Drawn like the type icon, with the same padding, size and primary text colour,
                // at the row's end.
                IconWidgets.vectorIcon(replay, "resend icon", SizeModifiers.size(LayoutModifiers.padding(modifier, 12.0F), 24.0F), resendIconColor, composer, 432, 0);
                composer.endReplaceGroup();
            } else {
                // An empty group with its own key keeps the slot structure the same shape when no
                // replay icon is shown.
                composer.startReplaceGroup(-1342436892);
                composer.endReplaceGroup();
            }
            // Closes the row node, which must happen after every child including the optional
            // replay icon.
            composer.endNode();
        } else {
            // Inputs unchanged and not forced: the existing row output is kept and the body above
            // is not run.
            composer.skipToGroupEnd();
        }
        ScopeUpdateScope scope = composer.endRestartGroup();
        // A null scope means the runtime has no restart scope for this group, so there is nothing
        // to register.
        if (scope == null) {
            return;
        }
        // Registers a RestartLambda holding the original flags, this view and the invite, so the
        // runtime can later recompose this row on its own with the same inputs.
        scope.updateScope(new RestartLambda(changedFlags, 6, this, invite));
    }

    // Only SMS, share-via and copy-link invites can be sent again.
    private final boolean canResendInviteType(int type) {
        // These are exactly the three types onInvitePressed handles. Adding a type here without a
        // matching branch there would give a clickable row whose press does nothing.
        return type == 3 || type == 9 || type == 8;
    }

    /**
     * Falls back in order: the name, then the address, then a name derived from the type. Example:
     * a null name with an address set returns the address.
     */
    private final String formatInviteTitle(GInvite invite) {
        if (invite.getName() != null) {
            return invite.getName();
        } else if (invite.getAddress() != null) {
            return invite.getAddress();
        } else {
            return LibFactory.inviteTypeEnumToString(invite.getType());
        }
    }

    // Each icon is built on first use and cached in a static field.
    private final ImageVector imageResourceForInviteType(int type) {
        // Types 8 and any unmatched type both get the Share icon. Each built icon is kept in its own
        // static field, so the path is assembled at most once per field unless two threads race on
        // the first use.
        if (type == 2) {
            // Type 2 returns the cached email icon when present; otherwise it builds the vector,
            // stores it in EmailIconCache.icon and returns it in one assignment.
            ImageVector cached = EmailIconCache.icon;
            if (cached != null) {
                return cached;
            }
            ImageVector.Builder builder = VectorBuilder.create("Rounded.Email", 24.0F, 24.0F, 24.0F, 24.0F, 0L, 0, false, 96);
            int fillType = VectorKt.getDefaultFillType();
            SolidColor brush = SolidBrush.create(ColorConstants.black);
            PathBuilder path = new PathBuilder();
            path.moveTo(20.0F, 4.0F);
            path.lineTo(4.0F, 4.0F);
            path.curveToRelative(-1.1F, 0.0F, -1.99F, 0.9F, -1.99F, 2.0F);
            path.lineTo(2.0F, 18.0F);
            path.curveToRelative(0.0F, 1.1F, 0.9F, 2.0F, 2.0F, 2.0F);
            path.horizontalLineToRelative(16.0F);
            path.curveToRelative(1.1F, 0.0F, 2.0F, -0.9F, 2.0F, -2.0F);
            path.lineTo(22.0F, 6.0F);
            path.curveToRelative(0.0F, -1.1F, -0.9F, -2.0F, -2.0F, -2.0F);
            path.close();
            path.moveTo(19.6F, 8.25F);
            path.lineToRelative(-7.07F, 4.42F);
            path.curveToRelative(-0.32F, 0.2F, -0.74F, 0.2F, -1.06F, 0.0F);
            path.lineTo(4.4F, 8.25F);
            path.curveToRelative(-0.25F, -0.16F, -0.4F, -0.43F, -0.4F, -0.72F);
            path.curveToRelative(0.0F, -0.67F, 0.73F, -1.07F, 1.3F, -0.72F);
            path.lineTo(12.0F, 11.0F);
            path.lineToRelative(6.7F, -4.19F);
            path.curveToRelative(0.57F, -0.35F, 1.3F, 0.05F, 1.3F, 0.72F);
            path.curveToRelative(0.0F, 0.29F, -0.15F, 0.56F, -0.4F, 0.72F);
            path.close();
            VectorBuilder.addPath(builder, path.getNodes(), 0, brush);
            return EmailIconCache.icon = builder.build();
        }
        if (type == 3) {
            // Type 3 uses the same build-once pattern, with its own cache field in SmsIconCache.
            ImageVector cached = SmsIconCache.cached;
            if (cached != null) {
                return cached;
            }
            ImageVector.Builder builder = VectorBuilder.create("Rounded.Sms", 24.0F, 24.0F, 24.0F, 24.0F, 0L, 0, false, 96);
            int fillType = VectorKt.getDefaultFillType();
            SolidColor brush = SolidBrush.create(ColorConstants.black);
            PathBuilder path = new PathBuilder();
            path.moveTo(20.0F, 2.0F);
            path.lineTo(4.0F, 2.0F);
            path.curveToRelative(-1.1F, 0.0F, -2.0F, 0.9F, -2.0F, 2.0F);
            path.verticalLineToRelative(18.0F);
            path.lineToRelative(4.0F, -4.0F);
            path.horizontalLineToRelative(14.0F);
            path.curveToRelative(1.1F, 0.0F, 2.0F, -0.9F, 2.0F, -2.0F);
            path.lineTo(22.0F, 4.0F);
            path.curveToRelative(0.0F, -1.1F, -0.9F, -2.0F, -2.0F, -2.0F);
            path.close();
            path.moveTo(9.0F, 11.0F);
            path.lineTo(7.0F, 11.0F);
            path.lineTo(7.0F, 9.0F);
            path.horizontalLineToRelative(2.0F);
            path.verticalLineToRelative(2.0F);
            path.close();
            path.moveTo(13.0F, 11.0F);
            path.horizontalLineToRelative(-2.0F);
            path.lineTo(11.0F, 9.0F);
            path.horizontalLineToRelative(2.0F);
            path.verticalLineToRelative(2.0F);
            path.close();
            path.moveTo(17.0F, 11.0F);
            path.horizontalLineToRelative(-2.0F);
            path.lineTo(15.0F, 9.0F);
            path.horizontalLineToRelative(2.0F);
            path.verticalLineToRelative(2.0F);
            path.close();
            VectorBuilder.addPath(builder, path.getNodes(), 0, brush);
            return SmsIconCache.cached = builder.build();
        }
        if (type == 8) {
            // Type 8 returns the library's rounded Share icon directly, so no local cache is
            // needed.
            return ShareKt.getShare(Icons.Rounded.INSTANCE);
        }
        if (type == 9) {
            // Type 9 caches its built icon in ContentCopyIconCache.
            ImageVector cached = ContentCopyIconCache.cached;
            if (cached != null) {
                return cached;
            }
            ImageVector.Builder builder = VectorBuilder.create("Rounded.ContentCopy", 24.0F, 24.0F, 24.0F, 24.0F, 0L, 0, false, 96);
            int fillType = VectorKt.getDefaultFillType();
            SolidColor brush = SolidBrush.create(ColorConstants.black);
            PathBuilder path = new PathBuilder();
            path.moveTo(15.0F, 20.0F);
            path.horizontalLineTo(5.0F);
            path.verticalLineTo(7.0F);
            path.curveToRelative(0.0F, -0.55F, -0.45F, -1.0F, -1.0F, -1.0F);
            path.horizontalLineToRelative(0.0F);
            path.curveTo(3.45F, 6.0F, 3.0F, 6.45F, 3.0F, 7.0F);
            path.verticalLineToRelative(13.0F);
            path.curveToRelative(0.0F, 1.1F, 0.9F, 2.0F, 2.0F, 2.0F);
            path.horizontalLineToRelative(10.0F);
            path.curveToRelative(0.55F, 0.0F, 1.0F, -0.45F, 1.0F, -1.0F);
            path.verticalLineToRelative(0.0F);
            path.curveTo(16.0F, 20.45F, 15.55F, 20.0F, 15.0F, 20.0F);
            path.close();
            path.moveTo(20.0F, 16.0F);
            path.verticalLineTo(4.0F);
            path.curveToRelative(0.0F, -1.1F, -0.9F, -2.0F, -2.0F, -2.0F);
            path.horizontalLineTo(9.0F);
            path.curveTo(7.9F, 2.0F, 7.0F, 2.9F, 7.0F, 4.0F);
            path.verticalLineToRelative(12.0F);
            path.curveToRelative(0.0F, 1.1F, 0.9F, 2.0F, 2.0F, 2.0F);
            path.horizontalLineToRelative(9.0F);
            path.curveTo(19.1F, 18.0F, 20.0F, 17.1F, 20.0F, 16.0F);
            path.close();
            path.moveTo(18.0F, 16.0F);
            path.horizontalLineTo(9.0F);
            path.verticalLineTo(4.0F);
            path.horizontalLineToRelative(9.0F);
            path.verticalLineTo(16.0F);
            path.close();
            VectorBuilder.addPath(builder, path.getNodes(), 0, brush);
            return ContentCopyIconCache.cached = builder.build();
        }
        switch (type) {
            case 6: {
                // Type 6 stores its icon in RoundedIconCache.link, a field separate from the
                // replay icon kept in the same holder.
                ImageVector cached = RoundedIconCache.link;
                if (cached != null) {
                    return cached;
                }
                ImageVector.Builder builder = VectorBuilder.create("Rounded.Link", 24.0F, 24.0F, 24.0F, 24.0F, 0L, 0, false, 96);
                int fillType = VectorKt.getDefaultFillType();
                SolidColor brush = SolidBrush.create(ColorConstants.black);
                PathBuilder path = new PathBuilder();
                path.moveTo(17.0F, 7.0F);
                path.horizontalLineToRelative(-3.0F);
                path.curveToRelative(-0.55F, 0.0F, -1.0F, 0.45F, -1.0F, 1.0F);
                path.reflectiveCurveToRelative(0.45F, 1.0F, 1.0F, 1.0F);
                path.horizontalLineToRelative(3.0F);
                path.curveToRelative(1.65F, 0.0F, 3.0F, 1.35F, 3.0F, 3.0F);
                path.reflectiveCurveToRelative(-1.35F, 3.0F, -3.0F, 3.0F);
                path.horizontalLineToRelative(-3.0F);
                path.curveToRelative(-0.55F, 0.0F, -1.0F, 0.45F, -1.0F, 1.0F);
                path.curveToRelative(0.0F, 0.55F, 0.45F, 1.0F, 1.0F, 1.0F);
                path.horizontalLineToRelative(3.0F);
                path.curveToRelative(2.76F, 0.0F, 5.0F, -2.24F, 5.0F, -5.0F);
                path.reflectiveCurveTo(19.76F, 7.0F, 17.0F, 7.0F);
                path.close();
                path.moveTo(8.0F, 12.0F);
                path.curveToRelative(0.0F, 0.55F, 0.45F, 1.0F, 1.0F, 1.0F);
                path.horizontalLineToRelative(6.0F);
                path.curveToRelative(0.55F, 0.0F, 1.0F, -0.45F, 1.0F, -1.0F);
                path.reflectiveCurveToRelative(-0.45F, -1.0F, -1.0F, -1.0F);
                path.horizontalLineTo(9.0F);
                path.curveTo(8.45F, 11.0F, 8.0F, 11.45F, 8.0F, 12.0F);
                path.close();
                path.moveTo(10.0F, 15.0F);
                path.horizontalLineTo(7.0F);
                path.curveToRelative(-1.65F, 0.0F, -3.0F, -1.35F, -3.0F, -3.0F);
                path.reflectiveCurveToRelative(1.35F, -3.0F, 3.0F, -3.0F);
                path.horizontalLineToRelative(3.0F);
                path.curveToRelative(0.55F, 0.0F, 1.0F, -0.45F, 1.0F, -1.0F);
                path.reflectiveCurveToRelative(-0.45F, -1.0F, -1.0F, -1.0F);
                path.horizontalLineTo(7.0F);
                path.curveToRelative(-2.76F, 0.0F, -5.0F, 2.24F, -5.0F, 5.0F);
                path.reflectiveCurveToRelative(2.24F, 5.0F, 5.0F, 5.0F);
                path.horizontalLineToRelative(3.0F);
                path.curveToRelative(0.55F, 0.0F, 1.0F, -0.45F, 1.0F, -1.0F);
                path.curveTo(11.0F, 15.45F, 10.55F, 15.0F, 10.0F, 15.0F);
                path.close();
                VectorBuilder.addPath(builder, path.getNodes(), 0, brush);
                return RoundedIconCache.link = builder.build();
            }
            case 7: {
                // Type 7 caches its built icon in GroupIconCache.
                ImageVector cached = GroupIconCache.cached;
                if (cached != null) {
                    return cached;
                }
                ImageVector.Builder builder = VectorBuilder.create("Rounded.Group", 24.0F, 24.0F, 24.0F, 24.0F, 0L, 0, false, 96);
                int fillType = VectorKt.getDefaultFillType();
                SolidColor brush = SolidBrush.create(ColorConstants.black);
                PathBuilder path = new PathBuilder();
                path.moveTo(16.0F, 11.0F);
                path.curveToRelative(1.66F, 0.0F, 2.99F, -1.34F, 2.99F, -3.0F);
                path.reflectiveCurveTo(17.66F, 5.0F, 16.0F, 5.0F);
                path.reflectiveCurveToRelative(-3.0F, 1.34F, -3.0F, 3.0F);
                path.reflectiveCurveToRelative(1.34F, 3.0F, 3.0F, 3.0F);
                path.close();
                path.moveTo(8.0F, 11.0F);
                path.curveToRelative(1.66F, 0.0F, 2.99F, -1.34F, 2.99F, -3.0F);
                path.reflectiveCurveTo(9.66F, 5.0F, 8.0F, 5.0F);
                path.reflectiveCurveTo(5.0F, 6.34F, 5.0F, 8.0F);
                path.reflectiveCurveToRelative(1.34F, 3.0F, 3.0F, 3.0F);
                path.close();
                path.moveTo(8.0F, 13.0F);
                path.curveToRelative(-2.33F, 0.0F, -7.0F, 1.17F, -7.0F, 3.5F);
                path.lineTo(1.0F, 18.0F);
                path.curveToRelative(0.0F, 0.55F, 0.45F, 1.0F, 1.0F, 1.0F);
                path.horizontalLineToRelative(12.0F);
                path.curveToRelative(0.55F, 0.0F, 1.0F, -0.45F, 1.0F, -1.0F);
                path.verticalLineToRelative(-1.5F);
                path.curveToRelative(0.0F, -2.33F, -4.67F, -3.5F, -7.0F, -3.5F);
                path.close();
                path.moveTo(16.0F, 13.0F);
                path.curveToRelative(-0.29F, 0.0F, -0.62F, 0.02F, -0.97F, 0.05F);
                path.curveToRelative(0.02F, 0.01F, 0.03F, 0.03F, 0.04F, 0.04F);
                path.curveToRelative(1.14F, 0.83F, 1.93F, 1.94F, 1.93F, 3.41F);
                path.lineTo(17.0F, 18.0F);
                path.curveToRelative(0.0F, 0.35F, -0.07F, 0.69F, -0.18F, 1.0F);
                path.lineTo(22.0F, 19.0F);
                path.curveToRelative(0.55F, 0.0F, 1.0F, -0.45F, 1.0F, -1.0F);
                path.verticalLineToRelative(-1.5F);
                path.curveToRelative(0.0F, -2.33F, -4.67F, -3.5F, -7.0F, -3.5F);
                path.close();
                VectorBuilder.addPath(builder, path.getNodes(), 0, brush);
                return GroupIconCache.cached = builder.build();
            }
            default:
                // Every type not matched above, including 0 and negative values, shows the Share
                // icon.
                return ShareKt.getShare(Icons.Rounded.INSTANCE);
        }
    }

    /**
     * Runs the resend action for one invite. It is reached only through the row click when
     * canResend is true, so the type is always 3, 8 or 9 here.
     */
    private final void onInvitePressed(GInvite invite) {
        if (invite.getType() == 9) {
            // The clipboard is created from the application context, not this view's context.
            GClipboard clipboard = HalFactory.createClipboard(G.get().getApplicationContext());
            GTicket gTicket = this.ticket;
            // With a null ticket or an empty message, only the invite URL is copied. Otherwise the
            // text copied is the message, then the separator from Helpers.staticString, then the
            // URL.
            if (Helpers.isEmpty(gTicket != null ? gTicket.getMessage() : null)) {
                clipboard.copy(invite.getUrl());
                return;
            }
            StringBuilder sb = new StringBuilder();
            GTicket gTicket2 = this.ticket;
            clipboard.copy(sb.append(gTicket2 != null ? gTicket2.getMessage() : null).append(Helpers.staticString(" ")).append(invite.getUrl()).toString());
        } else if (invite.getType() == 3) {
            // SMS sending is queued through the client SMS manager with the whole ticket and
            // invite, not carried out inline here.
            G.get().getClientSmsManager().enqueueSmsShare(G.get().getApplicationContext(), this.ticket, invite);
        } else if (invite.getType() == 8) {
            G briroto = G.get();
            ShareViaManager shareViaManager = briroto.getShareViaManager();
            String address = invite.getAddress();
            // The invite's address is used as the signature to look up a known share target. A
            // match shares the URL together with the ticket message, with false as the last
            // argument.
            ShareViaManager.ShareViaItem shareTarget = shareViaManager.findBySignature(address);
            if (shareTarget != null) {
                String url = invite.getUrl();
                GTicket gTicket3 = this.ticket;
                shareTarget.performShare(url, gTicket3 != null ? gTicket3.getMessage() : null, false);
                return;
            }
            // When no target matches, it falls back to a plain-text ACTION_SEND chooser. This
            // fallback carries only the URL, not the ticket message.
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_TEXT, invite.getUrl());
            intent.setType("text/plain");
            String chooserTitle = G.get().getString(R.string.ford_choose_recipient);
            // The chooser is started from the activity the window manager reports as current, not
            // from this view's context.
            G.get().getWindowManager().getCurrentActivity().startActivity(Intent.createChooser(intent, chooserTitle));
        }
    }
}
