// Stand-in for the app's backend server, which can't be had (see StandInServer).
// In-memory state of the stand-in: users, tickets, invites, groups, cards. Callers hold the lock
// (Api synchronizes on the State object).
package com.briroto.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class State {
    final Map<String, User> users = new HashMap<>();
    final Map<String, User> tokens = new HashMap<>();
    final Map<String, Ticket> tickets = new HashMap<>();
    final Map<String, Invite> invites = new HashMap<>();   // by code
    final Map<String, Group> groups = new LinkedHashMap<>(); // by id
    final Map<String, Card> cards = new LinkedHashMap<>();
    final Map<String, CardInvite> cardInvites = new HashMap<>(); // by code
    final Map<String, String> pendingCodes = new HashMap<>();  // "type:address" -> verification code
    final Map<String, User> linked = new HashMap<>();        // "type:address" -> user
    final Map<String, Long> pairingPins = new HashMap<>();   // account-linking pin -> expiry time
    final Map<String, String> pairedPins = new HashMap<>();  // claimed pin -> user id
    final Map<Long, Map<String, Object>> premiumInvites = new LinkedHashMap<>(); // bought premium shares by id
    private long ids = 1000;
    private long seq = 0;

    String newId() { return Long.toString(++ids); }

    /** Global change counter; invite views use it as their "next" cursor. */
    long nextSeq() { return ++seq; }

    long seq() { return seq; }

    static final class User {
        String id, password, name = "", avatarUrl;
        byte[] avatar;
        int avatarVersion;
        long created;
        Map<String, Object> consent;
        Object favorites;
        long favoritesVersion;
        final Map<String, Map<String, Object>> linkedAccounts = new LinkedHashMap<>(); // type -> account
        final Map<String, Map<String, Object>> pois = new LinkedHashMap<>();
        final Set<String> groups = new LinkedHashSet<>();
        final Set<String> pushTokens = new LinkedHashSet<>(); // registered devices' Firebase tokens
        final Map<String, Object> routes = new LinkedHashMap<>(); // predefined route name -> its GeoJSON
    }

    /** One property row {t,pid,n,v} with the change number it was stored at. */
    static final class Row {
        final long seq;
        final Map<String, Object> row;
        Row(long seq, Map<String, Object> row) { this.seq = seq; this.row = row; }
    }

    static final class Point {
        final long seq;
        final long[] f;
        Point(long seq, long[] f) { this.seq = seq; this.f = f; }
    }

    static final class Ticket {
        String id;
        User owner;
        long start, end;
        final List<Row> rows = new ArrayList<>();
        final List<Point> points = new ArrayList<>();
        final List<Invite> invites = new ArrayList<>();
        boolean deleted;
        boolean active(long now) { return !deleted && now < end; }
    }

    static final class Invite {
        String code, type = "link", subtype, name, address, status, text, url, reference, visible;
        int aspect;
        long created, lastView, seq;
        User owner;
        Ticket ticket;     // share invites
        Group group;       // private-group invites
        Object request;    // request spec: of a request invite, or the "reply" of a share invite
        boolean deleted;
        final Map<String, Long> viewers = new HashMap<>(); // viewer id -> last view time
    }

    static final class Group {
        String id, name;
        boolean isPublic;
        User owner;
        final Map<String, String> members = new LinkedHashMap<>(); // user id -> invite code ("" = none yet)
        final List<Map<String, Object>> events = new ArrayList<>();
        Map<String, Object> tag; // a bought (premium) tag's record as tags/self lists it; null otherwise
        String password; // a bought tag's password (tags/{id}/password); null: none
    }

    static final class Card {
        String id, typeId, name;
        long created, modified;
        Object metadata = new LinkedHashMap<>();
        long etag = 1;
        final Map<String, Map<String, Object>> members = new LinkedHashMap<>(); // member id -> member
        final Map<String, CardInvite> invites = new LinkedHashMap<>();
        final Map<String, Map<String, Object>> objects = new LinkedHashMap<>();
        final List<Map<String, Object>> activity = new ArrayList<>();
    }

    static final class CardInvite {
        String id, code, url, type, name, address, status;
        long created;
        Card card;
        User inviter;
    }
}
