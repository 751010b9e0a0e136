/*
 * Lets the user set their avatar from the camera, from the gallery or by linking one of two
 * accounts, with the current avatar shown as a preview. Camera and gallery picks start activities
 * for a result, and the static completion handlers turn the returned image into a drawable for the
 * shared avatar progress object to upload. While that object is busy, all four source buttons are
 * disabled. The dialog listens to it between onStart and onStop to refresh them. The chosen source
 * is held in a static string that is posted as an analytics event when the dialog is destroyed.
 */
package com.briroto.android.briroto;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;

import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GUser;
import com.briroto.android.core.GDrawable;
import com.briroto.android.briroto.controls.ImageViewEx;
import com.briroto.android.briroto.localytics.LocalyticsScreenEvent;
import com.briroto.android.briroto.platform.GE;
import com.briroto.android.hal.HalFactory;
import com.briroto.android.hal.Helpers;
import com.briroto.android.hal.Reflection;
import com.briroto.android.lib.Debug;

import java.io.File;

public class DialogAvatarPicker extends DialogBase implements GEventListener
{
	public static class Data
	{
	}

//////////////////////////////////////////////////////////////////////////////////////////
//// PUBLIC STATIC
//////////////////////////////////////////////////////////////////////////////////////////

	public static DialogAvatarPicker newInstance()
	{
		DialogAvatarPicker instance = new DialogAvatarPicker();
		Bundle bundle = new Bundle();
		attachFragmentObject(bundle, new Data());
		instance.setArguments(bundle);
		return instance;
	}

//////////////////////////////////////////////////////////////////////////////////////////
//// PUBLIC
//////////////////////////////////////////////////////////////////////////////////////////

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		LocalyticsScreenEvent.instance().setCurrentScreen("Avatar Picker");
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		View view = inflateView(R.layout.dialog_avatar_picker, true);
		
		Button takePictureButton = (Button)view.findViewById(R.id.take_picture_button);
		Button chooseFromButton = (Button)view.findViewById(R.id.choose_from_button);
		Button importFacebookButton = (Button)view.findViewById(R.id.import_facebook);
		Button importTwitterButton = (Button)view.findViewById(R.id.import_twitter);
		
		// The preview is attached only when getSelf returns a user; otherwise the avatar view
		// keeps its layout default.
		GUser self = G.get().getSelf();
		if (self != null)
		{
			ImageViewEx avatarPreview = (ImageViewEx)view.findViewById(R.id.avatar);
			avatarPreview.attachUser(self);
		}
		
		
		// A button is hidden when no installed activity can handle its intent, rather than being
		// left to fail when tapped.
		if (!canPickFromCamera())
		{
			H.setVisibility(takePictureButton, View.GONE);
		}
		if (!canPickFromGallery())
		{
			H.setVisibility(chooseFromButton, View.GONE);
		}

		takePictureButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				pickFromCamera();
			}
		});
		chooseFromButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				pickFromGallery();
			}
		});
		importFacebookButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The current form: linking the account, whose profile carries the picture.
				G.get().getFacebookManager().beginLogin(getActivity());
				_pictureSelected = "Import from Facebook";
			}
		});
		importTwitterButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The source is recorded as soon as the login starts, whether or not it completes,
				// and is posted only in onDestroy.
				G.get().getTwitterManager().beginLogin(getActivity());
				_pictureSelected = "Import from Twitter";
			}
		});
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setView(view);
		AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(true);
		return (dialog);
	}

	@Override
	public void onStart()
	{
		super.onStart();
		// The buttons are first set from the current busy state, then the listener keeps them in
		// step. onStop removes the listener, so a stopped dialog gets no updates.
		updateButtons();
		G.get().getAvatarProgress().addListener(this);
	}

	@Override
	public void onStop()
	{
		G.get().getAvatarProgress().removeListener(this);
		super.onStop();
	}

	@Override
	public void onDestroy()
	{
		// Posts whichever source was picked while the dialog lived, or "None" if nothing was
		// picked.
		LocalyticsScreenEvent.instance().postAvatarPickedEvent(_pictureSelected);
		_pictureSelected = "None";
		LocalyticsScreenEvent.instance().dialogDismissing();
		super.onDestroy();
	}

//////////////////////////////////////////////////////////////////////////////////////////
//// PRIVATE
//////////////////////////////////////////////////////////////////////////////////////////

	private void updateButtons()
	{
		// getDialog() must already exist here. That holds because this is called only from onStart
		// and from progress events after the listener is added.
		boolean enable = !G.get().getAvatarProgress().isBusy();
		((Button)getDialog().findViewById(R.id.take_picture_button)).setEnabled(enable);
		((Button)getDialog().findViewById(R.id.choose_from_button)).setEnabled(enable);
		((Button)getDialog().findViewById(R.id.import_facebook)).setEnabled(enable);
		((Button)getDialog().findViewById(R.id.import_twitter)).setEnabled(enable);
	}

	private static Intent getCameraIntent()
	{
		Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		return (cameraIntent);		
	}

	private static Intent getGalleryIntent()
	{
		Intent galleryIntent = new Intent(Intent.ACTION_PICK);
		// ACTION_PICK over the external images collection, with the image directory MIME type,
		// asks the gallery for one image.
		galleryIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "vnd.android.cursor.dir/image");	
		return (galleryIntent);
	}

	private boolean canPickFromCamera()
	{	
		boolean canResolve = H.isActivityIntentAvailable(getCameraIntent());
		return (canResolve);
	}

	private boolean canPickFromGallery()
	{	
		boolean canResolve = H.isActivityIntentAvailable(getGalleryIntent());
		return (canResolve);
	}

	final void pickFromCamera()
	{
		try
		{
			// The request is started on the window manager's current activity, so the result
			// arrives at that activity with request code 556, not at this fragment.
			G.get().getWindowManager().getCurrentActivity().startActivityForResult(getCameraIntent(), 556);
		}
		catch (Throwable t)
		{
			Debug.ex(t, false);
		}
	}

	final void pickFromGallery()
	{
		try
		{
			G.get().getWindowManager().getCurrentActivity().startActivityForResult(getGalleryIntent(), 557);
		}
		catch (Throwable t)
		{
			Debug.ex(t, false);
		}
	}

	/**
	 * Static, because the result arrives at the activity, possibly after this dialog is gone. A
	 * null intent changes nothing, not even the recorded source.
	 */
	static void onPickFromCameraComplete(Intent data)
	{
		if (data != null)
		{
			_pictureSelected = "Take picture";
			try
			{
				Bundle extras = data.getExtras();
				if (extras != null)
				{
					// When ACTION_IMAGE_CAPTURE is given no output URI, it returns a small Bitmap
					// under the "data" extra. A missing bitmap skips the upload.
					Bitmap imagedata = (Bitmap)extras.get("data");
					if (imagedata != null)
					{
						// The bitmap is wrapped with system resources, so no activity context is
						// needed. The progress state is set before the upload starts.
						GDrawable drawable = HalFactory.createDrawable(Reflection._BitmapDrawable.createInstance(Resources.getSystem(), imagedata));
						G.get().getAvatarProgress().setState(4, 2);
						G.get().getAvatarProgress().upload(drawable, 2);
					}
				}
			}
			catch (Throwable t)
			{
				Debug.ex(t, false);
			}
		}
	}
	
	/**
	 * Static so the static completion handlers can set it. It is reset to "None" once posted in
	 * onDestroy.
	 */
	static String _pictureSelected = "None";

	static void onPickFromGalleryComplete(Intent data)
	{
		if (data != null)
		{
			_pictureSelected = "Choose from library";
			try
			{
				Uri uri = data.getData();
				if (uri != null)
				{
					String filename = null;
					Cursor cursor = null;
					int orientation = 0;
					try
					{
						// The MediaStore row for the picked URI is queried for a file path and an
						// orientation column.
						cursor = MediaStore.Images.Media.query(G.get().getContentResolver(), uri, null);
						if (cursor != null)
						{
							if (cursor.moveToFirst())
							{
								int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
								if (idx >= 0)
								{
									filename = cursor.getString(idx);
									// sanity ...
									if (!Helpers.isEmpty(filename))
									{
										// A path that cannot be read is cleared to null, so the
										// content URI string is used instead.
										if (!new File(filename).canRead())
										{
											filename = null;
										}								
									}
								}
								idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.ORIENTATION);
								if (idx >= 0)
								{
									orientation = cursor.getInt(idx);
								}
							}
						}
					}
					catch (Throwable t)
					{
						Debug.ex(t, false);
					}
					finally
					{
						if (cursor != null)
						{
							cursor.close(); 
						}
					}
					GDrawable drawable;
					// For example, a row with an unreadable path leaves filename null, and the
					// drawable is built from the URI with the orientation that was read, or 0 if
					// none was.
					if (!Helpers.isEmpty(filename))
					{
						drawable = HalFactory.createDrawable(filename, orientation);
					}
					else
					{
						drawable = HalFactory.createDrawable(uri.toString(), orientation);
					}
					G.get().getAvatarProgress().setState(4, 3);
					G.get().getAvatarProgress().upload(drawable, 3);
				}
			}
			catch (Throwable t)
			{
				Debug.ex(t, false);
			}
		}
	}

//////////////////////////////////////////////////////////////////////////////////////////
//// GEventListener METHODS
//////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void eventsOccurred(GBriroto briroto, int listener, int events, Object obj)
    {
		// Avatar progress changed
		if (GE.LISTENER_AVATAR == listener)
		{
			// Only avatar progress events refresh the buttons; events from other listeners are
			// ignored.
			updateButtons();
		}
    }    
}
