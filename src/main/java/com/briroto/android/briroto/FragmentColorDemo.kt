/*
 * Shows a screen where four brand colors can be edited, each through a swatch, a hex text field
 * and an HSV picker dialog. Each color's hex string is read from the activity-scoped view model's
 * branding state and seeds one section's local state. Later edits flow one way: a complete hex
 * value or a user drag in the picker goes back through a callback that copies the branding state
 * with that one field replaced. The companion object exposes the screen's content and small state
 * changes as static functions that take the fragment or the state holders as parameters. Hex text
 * is normalised by formatHexString, parsed by parseHexToColor and produced by the top-level
 * colorToHex.
 */
package com.briroto.android.briroto

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Brush
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.fragment.app.viewModels
import com.github.skydoves.colorpicker.compose.BrightnessSlider
import com.github.skydoves.colorpicker.compose.HsvColorPicker
import com.github.skydoves.colorpicker.compose.rememberColorPickerController
import com.briroto.android.briroto.firebase.analytics.PremiumDemoEvent
import android.graphics.Color as AndroidColor

// The default gives the no-argument constructor the system uses to make this fragment again after
// process death; the callback cannot be kept across that, so the preview button then does nothing.
class FragmentColorDemo(val onPreviewConfig: () -> Unit = {}) : GFragment() {
    // Scoped to the activity rather than the fragment, so the same instance and branding state are
    // shared with any other screen of that activity that asks for it the same way.
    private val previewViewModel: PreviewViewModel by viewModels({ requireActivity() })

    // Returns true, asking the base fragment to show an up button on this screen.
    override fun shouldShowUpButton(): Boolean = true

    override fun getTitle(): String = getString(R.string.color_configuration)

    @Composable
    fun ColorPickerSection(
        title: String,
        hex: String,
        onColorChanged: (String) -> Unit,
    ) {
        // These remember calls have no keys, so while the section stays in composition, a later
        // hex passed in from the view model does not replace brandColor or hexInput; the section
        // keeps its own copy.
        var brandColor by remember { mutableStateOf(parseHexToColor(hex)) }
        var hexInput by remember { mutableStateOf(hex) }
        // The one controller is shared by the HSV picker and the brightness slider in the dialog,
        // and the text field also moves it.
        val controller = rememberColorPickerController()
        // Only decides whether the dialog is composed; the dialog is not kept in composition while
        // this is false.
        var isPickerVisible by remember { mutableStateOf(false) }

        // Sync the picker with the initial color
        LaunchedEffect(Unit) {
            // Keyed on Unit, so this runs once when the section first enters composition; false
            // marks the change as not from the user, so the picker callback below, which acts only
            // on user changes, does not echo it back to onColorChanged.
            controller.selectByColor(brandColor, false)
        }

        Card(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .defaultMinSize(minHeight = 100.dp),
            colors = CardDefaults.cardColors(containerColor = colorAttribute(R.attr.backgroundCardColor)),
        ) {
            Column(
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 20.dp, vertical = 10.dp),
                verticalArrangement = Arrangement.spacedBy(5.dp),
            ) {
                // Read from a theme attribute and used for both the title and the text field's
                // text colors.
                val primaryTextColor = colorAttribute(R.attr.primaryTextColor)
                Text(
                    text = title,
                    color = primaryTextColor,
                    style = MaterialTheme.typography.headlineSmall,
                )

                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(20.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The swatch is both the color preview and the tap target that opens the
                    // picker dialog.
                    Box(
                        modifier =
                            Modifier
                                .size(80.dp)
                                .clip(RoundedCornerShape(12.dp))
                                .background(brandColor)
                                .clickable {
                                    isPickerVisible = true
                                    // Incremented on every tap of a swatch, whether or not a color
                                    // is then changed.
                                    PremiumDemoEvent.INSTANCE.colorCount++
                                },
                    ) {
                        Icon(
                            imageVector = Icons.Filled.Brush,
                            contentDescription = null,
                            modifier =
                                Modifier
                                    .align(Alignment.BottomEnd)
                                    .padding(4.dp)
                                    .size(20.dp),
                            tint = Color.White,
                        )
                    }

                    // The field shows every keystroke in normalised form, but only a complete
                    // value changes the color. Typing "ab12cd9" becomes "AB12CD9", is cut to six
                    // digits and shown as "#AB12CD", which is then applied.
                    TextField(
                        value = hexInput,
                        onValueChange = { newValue ->
                            val formatted = formatHexString(newValue)
                            hexInput = formatted
                            // Only apply complete #RRGGBB values
                            if (formatted.length == 7) {
                                // Any exception thrown here is dropped; steps before the throw
                                // keep their effect and the later ones, including the callback,
                                // are skipped.
                                try {
                                    brandColor = parseHexToColor(formatted)
                                    controller.selectByColor(brandColor, true)
                                    onColorChanged(hexInput)
                                    // Counted once for each complete value applied from the text
                                    // field; changes made by dragging in the picker do not
                                    // increment it.
                                    PremiumDemoEvent.INSTANCE.colorCount++
                                } catch (e: Exception) {
                                }
                            }
                        },
                        modifier = Modifier.weight(1f),
                        textStyle = TextStyle(fontFamily = FontFamily.Monospace),
                        label = { Text("Hex") },
                        keyboardOptions =
                            KeyboardOptions(
                                capitalization = KeyboardCapitalization.Characters,
                                autoCorrectEnabled = false,
                            ),
                        singleLine = true,
                        colors =
                            TextFieldDefaults.colors(
                                focusedTextColor = primaryTextColor,
                                unfocusedTextColor = primaryTextColor,
                            ),
                    )
                }
            }
        }

        // Dismissing the dialog by tapping outside only hides it; color changes already made by
        // dragging stay applied and have already reached onColorChanged.
        if (isPickerVisible) {
            Dialog(onDismissRequest = { isPickerVisible = false }) {
                Column(
                    modifier =
                        Modifier
                            .clip(RoundedCornerShape(16.dp))
                            .background(MaterialTheme.colorScheme.surface)
                            .padding(24.dp),
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                ) {
                    Text(
                        "Select a Color",
                        style = MaterialTheme.typography.headlineSmall,
                    )

                    // Each user drag step updates the swatch, rewrites the hex text through
                    // colorToHex and calls onColorChanged at once, so the view model follows the
                    // drag rather than waiting for Done.
                    HsvColorPicker(
                        modifier =
                            Modifier
                                .fillMaxWidth()
                                .height(200.dp)
                                .padding(horizontal = 20.dp),
                        controller = controller,
                        onColorChanged = { colorEnvelope ->
                            if (colorEnvelope.fromUser) {
                                // The envelope's color replaces the swatch color directly, while
                                // the text gets it as six hex digits with any alpha dropped.
                                brandColor = colorEnvelope.color
                                hexInput = colorToHex(colorEnvelope.color)
                                onColorChanged(hexInput)
                            }
                        },
                        initialColor = brandColor,
                    )

                    // The slider has no callback of its own; it works only through the shared
                    // controller.
                    BrightnessSlider(
                        modifier =
                            Modifier
                                .fillMaxWidth()
                                .padding(10.dp)
                                .height(35.dp),
                        controller = controller,
                    )

                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(20.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // Mirrors the section's swatch inside the dialog, with no click handler,
                        // so it only previews brandColor.
                        Box(
                            modifier =
                                Modifier
                                    .size(80.dp)
                                    .clip(RoundedCornerShape(12.dp))
                                    .background(brandColor),
                        )

                        Text(
                            text = hexInput,
                            modifier = Modifier.weight(1f),
                            maxLines = 1,
                            style = TextStyle(fontFamily = FontFamily.Monospace),
                        )
                    }

                    // On Done the swatch is re-derived from the text. If the text holds fewer than
                    // six digits, e.g. "#AB", the swatch keeps its current color.
                    Button(
                        onClick = {
                            isPickerVisible = false
                            // Restore the color from the last hex value
                            if (hexInput.length == 7) {
                                // Text written by the picker is always seven characters long, so
                                // this branch runs after any user drag; parseHexToColor falls back
                                // to blue instead of throwing.
                                brandColor = parseHexToColor(hexInput)
                            }
                        },
                        modifier = Modifier.align(Alignment.End),
                    ) {
                        // Besides re-deriving the swatch, Done only hides the dialog; the callback
                        // is not called again here.
                        Text("Done")
                    }
                }
            }
        }
    }

    // Format hex string to ensure it's valid and properly formatted
    fun formatHexString(input: String): String {
        // Remove the '#' prefix and any non-hex characters, and convert to uppercase
        val cleanHex =
            input
                .removePrefix("#")
                .uppercase()
                .filter { it in "0123456789ABCDEF" }

        // Ensure the hex string is properly formatted with '#' prefix
        return "#" + if (cleanHex.length > 6) cleanHex.substring(0, 6) else cleanHex
    }

    // Parse hex string to a color
    fun parseHexToColor(hexString: String): Color =
        try {
            // Android's parser accepts "#RRGGBB" and "#AARRGGBB" among other forms and throws
            // IllegalArgumentException for text it cannot read, such as "#AB".
            Color(AndroidColor.parseColor(hexString))
        } catch (e: Exception) {
            // Any text that fails to parse, including the bare "#" that formatHexString returns
            // for input with no hex digits, yields blue instead of an error.
            Color.Blue
        }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View =
        ComposeView(requireContext()).apply {
            // Disposes the composition when the fragment's view lifecycle is destroyed, so a
            // fragment kept on the back stack builds fresh content with its new view.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            // Content is a member, so it reads the fragment's view model and string resources.
            setContent { this@FragmentColorDemo.Content() }
        }

    @Composable
    private fun Content() {
                // Collected as state, so a new branding value recomposes the screen, though
                // sections already in composition keep their remembered colors.
                val brandingState by previewViewModel.brandingState.collectAsState()
                // Remembered here so the scroll position survives recompositions of the column.
                val scrollState = rememberScrollState()
                MaterialTheme {
                    Scaffold { _ ->
                        val backgroundColor = colorAttribute(R.attr.backgroundPrimaryColor)
                        Column(
                            modifier =
                                Modifier
                                    .background(backgroundColor)
                                    .fillMaxSize()
                                    .padding(horizontal = 24.dp, vertical = 24.dp)
                                    .verticalScroll(scrollState),
                            verticalArrangement = Arrangement.spacedBy(10.dp),
                            horizontalAlignment = Alignment.CenterHorizontally,
                        ) {
                            // The four sections differ only in title, in which field of the
                            // branding state they read, and in which field their callback replaces
                            // in the copy.
                            ColorPickerSection(
                                getString(R.string.header_color),
                                brandingState.headerColor,
                                onColorChanged = { hex ->
                                    previewViewModel.updateBranding { it.copy(headerColor = hex) }
                                },
                            )

                            ColorPickerSection(
                                getString(R.string.primary_color),
                                brandingState.primaryColor,
                                onColorChanged = { hex ->
                                    previewViewModel.updateBranding { it.copy(primaryColor = hex) }
                                },
                            )

                            ColorPickerSection(
                                getString(R.string.secondary_color),
                                brandingState.secondaryColor,
                                onColorChanged = { hex ->
                                    previewViewModel.updateBranding { it.copy(secondaryColor = hex) }
                                },
                            )

                            ColorPickerSection(
                                getString(R.string.tertiary_color),
                                brandingState.tertiaryColor,
                                onColorChanged = { hex ->
                                    previewViewModel.updateBranding { it.copy(tertiaryColor = hex) }
                                },
                            )

                            // Configurations
                            Button(
                                onClick = { onPreviewConfig() },
                                modifier = Modifier.fillMaxWidth(),
                                colors =
                                    ButtonDefaults.buttonColors(
                                        containerColor = colorResource(R.color.map_branding_primary),
                                    ),
                            ) {
                                // Uses the fragment's getString directly, so the label follows the
                                // current configuration's resources each time it is composed.
                                Text(
                                    text = getString(R.string.preview_configurations),
                                    fontSize = 18.sp,
                                    textAlign = TextAlign.Center,
                                )
                            }

                            // Leaves extra space below the button after the column's padding when
                            // the column is scrolled to its end.
                            Spacer(modifier = Modifier.height(20.dp))
                        }
                    }
                }
            }

    companion object {
        /**
         * Passes the callback to the constructor; a fragment made this way keeps it only until the
         * system builds the fragment again.
         */
        @JvmStatic
        fun newInstance(onPreviewConfig: () -> Unit): FragmentColorDemo = FragmentColorDemo(onPreviewConfig)

        /** The "preview configurations" button of the screen, in a box: it opens the preview. */
        @JvmStatic
        @Suppress("UNCHECKED_CAST")
        fun previewConfigurationsSection(fragment: FragmentColorDemo, scope: BoxScope, composer: Composer, changed: Int): Any {
            // The same preview action as the button in Content, but without the custom container
            // color or the centred text.
            val content: @Composable () -> Unit = {
                Button(onClick = { fragment.onPreviewConfig() }, modifier = Modifier.fillMaxWidth()) {
                    Text(text = fragment.getString(R.string.preview_configurations), fontSize = 18.sp)
                }
            }
            (content as (Composer, Int) -> Unit).invoke(composer, changed)
            // The result carries no value; callers get Unit typed as Any.
            return Unit
        }

        /** The content onCreateView sets, rendered on the given composer. */
        @JvmStatic
        @Suppress("UNCHECKED_CAST")
        fun onCreateViewContent(fragment: FragmentColorDemo, composer: Composer, changed: Int): Any {
            // Renders the same content that onCreateView sets, but on the composer passed in
            // rather than inside a ComposeView.
            val content: @Composable () -> Unit = { fragment.Content() }
            (content as (Composer, Int) -> Unit).invoke(composer, changed)
            return Unit
        }

        /**
         * Hides the picker dialog through the shared state holder, with the same effect as its
         * dismiss request.
         */
        @JvmStatic
        fun closeColorPicker(isPickerVisible: MutableState<Boolean>): Any {
            isPickerVisible.value = false
            return Unit
        }

        /** The picker dialog dismissed: the swatch color is written into the hex text and the dialog closes. */
        @JvmStatic
        fun onColorPickerDismissed(
            fragment: FragmentColorDemo,
            brandColor: MutableState<Color>,
            hexInput: MutableState<String>,
            isPickerVisible: MutableState<Boolean>
        ): Any {
            // colorToHex always gives a seven-character "#RRGGBB" string, so a later Done press
            // will accept this text and parse it back into the swatch color without its alpha.
            hexInput.value = colorToHex(brandColor.value)
            isPickerVisible.value = false
            return Unit
        }

        /**
         * Sets the flag that the swatch's click handler sets, but does not increment the color
         * counter.
         */
        @JvmStatic
        fun openColorPicker(isPickerVisible: MutableState<Boolean>): Any {
            isPickerVisible.value = true
            return Unit
        }
    }
}

// Convert a color to its #RRGGBB hex string
fun colorToHex(color: Color): String {
    // Packs the color into a 32-bit ARGB Int in sRGB; for example, opaque Color(0xFF3366CC)
    // becomes 0xFF3366CC.
    val colorInt = color.toArgb()

    // Extract the RGB components from the 32-bit ARGB value
    val red = (colorInt shr 16) and 0xFF
    // Shifting keeps the sign bit for negative ARGB values, but the 0xFF mask drops it, so each
    // part lies in 0..255; 0xFF3366CC gives 0x33, 0x66 and 0xCC, formatted as "#3366CC".
    val green = (colorInt shr 8) and 0xFF
    // A half-transparent red such as 0x80FF0000 comes out as "#FF0000", so hex text made here
    // always describes an opaque color.
    val blue = colorInt and 0xFF

    // The alpha component is not included
    return String.format("#%02X%02X%02X", red, green, blue)
}
