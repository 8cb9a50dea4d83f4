/*
 * Lists the logged-in user's payments of the extra kind within a Gregorian date range, optionally
 * narrowed to the entries the toggle button calls rejected, meaning those whose showdescriptions
 * is above zero. onCreate sets the range to the last 366 days and shows it on the az and ta
 * buttons as Iranian dates. It wires reloads to swipe-to-refresh, the toggle, date changes and
 * onRestart. Each reload runs getMyCustomer, which posts the range held in deroz and emroz and
 * refills paymentModels in place, the same list instance AdapterPayment holds. The showrads flag
 * set before a reload decides, once the reply is parsed, which rows are kept and how the toggle
 * button is labelled.
 */
package com.obladex.Activity;

import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.obladex.Adapter.AdapterPayment;
import com.obladex.App.CalendarTool;
import com.obladex.App.G;
import com.obladex.App.Webservice;
import com.obladex.Model.Payment;
import com.obladex.R;
import com.ontbee.legacyforks.cn.pedant.SweetAlert.SweetAlertDialog;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListPaymentsExteraActivity extends AppCompatActivity {
    private AdapterPayment adapter;
    private RecyclerView myRecycler;
    /**
     * Shared with AdapterPayment: each reply clears and refills this same instance, and
     * notifyDataSetChanged then tells the adapter.
     */
    private ArrayList paymentModels;

    public Button listrad;
    /**
     * When true, a reply keeps only rows with showdescriptions above zero; the toggle button flips
     * it and reloads.
     */
    private boolean showrads=false;
    /**
     * Zeroed at the start of each request and incremented for every row with showdescriptions
     * above zero, whichever filter is active.
     */
    private int countrad=0;



    /**
     * Overwritten in onCreate with today's Iranian year, month and day when today's date formats
     * as expected.
     */
    private int inYear = 1399, inMonth = 7, inDay = 1;
    public ViewGroup paymentComL;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(base));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_extra_payment);
        listrad=findViewById(R.id.listrad);


        // G.context and, further down, G.activity are global references set to this screen; the
        // adapter built below receives G.activity.
        G.context=this;
        // Both stored sums are reset to zero whenever this screen is created.
        G.preferences.edit().putInt("sumBedehix",0).apply();
        G.preferences.edit().putInt("sumBedehixmehregan",0).apply();

        ta=findViewById(R.id.ta);
        az=findViewById(R.id.az);
        Log.e("preferenceid",G.preferences.getString("idBimehMehregan",""));
        SwipeRefreshLayout mSwipeRefreshLayout =  findViewById(R.id.pullToRefresh);


        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (isNetworkAvailable(ListPaymentsExteraActivity.this)) {
                getMyCustomer();}
                else {
                    Toast.makeText(ListPaymentsExteraActivity.this, "اینترنت خود را چک کنید", Toast.LENGTH_SHORT).show();
                }

                // The swipe spinner stops right away, and the progress dialog of getMyCustomer
                // shows the load instead.
                mSwipeRefreshLayout.setRefreshing(false);
            }
        });


        paymentComL=findViewById(R.id.paymentComL);
        listrad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both branches reload, and only the new value of showrads differs, which
                // onPostExecute applies. Offline, the flag still flips but the list keeps the rows
                // of the previous reply.
                if (!showrads) {
                    showrads=true;
                    if (isNetworkAvailable(ListPaymentsExteraActivity.this)) {
                        getMyCustomer();}
                    else {
                        Toast.makeText(ListPaymentsExteraActivity.this, "اینترنت خود را چک کنید", Toast.LENGTH_SHORT).show();
                    }

                }else{
                    showrads=false;
                    if (isNetworkAvailable(ListPaymentsExteraActivity.this)) {
                          getMyCustomer();}
                    else {
                        Toast.makeText(ListPaymentsExteraActivity.this, "اینترنت خود را چک کنید", Toast.LENGTH_SHORT).show();
                    }
                }

            }
        });





        // Today's date as yyyy-MM-dd; the length and dash checks guard the split into year, month
        // and day before the conversion.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        String currentDateandTime = sdf.format(new Date());
        if (currentDateandTime.length() > 8) {
            if (currentDateandTime.contains("-")) {
                String[] arrD = currentDateandTime.split("-");
                CalendarTool objNew = new CalendarTool();
                objNew.setGregorianDate(Integer.parseInt(arrD[0]), Integer.parseInt(arrD[1]), Integer.parseInt(arrD[2]));
                inYear = objNew.getIranianYear();
                inMonth = objNew.getIranianMonth();
                inDay = objNew.getIranianDay();
            }
        }
        // default filter range: from 366 days ago until today
        emroz = G.getCalculatedDate("yyyy-MM-dd", 0);
        deroz = G.getCalculatedDate("yyyy-MM-dd", -366);
        CalendarTool objTA = new CalendarTool();
        CalendarTool objAz = new CalendarTool();
        // Both strings are split into year, month and day and converted with CalendarTool, so the
        // buttons show Iranian dates after their from and to prefixes. deroz and emroz keep the
        // Gregorian form that is sent to the server.
        String[] arrTA = emroz.split("-");
        String[] arrAz = deroz.split("-");
        objTA.setGregorianDate(Integer.parseInt(arrTA[0]), Integer.parseInt(arrTA[1]), Integer.parseInt(arrTA[2]));
        objAz.setGregorianDate(Integer.parseInt(arrAz[0]), Integer.parseInt(arrAz[1]), Integer.parseInt(arrAz[2]));
        az.setText("از " + objAz.getIranianDate());
        ta.setText("تا " + objTA.getIranianDate());



        az.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The preference records which button opened the picker before G.show_date_picker
                // is handed that button.
                G.preferences.edit().putString("filterbtn","az").apply();
                G.show_date_picker(ListPaymentsExteraActivity.this, az);
            }
        });

        az.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Empty text, or the flag G.accessTextChange already being set, ends the handler.
                // Setting the flag before the setText below makes the afterTextChanged that
                // setText fires return at once instead of recursing.
                if (editable.length()==0 || G.accessTextChange) {
                    return;
                } else {
                    G.accessTextChange = true;
                }
                // The picked Iranian date from G's selectedYear, selectedMonth and selectedDay,
                // joined with slashes and not zero-padded.
                String strdate = "" + G.selectedYear +"/"+ G.selectedMonth +"/"+ G.selectedDay ;

                az.setText("از "+strdate);


                CalendarTool objTA = new CalendarTool();
                // The picked date is converted back to Gregorian for deroz, with any slashes
                // turned into dashes to match the yyyy-MM-dd form of the default range; the list
                // then reloads with the new start.
                objTA.setIranianDate( G.selectedYear, G.selectedMonth, G.selectedDay);
                ListPaymentsExteraActivity.this.deroz = objTA.getGregorianDate();
                deroz=deroz.replace("/","-");
                if (isNetworkAvailable(ListPaymentsExteraActivity.this)) {
                    getMyCustomer();
                }
                else {
                    Toast.makeText(ListPaymentsExteraActivity.this, "اینترنت خود را چک کنید", Toast.LENGTH_SHORT).show();
                }

            }
        });

        ta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                G.preferences.edit().putString("filterbtn","ta").apply();
                G.show_date_picker(ListPaymentsExteraActivity.this, ta);
            }
        });
        ta.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Same guard as for az: the flag is set before ta.setText below, so the nested
                // text change returns early.
                if (editable.length()==0 || G.accessTextChange) {
                    return;
                } else {
                    G.accessTextChange = true;
                }
                String strdate = "" + G.selectedYear+"/" + G.selectedMonth +"/"+ G.selectedDay ;


                ta.setText("تا "+strdate);
                // Converts the picked end date to Gregorian for emroz, with slashes replaced by
                // dashes, before the reload.
                CalendarTool objTA = new CalendarTool();
                objTA.setIranianDate( G.selectedYear, G.selectedMonth, G.selectedDay);
                ListPaymentsExteraActivity.this.emroz = objTA.getGregorianDate();
                emroz=emroz.replace("/","-");

                if (isNetworkAvailable(ListPaymentsExteraActivity.this)) {
                    getMyCustomer();}
                else {
                    Toast.makeText(ListPaymentsExteraActivity.this, "اینترنت خود را چک کنید", Toast.LENGTH_SHORT).show();
                }
            }
        });







        // Switches G's locale to English for this context after the date strings above are built.
        G.setLocale(new Locale("en"),G.context);
        getSupportActionBar().hide();
        myRecycler = (RecyclerView) findViewById(R.id.recycler_view);
        paymentModels = new ArrayList();
        G.activity = this;
        //init and set an adapter to the RecyclerView
        adapter = new AdapterPayment(this, paymentModels, G.activity,"extra");

        myRecycler.setLayoutManager(new LinearLayoutManager(this));
        myRecycler.setAdapter(adapter);

        if (!isNetworkAvailable(this)) {
            Toast.makeText(this, "اینترنت خود را چک کنید", Toast.LENGTH_SHORT).show();
        } else {
            getMyCustomer();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }
    public boolean isNetworkAvailable(Context ctx) {
        ConnectivityManager connectivityManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isConnected();
    }

    /**
     * deroz is the start of the range and emroz its end, both Gregorian yyyy-MM-dd strings sent as
     * az and ta.
     */
    private String deroz, emroz;
    private Button ta;
    private Button az;

    /**
     * Each call shows its own non-cancelable progress dialog, held in a local, and resets countrad
     * before the request starts. Overlapping calls each refill the shared list when their reply
     * lands.
     */
    public void getMyCustomer() {


        // Showing progress dialog
        final SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#ED1651"));
        pDialog.setTitleText("در حال دریافت اطلاعات ... ");
        pDialog.setCancelable(false);
        pDialog.show();
        countrad=0;
        new AsyncTask<Object, Object, String>() {
            @Override
            protected String doInBackground(Object... object) {

                ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

                // Depending on three boolean preferences, stored ids are blanked on this
                // background thread. apply() writes them asynchronously, and the request below
                // does not send them.
                if (G.preferences.getBoolean("azzendegi",false)){
                    G.preferences.edit().putString("idBimehMehregan","").apply();

                }
                if (G.preferences.getBoolean("azmehregan",false)){
                    G.preferences.edit().putString("insurance_id_payment_add","").apply();

                }
                if (G.preferences.getBoolean("azghabli",false)){
                    G.preferences.edit().putString("insurance_id_payment_add","").apply();
                    G.preferences.edit().putString("idBimehMehregan","").apply();
                }

                // The request always asks for the extra kind, the stored username (empty when none
                // is stored) and the current range.
                params.add(new BasicNameValuePair("insurance_id", "extra"));
                params.add(new BasicNameValuePair("usernamekey", G.preferences.getString("username","")));
                params.add(new BasicNameValuePair("az", "" + deroz));
                params.add(new BasicNameValuePair("ta", "" + emroz));
                String url = G.server + "list_payments";
                return Webservice.readUrl(url, params);
            }

            @Override
            protected void onPostExecute(String result) {
                // dismiss the dialog
                pDialog.dismiss();
                // Cleared before parsing, so a reply that is not a JSON array leaves the list
                // empty.
                paymentModels.clear();
                if (result.startsWith("[")) {
                    try {
                        JSONArray response = new JSONArray(result);
                        if (response.length() == 0) {
                            Toast.makeText(ListPaymentsExteraActivity.this, "لیست خالی می باشد.", Toast.LENGTH_SHORT).show();
                        }
                        for (int i = 0; i < response.length(); i++) {
                            JSONObject jsonObject = response.getJSONObject(i);
                            Payment payment = new Payment();
                            payment.setId(jsonObject.getString("id"));
                            // Spaces are stripped and null or empty text becomes 0, so a null
                            // showdescriptions parses as 0 and is not counted.
                            String show = "" + jsonObject.getString("showdescriptions");
                            show = show.replace(" ", "");
                            show = show.replace("null", "0");
                            if (show.isEmpty()) show = "0";
                            int sh = Integer.parseInt(show);
                            payment.setShowdescriptions(sh);
                            if (sh>0){
                                countrad++;
                            }

                            payment.setFish_image(jsonObject.getString("fish_image"));
                            // The amount passes through G.getDecimalFormattedString and gets the
                            // rial unit appended.
                            payment.setAmount(G.getDecimalFormattedString(jsonObject.getString("amount")) + " ریال");

                            payment.setPayment_date(jsonObject.getString("payment_date"));
                            payment.setPayment_method(jsonObject.getString("payment_method"));
                            payment.setTracking_code(jsonObject.getString("tracking_code"));
                            payment.setTerminal_code(jsonObject.getString("terminal_code"));
                            payment.setBankaz(jsonObject.getString("bankaz"));
                            payment.setInsurance_id(jsonObject.getString("insurance_id"));
                            payment.setUsernamekey(jsonObject.getString("usernamekey"));
                            // With 5 rows of which 2 have showdescriptions above zero, showrads
                            // false lists all 5 and countrad ends at 2; showrads true lists only
                            // those 2.
                            if (showrads){
                                if (sh>0){
                                    paymentModels.add(payment);

                                }
                            }else {
                                paymentModels.add(payment);

                            }
                        }
                        // Without the filter and with some counted rows, the button shows the
                        // count; with the filter, it offers to show all payments. Without the
                        // filter and with a count of zero, the button keeps its previous text and
                        // visibility.
                        if (!showrads && countrad>0) {
                            listrad.setText("پرداختی های رد شده (" + countrad + ") ");
                            listrad.setVisibility(View.VISIBLE);
                        }else if (showrads){
                            listrad.setText("همه پرداختی ها");
                            listrad.setVisibility(View.VISIBLE);
                        }





                    } catch (JSONException e) {
                        // A JSONException stops the loop, and rows added before it stay in the
                        // list.
                        e.printStackTrace();
                    }

                }
                // After every reply, also one that is no list or stops parsing partway, the adapter
                // learns of the refilled, emptied or partly filled list.
                adapter.notifyDataSetChanged();
            }

        }.execute();


    }

    /**
     * Coming back to this screen reloads with the current range and filter.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        if (isNetworkAvailable(this)) {
            getMyCustomer();}
        else {
            Toast.makeText(this, "اینترنت خود را چک کنید", Toast.LENGTH_SHORT).show();
        }
    }




    @Override
    public void onBackPressed() {
        super.onBackPressed();

        finish();
    }
}
