/*
 * Lets the user change their avatar by taking a camera picture, picking a gallery image, or
 * rotating the current avatar. The dialog starts the camera or gallery activity for a result from
 * the current activity. The static onPick…Complete methods take the returned Intent, build a
 * drawable, crop it to a square and pass it to the avatar progress object for upload. While the
 * dialog is started, it listens to that object and disables the camera and gallery buttons
 * whenever it is busy. The static _pictureSelected records which source returned a result, is
 * posted as an analytics event in onDestroy, and is then reset.
 */
package com.briroto.android.briroto.dialogs;

import android.app.Activity;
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
import com.briroto.android.api.GImage;
import com.briroto.android.api.GUser;
import com.briroto.android.core.GDrawable;
import com.briroto.android.briroto.AvatarUtils;
import com.briroto.android.briroto.G;
import com.briroto.android.briroto.H;
import com.briroto.android.briroto.R;
import com.briroto.android.briroto.controls.ImageViewEx;
import com.briroto.android.briroto.firebase.analytics.ScreenEvent;
import com.briroto.android.briroto.platform.GC;
import com.briroto.android.briroto.platform.GE;
import com.briroto.android.hal.GDrawablePrivate;
import com.briroto.android.hal.HalFactory;
import com.briroto.android.hal.Helpers;
import com.briroto.android.hal.Reflection;
import com.briroto.android.lib.Debug;

import java.io.File;

import androidx.appcompat.app.AlertDialog;

/**
 * Dialog for setting the user's avatar from the camera or the gallery, or rotating the current one.
 */
public class DialogAvatarPicker extends DialogBase implements GEventListener {
    private ImageViewEx _photo;
    /**
     * Static so the static result handlers can set it after the picking activity returns. "None"
     * means no camera or gallery result arrived.
     */
    private static String _pictureSelected = "None";

    public static DialogAvatarPicker newInstance() {
        return new DialogAvatarPicker();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ScreenEvent.instance().setCurrentScreen("Avatar Picker");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Inflate the picker view.
        View contentView = inflateView(R.layout.dialog_avatar_picker, true);
        Button cameraButton = contentView.findViewById(R.id.button_camera);
        Button galleryButton = contentView.findViewById(R.id.button_gallery);

        // Attach self photo
        GUser self = G.get().getSelf();
        // With no local user, _photo stays null and no user is attached to the photo view.
        if (self != null) {
            _photo = contentView.findViewById(R.id.photo);
            _photo.attachUser(self);
        }

        // Add click listener for rotate button
        contentView.findViewById(R.id.rotate_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rotateSelfPhoto(DialogAvatarPicker.this);
            }
        });

        // Hide buttons that cannot be used
        if (!canPickFromCamera()) {
            H.setVisibility(cameraButton, View.GONE);
        }
        if (!canPickFromGallery()) {
            H.setVisibility(galleryButton, View.GONE);
        }

        // Add button click actions
        cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startCameraPick(DialogAvatarPicker.this);
            }
        });
        galleryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startGalleryPick(DialogAvatarPicker.this);
            }
        });

        // Create an alert builder and add the picker view to it's content.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(contentView);

        // Let a touch outside close it.
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);

        // Return a new alert dialog.
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Update buttons
        updateButtons();

        // Subscribe to avatar updates
        G.get().getAvatarProgress().addListener(this);
    }

    @Override
    public void onStop() {
        // Unsubscribe from avatar updates
        G.get().getAvatarProgress().removeListener(this);

        super.onStop();
    }

    @Override
    public void onDestroy() {
        ScreenEvent.instance().postAvatarPickedEvent(_pictureSelected);
        // Reset after posting so the next dialog reports "None" unless a new result arrives.
        _pictureSelected = "None";
        ScreenEvent.instance().dialogDismissing();

        super.onDestroy();
    }

    @Override
    public void eventsOccurred(GBriroto briroto, int type, int code, Object extra) {
        // when the avatar progress state changes, we enable or disable the appropriate buttons.
        switch (type) {
            case GE.LISTENER_AVATAR:
                // update buttons
                updateButtons();
                break;
        }
    }

    private void updateButtons() {
        // Both buttons are enabled together exactly when the avatar progress object is not busy.
        boolean full = !G.get().getAvatarProgress().isBusy();
        getDialog().findViewById(R.id.button_camera).setEnabled(full);
        getDialog().findViewById(R.id.button_gallery).setEnabled(full);
    }

    private boolean canPickFromCamera() {
        return H.isActivityIntentAvailable(getCameraIntent());
    }

    private static Intent getCameraIntent() {
        // android camera app intent
        Intent chooserIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        return chooserIntent;
    }

    private void pickFromCamera() {
        try {
            Activity activity = G.get().getWindowManager().getCurrentActivity();
            // 556 is the request code for this camera request. Any Throwable is logged through
            // Debug.ex instead of being thrown on.
            activity.startActivityForResult(DialogAvatarPicker.getCameraIntent(), 556);
        } catch (Throwable ehForHonor) {
            Debug.ex(ehForHonor, false);
        }
    }

    private boolean canPickFromGallery() {
        return H.isActivityIntentAvailable(getGalleryIntent());
    }

    private static Intent getGalleryIntent() {
        // android gallery picker intent
        Intent chooserIntent = new Intent(Intent.ACTION_PICK);
        // Asks for one item from the external images collection.
        chooserIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "vnd.android.cursor.dir/image");
        return chooserIntent;
    }

    private void pickFromGallery() {
        try {
            Activity activity = G.get().getWindowManager().getCurrentActivity();
            // 557 is the request code for this gallery request. Errors are logged the same way as
            // for the camera.
            activity.startActivityForResult(DialogAvatarPicker.getGalleryIntent(), 557);
        } catch (Throwable ehForHonor) {
            Debug.ex(ehForHonor, false);
        }
    }

    public static void startCameraPick(DialogAvatarPicker dialogAvatarPicker) {
        dialogAvatarPicker.pickFromCamera();
    }

    public static void startGalleryPick(DialogAvatarPicker dialogAvatarPicker) {
        dialogAvatarPicker.pickFromGallery();
    }

    /**
     * A null Intent, such as from a cancelled capture, changes nothing. Otherwise the source is
     * recorded even if no bitmap is found below.
     */
    public static void onPickFromCameraComplete(Intent data) {
        if (null != data) {
            _pictureSelected = "Take picture";
            try {
                Bundle extras = data.getExtras();
                if (extras != null) {
                    // crop the image to square
                    Bitmap bitmap = (Bitmap)extras.get("data");
                    if (null != bitmap) {
                        GDrawable drawable = AvatarUtils.centerSquareCrop(HalFactory.createDrawable(Reflection._BitmapDrawable.createInstance(Resources.getSystem(), bitmap)));

                        // update the avatar progress state
                        G.get().getAvatarProgress().setState(GC.AVATAR_STATE_UPLOADING_AVATAR, GC.SOURCE_CAMERA);

                        // upload
                        G.get().getAvatarProgress().upload(drawable, GC.SOURCE_CAMERA);
                    }
                }
            } catch (Throwable ehForHonor) {
                Debug.ex(ehForHonor, false);
            }
        }
    }

    /**
     * Records the gallery source and then turns the returned content URI into a drawable. If no
     * URI is present, it returns without changing the avatar state.
     */
    public static void onPickFromGalleryComplete(Intent data) {
        if (null != data) {
            _pictureSelected = "Choose from library";
            try {
                Uri selectedImage = data.getData();
                if (null == selectedImage) {
                    return;
                }

                // initialize
                String path = null;

                Cursor cursor = null;
                int orientation = 0;
                try {
                    // Uses the file path from the DATA column only if it is non-empty and
                    // readable, and reads the ORIENTATION column when present. A query error is
                    // logged and leaves the path null and the orientation 0. The cursor is closed
                    // in every case.
                    cursor = android.provider.MediaStore.Images.Media.query(G.get().getContentResolver(), selectedImage, null);
                    if ((cursor != null) && (cursor.moveToFirst())) {
                        // get filename
                        final int dataIndex = cursor.getColumnIndex(android.provider.MediaStore.Images.Media.DATA);
                        if (dataIndex >= 0) {
                            final String filename = cursor.getString(dataIndex);
                            if ((!Helpers.isEmpty(filename)) && (new File(filename).canRead())) {
                                path = filename;
                            }
                        }
                        // get orientation
                        final int orientationIndex = cursor.getColumnIndex(android.provider.MediaStore.Images.Media.ORIENTATION);
                        if (orientationIndex >= 0) {
                            orientation = cursor.getInt(orientationIndex);
                        }
                    }
                } catch (Throwable ehForHonor) {
                    Debug.ex(ehForHonor, false);
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                // create a drawable
                GDrawable drawable = (!Helpers.isEmpty(path))
                        ? HalFactory.createDrawable(path, orientation)
                        : HalFactory.createDrawable(selectedImage.toString(), orientation)
                        ;

                // update the avatar progress state
                G.get().getAvatarProgress().setState(GC.AVATAR_STATE_UPLOADING_AVATAR, GC.SOURCE_GALLERY);

                // crop the drawable to square
                drawable = AvatarUtils.centerSquareCrop(drawable);

                // upload
                G.get().getAvatarProgress().upload(drawable, GC.SOURCE_GALLERY);
            } catch (Throwable ehForHonor) {
                Debug.ex(ehForHonor, false);
            }
        }
    }

    public static void rotateSelfPhoto(DialogAvatarPicker avatarPicker) {
        avatarPicker.rotatePhoto();
    }

    /**
     * Returns without doing anything unless the local user, their avatar and its drawable all
     * exist. The existing drawable is changed in place, set to rotation 90, compressed and
     * decompressed, then uploaded as a manual source.
     */
    private void rotatePhoto() {
        GUser self = G.get().getSelf();
        if (self == null) {
            return;
        }
        GImage image = self.getAvatar();
        if (image != null) {
            GDrawablePrivate drawable = (GDrawablePrivate)image.getDrawable();
            if (drawable != null) {
                drawable.setRotation(90);
                drawable.compress();
                drawable.decompress(false);

                // upload
                G.get().getAvatarProgress().upload(drawable, GC.SOURCE_MANUAL);
            }
        }
    }
}
