/*
 * Shows a list of sales records fetched from a web service, filtered either by a date range or by
 * a search text longer than two characters. onCreate sets up a default range, the two date
 * buttons, the search field, pull-to-refresh and the add button, and each of these ends in
 * getMyCustomer. getMyCustomer posts the request in the background, turns the JSON array reply
 * into ListModel rows inside the shared listModels list, and notifies the adapter. Dates are sent
 * to the server as Gregorian yyyy-MM-dd strings (deroz, emroz) and shown to the user as Iranian
 * dates through CalendarTool. State is also shared through G: preferences, the picked date, the
 * accessTextChange flag and the context.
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

public class ListSalesActivity extends AppCompatActivity {
    /**
     * The list the adapter displays; getMyCustomer clears and refills it in place, so the adapter
     * keeps seeing the same instance.
     */
    private ArrayList listModels;
    private AdapterList adapter;
    private RecyclerView myRecycler;
    private int inYear = 1399, inMonth = 7, inDay = 1;
    /**
     * deroz is the earlier and emroz the later bound of the date filter, both Gregorian with
     * dashes; they are sent as the az and ta parameters whenever no search text is given.
     */
    private String deroz, emroz;
    private SearchEditText salesSearch;
    private Button az, ta;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with ViewPump, so view inflation for this screen runs through its
        // interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_customers_sales);

        ta = (Button) findViewById(R.id.ta);
        az = (Button) findViewById(R.id.az);

        // Refresh always passes an empty search, so it reloads by date range whatever the search
        // box holds. The spinner is stopped at once because the progress dialog shows the wait
        // instead.
        final SwipeRefreshLayout pullToRefresh = (SwipeRefreshLayout) findViewById(R.id.pullToRefresh);
        pullToRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getMyCustomer("");
                pullToRefresh.setRefreshing(false);
            }
        });

        // Guards against a short or dash-less date before splitting. For example "2021-03-05"
        // splits into 2021, 3 and 5, because parseInt drops the leading zero.
        String currentDateandTime = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
        if (currentDateandTime.length() > 8) {
            if (currentDateandTime.contains("-")) {
                String[] parts = currentDateandTime.split("-");
                CalendarTool calendar = new CalendarTool();
                calendar.setGregorianDate(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2]));
                inYear = calendar.getIranianYear();
                inMonth = calendar.getIranianMonth();
                inDay = calendar.getIranianDay();
            }
        }

        // The later bound comes from offset 0 and the earlier one from offset -200. Both are then
        // converted to Iranian form only for the button labels below.
        emroz = G.getCalculatedDate("yyyy-MM-dd", 0);
        deroz = G.getCalculatedDate("yyyy-MM-dd", -200);

        CalendarTool toCalendar = new CalendarTool();
        CalendarTool fromCalendar = new CalendarTool();
        String[] toParts = emroz.split("-");
        String[] fromParts = deroz.split("-");
        toCalendar.setGregorianDate(Integer.parseInt(toParts[0]), Integer.parseInt(toParts[1]), Integer.parseInt(toParts[2]));
        fromCalendar.setGregorianDate(Integer.parseInt(fromParts[0]), Integer.parseInt(fromParts[1]), Integer.parseInt(fromParts[2]));

        az.setText("از " + fromCalendar.getIranianDate());
        ta.setText("تا " + toCalendar.getIranianDate());

        az.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stored value records which button opened the picker, "az" here and "ta" for
                // the other button.
                G.preferences.edit().putString("filterbtn", "az").apply();
                G.show_date_picker(ListSalesActivity.this, az);
            }
        });

        az.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            // Runs only for non-empty text while G.accessTextChange is false. The flag is set to
            // true before this method's own setText, so the nested call that setText triggers
            // returns without doing anything. This class never sets the flag back to false, so a
            // later pick only applies once it is false again.
            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.length() != 0) {
                    if (!G.accessTextChange) {
                        G.accessTextChange = true;
                        String tarikh = G.selectedYear + "/" + G.selectedMonth + "/" + G.selectedDay;
                        az.setText("از " + tarikh);
                        CalendarTool tool = new CalendarTool();
                        // Converts the picked Iranian date to Gregorian, and any slashes become
                        // dashes to match the form of the initial bounds. Then the list reloads
                        // with the new earlier bound.
                        tool.setIranianDate(G.selectedYear, G.selectedMonth, G.selectedDay);
                        deroz = tool.getGregorianDate();
                        deroz = deroz.replace("/", "-");
                        getMyCustomer("");
                    }
                }
            }
        });

        ta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                G.preferences.edit().putString("filterbtn", "ta").apply();
                G.show_date_picker(ListSalesActivity.this, ta);
            }
        });

        ta.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            // Same guard and flow as the other button's watcher, but this one replaces the later
            // bound emroz.
            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.length() != 0) {
                    if (!G.accessTextChange) {
                        G.accessTextChange = true;
                        String tarikh = G.selectedYear + "/" + G.selectedMonth + "/" + G.selectedDay;
                        ta.setText("تا " + tarikh);
                        CalendarTool tool = new CalendarTool();
                        tool.setIranianDate(G.selectedYear, G.selectedMonth, G.selectedDay);
                        emroz = tool.getGregorianDate();
                        emroz = emroz.replace("/", "-");
                        getMyCustomer("");
                    }
                }
            }
        });

        // These flags are written on every creation, before any list is loaded.
        G.preferences.edit().putBoolean("azzendegi", false).apply();
        G.preferences.edit().putBoolean("azsales", true).apply();

        G.context = this;
        G.setLocale(new Locale("en"), G.context);

        findViewById(R.id.fab).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sets the edit flag to false and the edit id to "0" before every launch of the
                // add screen.
                G.preferences.edit().putBoolean("salesedit", false).apply();
                G.preferences.edit().putString("saleseditid", "0").apply();
                startActivity(new Intent(G.context, AddEstelamSalesActivity.class));
                overridePendingTransition(R.anim.fadein, R.anim.fadeout);
            }
        });

        findViewById(R.id.estelam).setVisibility(View.GONE);

        getSupportActionBar().hide();

        myRecycler = (RecyclerView) findViewById(R.id.recycler_view);
        salesSearch = (SearchEditText) findViewById(R.id.list_sales_search);
        listModels = new ArrayList();
        adapter = new AdapterList(this, ListSalesActivity.this, listModels);

        // This first adapter and fetch are replaced further down, where listModels and adapter get
        // new instances.
        myRecycler.setLayoutManager(new LinearLayoutManager(this));
        myRecycler.setAdapter(adapter);

        getMyCustomer("");

        // setCompoundDrawables uses the bounds exactly as set, so the icon is drawn at 60 by 60
        // pixels.
        Drawable yourdrawable = getResources().getDrawable(R.drawable.search);
        yourdrawable.setBounds(0, 0, 60, 60); //left, top, right, bottom
        salesSearch.setCompoundDrawables(yourdrawable, null, null, null);
        salesSearch.setDrawableClickListener(new DrawableClickListener() {
            @Override
            public void onClick(DrawablePosition target) {
                switch (target) {
                    case LEFT:
                        // Needs more than two characters, the same threshold getMyCustomer uses to
                        // choose between search and date range. For example "12" only shows the
                        // toast, while "123" starts a search.
                        if (salesSearch.getText().toString().length() > 2) {
                            getMyCustomer(salesSearch.getText().toString());
                        } else {
                            Toast.makeText(ListSalesActivity.this, "کد ملی یا شمره تلفن را به درستی وارد کنید", Toast.LENGTH_SHORT).show();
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
                // Returns true only for the search action, so other editor actions keep their
                // default handling.
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (salesSearch.getText().toString().length() > 2) {
                        getMyCustomer(salesSearch.getText().toString());
                    } else {
                        Toast.makeText(ListSalesActivity.this, "کد ملی یا شمره تلفن را به درستی وارد کنید", Toast.LENGTH_SHORT).show();
                    }
                    handled = true;
                }
                return handled;
            }
        });

        // A new list and adapter replace the ones made above. Any fetch still running fills
        // whichever list the field holds when it finishes, which is this one.
        myRecycler = (RecyclerView) findViewById(R.id.recycler_view);
        listModels = new ArrayList();
        adapter = new AdapterList(this, ListSalesActivity.this, listModels);
        myRecycler.setLayoutManager(new LinearLayoutManager(this));
        myRecycler.setAdapter(adapter);
        // Converts 80 dp to pixels for the spacing drawn between rows.
        int space = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, getResources().getDisplayMetrics());
        myRecycler.addItemDecoration(new SpacesItemDecoration(space));

        getMyCustomer("");
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * A search of up to two characters, including the empty string, sends the date range instead
     * of a search term. The dialog cannot be cancelled and is dismissed only in onPostExecute.
     */
    public void getMyCustomer(String search) {
        final SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#ED1651"));
        pDialog.setTitleText("در حال دریافت اطلاعات ... ");
        pDialog.setCancelable(false);
        pDialog.show();
        new AsyncTask() {
            @Override
            protected String doInBackground(Object[] objects) {
                ArrayList<NameValuePair> nameValuePairs = new ArrayList<>();
                // Sends the saved username, or an empty string when none is stored.
                nameValuePairs.add(new BasicNameValuePair("usernamekey", G.preferences.getString("username", "")));
                if (search.length() > 2) {
                    nameValuePairs.add(new BasicNameValuePair("search", search + ""));
                } else {
                    nameValuePairs.add(new BasicNameValuePair("az", deroz + ""));
                    nameValuePairs.add(new BasicNameValuePair("ta", emroz + ""));
                    Log.e("ssssssssss", deroz + "cc" + emroz);
                }
                // Returns the raw reply string, which onPostExecute casts back to String.
                return Webservice.readUrl(G.server + "list_customers_sales", nameValuePairs);
            }

            @Override
            protected void onPostExecute(Object o) {
                // A screen closed or rotated away meanwhile has lost its dialog window.
                if (isDestroyed()) return;
                pDialog.dismiss();
                String response = (String) o;
                // The list is cleared before parsing. A reply that does not start with "["
                // therefore leaves the screen empty.
                listModels.clear();
                Log.e("response", response);
                if (response.startsWith("[")) {
                    // A reply that ends with "}" gets a closing bracket appended, so [{"id":"1"}
                    // becomes [{"id":"1"}] and parses.
                    if (response.endsWith("}")) {
                        response += "]";
                    }
                    JSONArray jsonArray = null;
                    try {
                        jsonArray = new JSONArray(response);
                        // An empty array shows a toast, and the list is still left empty and
                        // notified below.
                        if (jsonArray.length() == 0) {
                            Toast.makeText(ListSalesActivity.this, "لیست خالی می باشد", Toast.LENGTH_SHORT).show();
                        }
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            ListModel model = new ListModel();
                            model.setId(jsonObject.getString("id"));
                            // created_at defaults to an empty string. Only a value with a space
                            // and dashes, such as "2021-03-05 10:20:00", is converted: the part
                            // before the space is split into 2021, 3 and 5 and turned into an
                            // Iranian date string.
                            String created_at = jsonObject.getString("created_at") + "";
                            model.setCreated_at("");
                            if (created_at.contains(" ") && created_at.contains("-")) {
                                String[] dateTime = created_at.split(" ");
                                String[] dateParts = dateTime[0].split("-");
                                CalendarTool calendar = new CalendarTool();
                                calendar.setGregorianDate(Integer.parseInt(dateParts[0]), Integer.parseInt(dateParts[1]), Integer.parseInt(dateParts[2]));
                                String today = calendar.getIranianDate();
                                today = today + "";
                                model.setCreated_at(today + "");
                            }
                            model.setShowdescriptions(0);
                            // A JSON null reads as the text "null" and becomes "...". The replace
                            // also acts on "null" inside a longer value.
                            model.setuName((jsonObject.getString("first_name") + "").replace("null", "..."));
                            model.setUfamily((jsonObject.getString("last_name") + "").replace("null", "..."));
                            model.setUpedar((jsonObject.getString("father_name") + "").replace("null", "..."));
                            model.setUcodemelli((jsonObject.getString("national_code") + "").replace("null", "..."));
                            model.setUshsh((jsonObject.getString("certificate_code") + "").replace("null", "..."));
                            model.setFile_attach((jsonObject.getString("file_attach") + "").replace("null", "..."));
                            model.setLvl_id((jsonObject.getString("lvl_id") + "").replace("null", "..."));
                            model.setLvl_state((jsonObject.getString("lvl_state") + "").replace("null", "..."));
                            model.setLvl_state_id((jsonObject.getString("lvl_state_id") + "").replace("null", "..."));
                            model.setLvl_title((jsonObject.getString("lvl_title") + "").replace("null", "..."));

                            // Money fields map null to "0" and strip spaces, commas and the unit
                            // word. So "1,200,000" followed by the unit becomes "1200000".
                            model.setPricebime((jsonObject.getString("pricebime") + "").replace("null", "0").replace(" ", "").replace(",", "").replace("تومان", ""));
                            model.setCompanybime((jsonObject.getString("companybime") + "").replace("null", "0").replace(" ", "").replace(",", "").replace("تومان", ""));
                            // getInt throws on a missing or non-numeric value. That jumps to the
                            // catch block, and only the rows added before it are kept.
                            model.setConfirmed(jsonObject.getInt("confirmed"));
                            // Every row gets the same fixed type label.
                            model.setType("بیمه ثالث");
                            // optString tolerates missing keys, giving an empty registrant and a
                            // payment_deny of "0".
                            model.setRegistrant(jsonObject.optString("registrant"));
                            model.setPayment_deny(jsonObject.optString("payment_deny", "0"));

                            listModels.add(model);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(ListSalesActivity.this, "مشکل در دریافت اطلاعات", Toast.LENGTH_SHORT).show();
                    }
                }
                // After every reply, also one that is no list or stops parsing partway, the adapter
                // learns of the refilled, emptied or partly filled list.
                adapter.notifyDataSetChanged();
            }
        }.execute();
    }
}
