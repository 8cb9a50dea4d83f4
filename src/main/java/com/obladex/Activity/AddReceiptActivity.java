/*
 * Lets the user pick a receipt picture, crop it, upload the cropped file and then post a receipt
 * record to the addReceipt endpoint. Tapping the label or the image runs selectTypeImage, which
 * either opens the picker through selImage or asks for storage access. The picker's callback
 * starts a UCrop session whose destination comes from getFilename. A successful crop returns to
 * onActivityResult, which previews the image, saves a server-relative path under the receipt_img
 * preference and starts UploadTask on the local file. The send button reads that preference, so a
 * receipt can be sent only after a crop in this session, and addReceipt posts it in the
 * background.
 */
package com.obladex.Activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.obladex.App.G;
import com.obladex.App.UploadTask;
import com.obladex.App.Webservice;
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
import java.util.Random;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class AddReceiptActivity extends AppCompatActivity {
    /**
     * Both point to this activity once onCreate runs; the lambdas, the picker callback and the
     * AsyncTask callbacks use them as their Context.
     */
    private AddReceiptActivity context, activity;
    /**
     * Starts empty, then onCreate replaces it with the insurance_code extra, which getStringExtra
     * gives as null when the extra is absent.
     */
    private  String insurance_code="";
    private ImagePicker imagePicker;
    /**
     * Local path of the crop destination. selImage sets it before the crop starts because the crop
     * result arrives later in onActivityResult, which hands this path to UploadTask.
     */
    private String imagepath1;
    /**
     * Base name of the crop file without folder or extension, set by getFilename and used to build
     * the server-relative path stored after a successful crop.
     */
    private String NameImage;
    private ImageView receipt_img;
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_receipt);
        this.activity=this;
        this.context=this;
        receipt_img=findViewById(R.id.receipt_img);
        TextView receipt_btn=findViewById(R.id.receipt_btn);
        EditText receipt_desc=findViewById(R.id.receipt_desc);
        Button receipt_send = findViewById(R.id.receipt_send);
        // Both the label and the preview image open the picker with type 1.
        receipt_btn.setOnClickListener(v -> {
            selectTypeImage(1);
        });
        receipt_img.setOnClickListener(v -> {
            selectTypeImage(1);
        });
        Intent intent = getIntent();
        if (intent != null) {
            insurance_code= intent.getStringExtra("insurance_code");
        }
        // A receipt path left from an earlier receipt is not this one's.
        G.preferences.edit().putString("receipt_img","").apply();
        receipt_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The path is stored only when a crop succeeds, so a picked picture whose crop was
                // cancelled leaves nothing to send.
                if(G.preferences.getString("receipt_img","").length()<5){
                     Toast.makeText(activity, "تصویر رسید تحویل را انتخاب نکرده اید", Toast.LENGTH_SHORT).show();
                }else{
                    ArrayList<NameValuePair> listvalues;
                    listvalues = new ArrayList<>();
                    String imagepath=G.preferences.getString("receipt_img","");
                    // The image field carries the server-relative path saved in onActivityResult,
                    // not the local file; the file itself was already handed to UploadTask when
                    // the crop finished.
                    listvalues.add(new BasicNameValuePair("image", ""+imagepath));
                    listvalues.add(new BasicNameValuePair("insurance_code", ""+insurance_code));
                    listvalues.add(new BasicNameValuePair("description", ""+receipt_desc.getText().toString()));
                    listvalues.add(new BasicNameValuePair("usernamekey", G.preferences.getString("username","")));
                    addReceipt(listvalues);
                }
            }
        });
    }
    //addReceipt
    public void addReceipt( final ArrayList<NameValuePair> listvalues) {
        if (isNetworkAvailable(this)) {
            SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
            pDialog.getProgressHelper().setBarColor(Color.parseColor("#ED1651"));
            pDialog.setTitleText("در حال ارسال اطلاعات ... ");
            // The user cannot dismiss the dialog, so it stays up until onPostExecute closes it on
            // either outcome.
            pDialog.setCancelable(false);
            pDialog.show();
            new AsyncTask<Object, Object, String>() {
                @Override
                protected String doInBackground(Object... aurl) {
                    return Webservice.readUrl(G.server + "addReceipt", listvalues);
                }
                @Override
                protected void onPostExecute(String s) {
                    // Webservice answers "" when the request fails, times out or gets an error
                    // status; the screen then stays open to send again.
                    if (s.length() == 0) {
                        pDialog.dismiss();
                        Toast.makeText(context, "مشکل در اتصال به سرور", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Any non-empty answer counts as success; the body is not parsed, and the
                    // screen closes.
                    Toast.makeText(context, "با موفقیت ثبت شد", Toast.LENGTH_SHORT).show();
                    finish();
                    pDialog.dismiss();
                }
            }.execute();
        } else {
            Toast.makeText(context, "اینترنت متصل نیست", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Stores the type under imagetyperece, then opens the picker only when storage access is
     * already there. Since && binds tighter than ||, access holds either through all-files access
     * on Android 11 and later or through a granted WRITE_EXTERNAL_STORAGE on any version.
     */
    public void selectTypeImage(int type) {
        G.preferences.edit().putInt("imagetyperece", type).apply();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && Environment.isExternalStorageManager() ||
                ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                        PackageManager.PERMISSION_GRANTED ) {
            selImage();
        } else {
            checkRunTimePermission();
        }
    }
    /**
     * On Android 11 and later without all-files access, it opens that settings screen and skips
     * the runtime request. Otherwise it asks for WRITE_EXTERNAL_STORAGE with request code 11111,
     * and below Android 6.0 nothing is asked at runtime. In neither path is the picker opened
     * here, so the user taps again after granting.
     */
    private void checkRunTimePermission() {
        boolean opensettingpermission = false;
        Toast.makeText(this, "لطفأ دسترسی لازم برای انتخاب تصویر را به اپلیکیشن بدهید!", Toast.LENGTH_SHORT).show();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (!Environment.isExternalStorageManager()) {
                opensettingpermission = true;
                Intent intentd = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                intentd.setData(Uri.fromParts("package", this.getPackageName(), null));
                startActivity(intentd);
            }
        }
        if (!opensettingpermission) {
            String[] permissions;
            permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(permissions, 11111);
            }
        }
    }
    /**
     * True only when an active network exists and reports itself connected; getActiveNetworkInfo
     * is queried twice.
     */
    public boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(CONNECTIVITY_SERVICE);
        return connectivityManager.getActiveNetworkInfo() != null
                && connectivityManager.getActiveNetworkInfo().isConnected();
    }
    /**
     * Creates a fresh picker on each call and gives it a callback that starts UCrop on the chosen
     * picture, with a new destination file and the result capped at 1900 by 1900 pixels. UCrop
     * then returns to onActivityResult with UCrop.REQUEST_CROP.
     */
    public void selImage() {
        imagePicker = new ImagePicker(activity, null, uri -> {
            UCrop.Options options = new UCrop.Options();
            options.setToolbarColor(ContextCompat.getColor(activity, R.color.colorPrimary));
            options.setStatusBarColor(ContextCompat.getColor(activity, R.color.colorPrimaryDark));
            options.setToolbarTitle("ویرایش تصویر");
            Uri destinationUri = Uri.fromFile(new File(getFilename()));
            imagepath1 = destinationUri.getPath();
            UCrop.of(uri, destinationUri)
                    .withOptions(options)
                    .withMaxResultSize(1900, 1900)
                    .start(activity);
        });
        imagePicker.choosePicture(true);
    }
    /**
     * Builds a unique .jpg path in the public Pictures folder, creating the folder first if it is
     * absent. The base name is the current time as yyyyMMdd_HHmmss, an underscore and a
     * seven-digit number: nextInt(9000000) yields 0 to 8999999, and adding 1000000 gives 1000000
     * to 9999999.
     */
    private String getFilename() {
        File file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        if (!file.exists()) {
            file.mkdirs();
        }
        String baseName = (new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + "_"
                + (new Random().nextInt(9000000) + 1000000));
        String filePath = file.getAbsolutePath() + "/" + baseName + ".jpg";
        // NameImage keeps only the base name, for the server path; the full path goes back to
        // selImage as the crop destination.
        NameImage = G.converToEn(baseName);
        return G.NumToEn(G.converToEn(filePath));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to the picker first so that its callback in selImage can receive the
        // picked picture; the crop result is then handled below.
        if (imagePicker != null) {
            imagePicker.handleActivityResult(resultCode, requestCode, data);
        }
        // Only a successful crop stores a path and uploads. A cancelled crop leaves receipt_img as
        // it was, which is empty after onCreate.
        if (resultCode == RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
            final Uri resultUri = UCrop.getOutput(data);
            receipt_img.setVisibility(View.VISIBLE);
            // The send button checks and sends this server-relative path, built from NameImage.
            G.preferences.edit().putString("receipt_img","receipts/upload/"+NameImage+ ".jpg").apply();
            Picasso.get().load(resultUri).error(R.drawable.noimage).placeholder(R.drawable.noimage).into(receipt_img);
            G.preferences.edit().putString("uploadurl","uploadreceipt").apply();
            UploadTask uploadTask = new UploadTask();
            // Uploads the local cropped file recorded in selImage, after uploadurl has been set
            // for it.
            uploadTask.execute(imagepath1);

        } else if (resultCode == UCrop.RESULT_ERROR) {
            Toast.makeText(this, "خطایی رخ داده است", Toast.LENGTH_SHORT).show();
            final Throwable cropError = UCrop.getError(data);
        }
    }
}
