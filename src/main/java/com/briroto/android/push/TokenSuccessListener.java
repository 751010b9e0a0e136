/*
 * Receives a successfully fetched messaging token and hands it to FCM.handleNewToken.
 */
package com.briroto.android.push;

import com.briroto.android.hal.FCM;
import com.google.android.gms.tasks.OnSuccessListener;

public final class TokenSuccessListener implements OnSuccessListener<String>
{
    @Override
    public final void onSuccess(String token)
    {
        FCM.handleNewToken(token);
    }
}
