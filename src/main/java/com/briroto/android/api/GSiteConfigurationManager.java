/*
 * Runs site sessions: startSession takes a code, stopCurrentSession ends the session, and the
 * other methods report the current site, zone checks, user info and alerts.
 */
package com.briroto.android.api;

import com.briroto.android.core.GArray;

public interface GSiteConfigurationManager extends GEventSink
{
   boolean isInBoundary();
   boolean isInRestrictedZone();
   GSiteConfiguration getCurrentSite();

   void startSession(String code);
   void stopCurrentSession();
   GUserSiteInfo getUserSiteInfo();
   void updateUserSiteInfo(GUserSiteInfo info);
   GArray<GSiteAlert> getAlerts();
}
