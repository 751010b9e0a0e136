package com.briroto.android.briroto

import android.content.ContentResolver
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.ViewModelProvider

/**
 * Grid of the built-in branding images (AssetImagesViewModel.assetIds); a tap hands the image's
 * resource uri back through the view model and closes the screen.
 */
class FragmentPickAssetImages : GFragment() {
    companion object {
        @JvmStatic
        fun newInstance() = FragmentPickAssetImages()

        /** The asset image grid onCreateView sets, rendered on the given composer. */
        @JvmStatic
        @Suppress("UNCHECKED_CAST")
        fun renderAssetPicker(fragment: FragmentPickAssetImages, composer: Composer, changed: Int): Any {
            val content: @Composable () -> Unit = { 
                val viewModel = ViewModelProvider(fragment.viewModelStoreOwner()).get(AssetImagesViewModel::class.java)
                fragment.AssetPicker(viewModel, viewModel.assetIds.toList(), Color(viewModel.backgroundColorResource))
             }
            (content as (Composer, Int) -> Unit).invoke(composer, changed)
            return Unit
        }
    }

    override fun getTitle(): String = getString(R.string.example_images)

    override fun shouldShowUpButton(): Boolean = true

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val viewModel = ViewModelProvider(viewModelStoreOwner()).get(AssetImagesViewModel::class.java)
        val assetIds = viewModel.assetIds.toList()
        val background = Color(viewModel.backgroundColorResource)
        return ComposeView(requireContext()).apply {
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent { AssetPicker(viewModel, assetIds, background) }
        }
    }

    @Composable
    private fun AssetPicker(viewModel: AssetImagesViewModel, assetIds: List<Int>, background: Color) {
                MaterialTheme {
                    LazyVerticalGrid(columns = GridCells.Fixed(3), modifier = Modifier.fillMaxSize().padding(8.dp)) {
                        items(assetIds) { id ->
                            Image(
                                painter = painterResource(id),
                                contentDescription = null,
                                modifier = Modifier
                                    .padding(4.dp)
                                    .aspectRatio(1f)
                                    .background(background)
                                    .clickable { pick(viewModel, id) }
                            )
                        }
                    }
                }
    }

    private fun pick(viewModel: AssetImagesViewModel, id: Int) {
        val res = resources
        val uri = Uri.Builder()
            .scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
            .authority(res.getResourcePackageName(id))
            .appendPath(res.getResourceTypeName(id))
            .appendPath(res.getResourceEntryName(id))
            .build()
        popFragment()
        viewModel.setUri(uri)
    }
}
