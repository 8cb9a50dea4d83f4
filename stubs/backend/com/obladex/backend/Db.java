// Part of the backend stand-in that replaces the agency's server (the real backend isn't ours and can't be had):
// its in-memory tables, each a list of rows (column name -> text value).
package com.obladex.backend;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Db {

    private final Map<String, List<Map<String, String>>> tables = new HashMap<>();

    /** The live rows of a table (created on demand). */
    public synchronized List<Map<String, String>> table(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    /** Stores the row (sets "id" to the next number when absent) and returns the stored row. */
    public synchronized Map<String, String> insert(String table, Map<String, String> row) {
        List<Map<String, String>> t = table(table);
        Map<String, String> r = row instanceof LinkedHashMap ? row : new LinkedHashMap<>(row);
        String id = r.get("id");
        if (id == null || id.isEmpty()) {
            long max = 0;
            for (Map<String, String> o : t) {
                try {
                    max = Math.max(max, Long.parseLong(o.get("id")));
                } catch (Exception ignored) {
                    // non-numeric id
                }
            }
            r.put("id", String.valueOf(max + 1));
        }
        t.add(r);
        return r;
    }

    public synchronized Map<String, String> find(String table, String key, String value) {
        for (Map<String, String> r : table(table)) {
            if (value != null && value.equals(r.get(key))) return r;
        }
        return null;
    }

    public synchronized List<Map<String, String>> where(String table, String key, String value) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> r : table(table)) {
            if (value != null && value.equals(r.get(key))) out.add(r);
        }
        return out;
    }
}
