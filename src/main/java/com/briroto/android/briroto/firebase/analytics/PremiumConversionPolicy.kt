/*
 * Decides whether to show a premium pitch from sharing statistics, and limits how often it appears
 * by keeping a timestamp in shared preferences. evaluate first runs three gates: membership,
 * new-subscriber offer eligibility and cooldown. It then tests the usage rules in a fixed order.
 * The first rule that matches records the current time and returns a ShowPitch with either the
 * business or the social string resources. isOnCooldown and setCooldown share the
 * "premium_pitch_date" key, so each ShowPitch returned blocks further pitches for two days.
 */
package com.briroto.android.briroto.firebase.analytics

import android.app.Activity
import com.briroto.android.briroto.BillingManager
import com.briroto.android.briroto.G
import com.briroto.android.briroto.H
import com.briroto.android.briroto.R
import java.util.Calendar

/**
 * Policy: decides when to show the premium pitch
 * based on the user's sharing behavior statistics.
 */
object PremiumConversionPolicy {

    /**
     * 2*24*60*60*1000 = 172,800,000 ms, which still fits in an Int.
     */
    private const val COOLDOWN_IN_MS = 2 * 24 * 60 * 60 * 1000 // 2 days

    private fun isOnCooldown(): Boolean {
        val prefs = G.get()
            .getSharedPreferences("premium_conversion_prefs", Activity.MODE_PRIVATE)
        // With no stored date the default is 0, so the difference equals the current epoch millis
        // and the first evaluation is never on cooldown.
        val pitchDate = prefs.getLong("premium_pitch_date", 0)
        val todayMS = Calendar.getInstance().timeInMillis
        // Example: a pitch one day ago gives 86,400,000 < 172,800,000, so it is on cooldown. A
        // stored time later than now gives a negative difference and also counts as cooldown.
        return todayMS - pitchDate < COOLDOWN_IN_MS
    }

    private fun setCooldown() {
        val prefs = G.get()
            .getSharedPreferences("premium_conversion_prefs", Activity.MODE_PRIVATE)
        val editor = prefs.edit()
        editor.putLong("premium_pitch_date", Calendar.getInstance().timeInMillis)
        editor.apply()
    }

    private fun setCooldownAndShowPitch(titleRes: Int, messageRes: Int): PitchResult {
        // The cooldown is recorded when the result is produced, so it applies even if the caller
        // never displays the pitch.
        setCooldown()
        return PitchResult.ShowPitch(titleRes, messageRes)
    }

    fun evaluate(collector: StatsCollector): PitchResult {
        if (H.isPremiumMember()) return PitchResult.None
        if (!BillingManager.instance().isEligibleForNewSubscriberOffer()) return PitchResult.None
        if (isOnCooldown()) return PitchResult.None

        // Business rules are checked before the social rule, so a user who matches both gets the
        // business pitch.
        if (collector.hourlyUsagePattern == StatsCollector.HourlyUsagePattern.DAILY_WINDOW) {
            return setCooldownAndShowPitch(R.string.pitch_business_title, R.string.pitch_business_message)
        }
        // Both comparisons are strict: ratio 0.6 with 11 shares matches, but exactly 10 shares
        // falls through to the per-day check.
        if (collector.recipientVarietyRatio > 0.5 && collector.totalNumberOfShares > 10) {
            return setCooldownAndShowPitch(R.string.pitch_business_title, R.string.pitch_business_message)
        }
        if (collector.recipientVarietyRatio > 0.5 && collector.averageSharesPerDay > 2.0) {
            return setCooldownAndShowPitch(R.string.pitch_business_title, R.string.pitch_business_message)
        }
        if (collector.medianViewCount > 10) {
            return setCooldownAndShowPitch(R.string.pitch_social_title, R.string.pitch_social_message)
        }
        return PitchResult.None
    }

    /**
     * None leaves both resource ids null, and ShowPitch overrides them with non-null ints, so
     * callers can read them through the base type.
     */
    sealed class PitchResult {
        open val pitchTitleRes: Int? = null
        open val pitchMessageRes: Int? = null

        object None : PitchResult()
        data class ShowPitch(
            override val pitchTitleRes: Int,
            override val pitchMessageRes: Int
        ) : PitchResult()
    }
}
