// Stand-in for the app's backend server, which can't be had (see StandInServer).
// Wire data formats: delta-coded location arrays, invite codes, route polylines.
package com.briroto.server;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

final class Codec {
    private Codec() {}

    /** Marks a location field without value (same marker as the client). */
    static final long NONE = 268435455L;
    static final int FIELDS = 8; // time, lat*1e6, lng*1e6, speed*100, bearing, altitude, h_acc, v_acc

    /**
     * Decodes an uploaded location body the way the client's encoder wrote it: every value is
     * the difference from the same field of the previous point; a null or omitted field has no
     * value, and the next value of such a field is absolute.
     */
    static List<long[]> decodeLocations(Object body) {
        List<long[]> out = new ArrayList<>();
        List<Object> points = Json.list(body);
        if (points == null) return out;
        long[] base = new long[FIELDS];
        for (Object p : points) {
            List<Object> f = Json.list(p);
            if (f == null) continue;
            long[] cur = new long[FIELDS];
            for (int j = 0; j < FIELDS; j++) {
                Object v = j < f.size() ? f.get(j) : null;
                if (v == null) cur[j] = NONE;
                else cur[j] = (base[j] == NONE ? 0 : base[j]) + Json.num(v, 0);
            }
            base = cur;
            out.add(cur);
        }
        return out;
    }

    /**
     * Encodes absolute points for a viewer the way the client's decoder reads them: the running
     * sum of a field restarts at 0 after an explicit null or a trailing field that is left out.
     * The difference chain starts afresh in every response.
     */
    static List<Object> encodeLocations(List<long[]> points) {
        List<Object> out = new ArrayList<>();
        long[] prev = new long[FIELDS];
        for (long[] cur : points) {
            int emax = FIELDS - 1;
            while (emax > 0 && cur[emax] == NONE) emax--;
            List<Object> f = new ArrayList<>();
            for (int j = 0; j <= emax; j++) {
                if (cur[j] == NONE) {
                    f.add(null);
                    prev[j] = 0;
                } else {
                    f.add(cur[j] - prev[j]);
                    prev[j] = cur[j];
                }
            }
            for (int j = emax + 1; j < FIELDS; j++) prev[j] = 0;
            out.add(f);
        }
        return out;
    }

    // ---- Invite codes: RFC 4648 base-32 text of a long whose low 2 bits are the aspect
    // (1 share/group invite, 2 request invite, 3 card invite).
    private static final String B32 = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567";
    private static final SecureRandom RND = new SecureRandom();

    static String newCode(int aspect) {
        long serial = 1L + (RND.nextLong() & ((1L << 40) - 1));
        return toBase32((serial << 2) | (aspect & 3));
    }

    static String toBase32(long v) {
        StringBuilder b = new StringBuilder();
        do {
            b.append(B32.charAt((int) (v & 31)));
            v >>>= 5;
        } while (v != 0);
        return b.reverse().toString();
    }

    /** Cleans a code or link the way the client does; null if it is not a code. */
    static String cleanCode(String code) {
        if (code == null) return null;
        String c = code.trim();
        int q = c.indexOf('?');
        if (q >= 0) c = c.substring(0, q);
        q = c.indexOf('#');
        if (q >= 0) c = c.substring(0, q);
        c = c.substring(c.lastIndexOf('/') + 1).toUpperCase();
        if (c.isEmpty() || c.length() > 12) return null;
        for (char ch : c.toCharArray()) if (B32.indexOf(ch) < 0) return null;
        return c;
    }

    static long codeToLong(String code) {
        String c = cleanCode(code);
        if (c == null) return 0;
        long v = 0;
        for (char ch : c.toCharArray()) v = (v << 5) | B32.indexOf(ch);
        return v;
    }

    static int aspect(String code) { return (int) (codeToLong(code) & 3); }

    /** Route polyline: "dlat,dlng" pairs in millionths of a degree, each the difference from the previous pair. */
    static String encodeTrack(double[][] latLng) {
        StringBuilder b = new StringBuilder();
        long lastLat = 0, lastLng = 0;
        for (double[] p : latLng) {
            long lat = (long) (p[0] * 1e6), lng = (long) (p[1] * 1e6);
            if (b.length() > 0) b.append(' ');
            b.append(lat - lastLat).append(',').append(lng - lastLng);
            lastLat = lat;
            lastLng = lng;
        }
        return b.toString();
    }

    /** Great-circle distance in metres. */
    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double r1 = Math.toRadians(lat1), r2 = Math.toRadians(lat2);
        double dl = Math.toRadians(lat2 - lat1), dn = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dl / 2) * Math.sin(dl / 2) + Math.cos(r1) * Math.cos(r2) * Math.sin(dn / 2) * Math.sin(dn / 2);
        return 6371000.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
