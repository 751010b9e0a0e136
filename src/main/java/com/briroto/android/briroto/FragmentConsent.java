package com.briroto.android.briroto;

import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.briroto.android.api.BrirotoConstants;
import com.briroto.android.briroto.firebase.analytics.ConsentSummaryEvent;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kotlin.reflect.KClass;
import androidx.lifecycle.ViewModelProvider;
import unnamed.Assert;
import androidx.lifecycle.ViewModelStoreOwner;
import kotlin.jvm.JvmClassMappingKt;
import androidx.lifecycle.ViewModel;

public class FragmentConsent extends GFragment {

    /**
     * Implemented by the caller of newInstance; exactly one method is called per button press,
     * after the fragment has been popped.
     */
    public interface ConsentListener {
        void onConsentDenied();
        void onConsentGranted();
    }

    /**
     * Holds the listener in a ViewModel so it lives in a store rather than in the fragment object;
     * a null listener makes both callbacks no-ops.
     */
    public static class FragmentViewModel extends ViewModel {
        public void setListener(ConsentListener listener) {
            _listener = listener;
        }

        public void onConsentDenied() {
            if ( _listener != null ) {
                _listener.onConsentDenied();
            }
        }

        public void onConsentGranted() {
            if ( _listener != null ) {
                _listener.onConsentGranted();
            }
        }

        private ConsentListener _listener;
    }

    /**
     * The listener is attached to the view model at creation time, before the fragment has a view,
     * so onViewCreated can later find it by the same key. If the Kotlin class reports no qualified
     * name, Assert.fail is called and null is returned instead of a fragment.
     */
    public static FragmentConsent newInstance(ConsentListener listener) {
        FragmentConsent fragment = new FragmentConsent();
        GActivity activity = BrirotoUtils.requireCurrentActivity();
        // The view model lives in the activity's store so the fragment can pick it up later.
        ViewModelProvider provider = new ViewModelProvider(activity);
        KClass modelClass = JvmClassMappingKt.getKotlinClass(FragmentViewModel.class);
        String className = modelClass.getQualifiedName();
        if (className == null) {
            Assert.fail("Local and anonymous classes can not be ViewModels");
            return null;
        }
        // The key is built the same way ViewModelProvider builds its default key, so this call
        // returns the same instance as a plain provider.get(FragmentViewModel.class) on the
        // activity, creating it on first use.
        FragmentViewModel model = (FragmentViewModel) provider.get(
                "androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(className), modelClass);
        model.setListener(listener);
        return fragment;
    }

    public FragmentConsent() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_consent, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Looks up the view model under the same key as newInstance, but from whatever store
        // viewModelStoreOwner() returns; the click handlers capture this instance.
        ViewModelStoreOwner owner = viewModelStoreOwner();
        ViewModelProvider provider = new ViewModelProvider(owner);
        KClass modelClass = JvmClassMappingKt.getKotlinClass(FragmentViewModel.class);
        String className = modelClass.getQualifiedName();
        if (className == null) {
            Assert.fail("Local and anonymous classes can not be ViewModels");
            return;
        }
        final FragmentViewModel model = (FragmentViewModel) provider.get(
                "androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(className), modelClass);

        getView().findViewById(R.id.decline_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If user is known we mark this consent as denied.
                // Otherwise we just don't save it.
                if (G.get().getBriroto().hasUserAccount()) {
                    G.get().getBriroto().getConsentManager().revokeConsent(0);
                }

                //Always push to analytics
                ConsentSummaryEvent.saveEvent(false);
                popFragment();
                model.onConsentDenied();
            }
        });

        getView().findViewById(R.id.accept_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The app-wide flag is set before the consent manager records the grant, and
                // analytics is logged whether or not a user account exists.
                G.get().setConsentGranted(true);
                G.get().getBriroto().getConsentManager().grantConsent(BrirotoConstants.CONSENT_TYPE_SUBJECT(), 0);

                //Always push to analytics
                ConsentSummaryEvent.saveEvent(true);
                popFragment();
                model.onConsentGranted();
            }
        });

        // The two localized phrases are inserted into the more-info sentence and then reused as
        // the patterns that Linkify turns into links.
        String privacyPolicy = G.getStr(R.string.privacy_policy);
        String termsOfUse = G.getStr(R.string.terms_of_use);

        TextView moreInfo = getView().findViewById(R.id.more_info);
        moreInfo.setText(G.getStr(R.string.consent_more_info, privacyPolicy, termsOfUse));
        moreInfo.setMovementMethod(LinkMovementMethod.getInstance());

        // The localized text is compiled as a regular expression, so any regex metacharacters in a
        // translation change what is matched.
        Pattern privacyPolicyPattern = Pattern.compile(privacyPolicy);
        Pattern termsOfUsePattern = Pattern.compile(termsOfUse);
        // Returning an empty string means Linkify builds each link from the base URL alone, so
        // every match points to the fixed privacy-policy or terms URL rather than to the matched
        // text.
        Linkify.TransformFilter filter = new Linkify.TransformFilter()
        {
            @Override
            public String transformUrl(Matcher match, String url)
            {
                return "";
            }
        };
        Linkify.addLinks(moreInfo, privacyPolicyPattern, BrirotoConstants.PRIVACY_POLICY_URL(), null, filter);
        Linkify.addLinks(moreInfo, termsOfUsePattern, BrirotoConstants.TERMS_AND_CONDITIONS_URL(), null, filter);

        TextView agreeText = getView().findViewById(R.id.agree_text);
        String text = agreeText.getText().toString();
        String iAgree = G.getStr(R.string.i_agree);
        // One flag per character of the agree text; FormattedTextBuilder.highlight sets them from
        // the i_agree string and appendHighlighted renders the flagged characters in the theme's
        // secondary text color.
        boolean highlights[] = new boolean[text.length()];
        FormattedTextBuilder.highlight(text, highlights, iAgree);
        final int secondaryColor = H.getColorForCurrentTheme(getContext(), R.attr.secondaryTextColor);
        FormattedTextBuilder btnText = new FormattedTextBuilder().appendHighlighted(text,highlights,secondaryColor,true);
        H.setText(agreeText, btnText);

        View shadowBottom = getView().findViewById(R.id.shadow_bottom);
        // Both shadows use the same two colors in opposite orientations, fading from the first
        // color to 0, which is fully transparent, away from the edge each sits on.
        GradientDrawable shadowBottomDrawable = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[] {
                0x33000000, 0 });
        shadowBottomDrawable.setCornerRadius(0f);
        shadowBottom.setBackground(shadowBottomDrawable);

        View shadowTop = getView().findViewById(R.id.shadow_top);
        GradientDrawable shadowTopDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {
                0x33000000, 0 });
        shadowTopDrawable.setCornerRadius(0f);
        shadowTop.setBackground(shadowTopDrawable);
    }
}
