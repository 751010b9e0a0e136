/*
 * Completes BaseBranding for one brand by returning its own color resources for the background,
 * buttons, section headers and content, paragraph, setup text and phone texts, plus its app and
 * brand name strings, its logo, cyan enabled group and star icons, a white logo from
 * brirotoLogoRes and a cyan-named chevron. Every other resource comes unchanged from BaseBranding.
 */
package com.briroto.android.briroto.partners.setup.brand;

import com.briroto.android.briroto.R;

public class ToyotaBrand extends BaseBranding
{
    @Override
    public int backgroundColorRes()
    {
        return R.color.toyota_background_color;
    }

    @Override
    public int changeNumberColorRes()
    {
        // Returns the same id as enabledButtonRes, so the change-number color always follows the
        // enabled button color; changing one here leaves the other alone.
        return R.color.toyota_enabled_button;
    }

    @Override
    public int disabledButtonRes()
    {
        return R.color.toyota_disabled_button;
    }

    @Override
    public int enabledButtonRes()
    {
        return R.color.toyota_enabled_button;
    }

    @Override
    public int finishEnabledButtonRes()
    {
        return R.color.toyota_finish_enabled_button;
    }

    @Override
    public int sectionContentDisabledColorRes()
    {
        return R.color.toyota_section_content_disabled;
    }

    @Override
    public int sectionContentEnabledColorRes()
    {
        return R.color.toyota_section_content_enabled;
    }

    @Override
    public int sectionHeaderDisabledColorRes()
    {
        return R.color.toyota_section_header_disabled;
    }

    @Override
    public int sectionHeaderEnabledColorRes()
    {
        return R.color.toyota_section_header_enabled;
    }

    @Override
    public int paragraphColorRes()
    {
        return R.color.toyota_paragraph;
    }

    @Override
    public int setupTextColorRes()
    {
        return R.color.toyota_setup_text;
    }

    @Override
    public int phoneSuccessColorRes()
    {
        return R.color.toyota_phone_success;
    }

    @Override
    public int phoneInstructionsColorRes()
    {
        return R.color.toyota_phone_instructions;
    }

    @Override
    public int phoneDetailsColorRes()
    {
        return R.color.toyota_phone_details;
    }

    /**
     * appName and brandName return string resource ids rather than text.
     */
    @Override
    public int appName()
    {
        return R.string.toyota_app_name;
    }

    @Override
    public int brandName()
    {
        return R.string.toyota_brand;
    }

    /**
     * The enabled icons below pair with BaseBranding's grey disabled group and star icons for the
     * same two sections.
     */
    @Override
    public int brandLogoRes() {return R.drawable.logo_entune;}

    @Override
    public int groupEnabledRes() {return R.drawable.ic_group_cyan;}

    @Override
    public int favoriteEnabledRes() {return R.drawable.ic_star_cyan;}

    @Override
    public int brirotoLogoRes() {return R.drawable.logo_briroto_white;}

    @Override
    public int rightChevron() {return R.drawable.ic_rightarrow_cyan;}
}
