package com.briroto.android.briroto

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.ViewModelProvider

/**
 * Picks a branding image from the device's photo library (opened at once, and again with the
 * button); the picked uri goes back through BrandingImageViewModel and the screen closes.
 */
class FragmentLoadBrandingImages : GFragment() {
    companion object {
        @JvmStatic
        fun newInstance() = FragmentLoadBrandingImages()

        /** The image chooser onCreateView sets, rendered on the given composer. */
        @JvmStatic
        @Suppress("UNCHECKED_CAST")
        fun renderBrandingImages(fragment: FragmentLoadBrandingImages, composer: Composer, changed: Int): Any {
            val content: @Composable () -> Unit = { fragment.BrandingImagesScreen(ViewModelProvider(fragment.viewModelStoreOwner()).get(BrandingImageViewModel::class.java)) }
            (content as (Composer, Int) -> Unit).invoke(composer, changed)
            return Unit
        }
    }

    override fun getTitle(): String = getString(R.string.select_an_image)

    override fun shouldShowUpButton(): Boolean = true

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val viewModel = ViewModelProvider(viewModelStoreOwner()).get(BrandingImageViewModel::class.java)
        return ComposeView(requireContext()).apply {
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent { BrandingImagesScreen(viewModel) }
        }
    }

    @Composable
    private fun BrandingImagesScreen(viewModel: BrandingImageViewModel) {
                MaterialTheme {
                    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
                        if (uri != null) {
                            popFragment()
                            viewModel.setUri(uri)
                        }
                    }
                    LaunchedEffect(Unit) {
                        launcher.launch("image/*")
                    }
                    Column(
                        modifier = Modifier.fillMaxSize().padding(24.dp),
                        verticalArrangement = Arrangement.Center,
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        Button(onClick = { launcher.launch("image/*") }) {
                            Text(stringResource(R.string.photo_library))
                        }
                    }
                }
    }
}
