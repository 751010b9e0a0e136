// Stand-in for the app's backend server, which can't be had (see StandInServer).
// The API handlers: one relative URL (as inside a /v2/batch entry, or a single call) in, one
// endpoint envelope {result, response, meta} out. Every answer is computed from the state.
package com.briroto.server;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.briroto.server.Json.map;
import static com.briroto.server.Json.num;
import static com.briroto.server.Json.obj;
import static com.briroto.server.Json.str;

final class Api {
    static final long TOKEN_LIFETIME_S = 7 * 24 * 3600;
    static final long PAIRING_LIFETIME_MS = 10 * 60 * 1000;
    static final long MAX_TICKET_MS = 7L * 24 * 3600 * 1000;
    static final String CONFIG_LABEL = "1";
    private static final String[] INVITE_TYPES = {"unknown", "account", "email", "sms", "twitter", "facebook", "link", "group", "share", "clipboard", "evernote", "app"};
    private static final SecureRandom RND = new SecureRandom();

    final State st = new State();
    final Push push = new Push();

    /** One call: method, path relative to /v2/ (or /), query, parsed JSON body, caller, host:port. */
    static final class Req {
        String method = "GET", path = "", host;
        Map<String, String> q = new HashMap<>();
        Object body;
        byte[] raw;
        State.User user;
        String[] s;
        String q(String k) { return q.get(k); }
        boolean flag(String k) { return "true".equals(q.get(k)); }
    }

    static Req parse(String method, String url, Object body, String host) {
        Req r = new Req();
        r.method = method == null ? "GET" : method.toUpperCase();
        r.body = body;
        r.host = host;
        int qi = url.indexOf('?');
        String path = qi < 0 ? url : url.substring(0, qi);
        if (qi >= 0) {
            for (String kv : url.substring(qi + 1).split("&")) {
                if (kv.isEmpty()) continue;
                int e = kv.indexOf('=');
                r.q.put(dec(e < 0 ? kv : kv.substring(0, e)), e < 0 ? "" : dec(kv.substring(e + 1)));
            }
        }
        while (path.startsWith("/")) path = path.substring(1);
        if (path.startsWith("v2/")) path = path.substring(3);
        while (path.endsWith("/")) path = path.substring(0, path.length() - 1);
        r.path = path;
        String[] s = path.split("/");
        for (int k = 0; k < s.length; k++) s[k] = dec(s[k]);
        r.s = s;
        return r;
    }

    private static String dec(String x) { return URLDecoder.decode(x, StandardCharsets.UTF_8); }

    static Map<String, Object> ok(Object response) {
        return obj("result", "ok", "response", response == null ? new LinkedHashMap<>() : response, "meta", obj("time", System.currentTimeMillis()));
    }

    static Map<String, Object> fail(String error) {
        return obj("result", "failure", "meta", obj("time", System.currentTimeMillis(), "error", error));
    }

    State.User userForToken(String token) {
        synchronized (st) { return token == null ? null : st.tokens.get(token); }
    }

    /** Serves one call; the caller has resolved r.user from the token (null if none). */
    Map<String, Object> handle(Req r) {
        synchronized (st) {
            try {
                String[] s = r.s;
                if (s[0].equals("account")) return account(r);
                if (s[0].equals("ping")) return ok(obj("status", "ok"));
                if (r.user == null) return fail("oauth_token");
                switch (s[0]) {
                    case "config": return ok(config(r));
                    case "users": return users(r);
                    case "tickets": return tickets(r);
                    case "invites": return invites(r);
                    case "groups": return groups(r);
                    case "cards": return cards(r);
                    case "tags": return tags(r);
                    case "premium": if (s.length >= 3 && s[1].equals("invites")) return premiumInvites(r); break;
                    case "maps": if (s.length == 2 && s[1].equals("route")) return route(r); break;
                    case "places": if (s.length == 2 && s[1].equals("autocomplete")) return places(r); break;
                    default: break;
                }
                return fail("not_supported");
            } catch (RuntimeException e) {
                return obj("result", "failure", "meta", obj("time", System.currentTimeMillis(), "error", "invalid_argument", "error_detail", String.valueOf(e)));
            }
        }
    }

    // ------------------------------------------------------------------ account/*
    private Map<String, Object> account(Req r) {
        String op = r.s.length > 1 ? r.s[1] : "";
        if (op.equals("pairing")) return pairing(r);
        if (r.s.length != 2) return fail("not_supported");
        if (isEmpty(r.q("api_key"))) return fail("access_denied");
        if (op.equals("login")) {
            State.User u = st.users.get(r.q("id"));
            if (u == null || !u.password.equals(r.q("password"))) return fail("access_denied");
            String token = hex(24);
            st.tokens.put(token, u);
            return ok(obj("access_token", token, "expires_in", TOKEN_LIFETIME_S, "config", CONFIG_LABEL));
        }
        Map<String, Object> profile = map(r.body);
        String type = r.q("type") != null ? r.q("type") : (profile == null ? null : str(profile.get("type")));
        String address = profile == null ? null : str(profile.get("address"));
        if (op.equals("confirm")) {
            if (!verifiable(type) || isEmpty(address)) return fail("invalid_argument");
            sendCode(type, address);
            return ok(null);
        }
        if (op.equals("create")) {
            State.User u;
            if (type == null) {
                u = newUser();
            } else {
                if (!verifiable(type)) return fail("link_failed");
                String err = checkCode(type, address, profile == null ? r.q("code") : str(profile.get("code")));
                if (err != null) return fail(err);
                u = linkedUser(type, address);
                if (u == null) {
                    u = newUser();
                    link(u, type, address);
                }
            }
            return ok(obj("id", u.id, "password", u.password));
        }
        return fail("not_supported");
    }

    /**
     * Account linking: a device asks for a pin (account/pairing), a signed-in user claims it
     * (account/pairing/{pin}/confirm); a pin is good once, for PAIRING_LIFETIME_MS.
     */
    private Map<String, Object> pairing(Req r) {
        if (r.s.length == 2) {
            String pin;
            do pin = String.format("%06d", RND.nextInt(1000000)); while (st.pairingPins.containsKey(pin));
            long expires = System.currentTimeMillis() + PAIRING_LIFETIME_MS;
            st.pairingPins.put(pin, expires);
            return ok(obj("code", pin, "expires", expires));
        }
        if (r.s.length != 4 || !r.s[3].equals("confirm")) return fail("not_supported");
        if (r.user == null) return fail("oauth_token");
        Long expires = st.pairingPins.remove(r.s[2]);
        if (expires == null || expires < System.currentTimeMillis()) return fail("invalid_argument");
        st.pairedPins.put(r.s[2], r.user.id);
        return ok(null);
    }

    private State.User newUser() {
        State.User u = new State.User();
        u.id = st.newId();
        u.password = hex(12);
        u.created = System.currentTimeMillis();
        st.users.put(u.id, u);
        return u;
    }

    private static boolean verifiable(String type) { return "email".equals(type) || "phone".equals(type); }

    /** Makes a verification code and prints it: the stand-in for the e-mail or text message. */
    private void sendCode(String type, String address) {
        String code = String.format("%06d", RND.nextInt(1000000));
        st.pendingCodes.put(type + ":" + address, code);
        System.out.println("[server stand-in] verification code for " + type + " " + address + ": " + code);
        System.out.flush();
    }

    private String checkCode(String type, String address, String code) {
        String want = st.pendingCodes.get(type + ":" + address);
        if (want == null || !want.equals(code)) return "link_failed"; // the code screens read this as a wrong code
        st.pendingCodes.remove(type + ":" + address);
        return null;
    }

    /** The user an address is linked to, kept plainly or only hashed (a real server matches the hash). */
    private State.User linkedUser(String type, String address) {
        State.User u = st.linked.get(type + ":" + address);
        return u != null || address == null ? u : st.linked.get(type + ":" + hash(address));
    }

    private Map<String, Object> link(State.User u, String type, String address) {
        Map<String, Object> acc = obj("type", type, "id", address, "username", address, "displayname", address, "status", "ok", "auth_enabled", true);
        u.linkedAccounts.put(type, acc);
        st.linked.put(type + ":" + address, u);
        return acc;
    }

    /**
     * The server keeps a linked address only hashed, as one linked on an old version: the account's
     * id is the address's hash and it shows masked (a****@example.com) until the user enters it again
     * (refresh_address); the user's devices are told to sync their linked accounts. False if unlinked.
     */
    boolean keepHashed(String type, String address) {
        synchronized (st) {
            State.User u = st.linked.remove(type + ":" + address);
            if (u == null) return false;
            String masked = address.replaceAll("(?<=^.)[^@]*", "****");
            Map<String, Object> acc = link(u, type, hash(address));
            acc.put("username", masked);
            acc.put("displayname", masked);
            push.send(u, obj("type", "n_refresh", "flags", "linked_accounts"));
            return true;
        }
    }

    // ------------------------------------------------------------------ config
    private Map<String, Object> config(Req r) {
        return obj("config", CONFIG_LABEL, "max_ticket_duration", MAX_TICKET_MS, "max_name_length", 64,
                "invite_urls", List.of(r.host, "briroto.com"), "cards", true);
    }

    // ------------------------------------------------------------------ users/*
    private Map<String, Object> users(Req r) {
        String[] s = r.s;
        State.User u = r.user;
        if (s.length < 2) return fail("not_supported");
        boolean self = s[1].equals("self") || s[1].equals(u.id);
        if (s.length >= 3 && s[2].equals("pois")) return self ? pois(r) : fail("invalid_access");
        if (!self) {
            State.User other = st.users.get(s[1]);
            if (other == null) return fail("invalid_argument");
            if (s.length == 2) return ok(userJson(other));
            if (s.length == 3 && s[2].equals("post_message")) return ok(null); // no push channel to carry it
            return fail("not_supported");
        }
        if (s.length == 2) {
            Map<String, Object> j = userJson(u);
            j.put("versions", obj("favorites", u.favoritesVersion));
            return ok(j);
        }
        String op = s[2];
        switch (op) {
            case "update":
                if (r.q("name") != null) {
                    u.name = r.q("name");
                    for (State.Ticket t : ownTickets(u)) if (t.active(now())) addRow(t, "name", u.name);
                }
                return ok(userJson(u));
            case "upload_avatar":
                return uploadAvatar(r);
            case "tickets": {
                List<Object> list = new ArrayList<>();
                long minEnd = num(r.q("min_end_time"), Long.MIN_VALUE);
                for (State.Ticket t : ownTickets(u)) {
                    if ("active".equals(r.q("state")) && !t.active(now())) continue;
                    if (t.end < minEnd) continue;
                    list.add(ticketJson(t, r.flag("properties"), r.flag("invites")));
                }
                return ok(obj("tickets", list));
            }
            case "invites":
                return ok(invitesResponse(r));
            case "create_ticket":
                return createTicket(r);
            case "create_request": {
                State.Invite inv = newInvite(r, 2);
                inv.request = r.body;
                return ok(inviteCreated(inv));
            }
            case "create_group":
                return createGroup(r);
            case "groups":
                return ok(obj("groups", new ArrayList<Object>(u.groups)));
            case "consent":
                if (!r.method.equals("GET") && r.body != null) u.consent = map(r.body);
                // Consent withdrawn ("no"): the server keeps no data of the user, the account is deleted.
                if (u.consent != null && "no".equals(u.consent.get("consent"))) deleteUser(u);
                return ok(u.consent == null ? obj() : u.consent);
            case "favorites":
                if (s.length == 4 && s[3].equals("update")) {
                    u.favorites = r.body;
                    u.favoritesVersion++;
                    return ok(obj("version", u.favoritesVersion));
                }
                return ok(obj("version", u.favoritesVersion, "data", u.favorites == null ? new ArrayList<>() : u.favorites));
            case "linked_accounts":
                return linkedAccounts(r);
            case "register_device":
                if (!isEmpty(r.q("auth_id"))) u.pushTokens.add(r.q("auth_id"));
                return ok(null);
            case "unregister_device":
                u.pushTokens.clear();
                return ok(null);
            case "echo":
                return ok(obj("data", r.q("data")));
            default:
                return fail("not_supported");
        }
    }

    private void deleteUser(State.User u) {
        st.users.remove(u.id);
        st.tokens.values().removeIf(t -> t == u);
        st.linked.values().removeIf(t -> t == u);
    }

    private Map<String, Object> linkedAccounts(Req r) {
        State.User u = r.user;
        if (r.s.length == 3) return ok(obj("items", new ArrayList<Object>(u.linkedAccounts.values())));
        if (r.s.length != 5) return fail("not_supported");
        String type = r.s[3], op = r.s[4];
        Map<String, Object> profile = map(r.body);
        String address = profile == null ? null : str(profile.get("address"));
        switch (op) {
            case "confirm":
                if (!verifiable(type) || isEmpty(address)) return fail("invalid_argument");
                sendCode(type, address);
                return ok(null);
            case "link": {
                if (!verifiable(type)) return fail("link_failed");
                State.User other = linkedUser(type, address);
                if (other != null && other != u && !r.flag("force")) return fail("existing_link");
                String err = checkCode(type, address, profile == null ? null : str(profile.get("code")));
                if (err != null) return fail(err);
                if (other != null && other != u) st.linked.remove(type + ":" + other.linkedAccounts.remove(type).get("id"));
                return ok(obj("account", link(u, type, address)));
            }
            case "unlink": {
                Map<String, Object> acc = u.linkedAccounts.remove(type);
                if (acc == null) return fail("not_linked");
                st.linked.remove(type + ":" + acc.get("id"));
                return ok(null);
            }
            case "refresh":
                return u.linkedAccounts.containsKey(type) ? ok(null) : fail("not_linked");
            case "refresh_address": {
                // The user re-enters a linked address shown hashed; the right one is shown plainly again.
                Map<String, Object> acc = u.linkedAccounts.get(type);
                if (acc == null) return fail("not_linked");
                String id = str(acc.get("id"));
                if (isEmpty(address) || !address.equalsIgnoreCase(id) && !hash(address).equals(id)) return fail("link_mismatch");
                st.linked.remove(type + ":" + id);
                link(u, type, address);
                return ok(null);
            }
            default:
                return fail("not_supported");
        }
    }

    private Map<String, Object> uploadAvatar(Req r) {
        if (r.raw == null || r.raw.length == 0) return fail("invalid_argument");
        State.User u = r.user;
        u.avatar = r.raw;
        u.avatarVersion++;
        u.avatarUrl = "https://" + r.host + "/v2/avatars/" + u.id + ".jpg?v=" + u.avatarVersion;
        for (State.Ticket t : ownTickets(u)) if (t.active(now())) addRow(t, "avatar", u.avatarUrl);
        return ok(obj("type", "user", "avatar", u.avatarUrl));
    }

    byte[] avatar(String userId) {
        synchronized (st) {
            State.User u = st.users.get(userId);
            return u == null ? null : u.avatar;
        }
    }

    private static Map<String, Object> userJson(State.User u) {
        return obj("id", u.id, "name", u.name, "avatar", u.avatarUrl, "account_created", u.created);
    }

    // ------------------------------------------------------------------ tickets
    private List<State.Ticket> ownTickets(State.User u) {
        List<State.Ticket> l = new ArrayList<>();
        for (State.Ticket t : st.tickets.values()) if (t.owner == u && !t.deleted) l.add(t);
        l.sort((a, b) -> Long.compare(a.start, b.start));
        return l;
    }

    private void addRow(State.Ticket t, String name, Object value) {
        Map<String, Object> row = obj("t", now(), "pid", 0L, "n", name);
        row.put("v", value); // a null value is a cleared property and stays in the row
        t.rows.add(new State.Row(st.nextSeq(), row));
    }

    private Map<String, Object> createTicket(Req r) {
        long dur = Math.max(1, Math.min(MAX_TICKET_MS, num(r.q("duration"), 3600000)));
        State.Ticket t = new State.Ticket();
        t.id = st.newId();
        t.owner = r.user;
        t.start = now();
        t.end = t.start + dur;
        addRow(t, "owner", t.owner.id);
        addRow(t, "name", t.owner.name);
        if (t.owner.avatarUrl != null) addRow(t, "avatar", t.owner.avatarUrl);
        addRow(t, "start_time", t.start);
        addRow(t, "end_time", t.end);
        st.tickets.put(t.id, t);
        return ok(ticketJson(t, true, true));
    }

    private Map<String, Object> tickets(Req r) {
        String[] s = r.s;
        State.User u = r.user;
        if (s.length == 2 && s[1].equals("append_location")) {
            List<long[]> points = Codec.decodeLocations(r.body);
            for (State.Ticket t : targets(r)) for (long[] p : points) t.points.add(new State.Point(st.nextSeq(), p));
            return ok(invitesResponse(r));
        }
        if (s.length == 2 && s[1].equals("append_data")) {
            List<Object> rows = Json.list(r.body);
            if (rows == null) return fail("invalid_argument");
            for (State.Ticket t : targets(r)) {
                for (Object o : rows) {
                    Map<String, Object> row = map(o);
                    if (row == null || row.get("n") == null) continue;
                    Map<String, Object> copy = obj("t", num(row.get("t"), now()), "pid", num(row.get("pid"), 0), "n", str(row.get("n")));
                    copy.put("v", row.get("v"));
                    t.rows.add(new State.Row(st.nextSeq(), copy));
                }
            }
            return ok(null);
        }
        if (s.length == 2 && s[1].equals("append_diagnostics")) return ok(null);
        State.Ticket t = s.length >= 2 ? st.tickets.get(s[1]) : null;
        if (t == null || t.deleted || t.owner != u) return fail(s.length >= 2 && s[1].equals("0") ? "invalid_argument" : "invalid_object");
        if (s.length == 2) return ok(ticketJson(t, r.flag("properties"), r.flag("invites")));
        if (s.length != 3) return fail("not_supported");
        switch (s[2]) {
            case "create_invite": {
                if (!t.active(now())) return fail("incorrect_state");
                State.Invite inv = newInvite(r, 1);
                inv.ticket = t;
                if (map(r.body) != null) inv.request = r.body; // the share asks for a reply
                if ("group".equals(inv.type)) {
                    // A tag's password follows its name in braces ("name{password}"); a tag that has one takes others' shares only with it.
                    int brace = inv.address == null || !inv.address.endsWith("}") ? -1 : inv.address.lastIndexOf('{');
                    String password = brace < 0 ? null : inv.address.substring(brace + 1, inv.address.length() - 1);
                    if (brace >= 0) inv.address = inv.address.substring(0, brace);
                    State.Group tagged = groupForAddress(inv.address);
                    if (tagged != null && tagged.password != null && tagged.owner != u && !tagged.password.equals(password)) {
                        inv.deleted = true;
                        return fail("error_ts0f");
                    }
                    State.Group g = shareIntoGroup(inv.address, u, inv.code);
                    if (g == null) { inv.deleted = true; return fail("invalid_argument"); }
                }
                t.invites.add(inv);
                return ok(inviteCreated(inv));
            }
            case "expire":
                if (!t.active(now())) return fail("incorrect_state");
                t.end = now();
                addRow(t, "end_time", t.end);
                leaveGroups(t);
                return ok(obj("end_time", t.end));
            case "update": {
                if (!t.active(now())) return fail("incorrect_state");
                long dur = Math.max(0, Math.min(MAX_TICKET_MS, num(r.q("duration"), 3600000)));
                t.end = now() + dur;
                addRow(t, "end_time", t.end);
                if (dur == 0) leaveGroups(t); // duration 0 ends the share now, as expire does
                return ok(obj("start_time", t.start, "end_time", t.end));
            }
            case "delete":
                t.deleted = true;
                leaveGroups(t);
                return ok(null);
            case "set_visibility":
                addRow(t, "visibility", r.q("location"));
                return ok(null);
            case "set_ownership": // handed to a partner provider (in-flight Wi-Fi): {"provider":..,"data":..}
                if (!t.active(now()) || map(r.body) == null) return fail("incorrect_state");
                addRow(t, "provider", map(r.body).get("provider"));
                return ok(ticketJson(t, r.flag("properties"), r.flag("invites")));
            default:
                return fail("not_supported");
        }
    }

    /** Tickets named by ids=, else every active ticket of the caller. */
    private List<State.Ticket> targets(Req r) {
        List<State.Ticket> l = new ArrayList<>();
        if (!isEmpty(r.q("ids"))) {
            for (String id : r.q("ids").split(",")) {
                State.Ticket t = st.tickets.get(id.trim());
                if (t != null && t.owner == r.user && !t.deleted) l.add(t);
            }
        } else {
            for (State.Ticket t : ownTickets(r.user)) if (t.active(now())) l.add(t);
        }
        return l;
    }

    private Map<String, Object> ticketJson(State.Ticket t, boolean properties, boolean invites) {
        Map<String, Object> j = obj("id", t.id, "sibling", false, "start_time", t.start, "end_time", t.end);
        if (properties) j.put("properties", latestRows(t));
        if (invites) {
            List<Object> items = new ArrayList<>();
            for (State.Invite inv : t.invites) if (!inv.deleted) items.add(ownInviteJson(inv));
            j.put("invites", obj("items", items));
        }
        return j;
    }

    private static List<Object> latestRows(State.Ticket t) {
        Map<String, Map<String, Object>> last = new LinkedHashMap<>();
        for (State.Row row : t.rows) {
            String key = row.row.get("pid") + ":" + row.row.get("n");
            last.remove(key);
            last.put(key, row.row);
        }
        List<Object> l = new ArrayList<>();
        for (Map<String, Object> row : last.values()) if (row.get("v") != null) l.add(row);
        return l;
    }

    private Map<String, Object> ownInviteJson(State.Invite inv) {
        Map<String, Object> j = obj("id", inv.code, "url", inv.url, "text", inv.text, "status", inv.status, "created", inv.created,
                "last_view", inv.lastView, "viewers", (long) inv.viewers.size(), "viewing", viewing(inv));
        if (inv.visible != null) j.put("visible", inv.visible);
        if (inv.reference != null) j.put("reference", inv.reference);
        j.put("recipient", obj("type", inv.type, "subtype", inv.subtype, "name", inv.name, "address", inv.address));
        if (inv.request != null && inv.ticket != null) j.put("reply", inv.request);
        return j;
    }

    private long viewing(State.Invite inv) {
        long n = 0;
        for (long seen : inv.viewers.values()) if (now() - seen < 5 * 60 * 1000) n++;
        return n;
    }

    /** users/self/invites and tickets/append_location: the caller's invites with view counters. */
    private Map<String, Object> invitesResponse(Req r) {
        long since = num(r.q("since"), 0);
        boolean expired = r.flag("expired");
        List<Object> list = new ArrayList<>();
        boolean watched = false;
        for (State.Ticket t : ownTickets(r.user)) {
            if (!t.active(now()) && !(expired && t.end >= since)) continue;
            for (State.Invite inv : t.invites) {
                if (inv.deleted) continue;
                long viewing = viewing(inv);
                watched |= viewing > 0 && t.active(now());
                list.add(obj("id", inv.code, "ticket_id", t.id, "status", inv.status, "viewers", (long) inv.viewers.size(), "viewing", viewing, "last_view", inv.lastView));
            }
        }
        return obj("last_refresh", now(), "post_rate", watched ? 15000L : 60000L, "refresh_history", false, "invites", list);
    }

    // ------------------------------------------------------------------ invites
    private State.Invite newInvite(Req r, int aspect) {
        State.Invite inv = new State.Invite();
        do { inv.code = Codec.newCode(aspect); } while (st.invites.containsKey(inv.code) || st.cardInvites.containsKey(inv.code));
        inv.aspect = aspect;
        inv.owner = r.user;
        String type = r.q("type");
        if (type != null && type.matches("\\d+")) type = INVITE_TYPES[Integer.parseInt(type) < INVITE_TYPES.length ? Integer.parseInt(type) : 0];
        if (type != null) inv.type = type;
        inv.subtype = r.q("subtype");
        inv.address = r.q("address");
        inv.name = r.q("name");
        inv.reference = r.q("reference");
        inv.visible = r.q("visible");
        inv.status = "server".equals(r.q("send")) ? "sent" : "client";
        inv.created = now();
        inv.url = "https://" + r.host + "/" + inv.code;
        String who = isEmpty(r.user.name) ? "Someone" : r.user.name;
        inv.text = !isEmpty(r.q("text")) ? r.q("text") + " " + inv.url
                : who + (aspect == 2 ? " asks where you are: " : " shares a location with you: ") + inv.url;
        inv.seq = st.nextSeq();
        st.invites.put(inv.code, inv);
        if ("account".equals(inv.type)) push.send(st.users.get(inv.address), obj("type", "n_invite", "code", inv.code));
        return inv;
    }

    private static Map<String, Object> inviteCreated(State.Invite inv) {
        return obj("id", inv.code, "url", inv.url, "text", inv.text, "status", inv.status, "created", inv.created);
    }

    private Map<String, Object> invites(Req r) {
        String[] s = r.s;
        if (s.length < 2) return fail("not_supported");
        State.Invite inv = st.invites.get(Codec.cleanCode(s[1]));
        if (inv == null || inv.deleted || (inv.ticket != null && inv.ticket.deleted)) return fail("invite_code");
        if (s.length == 3 && (s[2].equals("update") || s[2].equals("delete"))) {
            if (inv.owner != r.user) return fail("access_denied");
            if (s[2].equals("delete")) inv.deleted = true;
            else if (r.q("status") != null) inv.status = r.q("status");
            inv.seq = st.nextSeq();
            return ok(null);
        }
        boolean preview = s.length == 3 && s[2].equals("properties");
        if (s.length != 2 && !preview) return fail("not_supported");
        State.User owner = inv.owner;
        if (inv.ticket != null) return ok(ticketInviteView(r, inv, preview));
        if (inv.group != null) {
            return ok(obj("type", "group_invite", "group", inv.group.id, "owner", obj("id", owner.id, "name", owner.name, "avatar", owner.avatarUrl)));
        }
        // The requester opening its own request link sees the share that answered it (there is no
        // push to deliver the reply): the latest share invite carrying this code as reference.
        State.Invite reply = r.user == owner ? replyTo(inv) : null;
        if (reply != null) return ok(ticketInviteView(r, reply, preview));
        Map<String, Object> spec = map(inv.request) == null ? obj() : map(inv.request);
        Map<String, Object> req = obj("duration", spec.get("duration"), "end_time", spec.get("end_time"), "message", spec.get("message"));
        if (map(spec.get("destination")) != null) req.put("destination", spec.get("destination"));
        req.put("recipient", obj("type", "account", "name", owner.name, "address", owner.id));
        Map<String, Object> resp = obj("type", "ticket_request", "owner", owner.id);
        if (inv.reference != null) resp.put("reference", inv.reference);
        resp.put("user", obj("id", owner.id, "name", owner.name, "avatar", owner.avatarUrl));
        resp.put("request", req);
        return ok(resp);
    }

    private State.Invite replyTo(State.Invite request) {
        State.Invite best = null;
        for (State.Invite i : st.invites.values()) {
            if (i.ticket == null || i.deleted || i.ticket.deleted || !request.code.equals(i.reference)) continue;
            if (best == null || i.seq > best.seq) best = i;
        }
        return best;
    }

    /** A share seen by a viewer: a snapshot without next=, else the changes after that cursor. */
    private Map<String, Object> ticketInviteView(Req r, State.Invite inv, boolean preview) {
        State.Ticket t = inv.ticket;
        long next = num(r.q("next"), 0);
        boolean snapshot = next <= 0;
        Map<String, Object> resp = obj("type", "ticket_invite", "next", st.seq());
        if (inv.reference != null) resp.put("reference", inv.reference);
        if (snapshot) {
            resp.put("properties", latestRows(t));
        } else {
            List<Object> rows = new ArrayList<>();
            for (State.Row row : t.rows) if (row.seq > next) rows.add(row.row);
            resp.put("data", rows);
        }
        long limit = num(r.q("limit"), -1);
        if (!preview && limit != 0) {
            List<long[]> pts = new ArrayList<>();
            for (State.Point p : t.points) if (snapshot || p.seq > next) pts.add(p.f);
            if (limit > 0 && pts.size() > limit) pts = pts.subList(pts.size() - (int) limit, pts.size());
            resp.put("location", Codec.encodeLocations(pts));
        }
        List<Object> recipients = new ArrayList<>();
        for (State.Invite i : t.invites) {
            if (!snapshot && i.seq <= next) continue;
            if (i.deleted) { if (!snapshot) recipients.add(obj("id", Codec.codeToLong(i.code))); continue; }
            recipients.add(obj("id", Codec.codeToLong(i.code), "type", i.type, "subtype", i.subtype, "name", i.name, "address", i.address));
        }
        resp.put("recipients", recipients);
        if (inv.request != null) resp.put("reply", inv.request);
        if (r.user != inv.owner && !preview) {
            inv.lastView = now();
            inv.viewers.put(r.user.id, inv.lastView);
        }
        return resp;
    }

    // ------------------------------------------------------------------ groups
    State.Group findGroup(String key) {
        if (key == null) return null;
        State.Group g = st.groups.get(key);
        if (g != null) return g;
        String k = key.startsWith("!") ? key.substring(1) : key;
        for (State.Group x : st.groups.values()) {
            String n = x.name == null ? "" : (x.name.startsWith("!") ? x.name.substring(1) : x.name);
            if (n.equalsIgnoreCase(k) && (x.isPublic || !key.startsWith("!"))) return x;
        }
        return null;
    }

    private State.Group newGroup(String id, String name, boolean isPublic, State.User owner) {
        State.Group g = new State.Group();
        g.id = id;
        g.name = name;
        g.isPublic = isPublic;
        g.owner = owner;
        st.groups.put(g.id, g);
        return g;
    }

    private void groupEvent(State.Group g, String type, String member, String invite) {
        Map<String, Object> e = obj("type", type, "member", member);
        if (!isEmpty(invite)) e.put("invite", invite);
        g.events.add(e);
    }

    /** A share invite of type group: joins a public "!name" group (made on first use) or sets the member's invite. */
    private State.Group shareIntoGroup(String address, State.User u, String code) {
        State.Group g = groupForAddress(address);
        if (g == null && address != null && !bareName(address).isEmpty()) g = newGroup("!" + bareName(address), "!" + bareName(address), true, u);
        if (g == null || (!g.isPublic && !g.members.containsKey(u.id))) return null;
        String old = g.members.put(u.id, code);
        groupEvent(g, old == null ? "join" : "swap", u.id, code);
        u.groups.add(g.id);
        return g;
    }

    /**
     * The group a share invite of type group names: a private group's id, else the public group of
     * that name; the client sends the name without its '!' (or '#').
     */
    private State.Group groupForAddress(String address) {
        if (address == null) return null;
        State.Group g = st.groups.get(address);
        if (g != null || address.matches("\\d+")) return g;
        return findGroup("!" + bareName(address));
    }

    private static String bareName(String address) {
        return address.startsWith("!") || address.startsWith("#") ? address.substring(1) : address;
    }

    private void leaveGroups(State.Ticket t) {
        for (State.Invite inv : t.invites) {
            if (!"group".equals(inv.type)) continue;
            State.Group g = groupForAddress(inv.address);
            if (g != null && g.isPublic && inv.code.equals(g.members.get(t.owner.id))) {
                g.members.remove(t.owner.id);
                t.owner.groups.remove(g.id);
                groupEvent(g, "leave", t.owner.id, inv.code);
            }
        }
    }

    /** A public group's members are its live shares: one whose share has run out has left. */
    private void dropEndedShares(State.Group g) {
        for (Map.Entry<String, String> m : new ArrayList<>(g.members.entrySet())) {
            State.Invite inv = st.invites.get(m.getValue());
            if (inv == null || inv.ticket == null || inv.ticket.active(now())) continue;
            g.members.remove(m.getKey());
            inv.owner.groups.remove(g.id);
            groupEvent(g, "leave", m.getKey(), m.getValue());
        }
    }

    private Map<String, Object> groupJson(State.Group g) {
        List<Object> members = new ArrayList<>();
        for (Map.Entry<String, String> m : g.members.entrySet()) {
            Map<String, Object> j = obj("id", m.getKey());
            if (!isEmpty(m.getValue())) j.put("invite", m.getValue());
            members.add(j);
        }
        // A tag's name goes out without its '!': the client keeps and shows names bare.
        return obj("id", g.id, "name", g.isPublic ? bareName(g.name) : g.name, "events", (long) g.events.size(), "public", g.isPublic, "members", members);
    }

    private Map<String, Object> createGroup(Req r) {
        Map<String, Object> b = map(r.body);
        String name = r.q("name") != null ? r.q("name") : (b == null ? null : str(b.get("name")));
        boolean isPublic = r.flag("public") || b != null; // the current client names its new tag in a body
        if (isPublic) {
            if (isEmpty(name)) return fail("required_argument");
            if (!name.startsWith("!")) name = "!" + name;
            if (findGroup(name) != null) return fail("invalid_argument");
        }
        State.Group g = newGroup(isPublic ? name : st.newId(), name, isPublic, r.user);
        g.members.put(r.user.id, "");
        groupEvent(g, "join", r.user.id, null);
        r.user.groups.add(g.id);
        return ok(obj("id", g.id));
    }

    /**
     * A free tag name is held for its reserver for ten minutes (nothing else holds names here); the
     * answer's expiration is the time left, in ms (the client re-claims shortly before it runs out).
     */
    private Map<String, Object> reserveTag(Req r) {
        Map<String, Object> b = map(r.body);
        String name = b == null ? null : str(b.get("name"));
        if (isEmpty(name)) return fail("required_argument");
        if (findGroup("!" + name) != null) return fail("tag_unavailable");
        return ok(obj("name", name, "expiration", 600000L));
    }

    // ------------------------------------------------------------------ tags/* (bought tags)
    private Map<String, Object> tags(Req r) {
        String[] s = r.s;
        if (s.length == 2 && s[1].equals("reserve")) return reserveTag(r);
        if (s.length == 3 && s[1].equals("reserve") && s[2].equals("confirm")) return confirmTag(r);
        if (s.length == 2 && s[1].equals("self")) return ok(ownedTags(r));
        State.Group g = null;
        for (State.Group x : st.groups.values()) {
            if (x.tag != null && x.owner == r.user && s.length == 3 && s[1].equals(x.tag.get("user_tag_id"))) g = x;
        }
        if (g == null) return fail("invalid_argument");
        Map<String, Object> b = map(r.body) == null ? obj() : map(r.body);
        switch (s[2]) {
            case "route": {
                // a predefined route is the owner's; it is kept as GeoJSON at a location named after it
                String name = str(b.get("name"));
                if (isEmpty(name)) return fail("required_argument");
                if (r.method.equals("DELETE")) return r.user.routes.remove(name) == null ? fail("invalid_argument") : ok(null);
                r.user.routes.put(name, Json.parse(str(b.get("route"))));
                return ok(obj("location", routeLocation(r, name)));
            }
            case "config":
                map(g.tag.get("config")).put("branding", b.get("branding"));
                return ok(obj("config", g.tag.get("config")));
            case "password": { // only its owner gets here; an empty password takes it off
                String password = str(b.get("password"));
                if (password != null && !password.equals(str(b.get("confirm_password")))) return fail("invalid_argument");
                g.password = isEmpty(password) ? null : password;
                g.tag.put("has_password", g.password != null);
                return ok(null);
            }
            case "members": // the tag's members are its live shares, as of its group
                return ok(groupJson(g).get("members"));
            default:
                return fail("not_supported");
        }
    }

    // ------------------------------------------------------------------ premium/invites/{user}[/{id}[/op]]
    /** Premium shares (branded shares bought in the store): one per purchase, owned by its buyer. */
    private Map<String, Object> premiumInvites(Req r) {
        String[] s = r.s;
        if (!s[2].equals(r.user.id)) return fail("access_denied");
        Map<String, Object> b = map(r.body) == null ? obj() : map(r.body);
        if (s.length == 3) {
            List<Object> list = new ArrayList<>();
            for (Map<String, Object> inv : st.premiumInvites.values()) {
                if (r.user.id.equals(inv.get("user_id"))) list.add(inv);
            }
            return ok(list);
        }
        if (s.length == 5 && s[3].equals("purchase") && s[4].equals("confirm")) {
            if (isEmpty(str(b.get("subscription_id"))) || isEmpty(str(b.get("product_id")))) return fail("required_argument");
            long id = Long.parseLong(st.newId());
            long expiration = now() + (str(b.get("product_id")).contains("annual") ? 365L : 31L) * 24 * 3600 * 1000;
            Map<String, Object> inv = obj("id", id, "user_id", r.user.id, "name", b.get("name"), "branding", obj(), "members", new ArrayList<>(),
                    "subscription", obj("expiration_time", expiration, "product_id", b.get("product_id"), "store_type", b.get("store_type"), "subscription_id", b.get("subscription_id")));
            st.premiumInvites.put(id, inv);
            return ok(inv);
        }
        Map<String, Object> inv = st.premiumInvites.get(num(s[3], -1));
        if (inv == null || !r.user.id.equals(inv.get("user_id"))) return fail("invalid_argument");
        if (s.length == 4) return ok(inv);
        switch (s[4]) {
            case "branding": inv.put("branding", b.get("branding") == null ? b : b.get("branding")); return ok(inv);
            case "update": if (!isEmpty(str(b.get("name")))) inv.put("name", b.get("name")); return ok(inv);
            default: return fail("not_supported");
        }
    }

    /** Makes the bought tag (the store's subscription as the client reports it) its buyer's. */
    private Map<String, Object> confirmTag(Req r) {
        Map<String, Object> b = map(r.body);
        String name = b == null ? null : str(b.get("name"));
        if (isEmpty(name) || isEmpty(str(b.get("subscription_id")))) return fail("required_argument");
        if (findGroup("!" + name) != null) return fail("tag_unavailable");
        State.Group g = newGroup("!" + name, "!" + name, true, r.user);
        long expiration = now() + (String.valueOf(b.get("product_id")).contains("yearly") ? 365L : 31L) * 24 * 3600 * 1000;
        Map<String, Object> store = obj("store_type", b.get("store_type"), "subscription_id", b.get("subscription_id"), "product_id", b.get("product_id"));
        if (map(b.get("store_data")) != null) store.putAll(map(b.get("store_data")));
        g.tag = obj("user_tag_id", st.newId(), "name", name, "subscription_expiration_time", expiration, "has_password", false,
                "config", obj("branding", obj()), "store_data", store, "usage_category", b.get("usage_category"));
        return ok(obj("id", g.tag.get("user_tag_id"), "name", name, "expiration", expiration));
    }

    private Map<String, Object> ownedTags(Req r) {
        List<Object> tags = new ArrayList<>();
        for (State.Group g : st.groups.values()) {
            if (g.tag != null && g.owner == r.user) tags.add(g.tag);
        }
        List<Object> routes = new ArrayList<>();
        for (String name : r.user.routes.keySet()) routes.add(routeLocation(r, name));
        return obj("userTags", tags, "config", obj("images", new ArrayList<>(), "routes", routes));
    }

    private static String routeLocation(Req r, String name) {
        return "https://" + r.host + "/v2/routes/" + r.user.id + "/" + URLEncoder.encode(name, StandardCharsets.UTF_8).replace("+", "%20");
    }

    /** The GeoJSON of a user's predefined route (served as is, as a file), or null. */
    String routeJson(String userId, String name) {
        synchronized (st) {
            State.User u = st.users.get(userId);
            return u == null || !u.routes.containsKey(name) ? null : Json.write(u.routes.get(name));
        }
    }

    private Map<String, Object> groups(Req r) {
        String[] s = r.s;
        State.User u = r.user;
        State.Group g = s.length >= 2 ? findGroup(s[1]) : null;
        if (g == null) return fail("invalid_argument");
        if (g.isPublic) dropEndedShares(g);
        if (s.length == 2) return ok(groupJson(g));
        switch (s[2]) {
            case "events": {
                // Events are numbered from 1 (the group's "events" is the latest number); next=n
                // asks for the events from number n on, and the answer's next is the number to come.
                int from = (int) Math.max(0, Math.min(g.events.size(), num(r.q("next"), 0) - 1));
                return ok(obj("type", "events", "next", (long) g.events.size() + 1, "events", new ArrayList<Object>(g.events.subList(from, g.events.size()))));
            }
            case "join": {
                State.Invite inv = st.invites.get(Codec.cleanCode(r.q("invite")));
                if (!g.isPublic && (inv == null || inv.deleted || inv.group != g)) return fail("invalid_access");
                if (!g.members.containsKey(u.id)) {
                    g.members.put(u.id, "");
                    groupEvent(g, "join", u.id, null);
                    u.groups.add(g.id);
                }
                return ok(groupJson(g));
            }
            case "leave":
                if (g.members.remove(u.id) == null) return fail("incorrect_state");
                u.groups.remove(g.id);
                groupEvent(g, "leave", u.id, null);
                return ok(null);
            case "member":
                if (s.length != 4 || !g.members.containsKey(s[3])) return fail("invalid_argument");
                return ok(obj("id", s[3], "invite", isEmpty(g.members.get(s[3])) ? null : g.members.get(s[3])));
            case "create_invite": {
                if (!g.members.containsKey(u.id)) return fail("access_denied");
                State.Invite inv = newInvite(r, 1);
                inv.group = g;
                return ok(inviteCreated(inv));
            }
            default:
                return fail("not_supported");
        }
    }

    // ------------------------------------------------------------------ cards (private groups)
    private static final List<Object> CARD_TYPES = List.of(
            obj("id", "559364b74d76b03a2f46096e", "name", "Private group", "type", "private_group", "category", "private"),
            obj("id", "1", "name", "Family", "type", "family", "category", "private"),
            obj("id", "2", "name", "Friends", "type", "friends", "category", "private"),
            obj("id", "3", "name", "Trip", "type", "trip", "category", "private"));

    private Map<String, Object> cards(Req r) {
        String[] s = r.s;
        State.User u = r.user;
        String m = r.method;
        Map<String, Object> b = map(r.body) == null ? obj() : map(r.body);
        if (s.length == 1) {
            if (m.equals("POST")) {
                State.Card c = new State.Card();
                c.id = st.newId();
                c.typeId = str(b.get("type_id"));
                c.name = str(b.get("name"));
                c.created = c.modified = now();
                if (b.get("metadata") != null) c.metadata = b.get("metadata");
                st.cards.put(c.id, c);
                addMember(c, u, "admin");
                return ok(cardJson(c));
            }
            List<Object> l = new ArrayList<>();
            for (State.Card c : st.cards.values()) if (member(c, u) != null) l.add(cardJson(c));
            return ok(l);
        }
        if (s[1].equals("types")) return ok(CARD_TYPES);
        if (s[1].equals("activity")) {
            List<Map<String, Object>> all = new ArrayList<>();
            for (State.Card c : st.cards.values()) if (member(c, u) != null) all.addAll(c.activity);
            all.sort((x, y) -> Long.compare(num(x.get("id"), 0), num(y.get("id"), 0)));
            return ok(activityQuery(all, r));
        }
        if (s[1].equals("invites") && s.length >= 3) {
            State.CardInvite ci = st.cardInvites.get(Codec.cleanCode(s[2]));
            if (ci == null || !"pending".equals(ci.status)) return fail("invite_code");
            State.Card c = ci.card;
            if (s.length == 4 && s[3].equals("accept")) {
                ci.status = "accepted";
                c.invites.remove(ci.id);
                activity(c, "invite_removed", null, ci.id, null, null);
                if (member(c, u) == null) activity(c, "member_added", str(addMember(c, u, "member").get("id")), ci.id, null, null);
                return ok(cardJson(c));
            }
            if (s.length == 3 && m.equals("DELETE")) {
                ci.status = "declined";
                c.invites.remove(ci.id);
                activity(c, "invite_removed", null, ci.id, null, null);
                return ok(null);
            }
            if (s.length == 3) {
                // type "card": the card to join (the client merges it and accepts the invite).
                Map<String, Object> view = cardJson(c);
                view.put("inviter", obj("id", ci.inviter.id, "name", ci.inviter.name, "avatar", ci.inviter.avatarUrl));
                return ok(view);
            }
            return fail("not_supported");
        }
        State.Card c = st.cards.get(s[1]);
        if (c == null) return fail("invalid_object");
        Map<String, Object> me = member(c, u);
        if (me == null) return fail("access_denied");
        if (s.length == 2) {
            if (m.equals("PUT")) {
                if (b.get("name") != null) c.name = str(b.get("name"));
                activity(c, "card_modified", str(me.get("id")), null, null, null);
            }
            return ok(cardJson(c));
        }
        String op = s[2];
        String sub = s.length >= 4 ? s[3] : null;
        switch (op) {
            case "state":
                return ok(null);
            case "metadata":
                if (m.equals("PUT")) { c.metadata = r.body == null ? obj() : r.body; c.etag++; c.modified = now(); }
                return ok(obj("metadata", c.metadata, "metadata_etag", Long.toString(c.etag)));
            case "activity":
                if (m.equals("POST")) {
                    Map<String, Object> e = activity(c, str(b.get("event")), str(me.get("id")), null, null, b.get("data"));
                    return ok(e);
                }
                return ok(activityQuery(c.activity, r));
            case "invites": {
                if (sub != null) {
                    State.CardInvite ci = c.invites.get(sub);
                    if (ci != null && m.equals("DELETE")) { // a member withdraws it: its link no longer joins
                        ci.status = "removed";
                        c.invites.remove(sub);
                        activity(c, "invite_removed", str(me.get("id")), sub, null, null);
                        return ok(null);
                    }
                    return ci == null ? fail("invalid_object") : ok(cardInviteJson(ci));
                }
                // An account invite sent by the server names a user: that user is a member at once
                // (type "card_member"); any other invite waits for its link (type "card_invite").
                State.User invitee = "account".equals(str(b.get("type"))) && "server".equals(str(b.get("send")))
                        ? st.users.get(str(b.get("address"))) : null;
                if (invitee != null) {
                    Map<String, Object> mem = member(c, invitee);
                    if (mem == null) {
                        mem = addMember(c, invitee, "member");
                        activity(c, "member_added", str(mem.get("id")), null, null, null);
                    }
                    Map<String, Object> view = obj("type", "card_member");
                    view.putAll(mem);
                    return ok(view);
                }
                State.CardInvite ci = new State.CardInvite();
                do { ci.code = Codec.newCode(3); } while (st.invites.containsKey(ci.code) || st.cardInvites.containsKey(ci.code));
                ci.id = st.newId();
                ci.url = "https://" + r.host + "/" + ci.code;
                ci.type = str(b.get("type"));
                ci.name = str(b.get("name"));
                ci.address = str(b.get("address"));
                ci.status = "pending";
                ci.created = now();
                ci.card = c;
                ci.inviter = u;
                c.invites.put(ci.id, ci);
                st.cardInvites.put(ci.code, ci);
                activity(c, "invite_added", str(me.get("id")), ci.id, null, null);
                Map<String, Object> view = cardInviteJson(ci);
                view.put("type", "card_invite"); // the invite's own type is known to the client
                return ok(view);
            }
            case "members": {
                Map<String, Object> target = sub == null ? null : c.members.get(sub);
                if (target == null) return fail("invalid_object");
                if (s.length == 5 && s[4].equals("metadata")) {
                    if (m.equals("PUT")) {
                        target.put("metadata", r.body == null ? obj() : r.body);
                        target.put("metadata_etag", Long.toString(num(target.get("metadata_etag"), 0) + 1));
                        target.put("last_modified", now());
                    }
                    return ok(obj("metadata", target.get("metadata"), "metadata_etag", target.get("metadata_etag")));
                }
                if (m.equals("DELETE")) {
                    activity(c, "member_removed", sub, null, null, null);
                    c.members.remove(sub);
                    return ok(null);
                }
                return ok(target);
            }
            case "objects": {
                if (sub == null) {
                    Map<String, Object> o = new LinkedHashMap<>(b);
                    o.put("id", st.newId());
                    o.put("created_time", now());
                    o.put("last_modified", now());
                    c.objects.put(str(o.get("id")), o);
                    activity(c, "object_added", str(me.get("id")), null, str(o.get("id")), null);
                    return ok(o);
                }
                Map<String, Object> o = c.objects.get(sub);
                if (o == null) return fail("invalid_object");
                if (m.equals("DELETE")) {
                    c.objects.remove(sub);
                    activity(c, "object_removed", str(me.get("id")), null, sub, null);
                    return ok(null);
                }
                if (m.equals("PUT")) {
                    o.putAll(b);
                    o.put("id", sub);
                    o.put("last_modified", now());
                    activity(c, "object_updated", str(me.get("id")), null, sub, null);
                }
                return ok(o);
            }
            case "ticket":
            case "request": {
                String key = op.equals("ticket") ? "ticket" : "request";
                String what = op.equals("ticket") ? "sharing" : "requesting";
                if (m.equals("DELETE")) {
                    if (me.remove(key) == null) return fail("incorrect_state");
                    activity(c, "member_stopped_" + what, str(me.get("id")), null, null, null);
                } else {
                    Map<String, Object> spec = new LinkedHashMap<>(b);
                    State.Ticket t = st.tickets.get(str(b.get("ticket_id")));
                    if (t != null && t.owner == u) { spec.put("start_time", t.start); spec.put("end_time", t.end); }
                    spec.put("created_time", now());
                    me.put(key, spec);
                    activity(c, "member_started_" + what, str(me.get("id")), null, null, null);
                }
                me.put("last_modified", now());
                return ok(cardJson(c));
            }
            case "requests":
                if (sub == null || !m.equals("DELETE")) return fail("not_supported");
                activity(c, "member_declined_request", str(me.get("id")), sub, null, null);
                return ok(null);
            default:
                return fail("not_supported");
        }
    }

    private Map<String, Object> addMember(State.Card c, State.User u, String permissions) {
        Map<String, Object> mem = obj("id", st.newId(), "card_id", c.id, "user_id", u.id, "name", u.name, "avatar", u.avatarUrl,
                "status", "active", "created_time", now(), "last_modified", now(), "permissions", permissions, "alias", false,
                "metadata", obj(), "metadata_etag", "1");
        c.members.put(str(mem.get("id")), mem);
        c.modified = now();
        return mem;
    }

    private static Map<String, Object> member(State.Card c, State.User u) {
        for (Map<String, Object> mem : c.members.values()) if (u.id.equals(mem.get("user_id"))) return mem;
        return null;
    }

    private Map<String, Object> activity(State.Card c, String type, String memberId, String inviteId, String objectId, Object data) {
        Map<String, Object> mem = memberId == null ? null : c.members.get(memberId);
        Map<String, Object> e = obj("id", Long.toString(st.nextSeq()), "type", type, "card_id", c.id, "member_id", memberId,
                "user_id", mem == null ? null : mem.get("user_id"), "invite_id", inviteId, "object_id", objectId, "ts", now());
        // The client reads the member, invite and object an event is about from its data (a removal without data names the leaver).
        if (data == null && !type.equals("member_removed")) data = obj("member_id", memberId, "invite_id", inviteId, "object_id", objectId);
        if (data != null) e.put("data", data);
        c.activity.add(e);
        c.modified = now();
        for (Map<String, Object> m : c.members.values()) push.send(st.users.get(str(m.get("user_id"))), obj("type", "n_card", "body", e));
        return e;
    }

    private static List<Object> activityQuery(List<Map<String, Object>> events, Req r) {
        List<Object> l = new ArrayList<>();
        for (Map<String, Object> e : events) {
            long ts = num(e.get("ts"), 0), id = num(e.get("id"), 0);
            if (r.q("from_ts") != null && ts < num(r.q("from_ts"), 0)) continue;
            if (r.q("to_ts") != null && ts > num(r.q("to_ts"), Long.MAX_VALUE)) continue;
            if (r.q("from_id") != null && id < num(r.q("from_id"), 0)) continue;
            if (r.q("to_id") != null && id > num(r.q("to_id"), Long.MAX_VALUE)) continue;
            l.add(e);
        }
        if (!"oldest".equals(r.q("sort"))) Collections.reverse(l);
        long limit = num(r.q("limit"), -1);
        return limit >= 0 && l.size() > limit ? new ArrayList<>(l.subList(0, (int) limit)) : l;
    }

    private static Map<String, Object> cardInviteJson(State.CardInvite ci) {
        return obj("id", ci.id, "code", ci.code, "url", ci.url, "card_id", ci.card.id, "type", ci.type, "name", ci.name,
                "address", ci.address, "status", ci.status, "created_time", ci.created, "inviter_id", ci.inviter.id);
    }

    private static Map<String, Object> cardJson(State.Card c) {
        List<Object> invites = new ArrayList<>();
        for (State.CardInvite ci : c.invites.values()) invites.add(cardInviteJson(ci));
        return obj("type", "card", "id", c.id, "type_id", c.typeId, "name", c.name, "created_time", c.created, "last_modified", c.modified,
                "metadata", c.metadata, "metadata_etag", Long.toString(c.etag), "members", new ArrayList<Object>(c.members.values()),
                "invites", invites, "objects", new ArrayList<Object>(c.objects.values()));
    }

    // ------------------------------------------------------------------ places / POIs / route
    private Map<String, Object> pois(Req r) {
        State.User u = r.user;
        String[] s = r.s;
        Map<String, Object> b = map(r.body);
        if (s.length == 3) {
            if (r.method.equals("POST")) {
                if (b == null) return fail("invalid_poi");
                Map<String, Object> poi = new LinkedHashMap<>(b);
                poi.put("id", st.newId()); // the client reads a POI id only as a string
                poi.values().removeIf(v -> v == null);
                u.pois.put(str(poi.get("id")), poi);
                return ok(poi);
            }
            return ok(obj("pois", new ArrayList<Object>(u.pois.values())));
        }
        Map<String, Object> poi = s.length == 4 ? u.pois.get(s[3]) : null;
        if (poi == null) return fail("invalid_poi");
        if (r.method.equals("DELETE")) {
            u.pois.remove(s[3]);
            return ok(null);
        }
        if (r.method.equals("PUT") || r.method.equals("POST")) {
            if (b != null) for (Map.Entry<String, Object> e : b.entrySet()) {
                if (e.getKey().equals("id")) continue;
                if (e.getValue() == null) poi.remove(e.getKey()); else poi.put(e.getKey(), e.getValue());
            }
        }
        return ok(poi);
    }

    /** Place search over the caller's saved places: name, label or address containing the query, nearest first;
     *  a query that reads as coordinates ("LAT, LNG") also finds one place at that point. */
    private Map<String, Object> places(Req r) {
        String query = r.q("query") == null ? "" : r.q("query").toLowerCase();
        double[] at = latLng(r.q("location")), point = latLng(query);
        List<Map<String, Object>> items = new ArrayList<>();
        if (point != null) items.add(obj("lat", point[0], "lng", point[1], "description", point[0] + ", " + point[1], "address", "", "phone_numbers", new ArrayList<>()));
        for (Map<String, Object> poi : r.user.pois.values()) {
            Map<String, Object> loc = map(poi.get("location"));
            if (loc == null) continue;
            String address = addressText(map(poi.get("address")));
            String name = str(poi.get("name")) != null ? str(poi.get("name")) : str(poi.get("label"));
            String hay = (name + " " + poi.get("label") + " " + address).toLowerCase();
            if (!hay.contains(query)) continue;
            items.add(obj("lat", loc.get("lat"), "lng", loc.get("lng"), "description", name, "address", address, "phone_numbers", new ArrayList<>()));
        }
        if (at != null) {
            items.sort((x, y) -> Double.compare(dist(at, x), dist(at, y)));
        }
        return ok(obj("items", items));
    }

    private static double dist(double[] at, Map<String, Object> item) {
        return Codec.distance(at[0], at[1], ((Number) item.get("lat")).doubleValue(), ((Number) item.get("lng")).doubleValue());
    }

    private static String addressText(Map<String, Object> a) {
        if (a == null) return "";
        StringBuilder b = new StringBuilder();
        for (String k : new String[]{"line_1", "line_2", "city", "state", "zip", "country"}) {
            Object v = a.get(k);
            if (v != null && !String.valueOf(v).isEmpty()) b.append(b.length() > 0 ? ", " : "").append(v);
        }
        return b.toString();
    }

    /** Straight-line route between start and end at a typical speed of the travel mode. */
    private Map<String, Object> route(Req r) {
        double[] a = latLng(r.q("start")), e = latLng(r.q("end"));
        if (a == null || e == null) return fail("no_route");
        double metres = Codec.distance(a[0], a[1], e[0], e[1]);
        String mode = r.q("travel_mode") == null ? "drive" : r.q("travel_mode");
        double speed = mode.equals("walk") ? 1.4 : mode.equals("cycle") ? 4.5 : mode.equals("transit") ? 8.0 : 13.9;
        long seconds = Math.round(metres / speed);
        int n = 8;
        double[][] line = new double[n + 1][];
        for (int k = 0; k <= n; k++) line[k] = new double[]{a[0] + (e[0] - a[0]) * k / n, a[1] + (e[1] - a[1]) * k / n};
        Map<String, Object> resp = obj("summary", obj("distance", Math.round(metres), "travel_time", seconds, "traffic_time", seconds),
                "line", obj("points", Codec.encodeTrack(line)));
        if ("legs".equals(r.q("fields"))) {
            List<Object> steps = List.of(
                    obj("distance", Math.round(metres), "duration", seconds, "instructions", "Head to the destination", "action", "depart", "location", obj("lat", a[0], "lng", a[1])),
                    obj("distance", 0L, "duration", 0L, "instructions", "Arrive at the destination", "action", "arrive", "location", obj("lat", e[0], "lng", e[1])));
            resp.put("legs", List.of(obj("distance", Math.round(metres), "duration", seconds, "steps", steps, "path", Codec.encodeTrack(line))));
        }
        return ok(resp);
    }

    private static double[] latLng(String v) {
        if (v == null) return null;
        String[] p = v.split(",");
        try {
            return p.length < 2 ? null : new double[]{Double.parseDouble(p[0].trim()), Double.parseDouble(p[1].trim())};
        } catch (NumberFormatException e) {
            return null;
        }
    }

    // ------------------------------------------------------------------ helpers
    private static long now() { return System.currentTimeMillis(); }

    private static boolean isEmpty(String x) { return x == null || x.isEmpty(); }

    /** How the server keeps an address it must not read: the SHA-256 of it in lower case, in hex. */
    private static String hash(String address) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(address.toLowerCase().getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(int bytes) {
        byte[] b = new byte[bytes];
        RND.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }
}
