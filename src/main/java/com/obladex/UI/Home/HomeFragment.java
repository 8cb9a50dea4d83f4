/*
 * Collects a policyholder's personal details on one form, checks them, saves the entered values to
 * the shared preferences in G and posts them to the server, then opens AddBimeShodeActivity when
 * the reply contains ok. onCreateView binds the views and fills the province spinner from
 * DatabaseAccess, and each province pick reloads the city spinner through DatabaseAccess1. When
 * the zendegiedit flag is set, the form is prefilled by getOfCustomer, which then calls
 * SearchInsured. The Next button and the floating button take the same path: with nkhodesh
 * checked, checkBimeh asks the server first and then either shows DialogcheckBimeh or goes
 * straight on; otherwise getTextfunc copies the fields, checkfill validates them, sendtonext
 * stores them, getData reads them back into request pairs and ersaldata sends them. Network calls
 * run in AsyncTask and touch views only in onPostExecute, and the two calls that show progress
 * share pDialog.
 */
package com.obladex.UI.Home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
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
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.obladex.Activity.AddBimeShodeActivity;
import com.obladex.App.CalendarTool;
import com.obladex.App.DrawableClickListener;
import com.obladex.App.G;
import com.obladex.App.SearchEditText;
import com.obladex.App.Webservice;
import com.obladex.Database.DatabaseAccess;
import com.obladex.Database.DatabaseAccess1;
import com.obladex.R;
import com.google.android.material.textfield.TextInputLayout;
import com.ontbee.legacyforks.cn.pedant.SweetAlert.SweetAlertDialog;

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

/**
 * Serves as the item-selection listener for the education spinner only; the province and city
 * spinners get their own anonymous listeners in onCreateView and get_list.
 */
public class HomeFragment extends Fragment implements AdapterView.OnItemSelectedListener {

    private HomeViewModel homeViewModel;

    /**
     * Form inputs bound in onCreateView; shomeresh and shsh hold the same view, so reading either
     * gives the certificate number.
     */
    private EditText nam,famili,pedar,codmelli,shomeresh,shsh,sodur,tavalod,job,elat,made,band,salm,neshani,number,telephone,codep,nesbatsayer,ostank,shahrk,neshanik,telephonek;
    private SearchEditText edt_search;
    private Spinner tahsilat,city_spinner,ostan;
    private Spinner province_spinner;
    private RadioGroup radioSexGroup,radiotaaholGroup,radiosarbaziGroup,radionesbatGroup;
    private RadioButton radioSexButton,radiotaaholButton,radiosarbaziButton,radionesbatButton;
    RadioButton radioMale,radioFemale,radio_mojarad,radio_motahel;
    private RadioButton anjam_shode,anjam_nashode,moafiat_pezeshki,moafiat_qeyre_pezehki;
    private RadioButton bime1,bime2,bime3,bime4;
    private Button tarikhtavalod;
    /**
     * provinces is filled once in onCreateView. get_list replaces cities on every province pick,
     * and cities stays null until the first pick, which is why the delayed city lookup in
     * SearchInsured checks it for null.
     */
    private List<String> provinces,cities;
    /**
     * testcheck becomes 1 while either military exemption option is checked. testchecknesbat
     * becomes 1 while nsayer is checked; checkfill and sendtonext read it to take the relation
     * from nesbatsayer instead of from the radio label.
     */
    private int testcheck =0,testchecknesbat =0;
    /**
     * Snapshots of the text fields taken by getTextfunc; checkfill validates these copies and
     * sendtonext stores most of them, so both must run after getTextfunc within the same click.
     */
    private String name,family,father,code_melli,shomaresh,mahaetavalod,jobb,elatemoafiat,mademoafiat,bandemoafiat,salemoafiat,neshanimanzel,numberr,telephonemanzel,codeposti;
    private String ialat,major;
    /**
     * Holds the dialog built by DialogcheckBimeh so that its two button listeners can dismiss it.
     */
    AlertDialog alertDialogs_checkBimeh;
    /** The progress dialog of the request on its way, if any. */
    private SweetAlertDialog pDialog;

    /**
     * Today's Iranian date, overwritten in onCreateView from the device clock; these starting
     * values remain only if the formatted date there fails its shape check.
     */
    private int inYear = 1399, inMonth = 7, inDay = 1;
    private RadioButton nkhodesh,npedar,nmadar,nsayer;

    TextView Error;
    /**
     * Wrapper of the certificate number field; it is shown only when the chosen birth year is
     * below 1368, the same cutoff at which checkfill requires that number.
     */
    private TextInputLayout shomareshenasname;

    /**
     * Order matters. The tahsilat spinner shows these entries by index, and SearchInsured picks an
     * index by exact match against this array.
     */
    private String[] educations={"بیسواد","زیر سیکل","سیکل","دیپلم","فوق دیپلم","کارشناسی","کارشناسی ارشد","دکترا","فوق دکترا"};

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // G.context is set to the hosting activity first, because the locale call below and the
        // relation toast in checkfill both use it.
        G.context = getActivity();
        G.setLocale(new Locale("en"), G.context);
        homeViewModel =
                ViewModelProviders.of(this).get(HomeViewModel.class);
        View root = inflater.inflate(R.layout.fragment_home, container, false);
        // The four insurance-type buttons; getOfCustomer checks exactly one of them according to
        // the stored type_bime.
        bime1 = root.findViewById(R.id.bime1);
        bime2 = root.findViewById(R.id.bime2);
        bime3 = root.findViewById(R.id.bime3);
        bime4 = root.findViewById(R.id.bime4);

        // The three preference flags typebimezendegi, typebimema and typebime_mehrmah are seeded
        // from the inflated state here and then kept in step by the listeners below. bime2 writes
        // no flag of its own, so when it alone is checked all three flags read false.
        if(bime1.isChecked()){
            G.preferences.edit().putBoolean("typebimezendegi", true).apply();
        }else{
            G.preferences.edit().putBoolean("typebimezendegi", false).apply();
        }
        if(bime3.isChecked()){
            G.preferences.edit().putBoolean("typebimema", true).apply();
        }else{
            G.preferences.edit().putBoolean("typebimema", false).apply();
        }
        if(bime4.isChecked()){
            G.preferences.edit().putBoolean("typebime_mehrmah", true).apply();
        }else{
            G.preferences.edit().putBoolean("typebime_mehrmah", false).apply();
        }
        // Rewrites the flag on every change, including the uncheck that happens when getOfCustomer
        // or the user picks another type.
        bime1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                if(bime1.isChecked()){
                    G.preferences.edit().putBoolean("typebimezendegi", true).apply();
                }else{
                    G.preferences.edit().putBoolean("typebimezendegi", false).apply();
                }
            }
        });
        bime3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                if(bime3.isChecked()){
                    G.preferences.edit().putBoolean("typebimema", true).apply();
                }else{
                    G.preferences.edit().putBoolean("typebimema", false).apply();
                }
            }
        });
        bime4.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                if(bime4.isChecked()){
                    G.preferences.edit().putBoolean("typebime_mehrmah", true).apply();
                }else{
                    G.preferences.edit().putBoolean("typebime_mehrmah", false).apply();
                }
            }
        });


        // Today's Gregorian date is split and converted to the Iranian calendar; for 2021-03-21
        // the parts passed to CalendarTool are 2021, 3 and 21. The length and dash check skips the
        // conversion when the formatted text does not have this shape.
        String date = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
        if (date.length() > 8 && date.contains("-")) {
            String[] parts = date.split("-");
            CalendarTool calendarTool = new CalendarTool();
            calendarTool.setGregorianDate(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2]));
            inYear = calendarTool.getIranianYear();
            inMonth = calendarTool.getIranianMonth();
            inDay = calendarTool.getIranianDay();
        }
        nam =  (EditText)root.findViewById(R.id.nam);
        edt_search=root.findViewById(R.id.edt_search);
        famili =  (EditText)root.findViewById(R.id.famili);
        pedar = (EditText)root.findViewById(R.id.pedar);
        codmelli =(EditText)root.findViewById(R.id.codmelli);
        // One view is assigned to both fields, so shsh is what checkfill and getTextfunc read and
        // what SearchInsured fills.
        shomeresh = shsh=(EditText)root.findViewById(R.id.shshs);
        sodur = (EditText)root.findViewById(R.id.sodur);
        tavalod = (EditText)root.findViewById(R.id.tavalod);
        job = (EditText)root.findViewById(R.id.job);
        elat = (EditText)root.findViewById(R.id.elat);
        made = (EditText)root.findViewById(R.id.made);
        band = (EditText)root.findViewById(R.id.band);
        salm=(EditText)root.findViewById(R.id.salm);
        shomareshenasname=root.findViewById(R.id.shomareshenasname);
        neshani = (EditText)root.findViewById(R.id.neshani);
        number= (EditText)root.findViewById(R.id.number);
        telephone = (EditText)root.findViewById(R.id.telephone);
        codep = (EditText)root.findViewById(R.id.codep);
        radioMale=root.findViewById(R.id.radioMale);
        radioFemale=root.findViewById(R.id.radioFemale);
        radio_mojarad=root.findViewById(R.id.radio_mojarad);
        radio_motahel=root.findViewById(R.id.radio_motahel);
        nesbatsayer=root.findViewById(R.id.nesbatsayer);

        radioSexGroup = root.findViewById(R.id.sex);
        radiotaaholGroup = root.findViewById(R.id.taahol);
        radiosarbaziGroup = root.findViewById(R.id.sarbazi);
        radionesbatGroup = root.findViewById(R.id.nesbat);


        // The checked ids are read once here, before any user input, so the four radio*Button
        // fields hold the buttons checked in the layout at inflate time, or null when a group
        // starts empty. sendtonext reads the current choices through getValueFromRadioGroup
        // instead.
        int selectedRadioSexId = radioSexGroup.getCheckedRadioButtonId();
        int selectedRadiotaaholId = radiotaaholGroup.getCheckedRadioButtonId();
        int selectedRadiosarbaziId = radiosarbaziGroup.getCheckedRadioButtonId();
        int selectedRadionesbatId = radionesbatGroup.getCheckedRadioButtonId();

        // The exemption details (cause, clause and year) start hidden and appear only for the two
        // exemption options.
        LinearLayout exemptionLayout=root.findViewById(R.id.L);
        exemptionLayout.setVisibility(View.GONE);
        // Switches on the newly checked id; a cleared group reports -1, matches no case and leaves
        // the layout and testcheck as they were.
        radiosarbaziGroup.setOnCheckedChangeListener((radioGroup, i) -> {
            switch (i){
                case R.id.anjam_shode:
                case R.id.anjam_nashode:
                    testcheck=0;
                    exemptionLayout.setVisibility(View.GONE);
                    break;
                case R.id.moafiat_pezeshki:
                case R.id.moafiat_qeyre_pezehki:
                    testcheck=1;
                    exemptionLayout.setVisibility(View.VISIBLE);
                    break;
            }
        });
        nkhodesh=root.findViewById(R.id.nkhodesh);
        npedar=root.findViewById(R.id.npedar);
        nmadar=root.findViewById(R.id.nmadar);
        nsayer=root.findViewById(R.id.nsayer);
        ViewGroup lnesbatsayer=root.findViewById(R.id.lnesbatsayer);

        // Only nsayer shows the free-text relation field and sets testchecknesbat; the other three
        // options hide it and reset the flag.
        radionesbatGroup.setOnCheckedChangeListener((radioGroup, i) -> {
            switch (i){
                case R.id.nkhodesh:
                case R.id.npedar:
                case R.id.nmadar:

                    testchecknesbat=0;
                    lnesbatsayer.setVisibility(View.GONE);
                    break;
                case R.id.nsayer:
                    testchecknesbat=1;
                    lnesbatsayer.setVisibility(View.VISIBLE);
                    break;

            }
        });

        radioSexButton = root.findViewById(selectedRadioSexId);
        radiotaaholButton = root.findViewById(selectedRadiotaaholId);
        radiosarbaziButton = root.findViewById(selectedRadiosarbaziId);
        radionesbatButton = root.findViewById(selectedRadionesbatId);

        anjam_shode = root.findViewById(R.id.anjam_shode);
        anjam_nashode = root.findViewById(R.id.anjam_nashode);
        moafiat_pezeshki = root.findViewById(R.id.moafiat_pezeshki);
        moafiat_qeyre_pezehki = root.findViewById(R.id.moafiat_qeyre_pezehki);
        tarikhtavalod = (Button)root.findViewById(R.id.tarikhtavalod);
        // The picker is handed the button; the watcher below reacts when the button's text changes
        // and reads the picked parts from G.selectedYear, G.selectedMonth and G.selectedDay.
        tarikhtavalod.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                G.show_date_picker(getActivity(), tarikhtavalod);

            }
        });
        tarikhtavalod.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The flag is set before setText below because setText fires this watcher again,
                // and the nested call then returns at once. This class never sets the flag back to
                // false.
                if (s.length() != 0 && !G.accessTextChange) {
                    G.accessTextChange = true;//Avoid re-format again from afterTextChanged
                    // The parts are joined without zero padding, so a pick of day 9 of month 5 in
                    // 1370 becomes 1370/5/9.
                    String date = G.selectedYear + "/" + G.selectedMonth + "/" + G.selectedDay;
                    // Only whole years are compared. With current year 1403, a birth year of 1386
                    // (difference 17) is rejected and 1385 (difference 18) is accepted.
                    if(G.getInYear() - G.selectedYear<18){
                        // On rejection the button text goes back to its placeholder, which has no
                        // slash, so checkfill later reports a missing birth date.
                        tarikhtavalod.setText("تاریخ تولد");
                        Toast.makeText(getContext(), "بیمه گذار نمیتواند زیر 18 سال سن داشته باشد", Toast.LENGTH_LONG).show();
                    }
                    else {
                        // The text is read back from the button and split so that the year decides
                        // whether the certificate field is shown: 1367/12/29 shows it, 1368/1/1
                        // hides it.
                        tarikhtavalod.setText(date);
                        String str_birth_date=tarikhtavalod.getText().toString();
                        if (str_birth_date.contains("/")) {
                            String[] dateParts = str_birth_date.split("/");
                            if (Integer.parseInt(dateParts[0]) < 1368){
                                shomareshenasname.setVisibility(View.VISIBLE);
                                Toast.makeText(getContext(), "شماره شناسنامه اجباری...", Toast.LENGTH_SHORT).show();
                            }else {
                                shomareshenasname.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            }
        });
        tahsilat = root.findViewById(R.id.tahsilat);

        ArrayAdapter educationAdapter = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_dropdown_item,educations);
        tahsilat.setAdapter(educationAdapter);
        tahsilat.setOnItemSelectedListener(this);

        province_spinner=root.findViewById(R.id.ostan);
        // Provinces are read once from the local database, with the singleton opened and closed
        // around the query.
        DatabaseAccess databaseAccess = DatabaseAccess.getInstance(getContext());
        databaseAccess.open();
        provinces= databaseAccess.getProvinces();
        databaseAccess.close();

        ArrayAdapter provinceAdapter = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_dropdown_item, provinces);
        province_spinner.setAdapter(provinceAdapter);
        // Spinner reports a selection once after its adapter is set and laid out, so the city list
        // is also loaded for the first province without any user action.
        province_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                SharedPreferences.Editor editor = G.preferences.edit();
                // IDDD stores the 1-based position of the chosen province, so the third entry
                // stores "3". apply updates the in-memory preferences at once, so the value is
                // already in place when get_list runs on the next line.
                editor.putString("IDDD", "" + (province_spinner.getSelectedItemPosition() + 1));
                editor.apply();
                String s = province_spinner.getSelectedItem().toString();
                get_list();

            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        // The city spinner stays empty until the first province selection calls get_list.
        city_spinner= root.findViewById(R.id.shahr);


        Button btnNext=(Button) root.findViewById(R.id.nextbtn);
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the insured is the policyholder, the national code goes to checkBimeh
                // first, and its reply decides between the confirmation dialog and direct
                // validation; for any other relation the form is validated at once.
                if(nkhodesh.isChecked()){
                    ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
                    // The code is sent as typed, even when empty; the length and checksum checks
                    // happen only later, in checkfill.
                    params.add(new BasicNameValuePair("national_code", "" + codmelli.getText().toString()));
                    checkBimeh(params);
                }else {
                    getTextfunc();

                }
            }
        });

        View btnNext_fab= root.findViewById(R.id.fab);
        btnNext_fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same decision as the Next button, so both entry points lead to the same
                // validation and submission path.
                if(nkhodesh.isChecked()){
                    ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
                    params.add(new BasicNameValuePair("national_code", "" + codmelli.getText().toString()));
                    checkBimeh(params);
                }else {
                    getTextfunc();
                }
            }
        });
        // The search icon is drawn at 60 by 60 pixels on the left of the field; taps on it arrive
        // through DrawableClickListener with position LEFT.
        Drawable searchIcon = getContext().getResources().getDrawable(R.drawable.search);
        searchIcon.setBounds(0,0,60,60);
        edt_search.setCompoundDrawables(searchIcon,null,null,null);
        edt_search.setDrawableClickListener(new DrawableClickListener() {
            @Override
            public void onClick(DrawablePosition target) {
                switch (target) {

                    case LEFT: {
                        // Only text longer than five characters is searched. A failed
                        // national-code check only shows a toast and does not stop the search that
                        // follows.
                        if(edt_search.getText().toString().length()>5) {
                            if (!G.validationNationalCode(edt_search.getText().toString())) {

                                Toast.makeText(getContext(), "کد ملی یا شماره تلفن را به درستی وارد کنید", Toast.LENGTH_SHORT).show();
                            }
                            ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
                            params.add(new BasicNameValuePair("search", "" + edt_search.getText().toString()));
                            // Without an active connected network the request is not started and
                            // only a toast is shown.
                            if (isNetworkAvailable(getContext())) {
                                SearchInsured(params);
                            } else {
                                Toast.makeText(getContext(), "اینترنت خود را چک کنید", Toast.LENGTH_SHORT).show();
                            }
                        }else {
                            Toast.makeText(getContext(), "کد ملی یا شماره تلفن را به درستی وارد کنید", Toast.LENGTH_SHORT).show();
                        }

                        break;
                    }


                    default:
                        break;
                }
            }
        });
        // The keyboard search action repeats the icon path without the national-code check; every
        // other action returns false so the system handles it.
        edt_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if(edt_search.getText().toString().length()>5) {
                        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
                        params.add(new BasicNameValuePair("search", "" + edt_search.getText().toString()));
                        if (isNetworkAvailable(getContext())) {
                            SearchInsured(params);
                        } else {
                            Toast.makeText(getContext(), "اینترنت خود را چک کنید", Toast.LENGTH_SHORT).show();
                        }

                    }else {
                        Toast.makeText(getContext(), "کد ملی یا شماره تلفن را به درستی وارد کنید", Toast.LENGTH_SHORT).show();
                    }

                    handled = true;
                }
                return handled;
            }
        });
        // In edit mode the stored record id zendegieditid is sent to getOfCustomer, which asks for
        // three columns, prefills the relation and insurance type, and then calls SearchInsured
        // for the personal details.
        if(G.preferences.getBoolean("zendegiedit",false))
        {

            String id_zend="" + G.preferences.getString("zendegieditid","");
            ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("id", id_zend + ""));
            params.add(new BasicNameValuePair("select", "insured_id,relation_insured,type_bime"));
            getOfCustomer(params);

        }


        return root;
    }


    /**
     * sendtonext reads the education spinner's current item directly, so this callback keeps no
     * state.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        String text=tahsilat.getSelectedItem().toString();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }


    /**
     * Reloads the city list for the current province and replaces the adapter, which moves the
     * city spinner back to its first entry; this is why SearchInsured matches a city only after a
     * delay.
     */
    private void get_list() {
        DatabaseAccess1 databaseAccess = DatabaseAccess1.getInstance(getContext());
        databaseAccess.open();
        cities= databaseAccess.getCities();
        databaseAccess.close();

        ArrayAdapter cityAdapter = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_dropdown_item, cities);
        city_spinner.setAdapter(cityAdapter);
        city_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                SharedPreferences.Editor editor = G.preferences.edit();
                String s = city_spinner.getSelectedItem().toString();
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

    }

    /**
     * Returns the text of the checked button, or an empty string when none is checked; checkfill
     * treats any result shorter than two characters as no relation chosen. The round trip through
     * indexOfChild and getChildAt yields the same view findViewById returned, provided the button
     * is a direct child of the group.
     */
    private String getValueFromRadioGroup(RadioGroup radioGroup) {
        String label = "";
        if (radioGroup.getCheckedRadioButtonId() != View.NO_ID) {
            int id = radioGroup.getCheckedRadioButtonId();
            View radioButton = radioGroup.findViewById(id);
            int rIdx = radioGroup.indexOfChild(radioButton);
            RadioButton btn = (RadioButton) radioGroup.getChildAt(rIdx);
            label += btn.getText();
        }
        return label;
    }

    /**
     * Must run before checkfill, which validates these copies rather than the live fields for most
     * checks; without this step it would see stale values, or null ones on the first click.
     */
    private void getTextfunc() {
        name=nam.getText().toString();
        family=famili.getText().toString();
        father=pedar.getText().toString();
        code_melli=codmelli.getText().toString();
        shomaresh=shsh.getText().toString();
        mahaetavalod=tavalod.getText().toString();
        jobb=job.getText().toString();
        elatemoafiat=elat.getText().toString();
        mademoafiat=made.getText().toString();
        bandemoafiat=band.getText().toString();
        salemoafiat=salm.getText().toString();
        neshanimanzel=neshani.getText().toString();
        numberr=number.getText().toString();
        telephonemanzel=telephone.getText().toString();
        codeposti=codep.getText().toString();
        checkfill();
    }

    /**
     * Runs every check instead of stopping at the first, so each bad field gets its error mark in
     * one pass; cancel records only that at least one check failed.
     */
    private void checkfill() {
        boolean cancel = false;
        // Minimum lengths differ by field: two characters for the first name, three for the family
        // name, and at least one for the father's name.
        if (name.length() < 2) {
            nam.setError("نام وارد نشده است");
            cancel=true;
        }
        if (family.length() < 3) {
            famili.setError("نام خانوادگی وارد نشده است.");
            cancel=true;
        }
        if (father.length()==0) {
            pedar.setError("نام پدر وارد نشده است.");
            cancel=true;
        }
        // A nine-digit code fails here and again in G.validationNationalCode; both set the same
        // message, so the field shows it once.
        if (code_melli.length()==0 || code_melli.length()<10) {
            codmelli.setError("کد ملی را به  درستی وارد کنید.");
            cancel=true;
        }
        boolean valid = G.validationNationalCode(code_melli);
        if(!valid) {
            codmelli.setError("کد ملی را به  درستی وارد کنید.");
            cancel=true;
        }
        // The three job checks are independent. An empty job fails only the first, and a job text
        // that trips more than one later check shows the last message, since setError replaces the
        // earlier one.
        if (jobb.length()==0) {
            job.setError("شغل وارد نشده است.");
            cancel=true;
        }if (jobb.contains("آزاد")) {
            job.setError("شغل آزاد معنی ندارد.");
            cancel=true;
        }if (jobb.contains("_")) {
            job.setError("شغل را درست وارد کنید معنی ندارد.");
            cancel=true;
        }
        // The placeholder text has no slash, so a date that was never picked or was rejected by
        // the age check fails here with a toast and no field error.
        String str_birth_date=tarikhtavalod.getText().toString();
        if (!str_birth_date.contains("/")) {
            Toast.makeText(getContext(), "تاریخ تولد را به درستی وارد کنید", Toast.LENGTH_SHORT).show();
            cancel=true;
        }
        if (str_birth_date.contains("/")) {
            String[] dateParts = str_birth_date.split("/");
            // The certificate number is required only for birth years before 1368, which matches
            // the visibility rule in the date watcher and in SearchInsured.
            if (Integer.parseInt(dateParts[0]) < 1368){
            if (shsh.getText().toString().length() < 1) {

                shsh.setError("شماره شناسنامه را به درستی وارد کنید.");
                cancel=true;

            }
            }
        }

        // With nsayer checked, the typed relation needs at least two characters; otherwise the
        // checked radio label must be at least two characters long, and an empty group gives ""
        // and fails. The radio branch sets no field error, so the toast in the else block below
        // names the relation.
        if (testchecknesbat==1) {
            if (nesbatsayer.getText().toString().length()<2) {
                nesbatsayer.setError("نسبت را به درستی وارد کنید");
                cancel=true;
            }
        } else if (getValueFromRadioGroup(radionesbatGroup).length() < 2) {
            cancel = true;

        }
        // The address needs at least five characters and the mobile number at least eleven; a
        // ten-digit mobile fails.
        if (neshanimanzel.length() < 5) {
            neshani.setError("نشانی وارد نشده است.");
            Toast.makeText(getContext(), "نشانی وارد نشده است.", Toast.LENGTH_SHORT).show();
            cancel=true;
        }
        if (numberr.length()==0 || numberr.length() <11) {
            number.setError("شماره همراه به درستی وارد نشده است.");
            cancel=true;
        }


        // Values are stored only when every check passed; the national code is also kept as
        // code_meli_khodesh when the policyholder is the insured.
        if (!cancel) {
            Log.e("code_meli_khodesh", codmelli.getText().toString());
            if(nkhodesh.isChecked()) {
                G.preferences.edit().putString("code_meli_khodesh", codmelli.getText().toString()).apply();
            }
            sendtonext();

        } else {
            // The relation message takes precedence over the general one whenever the relation
            // label is short, even if other fields failed too.
            if (getValueFromRadioGroup(radionesbatGroup).length() < 2) {
                Toast.makeText(G.context, "نسبت را به درستی انتخاب کنید.", Toast.LENGTH_SHORT).show();
            }else {
                Toast.makeText(getContext(), "فیلدی را پر نکرده اید.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Writes the form to preferences through one editor and applies it before getData reads the
     * same keys back; apply updates the in-memory values at once, so getData already sees them.
     */
    private void sendtonext() {

        String radioSex=getValueFromRadioGroup(radioSexGroup);
        String radiotaaholGroup_text=getValueFromRadioGroup(radiotaaholGroup);
        String radiosarbaziGroup_text=getValueFromRadioGroup(radiosarbaziGroup);
        String radionesbatGroup_text=getValueFromRadioGroup(radionesbatGroup);
        // For the other-relation option the typed text replaces the radio label.
        if (testchecknesbat==1){
            radionesbatGroup_text=""+nesbatsayer.getText().toString();
        }
        SharedPreferences.Editor editor = G.preferences.edit();

        editor.putString("namep", name);
        editor.putString("familyp", family);
        editor.putString("fatherp", father);
        editor.putString("code_mellip", code_melli);
        editor.putString("shomaresh", shomaresh);
        editor.putString("mahaetavalodp", mahaetavalod);
        editor.putString("mahalesodurp", sodur.getText().toString());
        // The birth date is stored twice, under the plain and the bimeshode_ keys; for 1370/5/9
        // yearp is 1370, monthp 5 and dayp 9. A text without a slash writes none of these keys and
        // leaves any earlier values in place.
        String str_date=tarikhtavalod.getText().toString();
        if (str_date.contains("/")) {
            String[] dateParts = str_date.split("/");
            editor.putString("dayp", "" + dateParts[2]);
            editor.putString("monthp", "" + dateParts[1]);
            editor.putString("yearp", "" + dateParts[0]);
            editor.putString("bimeshode_dayp", "" + dateParts[2]);
            editor.putString("bimeshode_monthp", "" + dateParts[1]);
            editor.putString("bimeshode_yearp", "" + dateParts[0]);
        }
        // Stores the displayed label of the education entry, not its index.
        editor.putString("majorp", tahsilat.getSelectedItem().toString());

        editor.putString("ialatp","");
        editor.putString("cityp","");
        editor.putString("job", job.getText().toString());
        editor.putString("elatemoafiatp", elatemoafiat);
        editor.putString("mademoafiatp", mademoafiat);
        editor.putString("bandemoafiatp", bandemoafiat);
        editor.putString("salemoafiatp", salemoafiat);
        editor.putString("neshanimanzelp", neshanimanzel);
        editor.putString("numberrp", numberr);
        editor.putString("telephonemanzelp",telephonemanzel);
        editor.putString("codepostip", codeposti);
        editor.putString("radioSexGroup", radioSex);
        editor.putString("radiotaaholGroup", radiotaaholGroup_text);
        editor.putString("radiosarbaziGroup", radiosarbaziGroup_text);
        editor.putString("radionesbatGroup", radionesbatGroup_text);
        editor.apply();
        getData();
        Log.e("joooooob","catch   "+job.getText().toString());

    }

    /**
     * Fetches one insured person from searchinsured with the given params (a search term from the
     * search field, or an id when called from getOfCustomer) and fills the form from the first
     * element of the returned JSON array.
     */
    private void SearchInsured(final ArrayList<NameValuePair> params) {


        @SuppressWarnings({"rawtypes", "unchecked"})
        AsyncTask<Object, Void, String> task = new AsyncTask() {
            @Override
            protected String doInBackground(Object... objects) {
                return Webservice.readUrl(G.server + "searchinsured", params);
            }

            @Override
            protected void onPostExecute(Object o) {
                String response = (String) o;
                Log.e("response","" + response);
                // A reply of two characters or fewer, such as the empty array [], is ignored
                // without a message.
                if (response.length() <= 2) {

                } else if (response.startsWith("[")) {
                    try {
                        JSONArray json = new JSONArray(response);
                        // Only the first match is used. Every key is read before any view changes,
                        // and getString throws JSONException for a missing key, so an incomplete
                        // record leaves the form untouched.
                        JSONObject jObject = json.getJSONObject(0);
                        String id = jObject.getString("id");

                        String first_name = jObject.getString("first_name");
                        String last_name = jObject.getString("last_name");
                        String father_name = jObject.getString("father_name");
                        String national_code = jObject.getString("national_code");
                        String certificate_code = jObject.getString("certificate_code");
                        String issue_place = jObject.getString("issue_place");
                        String birth_place = jObject.getString("birth_place");
                        String str_birth_date = jObject.getString("birth_date");
                        String gender = jObject.getString("gender");
                        String marital_status = jObject.getString("marital_status");
                        String education_level = jObject.getString("education_level");
                        String military_service_situation = jObject.getString("military_service_situation");
                        String exemption_cause = jObject.getString("exemption_cause");
                        String exemption_clause = jObject.getString("exemption_clause");
                        String exemption_year = jObject.getString("exemption_year");
                        String province = jObject.getString("province");
                        String str_city = jObject.getString("city");
                        String address = jObject.getString("address");
                        String mobile = jObject.getString("mobile");
                        String email = jObject.getString("email");
                        String phone = jObject.getString("phone");
                        String postal_code = jObject.getString("postal_code");
                        String job_title = jObject.getString("job");
                        String work_phone = jObject.getString("work_phone");
                        String work_province = jObject.getString("work_province");
                        String work_city = jObject.getString("work_city");
                        String work_address = jObject.getString("work_address");


                        // Text fields are filled directly; the city and province spinners are set
                        // further down, after the radio groups.
                        nam.setText(first_name);
                        famili.setText(last_name);
                        pedar.setText(father_name);
                        codmelli.setText(national_code);
                        shsh.setText(certificate_code);
                        sodur.setText(issue_place);
                        tavalod.setText(birth_place);
                        Log.e("tarikhtavalod", tarikhtavalod.getText().toString());

                        Log.e("str_birth_date",str_birth_date);
                        String tavalod_text=tarikhtavalod.getText().toString();
                        // The birth date comes as year/month/day or, when the third part has four
                        // digits, as day/month/year; 09/05/1370 becomes year 1370, month 5, day 9.
                        if (str_birth_date.contains("/")) {
                            String[] dateParts = str_birth_date.split("/");
                            int yearold = Integer.parseInt(dateParts[0]);
                            int monthold = Integer.parseInt(dateParts[1]);
                            int dayold = Integer.parseInt(dateParts[2]);
                            // Date may arrive as day/month/year
                            if (dateParts[2].length()==4){
                                yearold=Integer.parseInt(dateParts[2]);
                                monthold=Integer.parseInt(dateParts[1]);
                                dayold=Integer.parseInt(dateParts[0]);
                            }

                            Log.e("tavalod",tavalod_text);
                            // The parts go into G.selectedYear, G.selectedMonth and G.selectedDay
                            // and into the button text, as the date picker path does; setText also
                            // fires the watcher, which repeats the age check unless
                            // G.accessTextChange is already true.
                            G.selectedYear = yearold;
                            G.selectedMonth = monthold;
                            G.selectedDay = dayold;
                            String tarikhtavalod_str = yearold+"/"+monthold+"/"+dayold;
                            Log.e("tarikhtavalod - birth", tarikhtavalod_str);
                            tarikhtavalod.setText(tarikhtavalod_str);
                            // Same cutoff as the date watcher: years before 1368 show the
                            // certificate field.
                            if (yearold < 1368){
                                shomareshenasname.setVisibility(View.VISIBLE);
                                Toast.makeText(getContext(), "شماره شناسنامه اجباری...", Toast.LENGTH_SHORT).show();
                            }else {
                                shomareshenasname.setVisibility(View.GONE);
                            }
                        }




                        neshani.setText(address);
                        number.setText(mobile);
                        telephone.setText(phone);
                        job.setText(job_title);
                        // Gender and marital status are matched by exact label; an unrecognised
                        // label leaves the current choice unchanged.
                        if (gender.equals("مرد")){
                            radioMale.setChecked(true);
                        } else if (gender.equals("زن")){
                            radioFemale.setChecked(true);
                        }
                        if (marital_status.equals("مجرد")){
                            radio_mojarad.setChecked(true);
                        } else if (marital_status.equals("متاهل")){
                            radio_motahel.setChecked(true);
                        }

                        // Order matters: the fragment tested first contains the one tested second,
                        // so testing the second first would catch both. A text containing neither
                        // falls through to the exemption checks.
                        if (military_service_situation.contains("نشده")){
                            anjam_nashode.setChecked(true);
                        } else if (military_service_situation.contains("شده")){
                            anjam_shode.setChecked(true);
                        }else if (military_service_situation.contains("پزشکی") && !military_service_situation.contains("غیر")){
                            moafiat_pezeshki.setChecked(true);
                        }else if (military_service_situation.contains("غیر")){
                            moafiat_qeyre_pezehki.setChecked(true);
                        }

                        // The entry equal to the stored label is selected ("کارشناسی" is also part
                        // of "کارشناسی ارشد", so a substring match would pick the wrong one).
                        for (int i = 0; i < educations.length; i++) {
                            if (educations[i].equals(education_level)) {
                                tahsilat.setSelection(i);
                            }
                        }

                        // Provinces are matched with contains and the loop does not stop, so the
                        // last entry containing the returned name wins; an empty name matches
                        // every entry and selects the last. The new selection triggers the
                        // province listener, which reloads the cities.
                        for (int i = 0; i < provinces.size(); i++) {
                            if (provinces.get(i).contains(province)) {
                                province_spinner.setSelection(i);
                            }
                        }
                        // Wait for the city list of the selected province to load
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (cities != null) {

                                    for (int i1 = 0; i1 < cities.size(); i1++) {
                                        // Like the province loop, the last city containing the
                                        // returned name is selected.
                                        if (cities.get(i1).contains(str_city)) {
                                            city_spinner.setSelection(i1);
                                        }
                                    }
                                }
                            }
                        }, 250);


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (response.equals("user not found")) {
                    Toast.makeText(getContext(), "کاربری با این مشخصات یافت نشد !", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getContext(), "مشکل در سرور دقایقی بعد تلاش کنید.", Toast.LENGTH_LONG).show();
                }
            }
        };
        task.execute();

    }
    /**
     * Loads the stored record given by the edit id, sets the insurance type and the relation from
     * it, and then passes the linked insured id to SearchInsured.
     */
    private void getOfCustomer(final ArrayList<NameValuePair> params) {
        @SuppressWarnings({"rawtypes", "unchecked"})
        AsyncTask<Object, Void, String> task = new AsyncTask() {
            @Override
            protected String doInBackground(Object... objects) {
                return Webservice.readUrl(G.server + "getOfCustomer", params);
            }
            @Override
            protected void onPostExecute(Object o) {
                String response = (String) o;
                Log.e("response","" + response);
                if (response.length() <= 2) {
                    Toast.makeText(getContext(), "مشکل در دریافت اطلاعات بعدا تلاش کنید.", Toast.LENGTH_LONG).show();
                }else if (response.startsWith("[")){
                    try {
                        JSONArray json = new JSONArray(response);
                        JSONObject jObject = json.getJSONObject(0);
                        // Spaces are removed and a JSON null, which getString returns as the text
                        // "null", becomes "0"; a blank or null type therefore maps to 0, and " 2 "
                        // becomes 2.
                        String type_bime_text = jObject.getString("type_bime").replace(" ", "").replace("null", "0");
                        int type_bime = Integer.parseInt(type_bime_text.length() > 0 ? type_bime_text : "0");
                        // Type 0 checks bime2, 1 checks bime1, 2 checks bime3, and any other
                        // value, such as 3 or 7, checks bime4; the listeners on bime1, bime3 and
                        // bime4 update their preference flags as these change.
                        if (type_bime == 0) {
                            bime2.setChecked(true);
                            bime3.setChecked(false);
                            bime1.setChecked(false);
                            bime4.setChecked(false);
                        }else if(type_bime==1){

                            bime2.setChecked(false);
                            bime1.setChecked(true);
                            bime3.setChecked(false);
                            bime4.setChecked(false);
                        }else if(type_bime==2){

                            bime2.setChecked(false);
                            bime1.setChecked(false);
                            bime3.setChecked(true);
                            bime4.setChecked(false);
                        }else {

                            bime2.setChecked(false);
                            bime1.setChecked(false);
                            bime3.setChecked(false);
                            bime4.setChecked(true);
                        }


                        String insured_id = jObject.getString("insured_id");
                        String relation_insured = jObject.getString("relation_insured");

                        // The relation text is tested in this order; anything else counts as
                        // another relation and is copied into nesbatsayer, and checking nsayer
                        // shows that field through the group listener.
                        if (relation_insured.contains("خودش")){
                            nkhodesh.setChecked(true);
                        }
                        else if (relation_insured.contains("پدر")){
                            npedar.setChecked(true);
                        }
                        else if (relation_insured.contains("مادر")){
                            nmadar.setChecked(true);
                        }
                        else {
                            nsayer.setChecked(true);
                            nesbatsayer.setText(""+relation_insured);
                        }
                        // The insured id is kept under zendegieditinsert_id and then becomes the
                        // id parameter of SearchInsured, which fills the personal fields.
                        G.preferences.edit().putString("zendegieditinsert_id",""+insured_id).apply();
                        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
                        params.add(new BasicNameValuePair("id", "" + insured_id));
                        if (isNetworkAvailable(getContext())) {
                            SearchInsured(params);
                        } else {
                            Toast.makeText(getContext(), "اینترنت خود را چک کنید", Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(getContext(), "مشکل در دریافت اطلاعات بعدا تلاش کنید.", Toast.LENGTH_LONG).show();
                }
            }
        };
        task.execute();

    }
    /**
     * Builds the request only from the preferences written by sendtonext, so it reflects the last
     * applied values rather than the live views. emailep is not written in this class, and a
     * missing key is sent as an empty string.
     */
    private void getData() {
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("first_name", G.preferences.getString("namep", "")));
        params.add(new BasicNameValuePair("last_name", G.preferences.getString("familyp", "")));
        params.add(new BasicNameValuePair("father_name", G.preferences.getString("fatherp", "")));
        params.add(new BasicNameValuePair("national_code", G.preferences.getString("code_mellip", "")));
        params.add(new BasicNameValuePair("certificate_id", G.preferences.getString("shomaresh", "")));
        params.add(new BasicNameValuePair("place_Issuance", G.preferences.getString("mahalesodurp", "")));
        params.add(new BasicNameValuePair("place_birth", G.preferences.getString("mahaetavalodp", "")));
        // The date is rebuilt in year/month/day order, so the stored parts 1370, 5 and 9 give
        // 1370/5/9.
        params.add(new BasicNameValuePair("date_birth", G.preferences.getString("yearp", "")+"/"+G.preferences.getString("monthp", "")+"/"+G.preferences.getString("dayp", "")));
        params.add(new BasicNameValuePair("level_education", G.preferences.getString("majorp", "")));
        String sex=G.preferences.getString("radioSexGroup", "");
        params.add(new BasicNameValuePair("sex", sex));

        String marital_status=G.preferences.getString("radiotaaholGroup", "");
        params.add(new BasicNameValuePair("marital_status", marital_status));
        // Joins the service label and the four exemption fields with single spaces; with no
        // exemption details the value ends in four spaces.
        params.add(new BasicNameValuePair("military_service_status", G.preferences.getString("radiosarbaziGroup", "")+" "+ G.preferences.getString("elatemoafiatp", "")+" "+ G.preferences.getString("mademoafiatp", "")+" " + G.preferences.getString("bandemoafiatp", "")+" " + G.preferences.getString("salemoafiatp", "")));
        params.add(new BasicNameValuePair("job_title", G.preferences.getString("job", "")));
        params.add(new BasicNameValuePair("province", G.preferences.getString("ialatp", "")));
        params.add(new BasicNameValuePair("city", G.preferences.getString("cityp", "")));

        params.add(new BasicNameValuePair("address", G.preferences.getString("neshanimanzelp", "")));
        // phone carries the mobile number from numberrp, while call_number carries the home
        // telephone.
        params.add(new BasicNameValuePair("phone", G.preferences.getString("numberrp", "")));
        params.add(new BasicNameValuePair("email", G.preferences.getString("emailep", "")));
        params.add(new BasicNameValuePair("call_number", G.preferences.getString("telephonemanzelp", "")));
        params.add(new BasicNameValuePair("postal_code", G.preferences.getString("codepostip", "")));
        params.add(new BasicNameValuePair("email", G.preferences.getString("emailep", "")));
        Log.e("joooooob","ersal+   "+ G.preferences.getString("job", ""));
        ersaldata(params);
    }
    /**
     * Shows a progress dialog that cannot be cancelled, posts the params to add_marhalei, and
     * opens AddBimeShodeActivity when the reply contains ok anywhere.
     */
    private void ersaldata(final ArrayList<NameValuePair> params) {
        pDialog = new SweetAlertDialog(getContext(), SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#ED1651"));
        pDialog.setTitleText("در حال ارسال اطلاعات ");
        pDialog.setCancelable(false);
        pDialog.show();

        @SuppressWarnings({"rawtypes", "unchecked"})
        AsyncTask<Object, Void, String> task = new AsyncTask() {
            @Override
            protected String doInBackground(Object... objects) {
                return Webservice.readUrl(G.server + "add_marhalei", params);
            }

            @Override
            protected void onPostExecute(Object o) {
                // A screen left meanwhile closed its dialog in onDestroy and has no activity to
                // open the next step from.
                if (!isAdded()) return;
                pDialog.dismiss();
                String response = (String) o;
                // An empty reply closes the dialog and stays on the form without any message.
                if (response.length() < 1) {
                    return;
                } else if (response.contains("ok")) {
                    Intent i = new Intent(getActivity(), AddBimeShodeActivity.class);
                    startActivity(i);
                } else {
                    Toast.makeText(getContext(), "مشکل در ارسال", Toast.LENGTH_SHORT).show();
                }
            }
        };
        task.execute();

    }
    /**
     * Asks checkBimeh about the national code behind a progress dialog that cannot be cancelled;
     * the reply picks the next step.
     */
    void checkBimeh(final ArrayList<NameValuePair> params) {
        pDialog = new SweetAlertDialog(getContext(), SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#ED1651"));
        pDialog.setTitleText("در حال ارسال اطلاعات ....");
        pDialog.setCancelable(false);
        pDialog.show();

        @SuppressWarnings({"rawtypes", "unchecked"})
        AsyncTask<Object, Void, String> task = new AsyncTask() {
            @Override
            protected String doInBackground(Object... objects) {
                return Webservice.readUrl(G.server + "checkBimeh", params);
            }

            @Override
            protected void onPostExecute(Object o) {
                // A screen left meanwhile closed its dialog in onDestroy and has no activity to go
                // on with.
                if (!isAdded()) return;
                pDialog.dismiss();
                String response = (String) o;
                Log.e("responsexzxzxzzxzxnnnnn", response);
                // Only the exact replies 1 and 0 lead anywhere: 1 opens the confirmation dialog
                // and 0 validates the form directly. Any other non-empty reply just closes the
                // progress dialog.
                if (response.length() > 0) {
                    if(response.equals("1")){
                        DialogcheckBimeh(getContext());
                    }else if(response.equals("0")){
                        getTextfunc();
                    }
                } else {
                    Toast.makeText(getContext(), "مشکل در ارسال اطلاعات", Toast.LENGTH_SHORT).show();
                }
            }
        };
        task.execute();

    }

    /**
     * context must be an Activity, because it is cast to one both for the isFinishing check and
     * for the window manager used to size the dialog.
     */
    public void DialogcheckBimeh(final Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View dialogView = inflater.inflate(R.layout.layou_dialog_change_account, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(dialogView);
        builder.setCancelable(false);
        alertDialogs_checkBimeh = builder.create();
        alertDialogs_checkBimeh.getWindow().setGravity(Gravity.CENTER_VERTICAL);
        WindowManager.LayoutParams wmlp = alertDialogs_checkBimeh.getWindow().getAttributes();
        alertDialogs_checkBimeh.getWindow().setAttributes(wmlp);
        alertDialogs_checkBimeh.getWindow().setBackgroundDrawable(context.getResources().getDrawable(R.drawable.rounded_linear));
        // The dialog is shown only while the activity is not finishing; the buttons and the width
        // below are set up either way.
        if (!((Activity) context).isFinishing()) {

            alertDialogs_checkBimeh.show();
        }
        Button btn_accept = (Button)dialogView.findViewById(R.id.btn_save);
        Button btn_cancle = (Button)dialogView.findViewById(R.id.btn_cancle);
        btn_accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Accept validates and submits the form through the usual path before closing the
                // dialog.
                getTextfunc();
                alertDialogs_checkBimeh.dismiss();
            }
        });
        btn_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel closes the dialog and then finishes the hosting activity, leaving the
                // form.
                alertDialogs_checkBimeh.dismiss();
                getActivity().finish();

            }
        });




        // The dialog width is 90 percent of the display width, truncated to an int; a 1080 pixel
        // wide display gives 972 pixels.
        Display display = ((Activity)context ).getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        double widthLcl = width * 0.90;
        alertDialogs_checkBimeh.getWindow().setLayout((int) widthLcl, WindowManager.LayoutParams.WRAP_CONTENT);

    }

    /**
     * True only when an active network exists and reports itself connected; with no active network
     * the first test already gives false.
     */
    public boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivity.getActiveNetworkInfo() != null && connectivity.getActiveNetworkInfo().isConnected();
    }

    @Override
    public void onDestroy() {
        // A dialog still waiting for a reply goes with the screen whose window it uses.
        if (pDialog != null) pDialog.dismiss();
        super.onDestroy();
    }
}
