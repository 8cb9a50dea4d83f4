// Part of the backend stand-in that replaces the agency's server (the real backend isn't ours and can't be had):
// one request as the actions see it: merged parameters, the calling agent, an uploaded file's name.
package com.obladex.backend;

import java.util.Map;

public final class Req {

    /** Query + urlencoded form body (or multipart text fields) merged, UTF-8, last of repeated keys wins. */
    public final Map<String, String> p;
    public final Backend b;
    final String session;
    String newSession;
    String uploaded;

    Req(Backend b, Map<String, String> p, String session) {
        this.b = b;
        this.p = p;
        this.session = session;
    }

    /** The parameter's value, "" when absent. */
    public String get(String k) {
        String v = p.get(k);
        return v == null ? "" : v;
    }

    /**
     * The agent (users row) named by param usernamekey, else by the session cookie check_user set, else the agent who
     * logged in last (an app restarted with a stored user has lost its session cookie); null if none.
     */
    public Map<String, String> caller() {
        String u = get("usernamekey");
        if (!u.isEmpty()) {
            Map<String, String> row = b.db.find("users", "username", u);
            if (row != null) return row;
        }
        String s = newSession != null ? newSession : session;
        String name = s == null ? null : b.sessions.get(s);
        if (name == null) name = b.lastLogin;
        return name == null ? null : b.db.find("users", "username", name);
    }

    /** For upload actions: the stored file's name (null when no file part came). */
    public String uploadedName() {
        return uploaded;
    }

    /** Opens a session for this agent; the reply carries its cookie (check_user). */
    void login(String username) {
        newSession = Long.toHexString(Double.doubleToLongBits(Math.random())) + Long.toHexString(System.nanoTime());
        b.sessions.put(newSession, username);
        b.lastLogin = username;
    }
}
