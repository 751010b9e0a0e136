/*
 * Phone-number entry screen that inflates its own layout and reads back the return screen passed
 * at creation; any further behaviour is inherited from AbstractPhoneEntryFragment.
 */
package com.briroto.android.briroto;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.briroto.android.coreui.FragmentBase;

public class FragmentPhoneNumberEntry extends AbstractPhoneEntryFragment {

    /**
     * The return screen travels in the fragment arguments, wrapped in Data, so onViewCreated can
     * read it back with getFragmentObject(Data.class).
     */
    public static FragmentPhoneNumberEntry newInstance(Class<?> returnScreen) {
        FragmentPhoneNumberEntry fragment = new FragmentPhoneNumberEntry();
        Bundle bundle = new Bundle();
        FragmentBase.attachFragmentObject(bundle, new Data(returnScreen));
        fragment.setArguments(bundle);
        return fragment;
    }

    private Class<?> _returnScreen;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_phone_number_entry, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        _returnScreen = getFragmentObject(Data.class)._returnScreen;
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
