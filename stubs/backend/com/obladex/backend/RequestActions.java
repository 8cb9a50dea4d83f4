// Part of the backend stand-in that replaces the agency's server (the real backend isn't ours and can't be had):
// special requests (Group I): getRequest, addRequest, setConfirmSpecialRequests, setenserafSpecialRequests,
// codeTransfering (its pictures come through the "uploadrequests" upload, stored under requests/upload/).
package com.obladex.backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.obladex.backend.PaymentActions.cols;
import static com.obladex.backend.PaymentActions.now;
import static com.obladex.backend.PaymentActions.num;
import static com.obladex.backend.PaymentActions.rows;
import static com.obladex.backend.PaymentActions.user;

final class RequestActions {

    private RequestActions() {
    }

    private static final String DIR = "requests/upload/";
    /** Status of a withdrawn request (the app names none; 300 is the withdrawn code of its other lists). */
    private static final String WITHDRAWN = "300";

    static void register(Backend b) {
        b.on("getRequest", r -> {
            String user = user(r);
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, String> q : rows(b, "special_requests")) {
                if (user.isEmpty() || !user.equals(q.get("usernamekey")) || WITHDRAWN.equals(q.get("status"))) continue;
                Map<String, Object> o = new LinkedHashMap<>(cols(q, "id", "usernamekey", "type", "written_request",
                        "shaba_number", "account_number", "national_card", "form", "status"));
                o.put("id", num(q.get("id")));
                o.put("showdescriptions", num(q.get("showdescriptions")));
                o.put("confirmed", num(q.get("confirmed")));
                out.add(o);
            }
            return Json.arr(out);
        });

        b.on("addRequest", r -> {
            Map<String, String> q = num(r.get("id")) > 0 ? b.db.find("special_requests", "id", r.get("id")) : null;
            boolean isNew = q == null;
            if (isNew) {
                q = new LinkedHashMap<>();
                q.put("id", "");
                q.put("usernamekey", user(r));
                q.put("created_at", now());
            }
            synchronized (b.db) {
                q.put("type", r.get("type"));
                q.put("written_request", path(r.get("written_request")));
                q.put("national_card", path(r.get("national_card")));
                q.put("form", path(r.get("form")));
                q.put("shaba_number", r.get("shaba_number"));
                q.put("account_number", r.get("account_number"));
                // a new or corrected request goes back to the advisor's desk
                q.put("status", "0");
                q.put("confirmed", "0");
                q.put("showdescriptions", "0");
                q.put("updated_at", now());
            }
            if (!isNew) return "update";
            b.db.insert("special_requests", q);
            return "request added";
        });

        b.on("setConfirmSpecialRequests", r -> {
            Map<String, String> q = b.db.find("special_requests", "id", r.get("id"));
            if (q == null) return "not found";
            q.put("confirmed", "1");
            q.put("status", "1");
            q.put("updated_at", now());
            return "update status";
        });

        b.on("setenserafSpecialRequests", r -> {
            Map<String, String> q = b.db.find("special_requests", "id", r.get("id"));
            if (q == null) return "not found";
            q.put("status", WITHDRAWN); // and so off the caller's list and its rejected count
            q.put("showdescriptions", "0");
            q.put("updated_at", now());
            return "update status";
        });

        b.on("codeTransfering", r -> {
            Map<String, String> t = new LinkedHashMap<>();
            for (String k : new String[]{"user_sup", "user_adv", "moshaver_name", "sup_name", "old_code", "status",
                    "new_code"}) {
                t.put(k, r.get(k));
            }
            t.put("created_at", now());
            b.db.insert("code_transfers", t);
            // the transfer is also one of the supervisor's requests: its kind is the "status" the app sends (5)
            Map<String, String> q = new LinkedHashMap<>();
            q.put("usernamekey", r.get("user_sup"));
            q.put("type", r.get("status"));
            for (String k : new String[]{"written_request", "national_card", "form"}) q.put(k, path(""));
            q.put("shaba_number", "");
            q.put("account_number", "");
            q.put("status", "0");
            q.put("confirmed", "0");
            q.put("showdescriptions", "0");
            q.put("created_at", now());
            b.db.insert("special_requests", q);
            Map<String, String> adv = b.db.find("users", "username", r.get("user_adv"));
            if (adv != null && !r.get("new_code").isEmpty()) adv.put("code", r.get("new_code"));
            return "codeTransfering added";
        });
    }

    /**
     * The stored path of a request image: the list's edit button takes its third '/'-part, so a bare name gets the
     * upload folder and an unused slot ("0" or "") the placeholder requests/upload/0.
     */
    private static String path(String v) {
        if (v == null || v.isEmpty() || v.equals("null")) v = "0";
        return v.contains("/") ? v : DIR + v;
    }
}
