/*
 * Collects document photos for an insurance record, then submits either a full customer form or,
 * in edit mode, only the document paths. Each upload button stores a slot number in shared
 * preferences, and selImage opens a picker whose choice UCrop crops. onActivityResult reads the
 * slot back, shows the crop, stores a server path under that slot's key and starts an upload.
 * onCreate picks the mode: an extras bundle with a non-empty bime_id loads existing documents
 * through getDocuments and later sends go to addDocuments; otherwise SendAllData runs at once and
 * leads to getData and ersaldata, sometimes after getAccesses and DilogChoiseCode choose a
 * participant. Nearly all state passes between these steps through G.preferences rather than
 * fields.
 */
package com.obladex.Activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.obladex.App.G;
import com.obladex.App.SearchableSpinner;
import com.obladex.App.UploadTask;
import com.obladex.App.Webservice;
import com.obladex.Model.ModelgetAccess;
import com.obladex.R;
import com.myhexaville.smartimagepicker.ImagePicker;
import com.ontbee.legacyforks.cn.pedant.SweetAlert.SweetAlertDialog;
import com.squareup.picasso.Picasso;
import com.yalantis.ucrop.UCrop;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.io.File;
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
 * Keeps only picker and mode state in fields; slot paths and every form answer live in
 * G.preferences, so they survive the trips out to the picker, the crop screen and back, and are
 * read again at send time.
 */
public class AddPictureActivity extends AppCompatActivity {

    /**
     * One preview per slot; each keeps its layout visibility until a finished crop or a fetched
     * document path makes it visible.
     */
    private ImageView img_form1img,img_form2img,img_form3img,img_form4img,national_cardimg,national_cardimg_back,resid_imgg;

    /**
     * Rebuilt on every selImage call and kept here so onActivityResult can hand activity results
     * to the picker that launched them; null until the first pick.
     */
    private ImagePicker imagePicker;
    /**
     * Base file name of the latest crop target, set by getFilename just before UCrop starts;
     * onActivityResult builds the stored "customers/upload/<name>.jpg" path from it.
     */
    private String NameImage;
    /**
     * Local path of the latest crop destination, handed to UploadTask once that crop returns
     * RESULT_OK; a newer pick overwrites it.
     */
    String imagepath1;
    /**
     * Set to the chosen participant's code in DilogChoiseCode; no code in this class reads it.
     */
    String code_moshaver;
    /**
     * Filled from the getAccesses reply; DilogChoiseCode walks it and indexes it by spinner
     * position, so it must be set before that dialog opens.
     */
    List<ModelgetAccess> accessList;
    /**
     * Shown while getAccesses runs; its reply closes it.
     */
    SweetAlertDialog accessDialog;
    /**
     * Record id taken from the launching intent; empty means a new customer is being submitted.
     */
    private String bime_id = "";
    /**
     * Set once onCreate finds a non-empty bime_id; SendAllData then posts documents only and skips
     * both the confirmation dialog and the customer form.
     */
    private boolean azMadrak = false;

    /**
     * Wraps the base context with ViewPump so its interceptors apply to every view this activity
     * inflates; this has to happen here because attachBaseContext runs before onCreate inflates
     * the layout.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(base));
    }

    /**
     * Puts this activity into G's static context and activity fields and forces an English locale
     * before setContentView, so the layout inflates under that locale. The numbers passed below
     * are the contract with onActivityResult: 1 to 4 are the form images, 5 the national card
     * front, 6 the resid image and 7 the national card back.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        G.context = this;
        G.activity = this;
        G.setLocale(new Locale("en"), G.context);
        setContentView(R.layout.activity_send_pic);
        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar is dereferenced directly, so the activity theme has to provide an
        // action bar for this line to run.
        actionBar.hide();

        Button upload_form1=(Button) findViewById(R.id.img_form1);
        Button upload_form2=(Button) findViewById(R.id.img_form2);
        Button upload_form3=(Button) findViewById(R.id.img_form3);
        Button upload_form4=(Button) findViewById(R.id.img_form4);
        Button upload_national_card=(Button) findViewById(R.id.national_card);
        Button upload_resid=(Button) findViewById(R.id.resid_img);
        Button upload_national_card_back=(Button) findViewById(R.id.national_card_back);



        img_form1img=(ImageView) findViewById(R.id.img_form1img);
        img_form2img=(ImageView) findViewById(R.id.img_form2img);
        img_form3img=(ImageView) findViewById(R.id.img_form3img);
        img_form4img=(ImageView) findViewById(R.id.img_form4img);
        national_cardimg=(ImageView) findViewById(R.id.national_cardimg);
        national_cardimg_back=(ImageView) findViewById(R.id.national_cardimg_back);
        resid_imgg=(ImageView) findViewById(R.id.resid_imgg);

        // Every button goes through selectTypeImage, which records the slot before any permission
        // check, so the slot is already stored even if the pick has to wait for access.
        upload_form1.setOnClickListener(view -> selectTypeImage(1));
        upload_form2.setOnClickListener(view -> selectTypeImage(2));
        upload_form3.setOnClickListener(view -> selectTypeImage(3));
        upload_form4.setOnClickListener(view -> selectTypeImage(4));
        upload_national_card.setOnClickListener(view -> selectTypeImage(5));
        upload_national_card_back.setOnClickListener(view -> selectTypeImage(7));
        upload_resid.setOnClickListener(view -> selectTypeImage(6));

        // nextbtn and fab behave the same way; in edit mode both post documents, otherwise both
        // open the send confirmation.
        findViewById(R.id.nextbtn).setOnClickListener(view -> {
            SendAllData();
        });
        findViewById(R.id.fab).setOnClickListener(view -> {
            SendAllData();
        });

        // Keeps the soft keyboard closed when the screen opens, even though the layout may hold
        // focusable fields.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        Bundle getbundle = getIntent().getExtras();
        // اگر بصورت اقساطی ثبت ام باشد باید تصاویر بیمه گذار و شناسنامه را هم اضافه کند
        if (G.preferences.getBoolean("typebimema", false) || G.preferences.getBoolean("typebime_mehrmah", false)) {
            // Without either policy flag these three buttons keep their layout visibility and
            // text, so slots 3, 4 and 7 may not be reachable from this screen.
            upload_national_card_back.setVisibility(View.VISIBLE);
            upload_form3.setVisibility(View.VISIBLE);
            upload_form3.setText("تصویر شناسنامه بیمه گذار");
            upload_form4.setVisibility(View.VISIBLE);
            upload_form4.setText( " شناسنامه یا کارت ملی بیمه شده(در صورت لزوم)");

        }

        // With a bime_id longer than zero, existing documents are fetched and azMadrak is set;
        // getDocuments only starts its task, so the flag is set before any reply can arrive on the
        // main thread. With no bundle, or an empty id, SendAllData runs immediately, so the send
        // confirmation (or the no-network toast) appears as soon as the screen opens.
        if (getbundle != null) {
            bime_id = getbundle.getString("bime_id");
            if (bime_id.length() > 0) {
                getDocuments(bime_id);
                azMadrak = true;
            }else {
                SendAllData();
            }
        }else {
            SendAllData();
        }

    }


    /**
     * The slot goes into preferences rather than a field, and that stored value decides the target
     * in onActivityResult. The condition groups as (API 30 or later and all-files access granted)
     * or WRITE_EXTERNAL_STORAGE granted, because && binds tighter than ||. If neither holds, the
     * user is asked to grant access and the picker does not open on this tap.
     */
    public void selectTypeImage(int imgtype) {
        G.preferences.edit().putInt("imagetype", imgtype).apply();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && Environment.isExternalStorageManager()
                || ActivityCompat.checkSelfPermission(AddPictureActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                PackageManager.PERMISSION_GRANTED) {
            selImage();

        } else {
            checkRunTimePermission();
        }

    }
     /**
      * Shows a toast first. On Android 11 and later without all-files access it opens the system
      * page for this package, and the flag then stops a second, runtime request. Otherwise it asks
      * for WRITE_EXTERNAL_STORAGE with request code 11111, and only on API 23 or later, the first
      * level where runtime permission requests exist.
      */
     private void checkRunTimePermission() {
        Toast.makeText(this, "لطفأ دسترسی لازم برای انتخاب تصویر را به اپلیکیشن بدهید!", Toast.LENGTH_SHORT).show();
        boolean isSettingsOpened=false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ) {
            if (!Environment.isExternalStorageManager()) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                Uri uri = Uri.fromParts("package", getPackageName(), null);
                intent.setData(uri);
                startActivity(intent);
                isSettingsOpened = true;
            }
        }

        if(!isSettingsOpened) {
            String[] PERMISSIONS = {
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
            };
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(PERMISSIONS, 11111);
            }
        }
    }
     /**
      * Returns false when there is no active network at all, and true only when the active one
      * reports it is connected.
      */
     public boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected();
    }

      /**
       * The picker callback receives the chosen image URI and starts UCrop, which writes to a new
       * file named by getFilename, with the result capped at 1900 by 1900 pixels. The crop result
       * comes back to onActivityResult under UCrop.REQUEST_CROP. Calling getFilename inside the
       * callback makes NameImage and imagepath1 describe this crop, and each new pick replaces
       * both. Passing true to choosePicture includes camera apps among the sources.
       */
      public  void selImage() {
          imagePicker = new ImagePicker(this, null, uri -> {
              UCrop.Options options = new UCrop.Options();
              options.setToolbarColor(ContextCompat.getColor(getApplication(), R.color.colorPrimary));
              options.setStatusBarColor(ContextCompat.getColor(getApplication(), R.color.colorPrimaryDark));
              options.setToolbarTitle("ویرایش تصویر");
              // The destination is a fresh file each time, so an earlier crop is never overwritten
              // in place.
              Uri destinationUri = Uri.fromFile(new File(getFilename()));
              imagepath1 = destinationUri.getPath();
              UCrop.of(uri, destinationUri)
                      .withOptions(options)
                      .withMaxResultSize(1900, 1900)
                      .start(AddPictureActivity.this);

          });
          imagePicker.choosePicture(true /* show camera intents */);

      }
     /**
      * Every result is passed to the picker first; a pick result there can fire the picker
      * callback and launch UCrop, and the crop's own result then arrives in a later call. On a
      * successful crop, the slot saved by selectTypeImage picks the preview and the preference
      * key; with no stored slot it defaults to 1. For example, slot 5 with NameImage
      * "yyyyMMdd_HHmmss_1234567" stores "customers/upload/yyyyMMdd_HHmmss_1234567.jpg" under
      * national_cardimg.
      */
     @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (imagePicker != null) {
            imagePicker.handleActivityResult(resultCode, requestCode, data);
        }

        if (resultCode == RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
            // The preview loads the local cropped file, while the preference holds the server-side
            // path that the upload is expected to create.
            final Uri resultUri = UCrop.getOutput(data);
            if( G.preferences.getInt("imagetype",1) ==1) {
                img_form1img.setVisibility(View.VISIBLE);
                // The path is built from NameImage at result time, so it matches the file of this
                // crop only while no newer pick has called getFilename.
                G.preferences.edit().putString("img_form1img", "customers/upload/"+NameImage+".jpg").apply();

                Picasso.get().load(resultUri).error(R.drawable.noimage).placeholder(R.drawable.noimage).into(img_form1img);

            }else if(G.preferences.getInt("imagetype",1) ==2){
                img_form2img.setVisibility(View.VISIBLE);
                G.preferences.edit().putString("img_form2img", "customers/upload/"+NameImage+".jpg").apply();
                Picasso.get().load(resultUri).error(R.drawable.noimage).placeholder(R.drawable.noimage).into(img_form2img);

            }else    if(G.preferences.getInt("imagetype",1) ==3){
                img_form3img.setVisibility(View.VISIBLE);
                G.preferences.edit().putString("img_form3img", "customers/upload/"+NameImage+".jpg").apply();
                Picasso.get().load(resultUri).error(R.drawable.noimage).placeholder(R.drawable.noimage).into(img_form3img);

            }else if(G.preferences.getInt("imagetype",1) ==4){
                img_form4img.setVisibility(View.VISIBLE);
                G.preferences.edit().putString("img_form4img", "customers/upload/"+NameImage+".jpg").apply();
                Picasso.get().load(resultUri).error(R.drawable.noimage).placeholder(R.drawable.noimage).into(img_form4img);

            }else if(G.preferences.getInt("imagetype",1) ==5){
                national_cardimg.setVisibility(View.VISIBLE);
                G.preferences.edit().putString("national_cardimg", "customers/upload/"+NameImage+".jpg").apply();
                Picasso.get().load(resultUri).error(R.drawable.noimage).placeholder(R.drawable.noimage).into(national_cardimg);

            }else if(G.preferences.getInt("imagetype",1) ==6){
                resid_imgg.setVisibility(View.VISIBLE);
                G.preferences.edit().putString("resid_imgg", "customers/upload/"+NameImage+".jpg").apply();
                Picasso.get().load(resultUri).error(R.drawable.noimage).placeholder(R.drawable.noimage).into(resid_imgg);
            }else if(G.preferences.getInt("imagetype",1) ==7){
                G.preferences.edit().putString("national_cardimg_back", "customers/upload/"+NameImage+".jpg").apply();
                Picasso.get().load(resultUri).error(R.drawable.noimage).placeholder(R.drawable.noimage).into(national_cardimg_back);
            }
            // uploadurl is set to "uploadform" just before this upload, whereas getData sets
            // "upload" for the signature uploads; UploadTask receives the local path of the
            // cropped file.
            G.preferences.edit().putString( "uploadurl","uploadform" ).apply();
            new UploadTask().execute(imagepath1);

        } else if (resultCode == UCrop.RESULT_ERROR) {
            Toast.makeText(this, "خطایی رخ داده است", Toast.LENGTH_SHORT).show();
            final Throwable cropError = UCrop.getError(data);
        }
    }


    /**
     * Builds a unique JPEG path inside a Pictures folder under the app's private files directory,
     * and creates the folder when it is absent. The name is a timestamp, then "_" and a random
     * number from 1000000 to 9999999, so the suffix always has seven digits: nextInt returning 0
     * gives "_1000000", and 8999999 gives "_9999999". Two picks within the same second therefore
     * differ only by that suffix.
     */
    private String getFilename() {
        File file = new File(getFilesDir(), Environment.DIRECTORY_PICTURES);
        if (!file.exists()) {
            file.mkdirs();
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
        String currentDateandTime = sdf.format(new Date());
        String part2 = "_" + (1000000 + new Random().nextInt(9000000));

        currentDateandTime = currentDateandTime + part2;
        String filePath = (file.getAbsolutePath() + "/" + currentDateandTime + ".jpg");
        // NameImage keeps only the name, without folder or extension, and goes through converToEn
        // alone; the full path goes through both G helpers.
        NameImage = G.converToEn(currentDateandTime);
        filePath = G.converToEn(filePath);
        filePath = G.NumToEn(filePath);
        return filePath;

    }


    /**
     * In edit mode documents are posted straight away through addDocuments, with no network check
     * and no confirmation. Otherwise the network is checked twice, before the confirmation opens
     * and again when it is confirmed, because the connection can drop while the dialog is shown.
     * Users whose GGtype_user is above 0 first choose a participant through getAccesses and
     * DilogChoiseCode, which ends in getData; other users go to getData directly.
     */
    private void SendAllData() {
        //  آپلود تصاویر در صورت ویرایش بیمه نامه
        if (azMadrak) {
            addDocuments(bime_id);
        }else {

            if (isNetworkAvailable(AddPictureActivity.this)) {
                SweetAlertDialog sd = new SweetAlertDialog(AddPictureActivity.this, SweetAlertDialog.WARNING_TYPE);
                sd.setTitleText("ارسال اطلاعات")
                        .setContentText("آیا از ارسال اطلاعات مطمئنید؟")
                        .setCancelText("خیر")
                        .setConfirmText("بله")
                        .showCancelButton(true)
                        .setConfirmClickListener(dialog -> {
                            if (isNetworkAvailable(AddPictureActivity.this)) {
                                if (G.preferences.getInt("GGtype_user", 0) > 0) {

                                    // accessDialog is a field rather than a local so that the
                                    // reply handler in getAccesses can close it.
                                    accessDialog = new SweetAlertDialog(AddPictureActivity.this, SweetAlertDialog.PROGRESS_TYPE);
                                    accessDialog.getProgressHelper().setBarColor(Color.parseColor("#ED1651"));
                                    accessDialog.setTitleText("در حال دریافت اطلاعات ...");
                                    accessDialog.setCancelable(false);
                                    accessDialog.show();
                                    getAccesses();

                                } else {
                                    getData();
                                }
                                // The confirmation closes once a request has started; when the
                                // second network check fails it stays open and only a toast
                                // appears.
                                dialog.dismiss();
                            } else {
                                Toast.makeText(this, "اینترنت خود را چک کنید", Toast.LENGTH_SHORT).show();

                            }

                        })
                        .show();

            } else {
                Toast.makeText(AddPictureActivity.this, "اینترنت خود را چک کنید", Toast.LENGTH_SHORT).show();
            }
        }


    }

    /**
     * ابتدا تصاویر امضا به صورت تک تک آپلود میشوند سپس
     * اطلاعات برای ثبت مشتری به سرور ارسال میشوند
     */
    public void getData() {
        // ارسال تصاوبر برروی سرور
        G.preferences.edit().putString( "uploadurl","upload" ).apply();
        // The three signature paths stored under emza1 to emza3 each go to a new UploadTask, and
        // an unset key passes "". ersaldata is called at the end of this method without waiting
        // here for these uploads.
        new UploadTask().execute(G.preferences.getString("emza1", ""));
        new UploadTask().execute(G.preferences.getString("emza2", ""));
        new UploadTask().execute(G.preferences.getString("emza3", ""));

        // Every value is read from preferences with "" as the default, so fields that earlier
        // screens never filled are still sent, as empty strings, rather than left out.
        ArrayList<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("first_name", G.preferences.getString("namep", "")));
        params.add(new BasicNameValuePair("last_name", G.preferences.getString("familyp", "")));
        params.add(new BasicNameValuePair("father_name", G.preferences.getString("fatherp", "")));
        params.add(new BasicNameValuePair("national_code", G.preferences.getString("code_mellip", "")));
        params.add(new BasicNameValuePair("certificate_id", G.preferences.getString("shomaresh", "")));
        params.add(new BasicNameValuePair("place_Issuance", G.preferences.getString("mahalesodurp", "")));
        params.add(new BasicNameValuePair("place_birth", G.preferences.getString("mahaetavalodp", "")));
        // The birth date is joined day/month/year with "/", so when all three parts are unset the
        // value sent is "//".
        params.add(new BasicNameValuePair("date_birth", G.preferences.getString("dayp", "") + "/" + G.preferences.getString("monthp", "") + "/" + G.preferences.getString("yearp", "")));
        params.add(new BasicNameValuePair("level_education", G.preferences.getString("majorp", "")));
        String sex = G.preferences.getString("radioSexGroup", "");
        params.add(new BasicNameValuePair("sex", sex));
        String marital_status = G.preferences.getString("radiotaaholGroup", "");
        params.add(new BasicNameValuePair("marital_status", marital_status));
        // Military status joins five answers with single spaces; when all five are unset the value
        // is four spaces.
        params.add(new BasicNameValuePair("military_service_status", G.preferences.getString("radiosarbaziGroup", "") + " " + G.preferences.getString("elatemoafiatp", "") + " " + G.preferences.getString("mademoafiatp", "") + " " + G.preferences.getString("bandemoafiatp", "") + " " + G.preferences.getString("salemoafiatp", "")));
        params.add(new BasicNameValuePair("job_title", G.preferences.getString("job", "")));
        params.add(new BasicNameValuePair("province", G.preferences.getString("ialatp", "")));
        params.add(new BasicNameValuePair("city", G.preferences.getString("cityp", "")));
        params.add(new BasicNameValuePair("address", G.preferences.getString("neshanimanzelp", "")));
        params.add(new BasicNameValuePair("phone", G.preferences.getString("numberrp", "")));
        params.add(new BasicNameValuePair("email", G.preferences.getString("emailep", "")));
        params.add(new BasicNameValuePair("call_number", G.preferences.getString("telephonemanzelp", "")));
        params.add(new BasicNameValuePair("postal_code", G.preferences.getString("codepostip", "")));
        params.add(new BasicNameValuePair("email", G.preferences.getString("emailep", "")));
        params.add(new BasicNameValuePair("relation_insured", G.preferences.getString("radionesbatGroup", "")));

        // When the relation answer is "خودش", meaning the policyholder is also the insured, the
        // fields suffixed "2" repeat the policyholder's own answers. Any other answer reads the
        // separate bimeshode_ keys. In that branch the military status is the single radio answer,
        // without the four exemption details joined above, and relation_insured2 is not sent.
        if (G.preferences.getString("radionesbatGroup", "").equals("خودش")) {
            params.add(new BasicNameValuePair("first_name2", G.preferences.getString("namep", "")));
            params.add(new BasicNameValuePair("last_name2", G.preferences.getString("familyp", "")));
            params.add(new BasicNameValuePair("father_name2", G.preferences.getString("fatherp", "")));
            params.add(new BasicNameValuePair("national_code2", G.preferences.getString("code_mellip", "")));
            params.add(new BasicNameValuePair("certificate_id2", G.preferences.getString("shomaresh", "")));
            params.add(new BasicNameValuePair("place_Issuance2", G.preferences.getString("mahalesodurp", "")));
            params.add(new BasicNameValuePair("place_birth2", G.preferences.getString("mahaetavalodp", "")));
            params.add(new BasicNameValuePair("date_birth2", G.preferences.getString("dayp", "") + "/" + G.preferences.getString("monthp", "") + "/" + G.preferences.getString("yearp", "")));
            params.add(new BasicNameValuePair("level_education2", G.preferences.getString("majorp", "")));
            String sex2 = G.preferences.getString("radioSexGroup", "");
            params.add(new BasicNameValuePair("sex2", sex2));
            String marital_status2 = G.preferences.getString("radiotaaholGroup", "");
            params.add(new BasicNameValuePair("marital_status2", marital_status2));
            params.add(new BasicNameValuePair("military_service_status2", G.preferences.getString("radiosarbaziGroup", "") + " " + G.preferences.getString("elatemoafiatp", "") + " " + G.preferences.getString("mademoafiatp", "") + " " + G.preferences.getString("bandemoafiatp", "") + " " + G.preferences.getString("salemoafiatp", "")));
            params.add(new BasicNameValuePair("job_title2", G.preferences.getString("job", "")));
            params.add(new BasicNameValuePair("address2", G.preferences.getString("neshanimanzelp", "")));
            params.add(new BasicNameValuePair("phone2", G.preferences.getString("numberrp", "")));
            params.add(new BasicNameValuePair("email2", G.preferences.getString("emailep", "")));
            params.add(new BasicNameValuePair("call_number2", G.preferences.getString("telephonemanzelp", "")));
            params.add(new BasicNameValuePair("postal_code2", G.preferences.getString("codepostip", "")));
            params.add(new BasicNameValuePair("email2", G.preferences.getString("emailep", "")));
            params.add(new BasicNameValuePair("relation_insured2", G.preferences.getString("radionesbatGroup", "")));

            params.add(new BasicNameValuePair("province2", G.preferences.getString("ialatp", "")));
            params.add(new BasicNameValuePair("city2", G.preferences.getString("cityp", "")));

        } else {
            params.add(new BasicNameValuePair("first_name2", G.preferences.getString("bimeshode_namep", "")));
            params.add(new BasicNameValuePair("last_name2", G.preferences.getString("bimeshode_familyp", "")));
            params.add(new BasicNameValuePair("father_name2", G.preferences.getString("bimeshode_fatherp", "")));
            params.add(new BasicNameValuePair("national_code2", G.preferences.getString("bimeshode_code_mellip", "")));
            params.add(new BasicNameValuePair("certificate_id2", G.preferences.getString("bimeshode_shomaresh", "")));
            params.add(new BasicNameValuePair("place_Issuance2", G.preferences.getString("bimeshode_mahalesodurp", "")));
            params.add(new BasicNameValuePair("place_birth2", G.preferences.getString("bimeshode_mahaetavalodp", "")));
            params.add(new BasicNameValuePair("date_birth2", G.preferences.getString("bimeshode_dayp", "") + "/" + G.preferences.getString("bimeshode_monthp", "") + "/" + G.preferences.getString("bimeshode_yearp", "")));
            params.add(new BasicNameValuePair("level_education2", G.preferences.getString("bimeshode_majorp", "")));
            String sex2 = G.preferences.getString("bimeshode_radioSexGroup", "");
            params.add(new BasicNameValuePair("sex2", sex2));
            String marital_status2 = G.preferences.getString("bimeshode_radiotaaholGroup", "");
            params.add(new BasicNameValuePair("marital_status2", marital_status2));
            params.add(new BasicNameValuePair("military_service_status2", G.preferences.getString("bimeshode_radiosarbaziGroup", "")));
            params.add(new BasicNameValuePair("job_title2", G.preferences.getString("bimeshode_job", "")));
            params.add(new BasicNameValuePair("address2", G.preferences.getString("bimeshode_neshanimanzelp", "")));
            params.add(new BasicNameValuePair("phone2", G.preferences.getString("bimeshode_numberrp", "")));
            params.add(new BasicNameValuePair("email2", G.preferences.getString("bimeshode_emailep", "")));
            params.add(new BasicNameValuePair("call_number2", G.preferences.getString("bimeshode_telephonemanzelp", "")));
            params.add(new BasicNameValuePair("postal_code2", G.preferences.getString("bimeshode_codepostip", "")));
            params.add(new BasicNameValuePair("email2", G.preferences.getString("bimeshode_emailep", "")));

            params.add(new BasicNameValuePair("province2", G.preferences.getString("bimeshode_ialatp", "")));
            params.add(new BasicNameValuePair("city2", G.preferences.getString("bimeshode_cityp", "")));

        }

        // itemsize sets how many beneficiary rows are sent, and each row i adds nine keys ending
        // in i. With itemsize 2 the loop adds 18 pairs, from name_estefade0 to hayat_estefade1; 0
        // or an unset key adds none.
        int counteredit = G.preferences.getInt("itemsize", 0);
        for (int i = 0; i < counteredit; i++) {
            params.add(new BasicNameValuePair("name_estefade" + i, G.preferences.getString("name_estefade" + i, "")));
            params.add(new BasicNameValuePair("famili_estefade" + i, G.preferences.getString("famili_estefade" + i, "")));
            params.add(new BasicNameValuePair("shsh_estefade" + i, G.preferences.getString("shsh_estefade" + i, "")));
            params.add(new BasicNameValuePair("codemelli_estefade" + i, G.preferences.getString("codemelli_estefade" + i, "")));
            params.add(new BasicNameValuePair("pedar__estefade" + i, G.preferences.getString("pedar__estefade" + i, "")));
            params.add(new BasicNameValuePair("tarikhtavalod_estefade" + i, G.preferences.getString("tarikhtavalod_estefade" + i, "")));
            params.add(new BasicNameValuePair("nesbat_estefade" + i, G.preferences.getString("nesbat_estefade" + i, "")));
            params.add(new BasicNameValuePair("darsad_estefade" + i, G.preferences.getString("darsad_estefade" + i, "")));
            params.add(new BasicNameValuePair("hayat_estefade" + i, G.preferences.getString("hayat_estefade" + i, "")));

        }
        // The previous-policy fields are sent exactly as stored, with no conversion of yes/no
        // text.
        params.add(new BasicNameValuePair("name_bimep", G.preferences.getString("name_bimep", "")));
        params.add(new BasicNameValuePair("shomare_bimep", G.preferences.getString("shomare_bimep", "")));
        params.add(new BasicNameValuePair("tarikh_bimep", G.preferences.getString("tarikh_bimep", "")));
        params.add(new BasicNameValuePair("sarmaye_bimep", G.preferences.getString("sarmaye_bimep", "")));
        params.add(new BasicNameValuePair("modat_bimep", G.preferences.getString("modat_bimep", "")));
        params.add(new BasicNameValuePair("name_sherkatp", G.preferences.getString("name_sherkatp", "")));
        params.add(new BasicNameValuePair("name_vahedp", G.preferences.getString("name_vahedp", "")));
        // Yes/no radio answers are coded by substring. Text containing "بل", the start of both
        // common spellings of yes, becomes "1", text containing "خیر" (no) becomes "0", and
        // anything else, including an unset answer, becomes "-1". The later three-valued fields
        // repeat this rule in one-line form.
        String answer = G.preferences.getString("radiosabeqeGroup", "");
        if (answer.contains("بل")) {
            answer = "1";
        } else if (answer.contains("خیر")) {
            answer = "0";
        } else {
            answer = "-1";
        }

        params.add(new BasicNameValuePair("radiosabeqeGroup", answer));
        params.add(new BasicNameValuePair("mablagh_seporde_avakie", G.preferences.getString("sepordep", "")));
        params.add(new BasicNameValuePair("vam_mount", G.preferences.getString("vam_adadsp", "")));
        params.add(new BasicNameValuePair("shoghl", G.preferences.getString("shoqlp", "")));
        params.add(new BasicNameValuePair("nahve_pardakht_sarmaye", G.preferences.getString("radionahve_pardakhtGroup", "")));
        params.add(new BasicNameValuePair("modat_bime", G.preferences.getString("modeatbime_aslip", "")));
        params.add(new BasicNameValuePair("sarmaye_darkhast_shode_h", G.preferences.getString("sarmaye_horufp", "")));
        params.add(new BasicNameValuePair("sarmaye_darkhast_shode", G.preferences.getString("sarmaye_adadp", "")));
        params.add(new BasicNameValuePair("ravesh_pardakht", G.preferences.getString("radioravesh_pardakhtGroup", "")));
        params.add(new BasicNameValuePair("hagh_bime_darshoro_h", G.preferences.getString("haqebime_horufp", "")));
        params.add(new BasicNameValuePair("hagh_bime_darshoro", G.preferences.getString("haqebime_adadp", "")));
        params.add(new BasicNameValuePair("afzayesh_saliane_hagh", G.preferences.getString("afzayesh_saliane_haqebimep", "")));
        params.add(new BasicNameValuePair("afzayesh_saliane_sarmaye", G.preferences.getString("afzayesh_saliane_omrp", "")));
        params.add(new BasicNameValuePair("sarmaye_bime_takmili_fot", G.preferences.getString("sarmaye_bime_takmili_fot", "")));

        answer = G.preferences.getString("bime_moafiat_hagh_bime", "");
        answer = answer.contains("بل") ? "1" : answer.contains("خیر") ? "0" : "-1";
        params.add(new BasicNameValuePair("bime_moafiat_hagh_bime", answer));

        answer = G.preferences.getString("poshesh_amraz_khas", "");
        answer = answer.contains("بل") ? "1" : answer.contains("خیر") ? "0" : "-1";
        params.add(new BasicNameValuePair("poshesh_amraz_khas", answer));

        params.add(new BasicNameValuePair("sarmaye_bime_takmili_azkaroftadegi", G.preferences.getString("armaye_bime_takmili_azkaroftadegi", "")));
        params.add(new BasicNameValuePair("sarmaye_bime_takmili_hazinepezeshki", G.preferences.getString("sarmaye_bime_takmili_hazinepezeshki", "")));

        answer = G.preferences.getString("gheramat_bastari", "");
        answer = answer.contains("بل") ? "1" : answer.contains("خیر") ? "0" : "-1";
        params.add(new BasicNameValuePair("gheramat_bastari", answer));

        params.add(new BasicNameValuePair("bimarihaye_asab_ravan", G.preferences.getString("bimarihaye_asab_ravan", "")));
        params.add(new BasicNameValuePair("sabeghe_tasadof_jerahat", G.preferences.getString("sabeghe_tasadof_jerahat", "")));
        params.add(new BasicNameValuePair("sabeghe_amal_jarahi", G.preferences.getString("sabeghe_amal_jarahi", "")));
        params.add(new BasicNameValuePair("vaziat_salamat_jari", G.preferences.getString("vaziat_salamat_jari", "")));
        params.add(new BasicNameValuePair("azmayesh_kamel_khon", G.preferences.getString("azmayesh_kamel_khon", "")));
        params.add(new BasicNameValuePair("azmayesh_kamel_edrar", G.preferences.getString("azmayesh_kamel_edrar", "")));
        params.add(new BasicNameValuePair("azmayesh_test_sel", G.preferences.getString("azmayesh_test_sel", "")));
        params.add(new BasicNameValuePair("azmayesh_pap_esmir", G.preferences.getString("azmayesh_pap_esmir", "")));
        params.add(new BasicNameValuePair("azmayesh_mamogram", G.preferences.getString("azmayesh_mamogram", "")));
        params.add(new BasicNameValuePair("azmayesh_khon_makhfi_madfo", G.preferences.getString("azmayesh_khon_makhfi_madfo", "")));
        params.add(new BasicNameValuePair("mizan_kolosteror_khon", G.preferences.getString("mizan_kolosteror_khon", "")));
        params.add(new BasicNameValuePair("smoking", G.preferences.getString("smoking", "")));
        params.add(new BasicNameValuePair("rate_smoking_use", G.preferences.getString("mizane_estefade_dokhaniat", "")));
        params.add(new BasicNameValuePair("rate_drug_use", G.preferences.getString("mizan_estefade_mokhader", "")));
        params.add(new BasicNameValuePair("drugs", G.preferences.getString("drugs", "")));

        // For the parent-alive answers the match needs the full "بلی" to give "1"; "خیر" still
        // gives "0", and all other text, "بله" included, gives "-1".
        answer = G.preferences.getString("rgfather", "");
        answer = answer.contains("بلی") ? "1" : answer.contains("خیر") ? "0" : "-1";
        params.add(new BasicNameValuePair("father_is_alive", answer));

        params.add(new BasicNameValuePair("father_current_age", G.preferences.getString("father_current_age", "")));
        params.add(new BasicNameValuePair("father_death_age", G.preferences.getString("father_death_age", "")));
        params.add(new BasicNameValuePair("cause_father_death", G.preferences.getString("cause_father_death", "")));

        answer = G.preferences.getString("rgmother", "");
        answer = answer.contains("بلی") ? "1" : answer.contains("خیر") ? "0" : "-1";
        params.add(new BasicNameValuePair("mother_is_alive", answer));

        params.add(new BasicNameValuePair("mother_current_age", G.preferences.getString("mother_current_age", "")));
        params.add(new BasicNameValuePair("mother_death_age", G.preferences.getString("mother_death_age", "")));
        params.add(new BasicNameValuePair("cause_mother_death", G.preferences.getString("cause_mother_death", "")));
        params.add(new BasicNameValuePair("history_specific_illnesses", G.preferences.getString("history_specific_illnesses", "")));
        params.add(new BasicNameValuePair("height", G.preferences.getString("height", "")));
        params.add(new BasicNameValuePair("weight_change", G.preferences.getString("rgweight_change", "")));
        params.add(new BasicNameValuePair("weight_loss", G.preferences.getString("rgweight_loss", "")));
        params.add(new BasicNameValuePair("weight_gain", G.preferences.getString("rgweight_gain", "")));
        params.add(new BasicNameValuePair("weight", G.preferences.getString("weight", "")));
        params.add(new BasicNameValuePair("general_weakness", G.preferences.getString("rggeneral_weakness", "")));
        params.add(new BasicNameValuePair("fever", G.preferences.getString("rgfever", "")));

        params.add(new BasicNameValuePair("feeling_constant_fatigue", G.preferences.getString("rgfeeling_constant_fatigue", "")));
        params.add(new BasicNameValuePair("skin", G.preferences.getString("skin", "")));
        params.add(new BasicNameValuePair("head", G.preferences.getString("head", "")));
        params.add(new BasicNameValuePair("visit_ophthalmologist", G.preferences.getString("rgvisit_ophthalmologist", "")));
        params.add(new BasicNameValuePair("eyes", G.preferences.getString("eyes", "")));
        params.add(new BasicNameValuePair("visit_dentist", G.preferences.getString("rgvisit_dentist", "")));
        params.add(new BasicNameValuePair("neck", G.preferences.getString("neck", "")));
        params.add(new BasicNameValuePair("mouth_throat", G.preferences.getString("mouth_throat", "")));
        params.add(new BasicNameValuePair("visit_cxr", G.preferences.getString("rgvisit_cxr", "")));
        params.add(new BasicNameValuePair("breathing_organ", G.preferences.getString("breathing_organ", "")));
        params.add(new BasicNameValuePair("visit_ecg", G.preferences.getString("rgvisit_ecg", "")));
        params.add(new BasicNameValuePair("cardiovascular_system", G.preferences.getString("cardiovascular_system", "")));
        params.add(new BasicNameValuePair("digestive_system", G.preferences.getString("digestive_system", "")));
        params.add(new BasicNameValuePair("urinary_tract", G.preferences.getString("urinary_tract", "")));
        params.add(new BasicNameValuePair("musculoskeletal_system", G.preferences.getString("musculoskeletal_system", "")));
        params.add(new BasicNameValuePair("central_nervous_system", G.preferences.getString("central_nervous_system", "")));
        params.add(new BasicNameValuePair("hematopoietic", G.preferences.getString("hematopoietic", "")));
        params.add(new BasicNameValuePair("endocrine", G.preferences.getString("endocrine", "")));
        params.add(new BasicNameValuePair("breast", G.preferences.getString("breast", "")));
        params.add(new BasicNameValuePair("another_disease", G.preferences.getString("another_disease", "")));
        params.add(new BasicNameValuePair("any_medicine", G.preferences.getString("any_medicine", "")));
        params.add(new BasicNameValuePair("emza1_name", G.preferences.getString("emza1_name", "")));
        params.add(new BasicNameValuePair("emza2_name", G.preferences.getString("emza2_name", "")));
        params.add(new BasicNameValuePair("emza3_name", G.preferences.getString("emza3_name", "")));

        // The seven image paths are whatever onActivityResult or getDocuments stored last, or ""
        // for a slot that was never filled.
        params.add(new BasicNameValuePair("img_form1", G.preferences.getString("img_form1img", "")));
        params.add(new BasicNameValuePair("img_form2", G.preferences.getString("img_form2img", "")));
        params.add(new BasicNameValuePair("img_form3", G.preferences.getString("img_form3img", "")));
        params.add(new BasicNameValuePair("img_form4", G.preferences.getString("img_form4img", "")));
        params.add(new BasicNameValuePair("national_cardimg", G.preferences.getString("national_cardimg", "")));
        params.add(new BasicNameValuePair("national_cardimg_back", G.preferences.getString("national_cardimg_back", "")));
        params.add(new BasicNameValuePair("resid_img", G.preferences.getString("resid_imgg", "")));
        // Account credentials and the GG fields come from preferences saved elsewhere; GGcode may
        // have been written just before by DilogChoiseCode.
        params.add(new BasicNameValuePair("usernamekey", G.preferences.getString("username", "")));
        params.add(new BasicNameValuePair("GGcode", G.preferences.getString("GGcode", "")));
        params.add(new BasicNameValuePair("GGname", G.preferences.getString("GGname", "")));
        params.add(new BasicNameValuePair("GGid", G.preferences.getString("GGid", "")));
        params.add(new BasicNameValuePair("passwordkey", G.preferences.getString("password", "")));

        // participant_id and participant_name are written by the spinner in DilogChoiseCode; when
        // that dialog was not used they hold whatever an earlier run stored, or "".
        params.add(new BasicNameValuePair("participant_code", G.preferences.getString("participant_id", "")));
        params.add(new BasicNameValuePair("participant_name", G.preferences.getString("participant_name", "")));
        // Policy type code: typebimezendegi defaults to true, which gives "1", and false gives
        // "0". typebime_mehrmah overrides with "3" even when typebimema is also set, and
        // typebimema alone gives "2". For example, all three flags true sends "3", and only
        // typebimezendegi false sends "0".
        boolean typebimezendegi = G.preferences.getBoolean("typebimezendegi", true);
        boolean typeMa = G.preferences.getBoolean("typebimema",false);
        boolean mehrmah = G.preferences.getBoolean("typebime_mehrmah",false);
        String typezendegi = typebimezendegi ? "1" : "0";
        if (mehrmah) {
            typezendegi = "3";
        }
        else if (typeMa) {
            typezendegi = "2";
        }

        params.add(new BasicNameValuePair("typebimezendegi", typezendegi));
        // رسیدگی به ویرایش
        if (G.preferences.getBoolean("zendegiedit", false)) {
            // In edit mode the two stored ids are sent with zendegiedit "1"; a new record sends
            // "0" for all three, so the server always receives these keys.
            String zendegiedit = G.preferences.getString("zendegieditid", "");
            String zendegiinsert_id = G.preferences.getString("zendegieditinsert_id", "");
            params.add(new BasicNameValuePair("zendegiedit", "1"));
            params.add(new BasicNameValuePair("zendegieditid", "" + zendegiedit));
            params.add(new BasicNameValuePair("zendegieditinsert_id", "" + zendegiinsert_id));
        } else {
            params.add(new BasicNameValuePair("zendegiedit", "0"));
            params.add(new BasicNameValuePair("zendegieditid", "0"));
            params.add(new BasicNameValuePair("zendegieditinsert_id", "0"));

        }
        // ersaldata shows its own progress dialog and posts in the background, so getData returns
        // before any reply.
        ersaldata(params);


    }

    /**
     * Sets estelamsales in preferences, then offers two inputs built from accessList: a searchable
     * spinner of names and an autocomplete of codes. Both lists are filled in one loop, so index i
     * refers to the same access entry in each, and the spinner position also indexes accessList
     * directly. Confirming with a code of at least two characters stores it as GGcode and calls
     * getData.
     */
    public void DilogChoiseCode() {
        G.preferences.edit().putBoolean("estelamsales", true).apply();
        final Dialog dialog = new Dialog(AddPictureActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dilaog_choise_code);
        // The transparent window background lets the custom layout's own shape show instead of the
        // default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        final AutoCompleteTextView ggcode = (AutoCompleteTextView) dialog.findViewById(R.id.autoComplete_ggcode);
        SearchableSpinner spinnerMoshaver = (SearchableSpinner) dialog.findViewById(R.id.spinner_moshaver);
        List<String> spinnerNames = new ArrayList<>();
        List<String> accessCodes = new ArrayList<>();

        for (int i = 0; i < accessList.size(); i++) {
            spinnerNames.add(accessList.get(i).getName());
            accessCodes.add(accessList.get(i).getCode());
        }
        // onTouch is called on the spinner with a synthetic ACTION_UP event at (1,1) before its
        // adapter is set.
        spinnerMoshaver.onTouch(spinnerMoshaver, MotionEvent.obtain(1, 1, MotionEvent.ACTION_UP, 1, 1, 1));
        final ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(AddPictureActivity.this, R.layout.item_spiner, spinnerNames);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerMoshaver.setAdapter(spinnerArrayAdapter);
        // Selecting a name shows it in a toast and stores that entry's name and code.
        spinnerMoshaver.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String selectedItemText = spinnerArrayAdapter.getItem(position);
                Toast.makeText(AddPictureActivity.this, selectedItemText, Toast.LENGTH_SHORT).show();
                // These two keys are what getData later sends as participant_name and
                // participant_code.
                G.preferences.edit().putString("participant_name", accessList.get(position).getName()).apply();
                G.preferences.edit().putString("participant_id", accessList.get(position).getCode()).apply();
                code_moshaver = accessList.get(position).getCode().toString();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Code suggestions appear after one typed character; the submitted code does not have to
        // be one of them.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.select_dialog_item, accessCodes);
        //Set the number of characters the user must type before the drop down list is shown
        ggcode.setThreshold(1);
        //Set the adapter
        ggcode.setAdapter(adapter);
        dialog.findViewById(R.id.ggbtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty input puts an error on the field, one character shows a toast, and two or
                // more close the dialog and submit. For example "7" is refused and "72" is sent.
                if (!ggcode.getText().toString().equals("")) {
                    if (ggcode.length() < 2) {
                        Toast.makeText(AddPictureActivity.this, "کد را به درستی وارد کنید", Toast.LENGTH_SHORT).show();
                    } else {
                        dialog.dismiss();
                        G.preferences.edit().putString("GGcode", "" + ggcode.getText().toString()).apply();
                        getData();
                    }

                } else {
                    ggcode.setError("کد مورد نظر را وارد کنید");
                }

            }
        });

        dialog.show();

    }

    /**
     * Fetches the access list without parameters. The reply is handled on the main thread, where
     * accessDialog is closed before any parsing, so it closes on every outcome. Each array element
     * must have id, code and name strings; a missing key or text that is not an array raises
     * JSONException, and then only the error toast shows. On success accessList is replaced and
     * the selection dialog opens.
     */
    void getAccesses() {
        new AsyncTask<Object, Object, String>() {
            @Override
            protected String doInBackground(Object... params) {
                return Webservice.readUrl(G.server + "getAccesses", null);
            }

            @Override
            protected void onPostExecute(String response) {
                Log.e("responsexzxzxzzxzx", response);
                accessDialog.dismiss();

                // An empty array "[]" is exactly 2 characters, so an empty access list counts as a
                // failure and the code dialog never opens. A reply that is no access list gets the
                // same message.
                if (response.length() > 2) {
                    try {
                        JSONArray ja = new JSONArray(response);
                        // A new list for each reply, so entries from an earlier call never mix
                        // with the current ones.
                        accessList = new ArrayList<>();

                        for (int i = 0; i < ja.length(); i++) {
                            JSONObject jsonObject = ja.getJSONObject(i);
                            ModelgetAccess accessModel = new ModelgetAccess();
                            accessModel.setId(jsonObject.getString("id"));
                            accessModel.setCode(jsonObject.getString("code"));
                            accessModel.setName(jsonObject.getString("name"));
                            accessList.add(accessModel);
                        }
                        Log.e("lenght??", "" + accessList.size());
                        DilogChoiseCode();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(AddPictureActivity.this, "مشکل در ارسال اطلاعات", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(AddPictureActivity.this, "مشکل در ارسال اطلاعات", Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
    }

    /**
     * Shows a non-cancelable progress dialog, posts the parameters to add_customer in the
     * background and closes the dialog on the reply. Only the exact text "customer added" counts
     * as success: the toast names the edited record id in edit mode, then AppMainActivity opens
     * with checkTimeAccess set to "allow", and finishAffinity finishes this activity and those
     * beneath it in the task. Any other reply longer than two characters shows an error toast and
     * keeps the form open.
     */
    void ersaldata(final ArrayList<NameValuePair> params) {
        SweetAlertDialog pDialog = new SweetAlertDialog(AddPictureActivity.this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#ED1651"));
        pDialog.setTitleText("در حال ارسال اطلاعات ....");
        pDialog.setCancelable(false);
        pDialog.show();
        new AsyncTask<Object, Object, String>() {
            @Override
            protected String doInBackground(Object... params1) {
                // params here is the method argument; the background method's own varargs are
                // named params1 so they do not hide it.
                return Webservice.readUrl(G.server + "add_customer", params);
            }

            @Override
            protected void onPostExecute(String response) {
                pDialog.dismiss();
                Log.e("responsexzxzxzzxzx", response);
                if (response.length() > 2) {
                    if (response.equals("customer added")) {
                        if (G.preferences.getBoolean("zendegiedit", false)) {
                            String zendegiedit = "" + G.preferences.getString("zendegieditid", "");
                            Toast.makeText(AddPictureActivity.this, "بیمه شماره " + zendegiedit + " با موفقیت ویرایش شد.", Toast.LENGTH_SHORT).show();

                        } else {
                            Toast.makeText(AddPictureActivity.this, "اطلاعات شما با موفقیت ارسال شد", Toast.LENGTH_SHORT).show();
                        }
                        Intent intent = new Intent(AddPictureActivity.this, AppMainActivity.class);
                        intent.putExtra("checkTimeAccess", "allow");
                        startActivity(intent);
                        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                        // The fade transition is set right after startActivity, which is where
                        // overridePendingTransition applies to that launch.
                        finishAffinity();
                    } else {
                        Toast.makeText(AddPictureActivity.this, "مشکل در ارسال اطلاعات", Toast.LENGTH_SHORT).show();
                    }

                }
            }
        }.execute();


    }


    /**
     * Clears all seven image keys before fetching. Slots the reply does not fill, and a failed
     * fetch, therefore leave "" instead of paths from an earlier record for addDocuments to send.
     * The reply must be longer than 10 characters and be a JSON array, and only its first object
     * is read. Server fields map to keys as img_card to national_cardimg, img_form6 to
     * national_cardimg_back and img_factor to resid_imgg.
     */
    public void getDocuments(final String bime_id) {

        G.preferences.edit().putString("img_form1img", "").apply();
        G.preferences.edit().putString("img_form2img", "").apply();
        G.preferences.edit().putString("img_form3img", "").apply();
        G.preferences.edit().putString("img_form4img", "").apply();
        G.preferences.edit().putString("national_cardimg", "").apply();
        G.preferences.edit().putString("national_cardimg_back", "").apply();
        G.preferences.edit().putString("resid_imgg", "").apply();
        SweetAlertDialog pDialog = new SweetAlertDialog(AddPictureActivity.this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#ED1651"));
        pDialog.setTitleText("در حال دریافت اطلاعات ...");
        pDialog.setCancelable(false);
        pDialog.show();
        new AsyncTask<Object, Object, String>() {
            @Override
            protected String doInBackground(Object... params) {
                ArrayList<NameValuePair> params1 = new ArrayList<>();
                params1.add(new BasicNameValuePair("bime_id", bime_id));
                return Webservice.readUrl(G.server + "getDocuments", params1);
            }

            @Override
            protected void onPostExecute(String response) {
                pDialog.dismiss();
                // Shorter replies, such as an empty array, leave the cleared keys and the previews
                // as they were; a parse error is only logged.
                if (response.length() > 10) {
                    try {
                        JSONArray ja = new JSONArray(response);

                        if (ja.length() > 0) {
                            JSONObject jsonObject = ja.getJSONObject(0);
                            // getString throws when a key is absent, so each of the nine fields
                            // must be present, or the whole reply is dropped after the keys were
                            // already cleared.
                            String id = jsonObject.getString("id");
                            String bime_id = jsonObject.getString("bime_id");
                            String img_form1 = jsonObject.getString("img_form1");
                            String img_form2 = jsonObject.getString("img_form2");
                            String img_form3 = jsonObject.getString("img_form3");
                            String img_form4 = jsonObject.getString("img_form4");
                            String img_form6 = jsonObject.getString("img_form6");
                            String img_card = jsonObject.getString("img_card");
                            String img_factor = jsonObject.getString("img_factor");

                            G.preferences.edit().putString("img_form1img", img_form1).apply();
                            G.preferences.edit().putString("img_form2img", img_form2).apply();
                            G.preferences.edit().putString("img_form3img", img_form3).apply();
                            G.preferences.edit().putString("img_form4img", img_form4).apply();
                            G.preferences.edit().putString("national_cardimg", img_card).apply();
                            G.preferences.edit().putString("national_cardimg_back", img_form6).apply();
                            G.preferences.edit().putString("resid_imgg", img_factor).apply();
                            // A preview loads from G.preserver followed by the stored path, and
                            // only when that path is longer than 10 characters and contains
                            // "customer", matching the "customers/upload/..." form that
                            // onActivityResult stores.
                            if (img_form1.length() > 10 && img_form1.contains( "customer")) {
                                img_form1img.setVisibility(View.VISIBLE);
                                Picasso.get().load(G.preserver + img_form1).error(R.drawable.noimage).placeholder(R.drawable.noimage).into(img_form1img);
                            }
                            if (img_form2.length() > 10 && img_form2.contains( "customer")) {
                                img_form2img.setVisibility(View.VISIBLE);
                                Picasso.get().load(G.preserver + img_form2).error(R.drawable.noimage).placeholder(R.drawable.noimage).into(img_form2img);
                            }
                            if (img_form3.length() > 10&& img_form3.contains( "customer")) {
                                img_form3img.setVisibility(View.VISIBLE);
                                Picasso.get().load(G.preserver + img_form3).error(R.drawable.noimage).placeholder(R.drawable.noimage).into(img_form3img);
                            }
                            if (img_form4.length() > 10 && img_form4.contains( "customer")) {
                                img_form4img.setVisibility(View.VISIBLE);
                                Picasso.get().load(G.preserver + img_form4).error(R.drawable.noimage).placeholder(R.drawable.noimage).into(img_form4img);
                            }
                            if (img_card.length() > 10 && img_card.contains( "customer")) {
                                national_cardimg.setVisibility(View.VISIBLE);
                                Picasso.get().load(G.preserver + img_card).error(R.drawable.noimage).placeholder(R.drawable.noimage).into(national_cardimg);
                            }
                            // The card-back preview also needs one of the two policy flags that
                            // make its upload button visible in onCreate.
                            if ((G.preferences.getBoolean("typebimema", false) || G.preferences.getBoolean("typebime_mehrmah", false)) && img_form6.length() > 10 && img_form6.contains( "customer")) {
                                national_cardimg_back.setVisibility(View.VISIBLE);
                                Picasso.get().load(G.preserver + img_form6).error(R.drawable.noimage).placeholder(R.drawable.noimage).into(national_cardimg_back);
                            }
                            if (img_factor.length() > 10 && img_factor.contains( "customer")) {
                                resid_imgg.setVisibility(View.VISIBLE);
                                Picasso.get().load(G.preserver + img_factor).error(R.drawable.noimage).placeholder(R.drawable.noimage).into(resid_imgg);
                            }

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
        }.execute();

    }
    /**
     * Posts bime_id and the seven stored image paths to addDocuments, under the same server names
     * getDocuments reads, so a fetched document is sent back unchanged unless a new crop replaced
     * its slot. Parameters are read from preferences inside doInBackground, at send time rather
     * than when the dialog opened. Only the exact reply "document added success" counts as
     * success; replies of 10 characters or fewer, and any other text, show the error toast and
     * keep the screen open.
     */
    public void addDocuments(final String bime_id) {

        SweetAlertDialog pDialog = new SweetAlertDialog(AddPictureActivity.this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#ED1651"));
        pDialog.setTitleText("در حال ارسال اطلاعات ...");
        pDialog.setCancelable(false);
        pDialog.show();
        new AsyncTask<Object, Object, String>() {

            @Override
            protected String doInBackground(Object... params1) {
                ArrayList<NameValuePair> params = new ArrayList<>();
                params.add(new BasicNameValuePair("bime_id", bime_id));
                params.add(new BasicNameValuePair("img_form1", G.preferences.getString("img_form1img", "")));
                params.add(new BasicNameValuePair("img_form2", G.preferences.getString("img_form2img", "")));
                params.add(new BasicNameValuePair("img_form3", G.preferences.getString("img_form3img", "")));
                params.add(new BasicNameValuePair("img_form4", G.preferences.getString("img_form4img", "")));
                params.add(new BasicNameValuePair("img_card", G.preferences.getString("national_cardimg", "")));
                params.add(new BasicNameValuePair("img_form6", G.preferences.getString("national_cardimg_back", "")));
                params.add(new BasicNameValuePair("img_factor", G.preferences.getString("resid_imgg", "")));
                String url = G.server + "addDocuments";
                Log.e("params", params.toString());
                return Webservice.readUrl(url, params);
            }

            @Override
            protected void onPostExecute(String response) {
                Log.e("sssssssssssssss", response);
                pDialog.dismiss();

                if (response.length() > 10) {
                    if (response.equals("document added success")) {
                        Toast.makeText(AddPictureActivity.this, "با موفقیت ارسال شد", Toast.LENGTH_SHORT).show();
                        // After the success toast a warning reminds the user that the policy still
                        // has to be confirmed; its confirm button opens AppMainActivity and
                        // finishAffinity finishes this activity and those beneath it in the task.
                        SweetAlertDialog sd = new SweetAlertDialog(AddPictureActivity.this, SweetAlertDialog.WARNING_TYPE);
                        sd.setTitleText("توجه")
                                .setContentText("لطفا بعد از این مرحله بیمه نامه را تائید کنید. در غیر این صورت، بیمه وارد روال صدور نخواهد شد.")
                                .setConfirmText("متوجه شدم")
                                .showCancelButton(true)
                                .setConfirmClickListener(dialog -> {
                                    Intent intent = new Intent(AddPictureActivity.this, AppMainActivity.class);
                                    startActivity(intent);
                                    finishAffinity();
                                })
                                .show();
                    } else {
                        Toast.makeText(AddPictureActivity.this, "مشکل در ارسال اطلاعات", Toast.LENGTH_SHORT).show();
                    }

                } else {
                    Toast.makeText(AddPictureActivity.this, "مشکل در ارسال اطلاعات", Toast.LENGTH_SHORT).show();
                }

            }
        }.execute();

    }

}
