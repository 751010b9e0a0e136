/*
 * Hosts a Compose row of contact picker buttons inside a FrameLayout and turns the contacts the
 * user picks into GInvite objects for a listener. The constructor sets the Compose content and
 * registers three activity result launchers on the host's registry: one for the multi-contact
 * picker, one for the phone picker and one for the email picker. Detaching from the window
 * unregisters all three. When the row composes, the platform level decides between one contacts
 * button and separate email and phone buttons, which showEmail and showPhone gate.
 * launchContactPicker, launchEmailPicker and launchPhonePicker start the pickers. The result
 * handlers query the returned URI through the ContentResolver, build invites and pass them to
 * notifyContactsSelected.
 */
package com.briroto.android.briroto.components;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.activity.result.ActivityResult;
import androidx.compose.ui.platform.ComposeView;

import com.briroto.android.api.GInvite;
import com.briroto.android.api.BrirotoFactory;
import com.briroto.android.briroto.R;

import java.util.ArrayList;
import java.util.List;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.ActivityResultRegistry;
import androidx.activity.result.ActivityResultRegistryOwner;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.compose.foundation.layout.Arrangement;
import androidx.compose.foundation.layout.LayoutWeightElement;
import androidx.compose.foundation.layout.PaddingValues;
import androidx.compose.foundation.layout.RowKt;
import androidx.compose.foundation.layout.RowScope;
import androidx.compose.material3.ButtonColors;
import androidx.compose.material3.ButtonDefaults;
import androidx.compose.material3.ButtonKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerImpl;
import androidx.compose.runtime.CompositionLocalMap;
import androidx.compose.runtime.internal.ComposableLambdaKt;
import androidx.compose.ui.Alignment;
import androidx.compose.ui.ComposedModifierKt;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.layout.MeasurePolicy;
import androidx.compose.ui.node.ComposeUiNode;
import androidx.compose.ui.platform.AndroidCompositionLocals_androidKt;
import androidx.compose.ui.res.ColorResources_androidKt;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import unnamed.ContentLambda;
import unnamed.LayoutModifiers;
import unnamed.NodeUpdater;
import unnamed.PickerButtonLabel;
import unnamed.PickerClickAction;
import unnamed.PickerResultCallback;
import unnamed.TextHelper;
import unnamed.ButtonColorFactory;

public final class ContactPickerButtons extends FrameLayout {

    public static final int $stable = 8;
    /**
     * showEmail and showPhone are plain fields, not Compose state, so Compose does not see writes
     * to them. The row reads them when it composes, and launchContactPicker reads them at launch
     * time, so set them before the view is shown.
     */
    private boolean showEmail;
    private boolean showPhone;
    /**
     * The registry is taken once from the context. Both the first registrations and the ones made
     * again at each launch use it.
     */
    private final ActivityResultRegistry registry;
    /**
     * Each launcher field is replaced at every launch by a fresh registration under the same key.
     * onDetachedFromWindow unregisters whichever registration is current.
     */
    private ActivityResultLauncher _contactPickerLauncher;
    private ActivityResultLauncher _phoneContactPickerLauncher;
    private ActivityResultLauncher _emailContactPickerLauncher;
    /**
     * The listener may stay null. notifyContactsSelected checks this field and drops results while
     * it is null, but getListener throws if it is unset.
     */
    public ContactPickerButtonListener listener;

    public interface ContactPickerButtonListener {
        /**
         * The multi-contact picker delivers a list of any length, possibly empty. The email and
         * phone pickers deliver a one-element list.
         */
        void onContactsSelected(List<? extends GInvite> contacts);
    }

    public ContactPickerButtons(Context context, AttributeSet attrs) {
        super(context, attrs);
        ComposeView composeView = new ComposeView(context);
        ContentLambda content = new ContentLambda(5, this);
        // ComposeView composes only once it is attached to a window, and that happens after this
        // constructor returns, so the launcher fields below are set before any button can be
        // clicked.
        composeView.setContent((Function2) ComposableLambdaKt.composableLambdaInstance(1552998470, true, content));

        addView(composeView);
        // The context must implement ActivityResultRegistryOwner, as ComponentActivity does, or
        // this cast throws ClassCastException.
        this.registry = ((ActivityResultRegistryOwner) context).getActivityResultRegistry();
        // These registrations have no lifecycle owner, so they stay registered until unregister is
        // called. onDetachedFromWindow makes that call.
        this._contactPickerLauncher = this.registry.register("contact_picker_key", new ActivityResultContracts.StartActivityForResult(), new PickerResultCallback(this, 0));
        this._phoneContactPickerLauncher = this.registry.register("phone_picker_key", new ActivityResultContracts.StartActivityForResult(), new PickerResultCallback(this, 1));
        this._emailContactPickerLauncher = this.registry.register("email_picker_key", new ActivityResultContracts.StartActivityForResult(), new PickerResultCallback(this, 2));
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unregistering frees the three keys. If the view is attached again, it still works,
        // because each launch method registers again before it launches.
        this._contactPickerLauncher.unregister();
        this._phoneContactPickerLauncher.unregister();
        this._emailContactPickerLauncher.unregister();
        super.onDetachedFromWindow();
    }

    /**
     * These public static methods forward to the private composable and callback methods below, so
     * code outside the class can call them.
     */
    public static Unit contactsButtonLabel(Context context, RowScope rowScope, Composer composer, int changed) {
        return buttonsContent$lambda$0$0$2(context, rowScope, composer, changed);
    }

    public static Unit onEmailButtonClick(ContactPickerButtons buttons) {
        return buttonsContent$lambda$0$0$0$0$0(buttons);
    }

    public static void onPhonePickerResult(ContactPickerButtons buttons, ActivityResult result) {
        _phoneContactPickerLauncher$lambda$0(buttons, result);
    }

    public static Unit buttonsContent(ContactPickerButtons buttons, Composer composer, int changed) {
        return buttonsContent$lambda$0$0(buttons, composer, changed);
    }

    public static Unit onPhoneButtonClick(ContactPickerButtons buttons) {
        return buttonsContent$lambda$0$0$0$2$0(buttons);
    }

    public static void onEmailPickerResult(ContactPickerButtons buttons, ActivityResult result) {
        _emailContactPickerLauncher$lambda$0(buttons, result);
    }

    public static void onContactPickerResult(ContactPickerButtons buttons, ActivityResult result) {
        _contactPickerLauncher$lambda$0(buttons, result);
    }

    public static Unit emailButtonLabel(Context context, RowScope rowScope, Composer composer, int changed) {
        return buttonsContent$lambda$0$0$0$1(context, rowScope, composer, changed);
    }

    public static Unit onContactsButtonClick(ContactPickerButtons buttons) {
        return buttonsContent$lambda$0$0$1$0(buttons);
    }

    public static Unit phoneButtonLabel(Context context, RowScope rowScope, Composer composer, int changed) {
        return buttonsContent$lambda$0$0$0$3(context, rowScope, composer, changed);
    }

    private static final Unit buttonsContent$lambda$0$0(ContactPickerButtons this$0, Composer composer, int changed) {
        // The low two bits of changed tell Compose whether anything changed. A value of 2 means
        // nothing changed, so shouldExecute may skip unless the force bit (1) is set. For example,
        // changed = 2 gives 2 == 2 and allows a skip, while changed = 0 or 3 composes.
        boolean shouldCompose = (changed & 3) != 2;
        ComposerImpl composerImpl = (ComposerImpl) composer;
        if (composerImpl.shouldExecute(shouldCompose, changed & 1)) {
            // The context is read from the composition, and the label lambdas resolve their
            // strings from it.
            Context context = composerImpl.consume(AndroidCompositionLocals_androidKt.getLocalContext());
            int sdkInt = Build.VERSION.SDK_INT;
            // Composer's empty sentinel marks a remembered slot that has not yet been filled. It
            // is compared against below to decide whether to build a click action.
            Object empty = Composer.Companion.getEmpty();
            // Older platforms get separate email and phone buttons; newer ones a single contacts button
            if (sdkInt < 37) {
                composerImpl.startReplaceGroup(-10105965);
                // The Row is laid out inline. A start-arranged, top-aligned measure policy is
                // created, then a layout node is created on first insertion or reused on
                // recomposition (createNode versus useNode). After that the node's measure policy,
                // composition locals, key hash and modifier are set.
                MeasurePolicy measurePolicy = RowKt.rowMeasurePolicy(Arrangement.INSTANCE.getStart(), Alignment.Companion.getTop(), composerImpl, 0);
                int hashCode = Long.hashCode(composerImpl.getCompositeKeyHashCode());
                CompositionLocalMap localMap = composerImpl.getCurrentCompositionLocalMap();
                Modifier.Companion modifier = Modifier.Companion;
                Modifier materialized = ComposedModifierKt.materializeModifier(composerImpl, modifier);
                Function0<ComposeUiNode> factory = ComposeUiNode.Companion.getConstructor();
                composerImpl.startReusableNode();
                if (composerImpl.getInserting()) {
                    composerImpl.createNode(factory);
                } else {
                    composerImpl.useNode();
                }
                NodeUpdater.set(composerImpl, ComposeUiNode.Companion.getSetMeasurePolicy(), measurePolicy);
                NodeUpdater.set(composerImpl, ComposeUiNode.Companion.getSetResolvedCompositionLocals(), localMap);
                Integer num = hashCode;
                NodeUpdater.set(composerImpl, ComposeUiNode.Companion.getSetCompositeKeyHash(), num);
                NodeUpdater.reconcile(composerImpl, ComposeUiNode.Companion.getApplyOnDeactivatedNodeAssertion());
                NodeUpdater.set(composerImpl, ComposeUiNode.Companion.getSetModifier(), materialized);
                // When the flag is false, an empty replace group with its own key takes the
                // button's place. This keeps the phone button's group in the same position whether
                // or not the email button is shown.
                if (this$0.showEmail) {
                    composerImpl.startReplaceGroup(-1706163238);
                    PaddingValues contentPadding = ButtonDefaults.INSTANCE.getContentPadding();
                    ButtonColors colors = ButtonColorFactory.buttonColors(ColorResources_androidKt.colorResource(R.color.map_branding_primary, composerImpl, 0), 0L, composerImpl, 14);
                    // Every button gets 8 padding and a weight of 1 with fill. With both flags
                    // set, the two buttons get equal widths. With one flag set, that single
                    // weighted button takes the row's remaining width.
                    Modifier buttonModifier = LayoutModifiers.padding(modifier, 8.0f).then(new LayoutWeightElement(1.0f, true));
                    // The click action is rebuilt only when this view instance changes or the slot
                    // is still empty. Otherwise the same object is reused on every recomposition.
                    boolean changedButtons = composerImpl.changed(this$0);
                    Object onClick = composerImpl.rememberedValue();
                    if (changedButtons || onClick == empty) {
                        onClick = new PickerClickAction(this$0, 0);
                        composerImpl.updateRememberedValue(onClick);
                    }
                    ButtonKt.Button((Function0) onClick, buttonModifier, false, null, colors, null, null, null, null,
                            (Function3) ComposableLambdaKt.rememberComposableLambda(518027772, true, new PickerButtonLabel(context, 0), composerImpl, 54),
                            composerImpl, 805306368, 492);
                    composerImpl.endReplaceGroup();
                } else {
                    composerImpl.startReplaceGroup(-1705548229);
                    composerImpl.endReplaceGroup();
                }
                // The phone button mirrors the email button: the same colors, padding and weight,
                // and its own replace-group keys, so each flag shows or hides its button on its
                // own.
                if (this$0.showPhone) {
                    composerImpl.startReplaceGroup(-1705451974);
                    PaddingValues contentPadding = ButtonDefaults.INSTANCE.getContentPadding();
                    ButtonColors colors = ButtonColorFactory.buttonColors(ColorResources_androidKt.colorResource(R.color.map_branding_primary, composerImpl, 0), 0L, composerImpl, 14);
                    Modifier buttonModifier = LayoutModifiers.padding(modifier, 8.0f).then(new LayoutWeightElement(1.0f, true));
                    boolean changedButtons = composerImpl.changed(this$0);
                    Object onClick = composerImpl.rememberedValue();
                    if (changedButtons || onClick == empty) {
                        onClick = new PickerClickAction(this$0, 1);
                        composerImpl.updateRememberedValue(onClick);
                    }
                    ButtonKt.Button((Function0) onClick, buttonModifier, false, null, colors, null, null, null, null,
                            (Function3) ComposableLambdaKt.rememberComposableLambda(-1266142555, true, new PickerButtonLabel(context, 1), composerImpl, 54),
                            composerImpl, 805306368, 492);
                    composerImpl.endReplaceGroup();
                } else {
                    composerImpl.startReplaceGroup(-1704836965);
                    composerImpl.endReplaceGroup();
                }
                // endNode closes the Row node before the surrounding replace group ends. The end
                // calls must mirror the start calls in reverse order.
                composerImpl.endNode();
                composerImpl.endReplaceGroup();
            } else {
                // This branch builds one button with padding but no weight, so it takes its
                // content's width. It never reads showEmail or showPhone; those flags only choose
                // the data fields that launchContactPicker requests.
                composerImpl.startReplaceGroup(-8603550);
                PaddingValues contentPadding = ButtonDefaults.INSTANCE.getContentPadding();
                ButtonColors colors = ButtonColorFactory.buttonColors(ColorResources_androidKt.colorResource(R.color.map_branding_primary, composerImpl, 0), 0L, composerImpl, 14);
                Modifier buttonModifier = LayoutModifiers.padding(Modifier.Companion, 8.0f);
                boolean changedButtons = composerImpl.changed(this$0);
                Object onClick = composerImpl.rememberedValue();
                if (changedButtons || onClick == empty) {
                    onClick = new PickerClickAction(this$0, 2);
                    composerImpl.updateRememberedValue(onClick);
                }
                ButtonKt.Button((Function0) onClick, buttonModifier, false, null, colors, null, null, null, null,
                        (Function3) ComposableLambdaKt.rememberComposableLambda(-179787470, true, new PickerButtonLabel(context, 2), composerImpl, 54),
                        composerImpl, 805306416, 492);
                composerImpl.endReplaceGroup();
            }
        } else {
            // When nothing changed, the previous output of the whole group is kept as it is.
            composerImpl.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }

    private static final Unit buttonsContent$lambda$0$0$0$0$0(ContactPickerButtons this$0) {
        this$0.launchEmailPicker();
        return Unit.INSTANCE;
    }

    private static final Unit buttonsContent$lambda$0$0$0$1(Context context, RowScope rowScope, Composer composer, int changed) {
        // Bits 16 and 1 are checked together. changed = 16 lets shouldExecute skip unless forced,
        // and any other combination of those two bits (0, 1 or 17) composes the label again.
        boolean shouldCompose = (changed & 17) != 16;
        ComposerImpl composerImpl = (ComposerImpl) composer;
        if (composerImpl.shouldExecute(shouldCompose, changed & 1)) {
            // The label is looked up from the context's resources each time this label composes.
            String label = context.getString(R.string.select_email);
            TextHelper.text(label, null, 0L, 0L, null, 0L, null, null, 0L, 0, false, 0, 0, null, composerImpl, 0, 0, 131070);
        } else {
            composerImpl.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }

    private static final Unit buttonsContent$lambda$0$0$0$2$0(ContactPickerButtons this$0) {
        this$0.launchPhonePicker();
        return Unit.INSTANCE;
    }

    private static final Unit buttonsContent$lambda$0$0$0$3(Context context, RowScope rowScope, Composer composer, int changed) {
        boolean shouldCompose = (changed & 17) != 16;
        ComposerImpl composerImpl = (ComposerImpl) composer;
        if (composerImpl.shouldExecute(shouldCompose, changed & 1)) {
            String label = context.getString(R.string.select_phone);
            TextHelper.text(label, null, 0L, 0L, null, 0L, null, null, 0L, 0, false, 0, 0, null, composerImpl, 0, 0, 131070);
        } else {
            composerImpl.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }

    private static final Unit buttonsContent$lambda$0$0$1$0(ContactPickerButtons this$0) {
        this$0.launchContactPicker();
        return Unit.INSTANCE;
    }

    private static final Unit buttonsContent$lambda$0$0$2(Context context, RowScope rowScope, Composer composer, int changed) {
        boolean shouldCompose = (changed & 17) != 16;
        ComposerImpl composerImpl = (ComposerImpl) composer;
        if (composerImpl.shouldExecute(shouldCompose, changed & 1)) {
            String label = context.getString(R.string.select_contacts);
            TextHelper.text(label, null, 0L, 0L, null, 0L, null, null, 0L, 0, false, 0, 0, null, composerImpl, 0, 0, 131070);
        } else {
            composerImpl.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }

    /**
     * A cancelled pick or a result without a data URI is ignored,
     * and the listener hears nothing.
     */
    private static final void _contactPickerLauncher$lambda$0(final ContactPickerButtons this$0, ActivityResult fragmentResult) {
        if (fragmentResult.getResultCode() == Activity.RESULT_OK) {
            Intent data = fragmentResult.getData();
            Uri resultUri = data != null ? data.getData() : null;
            if (resultUri != null) {
                Context context = this$0.getContext();
                // The list can be empty, for example when no returned row has an email or phone
                // mimetype, and the listener is still called with it. The single-field handlers
                // behave differently and send nothing when they build no invite.
                List<GInvite> invites = this$0.processContactPickerResultUri(resultUri, context);
                this$0.notifyContactsSelected(invites);
            }
        }
    }

    /**
     * Reads every row the picker URI returns and classifies each by its mimetype. Email rows
     * become createInvite(2, name, value), phone rows become createInvite(3, name, value), and
     * rows of any other type are skipped. For example, a pick that returns one email row and two
     * phone rows yields three invites, in row order. A null cursor yields an empty list.
     */
    private List<GInvite> processContactPickerResultUri(Uri resultUri, Context context) {
        String contactName;
        String contactValue;
        String[] projection = {"display_name", "mimetype", "data1"};
        List<GInvite> invites = new ArrayList();
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = contentResolver.query(resultUri, projection, null, null, null);
        if (cursor != null) {
            try {
                int mimeTypeIndex = cursor.getColumnIndex("mimetype");
                int nameIndex = cursor.getColumnIndex("display_name");
                int valueTypeIndex = cursor.getColumnIndex("data1");
                while (cursor.moveToNext()) {
                    String mimeType = cursor.getString(mimeTypeIndex);
                    String name = cursor.getString(nameIndex);
                    // A null display name or data value is replaced with "", so invites built here
                    // never receive null strings.
                    if (name == null) {
                        contactName = "";
                    } else {
                        contactName = name;
                    }
                    String value = cursor.getString(valueTypeIndex);
                    if (value == null) {
                        contactValue = "";
                    } else {
                        contactValue = value;
                    }
                    String email = null;
                    if (Intrinsics.areEqual(mimeType, "vnd.android.cursor.item/email_v2")) {
                        email = contactValue;
                    }
                    if (email != null) {
                        GInvite invite = BrirotoFactory.createInvite(2, contactName, email);
                        invites.add(invite);
                    }
                    String phoneNumber = null;
                    if (Intrinsics.areEqual(mimeType, "vnd.android.cursor.item/phone_v2")) {
                        phoneNumber = contactValue;
                    }
                    if (phoneNumber != null) {
                        GInvite invite2 = BrirotoFactory.createInvite(3, contactName, phoneNumber);
                        invites.add(invite2);
                    }
                }
            } catch (Throwable th2) {
                // On failure the cursor is closed through closeFinally with the exception, and
                // then the exception is rethrown. On the normal path the close call after the
                // block closes the cursor.
                try {
                    throw th2;
                } finally {
                    CloseableKt.closeFinally(cursor, th2);
                }
            }
            cursor.close();
        }
        return invites;
    }

    /**
     * The listener is notified with a one-element list only when an invite was built. A null
     * cursor or a cursor with no rows sends nothing.
     */
    private static final void _emailContactPickerLauncher$lambda$0(ContactPickerButtons this$0, ActivityResult it) {
        if (it.getResultCode() == Activity.RESULT_OK) {
            Intent data = it.getData();
            Uri resultUri = data != null ? data.getData() : null;
            if (resultUri != null) {
                Context context = this$0.getContext();
                GInvite invite = this$0.processEmailContactPickerResultUri(resultUri, context);
                if (invite != null) {
                    this$0.notifyContactsSelected(CollectionsKt.listOf(invite));
                }
            }
        }
    }

    /**
     * Only the first row is read. Column 0 (data4) is passed as the name and column 1 (data1) as
     * the value, with kind 2. The method returns null when the query returns no cursor or no rows.
     * Unlike processContactPickerResultUri, null column values are passed on as they are.
     */
    private GInvite processEmailContactPickerResultUri(Uri resultUri, Context context) {
        String[] projection = {"data4", "data1"};
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = contentResolver.query(resultUri, projection, null, null, null);
        if (cursor != null) {
            GInvite invite = null;
            try {
                if (cursor.moveToFirst()) {
                    invite = BrirotoFactory.createInvite(2, cursor.getString(0), cursor.getString(1));
                }
            } catch (Throwable th2) {
                try {
                    throw th2;
                } finally {
                    CloseableKt.closeFinally(cursor, th2);
                }
            }
            cursor.close();
            return invite;
        }
        return null;
    }

    /**
     * Same flow as the email handler: a result that is cancelled, has no URI or builds no invite
     * sends nothing.
     */
    private static final void _phoneContactPickerLauncher$lambda$0(ContactPickerButtons this$0, ActivityResult it) {
        if (it.getResultCode() == Activity.RESULT_OK) {
            Intent data = it.getData();
            Uri resultUri = data != null ? data.getData() : null;
            if (resultUri != null) {
                Context context = this$0.getContext();
                GInvite invite = this$0.processPhoneContactPickerResultUri(resultUri, context);
                if (invite != null) {
                    this$0.notifyContactsSelected(CollectionsKt.listOf(invite));
                }
            }
        }
    }

    /**
     * Only the first row is read: display_name becomes the name and data1 the value, with kind 3.
     * The method returns null for a null cursor or an empty result, and null column values are
     * passed through unchanged.
     */
    private GInvite processPhoneContactPickerResultUri(Uri resultUri, Context context) {
        String[] projection = {"display_name", "data1"};
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = contentResolver.query(resultUri, projection, null, null, null);
        if (cursor != null) {
            GInvite invite = null;
            try {
                if (cursor.moveToFirst()) {
                    invite = BrirotoFactory.createInvite(3, cursor.getString(0), cursor.getString(1));
                }
            } catch (Throwable th2) {
                try {
                    throw th2;
                } finally {
                    CloseableKt.closeFinally(cursor, th2);
                }
            }
            cursor.close();
            return invite;
        }
        return null;
    }

    private void notifyContactsSelected(List<? extends GInvite> params) {
        // The field is checked directly, not through getListener, so an unset listener silently
        // drops the result instead of throwing.
        ContactPickerButtonListener contactPickerButtonListener = this.listener;
        if (contactPickerButtonListener != null) {
            getListener().onContactsSelected(params);
        }
    }

    public final void launchContactPicker() {
        // ALLOW_MULTIPLE lets the user pick several contacts at once. The requested data fields
        // follow the flags: with both true the list holds the email and phone mimetypes, with only
        // showPhone it holds the phone mimetype alone, and with both false it is empty.
        Intent intent = new Intent("android.provider.action.PICK_CONTACTS");
        intent.putExtra("android.intent.extra.ALLOW_MULTIPLE", true);
        ArrayList<String> projection = new ArrayList<>();
        if (this.showEmail) {
            projection.add("vnd.android.cursor.item/email_v2");
        }
        if (this.showPhone) {
            projection.add("vnd.android.cursor.item/phone_v2");
        }
        intent.putStringArrayListExtra("android.provider.extra.PICK_CONTACTS_REQUESTED_DATA_FIELDS", projection);
        // Registered again at each launch: the keys are shared by every instance, so this view
        // gets the result even after another one registered or, when detached, unregistered them.
        this._contactPickerLauncher = this.registry.register("contact_picker_key", new ActivityResultContracts.StartActivityForResult(), new PickerResultCallback(this, 0));
        this._contactPickerLauncher.launch(intent, null);
    }

    public final void launchEmailPicker() {
        // PICK on Email.CONTENT_URI returns a URI for one email data row, which
        // processEmailContactPickerResultUri then reads.
        Intent intent = new Intent("android.intent.action.PICK", ContactsContract.CommonDataKinds.Email.CONTENT_URI);
        this._emailContactPickerLauncher = this.registry.register("email_picker_key", new ActivityResultContracts.StartActivityForResult(), new PickerResultCallback(this, 2));
        this._emailContactPickerLauncher.launch(intent, null);
    }

    public final void launchPhonePicker() {
        // PICK on Phone.CONTENT_URI returns a URI for one phone data row, which
        // processPhoneContactPickerResultUri then reads.
        Intent intent = new Intent("android.intent.action.PICK", ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
        this._phoneContactPickerLauncher = this.registry.register("phone_picker_key", new ActivityResultContracts.StartActivityForResult(), new PickerResultCallback(this, 1));
        this._phoneContactPickerLauncher.launch(intent, null);
    }

    public final boolean getShowEmail() {
        return this.showEmail;
    }

    public final void setShowEmail(boolean showEmail) {
        this.showEmail = showEmail;
    }

    public final boolean getShowPhone() {
        return this.showPhone;
    }

    public final void setShowPhone(boolean showPhone) {
        this.showPhone = showPhone;
    }

    public final ContactPickerButtonListener getListener() {
        ContactPickerButtonListener contactPickerButtonListener = this.listener;
        if (contactPickerButtonListener != null) {
            return contactPickerButtonListener;
        }
        // Reading the listener before setListener throws UninitializedPropertyAccessException.
        Intrinsics.throwUninitializedPropertyAccessException("listener");
        throw null;
    }

    public final void setListener(ContactPickerButtonListener contactPickerButtonListener) {
        this.listener = contactPickerButtonListener;
    }

    public ContactPickerButtons(Context context) {
        // Mask 2 marks attrs as not supplied, so this constructor ends up calling the two-argument
        // one with null attrs.
        this(context, null, 2, null);
    }

    public ContactPickerButtons(Context context, AttributeSet attrs, int mask, DefaultConstructorMarker marker) {
        // Bit 2 of mask replaces attrs with null. For example, mask 2 gives null, and mask 0
        // passes attrs through unchanged.
        this(context, (mask & 2) != 0 ? null : attrs);
    }
}
