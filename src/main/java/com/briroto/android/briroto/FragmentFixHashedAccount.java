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

import unnamed.ActiveComposer;
import unnamed.Alignments;
import unnamed.AppTheme;
import unnamed.ArrangementSpaced;
import unnamed.Background;
import unnamed.BasicShapes;
import unnamed.BoxScope;
import unnamed.Button;
import unnamed.ButtonColors;
import unnamed.ButtonElevation;
import unnamed.ButtonStyles;
import unnamed.ColorResources;
import unnamed.Column;
import unnamed.ComposableLambda;
import unnamed.ComposeNode;
import unnamed.ComposeNodeFactory;
import unnamed.ComposeNodeStatic;
import unnamed.ComposeUtils;
import unnamed.Composer;
import unnamed.CompositionLocal;
import unnamed.CompositionLocalMap;
import unnamed.CompositionStrategy;
import unnamed.DefaultConstructorMarker;
import unnamed.DisposableEffectResult;
import unnamed.Divider;
import unnamed.EffectScope;
import unnamed.Effects;
import unnamed.EmptyMarker;
import unnamed.EmptySlot;
import unnamed.FieldParameters;
import unnamed.FillModifier;
import unnamed.Function0;
import unnamed.Function1;
import unnamed.HorizontalAlignment;
import unnamed.KeyboardOptions;
import unnamed.LambdaCache;
import unnamed.LocalThemeColors;
import unnamed.MeasurePolicy;
import unnamed.ModifierCompanion;
import unnamed.ModifierValue;
import unnamed.MutableBoolState;
import unnamed.OutlineShape;
import unnamed.Padding;
import unnamed.Saveables;
import unnamed.ScaffoldScope;
import unnamed.ScrollPosition;
import unnamed.SizeModifiers;
import unnamed.SpacingAlignment;
import unnamed.Surface;
import unnamed.SurfaceContent;
import unnamed.Text;
import unnamed.TextAlignment;
import unnamed.TextUnits;
import unnamed.TextWeight;
import unnamed.ThemeColors;
import unnamed.ThemeContent;
import unnamed.UnitValue;
import unnamed.Updater;

/**
 * Compose screen that asks the user to re-enter the email of a linked account and confirms it
 * through the linked accounts manager. Call setAccount before the view is composed, because
 * getAccount throws while the account is unset.
 */
public final class FragmentFixHashedAccount extends GFragment {
    public static final Companion Companion = new Companion(null);
    public static final int $stable = 8;
    public GLinkedAccount account;

    public static UnitValue onEmailChanged(MutableBoolState emailState, String text) {
        return setEmailTextLambda(emailState, text);
    }

    public static final FragmentFixHashedAccount newInstance() {
        return Companion.newInstance();
    }

    public static MutableBoolState createEmailState() {
        return createEmailStateDefault();
    }

    /**
     * Root composable. It holds four pieces of screen state and registers the account listener,
     * then draws everything inside the app theme.
     */
    private static final UnitValue composeScreen(FragmentFixHashedAccount fragment, Composer composer, int changed) {
        // If the low two bits of changed equal 2, nothing changed and the body may be skipped. Any
        // other value forces it to run.
        boolean shouldRender = (changed & 3) != 2;
        int skipFlags = changed & 1;
        ActiveComposer active = (ActiveComposer) composer;
        boolean execute = active.shouldExecute(skipFlags, shouldRender);
        UnitValue unit = UnitValue.INSTANCE;
        if (execute) {
            // An empty inputs array means the saved email is never reset by an input change. Only
            // the factory supplies the initial value.
            Object[] emailInputs = new Object[0];
            Object emailFactory = active.rememberedValue();
            EmptySlot empty = EmptyMarker.EMPTY;
            if (emailFactory == empty) {
                // The factory is remembered in its own slot, so the same instance is passed on
                // every recomposition.
                emailFactory = new StateFactory(0);
                active.updateRememberedValue(emailFactory);
            }
            MutableBoolState emailState = (MutableBoolState) Saveables.rememberSaveable(emailInputs,
                    (Function0) emailFactory, active);
            Object[] errorInputs = new Object[0];
            Object errorFactory = active.rememberedValue();
            if (errorFactory == empty) {
                errorFactory = new StateFactory(1);
                active.updateRememberedValue(errorFactory);
            }
            MutableBoolState errorState = (MutableBoolState) Saveables.rememberSaveable(errorInputs,
                    (Function0) errorFactory, active);
            // Unlike email and error, the verifying and success flags use plain remember. They are
            // not saved and start false again when saved state is restored.
            Object verifying = active.rememberedValue();
            if (verifying == empty) {
                verifying = androidx.compose.runtime.d.h(Boolean.FALSE);
                active.updateRememberedValue(verifying);
            }
            MutableBoolState verifyingState = (MutableBoolState) verifying;
            Object success = active.rememberedValue();
            if (success == empty) {
                success = androidx.compose.runtime.d.h(Boolean.FALSE);
                active.updateRememberedValue(success);
            }
            MutableBoolState verificationSuccess = (MutableBoolState) success;
            // Uses | rather than || so both changed calls always run. Each one consumes a slot,
            // and skipping one would shift every slot after it.
            boolean effectChanged = active.changed(errorState) | active.changedInstance(fragment);
            Object effect = active.rememberedValue();
            // The effect lambda is rebuilt only when the error state or the fragment instance
            // changes.
            if (effectChanged || effect == empty) {
                AccountEffect accountEffect = new AccountEffect(fragment, verifyingState, verificationSuccess,
                        errorState, 0);
                active.updateRememberedValue(accountEffect);
                effect = accountEffect;
            }
            // The constant unit key means the listener is registered once on entering composition
            // and removed on leaving. A rebuilt lambda does not re-register it.
            Effects.disposableEffect(unit, (Function1) effect, active);
            // The cache key must stay constant so the same content lambda is reused across
            // recompositions.
            AppTheme.compose(null, null, null, LambdaCache.cache(-1086817358,
                    new ThemeContent(fragment, emailState, errorState, verifyingState, verificationSuccess, 1), active),
                    active, 3072, 7);
            return unit;
        }
        active.skipToGroupEnd();
        return unit;
    }

    private static final MutableBoolState createEmailStateDefault() {
        return androidx.compose.runtime.d.h("");
    }

    private static final String getEmailText(MutableBoolState emailState) {
        return (String) emailState.getValue();
    }

    private static final boolean isSubmitSuccess(MutableBoolState verificationSuccess) {
        return (Boolean) verificationSuccess.getValue();
    }

    private static final void setSubmitSuccess(MutableBoolState verificationSuccess, boolean value) {
        verificationSuccess.setValue(value);
    }

    // Listens to the linked accounts manager while the screen is shown.
    private static final DisposableEffectResult observeLinkedAccounts(FragmentFixHashedAccount fragment,
            MutableBoolState verifyingState, MutableBoolState verificationSuccess, MutableBoolState errorState,
            EffectScope scope) {
        scope.getClass();
        GLinkedAccountsManager linkedAccountsManager = G.get().getBriroto().getLinkedAccountsManager();
        GEventListener listener = (briroto, listenerId, events, param) -> onAccountEvent(fragment, verifyingState,
                verificationSuccess, errorState, briroto, listenerId, events, param);
        linkedAccountsManager.addListener(listener);
        return new FragmentFixHashedAccount$onCreateView$lambda$0$0$12$0$$inlined$onDispose$1(linkedAccountsManager,
                listener);
    }

    private static final void onAccountEvent(FragmentFixHashedAccount fragment, MutableBoolState verifyingState,
            MutableBoolState verificationSuccess, MutableBoolState errorState, GBriroto briroto, int listenerId,
            int events, Object param) {
        // Address confirmed
        if ((events & 0x100) != 0) {
            setVerifying(verifyingState, false);
            setSubmitSuccess(verificationSuccess, true);
        }
        // Address could not be confirmed
        if ((events & 0x200) != 0) {
            setVerifying(verifyingState, false);
            String string = fragment.getString(R.string.unable_to_confirm);
            // Throws NullPointerException if the string is null, before any error text is set.
            string.getClass();
            setErrorText(errorState, string);
        }
    }

    private static final UnitValue composeContent(FragmentFixHashedAccount fragment, MutableBoolState emailState,
            MutableBoolState errorState, MutableBoolState verifyingState, MutableBoolState verificationSuccess,
            Composer composer, int changed) {
        boolean shouldRender = (changed & 3) != 2;
        int skipFlags = changed & 1;
        ActiveComposer active = (ActiveComposer) composer;
        if (active.shouldExecute(skipFlags, shouldRender)) {
            Surface.compose(null, null, null, null, null, 0, 0L, 0L, null,
                    LambdaCache.cache(1449663361,
                            new SurfaceContent(fragment, emailState, errorState, verifyingState, verificationSuccess),
                            active),
                    active, 805306368);
        } else {
            active.skipToGroupEnd();
        }
        return UnitValue.INSTANCE;
    }

    /**
     * Scrollable column with the account's current email, the input field, and, depending on
     * state, a progress indicator, the submit button or the done button.
     */
    private static final UnitValue composeEmailForm(FragmentFixHashedAccount fragment, MutableBoolState emailState,
            MutableBoolState errorState, MutableBoolState verifyingState, MutableBoolState verificationSuccess,
            ScaffoldScope padding, Composer composer, int changed) {
        padding.getClass();
        // With this two-parameter layout, the 0x11 bits equal to 16 mean unchanged inputs, so the
        // body may be skipped.
        boolean shouldRender = (changed & 0x11) != 16;
        int skipFlags = changed & 1;
        ActiveComposer active = (ActiveComposer) composer;
        if (active.shouldExecute(skipFlags, shouldRender)) {
            ScrollPosition scrollPosition = ComposeUtils.rememberScrollState(active);
            HorizontalAlignment horizontalAlignment = Alignments.centerHorizontally;
            ArrangementSpaced arrangement = new ArrangementSpaced(12.0F, new SpacingAlignment(3));
            long backgroundColor = ThemeHelperKt.colorAttribute(R.attr.backgroundPrimaryColor, active, 0);
            OutlineShape rectangle = BasicShapes.rectangle;
            ModifierCompanion modifier = ModifierCompanion.INSTANCE;
            // Order matters. Background and fill come first, then vertical scrolling, then 24 of
            // horizontal and vertical padding, so the padding scrolls with the content.
            ModifierValue columnModifier = Padding.symmetric(ComposeUtils.verticalScroll(
                    Background.background(modifier, backgroundColor, rectangle).then(SizeModifiers.fillSize),
                    scrollPosition), 24.0F, 24.0F);
            MeasurePolicy measurePolicy = Column.measurePolicy(arrangement, horizontalAlignment, active, 54);
            int keyHash = Long.hashCode(active.compoundKeyHash);
            CompositionLocalMap localMap = active.currentCompositionLocalMap();
            ModifierValue materialized = ComposeUtils.materializeModifier(active, columnModifier);
            ComposeNodeStatic.Default.getClass();
            ComposeNodeFactory factory = ComposeNode.factory;
            // Opens the column's layout node. When inserting it creates a new node, otherwise it
            // reuses the existing one. The matching close is end(true) at the bottom of this
            // block.
            active.startNode();
            if (active.inserting) {
                active.createNode(factory);
            } else {
                active.useNode();
            }
            Updater.set(active, ComposeNode.setMeasurePolicy, measurePolicy);
            Updater.set(active, ComposeNode.setLocalMap, localMap);
            Integer keyHashValue = keyHash;
            Updater.set(active, ComposeNode.setKeyHash, keyHashValue);
            Updater.init(active, ComposeNode.reuseCheck);
            Updater.set(active, ComposeNode.setModifier, materialized);
            // Throws if no account was set on the fragment.
            String emailString = fragment.getString(R.string.current_email_1s,
                    fragment.getAccount().getDisplayName());
            emailString.getClass();
            long textColor = ThemeHelperKt.colorAttribute(R.attr.primaryTextColor, active, 0);
            long lineHeight = TextUnits.sp(18);
            Text.compose(emailString, null, textColor, TextUnits.sp(16), null, 0L, null, null, lineHeight, 0, false, 0,
                    0, null, active, 3072, 6, 130034);
            String emailString2 = fragment.getString(R.string.please_reenter_email);
            emailString2.getClass();
            long textColor2 = ThemeHelperKt.colorAttribute(R.attr.primaryTextColor, active, 0);
            long lineHeight2 = TextUnits.sp(18);
            Text.compose(emailString2, null, textColor2, TextUnits.sp(16), null, 0L, null, null, lineHeight2, 0, false,
                    0, 0, null, active, 3072, 6, 130034);
            String emailValue = getEmailText(emailState);
            KeyboardOptions keyboardOptions = new KeyboardOptions(6, 123);
            FillModifier fillWidth = SizeModifiers.fillWidth;
            // The change handler is rebuilt only when the email state instance changes. Typing
            // alone does not rebuild it.
            boolean emailChanged = active.changed(emailState);
            Object onValueChange = active.rememberedValue();
            EmptySlot empty = EmptyMarker.EMPTY;
            if (emailChanged || onValueChange == empty) {
                onValueChange = new TextChangeHandler(0, emailState);
                active.updateRememberedValue(onValueChange);
            }
            FieldParameters.compose(emailValue, (Function1) onValueChange, fillWidth, false, false, null,
                    LambdaCache.cache(-285301137, new ScreenFunction(fragment, 1), active), null,
                    LambdaCache.cache(-302775422, new ComposeInvoker(5, errorState), active), null, keyboardOptions,
                    null, 0, 0, null, null, active, 1573248, 196992, 8351672);
            if (isVerifying(verifyingState)) {
                // Each branch, even an empty one, opens a replace group with its own key. This
                // keeps the slot structure aligned when the condition flips.
                active.startReplaceGroup(1224084649);
                ModifierValue indicatorModifier = SizeModifiers.size(modifier, 64.0F);
                CompositionLocal colorsLocal = LocalThemeColors.current;
                Divider.compose(indicatorModifier, ((ThemeColors) active.consume(colorsLocal)).primaryColor, 0.0F,
                        ((ThemeColors) active.consume(colorsLocal)).trackColor, 0, active, 6);
                active.end(false);
            } else {
                active.startReplaceGroup(1224436375);
                active.end(false);
            }
            // Uses & rather than && so both states are read on every pass, and a change to either
            // one triggers recomposition. Submit shows only while not verifying and not yet
            // successful.
            if (!isVerifying(verifyingState) & !isSubmitSuccess(verificationSuccess)) {
                active.startReplaceGroup(1224581207);
                ModifierValue buttonModifier = Padding.only(modifier, 0.0F, 16.0F, 0.0F, 0.0F, 13);
                // The submit button is enabled for any non-empty text, including whitespace only.
                boolean hasEmail = getEmailText(emailState).length() > 0;
                ButtonElevation buttonDefaults = ButtonStyles.defaults;
                ButtonColors colors = ButtonStyles.colors(
                        ColorResources.colorResource(R.color.map_branding_primary, active), 0L, active, 14);
                // Uses | so all three changed calls consume their slots on every pass.
                boolean submitChanged = active.changed(errorState) | active.changed(emailState)
                        | active.changedInstance(fragment);
                Object onSubmit = active.rememberedValue();
                if (submitChanged || onSubmit == empty) {
                    ColorDemoSupplier submitAction = new ColorDemoSupplier(fragment, errorState, emailState,
                            verifyingState, 1);
                    active.updateRememberedValue(submitAction);
                    onSubmit = submitAction;
                }
                Button.compose((Function0) onSubmit, buttonModifier, hasEmail, null, colors, null, null,
                        LambdaCache.cache(-1321686711, new FixHashedAccountLambda(fragment, 0), active), active,
                        805306416, 488);
                active.end(false);
            } else {
                active.startReplaceGroup(1226117815);
                active.end(false);
            }
            // After success the submit button stays hidden and a done button takes its place.
            if (isSubmitSuccess(verificationSuccess)) {
                active.startReplaceGroup(1226202755);
                String emailString3 = fragment.getString(R.string.send_progress_status_success);
                emailString3.getClass();
                long textColor3 = ThemeHelperKt.colorAttribute(R.attr.primaryTextColor, active, 0);
                long lineHeight3 = TextUnits.sp(18);
                Text.compose(emailString3, null, textColor3, TextUnits.sp(16), null, 0L, null, null, lineHeight3, 0,
                        false, 0, 0, null, active, 3072, 6, 130034);
                ModifierValue doneModifier = Padding.only(modifier, 0.0F, 16.0F, 0.0F, 0.0F, 13);
                ButtonElevation doneDefaults = ButtonStyles.defaults;
                ButtonColors colors3 = ButtonStyles.colors(
                        ColorResources.colorResource(R.color.map_branding_primary, active), 0L, active, 14);
                boolean fragmentChanged = active.changedInstance(fragment);
                Object onDone = active.rememberedValue();
                if (fragmentChanged || onDone == empty) {
                    onDone = new ObjectThunk(1, fragment);
                    active.updateRememberedValue(onDone);
                }
                Button.compose((Function0) onDone, doneModifier, false, null, colors3, null, null,
                        LambdaCache.cache(1230223144, new FixHashedAccountLambda(fragment, 1), active), active,
                        805306416, 492);
                active.end(false);
            } else {
                active.startReplaceGroup(1227390551);
                active.end(false);
            }
            // Closes the column node opened by startNode above.
            active.end(true);
        } else {
            active.skipToGroupEnd();
        }
        return UnitValue.INSTANCE;
    }

    private static final UnitValue setEmailTextLambda(MutableBoolState emailState, String str) {
        // Throws NullPointerException for null text, so the email state never holds null.
        str.getClass();
        setEmailText(emailState, str);
        return UnitValue.INSTANCE;
    }

    private static final UnitValue emailHintLabel(FragmentFixHashedAccount fragment, Composer composer, int changed) {
        boolean shouldRender = (changed & 3) != 2;
        int skipFlags = changed & 1;
        ActiveComposer active = (ActiveComposer) composer;
        if (active.shouldExecute(skipFlags, shouldRender)) {
            String string = fragment.getString(R.string.enter_your_email);
            string.getClass();
            Text.compose(string, null, 0L, 0L, null, 0L, null, null, 0L, 0, false, 0, 0, null, active, 0, 0, 131070);
        } else {
            active.skipToGroupEnd();
        }
        return UnitValue.INSTANCE;
    }

    private static final UnitValue composeErrorText(MutableBoolState errorState, Composer composer, int changed) {
        boolean shouldRender = (changed & 3) != 2;
        int skipFlags = changed & 1;
        ActiveComposer active = (ActiveComposer) composer;
        if (active.shouldExecute(skipFlags, shouldRender)) {
            // An empty error string means no error, and no text is drawn.
            if (getErrorText(errorState).length() > 0) {
                active.startReplaceGroup(-551198196);
                Text.compose(getErrorText(errorState), null,
                        ((ThemeColors) active.consume(LocalThemeColors.current)).errorColor, 0L, null, 0L, null, null,
                        0L, 0, false, 0, 0, null, active, 0, 0, 131066);
                active.end(false);
            } else {
                active.startReplaceGroup(-550932960);
                active.end(false);
            }
        } else {
            active.skipToGroupEnd();
        }
        return UnitValue.INSTANCE;
    }

    /**
     * Clears any previous error, then asks the manager to check the typed email. A true result
     * only means the check started, and the outcome arrives later through the account listener. A
     * false result shows the failure at once.
     */
    private static final UnitValue verifyEmailAddress(FragmentFixHashedAccount fragment, MutableBoolState errorState,
            MutableBoolState emailState, MutableBoolState verifyingState) {
        // Cleared first so a stale error is not shown while verifying.
        setErrorText(errorState, "");
        if (G.get().getBriroto().getLinkedAccountsManager()
                .checkAddress(BrirotoConstants.LINKED_ACCOUNT_TYPE_EMAIL(), getEmailText(emailState))) {
            setVerifying(verifyingState, true);
        } else {
            String errorText = fragment.getString(R.string.unable_to_confirm);
            errorText.getClass();
            setErrorText(errorState, errorText);
        }
        return UnitValue.INSTANCE;
    }

    private static final UnitValue composeSubmitButton(FragmentFixHashedAccount fragment, BoxScope scope,
            Composer composer, int changed) {
        scope.getClass();
        boolean shouldRender = (changed & 0x11) != 16;
        int skipFlags = changed & 1;
        ActiveComposer active = (ActiveComposer) composer;
        if (active.shouldExecute(skipFlags, shouldRender)) {
            String string = fragment.getString(R.string.submit);
            string.getClass();
            TextWeight weight = TextWeight.bold;
            Text.compose(string, null, 0L, TextUnits.sp(18), weight, 0L, null, new TextAlignment(3), 0L, 0, false, 0,
                    0, null, active, 199680, 0, 130518);
        } else {
            active.skipToGroupEnd();
        }
        return UnitValue.INSTANCE;
    }

    private static final UnitValue closeScreen(FragmentFixHashedAccount fragment) {
        // Leaves this screen. The effect's disposer then removes the account listener.
        fragment.popFragment();
        return UnitValue.INSTANCE;
    }

    private static final UnitValue composeDoneButton(FragmentFixHashedAccount fragment, BoxScope scope,
            Composer composer, int changed) {
        scope.getClass();
        boolean shouldRender = (changed & 0x11) != 16;
        int skipFlags = changed & 1;
        ActiveComposer active = (ActiveComposer) composer;
        if (active.shouldExecute(skipFlags, shouldRender)) {
            String string = fragment.getString(R.string.done);
            string.getClass();
            TextWeight weight = TextWeight.bold;
            Text.compose(string, null, 0L, TextUnits.sp(18), weight, 0L, null, new TextAlignment(3), 0L, 0, false, 0,
                    0, null, active, 199680, 0, 130518);
        } else {
            active.skipToGroupEnd();
        }
        return UnitValue.INSTANCE;
    }

    private static final void setEmailText(MutableBoolState emailState, String value) {
        emailState.setValue(value);
    }

    private static final MutableBoolState createErrorStateDefault() {
        return androidx.compose.runtime.d.h("");
    }

    private static final String getErrorText(MutableBoolState errorState) {
        return (String) errorState.getValue();
    }

    private static final void setErrorText(MutableBoolState errorState, String value) {
        errorState.setValue(value);
    }

    private static final boolean isVerifying(MutableBoolState verifyingState) {
        return (Boolean) verifyingState.getValue();
    }

    private static final void setVerifying(MutableBoolState verifyingState, boolean value) {
        verifyingState.setValue(value);
    }

    public static MutableBoolState createErrorState() {
        return createErrorStateDefault();
    }

    public static UnitValue doneButtonContent(FragmentFixHashedAccount fragment, BoxScope scope, Composer composer,
            int changed) {
        return composeDoneButton(fragment, scope, composer, changed);
    }

    public static UnitValue closeAction(FragmentFixHashedAccount fragment) {
        return closeScreen(fragment);
    }

    public static UnitValue submitAction(FragmentFixHashedAccount fragment, MutableBoolState errorState,
            MutableBoolState emailState, MutableBoolState verifyingState) {
        return verifyEmailAddress(fragment, errorState, emailState, verifyingState);
    }

    public static UnitValue surfaceContent(FragmentFixHashedAccount fragment, MutableBoolState emailState,
            MutableBoolState errorState, MutableBoolState verifyingState, MutableBoolState verificationSuccess,
            Composer composer, int changed) {
        return composeContent(fragment, emailState, errorState, verifyingState, verificationSuccess, composer, changed);
    }

    public static UnitValue errorTextContent(MutableBoolState errorState, Composer composer, int changed) {
        return composeErrorText(errorState, composer, changed);
    }

    public static UnitValue emailFormContent(FragmentFixHashedAccount fragment, MutableBoolState emailState,
            MutableBoolState errorState, MutableBoolState verifyingState, MutableBoolState verificationSuccess,
            ScaffoldScope padding, Composer composer, int changed) {
        return composeEmailForm(fragment, emailState, errorState, verifyingState, verificationSuccess, padding,
                composer, changed);
    }

    public static DisposableEffectResult accountListenerEffect(FragmentFixHashedAccount fragment,
            MutableBoolState verifyingState, MutableBoolState verificationSuccess, MutableBoolState errorState,
            EffectScope scope) {
        return observeLinkedAccounts(fragment, verifyingState, verificationSuccess, errorState, scope);
    }

    public static UnitValue screenContent(FragmentFixHashedAccount fragment, Composer composer, int changed) {
        return composeScreen(fragment, composer, changed);
    }

    public static UnitValue emailHintContent(FragmentFixHashedAccount fragment, Composer composer, int changed) {
        return emailHintLabel(fragment, composer, changed);
    }

    public static UnitValue submitButtonContent(FragmentFixHashedAccount fragment, BoxScope scope, Composer composer,
            int changed) {
        return composeSubmitButton(fragment, scope, composer, changed);
    }

    public final GLinkedAccount getAccount() {
        GLinkedAccount gLinkedAccount = this.account;
        if (gLinkedAccount != null) {
            return gLinkedAccount;
        }
        // This helper throws, so the null throw below is never reached.
        ComposeUtils.throwUninitializedProperty("account");
        throw null;
    }

    @Override // com.briroto.android.briroto.GFragment
    public String getTitle() {
        String string = getString(R.string.enter_your_email);
        string.getClass();
        return string;
    }

    @Override // com.briroto.android.briroto.GFragment, androidx.fragment.app.Fragment
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        inflater.getClass();
        // The view is bound to a lifecycle strategy, so the composition, and with it the account
        // listener, is disposed when that lifecycle ends.
        ComposeView view = new ComposeView(Objects.requireNonNull(requireContext()), null, 6, 0);
        view.setViewCompositionStrategy(CompositionStrategy.lifecycleStrategy);
        ScreenFunction content = new ScreenFunction(this, 0);
        // Fixed key, with the content tracked for recomposition.
        view.setContent(new ComposableLambda(-1318648570, content, true));
        return view;
    }

    public final void setAccount(GLinkedAccount gLinkedAccount) {
        // Null is rejected here with NullPointerException.
        gLinkedAccount.getClass();
        this.account = gLinkedAccount;
    }

    @Override // com.briroto.android.briroto.GFragment
    public boolean shouldShowUpButton() {
        return true;
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        /**
         * The returned fragment has no account, so setAccount must be called before it is shown.
         */
        public final FragmentFixHashedAccount newInstance() {
            return new FragmentFixHashedAccount();
        }

        private Companion() {
        }
    }
}
