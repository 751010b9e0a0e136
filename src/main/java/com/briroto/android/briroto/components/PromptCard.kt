@file:JvmName("PromptCardKt")

package com.briroto.android.briroto.components

import androidx.annotation.RawRes
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.ClickableText
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.airbnb.lottie.compose.LottieAnimation
import com.airbnb.lottie.compose.LottieCompositionSpec
import com.airbnb.lottie.compose.LottieConstants
import com.airbnb.lottie.compose.rememberLottieComposition
import com.briroto.android.briroto.R
import com.briroto.android.briroto.colorAttribute

/**
 * A card that prompts for an action: title, a looping Lottie animation (raw resource), a message whose "URL" string
 * annotations open their link, and a button that runs [onClick]. When [onAnimationClick] is given (the premium
 * cards pass their demo screen), tapping the animation runs it. The JVM name is the one the compiled Java callers use.
 */
@Composable
@JvmName("PromptCard_iHT_50w")
fun PromptCard(
    title: String,
    message: AnnotatedString,
    buttonText: String,
    @RawRes animationRes: Int?,
    animationHeight: Dp = 120.dp,
    onAnimationClick: (() -> Unit)? = null,
    onClick: () -> Unit,
) {
    val uriHandler = LocalUriHandler.current
    Card(
        modifier = Modifier.fillMaxWidth().padding(12.dp),
        colors = CardDefaults.cardColors(containerColor = colorAttribute(R.attr.backgroundCardColor)),
    ) {
        Column(
            modifier = Modifier.fillMaxWidth().padding(16.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Text(
                text = title,
                color = colorAttribute(R.attr.primaryTextColor),
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.titleMedium,
            )
            if (animationRes != null) {
                val composition = rememberLottieComposition(LottieCompositionSpec.RawRes(animationRes)).value
                LottieAnimation(
                    composition = composition,
                    iterations = LottieConstants.IterateForever,
                    modifier = Modifier.fillMaxWidth().height(animationHeight)
                        .then(if (onAnimationClick != null) Modifier.clickable(onClick = onAnimationClick) else Modifier),
                )
            }
            ClickableText(
                text = message,
                style = MaterialTheme.typography.bodyMedium.copy(
                    color = colorAttribute(R.attr.primaryTextColor),
                    textAlign = TextAlign.Center,
                ),
                onClick = { offset ->
                    message.getStringAnnotations("URL", offset, offset).firstOrNull()?.let { uriHandler.openUri(it.item) }
                },
            )
            Button(onClick = onClick) {
                Text(text = buttonText)
            }
        }
    }
}
