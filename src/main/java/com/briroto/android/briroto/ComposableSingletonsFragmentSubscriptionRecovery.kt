/*
 * Holds the fixed text blocks of a subscription recovery screen: a message for when no
 * subscription information is found, a help paragraph about the listed subscriptions, and a share
 * button label. Each is exposed as a shared lambda field whose receiver matches its slot: RowScope
 * for button content and ColumnScope for card content. Text colors come from theme attributes
 * through colorAttribute, so they follow the active theme. Font sizes and strings are literals
 * rather than resources.
 */
@file:JvmName("ComposableSingletons\$FragmentSubscriptionRecoveryKt")

package com.briroto.android.briroto

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Suppress("FunctionNaming")
@Composable
internal fun ColumnScope.NoSubscriptionMessage() {
    // The inner Column pads the card body by 12 dp on every side and centers both lines
    // horizontally.
    Column(
        modifier = Modifier.padding(horizontal = 12.dp, vertical = 12.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The heading uses blueTextColor at 20 sp bold, and the body below uses primaryTextColor
        // at 18 sp, so the two differ in both color and weight.
        Text(
            text = "No subscription information found",
            modifier = Modifier.padding(horizontal = 0.dp, vertical = 12.dp),
            style = TextStyle(
                color = colorAttribute(R.attr.blueTextColor),
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center
            )
        )
        Text(
            text = "Check the Google Play app to make sure you are signed in as the subscription owner",
            modifier = Modifier.padding(horizontal = 0.dp, vertical = 12.dp),
            style = TextStyle(
                color = colorAttribute(R.attr.primaryTextColor),
                fontSize = 18.sp,
                textAlign = TextAlign.Center
            )
        )
    }
}

@Suppress("FunctionNaming")
@Composable
internal fun RowScope.ShareButton() {
    // The label is a literal and is not localized through a string resource.
    Text(
        text = "Share",
        modifier = Modifier.padding(horizontal = 0.dp, vertical = 8.dp),
        fontSize = 18.sp,
        textAlign = TextAlign.Center
    )
}

@Suppress("FunctionNaming")
@Composable
internal fun ColumnScope.SubscriptionHelpText() {
    Column(
        modifier = Modifier.padding(horizontal = 12.dp, vertical = 12.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // This uses the same 12 dp column and text padding as the no-subscription message, so the
        // two card bodies line up.
        Text(
            text = "Here are the subscriptions associated with your Google Play account.",
            modifier = Modifier.padding(horizontal = 0.dp, vertical = 12.dp),
            style = TextStyle(
                color = colorAttribute(R.attr.primaryTextColor),
                fontSize = 18.sp,
                textAlign = TextAlign.Center
            )
        )
        Text(
            text = "If you need help restoring a subscription or need to transfer one of these subscriptions to a new Tracko account, please tap the share button and share the information with support@tracko.example",
            modifier = Modifier.padding(horizontal = 0.dp, vertical = 12.dp),
            style = TextStyle(
                color = colorAttribute(R.attr.primaryTextColor),
                fontSize = 18.sp,
                textAlign = TextAlign.Center
            )
        )
    }
}

/** The content lambdas that FragmentSubscriptionRecovery passes to its Button and Cards. */
@JvmField
internal val shareButtonLambda: @Composable RowScope.() -> Unit = { ShareButton() }

@JvmField
internal val noSubscriptionMessageLambda: @Composable ColumnScope.() -> Unit = { NoSubscriptionMessage() }

@JvmField
internal val subscriptionHelpTextLambda: @Composable ColumnScope.() -> Unit = { SubscriptionHelpText() }
