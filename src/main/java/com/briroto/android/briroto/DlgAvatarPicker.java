/*
 * Offers the local user two avatar sources, camera or photo gallery, and starts the matching
 * activity from Briroto.ms_oThis, so its result is delivered to that activity. The tapped row
 * position is matched against AVATAR_CAMERA and AVATAR_GALLERY, so the order in which onCreate
 * adds rows must follow those constants. The title and icon show the current avatar or a
 * placeholder, and are redrawn when a listener update carries the matching flag. The listener is
 * added in onCreate and removed in onDestroy.
 */
package com.briroto.android.briroto;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.briroto.platform.Platform;
import com.briroto.platform.common.BrirotoListener;
import com.briroto.platform.common.Helpers;
import com.briroto.platform.common.User;

import java.util.ArrayList;

public class DlgAvatarPicker extends DlgChooser implements BrirotoListener, AdapterView.OnItemClickListener
{
    /**
     * These are row positions: each must equal its source's index in the list built by onCreate.
     */
    private static final int AVATAR_CAMERA = 0;
    private static final int AVATAR_GALLERY = 1;

    public static class AvatarSource
    {
        public String   m_strName = null;
        public int      m_nImage = 0;

        public AvatarSource(String strName, int nImage)
        {
            m_strName = strName;
            m_nImage = nImage;
        }
    }

    protected class AvatarSourceAdapter extends ArrayAdapter<AvatarSource>
    {
        public AvatarSourceAdapter(Context oContext, ArrayList<AvatarSource> oList)
        {
            super(oContext, 0, oList);
        }

        @Override
        public View getView(int nPosition, View oConvertView, ViewGroup oParent)
        {
            // Get the data item for this position
            AvatarSource oAvatarSource = getItem(nPosition);
            LayoutInflater oInflater = LayoutInflater.from(getContext());
            // Every row uses the same layout, showing only an icon and a name.
            View oView = oInflater.inflate(R.layout.settings_setting_item, oParent, false);

            ImageView oClip = (ImageView) oView.findViewById(R.id.clip_icon);
            oClip.setImageResource(oAvatarSource.m_nImage);

            TextView oName = (TextView) oView.findViewById(R.id.txt_info);
            oName.setText(oAvatarSource.m_strName);

            return oView;
        }
    }

    public DlgAvatarPicker(Context oContext)
    {
        super(oContext, null, 0, 0, "");
    }

    @Override
    protected void onCreate(Bundle oSavedInstanceState)
    {
        Context oContext = getContext();

        // Runs before the list is set, so the title already reflects whether an avatar exists.
        UpdateIconAndTitle();

        ArrayList<AvatarSource> oList = new ArrayList<AvatarSource>();
        oList.add(new AvatarSource(oContext.getString(R.string.dialog_avatar_camera), R.drawable.app_camera));
        oList.add(new AvatarSource(oContext.getString(R.string.dialog_avatar_photos), R.drawable.app_photos));
        AvatarSourceAdapter oAvatarAdapter = new AvatarSourceAdapter(getContext(), oList);

        setAdapter(oAvatarAdapter, this, false, false, null);

        Platform.instance().AddBrirotoListener(this);
        super.onCreate(oSavedInstanceState);
    }

    @Override
    protected void onDestroy()
    {
        Platform.instance().RemoveBrirotoListener(this);
        super.onDestroy();
    }

    @Override
    public void DoUpdate(int nUpdateFlags)
    {
        // Only this bit refreshes the title and icon; the two rows never change.
        if ((nUpdateFlags & 0x2000) != 0)
        {
            UpdateIconAndTitle();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> oAdapterView, View oView, int nPos, long lRow)
    {
        switch (nPos)
        {
            case AVATAR_CAMERA:
                onClickCamera();
                break;
            case AVATAR_GALLERY:
                onClickGallery();
                break;
        }
    }

    /**
     * The icon and title depend on one check: a non-null self user, avatar and drawable. If any is
     * missing, the placeholder icon and the "set" title are shown; otherwise the avatar and the
     * "change" title.
     */
    protected void UpdateIconAndTitle()
    {
        User oUser = Platform.instance().m_oUserList.GetSelf();
        boolean fHasAvatar = false;
        if (oUser != null && oUser.m_oImageAvatar != null && oUser.m_oImageAvatar.m_oDrawable != null)
        {
            fHasAvatar = true;
        }

        if (fHasAvatar)
        {
            setTitleIcon(oUser.m_oImageAvatar.m_oDrawable);
        }
        else
        {
            setTitleIcon(R.drawable.user_unknown);
        }

        setTitleText(fHasAvatar ? R.string.dialog_picture_change_title : R.string.dialog_picture_set_title);
    }

    private void onClickCamera()
    {
        try
        {
            Intent oIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // Request codes 1 and 2 tell camera results from gallery results. If Briroto.ms_oThis
            // is null, the exception is caught and logged.
            Briroto.ms_oThis.startActivityForResult(oIntent, 1);
        }
        catch (Exception ex)
        {
            Helpers.Log(ex);
        }
    }

    private void onClickGallery()
    {
        try
        {
            // Picks one item from external image storage; request code 2 marks the result as a
            // gallery pick.
            Intent oIntent = new Intent(Intent.ACTION_PICK);
            oIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "vnd.android.cursor.dir/image");
            Briroto.ms_oThis.startActivityForResult(oIntent, 2);
        }
        catch (Exception ex)
        {
            Helpers.Log(ex);
        }
    }
}
