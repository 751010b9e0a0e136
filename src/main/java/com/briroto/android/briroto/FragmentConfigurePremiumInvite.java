/*
 * Edits the branding, name and member list of one premium invite and sends the changes to the
 * premium invites manager. The invite is held in FragmentViewModel. newInstance stores it under
 * the default key of the current activity's view model store, and the methods that need it read it
 * back the same way through viewModelStoreOwner(). onViewCreated binds the form and fills it from
 * the stored branding. Picked images arrive through the static onCropComplete and are shown and
 * uploaded on the next onResumeEx; the manager's events in eventsOccurred then hide progress,
 * re-enable Save and Preview, rebuild the member list or close the screen. Save writes the form
 * into the branding and asks the manager to persist it, while Cancel only restores the image paths
 * recorded at load time.
 */
package com.briroto.android.briroto;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GGroupAd;
import com.briroto.android.api.GGroupBranding;
import com.briroto.android.api.GImage;
import com.briroto.android.api.GPremiumInvite;
import com.briroto.android.api.GUser;
import com.briroto.android.api.BrirotoConstants;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GDrawable;
import com.briroto.android.briroto.dialogs.DialogMsgBox;
import com.briroto.android.briroto.dialogs.DialogPremiumShareMemberInvite;
import com.briroto.android.hal.GDrawablePrivate;
import com.briroto.android.hal.BrirotoThreadPool;
import com.briroto.android.hal.HalFactory;
import com.briroto.android.hal.Helpers;
import com.briroto.android.hal.utils.Base64;
import com.briroto.android.lib.GGroupBrandingPrivate;
import com.briroto.android.lib.GGroupPrivate;
import com.briroto.android.lib.GPremiumInvitePrivate;
import com.briroto.android.lib.GPremiumInvitesManagerPrivate;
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

/**
 * Registers itself as a GEventListener with the premium invites manager between onResumeEx and
 * onPauseEx, and with individual members in checkForNewMembers, so eventsOccurred receives events
 * from both kinds of source.
 */
public class FragmentConfigurePremiumInvite extends AbstractFragmentConfigureBranding implements GEventListener
{
    /**
     * Creates the fragment and puts the invite in the activity-scoped FragmentViewModel rather
     * than in the fragment's arguments, so the invite lives only as long as that view model entry.
     * It returns null only when the view model class has no qualified name, and a static nested
     * class like FragmentViewModel has one.
     */
    public static FragmentConfigurePremiumInvite newInstance(GPremiumInvite premiumInvite)
    {
        FragmentConfigurePremiumInvite frag = new FragmentConfigurePremiumInvite();
        GActivity activity = BrirotoUtils.requireCurrentActivity();
        ViewModelProvider provider = new ViewModelProvider(activity);
        // The key built from the qualified class name is the same one ViewModelProvider.get(Class)
        // uses by default, so this entry is the instance a plain get(FragmentViewModel.class) on
        // the same owner returns. The same lookup block is repeated wherever the invite is needed
        // below.
        KClass modelClass = JvmClassMappingKt.getKotlinClass(FragmentViewModel.class);
        String modelName = modelClass.getQualifiedName();
        if (modelName == null) {
            Assert.fail("Local and anonymous classes can not be ViewModels");
            return null;
        }
        FragmentViewModel viewModel = (FragmentViewModel) provider.get(
                "androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(modelName), modelClass);
        // This is set before the fragment is attached, so onViewCreated can read it. A second
        // newInstance in the same activity replaces the invite for any open instance, since all
        // instances share one entry.
        viewModel.setPremiumInvite(premiumInvite);
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_configure_premium_invite, container, false);
    }

    /**
     * Every widget field is bound first; the listeners, initializeWithExistingBranding and
     * refreshMemberList further down all use these fields, so the lookups must stay ahead of them.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        // Background behind logo image
        AlphaTileView logoBackground = view.findViewById(R.id.logo_background);

        // Background behind avatar image
        AlphaTileView avatarBackground = view.findViewById(R.id.avatar_background);

        // Background behind ad image
        AlphaTileView adBackground = view.findViewById(R.id.ad_background);

        // Preview button
        _btnPreview = view.findViewById(R.id.btn_preview);

        // Save button
        _btnSave = view.findViewById(R.id.btn_save);

        // Cancel button
        final View btnCancel = view.findViewById(R.id.btn_cancel);

        // Configure on web
        final View btnConfigureWeb = view.findViewById(R.id.btn_configure_web);

        // Invite name edit
        _inviteNameEdit = view.findViewById(R.id.invite_name_edit);

        // Header hex edit
        _headerHexEdit = view.findViewById(R.id.header_hex_edit);

        // Primary hex edit
        _primaryHexEdit = view.findViewById(R.id.primary_hex_edit);

        // Secondary hex edit
        _secondaryHexEdit = view.findViewById(R.id.secondary_hex_edit);

        // Tertiary hex edit
        _tertiaryHexEdit = view.findViewById(R.id.tertiary_hex_edit);

        // Share nickname edit
        _shareNicknameEdit = view.findViewById(R.id.nickname_edit);

        // Header preview tile
        _headerPreviewTile = view.findViewById(R.id.header_preview_tile);

        // Primary preview tile
        _primaryPreviewTile = view.findViewById(R.id.primary_preview_tile);

        // Secondary preview tile
        _secondaryPreviewTile = view.findViewById(R.id.secondary_preview_tile);

        // Tertiary preview tile
        _tertiaryPreviewTile = view.findViewById(R.id.tertiary_preview_tile);

        // Full trail switch
        _fullTrailSwitch = view.findViewById(R.id.full_trail_switch);

        // Logo image
        _logoImage = view.findViewById(R.id.logo_image);

        // Avatar image
        _avatarImage = view.findViewById(R.id.avatar_image);

        // Ad image
        _adImage = view.findViewById(R.id.ad_image);

        // Ad URL
        _adHref = view.findViewById(R.id.ad_link_edit);

        // Header HREF
        _headerHref = view.findViewById(R.id.header_link_edit);

        // Logo progress
        _logoProgress = view.findViewById(R.id.logo_progress);

        // Avatar progress
        _avatarProgress = view.findViewById(R.id.avatar_progress);

        // Ad progress
        _adProgress = view.findViewById(R.id.ad_progress);

        // Logo remove
        _logoRemove = view.findViewById(R.id.logo_remove);

        // Avatar remove
        _avatarRemove = view.findViewById(R.id.avatar_remove);

        // Ad remove
        _adRemove = view.findViewById(R.id.ad_remove);

        // Member list container
        _memberListContainer = view.findViewById(R.id.list_container);

        // Logo alignment buttons
        _logoAlignmentButtons = view.findViewById(R.id.logo_alignment_buttons);

        // Load logo
        View btnLoadLogo = view.findViewById(R.id.btn_load_logo);

        // Load ad
        View btnLoadAd = view.findViewById(R.id.btn_load_ad);

        // Load avatar
        View btnLoadAvatar = view.findViewById(R.id.btn_load_avatar);

        // Set default alpha on the background tiles
        logoBackground.setPaintColor(0);
        avatarBackground.setPaintColor(0);
        adBackground.setPaintColor(0);
        _headerPreviewTile.setPaintColor(0);
        _primaryPreviewTile.setPaintColor(0);
        _secondaryPreviewTile.setPaintColor(0);
        _tertiaryPreviewTile.setPaintColor(0);

        // In night mode the two logo alignment buttons get a grey tint taken from a color
        // resource.
        if (H.isNightMode()) {
            ColorStateList csl = ColorStateList.valueOf(getContext().getColor(R.color.grey_77));
            view.findViewById(R.id.btn_logo_left_align).setBackgroundTintList(csl);
            view.findViewById(R.id.btn_logo_center).setBackgroundTintList(csl);
        }

        // Each watcher is tied to one preview tile, so typing a hex value updates only that tile.
        // The setText calls in initializeWithExistingBranding run after this point, so they also
        // reach the watchers and colour the tiles on load.
        _headerHexEdit.addTextChangedListener(new HexColorTextWatcher(_headerPreviewTile));
        _primaryHexEdit.addTextChangedListener(new HexColorTextWatcher(_primaryPreviewTile));
        _secondaryHexEdit.addTextChangedListener(new HexColorTextWatcher(_secondaryPreviewTile));
        _tertiaryHexEdit.addTextChangedListener(new HexColorTextWatcher(_tertiaryPreviewTile));

        // Tapping a tile opens color selection for the paired hex edit. The edit, not the tile, is
        // what save, preview and hasUnsavedChanges read.
        _headerPreviewTile.setOnClickListener(v -> handleHeaderColorClick(v));
        _primaryPreviewTile.setOnClickListener(v -> handlePrimaryColorClick(v));
        _secondaryPreviewTile.setOnClickListener(v -> handleSecondaryColorClick(v));
        _tertiaryPreviewTile.setOnClickListener(v -> handleTertiaryColorClick(v));

        // Taps on an image go through selectLogo, selectAvatar and selectAd, which do nothing
        // while that slot's upload progress is visible.
        _logoImage.setOnClickListener(v -> handleSelectLogo(v));
        _avatarImage.setOnClickListener(v -> handleSelectAvatar(v));
        _adImage.setOnClickListener(v -> handleSelectAd(v));

        // Removing an image clears the view and the path on the stored branding at once; onCancel
        // can put the path back from the URL recorded at load.
        _logoRemove.setOnClickListener(v -> handleRemoveLogo(v));
        _avatarRemove.setOnClickListener(v -> handleRemoveAvatar(v));
        _adRemove.setOnClickListener(v -> handleRemoveAd(v));

        // Request codes 562, 563 and 564 mean logo, avatar and ad throughout this class.
        // onCropComplete uses the same codes to choose which pending slot to fill.
        btnLoadLogo.setOnClickListener(v -> handlePickLogoImageClick(v));
        btnLoadAd.setOnClickListener(v -> handlePickAdImageClick(v));
        btnLoadAvatar.setOnClickListener(v -> handlePickAvatarImageClick(v));

        // Handle Configure on Web button
        String currentServer = G.get().getStringPref("GlympseApiV2Server", "api.service.example");
        if (currentServer.equals("api.service.example")) {
            _configureUrl = "https://premium.service.example";
        } else {
            _configureUrl = "https://sandbox-premium.service.example";
        }

        btnConfigureWeb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starts a plain VIEW intent from whichever activity the window manager reports as
                // current, not from this fragment's own context.
                Activity activity = G.get().getWindowManager().getCurrentActivity();
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(_configureUrl));
                activity.startActivity(intent);
            }
        });

        // Handle Tag Map button

        _btnPreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Preview builds a throwaway premium group from the unsaved form values, so
                // nothing is written to the invite itself. The stored invite only supplies the
                // image URLs.
                ViewModelStoreOwner owner = viewModelStoreOwner();
                ViewModelProvider provider = new ViewModelProvider(owner);
                KClass modelClass = JvmClassMappingKt.getKotlinClass(FragmentViewModel.class);
                String modelName = modelClass.getQualifiedName();
                if (modelName == null) {
                    Assert.fail("Local and anonymous classes can not be ViewModels");
                    return;
                }
                FragmentViewModel viewModel = (FragmentViewModel) provider.get(
                        "androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(modelName), modelClass);
                GPremiumInvite premiumInvite = viewModel.getPremiumInvite();

                // The group is marked premium and owned, and is named from the name edit as typed.
                // An empty name is passed through here, whereas save replaces an empty name with a
                // generated one.
                GGroupPrivate previewGroup = LibFactory.createGroup();
                previewGroup.setIsPremium(true);
                previewGroup.setOwned(true);
                previewGroup.setName(_inviteNameEdit.getText().toString());

                GGroupBrandingPrivate newGroupBranding = (GGroupBrandingPrivate) previewGroup.getBranding();
                newGroupBranding.update(null, G.get().getBriroto());
                newGroupBranding.setPrimaryColor(getFormattedHexEditField(_primaryHexEdit));
                newGroupBranding.setSecondaryColor(getFormattedHexEditField(_secondaryHexEdit));
                newGroupBranding.setTertiaryColor(getFormattedHexEditField(_tertiaryHexEdit));
                newGroupBranding.setHeaderColor(getFormattedHexEditField(_headerHexEdit));
                newGroupBranding.setHeaderHref(_headerHref.getText().toString().trim());
                newGroupBranding.setAdHref(_adHref.getText().toString().trim());
                // Only the left-align button maps to left. Any other checked id, including the
                // no-selection id, maps to center.
                newGroupBranding.setLogoAlignment(_logoAlignmentButtons.getCheckedButtonId() == R.id.btn_logo_left_align ?
                        BrirotoConstants.LOGO_ALIGN_LEFT() : BrirotoConstants.LOGO_ALIGN_CENTER());

                // Image paths come from the invite's stored branding, not from the image views, so
                // the preview uses whatever the branding reports at the moment Preview is tapped.
                GImage logo = premiumInvite.getBranding().getLogo();
                if (logo != null) {
                    newGroupBranding.setLogoPath(logo.getUrl());
                }

                GImage avatar = premiumInvite.getBranding().getAvatar();
                if (avatar != null) {
                    newGroupBranding.setAvatarPath(avatar.getUrl());
                }

                // Only the first ad is used, matching the single ad slot in this form. If that ad
                // has no image, the ad path stays unset.
                GArray<GGroupAd> ads = premiumInvite.getBranding().getAds();
                if (ads != null && ads.length() > 0) {
                    GGroupAd ad = ads.at(0);
                    GImage adImage = ad.getImage();
                    if (adImage != null) {
                        newGroupBranding.setAdPath(ad.getImage().getUrl());
                    }
                }

                // The preview group is stored on the groups manager before the tag map fragment is
                // pushed.
                G.get().getGroupsManager().setPreviewGroup(previewGroup);

                pushFragment(FragmentPremiumTagMap.newInstance());
            }
        });


        // Handle tooltips for labels
        setupTooltips(view);

        _btnSave.setOnClickListener(v -> handleSaveClick(v));
        btnCancel.setOnClickListener(v -> handleCancelClick(v));

        // Fills the form from the stored branding, then builds the member rows.
        initializeWithExistingBranding();

        refreshMemberList();

        ViewModelStoreOwner owner = viewModelStoreOwner();
        ViewModelProvider provider = new ViewModelProvider(owner);
        KClass modelClass = JvmClassMappingKt.getKotlinClass(FragmentViewModel.class);
        String modelName = modelClass.getQualifiedName();
        if (modelName == null) {
            Assert.fail("Local and anonymous classes can not be ViewModels");
            return;
        }
        FragmentViewModel viewModel = (FragmentViewModel) provider.get(
                "androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(modelName), modelClass);
        // Whatever the manager reports back reaches eventsOccurred only while the listener added
        // in onResumeEx is registered.
        GPremiumInvite premiumInvite = viewModel.getPremiumInvite();

        // Refresh premium invite
        G.get().getBriroto().getPremiumInvitesManager().refreshPremiumInviteById(premiumInvite.getId());
    }

    @Override
    public void onResumeEx()
    {
        super.onResumeEx();

        // Registering here and removing in onPauseEx means manager events, including upload
        // results, are only handled while the fragment is resumed.
        G.get().getBriroto().getPremiumInvitesManager().addListener(this);

        // As soon as we come back from an activity launch, if there's pending
        // data upload it now
        boolean imagesUploading = false;
        // Images picked in another activity are parked in static fields by onCropComplete and
        // consumed here, on the first resume after it runs. Each slot is cleared whether or not
        // its upload started, so a failed start is not retried on a later resume. For example, a
        // logo crop sets _pendingLogo; the next resume shows its bitmap, uploads it as the logo
        // type, makes the logo progress visible and clears _pendingLogo.
        if (null != _pendingLogo) {
            // Set logo image
            _logoImage.setImageBitmap(((GDrawableExt) _pendingLogo).getImage().getBitmap());

            // Try to upload the image
            if (uploadImage(_pendingLogo, _pendingLogoName, BrirotoConstants.TAG_IMAGE_TYPE_LOGO())) {
                _logoProgress.setVisibility(View.VISIBLE);
                imagesUploading = true;
            }

            _pendingLogo = null;
        }
        if (null != _pendingAvatar) {
            // Create circle image
            Bitmap circleBm = circleImage(_pendingAvatar);

            // Set avatar image
            _avatarImage.setImageBitmap(circleBm);

            // Try to upload the image
            if (uploadImage(_pendingAvatar, _pendingAvatarName, BrirotoConstants.TAG_IMAGE_TYPE_AVATAR()))
            {
                _avatarProgress.setVisibility(View.VISIBLE);
                imagesUploading = true;
            }

            _pendingAvatar = null;
        }
        if (null != _pendingAd) {
            // Set ad image
            _adImage.setImageBitmap(((GDrawableExt) _pendingAd).getImage().getBitmap());

            // Try to upload the image
            if (uploadImage(_pendingAd, _pendingAdName, BrirotoConstants.TAG_IMAGE_TYPE_AD()))
            {
                _adProgress.setVisibility(View.VISIBLE);
                imagesUploading = true;
            }

            _pendingAd = null;
        }

        // Disable save/preview if we have images uploading
        if (imagesUploading)
        {
            // Both buttons stay disabled and grey until onImageSaved finds all three progress
            // views GONE. For example, with the logo and the ad both uploading, the logo result
            // alone leaves the ad progress VISIBLE and the buttons stay off.
            _btnSave.setEnabled(false);
            _btnPreview.setEnabled(false);
            ColorStateList csl = ColorStateList.valueOf(getContext().getColor(R.color.grey_179));
            _btnSave.setBackgroundTintList(csl);
            _btnPreview.setBackgroundTintList(csl);
        }
    }

    @Override
    public void onPauseEx()
    {
        super.onPauseEx();

        G.get().getBriroto().getPremiumInvitesManager().removeListener(this);
    }

    @Override
    public String getTitle()
    {
        return getString(R.string.configure_branding);
    }

    /**
     * Also runs again from eventsOccurred after a refresh. On a filled form it overwrites each
     * edit that has a stored value and leaves the others as they are.
     */
    private void initializeWithExistingBranding()
    {
        ViewModelStoreOwner owner = viewModelStoreOwner();
        ViewModelProvider provider = new ViewModelProvider(owner);
        KClass modelClass = JvmClassMappingKt.getKotlinClass(FragmentViewModel.class);
        String modelName = modelClass.getQualifiedName();
        if (modelName == null) {
            Assert.fail("Local and anonymous classes can not be ViewModels");
            return;
        }
        FragmentViewModel viewModel = (FragmentViewModel) provider.get(
                "androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(modelName), modelClass);
        GPremiumInvite premiumInvite = viewModel.getPremiumInvite();
        if (premiumInvite == null) {
            return;
        }
        GGroupBrandingPrivate branding = (GGroupBrandingPrivate) premiumInvite.getBranding();

        // Missing colors and alignment are written into the invite's branding itself, not only
        // into the edits, so hasUnsavedChanges later compares the edits against these defaults.
        // For example, a null primary color becomes the map_branding_primary resource string, and
        // the primary edit then shows it.
        if (null == branding.getPrimaryColor())
            branding.setPrimaryColor(getColorAsString(R.color.map_branding_primary));
        if (null == branding.getSecondaryColor())
            branding.setSecondaryColor(getColorAsString(R.color.map_branding_secondary));
        if (null == branding.getTertiaryColor())
            branding.setTertiaryColor(getColorAsString(R.color.map_branding_tertiary));
        if (null == branding.getLogoAlignment())
            branding.setLogoAlignment(BrirotoConstants.LOGO_ALIGN_CENTER());

        // Since the three colors received defaults just above, these null checks matter only for
        // the header color, the links, the nickname and the name.
        if (null != branding.getPrimaryColor())
            _primaryHexEdit.setText(branding.getPrimaryColor());
        if (null != branding.getSecondaryColor())
            _secondaryHexEdit.setText(branding.getSecondaryColor());
        if (null != branding.getTertiaryColor())
            _tertiaryHexEdit.setText(branding.getTertiaryColor());
        if (null != branding.getHeaderColor())
            _headerHexEdit.setText(branding.getHeaderColor());
        if (null != branding.getHeaderHref())
            _headerHref.setText(branding.getHeaderHref());
        if (null != branding.getTagNickname())
            _shareNicknameEdit.setText(branding.getTagNickname());
        if (null != premiumInvite.getName())
            _inviteNameEdit.setText(premiumInvite.getName());
        // A stored image with no decoded drawable still records its URL, so cancel and the
        // unsaved-changes check see it even though the view stays empty. When there is no stored
        // image, the remove button is hidden.
        if (null != branding.getLogo()) {
            GDrawable logo = branding.getLogo().getDrawable();
            if (null != logo) {
                _logoImage.setImageBitmap(((GDrawableExt) logo).getImage().getBitmap());
            }
            _originalLogoUrl = branding.getLogo().getUrl();
        } else {
            _logoRemove.setVisibility(View.GONE);
        }
        if (null != branding.getAvatar()) {
            GDrawable avatar = branding.getAvatar().getDrawable();
            if (null != avatar) {
                _avatarImage.setImageBitmap(circleImage(avatar));
            }
            _originalAvatarUrl = branding.getAvatar().getUrl();
        } else {
            _avatarRemove.setVisibility(View.GONE);
        }
        // Only the first ad is read. The ad link edit is filled only when the link is non-empty;
        // otherwise it keeps whatever it already held.
        if (null != branding.getAds() && branding.getAds().length() > 0) {
            GGroupAd ad = branding.getAds().at(0);
            if (null != ad.getImage()) {
                GDrawable adImage = ad.getImage().getDrawable();
                if (null != adImage) {
                    _adImage.setImageBitmap(((GDrawableExt) adImage).getImage().getBitmap());
                }
                _originalAdUrl = ad.getImage().getUrl();
            } else {
                _adRemove.setVisibility(View.GONE);
            }
            if (!Helpers.isEmpty(ad.getLink())) {
                _adHref.setText(ad.getLink());
            }
        } else {
            _adRemove.setVisibility(View.GONE);
        }

        // Set the logo alignment
        int checkedBtnId = Helpers.safeEquals(branding.getLogoAlignment(), BrirotoConstants.LOGO_ALIGN_LEFT()) ?
                R.id.btn_logo_left_align : R.id.btn_logo_center;
        _logoAlignmentButtons.check(checkedBtnId);

        // The switch reflects shouldDisplayEntireRoute; save writes it back through
        // setDisplayEntireRoute.
        _fullTrailSwitch.setChecked(branding.shouldDisplayEntireRoute());
    }

    /**
     * The color tile handlers pass the paired hex edit and a title string to openColorSelection.
     */
    void handleHeaderColorClick(View view)
    {
        openColorSelection(_headerHexEdit, getString(R.string.header_color));
    }

    void handlePrimaryColorClick(View view)
    {
        openColorSelection(_primaryHexEdit, getString(R.string.primary_color));
    }

    /**
     * Static because the crop result arrives outside any fragment instance. It only stores the
     * drawable and file name in the pending slot chosen by the request code, and the next
     * onResumeEx of an instance shows and uploads it. An unknown request code is ignored. A second
     * crop for the same slot before a resume replaces the first.
     */
    public static void onCropComplete(Bitmap bitmap, String filePath, final int requestCode)
    {
        final GDrawable drawable = HalFactory.createDrawable(bitmap);
        if (562 == requestCode) {
            _pendingLogoName = filePath;
            _pendingLogo = drawable;
        } else if (563 == requestCode) {
            _pendingAvatarName = filePath;
            _pendingAvatar = drawable;
        } else if (564 == requestCode) {
            _pendingAdName = filePath;
            _pendingAd = drawable;
        }
    }

    /**
     * The load buttons open the picker directly with the slot's request code, without the progress
     * check that selectLogo and its siblings make.
     */
    void handlePickLogoImageClick(View view)
    {
        showImagePicker(562);
    }

    void handlePickAdImageClick(View view)
    {
        showImagePicker(564);
    }

    void handlePickAvatarImageClick(View view)
    {
        showImagePicker(563);
    }

    void handleSaveClick(View view)
    {
        save();
    }

    /**
     * Cancel goes through onCancel, so the original image paths are restored before the fragment
     * is popped.
     */
    void handleCancelClick(View view)
    {
        onCancel();
    }

    void handleSecondaryColorClick(View view)
    {
        openColorSelection(_secondaryHexEdit, getString(R.string.secondary_color));
    }

    void handleTertiaryColorClick(View view)
    {
        openColorSelection(_tertiaryHexEdit, getString(R.string.tertiary_color));
    }

    void handleSelectLogo(View view)
    {
        selectLogo();
    }

    void handleSelectAvatar(View view)
    {
        selectAvatar();
    }

    void handleSelectAd(View view)
    {
        selectAd();
    }

    /**
     * Each remove handler passes its own image view and remove button; removeImage tells the slots
     * apart by comparing the view with the fields.
     */
    void handleRemoveLogo(View view)
    {
        removeImage(_logoImage, _logoRemove);
    }

    void handleRemoveAvatar(View view)
    {
        removeImage(_avatarImage, _avatarRemove);
    }

    void handleRemoveAd(View view)
    {
        removeImage(_adImage, _adRemove);
    }

    /**
     * Asks for confirmation first. Only button 1 removes the member through the manager, and the
     * list itself is rebuilt later, when the manager reports a members change. onAction returns
     * true for every button.
     */
    private void handleRemoveMember(final GUser member, View view)
    {
        String title = G.getStr(R.string.remove_member);
        String pos = G.getStr(R.string.remove);
        String neg = G.getStr(R.string.common_cancel);
        DialogMsgBox.MsgBoxListener listener = new DialogMsgBox.MsgBoxListener()
        {
            @Override
            public boolean onAction(DialogMsgBox dialogMsgBox, int button)
            {
                if (1 == button) {
                    // The invite is looked up again at click time, so the removal acts on whatever
                    // invite the view model holds when the button is pressed.
                    ViewModelStoreOwner owner = viewModelStoreOwner();
                    ViewModelProvider provider = new ViewModelProvider(owner);
                    KClass modelClass = JvmClassMappingKt.getKotlinClass(FragmentViewModel.class);
                    String modelName = modelClass.getQualifiedName();
                    if (modelName == null) {
                        Assert.fail("Local and anonymous classes can not be ViewModels");
                        return false;
                    }
                    FragmentViewModel viewModel = (FragmentViewModel) provider.get(
                            "androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(modelName), modelClass);
                    GPremiumInvitePrivate premiumInvite = (GPremiumInvitePrivate) viewModel.getPremiumInvite();
                    ((GPremiumInvitesManagerPrivate) G.get().getBriroto().getPremiumInvitesManager()).removeMember(premiumInvite, member.getId());
                    return true;
                }
                return true;
            }
        };
        G.get().getWindowManager().pushDialog(DialogMsgBox.newInstance(null, title, pos, neg, false, listener));
    }

    /**
     * Each tip handler shows one string resource anchored at the tapped label; setupTooltips wires
     * them to the labels.
     */
    void showShareNameTip(View anchor)
    {
        showTooltip(R.string.share_name_tip, anchor);
    }

    void showMembersTip(View anchor)
    {
        showTooltip(R.string.members_tip, anchor);
    }

    void showLogoTip(View anchor)
    {
        showTooltip(R.string.logo_tip, anchor);
    }

    void showAvatarTip(View anchor)
    {
        showTooltip(R.string.share_avatar_tip, anchor);
    }

    void showAdTip(View anchor)
    {
        showTooltip(R.string.ad_tip, anchor);
    }

    void showUsernameTip(View anchor)
    {
        showTooltip(R.string.share_username_tip, anchor);
    }

    void showHeaderTip(View anchor)
    {
        showTooltip(R.string.share_header_tip, anchor);
    }

    void showHeaderUrlTip(View anchor)
    {
        showTooltip(R.string.header_url_tip, anchor);
    }

    void showLogoAlignmentTip(View anchor)
    {
        showTooltip(R.string.logo_alignment_tip, anchor);
    }

    void showPrimaryTip(View anchor)
    {
        showTooltip(R.string.primary_tip, anchor);
    }

    void showSecondaryTip(View anchor)
    {
        showTooltip(R.string.secondary_tip, anchor);
    }

    void showTertiaryTip(View anchor)
    {
        showTooltip(R.string.tertiary_tip, anchor);
    }

    void showFullTrailTip(View anchor)
    {
        showTooltip(R.string.full_trail_tip, anchor);
    }

    /**
     * Every label id listed here must exist in the layout, because the result of findViewById is
     * used without a null check.
     */
    private void setupTooltips(View view)
    {
        view.findViewById(R.id.label_share_name).setOnClickListener(v -> showShareNameTip(v));
        view.findViewById(R.id.label_members).setOnClickListener(v -> showMembersTip(v));
        view.findViewById(R.id.label_logo).setOnClickListener(v -> showLogoTip(v));
        view.findViewById(R.id.label_avatar).setOnClickListener(v -> showAvatarTip(v));
        view.findViewById(R.id.label_ad).setOnClickListener(v -> showAdTip(v));
        view.findViewById(R.id.label_name).setOnClickListener(v -> showUsernameTip(v));
        view.findViewById(R.id.label_header_color).setOnClickListener(v -> showHeaderTip(v));
        view.findViewById(R.id.label_header_link).setOnClickListener(v -> showHeaderUrlTip(v));
        view.findViewById(R.id.label_logo_alignment).setOnClickListener(v -> showLogoAlignmentTip(v));
        view.findViewById(R.id.label_primary).setOnClickListener(v -> showPrimaryTip(v));
        view.findViewById(R.id.label_secondary).setOnClickListener(v -> showSecondaryTip(v));
        view.findViewById(R.id.label_tertiary).setOnClickListener(v -> showTertiaryTip(v));
        view.findViewById(R.id.label_full_trail).setOnClickListener(v -> showFullTrailTip(v));
    }

    /**
     * Rebuilds the whole list from scratch on every call, including the calls from eventsOccurred
     * on member changes and refreshes. The first row is always the add-members entry, followed by
     * one row per member in the order getMembers returns them.
     */
    private void refreshMemberList()
    {
        // Clear list
        _memberListContainer.removeAllViews();

        ViewModelStoreOwner owner = viewModelStoreOwner();
        ViewModelProvider provider = new ViewModelProvider(owner);
        KClass modelClass = JvmClassMappingKt.getKotlinClass(FragmentViewModel.class);
        String modelName = modelClass.getQualifiedName();
        if (modelName == null) {
            Assert.fail("Local and anonymous classes can not be ViewModels");
            return;
        }
        FragmentViewModel viewModel = (FragmentViewModel) provider.get(
                "androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(modelName), modelClass);
        final GPremiumInvitePrivate premiumInvite = (GPremiumInvitePrivate) viewModel.getPremiumInvite();

        // Add "add member" entry
        View item = getLayoutInflater().inflate(R.layout.item_share_member, null);
        item.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                ViewModelStoreOwner ownerInternal = viewModelStoreOwner();
                ViewModelProvider providerInternal = new ViewModelProvider(ownerInternal);
                KClass modelClassInternal = JvmClassMappingKt.getKotlinClass(FragmentViewModel.class);
                String modelNameInternal = modelClassInternal.getQualifiedName();
                if (modelNameInternal == null) {
                    Assert.fail("Local and anonymous classes can not be ViewModels");
                    return;
                }
                FragmentViewModel viewModelInternal = (FragmentViewModel) providerInternal.get(
                        "androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(modelNameInternal), modelClassInternal);
                final GPremiumInvite premiumInviteInternal = viewModelInternal.getPremiumInvite();
                // Multi-user products open the member invite dialog. Other products get an upgrade
                // prompt whose button 1 opens FragmentCreatePremiumInvite for this invite. The
                // product check reads the invite fresh from the view model, while the dialog gets
                // the invite captured when the list was built; both come from the same view model
                // entry.
                if (BillingManager.instance().isProductMulti(premiumInviteInternal.getProductId())) {
                    G.get().getWindowManager().pushDialog(DialogPremiumShareMemberInvite.newInstance(premiumInvite));
                } else {
                    String title = G.getStr(R.string.single_user_plan);
                    String msg = G.getStr(R.string.upgrade_message);
                    String pos = G.getStr(R.string.upgrade);
                    String neg = G.getStr(R.string.common_cancel);
                    DialogMsgBox.MsgBoxListener listener = new DialogMsgBox.MsgBoxListener()
                    {
                        @Override
                        public boolean onAction(DialogMsgBox dialogMsgBox, int button)
                        {
                            if (1 == button) {
                                ViewModelStoreOwner ownerEvenMoreInternal = viewModelStoreOwner();
                                ViewModelProvider providerEvenMoreInternal = new ViewModelProvider(ownerEvenMoreInternal);
                                KClass modelClassEvenMoreInternal = JvmClassMappingKt.getKotlinClass(FragmentViewModel.class);
                                String modelNameEvenMoreInternal = modelClassEvenMoreInternal.getQualifiedName();
                                if (modelNameEvenMoreInternal == null) {
                                    Assert.fail("Local and anonymous classes can not be ViewModels");
                                    return false;
                                }
                                FragmentViewModel viewModelEvenMoreInternal = (FragmentViewModel) providerEvenMoreInternal.get(
                                        "androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(modelNameEvenMoreInternal), modelClassEvenMoreInternal);
                                GPremiumInvite premiumInviteEvenMoreInternal = viewModelEvenMoreInternal.getPremiumInvite();
                                pushFragment(FragmentCreatePremiumInvite.newInstance(premiumInviteEvenMoreInternal));
                                return true;
                            }
                            return true;
                        }
                    };
                    G.get().getWindowManager().pushDialog(DialogMsgBox.newInstance(title, msg, pos, neg, false, listener));
                }
            }
        });
        TextView name = item.findViewById(R.id.name);
        H.setText(name, G.getStr(R.string.add_members));
        ImageView removeImage = item.findViewById(R.id.remove);
        removeImage.setImageResource(R.drawable.ic_plus);
        _memberListContainer.addView(item);

        // Iterate through all members and add them to the list
        for (GUser member : premiumInvite.getMembers()) {
            item = getLayoutInflater().inflate(R.layout.item_share_member, null);
            item.findViewById(R.id.remove).setOnClickListener(v -> handleRemoveMember(member, v));
            name = item.findViewById(R.id.name);
            // A nickname may still be empty here; checkForNewMembers registers such members before
            // triggering a rebuild.
            H.setText(name, member.getNickname());
            _memberListContainer.addView(item);
        }
    }

    /**
     * Ignores taps while the logo upload is in progress, so a new pick from the image cannot
     * replace it mid-upload. selectAvatar and selectAd follow the same rule for their slots.
     */
    private void selectLogo()
    {
        if (View.VISIBLE == _logoProgress.getVisibility()) {
            return;
        }

        selectImage(562);
    }

    private void selectAvatar()
    {
        if (View.VISIBLE == _avatarProgress.getVisibility()) {
            return;
        }

        selectImage(563);
    }

    private void selectAd()
    {
        if (View.VISIBLE == _adProgress.getVisibility()) {
            return;
        }

        selectImage(564);
    }

    /**
     * Changes both the view and the stored branding path immediately, not on save. The remove
     * button only becomes visible again in onImageSaved, after a new upload of the same kind.
     */
    private void removeImage(ImageView imageView, View removeButton)
    {
        // Hide remove button
        removeButton.setVisibility(View.GONE);

        // Set no drawable on image view
        imageView.setImageDrawable(null);

        ViewModelStoreOwner owner = viewModelStoreOwner();
        ViewModelProvider provider = new ViewModelProvider(owner);
        KClass modelClass = JvmClassMappingKt.getKotlinClass(FragmentViewModel.class);
        String modelName = modelClass.getQualifiedName();
        if (modelName == null) {
            Assert.fail("Local and anonymous classes can not be ViewModels");
            return;
        }
        FragmentViewModel viewModel = (FragmentViewModel) provider.get(
                "androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(modelName), modelClass);
        GPremiumInvite premiumInvite = viewModel.getPremiumInvite();

        // Set no image on branding
        GGroupBrandingPrivate groupBranding = (GGroupBrandingPrivate) premiumInvite.getBranding();
        // Slots are matched by view identity. A view that is none of the three image fields is
        // cleared, but no path is changed.
        if (imageView == _logoImage) {
            groupBranding.setLogoPath(null);
        } else if (imageView == _avatarImage) {
            groupBranding.setAvatarPath(null);
        } else if (imageView == _adImage) {
            groupBranding.setAdPath(null);
        }
    }

    /**
     * Returns true as soon as the work is queued, so the caller shows progress before the upload
     * has even started. Compression, Base64 encoding and the manager call all run on the thread
     * pool. A null drawable returns false, and nothing is queued.
     */
    private boolean uploadImage(GDrawable imageDrawable, final String imageName, final String imageType) {
        ViewModelStoreOwner owner = viewModelStoreOwner();
        ViewModelProvider provider = new ViewModelProvider(owner);
        KClass modelClass = JvmClassMappingKt.getKotlinClass(FragmentViewModel.class);
        String modelName = modelClass.getQualifiedName();
        if (modelName == null) {
            Assert.fail("Local and anonymous classes can not be ViewModels");
            return false;
        }
        FragmentViewModel viewModel = (FragmentViewModel) provider.get(
                "androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(modelName), modelClass);
        final GPremiumInvite premiumInvite = viewModel.getPremiumInvite();

        // Casting null is legal in Java, so this cast comes before the null check without throwing
        // for a missing drawable.
        final GDrawablePrivate imagePrivate = (GDrawablePrivate) imageDrawable;
        if (null == imageDrawable) {
            return false;
        }

        BrirotoThreadPool.instance().submit(new Runnable() {
            @Override
            public void run() {
                // Compress the image at hi quality
                imagePrivate.setCompression(1, 100);
                imagePrivate.compress();

                byte[] buffer = imagePrivate.getBuffer();

                // A null buffer or an IOException from encoding ends the task without calling
                // saveImage.
                if (null == buffer) {
                    return;
                }

                String encodedImage = null;
                try {
                    encodedImage = Base64.encode(buffer, imagePrivate.getLength(), 0);
                } catch (IOException e) {
                    return;
                }

                ((GPremiumInvitesManagerPrivate) G.get().getBriroto().getPremiumInvitesManager()).saveImage(premiumInvite, encodedImage, imageName, imageType);
            }
        });

        return true;
    }

    /**
     * Called with the image type carried in the event object. It hides that slot's progress and
     * shows its remove button. An unknown type changes no slot but still runs the re-enable check
     * below.
     */
    private void onImageSaved(String imageType)
    {
        if (Helpers.safeEquals(imageType, BrirotoConstants.TAG_IMAGE_TYPE_LOGO())) {
            _logoProgress.setVisibility(View.GONE);
            _logoRemove.setVisibility(View.VISIBLE);
        } else if (Helpers.safeEquals(imageType, BrirotoConstants.TAG_IMAGE_TYPE_AVATAR())) {
            _avatarProgress.setVisibility(View.GONE);
            _avatarRemove.setVisibility(View.VISIBLE);
        } else if (Helpers.safeEquals(imageType, BrirotoConstants.TAG_IMAGE_TYPE_AD())) {
            _adProgress.setVisibility(View.GONE);
            _adRemove.setVisibility(View.VISIBLE);
        }

        // Enable save/preview if we're done with images
        if (View.GONE == _logoProgress.getVisibility() &&
                View.GONE == _avatarProgress.getVisibility() &&
                View.GONE == _adProgress.getVisibility())
        {
            // Each button gets its own accent color back, not a shared tint.
            _btnSave.setEnabled(true);
            _btnPreview.setEnabled(true);
            _btnSave.setBackgroundTintList(ColorStateList.valueOf(getContext().getColor(R.color.dark_orange_text)));
            _btnPreview.setBackgroundTintList(ColorStateList.valueOf(getContext().getColor(R.color.blue_text)));
        }
    }

    /**
     * Writes every form value into the invite's branding and asks the manager to save it. The
     * result comes back through eventsOccurred, where the saved flag shows a snack and pops the
     * fragment. Image paths are not set here; uploads and removals have already changed them.
     */
    private void save() {
        ViewModelStoreOwner owner = viewModelStoreOwner();
        ViewModelProvider provider = new ViewModelProvider(owner);
        KClass modelClass = JvmClassMappingKt.getKotlinClass(FragmentViewModel.class);
        String modelName = modelClass.getQualifiedName();
        if (modelName == null) {
            Assert.fail("Local and anonymous classes can not be ViewModels");
            return;
        }
        FragmentViewModel viewModel = (FragmentViewModel) provider.get(
                "androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(modelName), modelClass);
        GPremiumInvitePrivate premiumInvite = (GPremiumInvitePrivate) viewModel.getPremiumInvite();

        final GGroupBrandingPrivate brand = (GGroupBrandingPrivate) premiumInvite.getBranding();

        brand.setPrimaryColor(getFormattedHexEditField(_primaryHexEdit));
        brand.setSecondaryColor(getFormattedHexEditField(_secondaryHexEdit));
        brand.setTertiaryColor(getFormattedHexEditField(_tertiaryHexEdit));
        brand.setHeaderColor(getFormattedHexEditField(_headerHexEdit));
        brand.setHeaderHref(_headerHref.getText().toString().trim());
        brand.setTagNickname(_shareNicknameEdit.getText().toString().trim());
        brand.setAdHref(_adHref.getText().toString().trim());
        brand.setDisplayEntireRoute(_fullTrailSwitch.isChecked());
        brand.setLogoAlignment(_logoAlignmentButtons.getCheckedButtonId() == R.id.btn_logo_left_align ?
                BrirotoConstants.LOGO_ALIGN_LEFT() : BrirotoConstants.LOGO_ALIGN_CENTER());

        ((GPremiumInvitesManagerPrivate) G.get().getBriroto().getPremiumInvitesManager()).saveBranding(premiumInvite);

        // The name is taken as typed, without trimming. Only a value that Helpers.isEmpty reports
        // as empty is replaced with a generated name. The rename is sent only when the name
        // differs from the current one, and as a separate request from saveBranding.
        String newName = _inviteNameEdit.getText().toString();

        // If user blanks name, set name to default
        if (Helpers.isEmpty(newName)) {
            newName = FragmentCreatePremiumInvite.generateName(getContext());
        }

        if (!Helpers.safeEquals(premiumInvite.getName(), newName)) {
            premiumInvite.setName(newName);
            ((GPremiumInvitesManagerPrivate) G.get().getBriroto().getPremiumInvitesManager()).changeInviteName(premiumInvite);
        }
    }

    /**
     * A member with an empty nickname gets this fragment as a listener and postpones the rebuild;
     * the list is rebuilt here only when every member has a nickname. For example, with three
     * members and one empty nickname, only that member is registered and nothing is rebuilt in
     * this call.
     */
    private void checkForNewMembers() {
        ViewModelStoreOwner owner = viewModelStoreOwner();
        ViewModelProvider provider = new ViewModelProvider(owner);
        KClass modelClass = JvmClassMappingKt.getKotlinClass(FragmentViewModel.class);
        String modelName = modelClass.getQualifiedName();
        if (modelName == null) {
            Assert.fail("Local and anonymous classes can not be ViewModels");
            return;
        }
        FragmentViewModel viewModel = (FragmentViewModel) provider.get(
                "androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(modelName), modelClass);
        GPremiumInvitePrivate premiumInvite = (GPremiumInvitePrivate) viewModel.getPremiumInvite();

        boolean isRefreshNeeded = false;

        for (GUser member : premiumInvite.getMembers()) {
            if (Helpers.isEmpty(member.getNickname())) {
                member.addListener(FragmentConfigurePremiumInvite.this);
                isRefreshNeeded = true;
            }
        }

        if (!isRefreshNeeded) {
            refreshMemberList();
        }
    }

    @Override
    public void eventsOccurred(GBriroto briroto, int listener, int events, Object obj)
    {
        // Type 33 carries invite manager events as bit flags in events. Several bits can be set
        // in one call, so each is checked independently.
        if (33 == listener) {
            if (0 != (0x800 & events)) {
                // Changes saved
                G.get().showSnack(getString(R.string.updated), 3000);
                // This popFragment is the only place where a successful save leaves the screen,
                // since save itself never pops.
                popFragment();
            }
            if (0 != (0x400 & events)) {
                // Changes not saved
                G.get().showSnack(getString(R.string.unable_to_update), 3000);
            }
            if (0 != (0x2000 & events)) {
                // Image uploaded
                G.get().showSnack(getString(R.string.image_uploaded), 3000);
                // The event object carries the image type string that onImageSaved matches against
                // the three type constants.
                onImageSaved((String) obj);
            }
            if (0 != (0x1000 & events)) {
                // Image upload error
                G.get().showSnack(getString(R.string.image_upload_failed), 3000);
            }
            if (0 != (0x80 & events)) {
                // Members changed
                refreshMemberList();
            }
            if (0 != (0x40 & events)) {
                // Failed to update members
                G.get().showSnack(getString(R.string.unable_to_update), 3000);
            }
            if (0 != (0x40000 & events)) {
                // Stuff got refreshed, check for new members to refresh nicknames
                checkForNewMembers();

                // Refills the form from the refreshed branding. For each field with a stored
                // value, this replaces any text typed before the refresh.
                initializeWithExistingBranding();
            }
        }

        // For listener type 3, bit 1 rebuilds the member list so the rows show current nicknames.
        if (3 == listener) {
            if (0 != (1 & events)) {
                refreshMemberList();
            }
        }
    }

    /**
     * Undoes only the image paths, resetting them to the URLs recorded by
     * initializeWithExistingBranding; a slot that had no image at load gets a null path. Colors
     * and text are not reverted, because save is the only method here that writes them into the
     * branding, apart from the defaults filled in at load.
     */
    @Override
    public void onCancel()
    {
        ViewModelStoreOwner owner = viewModelStoreOwner();
        ViewModelProvider provider = new ViewModelProvider(owner);
        KClass modelClass = JvmClassMappingKt.getKotlinClass(FragmentViewModel.class);
        String modelName = modelClass.getQualifiedName();
        if (modelName == null) {
            Assert.fail("Local and anonymous classes can not be ViewModels");
            return;
        }
        FragmentViewModel viewModel = (FragmentViewModel) provider.get(
                "androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(modelName), modelClass);
        GPremiumInvite premiumInvite = viewModel.getPremiumInvite();

        GGroupBrandingPrivate branding = (GGroupBrandingPrivate) premiumInvite.getBranding();
        branding.setLogoPath(_originalLogoUrl);
        branding.setAvatarPath(_originalAvatarUrl);
        branding.setAdPath(_originalAdUrl);

        popFragment();
    }

    /**
     * Compares each form value with the stored branding and returns true at the first difference.
     * Text fields are trimmed before comparing, and colors pass through getFormattedHexEditField
     * just as they do in save.
     */
    @Override
    public boolean hasUnsavedChanges()
    {
        boolean ret = false;

        ViewModelStoreOwner owner = viewModelStoreOwner();
        ViewModelProvider provider = new ViewModelProvider(owner);
        KClass modelClass = JvmClassMappingKt.getKotlinClass(FragmentViewModel.class);
        String modelName = modelClass.getQualifiedName();
        if (modelName == null) {
            Assert.fail("Local and anonymous classes can not be ViewModels");
            return false;
        }
        FragmentViewModel viewModel = (FragmentViewModel) provider.get(
                "androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(modelName), modelClass);
        GPremiumInvite premiumInvite = viewModel.getPremiumInvite();

        GGroupBranding branding = premiumInvite.getBranding();

        if (!Helpers.safeEquals(branding.getPrimaryColor(), getFormattedHexEditField(_primaryHexEdit))) {
            return true;
        }
        if (!Helpers.safeEquals(branding.getSecondaryColor(), getFormattedHexEditField(_secondaryHexEdit))) {
            return true;
        }
        if (!Helpers.safeEquals(branding.getTertiaryColor(), getFormattedHexEditField(_tertiaryHexEdit))) {
            return true;
        }

        if (!Helpers.safeEquals(branding.getHeaderColor(), getFormattedHexEditField(_headerHexEdit))) {
            return true;
        }

        if (!Helpers.safeEquals(branding.getHeaderHref(), _headerHref.getText().toString().trim())) {
            return true;
        }

        if (!Helpers.safeEquals(branding.getTagNickname(), _shareNicknameEdit.getText().toString().trim())) {
            return true;
        }

        if (!Helpers.safeEquals(premiumInvite.getName(), _inviteNameEdit.getText().toString().trim())) {
            return true;
        }

        // Alignment is compared only when the branding has one, and initializeWithExistingBranding
        // has already filled a missing alignment with center.
        String logoAlignment = _logoAlignmentButtons.getCheckedButtonId() == R.id.btn_logo_left_align ?
                BrirotoConstants.LOGO_ALIGN_LEFT() : BrirotoConstants.LOGO_ALIGN_CENTER();
        if (null != branding.getLogoAlignment()) {
            if (!Helpers.safeEquals(branding.getLogoAlignment(), logoAlignment)) {
                return true;
            }
        }

        // With no ads stored, any non-blank ad link counts as a change. With an ad stored, its
        // link is compared with the trimmed link edit and its image URL with the URL recorded at
        // load. For example, a stored ad with no image and an empty _originalAdUrl reports no
        // image change.
        if (null != branding.getAds() && branding.getAds().length() > 0) {
            GGroupAd ad = branding.getAds().at(0);
            if (!Helpers.safeEquals(ad.getLink(), _adHref.getText().toString().trim())) {
                return true;
            }
            GImage image = ad.getImage();
            if (null != image) {
                if (!Helpers.safeEquals(image.getUrl(), _originalAdUrl)) {
                    return true;
                }
            } else {
                if (!Helpers.isEmpty(_originalAdUrl)) {
                    return true;
                }
            }
        } else if (_adHref.getText().toString().trim().length() > 0) {
            return true;
        }

        // The logo and avatar checks compare the branding's current image URL with the URL
        // recorded at load; a missing image matches only when the recorded URL is empty.
        GImage logo = branding.getLogo();
        if (null != logo) {
            if (!Helpers.safeEquals(logo.getUrl(), _originalLogoUrl)) {
                return true;
            }
        } else {
            if (!Helpers.isEmpty(_originalLogoUrl)) {
                return true;
            }
        }

        GImage avatar = branding.getAvatar();
        if (null != avatar) {
            if (!Helpers.safeEquals(avatar.getUrl(), _originalAvatarUrl)) {
                return true;
            }
        } else {
            if (!Helpers.isEmpty(_originalAvatarUrl)) {
                return true;
            }
        }

        return ret;
    }

    /**
     * The widget fields are bound in onViewCreated and used by the handlers and event code; they
     * are only valid while that view exists.
     */
    private EditText _inviteNameEdit;
    private EditText _headerHexEdit;
    private EditText _primaryHexEdit;
    private EditText _secondaryHexEdit;
    private EditText _tertiaryHexEdit;
    private EditText _adHref;
    private EditText _headerHref;
    private AlphaTileView _headerPreviewTile;
    private AlphaTileView _primaryPreviewTile;
    private AlphaTileView _secondaryPreviewTile;
    private AlphaTileView _tertiaryPreviewTile;
    private SwitchMaterial _fullTrailSwitch;
    private EditText _shareNicknameEdit;
    private ImageView _logoImage;
    private ImageView _avatarImage;
    private ImageView _adImage;
    private View _logoProgress;
    private View _avatarProgress;
    private View _adProgress;
    private View _logoRemove;
    private View _avatarRemove;
    private View _adRemove;
    private View _btnSave;
    private View _btnPreview;
    private LinearLayout _memberListContainer;
    private MaterialButtonToggleGroup _logoAlignmentButtons;
    /**
     * Image URLs as they were when the form was last filled, used by onCancel to restore paths and
     * by hasUnsavedChanges as the baseline. They stay null for a slot with no image at load, and a
     * refresh that re-runs initializeWithExistingBranding overwrites them.
     */
    private String _originalLogoUrl;
    private String _originalAvatarUrl;
    private String _originalAdUrl;
    /**
     * Set in onViewCreated from the server preference and read when Configure on Web is tapped.
     */
    private String _configureUrl;

    // These get saved across instances while picking image
    private static String _pendingLogoName;
    /**
     * Written by onCropComplete and set back to null by onResumeEx once used. They are static, so
     * whichever instance resumes next consumes them.
     */
    private static GDrawable _pendingLogo;
    private static String _pendingAvatarName;
    private static GDrawable _pendingAvatar;
    private static String _pendingAdName;
    private static GDrawable _pendingAd;

    /**
     * Holds the invite for the fragment. As a ViewModel it survives configuration changes of its
     * store owner, and setPremiumInvite replaces the invite for every fragment that reads the same
     * entry.
     */
    public static class FragmentViewModel extends ViewModel {
        private GPremiumInvite _premiumInvite;

        public GPremiumInvite getPremiumInvite() { return _premiumInvite; }
        public void setPremiumInvite(GPremiumInvite premiumInvite) {
            _premiumInvite = premiumInvite;
        }
    }
}
