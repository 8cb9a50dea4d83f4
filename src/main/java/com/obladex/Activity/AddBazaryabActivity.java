/*
 * Collects one person's details on a form, checks them, and posts them to the server's
 * add_marhalei endpoint; on success it stores the returned insured_id and opens
 * AddBazaryabMadarekActivity. onCreate computes today's Iranian date, wires the radio groups, the
 * birth-date button, the education, province and city spinners fed from local databases, and a
 * search box. The search box calls searchinsured to fill the form from an existing record. When
 * the "zendegiedit" preference is set, getOfCustomer first fetches the record's insured_id and
 * relation, then runs the same search by id. Submitting runs getTextfunc, then checkfill,
 * sendtonext (values saved into G.preferences), getData (request rebuilt from those values) and
 * ersaldata, each step calling the next, with network work done in AsyncTask and views updated in
 * onPostExecute.
 */
package com.obladex.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.obladex.App.CalendarTool;
import com.obladex.App.DrawableClickListener;
import com.obladex.App.G;
import com.obladex.App.SearchEditText;
import com.obladex.App.Webservice;
import com.obladex.Database.DatabaseAccess;
import com.obladex.Database.DatabaseAccess1;
import com.obladex.R;
import com.obladex.UI.Home.HomeViewModel;
import com.google.android.material.textfield.TextInputLayout;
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

public class AddBazaryabActivity extends AppCompatActivity
        implements AdapterView.OnItemSelectedListener {
    private HomeViewModel homeViewModel;
    /**
     * shsh and shomeresh are assigned the same view in onCreate, so either one reads the same
     * text.
     */
    private EditText nam, famili, pedar, codmelli, shsh, shomeresh, tavalod, job,
            elat, sodur, made, band, salm, neshani, number, telephone,ruz,sal,mah;
    /**
     * Shown only for birth years before 1368; checkfill then requires shsh to be non-empty.
     */
    private TextInputLayout shomareshenasname;
    private EditText nesbatsayer;

    /**
     * Read at submit time by getValueFromRadioGroup, which sends the checked button's label text
     * rather than its id.
     */
    private RadioGroup radioSexGroup, radiotaaholGroup, radiosarbaziGroup;
    /**
     * The first three are looked up from the ids checked when onCreate runs, so any group with
     * nothing checked at that moment leaves its field null. The relation buttons are set from
     * getOfCustomer, and the military buttons from SearchInsured.
     */
    private RadioButton radioSexButton, radiotaaholButton, radiosarbaziButton, radionesbatButton,
            npedar, nmadar, nkhodesh, nsayer,
            anjam_shode, anjam_nashode, moafiat_pezeshki, moafiat_qeyre_pezehki;
    /**
     * Checked by SearchInsured when the returned gender or marital_status equals a button's label
     * exactly.
     */
    RadioButton radioMale, radioFemale;
    RadioButton radio_mojarad, radio_motahel;

    private Spinner tahsilat, ostan;
    private Spinner province_spinner;
    private Button tarikhtavalod;
    private Spinner city_spinner;
    /**
     * provinces is filled once in onCreate. cities stays null until the first province selection
     * runs get_list, and is replaced on each later selection.
     */
    private List<String> provinces;
    private List<String> cities;

    private EditText neshanik, ostank, shahrk, telephonek, codep;

    private SearchEditText edt_search;
    /**
     * Set to 1 when either exemption option in radiosarbaziGroup is checked, and to 0 for either
     * completion option.
     */
    private int testcheck = 0;
    private int testchecknesbat = 0;
    /**
     * Built and shown by DialogcheckBimeh; both of its buttons dismiss it through this field.
     */
    AlertDialog alertDialogs_checkBimeh;
    TextView Error;


    /**
     * Text snapshots taken by getTextfunc, so that checkfill and sendtonext work on the same
     * values even if the user edits a field in between.
     */
    private String name, family, father, code_melli, shomaresh, mahaetavalod, major,
            jobb,numberr, ialat, elatemoafiat, mademoafiat, bandemoafiat,
            salemoafiat;
    /**
     * Spinner positions follow this order; SearchInsured matches a stored level against these
     * labels exactly.
     */
    private String[] educations;

    private String neshanimanzel, codeposti,
            telephonemanzel;

    /**
     * Points to the most recently created instance, since onCreate overwrites it each time.
     */
    public static AddBazaryabActivity activity;

    // today's Iranian date; defaults until computed in onCreate
    private int inYear = 1399, inMonth = 7, inDay = 1;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets ViewPump intercept view inflation for every view this
        // activity inflates.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_new_bazaryab);

        // Set before anything else because SearchInsured's success toast uses G.context.
        G.context = this;
        activity = this;
        G.setLocale(new Locale("en"), G.context);
        TextView textView = findViewById(R.id.text_home);

        // Today's date in "yyyy-MM-dd" form, split on '-' into year, month and day for
        // CalendarTool's Gregorian-to-Iranian conversion.
        String currentDateTimeString = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());

        // Unless the text is longer than 8 characters and contains '-', the field defaults above
        // are kept.
        if (currentDateTimeString.length() > 8 && currentDateTimeString.contains("-")) {
            String[] tar = currentDateTimeString.split("-");

            CalendarTool cal = new CalendarTool();
            cal.setGregorianDate(Integer.parseInt(tar[0]), Integer.parseInt(tar[1]), Integer.parseInt(tar[2]));

            inYear = cal.getIranianYear();
            inMonth = cal.getIranianMonth();
            inDay = cal.getIranianDay();
        }

        nam = findViewById(R.id.nam);

        edt_search = findViewById(R.id.edt_search);

        famili = findViewById(R.id.famili);
        pedar = findViewById(R.id.pedar);
        codmelli = findViewById(R.id.codmelli);
        shsh = shomeresh = findViewById(R.id.shshs);
        sodur = findViewById(R.id.sodur);
        tavalod = findViewById(R.id.tavalod);
        job = findViewById(R.id.job);
        elat = findViewById(R.id.elat);
        made = findViewById(R.id.made);
        band = findViewById(R.id.band);
        salm = findViewById(R.id.salm);
        shomareshenasname = findViewById(R.id.shomareshenasname);
        neshani = findViewById(R.id.neshani);
        number = findViewById(R.id.number);
        telephone = findViewById(R.id.telephone);

        codep = findViewById(R.id.codep);
        radioMale = findViewById(R.id.radioMale);
        radioFemale = findViewById(R.id.radioFemale);
        radio_mojarad = findViewById(R.id.radio_mojarad);
        radio_motahel = findViewById(R.id.radio_motahel);
        nesbatsayer=findViewById(R.id.nesbatsayer);

        radioSexGroup = findViewById(R.id.sex);
        radiotaaholGroup = findViewById(R.id.taahol);
        radiosarbaziGroup = findViewById(R.id.sarbazi);
        // Checked ids are read before any listener is attached; a group with no checked button
        // returns -1.
        int selectedIdsex = radioSexGroup.getCheckedRadioButtonId();
        int selectedIdtaahol = radiotaaholGroup.getCheckedRadioButtonId();
        int selectedIdsarbazi = radiosarbaziGroup.getCheckedRadioButtonId();
        final LinearLayout L = findViewById(R.id.L);
        // L starts hidden, and only the exemption choices in the listener below make it visible.
        L.setVisibility(View.GONE);
        // The two completion options hide L and reset testcheck to 0. The two exemption options
        // show L and set testcheck to 1. Any other id changes nothing. The listener also fires
        // when SearchInsured checks one of these buttons in code.
        radiosarbaziGroup.setOnCheckedChangeListener((radioGroup, checkedId) -> {
            switch (checkedId) {
                case R.id.anjam_nashode:
                case R.id.anjam_shode:
                    testcheck = 0;
                    L.setVisibility(View.GONE);
                    break;
                case R.id.moafiat_pezeshki:
                case R.id.moafiat_qeyre_pezehki:
                    testcheck = 1;
                    L.setVisibility(View.VISIBLE);
                    break;
            }
        });

        nkhodesh = findViewById(R.id.nkhodesh);
        npedar = findViewById(R.id.npedar);
        nmadar = findViewById(R.id.nmadar);
        nsayer = findViewById(R.id.nsayer);
        ViewGroup nesbatsayer_layout=findViewById(R.id.lnesbatsayer);

        radioSexButton = findViewById(selectedIdsex);
        radiotaaholButton = findViewById(selectedIdtaahol);
        radiosarbaziButton = findViewById(selectedIdsarbazi);
        anjam_shode = findViewById(R.id.anjam_shode);
        anjam_nashode = findViewById(R.id.anjam_nashode);
        moafiat_pezeshki = findViewById(R.id.moafiat_pezeshki);
        moafiat_qeyre_pezehki = findViewById(R.id.moafiat_qeyre_pezehki);
        tarikhtavalod = findViewById(R.id.tarikhtavalod);
        tarikhtavalod.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                G.show_date_picker(AddBazaryabActivity.this, tarikhtavalod);
            }
        });
        // Reacts to text set on the button, whether by the date picker, by SearchInsured, or by
        // its own setText calls below. The age check uses G.selectedYear, not the button text.
        tarikhtavalod.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable str) {

                // Empty text is ignored. G.accessTextChange is set to true before this method's
                // own setText calls, so the nested callbacks those calls trigger return here
                // without looping.
                if (str.length() == 0 || G.accessTextChange)
                    return;

                G.accessTextChange = true;
                String s = G.selectedYear + "/" + G.selectedMonth + "/" + G.selectedDay;

                int birthYear=G.selectedYear;
                // The check fails when the year from G.getInYear() minus the birth year is below
                // 17. If that year is 1400, a birth year of 1384 (difference 16) is rejected and
                // 1383 (difference 17) is accepted.
                if(G.getInYear()-birthYear <17){
                    // Putting the label back removes every '/', so checkfill later rejects the
                    // date until a valid one is picked.
                    tarikhtavalod.setText("تاریخ تولد");
                    Toast.makeText(AddBazaryabActivity.this, "بیمه گذار نمیتواند زیر 18 سال سن داشته باشد", Toast.LENGTH_LONG).show();
                }else{
                    tarikhtavalod.setText(s);

                    // Reads back the text just set so the same year test as checkfill decides
                    // whether shomareshenasname is shown. For example, "1365/4/2" shows it, while
                    // "1370/4/2" hides it.
                    String text_date=tarikhtavalod.getText().toString();
                    if (text_date.contains("/")) {
                        String[] arr_date = text_date.split("/");
                        int year = Integer.parseInt(arr_date[0]);
                        if (year < 1368) {
                            shomareshenasname.setVisibility(View.VISIBLE);
                            Toast.makeText(AddBazaryabActivity.this, "شماره شناسنامه اجباری...", Toast.LENGTH_SHORT).show();
                        } else {
                            shomareshenasname.setVisibility(View.GONE);
                        }
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });

        // اسپینر تحصیلی
        tahsilat = findViewById(R.id.tahsilat);
        // The selected label itself is what sendtonext stores under "majorp", so reordering only
        // changes spinner positions.
        educations = new String[]{"بیسواد", "زیر سیکل", "سیکل", "دیپلم", "فوق دیپلم", "کارشناسی", "کارشناسی ارشد", "دکترا", "فوق دکترا"};

        ArrayAdapter<String> arrayAdapters = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_dropdown_item,
                educations);
        tahsilat.setAdapter(arrayAdapters);
        tahsilat.setOnItemSelectedListener(this);

        province_spinner = findViewById(R.id.ostan);
        // The database is opened only for the provinces query and closed right away. The list is
        // kept in provinces so SearchInsured can search it later.
        DatabaseAccess databaseAccess = DatabaseAccess.getInstance(this);
        databaseAccess.open();
        provinces = databaseAccess.getProvinces();
        databaseAccess.close();
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_dropdown_item,
                provinces);
        province_spinner.setAdapter(arrayAdapter);
        // A Spinner reports its initial selection too, so this runs once after the adapter is set,
        // loading cities for the first province, and again on every change.
        province_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                SharedPreferences.Editor preferencesEditor = G.preferences.edit();
                // Stores the 1-based position. The third entry (position 2) is saved as "3". The
                // key is written with apply() before get_list() runs.
                preferencesEditor.putString("IDDD", "" + (province_spinner.getSelectedItemPosition() + 1));
                preferencesEditor.apply();
                String space = province_spinner.getSelectedItem().toString();
                get_list();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }

        });

        city_spinner = findViewById(R.id.shahr);

        // The next button and the fab below both start the same validation path through
        // getTextfunc.
        Button next= findViewById(R.id.nextbtn);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getTextfunc();
            }
        });

        findViewById(R.id.fab).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                getTextfunc();


            }
        });
        // The bounds must be set explicitly because setCompoundDrawables, unlike the
        // intrinsic-bounds variant, draws with whatever bounds the drawable already has. Here that
        // is a 60 by 60 pixel box.
        Drawable draw = getResources().getDrawable(R.drawable.search);
        draw.setBounds(0, 0, 60, 60);
        edt_search.setCompoundDrawables(draw, null, null, null);
        edt_search.setDrawableClickListener(new DrawableClickListener() {

            @Override
            public void onClick(DrawablePosition target) {
                // Only a tap on the LEFT drawable, where the search icon sits, starts a search;
                // other positions are ignored.
                switch (target) {
                    case LEFT:
                        // Needs more than five characters, so six characters pass to the next step
                        // and five do not.
                        if (!(edt_search.getText().toString().length() > 5)) {
                            Toast.makeText(AddBazaryabActivity.this, "کد ملی یا شماره تلفن را به درستی وارد کنید", Toast.LENGTH_SHORT).show();
                        } else {
                            if (!G.validationNationalCode(edt_search.getText().toString()))
                                Toast.makeText(AddBazaryabActivity.this, "کد ملی یا شماره تلفن را به درستی وارد کنید", Toast.LENGTH_SHORT).show();

                            ArrayList<NameValuePair> nameValuePairs = new ArrayList<>();

                            // The raw text goes under the "search" key. The edit path in
                            // getOfCustomer uses the "id" key instead with the same SearchInsured
                            // call.
                            nameValuePairs.add(new BasicNameValuePair("search", "" + edt_search.getText().toString()));

                            if (isNetworkAvailable(AddBazaryabActivity.this)) {
                                SearchInsured(nameValuePairs);
                            } else {
                                Toast.makeText(AddBazaryabActivity.this, "اینترنت خود را چک کنید", Toast.LENGTH_SHORT).show();
                            }
                        }
                        break;


                    default:
                        break;
                }
            }

        });
        // The keyboard's search action repeats the length and network checks of the icon tap, but
        // without the G.validationNationalCode call.
        edt_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (!(edt_search.getText().toString().length() > 5)) {
                        Toast.makeText(AddBazaryabActivity.this, "کد ملی یا شماره تلفن را به درستی وارد کنید", Toast.LENGTH_SHORT).show();
                    } else {
                        ArrayList<NameValuePair> nameValuePairs = new ArrayList<>();

                        nameValuePairs.add(new BasicNameValuePair("search", "" + edt_search.getText().toString()));

                        if (isNetworkAvailable(AddBazaryabActivity.this)) {
                            SearchInsured(nameValuePairs);
                        } else {
                            Toast.makeText(AddBazaryabActivity.this, "اینترنت خود را چک کنید", Toast.LENGTH_SHORT).show();
                        }
                    }

                    // Returns true only for IME_ACTION_SEARCH, so other editor actions keep their
                    // default handling.
                    handled = true;
                }
                return handled;
            }
        });
        // In edit mode the stored id is sent with a select list of three columns. getOfCustomer
        // then uses the returned insured_id to fill the form through SearchInsured.
        if (G.preferences.getBoolean("zendegiedit", false)) {
            String zendegieditid = "" + G.preferences.getString("zendegieditid", "");

            ArrayList<NameValuePair> nameValuePairs = new ArrayList<>();
            nameValuePairs.add(new BasicNameValuePair("id", "" + zendegieditid));
            nameValuePairs.add(new BasicNameValuePair("select", "" + "insured_id,relation_insured,type_bime"));
            getOfCustomer(nameValuePairs);
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Nothing is kept here, because sendtonext reads the education text straight from the
        // spinner.
        String sharif = tahsilat.getSelectedItem().toString();
    }

    /**
     * Each call queries cities afresh and installs a new adapter, which drops any earlier city
     * selection. That is why SearchInsured waits before matching a city.
     */
    private void get_list() {

        DatabaseAccess1 databaseAccess = DatabaseAccess1.getInstance(this);
        databaseAccess.open();
        cities = databaseAccess.getCities();
        databaseAccess.close();
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_dropdown_item,
                cities);
        city_spinner.setAdapter(arrayAdapter);
        city_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                SharedPreferences.Editor preferencesEditor = G.preferences.edit();
                String shahr = city_spinner.getSelectedItem().toString();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }

    // get value of selected radio
    private String getValueFromRadioGroup(RadioGroup radioGroup) {
        String value = "";
        if (radioGroup.getCheckedRadioButtonId() != -1) {
            int id = radioGroup.getCheckedRadioButtonId();
            View radioButton = radioGroup.findViewById(id);
            int radioId = radioGroup.indexOfChild(radioButton);
            RadioButton btn = (RadioButton) radioGroup.getChildAt(radioId);
            value = value + btn.getText();
        }
        return value;
    }

    /**
     * Called from the next button, the fab, the dialog's save button and a "0" reply to
     * checkBimeh. Every path re-reads all fields before validation.
     */
    private void getTextfunc() {

        name = nam.getText().toString();
        family = famili.getText().toString();
        father = pedar.getText().toString();
        code_melli = codmelli.getText().toString();
        shomaresh = shsh.getText().toString();
        mahaetavalod = tavalod.getText().toString();
        jobb = job.getText().toString();

        elatemoafiat = elat.getText().toString();
        mademoafiat = made.getText().toString();
        bandemoafiat = band.getText().toString();
        salemoafiat = salm.getText().toString();
        neshanimanzel = neshani.getText().toString();
        numberr = number.getText().toString();
        telephonemanzel = telephone.getText().toString();
        codeposti = codep.getText().toString();


        checkfill();
    }

    /**
     * Every check runs even after one fails, so all bad fields are marked with setError in a
     * single pass and cancel only records that any failed.
     */
    private void checkfill() {

        boolean cancel = false;

        // Length limits are on characters: a name needs at least 2 and a family name at least 3.
        if (name.length() < 2) {

            nam.setError("نام وارد نشده است");
            cancel = true;


        }
        if (family.length() < 3) {

            famili.setError("نام خانوادگی وارد نشده است.");
            cancel = true;

        }

        if (father.length() == 0) {

            pedar.setError("نام پدر وارد نشده است.");
            cancel = true;

        }
        // A code shorter than 10 characters, or one that fails G.validationNationalCode, gets the
        // same error message. Either check alone sets cancel.
        if (code_melli.length() == 0 || code_melli.length() < 10) {

            codmelli.setError("کد ملی را به  درستی وارد کنید.");
            cancel = true;

        }

        if (!G.validationNationalCode(code_melli)) {
            codmelli.setError("کد ملی را به  درستی وارد کنید.");
            cancel = true;
        }

        if (jobb.length() == 0) {

            job.setError("شغل وارد نشده است.");
            cancel = true;
        }

        // The job text is rejected if it contains the listed word or an underscore, even as part
        // of a longer title.
        if (jobb.contains("آزاد")) {

            job.setError("شغل آزاد معنی ندارد.");
            cancel = true;
        }

        if (jobb.contains("_")) {

            job.setError("شغل را درست وارد کنید معنی ندارد.");
            cancel = true;
        }
        // A date without '/' is the button's label, including the label restored by the age check,
        // so it counts as not chosen.
        String text_date=tarikhtavalod.getText().toString();
        if (!text_date.contains("/")) {

            Toast.makeText(this, "تاریخ تولد را به درستی وارد کنید", Toast.LENGTH_SHORT).show();
            cancel = true;
        }
        if (text_date.contains("/")) {
            // Only the year part is parsed. For "1365/4/2" with an empty shsh, the check fails.
            // For "1368/1/1", shsh may be left empty.
            String[] arr_date = text_date.split("/");
            int year = Integer.parseInt(arr_date[0]);
            if (year < 1368 && shsh.getText().toString().length() < 1) {
                shsh.setError("شماره شناسنامه را به درستی وارد کنید.");
                cancel = true;

            }

        }

        if (neshanimanzel.length() == 0) {

            neshani.setError("نشانی وارد نشده است.");
            cancel = true;

        }
        // The mobile number needs at least 11 characters. The first condition is already covered
        // by the second.
        if (numberr.length() == 0 || numberr.length() < 11) {

            number.setError("شماره همراه به درستی وارد نشده است.");
            cancel = true;
        }

        if (cancel) {

            Toast.makeText(this, "فیلدی را پر نکرده اید", Toast.LENGTH_SHORT).show();
        } else {
            Log.e("code_meli_khodesh", codmelli.getText().toString());
            sendtonext();
        }

    }

    /**
     * Writes every value to G.preferences with apply(). That updates the in-memory preferences at
     * once, so getData, called at the end, reads these same values back to build the request.
     */
    private void sendtonext() {

        String sex = getValueFromRadioGroup(radioSexGroup);
        String taahol = getValueFromRadioGroup(radiotaaholGroup);
        String sarbazi = getValueFromRadioGroup(radiosarbaziGroup);

        SharedPreferences.Editor preferencesEditor = G.preferences.edit();


        preferencesEditor.putString("namep", name);

        preferencesEditor.putString("familyp", family);

        preferencesEditor.putString("fatherp", father);

        preferencesEditor.putString("code_mellip", code_melli);

        preferencesEditor.putString("shomaresh", shomaresh);
        preferencesEditor.putString("mahaetavalodp", mahaetavalod);
        preferencesEditor.putString("mahalesodurp", sodur.getText().toString());
        String text_date = tarikhtavalod.getText().toString();
        // Parts are taken by position as year/month/day. "1370/5/12" stores yearp 1370, monthp 5
        // and dayp 12, and the same three values again under the bimeshode_ keys.
        if (text_date.contains("/")) {
            String[] arr_date = text_date.split("/");
            preferencesEditor.putString("dayp", arr_date[2]+"");
            preferencesEditor.putString("monthp", arr_date[1]+"");
            preferencesEditor.putString("yearp", arr_date[0]+"");

            preferencesEditor.putString("bimeshode_dayp", arr_date[2]+"");
            preferencesEditor.putString("bimeshode_monthp", arr_date[1]+"");
            preferencesEditor.putString("bimeshode_yearp", arr_date[0]+"");
        }
        // The city falls back to "" when no city is selected. The province is concatenated with
        // "", so a null selection would be stored as "null".
        preferencesEditor.putString("majorp", tahsilat.getSelectedItem().toString());
        preferencesEditor.putString("ialatp", "" + province_spinner.getSelectedItem());
        preferencesEditor.putString("cityp", city_spinner.getSelectedItem() == null ? "" : "" + city_spinner.getSelectedItem());
        preferencesEditor.putString("job", job.getText().toString());
        preferencesEditor.putString("elatemoafiatp", elatemoafiat);
        preferencesEditor.putString("mademoafiatp", mademoafiat);
        preferencesEditor.putString("bandemoafiatp", bandemoafiat);
        preferencesEditor.putString("salemoafiatp", salemoafiat);

        preferencesEditor.putString("neshanimanzelp", neshanimanzel);
        preferencesEditor.putString("numberrp", numberr);

        preferencesEditor.putString("telephonemanzelp", telephonemanzel);

        preferencesEditor.putString("codepostip", codeposti);
        // The stored values are the buttons' display labels, and getData sends them to the server
        // unchanged.
        preferencesEditor.putString("radioSexGroup", sex);
        preferencesEditor.putString("radiotaaholGroup", taahol);
        preferencesEditor.putString("radiosarbaziGroup", sarbazi);
        preferencesEditor.apply();

        getData();
        Log.e("joooooob","catch   "+job.getText().toString());

    }

    /**
     * Fetches G.server + "searchinsured" on a background thread and fills the form in
     * onPostExecute on the UI thread. A JSON array is parsed. The exact text "user not found"
     * gives a not-found toast, as does any reply of two characters or fewer, such as "[]". Any
     * other reply gives a server-error toast.
     */
    private void SearchInsured(ArrayList<NameValuePair> params) {
        Toast.makeText(this, "لطفا صبر کنید...", Toast.LENGTH_SHORT).show();
        new AsyncTask<Object, Object, String>() {
            @Override
            protected String doInBackground(Object... objects) {
                return Webservice.readUrl(G.server + "searchinsured", params);
            }

            @Override
            protected void onPostExecute(String response) {
                Log.e("response", response);
                if (response.length() > 2) {
                    if (response.startsWith("[")) {

                        try {
                            JSONArray jsonArray = new JSONArray(response);

                            // Only the first record is used. Every key is read with getString
                            // before any view is touched, so one missing key throws JSONException
                            // and leaves the form unchanged.
                            JSONObject jsonObject = jsonArray.getJSONObject(0);
                            String insured_id = jsonObject.getString("id");
                            String first_name = jsonObject.getString("first_name");
                            String last_name = jsonObject.getString("last_name");
                            String father_name = jsonObject.getString("father_name");
                            String national_code = jsonObject.getString("national_code");
                            String certificate_code = jsonObject.getString("certificate_code");
                            String issue_place = jsonObject.getString("issue_place");
                            String birth_place = jsonObject.getString("birth_place");
                            String birth_date = jsonObject.getString("birth_date");
                            String gender = jsonObject.getString("gender");
                            String marital_status = jsonObject.getString("marital_status");
                            String education_level = jsonObject.getString("education_level");
                            String military_service_situation = jsonObject.getString("military_service_situation");
                            String exemption_cause = jsonObject.getString("exemption_cause");
                            String exemption_clause = jsonObject.getString("exemption_clause");
                            String exemption_year = jsonObject.getString("exemption_year");
                            String province = jsonObject.getString("province");
                            String city = jsonObject.getString("city");
                            String address = jsonObject.getString("address");
                            String mobile = jsonObject.getString("mobile");
                            String email = jsonObject.getString("email");
                            String phone = jsonObject.getString("phone");
                            String postal_code = jsonObject.getString("postal_code");
                            String job = jsonObject.getString("job");
                            String work_phone = jsonObject.getString("work_phone");
                            String work_province = jsonObject.getString("work_province");
                            String work_city = jsonObject.getString("work_city");
                            String work_address = jsonObject.getString("work_address");
                            Toast.makeText(G.context, "کاربر یافت شد.", Toast.LENGTH_SHORT).show();

                                Log.e("joooooob","daryaft   "+jsonObject.getString("job"));


                            nam.setText(first_name);
                            famili.setText(last_name);
                            pedar.setText(father_name);
                            codmelli.setText(national_code);
                            shsh.setText(certificate_code);
                            sodur.setText(issue_place);
                            tavalod.setText(birth_place);
                            tarikhtavalod.setText(birth_date);
                            String text_date=tarikhtavalod.getText().toString();
                            if (text_date.contains("/")) {
                                String[] arr_date = text_date.split("/");
                                int day,month,year;
                                year = Integer.parseInt(arr_date[0]);
                                month = Integer.parseInt(arr_date[1]);
                                day = Integer.parseInt(arr_date[2]);
                                // a four-digit last part means the date came as day/month/year
                                if (arr_date[2].length()==4){
                                    year = Integer.parseInt(arr_date[2]);
                                    month = Integer.parseInt(arr_date[1]);
                                    day = Integer.parseInt(arr_date[0]);
                                }

                                tarikhtavalod.setText(year + "/" + month + "/" + day);
                                if (year < 1368) {
                                    shomareshenasname.setVisibility(View.VISIBLE);
                                    Toast.makeText(AddBazaryabActivity.this, "شماره شناسنامه اجباری...", Toast.LENGTH_SHORT).show();
                                } else {
                                    shomareshenasname.setVisibility(View.GONE);
                                }
                            }
                            AddBazaryabActivity.this.job.setText(job);
                            neshani.setText(address);
                            number.setText(mobile);
                            telephone.setText(phone);
                            AddBazaryabActivity.this.job.setText(job);
                            if (gender.equals("مرد")) {
                                radioMale.setChecked(true);
                            } else if (gender.equals("زن")) {
                                radioFemale.setChecked(true);
                            }
                            if (marital_status.equals("مجرد")) {
                                radio_mojarad.setChecked(true);
                            } else if (marital_status.equals("متاهل")) {
                                radio_motahel.setChecked(true);
                            }
                            // The text containing "نشده" also contains "شده", so that test must
                            // come first. The last two branches tell the exemption types apart by
                            // the presence of "غیر". Checking a button also fires the radio
                            // group's listener, which shows or hides L.
                            if (military_service_situation.contains("نشده")) {
                                anjam_nashode.setChecked(true);
                            } else if (military_service_situation.contains("شده")) {
                                anjam_shode.setChecked(true);
                            } else if (military_service_situation.contains("پزشکی") && !military_service_situation.contains("غیر")) {
                                moafiat_pezeshki.setChecked(true);
                            } else if (military_service_situation.contains("غیر")) {
                                moafiat_qeyre_pezehki.setChecked(true);
                            }
                            // The entry equal to the stored label is selected ("دیپلم" is also
                            // part of "فوق دیپلم", so a substring match would pick the wrong one).
                            for (int i = 0; i < educations.length; i++) {
                                if (educations[i].equals(education_level))
                                    tahsilat.setSelection(i);

                            }
                            // Matching uses contains, so the last province whose name contains the
                            // returned text wins. Selecting it triggers the province listener,
                            // which reloads cities through get_list.
                            for (int i = 0; i < provinces.size(); i++) {
                                if (provinces.get(i).contains(province))
                                    province_spinner.setSelection(i);
                            }
                            // wait for the city list of the selected province to load
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (cities!= null){
                                        for (int i = 0; i < cities.size(); i++) {
                                            if (cities.get(i).contains(city))
                                                city_spinner.setSelection(i);
                                        }
                                    }
                                }
                            }, 250);


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        if (response.equals("user not found")) {
                            Toast.makeText(AddBazaryabActivity.this, "کاربری با این مشخصات یافت نشد !", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(AddBazaryabActivity.this, "مشکل در سرور دقایقی بعد تلاش کنید.", Toast.LENGTH_LONG).show();
                        }

                    }
                } else {
                    Toast.makeText(AddBazaryabActivity.this, "کاربری با این مشخصات یافت نشد !", Toast.LENGTH_SHORT).show();

                }

            }
        }.execute();
    }

    /**
     * Fetches the stored record from G.server + "getOfCustomer". It selects the matching relation
     * button, saves insured_id under "zendegieditinsert_id", and then fills the rest of the form
     * through SearchInsured with an "id" parameter.
     */
    private void getOfCustomer(ArrayList<NameValuePair> params) {
        new AsyncTask<Object, Object, String>() {
            @Override
            protected String doInBackground(Object... objects) {
                return Webservice.readUrl(G.server + "getOfCustomer", params);
            }

            @Override
            protected void onPostExecute(String response) {
                Log.e("response", response);
                if (response.length() > 2) {
                    if (response.startsWith("[")) {

                        try {
                            JSONArray jsonArray = new JSONArray(response);

                            JSONObject jsonObject = jsonArray.getJSONObject(0);

                            // Spaces are removed and "null" becomes "0" before parsing, so " null"
                            // and "" both give 0.
                            String type_bime = jsonObject.getString("type_bime").replace(" ", "").replace("null", "0");
                            int type_bime_int = Integer.parseInt(type_bime.length() > 0 ? type_bime : "0");
                            String insured_id = jsonObject.getString("insured_id");
                            String relation_insured = jsonObject.getString("relation_insured");
                            // Each relation is tested with contains in this order. Text matching
                            // none of them checks nsayer and copies the whole relation into
                            // nesbatsayer.
                            if (relation_insured.contains("خودش")) {
                                nkhodesh.setChecked(true);
                            } else if (relation_insured.contains("پدر")) {
                                npedar.setChecked(true);
                            } else if (relation_insured.contains("مادر")) {
                                nmadar.setChecked(true);
                            } else {
                                nsayer.setChecked(true);
                                nesbatsayer.setText(""+relation_insured);

                            }
                            G.preferences.edit().putString("zendegieditinsert_id", "" + insured_id).apply();
                            ArrayList<NameValuePair> nameValuePairs = new ArrayList<>();
                            nameValuePairs.add(new BasicNameValuePair("id", "" + insured_id));
                            if (isNetworkAvailable(AddBazaryabActivity.this)) {
                                SearchInsured(nameValuePairs);
                            } else {
                                Toast.makeText(AddBazaryabActivity.this, "اینترنت خود را چک کنید", Toast.LENGTH_SHORT).show();
                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Toast.makeText(AddBazaryabActivity.this, "مشکل در دریافت اطلاعات بعدا تلاش کنید.", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(AddBazaryabActivity.this, "مشکل در دریافت اطلاعات بعدا تلاش کنید.", Toast.LENGTH_LONG).show();

                }

            }
        }.execute();
    }
    /**
     * Rebuilds the request from the preference keys written by sendtonext. The date is sent as
     * year/month/day, and return_insured is always "1".
     */
    private void getData() {

        ArrayList<NameValuePair> params = new ArrayList<>();

        params.add(new BasicNameValuePair("first_name", G.preferences.getString("namep", "")));
        params.add(new BasicNameValuePair("last_name", G.preferences.getString("familyp", "")));
        params.add(new BasicNameValuePair("father_name", G.preferences.getString("fatherp", "")));
        params.add(new BasicNameValuePair("national_code", G.preferences.getString("code_mellip", "")));
        params.add(new BasicNameValuePair("certificate_id", G.preferences.getString("shomaresh", "")));
        params.add(new BasicNameValuePair("place_Issuance", G.preferences.getString("mahalesodurp", "")));
        params.add(new BasicNameValuePair("place_birth", G.preferences.getString("mahaetavalodp", "")));
        params.add(new BasicNameValuePair("date_birth", G.preferences.getString("yearp", "") + "/" + G.preferences.getString("monthp", "") + "/" + G.preferences.getString("dayp", "")));
        params.add(new BasicNameValuePair("level_education", G.preferences.getString("majorp", "")));

        String sex = G.preferences.getString("radioSexGroup", "");
        params.add(new BasicNameValuePair("sex", sex));

        String maritalStatus = G.preferences.getString("radiotaaholGroup", "");
        params.add(new BasicNameValuePair("marital_status", maritalStatus));

        // The military status is one string: the radio label followed by the four exemption
        // fields, each preceded by a space. Empty fields still add their space, so a completed
        // status with no exemption ends in four spaces.
        params.add(new BasicNameValuePair("military_service_status", "" + G.preferences.getString("radiosarbaziGroup", "") + " " + G.preferences.getString("elatemoafiatp", "") + " " + G.preferences.getString("mademoafiatp", "") + " " + G.preferences.getString("bandemoafiatp", "") + " " + G.preferences.getString("salemoafiatp", "")));

        params.add(new BasicNameValuePair("job_title", G.preferences.getString("job", "")));
        params.add(new BasicNameValuePair("province", G.preferences.getString("ialatp", "")));
        params.add(new BasicNameValuePair("city", G.preferences.getString("cityp", "")));
        params.add(new BasicNameValuePair("address", G.preferences.getString("neshanimanzelp", "")));
        params.add(new BasicNameValuePair("phone", G.preferences.getString("numberrp", "")));
        params.add(new BasicNameValuePair("email", G.preferences.getString("emailep", "")));
        params.add(new BasicNameValuePair("call_number", G.preferences.getString("telephonemanzelp", "")));
        params.add(new BasicNameValuePair("postal_code", G.preferences.getString("codepostip", "")));
        params.add(new BasicNameValuePair("email", G.preferences.getString("emailep", "")));
        params.add(new BasicNameValuePair("return_insured", "1"));
        Log.e("joooooob","ersal+   "+G.preferences.getString("job",""));
        ersaldata(params);
    }

    /**
     * Shows a non-cancelable progress dialog, posts to G.server + "add_marhalei", and dismisses
     * the dialog when the reply arrives. An empty reply closes the dialog with no message.
     */
    private void ersaldata(ArrayList<NameValuePair> params) {
        final SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#ED1651"));
        pDialog.setTitleText("در حال ارسال اطلاعات ");
        pDialog.setCancelable(false);
        pDialog.show();
        new AsyncTask<Object, Object, String>() {
            @Override
            protected String doInBackground(Object... objects) {
                return Webservice.readUrl(G.server + "add_marhalei", params);
            }

            @Override
            protected void onPostExecute(String response) {
                pDialog.dismiss();
                if (response.length() >= 1) {
                    // Success is recognised by the "insured_id:" prefix text. "insured_id:57"
                    // stores "57" under "insured_id" before the next activity starts. This
                    // activity is not finished, so it stays on the back stack.
                    if (response.contains("insured_id:")) {
                        String insured_id = response.replace("insured_id:", "");
                        G.preferences.edit().putString("insured_id", "" + insured_id).apply();
                        Intent addbazaryabmadarek = new Intent(AddBazaryabActivity.this, AddBazaryabMadarekActivity.class);
                        AddBazaryabActivity.this.startActivity(addbazaryabmadarek);
                    } else {
                        Toast.makeText(AddBazaryabActivity.this, "مشکل در ارسال", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }.execute();
    }

    /**
     * Posts to G.server + "checkBimeh". A reply of "1" opens the confirmation dialog, "0" goes
     * straight to validation through getTextfunc, and an empty reply shows an error toast. Any
     * other text is ignored after the progress dialog closes.
     */
    void checkBimeh(ArrayList<NameValuePair> params) {
        final SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#ED1651"));
        pDialog.setTitleText("در حال ارسال اطلاعات ....");
        pDialog.setCancelable(false);
        pDialog.show();
        new AsyncTask<Object, Object, String>() {
            @Override
            protected String doInBackground(Object... objects) {
                return Webservice.readUrl(G.server + "checkBimeh", params);
            }

            @Override
            protected void onPostExecute(String response) {
                pDialog.dismiss();
                Log.e("responsexzxzxzzxzxnnnnn", response);
                if (response.length() > 0) {
                    if (response.equals("1")) {
                        DialogcheckBimeh(AddBazaryabActivity.this);

                    } else if (response.equals("0")) {
                        getTextfunc();
                    }
                } else {
                    Toast.makeText(AddBazaryabActivity.this, "مشکل در ارسال اطلاعات", Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
    }

    /**
     * Builds a non-cancelable dialog from layou_dialog_change_account. Save runs getTextfunc and
     * then closes the dialog. Cancel closes it and finishes the activity. The cast to Activity
     * requires ctx to be an Activity.
     */
    public void DialogcheckBimeh(Context ctx) {
        //get root view
        View promptView = LayoutInflater.from(ctx).inflate(R.layout.layou_dialog_change_account, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ctx);
        alertDialogBuilder.setView(promptView);
        alertDialogBuilder.setCancelable(false);
        alertDialogs_checkBimeh = alertDialogBuilder.create();
        alertDialogs_checkBimeh.getWindow().setGravity(Gravity.CENTER_VERTICAL);
        WindowManager.LayoutParams lp = alertDialogs_checkBimeh.getWindow().getAttributes();
        alertDialogs_checkBimeh.getWindow().setAttributes(lp);
        alertDialogs_checkBimeh.getWindow().setBackgroundDrawable(ctx.getResources().getDrawable(R.drawable.rounded_linear));
        // Showing a dialog from a finishing activity can fail with a window error, so the dialog
        // is only shown while the activity is not finishing.
        if (!((Activity) ctx).isFinishing()) {
            //show dialog
            alertDialogs_checkBimeh.show();
        }

        Button btn_save = promptView.findViewById(R.id.btn_save);
        Button btn_cancle = promptView.findViewById(R.id.btn_cancle);


        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getTextfunc();
                alertDialogs_checkBimeh.dismiss();

            }
        });
        btn_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                alertDialogs_checkBimeh.dismiss();
                AddBazaryabActivity.this.finish();
            }
        });

        Display display = ((Activity) ctx).getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        // The width is set after show(), to 90% of the display width. A 1080-pixel display gives
        // (int) 972.0, so 972 pixels, while the height wraps its content.
        alertDialogs_checkBimeh.getWindow().setLayout((int) (width * 0.9), WindowManager.LayoutParams.WRAP_CONTENT);

    }

    /**
     * Returns true only when there is an active network and it reports itself connected. The call
     * needs the ACCESS_NETWORK_STATE permission.
     */
    public boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivity.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }



    /**
     * Required by the OnItemSelectedListener interface the activity implements for tahsilat. An
     * empty selection needs no handling.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
