package com.briroto.android.briroto

import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Locale
import java.util.UUID

data class ReleaseNote(
    val id: String = UUID.randomUUID().toString(),
    val build: Int,
    val version: String,
    val date: LocalDate,
    val titleResId: Int,
    val items: List<WhatsNewItem>
) {
    /**
     * Format the date in the specified locale.
     * Defaults to the system locale if none is provided.
     */
    fun getFormattedDate(locale: Locale = Locale.getDefault()): String {
        // The pattern gives the full month name and four-digit year in the given locale; the day
        // is dropped.
        val formatter = DateTimeFormatter.ofPattern("MMMM yyyy", locale)
        return date.format(formatter)
    }
}
