package com.obladex.App;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fire-and-forget upload of one local file (multipart/form-data, field "file") to
 * G.server + the action in the "uploadurl" preference. The part keeps the file's own name,
 * because the callers store the server path they predict from that name.
 * An empty path or a missing file does nothing.
 */
public class UploadTask extends AsyncTask<String, Void, String> {

    private String uploadurl;

    @Override
    protected void onPreExecute() {
        // Read now: the callers write the key right before execute and may change it again soon after.
        uploadurl = G.preferences.getString("uploadurl", "upload");
    }

    @Override
    protected String doInBackground(String... paths) {
        if (paths.length == 0 || paths[0] == null || paths[0].length() == 0) {
            return "";
        }
        File file = new File(paths[0]);
        if (!file.isFile()) {
            return "";
        }
        String boundary = "*****" + System.currentTimeMillis() + "*****";
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(G.server + uploadurl).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(60000);
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Connection", "Keep-Alive");
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

            DataOutputStream out = new DataOutputStream(connection.getOutputStream());
            out.writeBytes("--" + boundary + "\r\n");
            out.write(("Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"\r\n").getBytes("UTF-8"));
            out.writeBytes("Content-Type: application/octet-stream\r\n\r\n");
            FileInputStream in = new FileInputStream(file);
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            in.close();
            out.writeBytes("\r\n--" + boundary + "--\r\n");
            out.flush();
            out.close();

            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            StringBuilder result = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                result.append(line);
            }
            reader.close();
            Log.e("upload", uploadurl + " " + file.getName() + " " + result);
            return result.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
