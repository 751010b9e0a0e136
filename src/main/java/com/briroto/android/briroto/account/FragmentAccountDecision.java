package com.briroto.android.briroto.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.briroto.android.briroto.Briroto;
import com.briroto.android.briroto.CreateAccountActivity;
import com.briroto.android.briroto.FragmentPhoneNumberEntry;
import com.briroto.android.briroto.FragmentVerificationAddress;
import com.briroto.android.briroto.G;
import com.briroto.android.briroto.GFragment;
import com.briroto.android.briroto.H;
import com.briroto.android.briroto.R;

/**
 * Asks how the user wants to sign in: with a phone number or with an e-mail address. In the
 * first-run flow the user may also start without an account.
 */
public class FragmentAccountDecision extends GFragment
{
    private static final String ARG_TITLE = "title";

    public static FragmentAccountDecision newInstance()
    {
        return newInstance(R.string.sign_in);
    }

    /**
     * titleResId names what the account is needed for, shown as the screen title.
     */
    public static FragmentAccountDecision newInstance(int titleResId)
    {
        FragmentAccountDecision fragment = new FragmentAccountDecision();
        Bundle args = new Bundle();
        args.putInt(ARG_TITLE, titleResId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_create_account, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        int titleResId = (null != getArguments()) ? getArguments().getInt(ARG_TITLE, R.string.sign_in) : R.string.sign_in;
        H.setText((TextView)view.findViewById(R.id.title), titleResId);
        H.setText((TextView)view.findViewById(R.id.message), R.string.sign_in_message);

        view.findViewById(R.id.button_phone).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                pushFragment(FragmentPhoneNumberEntry.newInstance(null));
            }
        });

        view.findViewById(R.id.button_email).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                pushFragment(FragmentVerificationAddress.newInstance(FragmentVerificationAddress.TYPE_EMAIL, null, false));
            }
        });

        // Starting without an account is offered only in the first-run flow; elsewhere the button
        // just closes this screen.
        View later = view.findViewById(R.id.button_later);
        H.setText((TextView)later, (getActivity() instanceof CreateAccountActivity) ? R.string.start_using_now : R.string.common_cancel);
        later.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (getActivity() instanceof CreateAccountActivity)
                {
                    G.get().putPref(Briroto.ACCOUNT_CREATION_LAUNCH_KEY, false);
                    G.get().commitPrefs();
                    G.get().startActivity(new Intent(G.get().getApplicationContext(), Briroto.class));
                    getActivity().finish();
                }
                else
                {
                    popFragment();
                }
            }
        });
    }
}
