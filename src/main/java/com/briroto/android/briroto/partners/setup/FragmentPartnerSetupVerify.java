/*
 * Provides the phone-number entry screen of partner setup on top of AbstractPhoneEntryFragment,
 * which owns the entry logic and calls back through getNextButton and showNextButtonAsEnabled. The
 * PartnerIntentHolder comes in through a Data object attached to the arguments by newInstance and
 * is read in onViewCreated. After the base setup, the screen points _returnClass at the configure
 * screen, restyles the entry controls, and, for a known brand, applies that brand's colours, logos
 * and texts.
 */
package com.briroto.android.briroto.partners.setup;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.briroto.android.coreui.FragmentBase;
import com.briroto.android.briroto.AbstractPhoneEntryFragment;
import com.briroto.android.briroto.R;
import com.briroto.android.briroto.partners.setup.brand.SetupBranding;

public class FragmentPartnerSetupVerify extends AbstractPhoneEntryFragment
{
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View viewRoot = inflater.inflate(R.layout.fragment_partner_setup_verify, container, false);

        return viewRoot;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        // The base class is set up first; the branding below then overrides its look.
        super.onViewCreated(view, savedInstanceState);
        // Get data
        _partnerData = getFragmentObject(Data.class)._partnerData;
        // _returnClass is a base-class field and is set here to the configure screen's class.
        _returnClass = FragmentPartnerSetupConfigure.class;

        // Style the add phone number controls for this fragment only
        view.findViewById(R.id.country_picker).setBackgroundResource(R.drawable.partner_setup_country_picker_bg);
        view.findViewById(R.id.country_code).setBackgroundResource(R.drawable.partner_setup_country_code_bg);
        view.findViewById(R.id.address).setBackgroundResource(R.drawable.edit_text_bg);

        SetupBranding branding = _partnerData.getBranding();
        if (branding != null)
        {
            applyBranding(view, branding);
        }
    }

    ////////////////////////////////
    ////////// Branding ////////////
    ////////////////////////////////
    private void applyBranding(View viewRoot, @NonNull SetupBranding branding)
    {
        viewRoot.findViewById(R.id.background).setBackgroundColor(ContextCompat.getColor(getContext(), branding.backgroundColorRes()));
        ((TextView) viewRoot.findViewById(R.id.paragraph_1)).setTextColor(ContextCompat.getColor(getContext(), branding.paragraphColorRes()));
        ((TextView) viewRoot.findViewById(R.id.paragraph_2)).setTextColor(ContextCompat.getColor(getContext(), branding.paragraphColorRes()));
        ((TextView) viewRoot.findViewById(R.id.phone_instructions)).setTextColor(ContextCompat.getColor(getContext(), branding.phoneInstructionsColorRes()));
        ((TextView) viewRoot.findViewById(R.id.phone_details)).setTextColor(ContextCompat.getColor(getContext(), branding.phoneDetailsColorRes()));
        ((TextView) viewRoot.findViewById(R.id.country_picker)).setTextColor(ContextCompat.getColor(getContext(), branding.enabledButtonRes()));
        // The Next button starts in the disabled colour until the base class reports a usable
        // number through showNextButtonAsEnabled.
        viewRoot.findViewById(R.id.next_button).setBackgroundColor(ContextCompat.getColor(getContext(), branding.disabledButtonRes()));
        ((ImageView) viewRoot.findViewById(R.id.briroto_logo)).setImageResource(branding.brirotoLogoRes());
        ((ImageView) viewRoot.findViewById(R.id.partner_logo)).setImageResource(branding.brandLogoRes());

        ((TextView) viewRoot.findViewById(R.id.paragraph_1)).setText(branding.firstParagraphTextRes());
        // The brand name is the extra exactly as sent, so its casing appears in the text even
        // though branding matched it after lowercasing.
        String text = getString(branding.secondParagraphTextRes(), _partnerData.getBrandName());
        ((TextView) viewRoot.findViewById(R.id.paragraph_2)).setText(text);
        ((TextView) viewRoot.findViewById(R.id.phone_instructions)).setText(branding.phoneInstructionsTextRes());
        ((TextView) viewRoot.findViewById(R.id.phone_details)).setText(branding.phoneDetailsTextRes());
    }

    @Override
    protected View getNextButton()
    {
        // Only valid while the view exists, because getView() is dereferenced directly.
        return getView().findViewById(R.id.next_button);
    }

    @Override
    protected void showNextButtonAsEnabled(boolean enabled)
    {
        // This hook can run before onViewCreated has assigned _partnerData, so it reads the Data
        // object from the arguments itself.
        if (_partnerData == null)
        {
            _partnerData = getFragmentObject(Data.class)._partnerData;
        }
        SetupBranding branding = _partnerData.getBranding();
        if (branding == null)
        {
            return;
        }
        View view = getNextButton();
        // Only the background colour changes here; without branding nothing is done.
        view.setBackgroundColor(ContextCompat.getColor(getContext(), enabled ? branding.enabledButtonRes() : branding.disabledButtonRes()));
    }

    ////////////////////////////////
    ////////////// Data ////////////
    ////////////////////////////////
    protected static class Data
    {
        public Data(PartnerIntentHolder partnerData)
        {
            _partnerData = partnerData;
        }

        PartnerIntentHolder _partnerData;
    }

    /**
     * Also used by the SMS code screen's change-number link to return to this screen with the same
     * holder.
     */
    public static FragmentPartnerSetupVerify newInstance(PartnerIntentHolder partnerData)
    {
        FragmentPartnerSetupVerify fragment = new FragmentPartnerSetupVerify();
        Bundle args = new Bundle();
        FragmentBase.attachFragmentObject(args, new Data(partnerData));
        fragment.setArguments(args);
        return fragment;
    }
}
