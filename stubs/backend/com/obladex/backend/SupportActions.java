// Part of the backend stand-in that replaces the agency's server (the real backend isn't ours and can't be had):
// supervisors and their advisors (Group J): getAccesses, getAccessesSuperviser, getAccessesCourier,
// UpdateAccessesCourier, getlist_customers_moshaver, add_support.
package com.obladex.backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.obladex.backend.PaymentActions.cols;
import static com.obladex.backend.PaymentActions.en;
import static com.obladex.backend.PaymentActions.num;
import static com.obladex.backend.PaymentActions.rows;
import static com.obladex.backend.PaymentActions.s;

final class SupportActions {

    private SupportActions() {
    }

    static void register(Backend b) {
        // the caller's own office first, then the advisors under the caller
        b.on("getAccesses", r -> {
            Map<String, String> me = r.caller();
            List<Map<String, String>> out = new ArrayList<>();
            if (me != null) {
                out.add(cols(me, "id", "code", "name", "username"));
                for (Map<String, String> u : rows(b, "users")) {
                    if (s(me.get("id")).equals(u.get("sup_id"))) out.add(cols(u, "id", "code", "name", "username"));
                }
            }
            return Json.arr(out);
        });

        b.on("getAccessesSuperviser", r -> {
            String id = r.get("id");
            if (id.isEmpty() && r.caller() != null) id = r.caller().get("id");
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, String> u : rows(b, "users")) {
                if (id.isEmpty() || !id.equals(u.get("sup_id"))) continue;
                Map<String, Object> o = new LinkedHashMap<>();
                o.put("id", num(u.get("id")));
                o.putAll(cols(u, "code", "name", "username"));
                o.put("leave", num(u.get("leave")));
                o.put("sup_id", num(u.get("sup_id")));
                o.put("password", s(u.get("password")));
                out.add(o);
            }
            return Json.arr(out);
        });

        b.on("getAccessesCourier", r -> {
            Map<String, String> u = b.db.find("users", "id", r.get("id"));
            List<Map<String, String>> out = new ArrayList<>();
            if (u != null) {
                Map<String, String> o = cols(u, "monthly_courier", "award_courier", "penalty_courier", "id", "username");
                for (String k : new String[]{"monthly_courier", "award_courier", "penalty_courier"}) {
                    o.put(k, String.valueOf(num(o.get(k))));
                }
                out.add(o);
            }
            return Json.arr(out);
        });

        b.on("UpdateAccessesCourier", r -> {
            Map<String, String> u = b.db.find("users", "id", r.get("id"));
            if (u == null || (!r.get("username").isEmpty() && !r.get("username").equals(u.get("username")))) {
                return "not found";
            }
            synchronized (b.db) {
                u.put("monthly_courier", String.valueOf(num(r.get("monthly_courier"))));
                u.put("award_courier", String.valueOf(num(r.get("award_courier"))));
                u.put("penalty_courier", String.valueOf(num(r.get("penalty_courier"))));
            }
            return "ok";
        });

        // the advisor's life policies: registered by the advisor, or by the supervisor for the advisor's code
        b.on("getlist_customers_moshaver", r -> {
            Map<String, String> adv = b.db.find("users", "username", r.get("usernamekey"));
            String name = r.get("usernamekey");
            String code = adv == null ? "" : s(adv.get("code"));
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, String> c : rows(b, "customers")) {
                if (!name.equals(c.get("usernamekey")) && (code.isEmpty() || !code.equals(c.get("participant_id")))) {
                    continue;
                }
                Map<String, String> person = b.db.find("persons", "id", c.get("insured_id"));
                Map<String, Object> o = new LinkedHashMap<>();
                o.put("id", s(c.get("id")));
                o.put("created_at", s(c.get("created_at")));
                o.put("showdescriptions", String.valueOf(Math.max(0, num(c.get("showdescriptions")))));
                o.put("payment_deny", String.valueOf(Math.max(0, num(c.get("payment_deny")))));
                o.putAll(cols(person, "first_name", "last_name", "father_name", "national_code", "certificate_code"));
                o.put("file_attach", s(c.get("file_attach")).isEmpty() ? null : c.get("file_attach"));
                String lvl = s(c.get("lvl_id")).isEmpty() ? s(c.get("part_id")) : c.get("lvl_id");
                o.put("lvl_id", String.valueOf(num(lvl)));
                o.putAll(cols(c, "lvl_state", "lvl_state_id", "lvl_title"));
                o.put("confirmed", num(c.get("confirmed")));
                out.add(o);
            }
            return Json.arr(out);
        });

        b.on("add_support", r -> {
            String code = r.get("insurance_code").trim();
            if (code.isEmpty() || b.db.find("offices", "insurance_code", code) == null) return "code is not added";
            Map<String, String> sup = r.caller();
            Map<String, String> u = new LinkedHashMap<>();
            u.put("id", "");
            synchronized (b.db) {
                u.put("username", newUsername(b));
                u.put("password", en(r.get("codmelli")).trim());
                u.put("national_code", en(r.get("codmelli")).trim());
                u.put("name", r.get("name"));
                u.put("father_name", r.get("pedar"));
                u.put("code", code);
                u.put("extra_access", "0");
                u.put("sales_enable", "0");
                u.put("terminal_code", "");
                u.put("cash_consumption", "0");
                u.put("cash_ceiling", "0");
                u.put("type_user", "0");
                u.put("sup_id", sup == null ? "0" : s(sup.get("id")));
                u.put("leave", "0");
                u.put("region", r.get("region"));
                u.put("office", r.get("office"));
                u.put("address", r.get("neshani"));
                u.put("birth", r.get("tarikhtavalod"));
                u.put("phone", r.get("number"));
                u.put("education", r.get("education"));
                u.put("sex", r.get("sex"));
                u.put("marital", r.get("taahol"));
                u.put("fixed_salary", "0");
                u.put("monthly_courier", "0");
                u.put("award_courier", "0");
                u.put("penalty_courier", "0");
                b.db.insert("users", u);
            }
            Map<String, String> o = new LinkedHashMap<>();
            o.put("acc_usernamekey", u.get("username"));
            return Json.obj(o);
        });
    }

    /** The next free numeric username (agents log in with numbers such as 99022051). */
    private static String newUsername(Backend b) {
        long max = 99000000L;
        for (Map<String, String> u : b.db.table("users")) {
            String n = s(u.get("username"));
            if (n.matches("[0-9]{1,15}")) max = Math.max(max, Long.parseLong(n));
        }
        return String.valueOf(max + 1);
    }
}
