/*
 * Turns a long color value into a "#RRGGBB" hex string.
 */
package com.briroto.android.briroto;

import java.util.Arrays;

import unnamed.LongUtils;

public final class FragmentColorDemoKt {
  // Formats the RGB part of the color as "#RRGGBB".
  public static final String colorToHex_8_81llA(long color) {
    StringBuilder sb = new StringBuilder();
    sb.append('#');
    // The mask keeps the low 24 bits, and %06X zero-pads them to six uppercase hex digits.
    Object[] args = {Integer.valueOf(LongUtils.toInt(color) & 16777215)};
    String format = String.format("%06X", Arrays.copyOf(args, args.length));
    sb.append(format);
    return sb.toString();
  }
}
