package com.briroto.android.briroto

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.currentComposer
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import com.briroto.android.briroto.dialogs.DialogBase

/**
 * "What's new": the release notes (ReleaseNotes.history) shown by WhatsNewScreen; its close
 * button dismisses the dialog.
 */
class DialogFeatureShowcase : DialogBase() {
    companion object {
        @JvmStatic
        fun newInstance() = DialogFeatureShowcase()

        // The continue button's action (ButtonAction case 0).
        @JvmStatic
        fun dismissShowcase(dialog: DialogFeatureShowcase): Any {
            dialog.dismiss()
            return Unit
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return ComposeView(requireContext()).apply {
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                MaterialTheme {
                    FragmentFeatureShowcaseKt.WhatsNewScreen(ReleaseNotes.INSTANCE.history, { dismiss() }, currentComposer, 0)
                }
            }
        }
    }
}
