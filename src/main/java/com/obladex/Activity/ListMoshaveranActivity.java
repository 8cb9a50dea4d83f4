/*
 * Loads and shows the customer list of the adviser whose username arrives in the launching intent.
 * onCreate sets up a vertical RecyclerView and, when a network is connected, passes that username
 * to getMyCustomer. getMyCustomer shows a blocking progress dialog, posts the request on an
 * AsyncTask and parses the JSON array reply on the UI thread into ListModelMoshaver rows for
 * AdapterMoshaveran. The dialog is held in a field so that onDestroy can close it if the screen
 * goes before the reply arrives.
 */
package com.obladex.Activity;

import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obladex.Adapter.AdapterMoshaveran;
import com.obladex.App.CalendarTool;
import com.obladex.App.G;
import com.obladex.App.Webservice;
import com.obladex.Model.ListModelMoshaver;
import com.obladex.R;
import com.ontbee.legacyforks.cn.pedant.SweetAlert.SweetAlertDialog;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListMoshaveranActivity extends AppCompatActivity {

    private RecyclerView recycler_show_bime;
    /**
     * Rows are only appended here, and this same list is handed to the adapter once parsing ends.
     */
    private List<ListModelMoshaver>listModels=new ArrayList<>();
    private AdapterMoshaveran adapter;
    /**
     * Kept as a field rather than a local so onDestroy can reach the dialog of a request still in
     * flight.
     */
    private SweetAlertDialog pDialog;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets ViewPump intercept view inflation for this screen.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_bimeh_moshaveran);
        ActionBar supportActionBar = getSupportActionBar();
        supportActionBar.hide();
        recycler_show_bime=findViewById(R.id.recycler_show_bime);
        LinearLayoutManager linearLayoutManager=new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false);
        recycler_show_bime.setLayoutManager(linearLayoutManager);

        // Offline, the screen only shows a toast asking the user to check the connection; no
        // request is made and the list stays without an adapter.
        if (! isNetworkAvailable(this)) {
            Toast.makeText(this, "اینترنت خود را چک کنید", Toast.LENGTH_SHORT).show();
        } else {
            ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();
            // The intent must carry extras holding userNameMoshaver, because without extras
            // getExtras() returns null and this line throws; the value is sent to the server as
            // usernamekey.
            param.add(new BasicNameValuePair("usernamekey",getIntent().getExtras().getString("userNameMoshaver")));
            Log.e("userNameMoshaver",getIntent().getExtras().getString("userNameMoshaver"));
            getMyCustomer(param);

        }

    }

    public void getMyCustomer(final ArrayList<NameValuePair> params) {


        // Showing progress dialog
        pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#ED1651"));
        pDialog.setTitleText("در حال دریافت اطلاعات ... ");
        // The user cannot dismiss the dialog. onPostExecute closes it, or onDestroy when the
        // screen goes first.
        pDialog.setCancelable(false);
        pDialog.show();
        new AsyncTask<Object, Object, String>() {
            @Override
            protected String doInBackground(Object... object) {

                String url = G.server + "getlist_customers_moshaver";
                Log.e("checkparam", "" + params);
                // Runs on the background thread; whatever string Webservice.readUrl returns goes
                // unchanged to onPostExecute.
                return Webservice.readUrl(url, params);
            }

            @Override
            protected void onPostExecute(String result) {
                // A screen closed or rotated away meanwhile closed its dialog in onDestroy and
                // shows nothing.
                if (isDestroyed()) return;
                // dismiss the dialog
                pDialog.dismiss();
                // Only a reply that starts as a JSON array is parsed; any other text just closes
                // the dialog and sets no adapter.
                if (result.startsWith("[")) {
                    try {
                        JSONArray response = new JSONArray(result);
                        // An empty array still falls through to set an adapter over the empty
                        // list, after the toast saying the list is empty.
                        if (response.length() == 0) {
                            Toast.makeText(ListMoshaveranActivity.this, "لیست خالی می باشد", Toast.LENGTH_SHORT).show();
                        }
                        for (int i = 0; i < response.length(); i++) {
                            JSONObject jsonObject = response.getJSONObject(i);
                            ListModelMoshaver bimeshieh = new ListModelMoshaver();
                            bimeshieh.setId(jsonObject.getString("id"));
                            Log.e("ffffffff",jsonObject.getString("id"));
                            Log.e("ffffffff",jsonObject.getString("first_name")+jsonObject.getString("last_name"));

                            // convert the Gregorian creation date to the Iranian calendar
                            String created_at = "" + jsonObject.getString("created_at");
                            // Blank by default, so a row whose created_at lacks a space or a dash
                            // shows no date.
                            bimeshieh.setCreated_at("");
                            // For a value shaped like yyyy-MM-dd HH:mm:ss, the part before the
                            // first space is split on dashes into year, month and day, and
                            // CalendarTool turns them into the Iranian date string stored on the
                            // row.
                            if (created_at.contains(" ") && created_at.contains("-")) {
                                String parts[] = created_at.split(" ");
                                String mydate = parts[0];
                                String xdate[] = mydate.split("-");
                                CalendarTool objNew = new CalendarTool();
                                objNew.setGregorianDate(Integer.parseInt(xdate[0]), Integer.parseInt(xdate[1]), Integer.parseInt(xdate[2]));
                                String strDateBirth = "" + objNew.getIranianDate();
                                bimeshieh.setCreated_at("" + strDateBirth);
                            }

                            // org.json returns the text null for a JSON null, so spaces are
                            // stripped and null or empty text becomes 0 before parsing: null gives
                            // 0 and 3 gives 3. Other non-digit text makes parseInt throw
                            // NumberFormatException, which the JSONException catch below does not
                            // take.
                            String show = "" + jsonObject.getString("showdescriptions");
                            show = show.replace(" ", "");
                            show = show.replace("null", "0");
                            if (show.isEmpty()) show = "0";
                            int sh = Integer.parseInt(show);
                            Log.e("showdescriptions",""+sh);
                            bimeshieh.setShowdescriptions(sh);
                            String payment_deny = "" + jsonObject.getString("payment_deny");
                            payment_deny = payment_deny.replace(" ", "");
                            payment_deny = payment_deny.replace("null", "0");
                            if (payment_deny.isEmpty()) payment_deny = "0";
                            int payment_deny_ = Integer.parseInt(payment_deny);

                            // Each text field shows ... where the server sent null; replace works
                            // on substrings, so null inside a longer value is replaced too.
                            bimeshieh.setuName(("" + jsonObject.getString("first_name")).replace("null", "..."));
                            bimeshieh.setUfamily(("" + jsonObject.getString("last_name")).replace("null", "..."));
                            bimeshieh.setUpedar(("" + jsonObject.getString("father_name")).replace("null", "..."));
                            bimeshieh.setUcodemelli(("" + jsonObject.getString("national_code")).replace("null", "..."));
                            bimeshieh.setUshsh(("" + jsonObject.getString("certificate_code")).replace("null", "..."));
                            bimeshieh.setUshsh(("" + jsonObject.getString("certificate_code")).replace("null", "..."));
                            bimeshieh.setFile_attach(("" + jsonObject.getString("file_attach")).replace("null", "..."));
                            // lvl_id takes 0 instead of ... so it stays a number-like code, and a
                            // code of 15 is then handed to the adapter as 2.
                            bimeshieh.setLvl_id(("" + jsonObject.getString("lvl_id")).replace("null", "0"));
                            bimeshieh.setLvl_state(("" + jsonObject.getString("lvl_state")).replace("null", "..."));
                            bimeshieh.setLvl_state_id(("" + jsonObject.getString("lvl_state_id")).replace("null", "..."));
                            bimeshieh.setLvl_title(("" + jsonObject.getString("lvl_title")).replace("null", "..."));
                            bimeshieh.setPayment_deny(("" + jsonObject.getString("payment_deny")).replace("null", "..."));
                            if (bimeshieh.getLvl_id().equals("15")) {
                                bimeshieh.setLvl_id("2");
                            }
                            // getInt throws JSONException when confirmed is missing or not a
                            // number. Like any JSONException in this loop, it jumps to the catch
                            // and skips the remaining rows and the adapter setup, so nothing is
                            // shown.
                            bimeshieh.setConfirmed(jsonObject.getInt("confirmed"));
                            // Every row gets the same fixed type label.
                            bimeshieh.setType("بیمه زندگی");
                            listModels.add(bimeshieh);
                            Log.e("ffffffff",jsonObject.getString("first_name")+"  n");
                            Log.e("ffffffff",bimeshieh.getuName());
                        }


                        if (!listModels.isEmpty()) {
                            Log.e("ffffffff",listModels.get(0).getLvl_id()+"  vv");
                        }
                        // The adapter receives this activity twice, once as context and once as
                        // activity, together with the filled list.
                        adapter=new AdapterMoshaveran(ListMoshaveranActivity.this,ListMoshaveranActivity.this,listModels);
                        recycler_show_bime.setAdapter(adapter);


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }

        }.execute();


    }

    // Checking Internet Access

    public boolean isNetworkAvailable(Context ctx) {
        ConnectivityManager connectivityManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        // True only when an active network exists and reports itself connected; with no active
        // network, getActiveNetworkInfo returns null and the method returns false.
        return connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isConnected();
    }




    @Override
    protected void onDestroy() {
        // A dialog still waiting for the list goes with the screen whose window it uses.
        if (pDialog != null) pDialog.dismiss();
        super.onDestroy();
    }
}
