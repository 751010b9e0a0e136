/*
 * Keeps per-user usage statistics for shares, requests and completed tickets. It stores them as
 * Gson JSON in a private SharedPreferences file and republishes derived figures as analytics user
 * properties after every save. Three in-memory snapshots are loaded once at construction.
 * trackShare, trackRequest, updateWeeklyStreak and the listener path then replace or change them
 * in place, and each save method writes its snapshot back and recomputes the getters it publishes.
 * Ticket completion arrives through eventsOccurred: the collector first subscribes to a ticket,
 * then on a later event records that ticket's duration, distance and views and unsubscribes.
 */
package com.briroto.android.briroto.firebase.analytics

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit
import com.briroto.android.api.GEventListener
import com.briroto.android.api.GBriroto
import com.briroto.android.api.GInvite
import com.briroto.android.api.GTicket
import com.briroto.android.lib.GTrackPrivate
import com.briroto.android.lib.LibFactory
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * Besides its public tracking calls, it receives events as a GEventListener, and later per-ticket
 * events once it has added itself to a ticket in eventsOccurred.
 */
class StatsCollector(context: Context) : GEventListener {

    /**
     * Grows by one on each trackRequest call; only clearStats resets it.
     */
    data class RequestData(
        val totalRequestCount: Int = 0
    )

    /**
     * sharesToday holds the count for lastShareDate only, so it goes stale after midnight until
     * the next share. The four maps are changed in place, and copy() keeps the same map instances.
     */
    data class ShareData(
        val lastShareDate: String? = null,
        val sharesToday: Int = 0,
        val sharesPerDay: MutableMap<String, Int> = mutableMapOf(),
        val uniqueRecipientsMap: MutableMap<String, Int> = mutableMapOf(),
        val uniqueDestinationsMap: MutableMap<String, Int> = mutableMapOf(),
        val totalShareCount: Int = 0,
        val lastActiveWeekDate: String? = null,
        val weeklyStreak: Int = 0,
        val hourlyUsage: MutableMap<Int, Int> = mutableMapOf()
    )

    /**
     * All three maps are keyed by ticket id, so a ticket collected again overwrites its earlier
     * entry rather than adding to it.
     */
    data class CompletedTicketData(
        val viewsPerTicket: MutableMap<String, Int> = mutableMapOf(),
        val distancePerTicket: MutableMap<String, Int> = mutableMapOf(),
        val durationPerTicket: MutableMap<String, Long> = mutableMapOf()
    )

    /**
     * Result type of hourlyUsagePattern, published as a user property by its enum name.
     */
    enum class HourlyUsagePattern {
        UNKNOWN,
        SINGLE_PEAK,
        DOUBLE_PEAK,
        DAILY_WINDOW,
        UNIFORM
    }

    private val prefs: SharedPreferences =
        context.getSharedPreferences("user_stats_prefs", Context.MODE_PRIVATE)
    private val gson = Gson()
    /**
     * Produces the day keys compared in trackShare, sharesToday and updateWeeklyStreak, in the
     * device's default time zone; stored keys only match if the pattern stays the same.
     */
    private val dateFormatter = SimpleDateFormat("yyyy-MM-dd", Locale.US)

    /**
     * These initializers call the load functions, which read prefs and gson, so they must stay
     * below those declarations, because Kotlin runs property initializers in declaration order.
     */
    private var shareData: ShareData = loadShareData()
    private var requestData: RequestData = loadRequestData()
    private var completedTicketData: CompletedTicketData = loadCompletedTicketData()

    /**
     * Reached only from eventsOccurred on the completion event; it writes all three per-ticket
     * values, then saves once.
     */
    private fun collectCompletedTicket(ticket: GTicket) {
        completedTicketData.durationPerTicket[ticket.id] = ticket.duration

        // The cast requires the ticket's track to be a GTrackPrivate, and calculateDistance is
        // called before distance is read.
        val track = ticket.track as GTrackPrivate
        track.calculateDistance()
        completedTicketData.distancePerTicket[ticket.id] = track.distance

        // A ticket's views are the viewer counts of all its invites added together, e.g. invites
        // with 2 and 3 viewers store 5.
        completedTicketData.viewsPerTicket[ticket.id] = ticket.invites.sumOf { it.viewers }

        saveCompletedTicketData()
    }

    /**
     * Returns a default snapshot when the key was never written; loadRequestData and loadShareData
     * follow the same pattern with their own keys.
     */
    private fun loadCompletedTicketData(): CompletedTicketData {
        val json = prefs.getString(KEY_COMPLETED_TICKET_DATA, null)
        return if (json != null) {
            val type = object : TypeToken<CompletedTicketData>() {}.type
            gson.fromJson(json, TypeToken.get(type)) as CompletedTicketData
        } else {
            CompletedTicketData()
        }
    }

    private fun loadRequestData(): RequestData {
        val json = prefs.getString(KEY_REQUEST_DATA, null)
        return if (json != null) {
            val type = object : TypeToken<RequestData>() {}.type
            gson.fromJson(json, TypeToken.get(type)) as RequestData
        } else {
            RequestData()
        }
    }

    private fun loadShareData(): ShareData {
        val json = prefs.getString(KEY_SHARE_DATA, null)
        return if (json != null) {
            val type = object : TypeToken<ShareData>() {}.type
            gson.fromJson(json, TypeToken.get(type)) as ShareData
        } else {
            ShareData()
        }
    }

    /**
     * Persists the snapshot first, then publishes four derived properties. Each getter walks the
     * full maps, so every save recomputes from all stored tickets.
     */
    private fun saveCompletedTicketData() {
        val json = gson.toJson(completedTicketData)
        prefs.edit { putString(KEY_COMPLETED_TICKET_DATA, json) }

        FirebaseAnalyticsManager.instance().setUserProperty(PROP_TOTAL_DISTANCE_SHARED, totalDistanceTravelled.toString())
        FirebaseAnalyticsManager.instance().setUserProperty(PROP_TOTAL_MINUTES_SHARED, totalMinutesShared.toString())
        FirebaseAnalyticsManager.instance().setUserProperty(PROP_HIGHEST_VIEW_COUNT, highestViewCount.toString())
        FirebaseAnalyticsManager.instance().setUserProperty(PROP_MEDIAN_VIEW_COUNT, medianViewCount.toString())
    }

    private fun saveRequestData() {
        val json = gson.toJson(requestData)
        prefs.edit { putString(KEY_REQUEST_DATA, json) }

        FirebaseAnalyticsManager.instance().setUserProperty(PROP_TOTAL_REQUESTS, totalNumberOfRequests.toString())
    }

    /**
     * Runs after every trackShare and updateWeeklyStreak call and publishes six share-derived
     * properties, the hourly pattern as its enum name.
     */
    private fun saveShareData() {
        val json = gson.toJson(shareData)
        prefs.edit { putString(KEY_SHARE_DATA, json) }

        FirebaseAnalyticsManager.instance().setUserProperty(PROP_TOTAL_SHARES, totalNumberOfShares.toString())
        FirebaseAnalyticsManager.instance().setUserProperty(PROP_RECIPIENT_VARIETY, recipientVarietyRatio.toString())
        FirebaseAnalyticsManager.instance().setUserProperty(PROP_DESTINATION_VARIETY, destinationVarietyRatio.toString())
        FirebaseAnalyticsManager.instance().setUserProperty(PROP_SHARES_PER_DAY, averageSharesPerDay.toString())
        FirebaseAnalyticsManager.instance().setUserProperty(PROP_WEEKLY_STREAK, weeklyStreak.toString())
        FirebaseAnalyticsManager.instance().setUserProperty(PROP_HOURLY_USAGE, hourlyUsagePattern.name)
    }

    /**
     * Wipes every key in the preferences file and resets the snapshots, but sets no user
     * properties, so analytics keeps the last published values until the next save.
     */
    fun clearStats() {
        prefs.edit { clear() }
        shareData = ShareData()
        requestData = RequestData()
        completedTicketData = CompletedTicketData()
    }

    /**
     * The PROP_ names are analytics user property keys, and the KEY_ names are the
     * SharedPreferences keys that hold each snapshot's JSON.
     */
    companion object {
        private const val PROP_TOTAL_REQUESTS = "total_requests"

        private const val PROP_TOTAL_SHARES = "total_shares"
        private const val PROP_TOTAL_MINUTES_SHARED = "total_minutes_shared"
        private const val PROP_TOTAL_DISTANCE_SHARED = "total_distance_shared"
        private const val PROP_HIGHEST_VIEW_COUNT = "highest_view_count"
        private const val PROP_MEDIAN_VIEW_COUNT = "median_view_count"
        private const val PROP_RECIPIENT_VARIETY = "recipient_variety"
        private const val PROP_DESTINATION_VARIETY = "destination_variety"
        private const val PROP_SHARES_PER_DAY = "shares_per_day"
        private const val PROP_WEEKLY_STREAK = "weekly_streak"
        private const val PROP_HOURLY_USAGE = "hourly_usage_pattern"

        private const val KEY_REQUEST_DATA = "user_request_data"
        private const val KEY_SHARE_DATA = "user_share_data"
        private const val KEY_COMPLETED_TICKET_DATA = "completed_ticket_data"
    }

    /**
     * Only the count is kept; the invite is not read.
     */
    fun trackRequest(invite: GInvite) {
        requestData = requestData.copy(totalRequestCount = requestData.totalRequestCount + 1)
        saveRequestData()
    }

    fun trackShare(ticket: GTicket) {
        // Compared with lastShareDate to decide whether the daily count continues or restarts.
        val today = dateFormatter.format(Date())

        // 1. Update Daily Share Count
        // Logic: If date changed, default is 1 (this current share). Otherwise increment existing.
        val newDailyCount = if (shareData.lastShareDate == today) {
            shareData.sharesToday + 1
        } else {
            // A share on a new day restarts the count at 1, while the earlier day's total stays in
            // sharesPerDay under its own key.
            1
        }

        // Update History
        shareData.sharesPerDay[today] = newDailyCount

        // 2. Update Recipients
        for (invite in ticket.invites) {
            // Using address as key. If null, use the invite type.
            // Using invite type as a fallback might merge distinct users but is safer for unknown types.
            val key = invite.address ?: LibFactory.inviteTypeEnumToString(invite.type)
            // Invites with the same address, or with no address and the same type, share one key,
            // so a repeat recipient raises that key's count instead of the map size.
            val count = shareData.uniqueRecipientsMap[key] ?: 0
            shareData.uniqueRecipientsMap[key] = count + 1
        }

        // 3. Update Destinations
        val destination = ticket.destination
        if (destination != null) {
            // Unnamed destinations are keyed by their coordinates as text, so the same point
            // shared twice counts as one destination.
            val key = destination.name ?: "${destination.latitude},${destination.longitude}"
            val count = shareData.uniqueDestinationsMap[key] ?: 0
            shareData.uniqueDestinationsMap[key] = count + 1
        }

        // 4. Update Hourly Usage
        val calendar = Calendar.getInstance()
        // Hour in 0..23 in the device's time zone, the key range hourlyUsagePattern clusters over.
        val hour = calendar.get(Calendar.HOUR_OF_DAY)
        val currentHourCount = shareData.hourlyUsage[hour] ?: 0
        shareData.hourlyUsage[hour] = currentHourCount + 1

        // 5. Update Total Share Count
        shareData = shareData.copy(
            lastShareDate = today,
            sharesToday = newDailyCount,
            totalShareCount = shareData.totalShareCount + 1
        )

        // copy() carries the same map instances, so the in-place map edits above are persisted
        // together with the new scalar values here.
        saveShareData()
    }

    /**
     * The stored week date moves only when the streak grows or resets, so each week is measured
     * from the last such change.
     */
    fun updateWeeklyStreak() {
        val calendar = Calendar.getInstance()
        val today = dateFormatter.format(calendar.time)
        val lastActiveDate = shareData.lastActiveWeekDate

        if (lastActiveDate == null) {
            // First time
            shareData = shareData.copy(lastActiveWeekDate = today, weeklyStreak = 1)
        } else {
            val lastDate = dateFormatter.parse(lastActiveDate) ?: Date()
            val lastCalendar = Calendar.getInstance().apply { time = lastDate }

            // Difference in whole days, compared below in whole weeks
            val diffInMillis = calendar.timeInMillis - lastCalendar.timeInMillis
            // The stored date parses to midnight of that day, so the difference runs from that
            // midnight to now, and integer division drops partial days.
            val diffInDays = diffInMillis / (1000 * 60 * 60 * 24)

            // Integer division makes this true for 7 to 13 days, e.g. 9 days gives 9 / 7 = 1 and
            // the streak grows. 14 or more days resets it to 1. Under 7 days changes nothing,
            // though the data is still saved below.
            if (diffInDays / 7 == 1L) { // Exactly 1 week difference
                shareData = shareData.copy(
                    lastActiveWeekDate = today,
                    weeklyStreak = shareData.weeklyStreak + 1
                )
            } else if (diffInDays / 7 > 1L) {
                // Broken streak
                shareData = shareData.copy(
                    lastActiveWeekDate = today,
                    weeklyStreak = 1
                )
            }
        }
        saveShareData()
    }

    override fun eventsOccurred(
        briroto: GBriroto?,
        eventType: Int,
        flags: Int,
        data: Any?
    ) {
        when (eventType) {
            // On event type 1 with bit 0x8000 set in flags, data is cast to GTicket and this
            // collector subscribes to it, so that ticket's own later events reach this method.
            1 -> if (flags and 0x8000 != 0) {
                val ticket = data as GTicket
                ticket.addListener(this)
            }
            // On event type 4 with bit 0x4000000 set, the ticket's stats are recorded and the
            // collector unsubscribes, so each subscription leads to one collection.
            4 -> if (flags and 0x4000000 != 0) {
                val ticket = data as GTicket
                collectCompletedTicket(ticket)
                ticket.removeListener(this)
            }
        }
    }

    // --- PUBLIC GETTERS ---

    val sharesToday: Int
        get() {
            // Gives 0 when the last share was on an earlier day, since the stored count is reset
            // only by the next trackShare.
            val today = dateFormatter.format(Date())
            return if (shareData.lastShareDate == today) shareData.sharesToday else 0
        }

    val totalNumberOfRequests: Int
        get() = requestData.totalRequestCount

    val totalNumberOfShares: Int
        get() = shareData.totalShareCount

    // Sum of ticket durations, converted from milliseconds to minutes
    val totalMinutesShared: Long
        get() = completedTicketData.durationPerTicket.values.sum() / 60000L


    // Sum of ticket distances
    val totalDistanceTravelled: Int
        get() = completedTicketData.distancePerTicket.values.sum()

    // Highest Value
    val highestViewCount: Int
        get() = completedTicketData.viewsPerTicket.values.maxOrNull() ?: 0

    val medianViewCount: Int
        get() {
            if (completedTicketData.viewsPerTicket.isEmpty()) return 0
            val sortedValues = completedTicketData.viewsPerTicket.values.sorted()
            val count = sortedValues.size

            // With an even number of tickets this takes the upper of the two middle values, e.g.
            // views [1, 4, 6, 9] give index 2, so 6; nothing is averaged.
            return sortedValues[count / 2]
        }

    // Ratio: 0 to 1 (Variety / Total)
    val recipientVarietyRatio: Double
        get() {
            if (shareData.uniqueRecipientsMap.isEmpty()) return 0.0
            // Distinct keys divided by total recipient entries, e.g. counts 2, 1, 1 give 3 / 4 =
            // 0.75; 1.0 means no recipient was repeated.
            return shareData.uniqueRecipientsMap.size.toDouble() / shareData.uniqueRecipientsMap.values.sum()
        }

    // Ratio: 0 to 1 (Variety / Total)
    val destinationVarietyRatio: Double
        get() {
            if (shareData.uniqueDestinationsMap.isEmpty()) return 0.0
            return shareData.uniqueDestinationsMap.size.toDouble() / shareData.uniqueDestinationsMap.values.sum()
        }

    // Average shares per day
    val averageSharesPerDay: Double
        get() {
            if (shareData.sharesPerDay.isEmpty()) return 0.0
            // sharesPerDay has entries only for days with a share, so idle days do not lower the
            // average, e.g. counts 3 and 1 average to 2.0.
            return shareData.sharesPerDay.values.average()
        }

    val weeklyStreak: Int
        get() = shareData.weeklyStreak

    // 7. Hourly Usage Pattern
    // Analyzes clusters of hours and returns patterns in order of priority:
    // Daily Window -> Double Peak -> Single Peak -> Uniform
    val hourlyUsagePattern: HourlyUsagePattern
        get() {
            // Both values are maintained only by trackShare, one hour increment per share, so
            // totalShareCount equals the sum of the hourly counts.
            val data = shareData.hourlyUsage
            val totalShares = shareData.totalShareCount

            // Insufficient data
            if (totalShares < 10) return HourlyUsagePattern.UNKNOWN

            // 1. Filter: Keep only hours that have at least 5% of the total shares
            val significantHours = data.filter { (_, count) ->
                count >= (totalShares * 0.05)
            }.keys.sorted()

            // If no hour has at least 5% of the shares, treat it as Uniform
            if (significantHours.isEmpty()) return HourlyUsagePattern.UNIFORM

            // 2. Cluster Contiguous Hours
            // Group hours into lists like [9, 10, 11] and [20, 21]
            val clusters = mutableListOf<MutableList<Int>>()

            // significantHours is not empty here, so the first cluster always exists. The 5%
            // threshold scales with volume: 10 shares need 0.5, so any used hour counts, while 40
            // shares need 2.
            var currentCluster = mutableListOf<Int>()
            currentCluster.add(significantHours[0])
            clusters.add(currentCluster)

            // Hours arrive sorted, so gaps of 1 or 2 hours stay in one cluster, e.g. [9, 11, 14]
            // gives [9, 11] and [14].
            for (i in 1 until significantHours.size) {
                val prev = significantHours[i - 1]
                val curr = significantHours[i]

                // If the gap is 3 or more hours, start a new cluster
                if (curr - prev >= 3) {
                    currentCluster = mutableListOf()
                    currentCluster.add(curr)
                    clusters.add(currentCluster)
                } else {
                    currentCluster.add(curr)
                }
            }

            // 3. Handle "Midnight Wrap Around"
            // If we have [0, 1, 2] and [23], they are likely the same pattern (Night Owl)
            if (clusters.size > 1) {
                val firstCluster = clusters.first()
                val lastCluster = clusters.last()

                val startInFirst = firstCluster.first()
                // Once the last cluster ends at 23, totalSpan is 1 + startInFirst, so a merge
                // happens only when the first cluster starts at hour 0 or 1.
                val endInLast = lastCluster.last()

                // Check if the last cluster ends at 23
                if (endInLast == 23) {
                    // Gap across midnight between the last and the first cluster
                    // (24 - endInLast) + startInFirst
                    val totalSpan = (24 - endInLast) + startInFirst

                    // If the "Circular Gap" is small (< 3 hours), merge them
                    if (totalSpan < 3) {
                        // Hours from the last cluster are shifted by -24 and placed in front, so
                        // the merged list stays ascending. For example, [0, 1], [9, 10], [23]
                        // becomes [-1, 0, 1], [9, 10], which yields DOUBLE_PEAK.
                        firstCluster.addAll(0, lastCluster.map { it - 24 })
                        clusters.removeAt(clusters.size - 1)
                    }
                }
            }

            // 4. Logic Rules
            // Identify the "Primary Cluster" (The longest cluster is usually the main habit)
            val primaryCluster = clusters.maxBy { it.last() - it.first() }
            // The primary cluster is the one with the widest first-to-last span, and the window
            // counts its hours inclusively, e.g. [9..16] gives 8.
            val activeWindowSize = (primaryCluster.last() - primaryCluster.first()) + 1

            // Rules are checked top to bottom, so a single cluster of 5 to 12 hours is
            // DAILY_WINDOW before the wider UNIFORM test sees it, and a single cluster wider than
            // 12 falls through to UNIFORM.
            return when {
                // Rule: Daily Window (The "9-5 User")
                // One cluster, contiguous, spanning significant time (5 to 12 hours)
                clusters.size == 1 && activeWindowSize in 5..12 -> HourlyUsagePattern.DAILY_WINDOW

                // Rule: Double Peak (The "Commuter")
                // Two clusters (Morning and Evening)
                clusters.size == 2 -> HourlyUsagePattern.DOUBLE_PEAK

                // Rule: Single Peak (The "Occasional/Concentrated User")
                // One cluster, narrow window (up to 4 hours)
                clusters.size == 1 && activeWindowSize <= 4 -> HourlyUsagePattern.SINGLE_PEAK

                // Rule: Uniform (The "Confused User")
                // Too many clusters (>2) or too spread out (window over 10 hours)
                clusters.size > 2 || activeWindowSize > 10 -> HourlyUsagePattern.UNIFORM

                // Default for anything weird left over
                else -> HourlyUsagePattern.UNKNOWN
            }
        }
}
