/*
 * Builds a Compose screen that asks the user to re-enter the email address of a linked account,
 * and tracks whether the linked accounts manager can confirm it. onCreateView hosts a ComposeView.
 * composeScreen creates four shared states (email text, error text, verifying flag, success flag)
 * and hands them to the scaffold, form, callbacks and account-event listener, which read and write
 * them directly. Submitting calls checkAddress and sets the verifying flag. Later manager events
 * end verification with either success or an error message. setAccount must run before the form
 * first composes, because the form reads the account's display name through getAccount, which
 * throws while it is unset.
 */
package com.briroto.android.briroto;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.compose.ui.platform.ComposeView;

import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GLinkedAccount;
import com.briroto.android.api.GLinkedAccountsManager;
import com.briroto.android.api.BrirotoConstants;

import java.util.Objects;

import androidx.compose.foundation.ScrollKt;
import androidx.compose.foundation.ScrollState;
import androidx.compose.foundation.layout.Arrangement;
import androidx.compose.foundation.layout.ColumnKt;
import androidx.compose.foundation.layout.PaddingValues;
import androidx.compose.foundation.layout.RowScope;
import androidx.compose.foundation.text.KeyboardOptions;
import androidx.compose.material3.ButtonColors;
import androidx.compose.material3.ButtonDefaults;
import androidx.compose.material3.ButtonKt;
import androidx.compose.material3.ColorScheme;
import androidx.compose.material3.ColorSchemeKt;
import androidx.compose.material3.MaterialThemeKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.CompositionLocal;
import androidx.compose.runtime.CompositionLocalMap;
import androidx.compose.runtime.DisposableEffectResult;
import androidx.compose.runtime.DisposableEffectScope;
import androidx.compose.runtime.EffectsKt;
import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.SnapshotStateKt;
import androidx.compose.runtime.internal.ComposableLambdaKt;
import androidx.compose.runtime.saveable.RememberSaveableKt;
import androidx.compose.ui.Alignment;
import androidx.compose.ui.ComposedModifierKt;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.graphics.RectangleShapeKt;
import androidx.compose.ui.graphics.Shape;
import androidx.compose.ui.layout.MeasurePolicy;
import androidx.compose.ui.node.ComposeUiNode;
import androidx.compose.ui.platform.ViewCompositionStrategy;
import androidx.compose.ui.res.ColorResources_androidKt;
import androidx.compose.ui.text.font.FontWeight;
import androidx.compose.ui.unit.TextUnitKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import unnamed.ColorSchemes;
import unnamed.Backgrounds;
import unnamed.ProgressIndicators;
import unnamed.OutlinedTextFields;
import unnamed.KeyboardTypes;
import unnamed.NodeUpdater;
import unnamed.SizeModifiers;
import unnamed.SpacedArrangement;
import unnamed.EmailFormContent;
import unnamed.TextHelper;
import unnamed.ThemeContent;
import unnamed.Scaffolds;
import unnamed.LayoutModifiers;
import unnamed.PaddingHelper;
import unnamed.ButtonColorFactory;

/**
 * The fragment is built with no arguments, so the caller has to set account on the new instance
 * before its view is shown.
 */
public final class FragmentFixHashedAccount extends GFragment {
    /**
     * Companion.newInstance only calls the no-argument constructor and sets no account.
     */
    public static final Companion Companion = new Companion(null);
    public static final int $stable = 8;
    /**
     * Stays null until setAccount is called; getAccount throws instead of returning null.
     */
    public GLinkedAccount account;

    /**
     * Forwards to setEmailTextLambda, which throws NullPointerException if text is null before it
     * stores anything.
     */
    public static Unit onEmailChanged(MutableState emailState, String text) {
        return setEmailTextLambda(emailState, text);
    }

    public static final FragmentFixHashedAccount newInstance() {
        return Companion.newInstance();
    }

    /**
     * Each call returns a new state that starts as the empty string and uses structural equality,
     * so setting an equal string does not trigger recomposition.
     */
    public static MutableState createEmailState() {
        return createEmailStateDefault();
    }

    /**
     * Root composable of the screen. When the low two bits of changed equal 2, the arguments are
     * reported unchanged, and the composer may skip the whole body. For example, changed = 2 gives
     * shouldRender false, while changed = 0 or 1 forces execution.
     */
    private static final Unit composeScreen(FragmentFixHashedAccount fragment, Composer composer, int changed) {
        boolean shouldRender = (changed & 3) != 2;
        int skipFlags = changed & 1;
        Composer active = composer;
        boolean execute = active.shouldExecute(shouldRender, skipFlags);
        Unit unit = Unit.INSTANCE;
        if (execute) {
            // An empty inputs array means the saveable email state is never reset by key changes.
            // It is only restored from saved instance state or created fresh by the remembered
            // factory.
            Object[] emailInputs = new Object[0];
            Object emailFactory = active.rememberedValue();
            Object empty = Composer.Companion.getEmpty();
            if (emailFactory == empty) {
                emailFactory = new InitialStateSupplier(0);
                active.updateRememberedValue(emailFactory);
            }
            MutableState emailState = (MutableState) RememberSaveableKt.rememberSaveable(emailInputs,
                    (Function0) emailFactory, active, 0);
            Object[] errorInputs = new Object[0];
            Object errorFactory = active.rememberedValue();
            if (errorFactory == empty) {
                errorFactory = new InitialStateSupplier(1);
                active.updateRememberedValue(errorFactory);
            }
            MutableState errorState = (MutableState) RememberSaveableKt.rememberSaveable(errorInputs,
                    (Function0) errorFactory, active, 0);
            // Verifying and success use plain remember rather than rememberSaveable, so after the
            // activity is recreated they fall back to false while email and error text are
            // restored.
            Object verifying = active.rememberedValue();
            if (verifying == empty) {
                verifying = SnapshotStateKt.mutableStateOf(Boolean.FALSE, SnapshotStateKt.structuralEqualityPolicy());
                active.updateRememberedValue(verifying);
            }
            MutableState verifyingState = (MutableState) verifying;
            Object success = active.rememberedValue();
            if (success == empty) {
                success = SnapshotStateKt.mutableStateOf(Boolean.FALSE, SnapshotStateKt.structuralEqualityPolicy());
                active.updateRememberedValue(success);
            }
            MutableState verificationSuccess = (MutableState) success;
            // Bitwise | makes both changed checks run on every pass, so the composer's slot
            // positions stay aligned. The effect callback is rebuilt when the error state or the
            // fragment instance differs.
            boolean effectChanged = active.changed(errorState) | active.changedInstance(fragment);
            Object effect = active.rememberedValue();
            if (effectChanged || effect == empty) {
                HashedAccountCallback accountEffect = new HashedAccountCallback(fragment, verifyingState, verificationSuccess,
                        errorState, 0);
                active.updateRememberedValue(accountEffect);
                effect = accountEffect;
            }
            // Keyed on the constant Unit, so the effect starts once when the screen enters
            // composition and is disposed when it leaves. A rebuilt callback alone does not
            // restart it.
            EffectsKt.DisposableEffect(unit, (Function1) effect, active, 6);
            MaterialThemeKt.MaterialTheme(null, null, null, (Function2) ComposableLambdaKt.rememberComposableLambda(-1086817358, true,
                    new ThemeContent(fragment, emailState, errorState, verifyingState, verificationSuccess, 1), active, 54),
                    active, 3072, 7);
            return unit;
        }
        // Nothing changed and skipping is allowed, so the composer reuses the previous output of
        // this group.
        active.skipToGroupEnd();
        return unit;
    }

    private static final MutableState createEmailStateDefault() {
        return SnapshotStateKt.mutableStateOf("", SnapshotStateKt.structuralEqualityPolicy());
    }

    private static final String getEmailText(MutableState emailState) {
        return (String) emailState.getValue();
    }

    /**
     * Unboxes the stored Boolean. The state is created with Boolean.FALSE, so it never holds null
     * unless something else writes it.
     */
    private static final boolean isSubmitSuccess(MutableState verificationSuccess) {
        return (Boolean) verificationSuccess.getValue();
    }

    private static final void setSubmitSuccess(MutableState verificationSuccess, boolean value) {
        verificationSuccess.setValue(value);
    }

    // Listens to the linked accounts manager while the screen is shown.
    private static final DisposableEffectResult observeLinkedAccounts(FragmentFixHashedAccount fragment,
            MutableState verifyingState, MutableState verificationSuccess, MutableState errorState,
            DisposableEffectScope scope) {
        // Throws NullPointerException on a null scope before any listener is registered.
        scope.getClass();
        GLinkedAccountsManager linkedAccountsManager = G.get().getBriroto().getLinkedAccountsManager();
        // The listener captures the fragment and the three states it writes. listenerId, briroto
        // and param are passed through, but onAccountEvent does not use them.
        GEventListener listener = (briroto, listenerId, events, param) -> onAccountEvent(fragment, verifyingState,
                verificationSuccess, errorState, briroto, listenerId, events, param);
        linkedAccountsManager.addListener(listener);
        // The disposable holds this exact listener instance, so disposal removes what was added
        // here. Building a second lambda for removal would leave this one registered.
        return new LinkedAccountsListenerDisposable(linkedAccountsManager,
                listener);
    }

    /**
     * Tests two independent bits of events. A single call with events = 0x300 runs both branches:
     * verifying becomes false, success becomes true and the error text is also set. Events with
     * neither bit set change nothing.
     */
    private static final void onAccountEvent(FragmentFixHashedAccount fragment, MutableState verifyingState,
            MutableState verificationSuccess, MutableState errorState, GBriroto briroto, int listenerId,
            int events, Object param) {
        // Address confirmed
        if ((events & 0x100) != 0) {
            // Ends verification before marking success, so the form hides the progress indicator
            // and the submit button and shows the success section.
            setVerifying(verifyingState, false);
            setSubmitSuccess(verificationSuccess, true);
        }
        // Address could not be confirmed
        if ((events & 0x200) != 0) {
            // Clears verifying so the submit button appears again and the user can retry after
            // reading the error.
            setVerifying(verifyingState, false);
            String string = fragment.getString(R.string.unable_to_confirm);
            string.getClass();
            setErrorText(errorState, string);
        }
    }

    /**
     * Wraps the form in a scaffold whose content lambda receives the scaffold's padding values;
     * uses the same skip rule as composeScreen.
     */
    private static final Unit composeContent(FragmentFixHashedAccount fragment, MutableState emailState,
            MutableState errorState, MutableState verifyingState, MutableState verificationSuccess,
            Composer composer, int changed) {
        boolean shouldRender = (changed & 3) != 2;
        int skipFlags = changed & 1;
        Composer active = composer;
        if (active.shouldExecute(shouldRender, skipFlags)) {
            Scaffolds.scaffold(null, null, null, null, null, 0, 0L, 0L, null,
                    (Function3) ComposableLambdaKt.rememberComposableLambda(1449663361, true,
                            new EmailFormContent(fragment, emailState, errorState, verifyingState, verificationSuccess),
                            active, 54),
                    active, 805306368);
        } else {
            active.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }

    /**
     * Lays out one scrolling column: two instruction texts, the email field, then either a
     * progress indicator, the submit button or the success text and done button, chosen from the
     * verifying and success flags.
     */
    private static final Unit composeEmailForm(FragmentFixHashedAccount fragment, MutableState emailState,
            MutableState errorState, MutableState verifyingState, MutableState verificationSuccess,
            PaddingValues padding, Composer composer, int changed) {
        // Throws NullPointerException if the scaffold passes null padding.
        padding.getClass();
        // Uses the 0x11 mask for this lambda's parameter layout; the body can be skipped only when
        // the masked bits equal 16.
        boolean shouldRender = (changed & 0x11) != 16;
        int skipFlags = changed & 1;
        Composer active = composer;
        if (active.shouldExecute(shouldRender, skipFlags)) {
            // Starts scrolled to the top. The remembered scroll state keeps the position across
            // recompositions.
            ScrollState scrollPosition = ScrollKt.rememberScrollState(0, active, 0, 1);
            Alignment.Horizontal horizontalAlignment = Alignment.Companion.getCenterHorizontally();
            Arrangement.HorizontalOrVertical arrangement = SpacedArrangement.spacedBy(12.0F);
            long backgroundColor = ThemeHelperKt.colorAttribute(R.attr.backgroundPrimaryColor, active, 0);
            Shape rectangle = RectangleShapeKt.getRectangleShape();
            Modifier.Companion modifier = Modifier.Companion;
            // Modifier order matters: background and fill-max-size come first, then vertical
            // scroll, then 24 dp padding on both axes. The padding is inside the scroll, so it
            // scrolls with the content.
            Modifier columnModifier = LayoutModifiers.paddingSymmetric(ScrollKt.verticalScroll(
                    Backgrounds.background(modifier, backgroundColor, rectangle).then(SizeModifiers.FILL_MAX_SIZE),
                    scrollPosition, true, null, false), 24.0F, 24.0F);
            // The column's children are spaced 12 dp apart and centred horizontally.
            MeasurePolicy measurePolicy = ColumnKt.columnMeasurePolicy(arrangement, horizontalAlignment, active, 54);
            int keyHash = Long.hashCode(active.getCompositeKeyHashCode());
            CompositionLocalMap localMap = active.getCurrentCompositionLocalMap();
            Modifier materialized = ComposedModifierKt.materializeModifier(active, columnModifier);
            ComposeUiNode.Companion.getClass();
            Function0<ComposeUiNode> factory = ComposeUiNode.Companion.getConstructor();
            // Emits the column layout node by hand. A new node is created on first insertion and
            // reused afterwards, its measure policy, composition locals, key hash and modifier are
            // set, and it must be closed by the endNode at the end of this branch.
            active.startReusableNode();
            if (active.getInserting()) {
                active.createNode(factory);
            } else {
                active.useNode();
            }
            NodeUpdater.set(active, ComposeUiNode.Companion.getSetMeasurePolicy(), measurePolicy);
            NodeUpdater.set(active, ComposeUiNode.Companion.getSetResolvedCompositionLocals(), localMap);
            Integer keyHashValue = keyHash;
            NodeUpdater.set(active, ComposeUiNode.Companion.getSetCompositeKeyHash(), keyHashValue);
            NodeUpdater.reconcile(active, ComposeUiNode.Companion.getApplyOnDeactivatedNodeAssertion());
            NodeUpdater.set(active, ComposeUiNode.Companion.getSetModifier(), materialized);
            // Calls getAccount, so composing the form without a set account throws here.
            String currentEmailText = fragment.getString(R.string.current_email_1s,
                    fragment.getAccount().getDisplayName());
            currentEmailText.getClass();
            long textColor = ThemeHelperKt.colorAttribute(R.attr.primaryTextColor, active, 0);
            long lineHeight = TextUnitKt.getSp(18);
            // Intro texts are drawn at 16 sp with an 18 sp line height in the theme's primary text
            // colour.
            TextHelper.text(currentEmailText, null, textColor, TextUnitKt.getSp(16), null, 0L, null, null, lineHeight, 0, false, 0,
                    0, null, active, 3072, 6, 130034);
            String reenterText = fragment.getString(R.string.please_reenter_email);
            reenterText.getClass();
            long textColor2 = ThemeHelperKt.colorAttribute(R.attr.primaryTextColor, active, 0);
            long lineHeight2 = TextUnitKt.getSp(18);
            TextHelper.text(reenterText, null, textColor2, TextUnitKt.getSp(16), null, 0L, null, null, lineHeight2, 0, false,
                    0, 0, null, active, 3072, 6, 130034);
            String emailValue = getEmailText(emailState);
            KeyboardOptions keyboardOptions = KeyboardTypes.options(6, 123);
            Modifier fillWidth = SizeModifiers.FILL_MAX_WIDTH;
            // The value-change callback is rebuilt only when the email state object differs, so
            // typing does not create a new callback on each keystroke.
            boolean emailChanged = active.changed(emailState);
            Object onValueChange = active.rememberedValue();
            Object empty = Composer.Companion.getEmpty();
            if (emailChanged || onValueChange == empty) {
                onValueChange = new EventRegistrationFunction(0, emailState);
                active.updateRememberedValue(onValueChange);
            }
            // The label lambda shows the email hint and the supporting-text lambda shows the
            // current error, if any, below the field.
            OutlinedTextFields.outlinedTextField(emailValue, (Function1) onValueChange, fillWidth, false, false, null,
                    (Function2) ComposableLambdaKt.rememberComposableLambda(-285301137, true, new FixHashedAccountComposable(fragment, 1), active, 54), null,
                    (Function2) ComposableLambdaKt.rememberComposableLambda(-302775422, true, new ComposeInvoker(5, errorState), active, 54), null, keyboardOptions,
                    null, 0, 0, null, null, active, 1573248, 196992, 8351672);
            // While verifying is true, a 64 dp circular indicator is shown in the theme's primary
            // colour over surfaceVariant.
            if (isVerifying(verifyingState)) {
                // Each branch opens a replace group with its own key, so switching branches
                // replaces only that region of the composition.
                active.startReplaceGroup(1224084649);
                Modifier indicatorModifier = SizeModifiers.size(modifier, 64.0F);
                CompositionLocal colorsLocal = ColorSchemeKt.getLocalColorScheme();
                ProgressIndicators.circularProgressIndicator(indicatorModifier, ColorSchemes.primary((ColorScheme) active.consume(colorsLocal)), 0.0F,
                        ColorSchemes.surfaceVariant((ColorScheme) active.consume(colorsLocal)), 0, active, 6);
                active.endReplaceGroup();
            } else {
                active.startReplaceGroup(1224436375);
                active.endReplaceGroup();
            }
            // Non-short-circuit & reads both states on every pass. The submit button shows only
            // when verifying and success are both false.
            if (!isVerifying(verifyingState) & !isSubmitSuccess(verificationSuccess)) {
                active.startReplaceGroup(1224581207);
                Modifier buttonModifier = PaddingHelper.paddingWithDefaults(modifier, 0.0F, 16.0F, 0.0F, 0.0F, 13);
                // An empty email disables the button, so checkAddress is not reached with an empty
                // string through this button.
                boolean hasEmail = getEmailText(emailState).length() > 0;
                ButtonDefaults buttonDefaults = ButtonDefaults.INSTANCE;
                ButtonColors colors = ButtonColorFactory.buttonColors(
                        ColorResources_androidKt.colorResource(R.color.map_branding_primary, active, 0), 0L, active, 14);
                // The submit callback is rebuilt whenever the error state, email state or fragment
                // differs, so it always uses the current state objects.
                boolean submitChanged = active.changed(errorState) | active.changed(emailState)
                        | active.changedInstance(fragment);
                Object onSubmit = active.rememberedValue();
                if (submitChanged || onSubmit == empty) {
                    ThreeStateAction submitAction = new ThreeStateAction(fragment, errorState, emailState,
                            verifyingState, 1);
                    active.updateRememberedValue(submitAction);
                    onSubmit = submitAction;
                }
                ButtonKt.Button((Function0) onSubmit, buttonModifier, hasEmail, null, colors, null, null, null, null,
                        (Function3) ComposableLambdaKt.rememberComposableLambda(-1321686711, true, new FixHashedAccountLambda(fragment, 0), active, 54), active,
                        805306416, 488);
                active.endReplaceGroup();
            } else {
                active.startReplaceGroup(1226117815);
                active.endReplaceGroup();
            }
            // After success, a confirmation text and a done button replace the submit button.
            if (isSubmitSuccess(verificationSuccess)) {
                active.startReplaceGroup(1226202755);
                String successText = fragment.getString(R.string.send_progress_status_success);
                successText.getClass();
                long textColor3 = ThemeHelperKt.colorAttribute(R.attr.primaryTextColor, active, 0);
                long lineHeight3 = TextUnitKt.getSp(18);
                TextHelper.text(successText, null, textColor3, TextUnitKt.getSp(16), null, 0L, null, null, lineHeight3, 0,
                        false, 0, 0, null, active, 3072, 6, 130034);
                Modifier doneModifier = PaddingHelper.paddingWithDefaults(modifier, 0.0F, 16.0F, 0.0F, 0.0F, 13);
                ButtonDefaults doneDefaults = ButtonDefaults.INSTANCE;
                ButtonColors colors3 = ButtonColorFactory.buttonColors(
                        ColorResources_androidKt.colorResource(R.color.map_branding_primary, active, 0), 0L, active, 14);
                boolean fragmentChanged = active.changedInstance(fragment);
                Object onDone = active.rememberedValue();
                // The done callback depends only on the fragment instance, so it is rebuilt only
                // when the fragment changes.
                if (fragmentChanged || onDone == empty) {
                    onDone = new ButtonAction(1, fragment);
                    active.updateRememberedValue(onDone);
                }
                ButtonKt.Button((Function0) onDone, doneModifier, false, null, colors3, null, null, null, null,
                        (Function3) ComposableLambdaKt.rememberComposableLambda(1230223144, true, new FixHashedAccountLambda(fragment, 1), active, 54), active,
                        805306416, 492);
                active.endReplaceGroup();
            } else {
                active.startReplaceGroup(1227390551);
                active.endReplaceGroup();
            }
            // Closes the layout node opened by startReusableNode above. It must stay after every
            // child emission.
            active.endNode();
        } else {
            active.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }

    /**
     * Throws NullPointerException on null text, so a null value never reaches the email state.
     */
    private static final Unit setEmailTextLambda(MutableState emailState, String str) {
        str.getClass();
        setEmailText(emailState, str);
        return Unit.INSTANCE;
    }

    private static final Unit emailHintLabel(FragmentFixHashedAccount fragment, Composer composer, int changed) {
        boolean shouldRender = (changed & 3) != 2;
        int skipFlags = changed & 1;
        Composer active = composer;
        if (active.shouldExecute(shouldRender, skipFlags)) {
            String string = fragment.getString(R.string.enter_your_email);
            string.getClass();
            // Drawn with all style defaults, so it takes its colour and size from the text field's
            // label styling.
            TextHelper.text(string, null, 0L, 0L, null, 0L, null, null, 0L, 0, false, 0, 0, null, active, 0, 0, 131070);
        } else {
            active.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }

    /**
     * Draws the error text in the theme's error colour only when it is non-empty. The empty string
     * clears the message without leaving an empty text element.
     */
    private static final Unit composeErrorText(MutableState errorState, Composer composer, int changed) {
        boolean shouldRender = (changed & 3) != 2;
        int skipFlags = changed & 1;
        Composer active = composer;
        if (active.shouldExecute(shouldRender, skipFlags)) {
            if (getErrorText(errorState).length() > 0) {
                active.startReplaceGroup(-551198196);
                TextHelper.text(getErrorText(errorState), null,
                        ColorSchemes.error((ColorScheme) active.consume(ColorSchemeKt.getLocalColorScheme())), 0L, null, 0L, null, null,
                        0L, 0, false, 0, 0, null, active, 0, 0, 131066);
                active.endReplaceGroup();
            } else {
                active.startReplaceGroup(-550932960);
                active.endReplaceGroup();
            }
        } else {
            active.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }

    private static final Unit verifyEmailAddress(FragmentFixHashedAccount fragment, MutableState errorState,
            MutableState emailState, MutableState verifyingState) {
        // Clears any earlier message first, so a resubmission never shows a stale error while a
        // new check runs.
        setErrorText(errorState, "");
        // Sends the typed text unchanged, without trimming, as an email-type address. A true
        // result means the check was started, and its outcome arrives later as an account event.
        if (G.get().getBriroto().getLinkedAccountsManager()
                .checkAddress(BrirotoConstants.LINKED_ACCOUNT_TYPE_EMAIL(), getEmailText(emailState))) {
            // Setting verifying hides the submit button and shows the progress indicator until
            // onAccountEvent clears the flag.
            setVerifying(verifyingState, true);
        } else {
            // A false result fails immediately, with the same message used for a
            // failed-confirmation event.
            String errorText = fragment.getString(R.string.unable_to_confirm);
            errorText.getClass();
            setErrorText(errorState, errorText);
        }
        return Unit.INSTANCE;
    }

    private static final Unit composeSubmitButton(FragmentFixHashedAccount fragment, RowScope scope,
            Composer composer, int changed) {
        scope.getClass();
        boolean shouldRender = (changed & 0x11) != 16;
        int skipFlags = changed & 1;
        Composer active = composer;
        if (active.shouldExecute(shouldRender, skipFlags)) {
            String string = fragment.getString(R.string.submit);
            string.getClass();
            FontWeight weight = FontWeight.Companion.getBold();
            // Button label is bold at 18 sp. The same styling is used for the done label below.
            TextHelper.text(string, null, 0L, TextUnitKt.getSp(18), weight, 0L, null, 3, 0L, 0, false, 0,
                    0, null, active, 199680, 0, 130518);
        } else {
            active.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }

    private static final Unit closeScreen(FragmentFixHashedAccount fragment) {
        // Removing the fragment ends its view lifecycle, which disposes the composition and,
        // through the disposable effect, unregisters the account listener.
        fragment.popFragment();
        return Unit.INSTANCE;
    }

    private static final Unit composeDoneButton(FragmentFixHashedAccount fragment, RowScope scope,
            Composer composer, int changed) {
        scope.getClass();
        boolean shouldRender = (changed & 0x11) != 16;
        int skipFlags = changed & 1;
        Composer active = composer;
        if (active.shouldExecute(shouldRender, skipFlags)) {
            String string = fragment.getString(R.string.done);
            string.getClass();
            FontWeight weight = FontWeight.Companion.getBold();
            TextHelper.text(string, null, 0L, TextUnitKt.getSp(18), weight, 0L, null, 3, 0L, 0, false, 0,
                    0, null, active, 199680, 0, 130518);
        } else {
            active.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }

    private static final void setEmailText(MutableState emailState, String value) {
        emailState.setValue(value);
    }

    private static final MutableState createErrorStateDefault() {
        return SnapshotStateKt.mutableStateOf("", SnapshotStateKt.structuralEqualityPolicy());
    }

    private static final String getErrorText(MutableState errorState) {
        return (String) errorState.getValue();
    }

    private static final void setErrorText(MutableState errorState, String value) {
        errorState.setValue(value);
    }

    private static final boolean isVerifying(MutableState verifyingState) {
        return (Boolean) verifyingState.getValue();
    }

    private static final void setVerifying(MutableState verifyingState, boolean value) {
        verifyingState.setValue(value);
    }

    /**
     * This and the public static methods that follow only forward to the private implementations
     * with the same arguments.
     */
    public static MutableState createErrorState() {
        return createErrorStateDefault();
    }

    public static Unit doneButtonContent(FragmentFixHashedAccount fragment, RowScope scope, Composer composer,
            int changed) {
        return composeDoneButton(fragment, scope, composer, changed);
    }

    public static Unit closeAction(FragmentFixHashedAccount fragment) {
        return closeScreen(fragment);
    }

    public static Unit submitAction(FragmentFixHashedAccount fragment, MutableState errorState,
            MutableState emailState, MutableState verifyingState) {
        return verifyEmailAddress(fragment, errorState, emailState, verifyingState);
    }

    public static Unit surfaceContent(FragmentFixHashedAccount fragment, MutableState emailState,
            MutableState errorState, MutableState verifyingState, MutableState verificationSuccess,
            Composer composer, int changed) {
        return composeContent(fragment, emailState, errorState, verifyingState, verificationSuccess, composer, changed);
    }

    public static Unit errorTextContent(MutableState errorState, Composer composer, int changed) {
        return composeErrorText(errorState, composer, changed);
    }

    public static Unit emailFormContent(FragmentFixHashedAccount fragment, MutableState emailState,
            MutableState errorState, MutableState verifyingState, MutableState verificationSuccess,
            PaddingValues padding, Composer composer, int changed) {
        return composeEmailForm(fragment, emailState, errorState, verifyingState, verificationSuccess, padding,
                composer, changed);
    }

    public static DisposableEffectResult accountListenerEffect(FragmentFixHashedAccount fragment,
            MutableState verifyingState, MutableState verificationSuccess, MutableState errorState,
            DisposableEffectScope scope) {
        return observeLinkedAccounts(fragment, verifyingState, verificationSuccess, errorState, scope);
    }

    public static Unit screenContent(FragmentFixHashedAccount fragment, Composer composer, int changed) {
        return composeScreen(fragment, composer, changed);
    }

    public static Unit emailHintContent(FragmentFixHashedAccount fragment, Composer composer, int changed) {
        return emailHintLabel(fragment, composer, changed);
    }

    public static Unit submitButtonContent(FragmentFixHashedAccount fragment, RowScope scope, Composer composer,
            int changed) {
        return composeSubmitButton(fragment, scope, composer, changed);
    }

    /**
     * If account is unset, the helper throws UninitializedPropertyAccessException, so the throw
     * null after it is never reached.
     */
    public final GLinkedAccount getAccount() {
        GLinkedAccount gLinkedAccount = this.account;
        if (gLinkedAccount != null) {
            return gLinkedAccount;
        }
        Intrinsics.throwUninitializedPropertyAccessException("account");
        throw null;
    }

    @Override // com.briroto.android.briroto.GFragment
    public String getTitle() {
        // The title reuses the email hint string shown as the field label.
        String string = getString(R.string.enter_your_email);
        string.getClass();
        return string;
    }

    @Override // com.briroto.android.briroto.GFragment, androidx.fragment.app.Fragment
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        inflater.getClass();
        // requireContext throws if the fragment is not attached, so the view can only be created
        // while attached.
        ComposeView view = new ComposeView(Objects.requireNonNull(requireContext()));
        // The composition is disposed when the view tree's lifecycle is destroyed rather than when
        // the view is detached. Disposable effects such as the account listener therefore clean up
        // at that point.
        view.setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed.INSTANCE);
        FixHashedAccountComposable content = new FixHashedAccountComposable(this, 0);
        view.setContent((Function2) ComposableLambdaKt.composableLambdaInstance(-1318648570, true, content));
        return view;
    }

    public final void setAccount(GLinkedAccount gLinkedAccount) {
        // Rejects null with NullPointerException, so getAccount can only fail when setAccount was
        // never called.
        gLinkedAccount.getClass();
        this.account = gLinkedAccount;
    }

    @Override // com.briroto.android.briroto.GFragment
    public boolean shouldShowUpButton() {
        return true;
    }

    /**
     * newInstance is exposed both here and as a static method on the fragment. Both return an
     * instance with no account set.
     */
    public static final class Companion {
        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        public final FragmentFixHashedAccount newInstance() {
            return new FragmentFixHashedAccount();
        }

        private Companion() {
        }
    }
}
