/*
 * Sends one form-encoded POST per call and returns the reply as a single string. Before each
 * request the shared CookieManager is installed as the process-wide default handler, which
 * HttpURLConnection consults. Cookies set by one reply therefore go out with later requests for as
 * long as the process lives.
 */
package com.obladex.App;

import org.apache.http.NameValuePair;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * Blocking HTTP helper, called from AsyncTask.doInBackground. Posts the parameters form-encoded
 * (UTF-8) and returns the reply body, or "" on any failure. Cookies (the login session) are kept
 * between calls.
 */
public class Webservice {

    /**
     * A null store makes CookieManager use its in-memory default, and ACCEPT_ALL keeps cookies
     * from any host.
     */
    private static final CookieManager cookieManager = new CookieManager(null, CookiePolicy.ACCEPT_ALL);

    public static String readUrl(String url, List<? extends NameValuePair> params) {
        HttpURLConnection connection = null;
        try {
            if (CookieHandler.getDefault() != cookieManager) {
                CookieHandler.setDefault(cookieManager);
            }
            StringBuilder body = new StringBuilder();
            if (params != null) {
                for (NameValuePair pair : params) {
                    if (body.length() > 0) {
                        body.append("&");
                    }
                    body.append(URLEncoder.encode(pair.getName(), "UTF-8"));
                    body.append("=");
                    // A null value is sent as an empty field (name=), and a null list leaves the
                    // body empty.
                    body.append(URLEncoder.encode(pair.getValue() == null ? "" : pair.getValue(), "UTF-8"));
                }
            }
            byte[] data = body.toString().getBytes("UTF-8");

            // Spaces and non-ASCII text in a URL the app built go out percent-encoded (UTF-8), as a device's HTTP
            // stack sends them.
            StringBuilder target = new StringBuilder();
            for (byte b : url.getBytes("UTF-8")) {
                int c = b & 0xff;
                // Bytes at or below space and at or above DEL become %XX, one escape per UTF-8
                // byte, so a space gives %20. A % already in the URL is left unchanged.
                target.append(c <= 0x20 || c >= 0x7f ? String.format("%%%02X", c) : String.valueOf((char) c));
            }
            connection = (HttpURLConnection) new URL(target.toString()).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            // Fixed-length streaming needs the exact byte count before connecting, which is why
            // the body is encoded first.
            connection.setFixedLengthStreamingMode(data.length);
            OutputStream out = connection.getOutputStream();
            out.write(data);
            out.close();

            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            StringBuilder result = new StringBuilder();
            String line;
            // readLine drops line breaks, so a multi-line reply comes back joined with no
            // separators.
            while ((line = reader.readLine()) != null) {
                result.append(line);
            }
            reader.close();
            return result.toString();
        } catch (Exception e) {
            e.printStackTrace();
            // Also reached when getInputStream throws for an HTTP error status, so a server error
            // also yields "".
            return "";
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
