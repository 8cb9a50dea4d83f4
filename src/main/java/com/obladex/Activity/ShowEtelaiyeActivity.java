/*
 * Shows a single notification identified by the "id" intent extra. getNotifications shows a
 * progress dialog and requests getNotificationsId with that id. On the main thread it parses the
 * JSON array and, for each element, loads the text as HTML into the WebView, sets the title and
 * shows the creation time converted to the Iranian calendar. Each element overwrites the same
 * views, so with several elements the last one stays on screen. The dialog is kept in a field so
 * that onDestroy can dismiss it if the screen goes away first.
 */
package com.obladex.Activity;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obladex.App.CalendarTool;
import com.obladex.App.G;
import com.obladex.App.Webservice;
import com.obladex.Model.NotificationModel;
import com.obladex.R;
import com.ontbee.legacyforks.cn.pedant.SweetAlert.SweetAlertDialog;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShowEtelaiyeActivity extends AppCompatActivity {


    /**
     * These three fields are filled by ButterKnife.bind through ShowEtelaiyeActivity_ViewBinding.
     */
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.created_at)
    TextView createdAt;
    @BindView(R.id.webview)
    WebView webview;
    /**
     * Kept as a field rather than a local so that onDestroy can reach it.
     */
    private SweetAlertDialog pDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shownoti);
        ButterKnife.bind(this);
        Bundle extras = getIntent().getExtras();
        // JavaScript is enabled before any content is loaded.
        webview.getSettings().setJavaScriptEnabled(true);
        // Without extras no request is made and the views keep their layout content.
        if (extras != null) {
            getNotifications(extras.getString("id"));
        }
    }

    public void getNotifications(final String id) {
        pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#ED1651"));
        pDialog.setTitleText("در حال دریافت اطلاعات ... ");
        pDialog.setCancelable(false);
        pDialog.show();

        new AsyncTask<Object, Object, String>() {
            @Override
            protected String doInBackground(Object... param) {
                ArrayList<NameValuePair> data = new ArrayList<>();
                // The id travels in the query string, so the posted parameter list is empty.
                return Webservice.readUrl(G.server + "getNotificationsId&id=" + id, data);
            }

            @Override
            protected void onPostExecute(final String response) {
                // A screen closed or rotated away meanwhile closed its dialog in onDestroy and
                // shows nothing.
                if (isDestroyed()) return;

                pDialog.dismiss();
                // A body not starting with "[" is dropped without a message once the dialog is
                // closed.
                if (response.startsWith("[")) {
                    try {
                        JSONArray jsonArray = new JSONArray(response);

                        // An empty array shows an error toast, and the loop below then does
                        // nothing.
                        if (jsonArray.length() == 0) {
                            Toast.makeText(ShowEtelaiyeActivity.this, "مشکل در دریافت اطلاعات", Toast.LENGTH_SHORT).show();
                        }

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonobject = jsonArray.getJSONObject(i);

                            NotificationModel model = new NotificationModel();
                            model.setId(Integer.parseInt(jsonobject.getString("id")));
                            model.setText(jsonobject.getString("text"));
                            model.setTitle(jsonobject.getString("title"));
                            model.setCreated_at(jsonobject.getString("created_at"));
                            // Every occurrence of "null" is removed from the image string, so a
                            // JSON null read as the text "null" becomes an empty string.
                            model.setImage(("" + jsonobject.getString("image")).replace("null", ""));
                            // With a base URL the HTML is not read as a data: URL, so "#" and "%"
                            // in the text stay as they are.
                            webview.loadDataWithBaseURL(null, "" + model.getText(), "text/html", "UTF-8", null);
                            title.setText("" + model.getTitle());
                            String date = model.getCreated_at();
                            // convert "yyyy-mm-dd hh:mm:ss" to the Iranian date followed by the time
                            if (date.length() > 8) {
                                if (date.contains(" ") && date.contains("-")) {
                                    String time, datePart, day_saat[];
                                    // The first space separates the date from the time, and the
                                    // date is then split on "-" into year, month and day numbers
                                    // for CalendarTool.
                                    day_saat = model.getCreated_at().split(" ");
                                    time = day_saat[1];
                                    datePart = day_saat[0];

                                    String[] dateParts = datePart.split("-");
                                    CalendarTool calendar = new CalendarTool();
                                    calendar.setGregorianDate(Integer.parseInt(dateParts[0]), Integer.parseInt(dateParts[1]), Integer.parseInt(dateParts[2]));
                                    date = calendar.getIranianDate();

                                    // The time part is kept exactly as received, after the
                                    // converted date.
                                    date = date + " " + time;
                                }
                            }

                            createdAt.setText(date);


                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Malformed JSON is logged and shown with the same message as an empty
                        // result.
                        Toast.makeText(ShowEtelaiyeActivity.this, "مشکل در دریافت اطلاعات", Toast.LENGTH_SHORT).show();
                    }
                }

            }
        }.execute();
    }

    @Override
    protected void onDestroy() {
        // A dialog still waiting for the notification goes with the screen whose window it uses.
        if (pDialog != null) pDialog.dismiss();
        super.onDestroy();
    }
}
