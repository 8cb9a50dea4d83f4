/*
 * Collects five document photos plus a bank account number and a Sheba number for one insured
 * record, uploads each photo right after it is cropped, and then posts the stored server paths and
 * numbers to the server. Each button first records a slot number 1 to 5 in G.preferences under
 * "imagetype", checks storage access, opens the picker and then the UCrop screen. onActivityResult
 * reads that slot back, saves the server-side path under that slot's "img_formNimg" key, shows a
 * preview and starts an UploadTask on the cropped file. The next button runs SendAllData, which
 * validates, asks for confirmation, and reaches addDocuments through getData.
 */
package com.obladex.Activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.obladex.App.G;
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

/**
 * State passes between the image steps through fields and G.preferences, because the picker and
 * crop screens return through onActivityResult rather than through a direct call.
 */
public class AddBazaryabMadarekActivity extends AppCompatActivity {

    /**
     * Rebuilt on each selImage call; onActivityResult forwards every result to it when it is
     * non-null so the picker can deliver the chosen image to its callback.
     */
    private ImagePicker imagePicker;
    /**
     * Preview views for slots 1 to 5; each is made visible once its slot has a cropped image.
     */
    private ImageView img_form1img,img_form2img,img_form3img,img_form4img,img_form5img;
    /**
     * Local file path of the crop destination; it is set in the picker callback before the crop
     * starts and read after the crop to start the upload.
     */
    String imagepath1;
    private String bime_id = "";
    private boolean azMadrak = false;
    public EditText account_number,shaba_number;

    /**
     * Timestamp-based file name without folder or extension, set by getFilename; it forms the
     * server path "customers/upload/" + NameImage + ".jpg" stored for a slot.
     */
    private  String NameImage;


    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is wrapped with ViewPump before the activity uses it, so view inflation
        // goes through ViewPump's interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    List<ModelgetAccess> accessList;
    String code_moshaver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shared globals in G are pointed at this screen, so code that reads G.context or
        // G.activity works on it while it is open.
        G.context = this;
        G.activity = this;

        Locale locale = new Locale("en");
        G.setLocale(locale,G.context);


        setContentView(R.layout.activity_add_bazaryab);
        ActionBar actionBar  = getSupportActionBar();
        // The layout supplies its own header, so the support action bar is hidden.
        actionBar.hide();

        Button img_form1 = findViewById(R.id.img_form1);
        Button img_form2 = findViewById(R.id.img_form2);
        Button img_form3 = findViewById(R.id.img_form3);
        Button img_form4 = findViewById(R.id.img_form4);
        Button img_form5 = findViewById(R.id.img_form5);
        account_number = findViewById(R.id.account_number);
        shaba_number = findViewById(R.id.shaba_number);
        img_form1img = findViewById(R.id.img_form1img);
        img_form2img = findViewById(R.id.img_form2img);
        img_form3img = findViewById(R.id.img_form3img);
        img_form4img = findViewById(R.id.img_form4img);
        img_form5img = findViewById(R.id.img_form5img);
        // Each button passes its fixed slot number; e.g. the third button calls
        // selectTypeImage(3), so the crop result is stored under img_form3img.
        img_form1.setOnClickListener(view -> {
            selectTypeImage(1);
        });
        img_form2.setOnClickListener(view -> {
            selectTypeImage(2);
        });
        img_form3.setOnClickListener(view -> {
            selectTypeImage(3);
        });
        img_form4.setOnClickListener(view -> {
            selectTypeImage(4);
        });
        img_form5.setOnClickListener(view -> {
            selectTypeImage(5);
        });

        // Sending goes through validation and a confirmation dialog first; nothing is posted
        // directly from this click.
        findViewById(R.id.nextbtn).setOnClickListener(view -> {
            SendAllData();
        });


        // The soft keyboard stays hidden when the screen opens, even though it has text fields.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);


        getIntent().getExtras();
        // The five document slots are cleared on every new start so SendAllData's length checks
        // cannot pass on paths left from an earlier visit; every slot must be picked again in this
        // session. A screen recreated while the crop screen was open (a rotation) keeps its slots
        // and the name and path of the image being cropped.
        if (savedInstanceState != null) {
            NameImage = savedInstanceState.getString("NameImage");
            imagepath1 = savedInstanceState.getString("imagepath1");
        } else {
            G.preferences.edit().putString("img_form1img","").apply();
            G.preferences.edit().putString("img_form2img","").apply();
            G.preferences.edit().putString("img_form3img","").apply();
            G.preferences.edit().putString("img_form4img","").apply();
            G.preferences.edit().putString("img_form5img","").apply();
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both values are read in onActivityResult after the crop screen returns, so they must
        // survive a recreation that happens while that screen is open.
        outState.putString("NameImage", NameImage);
        outState.putString("imagepath1", imagepath1);
    }



    public void selectTypeImage(int i){

        // The slot is stored before any permission prompt or picker opens, so onActivityResult can
        // later tell which slot the image belongs to (default 1).
        G.preferences.edit().putInt("imagetype",i).apply();

        // Because && binds tighter than ||, this passes when API 30+ has all-files access, or on
        // any version when WRITE_EXTERNAL_STORAGE is granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && Environment.isExternalStorageManager()
                || ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            selImage();
        }else {
            checkRunTimePermission();
        }

    }




    /**
     * Shows a toast, then on API 30+ without all-files access opens that settings page for this
     * package; otherwise it asks for WRITE_EXTERNAL_STORAGE with request code 11111 on API 23+.
     * Picking does not resume by itself, so the user taps the slot button again.
     */
    private void checkRunTimePermission() {
        boolean isOpened =false;
        Toast.makeText(this, "لطفأ دسترسی لازم برای انتخاب تصویر را به اپلیکیشن بدهید!", Toast.LENGTH_SHORT).show();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (!Environment.isExternalStorageManager()) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                Uri uri = Uri.fromParts("package", getPackageName(), null);
                intent.setData(uri);
                isOpened = true;
                startActivity(intent);
            }
        }
        // isOpened keeps the runtime request from being made on top of the settings page just
        // opened.
        if (!isOpened){
            String[] permissionArray = new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(permissionArray, 11111);
            }
        }
    }




    /**
     * True only when an active network exists and reports connected; it does not test whether the
     * server can be reached.
     */
    public boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }



    public void selImage() {


        // The callback gets the chosen image's Uri and sends it straight into UCrop, so the upload
        // always works on the cropped copy, never the original.
        imagePicker = new ImagePicker(this,null,uri -> {
            UCrop.Options options = new UCrop.Options();
            options.setToolbarColor(ContextCompat.getColor(getApplication(),R.color.colorPrimary));
            options.setStatusBarColor(ContextCompat.getColor(getApplication(),R.color.colorPrimaryDark));
            options.setToolbarTitle("ویرایش تصویر");
            // getFilename also sets NameImage, so the local file name and the server path saved
            // later share the same timestamp.
            Uri destinationUri = Uri.fromFile(new File((getFilename())));
            imagepath1 = destinationUri.getPath();

            UCrop.of(uri, destinationUri)
                    .withOptions(options)
                    .withMaxResultSize(1900,1900)
                    .start(AddBazaryabMadarekActivity.this);

        });

        imagePicker.choosePicture(true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes resultCode before requestCode in this call, the reverse of this method's own
        // parameters.
        if( imagePicker != null )
            imagePicker.handleActivityResult(resultCode, requestCode, data);

        // Only a successful crop result is stored and uploaded; picker results are handled above
        // by the library.
        if (resultCode == Activity.RESULT_OK && requestCode == UCrop.REQUEST_CROP) {

            final Uri resultUri = UCrop.getOutput(data);

            // Slot dispatch: e.g. imagetype 4 shows img_form4img, stores
            // "customers/upload/<NameImage>.jpg" under img_form4img and loads the cropped file
            // into that view. The stored path is far longer than 5 characters, so that slot then
            // passes the SendAllData check.
            if(G.preferences.getInt("imagetype",1)==1){
                img_form1img.setVisibility(View.VISIBLE);
                G.preferences.edit().putString("img_form1img","customers/upload/"+NameImage+".jpg").apply();
                Picasso.get().load(resultUri).error(R.drawable.noimage).placeholder(R.drawable.noimage).into(img_form1img);
            }
            else if(G.preferences.getInt("imagetype",1)==2){
                img_form2img.setVisibility(View.VISIBLE);
                G.preferences.edit().putString("img_form2img","customers/upload/"+NameImage+".jpg").apply();
                Picasso.get().load(resultUri).error(R.drawable.noimage).placeholder(R.drawable.noimage).into(img_form2img);
            }else if(G.preferences.getInt("imagetype",1)==3){
                img_form3img.setVisibility(View.VISIBLE);
                G.preferences.edit().putString("img_form3img","customers/upload/"+NameImage+".jpg").apply();
                Picasso.get().load(resultUri).error(R.drawable.noimage).placeholder(R.drawable.noimage).into(img_form3img);
            }else if(G.preferences.getInt("imagetype",1)==4){
                img_form4img.setVisibility(View.VISIBLE);
                G.preferences.edit().putString("img_form4img","customers/upload/"+NameImage+".jpg").apply();
                Picasso.get().load(resultUri).error(R.drawable.noimage).placeholder(R.drawable.noimage).into(img_form4img);
            }else if(G.preferences.getInt("imagetype",1)==5){
                img_form5img.setVisibility(View.VISIBLE);
                G.preferences.edit().putString("img_form5img","customers/upload/"+NameImage+".jpg").apply();
                Picasso.get().load(resultUri).error(R.drawable.noimage).placeholder(R.drawable.noimage).into(img_form5img);
            }


                // "uploadurl" is set to "uploadform" for this image upload; getData later sets it
                // to "upload" before sending the documents.
                G.preferences.edit().putString("uploadurl", "uploadform").apply();

                UploadTask uploadTask = new UploadTask();
                // The slot path was saved above before this upload starts, so it is in preferences
                // whether or not the upload finishes.
                uploadTask.execute(imagepath1);



        } else if (resultCode == UCrop.RESULT_ERROR) {

            Toast.makeText(this, "خطایی رخ داده است", Toast.LENGTH_SHORT).show();
            UCrop.getError(data);
        }
    }


    /**
     * Builds a file path in the public Pictures folder, creating the folder if needed. The name is
     * the current time as yyyyMMdd_HHmmss, an underscore and a 7-digit random number.
     * nextInt(9000000) yields 0 to 8999999, so adding 1000000 gives 1000000 to 9999999.
     */
    private String getFilename() {
        File file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        if (!file.exists()) {
            file.mkdirs();
        }

        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + "_" + String.valueOf(new Random().nextInt(9000000) + 1000000);
        String filePath = (file.getAbsolutePath() + "/" + timeStamp + ".jpg");


        // NameImage keeps only the name part; the folder and ".jpg" are added to filePath alone.
        NameImage = timeStamp;

        // The name and the full path are both passed through the same G conversions, so the server
        // path and the local file keep matching names.
        NameImage = G.converToEn(NameImage);
        filePath = G.converToEn(filePath);
        filePath = G.NumToEn(filePath);

        return filePath;

    }





    /**
     * Runs its checks in order and stops at the first failure with a toast: network, account
     * number, Sheba number, then slots 1 to 5. Length counts characters, not digits, so
     * "123456789" fails with 9 characters and any 24 characters pass the Sheba check.
     */
    private void SendAllData() {

        if (isNetworkAvailable(this)) {

            if (account_number.getText().toString().length()!=10) {
                Toast.makeText(this, "شماره حساب باید 10 رقمی باشد", Toast.LENGTH_SHORT).show();

            }
            else if (shaba_number.getText().toString().length()!=24) {
                Toast.makeText(this, "شماره شبا باید 24 رقمی باشد", Toast.LENGTH_SHORT).show();

            }
            else if (G.preferences.getString("img_form1img","").length()<5) {
                Toast.makeText(this, "مدرک شماره 1 را انتخاب نکردید", Toast.LENGTH_SHORT).show();

            }
            else if (G.preferences.getString("img_form2img","").length()<5) {
                Toast.makeText(this, "مدرک شماره 2 را انتخاب نکردید", Toast.LENGTH_SHORT).show();

            }
            else if (G.preferences.getString("img_form3img","").length()<5) {
                Toast.makeText(this, "مدرک شماره 3 را انتخاب نکردید", Toast.LENGTH_SHORT).show();

            }
            else if (G.preferences.getString("img_form4img","").length()<5) {
                Toast.makeText(this, "مدرک شماره 4 را انتخاب نکردید", Toast.LENGTH_SHORT).show();

            }
            else if (G.preferences.getString("img_form5img","").length()<5) {
                Toast.makeText(this, "مدرک شماره 5 را انتخاب نکردید", Toast.LENGTH_SHORT).show();

            }

            else{
                // Sending happens only from this dialog's confirm button; cancel closes it with
                // nothing sent.
                SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE);
                sweetAlertDialog.setTitleText("ارسال اطلاعات");
                sweetAlertDialog.setContentText("آیا از ارسال اطلاعات مطمئنید؟");
                sweetAlertDialog.setCancelText("خیر");
                sweetAlertDialog.setConfirmText("بله");
                sweetAlertDialog.showCancelButton(true);
                sweetAlertDialog.setConfirmClickListener(sweetAlertDialog1 -> {

                    // Network is checked again on confirm, since the connection may drop while the
                    // dialog is open.
                    if (isNetworkAvailable(this)) {
                        getData();

                        // The dialog is dismissed only when sending starts; without a network it
                        // stays open so the user can retry.
                        sweetAlertDialog1.dismiss();

                    } else {

                        Toast.makeText(this, "اینترنت خود را چک کنید", Toast.LENGTH_SHORT).show();

                    }


                });

                sweetAlertDialog.show();

            }



        }
        else {
            Toast.makeText(this, "اینترنت خود را چک کنید", Toast.LENGTH_SHORT).show();
        }


    }


    /**
     * Sets "uploadurl" to "upload", then passes insured_id from preferences to addDocuments.
     */
    public void getData() {

        G.preferences.edit().putString("uploadurl", "upload").apply();

            // this list is only logged; addDocuments builds its own request parameters
            ArrayList<NameValuePair> params = new ArrayList<>();

            params.add(new BasicNameValuePair("img_form1", G.preferences.getString("img_form1img","")));
            params.add(new BasicNameValuePair("img_form2", G.preferences.getString("img_form2img","")));
            params.add(new BasicNameValuePair("img_form3", G.preferences.getString("img_form3img","")));
            params.add(new BasicNameValuePair("img_form4", G.preferences.getString("img_form4img","")));
            params.add(new BasicNameValuePair("img_form5", G.preferences.getString("img_form5img","")));
            params.add(new BasicNameValuePair("insured_id",  G.preferences.getString("insured_id", "")));
            params.add(new BasicNameValuePair("account_number", account_number.getText().toString()));
            params.add(new BasicNameValuePair("shaba_number", shaba_number.getText().toString()));

            Log.e("params", "" + params.toString());
            addDocuments(G.preferences.getString("insured_id", ""));



    }



    /**
     * Posts the given parameters to G.server + "add_customer" behind a non-cancelable progress
     * dialog. Only the exact reply "customer added" counts as success.
     */
    void ersaldata(final ArrayList<NameValuePair> params) {

        SweetAlertDialog pDialog = new SweetAlertDialog(AddBazaryabMadarekActivity.this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#ED1651"));
        pDialog.setTitleText("در حال ارسال اطلاعات ....");
        pDialog.setCancelable(false);
        pDialog.show();



        new AsyncTask<Object, Object, String>() {

            @Override
            protected String doInBackground(Object... parameters) {
                // Runs off the main thread, because Webservice.readUrl makes the network request
                // and returns its reply as a string.
                return Webservice.readUrl(G.server + "add_customer", params);
            }

            @Override
            protected void onPostExecute(String Result) {
                pDialog.dismiss();
                Log.e("responsexzxzxzzxzx", Result);
                // A reply of 2 characters or fewer shows no message; the progress dialog has
                // already been dismissed.
                if (Result.length() > 2) {
                    if (Result.equals("customer added")) {
                        // When the "zendegiedit" flag is set, the success toast names the record
                        // id stored in "zendegieditid" instead of the general message.
                        if (G.preferences.getBoolean("zendegiedit", false)) {
                            String id = G.preferences.getString("zendegieditid", "") + "";
                            Toast.makeText(AddBazaryabMadarekActivity.this, "بیمه شماره " + id + " با موفقیت ویرایش شد.", Toast.LENGTH_SHORT).show();

                        } else {
                            Toast.makeText(AddBazaryabMadarekActivity.this, "اطلاعات شما با موفقیت ارسال شد", Toast.LENGTH_SHORT).show();

                        }

                        Intent intent = new Intent(AddBazaryabMadarekActivity.this, AppMainActivity.class);
                        intent.putExtra("checkTimeAccess","allow");
                        startActivity(intent);
                        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                        // AppMainActivity is started with "checkTimeAccess" = "allow", and
                        // finishAffinity closes this screen and the ones below it in the task.
                        finishAffinity();
                    } else {
                        Toast.makeText(AddBazaryabMadarekActivity.this, "مشکل در ارسال اطلاعات", Toast.LENGTH_SHORT).show();

                    }
                }



            }
        }.execute();
    }



    /**
     * Reads insured_id, the five slot paths and both numbers inside doInBackground and posts them
     * to G.server + "addDocumentsbazaryab"; the id argument is not used, insured_id comes from
     * preferences again. The progress dialog cannot be cancelled, so the screen stays blocked
     * until a reply arrives.
     */
    public void addDocuments(final String id) {

        SweetAlertDialog pDialog = new SweetAlertDialog(AddBazaryabMadarekActivity.this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#ED1651"));
        pDialog.setTitleText("در حال ارسال اطلاعات ...");
        pDialog.setCancelable(false);
        pDialog.show();

        new AsyncTask<Object, Object, String>() {

            @Override
            protected String doInBackground(Object... parameters) {
                ArrayList<NameValuePair> params = new ArrayList<>();
                params.add(new BasicNameValuePair("insured_id", G.preferences.getString("insured_id", "")));
                params.add(new BasicNameValuePair("img_form1", G.preferences.getString("img_form1img","")));
                params.add(new BasicNameValuePair("img_form2", G.preferences.getString("img_form2img","")));
                params.add(new BasicNameValuePair("img_form3", G.preferences.getString("img_form3img","")));
                params.add(new BasicNameValuePair("img_form4", G.preferences.getString("img_form4img","")));
                params.add(new BasicNameValuePair("img_form5", G.preferences.getString("img_form5img","")));
                params.add(new BasicNameValuePair("account_number", account_number.getText().toString()));
                params.add(new BasicNameValuePair("shaba_number", shaba_number.getText().toString()));

                String path = G.server + "addDocumentsbazaryab";
                Log.e("link", path);

                return Webservice.readUrl(path, params);
            }

            @Override
            protected void onPostExecute(String Result) {
                Log.e("sssssssssssssss",Result);
                pDialog.dismiss();
                // Success needs a reply longer than 10 characters that contains "successfully";
                // e.g. a 9-character reply or an error text shows the failure toast instead.
                if (Result.length()>10) {
                    if (Result.contains("successfully")) {
                        Toast.makeText(AddBazaryabMadarekActivity.this, "با موفقیت ارسال شد", Toast.LENGTH_SHORT).show();
                        // The screens opened earlier in this flow are closed through their static
                        // activity references if they are still open, so the user does not go back
                        // to them.
                        if (AddBazaryabActivity.activity != null && !AddBazaryabActivity.activity.isFinishing()) {
                            AddBazaryabActivity.activity.finish();
                        }
                        if (ListEstelameBazaryab.activity != null && !ListEstelameBazaryab.activity.isFinishing()) {
                            ListEstelameBazaryab.activity.finish();
                        }
                        // This screen closes last, after the earlier screens, so going back leaves
                        // the whole flow.
                        AddBazaryabMadarekActivity.this.finish();


                    } else {
                        Toast.makeText(AddBazaryabMadarekActivity.this, "مشکل در ارسال اطلاعات", Toast.LENGTH_SHORT).show();

                    }
                }else {
                    // A short or empty reply gets the same failure toast as an unrecognised reply;
                    // nothing is changed and the user can press next again.
                    Toast.makeText(AddBazaryabMadarekActivity.this, "مشکل در ارسال اطلاعات", Toast.LENGTH_SHORT).show();

                }




            }
        }.execute();
    }

}
