/*
 * Renders a clickable card summarizing an active share ticket and supplies the text helpers behind
 * it. ActiveShareView keeps a counter that a coroutine raises every ten seconds and passes it to
 * renderActiveShareContent. That function lays out the title, the viewer counts and the time left
 * beside an arrow icon. The title comes from getTitleTextForTicket, which tries favorites, group
 * cards, the destination and then the invites, in that order. The time left is built by
 * getTimeRemainingLabelForTicket through formatDuration.
 */
package com.briroto.android.briroto.components

import android.content.Context
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.briroto.android.api.GInvite
import com.briroto.android.api.GTicket
import com.briroto.android.briroto.G
import com.briroto.android.briroto.H
import com.briroto.android.briroto.HelperCards
import com.briroto.android.briroto.R
import com.briroto.android.briroto.colorAttribute
import com.briroto.android.briroto.localizeInviteType
import kotlinx.coroutines.delay
import java.util.Locale

/**
 * Displays an active share ticket with its information
 */
@Composable
fun ActiveShareView(
    ticket: GTicket,
    onClick: () -> Unit
) {
    // Changes every ten seconds; passing the new value down gives the card content a different
    // argument, so it recomposes and the time left is recomputed against the clock.
    var ticks by remember { mutableIntStateOf(0) }

    // Keyed on Unit, so the loop starts once when the view enters composition and is cancelled
    // when it leaves; it never stops on its own.
    LaunchedEffect(Unit) {
        while (true) {
            delay(10_000)
            ticks++
        }
    }

    Card(
        onClick = onClick,
        modifier = Modifier.padding(vertical = 4.dp),
        colors = CardDefaults.cardColors(
            containerColor = colorAttribute(R.attr.activeShareBackgroundColor)
        ),
        elevation = CardDefaults.cardElevation()
    ) {
        renderActiveShareContent(ticket, ticks)
    }
}

@Composable
private fun renderActiveShareContent(ticket: GTicket, ticks: Int) {
    val context = LocalContext.current

    Row(verticalAlignment = Alignment.CenterVertically) {
        // The weight makes the text column take all width the arrow icon does not use.
        Column(modifier = Modifier.padding(6.dp).weight(1f)) {
            Text(
                text = getTitleTextForTicket(context, ticket),
                color = colorAttribute(R.attr.primaryTextColor),
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold
            )
            Text(
                text = getViewersLabelForTicket(context, ticket, ticks),
                color = colorAttribute(R.attr.secondaryTextColor),
                fontSize = 18.sp
            )
            Text(
                text = getTimeRemainingLabelForTicket(context, ticket, ticks),
                color = colorAttribute(R.attr.primaryTextColor),
                fontSize = 18.sp
            )
        }
        Icon(
            imageVector = Icons.AutoMirrored.Filled.KeyboardArrowRight,
            contentDescription = "Arrow",
            modifier = Modifier.padding(horizontal = 12.dp),
            tint = colorResource(R.color.grey_179)
        )
    }
}

/**
 * Demo version of ActiveShareView for previews
 */
@Preview
@Composable
fun DemoActiveShareView() {
    // Same card styling as ActiveShareView, but with no click handler and no content.
    Card(
        modifier = Modifier.padding(vertical = 4.dp),
        colors = CardDefaults.cardColors(
            containerColor = colorAttribute(R.attr.activeShareBackgroundColor)
        ),
        elevation = CardDefaults.cardElevation()
    ) {
    }
}

/**
 * Format duration in milliseconds to a human-readable string
 */
fun formatDuration(context: Context, durationMs: Long): String {
    // Each unit is truncated and seconds are dropped; for example 90,061,000 ms gives 1 day, 25 %
    // 24 = 1 hour and 1501 % 60 = 1 minute.
    val days = (durationMs / (1000 * 60 * 60 * 24)).toInt()
    val hours = (durationMs / (1000 * 60 * 60)).toInt() % 24
    val minutes = (durationMs / (1000 * 60)).toInt() % 60

    val sb = StringBuilder()
    if (days > 0) {
        val daysStr = context.resources.getQuantityString(R.plurals.common_days_1d, days, days)
        sb.append(daysStr)
    }

    if (hours > 0) {
        // Days and hours are joined by a comma, while minutes follow with a plain space.
        if (sb.isNotEmpty()) sb.append(", ")
        val hoursStr = context.getString(R.string.map_time_hours_1d, hours)
        sb.append(hoursStr)
    }

    if (minutes > 0) {
        if (sb.isNotEmpty()) sb.append(" ")
        val minutesStr = context.getString(R.string.map_time_minutes_1d, minutes)
        sb.append(minutesStr)
    }

    // Reached for anything under 60,000 ms, including zero or negative durations, since no unit is
    // then greater than zero.
    if (sb.isEmpty()) {
        sb.append(context.getString(R.string.less_than_a_minute))
    }

    return sb.toString()
}

/**
 * Get a label for an invite
 */
fun getInviteLabel(context: Context, invite: GInvite): String {
    // Prefers the name, then the address, and falls back to the localized invite type.
    if (invite.getName() != null) {
        return invite.getName()
    }
    if (invite.getAddress() != null) {
        return invite.getAddress()
    }
    return localizeInviteType(context, invite.getType())
}

/**
 * Generate a formatted time remaining label for a demo situation
 */
@Suppress("SameParameterValue")
@Composable
private fun getTimeRemainingLabelForDemo(context: Context, durationMs: Long): AnnotatedString {
    val durationStr = formatDuration(context, durationMs)
    return buildAnnotatedString {
        // The duration is drawn in bold orange and the lowercased "remaining" text in the primary
        // text color.
        withStyle(
            style = SpanStyle(color = colorResource(R.color.orange_text), fontWeight = FontWeight.Bold)
        ) {
            append(durationStr)
        }

        withStyle(
            style = SpanStyle(color = colorAttribute(R.attr.primaryTextColor))
        ) {
            append(" ")
            append(context.getString(R.string.history_text_remaining).lowercase(Locale.getDefault()))
        }
    }
}

/**
 * Generate a formatted time remaining label for a ticket
 */
@Composable
fun getTimeRemainingLabelForTicket(
    context: Context,
    ticket: GTicket,
    ticks: Int
): AnnotatedString {
    // Becomes negative once the ticket has expired, which formatDuration renders as the
    // less-than-a-minute text.
    val duration = ticket.getExpireTime() - G.get().getBriroto().getTime()
    val durationStr = formatDuration(context, duration)
    return buildAnnotatedString {
        // Records the length before appending so each style covers only the text just added.
        val start = length
        append(durationStr)
        addStyle(
            style = SpanStyle(color = colorResource(R.color.orange_text), fontWeight = FontWeight.Bold),
            start = start,
            end = length
        )

        val start2 = length
        append(" ")
        append(context.getString(R.string.history_text_remaining).lowercase(Locale.getDefault()))
        addStyle(
            style = SpanStyle(color = colorAttribute(R.attr.primaryTextColor)),
            start = start2,
            end = length
        )
    }
}

/**
 * Get the title text for a ticket
 */
fun getTitleTextForTicket(context: Context, ticket: GTicket): String {
    val favorite = G.get().getBriroto().getFavoritesManager().findMatch(ticket)
    val groupId = HelperCards.getCardIdForTicket(ticket)

    // The first match wins: favorite name, group card name, destination name, then a label built
    // from the invites.
    return when {
        favorite != null -> H.getTicketName(favorite)
        groupId != null -> {
            val card = G.get().getBriroto().getCardManager()
                .findCardByCardId(groupId.getString())
            // A group id whose card is no longer found shows the removed-group title instead.
            if (card != null) card.getName() else context.getString(R.string.removed_group_title)
        }
        ticket.getDestination() != null && ticket.getDestination().getName() != null -> {
            ticket.getDestination().getName()
        }
        else -> {
            // With three invites this yields "first label (+2)"; with no invites it is an empty
            // string.
            val sb = StringBuilder()
            val invites = ticket.getInvites()
            val invitesLength = invites.length()

            if (invitesLength > 0) {
                val invite = invites.at(0) as GInvite
                sb.append(getInviteLabel(context, invite))
            }

            if (invitesLength > 1) {
                sb.append(" (+")
                sb.append(invitesLength - 1)
                sb.append(")")
            }

            sb.toString()
        }
    }
}

/**
 * Get the viewers label for a ticket
 */
fun getViewersLabelForTicket(
    context: Context,
    ticket: GTicket,
    @Suppress("unused") ticks: Int = 0
): String {
    // Totals are summed over every invite, so a ticket without invites shows zero for both.
    var viewing = 0
    var viewers = 0

    for (invite in ticket.getInvites()) {
        val typedInvite = invite as GInvite
        viewing += typedInvite.getViewing()
        viewers += typedInvite.getViewers()
    }

    return context.getString(R.string.viewing_viewed_1d_2d, viewing, viewers)
}
