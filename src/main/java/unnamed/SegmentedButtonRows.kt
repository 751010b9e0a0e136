@file:JvmName("SegmentedButtonRows")

package unnamed

import androidx.compose.material3.SingleChoiceSegmentedButtonRow
import androidx.compose.material3.SingleChoiceSegmentedButtonRowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier

/**
 * Facade for material3 SingleChoiceSegmentedButtonRow (JVM name mangled). The app's calls keep the space
 * argument's default (R8 dropped the mask); [space] is the placeholder they pass.
 */
fun segmentedButtonRow(
    modifier: Modifier, space: Float, content: @Composable SingleChoiceSegmentedButtonRowScope.() -> Unit,
    composer: Composer, changed: Int,
) = composer.emit { SingleChoiceSegmentedButtonRow(modifier, content = content) }
