/*
 * Declares every brand-dependent resource of the setup screens as an int Android resource id:
 * names, colors for the background, buttons, sections, paragraph and phone texts, logos, icons and
 * text strings. BaseBranding implements the shared strings and grey icons, and each brand class
 * supplies the rest.
 */
package com.briroto.android.briroto.partners.setup.brand;

public interface SetupBranding
{
    /**
     * Despite lacking the Res suffix, brandName, appName, checkMark and rightChevron also return
     * resource ids in every shown implementation.
     */
    public int brandName();

    public int appName();

    public int backgroundColorRes();

    /**
     * In both brand classes the button methods return color ids, not drawables.
     */
    public int enabledButtonRes();

    public int disabledButtonRes();

    public int changeNumberColorRes();

    public int sectionContentDisabledColorRes();

    public int sectionContentEnabledColorRes();

    public int sectionHeaderDisabledColorRes();

    public int sectionHeaderEnabledColorRes();

    public int paragraphColorRes();

    public int finishEnabledButtonRes();

    public int setupTextColorRes();

    public int phoneSuccessColorRes();

    public int phoneInstructionsColorRes();

    public int phoneDetailsColorRes();

    public int brandLogoRes();

    public int checkMark();

    public int firstParagraphTextRes();

    public int secondParagraphTextRes();

    public int configureSetupTextRes();

    public int phoneInstructionsTextRes();

    public int phoneDetailsTextRes();

    public int finishButtonTextRes();

    public int groupDisabledRes();

    public int groupEnabledRes();

    public int favoriteDisabledRes();

    public int favoriteEnabledRes();

    public int favoriteContentDisabledTextRes();

    public int favoriteContentEnabledTextRes();

    public int privateGroupContentDisabledTextRes();

    public int privateGroupContentEnabledTextRes();

    public int brirotoLogoRes();

    public int rightChevron();
}
