/*
 * Drives the last step of partner setup: it shows the linked phone account's display name, two
 * action sections (favorite and group) and a link button that hands stored credentials to the
 * partner's callback intent. The PartnerIntentHolder travels in the fragment arguments inside Data
 * and is read back in onViewCreated along with every view reference. refreshActionStates restyles
 * both sections on each resume. Tapping a section pushes another fragment and switches the
 * activity to the main theme with a toolbar, and onResumeEx switches back to the setup theme with
 * no toolbar. The change-number button clears settings, logs out and relaunches the partner
 * intent.
 */
package com.briroto.android.briroto.partners.setup;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.briroto.android.api.GLinkedAccount;
import com.briroto.android.api.BrirotoConstants;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.coreui.FragmentBase;
import com.briroto.android.briroto.FragmentConfigurator;
import com.briroto.android.briroto.FragmentSelectMembers;
import com.briroto.android.briroto.G;
import com.briroto.android.briroto.GFragment;
import com.briroto.android.briroto.R;
import com.briroto.android.briroto.TicketBuilder;
import com.briroto.android.briroto.partners.setup.brand.SetupBranding;

public class FragmentPartnerSetupConfigure extends GFragment
{
    //====================================================================
    // Nested types
    //====================================================================

    protected static class Data
    {
        public Data(PartnerIntentHolder data)
        {
            _partnerData = data;
        }

        PartnerIntentHolder _partnerData;
    }

    //====================================================================
    // Constructor (public)
    //====================================================================

    public static FragmentPartnerSetupConfigure newInstance(PartnerIntentHolder data)
    {
        final FragmentPartnerSetupConfigure result = new FragmentPartnerSetupConfigure();

        final Bundle args = new Bundle();
        FragmentBase.attachFragmentObject(args, new Data(data));
        result.setArguments(args);
        return result;
    }

    //====================================================================
    // Instance methods
    //====================================================================

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_partner_setup_configure, container, false);
    }

    @Override
    public void onResumeEx()
    {
        // Runs on every resume, including on return from the favorite or group fragments, so the
        // sections reflect favorites or cards made there. It needs _partnerData and the view
        // fields already set by onViewCreated.
        super.onResumeEx();

        getActivity().setTheme(R.style.BrirotoTheme_PartnerSetup);
        ((PartnerSetupActivity)getActivity()).showToolbar(false);

        refreshActionStates();
    }

    //====================================================================
    // Helper methods
    //====================================================================

    private void logoutAndRestartSetup()
    {
        // Settings are cleared and the activity finished before the holder's intent is started, so
        // the new setup run begins logged out.
        G.get().clearSettingsAndLogout();
        getActivity().finish();

        startActivity(_partnerData.getIntent());
    }

    private void onLinkAccounts()
    {
        // The stored account for the current base URL supplies the "un" and "psw" strings, which
        // are copied onto the callback intent under the same keys.
        GPrimitive authInfo = G.get().getBriroto().getConfigPrivate().getAccount(G.get().getBriroto().getBaseUrl());
        String userName = authInfo.getString("un");
        String password = authInfo.getString("psw");
        // The activity is finished whether or not anything can handle the callback; if nothing
        // can, only a debug log line is written.
        getActivity().finish();

        final Intent intent = _partnerData.getCallbackIntent();
        intent.putExtra("un", userName);
        intent.putExtra("psw", password);
        // resolveActivity guards startActivity, which throws ActivityNotFoundException when no
        // activity matches the intent.
        if (intent.resolveActivity(getActivity().getPackageManager()) != null){
            startActivity(intent);
        } else {
            Log.d("Briroto", "No Intent available to handle callback intent");
        }
    }

    private void onSetFavorite()
    {
        // The builder is of type NewFavorite with its other two arguments null. The theme and
        // toolbar change after the push, and onResumeEx reverts them once this fragment resumes.
        TicketBuilder builder = new TicketBuilder(null, TicketBuilder.Type.NewFavorite, null);
        boolean newStack = false;
        pushFragment(FragmentConfigurator.newInstance(builder));
        getActivity().setTheme(R.style.BrirotoTheme_Main);
        ((PartnerSetupActivity)getActivity()).showToolbar(true);
    }

    private void onSetGroup()
    {
        // The active card is cleared before member selection opens with a null argument.
        G.get().getActiveCardManager().setActiveCard(null);

        pushFragment(FragmentSelectMembers.newInstance(null));
        getActivity().setTheme(R.style.BrirotoTheme_Main);
        ((PartnerSetupActivity)getActivity()).showToolbar(true);
    }

    /**
     * A section counts as done when its list is non-empty: at least one favorite for section 1, at
     * least one card for section 2. A done section gets the branding's disabled image, text and
     * colors plus a check mark; an open one gets the enabled variants and a chevron.
     */
    private void refreshActionStates()
    {
        boolean setFavorite = G.get().getBriroto().getFavoritesManager().getFavorites().length() > 0;
        boolean createGroup = G.get().getBriroto().getCardManager().getCards().length() > 0;

        SetupBranding branding = _partnerData.getBranding();
        // onViewCreated simply skips null branding, but this throws, so a holder without branding
        // fails on its first resume.
        if(branding==null){
            throw new RuntimeException("No brand or invalid brand");
        }

        _section1LeftImage.setImageResource(setFavorite
                ? branding.favoriteDisabledRes()
                : branding.favoriteEnabledRes()
        );
        _section1RightImage.setImageResource(setFavorite
                ? branding.checkMark()
                : branding.rightChevron()
        );
        _section1Content.setText(setFavorite
                ? branding.favoriteContentDisabledTextRes()
                : branding.favoriteContentEnabledTextRes()
        );
        _section1Header.setTextColor(setFavorite
                ? ContextCompat.getColor(getContext(), branding.sectionHeaderDisabledColorRes())
                : ContextCompat.getColor(getContext(), branding.sectionHeaderEnabledColorRes())
        );
        _section1Content.setTextColor(setFavorite
                ? ContextCompat.getColor(getContext(), branding.sectionContentDisabledColorRes())
                : ContextCompat.getColor(getContext(), branding.sectionContentEnabledColorRes())
        );

        _section2LeftImage.setImageResource(createGroup
                ? branding.groupDisabledRes()
                : branding.groupEnabledRes()
        );
        _section2RightImage.setImageResource(createGroup
                ? branding.checkMark()
                : branding.rightChevron()
        );
        _section2Content.setText(createGroup
                ? branding.privateGroupContentDisabledTextRes()
                : branding.privateGroupContentEnabledTextRes()
        );
        _section2Header.setTextColor(createGroup
                ? ContextCompat.getColor(getContext(), branding.sectionHeaderDisabledColorRes())
                : ContextCompat.getColor(getContext(), branding.sectionHeaderEnabledColorRes())
        );
        _section2Content.setTextColor(createGroup
                ? ContextCompat.getColor(getContext(), branding.sectionContentDisabledColorRes())
                : ContextCompat.getColor(getContext(), branding.sectionContentEnabledColorRes())
        );

        // The button is enabled, with the finish color, once either section is done. For example,
        // one favorite and zero cards gives setFavorite true and createGroup false, so the button
        // is enabled.
        _linkButton.setEnabled(setFavorite || createGroup);
        _linkButton.setBackgroundColor(setFavorite || createGroup
                ? ContextCompat.getColor(getContext(), branding.finishEnabledButtonRes())
                : ContextCompat.getColor(getContext(), branding.disabledButtonRes())
        );

    }

    /**
     * Colors the background and labels, sets both logos, and fills the link button and setup texts
     * with the app and brand names. It reads _linkButton, so it must run after onViewCreated
     * assigns that field.
     */
    private void applyBranding(View view, @NonNull SetupBranding branding)
    {
        View background = view.findViewById(R.id.background);
        background.setBackgroundColor(
                ContextCompat.getColor(getContext(), branding.backgroundColorRes()));
        ((TextView)view.findViewById(R.id.phone_success))
                .setTextColor(ContextCompat.getColor(getContext(), branding.phoneSuccessColorRes()));
        ((TextView)view.findViewById(R.id.partner_get_setup))
                .setTextColor(ContextCompat.getColor(getContext(), branding.setupTextColorRes()));
        ((TextView)view.findViewById(R.id.change_number))
                .setTextColor(ContextCompat.getColor(getContext(), branding.changeNumberColorRes()));
        ((ImageView)view.findViewById(R.id.briroto_logo))
                .setImageResource(branding.brirotoLogoRes());
        ((ImageView)view.findViewById(R.id.partner_logo))
                .setImageResource(branding.brandLogoRes());

        // Branding sections
        _linkButton.setText(getString(branding.finishButtonTextRes(), getString(branding.appName())));
        ((TextView)view.findViewById(R.id.partner_get_setup))
                .setText(getString(branding.configureSetupTextRes(), getString(branding.brandName())));
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // This read comes first because the click handlers and refreshActionStates all use
        // _partnerData.
        _partnerData = getFragmentObject(Data.class)._partnerData;

        _linkButton = (Button)view.findViewById(R.id.link_button);
        // The address field shows the linked phone account's display name, or stays empty when no
        // phone account is linked.
        GLinkedAccount phoneUserAccount = G.get().getBriroto().getLinkedAccountsManager().getAccount(BrirotoConstants.LINKED_ACCOUNT_TYPE_PHONE());
        ((EditText)view.findViewById(R.id.address)).setText(phoneUserAccount != null ? phoneUserAccount.getDisplayName() : "");
        view.findViewById(R.id.button_change_number).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logoutAndRestartSetup();
            }
        });
        TextView tv = (TextView)view.findViewById(R.id.change_number);
        tv.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);

        // The section views are kept in fields because refreshActionStates restyles them on every
        // resume.
        _section1 = view.findViewById(R.id.section_1);
        _section1LeftImage = (ImageView) view.findViewById(R.id.section_1_left_image);
        _section1RightImage = (ImageView) view.findViewById(R.id.section_1_right_image);
        _section1Header = (TextView) view.findViewById(R.id.section_1_header);
        _section1Content = (TextView) view.findViewById(R.id.section_1_content);
        _section1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSetFavorite();
            }
        });
        _section2 = view.findViewById(R.id.section_2);
        _section2LeftImage = (ImageView) view.findViewById(R.id.section_2_left_image);
        _section2RightImage = (ImageView) view.findViewById(R.id.section_2_right_image);
        _section2Header = (TextView) view.findViewById(R.id.section_2_header);
        _section2Content = (TextView) view.findViewById(R.id.section_2_content);
        _section2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSetGroup();
            }
        });
        _linkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onLinkAccounts();
            }
        });

        // Branding is optional here; when it is null the views keep their layout defaults.
        SetupBranding branding = _partnerData.getBranding();
        if (branding != null) {
            applyBranding(view, branding);
        }
    }

    //====================================================================
    // Member variables
    //====================================================================

    private   Button       _linkButton;
    private   View         _section1;
    private   ImageView    _section1LeftImage;
    private   ImageView    _section1RightImage;
    private   TextView     _section1Header;
    private   TextView     _section1Content;
    private   View         _section2;
    private   ImageView    _section2LeftImage;
    private   ImageView    _section2RightImage;
    private   TextView     _section2Header;
    private   TextView     _section2Content;
    /**
     * Taken from the arguments in onViewCreated; supplies the branding, the restart intent and the
     * callback intent.
     */
    private   PartnerIntentHolder _partnerData;
}
