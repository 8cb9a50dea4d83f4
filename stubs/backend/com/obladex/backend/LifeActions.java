// Part of the backend stand-in that replaces the agency's server (the real backend isn't ours and can't be had):
// insured persons and life policies (customers): register, list, read back, documents, confirm, withdraw,
// rejection reasons, poll, receipt, inquiry, capital change, and the per-policy chat.
package com.obladex.backend;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class LifeActions {

    private LifeActions() {
    }

    /** Every key searchinsured must answer, in the persons table's column names. */
    static final String[] PERSON = {"id", "first_name", "last_name", "father_name", "national_code", "certificate_code",
            "issue_place", "birth_place", "birth_date", "gender", "marital_status", "education_level",
            "military_service_situation", "exemption_cause", "exemption_clause", "exemption_year", "province", "city",
            "address", "mobile", "email", "phone", "postal_code", "job", "work_phone", "work_province", "work_city",
            "work_address"};

    /** Request parameter -> persons column, for one person of add_marhalei / add_customer (suffix "" or "2"). */
    private static final String[][] PERSON_PARAMS = {{"first_name", "first_name"}, {"last_name", "last_name"},
            {"father_name", "father_name"}, {"national_code", "national_code"}, {"certificate_id", "certificate_code"},
            {"place_Issuance", "issue_place"}, {"place_birth", "birth_place"}, {"date_birth", "birth_date"},
            {"level_education", "education_level"}, {"sex", "gender"}, {"marital_status", "marital_status"},
            {"military_service_status", "military_service_situation"}, {"job_title", "job"}, {"province", "province"},
            {"city", "city"}, {"address", "address"}, {"phone", "mobile"}, {"email", "email"},
            {"call_number", "phone"}, {"postal_code", "postal_code"}};

    private static final String[] BENEFICIARY = {"name_estefade", "famili_estefade", "shsh_estefade",
            "codemelli_estefade", "pedar__estefade", "tarikhtavalod_estefade", "nesbat_estefade", "darsad_estefade",
            "hayat_estefade"};

    private static final String[] DOCS = {"img_form1", "img_form2", "img_form3", "img_form4", "img_form6", "img_card",
            "img_factor"};

    static void register(Backend b) {
        b.on("searchinsured", LifeActions::searchInsured);
        b.on("add_marhalei", LifeActions::addMarhalei);
        b.on("checkBimeh", LifeActions::checkBimeh);
        b.on("add_customer", LifeActions::addCustomer);
        b.on("getOfCustomer", LifeActions::getOfCustomer);
        b.on("list_customers", LifeActions::listCustomers);
        b.on("getDocuments", LifeActions::getDocuments);
        b.on("addDocuments", LifeActions::addDocuments);
        b.on("setConfirm", LifeActions::setConfirm);
        b.on("checkPaymentComplete", LifeActions::checkPaymentComplete);
        b.on("cancel", LifeActions::cancel);
        b.on("getDescriptions", LifeActions::getDescriptions);
        b.on("addPoll", LifeActions::addPoll);
        b.on("addReceipt", LifeActions::addReceipt);
        b.on("SearchAdvance", LifeActions::searchAdvance);
        b.on("UpdateSarmayeFot", LifeActions::updateSarmayeFot);
        b.on("getChat", LifeActions::getChat);
        b.on("addChat", LifeActions::addChat);
    }

    /** Stage title (lvl_title) and desk (lvl_state) of a life-policy level. */
    static void stage(Map<String, String> c, String lvl) {
        String title;
        String desk;
        switch (lvl) {
            case "1": title = "ثبت اولیه"; desk = "نماینده"; break;
            case "2": title = "منتظر تأیید اطلاعات"; desk = "ارزیابی"; break;
            case "3": title = "منتظر صدور"; desk = "صدور"; break;
            case "4": title = "منتظر تأیید صدور"; desk = "صدور"; break;
            case "5": title = "منتظر سریال جنرال"; desk = "صدور"; break;
            case "6": title = "منتظر تأیید پرداخت"; desk = "مالی"; break;
            case "7": title = "منتظر پرداخت"; desk = "مالی"; break;
            case "8": title = "منتظر چاپ"; desk = "چاپ"; break;
            case "9": title = "منتظر تأیید تحویل"; desk = "پست"; break;
            case "10": title = "پست سند"; desk = "پست"; break;
            case "11": title = "منتظر تحویل"; desk = "پست"; break;
            case "12": title = "تکمیل شده"; desk = "بایگانی"; break;
            case "301": title = "خواهان انصراف"; desk = "مالی"; break;
            default: title = ""; desk = "";
        }
        c.put("lvl_id", lvl);
        c.put("part_id", lvl);
        c.put("lvl_title", title);
        c.put("lvl_state", desk);
        c.put("lvl_state_id", lvl);
    }

    static Map<String, String> person(Db db, String id) {
        return id == null || id.isEmpty() ? null : db.find("persons", "id", id);
    }

    /** A person row with every searchinsured key present ("" when never set). */
    static Map<String, String> full(Map<String, String> p, String[] keys) {
        Map<String, String> o = new LinkedHashMap<>();
        for (String k : keys) {
            String v = p == null ? null : p.get(k);
            o.put(k, v == null ? "" : v);
        }
        return o;
    }

    private static String searchInsured(Req r) {
        Map<String, String> p = null;
        if (!r.get("id").isEmpty()) {
            p = person(r.b.db, r.get("id"));
        } else if (!r.get("search").isEmpty()) {
            p = r.b.db.find("persons", "national_code", r.get("search"));
            if (p == null) p = r.b.db.find("persons", "mobile", r.get("search"));
        }
        if (p == null) return "user not found";
        List<Map<String, String>> out = new ArrayList<>();
        out.add(full(p, PERSON));
        return Json.arr(out);
    }

    /**
     * Writes one person (params with the given suffix) into persons: the row "id" when given, else the row with the
     * same national code, else a new row. Returns the stored row.
     */
    static Map<String, String> savePerson(Req r, String suffix, String id) {
        Db db = r.b.db;
        Map<String, String> row = person(db, id);
        String code = r.get("national_code" + suffix);
        if (row == null && !code.isEmpty()) row = db.find("persons", "national_code", code);
        Map<String, String> v = new LinkedHashMap<>();
        for (String[] m : PERSON_PARAMS) {
            if (r.p.containsKey(m[0] + suffix)) v.put(m[1], r.get(m[0] + suffix));
        }
        String mil = v.get("military_service_situation");
        if (mil != null) {
            // "<label> <cause> <article> <clause> <year>" as the forms join them
            String[] parts = mil.split(" ", -1);
            if (parts.length >= 5) {
                int n = parts.length;
                v.put("exemption_cause", parts[n - 4]);
                v.put("exemption_clause", parts[n - 2]);
                v.put("exemption_year", parts[n - 1]);
            }
            v.put("military_service_situation", mil.trim());
        }
        synchronized (db) {
            if (row == null) {
                row = db.insert("persons", full(null, PERSON));
                row.putAll(v);
                row.put("created_at", AccountActions.now());
            } else {
                // keep what a sender left empty (e.g. province/city the forms always send as "")
                for (Map.Entry<String, String> e : v.entrySet()) {
                    if (!e.getValue().isEmpty() || !row.containsKey(e.getKey())) row.put(e.getKey(), e.getValue());
                }
            }
            row.put("updated_at", AccountActions.now());
        }
        return row;
    }

    private static String addMarhalei(Req r) {
        Map<String, String> p = savePerson(r, "", null);
        if (r.get("return_insured").equals("1")) return "insured_id:" + p.get("id");
        return "ok";
    }

    private static String checkBimeh(Req r) {
        String code = r.get("national_code");
        Db db = r.b.db;
        for (Map<String, String> c : db.table("customers")) {
            Map<String, String> a = person(db, c.get("insured_id"));
            Map<String, String> b = person(db, c.get("insured2_id"));
            if (a != null && code.equals(a.get("national_code")) || b != null && code.equals(b.get("national_code"))) {
                return "1";
            }
        }
        return "0";
    }

    private static boolean isPersonParam(String k) {
        String base = k.endsWith("2") ? k.substring(0, k.length() - 1) : k;
        for (String[] m : PERSON_PARAMS) {
            if (m[0].equals(base)) return true;
        }
        for (String bf : BENEFICIARY) {
            if (k.startsWith(bf)) return true;
        }
        return false;
    }

    private static final Set<String> NOT_STORED = new HashSet<>(Arrays.asList("passwordkey", "zendegiedit",
            "zendegieditid", "zendegieditinsert_id", "typebimezendegi", "vam_mount", "participant_code",
            "national_cardimg", "national_cardimg_back", "resid_img"));

    private static String addCustomer(Req r) {
        Db db = r.b.db;
        boolean edit = r.get("zendegiedit").equals("1");
        Map<String, String> c = edit ? db.find("customers", "id", r.get("zendegieditid")) : null;
        if (edit && c == null) return "customer not found";

        Map<String, String> holder = savePerson(r, "", edit ? r.get("zendegieditinsert_id") : null);
        Map<String, String> insured;
        if (r.get("national_code2").isEmpty() || r.get("national_code2").equals(r.get("national_code"))) {
            insured = holder;
        } else {
            insured = savePerson(r, "2", edit ? c.get("insured2_id") : null);
        }

        Map<String, String> v = new LinkedHashMap<>();
        for (Map.Entry<String, String> e : r.p.entrySet()) {
            if (!isPersonParam(e.getKey()) && !NOT_STORED.contains(e.getKey())) v.put(e.getKey(), e.getValue());
        }
        v.put("relation_insured", r.get("relation_insured"));
        v.put("insured_id", holder.get("id"));
        v.put("insured2_id", insured.get("id"));
        v.put("type_bime", r.get("typebimezendegi"));
        v.put("vam_amount", r.get("vam_mount"));
        v.put("participant_id", r.get("participant_code"));
        v.put("insurance_code", r.get("GGcode"));
        v.put("updated_at", AccountActions.now());

        synchronized (db) {
            if (c == null) {
                Map<String, String> row = new LinkedHashMap<>();
                row.put("usernamekey", r.get("usernamekey"));
                row.put("registered_insurance_code", r.get("GGcode"));
                row.putAll(v);
                row.put("confirmed", "0");
                row.put("showdescriptions", "0");
                row.put("payment_deny", "0");
                row.put("file_attach", null);
                row.put("registant_name", null);
                row.put("created_at", AccountActions.now());
                stage(row, "1");
                c = db.insert("customers", row);
            } else {
                c.putAll(v);
                c.put("showdescriptions", "0");
            }
            String id = c.get("id");

            // an edit that re-enters no beneficiaries keeps the stored ones (the app never prefills them)
            if (!edit || r.p.containsKey("name_estefade0")) db.table("beneficiaries").removeIf(x -> id.equals(x.get("customer_id")));
            for (int i = 0; r.p.containsKey("name_estefade" + i); i++) {
                Map<String, String> bf = new LinkedHashMap<>();
                bf.put("customer_id", id);
                bf.put("idx", String.valueOf(i));
                bf.put("name", r.get("name_estefade" + i));
                bf.put("family", r.get("famili_estefade" + i));
                bf.put("certificate", r.get("shsh_estefade" + i));
                bf.put("national_code", r.get("codemelli_estefade" + i));
                bf.put("father", r.get("pedar__estefade" + i));
                bf.put("birth_date", r.get("tarikhtavalod_estefade" + i));
                bf.put("relation", r.get("nesbat_estefade" + i));
                bf.put("percent", r.get("darsad_estefade" + i));
                bf.put("alive", r.get("hayat_estefade" + i));
                db.insert("beneficiaries", bf);
            }

            Map<String, String> docs = new LinkedHashMap<>();
            docs.put("img_form1", r.get("img_form1"));
            docs.put("img_form2", r.get("img_form2"));
            docs.put("img_form3", r.get("img_form3"));
            docs.put("img_form4", r.get("img_form4"));
            docs.put("img_form6", r.get("national_cardimg_back"));
            docs.put("img_card", r.get("national_cardimg"));
            docs.put("img_factor", r.get("resid_img"));
            saveDocuments(db, id, docs);
        }
        return "customer added";
    }

    /** Upserts the documents row of a policy; empty paths keep what was stored. */
    private static void saveDocuments(Db db, String bimeId, Map<String, String> docs) {
        synchronized (db) {
            Map<String, String> d = db.find("documents", "bime_id", bimeId);
            if (d == null) {
                Map<String, String> row = new LinkedHashMap<>();
                row.put("bime_id", bimeId);
                for (String k : DOCS) row.put(k, "");
                d = db.insert("documents", row);
            }
            for (Map.Entry<String, String> e : docs.entrySet()) {
                if (!e.getValue().isEmpty()) d.put(e.getKey(), e.getValue());
            }
        }
    }

    private static String getOfCustomer(Req r) {
        Map<String, String> c = r.b.db.find("customers", "id", r.get("id"));
        if (c == null) return "[]";
        Map<String, String> o = new LinkedHashMap<>();
        for (String col : r.get("select").split(",")) {
            String k = col.trim();
            if (!k.isEmpty()) o.put(k, c.get(k));
        }
        List<Map<String, String>> out = new ArrayList<>();
        out.add(o);
        return Json.arr(out);
    }

    private static boolean contains(String v, String s) {
        return v != null && v.contains(s);
    }

    private static String listCustomers(Req r) {
        Db db = r.b.db;
        String tag = r.get("spinner_tag");
        String s = r.get("search").trim();
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> c : db.where("customers", "usernamekey", r.get("usernamekey"))) {
            Map<String, String> p = person(db, c.get("insured_id"));
            Map<String, String> pp = full(p, PERSON);
            if (!r.p.containsKey("search")) {
                if (!AccountActions.inRange(c.get("created_at"), r.get("az"), r.get("ta"))) continue;
            } else {
                boolean hit;
                switch (tag) {
                    case "name":
                        hit = contains(pp.get("first_name") + " " + pp.get("last_name"), s)
                                || contains(pp.get("last_name"), s) || contains(pp.get("first_name"), s);
                        break;
                    case "nationalcode": hit = pp.get("national_code").equals(s); break;
                    case "phone": hit = pp.get("mobile").equals(s) || pp.get("phone").equals(s); break;
                    case "part_id": hit = s.equals(c.get("lvl_id")); break;
                    case "insurance_code": hit = s.equals(c.get("insurance_code")); break;
                    case "id": hit = s.equals(c.get("id")); break;
                    default:
                        hit = contains(pp.get("first_name"), s) || contains(pp.get("last_name"), s)
                                || pp.get("national_code").equals(s) || pp.get("mobile").equals(s)
                                || s.equals(c.get("id"));
                }
                if (!hit) continue;
            }
            Map<String, String> o = new LinkedHashMap<>();
            o.put("id", c.get("id"));
            o.put("created_at", c.get("created_at"));
            o.put("type_bime", c.get("type_bime") == null || c.get("type_bime").trim().isEmpty() ? "0" : c.get("type_bime"));
            o.put("showdescriptions", String.valueOf(Math.max(0, AccountActions.num(c.get("showdescriptions")))));
            boolean denied = AccountActions.num(c.get("payment_deny")) > 0;
            for (Map<String, String> pay : db.where("payments", "insurance_id", "Z_" + c.get("id"))) {
                if (AccountActions.num(pay.get("showdescriptions")) > 0) denied = true;
            }
            o.put("payment_deny", denied ? "1" : "0");
            o.put("first_name", pp.get("first_name"));
            o.put("last_name", pp.get("last_name"));
            o.put("father_name", pp.get("father_name"));
            o.put("national_code", pp.get("national_code"));
            o.put("insurance_code", c.get("insurance_code"));
            o.put("certificate_code", pp.get("certificate_code"));
            o.put("file_attach", c.get("file_attach"));
            o.put("lvl_id", c.get("lvl_id"));
            o.put("lvl_state", c.get("lvl_state"));
            o.put("lvl_state_id", c.get("lvl_state_id"));
            // "" for a policy never transferred: the row shows the "transferred from" line only for a name
            o.put("registant_name", c.get("registant_name") == null ? "" : c.get("registant_name"));
            o.put("lvl_title", c.get("lvl_title"));
            o.put("confirmed", c.get("confirmed") == null ? "0" : c.get("confirmed"));
            out.add(o);
        }
        return Json.arr(out);
    }

    private static String getDocuments(Req r) {
        Map<String, String> d = r.b.db.find("documents", "bime_id", r.get("bime_id"));
        if (d == null) return "[]";
        Map<String, String> o = new LinkedHashMap<>();
        o.put("id", d.get("id"));
        o.put("bime_id", d.get("bime_id"));
        for (String k : DOCS) o.put(k, d.get(k) == null ? "" : d.get(k));
        List<Map<String, String>> out = new ArrayList<>();
        out.add(o);
        return Json.arr(out);
    }

    private static String addDocuments(Req r) {
        Map<String, String> docs = new LinkedHashMap<>();
        for (String k : DOCS) docs.put(k, r.get(k));
        saveDocuments(r.b.db, r.get("bime_id"), docs);
        return "document added success";
    }

    private static String setConfirm(Req r) {
        String table = r.get("table").equals("vehicles") ? "sales" : r.get("table").isEmpty() ? "customers" : r.get("table");
        Map<String, String> c = r.b.db.find(table, "id", r.get("id"));
        if (c == null) return "not found";
        if (table.equals("customers") && paid(r.b.db, "Z_" + c.get("id"))
                < AccountActions.lnum(c.get("mablagh_seporde_avakie")) + AccountActions.lnum(c.get("hagh_bime_darshoro"))) {
            return "payment not complete";
        }
        c.put("confirmed", "1");
        c.put("updated_at", AccountActions.now());
        return "confirmed";
    }

    /** Sum of the amounts of a policy's payments that were not rejected. */
    static long paid(Db db, String insuranceId) {
        long sum = 0;
        for (Map<String, String> p : db.where("payments", "insurance_id", insuranceId)) {
            if (AccountActions.num(p.get("showdescriptions")) > 0 || AccountActions.num(p.get("payment_deny")) > 0) continue;
            sum += AccountActions.lnum(p.get("amount"));
        }
        return sum;
    }

    private static String checkPaymentComplete(Req r) {
        Map<String, String> c = r.b.db.find("customers", "id", r.get("id"));
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("seporde", c == null ? 0 : AccountActions.lnum(c.get("mablagh_seporde_avakie")));
        o.put("haghBime", c == null ? 0 : AccountActions.lnum(c.get("hagh_bime_darshoro")));
        o.put("sumPayment", c == null ? 0 : paid(r.b.db, "Z_" + c.get("id")));
        return Json.obj(o);
    }

    private static String cancel(Req r) {
        Map<String, String> c = r.b.db.find("customers", "id", r.get("bime_id"));
        if (c == null) return "not found";
        // withdrawal is open up to the issue desk (levels 1-3) and at pre-registration (15), as the list offers it
        int lvl = AccountActions.num(c.get("lvl_id"));
        if (!(lvl <= 3 || lvl == 15)) return "cancel not allowed";
        Map<String, String> row = new LinkedHashMap<>(r.p);
        row.remove("id");
        row.put("created_at", AccountActions.now());
        r.b.db.insert("cancellations", row);
        stage(c, "301");
        c.put("updated_at", AccountActions.now());
        return "canceling added";
    }

    private static String getDescriptions(Req r) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> d : r.b.db.where("descriptions", "insurance_id", r.get("insurance_id"))) {
            out.add(full(d, new String[]{"id", "text", "lvl_state", "lvl_title", "user_id", "created_at"}));
        }
        return Json.arr(out);
    }

    private static String addPoll(Req r) {
        Map<String, String> row = new LinkedHashMap<>(r.p);
        row.remove("id");
        row.put("created_at", AccountActions.now());
        r.b.db.insert("polls", row);
        return "poll added";
    }

    /** Stores the delivery receipt; a policy waiting for it (level 10) moves on to 11. */
    private static String addReceipt(Req r) {
        Map<String, String> row = new LinkedHashMap<>(r.p);
        row.remove("id");
        row.put("created_at", AccountActions.now());
        r.b.db.insert("receipts", row);
        String code = r.get("insurance_code");
        if (code.startsWith("Z_")) {
            Map<String, String> c = r.b.db.find("customers", "id", code.substring(2));
            if (c != null && "10".equals(c.get("lvl_id"))) {
                stage(c, "11");
                c.put("updated_at", AccountActions.now());
            }
        }
        return "receipt added";
    }

    private static final String[] ADVANCE = {"id", "registered_insurance_code", "insurance_code", "usernamekey",
            "confirmed", "part_id", "type_bime", "afzayesh_saliane_hagh", "afzayesh_saliane_sarmaye",
            "mablagh_seporde_avakie", "sarmaye_darkhast_shode", "hagh_bime_darshoro", "ravesh_pardakht", "modat_bime",
            "insured_id", "insured2_id", "participant_id", "participant_name", "created_at", "updated_at"};
    private static final String[] ADVANCE_PERSON = {"id", "first_name", "last_name", "father_name", "national_code",
            "birth_date", "gender", "education_level", "mobile", "job", "address"};
    static final String[] ADVANCE_PAYMENT = {"id", "fish_image", "amount", "payment_date", "payment_method",
            "tracking_code", "level", "showdescriptions", "state", "description", "created_at", "updated_at"};

    /** A policy's payments in the inquiry shape. */
    static List<Map<String, String>> payments(Db db, String insuranceId) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> p : db.where("payments", "insurance_id", insuranceId)) out.add(full(p, ADVANCE_PAYMENT));
        return out;
    }

    /** Whether a person's national code or mobile is the search text (a policy also matches by its number). */
    private static boolean matches(Map<String, String> p, String s) {
        return p != null && (s.equals(p.get("national_code")) || s.equals(p.get("mobile")));
    }

    private static String searchAdvance(Req r) {
        Db db = r.b.db;
        String s = r.get("search").trim();
        List<Map<String, Object>> out = new ArrayList<>();
        if (!s.isEmpty()) {
            for (Map<String, String> c : db.table("customers")) {
                Map<String, String> a = person(db, c.get("insured_id"));
                Map<String, String> b = person(db, c.get("insured2_id"));
                if (!matches(a, s) && !matches(b, s) && !s.equals(c.get("id"))) continue;
                Map<String, Object> o = new LinkedHashMap<>(full(c, ADVANCE));
                // the inquiry screens label type_bime the other way round from list_customers
                String t = c.get("type_bime");
                o.put("type_bime", "1".equals(t) ? "0" : "0".equals(t) ? "1" : t == null ? "" : t);
                List<Map<String, String>> insurer = new ArrayList<>();
                insurer.add(full(a, ADVANCE_PERSON));
                List<Map<String, String>> insured = new ArrayList<>();
                insured.add(full(b == null ? a : b, ADVANCE_PERSON));
                o.put("insurer", insurer);
                o.put("insured", insured);
                o.put("payments", payments(db, "Z_" + c.get("id")));
                out.add(o);
            }
        }
        if (out.isEmpty()) return "user not found";
        return Json.arr(out);
    }

    private static String updateSarmayeFot(Req r) {
        Map<String, String> c = r.b.db.find("customers", "id", r.get("id"));
        if (c == null) return "not found";
        c.put("sarmaye_darkhast_shode", r.get("sarmaye_darkhast_shode_new"));
        c.put("updated_at", AccountActions.now());
        return "ok";
    }

    private static String getChat(Req r) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> m : r.b.db.where("chats", "insurance_id", r.get("insurance_id"))) {
            out.add(full(m, new String[]{"id", "insurance_id", "sender", "message", "date"}));
        }
        return Json.arr(out);
    }

    private static String addChat(Req r) {
        Map<String, String> u = r.caller();
        Map<String, String> m = new LinkedHashMap<>();
        m.put("insurance_id", r.get("insurance_id"));
        m.put("sender", u != null && u.get("name") != null ? u.get("name") : r.get("usernamekey"));
        m.put("message", r.get("message"));
        m.put("date", AccountActions.now());
        m.put("usernamekey", r.get("usernamekey"));
        r.b.db.insert("chats", m);
        return "message added";
    }
}
