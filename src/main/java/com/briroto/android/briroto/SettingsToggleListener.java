/*
 * One class serves both as a toggle change listener and as a ToggleState. mSelector chooses which
 * FragmentSettings setter a change reaches and which Briroto method answers isEnabled. The two
 * roles read different selector values: the cases for changes cover 0 to 9, and isEnabled has
 * explicit cases only for 12 and 13. An instance built for a toggle still answers isEnabled
 * through that method's default branch, and one built with 12 or 13 would reach applyQuickShare on
 * a change.
 */
package com.briroto.android.briroto;

import com.briroto.android.briroto.components.OnToggleChangeListener;

import unnamed.ToggleState;

public final class SettingsToggleListener implements OnToggleChangeListener, ToggleState {

    public final int mSelector;

    public SettingsToggleListener(int selector) {
        mSelector = selector;
    }

    /**
     * Always throws IllegalStateException, with no message.
     */
    public static void throwUnsupported() {
        throw new IllegalStateException();
    }

    @Override
    public boolean isEnabled() {
        switch (mSelector) {
            case 12:
                return Briroto.returnTrue();
            case 13:
                return Briroto.returnFalse();
            default:
                return Briroto.returnFalseForAds();
        }
    }

    @Override
    public void onToggleChanged(boolean isChecked) {
        // Each case passes the new checked state straight through; 9 and every unlisted value fall
        // to applyQuickShare.
        switch (mSelector) {
            case 0:
                FragmentSettings.applyLocationSharing(isChecked);
                break;
            case 1:
                FragmentSettings.applySpeedSharing(isChecked);
                break;
            case 2:
                FragmentSettings.applyUnits(isChecked);
                break;
            case 3:
                FragmentSettings.applyExpireOnArrival(isChecked);
                break;
            case 4:
                FragmentSettings.applyDeleteAfterComplete(isChecked);
                break;
            case 5:
                FragmentSettings.applySoundEnabled(isChecked);
                break;
            case 6:
                FragmentSettings.applyWakeLock(isChecked);
                break;
            case 7:
                FragmentSettings.applyGTimerEnabled(isChecked);
                break;
            case 8:
                FragmentSettings.applyBatteryMode(isChecked);
                break;
            default:
                FragmentSettings.applyQuickShare(isChecked);
                break;
        }
    }
}
