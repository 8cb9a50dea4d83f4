// Part of the backend stand-in that replaces the agency's server (the real backend isn't ours and can't be had):
// third-party and car-body insurance (Group H): getEstelamSales (the quote, priced by the rule below),
// list_customers_sales, list_customers_carbody, getOfSales, addsales, addcarbody, and payonline, the stand-in for
// the online payment gateway (a billing service: it always answers "unpaid").
package com.obladex.backend;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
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
import static com.obladex.backend.PaymentActions.user;

final class SalesActions {

    private SalesActions() {
    }

    /** Every column of a persons row (searchinsured returns them all). */
    static final String[] PERSON = {"id", "national_code", "first_name", "last_name", "father_name", "certificate_code",
            "issue_place", "birth_place", "birth_date", "gender", "marital_status", "education_level",
            "military_service_situation", "exemption_cause", "exemption_clause", "exemption_year", "province", "city",
            "address", "mobile", "email", "phone", "postal_code", "job", "work_phone", "work_province", "work_city",
            "work_address"};
    /** The vehicle fields addsales/addcarbody send and getOfSales returns. */
    static final String[] CAR = {"car_color", "engine_number", "vin_number", "chassis_number", "sex",
            "previous_insurance", "car_card1", "car_card2", "national_card"};
    static final String[] QUOTE = {"WWcar_brand", "WWcar_model", "WWcar_year", "WWcar_usage", "WWcar_prebime",
            "WWlast_policy_start_date", "WWlast_policy_exp_date", "WWno_damage_factor", "WWdriver_no_damage_factor",
            "WWhas_damage", "WWproperty_damage_count", "WWlife_damage_count", "WWdriver_damage_count",
            "WWliabilityproperty", "WWpolicy_term", "WWestelam_url", "WWrefid"};

    // ---- the quote rule (prices in toman) ----
    /** One year's premium by usage, before the factors below. */
    private static final Map<String, Long> BASE = new HashMap<>();
    /** Class factor of the non-car kinds (tonnage, engine). */
    private static final Map<String, Double> CLASS = new HashMap<>();
    /** Share of the term in a year's premium, by months. */
    private static final Map<String, Double> TERM = new HashMap<>();

    static {
        BASE.put("passenger", 3800000L);
        BASE.put("taxi", 3100000L);
        BASE.put("taxi_outskirt", 3400000L);
        BASE.put("agency", 3600000L);
        BASE.put("pickup", 4600000L);
        BASE.put("truck", 7200000L);
        BASE.put("motorcycle", 900000L);
        CLASS.put("truck_10", 1.35);
        CLASS.put("truck_20", 1.85);
        CLASS.put("moto_2", 1.4);
        TERM.put("12", 1.0);
        TERM.put("9", 0.8);
        TERM.put("6", 0.6);
        TERM.put("4", 0.45);
        TERM.put("3", 0.35);
        TERM.put("2", 0.25);
    }

    static void register(Backend b) {
        b.on("getEstelamSales", r -> {
            List<Map<String, Object>> offers = new ArrayList<>();
            Long base = BASE.get(r.get("car_usage"));
            long year = num(r.get("car_production_year"));
            if (base != null && year > 0) {
                double price = price(base, year, r);
                List<?> companies = (List<?>) ((Map<?, ?>) Json.parse(new String(Files.readAllBytes(
                        new File(Backend.DYNAMIC_CONFIG).toPath()), StandardCharsets.UTF_8))).get("companies");
                for (int i = 0; i < companies.size(); i++) {
                    Map<?, ?> c = (Map<?, ?>) companies.get(i);
                    long p = round(price * (1 + ((i * 7) % 9 - 4) / 100.0));
                    long discount = i % 3 == 0 ? round(p * 0.05) : 0;
                    Map<String, Object> o = new LinkedHashMap<>();
                    o.put("company_name", c.get("name"));
                    o.put("company_logo", "/media/companies/" + c.get("url_name") + ".svg");
                    o.put("indicator", p - discount);
                    o.put("extra_bimebazar_discount_value", discount);
                    offers.add(o);
                }
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("offers", offers);
            Map<String, Object> o = new LinkedHashMap<>();
            o.put("data", data);
            return Json.obj(o);
        });

        b.on("list_customers_sales", r -> list(b, r, "sales"));
        b.on("list_customers_carbody", r -> list(b, r, "carbody"));

        b.on("getOfSales", r -> {
            Map<String, String> sale = b.db.find("sales", "id", r.get("id"));
            List<Map<String, String>> out = new ArrayList<>();
            if (sale != null) {
                Map<String, String> o = cols(sale, "insured_id");
                o.putAll(cols(sale, CAR));
                out.add(o);
            }
            return Json.arr(out);
        });

        b.on("addsales", r -> {
            save(b, r, "sales");
            return "sales added";
        });
        b.on("addcarbody", r -> {
            save(b, r, "carbody");
            return "carbody added";
        });

        // the payment gateway is a billing service: its stand-in never takes a payment
        b.on("payonline", r -> "unpaid");
    }

    /**
     * Third-party share 75 % less the no-damage discount, driver share 25 % less the driver's discount; each damage
     * claim adds 10 % (property, driver) or 20 % (life); 2 % a year past 15 years of age; 0.2 % of the property cover
     * above 80,000,000; times the term's share of a year.
     */
    private static double price(long base, long year, Req r) {
        double p = base * CLASS.getOrDefault(r.get("car_brand"), 1.0);
        double third = p * 0.75 * (1 - factor(r.get("no_damage_factor")));
        double driver = p * 0.25 * (1 - factor(r.get("driver_no_damage_factor")));
        p = third + driver;
        if ("true".equals(r.get("has_damage"))) {
            p *= 1 + 0.10 * num(r.get("property_damage_count")) + 0.20 * num(r.get("life_damage_count"))
                    + 0.10 * num(r.get("driver_damage_count"));
        }
        long nowYear = LocalDate.now().getYear() - (year > 1700 ? 0 : 621);
        long age = nowYear - year;
        if (age > 15) p *= 1 + 0.02 * (age - 15);
        long cover = num(r.get("liability_property_damage"));
        if (cover > 80000000L) p += (cover - 80000000L) * 0.002;
        return p * TERM.getOrDefault(r.get("policy_term"), 1.0);
    }

    private static double factor(String v) {
        try {
            double f = Double.parseDouble(en(v).trim());
            return f < 0 || f > 0.7 ? 0 : f;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static long round(double v) {
        return Math.round(v / 1000) * 1000;
    }

    /** The caller's sales of one kind, joined with the owner's person row; search or a created_at range. */
    private static String list(Backend b, Req r, String kind) {
        String user = user(r);
        String search = en(r.get("search")).trim();
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, String> sale : rows(b, "sales")) {
            if (!kind.equals(sale.get("kind")) || !user.equals(sale.get("usernamekey"))) continue;
            Map<String, String> person = b.db.find("persons", "id", sale.get("insured_id"));
            if (search.length() > 2 ? !matches(sale, person, search)
                    : !inRange(sale.get("created_at"), r.get("az"), r.get("ta"))) continue;
            Map<String, Object> o = new LinkedHashMap<>();
            o.put("id", s(sale.get("id")));
            o.put("created_at", s(sale.get("created_at")));
            o.putAll(cols(person, "first_name", "last_name", "father_name", "national_code", "certificate_code"));
            o.put("file_attach", s(sale.get("file_attach")).isEmpty() ? null : sale.get("file_attach"));
            o.putAll(cols(sale, "lvl_id", "lvl_state", "lvl_state_id", "lvl_title", "pricebime", "companybime"));
            o.put("confirmed", num(sale.get("confirmed")));
            o.put("registrant", "");
            o.put("payment_deny", "0");
            out.add(o);
        }
        return Json.arr(out);
    }

    private static boolean matches(Map<String, String> sale, Map<String, String> person, String search) {
        if (search.equals(sale.get("id")) || search.equals(sale.get("vin_number"))
                || search.equals(sale.get("chassis_number"))) return true;
        if (person == null) return false;
        if (search.equals(person.get("national_code")) || search.equals(person.get("mobile"))
                || search.equals(person.get("phone"))) return true;
        return (s(person.get("first_name")) + " " + s(person.get("last_name"))).contains(search);
    }

    /** addsales / addcarbody: upsert the owner, then insert the sale (new) or update it (salesedit=1). */
    private static void save(Backend b, Req r, String kind) {
        boolean edit = "1".equals(r.get("salesedit"));
        Map<String, String> person = person(b, edit ? r.get("saleseditinsert_id") : "", en(r.get("national_code")).trim());
        synchronized (b.db) {
            person.put("first_name", r.get("first_name"));
            person.put("last_name", r.get("last_name"));
            person.put("national_code", en(r.get("national_code")).trim());
            person.put("phone", r.get("phone"));
            person.put("mobile", r.get("call"));
            person.put("address", r.get("address"));
            person.put("job", r.get("job"));
            person.put("province", r.get("province"));
            person.put("city", r.get("city"));
            person.put("birth_date", r.get("birthday"));
            person.put("gender", r.get("sex"));
        }
        Map<String, String> sale = edit ? b.db.find("sales", "id", r.get("saleseditid")) : null;
        boolean isNew = sale == null;
        if (isNew) {
            sale = new LinkedHashMap<>();
            sale.put("id", "");
            sale.put("kind", kind);
            sale.put("usernamekey", user(r));
            for (String k : QUOTE) sale.put(k, r.get(k));
            sale.put("pricebime", String.valueOf(num(r.get("WWpricebime"))));
            sale.put("companybime", r.get("WWcompanybime"));
            sale.put("GGcode", r.get("GGcode"));
            sale.put("GGname", r.get("GGname"));
            sale.put("GGid", r.get("GGid"));
            // a registered sale waits for its online payment
            sale.put("lvl_id", "7");
            sale.put("lvl_state", "واحد صدور");
            sale.put("lvl_state_id", "7");
            sale.put("lvl_title", "منتظر پرداخت");
            sale.put("confirmed", "0");
            sale.put("file_attach", "");
            sale.put("created_at", now());
        }
        synchronized (b.db) {
            sale.put("insured_id", person.get("id"));
            for (String k : CAR) sale.put(k, r.get(k));
            sale.put("updated_at", now());
        }
        if (isNew) b.db.insert("sales", sale);
    }

    /** The persons row with that id, else with that national code, else a new empty one. */
    static Map<String, String> person(Backend b, String id, String nationalCode) {
        synchronized (b.db) {
            Map<String, String> p = id.isEmpty() ? null : b.db.find("persons", "id", id);
            if (p == null && !nationalCode.isEmpty()) p = b.db.find("persons", "national_code", nationalCode);
            if (p == null) {
                p = new LinkedHashMap<>();
                for (String k : PERSON) p.put(k, "");
                p = b.db.insert("persons", p);
            }
            return p;
        }
    }
}
