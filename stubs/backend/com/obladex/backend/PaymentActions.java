// Part of the backend stand-in that replaces the agency's server (the real backend isn't ours and can't be had):
// payments (Group F): list_payments, getPayment, addPayments, addNonLifePayments, checkMarja,
// getPaymentDescriptions, checkPaymentCompleteMehregan; plus the small helpers the other action files share.
package com.obladex.backend;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class PaymentActions {

    private PaymentActions() {
    }

    /** The columns list_payments / getPayment / the inquiry lists read. */
    static final String[] LIST = {"id", "level", "showdescriptions", "fish_image", "amount", "payment_date",
            "payment_method", "tracking_code", "terminal_code", "bankaz", "insurance_id", "usernamekey"};
    static final String[] ONE = {"id", "fish_image", "amount", "type", "payment_date", "payment_method", "tracking_code",
            "terminal_code", "insurance_id", "insurer_name", "insurer_code", "insurer_phone", "insurer_name2",
            "insurer_code2", "insurer_phone2", "cart4ragham"};
    static final String[] ESTELAM = {"id", "fish_image", "amount", "payment_date", "payment_method", "tracking_code",
            "level", "showdescriptions", "state", "description", "created_at", "updated_at"};

    /** Fields addPayments / addNonLifePayments store as sent. */
    private static final String[] FIELDS = {"insurance_id", "amount", "payment_date", "payment_method", "tracking_code",
            "reference_code", "transaction_code", "terminal_code", "receiver_code", "bankaz", "insurer_code",
            "insurer_name", "insurer_phone", "cart4ragham", "insurer_code2", "insurer_name2", "insurer_phone2", "type",
            "GGcode", "GGname", "GGid", "type_nz", "reagent_nz", "Initial_amount_nz", "rest_nz", "number_nz", "date_nz"};

    static void register(Backend b) {
        b.on("list_payments", r -> {
            String id = r.get("insurance_id");
            String user = user(r);
            List<Map<String, String>> out = new ArrayList<>();
            for (Map<String, String> p : rows(b, "payments")) {
                String pid = s(p.get("insurance_id"));
                boolean mine = user.equals(p.get("usernamekey"));
                boolean match;
                if (id.equals("extra")) {
                    match = mine && "1".equals(p.get("extra"));
                } else if (id.endsWith("_")) {
                    // a bare prefix ("Q_", or "Z_" from the installments menu): all my payments of that kind
                    match = mine && pid.startsWith(id);
                } else {
                    match = pid.equals(id);
                }
                if (match && inRange(p.get("created_at"), r.get("az"), r.get("ta"))) out.add(cols(p, LIST));
            }
            return Json.arr(out);
        });

        b.on("getPayment", r -> {
            Map<String, String> p = b.db.find("payments", "id", r.get("payment_id"));
            List<Map<String, String>> out = new ArrayList<>();
            if (p != null) out.add(cols(p, ONE));
            return Json.arr(out);
        });

        b.on("addPayments", r -> {
            save(b, r);
            return "payment added";
        });

        b.on("addNonLifePayments", r -> {
            save(b, r);
            return "payment added";
        });

        b.on("checkMarja", r -> {
            String code = r.get("tracking_code").trim();
            if (code.isEmpty()) return "0";
            return b.db.find("payments", "tracking_code", code) != null ? "1" : "0";
        });

        b.on("getPaymentDescriptions", r -> {
            List<Map<String, String>> out = new ArrayList<>();
            for (Map<String, String> d : b.db.where("payment_descriptions", "payment_id", r.get("payment_id"))) {
                out.add(cols(d, "id", "text", "lvl_state", "lvl_title", "user_id", "created_at"));
            }
            return Json.arr(out);
        });

        b.on("checkPaymentCompleteMehregan", r -> {
            Map<String, String> m = b.db.find("mehregan", "id", r.get("id"));
            long premium = 0;
            long paid = 0;
            if (m != null) {
                premium = num(m.get("premium"));
                if (premium == 0) premium = MehreganActions.premium(m.get("type"));
                paid = sumPaid(b, "M_" + m.get("id"), m.get("period_start"));
            }
            Map<String, Object> o = new LinkedHashMap<>();
            o.put("seporde", 0);
            o.put("haghBime", premium);
            o.put("sumPayment", paid);
            return Json.obj(o);
        });
    }

    /** Inserts a payment, or updates the one named by payment_id; a (re)submitted payment is no longer rejected. */
    private static void save(Backend b, Req r) {
        Map<String, String> user = r.caller();
        Map<String, String> p = r.get("payment_id").isEmpty() ? null : b.db.find("payments", "id", r.get("payment_id"));
        long before = 0;
        boolean isNew = p == null;
        if (isNew) {
            p = new LinkedHashMap<>();
            p.put("id", "");
            p.put("usernamekey", r.get("usernamekey").isEmpty() && user != null ? user.get("username") : r.get("usernamekey"));
            p.put("level", "1");
            p.put("state", "0");
            p.put("description", "");
            p.put("extra", "0");
            p.put("created_at", now());
        } else if (s(p.get("payment_method")).contains("اعتباری")) {
            before = num(p.get("amount"));
        }
        for (String k : FIELDS) {
            if (r.p.containsKey(k)) p.put(k, r.get(k));
        }
        p.put("amount", String.valueOf(num(r.get("amount"))));
        p.put("fish_image", upload("payments/upload/", r.get("fish_image")));
        if ("1".equals(r.get("extra"))) p.put("extra", "1");
        else if (isNew && isOthersPolicy(b, p)) p.put("extra", "1");
        p.put("showdescriptions", "0");
        p.put("updated_at", now());
        if (isNew) {
            // numbered like a table long in use: the app takes a one-character payment_id ("0") for "no payment"
            synchronized (b.db) {
                long max = 1000;
                for (Map<String, String> o : b.db.table("payments")) max = Math.max(max, num(o.get("id")));
                p.put("id", String.valueOf(max + 1));
                b.db.insert("payments", p);
            }
        }
        // a credit ("اعتباری") payment draws on the agent's credit fund
        if (user != null && s(p.get("payment_method")).contains("اعتباری")) {
            synchronized (b.db) {
                user.put("cash_consumption", String.valueOf(num(user.get("cash_consumption")) - before + num(p.get("amount"))));
            }
        }
    }

    /**
     * The app adds extra=1 after its request has started, so it may not arrive: a payment an agent registers on
     * another agent's policy (reached through the inquiry screens) is a surplus payment as well.
     */
    private static boolean isOthersPolicy(Backend b, Map<String, String> p) {
        String id = s(p.get("insurance_id"));
        Map<String, String> owner = null;
        if (id.startsWith("Z_")) owner = b.db.find("customers", "id", id.substring(2));
        else if (id.startsWith("M_")) owner = b.db.find("mehregan", "id", id.substring(2));
        return owner != null && owner.get("usernamekey") != null && !owner.get("usernamekey").equals(p.get("usernamekey"));
    }

    /** Sum of the non-rejected payments on a prefixed policy id (Z_/S_/M_), counting from `since` when given. */
    static long sumPaid(Backend b, String insuranceId, String since) {
        long sum = 0;
        for (Map<String, String> p : b.db.where("payments", "insurance_id", insuranceId)) {
            if (num(p.get("showdescriptions")) > 0 || num(p.get("payment_deny")) > 0) continue;
            if (since != null && !since.isEmpty() && s(p.get("created_at")).compareTo(since) < 0) continue;
            sum += num(p.get("amount"));
        }
        return sum;
    }

    /** Payments of one policy in the inquiry shape. */
    static List<Map<String, String>> paymentsOf(Backend b, String insuranceId) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> p : b.db.where("payments", "insurance_id", insuranceId)) out.add(cols(p, ESTELAM));
        return out;
    }

    // ---- shared helpers ----

    /** A stored file path: a bare uploaded name gets its upload folder, a path or "" stays as it is. */
    static String upload(String dir, String v) {
        if (v == null || v.isEmpty() || v.contains("/")) return v == null ? "" : v;
        return dir + v;
    }

    /** The calling agent's username: param usernamekey, else the session's agent, else "". */
    static String user(Req r) {
        if (!r.get("usernamekey").isEmpty()) return r.get("usernamekey");
        Map<String, String> u = r.caller();
        return u == null ? "" : s(u.get("username"));
    }

    /** A snapshot of a table (safe to iterate while other requests write). */
    static List<Map<String, String>> rows(Backend b, String table) {
        synchronized (b.db) {
            return new ArrayList<>(b.db.table(table));
        }
    }

    /** The named columns of a row, "" for absent ones. */
    static Map<String, String> cols(Map<String, String> row, String... keys) {
        Map<String, String> m = new LinkedHashMap<>();
        for (String k : keys) m.put(k, row == null || row.get(k) == null ? "" : row.get(k));
        return m;
    }

    static String s(String v) {
        return v == null ? "" : v;
    }

    static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }

    /** Persian and Arabic-Indic digits to ASCII. */
    static String en(String v) {
        StringBuilder sb = new StringBuilder();
        for (char c : s(v).toCharArray()) {
            if (c >= '۰' && c <= '۹') sb.append((char) ('0' + c - '۰'));
            else if (c >= '٠' && c <= '٩') sb.append((char) ('0' + c - '٠'));
            else sb.append(c);
        }
        return sb.toString();
    }

    /** The integer in a text such as "1,200,000" or " 3 " (0 when there is none). */
    static long num(String v) {
        StringBuilder sb = new StringBuilder();
        String t = en(v).trim();
        for (int i = 0; i < t.length(); i++) {
            char c = t.charAt(i);
            if (c >= '0' && c <= '9') sb.append(c);
            else if (c == '.') break;
            else if (c == '-' && sb.length() == 0) sb.append(c);
        }
        try {
            return Long.parseLong(sb.toString());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The date of "yyyy-M-d[ HH:mm:ss]" (also with '/'), or null. */
    static LocalDate day(String v) {
        String t = en(v).trim();
        if (t.contains(" ")) t = t.substring(0, t.indexOf(' '));
        String[] a = t.split("[-/]");
        if (a.length != 3) return null;
        try {
            return LocalDate.of(Integer.parseInt(a[0]), Integer.parseInt(a[1]), Integer.parseInt(a[2]));
        } catch (Exception e) {
            return null;
        }
    }

    /** Whether a created_at falls within [az, ta] (an absent or unreadable bound does not limit). */
    static boolean inRange(String created, String az, String ta) {
        LocalDate d = day(created);
        if (d == null) return true;
        LocalDate a = day(az);
        LocalDate t = day(ta);
        return (a == null || !d.isBefore(a)) && (t == null || !d.isAfter(t));
    }
}
