/*
 * Turns a JSON array of location rows into Locations added to a track, each row holding up to
 * eight numbers. Each number is a delta added to its column's running sum, so a row holds
 * differences from the row before. A null, or a column missing at the row's end, is stored as
 * 268435455 and resets that column's sum to 0. The parser pops itself off the handler stack when
 * the array that opened at the given depth closes.
 */
package com.briroto.android.lib;

import com.briroto.android.lib.json.GJsonHandlerStack;
import com.briroto.android.lib.json.GJsonPrimitive;
import com.briroto.android.lib.json.JsonHandlerBasic;

public final class LocationArrayParser extends JsonHandlerBasic
{
    /**
     * Parses the "location" array that starts at depth into track.
     */
    public LocationArrayParser(GJsonHandlerStack stack, int depth, GTrackPrivate track)
    {
        this.handlerStack = stack;
        this.arrayDepth = depth;
        this.track = track;
        this.values = new long[8];
        this.runningSums = new long[8];
    }

    public GJsonHandlerStack handlerStack;
    public GTrackPrivate track;

    /* JsonHandlerBasic */

    @Override
    public boolean endArray(int depth)
    {
        // Depth 4 closes one row. For example, rows [100, 5000000] and [10, 1000] give times 100
        // and 110, and second values 5.0 and 5.001 after dividing by 1E06. Columns 3 to 7 become
        // NaN when marked, and column 3 is divided by 100.
        if (4 == depth) {
            long[] values = this.values;
            // Missing trailing values are marked with 268435455, and like null their next value is absolute
            while (valueIndex < 8) {
                runningSums[valueIndex] = 0;
                values[valueIndex++] = 268435455L;
            }
            track.addCore(new Location(values[0],
                                           values[1] / 1E06,
                                           values[2] / 1E06,
                                           (268435455L == values[3]) ? Float.NaN : values[3] / 100.0F,
                                           (268435455L == values[4]) ? Float.NaN : values[4],
                                           (268435455L == values[5]) ? Float.NaN : values[5],
                                           (268435455L == values[6]) ? Float.NaN : values[6],
                                           (268435455L == values[7]) ? Float.NaN : values[7]));
            return true;
        }
        if (arrayDepth == depth) {
            handlerStack.popHandler();
        }
        return true;
    }

    @Override
    public boolean primitive(int depth, GJsonPrimitive value)
    {
        long[] values = this.values;
        long[] runningSums = this.runningSums;
        if (5 == value.getType()) {
            int index = valueIndex;
            values[index] = 268435455L;
            runningSums[index] = 0;
            valueIndex = index + 1;
        } else {
            long numValue = value.getLong() + runningSums[valueIndex];
            int index = valueIndex;
            values[index] = numValue;
            runningSums[index] = numValue;
            valueIndex = index + 1;
        }
        return true;
    }

    @Override
    public boolean startArray(int depth)
    {
        // Each nested array start resets the column index, so every row fills its columns from 0.
        valueIndex = 0;
        return true;
    }

    public long[] values;
    public long[] runningSums;
    public int valueIndex;
    public int arrayDepth;
}
