package com.briroto.android.hal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.briroto.android.core.GPrimitive;
import com.briroto.android.lib.Debug;
import com.briroto.android.lib.GBrirotoPrivate;
import com.briroto.android.lib.GConfigPrivate;
import com.briroto.android.lib.json.JsonSerializer;

/**
 * Answers account requests of sibling apps (AccountImporter.INTENT_REQUEST) with this app's
 * current account, when account sharing is enabled.
 */
public class AuthReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        try
        {
            GBrirotoPrivate briroto = BrirotoService._briroto;
            if (!AccountImporter.INTENT_REQUEST.equals(intent.getAction()) || (null == briroto) || !briroto.isAccountSharingEnabled())
            {
                return;
            }
            GPrimitive request = JsonSerializer.toPrimitive(intent.getStringExtra(AccountImporter.INTENT_EXTRA_BODY));
            String requester = (null == request) ? null : request.getString("requester_package");
            GPrimitive account = ((GConfigPrivate)briroto.getConfig()).getCurrentAccount();
            if (Helpers.isEmpty(requester) || requester.equals(context.getPackageName()) || (null == account))
            {
                return;
            }
            String[] signatures = AuthProtocol.prepareSignatures(context.getPackageManager().getPackageInfo(requester, PackageManager.GET_SIGNATURES).signatures);
            String response = AuthProtocol.prepareResponse(context, request, signatures, briroto.getApiKey(), account);
            AccountImporter.sendResponse(context, requester, response);
        }
        catch (Throwable t)
        {
            Debug.ex(t, false);
        }
    }
}
