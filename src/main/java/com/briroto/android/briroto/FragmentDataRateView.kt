package com.briroto.android.briroto

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.delay

/**
 * Developer screen: the core's current post and location rates, overall and per rate module,
 * refreshed every second.
 */
class FragmentDataRateView : GFragment() {
    companion object {
        @JvmStatic
        fun newInstance() = FragmentDataRateView()

        /** The data rate screen onCreateView sets, rendered on the given composer. */
        @JvmStatic
        @Suppress("UNCHECKED_CAST")
        fun renderDataRate(fragment: FragmentDataRateView, composer: Composer, changed: Int): Any {
            val content: @Composable () -> Unit = { fragment.DataRateScreen() }
            (content as (Composer, Int) -> Unit).invoke(composer, changed)
            return Unit
        }
    }

    override fun getTitle(): String = "Data rates"

    override fun shouldShowUpButton(): Boolean = true

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return ComposeView(requireContext()).apply {
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent { DataRateScreen() }
        }
    }

    @Composable
    private fun DataRateScreen() {
                MaterialTheme {
                    var tick by remember { mutableLongStateOf(0L) }
                    LaunchedEffect(Unit) {
                        while (true) {
                            delay(1000)
                            tick++
                        }
                    }
                    val calculator = G.get().briroto.dataRateCalculatorPrivate
                    // Keyed on the tick so the rates are read again every second.
                    key(tick) {
                        Column(modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp)) {
                            if (calculator == null) {
                                Text("No data rate calculator")
                                return@Column
                            }
                            Text("Post rate: " + calculator.postRate + " ms (active modules: " + calculator.getPostRate(true) + " ms)",
                                style = MaterialTheme.typography.bodyLarge)
                            Text("Location rate: " + calculator.locationRate + " ms (active modules: " + calculator.getLocationRate(true) + " ms)",
                                style = MaterialTheme.typography.bodyLarge)
                            Text("Server post rate high: " + calculator.isServerPostRateHigh, style = MaterialTheme.typography.bodyLarge)
                            calculator.modules?.forEach { module ->
                                HorizontalDivider(modifier = Modifier.padding(vertical = 8.dp))
                                Text(module.moduleName ?: "", style = MaterialTheme.typography.titleMedium)
                                Text("Post rate: " + module.postRate + " ms")
                                Text("Location rate: " + module.locationRate + " ms")
                                Text("Strict: " + module.isStrict)
                            }
                        }
                    }
                }
    }
}
