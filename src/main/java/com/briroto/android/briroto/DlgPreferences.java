/*
 * A dialog edits location preferences: sharing location, sharing speed, the location provider,
 * expire-on-arrival and units. The constructor fills the controls from config and the location
 * manager and builds the provider list at run time. Ok reads the controls back, writes only
 * changed values into config, saves at most once, and then always applies the provider and runs a
 * location check. Provider codes are matched to spinner entries by position in the constructor and
 * by label in Ok, so both mappings must agree.
 */
package com.briroto.android.briroto;

import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Spinner;

import com.briroto.android.glympseservice.BrirotoService;
import com.briroto.platform.Platform;
import com.briroto.platform.ProviderVerizon;
import com.briroto.platform.common.Helpers;

public class DlgPreferences extends DlgChooser
    implements Briroto.PromptForStringCallback
{
    public DlgPreferences(Context oContext)
    {
        super(oContext,
              null,
              R.drawable.dlg_preferences,
              R.string.settings_preferences,
              "");
        setOkLabel(R.string.dialog_btn_ok, true);
        setCancelLabel(R.string.dialog_btn_cancel);
        setPromptForStringCallback(this);

        ViewGroup oParentView = setCustomView(R.layout.panel_preferences);

        CheckBox oCheckBoxShare = (CheckBox)oParentView.findViewById(R.id.check_share);
        oCheckBoxShare.setChecked(Platform.instance().m_oConfig.m_fShareMyLocation);

        CheckBox oCheckBoxSpeed = (CheckBox)oParentView.findViewById(R.id.check_speed);
        oCheckBoxSpeed.setChecked(Platform.instance().m_oConfig.m_fShareSpeed);

        // The preselection uses the location manager's active provider, not a config field.
        int eLocProvider = Platform.instance().m_oLocManager.m_eLocProvider;

        // Location provider choices and their positions in the spinner
        int nItem = 0;
        // Google and Skyhook always take positions 0 and 1. Verizon and Simulator start at
        // Google's position 0 and get their own position only when their entry is added below.
        int nGoogle = nItem++;
        int nSkyhook = nItem++;
        int nVerizon = nGoogle;
        int nSimulator = nGoogle;

        ArrayAdapter<String> oAdapter = new ArrayAdapter<String>(oContext, android.R.layout.simple_spinner_item);
        oAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        oAdapter.add("Google");
        oAdapter.add("Skyhook");

        // Code 2 being active also adds the entry, so the current provider can always be shown.
        // Example: Verizon not allowed, debug off, no emulator, active code -1 gives the list
        // Google, Skyhook, Simulator, with nSimulator equal to 2.
        if (ProviderVerizon.AllowVerizon() || 2 == eLocProvider)
        {
            nVerizon = nItem++;
            oAdapter.add("Verizon");
        }

        if (Platform.instance().m_oConfig.m_fDebug || BrirotoService.ms_oThis.IsEmulator() || -1 == eLocProvider)
        {
            nSimulator = nItem++;
            oAdapter.add("Simulator");
        }

        Spinner oSpinner = (Spinner)oParentView.findViewById(R.id.spinner_loc_provider);
        oSpinner.setAdapter(oAdapter);

        // Example: with both optional entries present, active code -1 selects position 3. Any
        // unlisted code falls to the default and selects Google.
        switch(eLocProvider)
        {
            case 1:
                oSpinner.setSelection(nSkyhook);
                break;

            case 2:
                oSpinner.setSelection(nVerizon);
                break;

            case -1:
                oSpinner.setSelection(nSimulator);
                break;

            default:
                oSpinner.setSelection(nGoogle);
                break;
        }

        // Expire on arrival
        Spinner oSpinnerExpire = (Spinner)oParentView.findViewById(R.id.spinner_expire_on_arrival);
        // Config values are used directly as spinner positions here, and Ok stores positions back,
        // so the layout's item order defines these codes.
        oSpinnerExpire.setSelection(Platform.instance().m_oConfig.m_eExpireOnArrival);

        // Units
        Spinner oSpinnerUnits = (Spinner)oParentView.findViewById(R.id.spinner_units);
        oSpinnerUnits.setSelection(Platform.instance().m_oConfig.m_eUnits);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    // Briroto.PromptForStringCallback implementation
    @Override
    public void Ok(String strText)
    {
        // The controls are looked up again through the dialog because the constructor kept only
        // local references.
        CheckBox oCheckBoxShare = (CheckBox)findViewById(R.id.check_share);
        boolean fShareMyLocation = oCheckBoxShare.isChecked();

        Spinner oSpinnerLocProvider = (Spinner)findViewById(R.id.spinner_loc_provider);
        // The provider is recovered from the entry's label rather than its position, because
        // positions shift with the optional entries. A label that matches none of the checks,
        // which is Google, leaves 0.
        String strSelectedProvider = oSpinnerLocProvider.getSelectedItem().toString();
        int eLocProvider = 0;
        if (strSelectedProvider.equalsIgnoreCase("Skyhook"))
        {
            eLocProvider = 1;
        }
        else if (strSelectedProvider.equalsIgnoreCase("Verizon"))
        {
            eLocProvider = 2;
        }
        else if (strSelectedProvider.equalsIgnoreCase("Simulator"))
        {
            eLocProvider = -1;
        }

        CheckBox oCheckBoxSpeed = (CheckBox)findViewById(R.id.check_speed);
        boolean fShareSpeed = oCheckBoxSpeed.isChecked();

        Spinner oSpinnerExpire = (Spinner)findViewById(R.id.spinner_expire_on_arrival);
        int eExpireOnArrival = oSpinnerExpire.getSelectedItemPosition();

        Spinner oSpinnerUnits = (Spinner)findViewById(R.id.spinner_units);
        int eUnits = oSpinnerUnits.getSelectedItemPosition();

        // Collects changes so that config is written at most once.
        boolean fSave = false;

        if (Platform.instance().m_oConfig.m_fShareMyLocation != fShareMyLocation)
        {
            Platform.instance().m_oConfig.m_fShareMyLocation = fShareMyLocation;
            fSave = true;

            // The title bar is refreshed right away when location sharing changes.
            Briroto.ms_oThis.m_oViewTitleBar.DoUpdate();
        }

        // Only a new value of 0 is copied to the persistent setting and marks a save. Choosing 1,
        // 2 or -1 changes only this run's value and does not by itself cause a save.
        if (Platform.instance().m_oConfig.m_eLocProviderThisRun != eLocProvider)
        {
            Platform.instance().m_oConfig.m_eLocProviderThisRun = eLocProvider;
            if (0 == eLocProvider)
            {
                // Only the Google provider is saved as the persist setting
                Helpers.Log("DlgPreferences.Ok: Saving Location Provider setting of: " + eLocProvider);
                Platform.instance().m_oConfig.m_eLocProviderPersist = eLocProvider;
                fSave = true;
            }
        }

        if (Platform.instance().m_oConfig.m_fShareSpeed != fShareSpeed)
        {
            Platform.instance().m_oConfig.m_fShareSpeed = fShareSpeed;
            fSave = true;
        }

        if (Platform.instance().m_oConfig.m_eExpireOnArrival != eExpireOnArrival)
        {
            Platform.instance().m_oConfig.m_eExpireOnArrival = eExpireOnArrival;
            fSave = true;
        }

        if (Platform.instance().m_oConfig.m_eUnits != eUnits)
        {
            Platform.instance().m_oConfig.m_eUnits = eUnits;
            fSave = true;

            // Units changing affects several views
            Briroto.ms_oThis.DoUpdate(Integer.MIN_VALUE);
        }

        // The save runs before SetProvider, so config already holds the new values when the
        // provider is applied.
        if (fSave)
        {
            Platform.instance().m_oConfig.Save();
        }

        // Applied on every OK, even when the provider did not change.
        Platform.instance().m_oLocManager.SetProvider(eLocProvider, false);

        Briroto.ms_oThis.PerformLocationCheck();
    }

    @Override
    public void Cancel()
    {
    }

    @Override
    public void Dismissed(boolean fOk)
    {
    }
}
