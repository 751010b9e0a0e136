/*
 * Base fragment for branding settings screens, covering hex colour fields, image and asset
 * selection, and a guard against leaving with unsaved edits. Colour text is kept to six hex digits
 * by HexColorTextWatcher, which feeds an AlphaTileView preview and can be filled from a colour
 * picker dialog. showImagePicker and showAssetPicker store the request code in an activity-scoped
 * view model, observe its Uri, and push a picker fragment. The static handle methods route a
 * chosen Uri into CropImageActivity, and the request code decides the crop shape. Back presses run
 * the unsaved-changes check, and subclasses supply hasUnsavedChanges and onCancel.
 */
package com.briroto.android.briroto;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;

import com.briroto.android.core.GDrawable;
import com.briroto.android.briroto.dialogs.DialogMsgBox;
import com.briroto.android.hal.Helpers;
import com.briroto.android.ui.GDrawableExt;
import com.skydoves.colorpickerview.AlphaTileView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.skydoves.balloon.ArrowOrientation;
import com.skydoves.balloon.ArrowPositionRules;
import com.skydoves.balloon.Balloon;
import com.skydoves.balloon.BalloonAnimation;
import com.skydoves.balloon.BalloonSizeSpec;
import com.skydoves.colorpickerview.ColorEnvelope;
import com.skydoves.colorpickerview.ColorPickerDialog;
import com.skydoves.colorpickerview.listeners.ColorEnvelopeListener;
import kotlin.math.MathKt;
import kotlin.reflect.KClass;
import kotlin.jvm.JvmClassMappingKt;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;
import unnamed.Assert;

/**
 * Subclasses report pending edits through hasUnsavedChanges and discard them in onCancel; both are
 * used only by shouldInterruptNavigation.
 */
public abstract class AbstractFragmentConfigureBranding extends BackHandledFragment {
    /**
     * Builds the intent that picks an image from the gallery
     */
    private static Intent getGalleryIntent() {
        // A new intent is built on each call, so selectImage builds one for the availability check
        // and another to launch.
        Intent gallery_intent;
        gallery_intent = new Intent(Intent.ACTION_PICK);
        gallery_intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "vnd.android.cursor.dir/image");
        return gallery_intent;
    }


    /**
     * A null Uri is ignored. Request codes 559 and 562 crop as LOGO, 560 and 563 as AVATAR, and
     * any other code (for example 561) as AD.
     */
    private void cropAssetResult(int requestCode, Uri uri) {
        if (uri == null) return;

        CropImageActivity.ShapeMode shapeMode = CropImageActivity.ShapeMode.AD;
        if (requestCode == 559 || requestCode == 562) {
            shapeMode = CropImageActivity.ShapeMode.LOGO;
        } else if (requestCode == 560 || requestCode == 563) {
            shapeMode = CropImageActivity.ShapeMode.AVATAR;
        }

        // The crop activity is started with startActivity, not startActivityForResult, so no
        // result returns to this fragment through onActivityResult.
        Intent _intent = new Intent(getActivity(), CropImageActivity.class);
        _intent.putExtra("requestCode", requestCode);
        _intent.putExtra("shape", shapeMode);
        _intent.putExtra("uri", uri);
        startActivity(_intent);
    }

    /**
     * Uses the same request-code-to-shape mapping as cropAssetResult; the two must be changed
     * together to keep image and asset crops consistent.
     */
    private void cropImageResult(int requestCode, Uri uri) {
        if (uri == null) return;

        CropImageActivity.ShapeMode shapeMode = CropImageActivity.ShapeMode.AD;
        if (requestCode == 559 || requestCode == 562) {
            shapeMode = CropImageActivity.ShapeMode.LOGO;
        } else if (requestCode == 560 || requestCode == 563) {
            shapeMode = CropImageActivity.ShapeMode.AVATAR;
        }

        Intent _intent = new Intent(getActivity(), CropImageActivity.class);
        _intent.putExtra("requestCode", requestCode);
        _intent.putExtra("shape", shapeMode);
        _intent.putExtra("uri", uri);
        startActivity(_intent);
    }

    /**
     * Static entry point that lets callers holding only a fragment reference reach the private
     * crop method.
     */
    public static void handleImagePickerResult(AbstractFragmentConfigureBranding fragment, int requestCode, Uri _uri) {
        fragment.cropImageResult(requestCode, _uri);
    }

    public static void handleAssetPickerResult(AbstractFragmentConfigureBranding fragment, int requestCode, Uri _uri) {
        fragment.cropAssetResult(requestCode, _uri);
    }

    /**
     * Static entry point to the private preview update; HexColorTextWatcher calls it after every
     * edit.
     */
    public static void applyPreviewTileColor(AbstractFragmentConfigureBranding fragment, AlphaTileView tileView, String sHexColor) {
        fragment.updatePreviewTile(tileView, sHexColor);
    }

    /**
     * Null or empty text, or text Color.parseColor rejects, paints the tile transparent. For
     * example, "12A" becomes "#12A", throws, and shows as transparent, while "336699" paints
     * opaque #336699.
     */
    private void updatePreviewTile(AlphaTileView tileView, String sHexColor) {
        if (Helpers.isEmpty(sHexColor)) {
            tileView.setPaintColor(Color.TRANSPARENT);
            return;
        }
        try {
            String prefixedHex = sHexColor.startsWith("#") ? sHexColor : "#" + sHexColor;
            int nColor = Color.parseColor(prefixedHex);
            tileView.setPaintColor(nColor);
        } catch (IllegalArgumentException ex) {
            tileView.setPaintColor(Color.TRANSPARENT);
        }
    }

    /**
     * Crops the bitmap of the given drawable to a circle
     */
    public Bitmap circleImage(GDrawable drawable) {
        // The drawable must be a GDrawableExt, otherwise the cast throws ClassCastException.
        Bitmap bitmap = ((GDrawableExt) drawable).getImage().getBitmap();
        Bitmap circleBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Paint paint = new Paint();
        paint.setShader(shader);
        paint.setAntiAlias(true);
        Canvas c = new Canvas(circleBitmap);
        // The centre and radius use integer halves of the size, and the radius comes from the
        // width alone. A 200x100 bitmap gives a circle centred at (100,50) with radius 100,
        // clipped at the top and bottom edges. Pixels outside the circle stay transparent because
        // the new ARGB_8888 bitmap starts empty.
        c.drawCircle(bitmap.getWidth() / 2, bitmap.getHeight() / 2, bitmap.getWidth() / 2, paint);
        return circleBitmap;
    }

    public String getColorAsString(int colorField) {
        int colorValue = getContext().getColor(colorField);
        // Masking drops the alpha byte, and %06X pads to six digits. For example, 0x800000FF gives
        // "#0000FF".
        return String.format("#%06X", (0xFFFFFF & colorValue));
    }

    /**
     * An empty field stays empty instead of becoming a lone "#". Any other trimmed text gets a
     * leading '#' if it lacks one.
     */
    public String getFormattedHexEditField(EditText editText) {
        String text = editText.getText().toString().trim();
        if (!text.isEmpty()) {
            if (!text.startsWith("#")) {
                text = "#" + text;
            }
        }
        return text;
    }

    @Override
    public boolean onBackPressed() {
        // Returns true while the leave-without-saving dialog is shown, and false when there is
        // nothing unsaved.
        return shouldInterruptNavigation();
    }

    public void openColorSelection(final EditText targetHexColorEditText, String title) {
        Context context = getContext();
        final ColorPickerDialog.Builder builder = new ColorPickerDialog.Builder(context);
        // The builder inflates the picker layout and attaches the alpha and brightness sliders
        // itself. The picker's own listener does nothing; the edit text changes only when the
        // Select button runs colorSelectedListener.
        builder.attachAlphaSlideBar(true);
        builder.attachBrightnessSlideBar(true);
        builder.setTitle(title);
        String positiveText = getString(R.string.select);
        ColorEnvelopeListener colorSelectedListener = new ColorEnvelopeListener() {
            @Override
            public void onColorSelected(ColorEnvelope envelope, boolean fromUser) {
                String hexColor = envelope.getHexCode();
                // The envelope's hex code is eight characters, AARRGGBB. Dropping the first two
                // keeps only the RGB digits the field accepts, so "FF336699" becomes "336699".
                // Codes of any other length leave the field unchanged.
                if (!Helpers.isEmpty(hexColor) && hexColor.length() == 8) {
                    hexColor = hexColor.substring(2);
                    targetHexColorEditText.setText(hexColor);
                }
            }
        };
        builder.setPositiveButton(positiveText, colorSelectedListener);
        String negativeText = getString(R.string.common_cancel);
        DialogInterface.OnClickListener negativeListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        };
        builder.setNegativeButton(negativeText, negativeListener);
        builder.attachAlphaSlideBar(false);
        builder.attachBrightnessSlideBar(true);
        builder.setBottomSpace(12);
        // The dialog is created and shown in the finally block, so it
        // still opens when the current text cannot be parsed; the
        // return in the catch only skips setInitialColor. For example, an
        // empty field becomes "#", parseColor throws, and the picker
        // opens at its default colour.
        try {
            String sCurrentHex = targetHexColorEditText.getText().toString();
            if (!sCurrentHex.startsWith("#")) {
                sCurrentHex = "#" + sCurrentHex;
            }
            // With valid text such as "336699", the picker opens on that colour.
            int currentColor = Color.parseColor(sCurrentHex);
            builder.getColorPickerView().setInitialColor(currentColor);
        } catch (IllegalArgumentException ex) {
            // ignoring silently
            return;
        } finally {
            builder.create()
                    .show();
        }
    }

    public abstract boolean hasUnsavedChanges();

    public abstract void onCancel();

    public void selectImage(int requestCode) {
        // If no activity can handle the gallery intent, nothing is started and the call returns
        // silently. The result is delivered to the current activity, not to this fragment.
        if (H.isActivityIntentAvailable(getGalleryIntent())) {
            G.get().getWindowManager().getCurrentActivity().startActivityForResult(getGalleryIntent(), requestCode);
        }
    }

    @Override
    public boolean shouldInterruptNavigation() {
        // Only a which value of 2 from the dialog runs onCancel; any other button leaves the
        // screen and its edits as they are.
        if (hasUnsavedChanges()) {
            String text = G.getStr(R.string.leave_without_saving);
            String negative = G.getStr(R.string.common_no);
            String positive = G.getStr(R.string.common_yes);
            G.get().getWindowManager().pushDialog(DialogMsgBox.newInstance(text, null, negative, positive, false, new DialogMsgBox.MsgBoxListener() {
                @Override
                public boolean onAction(DialogMsgBox dialog, int which) {
                    if (2 == which) {
                        AbstractFragmentConfigureBranding.this.onCancel();
                    }
                    return true;
                }
            }));

            // Returns true at once, before the user answers, so navigation waits until onCancel
            // acts on the dialog choice.
            return true;
        }
        return false;
    }

    @Override
    public boolean shouldShowUpButton() {
        return true;
    }

    public void showAssetPicker(final int requestCode) {
        // The key matches the one ViewModelProvider builds for its default get(Class), so the
        // picker fragment gets this same instance from the same owner. Local and anonymous classes
        // have no qualified name and fall through to Assert.fail.
        ViewModelStoreOwner owner = viewModelStoreOwner();
        ViewModelProvider provider = new ViewModelProvider(owner);
        KClass modelClass = JvmClassMappingKt.getKotlinClass(AssetImagesViewModel.class);
        String qualifiedName = modelClass.getQualifiedName();
        if (qualifiedName != null) {
            final AssetImagesViewModel _viewModel = (AssetImagesViewModel) provider.get(
                    "androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(qualifiedName), modelClass);

            // Clearing the Uri before observing matters because LiveData passes its last value to
            // a new observer, so a stale Uri from an earlier pick would be handled at once.
            // Removing observers first stops several BrandingUriConsumer instances from stacking
            // up over repeated opens.
            _viewModel.setUri(null);
            _viewModel.getUri()
                    .removeObservers(requireActivity());

            _viewModel.setRequestCode(requestCode);
            _viewModel.getUri()
                    .observe(requireActivity(), new BrandingUriConsumer(this, requestCode, 0));

            int arrayId;
            // Only request code 560 selects the avatar array. Every other code, including 559, 562
            // and 563, shows the logo array.
            if (requestCode == 560) {
                arrayId = R.array.santa_avatars;
            } else {
                arrayId = R.array.santa_logos;
            }
            int[] assetIds;
            // Entries with no resource id become 0, and recycle must follow once the ids are
            // copied out.
            TypedArray ar = getResources().obtainTypedArray(arrayId);
            assetIds = new int[ar.length()];
            for (int i = 0; i < ar.length(); i++) {
                int id = ar.getResourceId(i, 0);
                assetIds[i] = id;
            }
            ar.recycle();

            int bgColor;

            // Avatars are shown on a transparent background and all other assets on grey_77. The
            // value passed on is a resolved colour int, not a resource id.
            bgColor = requestCode == 560 ? getContext().getColor(android.R.color.transparent) : getContext().getColor(R.color.grey_77);

            _viewModel.setAssetIds(assetIds);
            _viewModel.setBackgroundColorResource(bgColor);

            FragmentPickAssetImages _fragment = FragmentPickAssetImages.newInstance();
            // The view model is filled before the fragment is pushed, so the picker finds its ids,
            // colour and request code already set.
            pushFragment(_fragment);
            return;
        }
        Assert.fail("Local and anonymous classes can not be ViewModels");
    }

    public void showImagePicker(final int image_request_code) {
        ViewModelStoreOwner owner = viewModelStoreOwner();
        ViewModelProvider provider = new ViewModelProvider(owner);
        KClass modelClass = JvmClassMappingKt.getKotlinClass(BrandingImageViewModel.class);
        String qualifiedName = modelClass.getQualifiedName();
        if (qualifiedName != null) {
            final BrandingImageViewModel _viewModel = (BrandingImageViewModel) provider.get(
                    "androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(qualifiedName), modelClass);

            // Follows the same reset-then-observe order as showAssetPicker, but uses mode 1
            // instead of 0 in BrandingUriConsumer.
            _viewModel.setUri(null);
            _viewModel.getUri()
                    .removeObservers(requireActivity());

            _viewModel.setRequestCode(image_request_code);
            _viewModel.getUri()
                    .observe(requireActivity(), new BrandingUriConsumer(this, image_request_code, 1));

            FragmentLoadBrandingImages _fragment = FragmentLoadBrandingImages.newInstance();
            pushFragment(_fragment);
            return;
        }
        Assert.fail("Local and anonymous classes can not be ViewModels");
    }

    public void showTooltip(int resId, View view) {
        Context context = getContext();
        Balloon.Builder builder = new Balloon.Builder(context);
        // 5dp is converted to pixels with the system display metrics and rounded to an int, while
        // the 4dp corner radius stays a float.
        builder.setArrowSize(MathKt.roundToInt(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5.0F, Resources.getSystem().getDisplayMetrics())));
        builder.setArrowOrientation(ArrowOrientation.BOTTOM);
        builder.setArrowPositionRules(ArrowPositionRules.ALIGN_ANCHOR);
        builder.setWidth(BalloonSizeSpec.WRAP);
        builder.setHeight(BalloonSizeSpec.WRAP);
        builder.setTextSize(17.0F);
        builder.setCornerRadius(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4.0F, Resources.getSystem().getDisplayMetrics()));
        builder.setText(context.getString(resId));
        builder.setTextColor(Color.WHITE);
        builder.setTextIsHtml(true);
        builder.setBackgroundColor(getContext().getColor(R.color.briroto_blue_dark));
        builder.setBalloonAnimation(BalloonAnimation.FADE);
        // Tying the balloon to the view lifecycle lets the library dismiss it when the fragment's
        // view is destroyed.
        builder.setLifecycleOwner(getViewLifecycleOwner());

        Balloon tooltip = builder.build();
        // Shown as a drop-down under the view (the placement had the drop-down type, default align).
        tooltip.showAsDropDown(view, 0, 0);
    }

    /**
     * Keeps the attached field to at most six hex digits without a '#', and repaints the preview
     * tile after every change.
     */
    public class HexColorTextWatcher implements TextWatcher {
        private final AlphaTileView _previewTile;

        public HexColorTextWatcher(AlphaTileView tileView) {
            this._previewTile = tileView;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Empty
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Empty
        }

        @Override
        public void afterTextChanged(Editable s) {
            String s_current = s.toString();

            Pattern patter_no_hex = Pattern.compile("[^0-9A-Fa-f]");
            Matcher matcher = patter_no_hex.matcher(s);

            // The text is rewritten only when it has a non-hex character or seven or more
            // characters. For example, "#12AB34" becomes "12AB34", "12AB34F" becomes "12AB34", and
            // "zz1" becomes "1".
            if (matcher.find() || (s_current.length() >= 7)) {
                String s_pending = s.toString().replaceAll("[^0-9A-Fa-f]", "");
                if (s_pending.length() >= 7)
                    s_pending = s_pending.substring(0, 6);
                if (!s_current.equals(s_pending))
                    s.replace(0, s_current.length(), s_pending);
            }
            // The preview gets the text without '#', and updatePreviewTile adds it, so only a full
            // six-digit value shows a colour.
            applyPreviewTileColor(AbstractFragmentConfigureBranding.this, _previewTile, s.toString());
        }
    }
}
