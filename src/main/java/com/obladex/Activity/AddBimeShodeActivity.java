/*
 * Gathers one person's form data, checks it and forwards it. Every hand-off between methods and
 * screens goes through the shared G.preferences store, not through intent extras. Both submit
 * controls post the national code to checkBimeh. A reply of "1" opens a confirmation dialog and a
 * reply of "0" goes straight to getTextfunc; both paths then run checkfill, sendtonext, getData
 * and ersaldata. Search and edit mode both fill the views through SearchInsured. A province
 * selection reloads the city spinner, so a city can only be selected after that reload has run.
 */
package com.obladex.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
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

/**
 * Collects the insured person's details and checks the national code with the server. It stores
 * the values under bimeshode_ keys, sends them to add_marhalei and then opens
 * AddEstefadeKonandeganActivity. The form can be filled in advance from a search or from an existing
 * record.
 */
public class AddBimeShodeActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener {
    private static final String TAG = "bimeshode";
    /**
     * Filled from the local databases: provinces once in onCreate, and cities each time get_list
     * runs. SearchInsured reads both lists to pick spinner positions. cities stays null until the
     * first province selection calls get_list.
     */
    private List<String> cities, provinces;
    /**
     * Found by the same ids as province_spinner and city_spinner in onCreate, so each pair refers
     * to one Spinner view.
     */
    private Spinner ostan,shahr;
    /**
     * Only tahsilat uses this activity as its OnItemSelectedListener, so the activity's own
     * onItemSelected handles education choices alone.
     */
    private Spinner province_spinner, city_spinner,tahsilat;
    private EditText codmelli;
    private EditText ostank;
    private EditText shahrk;
    private EditText neshanik, telephonek, email, telephone, number,
            neshani, famili, pedar, shsh, sodur, tavalod, elat,
            salm, band, made, ruz, codep, sal, shoghl, nam;
    /**
     * Filled by getTextfunc and checked in checkfill together with the other snapshot strings
     * below.
     */
    String name;
    private RadioGroup radioSexGroup;
    private RadioButton radioSexButton;

    private RadioGroup radiotaaholGroup;
    private RadioButton radiotaaholButton;
    /**
     * Checked by SearchInsured when the stored gender or marital label matches one of these
     * buttons exactly.
     */
    RadioButton radioMale,radioFemale;
    RadioButton radio_motahel,radio_mojarad;
    private RadioGroup radiosarbaziGroup;
    /**
     * SearchInsured checks the anjam_* and moafiat_* buttons from the stored service text.
     * radiosarbaziButton, like radioSexButton and radiotaaholButton, is assigned once in onCreate
     * from the initially checked id.
     */
    private RadioButton radiosarbaziButton,anjam_shode,anjam_nashode,moafiat_pezeshki,moafiat_qeyre_pezehki;
    Button tarikhtavalod;
    /**
     * Written only by the sarbazi listener: 1 while an exemption option is checked, 0 for the
     * other two options.
     */
    private int testcheck;
    private RadioButton radionesbatButton;
    /**
     * Snapshots of the EditTexts, taken by getTextfunc just before validation. sendtonext copies
     * many of them into bimeshode_ preferences.
     */
    private String family, father, code_melli, shomaresh, mahalesodur, mahaetavalod, jobb,
            elatemoafiat, mademoafiat, bandemoafiat, salemoafiat, neshanimanzel, major, numberr, emaile,
            telephonemanzel, codeposti, ialatekar, citykar, neshanikar, telephonekar, ialat, city;
    TextView Error;
    /**
     * These start as 1399/7/1. onCreate overwrites them with today's Iranian date when the
     * formatted system date is longer than 8 characters and contains '-'.
     */
    private int inYear = 1399;
    private int inMonth = 7;
    private int inDay = 1;
    /**
     * Kept as a field so the dialog's button listeners, which are attached after show(), can
     * dismiss it.
     */
    AlertDialog alertDialogs_checkBimeh;
    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context with ViewPump lets its interceptors act on every view this
        // activity inflates.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
    /**
     * SearchInsured selects the spinner position by exact match against these entries.
     */
    private String[] educations = {"بیسواد", "زیر سیکل", "سیکل", "دیپلم", "فوق دیپلم", "کارشناسی", "کارشناسی ارشد", "دکترا", "فوق دکترا"};

    /**
     * Binds views, wires the listeners and fills the spinners. In edit mode it also starts loading
     * the stored record. The adapters must be set here before SearchInsured can select positions
     * in them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceStates) {
        super.onCreate(savedInstanceStates);
        setContentView(R.layout.activity_bimeshode);
        // G.context is global state. The IME search toast and SearchInsured's toasts use it, so it
        // must point at the current activity.
        G.context=this;
        G.setLocale(new Locale("en"),G.context);

        getSupportActionBar().hide();
        final Button button = findViewById(R.id.nextbtn);

        // When the stored relation is "خودش", this screen is skipped. The ialatp/cityp values are
        // copied into the bimeshode_ keys that later screens read, and the flow goes straight to
        // AddEstefadeKonandeganActivity.
        if(G.preferences.getString("radionesbatGroup","").equals("خودش"))
        {
            String province = G.preferences.getString("ialatp", "");
            String cityName = G.preferences.getString("cityp", "");
            SharedPreferences.Editor editor = G.preferences.edit();
            editor.putString("bimeshode_ialatp", province + "");
            editor.putString("bimeshode_cityp", cityName + "");
            editor.apply();
            startActivity(new Intent(this, AddEstefadeKonandeganActivity.class));
            overridePendingTransition(R.anim.fadein, R.anim.fadeout);
            finish();
        }
        // yyyy-MM-dd produces 10 characters, so a normally formatted date passes the length and
        // '-' checks. arr then holds year, month and day in that order for
        // CalendarTool.setGregorianDate.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd",Locale.getDefault());
        String currentTime = format.format(new Date());
        if (currentTime.length() > 8) {
            if (currentTime.contains("-")) {
                String[] arr = currentTime.split("-");
                CalendarTool cal = new CalendarTool();
                int year=Integer.parseInt(arr[0]);
                int monteh=Integer.parseInt(arr[1]);
                int ruze=Integer.parseInt(arr[2]);
                cal.setGregorianDate(year,monteh,ruze);
                inYear=cal.getIranianYear();
                inMonth = cal.getIranianMonth();
                inDay = cal.getIranianDay();
            }
        }

        // Every later method reads the form through these fields, so each id must exist in
        // activity_bimeshode.
        nam = findViewById(R.id.nam);
        famili = findViewById(R.id.famili);
        pedar = findViewById(R.id.pedar);
        codmelli = findViewById(R.id.codmelli);
        shsh = findViewById(R.id.shshs);
        sodur = (findViewById(R.id.sodur));
        tavalod = findViewById(R.id.tavalod);
        shoghl = (findViewById(R.id.shoghl));
        elat = findViewById(R.id.elat);
        made = findViewById(R.id.made);
        band = findViewById(R.id.band);
        salm = findViewById(R.id.salm);

        ostan = findViewById(R.id.ostan);
        shahr = findViewById(R.id.shahr);
        neshani = findViewById(R.id.neshani);
        number = findViewById(R.id.number);
        email = (findViewById(R.id.email));
        telephone = (findViewById(R.id.telephone));
        codep = findViewById(R.id.codep);
        ostank = findViewById(R.id.ostank);
        shahrk = findViewById(R.id.shahrk);
        neshanik = findViewById(R.id.neshanik);
        telephonek = findViewById(R.id.telephonek);

        radioMale =findViewById(R.id.radioMale);
        radioFemale =findViewById(R.id.radioFemale);
        radio_mojarad =findViewById(R.id.radio_mojarad);
        radio_motahel =findViewById(R.id.radio_motahel);
        radioSexGroup =  findViewById(R.id.sex);
        radiotaaholGroup = findViewById(R.id.taahol);
        radiosarbaziGroup = findViewById(R.id.sarbazi);

         // Read before any listener or search runs, so these ids only reflect the layout's initial
         // check state. An id of -1 means nothing is checked, and findViewById(-1) then returns
         // null for the matching RadioButton field.
         int selectedId = radioSexGroup.getCheckedRadioButtonId();
         int id_taahol = radiotaaholGroup.getCheckedRadioButtonId();
         int id_sarbazi = radiosarbaziGroup.getCheckedRadioButtonId();

        anjam_shode=findViewById(R.id.anjam_shode);
        anjam_nashode=findViewById(R.id.anjam_nashode);
        moafiat_pezeshki=findViewById(R.id.moafiat_pezeshki);
        moafiat_qeyre_pezehki=findViewById(R.id.moafiat_qeyre_pezehki);
        // L starts hidden. The sarbazi listener shows it while either exemption option is checked
        // and hides it for the two service options.
        LinearLayout L=findViewById(R.id.L);
        L.setVisibility(View.GONE);
        radiosarbaziGroup.setOnCheckedChangeListener((radioGroup, i) -> {
            switch (i) {
                case  R.id.anjam_shode :
                case  R.id.anjam_nashode :
                    testcheck=0;
                    L.setVisibility(View.GONE);
                    break;
                case R.id.moafiat_pezeshki :
                case R.id.moafiat_qeyre_pezehki :
                    testcheck=1;
                    L.setVisibility(View.VISIBLE);
                    break;
            }
        });
        radioSexButton = findViewById(selectedId);
        radiotaaholButton = findViewById(id_taahol);
        radiosarbaziButton = findViewById(id_sarbazi);

        // The button's own text holds the birth date. It is passed to G.show_date_picker,
        // sendtonext splits its text on '/', and SearchInsured writes the normalised date back
        // into it.
        tarikhtavalod= findViewById(R.id.tarikhtavalod);
        tarikhtavalod.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                G.show_date_picker(AddBimeShodeActivity.this,tarikhtavalod);
            }
        });


        tahsilat= findViewById(R.id.tahsilat);
        ArrayAdapter educationAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, educations);
        // Because the activity is the listener, each selection, including the one the Spinner
        // reports after its first layout, stores the label under bimeshode_majorp.
        tahsilat.setAdapter(educationAdapter);
        tahsilat.setOnItemSelectedListener(this);

        province_spinner = findViewById(R.id.ostan);

        // The province list comes from the DatabaseAccess singleton. Its order fixes the IDDD
        // value stored by the listener below.
        DatabaseAccess databaseAccess = DatabaseAccess.getInstance(getApplicationContext());
        databaseAccess.open();
        provinces = databaseAccess.getProvinces();
        databaseAccess.close();

        ArrayAdapter<String> pro_adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, provinces);
        province_spinner.setAdapter(pro_adapter);
        province_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                SharedPreferences.Editor editor = G.preferences.edit();
                // IDDD is the 1-based position, so the third province in the list stores "3".
                editor.putString("IDDD", "" + (province_spinner.getSelectedItemPosition() + 1));
                editor.apply();
                String IDDD = province_spinner.getSelectedItem().toString();
                // IDDD is written first. Then get_list rebuilds city_spinner from DatabaseAccess1
                // and saves its first city as the default. The first automatic selection after
                // setAdapter also triggers this.
                get_list();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Same view as shahr. It has no adapter until get_list first runs.
        city_spinner = findViewById(R.id.shahr);
        // nextbtn and fab start the same check. Only the national code is sent, and checkBimeh's
        // reply decides whether the form is validated at all.
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ArrayList<NameValuePair> nameValuePairs = new ArrayList<>();
                nameValuePairs.add(new BasicNameValuePair("national_code", codmelli.getText().toString()));
                checkBimeh(nameValuePairs);
            }
        });
        findViewById(R.id.fab).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ArrayList<NameValuePair> nameValuePairs = new ArrayList<>();
                nameValuePairs.add(new BasicNameValuePair("national_code", codmelli.getText().toString()));
                checkBimeh(nameValuePairs);

            }
        });
        // A tap on the left search icon and the keyboard's search action both send the box's text
        // as "search" to SearchInsured.
        final SearchEditText edt_search =findViewById(R.id.edt_search);
        Drawable searchImage = getResources().getDrawable(R.drawable.search);
        // setCompoundDrawables draws nothing unless bounds are set, unlike the WithIntrinsicBounds
        // variant. These bounds fix the icon at 60 by 60 pixels.
        searchImage.setBounds(0, 0, 60, 60);
        edt_search.setCompoundDrawables(searchImage, null, null, null);
        edt_search.setDrawableClickListener(new DrawableClickListener() {
            @Override
            public void onClick(DrawablePosition target) {
                switch (target) {
                    case LEFT:
                        // Text of 6 or more characters is searched even when
                        // validationNationalCode rejects it, since a phone number may be entered;
                        // the toast is only a warning. Text of 5 or fewer characters shows the
                        // toast and sends nothing.
                        if (edt_search.getText().toString().length() > 5) {
                            if (!G.validationNationalCode(edt_search.getText().toString())) {
                                Toast.makeText(AddBimeShodeActivity.this, "کد ملی یا شماره تلفن را به درستی وارد کنید", Toast.LENGTH_SHORT).show();
                            }
                            ArrayList<NameValuePair> nameValuePairs = new ArrayList<>();
                            nameValuePairs.add(new BasicNameValuePair("search", "" + edt_search.getText().toString()));
                            SearchInsured(nameValuePairs);
                            // This break leaves the switch, so the toast below runs only for text
                            // of 5 or fewer characters.
                            break;
                        }
                        Toast.makeText(AddBimeShodeActivity.this, "کد ملی یا شماره تلفن را به درستی وارد کنید", Toast.LENGTH_SHORT).show();

                        break;
                    default:
                        break;
                }
            }
        });
        edt_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning true consumes the search action. Any other action returns false, so
                // the keyboard's default handling still applies.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // CARRY OUT THE SEARCH HERE .....
                    if (edt_search.getText().toString().length() > 5) {
                        if (!G.validationNationalCode(edt_search.getText().toString())) {
                            Toast.makeText(AddBimeShodeActivity.this, "کدملی را اشتباه وارد کرده ایید", Toast.LENGTH_SHORT).show();
                        }
                        ArrayList<NameValuePair> nameValuePairs = new ArrayList<>();
                        nameValuePairs.add(new BasicNameValuePair("search", "" + edt_search.getText().toString()));
                        SearchInsured(nameValuePairs);
                    } else {
                        Toast.makeText(G.context, "کد ملی یا شمره تلفن را به درستی وارد کنید", Toast.LENGTH_SHORT).show();
                    }
                    return true;
                }
                return false;
            }
        });
        // Edit mode: the stored zendegieditid is sent to getOfCustomer with select=insured2_id to
        // find the person's record id. That id then fills the form through SearchInsured.
        if(!G.preferences.getString("radionesbatGroup","").equals("خودش")) {
            if (G.preferences.getBoolean("zendegiedit",false)) {
                String zendegiid = G.preferences.getString("zendegieditid", "") + "";
                ArrayList<NameValuePair> nameValuePairs = new ArrayList<>();
                nameValuePairs.add(new BasicNameValuePair("id", zendegiid + ""));
                nameValuePairs.add(new BasicNameValuePair("select", "insured2_id"));
                getOfCustomer(nameValuePairs);
            }
        }
    }
    /**
     * The request runs in the background and the reply is handled on the main thread. For a JSON
     * array reply, the first object's insured2_id is stored as zendegieditinsert2_id and passed as
     * "id" to SearchInsured. Other replies show the retry toast.
     */
    private void getOfCustomer(final ArrayList<NameValuePair> params) {
        new AsyncTask<Object, Object, String>() {

            @Override
            protected String doInBackground(Object... p) {
                return Webservice.readUrl(G.server + "getOfCustomer", params);
            }
            @Override
            protected void onPostExecute(String response) {
                Log.e("response", response);
                // A length above 2 rules out an empty array such as "[]". That case gets the same
                // retry toast as a non-array reply.
                if (response.length() > 2) {
                    if (response.startsWith("[")) {

                        try {
                            JSONArray jsonArray = new JSONArray(response);
                            JSONObject c = jsonArray.getJSONObject(0);
                            String id = c.getString("insured2_id");
                            G.preferences.edit().putString("zendegieditinsert2_id",""+id).apply();
                            ArrayList<NameValuePair> nameValuePairs = new ArrayList<>();
                            nameValuePairs.add(new BasicNameValuePair("id", "" + id ));
                            SearchInsured(nameValuePairs);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    } else  {
                        Toast.makeText(AddBimeShodeActivity.this,"مشکل در دریافت اطلاعات بعدا تلاش کنید.",Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(AddBimeShodeActivity.this,"مشکل در دریافت اطلاعات بعدا تلاش کنید.",Toast.LENGTH_LONG).show();
                }
            }
        }.execute();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Stores the visible label, not the position, because getData sends this text as
        // level_education.
        String TAHSILAT = tahsilat.getSelectedItem().toString();
        SharedPreferences.Editor editor = G.preferences.edit();
        editor.putString("bimeshode_majorp", TAHSILAT);
        editor.apply();
    }

    /**
     * Swaps in a new adapter holding the DatabaseAccess1 city list. It stores the first entry as
     * bimeshode_cityp, so a city is saved even if the user never touches the city spinner.
     */
    private void get_list() {
        DatabaseAccess1 databaseAccess = DatabaseAccess1.getInstance(getApplicationContext());
        databaseAccess.open();
        cities = databaseAccess.getCities();
        databaseAccess.close();

        ArrayAdapter<String> city_adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, cities);
        city_spinner.setAdapter(city_adapter);
        String firstCity = city_spinner.getSelectedItem().toString();
        SharedPreferences.Editor editor = G.preferences.edit();
        editor.putString("bimeshode_cityp", firstCity);
        editor.apply();

    }


    /**
     * Returns the text of the checked RadioButton, or "" when nothing is checked (id -1). The
     * indexOfChild and getChildAt lookup needs the checked button to be a direct child of the
     * group. The stored value is therefore the visible label, not an id.
     */
    public String getValueFromRadioGroup(RadioGroup radioGroup1) {
        String value = "";
        if (radioGroup1.getCheckedRadioButtonId() != -1) {
            int id= radioGroup1.getCheckedRadioButtonId();
            View radioButton = radioGroup1.findViewById(id);
            int radioId = radioGroup1.indexOfChild(radioButton);
            RadioButton btn = (RadioButton) radioGroup1.getChildAt(radioId);
            value = value + (String) btn.getText();
        }
        return value;
    }

    /**
     * Copies every text field into the snapshot strings, then validates. It is reached from
     * checkBimeh's "0" reply and from the dialog's continue button.
     */
    private void getTextfunc() {


        name = nam.getText().toString();
        family = famili.getText().toString();
        father = pedar.getText().toString();
        code_melli = codmelli.getText().toString();
        shomaresh = shsh.getText().toString();
        mahalesodur = sodur.getText().toString();
        mahaetavalod = tavalod.getText().toString();
        jobb =  shoghl.getText().toString();
        elatemoafiat = elat.getText().toString();
        mademoafiat = made.getText().toString();
        bandemoafiat = band.getText().toString();
        salemoafiat = salm.getText().toString();
        neshanimanzel =  neshani.getText().toString();
        numberr = number.getText().toString();
        emaile = email.getText().toString();
        telephonemanzel = telephone.getText().toString();
        codeposti = codep.getText().toString();
        ialatekar = ostank.getText().toString();
        citykar = shahrk.getText().toString();
        neshanikar = neshanik.getText().toString();
        telephonekar =  telephonek.getText().toString();

        checkfill();
    }

    /**
     * Evaluates every rule before deciding, so each failing field shows its own error at once. A
     * 10-character mobile number fails the length rule and 11 passes. Only when no rule fails does
     * sendtonext run; otherwise one general toast is shown.
     */
    private void checkfill() {
        boolean cancel = false;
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
        if (code_melli.length() == 0 || code_melli.length() <  10) {
            codmelli.setError("کد ملی را به  درستی وارد کنید.");
            cancel = true;
        }

        if (jobb.length() == 0 ) {
            shoghl.setError("شغل وارد نشده است.");
            cancel = true;
        }
        // A job containing "آزاد" or "_" anywhere is rejected, not only an exact match.
        if (jobb.contains("آزاد") ) {
            shoghl.setError("شغل آزاد معنی ندارد.");
            cancel = true;
        }
        if (jobb.contains("_") ) {
            shoghl.setError("شغل را درست وارد کنید معنی ندارد.");
            cancel = true;
        }

        if (neshanimanzel.length() == 0) {
            neshani.setError("نشانی وارد نشده است.");
            cancel = true;
        }
        // Reads the EditText again rather than code_melli. Both hold the same text because
        // getTextfunc copied it just before.
        if (!G.validationNationalCode(codmelli.getText().toString()) ) {
            codmelli.setError("کد ملی را به  درستی وارد کنید.");
            cancel = true;
        }

        if (numberr.length() == 0 || numberr.length() < 11) {
            number.setError("شماره همراه به درستی وارد نشده است.");
            cancel = true;
        }


        if (!cancel) {
            sendtonext();
        } else {
            Toast.makeText(AddBimeShodeActivity.this, "فیلدی را پر نکرده ایید.", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Writes the validated snapshot to bimeshode_ keys, then calls getData, which reads the same
     * keys back. apply() updates the in-memory preferences immediately, so getData sees the new
     * values even though the disk write is asynchronous.
     */
    private void sendtonext() {
        // These locals read the groups as they are now, not the RadioButton fields set at
        // creation.
        String sex = getValueFromRadioGroup(radioSexGroup);
        String taahol = getValueFromRadioGroup(radiotaaholGroup);
        String sarbazi = getValueFromRadioGroup(radiosarbaziGroup);
        SharedPreferences.Editor editor = G.preferences.edit();
        editor.putString("bimeshode_namep", name);
        editor.putString("bimeshode_familyp", family);
        editor.putString("bimeshode_fatherp", father);
        editor.putString("bimeshode_code_mellip", code_melli);
        editor.putString("bimeshode_shomaresh", shomaresh);
        editor.putString("bimeshode_mahaetavalodp", mahaetavalod);
        editor.putString("bimeshode_mahalesodurp", mahalesodur);
        String birthDate = tarikhtavalod.getText().toString();
        // The date is stored only when the button text contains '/'. The text is taken as
        // year/month/day, so a/b/c stores yearp a, monthp b and dayp c. Without '/', the three
        // keys keep whatever an earlier run saved.
        if (birthDate.contains("/")) {
            String[] arr = birthDate.split("/");

            editor.putString("bimeshode_dayp",""+arr[2]);
            editor.putString("bimeshode_monthp", ""+arr[1]);
            editor.putString("bimeshode_yearp", ""+arr[0]);
        }
        // Province and city come from the spinners, not from the free-text fields. City falls back
        // to "" when city_spinner has no selection.
        editor.putString("bimeshode_ialatp", "" + province_spinner.getSelectedItem());
        editor.putString("bimeshode_cityp", city_spinner.getSelectedItem() == null ? "" : "" + city_spinner.getSelectedItem());
        // Reads the job from the EditText again instead of using jobb; the two are equal here.
        editor.putString("bimeshode_job", shoghl.getText().toString());

        editor.putString("bimeshode_elatemoafiatp", elatemoafiat);
        editor.putString("bimeshode_mademoafiatp", mademoafiat);
        editor.putString("bimeshode_bandemoafiatp", bandemoafiat);
        editor.putString("bimeshode_salemoafiatp", salemoafiat);
        editor.putString("bimeshode_neshanimanzelp", neshanimanzel);

        editor.putString("bimeshode_numberrp", numberr);
        editor.putString("bimeshode_emailep", emaile);
        editor.putString("bimeshode_telephonemanzelp", telephonemanzel);
        editor.putString("bimeshode_codepostip", codeposti);

        editor.putString("bimeshode_neshanikarp", neshanikar);

        // The checked labels from getValueFromRadioGroup, or "" for a group with nothing checked.
        editor.putString("bimeshode_radioSexGroup", sex);
        editor.putString("bimeshode_radiotaaholGroup", taahol);
        editor.putString("bimeshode_radiosarbaziGroup", sarbazi);
        Log.e("joooooob", "chatch bime   " + shoghl.getText().toString());

        editor.apply();

        getData();
    }


    /**
     * Fetches a record from searchinsured and copies the first object of the JSON array into the
     * form. The search box calls it with a "search" parameter and getOfCustomer with an "id"
     * parameter. Every key is read before any view is set, so one missing key throws a
     * JSONException and leaves the whole form unchanged.
     */
    private void SearchInsured(final ArrayList<NameValuePair> params) {
        new AsyncTask<Object, Object, String>() {

            @Override
            protected String doInBackground(Object... p) {
                return Webservice.readUrl(G.server + "searchinsured", params);
            }
            @Override
            protected void onPostExecute(String response) {
                Log.e("response", response);
                // A reply of 2 or fewer characters is dropped without any message.
                if (response.length() > 2) {
                    if (response.startsWith("[")) {

                        try {
                            JSONArray jsonArray = new JSONArray(response);
                            JSONObject c = jsonArray.getJSONObject(0);
                            String id = c.getString("id");
                            String first_name = c.getString("first_name");
                            String last_name = c.getString("last_name");
                            String father_name = c.getString("father_name");
                            String national_code = c.getString("national_code");
                            String certificate_code = c.getString("certificate_code");
                            String issue_place = c.getString("issue_place");
                            String birth_place = c.getString("birth_place");

                            String birth_date = c.getString("birth_date");
                            String gender = c.getString("gender");
                            String marital_status = c.getString("marital_status");
                            String education_level = c.getString("education_level");
                            String military_service_situation = c.getString("military_service_situation");
                            String exemption_cause = c.getString("exemption_cause");
                            String exemption_clause = c.getString("exemption_clause");
                            String exemption_year = c.getString("exemption_year");

                            String province = c.getString("province");
                            String str_city = c.getString("city");
                            String address = c.getString("address");
                            String mobile = c.getString("mobile");
                            String email = c.getString("email");
                            String phone = c.getString("phone");
                            String postal_code = c.getString("postal_code");
                            String job = c.getString("job");
                            String work_phone = c.getString("work_phone");
                            String work_province = c.getString("work_province");
                            String work_city = c.getString("work_city");
                            String work_address = c.getString("work_address");

                            nam.setText(first_name);
                            famili.setText(last_name);
                            pedar.setText(father_name);
                            codmelli.setText(national_code);
                            shsh.setText(certificate_code);
                            sodur.setText(issue_place);
                            tavalod.setText(birth_place);


                            // The text is set first and then normalised. A day/month/year text,
                            // recognised by four characters in arr[2], is reordered to
                            // year/month/day. parseInt drops leading zeros, so a month of "05" is
                            // written back as "5".
                            tarikhtavalod.setText(birth_date);
                            String birthDate = tarikhtavalod.getText().toString();
                            if (birthDate.contains("/")) {
                                String[] arr = birthDate.split("/");

                                int year = Integer.parseInt(arr[0]);
                                int month = Integer.parseInt(arr[1]);
                                int day = Integer.parseInt(arr[2]);
                                // the date may come as day/month/year
                                if (arr[2].length() == 4) {
                                    year = Integer.parseInt(arr[2]);
                                    month = Integer.parseInt(arr[1]);
                                    day = Integer.parseInt(arr[0]);
                                }
                                tarikhtavalod.setText(year + "/" + month + "/" + day);
                            }

                            shoghl.setText(job);
                            neshani.setText(address);
                            number.setText(mobile);

                            telephone.setText(phone);

                            // Gender and marital status must equal the stored labels exactly. Any
                            // other value leaves those groups as they were.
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

                            // Order matters: "نشده" contains "شده", so it must be tested first or
                            // anjam_nashode could never be chosen. Medical exemption is picked
                            // only without "غیر". Checking either exemption button also fires the
                            // sarbazi listener, which shows L.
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
                                if (educations[i].equals(education_level)) {
                                    tahsilat.setSelection(i);
                                }
                            }
                            // Matches by contains with no break, so the last province containing
                            // the stored name wins. setSelection then fires the province listener,
                            // which stores IDDD and rebuilds the cities through get_list.
                            for (int i=0;i<provinces.size();i++) {
                                if (provinces.get(i).contains(province)) {
                                    province_spinner.setSelection(i);
                                }
                            }

                            // the city list is reloaded after the province changes, so select the city a bit later
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // cities is null until get_list has run once. As with
                                    // provinces, matching is by contains with no break, so the
                                    // last matching city is selected.
                                    if (cities != null) {
                                        for (int i = 0; i < cities.size(); i++) {
                                            if (cities.get(i).contains(str_city)) {
                                               city_spinner.setSelection(i);
                                            }
                                        }
                                    }
                                }
                            }, 250);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    } else  {
                        // A non-array reply equal to "user not found" gets the not-found toast.
                        // Any other non-array reply is reported as a server problem.
                        if(response.equals("user not found")){
                            Toast.makeText(G.context, "کاربری با این مشخصات یافت نشد !", Toast.LENGTH_SHORT).show();
                        }else{
                            Toast.makeText(G.context, "مشکل در سرور دقایقی بعد تلاش کنید.", Toast.LENGTH_LONG).show();
                        }


                    }
                }
            }
        }.execute();
    }




    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }



    /**
     * Builds the add_marhalei request only from the bimeshode_ preferences written in sendtonext,
     * so it sends what was saved, not what the views show now.
     */
    void getData(){

        final ArrayList<NameValuePair> nameValuePairs = new ArrayList<>();
        nameValuePairs.add(new BasicNameValuePair("first_name", G.preferences.getString("bimeshode_namep", "")));
        nameValuePairs.add(new BasicNameValuePair("last_name", G.preferences.getString("bimeshode_familyp", "")));
        nameValuePairs.add(new BasicNameValuePair("father_name", G.preferences.getString("bimeshode_fatherp", "")));
        nameValuePairs.add(new BasicNameValuePair("national_code", G.preferences.getString("bimeshode_code_mellip", "")));
        nameValuePairs.add(new BasicNameValuePair("certificate_id", G.preferences.getString("bimeshode_shomaresh", "")));
        nameValuePairs.add(new BasicNameValuePair("place_Issuance", G.preferences.getString("bimeshode_mahalesodurp", "")));
        nameValuePairs.add(new BasicNameValuePair("place_birth", G.preferences.getString("bimeshode_mahaetavalodp", "")));
        // Rebuilt as year/month/day from three keys. When none was ever saved, the value is "//".
        nameValuePairs.add(new BasicNameValuePair("date_birth", G.preferences.getString("bimeshode_yearp", "")+"/"
                +G.preferences.getString("bimeshode_monthp", "")+"/"
                +G.preferences.getString("bimeshode_dayp", "")));
        nameValuePairs.add(new BasicNameValuePair("level_education", G.preferences.getString("bimeshode_majorp", "")));
        String  sex=G.preferences.getString("bimeshode_radioSexGroup", "");
        nameValuePairs.add(new BasicNameValuePair("sex",sex));
        String marital_status=G.preferences.getString("bimeshode_radiotaaholGroup", "");
        nameValuePairs.add(new BasicNameValuePair("marital_status", marital_status));
        nameValuePairs.add(new BasicNameValuePair("military_service_status", G.preferences.getString("bimeshode_radiosarbaziGroup", "")));
        nameValuePairs.add(new BasicNameValuePair("job_title", G.preferences.getString("bimeshode_job", "")));
        nameValuePairs.add(new BasicNameValuePair("address", G.preferences.getString("bimeshode_neshanimanzelp", "")));
        // phone carries the mobile number from the number field, and call_number carries the home
        // phone from the telephone field.
        nameValuePairs.add(new BasicNameValuePair("phone", G.preferences.getString("bimeshode_numberrp", "")));
        nameValuePairs.add(new BasicNameValuePair("email", G.preferences.getString("bimeshode_emailep", "")));
        nameValuePairs.add(new BasicNameValuePair("call_number", G.preferences.getString("bimeshode_telephonemanzelp", "")));
        nameValuePairs.add(new BasicNameValuePair("postal_code", G.preferences.getString("bimeshode_codepostip", "")));

        nameValuePairs.add(new BasicNameValuePair("email", G.preferences.getString("bimeshode_emailep", "")));
        // province and city are the spinner values saved by sendtonext. The city may be get_list's
        // first-city default.
        nameValuePairs.add(new BasicNameValuePair("province", G.preferences.getString("bimeshode_ialatp", "")));
        nameValuePairs.add(new BasicNameValuePair("city", G.preferences.getString("bimeshode_cityp", "")));
        Log.e("joooooob", "ersal bime   " + G.preferences.getString("bimeshode_job", ""));

        ersaldata(nameValuePairs);
    }


    /**
     * Shows a non-cancelable progress dialog while posting and dismisses it before the reply is
     * checked. Any reply containing "ok" opens AddEstefadeKonandeganActivity without finishing
     * this one. Other non-empty replies show a toast, and an empty reply shows nothing.
     */
    void ersaldata(final ArrayList<NameValuePair> params){
        final SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#ED1651"));
        pDialog.setTitleText("در حال ارسال اطلاعات ");
        pDialog.setCancelable(false);
        pDialog.show();
        new AsyncTask<Object, Object, String>() {

            @Override
            protected String doInBackground(Object... p) {
                return Webservice.readUrl(G.server+"add_marhalei", params);
            }
            @Override
            protected void onPostExecute(String response) {

                Log.e("ddkdsdskdlsdkls",""+response);
                pDialog.dismiss();
                if (response.length() >=1) {
                    if (response.contains("ok")) {
                        Intent intent = new Intent(AddBimeShodeActivity.this, AddEstefadeKonandeganActivity.class);
                        startActivity(intent);
                    } else {
                        Toast.makeText(AddBimeShodeActivity.this, "مشکل در ارسال", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }.execute();
    }

    /**
     * Sends only the national code. The reply must be exactly "1" or "0": "1" asks the user
     * through DialogcheckBimeh, "0" goes to getTextfunc, any other non-empty text does nothing,
     * and an empty reply shows a send-error toast.
     */
    void checkBimeh(final ArrayList<NameValuePair> params){
        final SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#ED1651"));
        pDialog.setTitleText("در حال ارسال اطلاعات ....");
        pDialog.setCancelable(false);
        pDialog.show();
        new AsyncTask<Object, Object, String>() {

            @Override
            protected String doInBackground(Object... p) {
                return Webservice.readUrl(G.server+"checkBimeh", params);
            }
            @Override
            protected void onPostExecute(String response) {
                // Dismissed before branching so it never stays behind the dialog or the validation
                // that follows.
                pDialog.dismiss();

                Log.e("responsexzxzxzzxzxsssss",response);
                  if(response.length()>0) {
                      if (response.equals("1")) {
                          DialogcheckBimeh(AddBimeShodeActivity.this);

                      } else if (response.equals("0")) {
                          getTextfunc();
                        Log.e("responxezerooo",response);
                      }
                  }else{
                      Toast.makeText(AddBimeShodeActivity.this, "مشکل در ارسال اطلاعات", Toast.LENGTH_SHORT).show();

                  }
            }
        }.execute();
    }
    /**
     * Shows a non-cancelable dialog with two exits. btn_save dismisses it and continues with
     * getTextfunc; btn_cancle opens ListCustomersActivity and finishes this screen. show() is
     * skipped when the activity is finishing, but the listeners and width are still set.
     */
    public void DialogcheckBimeh(Context mContext) {
        final View dialoglayout = LayoutInflater.from(mContext).inflate(R.layout.layou_dialog_change_account, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setView(dialoglayout);
        builder.setCancelable(false);


        alertDialogs_checkBimeh = builder.create();
        alertDialogs_checkBimeh.getWindow().setGravity(Gravity.CENTER_VERTICAL);
        WindowManager.LayoutParams layoutParams = alertDialogs_checkBimeh.getWindow().getAttributes();
        alertDialogs_checkBimeh.getWindow().setAttributes(layoutParams);
        alertDialogs_checkBimeh.getWindow().setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.rounded_linear));
        Activity activity=(Activity) mContext;

        if (!activity.isFinishing()) {
            alertDialogs_checkBimeh.show();
        }

        Button btn_finished =dialoglayout.findViewById(R.id.btn_save);
        Button btn_cancle =dialoglayout.findViewById(R.id.btn_cancle);
        btn_finished.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialogs_checkBimeh.dismiss();
                getTextfunc();

            }
        });
        btn_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialogs_checkBimeh.dismiss();
                startActivity(new Intent(AddBimeShodeActivity.this,ListCustomersActivity.class));
                finish();
            }
        });

        // The dialog width is 90% of the display width, cast down to an int, so 1080 pixels gives
        // 972. The height wraps the content.
        Display d = activity.getWindowManager().getDefaultDisplay();
        Point dim = new Point();
        d.getSize(dim);
        int width = (int) (dim.x *0.9);
        alertDialogs_checkBimeh.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
    }


}
