/*
 * Shows a list of customer insurance records fetched from a server, filtered either by a Gregorian
 * date range or by a search term in a field picked from a spinner. Each trigger (a date pick, a
 * search submit, pull-to-refresh, the rejected-items toggle and the first load) calls
 * getMyCustomer. getMyCustomer builds name/value parameters, runs Webservice.readUrl on an
 * AsyncTask and refills the list that the RecyclerView adapter shares. The date buttons show
 * Iranian dates from CalendarTool, while fromDate and toDate keep the Gregorian dash form that is
 * sent to the server. The activity also shares state with the app through static fields and
 * preferences on G.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.obladex.Adapter.AdapterList;
import com.obladex.App.CalendarTool;
import com.obladex.App.DrawableClickListener;
import com.obladex.App.EndlessRecyclerViewScrollListener;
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

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity keeps one live customer list, and every fetch clears and rebuilds it on the UI
 * thread before the adapter is told about the change.
 */
public class ListCustomersActivity extends AppCompatActivity {
    /**
     * This is the same list instance handed to AdapterList, so clearing and adding here is what
     * the RecyclerView shows after notifyDataSetChanged.
     */
    private ArrayList listModels;
    private RecyclerView myRecycler;
    private AdapterList adapter;
    /**
     * Holds the server field name chosen in the spinner; it is sent as spinner_tag only when a
     * search term is present.
     */
    private String spinner_tag;
    private Button fromDateButton, toDateButton;
    /**
     * These hold Gregorian dates in dash form such as 2021-3-5, sent as az and ta when the search
     * term is empty.
     */
    private String fromDate, toDate;
    private SearchEditText zendegiSearch;
    private Spinner spinner;
    /**
     * Entry order must match the case numbers in onItemSelected; index 0 is a prompt entry that
     * maps to the tag text.
     */
    private static final String[] paths = {"جستجو بر اساس:", "نام و نام خانوادگی", "کدملی", "شماره تماس", "مرحله", "کد نمایندگی", "کدثبت بیمه"};
    /**
     * Toggles showrads and shows either the rejected-item count or the label for returning to the
     * full list.
     */
    public Button listrad;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context routes view inflation through ViewPump before the activity
        // uses it.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_customers);
        listrad = (Button) findViewById(R.id.listrad);
        // Later toasts, the intent and the locale change read this static context, so it must be
        // set before they run.
        G.context = this;
        toDateButton = (Button) findViewById(R.id.ta);
        fromDateButton = (Button) findViewById(R.id.az);
        spinner = (Spinner) findViewById(R.id.spinner);
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(ListCustomersActivity.this, android.R.layout.simple_spinner_item, paths);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(spinnerAdapter);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The spinner position becomes the field name sent to the server, for example
                // position 4 gives part_id, which also turns on the stage-name mapping in
                // getMyCustomer.
                switch (i) {
                    case 0:
                        spinner_tag = "text";
                        break;
                    case 1:
                        spinner_tag = "name";
                        break;
                    case 2:
                        spinner_tag = "nationalcode";
                        break;
                    case 3:
                        spinner_tag = "phone";
                        break;
                    case 4:
                        spinner_tag = "part_id";
                        break;
                    case 5:
                        spinner_tag = "insurance_code";
                        break;
                    case 6:
                        spinner_tag = "id";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        final SwipeRefreshLayout pullToRefresh = (SwipeRefreshLayout) findViewById(R.id.pullToRefresh);
        pullToRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getMyCustomer("");
                // The fetch runs on an AsyncTask and shows its own progress dialog, so the swipe
                // indicator is stopped right away instead of waiting for the reply.
                pullToRefresh.setRefreshing(false);
            }
        });
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
        if (today.length() > 8) {
            if (today.contains("-")) {
                String[] dateArray = today.split("-");
                CalendarTool cal = new CalendarTool();
                cal.setGregorianDate(Integer.parseInt(dateArray[0]), Integer.parseInt(dateArray[1]), Integer.parseInt(dateArray[2]));
                inYear = cal.getIranianYear();
                inMonth = cal.getIranianMonth();
                inDay = cal.getIranianDay();
            }
        }

        // The default range runs from 366 days before today up to today; both strings are then
        // split on dashes into year, month and day for CalendarTool.
        toDate = G.getCalculatedDate("yyyy-MM-dd", 0);
        fromDate = G.getCalculatedDate("yyyy-MM-dd", -366);
        CalendarTool cal = new CalendarTool();
        CalendarTool cal2 = new CalendarTool();
        String[] toParts = toDate.split("-");
        String[] fromParts = fromDate.split("-");
        cal.setGregorianDate(Integer.parseInt(toParts[0]), Integer.parseInt(toParts[1]), Integer.parseInt(toParts[2]));
        cal2.setGregorianDate(Integer.parseInt(fromParts[0]), Integer.parseInt(fromParts[1]), Integer.parseInt(fromParts[2]));
        // Only the button labels use the Iranian form; the Gregorian strings above stay what the
        // request sends.
        fromDateButton.setText("از "+ cal2.getIranianDate());
        toDateButton.setText("تا " + cal.getIranianDate());
        fromDateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The preference records which button opened the picker before the picker is
                // shown.
                G.preferences.edit().putString("filterbtn", "az").apply();
                G.show_date_picker(ListCustomersActivity.this, fromDateButton);
            }
        });
        fromDateButton.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The guard skips empty text and any change while G.accessTextChange is set;
                // setting the flag first stops the setText below from running this branch again.
                if (editable.length() != 0 && !G.accessTextChange) {
                    G.accessTextChange = true;
                    String fdate = G.selectedYear + "/" + G.selectedMonth + "/" + G.selectedDay;
                    fromDateButton.setText("از "+ fdate);
                    CalendarTool cal = new CalendarTool();
                    cal.setIranianDate(G.selectedYear, G.selectedMonth, G.selectedDay);
                    fromDate = cal.getGregorianDate();
                    // Slashes from getGregorianDate become dashes so fromDate matches the dash
                    // form used for the default range.
                    fromDate = fromDate.replace("/", "-");
                    // Every accepted date pick reloads the list at once, using the date range
                    // because the search term is empty.
                    getMyCustomer("");
                }
            }
        });

        toDateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                G.preferences.edit().putString("filterbtn", "ta").apply();
                G.show_date_picker(ListCustomersActivity.this, toDateButton);
            }
        });
        toDateButton.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Same guard as the from-date watcher: the flag is raised before setText so the
                // button's own text change does not run this branch a second time.
                if (editable.length() != 0 && !G.accessTextChange) {
                    G.accessTextChange = true;
                    String tdate = G.selectedYear + "/" + G.selectedMonth + "/" + G.selectedDay;
                    toDateButton.setText("تا "+ tdate);
                    CalendarTool cal = new CalendarTool();
                    cal.setIranianDate(G.selectedYear, G.selectedMonth, G.selectedDay);
                    toDate = cal.getGregorianDate();
                    // Slashes become dashes so toDate keeps the same form as the default it
                    // replaces.
                    toDate = toDate.replace("/", "-");
                    getMyCustomer("");
                }
            }
        });
        // These two flags are written on every create, before any list is loaded.
        G.preferences.edit().putBoolean("azzendegi", true).apply();
        G.preferences.edit().putBoolean("azsales", false).apply();
        G.setLocale(new Locale("en"), G.context);
        listrad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both branches reload with an empty search, so toggling always goes back to the
                // date-range query and then filters the rows by showrads.
                if (!showrads) {
                    showrads = true;
                    getMyCustomer("");
                } else {
                    showrads = false;
                    getMyCustomer("");
                }
            }
        });
        Drawable searchIcon = getResources().getDrawable(R.drawable.search);
        // setCompoundDrawables draws using the drawable's own bounds, so the icon needs explicit
        // 60 by 60 pixel bounds or it would be drawn with empty bounds.
        searchIcon.setBounds(0, 0, 60, 60);
        zendegiSearch = (SearchEditText) findViewById(R.id.list_zendegi_search);
        zendegiSearch.setCompoundDrawables(searchIcon, null, null, null);
        zendegiSearch.setDrawableClickListener(new DrawableClickListener() {
            @Override
            public void onClick(DrawablePosition target) {
                switch (target) {
                    case LEFT:
                        // A tap on the left search icon searches only with at least three
                        // characters; for example ab shows a toast and abc sends a search.
                        if (zendegiSearch.getText().toString().length() > 2) {
                            getMyCustomer(zendegiSearch.getText().toString());
                        } else {
                            Toast.makeText(ListCustomersActivity.this, "لطفا یکی از گزینه های جستجو را انتخاب کنید", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    default:
                        break;
                }
            }

        });

        zendegiSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // The keyboard search action uses the same three-character minimum and reports
                    // the action as handled even when it only shows the toast.
                    if (zendegiSearch.getText().toString().length() > 2) {
                        getMyCustomer(zendegiSearch.getText().toString());
                    } else {
                        Toast.makeText(ListCustomersActivity.this, "کد ثبتی را به درستی وارد کنید", Toast.LENGTH_SHORT).show();
                    }
                    handled = true;
                }
                return handled;
            }
        });
        findViewById(R.id.fab).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Before opening the home screen the edit flag is cleared and both edit ids reset
                // to 0, so the next screen starts a new entry instead of editing one.
                G.preferences.edit().putBoolean("zendegiedit", false).apply();
                G.preferences.edit().putString("zendegieditid", "0").apply();
                G.preferences.edit().putString("zendegieditinsert_id", "0").apply();
                startActivity(new Intent(G.context, AppOpenHomeActivity.class));
                overridePendingTransition(R.anim.fadein, R.anim.fadeout);
            }
        });
        getSupportActionBar().hide();
        myRecycler = (RecyclerView) findViewById(R.id.recycler_view);
        listModels = new ArrayList();
        // The adapter gets the activity twice, once as context and once as this, and it holds the
        // shared listModels list.
        adapter = new AdapterList(ListCustomersActivity.this, this, listModels);
        linearLayoutManager = new LinearLayoutManager(this);
        myRecycler.setLayoutManager(linearLayoutManager);
        myRecycler.setAdapter(adapter);
        // The 80 dp spacing is turned into pixels for the current screen; at a density of 2.0 it
        // becomes 160 pixels.
        int spacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, getResources().getDisplayMetrics());
        myRecycler.addItemDecoration(new SpacesItemDecoration(spacing));
        // The first load uses the default one-year range because the search term is empty.
        getMyCustomer("");
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private LinearLayoutManager linearLayoutManager;
    private int pastVisiblesItems, visibleItemCount, totalItemCount;
    private EndlessRecyclerViewScrollListener scrollListener;
    private int countrad = 0;
    private boolean loading = true;
    private int inYear = 1399, inMonth = 7, inDay = 1;
    /**
     * Read by getMyCustomer when building the list; when true only rows with a positive
     * showdescriptions or payment_deny value are kept.
     */
    public boolean showrads = false;

    /**
     * Sends either the date range or the spinner field plus search term, then parses the JSON
     * array reply on the UI thread into ListModel rows and counts flagged rows for the listrad
     * button.
     */
    public void getMyCustomer(String search) {
        final SweetAlertDialog pDialog = new SweetAlertDialog(ListCustomersActivity.this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#ED1651"));
        pDialog.setTitleText("در حال دریافت اطلاعات ... ");
        pDialog.setCancelable(false);
        // The dialog cannot be cancelled and is dismissed only in onPostExecute, so it blocks
        // input until the reply arrives.
        pDialog.show();
        // The count is reset per request because onPostExecute adds to it for each parsed row.
        countrad = 0;
        final ArrayList param = new ArrayList();
        param.add(new BasicNameValuePair("usernamekey", G.preferences.getString("username", "")));
        // An empty term sends only the username and the date range; a non-empty term sends the
        // username, spinner_tag and search, with no dates.
        if (search.length() < 1) {
            param.add(new BasicNameValuePair("az", "" + fromDate));
            param.add(new BasicNameValuePair("ta", "" + toDate));
        } else {
            param.add(new BasicNameValuePair("spinner_tag", spinner_tag));
            // When the prompt entry is still selected a toast asks for a field, but the request is
            // still built and sent with spinner_tag text.
            if (spinner_tag.contains("text")) {
                Toast.makeText(G.context, "یکی از گزینه ها را انتخاب کنید", Toast.LENGTH_SHORT).show();
            }
            // Map a typed stage name to its stage id
            if (spinner_tag.contains("part_id")) {
                // The first match wins, so the longer phrase that contains صدور is tested before
                // صدور alone and gets 4 rather than 3, and تأیید پرداخت comes before the plain
                // پرداخت case; some patterns carry spaces and match only text with those spaces,
                // and text that matches none is sent unchanged.
                if (search.contains("ثبت")) {
                    search = "1";
                } else if (search.contains("اطلاعات")) {
                    search = "2";
                } else if (search.contains("تأیید صدور")) {
                    search = "4";
                } else if (search.contains("صدور")) {
                    search = "3";
                } else if (search.contains("سریال")) {
                    search = "5";
                } else if (search.contains("تأیید پرداخت")) {
                    search = "6";
                } else if (search.contains(" پرداخت")) {
                    search = "7";
                } else if (search.contains(" چاپ")) {
                    search = "8";
                } else if (search.contains(" تحویل")) {
                    search = "11";
                } else if (search.contains(" تکمیل ")) {
                    search = "12";
                } else if (search.contains(" انصراف ")) {
                    search = "200";
                }
            }
            param.add(new BasicNameValuePair("search", search));
        }
        Log.e("checkparam", "" + param);
        new AsyncTask<Object, Object, String>() {
            @Override
            protected String doInBackground(Object... o) {
                // This runs off the UI thread; its string result is handed to onPostExecute on the
                // UI thread.
                return Webservice.readUrl(G.server + "list_customers", param);
            }

            @Override
            protected void onPostExecute(String s) {
                pDialog.dismiss();
                // The list is cleared before the reply is checked, so a reply that does not start
                // with [ leaves the screen empty.
                listModels.clear();
                if (s.startsWith("[")) {
                    try {
                        JSONArray jsonArray = new JSONArray(s);
                        // An empty array shows a toast, and the loop below then adds nothing.
                        if (jsonArray.length() == 0) {
                            Toast.makeText(ListCustomersActivity.this, "لیست خالی می باشد", Toast.LENGTH_SHORT).show();
                        }
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject json = jsonArray.getJSONObject(i);
                            ListModel listModel = new ListModel();
                            listModel.setId(json.getString("id"));
                            String createDate = "" + json.getString("created_at");

                            int type_bime = json.getInt("type_bime");
                            String insurance_text = "";
                            // Type codes 0 to 3 each get a fixed label; any other code leaves the
                            // label empty.
                            if (type_bime == 1) {
                                insurance_text = "بیمه زندگی و سرمایه گذاری";
                            } else if (type_bime == 0) {
                                insurance_text = "بیمه سپرده زندگی";
                            } else if (type_bime == 2) {
                                insurance_text = "وام بیمه_بیمه ما";
                            } else if (type_bime == 3) {
                                insurance_text = "مهرما";
                            }
                            // The date stays empty unless created_at has both a space and a dash;
                            // for example 2021-03-05 10:00:00 gives 2021, 3 and 5, which are
                            // converted to the Iranian date.
                            listModel.setCreated_at("");
                            if (createDate.contains(" ") && createDate.contains("-")) {
                                String date_array[] = createDate.split(" ");
                                String date_array2[] = date_array[0].split("-");
                                CalendarTool cal = new CalendarTool();
                                cal.setGregorianDate(Integer.parseInt(date_array2[0]), Integer.parseInt(date_array2[1]), Integer.parseInt(date_array2[2]));
                                String date = "" + cal.getIranianDate();
                                listModel.setCreated_at("" + date);
                            }
                            String showdescriptions = "" + json.getString("showdescriptions");
                            // Spaces are removed, the text null becomes 0 and an empty string
                            // becomes 0 through the ^$ pattern, so " 3 " parses as 3 and null
                            // parses as 0.
                            showdescriptions = showdescriptions.replace(" ", "").replace("null", "0").replaceAll("^$", "0");
                            int showdescriptionsI = Integer.parseInt(showdescriptions);
                            Log.e("showdescriptions", "" + showdescriptionsI);
                            listModel.setShowdescriptions(showdescriptionsI);
                            if (showdescriptionsI > 0) {
                                // One row can add 2 to countrad, once here and once for a positive
                                // payment_deny, so the count tallies flags rather than rows.
                                countrad++;
                            }
                            String payment_deny = "" + json.getString("payment_deny");
                            payment_deny = payment_deny.replace(" ", "").replace("null", "0").replaceAll("^$", "0");
                            int payment_denyInt = Integer.parseInt(payment_deny);
                            // payment_deny is normalized the same way as showdescriptions; the
                            // number decides counting and filtering, while the text form is stored
                            // on the model further down.
                            if (payment_denyInt > 0) {
                                countrad++;
                            }
                            // A JSON null comes back from getString as the text null, which these
                            // replaces show as ...; lvl_id uses 0 instead.
                            listModel.setuName(("" + json.getString("first_name")).replace("null", "..."));
                            listModel.setUfamily(("" + json.getString("last_name")).replace("null", "..."));
                            listModel.setUpedar(("" + json.getString("father_name")).replace("null", "..."));
                            listModel.setUcodemelli(("" + json.getString("national_code")).replace("null", "..."));
                            listModel.setInsurance_code(("" + json.getString("insurance_code")).replace("null", "..."));
                            listModel.setUshsh(("" + json.getString("certificate_code")).replace("null", "..."));
                            listModel.setUshsh(("" + json.getString("certificate_code")).replace("null", "..."));
                            listModel.setFile_attach(("" + json.getString("file_attach")).replace("null", "..."));
                            listModel.setLvl_id(("" + json.getString("lvl_id")).replace("null", "0"));
                            listModel.setLvl_state(("" + json.getString("lvl_state")).replace("null", "..."));
                            listModel.setLvl_state_id(("" + json.getString("lvl_state_id")).replace("null", "..."));
                            listModel.setRegistrant(("" + json.getString("registant_name")).replace("null", "..."));
                            listModel.setLvl_title(("" + json.getString("lvl_title")).replace("null", "..."));
                            listModel.setPayment_deny(("" + json.getString("payment_deny")).replace("null", "..."));
                            // Level 15 is stored as level 2, so the adapter sees both levels as
                            // one.
                            if (listModel.getLvl_id().equals("15")) {
                                listModel.setLvl_id("2");
                            }
                            listModel.setConfirmed(json.getInt("confirmed"));
                            listModel.setType(insurance_text);
                            // countrad covers every parsed row, but while showrads is on only
                            // flagged rows are added to the list.
                            if (showrads) {
                                if (showdescriptionsI > 0 || payment_denyInt > 0) {
                                    listModels.add(listModel);
                                }
                            } else {
                                listModels.add(listModel);
                            }

                        }
                        // With showrads off the button shows the flag count only when it is above
                        // zero; with showrads on it shows the label for going back to all rows;
                        // otherwise its text and visibility are left as they were.
                        if (!showrads && countrad > 0) {
                            listrad.setText("بیمه های رد شده (" + countrad + ") ");
                            listrad.setVisibility(View.VISIBLE);
                        } else if (showrads) {
                            listrad.setText("همه بیمه ها");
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


    public void loadNextDataFromApi(int page) {
    }

}
