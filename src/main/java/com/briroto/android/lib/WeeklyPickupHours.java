package com.briroto.android.lib;

import com.briroto.android.api.GPickupDay;
import com.briroto.android.api.GPickupHours;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;

/**
 * Pickup hours for each weekday, read once from a primitive keyed by the lowercase day names. A
 * day whose key is missing, or whose value is neither a string nor an object, stays null.
 */
public class WeeklyPickupHours implements GPickupHours {

    /**
     * The primitive itself must be non-null. Each day is looked up independently, so a partial
     * week is accepted.
     */
    public WeeklyPickupHours(GPrimitive primitive) {
        sunday = parseDay(primitive.get(Helpers.staticString(sunday_id)));
        monday = parseDay(primitive.get(Helpers.staticString(monday_id)));
        tuesday = parseDay(primitive.get(Helpers.staticString(tuesday_id)));
        wednesday = parseDay(primitive.get(Helpers.staticString(wednesday_id)));
        thursday = parseDay(primitive.get(Helpers.staticString(thursday_id)));
        friday = parseDay(primitive.get(Helpers.staticString(friday_id)));
        saturday = parseDay(primitive.get(Helpers.staticString(saturday_id)));
    }

    /**
     * Parses day from specified primitive
     * @param primitive primitive that contains day
     * @return parsed day, or null if specified primitive can't be parsed into day
     */
    public final GPickupDay parseDay(GPrimitive primitive) {
        // Both the string form and the object form become WorkHours. Any other kind of value
        // yields null, as does a missing key.
        if (primitive != null) {
            if (primitive.isString()) {
                return new WorkHours(primitive.getString());
            }
            else if (primitive.isObject()) {
                return new WorkHours(primitive);
            }
        }

        return null;
    }

    /**
     * Gets work hours for the day of the week
     *
     * @return work hours for the day of the week
     */
    @Override
    public GPickupDay getMonday() {
        return monday;
    }

    /**
     * Gets work hours for the day of the week
     *
     * @return work hours for the day of the week
     */
    @Override
    public GPickupDay getTuesday() {
        return tuesday;
    }

    /**
     * Gets work hours for the day of the week
     *
     * @return work hours for the day of the week
     */
    @Override
    public GPickupDay getWednesday() {
        return wednesday;
    }

    /**
     * Gets work hours for the day of the week
     *
     * @return work hours for the day of the week
     */
    @Override
    public GPickupDay getThursday() {
        return thursday;
    }

    /**
     * Gets work hours for the day of the week
     *
     * @return work hours for the day of the week
     */
    @Override
    public GPickupDay getFriday() {
        return friday;
    }

    /**
     * Gets work hours for the day of the week
     *
     * @return work hours for the day of the week
     */
    @Override
    public GPickupDay getSaturday() {
        return saturday;
    }

    /**
     * Gets work hours for the day of the week
     *
     * @return work hours for the day of the week
     */
    @Override
    public GPickupDay getSunday() {
        return sunday;
    }

    private static final String sunday_id = "sunday";
    private static final String monday_id = "monday";
    private static final String tuesday_id = "tuesday";
    private static final String wednesday_id = "wednesday";
    private static final String thursday_id = "thursday";
    private static final String friday_id = "friday";
    private static final String saturday_id = "saturday";

    public GPickupDay sunday;
    public GPickupDay monday;
    public GPickupDay tuesday;
    public GPickupDay wednesday;
    public GPickupDay thursday;
    public GPickupDay friday;
    public GPickupDay saturday;
}
