/*
 * Shows a list screen that inflates the empty-list layout and, once the view exists, puts a fixed
 * placeholder string into the android.R.id.empty TextView in place of any list content.
 */
package com.briroto.android.briroto;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.briroto.android.coreui.ListFragmentBase;

public class FragmentGroups extends ListFragmentBase
{

	/*
	 * ListFragmentBase
	 */
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle)
	{
		return inflater.inflate(R.layout.fragment_empty_list, container, false);
	}

	@Override
	public void onViewCreated(View v, Bundle bundle)
	{
		setEmptyText("not implemented");
	}


	@Override
    public void setEmptyText(CharSequence text)
    {
        // getView returns the root inflated in onCreateView, so this works only after that root
        // exists. onViewCreated is the shown caller.
        View v = getView();

        TextView tv = (TextView)v.findViewById(android.R.id.empty);

        // set the new empty text
        H.setText(tv, text.toString());
    }

}
