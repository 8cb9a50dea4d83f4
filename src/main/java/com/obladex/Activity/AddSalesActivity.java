/*
 * Collects a customer's personal and vehicle details for a sale and posts them to the server,
 * either as a new sale built from quote values saved under "WW" preference keys or as an edit of
 * the sale whose id is saved under "saleseditid". onCreate wires the views, fills provinces from a
 * local database and reloads cities on every province change. In edit mode getOfSales fetches the
 * sale and then chains into SearchInsured to fill the personal fields. Document photos go through
 * selectTypeImage, selImage, a UCrop step and onActivityResult, with the "imagetype" preference
 * carrying the target slot across that round trip. Both submit buttons run checkfill, then Send
 * assembles the parameters and ersaldata posts them.
 */
package com.obladex.Activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.ahmadrosid.svgloader.SvgLoader;
import com.obladex.App.CalendarTool;
import com.obladex.App.DrawableClickListener;
import com.obladex.App.G;
import com.obladex.App.SearchEditText;
import com.obladex.App.UploadTask;
import com.obladex.App.Webservice;
import com.obladex.Database.DatabaseAccess;
import com.obladex.Database.DatabaseAccess1;
import com.obladex.R;
import com.mohamadamin.persianmaterialdatetimepicker.date.DatePickerDialog;
import com.myhexaville.smartimagepicker.ImagePicker;
import com.ontbee.legacyforks.cn.pedant.SweetAlert.SweetAlertDialog;
import com.squareup.picasso.Picasso;
import com.yalantis.ucrop.UCrop;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements DatePickerDialog.OnDateSetListener so the picker opened for the birth-date button
 * reports back through onDateSet below.
 */
public class AddSalesActivity extends AppCompatActivity implements DatePickerDialog.OnDateSetListener {

    /**
     * Spinner positions are zero-based, but the value saved under "IDDD" on selection is position
     * + 1, so the first province is stored as "1".
     */
    public Spinner province_spinner;
    private Button tarikhtavalod;
    private Button previous_insurance;
    private Button car_card1, car_card2, national_card;
    private ImageView previous_insuranceimg;
    private ImageView car_card1img;
    private ImageView car_card2img;
    private ImageView national_cardimg;
    private EditText telephone;
    private EditText car_color, engine_number, vin_number, chassis_number;
    private EditText job;
    private EditText neshani;
    private EditText nam;
    /**
     * Only imagepath1 is assigned here: selImage sets it to the crop destination path, and
     * onActivityResult hands it to UploadTask.
     */
    String imagepath1, imagepath2, imagepath3;
    private EditText last_name;
    private EditText codmelli;
    private EditText number;
    private ViewGroup rootbime;
    private TextView pricebime, companybime;
    private ImageView imagebime;
    public Spinner city_spinner;
    /**
     * Kept after onCreate so SearchInsured can match a returned province name against these items
     * and pick the spinner index.
     */
    private List<String> provinces;
    /**
     * Replaced by get_list on each province change. The delayed city lookup in SearchInsured reads
     * this field when it runs, so it sees the reloaded list.
     */
    private List<String> cities;
    /**
     * Set to 2 when the birth-date button is tapped. onDateSet writes the picked date only while
     * it equals 2.
     */
    Integer checkButton = 0;

    private RadioGroup radioSexGroup;
    RadioButton radioMale, radioFemale;
    private ImagePicker imagePicker;
    private Bitmap bitmap;
    /**
     * Base file name without extension, set by getFilename. onActivityResult builds the
     * "vehicles/upload/<name>.jpg" server path from it.
     */
    String NameImage;
    private File outPutFile;
    /**
     * Fallback calendar values. onCreate replaces them with today's date from CalendarTool when
     * the formatted date passes its check.
     */
    private int inYear = 1399, inMonth = 7, inDay = 1;
    DatePickerDialog datePickerDialog;
    private boolean paymentdone = false;
    /**
     * Sent as "WWrefid" for new sales. No code in this class assigns it, so the value sent is "0".
     */
    private String RefID = "0";

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sales);

        // The content stays hidden until the edit-or-new branch at the end of onCreate runs. Both
        // branches make it visible again.
        findViewById(R.id.contetshow).setVisibility(View.GONE);

        // G.context is set to this activity before any use, because the adapters and many toasts
        // below take G.context rather than this.
        G.context = AddSalesActivity.this;
        G.activity = AddSalesActivity.this;
        G.setLocale(new Locale("en"), G.context);

        ActionBar actionBar = getSupportActionBar();
        actionBar.hide();

        rootbime = findViewById(R.id.rootbime);
        pricebime = findViewById(R.id.pricebime);
        companybime = findViewById(R.id.companybime);
        imagebime = findViewById(R.id.imagebime);

        nam = findViewById(R.id.nam);
        last_name = findViewById(R.id.last_name);
        codmelli = findViewById(R.id.codmelli);
        radioSexGroup = findViewById(R.id.sex);
        radioMale = findViewById(R.id.radioMale);
        radioFemale = findViewById(R.id.radioFemale);
        neshani = findViewById(R.id.neshani);
        number = findViewById(R.id.number);

        telephone = findViewById(R.id.telephone);
        car_color = findViewById(R.id.car_color);
        chassis_number = findViewById(R.id.chassis_number);
        engine_number = findViewById(R.id.engine_number);
        vin_number = findViewById(R.id.vin_number);
        job = findViewById(R.id.job);

        previous_insurance = findViewById(R.id.previous_insurance);
        car_card1 = findViewById(R.id.car_card1);
        car_card2 = findViewById(R.id.car_card2);
        national_card = findViewById(R.id.national_card);

        previous_insuranceimg = findViewById(R.id.previous_insuranceimg);
        car_card1img = findViewById(R.id.car_card1img);
        car_card2img = findViewById(R.id.car_card2img);
        national_cardimg = findViewById(R.id.national_cardimg);

        // Each of the four document buttons passes its slot code (1 previous insurance, 2 and 3
        // the car cards, 4 national card). onActivityResult reads the code back to choose the
        // image view and preference key.
        previous_insurance.setOnClickListener(v -> selectTypeImage(1));

        tarikhtavalod = findViewById(R.id.tarikhtavalod);

        tarikhtavalod.setOnClickListener(v -> {
            // Marks the pending date pick as the birth date, so onDateSet knows which button to
            // write to.
            checkButton = 2;
            G.show_date_picker(AddSalesActivity.this, tarikhtavalod);
        });

        car_card1.setOnClickListener(v -> selectTypeImage(2));

        car_card2.setOnClickListener(v -> selectTypeImage(3));

        national_card.setOnClickListener(v -> selectTypeImage(4));

        // Convert today's Gregorian date to the Iranian calendar
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        // The date is formatted with the default locale and then parsed with Integer.parseInt. The
        // length and "-" check guards the split: a value like "2000-01-15" has length 10 and
        // splits into 2000, 1 and 15.
        String formattedDate = df.format(new Date());
        if (formattedDate.length() > 8 && formattedDate.contains("-")) {
            String[] dateParts = formattedDate.split("-");
            CalendarTool calendarTool = new CalendarTool();
            // The three parts go to CalendarTool as a Gregorian date. The Iranian getters then
            // replace the fallback inYear, inMonth and inDay.
            calendarTool.setGregorianDate(Integer.parseInt(dateParts[0]), Integer.parseInt(dateParts[1]), Integer.parseInt(dateParts[2]));
            inYear = calendarTool.getIranianYear();
            inMonth = (calendarTool.getIranianMonth());
            inDay = (calendarTool.getIranianDay());
        }

        // The next button and the floating button both go through the same validation, so neither
        // one can submit without it.
        findViewById(R.id.nextbtn).setOnClickListener(view -> checkfill());

        findViewById(R.id.fab).setOnClickListener(view -> checkfill());

        // Keeps the soft keyboard closed when the screen opens, even though the form starts with
        // text fields.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        province_spinner = findViewById(R.id.ostan);

        // The database is opened, read and closed before the adapter is built. The returned list
        // stays in the provinces field for later matching.
        DatabaseAccess databaseAccess = DatabaseAccess.getInstance(G.context);
        databaseAccess.open();

        provinces = databaseAccess.getProvinces();
        databaseAccess.close();

        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(G.context, android.R.layout.simple_spinner_dropdown_item, provinces);

        province_spinner.setAdapter(arrayAdapter);

        // Android also calls onItemSelected for the initial selection at position 0. That first
        // call loads the city list through get_list without any user action.
        province_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                SharedPreferences.Editor editor = G.preferences.edit();
                // Saves the one-based province id (for example, position 2 is stored as "3") and
                // the province name under "ialatp", then rebuilds the city spinner.
                editor.putString("IDDD", "" + (province_spinner.getSelectedItemPosition() + 1));
                editor.apply();
                editor.putString("ialatp", "" + province_spinner.getSelectedItem().toString());
                editor.apply();

                get_list();

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        city_spinner = findViewById(R.id.shahr);

        SearchEditText edt_search = findViewById(R.id.edt_search);
        Drawable searchIcon = getResources().getDrawable(R.drawable.search);
        // setCompoundDrawables uses the drawable's own bounds, so the icon needs explicit 60x60
        // bounds here or it would not be drawn at a usable size.
        searchIcon.setBounds(0, 0, 60, 60);
        edt_search.setCompoundDrawables(searchIcon, null, null, null);

        edt_search.setDrawableClickListener(new DrawableClickListener() {
            @Override
            public void onClick(DrawablePosition target) {
                switch (target) {
                    case LEFT:
                        // A tap on the left icon searches only when the text has at least 6
                        // characters. Shorter input gets a toast, and no request is made.
                        if (edt_search.getText().toString().length() > 5) {
                            ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
                            params.add(new BasicNameValuePair("search", "" + edt_search.getText().toString()));
                            SearchInsured(params);
                        } else {
                            Toast.makeText(AddSalesActivity.this, "کد ملی یا شمره تلفن را به درستی وارد کنید", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    default:
                        break;
                }
            }

        });

        edt_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // The keyboard search action applies the same 6-character rule. It returns true
                // only for that action, so other editor actions keep their default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (edt_search.getText().toString().length() > 5) {
                        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
                        params.add(new BasicNameValuePair("search", "" + edt_search.getText().toString()));
                        SearchInsured(params);
                    } else {
                        Toast.makeText(G.context, "کد ملی یا شمره تلفن را به درستی وارد کنید", Toast.LENGTH_SHORT).show();
                    }
                    handled = true;
                }
                return handled;
            }
        });

        // The "salesedit" flag picks the mode. Edit mode hides the quote card and loads the stored
        // sale by "saleseditid". New mode shows the quote saved under the "WW" keys.
        if (G.preferences.getBoolean("salesedit", false)) {

            findViewById(R.id.contetshow).setVisibility(View.VISIBLE);
            rootbime.setVisibility(View.GONE);

            String salesEditId = "" + G.preferences.getString("saleseditid", "");
            ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("id", "" + salesEditId));
            // The form appears empty at first and is filled once getOfSales, and then
            // SearchInsured, get their responses.
            getOfSales(params);

        } else {
            rootbime.setVisibility(View.VISIBLE);

            // The price and company are shown exactly as stored. Send strips the price text before
            // posting it.
            pricebime.setText(G.preferences.getString("WWpricebime", ""));

            companybime.setText(G.preferences.getString("WWcompanybime", ""));
            String urlimagebime = G.preferences.getString("WWimagebime", "");

            // An image URL must be longer than 10 characters, or the image view is hidden. URLs
            // ending in ".svg" go through SvgLoader. All others go through Picasso, resized to
            // 250x250.
            if (urlimagebime.length() > 10) {
                if (urlimagebime.endsWith(".svg"))
                    SvgLoader.pluck()
                            .with(this)
                            .setPlaceHolder(R.mipmap.ic_launcher, R.mipmap.ic_launcher)
                            .load(urlimagebime, imagebime);
                else {
                    Picasso.get().load(urlimagebime).resize(250, 250).placeholder(R.drawable.circleselect).error(R.drawable.circleselect).into(imagebime);
                }
            } else {
                imagebime.setVisibility(View.GONE);
            }

            findViewById(R.id.contetshow).setVisibility(View.VISIBLE);

        }

    }

    /**
     * Returns the text of the checked radio button, or an empty string when nothing is checked (id
     * -1). The button is looked up by id, then fetched again by its child index, and its text is
     * what Send posts as "sex".
     */
    public String getValueFromRadioGroup(RadioGroup radioGroup) {
        int id = radioGroup.getCheckedRadioButtonId();
        String checkedRadioButtonText = "";

        if (id != -1) {
            RadioButton radioButton = (RadioButton) radioGroup.findViewById(id);
            int radioId = radioGroup.indexOfChild(radioButton);
            RadioButton btn = (RadioButton) radioGroup.getChildAt(radioId);

            checkedRadioButtonText = checkedRadioButtonText + btn.getText();
        }

        return checkedRadioButtonText;

    }

    /**
     * Fetches one sale by "id" from the "getOfSales" endpoint. Webservice.readUrl runs in
     * doInBackground, and onPostExecute handles the result on the UI thread. The response must be
     * longer than 2 characters and start with "["; only its first element is used. Any other
     * response gets the same error toast.
     */
    private void getOfSales(ArrayList<NameValuePair> params) {
        Toast.makeText(AddSalesActivity.this, "لطفا صبر کنید...", Toast.LENGTH_SHORT).show();

        new AsyncTask<Object, Object, String>() {
            @Override
            protected String doInBackground(Object... voids) {

                String address = G.server + "getOfSales";
                return Webservice.readUrl(address, params);
            }

            @Override
            protected void onPostExecute(final String s) {
                Log.e("response", s);
                if (s.length() > 2) {

                    if (s.startsWith("[")) {
                        JSONArray jsonArr = null;
                        try {
                            jsonArr = new JSONArray(s);

                            JSONObject jsonResponse = jsonArr.getJSONObject(0);
                            String insured_id = jsonResponse.getString("insured_id");

                            String car_color = jsonResponse.getString("car_color");

                            // For a JSON null, Android's org.json getString gives the text "null".
                            // The replace turns that into an empty field instead of showing the
                            // word.
                            String engine_number = ("" + jsonResponse.getString("engine_number")).replace("null", "");
                            String vin_number = ("" + jsonResponse.getString("vin_number")).replace("null", "");
                            String chassis_number = ("" + jsonResponse.getString("chassis_number")).replace("null", "");
                            String sex = jsonResponse.getString("sex");
                            String previous_insurance = jsonResponse.getString("previous_insurance");
                            String car_card1 = jsonResponse.getString("car_card1");
                            String car_card2 = jsonResponse.getString("car_card2");
                            String national_card = jsonResponse.getString("national_card");

                            AddSalesActivity.this.car_color.setText(car_color);
                            AddSalesActivity.this.engine_number.setText(engine_number);
                            AddSalesActivity.this.vin_number.setText(vin_number);
                            AddSalesActivity.this.chassis_number.setText(chassis_number);

                            // A stored image path counts only if it is longer than 10 characters
                            // and contains "vehicles". Valid paths are shown from G.preserver and
                            // saved under the same key Send reads, so unchanged images are posted
                            // again on submit.
                            if (previous_insurance.length() > 10 && previous_insurance.contains("vehicles")) {
                                previous_insuranceimg.setVisibility(View.VISIBLE);
                                Picasso.get().load(G.preserver + previous_insurance).error(R.drawable.noimage).placeholder(R.drawable.noimage).into(previous_insuranceimg);
                                G.preferences.edit().putString("previous_insuranceimg", "" + previous_insurance).apply();
                            }

                            if (car_card1.length() > 10 && car_card1.contains("vehicles")) {
                                car_card1img.setVisibility(View.VISIBLE);
                                Picasso.get().load(G.preserver + car_card1).error(R.drawable.noimage).placeholder(R.drawable.noimage).into(car_card1img);
                                G.preferences.edit().putString("car_card1img", "" + car_card1).apply();
                            }

                            if (car_card2.length() > 10 && car_card2.contains("vehicles")) {
                                car_card2img.setVisibility(View.VISIBLE);
                                Picasso.get().load(G.preserver + car_card2).error(R.drawable.noimage).placeholder(R.drawable.noimage).into(car_card2img);
                                G.preferences.edit().putString("car_card2img", "" + car_card2).apply();
                            }

                            if (national_card.length() > 10 && national_card.contains("vehicles")) {
                                national_cardimg.setVisibility(View.VISIBLE);
                                Picasso.get().load(G.preserver + national_card).error(R.drawable.noimage).placeholder(R.drawable.noimage).into(national_cardimg);
                                G.preferences.edit().putString("national_cardimg", "" + national_card).apply();
                            }

                            // Only a value containing the fixed word checks the male button. Any
                            // other value, including an empty one, checks the female button.
                            if (sex.contains("مرد")) {
                                radioMale.setChecked(true);
                            } else {
                                radioFemale.setChecked(true);
                            }

                            // The insured id is saved for Send's "saleseditinsert_id" parameter
                            // and is also used to look up the person, which fills the personal
                            // fields, province and city.
                            G.preferences.edit().putString("saleseditinsert_id", "" + insured_id).apply();
                            ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
                            params.add(new BasicNameValuePair("id", "" + insured_id));
                            SearchInsured(params);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    } else {
                        Toast.makeText(AddSalesActivity.this, "مشکل در دریافت اطلاعات بعدا تلاش کنید.", Toast.LENGTH_LONG).show();
                    }

                } else {
                    Toast.makeText(AddSalesActivity.this, "مشکل در دریافت اطلاعات بعدا تلاش کنید.", Toast.LENGTH_LONG).show();
                }

            }

        }.execute();

    }

    /**
     * Runs on every province selection. It builds a new adapter and listener from
     * DatabaseAccess1.getCities() and replaces the cities field. Each city selection saves the
     * chosen name under "cityp".
     */
    private void get_list() {


        DatabaseAccess1 databaseAccess1 = DatabaseAccess1.getInstance(G.context);

        databaseAccess1.open();

        cities = databaseAccess1.getCities();
        databaseAccess1.close();

        ArrayAdapter<String> arrayAdapter1 = new ArrayAdapter<String>(G.context, android.R.layout.simple_spinner_dropdown_item, cities);
        city_spinner.setAdapter(arrayAdapter1);

        city_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                SharedPreferences.Editor editor = G.preferences.edit();
                editor.putString("cityp", "" + city_spinner.getSelectedItem().toString());
                editor.apply();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    /**
     * Looks up a person through the "searchinsured" endpoint. The search box sends a "search"
     * parameter, and getOfSales sends an "id". Every key read below must exist, because getString
     * throws JSONException on a missing key, which skips the whole fill. Only some of the values
     * read are put into the form.
     */
    private void SearchInsured(ArrayList<NameValuePair> params) {
        Toast.makeText(G.context, "لطفا صبر کنید...", Toast.LENGTH_SHORT).show();

        new AsyncTask<Object, Object, String>() {
            @Override
            protected String doInBackground(Object... voids) {

                String address = G.server + "searchinsured";
                return Webservice.readUrl(address, params);
            }

            @Override
            protected void onPostExecute(final String s) {
                Log.e("response", s);
                if (s.length() > 2) {

                    if (s.startsWith("[")) {
                        JSONArray jsonArr = null;
                        try {
                            jsonArr = new JSONArray(s);

                            JSONObject jsonResponse = jsonArr.getJSONObject(0);
                            String first_name = jsonResponse.getString("first_name");
                            String last_name = jsonResponse.getString("last_name");
                            String father_name = jsonResponse.getString("father_name");
                            String national_code = jsonResponse.getString("national_code");
                            String certificate_code = jsonResponse.getString("certificate_code");
                            String issue_place = jsonResponse.getString("issue_place");
                            String birth_place = jsonResponse.getString("birth_place");
                            String birth_date = jsonResponse.getString("birth_date");
                            String gender = jsonResponse.getString("gender");
                            String marital_status = jsonResponse.getString("marital_status");
                            String education_level = jsonResponse.getString("education_level");
                            String military_service_situation = jsonResponse.getString("military_service_situation");
                            String exemption_cause = jsonResponse.getString("exemption_cause");
                            String exemption_clause = jsonResponse.getString("exemption_clause");
                            String exemption_year = jsonResponse.getString("exemption_year");
                            String province = jsonResponse.getString("province");
                            String city = jsonResponse.getString("city");
                            String address = jsonResponse.getString("address");
                            String mobile = jsonResponse.getString("mobile");
                            String email = jsonResponse.getString("email");
                            String phone = jsonResponse.getString("phone");
                            String postal_code = jsonResponse.getString("postal_code");
                            String job = jsonResponse.getString("job");
                            String work_phone = jsonResponse.getString("work_phone");
                            String work_province = jsonResponse.getString("work_province");
                            String work_city = jsonResponse.getString("work_city");
                            String work_address = jsonResponse.getString("work_address");
                            Toast.makeText(G.context, "کاربر یافت شد.", Toast.LENGTH_SHORT).show();

                            nam.setText(first_name);
                            AddSalesActivity.this.last_name.setText(last_name);
                            codmelli.setText(national_code);

                            tarikhtavalod.setText(birth_date);

                            if (gender.contains("مرد")) {
                                radioMale.setChecked(true);
                            } else {
                                radioFemale.setChecked(true);
                            }

                            neshani.setText(address);
                            number.setText(mobile);
                            telephone.setText(phone);
                            AddSalesActivity.this.job.setText(job);


                            // Matching is by substring, and the loop does not stop at the first
                            // hit, so the last province whose name contains the returned value is
                            // selected.
                            for (int i = 0; i < provinces.size(); i++) {
                                String provinceitem = provinces.get(i);

                                if (provinceitem.contains(province)) {
                                    province_spinner.setSelection(i);
                                }
                            }

                            // The city list is reloaded after the province changes, so select the city a bit later
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {

                                    // Substring match again, with the last match winning. It reads
                                    // the cities field at run time, so the result depends on
                                    // get_list having reloaded it within the 250 ms.
                                    for (int i = 0; i < cities.size(); i++) {
                                        String citiesitem = cities.get(i);

                                        if (citiesitem.contains(city)) {
                                            city_spinner.setSelection(i);
                                        }
                                    }

                                }
                            }, 250);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    } else if (s.equals("user not found")) {
                        Toast.makeText(G.context, "کاربری با این مشخصات یافت نشد !", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(G.context, "مشکل در سرور دقایقی بعد تلاش کنید.", Toast.LENGTH_LONG).show();
                    }

                } else {
                    Toast.makeText(G.context, "کاربری با این مشخصات یافت نشد !", Toast.LENGTH_SHORT).show();
                }


            }

        }.execute();

    }


    /**
     * Saves the slot code first, because the picker and crop run as separate activities and
     * onActivityResult reads the slot back from preferences. The picker opens on Android 11+ with
     * all-files access, or when write permission is granted. Otherwise checkRunTimePermission only
     * asks for access and does not open the picker.
     */
    public void selectTypeImage(int code) {

        G.preferences.edit().putInt("imagetype", code).apply();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && Environment.isExternalStorageManager()) {
            selImage();
        } else if ((ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {
            selImage();
        } else {
            checkRunTimePermission();
        }

    }

    /**
     * On Android 11+ without all-files access, opens this package's all-files settings page.
     * Otherwise requests WRITE_EXTERNAL_STORAGE with request code 11111, but only on Android 6+,
     * since earlier versions grant it at install.
     */
    private void checkRunTimePermission() {

        Toast.makeText(AddSalesActivity.this, "لطفأ دسترسی لازم برای انتخاب تصویر را به اپلیکیشن بدهید!", Toast.LENGTH_SHORT).show();

        boolean isGoToSettingsPage = false;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {

            if (!Environment.isExternalStorageManager()) {

                Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                Uri uri = Uri.fromParts("package", getPackageName(), null);
                intent.setData(uri);
                startActivity(intent);

                isGoToSettingsPage = true;
            }
        }

        if (!isGoToSettingsPage) {

            final String[] allPermissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(allPermissions, 11111);
            }
        }

    }

    /**
     * Returns true only when an active network exists and reports itself connected. With no active
     * network the result is false.
     */
    public boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivity.getActiveNetworkInfo() != null && connectivity.getActiveNetworkInfo().isConnected();
    }

    /**
     * The ImagePicker callback receives the chosen image URI and starts UCrop into a new file from
     * getFilename. imagepath1 is set before the crop starts, so onActivityResult can upload that
     * path. Crop output is capped at 1900x1900.
     */
    public void selImage() {

        imagePicker = new ImagePicker(AddSalesActivity.this, null, uri -> {
            UCrop.Options options = new UCrop.Options();
            options.setToolbarColor(ContextCompat.getColor(getApplication(), R.color.colorPrimary));
            options.setStatusBarColor(ContextCompat.getColor(getApplication(), R.color.colorPrimaryDark));
            options.setToolbarTitle("ویرایش تصویر");
            Uri destination = Uri.fromFile(new File(getFilename()));
            imagepath1 = destination.getPath();
            UCrop.of(uri, destination).withOptions(options).withMaxResultSize(1900, 1900).start(AddSalesActivity.this);
        });
        imagePicker.choosePicture(true);
    }


    /**
     * Results go to imagePicker first, because the picker's own result is what fires the selImage
     * callback that launches UCrop. The crop result then comes back here as UCrop.REQUEST_CROP.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        if (imagePicker != null){
           imagePicker.handleActivityResult(resultCode, requestCode, data);

        }
        if (resultCode == RESULT_OK && requestCode == UCrop.REQUEST_CROP) {

            final Uri resultUri = UCrop.getOutput(data);

            outPutFile = new File("" + resultUri);
            try {
                // Loading the bitmap from the crop URI can throw IOException. In that case the
                // catch shows an error toast, and no preference is written and no upload starts.
                bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), resultUri);

                // The slot defaults to 1 when "imagetype" is missing, so such a crop is treated as
                // the previous-insurance image. Each slot saves "vehicles/upload/<NameImage>.jpg",
                // which passes the "vehicles" check getOfSales applies to stored paths.
                if (G.preferences.getInt("imagetype", 1) == 1) {
                    previous_insuranceimg.setVisibility(View.VISIBLE);
                    G.preferences.edit().putString("previous_insuranceimg", "vehicles/upload/" + NameImage + ".jpg").apply();
                    Picasso.get().load(resultUri).error(R.drawable.noimage).placeholder(R.drawable.noimage).into(previous_insuranceimg);
                } else if (G.preferences.getInt("imagetype", 1) == 2) {
                    car_card1img.setVisibility(View.VISIBLE);
                    G.preferences.edit().putString("car_card1img", "vehicles/upload/" + NameImage + ".jpg").apply();
                    Picasso.get().load(resultUri).error(R.drawable.noimage).placeholder(R.drawable.noimage).into(car_card1img);
                } else if (G.preferences.getInt("imagetype", 1) == 3) {
                    car_card2img.setVisibility(View.VISIBLE);
                    G.preferences.edit().putString("car_card2img", "vehicles/upload/" + NameImage + ".jpg").apply();
                    Picasso.get().load(resultUri).error(R.drawable.noimage).placeholder(R.drawable.noimage).into(car_card2img);
                } else if (G.preferences.getInt("imagetype", 1) == 4) {
                    national_cardimg.setVisibility(View.VISIBLE);
                    G.preferences.edit().putString("national_cardimg", "vehicles/upload/" + NameImage + ".jpg").apply();
                    Picasso.get().load(resultUri).error(R.drawable.noimage).placeholder(R.drawable.noimage).into(national_cardimg);
                }

                // "uploadurl" is set to "uploadsales" just before UploadTask starts on the cropped
                // file at imagepath1. Send posts only the path string saved above, not the file.
                G.preferences.edit().putString("uploadurl", "uploadsales").apply();

                new UploadTask().execute(imagepath1);

            } catch (IOException e) {
                Toast.makeText(AddSalesActivity.this, "خطایی رخ داده است", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        } else if (resultCode == UCrop.RESULT_ERROR) {
            Toast.makeText(this, "خطایی رخ داده است", Toast.LENGTH_SHORT).show();
            final Throwable cropError = UCrop.getError(data);
        }

    }

    /**
     * Every check runs, so all invalid fields show their errors together. The rules are: first and
     * last name at least 2 characters, codmelli at least 10, job and neshani non-empty, car color
     * at least 1, number at least 11, and chassis, engine and VIN at least 5. A 10-digit mobile
     * number therefore fails. Telephone, birth date and sex are not checked.
     */
    private void checkfill() {
        boolean cancel = false;

        if (nam.getText().toString().length() < 2) {
            nam.setError("نام را به درستی وارد کنید");
            cancel = true;
        }
        if (last_name.getText().toString().length() < 2) {
            last_name.setError("نام خانوادگی را به درستی وارد کنید");
            cancel = true;
        }
        if (codmelli.getText().toString().length() == 0 || codmelli.getText().toString().length() < 10) {
            codmelli.setError("کد ملی را به  درستی وارد کنید.");
            cancel = true;
        }

        if (job.getText().toString().length() == 0) {
            job.setError("شغل وارد نشده است.");
            cancel = true;
        }
        if (neshani.getText().toString().length() == 0) {
            neshani.setError("نشانی وارد نشده است.");
            cancel = true;
        }

        if (car_color.getText().toString().length() < 1) {
            car_color.setError("رنگ خودرو به درستی وارد نشده است.");
            cancel = true;
        }

        if (number.length() == 0 || number.length() < 11) {
            number.setError("شماره همراه به درستی وارد نشده است.");
            cancel = true;
        }

        if (chassis_number.length() == 0 || chassis_number.length() < 5) {
            chassis_number.setError("شماره شاسی را به درستی وارد کنید.");
            cancel = true;
        }

        if (engine_number.length() == 0 || engine_number.length() < 5) {
            engine_number.setError("شماره موتور را به درستی وارد کنید.");
            cancel = true;
        }

        if (vin_number.length() == 0 || vin_number.length() < 5) {
            vin_number.setError("شماره VIN را به درستی وارد کنید.");
            cancel = true;
        }

        String sex = getValueFromRadioGroup(radioSexGroup);

        if (!cancel) {

            new SweetAlertDialog(AddSalesActivity.this, SweetAlertDialog.WARNING_TYPE)
                    .setTitleText("ارسال اطلاعات")
                    .setContentText("آیا از ارسال اطلاعات مطمئنید؟")
                    .setCancelText("خیر")
                    .setConfirmText("بله")
                    .showCancelButton(true)
                    .setConfirmClickListener(sweetAlertDialog -> {
                        // Connectivity is checked only on confirm. When offline, the dialog stays
                        // open with a toast so the user can retry.
                        if (isNetworkAvailable(AddSalesActivity.this)) {
                            Send();
                            sweetAlertDialog.dismiss();
                        } else {

                            Toast.makeText(AddSalesActivity.this, "اینترنت خود را چک کنید", Toast.LENGTH_SHORT).show();

                        }

                    })
                    .show();

        } else {

            Toast.makeText(AddSalesActivity.this, "فیلدی را پر نکرده اید.", Toast.LENGTH_SHORT).show();

        }

    }

    /**
     * Builds the full parameter list from the form fields, the spinners, the saved credentials and
     * the image paths stored in preferences. Edit mode adds "salesedit" 1 with both edit ids. New
     * mode adds "salesedit" 0, "saleseditid" 0 and every saved "WW" quote value. The GG values are
     * added in both modes before ersaldata posts the list.
     */
    private void Send() {

        ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();
        param.add(new BasicNameValuePair("usernamekey", "" + G.preferences.getString("username", "")));
        param.add(new BasicNameValuePair("passwordkey", "" + G.preferences.getString("password", "")));
        param.add(new BasicNameValuePair("province", "" + province_spinner.getSelectedItem().toString()));
        param.add(new BasicNameValuePair("city", "" + city_spinner.getSelectedItem().toString()));
        param.add(new BasicNameValuePair("first_name", "" + nam.getText().toString()));
        param.add(new BasicNameValuePair("last_name", "" + last_name.getText().toString()));
        param.add(new BasicNameValuePair("national_code", "" + codmelli.getText().toString()));
        param.add(new BasicNameValuePair("phone", "" + telephone.getText().toString()));
        param.add(new BasicNameValuePair("call", "" + number.getText().toString()));
        param.add(new BasicNameValuePair("address", "" + neshani.getText().toString()));
        param.add(new BasicNameValuePair("job", "" + job.getText().toString()));
        // Images are sent as server paths saved earlier by onActivityResult or getOfSales. An
        // untouched slot in a new sale sends an empty string.
        param.add(new BasicNameValuePair("previous_insurance", "" + G.preferences.getString("previous_insuranceimg", "")));
        param.add(new BasicNameValuePair("car_card1", "" + G.preferences.getString("car_card1img", "")));
        param.add(new BasicNameValuePair("car_card2", "" + G.preferences.getString("car_card2img", "")));
        param.add(new BasicNameValuePair("national_card", "" + G.preferences.getString("national_cardimg", "")));
        param.add(new BasicNameValuePair("car_color", "" + car_color.getText().toString()));
        param.add(new BasicNameValuePair("birthday", "" + tarikhtavalod.getText().toString()));
        param.add(new BasicNameValuePair("vin_number", "" + vin_number.getText().toString()));
        param.add(new BasicNameValuePair("chassis_number", "" + chassis_number.getText().toString()));
        param.add(new BasicNameValuePair("engine_number", "" + engine_number.getText().toString()));
        param.add(new BasicNameValuePair("sex", "" + getValueFromRadioGroup(radioSexGroup)));

        if (G.preferences.getBoolean("salesedit", false)) {

            param.add(new BasicNameValuePair("salesedit", "1"));
            String salesEditId = "" + G.preferences.getString("saleseditid", "");
            String insertida = "" + G.preferences.getString("saleseditinsert_id", "");
            param.add(new BasicNameValuePair("saleseditinsert_id", "" + insertida));
            param.add(new BasicNameValuePair("saleseditid", "" + salesEditId));
        } else {
            param.add(new BasicNameValuePair("salesedit", "0"));
            param.add(new BasicNameValuePair("saleseditid", "0"));
            param.add(new BasicNameValuePair("WWcar_brand", "" + G.preferences.getString("WWcar_brand", "")));
            param.add(new BasicNameValuePair("WWcar_model", "" + G.preferences.getString("WWcar_model", "")));
            param.add(new BasicNameValuePair("WWcar_year", "" + G.preferences.getString("WWcar_year", "")));
            param.add(new BasicNameValuePair("WWcar_usage", "" + G.preferences.getString("WWcar_usage", "")));
            param.add(new BasicNameValuePair("WWcar_prebime", "" + G.preferences.getString("WWcar_prebime", "")));
            param.add(new BasicNameValuePair("WWlast_policy_start_date", "" + G.preferences.getString("WWlast_policy_start_date", "")));
            param.add(new BasicNameValuePair("WWlast_policy_exp_date", "" + G.preferences.getString("WWlast_policy_exp_date", "")));
            param.add(new BasicNameValuePair("WWno_damage_factor", "" + G.preferences.getString("WWno_damage_factor", "")));
            param.add(new BasicNameValuePair("WWdriver_no_damage_factor", "" + G.preferences.getString("WWdriver_no_damage_factor", "")));
            param.add(new BasicNameValuePair("WWhas_damage", "" + G.preferences.getString("WWhas_damage", "")));
            param.add(new BasicNameValuePair("WWproperty_damage_count", "" + G.preferences.getString("WWproperty_damage_count", "")));
            param.add(new BasicNameValuePair("WWlife_damage_count", "" + G.preferences.getString("WWlife_damage_count", "")));
            param.add(new BasicNameValuePair("WWdriver_damage_count", "" + G.preferences.getString("WWdriver_damage_count", "")));
            param.add(new BasicNameValuePair("WWliabilityproperty", "" + G.preferences.getString("WWliabilityproperty", "")));
            param.add(new BasicNameValuePair("WWpolicy_term", "" + G.preferences.getString("WWpolicy_term", "")));
            param.add(new BasicNameValuePair("WWestelam_url", "" + G.preferences.getString("WWestelam_url", "")));
            // The displayed price is stripped of commas, spaces and the unit word before sending,
            // so "1,250,000" followed by a space and the unit is posted as "1250000".
            param.add(new BasicNameValuePair("WWpricebime", "" + G.preferences.getString("WWpricebime", "").replace(",", "").replace(" ", "").replace("تومان", "")));
            param.add(new BasicNameValuePair("WWcompanybime", "" + G.preferences.getString("WWcompanybime", "")));
            param.add(new BasicNameValuePair("WWrefid", RefID));
        }

        param.add(new BasicNameValuePair("GGcode", "" + G.preferences.getString("GGcode", "")));
        param.add(new BasicNameValuePair("GGname", "" + G.preferences.getString("GGname", "")));
        param.add(new BasicNameValuePair("GGid", "" + G.preferences.getString("GGid", "")));

        ersaldata(param);

    }

    /**
     * Shows a progress dialog that cannot be cancelled, then posts the parameters to "addsales".
     * Success requires the reply to contain "sales added". In that case it opens AppMainActivity
     * with a "checkTimeAccess" extra and finishes this activity. Replies of 2 characters or fewer
     * only close the dialog, with no message.
     */
    void ersaldata(final ArrayList<NameValuePair> param) {

        final SweetAlertDialog pDialog = new SweetAlertDialog(AddSalesActivity.this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#ED1651"));
        pDialog.setTitleText("در حال ارسال اطلاعات ");
        pDialog.setCancelable(false);
        pDialog.show();

        new AsyncTask<Object, Object, String>() {
            @Override
            protected String doInBackground(Object... voids) {
                String address = G.server + "addsales";
                return Webservice.readUrl(address, param);
            }

            @Override
            protected void onPostExecute(final String s) {

                pDialog.dismiss();

                Log.e("response", s);

                if (s.length() > 2) {

                    if (s.contains("sales added")) {

                        Toast.makeText(AddSalesActivity.this, "اطلاعات شما با موفقیت ارسال شد", Toast.LENGTH_SHORT).show();

                        Intent intent = new Intent(AddSalesActivity.this, AppMainActivity.class);
                        intent.putExtra("checkTimeAccess", "");
                        startActivity(intent);
                        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                        finish();
                    } else {

                        Toast.makeText(AddSalesActivity.this, "مشکل در ارسال اطلاعات", Toast.LENGTH_SHORT).show();

                    }


                }

            }

        }.execute();


    }

    /**
     * Builds a JPEG path in the public Pictures directory, creating the directory if it is
     * missing. The name is a time stamp, an underscore and a seven-digit random number. NameImage
     * gets the name passed through G.converToEn, and the returned path goes through G.converToEn
     * and then G.NumToEn.
     */
    private String getFilename() {

        File file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);

        if (!file.exists())
            file.mkdirs();

        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
        String stringDate = sdf.format(new Date());
        Random r = new Random();
        // nextInt(9000000) returns 0..8,999,999, so adding 1000000 gives 1,000,000..9,999,999,
        // always seven digits. With 0 the name ends in "_1000000".
        int randomNum = r.nextInt(9000000) + 1000000;

        String name = stringDate + "_" + randomNum;

        String filePath = (file.getAbsolutePath() + "/" + name + ".jpg");

        NameImage = G.converToEn(name);

        return G.NumToEn(G.converToEn(filePath));

    }

    /**
     * Writes the date only when the birth-date button opened the picker. The month arrives
     * zero-based, so day 5 with month index 6 is shown as "5/7/" followed by the year.
     */
    @Override
    public void onDateSet(DatePickerDialog view, int year, int month, int day) {
        if (checkButton == 2)
            tarikhtavalod.setText(day + "/" + (month + 1) + "/" + year);
    }


}
