/*
 * Extends the public GUserSiteInfo with six String setters: first and last name, email, phone,
 * company name and license.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GUserSiteInfo;

public interface GUserSiteInfoPrivate extends GUserSiteInfo
{
    public void setFirstName(String firstName);

    public void setLastName(String lastName);

    public void setEmail(String email);

    public void setPhone(String phone);

    public void setCompanyName(String companyName);

    public void setLicense(String license);
}
