/*
 * Supplies the parts of SetupBranding that do not vary by brand: the grey check mark, the grey
 * group and star icons for disabled states, and the string resources for the two paragraphs, the
 * setup text, the phone instructions and details, the finish button, and the enabled and disabled
 * content text of both sections. Names, colors, logos, enabled icons and the chevron stay
 * abstract, so each concrete brand class must provide them.
 */
package com.briroto.android.briroto.partners.setup.brand;

import com.briroto.android.briroto.R;

public abstract class BaseBranding implements SetupBranding
{
    public int checkMark() {return R.drawable.ic_check_grey;}

    public int firstParagraphTextRes() {return R.string.splash_paragraph1_common;}

    public int secondParagraphTextRes() {return R.string.splash_paragraph2_common_1s;}

    public int configureSetupTextRes() {return R.string.partner_setup_text_1s;}

    public int phoneInstructionsTextRes() {return R.string.splash_phone_instructions;}

    public int phoneDetailsTextRes() {return R.string.splash_phone_details;}

    public int finishButtonTextRes() {return R.string.return_to_app_1s;}

    public int groupDisabledRes() {return R.drawable.ic_group_grey;}

    public int favoriteDisabledRes() {return R.drawable.ic_star_grey;}

    public int favoriteContentDisabledTextRes() { return R.string.partner_section_1_content_disabled;}

    public int favoriteContentEnabledTextRes() { return R.string.partner_section_1_content_enabled;}

    public int privateGroupContentDisabledTextRes() { return R.string.partner_section_2_content_disabled;}

    public int privateGroupContentEnabledTextRes() { return R.string.partner_section_2_content_enabled;}
}
