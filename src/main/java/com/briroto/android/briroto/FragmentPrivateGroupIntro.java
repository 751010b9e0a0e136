/*
 * Intro screen that hides the support action bar while its view exists, shows it again when the
 * view is destroyed, and pops itself when the close button is tapped. As with the phone entry
 * screen, the return screen is passed through the arguments as a Data object and read back in
 * onViewCreated.
 */
package com.briroto.android.briroto;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.briroto.android.coreui.FragmentBase;

public class FragmentPrivateGroupIntro extends AbstractPhoneEntryFragment {

    public static FragmentPrivateGroupIntro newInstance(Class<?> returnScreen) {
        FragmentPrivateGroupIntro fragment = new FragmentPrivateGroupIntro();
        Bundle bundle = new Bundle();
        FragmentBase.attachFragmentObject(bundle, new Data(returnScreen));
        fragment.setArguments(bundle);
        return fragment;
    }

    private Class<?> _returnScreen;

    /**
     * Hiding the bar here and showing it in onDestroyView ties the bar's state to the view's
     * lifetime. The cast expects an AppCompatActivity host that has a support action bar.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((AppCompatActivity)getActivity()).getSupportActionBar().hide();
        return inflater.inflate(R.layout.fragment_private_group_intro, container, false);
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        ((AppCompatActivity)getActivity()).getSupportActionBar().show();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        _returnScreen = getFragmentObject(Data.class)._returnScreen;
        getView().findViewById(R.id.button_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popFragment();
            }
        });
    }

    protected static class Data
    {
        private Class<?> _returnScreen;

        public Data(Class<?> returnScreen)
        {
            _returnScreen = returnScreen;
        }

    }
}
