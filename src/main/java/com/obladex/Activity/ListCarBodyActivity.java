/*
 * Lists records fetched from the server, either for a date range picked with two Iranian-calendar
 * buttons or for a search term of more than two characters. The range is kept as two Gregorian
 * strings, deroz and toDate, which the date watchers, the defaults in onCreate and the request in
 * getMyCustomer all share. Every change of range, pull to refresh, resume and search calls
 * getMyCustomer. That method shows a blocking progress dialog, posts the query off the UI thread,
 * then clears the shared list, refills it from the JSON reply and tells the adapter.
 */
package com.obladex.Activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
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

import com.obladex.Adapter.AdapterList;
import com.obladex.App.CalendarTool;
import com.obladex.App.DrawableClickListener;
import com.obladex.App.G;
import com.obladex.App.SearchEditText;
import com.obladex.App.SpacesItemDecoration;
import com.obladex.App.Webservice;
import com.obladex.Model.ListModel;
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

public class ListCarBodyActivity extends AppCompatActivity {

    /**
     * These start as fixed defaults, and onCreate replaces them with today's Iranian date when the
     * formatted date string passes its checks.
     */
    private int inYear = 1399;
    private int inMonth = 07;
    private int inDay = 01;
    private Button fromDateButton;
    private Button toDateButton;
    /**
     * Gregorian start of the range with dashes, sent as "az" when no search term is used.
     */
    private String deroz;
    private String toDate;
    private RecyclerView myRecycler;
    /**
     * The adapter holds this list, and each reply clears and refills it in place. onResume swaps
     * in a new list and adapter, and later replies fill whichever list the field holds then.
     */
    private ArrayList listModels;
    private AdapterList adapter;
    private SearchEditText salesSearch;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_customers_sales);

        toDateButton = (Button) findViewById(R.id.ta);
        fromDateButton = (Button) findViewById(R.id.az);
        fromDateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saves which button, "az" or "ta", opened the picker under the "filterbtn" key
                // before showing it.
                G.preferences.edit().putString("filterbtn", "az").apply();
                G.show_date_picker(ListCarBodyActivity.this, fromDateButton);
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
                if (s.length() != 0) {
                    // The shared flag is set before setText because setText fires this watcher
                    // again. The nested call then sees true and skips, so the label is not rebuilt
                    // and no second request goes out.
                    if (!G.accessTextChange) {
                        G.accessTextChange = true;

                        // Built without zero padding: year 1399, month 7, day 1 gives "1399/7/1".
                        String newCompleteDate = G.selectedYear + "/" + G.selectedMonth + "/" + G.selectedDay;
                        fromDateButton.setText("از " + newCompleteDate);

                        CalendarTool calendarTool = new CalendarTool();
                        calendarTool.setIranianDate(G.selectedYear, G.selectedMonth, G.selectedDay);

                        deroz = calendarTool.getGregorianDate();

                        // Slashes become dashes to match the yyyy-MM-dd form of the defaults, so
                        // 2020/9/22 would be sent as 2020-9-22.
                        deroz = deroz.replace("/", "-");

                        // An empty term makes getMyCustomer send the date range and not a search.
                        getMyCustomer("");

                    }
                }
            }
        });

        toDateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                G.preferences.edit().putString("filterbtn", "ta").apply();
                G.show_date_picker(ListCarBodyActivity.this, toDateButton);
            }
        });
        toDateButton.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, final int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() != 0) {
                    if (!G.accessTextChange) {
                        // Same guard as the start-date watcher: the label set below re-enters this
                        // method and must be skipped.
                        G.accessTextChange = true;

                        String newCompleteDate = G.selectedYear + "/" + G.selectedMonth + "/" + G.selectedDay;
                        toDateButton.setText("تا " + newCompleteDate);


                        CalendarTool calendarTool = new CalendarTool();
                        calendarTool.setIranianDate(G.selectedYear, G.selectedMonth, G.selectedDay);

                        toDate = calendarTool.getGregorianDate();
                        toDate = toDate.replace("/", "-");
                        getMyCustomer("");

                    }
                }

            }
        });
        final SwipeRefreshLayout pullToRefresh = (SwipeRefreshLayout) findViewById(R.id.pullToRefresh);

        pullToRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getMyCustomer("");
                // The spinner is stopped at once because getMyCustomer shows its own progress
                // dialog, so it ends before the reply arrives.
                pullToRefresh.setRefreshing(false);
            }
        });
        String timeStamp = new SimpleDateFormat("yyyy-MM-dd",
                Locale.getDefault()).format(new Date());
        // The checks skip conversion when the formatted string is short or has no dash, and the
        // field defaults then stay.
        if (timeStamp.length() > 8) {
            if (timeStamp.contains("-")) {
                String[] parts = timeStamp.split("-");
                CalendarTool calendarTool = new CalendarTool();
                calendarTool.setGregorianDate(Integer.parseInt(parts[0]),
                        Integer.parseInt(parts[1]), Integer.parseInt(parts[2]));
                inYear = calendarTool.getIranianYear();
                inMonth = calendarTool.getIranianMonth();
                inDay = calendarTool.getIranianDay();
            }
        }

        // The default range comes from offsets 0 and -200 in yyyy-MM-dd form. Both ends are split
        // on dashes below, so each must have exactly three numeric parts.
        toDate = G.getCalculatedDate("yyyy-MM-dd", 0);
        deroz = G.getCalculatedDate("yyyy-MM-dd", -200);

        CalendarTool toCalendar = new CalendarTool();
        CalendarTool fromCalendar = new CalendarTool();
        String[] toParts = toDate.split("-");
        String[] fromParts = deroz.split("-");
        toCalendar.setGregorianDate(Integer.parseInt(toParts[0]),
                Integer.parseInt(toParts[1]), Integer.parseInt(toParts[2]));
        fromCalendar.setGregorianDate(Integer.parseInt(fromParts[0]),
                Integer.parseInt(fromParts[1]), Integer.parseInt(fromParts[2]));
        // The buttons show the Iranian form of the same defaults that are sent as Gregorian
        // strings.
        fromDateButton.setText("از " + fromCalendar.getIranianDate());
        toDateButton.setText("تا " + toCalendar.getIranianDate());
        G.preferences.edit().putBoolean("azzendegi", false).apply();
        G.preferences.edit().putBoolean("azsales", true).apply();

        // The fab below uses G.context as the source of its Intent, so it must point to this
        // activity before that click can happen.
        G.context = ListCarBodyActivity.this;
        G.setLocale(new Locale("en"), G.context);

        findViewById(R.id.fab).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Both edit preferences are reset before the add screen opens, with "saleseditid"
                // set to "0".
                G.preferences.edit().putBoolean("salesedit", false).apply();
                G.preferences.edit().putString("saleseditid", "0").apply();

                ListCarBodyActivity.this.startActivity(new Intent(G.context, AddEstelamSalesActivity.class));
                ListCarBodyActivity.this.overridePendingTransition(R.anim.fadein, R.anim.fadeout);
            }
        });
        // The layout is shared with another list screen, and this screen hides its "estelam" view
        // and the action bar.
        findViewById(R.id.estelam).setVisibility(View.GONE);
        getSupportActionBar().hide();

        myRecycler = (RecyclerView) findViewById(R.id.recycler_view);

        salesSearch = (SearchEditText) findViewById(R.id.list_sales_search);

        // onResume runs right after onCreate, replaces this list and adapter, and loads again.
        listModels = new ArrayList<>();
        adapter = new AdapterList(this, this, listModels);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);

        myRecycler.setLayoutManager(layoutManager);
        myRecycler.setAdapter(adapter);
        getMyCustomer("");

        Drawable searchdrawable = getResources().getDrawable(R.drawable.search);
        // setCompoundDrawables uses the drawable's own bounds, so they are set here to 60 by 60
        // pixels, or the icon would not show at a usable size.
        searchdrawable.setBounds(0, 0, 60, 60);
        salesSearch.setCompoundDrawables(searchdrawable, null, null, null);
        salesSearch.setDrawableClickListener(new DrawableClickListener() {

            @Override
            public void onClick(DrawablePosition target) {
                switch (target) {
                    case LEFT:
                        // The minimum matches getMyCustomer, which sends a search term only when
                        // it is longer than two characters. "123" is searched, while "12" gets the
                        // toast.
                        if (salesSearch.getText().toString().length() > 2) {
                            getMyCustomer(salesSearch.getText().toString());

                        } else {
                            Toast.makeText(ListCarBodyActivity.this, "کد ملی یا شمره تلفن را به درستی وارد کنید", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    default:
                        break;
                }
            }
        });
        salesSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (salesSearch.getText().toString().length() > 2) {
                        getMyCustomer(salesSearch.getText().toString());

                    } else {
                        Toast.makeText(ListCarBodyActivity.this, "کد ملی یا شمره تلفن را به درستی وارد کنید", Toast.LENGTH_SHORT).show();
                    }
                    // Only the search action counts as handled, so the keyboard's other actions
                    // keep their default behaviour.
                    handled = true;
                }
                return handled;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        myRecycler = (RecyclerView) findViewById(R.id.recycler_view);

        listModels = new ArrayList<>();
        adapter = new AdapterList(this, this, listModels);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);

        myRecycler.setLayoutManager(layoutManager);
        myRecycler.setAdapter(adapter);
        // 80 dp in pixels for the current screen: at density 2.0 this is 160.
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, getResources().getDisplayMetrics());
        // add the spacing only once, not again on every resume
        if (myRecycler.getItemDecorationCount() == 0) {
            myRecycler.addItemDecoration(new SpacesItemDecoration(px));
        }
        getMyCustomer("");
    }

    /**
     * Sends the term when it is longer than two characters and the current deroz and toDate
     * otherwise, then shows the reply in the list. The dialog cannot be cancelled, so the screen
     * is blocked until the reply comes back.
     */
    public void getMyCustomer(final String search) {

        final SweetAlertDialog pDialog = new SweetAlertDialog(ListCarBodyActivity.this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#ED1651"));
        pDialog.setTitleText("در حال دریافت اطلاعات ... ");
        pDialog.setCancelable(false);
        pDialog.show();

        // doInBackground runs off the UI thread and reads deroz and toDate when it runs.
        // onPostExecute runs on the UI thread, where touching the list and adapter is allowed.
        new AsyncTask<Object, Object, String>() {
            @Override
            protected String doInBackground(Object... arg0) {

                ArrayList<NameValuePair> pairs = new ArrayList<>();
                // An empty username is sent when none is stored.
                pairs.add(new BasicNameValuePair("usernamekey", G.preferences.getString("username", "")));
                if (search.length() > 2) {
                    pairs.add(new BasicNameValuePair("search", "" + search));
                } else {
                    pairs.add(new BasicNameValuePair("az", "" + deroz));
                    pairs.add(new BasicNameValuePair("ta", "" + toDate));
                    Log.e("ssssssssss", deroz + "cc" + toDate);
                }

                return Webservice.readUrl(G.server + "list_customers_carbody", pairs);
            }

            @Override
            protected void onPostExecute(String response) {
                // The dialog is dismissed first, so it closes even when parsing fails below.
                pDialog.dismiss();
                listModels.clear();

                Log.e("response", response);
                // Only a response starting with "[" is parsed. Any other response leaves the list
                // cleared.
                if (response.startsWith("[")) {
                    if (response.endsWith("}")) {//json is malformed
                        // This closes an array cut off after its last object: [{"id":"1"} becomes
                        // [{"id":"1"}].
                        response = response + "]";
                    }
                    try {
                        JSONArray jsonArray = new JSONArray(response);
                        if (jsonArray.length() == 0) {
                            Toast.makeText(ListCarBodyActivity.this, "لیست خالی می باشد",
                                    Toast.LENGTH_SHORT).show();
                        }
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject c = jsonArray.getJSONObject(i);

                            ListModel model = new ListModel();
                            model.setId(c.getString("id"));
                            // A value like "2020-09-22 10:30:00" is cut at the space, split on
                            // dashes and shown as an Iranian date. Without both a space and a
                            // dash, created_at stays "".
                            String date = "" + c.getString("created_at");
                            model.setCreated_at("");
                            if (date.contains(" ") && date.contains("-")) {
                                date = date.split(" ")[0];
                                String[] dates = date.split("-");
                                CalendarTool calendarTool = new CalendarTool();
                                calendarTool.setGregorianDate(Integer.parseInt(dates[0]), Integer.parseInt(dates[1]), Integer.parseInt(dates[2]));
                                date = calendarTool.getIranianDate() + "";
                                model.setCreated_at("" + date);
                            }

                            model.setShowdescriptions(0);
                            // Every occurrence of "null" in the text is replaced, so a JSON null,
                            // which getString gives as "null", shows as "...".
                            model.setuName(("" + c.getString("first_name")).replace("null", "..."));
                            model.setUfamily(("" + c.getString("last_name")).replace("null", "..."));
                            model.setUpedar(("" + c.getString("father_name")).replace("null", "..."));
                            model.setUcodemelli(("" + c.getString("national_code")).replace("null", "..."));
                            model.setUshsh(("" + c.getString("certificate_code")).replace("null", "..."));
                            model.setFile_attach(("" + c.getString("file_attach")).replace("null", "..."));
                            model.setLvl_id(("" + c.getString("lvl_id")).replace("null", "..."));
                            model.setLvl_state(("" + c.getString("lvl_state")).replace("null", "..."));
                            model.setLvl_state_id(("" + c.getString("lvl_state_id")).replace("null", "..."));
                            model.setLvl_title(("" + c.getString("lvl_title")).replace("null", "..."));

                            // The price is stripped of spaces, commas and the currency word:
                            // "1,200,000 تومان" becomes "1200000", and null becomes "0".
                            model.setPricebime(("" + c.getString("pricebime")).replace("null", "0").replace(" ", "").replace(",", "").replace("تومان", ""));
                            model.setCompanybime(("" + c.getString("companybime")).replace("null", "0").replace(" ", "").replace(",", "").replace("تومان", ""));
                            // A missing key or a non-numeric value throws JSONException here or in
                            // any getString above. The catch then ends parsing, and rows added so
                            // far stay in listModels.
                            model.setConfirmed(c.getInt("confirmed"));
                            // Every row gets the same fixed type label.
                            model.setType("بیمه ثالث");
                            // optString does not throw, so a missing registrant gives "" and a
                            // missing payment_deny gives "0".
                            model.setRegistrant(c.optString("registrant"));
                            model.setPayment_deny(c.optString("payment_deny", "0"));
                            listModels.add(model);

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // After a parse failure the user sees a toast, and the rows read before it
                        // stay shown.
                        Toast.makeText(ListCarBodyActivity.this, "مشکل در دریافت اطلاعات", Toast.LENGTH_SHORT).show();
                    }
                }
                // After every reply, also one that is no list or stops parsing partway, the adapter
                // learns of the refilled, emptied or partly filled list.
                adapter.notifyDataSetChanged();
            }
        }.execute();
    }
}
