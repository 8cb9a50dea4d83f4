// Part of the backend stand-in that replaces the agency's server (the real backend isn't ours and can't be had):
// marketer (bazaryab) registration. AddBazaryabActivity saves the person with add_marhalei return_insured=1
// (LifeActions; recorded here as a marketer), AddBazaryabMadarekActivity stores the documents, and the marketer
// inquiry list (ListEstelameBazaryab) asks SearchAdvance, which here also answers registered marketers.
package com.obladex.backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class MarketerActions {

    private MarketerActions() {
    }

    /** The policy keys of a SearchAdvance row, and the person keys of its insurer/insured. */
    private static final String[] ROW = {"id", "registered_insurance_code", "insurance_code", "usernamekey",
            "confirmed", "part_id", "type_bime", "afzayesh_saliane_hagh", "afzayesh_saliane_sarmaye",
            "mablagh_seporde_avakie", "sarmaye_darkhast_shode", "hagh_bime_darshoro", "ravesh_pardakht", "modat_bime",
            "insured_id", "insured2_id", "participant_id", "participant_name", "created_at", "updated_at"};
    private static final String[] PERSON = {"id", "first_name", "last_name", "father_name", "national_code",
            "birth_date", "gender", "education_level", "mobile", "job", "address"};

    static void register(Backend b) {
        b.on("addDocumentsbazaryab", MarketerActions::addDocumentsBazaryab);
        Action marhalei = b.action("add_marhalei");
        if (marhalei != null) {
            b.on("add_marhalei", r -> {
                String out = marhalei.handle(r);
                if (r.get("return_insured").equals("1") && out.startsWith("insured_id:")) {
                    marketer(r, out.substring("insured_id:".length()));
                }
                return out;
            });
        }
        Action search = b.action("SearchAdvance");
        if (search != null) b.on("SearchAdvance", r -> withMarketers(r, search.handle(r)));
    }

    /** The marketers row of a person, created (with the registering agent) when absent. */
    private static Map<String, String> marketer(Req r, String personId) {
        Db db = r.b.db;
        synchronized (db) {
            Map<String, String> m = db.find("marketers", "insured_id", personId);
            if (m == null) {
                m = new LinkedHashMap<>();
                m.put("insured_id", personId);
                m.put("usernamekey", PaymentActions.user(r));
                m.put("created_at", AccountActions.now());
                m.put("updated_at", AccountActions.now());
                m = db.insert("marketers", m);
            }
            return m;
        }
    }

    /** Upserts the marketer's documents by person id; empty values keep what was stored. */
    private static String addDocumentsBazaryab(Req r) {
        Db db = r.b.db;
        synchronized (db) {
            if (LifeActions.person(db, r.get("insured_id")) == null) return "person not found";
            marketer(r, r.get("insured_id")).put("updated_at", AccountActions.now());
            Map<String, String> d = db.find("bazaryab_documents", "insured_id", r.get("insured_id"));
            if (d == null) {
                Map<String, String> row = new LinkedHashMap<>();
                row.put("insured_id", r.get("insured_id"));
                row.put("created_at", AccountActions.now());
                d = db.insert("bazaryab_documents", row);
            }
            for (String k : new String[]{"img_form1", "img_form2", "img_form3", "img_form4", "img_form5",
                    "account_number", "shaba_number"}) {
                if (!r.get(k).isEmpty() || !d.containsKey(k)) d.put(k, r.get(k));
            }
            d.put("updated_at", AccountActions.now());
        }
        return "documents added successfully";
    }

    /**
     * SearchAdvance's policies plus the marketers whose national code or mobile is the search and who are not
     * already there as a policy's insurer: a row with no policy (id "0", stage 15 pre-registration, no payments)
     * whose insurer and insured are the marketer.
     */
    @SuppressWarnings("unchecked")
    private static String withMarketers(Req r, String policies) {
        String s = r.get("search").trim();
        List<Map<String, Object>> out = new ArrayList<>();
        if (policies.startsWith("[")) out.addAll((List<Map<String, Object>>) Json.parse(policies));
        List<String> listed = new ArrayList<>();
        for (Map<String, Object> o : out) listed.add(String.valueOf(o.get("insured_id")));
        Db db = r.b.db;
        for (Map<String, String> m : PaymentActions.rows(r.b, "marketers")) {
            Map<String, String> p = LifeActions.person(db, m.get("insured_id"));
            if (s.isEmpty() || p == null || listed.contains(p.get("id"))) continue;
            if (!s.equals(p.get("national_code")) && !s.equals(p.get("mobile"))) continue;
            Map<String, Object> o = new LinkedHashMap<>(PaymentActions.cols(null, ROW));
            o.put("id", "0");
            o.put("usernamekey", PaymentActions.s(m.get("usernamekey")));
            o.put("confirmed", "0");
            o.put("part_id", "15");
            o.put("insured_id", p.get("id"));
            o.put("created_at", m.get("created_at"));
            o.put("updated_at", m.get("updated_at"));
            List<Map<String, String>> person = new ArrayList<>();
            person.add(PaymentActions.cols(p, PERSON));
            o.put("insurer", person);
            o.put("insured", person);
            o.put("payments", new ArrayList<>());
            out.add(o);
        }
        return out.isEmpty() ? policies : Json.arr(out);
    }
}
