/*
 * Lets the user edit their own nickname and picture, and starts account-linking logins. When the
 * view is created it reads the self user, fills the nickname field and listens to that user, so
 * outside nickname changes refresh the field. The typed nickname is captured in onDestroyView,
 * while the view still exists. onDestroy saves it only if it differs from the user's current
 * nickname and removes the listener at the same point. The done button starts the main Briroto
 * activity and pops this fragment.
 */
package com.briroto.android.briroto;

import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GUser;
import com.briroto.android.api.GUserManager;
import com.briroto.android.briroto.controls.ImageViewEx;
import com.briroto.android.briroto.dialogs.DialogAvatarPicker;
import com.briroto.android.hal.Helpers;

public class FragmentPersonalize extends GFragment implements GEventListener {

    public static FragmentPersonalize newInstance() {
        FragmentPersonalize frag = new FragmentPersonalize();
        Bundle args = new Bundle();
        attachFragmentObject(args, new Data());
        frag.setArguments(args);
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_personalize, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        GUserManager mngr = G.get().getBriroto().getUserManager();
        if (mngr != null) {
            _selfUser = mngr.getSelf();

            ((ImageViewEx)getView().findViewById(R.id.photo)).attachUser(_selfUser);

            if (_selfUser != null) {
                H.setText((EditText)getView().findViewById(R.id.edit_nickname), H.clean(_selfUser.getNickname()));
                // This subscription is undone in onDestroy, not onDestroyView, so events can
                // arrive after the view is gone; eventsOccurred checks getView for that case.
                _selfUser.addListener(this);
            }
        }

        getView().findViewById(R.id.get_info_from_facebook).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current form: linking the account, whose profile carries name and picture.
                G.get().getFacebookManager().beginLogin(getActivity());
            }
        });

        getView().findViewById(R.id.get_info_from_twitter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                G.get().getTwitterManager().beginLogin(getActivity());
            }
        });

        getView().findViewById(R.id.photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                G.get().getWindowManager().pushDialog(DialogAvatarPicker.newInstance());
            }
        });

        getView().findViewById(R.id.button_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getContext(), Briroto.class));
                // Popping removes this fragment's view, and onDestroyView then captures the typed
                // nickname.
                popFragment();
            }
        });
    }

    @Override
    public void onDestroyView() {
        if (_selfUser != null) {
            // The text is read here because the field no longer exists by onDestroy. It is
            // trimmed, so added spaces alone do not count as a change.
            _typedNickname = ((TextView) getView().findViewById(R.id.edit_nickname)).getText().toString().trim();
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        if (_selfUser != null) {
            String newNickname = _typedNickname;
            // Saves only when the trimmed text differs from the current nickname: typing " Ann "
            // over "Ann" saves nothing. The value 1 is passed to setNickname as is.
            if (!Helpers.safeEquals(newNickname, _selfUser.getNickname())) {
                G.get().setNickname(newNickname, 1);
            }

            _selfUser.removeListener(this);
            _selfUser = null;
        }

        super.onDestroy();
    }

    @Override
    public void eventsOccurred(GBriroto briroto, int listener, int events, Object obj) {
        // Reacts only to listener code 3 with bit 1 set, and overwrites the field with the user's
        // nickname, including any text being typed.
        if (3 == listener) {
            if (0 != (events & 1)) {
                if (_selfUser != null && getView() != null) {
                    H.setText((TextView)getView().findViewById(R.id.edit_nickname), H.clean(_selfUser.getNickname()));
                }
            }
        }
    }

    public static class Data {
    }

    /**
     * The self user being edited; its listener registration is undone in onDestroy.
     */
    GUser _selfUser;
    /**
     * The trimmed field text captured in onDestroyView for onDestroy to compare and save.
     */
    String _typedNickname;
}
