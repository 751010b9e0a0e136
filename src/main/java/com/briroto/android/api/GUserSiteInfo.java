/*
 * Holds a user's persistable contact and company details for a site, exposed only through getters.
 */
package com.briroto.android.api;

import com.briroto.android.core.GPersistable;

public interface GUserSiteInfo extends GPersistable
{
   String getCompanyName();
   String getFirstName();
   String getLastName();
   String getEmail();
   String getPhone();
   String getLicense();
}
