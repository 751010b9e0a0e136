package com.briroto.android.briroto

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

/**
 * Start of creating a public tag: a free (basic) tag, whose name is reserved and created on the
 * next screen, or a premium tag, which is bought first.
 */
class FragmentCreateTag : GFragment() {
    companion object {
        @JvmStatic
        fun newInstance() = FragmentCreateTag()
    }

    override fun getTitle(): String = getString(R.string.create_public_tag)

    override fun shouldShowUpButton(): Boolean = true

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return ComposeView(requireContext()).apply {
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                MaterialTheme {
                    Column(
                        modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(24.dp),
                        verticalArrangement = Arrangement.spacedBy(16.dp)
                    ) {
                        Text(stringResource(R.string.tags_prompt), style = MaterialTheme.typography.bodyLarge)
                        Button(
                            onClick = { pushFragment(FragmentCreateBasicTag.newInstance()) },
                            modifier = Modifier.fillMaxWidth()
                        ) {
                            Text(stringResource(R.string.create_public_tag))
                        }
                        OutlinedButton(
                            onClick = { pushFragment(FragmentCreatePremiumTag.newInstance()) },
                            modifier = Modifier.fillMaxWidth()
                        ) {
                            Text(stringResource(R.string.purchase_premium_tag))
                        }
                    }
                }
            }
        }
    }
}
