package com.briroto.android.briroto;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GUser;
import com.briroto.android.api.GUserManager;
import com.briroto.android.briroto.controls.Photo;
import com.briroto.android.briroto.dialogs.DialogAvatarPicker;
import com.briroto.android.hal.Helpers;

/**
 * Edits the self user's nickname and avatar and offers social imports. It listens to the self user
 * so the nickname field follows updates.
 */
public class ActivityPersonalize extends ActivityBase implements GEventListener
{
    /**
     * Upon activity creation, create the layout, populate the data, and
     * attach listeners.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Initialize
        super.onCreate(savedInstanceState);

        // Set the layout
        setContentView(R.layout.activity_personalize);

        // Look up the self user
        GUserManager userManager = G.get().getBriroto().getUserManager();
        // With no user manager nothing is shown and onDestroy saves nothing.
        if (null != userManager)
        {
            // Get the data and render the current self
            _selfUser = userManager.getSelf();
            Photo avatar = (Photo)findViewById(R.id.avatar);
            avatar.attachUser(_selfUser);

            // Look for events if we have a user
            if (null != _selfUser)
            {
                // We have a user so set the text fields
                EditText nickname = (EditText)findViewById(R.id.nickname);
                H.setText(nickname, H.clean(_selfUser.getNickname()));

                // We want any updates to the user
                _selfUser.addListener(this);
            }
        }

        // Set up the facebook listener
        findViewById(R.id.facebook_connect).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The current form: linking the account, whose profile carries name and picture.
                G.get().getFacebookManager().beginLogin(ActivityPersonalize.this);
            }
        });

        // Set up the twitter listener
        findViewById(R.id.twitter_connect).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                G.get().getTwitterManager().beginLogin(ActivityPersonalize.this);
            }
        });

        // Set up avatar click
        findViewById(R.id.avatar).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Start the dialog to pick the new avatar
                G.get().getWindowManager().pushDialog(DialogAvatarPicker.newInstance());
            }
        });

        // Set up the done listener
        findViewById(R.id.done).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Take the user to the primary briroto activity
                // and then finish this activity.
                startActivity(new Intent(ActivityPersonalize.this, Briroto.class));
                // Finishing leads to onDestroy, which saves the nickname, so Done and Back both
                // persist it.
                finish();
            }
        });


    }

    /**
     * Set the user name that was entered.
     */
    @Override
    protected void onDestroy()
    {
        // Set the user name
        if (null != _selfUser)
        {
            // Update
            String updateName = ((TextView)findViewById(R.id.nickname)).getText().toString().trim();
            // Saves only when the trimmed text differs from the current nickname.
            if (!Helpers.safeEquals(updateName, _selfUser.getNickname()))
            {
                G.get().setNickname(updateName, 1);
            }

            // Stop listening
            _selfUser.removeListener(this);
            // Cleared after removing the listener so the save and removal happen once.
            _selfUser = null;
        }

        // Make sure to call super.onDestroy() last
        super.onDestroy();
    }

    /**
     * Type 3 with flag bit 1 re-renders the nickname. This replaces whatever is in the field,
     * including unsaved edits.
     */
    @Override
    public void eventsOccurred(GBriroto briroto, int type, int flags, Object data)
    {
        // Update the self value
        if ((3 == type) && (0 != (flags & 1)) && (null != _selfUser))
        {
            // Render the nickname
            H.setText((TextView)findViewById(R.id.nickname), H.clean(_selfUser.getNickname()));
        }
    }

    /**
     * Current self user for this activity.
     */
    GUser _selfUser;
}
