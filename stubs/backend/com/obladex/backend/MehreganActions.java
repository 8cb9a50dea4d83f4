// Part of the backend stand-in that replaces the agency's server (the real backend isn't ours and can't be had):
// Mehregan supplementary insurance (Group G): list_mehregan, searchMehregan, add_costomer_mehregan,
// UpdateStatusMehregan, UpdateStatusMehregantamdid, cancelMehregan, SearchAdvance_mehregan.
package com.obladex.backend;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.obladex.backend.PaymentActions.cols;
import static com.obladex.backend.PaymentActions.en;
import static com.obladex.backend.PaymentActions.inRange;
import static com.obladex.backend.PaymentActions.now;
import static com.obladex.backend.PaymentActions.num;
import static com.obladex.backend.PaymentActions.rows;
import static com.obladex.backend.PaymentActions.s;
import static com.obladex.backend.PaymentActions.upload;
import static com.obladex.backend.PaymentActions.user;

final class MehreganActions {

    private MehreganActions() {
    }

    /** The columns list_mehregan returns. */
    static final String[] LIST = {"id", "created_at", "showdescriptions", "end_date", "name", "family", "father_name",
            "nationalcode", "job", "birthday_date", "gender", "cart", "address", "phone", "status", "form_pic",
            "national_pic", "confirmed", "changefaz_at", "descriptions", "payment_deny", "zi1_name", "zi2_name",
            "zi3_name", "zi4_name", "zi5_name", "zi1_code", "zi2_code", "zi3_code", "zi4_code", "zi5_code", "shomare1",
            "shomare2", "shomare3", "shomare4", "shomare5", "type", "bimenumber"};
    static final String[] SEARCH = {"id", "name", "type", "family", "father_name", "nationalcode", "address",
            "birthday_date", "gender", "job", "phone", "form_pic", "national_pic", "zi1_name", "zi2_name", "zi3_name",
            "zi4_name", "zi5_name", "zi1_code", "zi2_code", "zi3_code", "zi4_code", "zi5_code", "shomare1", "shomare2",
            "shomare3", "shomare4", "shomare5", "bimenumber"};

    /** Yearly premium (rials) by Mehregan type: 0 individual, 1 family, 2 Mellat family. */
    static long premium(String type) {
        switch (s(type)) {
            case "1":
                return 30000000;
            case "2":
                return 24000000;
            default:
                return 12000000;
        }
    }

    static void register(Backend b) {
        b.on("list_mehregan", r -> {
            String user = user(r);
            String search = en(r.get("search")).trim();
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, String> m : rows(b, "mehregan")) {
                if (!user.equals(m.get("usernamekey"))) continue;
                if (!search.isEmpty() ? matches(m, search) : inRange(m.get("created_at"), r.get("az"), r.get("ta"))) {
                    out.add(listRow(b, m));
                }
            }
            return Json.arr(out);
        });

        b.on("searchMehregan", r -> {
            String search = en(r.get("search")).trim();
            Map<String, String> found = null;
            for (Map<String, String> m : rows(b, "mehregan")) {
                if (!search.isEmpty() && (search.equals(m.get("nationalcode")) || search.equals(m.get("phone")))) found = m;
            }
            if (found == null) return "user not found";
            List<Map<String, String>> out = new ArrayList<>();
            out.add(cols(found, SEARCH));
            return Json.arr(out);
        });

        b.on("add_costomer_mehregan", r -> {
            String user = user(r);
            String code = en(r.get("nationalcode")).trim();
            String number = en(r.get("bimenumber")).trim();
            Map<String, String> m = null;
            // An edit carries the policy's number: it finds the policy even when the national code is corrected.
            for (Map<String, String> o : rows(b, "mehregan")) {
                if (user.equals(o.get("usernamekey")) && num(o.get("status")) < 200 && (number.isEmpty()
                        ? code.equals(o.get("nationalcode")) : number.equals(en(o.get("bimenumber"))))) m = o;
            }
            boolean isNew = m == null;
            if (isNew) {
                m = new LinkedHashMap<>();
                m.put("id", "");
                m.put("usernamekey", user);
                m.put("status", "0");
                m.put("confirmed", "0");
                m.put("descriptions", "");
                m.put("payment_deny", "0");
                m.put("end_date", "");
                m.put("changefaz_at", "");
                m.put("created_at", now());
                m.put("period_start", "");
            }
            for (String k : new String[]{"name", "family", "father_name", "job", "birthday_date", "gender", "cart", "type",
                    "compelete_type", "shomare1", "shomare2", "shomare3", "shomare4", "shomare5", "bimenumber", "address",
                    "phone"}) {
                if (r.p.containsKey(k)) m.put(k, r.get(k));
                else if (isNew) m.put(k, "");
            }
            m.put("nationalcode", code);
            for (int i = 1; i <= 5; i++) {
                m.put("zi" + i + "_name", r.get("nam" + i));
                m.put("zi" + i + "_code", r.get("code" + i));
            }
            String form = upload("mehregan/upload/", r.get("form_pic"));
            String card = upload("mehregan/upload/", r.get("national_pic"));
            if (isNew || !form.isEmpty()) m.put("form_pic", form);
            if (isNew || !card.isEmpty()) m.put("national_pic", card);
            m.put("premium", String.valueOf(premium(m.get("type"))));
            m.put("showdescriptions", "0");
            if (!isNew) return "update status";
            b.db.insert("mehregan", m);
            return "ok";
        });

        b.on("UpdateStatusMehregan", r -> setStatus(b, r, false));

        b.on("UpdateStatusMehregantamdid", r -> setStatus(b, r, true));

        b.on("cancelMehregan", r -> {
            String id = r.get("bime_id");
            Map<String, String> m = b.db.find("mehregan", "id", id.startsWith("M_") ? id.substring(2) : id);
            if (m == null) return "not found";
            Map<String, String> c = new LinkedHashMap<>();
            c.put("bime_id", id.startsWith("M_") ? id : "M_" + id);
            c.put("usernamekey", user(r));
            c.put("amount", r.get("amount"));
            c.put("Refunded_amount", r.get("Refunded_amount"));
            c.put("Remaining_amount", r.get("Remaining_amount"));
            c.put("account_number", r.get("account_number"));
            c.put("created_at", now());
            b.db.insert("cancellations", c);
            m.put("status", "301");
            m.put("changefaz_at", now());
            return "canceling added";
        });

        b.on("SearchAdvance_mehregan", r -> {
            String search = en(r.get("search")).trim();
            List<Map<String, Object>> out = new ArrayList<>();
            if (!search.isEmpty()) {
                for (Map<String, String> m : rows(b, "mehregan")) {
                    if (!search.equals(m.get("nationalcode")) && !search.equals(m.get("phone"))
                            && !search.equals(m.get("id")) && !search.equals(m.get("bimenumber"))) continue;
                    Map<String, Object> o = new LinkedHashMap<>(cols(m, "id", "name", "family", "nationalcode", "phone",
                            "status", "type"));
                    o.put("end_date", s(m.get("end_date")).isEmpty() ? null : m.get("end_date"));
                    o.put("payments", PaymentActions.paymentsOf(b, "M_" + m.get("id")));
                    out.add(o);
                }
            }
            if (out.isEmpty()) return "user not found";
            return Json.arr(out);
        });
    }

    /** Confirm (confirmed=1, status=1) or renew (confirmed=0, status=0, one more year) a Mehregan row. */
    private static String setStatus(Backend b, Req r, boolean renew) {
        Map<String, String> m = b.db.find("mehregan", "id", r.get("id"));
        if (m == null) return "not found";
        if (renew) {
            LocalDate end = PaymentActions.day(m.get("end_date"));
            LocalDate from = end == null || end.isBefore(LocalDate.now()) ? LocalDate.now() : end;
            m.put("end_date", from.plusYears(1).toString());
            // the new year is paid anew: the balance counts payments from here on
            m.put("period_start", now());
            m.put("premium", String.valueOf(premium(m.get("type"))));
            m.put("showdescriptions", "0");
        }
        m.put("confirmed", r.get("confirmed"));
        m.put("status", r.get("status"));
        m.put("changefaz_at", now());
        return "ok";
    }

    private static boolean matches(Map<String, String> m, String search) {
        if (search.equals(m.get("id")) || search.equals(m.get("nationalcode")) || search.equals(m.get("phone"))
                || search.equals(m.get("bimenumber"))) return true;
        String name = s(m.get("name")) + " " + s(m.get("family"));
        return name.contains(search);
    }

    /** A list row; payment_deny is "1" while one of its payments stands rejected. */
    private static Map<String, Object> listRow(Backend b, Map<String, String> m) {
        Map<String, Object> o = new LinkedHashMap<>(cols(m, LIST));
        for (String k : new String[]{"showdescriptions", "status", "confirmed"}) o.put(k, num(m.get(k)));
        o.put("end_date", s(m.get("end_date")).isEmpty() ? null : m.get("end_date"));
        boolean denied = "1".equals(m.get("payment_deny"));
        for (Map<String, String> p : b.db.where("payments", "insurance_id", "M_" + m.get("id"))) {
            if (num(p.get("showdescriptions")) > 0 || num(p.get("payment_deny")) > 0) denied = true;
        }
        o.put("payment_deny", denied ? "1" : "0");
        return o;
    }
}
