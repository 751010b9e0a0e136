/*
 * Starts ticket creation on the Create activity when the set-nickname dialog reports its send
 * action.
 */
package com.briroto.android.intent;

import com.briroto.android.briroto.dialogs.DialogSetNickname;

public final class CreateNicknameListener implements DialogSetNickname.SetNicknameListener
{
    // Create activity.
    public final Create create;

    public CreateNicknameListener(final Create create)
    {
        this.create = create;
    }

    @Override
    public final void onSetNicknameSend()
    {
        create.createTicket();
    }
}
