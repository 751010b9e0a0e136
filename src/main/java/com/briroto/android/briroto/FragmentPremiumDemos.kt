/*
 * Builds a Compose screen inside a fragment that offers premium branding demos and a live preview
 * of the chosen branding. The screen lists cards for colors and images, plus routes when isTag is
 * true, and each card pushes a demo fragment given a callback to showConfigurationPreview.
 * Branding values live in an activity-scoped PreviewViewModel, which outlives this fragment's
 * view. showConfigurationPreview copies that state into a premium demo group, stores it as
 * previewGroup, then pushes FragmentPremiumTagMap. Analytics events are recorded after each
 * navigation and once when the screen's composition starts.
 */
package com.briroto.android.briroto

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.fragment.app.viewModels
import com.briroto.android.briroto.firebase.analytics.PremiumDemoEvent
import com.briroto.android.lib.GBrirotoPrivate
import com.briroto.android.lib.GGroupBrandingPrivate
import com.briroto.android.lib.GGroupPrivate
import com.briroto.android.lib.LibFactory

class FragmentPremiumDemos : GFragment() {
    companion object {
        private const val ARG_IS_TAG = "isTag"

        @JvmStatic
        fun newInstance(isTag: Boolean) = FragmentPremiumDemos().apply {
            arguments = Bundle().apply { putBoolean(ARG_IS_TAG, isTag) }
        }
    }

    /** Kept in the arguments, so the fragment the system makes again after process death keeps it. */
    val isTag: Boolean get() = requireArguments().getBoolean(ARG_IS_TAG)

    /**
     * Because the owner is the activity, the same instance is returned to any fragment of that
     * activity that requests it this way, and it survives this fragment being popped. Reading it
     * before the fragment is attached throws.
     */
    private val viewModel: PreviewViewModel by viewModels(ownerProducer = { requireActivity() })

    /**
     * Builds a new group on every call, so a preview always reflects the branding state at the
     * moment of the call.
     */
    fun showConfigurationPreview() {
        val briroto: GBrirotoPrivate = G.get().briroto

        // The group is flagged premium and owned by the current user so it is shown as a premium
        // tag the user controls.
        val tag: GGroupPrivate = LibFactory.createGroup().apply {
            setIsPremium(true)
            setOwned(true)
            name = "Premium Tag"
            id = "demo_tag"
            ownerId = briroto.userManager.self.id
        }

        // Apply branding
        (tag.branding as GGroupBrandingPrivate).apply {
            // update runs before the setters, so the brandingState values are the last ones
            // written to the branding.
            update(null, briroto)
            // The state is read once as a snapshot. Later edits in the view model do not reach
            // this group unless the preview is opened again.
            val state = viewModel.brandingState.value
            setHeaderColor(state.headerColor)
            setPrimaryColor(state.primaryColor)
            setSecondaryColor(state.secondaryColor)
            setTertiaryColor(state.tertiaryColor)
            setPreviewLogo(state.logoImage)
            setPreviewAvatar(state.avatarImage)
            setPreviewAd(state.adImage)
        }

        // Set before the push, so the group is already in place when the map fragment is created.
        G.get().groupsManager.previewGroup = tag
        pushFragment(FragmentPremiumTagMap.newInstance())
        PremiumDemoEvent.INSTANCE.saveOpenedPreviewDemo()
    }

    override fun shouldShowUpButton(): Boolean = true

    override fun getTitle(): String = getString(R.string.try_it_out)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The composition is disposed when the fragment's view tree lifecycle is destroyed, and a
        // new one is built on each onCreateView.
        return ComposeView(requireContext()).apply {
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                val scrollState = rememberScrollState()
                MaterialTheme {
                    Scaffold { _ ->
                        // Seed the preview header color from the current theme background
                        LaunchedEffect(Unit) {
                            val headerColor = colorToHex(context.getColorFromAttr(R.attr.backgroundPrimaryColor))
                            viewModel.updateBranding {
                                // copy is called with a positional argument, so headerColor
                                // replaces the state's first constructor property and every other
                                // field is kept.
                                it.copy(headerColor)
                            }
                            PremiumDemoEvent.INSTANCE.saveOpenedDemo()
                        }
                        // background comes before padding so the color also fills the 24dp inset.
                        // verticalScroll comes last so the padding stays outside the scrolling
                        // content. CenterVertically centers the cards when they are shorter than
                        // the screen.
                        Column(
                            modifier = Modifier
                                .background(colorAttribute(R.attr.backgroundPrimaryColor))
                                .fillMaxSize()
                                .padding(horizontal = 24.dp, vertical = 24.dp)
                                .verticalScroll(scrollState),
                            verticalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterVertically),
                            horizontalAlignment = Alignment.CenterHorizontally
                        ) {
                            PremiumDemoSection(
                                getString(R.string.demo_colors_title),
                                getString(R.string.demo_colors_msg)
                            ) {
                                // The demo gets the preview action as a callback, so it can open
                                // the same preview as the button below.
                                pushFragment(FragmentColorDemo.newInstance { showConfigurationPreview() })
                                PremiumDemoEvent.INSTANCE.saveOpenedColorDemo()
                            }
                            PremiumDemoSection(
                                getString(R.string.demo_images_title),
                                getString(R.string.demo_images_msg)
                            ) {
                                pushFragment(FragmentImageDemo.newInstance { showConfigurationPreview() })
                                PremiumDemoEvent.INSTANCE.saveOpenedImageDemo()
                            }
                            // The route demo is offered only for tags, matching the return label
                            // chosen below.
                            if (isTag) {
                                PremiumDemoSection(
                                    getString(R.string.predefined_routes),
                                    getString(R.string.demo_route_msg)
                                ) {
                                    pushFragment(FragmentConfigureRoute.newDemoInstance { showConfigurationPreview() })
                                    PremiumDemoEvent.INSTANCE.saveOpenedRouteDemo()
                                }
                            }
                            // Opens the preview with whatever branding the view model holds now,
                            // even if no demo has been opened.
                            Button(
                                onClick = { showConfigurationPreview() },
                                modifier = Modifier.fillMaxWidth(),
                                colors = ButtonDefaults.buttonColors(
                                    containerColor = colorResource(R.color.map_branding_primary)
                                )
                            ) {
                                Text(
                                    text = getString(R.string.preview_configurations),
                                    fontSize = 18.sp,
                                    textAlign = TextAlign.Center
                                )
                            }
                            // Pops this screen instead of opening anything, so the user goes back
                            // to where they came from.
                            Button(
                                onClick = { popFragment() },
                                modifier = Modifier.fillMaxWidth(),
                                colors = ButtonDefaults.buttonColors(
                                    containerColor = colorResource(R.color.map_branding_primary)
                                )
                            ) {
                                // For example, with isTag true the label is return_to_app_1s
                                // formatted with the premium_tags string. Otherwise premium_share
                                // is used.
                                val appName = getString(if (isTag) R.string.premium_tags else R.string.premium_share)
                                Text(
                                    text = getString(R.string.return_to_app_1s, appName),
                                    fontSize = 18.sp,
                                    textAlign = TextAlign.Center
                                )
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Card sized to the full width and at least 100dp tall, so short messages still give a large
     * touch target. The whole card is clickable, not only its text.
     */
    @Composable
    fun PremiumDemoSection(title: String, message: String, onClick: () -> Unit) {
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = 100.dp)
                .clickable {
                    onClick()
                },
            colors = CardDefaults.cardColors(containerColor = colorAttribute(R.attr.backgroundCardColor))
        ) {
            Column(
                modifier = Modifier.padding(horizontal = 12.dp, vertical = 12.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text(
                    text = title,
                    modifier = Modifier.padding(horizontal = 0.dp, vertical = 12.dp),
                    color = colorAttribute(R.attr.blueTextColor),
                    fontWeight = FontWeight.SemiBold,
                    style = MaterialTheme.typography.titleLarge
                )
                // Side padding of 24dp narrows the centered message inside the card's 12dp inset.
                Text(
                    text = message,
                    modifier = Modifier.padding(start = 24.dp, top = 0.dp, end = 24.dp, bottom = 12.dp),
                    style = TextStyle(
                        color = colorAttribute(R.attr.primaryTextColor),
                        fontSize = 18.sp,
                        textAlign = TextAlign.Center
                    )
                )
            }
        }
    }
}
