// Part of the backend stand-in that replaces the agency's server (the real backend isn't ours and can't be had):
// marketer (bazaryab) documents. The marketer inquiry list (ListEstelameBazaryab) asks SearchAdvance (LifeActions).
package com.obladex.backend;

import java.util.LinkedHashMap;
import java.util.Map;

final class MarketerActions {

    private MarketerActions() {
    }

    static void register(Backend b) {
        b.on("addDocumentsbazaryab", MarketerActions::addDocumentsBazaryab);
    }

    /** Upserts the marketer's documents by person id; empty values keep what was stored. */
    private static String addDocumentsBazaryab(Req r) {
        Db db = r.b.db;
        synchronized (db) {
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
}
