/*
 * Collects one insured person's details, plus names, codes and numbers for up to five dependants,
 * checks them, and posts them to the server's add_costomer_mehregan endpoint. The form is filled
 * first from Intent extras and can be refilled by a server search on the text in the search box.
 * Two images, the form and the national card, are picked with ImagePicker, cropped with UCrop and
 * uploaded; the "imagetype" preference tells the later activity-result callback which slot is
 * being filled. Submitting runs getTextfunc, checkfill, sendtonext, getData and then ersaldata.
 * Along that chain, sendtonext writes every value into G.preferences and getData reads them back
 * to build the request.
 */
package com.obladex.Activity;

import android.Manifest;
import android.annotation.SuppressLint;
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
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.obladex.App.CalendarTool;
import com.obladex.App.DrawableClickListener;
import com.obladex.App.G;
import com.obladex.App.SearchEditText;
import com.obladex.App.UploadTask;
import com.obladex.App.Webservice;
import com.obladex.R;
import com.myhexaville.smartimagepicker.ImagePicker;
import com.ontbee.legacyforks.cn.pedant.SweetAlert.SweetAlertDialog;
import com.squareup.picasso.Picasso;
import com.yalantis.ucrop.UCrop;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Form screen for one record. Field values pass through member strings and G.preferences rather
 * than being handed directly from one method to the next. Network calls run in AsyncTask instances
 * whose onPostExecute updates the views on the main thread.
 */
public class AddMehreganActivity extends AppCompatActivity {


    /**
     * Input fields. The numbered nam, codmelli and shomare fields hold the five dependant slots,
     * and codmelli, without a number, holds the main person's national code.
     */
    private EditText nam,famili,pedar,shsh,codmelli,codmelli1,codmelli2,codmelli3,codmelli4,codmelli5,addresss,job,tavalod,phonee,bimenumber,nam1,nam2,nam3,nam4,nam5,shomare1,shomare2,shomare3,shomare4,shomare5;
    /**
     * Snapshots of the field texts. getTextfunc fills them and sendtonext stores them.
     * SearchInsured also assigns the dependant and bimecode strings, but getTextfunc overwrites
     * them from the views before anything is sent.
     */
    private String name, family, father,addr,code_melli,shomaresh,mahaetavalod,jobb,phonenum, name1, name2, name3, name4, name5, code1, code2, code3, code4, code5, sh1, sh2, sh3, sh4, sh5, bimecode,neshanimanzel,numberr,zi;
    RadioButton radioSexButton,radioTypeButton,radioCompleteButton,radioMale,radioFemale,radioalone,radiofamily,radiomelat,cart0,cart1;
    private RadioGroup radioSexGroup,radioTypeGroup,radioCartGroup,radioComplete_typeGroup;
    private ImageView img_form1img,img_form2img;
    private Button fish_image_btn,codemeli_image_btn,tarikhtavalod;
    private ImagePicker imagePicker;
    /**
     * Base name of the most recent crop target, without the ".jpg" extension. getFilename sets it.
     * onActivityResult stores it with ".jpg" appended as the uploaded image name, and checkfill
     * treats a value under 5 characters as "no new image picked".
     */
    private String NameImage="";
    private Bitmap bitmap;
    private SearchEditText edt_search;
    /**
     * Today's Iranian date. These defaults stay in place when the formatted Gregorian date fails
     * the check in onCreate.
     */
    private int inYear=1399;
    private int inMonth=7;
    private int inDay=1;
    /**
     * Full image URLs built from a search result (G.preserver plus the returned path). checkfill
     * accepts them as proof that an image already exists on the server.
     */
    private String form_pic="",national_pic="";
    private File outPutFile;
    /**
     * Local path of the UCrop output file, set in selImage before cropping starts and handed to
     * UploadTask once the crop succeeds.
     */
    String imagepath1;
    @SuppressLint("UseCompatLoadingForDrawables")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The action bar is hidden, so this layout supplies its own title text (text_home).
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        // Stores this activity in static fields of G. The search callback later shows a toast
        // through G.context.
        G.context=this;
        G.activity=this;
        setContentView(R.layout.activity_add_bimeh_mehregan);
        TextView txt=findViewById(R.id.text_home);
        // Formats today as "yyyy-MM-dd" and splits on "-" to get the Gregorian year, month and day
        // for CalendarTool. The length and "-" check guards the split and parseInt calls; for
        // example, "yyyy-MM-dd" yields a 10-character string with three parts.
        Date currentTime = Calendar.getInstance().getTime();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        String date = df.format(currentTime);

        if (date.length()>8&&date.contains("-")){
            String[] split=date.split("-");
            int greg_year=Integer.parseInt(split[0]);
            int greg_month=Integer.parseInt(split[1]);
            int greg_day=Integer.parseInt(split[2]);
            CalendarTool cc =new CalendarTool();
            cc.setGregorianDate(greg_year,greg_month,greg_day);
            inYear=cc.getIranianYear();
            inMonth=cc.getIranianMonth();
            inDay=cc.getIranianDay();

        }
        nam = (EditText)findViewById(R.id.nam);
        edt_search=(SearchEditText)findViewById(R.id.edt_search);
        LinearLayout zi=findViewById(R.id.zi);
        famili = (EditText)findViewById(R.id.famili);
        pedar = (EditText)findViewById(R.id.pedar);
        nam1=(EditText)findViewById(R.id.nam1);
        nam2=(EditText)findViewById(R.id.nam2);
        nam3=(EditText)findViewById(R.id.nam3);
        nam4=(EditText)findViewById(R.id.nam4);
        nam5=(EditText)findViewById(R.id.nam5);
        shomare1=(EditText)findViewById(R.id.shomare1);
        shomare2=(EditText)findViewById(R.id.shomare2);
        shomare3=(EditText)findViewById(R.id.shomare3);
        shomare4=(EditText)findViewById(R.id.shomare4);
        shomare5=(EditText)findViewById(R.id.shomare5);
        codmelli1=(EditText)findViewById(R.id.codmelli1);
        codmelli2=(EditText)findViewById(R.id.codmelli2);
        codmelli3=(EditText)findViewById(R.id.codmelli3);
        codmelli4=(EditText)findViewById(R.id.codmelli4);
        codmelli5=(EditText)findViewById(R.id.codmelli5);
        codmelli=(EditText)findViewById(R.id.codmelli);
        shsh=(EditText)findViewById(R.id.shshs);
        addresss=(EditText)findViewById(R.id.addresss);
        tavalod=(EditText)findViewById(R.id.tavalod);
        bimenumber=(EditText)findViewById(R.id.bimenumber);
        job=(EditText)findViewById(R.id.job);
        phonee=(EditText)findViewById(R.id.phonee);
        radioMale=(RadioButton)findViewById(R.id.radioMale);
        radioFemale=(RadioButton)findViewById(R.id.radioFemale);
        cart0=(RadioButton)findViewById(R.id.cart0);
        cart1=(RadioButton)findViewById(R.id.cart1);
        radioalone=(RadioButton)findViewById(R.id.radioalone);
        radiofamily=(RadioButton)findViewById(R.id.radiofamily);
        radiomelat=(RadioButton)findViewById(R.id.radiomelat);
        img_form1img=(ImageView)findViewById(R.id.img_form1img);
        img_form2img=(ImageView)findViewById(R.id.img_form2img);
        fish_image_btn=(Button)findViewById(R.id.fish_image_btn);
        codemeli_image_btn=(Button)findViewById(R.id.codemeli_image_btn);
        radioSexGroup = (RadioGroup) findViewById(R.id.sex);
        radioCartGroup = (RadioGroup) findViewById(R.id.cart);
        radioTypeGroup = (RadioGroup) findViewById(R.id.type);
        radioComplete_typeGroup=(RadioGroup) findViewById(R.id.complete_type);
        // These checked ids are read once, at creation, so they only reflect the layout's initial
        // checks. sendtonext reads each group again through getValueFromRadioGroup.
        final int selsex = radioSexGroup.getCheckedRadioButtonId();
        final int selcart = radioCartGroup.getCheckedRadioButtonId();
        final int seltype = radioTypeGroup.getCheckedRadioButtonId();
        final int selcomplete_type = radioComplete_typeGroup.getCheckedRadioButtonId();
        tarikhtavalod = findViewById(R.id.tarikhtavalod);
        // The birth-date button opens G's date picker. checkfill later requires the button's text
        // to contain "/", so the picker's output is what makes the date valid.
        tarikhtavalod.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                G.show_date_picker(AddMehreganActivity.this,tarikhtavalod);
            }
        });
        radioSexButton=(RadioButton)findViewById(selsex);
        radioTypeButton=(RadioButton)findViewById(seltype);
        radioCompleteButton=(RadioButton)findViewById(selcomplete_type);
        // Shows or hides the dependant section (zi) and the insurance-number section (bime)
        // according to the position of the checked child. indexOfChild counts every child view of
        // the group. Index 1 hides zi, 2 shows zi, and 3 shows both. Index 0 and any other index
        // leave visibility unchanged, and bime is never hidden again once shown.
        radioTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                View radioButton = radioTypeGroup.findViewById(checkedId);
                int idx = radioTypeGroup.indexOfChild(radioButton);
                LinearLayout zi=findViewById(R.id.zi);
                LinearLayout bime=findViewById(R.id.bime);
                switch (idx) {
                    case 1:
                        zi.setVisibility(View.GONE);
                        break;
                    case 2:
                        zi.setVisibility(View.VISIBLE);
                        break;
                    case 3:
                        zi.setVisibility(View.VISIBLE);
                        bime.setVisibility(View.VISIBLE);
                        break;
                }
            }
        });
        // The two image buttons share one picker flow. The number 1 or 2 selects the form image
        // slot or the national-card image slot.
        fish_image_btn.setOnClickListener(v->selectTypeImage(1));
        codemeli_image_btn.setOnClickListener(v->selectTypeImage(2));
        Button nextbtn=findViewById(R.id.nextbtn);
        // The next button and the floating button both start the same submit chain.
        nextbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getTextfunc();
            }
        });
        final View fab=findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getTextfunc();
            }
        });
        // Clears the names of newly picked images. Until a new crop succeeds, getData sends the
        // server paths kept in img_formurl and img_cardurl instead.
        G.preferences.edit().putString("img_form1img","").apply();
        G.preferences.edit().putString("img_form2img","").apply();



        // setCompoundDrawables uses the drawable's own bounds, so they must be set first; here
        // they are 60 by 60 pixels. The click listener below reacts to taps on this left-hand
        // icon.
        Drawable img = getResources().getDrawable(R.drawable.search);
        img.setBounds(0, 0, 60, 60);
        edt_search.setCompoundDrawables( img, null, null, null );
        edt_search.setDrawableClickListener(new DrawableClickListener() {
            @Override
            public void onClick(DrawablePosition target) {
                switch (target) {
                    case LEFT:
                        // Search text needs more than 5 characters. A failed national-code check
                        // only shows a toast: the search request is still built and sent when a
                        // network is available.
                        if (edt_search.getText().toString().length()>5) {
                            if (!G.validationNationalCode(edt_search.getText().toString())) {
                                Toast.makeText(AddMehreganActivity.this, "کد ملی یا شماره تلفن را به درستی وارد کنید", Toast.LENGTH_SHORT).show();
                            }


                                ArrayList<NameValuePair> search = new ArrayList<>();
                                search.add(new BasicNameValuePair("search", "" + edt_search.getText().toString()));

                                if (isNetworkAvailable(AddMehreganActivity.this))
                                    SearchInsured(search);
                                else
                                    Toast.makeText(AddMehreganActivity.this, "اینترنت خود را چک کنید", Toast.LENGTH_SHORT).show();


                        }else{
                            Toast.makeText(AddMehreganActivity.this, "کد ملی یا شماره تلفن را به درستی وارد کنید", Toast.LENGTH_SHORT).show();

                        }

                        break;

                    default:
                        break;
                }
            }
        });
        // The keyboard's search action runs the same search without the national-code check. It
        // returns true only for IME_ACTION_SEARCH, so other editor actions keep their default
        // handling.
        edt_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent keyEvent) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (edt_search.getText().toString().length()>5){
                        ArrayList<NameValuePair> search = new ArrayList<>();
                        search.add(new BasicNameValuePair("search", "" + edt_search.getText().toString()));

                        if (isNetworkAvailable(AddMehreganActivity.this))
                            SearchInsured(search);
                        else
                            Toast.makeText(AddMehreganActivity.this, "اینترنت خود را چک کنید", Toast.LENGTH_SHORT).show();
                    }else{
                        Toast.makeText(AddMehreganActivity.this, "کد ملی یا شماره تلفن را به درستی وارد کنید", Toast.LENGTH_SHORT).show();

                    }

                    handled = true;
                }
                return handled;
            }
        });
        if (G.preferences.getBoolean("zendegiedit",false)){
            String insured_id=""+G.preferences.getString("zendegieditid","");
            Log.e("zendegieditid",""+insured_id);
            ArrayList<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("id", "" + insured_id));
            params.add(new BasicNameValuePair("select", "insured_id,relation_insured,type_bime"));
        }
        // The activity expects its Intent to carry extras. getExtras() is dereferenced for every
        // field, and any missing key yields null, which TextView.setText shows as empty text.
        nam.setText(getIntent().getExtras().getString("name"));
        famili.setText(getIntent().getExtras().getString("family"));
        pedar.setText(getIntent().getExtras().getString("namepedar"));
        codmelli.setText(getIntent().getExtras().getString("codemeli"));
        phonee.setText(getIntent().getExtras().getString("phone"));
        job.setText(getIntent().getExtras().getString("job"));
        addresss.setText(getIntent().getExtras().getString("address"));
        // The birth date goes into both the text field and the date button, because validation and
        // sending read the button's text.
        tavalod.setText(getIntent().getExtras().getString("datebirthday"));
        tarikhtavalod.setText(getIntent().getExtras().getString("datebirthday"));
        nam1.setText(getIntent().getExtras().getString("zi1_name"));
        nam2.setText(getIntent().getExtras().getString("zi2_name"));
        nam3.setText(getIntent().getExtras().getString("zi3_name"));
        nam4.setText(getIntent().getExtras().getString("zi4_name"));
        nam5.setText(getIntent().getExtras().getString("zi5_name"));
        codmelli1.setText(getIntent().getExtras().getString("zi1_code"));
        codmelli2.setText(getIntent().getExtras().getString("zi2_code"));
        codmelli3.setText(getIntent().getExtras().getString("zi3_code"));
        codmelli4.setText(getIntent().getExtras().getString("zi4_code"));
        codmelli5.setText(getIntent().getExtras().getString("zi5_code"));

        shomare1.setText(getIntent().getExtras().getString("shomare1"));
        shomare2.setText(getIntent().getExtras().getString("shomare2"));
        shomare3.setText(getIntent().getExtras().getString("shomare3"));
        shomare4.setText(getIntent().getExtras().getString("shomare4"));
        shomare5.setText(getIntent().getExtras().getString("shomare5"));
        bimenumber.setText(getIntent().getExtras().getString("bimenumber"));

        // A national code longer than 5 characters in the extras means an existing record was
        // passed in, so the title switches to the edit caption.
        if (codmelli.getText().toString().length()>5) {
            txt.setText("ویرایش مهرگان نوین");
        }

        // Server-relative photo paths from the extras. They are loaded with the G.preserver prefix
        // for display, and they are stored unprefixed in img_formurl and img_cardurl. getData
        // sends these stored paths when no new image has been picked, and checkfill accepts them
        // as existing images.
        String photo_c=getIntent().getExtras().getString("photo_codemeli");
        String photo_f=getIntent().getExtras().getString("photo_form");
        Picasso.get().load(G.preserver+photo_c).error(R.drawable.noimage).placeholder(R.drawable.noimage).into(img_form2img);
        Picasso.get().load(G.preserver+photo_f).error(R.drawable.noimage).placeholder(R.drawable.noimage).into(img_form1img);
        G.preferences.edit().putString("img_formurl", photo_f).apply();
        G.preferences.edit().putString("img_cardurl", photo_c).apply();
        Log.e("img_formurl",photo_f);
        Log.e("img_cardurl",photo_c);

        // The "gender" extra must be present, since equals is called on it directly. "0" checks
        // the male button, "1" checks the female button, and any other value leaves the group as
        // the layout set it. The "cart" extra below is null-checked first.
        if (getIntent().getExtras().getString("gender").equals("0")){
            radioMale.setChecked(true);
        }else if (getIntent().getExtras().getString("gender").equals("1")){
            radioFemale.setChecked(true);
        }
        if (getIntent().getExtras().getString("cart")!=null&&getIntent().getExtras().getString("cart").equals("0")){
            cart0.setChecked(true);
        }else if (getIntent().getExtras().getString("cart")!=null&&getIntent().getExtras().getString("cart").equals("1")){
            cart1.setChecked(true);
        }
    }


    /**
     * Returns the text label of the checked button, or "" when nothing is checked (id -1). getData
     * later maps these labels back to numeric codes, so the returned text must match the layout's
     * labels exactly.
     */
    private String getValueFromRadioGroup(RadioGroup radioGroup) {
        String val="";
        if (radioGroup.getCheckedRadioButtonId() != -1) {
            int id = radioGroup.getCheckedRadioButtonId();
            View radioButton = radioGroup.findViewById(id);
            int radioId = radioGroup.indexOfChild(radioButton);
            RadioButton btn = (RadioButton) radioGroup.getChildAt(radioId);
            val = val+(String) btn.getText();

        }
        return val;
    }
    public void selImage(){

        // The picker callback receives the chosen image's URI and starts a UCrop session on it.
        // The crop result arrives in onActivityResult with UCrop.REQUEST_CROP. Cropped output goes
        // to a fresh file from getFilename, with the size capped at 1900 by 1900 pixels.
        imagePicker = new ImagePicker(this, null, uri -> {

            UCrop.Options options = new UCrop.Options();
            options.setToolbarColor(ContextCompat.getColor(this.getApplication(), R.color.colorPrimary));
            options.setStatusBarColor(ContextCompat.getColor(this.getApplication(), R.color.colorPrimaryDark));
            options.setToolbarTitle("ویرایش تصویر");
            Uri destinationUri = Uri.fromFile(new File(getFilename()));
            // The destination path is remembered here because onActivityResult uploads the file at
            // this path after a successful crop.
            imagepath1 =destinationUri.getPath();
            UCrop.of(uri, destinationUri)
                    .withOptions(options)
                    .withMaxResultSize(1900, 1900)
                    .start(AddMehreganActivity.this);


        });
        // true asks the picker to include camera intents alongside gallery choices.
        imagePicker.choosePicture(true /*show camera intents*/);
    }
    /**
     * Builds a unique jpg path in the public Pictures directory, creating the directory if it is
     * absent. As a side effect it also sets NameImage to the matching base name, so the uploaded
     * file name and the stored image name agree.
     */
    private String getFilename() {
        File file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        if (!file.exists()) {
            file.mkdirs();
        }
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        Random random = new Random();
        // nextInt(9000000) returns 0 to 8999999, so adding 1000000 gives a seven-digit number from
        // 1000000 to 9999999. Combined with the second-resolution timestamp, this makes name
        // clashes between two crops unlikely.
        int RandomNumber = random.nextInt(9000000) + 1000000;
        timeStamp = timeStamp + "_" + RandomNumber;

        String filePath = (file.getAbsolutePath() + "/" + timeStamp + ".jpg");
        NameImage=  G.converToEn(timeStamp);

        return G.NumToEn(G.converToEn(filePath));
    }
    /**
     * The slot number is saved in preferences before picking. The crop result comes back in a
     * separate callback, onActivityResult, which reads "imagetype" to decide which ImageView and
     * preference to update. checkfill also reads it.
     */
    public void selectTypeImage(int type) {

        G.preferences.edit().putInt("imagetype", type).apply();

        // On Android 11 and later, all-files access is enough to pick. On earlier versions, or
        // when that access is missing, the WRITE_EXTERNAL_STORAGE grant is checked. If neither
        // holds, checkRunTimePermission asks for access instead of picking.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.R && Environment.isExternalStorageManager()) {
            selImage();
        }
        else {
            int permissionCheck = ContextCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                selImage();
            } else {
                checkRunTimePermission();
            }
        }
    }
    /**
     * Asks for storage access. On Android 11 and later without all-files access it opens that
     * settings page. Otherwise it requests WRITE_EXTERNAL_STORAGE with request code 11111, on
     * Android 6 and later. This method itself never starts the picker; selectTypeImage has to be
     * called again after access is granted.
     */
    private void checkRunTimePermission() {
        Toast.makeText(this, "لطفأ دسترسی لازم برای انتخاب تصویر را به اپلیکیشن بدهید!", Toast.LENGTH_SHORT).show();

        boolean settingsOpened=false;
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.R){
            if (!Environment.isExternalStorageManager()){
                Intent intent =new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                Uri uri=Uri.fromParts("package",this.getPackageName(),null);
                intent.setData(uri);
                startActivity(intent);
                settingsOpened=true;

            }
        }
        if (!settingsOpened) {
            String[] permissions = {
                    Manifest.permission.WRITE_EXTERNAL_STORAGE};

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                requestPermissions(permissions, 11111);
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picker handles its own results first; for any other request code it has nothing to
        // act on. The crop result is handled separately below.
        if (imagePicker != null) {
            imagePicker.handleActivityResult(resultCode, requestCode, data);

        }
        // On a successful crop, the image slot chosen in selectTypeImage decides which preference
        // gets the new name (NameImage + ".jpg") and which ImageView shows the result. The
        // "uploadurl" preference is written before the UploadTask starts with imagepath1.
        if (resultCode == RESULT_OK && requestCode == UCrop.REQUEST_CROP) {

            final Uri resultUri = UCrop.getOutput(data);
            outPutFile=new File(""+resultUri);
            try {
                bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), resultUri);

                if (G.preferences.getInt("imagetype",1)==1) {
                    G.preferences.edit().putString("img_form1img", NameImage+".jpg").apply();
                    Picasso.get().load(resultUri).error(R.drawable.noimage).placeholder(R.drawable.noimage).into(img_form1img);
                }
                else if (G.preferences.getInt("imagetype",1)==2){
                    G.preferences.edit().putString("img_form2img", NameImage+".jpg").apply();
                    Picasso.get().load(resultUri).error(R.drawable.noimage).placeholder(R.drawable.noimage).into(img_form2img);
                }
                G.preferences.edit().putString("uploadurl", "uploadmehregan").apply();
                new UploadTask().execute(imagepath1);
            } catch (IOException e) {
                G.preferences.edit().putString("img_form1img","").apply();
                G.preferences.edit().putString("img_form2img","").apply();
                Toast.makeText(this, "خطایی رخ داده است", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }

        } else if (resultCode == UCrop.RESULT_ERROR) {
            Toast.makeText(this, "خطایی رخ داده است", Toast.LENGTH_SHORT).show();
            final Throwable cropError = UCrop.getError(data);
        }
    }
    /**
     * Copies every field's current text into the member strings, then validates. The copy happens
     * on every submit, so values from an earlier search or earlier input never outlive the views'
     * contents.
     */
    private void getTextfunc() {
        name = nam.getText().toString();
        family = famili.getText().toString();
        father = pedar.getText().toString();
        addr = addresss.getText().toString();
        code_melli = codmelli.getText().toString();
        shomaresh = shsh.getText().toString();
        mahaetavalod = tavalod.getText().toString();
        jobb = job.getText().toString();
        phonenum = phonee.getText().toString();
        name1 = nam1.getText().toString();
        name2 = nam2.getText().toString();
        name3 = nam3.getText().toString();
        name4 = nam4.getText().toString();
        name5 = nam5.getText().toString();
        code1 = codmelli1.getText().toString();
        code2 = codmelli2.getText().toString();
        code3 = codmelli3.getText().toString();
        code4 = codmelli4.getText().toString();
        code5 =codmelli5.getText().toString();
        sh1 = shomare1.getText().toString();
        sh2 = shomare2.getText().toString();
        sh3 = shomare3.getText().toString();
        sh4 = shomare4.getText().toString();
        sh5 = shomare5.getText().toString();
        bimecode = bimenumber.getText().toString();
        checkfill();
    }
    /**
     * Runs every check without stopping at the first failure, so all invalid fields show their
     * errors together. Only when no check fails does it continue to sendtonext. Minimum lengths:
     * name 2, family 3, phone 10, national code 10; the national code must also pass
     * G.validationNationalCode.
     */
    private void checkfill() {
        boolean iserror = false;

        if (name.length() < 2){
            nam.setError("نام وارد نشده است");
            iserror = true;
        }

        if (family.length() < 3){
            famili.setError("نام خانوادگی وارد نشده است.");
            iserror = true;
        }

        if (phonenum.length() < 10){
            phonee.setError("نام خانوادگی وارد نشده است.");
            iserror = true;
        }

        if (father.length() == 0){
            pedar.setError("نام پدر وارد نشده است.");
            iserror = true;
        }

        if (addr.length() == 0){
            addresss.setError("آدرس وارد نشده است.");
            iserror = true;
        }

        if (code_melli.length() == 0 || code_melli.length() < 10){
            codmelli.setError("کد ملی را به  درستی وارد کنید.");
            Toast.makeText(AddMehreganActivity.this, "کد ملی را به  درستی وارد کنید", Toast.LENGTH_SHORT).show();
            iserror = true;
        }
        boolean check= G.validationNationalCode(code_melli);
        if (!check){
            codmelli.setError("کد ملی را به  درستی وارد کنید.");
            Toast.makeText(AddMehreganActivity.this, "کد ملی را به  درستی وارد کنید", Toast.LENGTH_SHORT).show();
            iserror = true;
        }
        if (jobb.length() == 0){
            job.setError("شغل وارد نشده است.");
            Toast.makeText(AddMehreganActivity.this, "شغل وارد نشده است", Toast.LENGTH_SHORT).show();
            iserror = true;
        }

        // The image check applies only to the slot picked most recently (imagetype 1 or 2,
        // defaulting to 1). A slot counts as filled by a newly cropped NameImage, by a URL from a
        // search, or by a stored server path of at least 5 characters.
        if (G.preferences.getInt("imagetype",1)==1){
            if (NameImage.length()<5&& form_pic.length()<5&& G.preferences.getString("img_formurl","").length()<5) {
                Toast.makeText(AddMehreganActivity.this, "تصویر فرم را بارگذاری نکرده اید", Toast.LENGTH_SHORT).show();
                iserror = true;
            }
        }
        if (G.preferences.getInt("imagetype",1)==2) {
            if (NameImage.length()<5&&national_pic.length()<5&& G.preferences.getString("img_cardurl","").length()<5)

              {
                Toast.makeText(AddMehreganActivity.this, "تصویر کارت ملی را بارگذاری نکرده اید", Toast.LENGTH_SHORT).show();
                iserror = true;
            }
        }
        // The job text is rejected if it contains the fixed word checked here or an underscore.
        if (jobb.contains("آزاد")){
            job.setError("شغل آزاد معنی ندارد.");
            iserror = true;
        }
        if (jobb.contains("_")){
            job.setError("شغل را درست وارد کنید.");
            iserror = true;
        }
        // The birth date counts as valid only when the date button's text contains "/", as
        // produced by the date picker or by the search result.
        if (!tarikhtavalod.getText().toString().contains("/")){
            Toast.makeText(this, "تاریخ تولد را به درستی وارد کنید", Toast.LENGTH_SHORT).show();
            iserror = true;

        }
        if (!iserror) {
            Log.e("code_meli_khodesh",""+codmelli.getText().toString());


                sendtonext();


        }

    }
    /**
     * Writes each snapshot string and radio label into G.preferences, then calls getData, which
     * reads the same keys back. Each key written here must match the key getData reads.
     */
    private void sendtonext() {
        String sex=getValueFromRadioGroup (radioSexGroup);
        String cart=getValueFromRadioGroup(radioCartGroup);
        String type=getValueFromRadioGroup(radioTypeGroup);
        String complete_type=getValueFromRadioGroup(radioComplete_typeGroup);
        Log.e("rgsexrgsex",sex);
        G.preferences.edit().putString("namep",name).apply();
        G.preferences.edit().putString("familyp",family).apply();
        G.preferences.edit().putString("fatherp",father).apply();
        G.preferences.edit().putString("code_mellip",code_melli).apply();
        G.preferences.edit().putString("shomaresh",shomaresh).apply();
        G.preferences.edit().putString("address",addr).apply();
        G.preferences.edit().putString("phonee",phonenum).apply();
        G.preferences.edit().putString("mahaetavalodp",mahaetavalod).apply();
        G.preferences.edit().putString("name1p",name1).apply();
        G.preferences.edit().putString("name2p",name2).apply();
        G.preferences.edit().putString("name3p",name3).apply();
        G.preferences.edit().putString("name4p",name4).apply();
        G.preferences.edit().putString("name5p",name5).apply();
        G.preferences.edit().putString("code1p",code1).apply();
        G.preferences.edit().putString("code2p",code2).apply();
        G.preferences.edit().putString("code3p",code3).apply();
        G.preferences.edit().putString("code4p",code4).apply();
        G.preferences.edit().putString("code5p",code5).apply();
        G.preferences.edit().putString("sh1p",sh1).apply();
        G.preferences.edit().putString("sh2p",sh2).apply();
        G.preferences.edit().putString("sh3p",sh3).apply();
        G.preferences.edit().putString("sh4p",sh4).apply();
        G.preferences.edit().putString("sh5p",sh5).apply();
        G.preferences.edit().putString("bimecodep",bimecode).apply();
        String tarikh=tarikhtavalod.getText().toString();
        // Splits a "year/month/day" string; for example, "1370/5/12" stores yearp 1370, monthp 5
        // and dayp 12. The same parts also go into the bimeshode_ keys. checkfill has already
        // required a "/", but a string with fewer than three parts would make the split[2] access
        // fail.
        if (tarikh.contains("/")){
            String[] split=tarikh.split("/");
            G.preferences.edit().putString("dayp",""+split[2]).apply();
            G.preferences.edit().putString("monthp",""+split[1]).apply();
            G.preferences.edit().putString("yearp",""+split[0]).apply();
            G.preferences.edit().putString("bimeshode_dayp",""+split[2]).apply();
            G.preferences.edit().putString("bimeshode_monthp",""+split[1]).apply();
            G.preferences.edit().putString("bimeshode_yearp",""+split[0]).apply();
        }
        G.preferences.edit().putString("ialatp","").apply();
        G.preferences.edit().putString("job",job.getText().toString()).apply();
        G.preferences.edit().putString("neshanimanzelp",neshanimanzel).apply();
        G.preferences.edit().putString("numberrp",numberr).apply();
        G.preferences.edit().putString("radioSexGroup",sex).apply();
        G.preferences.edit().putString("radioCartGroup",cart).apply();
        G.preferences.edit().putString("radioTypeGroup",type).apply();
        G.preferences.edit().putString("radioComplete_typeGroup",complete_type).apply();

        getData();


    }
    /**
     * Posts the search parameters to searchMehregan off the main thread. A JSON array fills the
     * form from its first element. "user not found" and responses of 2 characters or fewer show a
     * not-found toast, and any other text shows a server-error toast.
     */
    private void SearchInsured(ArrayList<NameValuePair> params){
        Toast.makeText(this, "لطفا صبر کنید...", Toast.LENGTH_SHORT).show();
        new AsyncTask<Object, Object, String>() {
            protected String doInBackground(Object... args) {
                return Webservice.readUrl(G.server+"searchMehregan", params);
            }

            protected void onPostExecute(String response) {

                Log.e("response",response);
                if (response.length() > 2) {

                    if (response.startsWith("[")) {
                        try {
                            JSONArray jsonArray = new JSONArray(response);
                            JSONObject object = jsonArray.getJSONObject(0);
                            // These locals shadow the activity fields with the same names, such as
                            // name, family and pedar, inside this callback.
                            String id=object.getString("id");
                            String name=object.getString("name");
                            String type=object.getString("type");
                            String family=object.getString("family");
                            String pedar=object.getString("father_name");
                            String melli=object.getString("nationalcode");
                            String adress=object.getString("address");
                            String tavalod=object.getString("birthday_date");
                            String jens=object.getString("gender");
                            String shoghl=object.getString("job");
                            String tel=object.getString("phone");
                            // Full URLs built here only for display and for checkfill. The raw
                            // paths go to the preferences on the next line.
                            form_pic=G.preserver+object.getString("form_pic");
                            national_pic=G.preserver+object.getString("national_pic");
                            // getData sends these stored paths while no new image is picked.
                            G.preferences.edit().putString("img_formurl", object.getString("form_pic")).putString("img_cardurl", object.getString("national_pic")).apply();
                            name1 =object.getString("zi1_name");
                            name2 = object.getString("zi2_name");
                            name3 = object.getString("zi3_name");
                            name4 = object.getString("zi4_name");
                            name5 = object.getString("zi5_name");
                            code1 = object.getString("zi1_code");
                            code2 = object.getString("zi2_code");
                            code3 = object.getString("zi3_code");
                            code4 = object.getString("zi4_code");
                            code5 =object.getString("zi5_code");
                            sh1 = object.getString("shomare1");
                            sh2 = object.getString("shomare2");
                            sh3 = object.getString("shomare3");
                            sh4 = object.getString("shomare4");
                            sh5 = object.getString("shomare5");
                            bimecode = object.getString("bimenumber");

                            Toast.makeText(G.context, "کاربر یافت شد.", Toast.LENGTH_SHORT).show();
                            // Shows the first dependant's name from the result as a long toast.
                            Toast.makeText(AddMehreganActivity.this, name1, Toast.LENGTH_LONG).show();
                            nam.setText(name);
                            nam1.setText(name1);
                            nam2.setText(name2);
                            nam3.setText(name3);
                            nam4.setText(name4);
                            nam5.setText(name5);
                            codmelli1.setText(code1);
                            codmelli2.setText(code2);
                            codmelli3.setText(code3);
                            codmelli4.setText(code4);
                            codmelli5.setText(code5);
                            shomare1.setText(sh1);
                            shomare2.setText(sh2);
                            shomare3.setText(sh3);
                            shomare4.setText(sh4);
                            shomare5.setText(sh5);
                            bimenumber.setText(bimecode);
                            famili.setText(family);
                            // The local pedar string shadows the EditText field here, so the field
                            // is reached through AddMehreganActivity.this.
                            AddMehreganActivity.this.pedar.setText(pedar);
                            codmelli.setText(melli);
                            addresss.setText(adress);
                            phonee.setText(tel);
                            tarikhtavalod.setText(tavalod);
                            // Normalizes the returned birth date to year/month/day. A
                            // four-character last part is taken to be the year. For example,
                            // "12/5/1370" becomes year 1370, month 5, day 12, and is shown as
                            // "1370/5/12". Parsing to int also drops leading zeros, so
                            // "1370/05/02" becomes "1370/5/2".
                            String tarikh=tarikhtavalod.getText().toString();
                            if (tarikh.contains("/")) {
                                String[] split = tarikh.split("/");
                                int year = Integer.parseInt(split[0]);
                                int month = Integer.parseInt(split[1]);
                                int day = Integer.parseInt(split[2]);
                                // the date may come in day/month/year order
                                if (split[2].length() == 4) {
                                     year = Integer.parseInt(split[2]);
                                     month = Integer.parseInt(split[1]);
                                     day = Integer.parseInt(split[0]);
                                }

                                tarikhtavalod.setText(year + "/" + month + "/" + day);
                            }
                            job.setText(shoghl);
                            job.setText(shoghl);
                            Picasso.get().load(form_pic).error(R.drawable.noimage).placeholder(R.drawable.noimage).into(img_form1img);
                            Picasso.get().load(national_pic).error(R.drawable.noimage).placeholder(R.drawable.noimage).into(img_form2img);
                            // Gender "0" checks male and "1" checks female. Any other value leaves
                            // the previous selection in place.
                            if (jens.equals("0")){
                                radioMale.setChecked(true);
                            }else if (jens.equals("1")){
                                radioFemale.setChecked(true);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    } else {
                        if (response.equals("user not found")){
                            Toast.makeText(AddMehreganActivity.this, "کاربری با این مشخصات یافت نشد !", Toast.LENGTH_SHORT).show();
                        }else {
                            Toast.makeText(AddMehreganActivity.this, "مشکل در سرور دقایقی بعد تلاش کنید.", Toast.LENGTH_LONG).show();
                        }


                    }
                } else {
                    Toast.makeText(AddMehreganActivity.this, "کاربری با این مشخصات یافت نشد !", Toast.LENGTH_SHORT).show();
                }
            }

        }.execute();
    }
    /**
     * Fetches a customer's insurance row from getOfCustomer and stores its insured_id under
     * zendegieditinsert_id. It then runs SearchInsured with that id, so the form is filled in two
     * requests.
     */
    private void getOfCustomer(ArrayList<NameValuePair> params){
        new AsyncTask<Object, Object, String>() {
            protected String doInBackground(Object... args) {
                return Webservice.readUrl(G.server+"getOfCustomer", params);
            }

            protected void onPostExecute(String response) {

                Log.e("response",response);
                if (response.length() > 2) {

                    if (response.startsWith("[")) {
                        try {
                            JSONArray jsonArray = new JSONArray(response);
                            JSONObject object = jsonArray.getJSONObject(0);
                            String type_bime=object.getString("type_bime");
                            // Spaces are removed and "null" becomes "0" before parsing; for
                            // example, "null" gives 0 and " 2" gives 2. An empty result keeps
                            // typeBime at 0, avoiding parseInt on "".
                            String typeBimeText=type_bime.replace(" ","").replace("null","0");
                            int typeBime=0;
                             if (typeBimeText.length()>0)
                                 typeBime=Integer.parseInt(typeBimeText);
                            String insured_id=object.getString("insured_id");
                            String relation_insured=object.getString("relation_insured");
                            G.preferences.edit().putString("zendegieditinsert_id",""+insured_id).apply();


                            ArrayList<NameValuePair> params = new ArrayList<>();
                            params.add(new BasicNameValuePair("id", "" + insured_id));
                            if (isNetworkAvailable(AddMehreganActivity.this))
                                SearchInsured(params);
                            else
                                Toast.makeText(AddMehreganActivity.this, "اینترنت خود را چک کنید", Toast.LENGTH_SHORT).show();




                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    } else {
                        Toast.makeText(AddMehreganActivity.this, "مشکل در دریافت اطلاعات بعدا تلاش کنید.", Toast.LENGTH_LONG).show();

                    }
                } else {
                    Toast.makeText(AddMehreganActivity.this, "مشکل در دریافت اطلاعات بعدا تلاش کنید.", Toast.LENGTH_LONG).show();
                }
            }

        }.execute();
    }
    /**
     * Builds the request entirely from the preferences written in sendtonext, then asks for
     * confirmation before sending. The radio labels are turned into numeric codes. If a label
     * matches none of the expected texts, its parameter (gender, cart, type or compelete_type) is
     * left out of the request.
     */
    private void getData() {

        ArrayList<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("name", "" + G.preferences.getString("namep","")));
        params.add(new BasicNameValuePair("family", "" + G.preferences.getString("familyp","")));
        params.add(new BasicNameValuePair("father_name", "" + G.preferences.getString("fatherp","")));
        params.add(new BasicNameValuePair("nationalcode", "" + G.preferences.getString("code_mellip","")));
        params.add(new BasicNameValuePair("job", "" + G.preferences.getString("job","")));
        // Rebuilds the birth date from its stored parts; for example, yearp 1370, monthp 5 and
        // dayp 12 give "1370/5/12".
        params.add(new BasicNameValuePair("birthday_date", "" + G.preferences.getString("yearp","")+"/"+G.preferences.getString("monthp","")+"/"+G.preferences.getString("dayp","")));
        String sex=""+G.preferences.getString("radioSexGroup","");
        if (sex.equals("مرد")){
            params.add(new BasicNameValuePair("gender", "0"));
        }else if (sex.equals("زن")){
            params.add(new BasicNameValuePair("gender", "1"));
        }
        String s_cart=""+G.preferences.getString("radioCartGroup","");
        if (s_cart.equals("خیر")){
            params.add(new BasicNameValuePair("cart", "0"));
        }else if (s_cart.equals("بله")){
            params.add(new BasicNameValuePair("cart", "1"));
        }
        String typename=""+G.preferences.getString("radioTypeGroup","");
        if (typename.equals("انفرادی")){
            params.add(new BasicNameValuePair("type", "0"));
        }
        if (typename.equals("خانواده")){
            params.add(new BasicNameValuePair("type", "1"));

        }else if (typename.equals("بیمه ملت خانواده")){
            params.add(new BasicNameValuePair("type", "2"));
        }
        String complete_type=""+G.preferences.getString("radioComplete_typeGroup","");
        if (complete_type.equals("تکمیل")){
            params.add(new BasicNameValuePair("compelete_type", "0"));
        }else if (complete_type.equals("نیازمند تایید سلامت")){
            params.add(new BasicNameValuePair("compelete_type", "1"));
        }
        params.add(new BasicNameValuePair("nam1", "" + G.preferences.getString("name1p","")));
        params.add(new BasicNameValuePair("nam2", "" + G.preferences.getString("name2p","")));
        params.add(new BasicNameValuePair("nam3", "" + G.preferences.getString("name3p","")));
        params.add(new BasicNameValuePair("nam4", "" + G.preferences.getString("name4p","")));
        params.add(new BasicNameValuePair("nam5", "" + G.preferences.getString("name5p","")));
        params.add(new BasicNameValuePair("code1", "" + G.preferences.getString("code1p","")));
        params.add(new BasicNameValuePair("code2", "" + G.preferences.getString("code2p","")));
        params.add(new BasicNameValuePair("code3", "" + G.preferences.getString("code3p","")));
        params.add(new BasicNameValuePair("code4", "" + G.preferences.getString("code4p","")));
        params.add(new BasicNameValuePair("code5", "" + G.preferences.getString("code5p","")));
        params.add(new BasicNameValuePair("shomare1", "" + G.preferences.getString("sh1p","")));
        params.add(new BasicNameValuePair("shomare2", "" + G.preferences.getString("sh2p","")));
        params.add(new BasicNameValuePair("shomare3", "" + G.preferences.getString("sh3p","")));
        params.add(new BasicNameValuePair("shomare4", "" + G.preferences.getString("sh4p","")));
        params.add(new BasicNameValuePair("shomare5", "" + G.preferences.getString("sh5p","")));
        params.add(new BasicNameValuePair("bimenumber", "" + G.preferences.getString("bimecodep","")));
        params.add(new BasicNameValuePair("address", "" + G.preferences.getString("address","")));
        params.add(new BasicNameValuePair("phone", "" + G.preferences.getString("phonee","")));
        params.add(new BasicNameValuePair("usernamekey", "" + G.preferences.getString("username","")));
        // A newly uploaded image name is sent when one exists, meaning it is at least 5 characters
        // long. Otherwise the previous server path is sent, as cleared in onCreate and again after
        // a failed crop. The same rule applies to the national-card image below.
        if (G.preferences.getString("img_form1img","").length()<5)
            params.add(new BasicNameValuePair("form_pic", "" + G.preferences.getString("img_formurl","")));
        else
            params.add(new BasicNameValuePair("form_pic", "" + G.preferences.getString("img_form1img","")));
        if (G.preferences.getString("img_form2img","").length()<5)
            params.add(new BasicNameValuePair("national_pic", "" + G.preferences.getString("img_cardurl","")));
        else
            params.add(new BasicNameValuePair("national_pic", "" + G.preferences.getString("img_form2img","")));

        // The confirm handler only sends and closes the dialog when a network is available.
        // Without a network it shows a toast and leaves the dialog open, so the user can confirm
        // again.
        SweetAlertDialog sf=  new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                .setTitleText("تأیید")
                .setContentText("آیا میخواهید مهرگان ارسالی تأیید شود؟")
                .setCancelText("خیر")
                .setConfirmText("بله")
                .showCancelButton(true)
                .setConfirmClickListener(sDialog -> {
                    if (isNetworkAvailable(this)) {
                        ersaldata(params);
                        sDialog.dismiss();

                    } else {
                        Toast.makeText(this, "اینترنت خود را چک کنید", Toast.LENGTH_SHORT).show();
                    }
                });
        sf.show();

    }
    /**
     * Shows a progress dialog that cannot be cancelled while add_costomer_mehregan is called. The
     * dialog is dismissed in onPostExecute whatever the response. A response containing "ok" or
     * "update status" counts as success and closes the activity; any other non-empty response
     * shows a send-failure toast.
     */
    private void ersaldata(ArrayList<NameValuePair> params) {
        SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#ED1651"));
        pDialog.setTitleText("در حال ارسال اطلاعات ");
        pDialog.setCancelable(false);
        // The dialog is shown only while the activity is not finishing, since showing a dialog on
        // a finishing activity can fail.
        if (!this.isFinishing())
            pDialog.show();
        Log.e("progresdialof",""+pDialog.getTitleText());
        new AsyncTask<Object, Object, String>() {
            protected String doInBackground(Object... args) {
                return Webservice.readUrl(G.server+"add_costomer_mehregan", params);
            }

            protected void onPostExecute(String response) {

                pDialog.dismiss();
                if (response.length() >= 1) {
                    if (response.contains("ok") || response.contains("update status")) {
                        Log.e("showparams",""+params);
                        Toast.makeText(AddMehreganActivity.this, "اطلاعات با موفقیت ثبت شد", Toast.LENGTH_SHORT).show();
                        finish();

                    } else {
                        Toast.makeText(AddMehreganActivity.this, "مشکل در ارسال", Toast.LENGTH_SHORT).show();

                    }
                }
            }

        }.execute();
    }
    /**
     * Wraps the base context with ViewPump so views inflated by this activity pass through
     * ViewPump's interceptors.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
    /**
     * Connectivity check used before each request. It returns true only when an active network
     * exists and reports itself connected.
     */
    public boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(CONNECTIVITY_SERVICE);
        return connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isConnected();
    }


}
