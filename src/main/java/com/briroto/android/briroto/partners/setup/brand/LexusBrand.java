/*
 * Completes BaseBranding for one brand by returning its own color resources for the background,
 * buttons, section headers and content, paragraph, setup text and phone texts, plus its app and
 * brand name strings, its logo, black enabled group and star icons, a blue logo from
 * brirotoLogoRes and a blue-named chevron. Every other resource comes unchanged from BaseBranding.
 */
package com.briroto.android.briroto.partners.setup.brand;

import com.briroto.android.briroto.R;

public class LexusBrand extends BaseBranding
{
    @Override
    public int backgroundColorRes()
    {
        return R.color.lexus_background_color;
    }

    @Override
    public int changeNumberColorRes()
    {
        // Returns the same id as enabledButtonRes, so the change-number color always follows the
        // enabled button color; changing one here leaves the other alone.
        return R.color.lexus_enabled_button;
    }

    @Override
    public int disabledButtonRes()
    {
        return R.color.lexus_disabled_button;
    }

    @Override
    public int enabledButtonRes()
    {
        return R.color.lexus_enabled_button;
    }

    @Override
    public int finishEnabledButtonRes()
    {
        return R.color.lexus_finish_enabled_button;
    }

    @Override
    public int sectionContentDisabledColorRes()
    {
        return R.color.lexus_section_content_disabled;
    }

    @Override
    public int sectionContentEnabledColorRes()
    {
        return R.color.lexus_section_content_enabled;
    }

    @Override
    public int sectionHeaderDisabledColorRes()
    {
        return R.color.lexus_section_header_disabled;
    }

    @Override
    public int sectionHeaderEnabledColorRes()
    {
        return R.color.lexus_section_header_enabled;
    }

    @Override
    public int paragraphColorRes()
    {
        return R.color.lexus_paragraph;
    }

    @Override
    public int setupTextColorRes()
    {
        return R.color.lexus_setup_text;
    }

    @Override
    public int phoneSuccessColorRes()
    {
        return R.color.lexus_phone_success;
    }

    @Override
    public int phoneInstructionsColorRes()
    {
        return R.color.lexus_phone_instructions;
    }

    @Override
    public int phoneDetailsColorRes()
    {
        return R.color.lexus_phone_details;
    }

    /**
     * appName and brandName return string resource ids rather than text.
     */
    @Override
    public int appName()
    {
        return R.string.lexus_app_name;
    }

    @Override
    public int brandName()
    {
        return R.string.lexus_brand;
    }

    /**
     * The enabled icons below pair with BaseBranding's grey disabled group and star icons for the
     * same two sections.
     */
    @Override
    public int brandLogoRes() {return R.drawable.logo_enform;}

    @Override
    public int groupEnabledRes() {return R.drawable.ic_group_black;}

    @Override
    public int favoriteEnabledRes() {return R.drawable.ic_star_black;}

    @Override
    public int brirotoLogoRes() {return R.drawable.logo_briroto_blue;}

    @Override
    public int rightChevron() {return R.drawable.ic_arrowright_blue;}
}
