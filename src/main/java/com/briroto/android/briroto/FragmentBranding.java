/*
 * Lets the user pick a logo and two colours, with live preview tiles; each colour can be typed as
 * hex text or chosen in a picker dialog. Each hex EditText has a HexColorTextWatcher that strips
 * non-hex characters and repaints its tile through updatePreviewTile. The picker writes its result
 * back into the same EditText, so both paths end in that watcher. The logo is picked from the
 * gallery through the current activity. The static onPickFromGalleryComplete turns the returned
 * intent into a drawable held in a static field, which onResumeEx shows and onPauseEx discards.
 */
package com.briroto.android.briroto;

import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.briroto.android.core.GDrawable;
import com.briroto.android.hal.HalFactory;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.Debug;
import com.briroto.android.ui.GDrawableExt;
import com.skydoves.colorpickerview.AlphaTileView;
import com.skydoves.colorpickerview.ColorEnvelope;
import com.skydoves.colorpickerview.ColorPickerDialog;
import com.skydoves.colorpickerview.ColorPickerView;
import com.skydoves.colorpickerview.listeners.ColorEnvelopeListener;

import java.io.File;
import java.util.regex.Pattern;

public class FragmentBranding extends GFragment {
    /**
     * Static so onPickFromGalleryComplete, which has no fragment instance, can hand the picked
     * image over; null means nothing is waiting.
     */
    private static GDrawable _pendingDrawable;

    private Button _uploadLogoButton;
    private ImageView _logoImage;
    private EditText _primaryHexEdit;
    private EditText _secondaryHexEdit;
    private AlphaTileView _primaryPreviewTile;
    private AlphaTileView _secondaryPreviewTile;


    public static FragmentBranding newInstance() {
        FragmentBranding fragment = new FragmentBranding();
        return fragment;
    }

    private static Intent getGalleryIntent() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "vnd.android.cursor.dir/image");
        return intent;
    }

    /**
     * A null intent, a null data URI or an exception leaves _pendingDrawable as it was.
     */
    public static void onPickFromGalleryComplete(Intent data) {
        if (data == null)
            return;

        try {
            String imagePath = null;
            Uri imageUri = data.getData();
            int orientation = 0;

            if (null != imageUri) {
                ContentResolver resolver = G.get().getContentResolver();

                // Look up the file path and orientation of the picked image.
                Cursor cursor = null;
                try {
                    cursor = MediaStore.Images.Media.query(resolver, imageUri, null);
                    if (null != cursor) {
                        if (cursor.moveToFirst()) {
                            int column = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                            // getColumnIndex returns -1 for a missing column, so each column is
                            // read only when the cursor has it.
                            if (0 <= column) {
                                String name = cursor.getString(column);
                                if (!Helpers.isEmpty(name)) {
                                    File file = new File(name);
                                    // A path is kept only if the file is readable here; otherwise
                                    // the URI fallback below is used.
                                    if (file.canRead()) {
                                        imagePath = name;
                                    }
                                }
                            }

                            column = cursor.getColumnIndex(MediaStore.Images.Media.ORIENTATION);
                            if (0 <= column) {
                                orientation = cursor.getInt(column);
                            }
                        }
                    }
                } catch (Throwable ex) {
                    // A failed query only loses the path and orientation; the URI fallback still
                    // runs.
                    Debug.ex(ex, false);
                } finally {
                    if (null != cursor) {
                        cursor.close();
                    }
                }

                // If we couldn't determine an image path, just use the image URI returned by the gallery.
                if (Helpers.isEmpty(imagePath)) {
                    imagePath = imageUri.toString();
                }

                // Orientation stays 0 when the cursor supplied none.
                _pendingDrawable = HalFactory.createDrawable(imagePath, orientation);
            }
        } catch (Throwable ex) {
            Debug.ex(ex, false);
        }
    }

    /**
     * Opens the picker seeded with the EditText's current colour. The chosen hex code goes into
     * the EditText, whose watcher strips any non-hex characters and repaints the preview.
     */
    private void openColorSelection(final EditText hexEdit, String title) {
        ColorPickerDialog.Builder builder = new ColorPickerDialog.Builder(getContext())
                .setTitle(title)
                .setPositiveButton(getString(R.string.select),
                        new ColorEnvelopeListener() {
                            @Override
                            public void onColorSelected(ColorEnvelope envelope, boolean fromUser) {
                                hexEdit.setText(envelope.getHexCode());
                            }
                        })
                .setNegativeButton(getString(R.string.common_cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        })
                .attachAlphaSlideBar(true) // attach AlphaSlideBar
                .attachBrightnessSlideBar(true) // attach BrightnessSlideBar
                .setBottomSpace(12); // set a bottom space between the last slidebar and buttons.

        try {
            // Color.parseColor needs a leading '#', so "FF0000" becomes "#FF0000". Empty or
            // malformed text throws IllegalArgumentException, which skips the seeding, but the
            // finally block still shows the dialog.
            String current = hexEdit.getText().toString();
            current = current.startsWith("#") ? current : "#" + current;
            int currentColor = Color.parseColor(current);
            ColorPickerView pickerView = builder.getColorPickerView();
            pickerView.setInitialColor(currentColor);
        } catch (IllegalArgumentException e) {} finally {
            builder.show();
        }
    }

    private void selectLogo() {
        // Starts the pick only when some activity can handle the intent; otherwise the tap does
        // nothing. The result is delivered to the current activity, not to this fragment.
        if (H.isActivityIntentAvailable(getGalleryIntent())) {
            G.get().getWindowManager().getCurrentActivity().startActivityForResult(getGalleryIntent(), 558);
        }
    }

    private void saveLogo() {

    }

    private void saveColors() {

    }

    /**
     * Paints colour 0 for empty or unparseable text. Color.parseColor takes six or eight hex
     * digits after '#', so "ABC" becomes "#ABC", fails and paints 0, while "80FF0000" parses
     * including its alpha byte.
     */
    private void updatePreviewTile(AlphaTileView tile, String hex) {
        if (Helpers.isEmpty(hex)) {
            tile.setPaintColor(0);
            return;
        }

        try {
            String color = hex.startsWith("#") ? hex : "#" + hex;
            int colorValue = Color.parseColor(color);
            tile.setPaintColor(colorValue);
        } catch (IllegalArgumentException ignore) {
            tile.setPaintColor(0);
        }
    }

    private class HexColorTextWatcher implements TextWatcher {
        private final AlphaTileView _previewTile;

        public HexColorTextWatcher(AlphaTileView previewTile) {
            _previewTile = previewTile;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}

        @Override
        public void afterTextChanged(Editable editable) {
            // Rewrites the text only when a non-hex character is present. Changing the Editable
            // here fires this watcher again, and the second pass finds nothing to strip, so the
            // recursion ends. For example, "#12zz34" becomes "1234".
            if (Pattern.compile("[^0-9A-Fa-f]").matcher(editable).find()) {
                String text = editable.toString();
                text = text.replaceAll("[^0-9A-Fa-f]", "");
                editable.clear();
                editable.append(text);
            }

            updatePreviewTile(_previewTile, editable.toString());
        }
    }

    //
    // Fragment
    //

    @Override
    protected String getTitle() {
        return getContext().getString(R.string.branding_options);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_branding, container, false);
    }

    @Override
    protected void onPauseEx() {
        super.onPauseEx();

        // Drops an unused picked image so a later resume does not apply it.
        _pendingDrawable = null;
    }

    @Override
    protected void onResumeEx() {
        super.onResumeEx();

        // Requires the drawable built by HalFactory to be a GDrawableExt; otherwise the cast
        // throws.
        if (null != _pendingDrawable) {
            final Bitmap imageBitmap = ((GDrawableExt)_pendingDrawable).getImage().getBitmap();
            _logoImage.setImageBitmap(imageBitmap);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        _primaryPreviewTile = view.findViewById(R.id.primary_preview_tile);
        _secondaryPreviewTile = view.findViewById(R.id.secondary_preview_tile);
        _primaryHexEdit = view.findViewById(R.id.primary_hex_edit);
        _secondaryHexEdit = view.findViewById(R.id.secondary_hex_edit);
        _logoImage = view.findViewById(R.id.logo_image);
        _uploadLogoButton = view.findViewById(R.id.btn_upload_logo);
        AlphaTileView logoBackground = view.findViewById(R.id.logo_background);

        logoBackground.setPaintColor(0);

        // Used only for the initial previews below; it is not put into the EditTexts.
        String content = "00FFFFFF";

        _primaryHexEdit.addTextChangedListener(new HexColorTextWatcher(_primaryPreviewTile));
        _secondaryHexEdit.addTextChangedListener(new HexColorTextWatcher(_secondaryPreviewTile));
        _primaryPreviewTile.setOnClickListener(_clickedView -> openColorSelection(_primaryHexEdit, getString(R.string.primary_color)));
        _secondaryPreviewTile.setOnClickListener(_clickedView -> openColorSelection(_secondaryHexEdit, getString(R.string.secondary_color)));
        _logoImage.setOnClickListener(_clickedView -> selectLogo());
        _uploadLogoButton.setOnClickListener(_clickedView -> saveLogo());
        view.findViewById(R.id.save_colors_button).setOnClickListener(_clickedView -> saveColors());

        // Called directly because no text change has yet triggered the watchers.
        updatePreviewTile(_primaryPreviewTile, content);
        updatePreviewTile(_secondaryPreviewTile, content);
    }

    //
    // GFragmentUi
    //

    @Override
    public boolean shouldShowUpButton() {
        return true;
    }
}
