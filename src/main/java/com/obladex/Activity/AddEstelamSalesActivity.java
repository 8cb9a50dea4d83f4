/*
 * Collects vehicle, usage and previous-policy details through spinners, sends them to a server as
 * a query URL and lists the offers it returns in a dialog. onCreate starts getConfig, which
 * downloads a JSON config and fills the spinners, and setListener attaches selection callbacks
 * that write the chosen codes into G.preferences. getEstelamResult checks the date buttons, reads
 * those preference values and the current view state on a background task to build the request
 * URL, then parses the offers into emps and calls DialogShowEstelam. The config arrays are shared
 * state: most listeners use a spinner position directly as an index into the array its adapter was
 * built from.
 */
package com.obladex.Activity;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.obladex.Adapter.AdapterEstelamSales;
import com.obladex.App.CalendarTool;
import com.obladex.App.G;
import com.obladex.App.SearchableSpinner;
import com.obladex.App.Webservice;
import com.obladex.Model.Emp;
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

public class AddEstelamSalesActivity extends AppCompatActivity {
    /**
     * Every field annotated with BindView is assigned by ButterKnife.bind in onCreate, so these
     * views are null until that call has run.
     */
    @BindView(R.id.fragment1)
    LinearLayout fragment1;
    @BindView(R.id.car_brand)
    SearchableSpinner carBrand;
    @BindView(R.id.car_model)
    SearchableSpinner carModel;
    @BindView(R.id.car_year)
    SearchableSpinner carYear;
    @BindView(R.id.car_usage)
    SearchableSpinner carUsage;
    @BindView(R.id.car_policy)
    SearchableSpinner carPolicy;
    @BindView(R.id.car_prebime)
    SearchableSpinner carPrebime;
    @BindView(R.id.car_darsadsales)
    SearchableSpinner carDarsadsales;
    @BindView(R.id.car_darsadhavadesrannade)
    SearchableSpinner carDarsadhavadesrannade;
    @BindView(R.id.car_khearat)
    Switch carKhearat;
    @BindView(R.id.property_damage)
    SearchableSpinner propertyDamage;
    @BindView(R.id.life_damage)
    SearchableSpinner lifeDamage;
    @BindView(R.id.driver_damage)
    SearchableSpinner driverDamage;
    @BindView(R.id.khesaratlaye)
    LinearLayout khesaratlaye;
    @BindView(R.id.nextbtn)
    Button nextbtn;
    @BindView(R.id.liabilityproperty)
    SearchableSpinner liabilityproperty;
    @BindView(R.id.policyterm)
    SearchableSpinner policyterm;
    /**
     * Config arrays filled by getConfig. They stay null until a response starting with "{" is
     * parsed, and listeners index them by spinner position, so each spinner's adapter must come
     * from the same array in the same order.
     */
    private JSONArray car_usage;
    private JSONArray cars_list;
    private JSONArray life_start_year_list;
    private JSONArray policy_status;
    private JSONArray companies;
    /**
     * Holds plain values, not objects; tahodmaliAdapter formats them for display.
     */
    private JSONArray liability_property_damage;
    /** Index in cars_list of the chosen brand (the brand spinner shows a list filtered by usage). */
    private int brandIndex;

    public ArrayList<String> cars_lists;
    public ArrayList<String> cars_lists_value;
    public ArrayList<String> car_usages;
    public ArrayList<String> car_usages_value;
    /**
     * These three are replaced in onCreate with today's date converted to the Iranian calendar,
     * provided the formatted date passes its length and dash check.
     */
    private int inYear = 1399;
    private int inMonth = 7;
    private int inDay = 1;
    @BindView(R.id.text_home)
    TextView textHome;
    @BindView(R.id.tarikhshoroghabli)
    Button tarikhshoroghabli;
    @BindView(R.id.tarikhshorojadid)
    Button tarikhshorojadid;
    @BindView(R.id.fab)
    Button fab;
    /**
     * Offers from the latest response. It is cleared at the start of each onPostExecute, and
     * DialogShowEstelam hands this list to the adapter.
     */
    private ArrayList<Emp> emps = new ArrayList<>();
    /**
     * Written on the background thread in doInBackground and read in onPostExecute, where it is
     * copied to the clipboard.
     */
    private String urlrr;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets ViewPump interceptors act on every view this activity
        // inflates.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_sales);
        // Must follow setContentView so the views exist, and must precede getConfig and
        // setListener, which both use the bound fields.
        ButterKnife.bind(this);
        getSupportActionBar().hide();
        // Returns at once; the spinners stay empty until the asynchronous config request
        // completes.
        getConfig();
        setListener();
        String date = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
        // A four-digit year gives a ten-character string with two dashes, so the check passes and
        // the split yields year, month and day in that order.
        if (date.length() > 8 && date.contains("-")){
            String[] dateParts = date.split("-");
            CalendarTool cal = new CalendarTool();
            // CalendarTool converts the Gregorian parts; the three Iranian values are read back
            // after that conversion.
            cal.setGregorianDate(Integer.parseInt(dateParts[0]), Integer.parseInt(dateParts[1]), Integer.parseInt(dateParts[2]));
            inYear = cal.getIranianYear();
            inMonth = cal.getIranianMonth();
            inDay = cal.getIranianDay();
        }
    }

    /**
     * The next button and the floating button both run the same query.
     */
    @OnClick({R.id.tarikhshoroghabli, R.id.tarikhshorojadid, R.id.nextbtn, R.id.fab})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tarikhshoroghabli:
                // The button itself is passed to the picker, and getEstelamResult later treats
                // this button's text as the chosen date.
                G.show_date_picker(AddEstelamSalesActivity.this, tarikhshoroghabli);
                break;
            case R.id.tarikhshorojadid:
                G.show_date_picker(AddEstelamSalesActivity.this, tarikhshorojadid);
                break;
            case R.id.nextbtn:
                getEstelamResult();
                break;
            case R.id.fab:
                getEstelamResult();
                break;
        }
    }

    /**
     * Shows a non-cancelable progress dialog, posts the stored username in the background, then
     * builds every spinner adapter from the config response on the UI thread.
     */
    public void getConfig() {
        SweetAlertDialog pDialog = new SweetAlertDialog(AddEstelamSalesActivity.this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#ED1651"));
        pDialog.setTitleText("در حال دریافت اطلاعات ... ");
        pDialog.setCancelable(false);
        pDialog.show();
        new AsyncTask<Object, Object, String>() {
            @Override
            protected String doInBackground(Object... objects) {

                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                // Falls back to an empty username when none is stored.
                nameValuePairs.add(new BasicNameValuePair("usernamekey", G.preferences.getString("username", "")));
                return Webservice.readUrl(G.preserver + "api/dynamic_config.json", nameValuePairs);
            }

            @Override
            protected void onPostExecute(String response) {
                pDialog.dismiss();
                Log.e("response", response);

                // A response that does not start with "{" is ignored. The dialog is already
                // dismissed, so the spinners simply stay empty.
                if (response.startsWith("{")) {
                    try {
                        JSONObject jp = new JSONObject(response);
                        // getJSONArray throws if a key is missing. Arrays assigned before that key
                        // keep their values, and no adapter from here on is set.
                        car_usage = jp.getJSONArray("car_usage");
                        cars_list = jp.getJSONArray("cars_list");
                        life_start_year_list = jp.getJSONArray("life_start_year_list");
                        policy_status = jp.getJSONArray("policy_status");
                        companies = jp.getJSONArray("companies");
                        liability_property_damage = jp.getJSONArray("liability_property_damage");

                        carUsage.setAdapter(JSONArraytoArrayAdapter(car_usage, "label"));
                        // The brand spinner first lists every car; the usage listener later
                        // replaces this with a list filtered by type.
                        carBrand.setAdapter(JSONArraytoArrayAdapter(cars_list, "name"));
                        carYear.setAdapter(JSONArraytoArrayAdapter(life_start_year_list, "value"));
                        carPolicy.setAdapter(JSONArraytoArrayAdapter(policy_status, "label"));
                        carPrebime.setAdapter(JSONArraytoArrayAdapter(companies, "name"));

                        // Both percentage spinners get their own copy of the same 0 to 70 list.
                        carDarsadsales.setAdapter(darsadAdapter());
                        carDarsadhavadesrannade.setAdapter(darsadAdapter());
                        propertyDamage.setAdapter(khesaratAdpter());
                        lifeDamage.setAdapter(khesaratAdpter());
                        driverDamage.setAdapter(khesaratAdpter());

                        liabilityproperty.setAdapter(tahodmaliAdapter(liability_property_damage));
                        policyterm.setAdapter(modatgharardadAdapter());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.execute();
    }

    /**
     * Reduces a usage value to a car type, updates the model row and brand label to match, stores
     * the type under type_car, and lists the names of the entries of that type. For example,
     * "taxi_outskirt" becomes "car". The replace calls must keep this order: replacing "taxi"
     * first would turn "taxi_outskirt" into "car_outskirt". Any other value is kept as it is and
     * compared with each entry's type.
     */
    public ArrayAdapter<String> JSONArraytoArrayAdapterByType(JSONArray arr, String key, String type) {
        String carType = type.replace("passenger", "car").replace("taxi_outskirt", "car").replace("taxi", "car").replace("agency", "car");
        // Types other than car have no model choice, and the brand row is relabeled.
        if (!carType.equals("car")) {
            findViewById(R.id.modelkhodro).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.brandkhodro)).setText("تناژ");
            findViewById(R.id.car_model).setVisibility(View.GONE);
        } else {
            findViewById(R.id.modelkhodro).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.brandkhodro)).setText("برند خودرو");
            findViewById(R.id.car_model).setVisibility(View.VISIBLE);
        }
        // The brand listener reads type_car to decide whether to show the model row.
        G.preferences.edit().putString("type_car", carType).apply();
        ArrayList<String> list = new ArrayList<String>();
        for (int i = 0; i < arr.length(); i++) {
            try {
                // An entry without "type" or the requested key is logged and skipped.
                if (arr.getJSONObject(i).getString("type").equals(carType))
                    list.add(arr.getJSONObject(i).getString(key));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, list);
    }

    /**
     * Lists arr[i][key] for each entry. A skipped entry shifts every later position, so spinner
     * positions match arr indexes only when every entry has the key.
     */
    public ArrayAdapter<String> JSONArraytoArrayAdapter(JSONArray arr, String key) {
        ArrayList<String> list = new ArrayList<String>();
        for (int i = 0; i < arr.length(); i++) {
            try {
                list.add(arr.getJSONObject(i).getString(key));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, list);
    }

    /**
     * Builds 15 entries, 0 % to 70 % in steps of 5. getEstelamResult parses the number back out of
     * the "N %" text, so the format must stay the same.
     */
    public ArrayAdapter<String> darsadAdapter() {
        ArrayList<String> list = new ArrayList<String>();
        for (int i = 0; i <= 70; i = i + 5) {
            list.add(i + " %");
        }
        return new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, list);
    }

    /**
     * Two entries, with position 0 meaning no and position 1 meaning yes.
     */
    public ArrayAdapter<String> booleanAdapter() {
        ArrayList<String> list = new ArrayList<String>();
        list.add("خیر");
        list.add("بله");
        return new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, list);
    }

    /**
     * getEstelamResult sends the selected position as the damage count, so the order maps to 0, 1,
     * 2 and 3, the last meaning three or more.
     */
    public ArrayAdapter<String> khesaratAdpter() {
        ArrayList<String> list = new ArrayList<String>();
        list.add("فاقد خسارت");
        list.add("یک");
        list.add("دو");
        list.add("سه یا بیشتر");
        return new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, list);
    }

    /**
     * getEstelamResult turns the selected label back into months by matching the number word it
     * contains. The one-year label matches none and falls to 12, so any new label needs a matching
     * branch there.
     */
    public ArrayAdapter<String> modatgharardadAdapter() {
        ArrayList<String> list = new ArrayList<String>();
        list.add("یک ساله");
        list.add("دو ماهه");
        list.add("سه ماهه");
        list.add("چهار ماهه");
        list.add("شش ماهه");
        list.add("نه ماهه");
        return new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, list);
    }


    /**
     * Each formatted value shows as one entry; getEstelamResult sends the selected text with its
     * commas removed.
     */
    public ArrayAdapter<String> tahodmaliAdapter(JSONArray liability_property_damage) {
        ArrayList<String> list = new ArrayList<String>();
        for (int i = 0; i < liability_property_damage.length(); i++) {
            try {
                list.add(G.getDecimalFormattedString("" + liability_property_damage.getString(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, list);
    }

    /**
     * Each callback turns a selection into a server code and stores it in G.preferences.
     * getEstelamResult reads those stored codes, not the spinners.
     */
    private void setListener() {
        carPolicy.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String value = null;
                try {
                    // The spinner position indexes policy_status directly, so this relies on the
                    // adapter built from the label of each entry in the same order.
                    value = policy_status.getJSONObject(position).getString("value");
                    G.preferences.edit().putString("car_policy", value).apply();
                    // "new" hides the previous-company row and the start-date button and relabels
                    // the remaining date. "without" also hides the second date. Any other value
                    // shows them all. Hidden date buttons are skipped by the validation in
                    // getEstelamResult, but their text is still added to the URL.
                    if (value.equals("new")) {
                        findViewById(R.id.d5).setVisibility(View.GONE);
                        findViewById(R.id.car_prebime).setVisibility(View.GONE);
                        findViewById(R.id.vd5).setVisibility(View.GONE);
                        findViewById(R.id.tarikhshoroghabli).setVisibility(View.GONE);
                        ((TextView) findViewById(R.id.vdx5)).setText("تاریخ ترخیص خودرو");
                        findViewById(R.id.ss1).setVisibility(View.GONE);
                        findViewById(R.id.ss2).setVisibility(View.GONE);
                        findViewById(R.id.ss3).setVisibility(View.GONE);

                    } else if (value.equals("without")) {
                        findViewById(R.id.d5).setVisibility(View.GONE);
                        findViewById(R.id.car_prebime).setVisibility(View.GONE);
                        findViewById(R.id.vd5).setVisibility(View.GONE);
                        findViewById(R.id.tarikhshoroghabli).setVisibility(View.GONE);
                        findViewById(R.id.tarikhshorojadid).setVisibility(View.GONE);
                        findViewById(R.id.vdx5).setVisibility(View.GONE);
                        ((TextView) findViewById(R.id.vdx5)).setText("تاریخ انقضا بیمه نامه قبلی");
                        findViewById(R.id.ss1).setVisibility(View.GONE);
                        findViewById(R.id.ss2).setVisibility(View.GONE);
                        findViewById(R.id.ss3).setVisibility(View.GONE);
                    } else {
                        findViewById(R.id.d5).setVisibility(View.VISIBLE);
                        findViewById(R.id.car_prebime).setVisibility(View.VISIBLE);
                        findViewById(R.id.vd5).setVisibility(View.VISIBLE);
                        findViewById(R.id.tarikhshoroghabli).setVisibility(View.VISIBLE);
                        findViewById(R.id.tarikhshorojadid).setVisibility(View.VISIBLE);
                        findViewById(R.id.vdx5).setVisibility(View.VISIBLE);
                        ((TextView) findViewById(R.id.vdx5)).setText("تاریخ انقضا بیمه نامه قبلی");
                        findViewById(R.id.ss1).setVisibility(View.VISIBLE);
                        findViewById(R.id.ss2).setVisibility(View.VISIBLE);
                        findViewById(R.id.ss3).setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        carUsage.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String value = null;
                try {
                    // Changing usage rebuilds the brand list filtered by the matching car type.
                    value = car_usage.getJSONObject(position).getString("value");
                    G.preferences.edit().putString("car_usage", value).apply();
                    // This replaces the brand adapter, so the brand listener later resolves the
                    // chosen name against the full cars_list.
                    carBrand.setAdapter(JSONArraytoArrayAdapterByType(cars_list, "name", value));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        carBrand.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String value = null;
                try {
                    // The brand spinner shows a filtered list, so its position cannot index
                    // cars_list; the displayed name is matched instead. The loop does not stop at
                    // a match, so when names repeat the last matching entry sets the stored values
                    // and brandIndex.
                    for (int i = 0; i < cars_list.length(); i++) {
                        if (cars_list.getJSONObject(i).getString("name").equals(G.getSelected(carBrand))) {
                            value = cars_list.getJSONObject(i).getString("name_en");
                            G.preferences.edit().putString("car_brand", value).apply();
                            // Clearing car_model keeps a model of the previous brand from being
                            // sent if no model is chosen for this one.
                            G.preferences.edit().putString("car_model", "").apply();
                            brandIndex = i;
                            // The model row appears only when the brand has models and the current
                            // type is car.
                            if (cars_list.getJSONObject(i).getJSONArray("models").length() > 0 && G.preferences.getString("type_car", "").equals("car")) {
                                findViewById(R.id.modelkhodro).setVisibility(View.VISIBLE);
                                carModel.setVisibility(View.VISIBLE);
                                carModel.setAdapter(JSONArraytoArrayAdapter(cars_list.getJSONObject(i).getJSONArray("models"), "name"));
                            } else {
                                findViewById(R.id.modelkhodro).setVisibility(View.GONE);
                                carModel.setVisibility(View.GONE);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        carModel.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String value = null;
                try {
                    // brandIndex comes from the brand listener, and the position here indexes the
                    // models of that brand.
                    JSONArray models = cars_list.getJSONObject(brandIndex).getJSONArray("models");
                    if (models.length() > 0) {
                        value = models.getJSONObject(position).getString("name_en");
                    } else {
                        // An empty model is stored as "". The car_model length check in
                        // getEstelamResult then leaves it out of the URL, because only values
                        // longer than 2 characters are sent.
                        value = "";
                    }
                    G.preferences.edit().putString("car_model", value).apply();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        carYear.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String value = null;
                try {
                    // The spinner shows each entry's "value" field, but "title" is what gets
                    // stored and sent as the production year.
                    value = life_start_year_list.getJSONObject(position).getString("title");
                    G.preferences.edit().putString("car_production_year", value).apply();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        carPrebime.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String value = null;
                try {
                    // The company's url_name is stored as the previous company code.
                    value = companies.getJSONObject(position).getString("url_name");
                    G.preferences.edit().putString("previous_company", value).apply();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Only toggles visibility. The three damage counts are added to the URL whatever the
        // switch state, while has_damage follows the switch.
        carKhearat.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                khesaratlaye.setVisibility(View.VISIBLE);
            } else {
                khesaratlaye.setVisibility(View.GONE);
            }
        });
    }


    /**
     * Runs only when every visible date button holds a picked date. It then builds the request on
     * a background task, requests it, turns the offers into emps and opens the result dialog.
     */
    public void getEstelamResult() {
        // A shown button whose text still contains this word counts as having no date picked yet.
        if (tarikhshoroghabli.getVisibility() == View.VISIBLE && tarikhshoroghabli.getText().toString().contains("تاریخ")) {
            Toast.makeText(AddEstelamSalesActivity.this, "تاریخ شروع بیمه نامه قبلی را به درستی وارد کنید", Toast.LENGTH_SHORT).show();
        } else if (tarikhshorojadid.getVisibility() == View.VISIBLE && tarikhshorojadid.getText().toString().contains("تاریخ")) {
            Toast.makeText(AddEstelamSalesActivity.this, "تاریخ پایان بیمه نامه قبلی را به درستی وارد کنید", Toast.LENGTH_SHORT).show();
        } else {
            SweetAlertDialog pDialog = new SweetAlertDialog(AddEstelamSalesActivity.this, SweetAlertDialog.PROGRESS_TYPE);
            pDialog.getProgressHelper().setBarColor(Color.parseColor("#ED1651"));
            pDialog.setTitleText("در حال دریافت اطلاعات ... ");
            pDialog.setCancelable(false);
            pDialog.show();
            new AsyncTask<Object, Object, String>() {
                @Override
                protected String doInBackground(Object... objects) {

                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                    // Turn the selected "N %" entries into decimal factors such as 0.05 or 0.25
                    String driverNoDamageText = carDarsadhavadesrannade.getSelectedItem().toString().replace("%", "").replace(" ", "");
                    // The text must be a bare integer once "%" and spaces are removed, or parseInt
                    // throws on the background thread.
                    int driverNoDamagePercent = Integer.parseInt(driverNoDamageText);
                    String driverNoDamageFactor = "0";
                    // Traced: "5 %" becomes 5, giving "0.05"; "70 %" gives "0.70"; "0 %" matches
                    // neither branch and stays "0".
                    if (driverNoDamagePercent < 10 && driverNoDamagePercent > 0) {
                        driverNoDamageFactor = "0.0" + driverNoDamagePercent;
                    } else if (driverNoDamagePercent >= 10) {
                        driverNoDamageFactor = "0." + driverNoDamagePercent;
                    }

                    String noDamageText = carDarsadsales.getSelectedItem().toString().replace("%", "").replace(" ", "");
                    int noDamagePercent = Integer.parseInt(noDamageText);
                    String noDamageFactor = "0";
                    if (noDamagePercent < 10 && noDamagePercent > 0) {
                        noDamageFactor = "0.0" + noDamagePercent;
                    } else if (noDamagePercent >= 10) {
                        noDamageFactor = "0." + noDamagePercent;
                    }


                    // Labels map to 2, 3, 4, 6 or 9 months by the number word they contain, and
                    // anything else, including the one-year label, maps to 12.
                    String policyTermMonths = "" + policyterm.getSelectedItem().toString();
                    if (policyTermMonths.contains("دو")) {
                        policyTermMonths = "2";
                    } else if (policyTermMonths.contains("سه")) {
                        policyTermMonths = "3";
                    } else if (policyTermMonths.contains("چهار")) {
                        policyTermMonths = "4";
                    } else if (policyTermMonths.contains("شش")) {
                        policyTermMonths = "6";
                    } else if (policyTermMonths.contains("نه")) {
                        policyTermMonths = "9";
                    } else {
                        policyTermMonths = "12";
                    }


                    String hasDamage = "false";
                    if (carKhearat.isChecked()) {
                        hasDamage = "true";
                    }


                    // Parameters are appended in a fixed order, and only car_model is optional.
                    // Values are concatenated without URL encoding.
                    String url = G.server + "getEstelamSales";
                    url = url + "&car_brand=" + G.preferences.getString("car_brand", "");
                    if (G.preferences.getString("car_model", "").length() > 2) {
                        url = url + "&car_model=" + G.preferences.getString("car_model", "");
                    }
                    url = url + "&car_production_year=" + G.preferences.getString("car_production_year", "");
                    url = url + "&car_usage=" + G.preferences.getString("car_usage", "");
                    url = url + "&previous_company=" + G.preferences.getString("previous_company", "");
                    // The raw button texts are sent as the two dates, including those of hidden
                    // buttons.
                    url = url + "&last_policy_start_date=" + tarikhshoroghabli.getText().toString();
                    url = url + "&last_policy_exp_date=" + tarikhshorojadid.getText().toString();
                    url = url + "&no_damage_factor=" + noDamageFactor;
                    url = url + "&driver_no_damage_factor=" + driverNoDamageFactor;
                    url = url + "&has_damage=" + hasDamage;
                    // The selected positions are sent as the counts, for example the third entry
                    // as 2.
                    url = url + "&property_damage_count=" + propertyDamage.getSelectedItemPosition();
                    url = url + "&life_damage_count=" + lifeDamage.getSelectedItemPosition();
                    url = url + "&driver_damage_count=" + driverDamage.getSelectedItemPosition();
                    // Removing commas turns the formatted display amount back into plain digits.
                    url = url + "&liability_property_damage=" + liabilityproperty.getSelectedItem().toString().replace(",", "");
                    url = url + "&policy_term=" + policyTermMonths;
                    url = url + "&partner=undefined";
                    // G.NumToEn runs on the finished URL, so it covers every appended value,
                    // spinner labels and button texts included.
                    url = G.NumToEn(url);


                    // Display texts, not the codes sent to the server, are stored under the WW
                    // keys, together with the full request URL. A hidden model row stores no model.
                    G.preferences.edit().putString("WWcar_brand", "" + carBrand.getSelectedItem().toString()).apply();
                    G.preferences.edit().putString("WWcar_model", carModel.getVisibility() != View.VISIBLE || carModel.getSelectedItem() == null ? "" : "" + carModel.getSelectedItem()).apply();
                    G.preferences.edit().putString("WWcar_year", "" + carYear.getSelectedItem().toString()).apply();
                    G.preferences.edit().putString("WWcar_usage", "" + carUsage.getSelectedItem().toString()).apply();
                    G.preferences.edit().putString("WWcar_prebime", "" + carPrebime.getSelectedItem().toString()).apply();
                    G.preferences.edit().putString("WWlast_policy_start_date", "" + tarikhshoroghabli.getText().toString()).apply();
                    G.preferences.edit().putString("WWlast_policy_exp_date", "" + tarikhshorojadid.getText().toString()).apply();

                    G.preferences.edit().putString("WWno_damage_factor", "" + carDarsadsales.getSelectedItem().toString()).apply();
                    G.preferences.edit().putString("WWdriver_no_damage_factor", "" + carDarsadhavadesrannade.getSelectedItem().toString()).apply();
                    G.preferences.edit().putString("WWhas_damage", "" + hasDamage).apply();
                    G.preferences.edit().putString("WWproperty_damage_count", "" + propertyDamage.getSelectedItem().toString()).apply();
                    G.preferences.edit().putString("WWlife_damage_count", "" + lifeDamage.getSelectedItem().toString()).apply();
                    G.preferences.edit().putString("WWdriver_damage_count", "" + driverDamage.getSelectedItem().toString()).apply();
                    G.preferences.edit().putString("WWliabilityproperty", "" + liabilityproperty.getSelectedItem().toString()).apply();
                    G.preferences.edit().putString("WWpolicy_term", "" + policyterm.getSelectedItem().toString()).apply();
                    // The complete request URL is stored next to the display texts.
                    G.preferences.edit().putString("WWestelam_url", "" + url).apply();
                    Log.e("sasasasasasas", "" + url);
                    // onPostExecute reads this field to copy the URL to the clipboard.
                    urlrr = url;
                    return Webservice.readUrl(url, null);
                }

                @Override
                protected void onPostExecute(String response) {
                    // Clearing first means a failed or unparsable response leaves emps empty, so
                    // no dialog opens.
                    emps.clear();
                    // The request URL goes to the clipboard after every response, whatever it
                    // contains.
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("link", urlrr);
                    clipboard.setPrimaryClip(clip);
                    pDialog.dismiss();
                    Log.e("responseestelammmmmmm", response);
                    if (response.startsWith("{")) {
                        try {
                            JSONObject js = new JSONObject(response);
                            JSONObject data = js.getJSONObject("data");
                            JSONArray jsonArray = data.getJSONArray("offers");
                            if (jsonArray.length() > 0) {
                                // Walking backward leaves emps in reverse response order, with the
                                // last offer first.
                                for (int i = jsonArray.length() - 1; i >= 0; i--) {
                                    JSONObject item = jsonArray.getJSONObject(i);
                                    String title = item.getString("company_name");
                                    String image = "https://bimebazar.com" + item.getString("company_logo");
                                    // The shown price is indicator plus the extra discount value.
                                    // Example: 950000 plus 50000 gives 1000000. A missing field
                                    // throws, skipping the rest of the parsing and the dialog.
                                    int price = item.getInt("indicator") + item.getInt("extra_bimebazar_discount_value");
                                    Emp empl = new Emp();
                                    empl.setCompanyName(title);
                                    // This price format is parsed back below, where the prices are
                                    // summed. Change the suffix or the separators in both places.
                                    empl.setPrice(G.getDecimalFormattedString("" + price) + " تومان");
                                    empl.setImage(image);
                                    emps.add(empl);
                                }
                                if (emps.size() > 0) {
                                    int sum = 0;
                                    int findmelat = 0;
                                    // Counts offers whose company name contains the fixed word and
                                    // sums every price.
                                    for (int j = 0; j < emps.size(); j++) {
                                        Log.e("ssssss", "" + j);
                                        Emp obj = emps.get(j);

                                        if (obj.getCompanyName().contains("ملت")) {
                                            findmelat = findmelat + 1;
                                        }

                                        // Undoes the price formatting done above by stripping spaces,
                                        // commas and the suffix, then parsing.
                                        int p = Integer.parseInt(obj.getPrice().replace(" ", "").replace(",", "").replace("تومان", ""));
                                        sum = sum + p;
                                    }
                                    // Integer division drops any remainder. Two offers of 1200000
                                    // and 800000 give 1000000, and three summing 1000000 give
                                    // 333333.
                                    int averagePrice = sum / emps.size();

                                    Log.e("ssssssbbbb", "" + averagePrice);
                                    // With no Melat offer, put one first priced at the average of the others
                                    if (findmelat == 0) {
                                        Log.e("ssssss", "" + averagePrice);
                                        // The new list is assigned to emps, so the added entry
                                        // sits at index 0, ahead of the real offers.
                                        ArrayList<Emp> newemps = new ArrayList<>();
                                        Emp empp = new Emp();
                                        empp.setCompanyName("ملت");
                                        empp.setPrice(G.getDecimalFormattedString("" + averagePrice) + " تومان");
                                        empp.setImage("https://bimebazar.com/media/companies/melat.svg");
                                        newemps.add(empp);
                                        newemps.addAll(emps);
                                        emps = newemps;
                                    }
                                }
                                if (emps.size() > 0) {
                                    DialogShowEstelam();
                                }
                            } else {
                                // Only an empty offers array shows this toast; a missing data or
                                // offers key lands in the catch below with no message.
                                Toast.makeText(AddEstelamSalesActivity.this, "نتیجه ای یافت نشد! ", Toast.LENGTH_LONG).show();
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
     * Sets the estelamsales flag, then shows a title-less dialog whose vertical RecyclerView lists
     * emps through AdapterEstelamSales. The adapter receives the emps list itself.
     */
    public void DialogShowEstelam() {
        G.preferences.edit().putBoolean("estelamsales", true).apply();
        final Dialog dialog = new Dialog(AddEstelamSalesActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_showestelam);

        RecyclerView recyclerView = dialog.findViewById(R.id.recycle);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(AddEstelamSalesActivity.this, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(mLayoutManager);
        AdapterEstelamSales adapter = new AdapterEstelamSales(AddEstelamSalesActivity.this, emps);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        dialog.show();
    }
}
