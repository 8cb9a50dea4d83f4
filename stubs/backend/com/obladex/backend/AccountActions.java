// Part of the backend stand-in that replaces the agency's server (the real backend isn't ours and can't be had):
// account and dashboard actions (login, forgotten password, update check, rejected counts, commission,
// weekly top agents, campaign list) and notifications / FAQs.
package com.obladex.backend;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

/**
 * Holds only static handlers; each takes a Req and returns the reply body as a String, and
 * register hands every action name and its handler to b.on.
 */
final class AccountActions {

    private AccountActions() {
    }

    /**
     * The seeded folder is a relative path, so it is looked up from the working directory; if it
     * is not found there, no files are copied and nothing reports it.
     */
    static void register(Backend b) {
        b.on("check_user", AccountActions::checkUser);
        b.on("smsforget", AccountActions::smsForget);
        b.on("checkupdate", AccountActions::checkUpdate);
        b.on("getCount", AccountActions::getCount);
        b.on("getKarmozd", AccountActions::getKarmozd);
        b.on("get10top", AccountActions::get10top);
        b.on("getpooyesh", AccountActions::getPooyesh);
        b.on("getNotifications", AccountActions::getNotifications);
        b.on("getNotificationsId", AccountActions::getNotificationsId);
        // Replies with the whole faqs table, unfiltered and in stored order.
        b.on("getFaqs", r -> Json.arr(r.b.db.table("faqs")));
        // the seeded notification / FAQ images and company logos (stubs/backend/files), served under G.preserver
        Path seeded = Paths.get("stubs/backend/files");
        if (Files.isDirectory(seeded)) {
            // Files.walk keeps directory handles open until its stream is closed, which the
            // try-with-resources does.
            try (Stream<Path> all = Files.walk(seeded)) {
                // The cast turns the stream's iterator method into an Iterable, so the for-each
                // can walk it.
                for (Path f : (Iterable<Path>) all.filter(Files::isRegularFile)::iterator) {
                    // Subfolders are kept: for example stubs/backend/files/logos/a.png is copied
                    // to logos/a.png under b.files.
                    Path to = b.files.toPath().resolve(seeded.relativize(f).toString());
                    Files.createDirectories(to.getParent());
                    // REPLACE_EXISTING lets register run again over a folder that already holds
                    // the copies, instead of throwing FileAlreadyExistsException.
                    Files.copy(f, to, StandardCopyOption.REPLACE_EXISTING);
                }
            } catch (IOException e) {
                // A failed copy is only printed; the handlers registered above stay in place.
                e.printStackTrace();
            }
        }
    }

    /** "yyyy-MM-dd HH:mm:ss" of now, the created_at format the app parses. */
    static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }

    /**
     * Commas are dropped, so "1,000,000" gives 1000000; null, empty, non-numeric text and values
     * beyond int range all give 0.
     */
    static int num(String s) {
        try {
            return Integer.parseInt(s == null ? "" : s.replace(",", "").trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Same as num, with long range: "300,000,000,000" gives 300000000000 here, where num would
     * give 0.
     */
    static long lnum(String s) {
        try {
            return Long.parseLong(s == null ? "" : s.replace(",", "").trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** A date "y-m-d" (any padding, optionally followed by a time) as yyyymmdd, or -1. */
    static int day(String s) {
        if (s == null) return -1;
        // Only the part before the first space counts, split on "-" or "/": "1403/1/5 10:00" gives
        // 14030105 and "2024-03-24" gives 20240324, so "3" and "03" compare equal.
        String[] d = s.trim().split(" ")[0].split("[-/]");
        // An empty string splits into one empty part, so it gives -1.
        if (d.length != 3) return -1;
        try {
            return Integer.parseInt(d[0]) * 10000 + Integer.parseInt(d[1]) * 100 + Integer.parseInt(d[2]);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** Whether created_at lies in [az, ta] (whole days; an empty bound is open). */
    static boolean inRange(String createdAt, String az, String ta) {
        int d = day(createdAt);
        int from = day(az);
        int to = day(ta);
        // A bound of -1 (empty or unparseable) leaves that side open; an unparseable created_at
        // (-1) fails any lower bound but passes any upper bound.
        if (from > 0 && d < from) return false;
        if (to > 0 && d > to) return false;
        return true;
    }

    private static String checkUser(Req r) {
        Map<String, String> u = r.b.db.find("users", "username", r.get("username"));
        // An unknown username and a wrong password give the same reply.
        if (u == null || !r.get("password").equals(u.get("password"))) return "user not found";
        int hour = LocalDateTime.now().getHour();
        int from = num(u.get("access_from"));
        // A missing access_from gives 0 and a missing access_to gives 24, so the window [from, to)
        // is the whole day; with 8 and 17, a login at 17:30 has hour 17 and is denied.
        int to = u.get("access_to") == null ? 24 : num(u.get("access_to"));
        if (hour < from || hour >= to) return "checkTimeAccess deny";
        // The caller is recorded only after both checks pass, so later caller() lookups see this
        // user; the reply is the whole stored user row in a one-element array.
        r.login(u.get("username"));
        List<Map<String, String>> out = new ArrayList<>();
        out.add(u);
        return Json.arr(out);
    }

    private static String smsForget(Req r) {
        String code = r.get("password");
        for (Map<String, String> u : r.b.db.table("users")) {
            // The code may match any user's password or national code; an empty code never
            // matches.
            if (!code.isEmpty() && (code.equals(u.get("password")) || code.equals(u.get("national_code")))) {
                return "sms sended";
            }
        }
        // the exact failure reply AppLoginActivity.smsforget compares (BOM included)
        return "not found\uFEFFsms sended";
    }

    private static String checkUpdate(Req r) {
        Map<String, String> c = r.b.db.find("config", "name", "version");
        int current = c == null ? 0 : num(c.get("value"));
        // With no version row in config, current is 0, so every request gets "1".
        return num(r.get("version")) >= current ? "1" : "0";
    }

    private static boolean rejected(Map<String, String> row) {
        // A missing or non-numeric showdescriptions counts as not rejected.
        return num(row.get("showdescriptions")) > 0;
    }

    private static String getCount(Req r) {
        Map<String, String> u = r.caller();
        int cp = 0, cc = 0, cm = 0, ce = 0, cr = 0;
        if (u != null) {
            String me = u.get("username");
            for (Map<String, String> p : r.b.db.where("payments", "usernamekey", me)) {
                // A payment is counted only when it is rejected or denied; extra payments go to ce
                // and all others to cp.
                if (!rejected(p) && num(p.get("payment_deny")) <= 0) continue;
                if ("1".equals(p.get("extra")) || "extra".equals(p.get("insurance_id"))) ce++;
                else cp++;
            }
            for (Map<String, String> c : r.b.db.where("customers", "usernamekey", me)) {
                if (rejected(c)) cc++;
            }
            for (Map<String, String> m : r.b.db.where("mehregan", "usernamekey", me)) {
                if (rejected(m)) cm++;
            }
            for (Map<String, String> q : r.b.db.where("special_requests", "usernamekey", me)) {
                // Special requests also count when their status is -1, even when they are not
                // rejected.
                if (rejected(q) || "-1".equals(q.get("status"))) cr++;
            }
        }
        // A request with no logged-in caller still gets this one row, with all five counts at 0.
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("cp", cp);
        o.put("cc", cc);
        o.put("cm", cm);
        o.put("ce", ce);
        o.put("cr", cr);
        List<Map<String, Object>> out = new ArrayList<>();
        out.add(o);
        return Json.arr(out);
    }

    /** [0] the agent's salary figures, then this month's life policies of the agent. */
    private static String getKarmozd(Req r) {
        Map<String, String> u = r.caller();
        // Without a caller the reply is an empty array rather than the head row.
        if (u == null) return "[]";
        List<Map<String, Object>> out = new ArrayList<>();
        Map<String, Object> head = new LinkedHashMap<>();
        head.put("fixed_salary", num(u.get("fixed_salary")));
        String pc = u.get("percentage_commission");
        // Unlike the other figures, this is passed on as text, and "-1" stands in when it is
        // missing or empty.
        head.put("percentage_commission", pc == null || pc.isEmpty() ? "-1" : pc);
        head.put("monthly_courier", num(u.get("monthly_courier")));
        head.put("award_courier", num(u.get("award_courier")));
        head.put("penalty_courier", num(u.get("penalty_courier")));
        out.add(head);
        // For example "2024-03"; created_at is matched by prefix, so only rows stored as
        // yyyy-MM-dd of this month count.
        String month = now().substring(0, 7);
        for (Map<String, String> c : r.b.db.where("customers", "usernamekey", u.get("username"))) {
            String created = c.get("created_at");
            if (created == null || !created.startsWith(month)) continue;
            Map<String, Object> k = new LinkedHashMap<>();
            k.put("id", num(c.get("id")));
            k.put("part_id", num(c.get("part_id")));
            k.put("mablagh_seporde_avakie", lnum(c.get("mablagh_seporde_avakie")));
            k.put("hagh_bime_darshoro", lnum(c.get("hagh_bime_darshoro")));
            k.put("ravesh_pardakht", c.get("ravesh_pardakht") == null ? "" : c.get("ravesh_pardakht"));
            out.add(k);
        }
        return Json.arr(out);
    }

    /** Agents ranked by the life policies they registered in [az, ta] (at most ten, none without any). */
    private static String get10top(Req r) {
        List<Map<String, String>> users = new ArrayList<>(r.b.db.table("users"));
        Map<String, Integer> count = new LinkedHashMap<>();
        for (Map<String, String> c : r.b.db.table("customers")) {
            if (!inRange(c.get("created_at"), r.get("az"), r.get("ta"))) continue;
            // Rows are keyed by String.valueOf, so rows with no usernamekey are grouped under
            // "null".
            count.merge(String.valueOf(c.get("usernamekey")), 1, Integer::sum);
        }
        List<Map<String, String>> ranked = new ArrayList<>();
        for (Map<String, String> u : users) {
            if (count.getOrDefault(u.get("username"), 0) > 0) ranked.add(u);
        }
        // Highest count first, for example A with 3 and B with 5 gives B, A; the sort is stable,
        // so ties keep the users table order.
        Collections.sort(ranked, (a, c) -> count.get(c.get("username")) - count.get(a.get("username")));
        List<Map<String, String>> out = new ArrayList<>();
        for (int i = 0; i < ranked.size() && i < 10; i++) {
            Map<String, String> o = new LinkedHashMap<>();
            // Only the name is sent, not the count.
            o.put("name", ranked.get(i).get("name"));
            out.add(o);
        }
        return Json.arr(out);
    }

    /** The agents taking part in the campaign (pooyesh): name, rank, active. */
    private static String getPooyesh(Req r) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, String> u : r.b.db.table("users")) {
            String rank = u.get("pooyesh_rank");
            // Users without a rank are left out; the rest keep table order.
            if (rank == null || rank.isEmpty()) continue;
            Map<String, Object> o = new LinkedHashMap<>();
            o.put("name", u.get("name"));
            o.put("rank", rank);
            // A missing or non-numeric pooyesh_active gives 0.
            o.put("active", num(u.get("pooyesh_active")));
            out.add(o);
        }
        return Json.arr(out);
    }

    /** Newest first, without the HTML text (the list shows titles only). */
    private static String getNotifications(Req r) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> n : r.b.db.table("notifications")) {
            Map<String, String> o = new LinkedHashMap<>();
            o.put("id", n.get("id"));
            o.put("title", n.get("title"));
            o.put("created_at", n.get("created_at"));
            o.put("image", n.get("image"));
            out.add(o);
        }
        // created_at is compared as text, so the order is by time only while every row uses the
        // same zero-padded format; a missing value is compared as "null".
        Collections.sort(out, (a, c) -> String.valueOf(c.get("created_at")).compareTo(String.valueOf(a.get("created_at"))));
        return Json.arr(out);
    }

    private static String getNotificationsId(Req r) {
        // Sends every stored field of the matching rows, including the text the list leaves out.
        return Json.arr(r.b.db.where("notifications", "id", r.get("id")));
    }
}
