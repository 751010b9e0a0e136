/*
 * Defines the composable content that a feature showcase screen reuses: a scrolling release-note
 * card and a continue-button label. Each is exposed as a JVM static lambda field, so callers share
 * one instance instead of building a new lambda on every call. The card stacks the note's
 * formatted date, its localized title and one row per note item, with fixed spacers between them.
 * The file's JVM class name is set explicitly, so these fields are reached under that name from
 * Java-style callers.
 */
@file:JvmName("ComposableSingletons\$FragmentFeatureShowcaseKt")

package com.briroto.android.briroto

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.currentComposer
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Suppress("FunctionNaming")
@Composable
internal fun AnimatedContentScope.ReleaseNoteCard(note: ReleaseNote) {
    Column(
        modifier = Modifier.fillMaxWidth().verticalScroll(rememberScrollState()),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Spacer(Modifier.height(16.dp))
        TextLabelDate(note)
        Spacer(Modifier.height(8.dp))
        Text(
            text = stringResource(note.titleResId),
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.headlineMedium
        )
        Spacer(Modifier.height(24.dp))
        Column(Modifier.fillMaxWidth()) {
            // Calls FeatureRow through its file class and passes the current composer and 0 as
            // explicit arguments. Items render in list order, and an empty list leaves this column
            // empty.
            note.items.forEach { item -> FragmentFeatureShowcaseKt.FeatureRow(item, currentComposer, 0) }
        }
    }
}

@Suppress("FunctionNaming")
@Composable
private fun TextLabelDate(note: ReleaseNote) {
    Text(
        text = note.getFormattedDate().uppercase(),
        color = MaterialTheme.colorScheme.secondary,
        letterSpacing = 1.sp,
        style = MaterialTheme.typography.labelMedium
    )
}

@Suppress("FunctionNaming")
@Composable
internal fun RowScope.ContinueButton() {
    Text(
        text = stringResource(R.string.common_continue),
        modifier = Modifier.padding(vertical = 6.dp),
        fontWeight = FontWeight.Bold,
        style = MaterialTheme.typography.titleMedium
    )
}

/** The content lambdas that FragmentFeatureShowcaseKt.WhatsNewScreen passes to AnimatedContent and Button. */
@JvmField
val releaseNoteCardLambda: @Composable AnimatedContentScope.(ReleaseNote) -> Unit = { note -> ReleaseNoteCard(note) }

@JvmField
val continueButtonLambda: @Composable RowScope.() -> Unit = { ContinueButton() }
