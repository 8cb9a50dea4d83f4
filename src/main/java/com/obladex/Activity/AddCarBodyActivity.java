/*
 * Collects a customer's personal, address and vehicle details for a car body insurance order,
 * attaches up to four cropped document photos, and posts everything to the server's addcarbody
 * endpoint. onCreate wires the form and then takes one of two paths: an edit path that loads an
 * existing sale through getOfSales, which chains into SearchInsured to fill the person fields, or
 * a new-sale path that shows a quote read from preferences. Photos go from selectTypeImage to
 * either the permission request or selImage, then through a crop screen to onActivityResult, which
 * shows the image, records its server path and starts an upload. Submitting runs checkfill, a
 * confirm dialog, Send and finally ersaldata. Shared preferences carry state between these steps:
 * the image slot, the image paths, the edit ids and the chosen province and city.
 */
package com.obladex.Activity;

import android.Manifest;
import android.app.Activity;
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
 * Implementing the date set listener lets the birth date picker deliver its result to onDateSet in
 * this activity.
 */
public class AddCarBodyActivity extends AppCompatActivity implements DatePickerDialog.OnDateSetListener {
    private EditText nam,last_name,codmelli;
    private RadioGroup radioSexGroup;
    RadioButton radioMale,radioFemale;
    private EditText neshani,number,telephone,car_color,engine_number,vin_number,chassis_number,job;
    /**
     * Records which button opened the date picker. The birth date button sets it to 2, and
     * onDateSet writes a date only while it holds that value.
     */
    Integer checkButton=0;
    private ImagePicker imagePicker;
    public Spinner city_spinner,province_spinner;
    private Bitmap bitmap;
    private List<String> provinces;
    private List<String> cities;
    private ViewGroup rootbime;
    private File outPutFile;
    private Button car_card1,car_card2,national_card;
    /**
     * Base file name of the latest crop destination, set by getFilename. onActivityResult builds
     * the stored server path from it, so it has to describe the same file that imagepath1 points
     * to.
     */
    String NameImage;
    private Button tarikhtavalod;
    /**
     * Starting values for today's date on the Iranian calendar; onCreate replaces them whenever
     * the device date string can be split and converted.
     */
    private int inYear=1399,inMonth=7,inDay=1;
    DatePickerDialog datePickerDialog;
    private TextView pricebime,companybime;
    private ImageView imagebime;
    private ImageView national_cardimg,car_card1img,car_card2img,previous_insuranceimg;
    /**
     * imagepath1 holds the local path of the last crop destination, and onActivityResult passes it
     * to the upload task.
     */
    String imagepath1,imagepath2,imagepath3;
    private Button previous_insurance;
    private boolean paymentdone = false;
    /**
     * Nothing in this class assigns it, so new sales send "0" as WWrefid.
     */
    private String  RefID="0";

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sales);

        // The content container starts hidden. Each of the two paths at the end of onCreate makes
        // it visible again once its own setup has begun.
        findViewById(R.id.contetshow).setVisibility(View.GONE);


        // The global references in G point at this screen. Later code in this class builds toasts,
        // adapters and database access from G.context, so it depends on this assignment.
        G.context=this;
        G.activity=this;
        TextView txttop=findViewById(R.id.text_home);
        txttop.setText("ثبت بیمه بدنه خودرو");
        // An English locale is applied through G before any date formatting below runs.
        G.setLocale(new Locale("en"), G.context);

        ActionBar supportActionBar = this.getSupportActionBar();
        assert supportActionBar != null;
        supportActionBar.hide();

        rootbime = findViewById(R.id.rootbime);
        pricebime = (TextView) findViewById(R.id.pricebime);
        companybime = (TextView) findViewById(R.id.companybime);
        imagebime = (ImageView) findViewById(R.id.imagebime);

        nam = (EditText) findViewById(R.id.nam);
        last_name = (EditText) findViewById(R.id.last_name);
        codmelli = (EditText) findViewById(R.id.codmelli);


        radioSexGroup = (RadioGroup) findViewById(R.id.sex);
        radioMale = (RadioButton) findViewById(R.id.radioMale);
        radioFemale = (RadioButton) findViewById(R.id.radioFemale);
        neshani = (EditText) findViewById(R.id.neshani);
        number = (EditText) findViewById(R.id.number);
        telephone = (EditText) findViewById(R.id.telephone);

        car_color =  findViewById(R.id.car_color);
        chassis_number =  findViewById(R.id.chassis_number);
        engine_number =  findViewById(R.id.engine_number);
        vin_number =  findViewById(R.id.vin_number);
        job =  findViewById(R.id.job);

        previous_insurance =  findViewById(R.id.previous_insurance);
        car_card1 =  findViewById(R.id.car_card1);
        car_card2 =  findViewById(R.id.car_card2);
        national_card =  findViewById(R.id.national_card);

        previous_insuranceimg = (ImageView) findViewById(R.id.previous_insuranceimg);
        car_card1img= (ImageView) findViewById(R.id.car_card1img);
        car_card2img= (ImageView) findViewById(R.id.car_card2img);
        national_cardimg= (ImageView) findViewById(R.id.national_cardimg);

        // Each document button passes its own slot number to selectTypeImage. That number comes
        // back in onActivityResult, where it chooses which preview and which preference key
        // receive the cropped image.
        previous_insurance.setOnClickListener(v->selectTypeImage(1));

        tarikhtavalod=  findViewById(R.id.tarikhtavalod);
        tarikhtavalod.setOnClickListener(v->{
            // The flag is set before the picker opens, so the date that onDateSet receives is
            // routed to the birth date button.
            checkButton=2;
            G.show_date_picker(this,tarikhtavalod);
        });


        car_card1.setOnClickListener(v->selectTypeImage(2));
        car_card2.setOnClickListener(v->selectTypeImage(3));
        national_card.setOnClickListener(v->selectTypeImage(4));

        // Today's Gregorian date is formatted as yyyy-MM-dd and split on the dashes into year,
        // month and day, which CalendarTool converts. The guard needs more than eight characters
        // and a dash; any other string leaves the starting values in place.
        SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        String current=sdf.format(new Date());
        if (current.length()>8 && current.contains("-")) {
            String[] dateParts=current.split("-");
            CalendarTool cal = new CalendarTool();
            cal.setGregorianDate(Integer.parseInt(dateParts[0]),Integer.parseInt(dateParts[1]),Integer.parseInt(dateParts[2]));
            inYear=cal.getIranianYear();
            inMonth=cal.getIranianMonth();
            inDay=cal.getIranianDay();
        }

        // The next button and the floating button both run the same validation and submit flow.
        findViewById(R.id.nextbtn).setOnClickListener(v->{
            checkfill();
        });
        findViewById(R.id.fab).setOnClickListener(v->{
            checkfill();
        });

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        province_spinner =  findViewById(R.id.ostan);
        // The province names are read once from the local database. They are also kept in
        // provinces so SearchInsured can find a returned province by name.
        DatabaseAccess db = DatabaseAccess.getInstance(G.context);
        db.open();
        provinces = db.getProvinces();
        db.close();
        ArrayAdapter<String> adapter = new ArrayAdapter<>(G.context, android.R.layout.simple_spinner_dropdown_item, provinces);
        province_spinner.setAdapter(adapter);
        province_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                // IDDD stores a 1-based province number, so position 0 is saved as "1", and ialatp
                // stores the province name. Both are written before get_list runs, so they are
                // already in place during the city load. A spinner also reports its initial
                // selection after layout, so the first province loads its cities without any input
                // from the user.
                SharedPreferences.Editor editor3 = G.preferences.edit();
                editor3.putString("IDDD", "" + (province_spinner.getSelectedItemPosition()+1));
                editor3.apply();
                SharedPreferences.Editor editor = G.preferences.edit();
                editor.putString("ialatp", province_spinner.getSelectedItem().toString());
                editor.apply();
                get_list();
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });
        city_spinner =  findViewById(R.id.shahr);

        SearchEditText edt_search = (SearchEditText) findViewById(R.id.edt_search);
        // The search icon is bounded to 60x60 pixels and set as the left drawable. Tapping it runs
        // the same search as the keyboard search action.
        Drawable drawableLeft = getResources().getDrawable(R.drawable.search);
        drawableLeft.setBounds(0, 0, 60, 60);
        edt_search.setCompoundDrawables(drawableLeft, null, null, null);
        edt_search.setDrawableClickListener(new DrawableClickListener() {
            @Override
            public void onClick(DrawablePosition target) {
                switch (target) {
                    case LEFT:
                        // A query needs more than five characters, so six is the shortest accepted
                        // input. Anything shorter only shows a toast.
                        if (edt_search.getText().toString().length()>5) {
                            ArrayList<NameValuePair> nameValuePairs = new ArrayList<>();
                            nameValuePairs.add(new BasicNameValuePair("search", ""+edt_search.getText().toString()));
                            SearchInsured(nameValuePairs);
                        }else{
                            Toast.makeText(AddCarBodyActivity.this, "کد ملی یا شماره تلفن را به درستی وارد کنید", Toast.LENGTH_SHORT).show();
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
                // Only the keyboard search action is consumed. Every other action returns false,
                // so the default handling still applies.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (edt_search.getText().toString().length()>5) {
                        ArrayList<NameValuePair> nameValuePairs = new ArrayList<>();
                        nameValuePairs.add(new BasicNameValuePair("search", ""+edt_search.getText().toString()));
                        SearchInsured(nameValuePairs);
                    }else{
                        Toast.makeText(G.context, "کد ملی یا شماره تلفن را به درستی وارد کنید", Toast.LENGTH_SHORT).show();
                    }
                    handled = true;
                }
                return handled;
            }
        });


        // Edit mode is chosen by the salesedit preference. The quote card is hidden and the stored
        // sale id is fetched, which fills the form later. Otherwise the quote price, company and
        // image come from the WW preferences.
        if (G.preferences.getBoolean("salesedit", false)) {
            findViewById(R.id.contetshow).setVisibility(View.VISIBLE);
            rootbime.setVisibility(View.GONE);

            String salesEditId = "" + G.preferences.getString("saleseditid", "");
            ArrayList<NameValuePair> nameValuePairs = new ArrayList<>();
            nameValuePairs.add(new BasicNameValuePair("id", ""+salesEditId));
            getOfSales(nameValuePairs);
        }else{
            rootbime.setVisibility(View.VISIBLE);
            pricebime.setText(""+G.preferences.getString("WWpricebime", ""));
            companybime.setText(""+G.preferences.getString("WWcompanybime", ""));
            String imageUrl=G.preferences.getString("WWimagebime", "");
            // Image URLs of ten characters or fewer count as absent and hide the image. SVG URLs
            // are drawn through SvgLoader, and every other format goes through Picasso at 250x250.
            if (imageUrl.length()>10){
                if (imageUrl.endsWith(".svg")){

                    SvgLoader.pluck()
                            .with(this)
                            .setPlaceHolder(R.mipmap.ic_launcher, R.mipmap.ic_launcher)
                            .load(imageUrl,imagebime);
                }else{
                    Picasso.get()
                            .load(imageUrl)
                            .resize(250,250)
                            .placeholder(R.drawable.circle)
                            .error(R.drawable.circle)
                            .into(imagebime);
                }
            }else imagebime.setVisibility(View.GONE);
            findViewById(R.id.contetshow).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns the text of the checked button, or an empty string when the group reports -1 for no
     * selection. The button is found by id, then its index is resolved and the child at that index
     * is read, which gives back the same button.
     */
    public String getValueFromRadioGroup(RadioGroup radioGroup) {
        String selectedRadioButton = "";
        int selectedId = radioGroup.getCheckedRadioButtonId();
        if (selectedId != -1) {
            RadioButton radioButton = radioGroup.findViewById(selectedId);
            int radioId = radioGroup.indexOfChild(radioButton);
            RadioButton btn = (RadioButton) radioGroup.getChildAt(radioId);
            selectedRadioButton += btn.getText();
        }
        return selectedRadioButton;
    }

    /**
     * Fetches one sale by id for edit mode and fills the vehicle fields and document previews from
     * the first element of the returned JSON array. The insured_id in that element is saved as
     * saleseditinsert_id, which Send returns with the edit. It is then passed to SearchInsured, so
     * the person fields fill in through a second request.
     */
    private void getOfSales(ArrayList<NameValuePair> params) {
        Toast.makeText(this, "لطفا صبر کنید...", Toast.LENGTH_SHORT).show();
        new AsyncTask<Object, Object, String>() {
            @Override
            protected String doInBackground(Object... strings) {
                return Webservice.readUrl(G.server+"getOfSales", params);
            }

            @Override
            protected void onPostExecute(final String s) {
                Log.e("response", s);
                // A reply is parsed only when it is longer than two characters and starts with
                // '['; anything else shows the retry toast. getString throws JSONException for a
                // missing key, which skips the rest of the filling.
                if (s.length() > 2) {
                    if (s.startsWith("[")) {
                        try {
                            JSONArray dataJsonArr = new JSONArray(s);
                            JSONObject obj = dataJsonArr.getJSONObject(0);

                            String insured_id = "" + obj.getString("insured_id");
                            String car_color = "" + obj.getString("car_color");
                            String engine_number = "" + obj.getString("engine_number");
                            String vin_number = "" + obj.getString("vin_number");
                            String chassis_number= "" + obj.getString("chassis_number");
                            String sex = "" + obj.getString("sex");
                            String previous_insurance = "" + obj.getString("previous_insurance");
                            String car_card1 = "" + obj.getString("car_card1");
                            String car_card2 = "" + obj.getString("car_card2");
                            String national_card = "" + obj.getString("national_card");
                            // getString yields the text null for a JSON null. Removing it leaves
                            // these three fields empty instead of showing the word.
                            engine_number = engine_number.replace("null", "");
                            vin_number = vin_number.replace("null", "");
                            chassis_number = chassis_number.replace("null", "");

                            AddCarBodyActivity.this.car_color.setText(car_color);
                            AddCarBodyActivity.this.engine_number.setText(engine_number);
                            AddCarBodyActivity.this.vin_number.setText(vin_number);
                            AddCarBodyActivity.this.chassis_number.setText(chassis_number);

                            // A stored document path counts only if it is longer than ten
                            // characters and contains vehicles. The preview loads from G.preserver
                            // plus the path. The path is also saved under the key that
                            // onActivityResult uses, so Send resubmits existing images unless a
                            // new crop replaces them.
                            if(previous_insurance.length()>10 && previous_insurance.contains("vehicles")) {
                                AddCarBodyActivity.this.previous_insuranceimg.setVisibility(View.VISIBLE);
                                Picasso.get().load(G.preserver + previous_insurance).error(R.drawable.noimage).placeholder(R.drawable.noimage).into(AddCarBodyActivity.this.previous_insuranceimg);
                                G.preferences.edit().putString("previous_insuranceimg", ""+previous_insurance).apply();
                            }
                            if(car_card1.length()>10 && car_card1.contains("vehicles")) {
                                AddCarBodyActivity.this.car_card1img.setVisibility(View.VISIBLE);
                                Picasso.get().load(G.preserver + car_card1).error(R.drawable.noimage).placeholder(R.drawable.noimage).into(AddCarBodyActivity.this.car_card1img);
                                G.preferences.edit().putString("car_card1img", ""+car_card1).apply();
                            }
                            if(car_card2.length()>10 && car_card2.contains("vehicles")) {
                                AddCarBodyActivity.this.car_card2img.setVisibility(View.VISIBLE);
                                Picasso.get().load(G.preserver + car_card2).error(R.drawable.noimage).placeholder(R.drawable.noimage).into(AddCarBodyActivity.this.car_card2img);
                                G.preferences.edit().putString("car_card2img", ""+car_card2).apply();
                            }
                            if(national_card.length()>10 && national_card.contains("vehicles")) {
                                AddCarBodyActivity.this.national_cardimg.setVisibility(View.VISIBLE);
                                Picasso.get().load(G.preserver + national_card).error(R.drawable.noimage).placeholder(R.drawable.noimage).into(AddCarBodyActivity.this.national_cardimg);
                                G.preferences.edit().putString("national_cardimg", ""+national_card).apply();
                            }

                            // Any value that does not contain the matched text checks the female
                            // button, including an empty value.
                            if (sex.contains("مرد")){
                                radioMale.setChecked(true);
                            }else radioFemale.setChecked(true);


                            G.preferences.edit().putString("saleseditinsert_id", ""+insured_id).apply();
                            ArrayList<NameValuePair> nameValuePairs = new ArrayList<>();
                            nameValuePairs.add(new BasicNameValuePair("id", ""+insured_id));
                            SearchInsured(nameValuePairs);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }else {
                        Toast.makeText(AddCarBodyActivity.this, "مشکل در دریافت اطلاعات بعدا تلاش کنید.", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(AddCarBodyActivity.this, "مشکل در دریافت اطلاعات بعدا تلاش کنید.", Toast.LENGTH_LONG).show();
                }
            }
        }.execute();
    }

    /**
     * Reloads the city list from DatabaseAccess1 and rebinds the city spinner. It runs on every
     * province selection, so cities is replaced each time, and cityp always follows the city
     * spinner's current choice.
     */
    private void get_list(){
        DatabaseAccess1 db = DatabaseAccess1.getInstance(G.context);
        db.open();
        cities = db.getCities();
        db.close();
        ArrayAdapter<String> adapter = new ArrayAdapter<>(G.context, android.R.layout.simple_spinner_dropdown_item, cities);
        city_spinner.setAdapter(adapter);
        city_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                SharedPreferences.Editor editor = G.preferences.edit();
                editor.putString("cityp", city_spinner.getSelectedItem().toString());
                editor.apply();
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });
    }

    /**
     * Looks up an insured person by a search term or by id, and fills the personal fields from the
     * first array element. Both the search box and the end of getOfSales call it, and they differ
     * only in the parameter name they send.
     */
    private void SearchInsured(ArrayList<NameValuePair> params) {
        Toast.makeText(G.context, "لطفا صبر کنید...", Toast.LENGTH_SHORT).show();

        new AsyncTask<Object, Object, String>() {
            @Override
            protected String doInBackground(Object... strings) {
                return Webservice.readUrl(G.server+"searchinsured", params);
            }

            @Override
            protected void onPostExecute(final String s) {
                Log.e("response", s);
                // A reply counts as a match only when it is longer than two characters and starts
                // with '['. A JSONException from a missing key stops the filling after the fields
                // already set.
                if (s.length() > 2) {
                    if (s.startsWith("[")) {
                        try {
                            JSONArray dataJsonArr = new JSONArray(s);
                            JSONObject obj = dataJsonArr.getJSONObject(0);

                            String first_name = "" + obj.getString("first_name");
                            String last_name = "" + obj.getString("last_name");
                            String father_name = "" + obj.getString("father_name");
                            String national_code = "" + obj.getString("national_code");
                            String certificate_code = "" + obj.getString("certificate_code");
                            String issue_place = "" + obj.getString("issue_place");
                            String birth_place = "" + obj.getString("birth_place");
                            String birth_date = "" + obj.getString("birth_date");
                            String gender = "" + obj.getString("gender");
                            String marital_status = "" + obj.getString("marital_status");
                            String education_level= "" + obj.getString("education_level");
                            String military_service_situation = "" + obj.getString("military_service_situation");
                            String exemption_cause = "" + obj.getString("exemption_cause");
                            String exemption_clause = "" + obj.getString("exemption_clause");
                            String exemption_year = "" + obj.getString("exemption_year");
                            String province = "" + obj.getString("province");
                            String str_city = "" + obj.getString("city");
                            String address = "" + obj.getString("address");
                            String mobile = "" + obj.getString("mobile");
                            String email  = "" + obj.getString("email");
                            String phone = "" + obj.getString("phone");
                            String postalcode = "" + obj.getString("postal_code");
                            String job = "" + obj.getString("job");
                            String work_phone = "" + obj.getString("work_phone");
                            String work_province = "" + obj.getString("work_province");
                            String work_city = "" + obj.getString("work_city");
                            String work_address = "" + obj.getString("work_address");


                            Toast.makeText(G.context, "کاربر یافت شد.", Toast.LENGTH_SHORT).show();

                            nam.setText(first_name);
                            AddCarBodyActivity.this.last_name.setText(last_name);
                            codmelli.setText(national_code);
                            tarikhtavalod.setText(birth_date);

                            if (gender.contains("مرد")){
                                radioMale.setChecked(true);
                            }else radioFemale.setChecked(true);

                            neshani.setText(address);
                            number.setText(mobile);
                            telephone.setText(phone);
                            AddCarBodyActivity.this.job.setText(job);


                            // Every province whose name contains the returned text is selected in
                            // turn, so the last match wins. Each selection fires the province
                            // listener, which replaces cities through get_list.
                            for (int i = 0;i< provinces.size();i++) {
                                if (provinces.get(i).contains(province)) {
                                    province_spinner.setSelection(i);
                                }
                            }
                            // Wait for the city list of the selected province to load
                            new Handler().postDelayed(() -> {
                                // The loop reads whatever cities holds when the delay ends and
                                // selects the last city whose name contains str_city. If no city
                                // matches, the spinner keeps its current choice.
                                for (int i = 0;i< cities.size();i++){
                                    if (cities.get(i).contains(str_city)){
                                        city_spinner.setSelection(i);
                                    }
                                }
                            }, 250);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else{
                        // A non-array reply is either the exact text user not found, which shows
                        // the not-found toast, or is treated as a server problem.
                        if (s.equals("user not found")){
                            Toast.makeText(G.context, "کاربری با این مشخصات یافت نشد !", Toast.LENGTH_SHORT).show();
                        }else{
                            Toast.makeText(G.context, "مشکل در سرور دقایقی بعد تلاش کنید.", Toast.LENGTH_LONG).show();
                        }
                    }
                } else {
                    // Replies of two characters or fewer, such as an empty array, mean no match.
                    Toast.makeText(G.context, "کاربری با این مشخصات یافت نشد !", Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
    }

    /**
     * The slot is stored in preferences so onActivityResult can still read it after the picker and
     * crop screens return. Below API 30, or without all-files access, a missing write permission
     * leads to checkRunTimePermission instead of the picker. On API 30 and above with all-files
     * access, the picker opens directly.
     */
    public void selectTypeImage(int type){
        // 1: previous insurance, 2: car card front, 3: car card back, 4: national card
        G.preferences.edit().putInt("imagetype",type).apply();
        if ((Build.VERSION.SDK_INT < 30 || !Environment.isExternalStorageManager())
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
            checkRunTimePermission();
        else selImage();
    }

    /**
     * On API 30 and above without all-files access, the system settings page for this package
     * opens. Otherwise, on API 23 and above, write permission is requested with code 11111.
     * Neither path opens the picker, so the document button has to be tapped again once access is
     * granted.
     */
    private void checkRunTimePermission() {
        Toast.makeText(this, "لطفأ دسترسی لازم برای انتخاب تصویر را به اپلیکیشن بدهید!", Toast.LENGTH_SHORT).show();
        boolean alreadyOpenSettings = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !Environment.isExternalStorageManager()) {
            alreadyOpenSettings = true;
            Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
            intent.setData(Uri.fromParts("package", getPackageName(), null));
            this.startActivity(intent);
        }
        if (!alreadyOpenSettings){
            String[] permission = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(permission, 11111);
            }}
    }

    /**
     * Reports true only when an active network exists and reports itself as connected. No active
     * network gives false.
     */
    public boolean isNetworkAvailable(final Context context) {
        final ConnectivityManager connectivityManager = ((ConnectivityManager)
                context.getSystemService(CONNECTIVITY_SERVICE));
        return connectivityManager.getActiveNetworkInfo() != null
                && connectivityManager.getActiveNetworkInfo().isConnected();
    }

    /**
     * For each picked image, getFilename creates a new destination path and sets NameImage, and
     * the path is stored in imagepath1 before UCrop starts. This keeps all three pointing at the
     * same file when the crop result arrives. Cropped output is capped at 1900x1900 pixels.
     */
    public void selImage() {
        imagePicker = new ImagePicker(this, null, uri -> {
            final UCrop.Options options = new UCrop.Options();
            options.setToolbarColor(ContextCompat.getColor(getApplication(), R.color.colorPrimary));
            options.setStatusBarColor(ContextCompat.getColor(getApplication(), R.color.colorPrimaryDark));
            options.setToolbarTitle("ویرایش تصویر");
            Uri fileUri = Uri.fromFile(new File(getFilename()));
            imagepath1 = fileUri.getPath();
            UCrop.of(uri, fileUri)
                    .withOptions(options)
                    .withMaxResultSize(1900, 1900)
                    .start(this);
        });
        imagePicker.choosePicture(true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The picker sees every result first, so its own requests reach the callback in selImage.
        // After that, only a successful UCrop.REQUEST_CROP result or a UCrop error is handled
        // here.
        super.onActivityResult(requestCode, resultCode, data);

        if (imagePicker != null)
            imagePicker.handleActivityResult(resultCode, requestCode, data);

        if (resultCode == Activity.RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
            // The cropped file is decoded into a bitmap first. An IOException there skips the
            // preview, the stored path and the upload, and shows the error toast.
            final Uri selectedUri = UCrop.getOutput(data);
            outPutFile = new File(selectedUri + "");
            try {
                bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), selectedUri);
                // The slot saved by selectTypeImage picks the preview and preference key,
                // defaulting to slot 1. Each key stores a server path built from NameImage, such
                // as vehicles/upload/<NameImage>.jpg, while the preview loads the local crop.
                if(G.preferences.getInt("imagetype",1) == 1) {
                    AddCarBodyActivity.this.previous_insuranceimg.setVisibility(View.VISIBLE);
                    G.preferences.edit().putString("previous_insuranceimg", ""+"vehicles/upload/" + NameImage + ".jpg").apply();
                    Picasso.get().load(selectedUri).error(R.drawable.noimage).placeholder(R.drawable.noimage).into(AddCarBodyActivity.this.previous_insuranceimg);
                }else if (G.preferences.getInt("imagetype",1) == 2) {
                    AddCarBodyActivity.this.car_card1img.setVisibility(View.VISIBLE);
                    G.preferences.edit().putString("car_card1img", ""+"vehicles/upload/" + NameImage + ".jpg").apply();
                    Picasso.get().load(selectedUri).error(R.drawable.noimage).placeholder(R.drawable.noimage).into(AddCarBodyActivity.this.car_card1img);
                }else if (G.preferences.getInt("imagetype",1) == 3) {
                    AddCarBodyActivity.this.car_card2img.setVisibility(View.VISIBLE);
                    G.preferences.edit().putString("car_card2img", ""+"vehicles/upload/" + NameImage + ".jpg").apply();
                    Picasso.get().load(selectedUri).error(R.drawable.noimage).placeholder(R.drawable.noimage).into(AddCarBodyActivity.this.car_card2img);
                }else if (G.preferences.getInt("imagetype",1) == 4) {
                    AddCarBodyActivity.this.national_cardimg.setVisibility(View.VISIBLE);
                    G.preferences.edit().putString("national_cardimg", ""+"vehicles/upload/" + NameImage + ".jpg").apply();
                    Picasso.get().load(selectedUri).error(R.drawable.noimage).placeholder(R.drawable.noimage).into(AddCarBodyActivity.this.national_cardimg);
                }

                // uploadurl is set before the UploadTask starts, and the task is given the local
                // crop path held in imagepath1.
                G.preferences.edit().putString("uploadurl", "uploadsales").apply();
                new UploadTask().execute(imagepath1);
            } catch (IOException e) {
                Toast.makeText(this, "خطایی رخ داده است", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        } else if (resultCode == UCrop.RESULT_ERROR) {
            Toast.makeText(this, "خطایی رخ داده است", Toast.LENGTH_SHORT).show();
            UCrop.getError(data);
        }
    }

    /**
     * Checks every rule before deciding, so all field errors show at once. First and last name
     * need two characters, the national code ten, the mobile eleven, and the chassis, engine and
     * VIN five each. Job, address and color each need at least one. Any failure shows only a
     * toast. Otherwise a confirm dialog runs Send if a network is connected, and stays open if
     * not.
     */
    private void checkfill() {
        Integer errors = 0;

        if (nam.getText().toString().length() < 2){
            nam.setError("نام را به درستی وارد کنید");errors = 1;
        }
        if (last_name.getText().toString().length() < 2){
            last_name.setError("نام خانوادگی را به درستی وارد کنید");errors = 1;
        }

        if (codmelli.getText().toString().length() == 0 || codmelli.getText().toString().length() < 10) {
            codmelli.setError("کد ملی را به  درستی وارد کنید.");errors = 1;
        }


        if (job.getText().toString().length()==0){
            job.setError("شغل وارد نشده است.");errors = 1;
        }
        if (neshani.getText().toString().length()==0){
            neshani.setError("نشانی وارد نشده است.");errors = 1;
        }
        if (car_color.getText().toString().length()<1){
            car_color.setError("رنگ خودرو به درستی وارد نشده است.");errors = 1;
        }

        if (number.length()==0 || number.length()<11) {
            number.setError("شماره همراه به درستی وارد نشده است.");errors = 1;
        }
        if (chassis_number.length()==0 || chassis_number.length()<5) {
            chassis_number.setError("شماره شاسی را به درستی وارد کنید.");errors = 1;
        }
        if (engine_number.length()==0 || engine_number.length()<5) {
            engine_number.setError("شماره موتور را به درستی وارد کنید.");errors = 1;
        }
        if (vin_number.length()==0 || vin_number.length()<5) {
            vin_number.setError("شماره VIN را به درستی وارد کنید.");errors = 1;
        }

        String sex = getValueFromRadioGroup(radioSexGroup);


        if (errors == 0) {

            new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                    .setTitleText("ارسال اطلاعات")
                    .setContentText("آیا از ارسال اطلاعات مطمئنید؟")
                    .setCancelText("خیر")
                    .setConfirmText("بله")
                    .showCancelButton(true)
                    .setConfirmClickListener(sDialog -> {
                        if (isNetworkAvailable(this)) {
                            Send();
                            sDialog.dismiss();
                        }else Toast.makeText(this, "اینترنت خود را چک کنید", Toast.LENGTH_SHORT).show();

                    }).show();

        } else Toast.makeText(this, "فیلدی را پر نکرده اید.", Toast.LENGTH_SHORT).show();
    }

    /**
     * Builds the request from the stored credentials, the two spinner names, the field texts, the
     * four image paths kept in preferences and the sex text. Edit mode adds the sale id and
     * insured id. A new sale instead adds the WW quote values and RefID.
     */
    private void Send() {
        ArrayList<NameValuePair> nameValuePairs = new ArrayList<>();
        nameValuePairs.add(new BasicNameValuePair("usernamekey", "" + G.preferences.getString("username", "")));
        nameValuePairs.add(new BasicNameValuePair("passwordkey", "" + G.preferences.getString("password", "")));

        // getSelectedItem is read from both spinners, so each must have a selection when Send
        // runs.
        nameValuePairs.add(new BasicNameValuePair("province", "" + province_spinner.getSelectedItem().toString()));
        nameValuePairs.add(new BasicNameValuePair("city", "" + city_spinner.getSelectedItem().toString()));
        nameValuePairs.add(new BasicNameValuePair("first_name", "" + nam.getText().toString()));
        nameValuePairs.add(new BasicNameValuePair("last_name", "" + last_name.getText().toString()));

        nameValuePairs.add(new BasicNameValuePair("national_code", "" + codmelli.getText().toString()));

        nameValuePairs.add(new BasicNameValuePair("phone", "" + telephone.getText().toString()));
        nameValuePairs.add(new BasicNameValuePair("call", "" + number.getText().toString()));
        nameValuePairs.add(new BasicNameValuePair("address", "" + neshani.getText().toString()));
        nameValuePairs.add(new BasicNameValuePair("job", "" + job.getText().toString()));

        nameValuePairs.add(new BasicNameValuePair("previous_insurance", "" + G.preferences.getString("previous_insuranceimg","")));
        nameValuePairs.add(new BasicNameValuePair("car_card1", "" + G.preferences.getString("car_card1img","")));
        nameValuePairs.add(new BasicNameValuePair("car_card2", "" + G.preferences.getString("car_card2img","")));
        nameValuePairs.add(new BasicNameValuePair("national_card", "" + G.preferences.getString("national_cardimg","")));


        nameValuePairs.add(new BasicNameValuePair("car_color", "" + car_color.getText().toString()));
        nameValuePairs.add(new BasicNameValuePair("birthday", "" + tarikhtavalod.getText().toString()));
        nameValuePairs.add(new BasicNameValuePair("vin_number", "" + vin_number.getText().toString()));
        nameValuePairs.add(new BasicNameValuePair("chassis_number", "" + chassis_number.getText().toString()));
        nameValuePairs.add(new BasicNameValuePair("engine_number", "" + engine_number.getText().toString()));




        nameValuePairs.add(new BasicNameValuePair("sex", "" + getValueFromRadioGroup(radioSexGroup)));


        if (G.preferences.getBoolean("salesedit", false)) {
            nameValuePairs.add(new BasicNameValuePair("salesedit", "1"));
            String salesEditId = "" + G.preferences.getString("saleseditid", "");
            String insert_id = "" + G.preferences.getString("saleseditinsert_id", "");
            nameValuePairs.add(new BasicNameValuePair("saleseditinsert_id", ""+insert_id));
            nameValuePairs.add(new BasicNameValuePair("saleseditid", ""+salesEditId));
        }else{
            nameValuePairs.add(new BasicNameValuePair("salesedit", "0"));
            nameValuePairs.add(new BasicNameValuePair("saleseditid", "0"));
            nameValuePairs.add(new BasicNameValuePair("WWcar_brand", "" + G.preferences.getString("WWcar_brand","")));
            nameValuePairs.add(new BasicNameValuePair("WWcar_model", "" + G.preferences.getString("WWcar_model","")));
            nameValuePairs.add(new BasicNameValuePair("WWcar_year", "" + G.preferences.getString("WWcar_year","")));
            nameValuePairs.add(new BasicNameValuePair("WWcar_usage", "" + G.preferences.getString("WWcar_usage","")));
            nameValuePairs.add(new BasicNameValuePair("WWcar_prebime", "" + G.preferences.getString("WWcar_prebime","")));
            nameValuePairs.add(new BasicNameValuePair("WWlast_policy_start_date", "" + G.preferences.getString("WWlast_policy_start_date","")));
            nameValuePairs.add(new BasicNameValuePair("WWlast_policy_exp_date", "" + G.preferences.getString("WWlast_policy_exp_date","")));
            nameValuePairs.add(new BasicNameValuePair("WWno_damage_factor", "" + G.preferences.getString("WWno_damage_factor","")));
            nameValuePairs.add(new BasicNameValuePair("WWdriver_no_damage_factor", "" + G.preferences.getString("WWdriver_no_damage_factor","")));
            nameValuePairs.add(new BasicNameValuePair("WWhas_damage", "" + G.preferences.getString("WWhas_damage","")));
            nameValuePairs.add(new BasicNameValuePair("WWproperty_damage_count", "" + G.preferences.getString("WWproperty_damage_count","")));
            nameValuePairs.add(new BasicNameValuePair("WWlife_damage_count", "" + G.preferences.getString("WWlife_damage_count","")));
            nameValuePairs.add(new BasicNameValuePair("WWdriver_damage_count", "" + G.preferences.getString("WWdriver_damage_count","")));
            nameValuePairs.add(new BasicNameValuePair("WWliabilityproperty", "" + G.preferences.getString("WWliabilityproperty","")));
            nameValuePairs.add(new BasicNameValuePair("WWpolicy_term", "" + G.preferences.getString("WWpolicy_term","")));
            nameValuePairs.add(new BasicNameValuePair("WWestelam_url", "" + G.preferences.getString("WWestelam_url","")));
            // The price is stripped of commas, spaces and the fixed trailing word, so a stored
            // value like 1,250,000 plus that word is sent as 1250000.
            nameValuePairs.add(new BasicNameValuePair("WWpricebime", "" + G.preferences.getString("WWpricebime","").replace(",","").replace(" ","").replace("تومان","")));
            nameValuePairs.add(new BasicNameValuePair("WWcompanybime", "" + G.preferences.getString("WWcompanybime","")));
            nameValuePairs.add(new BasicNameValuePair("WWrefid", "" + RefID));
        }

        ersaldata(nameValuePairs);

    }

    /**
     * Shows a non-cancelable progress dialog, posts the parameters to addcarbody and dismisses the
     * dialog when the reply arrives, whatever it is.
     */
    void ersaldata(ArrayList<NameValuePair> params) {
        SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#ED1651"));
        pDialog.setTitleText("در حال ارسال اطلاعات ");
        pDialog.setCancelable(false);
        pDialog.show();

        new AsyncTask<Object, Object, String>() {
            @Override
            protected String doInBackground(Object... strings) {
                return Webservice.readUrl(G.server+"addcarbody", params);
            }

            @Override
            protected void onPostExecute(final String s) {
                pDialog.dismiss();
                Log.e("response", s);
                if (s.length() > 2) {
                    // Success is recognised only by the reply containing carbody added. Then the
                    // main screen opens with a checkTimeAccess extra, and this activity finishes
                    // so back navigation does not return to the form.
                    if (s.contains("carbody added")) {
                        Toast.makeText(AddCarBodyActivity.this, "اطلاعات شما با موفقیت ارسال شد", Toast.LENGTH_SHORT).show();
                        Intent i = new Intent(AddCarBodyActivity.this, AppMainActivity.class);
                        i.putExtra("checkTimeAccess","");
                        startActivity(i);
                        overridePendingTransition(R .anim.fadein, R.anim.fadeout);
                        finish();
                    }else{
                        Toast.makeText(AddCarBodyActivity.this, "مشکل در ارسال اطلاعات", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }.execute();
    }

    /**
     * Builds a jpg path in the public Pictures directory, creating the directory if needed, and
     * stores the base name in NameImage as a side effect. A name looks like
     * yyyyMMdd_HHmmss_NNNNNNN.
     */
    private String getFilename() {
        File file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        if (!file.exists()) file.mkdirs();
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd_HHmmss");
        String currentDateandTime = df.format(new Date());
        Random ran = new Random();
        // nextInt(9000000) gives 0 to 8999999, and adding 1000000 makes the suffix seven digits
        // from 1000000 to 9999999. Two crops within the same second then differ by that suffix.
        currentDateandTime += "_" + (ran.nextInt(9000000) + 1000000);
        String  uriPath = file.getAbsolutePath() + "/" + currentDateandTime + ".jpg";
        NameImage= G.converToEn(currentDateandTime);
        return G.NumToEn(G.converToEn(uriPath));
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        // monthOfYear is zero-based, so one is added. Day 12, month index 5 and year Y are written
        // as 12/6/Y.
        if (checkButton==2) {
            tarikhtavalod.setText(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);
        }
    }
}
