/*
 * Shows the signed-in user's payments for one insurance kind over a date range, plus a summary
 * panel of totals and the remaining balance. onCreate wires the views, sets the range from deroz
 * (start) and emroz (end), and calls getMyCustomer. The pull-to-refresh, the two date pickers, the
 * listrad toggle and onRestart also call getMyCustomer. It posts the range and a prefixed
 * insurance id in the background, then on the UI thread starts getPaymentComplate or
 * getPaymentComplatemehregan for the panel, refills the list shared with AdapterPayment and
 * relabels listrad. Preference flags azzendegi, azmehregan and azghabli choose the id prefix, the
 * titles, which panel parts show, and whether the add button opens DialogcheckZendegi or goes
 * straight to AddPaymentActivity.
 */
package com.obladex.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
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

public class ListPaymentsActivity extends AppCompatActivity {
    private RecyclerView myRecycler;
    /**
     * Raw list of Payment objects passed to AdapterPayment once in onCreate; getMyCustomer clears
     * and refills this same instance in place and then calls notifyDataSetChanged, so it is never
     * reassigned.
     */
    private ArrayList paymentModels;
    private AdapterPayment adapter;
    private Button fromDateButton,toDateButton;
    public Button listrad;
    /**
     * End of the queried range as a dash-separated year-month-day string. It starts at
     * G.getCalculatedDate with offset 0 and is replaced by the "to" picker's choice after
     * conversion to Gregorian.
     */
    private String emroz;
    /**
     * Start of the queried range, same format as emroz. It starts at G.getCalculatedDate with
     * offset -366 and is replaced by the "from" picker's choice.
     */
    private String deroz;
    private TextView seporde,haghBime,sumPayment,sumBedehi,sepordetext;
    public ViewGroup paymentComL;
    /**
     * When true, only rows whose showdescriptions is above zero are listed. Each tap on listrad
     * flips it and then refetches.
     */
    private  boolean showrads=false;
    /**
     * Count of rows in the latest reply whose showdescriptions is above zero. It is counted before
     * the showrads filter, so it always covers the whole reply.
     */
    private int countrad =0;

    private int inYear;
    private int inMonth;
    private int inDay;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with ViewPump so every view inflated in this activity passes
        // through its interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_payments);

        listrad=findViewById(R.id.listrad);
        G.context=this;

        //clear summ
        G.preferences.edit().putInt("sumBedehix", 0).apply();
        G.preferences.edit().putInt("sumBedehixmehregan", 0).apply();

        toDateButton=findViewById(R.id.ta);
        fromDateButton=findViewById(R.id.az);

        Log.e("preferenceid",G.preferences.getString("idBimehMehregan",""));

        seporde=findViewById(R.id.seporde);
        haghBime=findViewById(R.id.haghBime);
        sumPayment=findViewById(R.id.sumPayment);
        sumBedehi=findViewById(R.id.sumBedehi);
        paymentComL=findViewById(R.id.paymentComL);
        sepordetext=findViewById(R.id.sepordetext);

        final SwipeRefreshLayout pullToRefresh = findViewById(R.id.pullToRefresh);
        pullToRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (isNetworkAvailable(ListPaymentsActivity.this)) {
                    getMyCustomer();
                } else Toast.makeText(ListPaymentsActivity.this, "اینترنت خود را چک کنید", Toast.LENGTH_SHORT).show();

                // The refresh spinner is stopped at once because getMyCustomer shows its own
                // non-cancelable progress dialog while the request runs.
                pullToRefresh.setRefreshing(false);
            }
        });

        listrad.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both branches flip showrads first and then refetch, so the reply is filtered by
                // the new state. The flag flips even when the network is down and no fetch
                // happens.
                if (!showrads) {
                    showrads = true;
                    if (isNetworkAvailable(ListPaymentsActivity.this)) {
                        getMyCustomer();
                    } else
                        Toast.makeText(ListPaymentsActivity.this, "اینترنت خود را چک کنید", Toast.LENGTH_SHORT).show();
                }else{
                    showrads = false;
                    if (isNetworkAvailable(ListPaymentsActivity.this)) {
                        getMyCustomer();
                    } else
                        Toast.makeText(ListPaymentsActivity.this, "اینترنت خود را چک کنید", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Today's Gregorian date is converted to Iranian year, month and day. This runs only when
        // the formatted string is longer than 8 characters and contains a dash; otherwise the
        // fixed fallback values below are used.
        String miladidate= new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
        if(miladidate.length()>8 && miladidate.contains("-")) {
            String[] split=miladidate.split("-");
            CalendarTool calendarToor = new CalendarTool();
            calendarToor.setGregorianDate(Integer.parseInt(split[0]),Integer.parseInt(split[1]),Integer.parseInt(split[2]));
            inYear=calendarToor.getIranianYear();
            inMonth=calendarToor.getIranianMonth();
            inDay=calendarToor.getIranianDay();
        }else{
            inYear=1399;
            inMonth=7;
            inDay=1;
        }
        // Both strings are split on "-" and each part is parsed as an integer below, so they must
        // be three numeric fields or parseInt throws and onCreate fails.
        emroz=G.getCalculatedDate("yyyy-MM-dd",0);
        deroz=G.getCalculatedDate("yyyy-MM-dd",-366);

        CalendarTool calendarT = new CalendarTool();
        CalendarTool calendarA = new CalendarTool();

        String[] splitT=emroz.split("-");
        String[] splitA=deroz.split("-");

        calendarT.setGregorianDate(Integer.parseInt(splitT[0]), Integer.parseInt(splitT[1]), Integer.parseInt(splitT[2]));
        calendarA.setGregorianDate(Integer.parseInt(splitA[0]), Integer.parseInt(splitA[1]), Integer.parseInt(splitA[2]));

        // The labels are set before the TextWatchers are attached, so these two setText calls do
        // not trigger a fetch.
        fromDateButton.setText("از " + calendarA.getIranianDate());
        toDateButton.setText("تا " + calendarT.getIranianDate());

        fromDateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records which of the two buttons opened the picker, as "az" or "ta", before the
                // picker is shown.
                G.preferences.edit().putString("filterbtn", "az").apply();
                G.show_date_picker(ListPaymentsActivity.this,fromDateButton);
            }
        });


        fromDateButton.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                if(s.length()==0){

                }else {
                    // The flag is set before setText because setText re-enters afterTextChanged
                    // synchronously. The nested call finds the flag true and returns, so the label
                    // is written once and getMyCustomer runs once per change.
                    if (!G.accessTextChange) {
                        G.accessTextChange = true;
                        String dateSelected = G.selectedYear + "/" + G.selectedMonth + "/" + G.selectedDay;
                        fromDateButton.setText("از " + dateSelected);

                        CalendarTool calendar = new CalendarTool();
                        calendar.setIranianDate(G.selectedYear, G.selectedMonth, G.selectedDay);
                        // The chosen Iranian date is converted to Gregorian, and any "/" is
                        // replaced by "-" so deroz keeps the same format as its initial value when
                        // sent as "az".
                        deroz = calendar.getGregorianDate();
                        deroz = deroz.replace("/", "-");

                        if (isNetworkAvailable(ListPaymentsActivity.this)) {
                            getMyCustomer();
                        } else
                            Toast.makeText(ListPaymentsActivity.this, "اینترنت خود را چک کنید", Toast.LENGTH_SHORT).show();

                    }
                }
            }
        });

        toDateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                G.preferences.edit().putString("filterbtn", "ta").apply();
                G.show_date_picker(ListPaymentsActivity.this,toDateButton);
            }
        });

        toDateButton.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if(s.length()==0){

                }else {
                    if (!G.accessTextChange) {
                        G.accessTextChange = true;

                        String dateSelected = G.selectedYear + "/" + G.selectedMonth + "/" + G.selectedDay;
                        toDateButton.setText("تا " + dateSelected);

                        CalendarTool calendar = new CalendarTool();
                        calendar.setIranianDate(G.selectedYear, G.selectedMonth, G.selectedDay);
                        // Same conversion as the "from" watcher, but the result replaces emroz,
                        // which is sent as "ta".
                        emroz = calendar.getGregorianDate();
                        emroz = emroz.replace("/", "-");


                        if (isNetworkAvailable(ListPaymentsActivity.this)) {
                            getMyCustomer();
                        } else
                            Toast.makeText(ListPaymentsActivity.this, "اینترنت خود را چک کنید", Toast.LENGTH_SHORT).show();

                    }
                }
            }
        });

        G.setLocale(new Locale("en"), G.context);

        findViewById(R.id.fab).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // With azghabli set, the user first picks the kind of payment in
                // DialogcheckZendegi. Otherwise AddPaymentActivity opens directly with an empty
                // is_payment.
                if(G.preferences.getBoolean("azghabli",false)){
                    DialogcheckZendegi(ListPaymentsActivity.this);
                }else {
                    Intent intent = new Intent(G.context, AddPaymentActivity.class);
                    intent.putExtra("type_ze", "zendegi");
                    intent.putExtra("payment_id", "");
                    intent.putExtra("is_payment", "");
                    intent.putExtra("mehregan", "");
                    intent.putExtra("aghilian", G.preferences.getString("username", null));
                    startActivity(intent);
                    overridePendingTransition(R.anim.fadein, R.anim.fadeout);


                }
            }
        });

        TextView textView= findViewById(R.id.text_home);

        if(G.preferences.getBoolean("azghabli",false)){
            textView.setText("لیست اقساط ثبت شده");
        }

        // For azzendegi the summary panel is shown, and the add button is kept only when GGextra
        // is "1". The summary reply later sets the button's visibility again from the computed
        // balance.
        if(G.preferences.getBoolean("azzendegi",false)){
            if(!G.preferences.getString("GGextra","").equals("1")) {
                findViewById(R.id.paymentComL).setVisibility(View.VISIBLE);
                findViewById(R.id.fab).setVisibility(View.GONE);
            }else{
                findViewById(R.id.fab).setVisibility(View.VISIBLE);
                findViewById(R.id.paymentComL).setVisibility(View.VISIBLE);
            }
        }

        // This runs after the azzendegi block, so for azmehregan it overrides that block: the
        // title changes, the summary panel shows without ly_mablagh, and the add button is hidden.
        if(G.preferences.getBoolean("azmehregan",false)){
            textView.setText("لیست پرداختی مهرگان");
            findViewById(R.id.paymentComL).setVisibility(View.VISIBLE);
            findViewById(R.id.ly_mablagh).setVisibility(View.GONE);
            sepordetext.setText("مبلغ کلی بیمه مهرگان:");

            findViewById(R.id.fab).setVisibility(View.GONE);
        }


        getSupportActionBar().hide();
        myRecycler = findViewById(R.id.recycler_view);
        paymentModels=new ArrayList();
        // G.activity is set just before it is passed to the AdapterPayment constructor, so the
        // adapter receives this activity.
        G.activity= this;
        adapter=new AdapterPayment(this,paymentModels,G.activity,"");
        myRecycler.setLayoutManager(new LinearLayoutManager(this));
        myRecycler.setAdapter(adapter);


        if (isNetworkAvailable(this)) {
            getMyCustomer();
        } else Toast.makeText(this, "اینترنت خود را چک کنید", Toast.LENGTH_SHORT).show();

    }

    @Override
    public void onResume() {
        super.onResume();


    }
    public boolean isNetworkAvailable(Context context) {
        final ConnectivityManager connectivityManager = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
        // Network access counts as available only when an active network exists and reports itself
        // connected; with no active network the first check fails and the second is not evaluated.
        return connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isConnected();
    }




    public void getMyCustomer(){
        // Each call creates its own non-cancelable dialog, which is dismissed only in
        // onPostExecute, so the screen is blocked until the reply arrives.
        final SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#ED1651"));
        pDialog.setTitleText("در حال دریافت اطلاعات ... ");
        pDialog.setCancelable(false);
        pDialog.show();

        // Reset before each fetch so the rejected count reflects only the coming reply.
        countrad=0;

        new AsyncTask<Object,Object,String>(){

            @Override
            protected String doInBackground(Object[] objects) {
                ArrayList<NameValuePair> list=new ArrayList<>();
                // the insurance id is prefixed by the type of insurance
                String addressget="Z_";
                // The later checks override the earlier ones in order. For example, azzendegi and
                // azmehregan both true give "M_", and azghabli wins over all of them.
                if(G.preferences.getBoolean("azzendegi",false))
                    addressget="Z_";
                else
                    addressget="S_";

                if(G.preferences.getBoolean("azmehregan",false))
                    addressget="M_";


                if(G.preferences.getBoolean("azghabli",false)) {
                    G.preferences.edit().putString("insurance_id_payment_add", "").apply();
                    // For azghabli the stored id is blanked first, so the request carries the bare
                    // prefix "Q_".
                    addressget = "Q_";
                }
                    list.add(new BasicNameValuePair("insurance_id",addressget+G.preferences.getString("insurance_id_payment_add","")));

                list.add(new BasicNameValuePair("usernamekey", G.preferences.getString("username","")));
                list.add(new BasicNameValuePair("az", ""+deroz));
                list.add(new BasicNameValuePair("ta", ""+emroz));


                // Runs on the background thread; its returned string becomes the argument of
                // onPostExecute on the UI thread.
                return Webservice.readUrl(G.server+"list_payments",list);
            }

            @Override
            protected void onPostExecute(String response) {
                // The summary fetch starts with every reply, before the list is parsed. The first
                // call runs unless azmehregan is set (and getPaymentComplate itself does nothing
                // unless azzendegi is set); the second call runs only for azmehregan.
                if(G.preferences.getBoolean("",false) || !G.preferences.getBoolean("azmehregan",false) ) {
                    getPaymentComplate(G.preferences.getString("insurance_id_payment_add", ""));
                    Log.e("insurance_id", "zendegi");
                }

                if(G.preferences.getBoolean("azmehregan",false)) {
                    getPaymentComplatemehregan(G.preferences.getString("idBimehMehregan", ""));
                }
                Log.e("insurance_id", G.preferences.getString("insurance_id_payment_add",null));

                pDialog.dismiss();
                // The list is emptied on every reply, so a reply that is not a JSON array leaves
                // the screen empty rather than stale.
                paymentModels.clear();

                // Only a reply starting with "[" is parsed; any other text, such as an error
                // message, is ignored apart from the clearing above.
                if(response.startsWith("[")){
                    try {
                        JSONArray array=new JSONArray(response);

                        if(array.length()==0)
                            Toast.makeText(ListPaymentsActivity.this, "لیست خالی می باشد.", Toast.LENGTH_SHORT).show();
                        for(int i=0;i<array.length();i++){
                            JSONObject object=array.getJSONObject(i);
                            Payment model=new Payment();
                            model.setId(object.getString("id"));
                            model.setLevel(object.getInt("level"));
                            // Spaces are removed and "null" becomes "0" before parsing. For
                            // example, " 2 " gives 2, "null" gives 0, and an empty string is
                            // mapped to "0" below, giving 0.
                            String showdescriptionsText = (""+object.getString("showdescriptions")).replace(" ","").replace("null","0");
                            int showdescriptions = Integer.parseInt(showdescriptionsText.isEmpty() ? "0" : showdescriptionsText);
                            model.setShowdescriptions(showdescriptions);

                            if(showdescriptions>0){
                                countrad++;
                            }
                            model.setFish_image(object.getString("fish_image"));
                            // The amount is formatted by G.getDecimalFormattedString and gets a
                            // currency suffix, so the model holds display text, not a number.
                            model.setAmount(G.getDecimalFormattedString(object.getString("amount"))+" ریال");

                            model.setPayment_date(object.getString("payment_date"));
                            model.setPayment_method(object.getString("payment_method"));
                            model.setTracking_code(object.getString("tracking_code"));
                            model.setTerminal_code(object.getString("terminal_code"));
                            model.setBankaz(object.getString("bankaz"));
                            model.setInsurance_id(object.getString("insurance_id"));
                            model.setUsernamekey(object.getString("usernamekey"));

                            // Rows are always counted above but kept only if they pass the filter.
                            // With showrads true, a reply of five rows where two have
                            // showdescriptions above zero shows those two, and countrad is 2.
                            if(showrads){
                                if(showdescriptions>0){
                                    paymentModels.add(model);
                                }
                            }else {
                                paymentModels.add(model);
                            }

                        }


                        // When the full list is shown and no row qualifies, neither branch runs,
                        // so listrad keeps its previous text and visibility.
                        if(!showrads && countrad>0){
                            // there are rejected payments: offer the rejected list
                            listrad.setText("پرداختی های رد شده ("+countrad+") ");
                            listrad.setVisibility(View.VISIBLE);
                        }else if(showrads){
                            // the rejected list is shown: offer all payments
                            listrad.setText("همه پرداختی ها");
                            listrad.setVisibility(View.VISIBLE);
                        }



                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // After every reply, also one that is no list or stops parsing partway, the adapter
                // learns of the refilled, emptied or partly filled list.
                adapter.notifyDataSetChanged();
            }
        }.execute();



    }


    public void getPaymentComplate(final String idbime) {
        // Does nothing unless azzendegi is set, even though getMyCustomer calls it for every kind
        // except azmehregan.
        if(G.preferences.getBoolean("azzendegi",false)) {
            final SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
            pDialog.getProgressHelper().setBarColor(Color.parseColor("#ED1651"));
            pDialog.setTitleText("در حال دریافت اطلاعات پرداخت... ");
            pDialog.setCancelable(false);
            pDialog.show();

            new AsyncTask<Object,Object,String>(){
                @Override
                protected String doInBackground(Object[] objects) {
                    ArrayList<NameValuePair> list=new ArrayList<>();
                    list.add(new BasicNameValuePair("id",idbime));
                    return Webservice.readUrl(G.server+"checkPaymentComplete",list);
                }

                @Override
                protected void onPostExecute(String s) {
                    pDialog.dismiss();
                    Log.e("response",s);
                    if(s.startsWith("{")){
                        try {
                            JSONObject object = new JSONObject(s);
                            int sepordex = object.getInt("seporde");
                            int haghBimex = object.getInt("haghBime");
                            int sumPaymentx = object.getInt("sumPayment");

                            // Balance is seporde plus haghBime minus sumPayment. For example, 1000
                            // + 500 − 1200 gives 300, a positive balance that takes the last
                            // branch below.
                            int sumBedehix = sepordex+haghBimex-sumPaymentx;

                            seporde.setText(G.getDecimalFormattedString(sepordex+""));
                            haghBime.setText(G.getDecimalFormattedString(haghBimex+""));
                            sumPayment.setText(G.getDecimalFormattedString(sumPaymentx+""));
                            sumBedehi.setText(G.getDecimalFormattedString(sumBedehix+""));

                            // At zero the panel turns green, and the add button shows only if
                            // GGextra is "1". A negative balance shows the button with green when
                            // GGextra is "1", and otherwise hides it and uses the yellow color.
                            if(sumBedehix == 0){
                                if(G.preferences.getString("GGextra","").equals("1")) {
                                    findViewById(R.id.fab).setVisibility(View.VISIBLE);
                                    paymentComL.setBackgroundColor(Color.parseColor("#cbffc2"));
                                }else {
                                    findViewById(R.id.fab).setVisibility(View.GONE);
                                    paymentComL.setBackgroundColor(Color.parseColor("#cbffc2"));
                                }

                            }else if(sumBedehix <0) {
                                if(G.preferences.getString("GGextra","").equals("1")) {
                                    findViewById(R.id.fab).setVisibility(View.VISIBLE);
                                    paymentComL.setBackgroundColor(Color.parseColor("#cbffc2"));
                                }else {
                                    findViewById(R.id.fab).setVisibility(View.GONE);
                                    paymentComL.setBackgroundColor(Color.parseColor("#e9ff24"));
                                }
                            } else{
                                findViewById(R.id.fab).setVisibility(View.VISIBLE);
                                // Only a positive balance is stored and always shows the add
                                // button; the panel's background color is left as it was.
                                G.preferences.edit().putInt("sumBedehix", sumBedehix).apply();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }.execute();
        }
    }


    public void getPaymentComplatemehregan(final String idbime) {

        // Runs only for azmehregan, which is also the only case in which getMyCustomer calls it.
        if(G.preferences.getBoolean("azmehregan",false)) {
            final SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
            pDialog.getProgressHelper().setBarColor(Color.parseColor("#ED1651"));
            pDialog.setTitleText("در حال دریافت اطلاعات پرداخت... ");
            pDialog.setCancelable(false);
            pDialog.show();

            new AsyncTask<Object,Object,String>(){
                @Override
                protected String doInBackground(Object[] objects) {
                    ArrayList<NameValuePair> list=new ArrayList<>();
                    list.add(new BasicNameValuePair("id",idbime));
                    return Webservice.readUrl(G.server+"checkPaymentCompleteMehregan",list);
                }

                @Override
                protected void onPostExecute(String s) {
                    pDialog.dismiss();
                    Log.e("response",s);
                    if(s.startsWith("{")){
                        try {
                            JSONObject object = new JSONObject(s);
                            int sepordex = object.getInt("seporde");
                            int haghBimex = object.getInt("haghBime");
                            int sumPaymentx = object.getInt("sumPayment");
                            Log.e("sumPaymentx",sumPaymentx+"");
                            // The balance here leaves seporde out: haghBime minus sumPayment. For
                            // example, 800 − 1000 gives −200, which takes the first branch below.
                            int sumBedehix = haghBimex-sumPaymentx;

                            // The seporde view shows haghBimex here, the haghBime view is not
                            // updated, and sumBedehi shows the raw number without decimal
                            // formatting.
                            seporde.setText(G.getDecimalFormattedString(haghBimex+""));
                            sumPayment.setText(G.getDecimalFormattedString(sumPaymentx+""));
                            sumBedehi.setText(sumBedehix+"");

                            if(sumBedehix <0) {
                                if(G.preferences.getString("GGextra","").equals("1")) {
                                    findViewById(R.id.fab).setVisibility(View.VISIBLE);
                                    paymentComL.setBackgroundColor(Color.parseColor("#cbffc2"));
                                }else {
                                    findViewById(R.id.fab).setVisibility(View.GONE);
                                    paymentComL.setBackgroundColor(Color.parseColor("#e9ff24"));
                                }
                            } else if(sumBedehix == 0){
                                if(G.preferences.getString("GGextra","").equals("1")) {
                                    findViewById(R.id.fab).setVisibility(View.VISIBLE);
                                    paymentComL.setBackgroundColor(Color.parseColor("#cbffc2"));
                                }else {
                                    findViewById(R.id.fab).setVisibility(View.GONE);
                                    paymentComL.setBackgroundColor(Color.parseColor("#cbffc2"));
                                }
                            } else{
                                findViewById(R.id.fab).setVisibility(View.VISIBLE);
                                // As in getPaymentComplate, only a positive balance is stored,
                                // under its own key.
                                G.preferences.edit().putInt("sumBedehixmehregan", sumBedehix).apply();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }.execute();
        }

    }



    /**
     * Kept in a field so the button listeners, which are attached after the dialog is shown, can
     * dismiss it.
     */
    AlertDialog alertDialogs_checkZendegi;
    public void DialogcheckZendegi(Context activity) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        final View dialogView = inflater.inflate(R.layout.layou_dialog_check_zendegi, null);
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
        dialog.setView(dialogView);
        dialog.setCancelable(false);


        alertDialogs_checkZendegi = dialog.create();

        alertDialogs_checkZendegi.getWindow().setGravity(Gravity.CENTER_VERTICAL);
        WindowManager.LayoutParams wmlp = alertDialogs_checkZendegi.getWindow().getAttributes();
        alertDialogs_checkZendegi.getWindow().setAttributes(wmlp);

        alertDialogs_checkZendegi.getWindow().setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.rounded_linear));
        // The dialog is shown only while the activity is not finishing.
        if (!((Activity) activity).isFinishing()) {
            alertDialogs_checkZendegi.show();
        }

        final Button btn_gh_zendegi = dialogView.findViewById(R.id.btn_gh_zendegi);

        final Button btn_zendegi = dialogView.findViewById(R.id.btn_zendegi);

        // Both buttons open AddPaymentActivity with is_payment set to "payment" and differ only in
        // type_ze. Each one finishes this activity afterwards, so onRestart does not refetch here
        // when the user comes back.
        btn_zendegi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                alertDialogs_checkZendegi.dismiss();
                Intent intent = new Intent(G.context, AddPaymentActivity.class);
                intent.putExtra("type_ze", "zendegi");
                intent.putExtra("payment_id", "");
                intent.putExtra("is_payment", "payment");
                intent.putExtra("mehregan", "");
                intent.putExtra("aghilian", G.preferences.getString("username", null));
                startActivity(intent);
                overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                finish();

            }
        });

        btn_gh_zendegi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                alertDialogs_checkZendegi.dismiss();
                Intent intent = new Intent(G.context, AddPaymentActivity.class);
                intent.putExtra("type_ze", "ghzendegi");
                intent.putExtra("payment_id", "");
                intent.putExtra("is_payment", "payment");
                intent.putExtra("mehregan", "");
                intent.putExtra("aghilian", G.preferences.getString("username", null));
                startActivity(intent);
                overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                finish();

            }
        });


        Display display = ((Activity) activity).getWindowManager().getDefaultDisplay();
        final Point size = new Point();
        display.getSize(size);
        int width = size.x;

        // The dialog width is 80 percent of the display width, truncated to int. For example, a
        // 1080-pixel-wide display gives 864; the height wraps its content.
        alertDialogs_checkZendegi.getWindow().setLayout((int) (width * 0.80), LinearLayout.LayoutParams.WRAP_CONTENT);

    }


    @Override
    protected void onRestart() {
        super.onRestart();

        // Refetches when the activity comes back after being stopped, such as returning from
        // AddPaymentActivity opened by the add button, so the list and summary reflect any new
        // payment.
        if (isNetworkAvailable(this)) {
            getMyCustomer();
        } else Toast.makeText(this, "اینترنت خود را چک کنید", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onBackPressed() {
        // finish() follows the default back handling, which already finishes this activity.
        super.onBackPressed();
        finish();
    }


}
