/*
 * Loads a list of mehregan rows from a web service, either for a date range or for a search term,
 * and shows them in a RecyclerView. onCreate wires the two date buttons, the search box, the
 * pull-to-refresh gesture, the add button and the listrad toggle. Each of these ends in
 * getMyCustomer, as do onCreate itself and every onResume. getMyCustomer shows a progress dialog
 * and reads the reply on an AsyncTask. Back on the main thread it rebuilds listModels from the
 * JSON and hands the list to a new AdapterMehregan. The deroz and emroz fields carry the range
 * from the pickers to the request, and showrads decides which parsed rows reach the list.
 */
package com.obladex.Activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.obladex.Adapter.AdapterMehregan;
import com.obladex.App.CalendarTool;
import com.obladex.App.DrawableClickListener;
import com.obladex.App.G;
import com.obladex.App.SearchEditText;
import com.obladex.App.SpacesItemDecoration;
import com.obladex.App.Webservice;
import com.obladex.Model.ListMehregan;
import com.obladex.R;
import com.ontbee.legacyforks.cn.pedant.SweetAlert.SweetAlertDialog;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListMehreganActivity extends AppCompatActivity {

    /**
     * Found in onCreate before the first fetch starts, so every reply handled in onPostExecute has
     * a view to attach its adapter to.
     */
    private RecyclerView myRecycler;
    /**
     * One list instance is shared with every adapter built from it; each parsed reply clears it
     * and refills it, so the adapter on screen sees those changes.
     */
    private ArrayList listModels = new ArrayList();
    private AdapterMehregan adapter;
    /** The progress dialogs of the fetches still running (a first start runs two). */
    private final List<SweetAlertDialog> loading = new ArrayList<>();
    /**
     * Dates sent as the az and ta parameters when the search is empty; the date pickers replace
     * them with the dash-separated Gregorian form of the picked day.
     */
    private String deroz, emroz;
    /**
     * Each label holds a prefix plus an Iranian date, and each text change is what triggers a
     * refetch for the new range.
     */
    private Button ta, az;
    private SearchEditText zendegiSearch;
    Button listrad;
    /**
     * Number of rows in the latest reply with showdescriptions above zero and status below 200,
     * counted whether or not showrads hides the others.
     */
    private int countrad=0;
    /**
     * Defaults that onCreate overwrites with today's Iranian date when the formatted date passes
     * its length and dash check.
     */
    private int inYear = 1399, inMonth = 7, inDay = 1;
    /**
     * When true, only the rows counted in countrad are added to listModels; listrad flips it.
     */
    public boolean showrads=false;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context routes this screen's view inflation through ViewPump.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mehregan);
        // The fab's Intent later uses G.context as its context.
        G.context = this;

        ta = findViewById(R.id.ta);
        az = findViewById(R.id.az);
        listrad = findViewById(R.id.listrad);

        final SwipeRefreshLayout pullToRefresh = (SwipeRefreshLayout) findViewById(R.id.pullToRefresh);
        pullToRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            public void onRefresh() {
                if (isNetworkAvailable(ListMehreganActivity.this)){
                    getMyCustomer("");
                }else Toast.makeText(ListMehreganActivity.this,"اینترنت خود را چک کنید",Toast.LENGTH_SHORT).show();
                // getMyCustomer returns at once and shows its own dialog, so the swipe spinner is
                // stopped straight away instead of waiting for the reply.
                pullToRefresh.setRefreshing(false);
            }
        });


        // For example "2020-09-22" splits into 2020, 9 and 22, which go to CalendarTool as
        // Gregorian parts; the Iranian parts read back replace the defaults.
        String currentDateForComparing = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
        if (currentDateForComparing.length() > 8 && currentDateForComparing.contains("-")) {
            String[] items = currentDateForComparing.split("-");
            CalendarTool calendarToolx = new CalendarTool();
            calendarToolx.setGregorianDate(Integer.parseInt(items[0]), Integer.parseInt(items[1]), Integer.parseInt(items[2]));
            inYear = calendarToolx.getIranianYear();
            inMonth = calendarToolx.getIranianMonth();
            inDay = calendarToolx.getIranianDay();
        }

        emroz = G.getCalculatedDate("yyyy-MM-dd", 0);
        deroz = G.getCalculatedDate("yyyy-MM-dd", -366);
        CalendarTool convertemroz = new CalendarTool();
        CalendarTool convertderoz = new CalendarTool();
        // Each string must split into three numeric parts on "-", or Integer.parseInt throws
        // NumberFormatException and onCreate stops here.
        String[] itemsconvert = emroz.split("-");
        String[] itemconv = deroz.split("-");
        convertemroz.setGregorianDate(Integer.parseInt(itemsconvert[0]), Integer.parseInt(itemsconvert[1]), Integer.parseInt(itemsconvert[2]));
        convertderoz.setGregorianDate(Integer.parseInt(itemconv[0]), Integer.parseInt(itemconv[1]), Integer.parseInt(itemconv[2]));


        // Both labels show the Iranian form of the two dates the request will use, so the screen
        // opens with its range already visible.
        az.setText("از "+convertderoz.getIranianDate());
        ta.setText("تا "+convertemroz.getIranianDate());


        az.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores which button opened the picker under the "filterbtn" key before calling
                // G.show_date_picker with that button.
                G.preferences.edit().putString("filterbtn","az").apply();
                G.show_date_picker(ListMehreganActivity.this,az);

            }

        });

        az.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // setText below fires this watcher again; setting G.accessTextChange before it
                // makes that nested call return here instead of recursing.
                if (s.length() == 0 || G.accessTextChange ) return;
                G.accessTextChange = true;

                // The label is rebuilt from G.selectedYear, G.selectedMonth and G.selectedDay
                // joined with slashes, replacing whatever text the picker wrote.
                String pickedDate = G.selectedYear+"/"+G.selectedMonth+"/"+G.selectedDay;
                az.setText("از "+pickedDate);

                CalendarTool gregorianCal = new CalendarTool();
                // The picked Iranian day is converted back to Gregorian because the request sends
                // Gregorian dates.
                gregorianCal.setIranianDate(G.selectedYear, G.selectedMonth, G.selectedDay);
                deroz = gregorianCal.getGregorianDate();
                // Slashes from getGregorianDate become dashes, so deroz keeps the dash-separated
                // form it has in onCreate.
                deroz = deroz.replace("/","-");
                if (isNetworkAvailable(ListMehreganActivity.this)){
                    getMyCustomer("");
                }else Toast.makeText(ListMehreganActivity.this,"اینترنت خود را چک کنید",Toast.LENGTH_SHORT).show();

            }
        });


        ta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flow as az, but this button sets the end of the range.
                G.preferences.edit().putString("filterbtn","ta").apply();
                G.show_date_picker(ListMehreganActivity.this,ta);

            }

        });
        ta.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Same re-entry guard as the az watcher, since the setText below triggers this
                // method again.
                if (s.length() == 0 || G.accessTextChange) return;
                G.accessTextChange = true;

                String pickedDate = G.selectedYear+"/"+G.selectedMonth+"/"+G.selectedDay;
                ta.setText("تا "+pickedDate);


                CalendarTool gregorianCal = new CalendarTool();
                gregorianCal.setIranianDate(G.selectedYear, G.selectedMonth, G.selectedDay);

                emroz = gregorianCal.getGregorianDate();
                // Dashes replace slashes, as for deroz, before the value is sent as ta.
                emroz = emroz.replace("/","-");
                if (isNetworkAvailable(ListMehreganActivity.this)){
                    getMyCustomer("");
                }else Toast.makeText(ListMehreganActivity.this,"اینترنت خود را چک کنید",Toast.LENGTH_SHORT).show();


            }
        });

        G.preferences.edit().putBoolean("azzendegi", true).apply();
        G.preferences.edit().putBoolean("azsales", false).apply();
        G.setLocale(new Locale("en"),G.context);

        Drawable searchicon = getResources().getDrawable(R.drawable.search);
        // setCompoundDrawables draws a drawable within its own bounds, so the icon gets a 60 by 60
        // pixel box here; without it the icon would not be drawn.
        searchicon.setBounds(0, 0, 60, 60); //left,top,right,bottom
        zendegiSearch = (SearchEditText) findViewById(R.id.list_zendegi_search);
        zendegiSearch.setCompoundDrawables(searchicon, null, null, null);
        zendegiSearch.setDrawableClickListener(new DrawableClickListener() {

            @Override
            public void onClick(DrawablePosition target) {
                // Only the left drawable, the search icon, starts a search; taps on other
                // positions fall to default and do nothing.
                switch (target) {

                    case LEFT: {
                        // Non-empty text is sent as a search term; empty text only shows a toast.
                        // The break in each branch ends the switch.
                        if (zendegiSearch.getText().toString().length() > 0) {
                            getMyCustomer(zendegiSearch.getText().toString());
                            break;
                        }
                        else {
                            Toast.makeText(ListMehreganActivity.this, "کد ثبتی را به درستی وارد کنید", Toast.LENGTH_SHORT).show();
                            break;
                        }
                    }
                    default:
                        break;
                }

            }

        });

        zendegiSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action is handled and consumed by returning true;
                // other actions return false so the default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (zendegiSearch.getText().toString().length() > 0) {
                        if (isNetworkAvailable(ListMehreganActivity.this)){
                            getMyCustomer(zendegiSearch.getText().toString());
                        }else Toast.makeText(ListMehreganActivity.this,"اینترنت خود را چک کنید",Toast.LENGTH_SHORT).show();

                    } else {
                        Toast.makeText(ListMehreganActivity.this, "کد ثبتی را به درستی وارد کنید", Toast.LENGTH_SHORT).show();
                    }
                    return true;
                }
                return false;
            }
        });

        View fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets the edit flag and both ids to "0" in preferences before
                // AddMehreganActivity opens, then passes every extra as an empty string.
                G.preferences.edit().putBoolean("zendegiedit",false).apply();
                G.preferences.edit().putString("zendegieditid","0").apply();
                G.preferences.edit().putString("zendegieditinsert_id","0").apply();

                Intent in = new Intent(G.context,AddMehreganActivity.class);
                in.putExtra("name","");
                in.putExtra("family","");
                in.putExtra("namepedar","");//نام پدر
                in.putExtra("codemeli","");
                in.putExtra("phone","");
                in.putExtra("job","");
                in.putExtra("address","");//آدرس کامل محل سکونت
                in.putExtra("datebirthday","");
                in.putExtra("gender","");
                in.putExtra("photo_codemeli","");
                in.putExtra("photo_form","");
                startActivity(in);
                // Replaces the default activity transition with a fade.
                overridePendingTransition(R.anim.fadein, R.anim.fadeout);

            }
        });
        getSupportActionBar().hide();

        myRecycler = (RecyclerView) findViewById(R.id.recycler_view);

        // Offline, only a toast is shown and the list stays empty until a refresh, a date change
        // or a resume finds a network.
        if (this.isNetworkAvailable(this)){
            getMyCustomer("");
        }else {
            Toast.makeText(this,"اینترنت خود را چک کنید",Toast.LENGTH_SHORT).show();
        }

        listrad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both branches flip showrads and refetch with an empty search, so a toggle always
                // reloads the date range, even if the last list came from a search.
                if (!showrads) {
                    showrads = true;
                    getMyCustomer("");
                }else {
                    showrads = false;
                    getMyCustomer("");
                }

            }
        });



    }

    /**
     * An empty search sends the username with the az and ta dates; a non-empty one sends the
     * username with the search term and no dates. Each call starts its own AsyncTask. execute runs
     * these tasks one after another on a shared serial executor, so replies are handled in call
     * order and the last call's rows stay on screen.
     */
    public void getMyCustomer(String search) {

        final SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#ED1651"));
        pDialog.setTitleText("در حال دریافت اطلاعات ... ");
        // Not cancelable, so the dialog stays until its own reply arrives or onDestroy dismisses
        // it.
        pDialog.setCancelable(false);
        pDialog.show();
        loading.add(pDialog);

        countrad = 0;

        new AsyncTask < Object, Object, String > () {
            @Override
            protected String doInBackground(Object...voids) {
                List < NameValuePair > params = new ArrayList < > ();
                // An empty string is sent when no username is stored in preferences.
                params.add(new BasicNameValuePair("usernamekey", G.preferences.getString("username", "")));
                if (search.length()<1 ) {
                    params.add(new BasicNameValuePair("az", "" + deroz));
                    params.add(new BasicNameValuePair("ta", "" + emroz));
                }else {
                    params.add(new BasicNameValuePair("search", search));
                }

                Log.e("checkparam",""+params);

                Log.e("params", "" + params);
                // Runs on the background thread; the reply string is handed to onPostExecute on
                // the main thread.
                return Webservice.readUrl(G.server + "list_mehregan", params);
            }

            @Override
            protected void onPostExecute(String getResponse) {
                // A screen closed or rotated away meanwhile closed its dialog in onDestroy and
                // shows nothing.
                if (isDestroyed()) return;
                pDialog.dismiss();
                loading.remove(pDialog);

                // Only a reply starting with "[" is parsed. Any other reply leaves listModels, the
                // adapter and listrad as they were, with no message.
                if (getResponse.startsWith("[")) {
                    try {

                        // Cleared before parsing. A JSONException part-way, such as a missing key
                        // read with getString or getInt, stops the loop and skips the adapter step
                        // below. listModels then holds only the rows added before it.
                        listModels.clear();

                        JSONArray jsonarray = new JSONArray(getResponse);

                        // An empty array shows this toast and still runs on to the empty-list
                        // branch below, which shows a second toast.
                        if (jsonarray.length()==0){
                            Toast.makeText(ListMehreganActivity.this, "لیست خالی می باشد", Toast.LENGTH_SHORT).show();
                        }

                        countrad = 0;
                        for (int i = 0; i < jsonarray.length(); i++) {


                            JSONObject myObject = jsonarray.getJSONObject(i);
                            ListMehregan listModel = new ListMehregan();

                            listModel.setId(myObject.getString("id"));

                            // Only a value with a space and a dash is converted. "2020-09-22
                            // 10:15:00" gives the date part "2020-09-22", then 2020, 9 and 22,
                            // then CalendarTool's Iranian date. Any other value leaves created_at
                            // as "".
                            String created_at = "" + myObject.getString("created_at");
                            listModel.setCreated_at("");
                            if (created_at.contains(" ") && created_at.contains("-")) {
                                String datePart = created_at.split(" ")[0];
                                String[] items = datePart.split("-");

                                CalendarTool gregorianCal = new CalendarTool();
                                gregorianCal.setGregorianDate(Integer.parseInt(items[0]), Integer.parseInt(items[1]), Integer.parseInt(items[2]));

                                created_at = "" + gregorianCal.getIranianDate();

                                listModel.setCreated_at(created_at + "");

                            }

                            int showdescriptions = myObject.getInt("showdescriptions");
                            String endate = myObject.getString("end_date");

                            // org.json returns the text "null" for a JSON null, and replace swaps
                            // every "null" substring for "...". So a null field shows as "...",
                            // and a name such as "nullah" would show as "...ah".
                            listModel.setName((""+myObject.getString("name")).replace("null","..."));
                            listModel.setFamily((""+myObject.getString("family")).replace("null","..."));
                            listModel.setFather_name((""+myObject.getString("father_name")).replace("null","..."));
                            listModel.setNationalcode((""+myObject.getString("nationalcode")).replace("null","..."));
                            listModel.setJob((""+myObject.getString("job")).replace("null","..."));
                            listModel.setBirthday_date((""+myObject.getString("birthday_date")).replace("null","..."));
                            listModel.setGender((""+myObject.getString("gender")).replace("null","..."));
                            listModel.setCart((""+myObject.getString("cart")).replace("null","..."));
                            listModel.setAddress((""+myObject.getString("address")).replace("null","..."));
                            listModel.setPhone((""+myObject.getString("phone")).replace("null","..."));
                            // getInt throws JSONException when status is missing or not numeric,
                            // which ends parsing for the whole reply.
                            int status = myObject.getInt("status");
                            listModel.setStatus(status+"");


                            listModel.setForm_pic(""+myObject.getString("form_pic").replace("null","..."));
                            listModel.setNational_pic(""+myObject.getString("national_pic").replace("null","..."));
                            listModel.setConfirm(""+myObject.getInt("confirmed"));
                            listModel.setChangefaz_at(""+myObject.getString("changefaz_at").replace("null","..."));
                            listModel.setDescriptions(""+myObject.getString("descriptions").replace("null","..."));
                            listModel.setShowdescriptions(""+showdescriptions);
                            // end_date is kept as received, with no "null" replacement.
                            listModel.setEnd_date(""+endate);
                            // Here a null becomes "0" instead of "...".
                            listModel.setPayment_deny(""+myObject.getString("payment_deny").replace("null","0"));
                            listModel.setZi1_name((""+myObject.getString("zi1_name")).replace("null","..."));
                            listModel.setZi2_name((""+myObject.getString("zi2_name")).replace("null","..."));
                            listModel.setZi3_name((""+myObject.getString("zi3_name")).replace("null","..."));
                            listModel.setZi4_name((""+myObject.getString("zi4_name")).replace("null","..."));
                            listModel.setZi5_name((""+myObject.getString("zi5_name")).replace("null","..."));
                            listModel.setZi1_code((""+myObject.getString("zi1_code")).replace("null","..."));
                            listModel.setZi2_code((""+myObject.getString("zi2_code")).replace("null","..."));
                            listModel.setZi3_code((""+myObject.getString("zi3_code")).replace("null","..."));
                            listModel.setZi4_code((""+myObject.getString("zi4_code")).replace("null","..."));
                            listModel.setZi5_code((""+myObject.getString("zi5_code")).replace("null","..."));
                            listModel.setshomare1((""+myObject.getString("shomare1")).replace("null","..."));
                            listModel.setshomare2((""+myObject.getString("shomare2")).replace("null","..."));
                            listModel.setshomare3((""+myObject.getString("shomare3")).replace("null","..."));
                            listModel.setshomare4((""+myObject.getString("shomare4")).replace("null","..."));
                            listModel.setshomare5((""+myObject.getString("shomare5")).replace("null","..."));
                            listModel.settype((""+myObject.getString("type")).replace("null","..."));
                            // optString returns "" when the key is missing, while every getString
                            // above throws.
                            listModel.setBimenumber(myObject.optString("bimenumber"));


                            // For example, showdescriptions 1 with status 150 is counted, but
                            // status 200 is not.
                            if (showdescriptions > 0 && status < 200)
                                countrad = countrad + 1;

                            if (showrads) {
                                if (showdescriptions > 0 && status < 200)
                                    listModels.add(listModel);
                            } else
                                listModels.add(listModel);


                        }//for

                        // With showrads off and, say, 3 counted rows, the button shows the count 3
                        // and becomes visible. With showrads on it shows the other label. With
                        // showrads off and none counted, its text and visibility stay as before.
                        if ( !showrads && countrad > 0){
                            listrad.setText(" مهرگان\u200cهای رد شده (" + countrad + ") ");
                            listrad.setVisibility(View.VISIBLE);
                        }else  {
                            if (showrads ) {
                                listrad.setText("همه  مهرگان\u200cها");
                                listrad.setVisibility(View.VISIBLE);
                            }
                        }

                        if (!listModels.isEmpty()) {
                            // A new adapter and layout manager are set for every non-empty reply,
                            // each built over the same listModels instance.
                            adapter = new AdapterMehregan(ListMehreganActivity.this, ListMehreganActivity.this, listModels);
                            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(ListMehreganActivity.this, LinearLayoutManager.VERTICAL, false);
                            myRecycler.setLayoutManager(mLayoutManager);
                            myRecycler.setAdapter(adapter);
                            // applyDimension multiplies 80 dp by the screen density, so a density
                            // of 2.0 gives 160 pixels of spacing.
                            int spacingInPixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, getResources().getDisplayMetrics());
                            // The recycler keeps its decoration across fetches, so it is added once.
                            if (myRecycler.getItemDecorationCount() == 0)
                                myRecycler.addItemDecoration(new SpacesItemDecoration(spacingInPixels));

                        } else {
                            // The adapter of an earlier fetch still shows this emptied list.
                            if (adapter != null) adapter.notifyDataSetChanged();
                            Toast.makeText(ListMehreganActivity.this, "لیست مهرگان های شما خالیست", Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        // A parse failure is only logged; no message is shown and the list stays
                        // as left by the loop.
                        e.printStackTrace();
                    }
                }

            }

        }.execute();
    }

    @Override
    protected void onResume() {
        // Runs on every resume, including the first one right after onCreate, so each return to
        // this screen refetches.
        if (this.isNetworkAvailable(this)){
            // getIntent keeps returning the intent that started this screen, so a SEARCH_I_NEED
            // value is searched again on every resume; without it the date range is loaded.
            Bundle bundle = getIntent().getExtras();
            if (bundle!=null) {
                String search = bundle.getString("SEARCH_I_NEED");
                if (search!=null && search.length()>0) {
                    Log.e("SEARCH_I_NEED", search);
                    getMyCustomer(search);

                }else  getMyCustomer("");
            }else  getMyCustomer("");
        } else {
            Toast.makeText(this,"اینترنت خود را چک کنید",Toast.LENGTH_SHORT).show();
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Dialogs still waiting for a list go with the screen whose window they use.
        for (SweetAlertDialog d : loading) d.dismiss();
        super.onDestroy();
    }

    public boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo is null when there is no active network, so the check is false
        // then; otherwise the result is whether that network is connected.
        return connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isConnected();
    }


}
