/*
 * Drives a settings screen for one premium group's branding: four hex colour fields with preview
 * tiles, logo, avatar and ad images, header and ad links, a nickname, logo alignment, three
 * switches, defined routes and points of interest, and a group password. The group is stored in a
 * FragmentViewModel by newInstance and looked up again in almost every method.
 * initializeWithExistingBranding copies the branding into the widgets and records the original
 * image URLs and routes. hasUnsavedChanges and onCancel compare against or restore those
 * originals. Saves, uploads and password changes are sent to the group manager, and their outcomes
 * come back as flags in eventsOccurred while the fragment is resumed. Cropped images arrive
 * through static fields that the next onResumeEx consumes.
 */
package com.briroto.android.briroto;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.briroto.android.api.GDefinedRoute;
import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GGroup;
import com.briroto.android.api.GGroupAd;
import com.briroto.android.api.GGroupBranding;
import com.briroto.android.api.GImage;
import com.briroto.android.api.BrirotoConstants;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GDrawable;
import com.briroto.android.briroto.dialogs.DialogChooseImageSource;
import com.briroto.android.briroto.dialogs.DialogSelectPredefinedRoute;
import com.briroto.android.hal.GDrawablePrivate;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.BrirotoThreadPool;
import com.briroto.android.hal.HalFactory;
import com.briroto.android.hal.Helpers;
import com.briroto.android.hal.utils.Base64;
import com.briroto.android.lib.GGroupBrandingPrivate;
import com.briroto.android.lib.GGroupManagerPrivate;
import com.briroto.android.lib.GGroupPrivate;
import com.briroto.android.lib.LibFactory;
import com.briroto.android.ui.GDrawableExt;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.skydoves.colorpickerview.AlphaTileView;

import java.io.IOException;

import kotlin.reflect.KClass;
import androidx.lifecycle.ViewModelProvider;
import unnamed.Assert;
import androidx.lifecycle.ViewModelStoreOwner;
import kotlin.jvm.JvmClassMappingKt;
import androidx.lifecycle.ViewModel;

public class FragmentConfigurePremiumTag extends AbstractFragmentConfigureBranding implements GEventListener
{
    /**
     * Static so onCropComplete can store a cropped image and its name without holding a fragment
     * instance. The next onResumeEx of any instance shows it, uploads it and sets it back to null,
     * so each crop is consumed once.
     */
    private static GDrawable _pendingLogo;
    private static GDrawable _pendingAvatar;
    private static GDrawable _pendingAd;
    private static String _pendingLogoName;
    private static String _pendingAvatarName;
    private static String _pendingAdName;

    private AlphaTileView _headerPreviewTile;
    private AlphaTileView _primaryPreviewTile;
    private AlphaTileView _secondaryPreviewTile;
    private AlphaTileView _tertiaryPreviewTile;
    private MaterialButtonToggleGroup _logoAlignmentButtons;
    private SwitchMaterial _fullTrailSwitch;
    private SwitchMaterial _nameApplySwitch;
    private SwitchMaterial _avatarApplySwitch;
    private LinearLayout _routeContainer;
    private LinearLayout _poiContainer;

    private ImageView _logoImage;
    private ImageView _avatarImage;
    private ImageView _adImage;

    private EditText _headerHexEdit;
    private EditText _primaryHexEdit;
    private EditText _secondaryHexEdit;
    private EditText _tertiaryHexEdit;
    private EditText _headerHref;
    private EditText _adHref;
    private EditText _tagNicknameEdit;

    private View _btnPreview;
    private View _btnSave;
    private TextView _passwordLabel;
    private AppCompatImageView _passwordIcon;
    private EditText _passwordEdit;
    private Button _btnSavePassword;

    /**
     * Set in onViewCreated from the server preference. _tagUrl is shown underlined and copied to
     * the clipboard, and _configureUrl is opened in a browser.
     */
    private String _configureUrl;
    private String _tagUrl;

    private View _logoProgress;
    private View _avatarProgress;
    private View _adProgress;

    private View _logoRemove;
    private View _avatarRemove;
    private View _adRemove;

    /**
     * Image URLs captured by initializeWithExistingBranding. hasUnsavedChanges compares the live
     * branding's URLs with them, and onCancel writes them back as paths, undoing uploads and
     * removals that changed the branding directly.
     */
    private String _originalLogoUrl;
    private String _originalAvatarUrl;
    private String _originalAdUrl;
    /**
     * A clone of the defined routes taken at initialisation, so later edits to the branding's
     * route list do not change this snapshot.
     */
    private GArray<GDefinedRoute> _originalRoutes;


    /**
     * Stores the group in the view model scoped to the current activity, before the fragment has a
     * view model owner of its own. Later lookups through viewModelStoreOwner() see this group only
     * if that owner resolves to the same store. Returns null, with no group stored, when the model
     * class has no qualified name.
     */
    public static FragmentConfigurePremiumTag newInstance(GGroup group)
    {
        FragmentConfigurePremiumTag f = new FragmentConfigurePremiumTag();
        GActivity activity = BrirotoUtils.requireCurrentActivity();
        ViewModelProvider provider = new ViewModelProvider(activity);
        KClass modelClass = JvmClassMappingKt.getKotlinClass(FragmentViewModel.class);
        String className = modelClass.getQualifiedName();
        if(className == null) {
            Assert.fail("Local and anonymous classes can not be ViewModels");
            return null;
        }
        // The key is the prefix ViewModelProvider uses for its default key plus the class name, so
        // every lookup in this class reaches the same FragmentViewModel instance in a given store.
        FragmentViewModel viewModel = (FragmentViewModel) provider.get("androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(className), modelClass);
        viewModel.setGroup(group);
        return f;
    }

    /**
     * Receives a finished crop and parks it in the static pending slot for its source code. The
     * codes are the same ones selectLogo, selectAvatar and selectAd pass to openImageSourceDialog:
     * 559 is logo, 560 is avatar and 561 is ad. Any other source creates the drawable but stores
     * nothing. A second crop for the same slot before the next resume replaces the first.
     */
    public static void onCropComplete(Bitmap bitmap, String name, int source)
    {
        GDrawable image = HalFactory.createDrawable(bitmap);
        if(source == 559)
        {
            _pendingLogoName = name;
            _pendingLogo = image;
        }
        else if(source == 560)
        {
            _pendingAvatarName = name;
            _pendingAvatar = image;
        }
        else if(source == 561)
        {
            _pendingAdName = name;
            _pendingAd = image;
        }
    }

    @Override
    public String getTitle()
    {
        return getString(R.string.configure_tag);
    }

    @Override
    public boolean shouldShowUpButton()
    {
        return true;
    }

    /**
     * Returns true at the first difference between the live branding and what the screen shows or
     * recorded. The comparison order is colours, header link, nickname, logo alignment, ad,
     * routes, image URLs, then switches. Colours go through getFormattedHexEditField, so they are
     * compared in the same form that save writes.
     */
    @Override
    public boolean hasUnsavedChanges()
    {
        ViewModelStoreOwner owner = viewModelStoreOwner();
        ViewModelProvider provider = new ViewModelProvider(owner);
        KClass modelClass = JvmClassMappingKt.getKotlinClass(FragmentViewModel.class);
        String className = modelClass.getQualifiedName();
        if(className == null) {
            Assert.fail("Local and anonymous classes can not be ViewModels");
            return false;
        }
        FragmentViewModel viewModel = (FragmentViewModel) provider.get("androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(className), modelClass);
        GGroupBrandingPrivate branding = (GGroupBrandingPrivate) viewModel._group.getBranding();
        if(!Helpers.safeEquals(branding.getPrimaryColor(), getFormattedHexEditField(_primaryHexEdit))) {
            return true;
        }
        if(!Helpers.safeEquals(branding.getSecondaryColor(), getFormattedHexEditField(_secondaryHexEdit))) {
            return true;
        }
        if(!Helpers.safeEquals(branding.getTertiaryColor(), getFormattedHexEditField(_tertiaryHexEdit))) {
            return true;
        }
        if(!Helpers.safeEquals(branding.getHeaderColor(), getFormattedHexEditField(_headerHexEdit))) {
            return true;
        }
        if(!Helpers.safeEquals(branding.getHeaderHref(), _headerHref.getText().toString().trim())) {
            return true;
        }
        if(!Helpers.safeEquals(branding.getTagNickname(), _tagNicknameEdit.getText().toString().trim())) {
            return true;
        }
        // Logo alignment counts only when the branding has one. initializeWithExistingBranding
        // fills in centre when it is null, so after initialisation the branding normally has a
        // value here.
        String logoAlignment = _logoAlignmentButtons.getCheckedButtonId() == R.id.btn_logo_left_align ? BrirotoConstants.LOGO_ALIGN_LEFT() : BrirotoConstants.LOGO_ALIGN_CENTER();
        if(branding.getLogoAlignment() != null) {
            if (!Helpers.safeEquals(branding.getLogoAlignment(), logoAlignment)) {
                return true;
            }
        }
        // Only the first ad is examined. With no ads, any non-blank ad link typed by the user
        // counts as a change.
        if(branding.getAds() != null && branding.getAds().length() > 0)
        {
            // Ad
            GGroupAd ad = branding.getAds().at(0);
            if(!Helpers.safeEquals(ad.getLink(), _adHref.getText().toString().trim())) {
                return true;
            }
            GImage image = ad.getImage();
            if(image != null)
            {
                if(!Helpers.safeEquals(image.getUrl(), _originalAdUrl)) {
                    return true;
                }
            }
            else if(!Helpers.isEmpty(_originalAdUrl)) {
                return true;
            }
        }
        else
        {
            if(_adHref.getText().toString().trim().length() > 0) {
                return true;
            }
        }
        // Predefined routes
        if(branding.getDefinedRoutes().length() != _originalRoutes.length()) {
            return true;
        }
        for(GDefinedRoute route : _originalRoutes) {
            boolean found = false;
            for(GDefinedRoute definedRoute : branding.getDefinedRoutes()) {
                if(Helpers.safeEquals(definedRoute.getPath(), route.getPath())) {
                    found = true;
                    break;
                }
            }
            if(!found) {
                return true;
            }
        }

        // Logo URL
        GImage daLogo = branding.getLogo();
        // Uploads and removeImage change the branding's image directly. Here the result is a
        // change when the current URL differs from the recorded one, or when an image is gone that
        // had a recorded URL.
        if(daLogo != null)
        {
            if(!Helpers.safeEquals(daLogo.getUrl(), _originalLogoUrl)) {
                return true;
            }
        }
        else if(!Helpers.isEmpty(_originalLogoUrl)) {
            return true;
        }

        // Avatar URL
        GImage daAvatar = branding.getAvatar();
        if(daAvatar != null)
        {
            if(!Helpers.safeEquals(daAvatar.getUrl(), _originalAvatarUrl)) {
                return true;
            }
        }
        else if(!Helpers.isEmpty(_originalAvatarUrl)) {
            return true;
        }

        // Switches, with the same inversion of the two apply switches as save
        if(branding.shouldDisplayEntireRoute() != _fullTrailSwitch.isChecked()) {
            return true;
        }
        // The two apply switches show the negation of the branding flag. For example, nickname
        // applied is true, so the switch starts unchecked and true equals false fails, meaning no
        // change. If the user checks it, true equals true and the result is true.
        if(branding.isNicknameAppliedToMembers() == _nameApplySwitch.isChecked()) {
            return true;
        }
        if(branding.isAvatarAppliedToMembers() == _avatarApplySwitch.isChecked()) {
            return true;
        }

        return false;
    }

    /**
     * Puts the three recorded image URLs back into the branding as paths, because uploads and
     * removals have already changed it, then leaves the screen.
     */
    @Override
    public void onCancel()
    {
        ViewModelStoreOwner owner = viewModelStoreOwner();
        ViewModelProvider provider = new ViewModelProvider(owner);
        KClass modelClass = JvmClassMappingKt.getKotlinClass(FragmentViewModel.class);
        String className = modelClass.getQualifiedName();
        if(className == null) {
            Assert.fail("Local and anonymous classes can not be ViewModels");
            return;
        }
        FragmentViewModel viewModel = (FragmentViewModel) provider.get("androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(className), modelClass);
        GGroupBrandingPrivate branding = (GGroupBrandingPrivate) viewModel._group.getBranding();
        branding.setLogoPath(_originalLogoUrl);
        branding.setAvatarPath(_originalAvatarUrl);
        branding.setAdPath(_originalAdUrl);
        popFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_configure_premium_tag, container, false);
        return rootView;
    }

    /**
     * Undoes what onResumeEx did: the listener is removed first, so no save or upload events reach
     * this fragment while paused, then tracking of the group stops.
     */
    @Override
    public void onPauseEx()
    {
        super.onPauseEx();
        G.get().getBriroto().getGroupManager().removeListener(this);

        ViewModelStoreOwner owner = viewModelStoreOwner();
        ViewModelProvider provider = new ViewModelProvider(owner);
        KClass modelClass = JvmClassMappingKt.getKotlinClass(FragmentViewModel.class);
        String className = modelClass.getQualifiedName();
        if(className == null) {
            Assert.fail("Local and anonymous classes can not be ViewModels");
            return;
        }
        FragmentViewModel viewModel = (FragmentViewModel) provider.get("androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(className), modelClass);
        GGroup group = viewModel._group;
        G.get().getBriroto().getGroupManager().stopTracking((GGroupPrivate) group);
    }

    /**
     * Order matters. The listener is added before any upload starts so the upload's result event
     * is received, and pending crops are consumed here because this is where the fragment returns
     * after cropping.
     */
    @Override
    public void onResumeEx()
    {
        super.onResumeEx();
        G.get().getBriroto().getGroupManager().addListener(this);

        boolean uploading = false;
        if(_pendingLogo != null)
        {
            // The pending drawable is shown at once, before the upload finishes. The progress view
            // appears only when uploadImage reports that it queued the work.
            _logoImage.setImageBitmap(((GDrawableExt)_pendingLogo).getImage().getBitmap());
            if(uploadImage(_pendingLogo, _pendingLogoName, BrirotoConstants.TAG_IMAGE_TYPE_LOGO())) {
                uploading = true;
                _logoProgress.setVisibility(View.VISIBLE);
            }
            _pendingLogo = null;
        }
        if(_pendingAvatar != null)
        {
            // The avatar preview is drawn through circleImage, unlike the logo and ad, both here
            // and in initializeWithExistingBranding.
            _avatarImage.setImageBitmap(circleImage(_pendingAvatar));
            if(uploadImage(_pendingAvatar, _pendingAvatarName, BrirotoConstants.TAG_IMAGE_TYPE_AVATAR())) {
                uploading = true;
                _avatarProgress.setVisibility(View.VISIBLE);
            }
            _pendingAvatar = null;
        }
        if(_pendingAd != null)
        {
            _adImage.setImageBitmap(((GDrawableExt)_pendingAd).getImage().getBitmap());
            if(uploadImage(_pendingAd, _pendingAdName, BrirotoConstants.TAG_IMAGE_TYPE_AD())) {
                uploading = true;
                _adProgress.setVisibility(View.VISIBLE);
            }
            _pendingAd = null;
        }

        // Save and Preview are disabled and greyed while any upload is in flight. onImageSaved
        // re-enables them only once all three progress views are gone.
        if(uploading)
        {
            _btnSave.setEnabled(false);
            _btnPreview.setEnabled(false);
            ColorStateList grey = ColorStateList.valueOf(getContext().getColor(R.color.grey_179));
            _btnSave.setBackgroundTintList(grey);
            _btnPreview.setBackgroundTintList(grey);
        }

        ViewModelStoreOwner owner = viewModelStoreOwner();
        ViewModelProvider provider = new ViewModelProvider(owner);
        KClass modelClass = JvmClassMappingKt.getKotlinClass(FragmentViewModel.class);
        String className = modelClass.getQualifiedName();
        if(className == null) {
            Assert.fail("Local and anonymous classes can not be ViewModels");
            return;
        }
        FragmentViewModel viewModel = (FragmentViewModel) provider.get("androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(className), modelClass);
        GGroupPrivate group = (GGroupPrivate) viewModel._group;
        GGroupBrandingPrivate branding = (GGroupBrandingPrivate) group.getBranding();
        // The route and POI lists are redrawn on every resume, because the route editor pushed
        // from this screen changes the branding while this fragment is in the background.
        refreshDefinedRoutes(branding);
        refreshPOIs(branding);

        G.get().getBriroto().getGroupManager().startTracking(group);
    }

    /**
     * Binds every view, wires the colour, image, route, tooltip and action listeners, chooses the
     * tag and configuration URLs, and finally fills the form from the stored group. The form is
     * filled last so that the text watchers already attached update the colour tiles when the hex
     * fields are set.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        AlphaTileView logoTile = view.findViewById(R.id.logo_background);
        AlphaTileView avatarTile = view.findViewById(R.id.avatar_background);
        AlphaTileView adTile = view.findViewById(R.id.ad_background);
        View btnPredefined = view.findViewById(R.id.btn_predefined_routes);
        View btnPois = view.findViewById(R.id.btn_pois);
        _btnPreview = view.findViewById(R.id.btn_preview);
        _btnSave = view.findViewById(R.id.btn_save);
        View btnCancel = view.findViewById(R.id.btn_cancel);
        View btnConfigureWeb = view.findViewById(R.id.btn_configure_web);
        View btnManageMembers = view.findViewById(R.id.btn_manage_members);
        TextView btnCopyUrl = view.findViewById(R.id.btn_copy_url);
        _headerHexEdit = view.findViewById(R.id.header_hex_edit);
        _primaryHexEdit = view.findViewById(R.id.primary_hex_edit);
        _secondaryHexEdit = view.findViewById(R.id.secondary_hex_edit);
        _tertiaryHexEdit = view.findViewById(R.id.tertiary_hex_edit);
        _tagNicknameEdit = view.findViewById(R.id.nickname_edit);
        _headerPreviewTile = view.findViewById(R.id.header_preview_tile);
        _primaryPreviewTile = view.findViewById(R.id.primary_preview_tile);
        _secondaryPreviewTile = view.findViewById(R.id.secondary_preview_tile);
        _tertiaryPreviewTile = view.findViewById(R.id.tertiary_preview_tile);
        _fullTrailSwitch = view.findViewById(R.id.full_trail_switch);
        _avatarApplySwitch = view.findViewById(R.id.avatar_apply_switch);
        _nameApplySwitch = view.findViewById(R.id.nickname_apply_switch);

        _logoImage = view.findViewById(R.id.logo_image);
        _avatarImage = view.findViewById(R.id.avatar_image);
        _adImage = view.findViewById(R.id.ad_image);
        _adHref = view.findViewById(R.id.ad_link_edit);
        _headerHref = view.findViewById(R.id.header_link_edit);
        _routeContainer = view.findViewById(R.id.route_container);
        _poiContainer = view.findViewById(R.id.poi_container);

        _passwordLabel = view.findViewById(R.id.password_label);
        _passwordIcon = view.findViewById(R.id.password_icon);
        _passwordEdit = view.findViewById(R.id.password);
        _btnSavePassword = view.findViewById(R.id.btn_update_password);

        _logoProgress = view.findViewById(R.id.logo_progress);
        _avatarProgress = view.findViewById(R.id.avatar_progress);
        _adProgress = view.findViewById(R.id.ad_progress);

        _logoRemove = view.findViewById(R.id.logo_remove);
        _avatarRemove = view.findViewById(R.id.avatar_remove);
        _adRemove = view.findViewById(R.id.ad_remove);

        _logoAlignmentButtons = view.findViewById(R.id.logo_alignment_buttons);

        View btnLoadLogo = view.findViewById(R.id.btn_load_logo);
        View btnLoadAd = view.findViewById(R.id.btn_load_ad);
        View btnLoadAvatar = view.findViewById(R.id.btn_load_avatar);

        // Transparent paint lets the tiles' own background show until a colour is applied. For the
        // colour tiles, HexColorTextWatcher is set up to update each tile as its hex field
        // changes.
        logoTile.setPaintColor(Color.TRANSPARENT);
        avatarTile.setPaintColor(Color.TRANSPARENT);
        adTile.setPaintColor(Color.TRANSPARENT);
        _headerPreviewTile.setPaintColor(Color.TRANSPARENT);
        _primaryPreviewTile.setPaintColor(Color.TRANSPARENT);
        _secondaryPreviewTile.setPaintColor(Color.TRANSPARENT);
        _tertiaryPreviewTile.setPaintColor(Color.TRANSPARENT);

        if(H.isNightMode())
        {
            int stackBg = getContext().getColor(R.color.grey_77);
            view.findViewById(R.id.btn_logo_left_align).setBackgroundTintList(ColorStateList.valueOf(stackBg));
            view.findViewById(R.id.btn_logo_center).setBackgroundTintList(ColorStateList.valueOf(stackBg));
        }

        _headerHexEdit.addTextChangedListener(new HexColorTextWatcher(_headerPreviewTile));
        _primaryHexEdit.addTextChangedListener(new HexColorTextWatcher(_primaryPreviewTile));
        _secondaryHexEdit.addTextChangedListener(new HexColorTextWatcher(_secondaryPreviewTile));
        _tertiaryHexEdit.addTextChangedListener(new HexColorTextWatcher(_tertiaryPreviewTile));

        _headerPreviewTile.setOnClickListener(this::openHeaderColorSelection);
        _primaryPreviewTile.setOnClickListener(this::openPrimaryColorSelection);
        _secondaryPreviewTile.setOnClickListener(this::openSecondaryColorSelection);
        _tertiaryPreviewTile.setOnClickListener(this::openTertiaryColorSelection);

        _logoImage.setOnClickListener(this::selectLogoClicked);
        _btnSavePassword.setOnClickListener(this::savePassword);
        _avatarImage.setOnClickListener(this::selectAvatar);
        _adImage.setOnClickListener(this::selectAd);

        _logoRemove.setOnClickListener(this::removeLogo);
        _avatarRemove.setOnClickListener(this::removeAvatar);
        _adRemove.setOnClickListener(this::removeAd);

        ViewModelStoreOwner owner = viewModelStoreOwner();
        ViewModelProvider provider = new ViewModelProvider(owner);
        KClass modelClass = JvmClassMappingKt.getKotlinClass(FragmentViewModel.class);
        String className = modelClass.getQualifiedName();
        if(className == null) {
            Assert.fail("Local and anonymous classes can not be ViewModels");
            return;
        }
        FragmentViewModel viewModel = (FragmentViewModel) provider.get("androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(className), modelClass);
        final GGroup group = viewModel._group;

        // The URLs depend on whether the server preference still holds its default value. The
        // default gives the production tag and configuration hosts, and any other value gives the
        // sandbox hosts. The tag URL always ends with the group name.
        if(G.get().getStringPref("GlympseApiV2Server", "api.service.example").equals("api.service.example"))
        {
            _tagUrl = "https://service.example/!" + group.getName();
            _configureUrl = "https://premium.service.example";
        }
        else
        {
            _tagUrl = "https://sandbox.service.example/!" + group.getName();
            _configureUrl = "https://sandbox-premium.service.example";
        }
        SpannableString content = new SpannableString(_tagUrl);
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        btnCopyUrl.setText(content);
        btnCopyUrl.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                HalFactory.createClipboard(getContext()).copy(_tagUrl);
            }
        });

        // The anonymous listeners below need the fragment itself to push new fragments, and inside
        // them a bare this would refer to the listener.
        final FragmentConfigurePremiumTag finalFragment = this;
        btnManageMembers.setOnClickListener(v -> openManageMembers(group, v));

        btnConfigureWeb.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(_configureUrl));
                G.get().getWindowManager().getCurrentActivity().startActivity(browserIntent);
            }
        });

        // Opens the route chooser with false for routes. A chosen route is appended to the
        // combined routes-and-POIs vector and written back, and only the route list is redrawn.
        // createNew instead opens the route editor with no route and the same flag.
        btnPredefined.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                ViewModelStoreOwner owner = viewModelStoreOwner();
                ViewModelProvider provider = new ViewModelProvider(owner);
                KClass modelClass = JvmClassMappingKt.getKotlinClass(FragmentViewModel.class);
                String className = modelClass.getQualifiedName();
                if(className == null) {
                    Assert.fail("Local and anonymous classes can not be ViewModels");
                    return;
                }
                FragmentViewModel viewModel = (FragmentViewModel) provider.get("androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(className), modelClass);
                final GGroupPrivate group = (GGroupPrivate) viewModel._group;
                G.get().getWindowManager().pushDialog(DialogSelectPredefinedRoute.newInstance(new DialogSelectPredefinedRoute.DialogRouteSelectionListener()
                {
                    @Override
                    public void routeSelected(GDefinedRoute route)
                    {
                        GGroupBrandingPrivate branding = (GGroupBrandingPrivate) group.getBranding();
                        GVector<GDefinedRoute> vec = (GVector<GDefinedRoute>) branding.getDefinedRoutesAndPois();
                        vec.add(route);
                        branding.setDefinedRoutes(vec);
                        refreshDefinedRoutes(branding);
                    }

                    @Override
                    public void createNew()
                    {
                        FragmentConfigureRoute f = FragmentConfigureRoute.newInstance(group, null, false);
                        finalFragment.pushFragment(f);
                    }
                }, group.getBranding(), false));
            }
        });

        // Same as the routes button with the flag set to true: the chosen item goes into the same
        // combined vector, but only the POI list is redrawn.
        btnPois.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                ViewModelStoreOwner owner = viewModelStoreOwner();
                ViewModelProvider provider = new ViewModelProvider(owner);
                KClass modelClass = JvmClassMappingKt.getKotlinClass(FragmentViewModel.class);
                String className = modelClass.getQualifiedName();
                if(className == null) {
                    Assert.fail("Local and anonymous classes can not be ViewModels");
                    return;
                }
                FragmentViewModel viewModel = (FragmentViewModel) provider.get("androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(className), modelClass);
                final GGroupPrivate group = (GGroupPrivate) viewModel._group;
                G.get().getWindowManager().pushDialog(DialogSelectPredefinedRoute.newInstance(new DialogSelectPredefinedRoute.DialogRouteSelectionListener()
                {
                    @Override
                    public void routeSelected(GDefinedRoute route)
                    {
                        GGroupBrandingPrivate branding = (GGroupBrandingPrivate) group.getBranding();
                        GVector<GDefinedRoute> vec = (GVector<GDefinedRoute>) branding.getDefinedRoutesAndPois();
                        vec.add(route);
                        branding.setDefinedRoutes(vec);
                        refreshPOIs(branding);
                    }

                    @Override
                    public void createNew()
                    {
                        FragmentConfigureRoute f = FragmentConfigureRoute.newInstance(group, null, true);
                        finalFragment.pushFragment(f);
                    }
                }, group.getBranding(), true));
            }
        });

        // Preview
        _btnPreview.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                ViewModelStoreOwner owner = viewModelStoreOwner();
                ViewModelProvider provider = new ViewModelProvider(owner);
                KClass modelClass = JvmClassMappingKt.getKotlinClass(FragmentViewModel.class);
                String className = modelClass.getQualifiedName();
                if(className == null) {
                    Assert.fail("Local and anonymous classes can not be ViewModels");
                    return;
                }
                FragmentViewModel viewModel = (FragmentViewModel) provider.get("androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(className), modelClass);
                GGroup liveGroup = (GGroupPrivate) viewModel._group;

                GGroupPrivate group = LibFactory.createGroup();
                group.setIsPremium(true);
                group.setOwned(true);
                group.setName(liveGroup.getName());
                GGroupBrandingPrivate branding = (GGroupBrandingPrivate) group.getBranding();
                branding.update(null, G.get().getBriroto());
                branding.setPrimaryColor(getFormattedHexEditField(_primaryHexEdit));
                branding.setSecondaryColor(getFormattedHexEditField(_secondaryHexEdit));
                branding.setTertiaryColor(getFormattedHexEditField(_tertiaryHexEdit));
                branding.setHeaderColor(getFormattedHexEditField(_headerHexEdit));
                branding.setHeaderHref(_headerHref.getText().toString().trim());
                branding.setTagNickname(_tagNicknameEdit.getText().toString().trim());
                branding.setAdHref(_adHref.getText().toString().trim());
                branding.setLogoAlignment(_logoAlignmentButtons.getCheckedButtonId() == R.id.btn_logo_left_align ? BrirotoConstants.LOGO_ALIGN_LEFT() : BrirotoConstants.LOGO_ALIGN_CENTER());

                GImage daLogo = liveGroup.getBranding().getLogo();
                if(daLogo != null) {
                    branding.setLogoPath(daLogo.getUrl());
                }

                GImage daAvatar = liveGroup.getBranding().getAvatar();
                if(daAvatar != null) {
                    branding.setAvatarPath(daAvatar.getUrl());
                }

                GArray<GGroupAd> ads = liveGroup.getBranding().getAds();
                if(ads != null && ads.length() > 0) {
                    GGroupAd ad = ads.at(0);
                    if(ad.getImage() != null) {
                        branding.setAdPath(ad.getImage().getUrl());
                    }
                }

                // The preview group receives the live group's combined routes-and-POIs vector
                // itself, not a clone.
                GVector<GDefinedRoute> vec = (GVector<GDefinedRoute>) ((GGroupBrandingPrivate) liveGroup.getBranding()).getDefinedRoutesAndPois();
                branding.setDefinedRoutes(vec);
                G.get().getGroupsManager().setPreviewGroup(group);

                FragmentPremiumTagMap tagMap = FragmentPremiumTagMap.newInstance();
                finalFragment.pushFragment(tagMap);
            }
        });

        setupTooltips(view);

        // The save and cancel method references go through the one-argument overloads, which
        // forward to save() and onCancel().
        _btnSave.setOnClickListener(this::save);
        btnCancel.setOnClickListener(this::onCancel);

        initializeWithExistingBranding();
    }

    /**
     * Only listener 9 is handled. Each flag in events is tested separately, so one call can act on
     * several outcomes. 0x100 means saved and leaves the screen, 0x200 means save failed, 0x10000
     * means image uploaded, 0x20000 means upload failed, 0x100000 means password set, 0x200000
     * means password failed, and 0x400 reloads the group.
     */
    @Override
    public void eventsOccurred(GBriroto briroto, int listener, int events, Object obj)
    {
        if(listener == 9)
        {
            if ((events & 0x100) != 0) {
                G.get().showSnack(getString(R.string.tag_updated), 3000);
                popFragment();
            }
            if ((events & 0x200) != 0) {
                G.get().showSnack(getString(R.string.unable_to_update_tag), 3000);
            }
            if((events & 0x10000) != 0) {
                G.get().showSnack(getString(R.string.image_uploaded), 3000);
                // obj is cast to the image type string. A value that matches no TAG_IMAGE_TYPE
                // constant leaves every progress view as it was.
                onImageSaved((String) obj);
            }
            if((events & 0x20000) != 0) {
                G.get().showSnack(getString(R.string.image_upload_failed), 3000);
                onImageFailed();
            }
            if((events & 0x100000) != 0) {
                G.get().showSnack(getString(R.string.password_set), 3000);
                updatePasswordLabels();
            }
            if((events & 0x200000) != 0) {
                G.get().showSnack(getString(R.string.unable_to_set_password), 3000);
            }
            // A reload replaces the view model's group with the owned tag that has the same id,
            // then redraws the whole form from it. If no owned tag matches, the previous group is
            // kept and the form is still redrawn. Either way the recorded originals are taken
            // again from the branding now shown.
            if((events & 0x400) != 0)
            {
                ViewModelStoreOwner owner = viewModelStoreOwner();
                ViewModelProvider provider = new ViewModelProvider(owner);
                KClass modelClass = JvmClassMappingKt.getKotlinClass(FragmentViewModel.class);
                String className = modelClass.getQualifiedName();
                if(className == null) {
                    Assert.fail("Local and anonymous classes can not be ViewModels");
                    return;
                }
                FragmentViewModel viewModel = (FragmentViewModel) provider.get("androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(className), modelClass);
                String groupId = viewModel._group.getId();
                GArray<GGroup> groups = (GArray<GGroup>) ((GGroupManagerPrivate)BrirotoUtils.getGroupManager()).getOwnedTags();
                for(int i=0;i<groups.length();i++)
                {
                    GGroup g = groups.at(i);
                    if(Helpers.safeEquals(g.getId(), groupId))
                    {
                        viewModel.setGroup(g);
                        break;
                    }
                }
                initializeWithExistingBranding();
            }
        }
    }

    /**
     * Whichever source the user picks, the same slot code is passed on, so the image that
     * eventually reaches onCropComplete lands in the slot that was tapped.
     */
    private void openImageSourceDialog(final int source)
    {
        G.get().getWindowManager().pushDialog(DialogChooseImageSource.newInstance(new DialogChooseImageSource.DialogChooseImageSourceListener()
        {
            @Override
            public void onGallery()
            {
                selectImage(source);
            }

            @Override
            public void onLoadFromWeb()
            {
                showImagePicker(source);
            }

            @Override
            public void onSantaTracker()
            {
                showAssetPicker(source);
            }
        }));
    }

    private void openPrimaryColorSelection(View view)
    {
        openColorSelection(_primaryHexEdit, getString(R.string.primary_color));
    }

    private void openSecondaryColorSelection(View view)
    {
        openColorSelection(_secondaryHexEdit, getString(R.string.secondary_color));
    }

    private void openTertiaryColorSelection(View view)
    {
        openColorSelection(_tertiaryHexEdit, getString(R.string.tertiary_color));
    }

    private void openHeaderColorSelection(View view)
    {
        openColorSelection(_headerHexEdit, getString(R.string.header_color));
    }

    private void removeAd(View view)
    {
        removeImage(_adImage, _adRemove);
    }

    /**
     * The group comes from the value captured in onViewCreated, not from a new view model lookup.
     */
    private void openManageMembers(GGroup group, View view)
    {
        FragmentManageTagMembers f = FragmentManageTagMembers.newInstance(group);
        pushFragment(f);
    }

    private void save(View view)
    {
        save();
    }

    private void onCancel(View view)
    {
        onCancel();
    }

    private void selectLogoClicked(View view)
    {
        selectLogo();
    }

    private void savePassword(View view)
    {
        savePassword();
    }

    private void selectAvatar(View view)
    {
        selectAvatar();
    }

    private void selectAd(View view)
    {
        selectAd();
    }

    private void removeLogo(View view)
    {
        removeImage(_logoImage, _logoRemove);
    }

    private void removeAvatar(View view)
    {
        removeImage(_avatarImage, _avatarRemove);
    }

    /**
     * The View argument exists only so this matches a click-listener lambda. The flag chooses
     * which list is redrawn after removal.
     */
    private void removeDefinedRoute(GDefinedRoute route, View view)
    {
        onRemoveDefinedRoute(route, false);
    }

    private void editDefinedRoute(GDefinedRoute route, View view)
    {
        onEditDefinedRoute(route, false);
    }

    private void removePoi(GDefinedRoute route, View view)
    {
        onRemoveDefinedRoute(route, true);
    }

    private void editPoi(GDefinedRoute route, View view)
    {
        onEditDefinedRoute(route, true);
    }

    /**
     * Reads hasPassword from the current group to choose a locked or unlocked icon and an update
     * or set label. The label is used for both the text view and the button. Called at
     * initialisation and after a password-set event, so the screen switches to update once a
     * password exists.
     */
    private void updatePasswordLabels()
    {
        ViewModelStoreOwner owner = viewModelStoreOwner();
        ViewModelProvider provider = new ViewModelProvider(owner);
        KClass modelClass = JvmClassMappingKt.getKotlinClass(FragmentViewModel.class);
        String className = modelClass.getQualifiedName();
        if(className == null) {
            Assert.fail("Local and anonymous classes can not be ViewModels");
            return;
        }
        FragmentViewModel viewModel = (FragmentViewModel) provider.get("androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(className), modelClass);
        GGroup group = viewModel._group;
        int icon = group.hasPassword() ? R.drawable.ic_lock_24 : R.drawable.ic_lock_open_variant;
        _passwordIcon.setImageResource(icon);
        int label = group.hasPassword() ? R.string.update_password : R.string.set_password;
        String decription = getString(label);
        _passwordLabel.setText(decription);
        _btnSavePassword.setText(decription);
    }

    /**
     * A tap is ignored while this slot's upload is in progress, so a second image cannot be queued
     * for the same slot before the first result arrives.
     */
    private void selectAd()
    {
        if(_adProgress.getVisibility() == View.VISIBLE) {
            return;
        }
        openImageSourceDialog(561);
    }

    private void selectAvatar()
    {
        if(_avatarProgress.getVisibility() == View.VISIBLE) {
            return;
        }
        openImageSourceDialog(560);
    }

    private void selectLogo()
    {
        if(_logoProgress.getVisibility() == View.VISIBLE) {
            return;
        }
        openImageSourceDialog(559);
    }

    /**
     * Each label opens a tooltip with its own string. The label ids must exist in the layout, or
     * the findViewById result is null and setting the listener fails.
     */
    private void setupTooltips(View rootView)
    {
        rootView.findViewById(R.id.label_copy_url).setOnClickListener(this::showCopyUrlTooltip);
        rootView.findViewById(R.id.label_members).setOnClickListener(this::showMembersTooltip);
        rootView.findViewById(R.id.label_logo).setOnClickListener(this::showLogoTooltip);
        rootView.findViewById(R.id.label_avatar).setOnClickListener(this::showAvatarTooltip);
        rootView.findViewById(R.id.label_ad).setOnClickListener(this::showAdTooltip);
        rootView.findViewById(R.id.label_name).setOnClickListener(this::showNameTooltip);
        rootView.findViewById(R.id.label_header_color).setOnClickListener(this::showHeaderTooltip);
        rootView.findViewById(R.id.label_header_link).setOnClickListener(this::showHeaderUrlTooltip);
        rootView.findViewById(R.id.label_logo_alignment).setOnClickListener(this::showLogoAlignmentTooltip);
        rootView.findViewById(R.id.label_primary).setOnClickListener(this::showPrimaryTooltip);
        rootView.findViewById(R.id.label_secondary).setOnClickListener(this::showSecondaryTooltip);
        rootView.findViewById(R.id.label_tertiary).setOnClickListener(this::showTertiaryTooltip);
        rootView.findViewById(R.id.label_avatar_apply_to_members).setOnClickListener(this::showAvatarApplyTooltip);
        rootView.findViewById(R.id.label_nickname_apply_to_members).setOnClickListener(this::showNameApplyTooltip);
        rootView.findViewById(R.id.label_full_trail).setOnClickListener(this::showFullTrailTooltip);
        rootView.findViewById(R.id.label_routes).setOnClickListener(this::showRoutesTooltip);
        rootView.findViewById(R.id.label_pois).setOnClickListener(this::showPoisTooltip);
    }

    private void showCopyUrlTooltip(View view)
    {
        showTooltip(R.string.copy_url_tip, view);
    }

    private void showMembersTooltip(View view)
    {
        showTooltip(R.string.tag_members_tip, view);
    }

    private void showLogoTooltip(View view)
    {
        showTooltip(R.string.logo_tip, view);
    }

    private void showAvatarTooltip(View view)
    {
        showTooltip(R.string.avatar_tip, view);
    }

    private void showAdTooltip(View view)
    {
        showTooltip(R.string.ad_tip, view);
    }

    private void showNameTooltip(View view)
    {
        showTooltip(R.string.name_tip, view);
    }

    private void showHeaderTooltip(View view)
    {
        showTooltip(R.string.header_tip, view);
    }

    private void showHeaderUrlTooltip(View view)
    {
        showTooltip(R.string.header_url_tip, view);
    }

    private void showLogoAlignmentTooltip(View view)
    {
        showTooltip(R.string.logo_alignment_tip, view);
    }

    private void showPrimaryTooltip(View view)
    {
        showTooltip(R.string.primary_tip, view);
    }

    private void showSecondaryTooltip(View view)
    {
        showTooltip(R.string.secondary_tip, view);
    }

    private void showTertiaryTooltip(View view)
    {
        showTooltip(R.string.tertiary_tip, view);
    }

    private void showAvatarApplyTooltip(View view)
    {
        showTooltip(R.string.avatar_apply_tip, view);
    }

    private void showNameApplyTooltip(View view)
    {
        showTooltip(R.string.name_apply_tip, view);
    }

    private void showFullTrailTooltip(View view)
    {
        showTooltip(R.string.full_trail_tip, view);
    }

    private void showRoutesTooltip(View view)
    {
        showTooltip(R.string.routes_tip, view);
    }

    private void showPoisTooltip(View view)
    {
        showTooltip(R.string.pois_tip, view);
    }

    /**
     * Fills the form from the group's branding and records the originals used by hasUnsavedChanges
     * and onCancel. Missing primary, secondary and tertiary colours and a missing alignment are
     * first written into the branding itself as defaults, so the branding and the form agree and
     * these defaults do not count as unsaved changes. Header colour has no default. Returns
     * without touching the form when there is no group.
     */
    private void initializeWithExistingBranding()
    {
        ViewModelStoreOwner owner = viewModelStoreOwner();
        ViewModelProvider provider = new ViewModelProvider(owner);
        KClass modelClass = JvmClassMappingKt.getKotlinClass(FragmentViewModel.class);
        String className = modelClass.getQualifiedName();
        if(className == null) {
            Assert.fail("Local and anonymous classes can not be ViewModels");
            return;
        }
        FragmentViewModel viewModel = (FragmentViewModel) provider.get("androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(className), modelClass);
        GGroup group = viewModel._group;
        if(group == null) {
            return;
        }
        GGroupBrandingPrivate daBranding = (GGroupBrandingPrivate) group.getBranding();

        if(daBranding.getPrimaryColor() == null) {
            daBranding.setPrimaryColor(getColorAsString(R.color.map_branding_primary));
        }
        if(daBranding.getSecondaryColor() == null) {
            daBranding.setSecondaryColor(getColorAsString(R.color.map_branding_secondary));
        }
        if(daBranding.getTertiaryColor() == null) {
            daBranding.setTertiaryColor(getColorAsString(R.color.map_branding_tertiary));
        }
        if(daBranding.getLogoAlignment() == null) {
            daBranding.setLogoAlignment(BrirotoConstants.LOGO_ALIGN_CENTER());
        }

        if(daBranding.getPrimaryColor() != null) {
            _primaryHexEdit.setText(daBranding.getPrimaryColor());
        }
        if(daBranding.getSecondaryColor() != null) {
            _secondaryHexEdit.setText(daBranding.getSecondaryColor());
        }
        if(daBranding.getTertiaryColor() != null) {
            _tertiaryHexEdit.setText(daBranding.getTertiaryColor());
        }
        if(daBranding.getHeaderColor() != null) {
            _headerHexEdit.setText(daBranding.getHeaderColor());
        }
        if(daBranding.getHeaderHref() != null) {
            _headerHref.setText(daBranding.getHeaderHref());
        }
        if(daBranding.getTagNickname() != null) {
            _tagNicknameEdit.setText(daBranding.getTagNickname());
        }

        // A logo with a URL but no loaded drawable still records its URL and keeps the remove
        // button, while the image view stays as it is. A missing logo hides the remove button.
        if(daBranding.getLogo() != null)
        {
            GDrawable logo = (GDrawable) daBranding.getLogo().getDrawable();
            if(logo != null) {
                BitmapDrawable d = ((GDrawableExt)logo).getImage();
                _logoImage.setImageBitmap(d.getBitmap());
            }
            _originalLogoUrl = daBranding.getLogo().getUrl();
        }
        else
        {
            _logoRemove.setVisibility(View.GONE);
        }

        if(daBranding.getAvatar() != null)
        {
            GDrawable avatar = (GDrawable)daBranding.getAvatar().getDrawable();
            if(avatar != null) {
                _avatarImage.setImageBitmap(circleImage(avatar));
            }
            _originalAvatarUrl = daBranding.getAvatar().getUrl();
        }
        else
        {
            _avatarRemove.setVisibility(View.GONE);
        }

        // Only the first ad is loaded. The ad link is filled only when non-empty, so an empty link
        // leaves whatever text the field already had.
        if(daBranding.getAds() != null && daBranding.getAds().length() > 0)
        {
            GGroupAd ad = daBranding.getAds().at(0);
            if(ad.getImage() != null)
            {
                GDrawable adImage = (GDrawable) ad.getImage().getDrawable();
                if(adImage != null) {
                    BitmapDrawable d = ((GDrawableExt)adImage).getImage();
                    _adImage.setImageBitmap(d.getBitmap());
                }
                _originalAdUrl = ad.getImage().getUrl();
            }
            else
            {
                _adRemove.setVisibility(View.GONE);
            }
            if(!Helpers.isEmpty(ad.getLink())) {
                _adHref.setText(ad.getLink());
            }
        }
        else
        {
            _adRemove.setVisibility(View.GONE);
        }

        // Anything other than the left-align constant selects centre.
        int id = Helpers.safeEquals(daBranding.getLogoAlignment(), BrirotoConstants.LOGO_ALIGN_LEFT()) ? R.id.btn_logo_left_align : R.id.btn_logo_center;
        _logoAlignmentButtons.check(id);
        // Cloned so that adding or removing routes on the branding afterwards leaves this snapshot
        // untouched.
        _originalRoutes = daBranding.getDefinedRoutes().clone();
        refreshDefinedRoutes(daBranding);
        refreshPOIs(daBranding);

        updatePasswordLabels();

        _fullTrailSwitch.setChecked(daBranding.shouldDisplayEntireRoute());
        // Both apply switches show the negation of their branding flags, and save writes the
        // negation back.
        _nameApplySwitch.setChecked(!daBranding.isNicknameAppliedToMembers());
        _avatarApplySwitch.setChecked(!daBranding.isAvatarAppliedToMembers());
    }

    /**
     * Sends the text exactly as typed, untrimmed, to the group manager. The outcome arrives as the
     * password-set or password-failed flag in eventsOccurred.
     */
    private void savePassword()
    {
        ViewModelStoreOwner owner = viewModelStoreOwner();
        ViewModelProvider provider = new ViewModelProvider(owner);
        KClass modelClass = JvmClassMappingKt.getKotlinClass(FragmentViewModel.class);
        String className = modelClass.getQualifiedName();
        if(className == null) {
            Assert.fail("Local and anonymous classes can not be ViewModels");
            return;
        }
        FragmentViewModel viewModel = (FragmentViewModel) provider.get("androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(className), modelClass);
        GGroupPrivate group = (GGroupPrivate) viewModel._group;
        String newPassword = _passwordEdit.getText().toString();
        ((GGroupManagerPrivate)BrirotoUtils.getGroupManager()).updatePremiumGroupPassword(group, newPassword);
    }

    /**
     * Opens the route editor on the existing item. The flag tells the editor whether it is editing
     * a route or a POI.
     */
    private void onEditDefinedRoute(final GDefinedRoute route, final boolean poi)
    {
        ViewModelStoreOwner owner = viewModelStoreOwner();
        ViewModelProvider provider = new ViewModelProvider(owner);
        KClass modelClass = JvmClassMappingKt.getKotlinClass(FragmentViewModel.class);
        String className = modelClass.getQualifiedName();
        if(className == null) {
            Assert.fail("Local and anonymous classes can not be ViewModels");
            return;
        }
        FragmentViewModel viewModel = (FragmentViewModel) provider.get("androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(className), modelClass);
        final GGroupPrivate group = (GGroupPrivate) viewModel._group;
        pushFragment(FragmentConfigureRoute.newInstance(group, route, poi));
    }

    /**
     * Removes the item from the combined routes-and-POIs vector and writes that vector back. Only
     * the list matching the flag is redrawn.
     */
    private void onRemoveDefinedRoute(GDefinedRoute route, boolean poi)
    {
        ViewModelStoreOwner owner = viewModelStoreOwner();
        ViewModelProvider provider = new ViewModelProvider(owner);
        KClass modelClass = JvmClassMappingKt.getKotlinClass(FragmentViewModel.class);
        String className = modelClass.getQualifiedName();
        if(className == null) {
            Assert.fail("Local and anonymous classes can not be ViewModels");
            return;
        }
        FragmentViewModel viewModel = (FragmentViewModel) provider.get("androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(className), modelClass);
        GGroupPrivate group = (GGroupPrivate) viewModel._group;
        GGroupBrandingPrivate branding = (GGroupBrandingPrivate) group.getBranding();
        GVector<GDefinedRoute> vec = (GVector<GDefinedRoute>)branding.getDefinedRoutesAndPois();
        vec.remove(route);
        branding.setDefinedRoutes(vec);
        if(poi)
        {
            refreshPOIs(branding);
        }
        else
        {
            refreshDefinedRoutes(branding);
        }
    }

    /**
     * The failure event carries the group, not the image type, so every slot's progress view is
     * hidden, then onImageSaved brings the buttons back.
     */
    private void onImageFailed()
    {
        _logoProgress.setVisibility(View.GONE);
        _avatarProgress.setVisibility(View.GONE);
        _adProgress.setVisibility(View.GONE);
        onImageSaved(null);
    }

    /**
     * Hides the progress view and shows the remove button for the slot named by type. A null or
     * unknown type changes no slot. Save and Preview come back, in their normal tints, only when
     * all three progress views are gone. For example, with logo and ad uploading, a logo event
     * leaves the ad progress visible, so both buttons stay disabled until the ad event arrives.
     */
    private void onImageSaved(String type)
    {
        if(Helpers.safeEquals(type, BrirotoConstants.TAG_IMAGE_TYPE_LOGO()))
        {
            _logoProgress.setVisibility(View.GONE);
            _logoRemove.setVisibility(View.VISIBLE);
        }
        else if(Helpers.safeEquals(type, BrirotoConstants.TAG_IMAGE_TYPE_AVATAR()))
        {
            _avatarProgress.setVisibility(View.GONE);
            _avatarRemove.setVisibility(View.VISIBLE);
        }
        else if(Helpers.safeEquals(type, BrirotoConstants.TAG_IMAGE_TYPE_AD()))
        {
            _adProgress.setVisibility(View.GONE);
            _adRemove.setVisibility(View.VISIBLE);
        }
        if(_logoProgress.getVisibility() == View.GONE &&
            _avatarProgress.getVisibility() == View.GONE &&
            _adProgress.getVisibility() == View.GONE) {
            _btnSave.setEnabled(true);
            _btnPreview.setEnabled(true);
            _btnSave.setBackgroundTintList(ColorStateList.valueOf(getContext().getColor(R.color.dark_orange_text)));
            _btnPreview.setBackgroundTintList(ColorStateList.valueOf(getContext().getColor(R.color.blue_text)));
        }
    }

    /**
     * Returns true once the upload is queued, so the caller can show progress. It returns false
     * without queuing when the image is null or the model class has no name. Compression, Base64
     * encoding and the saveTagImage call run on the thread pool. The result comes back later as
     * the uploaded or upload-failed flag, with the image type as the event object for a successful
     * upload.
     */
    private boolean uploadImage(GDrawable image, final String imageName, final String imageType)
    {
        ViewModelStoreOwner owner = viewModelStoreOwner();
        ViewModelProvider provider = new ViewModelProvider(owner);
        KClass modelClass = JvmClassMappingKt.getKotlinClass(FragmentViewModel.class);
        String className = modelClass.getQualifiedName();
        if(className == null) {
            Assert.fail("Local and anonymous classes can not be ViewModels");
            return false;
        }
        FragmentViewModel viewModel = (FragmentViewModel) provider.get("androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(className), modelClass);
        final GGroup liveGroup = viewModel._group;
        final GDrawablePrivate final_image = (GDrawablePrivate) image;
        if(image == null) {
            return false;
        }

        BrirotoThreadPool.instance().submit(new Runnable()
        {
            @Override
            public void run()
            {
                final_image.setCompression(1, 100);
                final_image.compress();
                // When compression yields no buffer, nothing is sent.
                if(final_image.getBuffer() != null)
                {
                    try
                    {
                        String base64String = Base64.encode(final_image.getBuffer(), final_image.getLength(), 0);
                        ((GGroupManagerPrivate) G.get().getBriroto().getGroupManager()).saveTagImage((GGroupPrivate) liveGroup, base64String, imageName, imageType);
                    }
                    catch (IOException e)
                    {
                    }
                }
            }
        });

        return true;
    }

    /**
     * Writes every form value into the live branding, with the apply switches negated as in
     * initialisation, then asks the group manager to save. Images and routes are not set here
     * because uploads, removals and route edits already changed the branding. Leaving the screen
     * waits for the saved flag in eventsOccurred.
     */
    private void save()
    {
        ViewModelStoreOwner owner = viewModelStoreOwner();
        ViewModelProvider provider = new ViewModelProvider(owner);
        KClass modelClass = JvmClassMappingKt.getKotlinClass(FragmentViewModel.class);
        String className = modelClass.getQualifiedName();
        if(className == null) {
            Assert.fail("Local and anonymous classes can not be ViewModels");
            return;
        }
        FragmentViewModel viewModel = (FragmentViewModel) provider.get("androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(className), modelClass);
        GGroup group = viewModel._group;
        GGroupBrandingPrivate branding = (GGroupBrandingPrivate) group.getBranding();
        branding.setPrimaryColor(getFormattedHexEditField(_primaryHexEdit));
        branding.setSecondaryColor(getFormattedHexEditField(_secondaryHexEdit));
        branding.setTertiaryColor(getFormattedHexEditField(_tertiaryHexEdit));
        branding.setHeaderColor(getFormattedHexEditField(_headerHexEdit));
        branding.setHeaderHref(_headerHref.getText().toString().trim());
        branding.setTagNickname(_tagNicknameEdit.getText().toString().trim());
        branding.setAdHref(_adHref.getText().toString().trim());
        branding.setDisplayEntireRoute(_fullTrailSwitch.isChecked());
        branding.setNicknameAppliedToMembers(!_nameApplySwitch.isChecked());
        branding.setAvatarAppliedToMembers(!_avatarApplySwitch.isChecked());
        branding.setLogoAlignment(_logoAlignmentButtons.getCheckedButtonId() == R.id.btn_logo_left_align ? BrirotoConstants.LOGO_ALIGN_LEFT() : BrirotoConstants.LOGO_ALIGN_CENTER());

        GGroupManagerPrivate groupManager = (GGroupManagerPrivate) G.get().getBriroto().getGroupManager();
        groupManager.saveBranding((GGroupPrivate) group);
    }

    /**
     * Clears and rebuilds the route list from getDefinedRoutes, so repeated calls never duplicate
     * rows. Each row captures its own route, so tapping the row edits that route and its remove
     * control deletes it.
     */
    private void refreshDefinedRoutes(GGroupBranding branding)
    {
        _routeContainer.removeAllViews();
        GArray<GDefinedRoute> routes = branding.getDefinedRoutes();
        for(final GDefinedRoute route : routes)
        {
            View view = getLayoutInflater().inflate(R.layout.item_defined_route, null);
            View remove = view.findViewById(R.id.remove);
            remove.setOnClickListener(v -> removeDefinedRoute(route, v));
            view.setOnClickListener(v -> editDefinedRoute(route, v));
            TextView name = view.findViewById(R.id.name);
            H.setText(name, route.getName());
            _routeContainer.addView(view);
        }
    }

    /**
     * Same as refreshDefinedRoutes, but reads getDefinedPois and fills the POI container, with
     * rows that call the POI edit and remove handlers.
     */
    private void refreshPOIs(GGroupBranding branding)
    {
        _poiContainer.removeAllViews();
        GArray<GDefinedRoute> routes = branding.getDefinedPois();
        for(final GDefinedRoute route : routes)
        {
            View view = getLayoutInflater().inflate(R.layout.item_defined_route, null);
            View remove = view.findViewById(R.id.remove);
            remove.setOnClickListener(v -> removePoi(route, v));
            view.setOnClickListener(v -> editPoi(route, v));
            TextView name = view.findViewById(R.id.name);
            H.setText(name, route.getName());
            _poiContainer.addView(view);
        }
    }

    /**
     * Clears the picture and hides the remove button at once, then nulls the matching image path
     * in the live branding. The slot is identified by comparing the passed view with the three
     * image fields by identity, so any other view changes only the UI. onCancel can restore the
     * path from the recorded URL.
     */
    private void removeImage(ImageView imageView, View removeButton)
    {
        removeButton.setVisibility(View.GONE);
        imageView.setImageDrawable(null);

        ViewModelStoreOwner owner = viewModelStoreOwner();
        ViewModelProvider provider = new ViewModelProvider(owner);
        KClass modelClass = JvmClassMappingKt.getKotlinClass(FragmentViewModel.class);
        String className = modelClass.getQualifiedName();
        if(className == null) {
            Assert.fail("Local and anonymous classes can not be ViewModels");
            return;
        }
        FragmentViewModel viewModel = (FragmentViewModel) provider.get("androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(className), modelClass);
        GGroup group = viewModel._group;
        GGroupBrandingPrivate branding = (GGroupBrandingPrivate) group.getBranding();
        if(imageView == _logoImage) {
            branding.setLogoPath(null);
        }
        else if(imageView == _avatarImage) {
            branding.setAvatarPath(null);
        }
        else if(imageView == _adImage) {
            branding.setAdPath(null);
        }
    }

    /**
     * Holds the group being configured in a ViewModel, so it is kept across configuration changes
     * within its store. Every method in the fragment reads _group directly, and setGroup is called
     * by newInstance and by the reload event.
     */
    public static class FragmentViewModel extends ViewModel
    {
        private GGroup _group;

        public void setGroup(GGroup group)
        {
            _group = group;
        }
    }
}
