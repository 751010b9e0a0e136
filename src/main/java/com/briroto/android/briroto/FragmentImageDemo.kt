/*
 * Builds a Compose screen, hosted in a fragment, where the user sets three branding images for a
 * preview: a logo, an avatar and an advertisement. Each image gets its own ImagePickerSection
 * card, which offers either a gallery pick followed by a crop dialog or a grid of bundled example
 * drawables. The chosen image is decoded to a bitmap inside the section, wrapped as a GDrawableExt
 * and passed back through a callback. That callback writes it into the activity-scoped
 * PreviewViewModel's branding state and bumps the PremiumDemoEvent image counter. The branding
 * state flows back down as each section's starting image, and the preview button only runs the
 * callback given at construction.
 */
package com.briroto.android.briroto

import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.content.res.AppCompatResources
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AddCircle
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.MenuDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.core.graphics.drawable.toBitmap
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import coil.compose.AsyncImage
import com.canhub.cropper.CropImageView
import com.briroto.android.core.GDrawable
import com.briroto.android.briroto.components.checkerboardBackground
import com.briroto.android.briroto.firebase.analytics.PremiumDemoEvent
import com.briroto.android.ui.GDrawableExt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

// The default gives the no-argument constructor the system uses to make this fragment again after
// process death; the callback cannot be kept across that, so the preview button then does nothing.
class FragmentImageDemo(val onPreviewConfig: () -> Unit = {}) : GFragment() {

    // Static helpers that build the fragment or flip a Compose state flag; every helper except
    // newInstance returns Unit typed as Any.
    companion object {
        /**
         * The callback goes straight into the constructor property, not into the fragment's
         * arguments bundle.
         */
        @JvmStatic
        fun newInstance(onPreviewConfig: () -> Unit): FragmentImageDemo {
            return FragmentImageDemo(onPreviewConfig)
        }

        /**
         * Setting the flag to true makes any composable that reads this state recompose with its
         * dialog shown.
         */
        @JvmStatic
        fun openImageDialog(shown: MutableState<Boolean>): Any {
            shown.value = true
            return Unit
        }

        /**
         * Sets the same kind of flag back to false; nothing else is touched.
         */
        @JvmStatic
        fun closeImageDialog(shown: MutableState<Boolean>): Any {
            shown.value = false
            return Unit
        }

        /** An example image picked: the gallery choice is cleared, the list closes and a picked resource is reported. */
        @JvmStatic
        fun handleImageResult(
            resources: List<Int>,
            selectedUri: MutableState<Uri?>,
            selectedResId: MutableState<Int?>,
            showResources: MutableState<Boolean>,
            onPicked: (Int) -> Unit
        ): Any {
            // The gallery Uri is cleared so that only the resource selection remains set.
            selectedUri.value = null
            showResources.value = false
            // Reports only when an id is set and belongs to the given list, so a null id or, for
            // example, an avatar id checked against LOGO_RESOURCES calls nothing.
            selectedResId.value?.takeIf { it in resources }?.let(onPicked)
            return Unit
        }

        /**
         * Opens the source menu by setting its flag; closeSourceMenu below clears it again.
         */
        @JvmStatic
        fun openSourceMenu(shown: MutableState<Boolean>): Any {
            shown.value = true
            return Unit
        }

        @JvmStatic
        fun closeSourceMenu(shown: MutableState<Boolean>): Any {
            shown.value = false
            return Unit
        }

        /**
         * Opens the preview dialog flag; closePreviewDialog below clears it again.
         */
        @JvmStatic
        fun openPreviewDialog(shown: MutableState<Boolean>): Any {
            shown.value = true
            return Unit
        }

        @JvmStatic
        fun closePreviewDialog(shown: MutableState<Boolean>): Any {
            shown.value = false
            return Unit
        }
    }

    // ownerProducer returns the activity, so the branding written here outlives this fragment and
    // is shared with any fragment that requests PreviewViewModel from the same activity.
    private val previewViewModel: PreviewViewModel by viewModels(ownerProducer = { requireActivity() })
    val viewModel: AssetImagesViewModel by activityViewModels()

    // Eleven logo drawables, shown in the example grid in this order; with three columns they fill
    // four rows, the last holding two.
    val LOGO_RESOURCES = listOf(
        R.drawable.auto_logo,
        R.drawable.delivery_logo,
        R.drawable.florist_logo,
        R.drawable.logo_briroto_white,
        R.drawable.logo_briroto_blue,
        R.drawable.santa_logo1,
        R.drawable.santa_logo2,
        R.drawable.santa_logo3,
        R.drawable.santa_logo4,
        R.drawable.santa_logo5,
        R.drawable.santa_logo6
    )

    // Fourteen avatar drawables; in three columns they take five rows, the last holding two.
    val AVATAR_RESOURCES = listOf(
        R.drawable.boy1,
        R.drawable.boy2,
        R.drawable.boy3,
        R.drawable.girl1,
        R.drawable.girl2,
        R.drawable.girl3,
        R.drawable.santa1,
        R.drawable.santa2,
        R.drawable.santa3,
        R.drawable.santa4,
        R.drawable.santa5,
        R.drawable.santa6,
        R.drawable.santa7,
        R.drawable.santa8
    )

    // Four advertisement drawables, giving one full grid row and a second row with one image.
    val AD_RESOURCES = listOf(
        R.drawable.delivery_ad,
        R.drawable.florist_ad,
        R.drawable.mechanic_ad,
        R.drawable.premium_ad_banner
    )

    override fun getTitle(): String {
        return getString(R.string.image_configuration)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The fragment's whole UI is this ComposeView, so no XML layout is inflated.
        return ComposeView(requireContext()).apply {
            // Disposes the composition when the fragment's view lifecycle is destroyed rather than
            // when the view detaches from its window, so the composition lives exactly as long as
            // the fragment's view.
            setViewCompositionStrategy(
                ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed
            )
            setContent {
                // Collected as Compose state, so every updateBranding call recomposes the three
                // sections with their new starting drawables.
                val brandingState by previewViewModel.brandingState.collectAsState()
                val scrollState = rememberScrollState()
                MaterialTheme {
                    // The padding values Scaffold supplies are ignored; the column applies its own
                    // 24 dp padding instead.
                    Scaffold { _ ->
                        Column(
                            modifier = Modifier
                                .background(colorAttribute(R.attr.backgroundPrimaryColor))
                                .fillMaxHeight()
                                .padding(horizontal = 24.dp, vertical = 24.dp)
                                .verticalScroll(scrollState),
                            verticalArrangement = Arrangement.spacedBy(10.dp),
                            horizontalAlignment = Alignment.CenterHorizontally
                        ) {
                            // Each section's callback replaces only its own field in a copy of the
                            // branding state, so the other two images stay as they were.
                            ImagePickerSection(
                                getString(R.string.logo),
                                false,
                                LOGO_RESOURCES,
                                brandingState.logoImage
                            ) { drawable ->
                                previewViewModel.updateBranding { it.copy(logoImage = drawable) }
                                // Counts every image a section reports; a gallery pick followed by
                                // a crop reports twice, once raw and once cropped, and so adds 2.
                                PremiumDemoEvent.INSTANCE.imageCount += 1
                            }
                            // true here selects the square frame and the oval, fixed-ratio crop in
                            // ImagePickerSection.
                            ImagePickerSection(
                                getString(R.string.avatar),
                                true,
                                AVATAR_RESOURCES,
                                brandingState.avatarImage
                            ) { drawable ->
                                previewViewModel.updateBranding { it.copy(avatarImage = drawable) }
                                PremiumDemoEvent.INSTANCE.imageCount += 1
                            }
                            ImagePickerSection(
                                getString(R.string.advertisement),
                                false,
                                AD_RESOURCES,
                                brandingState.adImage
                            ) { drawable ->
                                previewViewModel.updateBranding { it.copy(adImage = drawable) }
                                PremiumDemoEvent.INSTANCE.imageCount += 1
                            }
                            // Only runs the constructor callback; this screen does no navigation
                            // itself.
                            Button(
                                onClick = { onPreviewConfig() },
                                modifier = Modifier.fillMaxWidth(),
                                colors = ButtonDefaults.buttonColors(
                                    containerColor = colorResource(R.color.map_branding_primary)
                                )
                            ) {
                                Text(
                                    getString(R.string.preview_configurations),
                                    fontSize = 18.sp,
                                    textAlign = TextAlign.Center
                                )
                            }
                            Spacer(Modifier.height(20.dp))
                        }
                    }
                }
            }
        }
    }

    override fun shouldShowUpButton(): Boolean = true

    // Shows one image card and owns its selection: a gallery Uri or an example resource id, plus
    // flags for the source menu, the example grid and the crop dialog. The state lives in
    // remember, not rememberSaveable, so it resets when the composition is recreated, and the card
    // then falls back to previewDrawable. Every path that sets one selection clears the other, so
    // after any choice at most one is non-null.
    @Composable
    fun ImagePickerSection(
        title: String,
        isAvatar: Boolean,
        drawableResourcesList: List<Int>,
        previewDrawable: GDrawable?,
        onImageSelected: (GDrawable) -> Unit
    ) {
        // The cast accepts null but requires any non-null drawable to be a GDrawableExt; its image
        // is shown only while nothing has been chosen in this composition.
        val initialImage = previewDrawable as GDrawableExt?
        var selectedUri by remember { mutableStateOf<Uri?>(null) }
        var selectedResId by remember { mutableStateOf<Int?>(null) }
        // Controls the source dropdown that opens when the frame is tapped.
        var showSelectionList by remember { mutableStateOf(false) }
        var showResources by remember { mutableStateOf(false) }
        // Set only after a gallery result arrives, so the cropper always gets a non-null Uri.
        var showCropDialog by remember { mutableStateOf(false) }
        // Starts true and turns false after the first selection decodes; it picks the checkerboard
        // colours, with the dark pair shown once an image is set. Nothing sets it back to true.
        var isInitialState by remember { mutableStateOf(true) }

        // Launches the system photo picker; a null result means the user backed out and leaves the
        // current selection untouched.
        val pickMediaLauncher = rememberLauncherForActivityResult(
            contract = ActivityResultContracts.PickVisualMedia(),
            onResult = { uri: Uri? ->
                if (uri != null) {
                    // The raw Uri is set before the crop dialog opens, so the LaunchedEffect below
                    // already reports the uncropped image; cancelling the crop keeps that one.
                    selectedUri = uri
                    selectedResId = null
                    showCropDialog = true
                }
            }
        )

        // Turns the current selection into a drawable and hands it to the caller
        LaunchedEffect(selectedUri, selectedResId) {
            // Locals let the smart casts in the when hold. Keyed on both selections, the effect
            // restarts on any change and cancels a decode still running; choosing the same example
            // twice leaves the keys equal and reports nothing.
            val uri = selectedUri
            val resId = selectedResId
            val bitmap = when {
                // The stream is opened and decoded on the IO dispatcher, off the main thread.
                uri != null -> withContext(Dispatchers.IO) {
                    // A null stream from the resolver or a file BitmapFactory cannot decode yields
                    // null, which ends the effect without reporting.
                    requireContext().contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) }
                }
                // Example resources load on the effect's own dispatcher; toBitmap draws the
                // drawable at its intrinsic size, so vectors are rasterized here.
                resId != null -> AppCompatResources.getDrawable(requireContext(), resId)?.toBitmap()
                else -> null
            } ?: return@LaunchedEffect
            // Only reached with a bitmap, so the first composition, where both selections are
            // null, never reports and keeps the light checkerboard.
            isInitialState = false
            // The bitmap is wrapped in a BitmapDrawable built with the fragment's resources, which
            // set its density. That drawable is then wrapped in a GDrawableExt whose lambda
            // returns the same instance.
            onImageSelected(BitmapDrawable(resources, bitmap).let { drawable -> GDrawableExt { drawable } })
        }

        // The 140 dp minimum keeps every card the same height even before an image is chosen.
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .defaultMinSize(minHeight = 140.dp),
            colors = CardDefaults.cardColors(
                containerColor = colorAttribute(R.attr.backgroundCardColor)
            )
        ) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 20.dp, vertical = 10.dp),
                verticalArrangement = Arrangement.spacedBy(5.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text(
                    title,
                    Modifier.fillMaxWidth(),
                    color = colorAttribute(R.attr.primaryTextColor),
                    style = MaterialTheme.typography.headlineSmall
                )
                // The tappable frame is 100 dp tall; avatars get a 100 dp square, other sections
                // span the card's width. clip comes first so the checkerboard drawn after it
                // follows the rounded corners.
                Box(
                    modifier = Modifier
                        .clip(RoundedCornerShape(12.dp))
                        .height(100.dp)
                        .then(if (isAvatar) Modifier.width(100.dp) else Modifier.fillMaxWidth())
                        .then(
                            if (isInitialState) Modifier.checkerboardBackground()
                            else Modifier.checkerboardBackground(color1 = Color.DarkGray, color2 = Color.Black)
                        )
                        .clickable { showSelectionList = true },
                    contentAlignment = Alignment.Center
                ) {
                    // Local copy lets the id smart-cast to Int for painterResource.
                    val resId = selectedResId
                    // Display order: gallery Uri, then example resource, then the starting
                    // drawable from branding, then the placeholder. Gallery images are fitted
                    // whole, while examples fill the frame and are cropped to it.
                    if (selectedUri != null) {
                        AsyncImage(
                            model = selectedUri,
                            contentDescription = "Selected from Gallery",
                            modifier = Modifier.fillMaxSize(),
                            contentScale = ContentScale.Fit
                        )
                    } else if (resId != null) {
                        Image(
                            painter = painterResource(resId),
                            contentDescription = "Selected from App Resources",
                            modifier = Modifier.fillMaxSize(),
                            contentScale = ContentScale.Crop
                        )
                    } else if (initialImage?.image != null) {
                        AsyncImage(
                            model = initialImage.image,
                            contentDescription = "Initial image",
                            modifier = Modifier.fillMaxSize(),
                            contentScale = ContentScale.Fit
                        )
                    } else {
                        // Placeholder shown while there is no selection and no starting image.
                        Column(
                            verticalArrangement = Arrangement.spacedBy(4.dp),
                            horizontalAlignment = Alignment.CenterHorizontally
                        ) {
                            Icon(
                                Icons.Filled.AddCircle,
                                "Add image",
                                Modifier.size(36.dp),
                                tint = colorResource(R.color.grey_77)
                            )
                            Text(
                                getString(R.string.tap_to_select),
                                color = colorResource(R.color.black),
                                textAlign = TextAlign.Center,
                                style = MaterialTheme.typography.bodyLarge
                            )
                        }
                    }
                }
            }
            // The material3 dropdown takes its container shape from extraSmall, so this local
            // override rounds only this menu to 24 dp.
            MaterialTheme(
                shapes = MaterialTheme.shapes.copy(extraSmall = RoundedCornerShape(24.dp))
            ) {
                // The negative x offset shifts the menu 80 dp left of its anchor.
                DropdownMenu(
                    expanded = showSelectionList,
                    onDismissRequest = { showSelectionList = false },
                    modifier = Modifier.background(colorAttribute(R.attr.backgroundPrimaryColor)),
                    offset = DpOffset((-80).dp, 0.dp)
                ) {
                    Text(
                        getString(R.string.choose_a_source),
                        Modifier.fillMaxWidth(),
                        color = colorAttribute(R.attr.primaryTextColor),
                        textAlign = TextAlign.Center
                    )
                    Spacer(Modifier.height(8.dp))
                    // The menu is closed before the picker launches, so it is not left open when
                    // the picker returns.
                    DropdownMenuItem(
                        text = {
                            Text(
                                getString(R.string.photo_library),
                                Modifier.padding(horizontal = 20.dp),
                                textAlign = TextAlign.Center
                            )
                        },
                        onClick = {
                            showSelectionList = false
                            pickMediaLauncher.launch(
                                PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly)
                            )
                        },
                        modifier = Modifier
                            .padding(horizontal = 20.dp)
                            .clip(RoundedCornerShape(50))
                            .background(colorAttribute(R.attr.backgroundCardColor)),
                        colors = MenuDefaults.itemColors(textColor = colorAttribute(R.attr.primaryTextColor))
                    )
                    Spacer(Modifier.height(8.dp))
                    // Closes the menu and opens the full-screen example grid in its place.
                    DropdownMenuItem(
                        text = {
                            Text(
                                getString(R.string.example_images),
                                Modifier.padding(horizontal = 20.dp),
                                textAlign = TextAlign.Center
                            )
                        },
                        onClick = {
                            showSelectionList = false
                            showResources = true
                        },
                        modifier = Modifier
                            .padding(horizontal = 20.dp)
                            .clip(RoundedCornerShape(50))
                            .background(colorAttribute(R.attr.backgroundCardColor)),
                        colors = MenuDefaults.itemColors(textColor = colorAttribute(R.attr.primaryTextColor))
                    )
                }
            }
        }

        // usePlatformDefaultWidth = false together with fillMaxSize lets the dialog cover the
        // whole screen.
        if (showResources) {
            Dialog(
                onDismissRequest = { showResources = false },
                properties = DialogProperties(usePlatformDefaultWidth = false)
            ) {
                Surface(modifier = Modifier.fillMaxSize()) {
                    Column(modifier = Modifier.background(colorAttribute(R.attr.backgroundPrimaryColor))) {
                        // weight(1f) gives the grid only the height left over after the close
                        // button, so the button stays on screen however many rows scroll.
                        LazyVerticalGrid(
                            columns = GridCells.Fixed(3),
                            modifier = Modifier.weight(1f),
                            contentPadding = PaddingValues(8.dp)
                        ) {
                            // Cells follow the list order, and aspectRatio(1f) keeps each one
                            // square at a third of the width.
                            items(drawableResourcesList) { resId ->
                                Image(
                                    painter = painterResource(resId),
                                    contentDescription = null,
                                    modifier = Modifier
                                        .aspectRatio(1f)
                                        .padding(8.dp)
                                        .clickable {
                                            // Clearing the Uri lets the example take first place
                                            // in the display order and makes the effect decode the
                                            // resource.
                                            selectedUri = null
                                            selectedResId = resId
                                            showResources = false
                                        }
                                )
                            }
                        }
                        // Close only hides the grid; the current selection stays as it was.
                        Button(
                            onClick = { showResources = false },
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(16.dp)
                        ) {
                            Text(getString(R.string.close))
                        }
                    }
                }
            }
        }

        // Full-screen crop dialog, opened only by a successful gallery pick.
        if (showCropDialog) {
            Dialog(
                onDismissRequest = { showCropDialog = false },
                properties = DialogProperties(usePlatformDefaultWidth = false)
            ) {
                Surface(modifier = Modifier.fillMaxSize()) {
                    Column(modifier = Modifier.background(colorAttribute(R.attr.backgroundPrimaryColor))) {
                        val context = LocalContext.current
                        // The cropper is given the picked Uri as a string.
                        val cropperState = rememberImageCropperState(selectedUri.toString())
                        // Set on every recomposition: avatars get a locked aspect ratio and an
                        // oval, other sections a free rectangle.
                        cropperState.fixAspectRatio = isAvatar
                        cropperState.cropShape =
                            if (isAvatar) CropImageView.CropShape.OVAL else CropImageView.CropShape.RECTANGLE
                        // The scope belongs to the dialog's composition, so dismissing the dialog
                        // cancels a crop that is still running.
                        val scope = rememberCoroutineScope()
                        ImageCropper(cropperState, Modifier.fillMaxWidth().weight(1f))
                        // Cancel only closes the dialog; the uncropped gallery image already
                        // reported stays selected.
                        Button(
                            onClick = { showCropDialog = false },
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(16.dp)
                        ) {
                            Text(getString(R.string.common_cancel))
                        }
                        Button(
                            onClick = {
                                scope.launch {
                                    // A null result keeps the raw Uri. A non-null one replaces
                                    // selectedUri, which restarts the effect and reports the
                                    // cropped bitmap as a second image.
                                    val croppedUri = cropperState.crop(context)
                                    if (croppedUri != null) {
                                        selectedUri = croppedUri
                                    }
                                    // Closes the dialog whether or not the crop produced a Uri.
                                    showCropDialog = false
                                }
                            },
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(16.dp)
                        ) {
                            // The label reuses the cropper library's own string resource.
                            Text(getString(com.canhub.cropper.R.string.crop_image_menu_crop))
                        }
                    }
                }
            }
        }
    }
}
