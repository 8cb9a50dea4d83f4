/*
 * Runs the app's main menu screen. onCreate checks the launch intent and the stored registration
 * code, wires the menu cards to the screens they open, and starts background requests for an
 * update check, rejected-item counts, a weekly top list and a ranked list. Each AsyncTask hands
 * its reply to onPostExecute on the UI thread, which fills header views and count badges or opens
 * dialogs. Stored preferences carry state between calls and launches: getCount compares fresh
 * counts with the ones it saved last time and keeps a countdown that can close the app. install,
 * reached from a granted permission result, downloads a package and opens the system installer
 * when a download finishes.
 */
package com.obladex.Activity;

import android.Manifest;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.obladex.App.FcmTokenRegistrationService;
import com.obladex.App.G;
import com.obladex.App.Logg;
import com.obladex.App.Webservice;
import com.obladex.Model.KarmozdModel;
import com.obladex.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.ontbee.legacyforks.cn.pedant.SweetAlert.SweetAlertDialog;
import com.zhouyou.view.seekbar.SignSeekBar;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fields hold only view references. Other state lives in stored preferences or in locals
 * captured by the listeners and AsyncTasks created in onCreate.
 */
public class AppMainActivity extends AppCompatActivity {
    ImageView img_profile;
    /**
     * getpooyesh makes pooyesh and pooyesht visible together once the summed active value it reads
     * is above zero.
     */
    private TextView pooyesh, pooyesht, headerText;
    /**
     * getCount only ever makes these badges visible and sets their number; nothing in this class
     * hides them again.
     */
    private TextView rejectedInsuranceCount, rejectedInstallmentCount, rejectedMehreganInsuranceCount, rejectedRequestCount, top10t, top10, rejectedAuctionPaymentCount;

    /**
     * Wrapping the base context with ViewPump lets its interceptors act on every view this
     * activity inflates, so it has to happen here, before setContentView.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);

        // dialogUpdate and install read G.context rather than this activity, for their dialogs,
        // the app name and the FileProvider URI, so it must point here before they run.
        G.context = AppMainActivity.this;
        G.setLocale(new Locale("en"), G.context);
        getSupportActionBar().hide();

        final CardView sales = (CardView) findViewById(R.id.sales);
        final CardView zendegi = (CardView) findViewById(R.id.zendegi);
        final CardView notifi = (CardView) findViewById(R.id.notifi);
        final CardView estelam_b = (CardView) findViewById(R.id.estelam_bimeh);
        final CardView estelam_m = (CardView) findViewById(R.id.estelam_mehregan);
        final CardView estelam = (CardView) findViewById(R.id.estelam);
        final CardView special_request = (CardView) findViewById(R.id.special_request);
        final CardView mehregan = (CardView) findViewById(R.id.mehregan);
        final CardView bazaryab = (CardView) findViewById(R.id.bazaryab);
        final CardView paymnets = (CardView) findViewById(R.id.paymnets);
        final CardView extra_payment = (CardView) findViewById(R.id.extra_payment);
        final CardView exit = (CardView) findViewById(R.id.exit);
        final CardView supervisior = (CardView) findViewById(R.id.ly_show_moshaver);
        final TextView txt_profile = (TextView) findViewById(R.id.textView);
        img_profile = (ImageView) findViewById(R.id.img_profile);
        final CardView faq = (CardView) findViewById(R.id.faq);
        pooyesht = (TextView) findViewById(R.id.pooyesht);
        pooyesh = (TextView) findViewById(R.id.pooyesh);
        top10 = (TextView) findViewById(R.id.top10);
        top10.setSelected(true);
        top10t = (TextView) findViewById(R.id.top10t);

        // Each badge id matches the JSON key in getCount whose value that badge displays.
        rejectedInsuranceCount = findViewById(R.id.cc);
        rejectedInstallmentCount = findViewById(R.id.cp);
        rejectedMehreganInsuranceCount = findViewById(R.id.cm);
        rejectedAuctionPaymentCount = findViewById(R.id.ce);
        rejectedRequestCount = findViewById(R.id.cr);

        // The two blocking dialogs below don't stop the rest of onCreate. The listeners, the
        // update check and the network calls still run behind them. Neither can be cancelled;
        // confirming either dialog clears every stored preference and closes all activities of
        // this task. A GGcode shorter
        // than 2 characters, including a missing one that defaults to "", counts as having no
        // registration code.
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().getString("checkTimeAccess").equals("deny")) {
            txt_profile.setText("");
            SweetAlertDialog deny = new SweetAlertDialog(AppMainActivity.this, SweetAlertDialog.WARNING_TYPE);
            deny.setCancelable(false);
            deny
                    .setTitleText("توجه کنید")
                    .setContentText("فعلا در این ساعات اجازه ورود ندارید.")
                    .setConfirmText("تایید و خروج")
                    .showCancelButton(false)
                    .setConfirmClickListener(sDialog -> {
                        G.preferences.edit().clear().apply();

                        finishAffinity();
                    })
                    .show();

        } else if (G.preferences.getString("GGcode", "").length() < 2) {
            SweetAlertDialog noCode = new SweetAlertDialog(AppMainActivity.this, SweetAlertDialog.WARNING_TYPE);
            noCode.setCancelable(false);
            noCode
                    .setTitleText("توجه کنید")
                    .setContentText("حساب کاربری شما کد ثبتی ندارد، لطفا جهت پیگیری با پشتیبانی تماس بگیرید")
                    .setConfirmText("تایید")
                    .showCancelButton(false)
                    .setConfirmClickListener(sDialog -> {
                        G.preferences.edit().clear().apply();

                        finishAffinity();
                    })
                    .show();

        }

        // The text is the name, a space, then the code. Missing keys give empty parts, so with
        // neither stored the text is a single space.
        txt_profile.setText(G.preferences.getString("GGname", "") + " " + G.preferences.getString("GGcode", ""));

        estelam.setOnClickListener(view -> {

            startActivity(new Intent(AppMainActivity.this, ListEstelameBimehActivity.class));
            overridePendingTransition(R.anim.fadein, R.anim.fadeout);
        });

        zendegi.setOnClickListener(view -> {
            startActivity(new Intent(AppMainActivity.this, ListCustomersActivity.class));
            overridePendingTransition(R.anim.fadein, R.anim.fadeout);
        });

        paymnets.setOnClickListener(view -> {

            // Before the payments list opens, five flags mark this entry point: azghabli is set
            // true and the other four false, each through its own editor and apply().
            G.preferences.edit().putBoolean("azghabli", true).apply();
            G.preferences.edit().putBoolean("azzendegi", false).apply();
            G.preferences.edit().putBoolean("azsales", false).apply();
            G.preferences.edit().putBoolean("azmehregan", false).apply();
            G.preferences.edit().putBoolean("payment_extra", false).apply();

            startActivity(new Intent(AppMainActivity.this, ListPaymentsActivity.class));
            overridePendingTransition(R.anim.fadein, R.anim.fadeout);
        });

        mehregan.setOnClickListener(view -> {

            startActivity(new Intent(AppMainActivity.this, ListMehreganActivity.class));
            overridePendingTransition(R.anim.fadein, R.anim.fadeout);
        });

        bazaryab.setOnClickListener(view -> {
            startActivity(new Intent(AppMainActivity.this, ListEstelameBazaryab.class));
            overridePendingTransition(R.anim.fadein, R.anim.fadeout);
        });

        sales.setOnClickListener(view -> {
            // The key must hold exactly the string "1". A missing key defaults to "0", and that or
            // any other value shows the no-access toast instead of opening the list.
            if (G.preferences.getString("GGsales_enable", "0").equals("1")) {
                startActivity(new Intent(AppMainActivity.this, ListSalesActivity.class));
                overridePendingTransition(R.anim.fadein, R.anim.fadeout);
            } else
                Toast.makeText(AppMainActivity.this, "شما به بیمه ثالث دسترسی ندارید", Toast.LENGTH_SHORT).show();

        });

        notifi.setOnClickListener(view -> {
            startActivity(new Intent(AppMainActivity.this, ListEtelaiyeActivity.class));
            overridePendingTransition(R.anim.fadein, R.anim.fadeout);

        });


        faq.setOnClickListener(view -> {

            startActivity(new Intent(AppMainActivity.this, AppFAQActivity.class));
            overridePendingTransition(R.anim.fadein, R.anim.fadeout);

        });
        special_request.setOnClickListener(view -> {
            startActivity(new Intent(AppMainActivity.this, ListSpecialRequestActivity.class));
            overridePendingTransition(R.anim.fadein, R.anim.fadeout);


        });
        supervisior.setOnClickListener(view -> {
            startActivity(new Intent(AppMainActivity.this, ListSuperviserActivity.class));
            overridePendingTransition(R.anim.fadein, R.anim.fadeout);


        });
        // Extra payments and supervisors are shown only when the extra flag is set
        if (G.preferences.getString("GGextra", "").equals("1")) {
            extra_payment.setVisibility(View.VISIBLE);
            supervisior.setVisibility(View.VISIBLE);
            // The extra-payment listener is attached only in this branch, so when the card is
            // hidden it also has no click action.
            extra_payment.setOnClickListener(view -> {
                startActivity(new Intent(AppMainActivity.this, ListPaymentsExteraActivity.class));
                overridePendingTransition(R.anim.fadein, R.anim.fadeout);


            });


        } else {
            extra_payment.setVisibility(View.GONE);
            supervisior.setVisibility(View.GONE);
        }


        // This card opens the same list as estelam above, but without the fade transition.
        // estelam_m likewise opens its list with the default animation.
        estelam_b.setOnClickListener(view -> startActivity(new Intent(AppMainActivity.this, ListEstelameBimehActivity.class)));

        estelam_m.setOnClickListener(view -> startActivity(new Intent(AppMainActivity.this, ListEstelamMehreganActivity.class)));

        exit.setOnClickListener(view -> {

            new SweetAlertDialog(AppMainActivity.this, SweetAlertDialog.WARNING_TYPE)
                    .setTitleText("خروج")
                    .setContentText("آیا میخواهید از برنامه خارج شوید؟")
                    .setCancelText("خیر")
                    .setConfirmText("بله")
                    .showCancelButton(true)
                    .setConfirmClickListener(sDialog -> {
                        sDialog.dismiss();
                        // Confirming clears every stored preference, starts the splash screen and
                        // then closes all activities of this task, so the app starts again from
                        // the splash with empty preferences.
                        G.preferences.edit().clear().apply();

                        startActivity(new Intent(AppMainActivity.this, AppSplashActivity.class));
                        finishAffinity();

                    })
                    .show();
        });
        // The update check runs even without a connection. A null or empty reply counts as up to
        // date, so offline no update dialog appears.
        cheack_update();
        findViewById(R.id.showkarmozd).setOnClickListener(v -> getKarmozd());

        // The count, top-list and ranked-list requests start only when a connected network is
        // active. Otherwise their views keep their initial state and getCount's progress dialog
        // never shows.
        if (isNetworkAvailable(this)) {
            getCount();
            get10top();
            getpooyesh();
        }

        img_profile.setOnClickListener(v -> {
            startActivity(new Intent(AppMainActivity.this, AppProfileActivity.class));

        });


    }

    /**
     * Returns false when there is no active network or it reports not connected.
     * getActiveNetworkInfo is queried twice, once for the null check and once for isConnected.
     */
    public boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isConnected();
    }

    // FCM
    public void getFCM() {

        // Fetches the current registration token asynchronously and only logs it, or logs the
        // failure. The token is neither stored nor sent from here.
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(@NonNull Task<String> task) {
                        if (!task.isSuccessful()) {
                            Log.w("Fetching FCM", "Fetching FCM registration token failed", task.getException());
                            return;
                        }

                        // Get new FCM registration token
                        String token = task.getResult();

                        Log.d("Fetching FCM", token);
                    }
                });
    }

    /**
     * Starts the token fetch, then asks the server in the background whether this app version is
     * current. When it is not, dialogUpdate opens on the UI thread.
     */
    public void cheack_update() {
        getFCM();
        new AsyncTask<Object, Object, Boolean>() {

            @Override
            protected Boolean doInBackground(Object... params) {

                List<NameValuePair> nameValuePairs = new ArrayList<>();
                nameValuePairs.add(new BasicNameValuePair("version", G.AndroidAppVersion + ""));

                String st = Webservice.readUrl("" + G.server + "checkupdate", nameValuePairs);
                // Any non-empty reply other than exactly "1" means an update is required. For
                // example, "0" or an error page both return false and show the dialog.
                if (st != null && st.length() > 0)
                    return st.equals("1");

                // A null or empty reply, as when the request fails, is treated as up to date, so a
                // failed check never forces the update dialog.
                return true;
            }

            protected void onPostExecute(Boolean result) {
                if (!result) {
                    dialogUpdate();
                }
            }
        }.execute();
    }

    public void dialogUpdate() {

        // Back and outside touches cannot dismiss this dialog, and showCancelButton(false) hides
        // the close button, so the download button is the only one offered.
        SweetAlertDialog updateDialog = new SweetAlertDialog(G.context, SweetAlertDialog.WARNING_TYPE)
                .setTitleText("بروزرسانی برنامه")
                .setContentText("لطفا نسخه جدید برنامه را نصب کنید")
                .setCancelText(" بستن ")
                .setConfirmText(" دانلود ")
                .showCancelButton(false)
                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {

                        sDialog.cancel();
                        AppMainActivity.this.finish();
                    }
                })
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismiss();

                        SweetAlertDialog pDialog1 = new SweetAlertDialog(G.context, SweetAlertDialog.PROGRESS_TYPE);
                        pDialog1.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
                        pDialog1.setTitleText("لطفا صبر کنید");
                        pDialog1.setCancelable(false);
                        pDialog1.show();

                        // This path fetches the update through an external browser, not through
                        // install, which uses DownloadManager.
                        openBrowser("https://updates.example/download/auto.html");

                    }
                });


        updateDialog.setCancelable(false);
        updateDialog.show();


    }

    @Override
    protected void onResume() {
        super.onResume();
        Logg.d();
        // The registration service starts on every resume, not only on first launch, so coming
        // back from any child screen starts it again.
        sendFcmRegistrationToken();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Logg.d();
    }

    private void sendFcmRegistrationToken() {
        // Start IntentService to register this application with FCM.
        Intent intent = new Intent(this, FcmTokenRegistrationService.class);
        startService(intent);
    }

    private void checkGoogleApiAvailability() {
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = googleApiAvailability.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (resultCode == ConnectionResult.SUCCESS) {
                Logg.d("GoogleApi is available");
            } else {
                googleApiAvailability.getErrorDialog(this, resultCode, 1).show();
                return;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Any request code is accepted. If the first requested permission was granted, the
        // download and install flow starts. An empty result array, which the platform delivers
        // when a request is interrupted, does nothing.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        //resume tasks needing this permission
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            install();
        }
    }

    /**
     * Before API 23 the permission comes with installation, so true is returned directly. On newer
     * versions a missing grant triggers the system request with code 1 and returns false;
     * onRequestPermissionsResult then calls install if it is granted.
     */
    public boolean isStoragePermissionGranted() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                return false;
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            return true;
        }
    }


    /**
     * Hands the link to whichever activity handles ACTION_VIEW for that URI. startActivity throws
     * ActivityNotFoundException if none exists.
     */
    public void openBrowser(String link) {
        final Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(link));
        startActivity(intent);
    }

    /**
     * Downloads the package into the public Downloads folder under a fixed name. It registers a
     * receiver that opens the system installer once a download completes and then finishes this
     * activity.
     */
    public void install() {
        G.context = AppMainActivity.this;

        String destination = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/";
        final String fileName = "app.apk";
        destination += fileName;
        final Uri uri = Uri.parse("file://" + destination);

        //Delete update file if exists
        final File file = new File(destination);
        // A copy left by an earlier run is deleted first, so the new download is written under the
        // same name. The result of delete is not checked.
        if (file.exists())
            file.delete();

        //set downloadmanager
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse("https://updates.example/Download/app.apk"));
        request.setDescription("Update Sample App");
        request.setTitle(G.context.getString(R.string.app_name));
        //set destination
        request.setDestinationUri(uri);

        // get download service and enqueue file
        final DownloadManager manager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        // enqueue returns at once. The download runs in the system download service, and
        // completion is reported only through the broadcast registered below.
        manager.enqueue(request);

        //set BroadcastReceiver to install app when .apk is downloaded
        BroadcastReceiver onComplete = new BroadcastReceiver() {
            // Runs on the first download-complete broadcast it receives, whichever download that
            // broadcast reports, then builds the install intent for the fixed file.
            public void onReceive(Context ctxt, Intent intent) {

                Intent installIntent = new Intent(Intent.ACTION_VIEW);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Uri contentUri = FileProvider.getUriForFile(G.context,
                            "com.ontbee.legacyforks.cn.pedant.SweetAlert.fileprovider", file);
                    installIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    installIntent.setDataAndType(contentUri, "application/vnd.android.package-archive");

                } else {
                    installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    installIntent.setDataAndType(uri, "application/vnd.android.package-archive");
                }
                startActivity(installIntent);

                // Unregistering inside onReceive makes this a one-shot listener. Finishing leaves
                // the installer in front.
                unregisterReceiver(this);
                finish();
            }
        };
        registerReceiver(onComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    /**
     * Shows a blocking progress dialog and posts the stored username to getKarmozd in the
     * background. On a usable JSON array reply, it passes the parsed salary fields and records to
     * DialogKarmozda.
     */
    public void getKarmozd() {
        final SweetAlertDialog pDialog = new SweetAlertDialog(AppMainActivity.this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#ED1651"));
        pDialog.setTitleText("در حال دریافت اطلاعات ... ");
        pDialog.setCancelable(false);
        pDialog.show();
        new AsyncTask<Object, Object, String>() {

            @Override
            protected String doInBackground(Object... params) {

                List<NameValuePair> nameValuePairs = new ArrayList<>();
                nameValuePairs.add(new BasicNameValuePair("usernamekey", G.preferences.getString("username", "")));

                return Webservice.readUrl(G.server + "getKarmozd", nameValuePairs);

            }

            protected void onPostExecute(String result) {
                if (result != null) {
                    Log.e("sssssss", result);
                    // Every occurrence of the text null becomes 0, so null JSON values parse as 0
                    // through getInt and getDouble. This also changes any string value that
                    // contains those four letters.
                    result = result.replace("null", "0");
                }
                pDialog.dismiss();
                // A length above 2 skips null, empty and a bare "[]". A longer reply that does not
                // start with "[" shows an error toast, while a short one just closes the progress
                // dialog.
                if (result != null && result.length() > 2) {
                    if (result.startsWith("[")) {
                        try {

                            ArrayList<KarmozdModel> list = new ArrayList<>();
                            JSONArray jCategories = new JSONArray(result);

                            // Element 0 carries the salary fields and records start at index 1, so
                            // a reply holding only that first object gives an empty list.
                            JSONObject jAboutObject = jCategories.getJSONObject(0);

                            int fixed_salary, monthly_courier, award_courier, penalty_courier;
                            double percentage_commission;

                            fixed_salary = jAboutObject.getInt("fixed_salary");
                            percentage_commission = jAboutObject.getDouble("percentage_commission");
                            monthly_courier = jAboutObject.getInt("monthly_courier");
                            award_courier = jAboutObject.getInt("award_courier");
                            penalty_courier = jAboutObject.getInt("penalty_courier");

                            // Each record must have id, part_id, mablagh_seporde_avakie,
                            // hagh_bime_darshoro and ravesh_pardakht. The first missing or
                            // mistyped key aborts the whole parse, not just that record.
                            for (int i = 1; i < jCategories.length(); i++) {
                                JSONObject jObject = jCategories.getJSONObject(i);

                                KarmozdModel karmozd = new KarmozdModel();

                                karmozd.setId(jObject.getInt("id"));
                                karmozd.setPart_id(jObject.getInt("part_id"));
                                karmozd.setMablagh_seporde_avakie(jObject.getInt("mablagh_seporde_avakie"));
                                karmozd.setHagh_bime_darshoro(jObject.getInt("hagh_bime_darshoro"));
                                karmozd.setRavesh_pardakht(jObject.getString("ravesh_pardakht"));


                                list.add(karmozd);
                            }

                            // The dialog is built even for an empty list. It then shows the salary
                            // fields with zero commission and a total equal to fixed_salary,
                            // followed by the toast below.
                            DialogKarmozda(list, fixed_salary, percentage_commission, monthly_courier, award_courier, penalty_courier);

                            if (list.size() <= 0) {
                                Toast.makeText(AppMainActivity.this, "شما در این ماه بیمه زندگی ثبت نکرده اید.", Toast.LENGTH_SHORT)
                                        .show();
                            }

                        } catch (JSONException e) {
                            // On a parse failure no commission dialog appears; the progress dialog
                            // was already dismissed above.
                            e.printStackTrace();
                        }
                    } else {
                        Toast.makeText(AppMainActivity.this, "مشکل در دریافت", Toast.LENGTH_SHORT).show();
                    }

                }
            }
        }.execute();
    }

    /**
     * Requests the names for the seven days ending today and writes them, numbered, into top10.
     */
    public void get10top() {
        new AsyncTask<Object, Object, String>() {

            @Override
            protected String doInBackground(Object... params) {
                String urlforParams = G.preserver + "api/data.php?action=get10top";
                List<NameValuePair> nameValuePairs = new ArrayList<>();
                String currentDateS = "", strDate = "";

                // Both dates use the yyyy-MM-dd pattern. Each passes through G.NumToEn before
                // being sent as az (start) and ta (today).
                SimpleDateFormat sourceFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                currentDateS = sourceFormat.format(new Date());

                Calendar calendar = GregorianCalendar.getInstance();
                calendar.setTime(new Date());
                // Calendar.add rolls the month and year as needed, so the start date is seven days
                // before today even across a month or year boundary.
                calendar.add(Calendar.DAY_OF_YEAR, -7);
                Date d = calendar.getTime();
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

                strDate = dateFormat.format(d);


                String az = G.NumToEn(strDate);
                String ta = G.NumToEn(currentDateS);


                nameValuePairs.add(new BasicNameValuePair("az", "" + az));
                nameValuePairs.add(new BasicNameValuePair("ta", "" + ta));
                Log.e("checkparamrr", "" + ta);
                Log.e("checkparamrr", "" + az);

                return Webservice.readUrl(urlforParams, nameValuePairs);

            }

            protected void onPostExecute(String result) {
                // Only a reply starting with "[" is parsed. Anything else leaves top10 unchanged.
                if (result.startsWith("[")) {
                    try {
                        JSONArray jr = new JSONArray(result);
                        StringBuilder stringBuilder = new StringBuilder();

                        int numb = 1;
                        // Each entry adds a space, its 1-based position and a dot, then the name:
                        // names A and B give " 1.A 2.B". The text is replaced on every pass, so
                        // after the loop it holds the whole list. An empty array leaves it
                        // untouched.
                        for (int i = 0; i < jr.length(); i++) {
                            JSONObject jsonObject = jr.getJSONObject(i);
                            String name = jsonObject.getString("name");
                            stringBuilder.append(" ");

                            stringBuilder.append(numb + ".");
                            stringBuilder.append(name);
                            numb++;

                            top10.setText(stringBuilder);


                        }


                    } catch (JSONException e) {
                        e.printStackTrace();


                    }
                }
            }
        }.execute();
    }

    /**
     * Fetches a ranked list with no parameters and shows the entries whose active value is
     * positive in pooyesh.
     */
    public void getpooyesh() {
        new AsyncTask<Object, Object, String>() {

            @Override
            protected String doInBackground(Object... params) {

                String urlforParams = G.preserver + "api/data.php?action=getpooyesh";

                return Webservice.readUrl(urlforParams, null);

            }

            protected void onPostExecute(String result) {
                if (result.startsWith("[")) {
                    try {
                        JSONArray jr = new JSONArray(result);
                        StringBuilder stringBuilder = new StringBuilder();

                        int count = 0;
                        for (int i = 0; i < jr.length(); i++) {
                            JSONObject jsonObject = jr.getJSONObject(i);
                            String name = jsonObject.getString("name");
                            String rank = jsonObject.getString("rank");
                            int active = jsonObject.getInt("active");
                            // count sums the raw active values, including zeros and negatives, so
                            // it decides visibility separately from which entries are shown.
                            count += active;
                            // Each shown entry adds four spaces, the rank, a colon and the name.
                            // Entries (rank 1, X, active 1) and (rank 2, Y, active 0) give "
                            // 1:X" with count 1.
                            if (active > 0) {

                                stringBuilder.append("   ");
                                stringBuilder.append(" " + rank + ":");

                                stringBuilder.append( name);
                                pooyesh.setText(stringBuilder);
                            }
                            // Above 30 characters the view is selected so its text can scroll as a
                            // marquee. Shorter text is left unselected.
                            if (pooyesh.getText().toString().length() > 30) {

                                pooyesh.setSelected(true);
                            }
                            // Visibility is only switched on here. A later call whose sum is not
                            // positive does not hide the views.
                            if (count > 0) {
                                pooyesh.setVisibility(View.VISIBLE);
                                pooyesht.setVisibility(View.VISIBLE);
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
     * Builds and shows a title-less commission dialog. It annualizes each record's premium,
     * derives a per-record commission, totals that over all records and over those with part_id
     * above 7, then fills the text fields and a read-only seek bar.
     */
    public void DialogKarmozda(final ArrayList<KarmozdModel> list, int fixed_salary, double percentage_commission, int monthly_courier, int award_courier, int penalty_courier) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(R.layout.dialog_karmozd);

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView karmozdkol = (TextView) dialog.findViewById(R.id.karmozdkol);
        TextView karmozdsabtshode = (TextView) dialog.findViewById(R.id.karmozdsabtshode);
        TextView karmozdsabet = (TextView) dialog.findViewById(R.id.karmozdsabet);
        TextView pikmah = (TextView) dialog.findViewById(R.id.pikmah);
        TextView padash = (TextView) dialog.findViewById(R.id.padash);
        TextView jarime = (TextView) dialog.findViewById(R.id.jarime);
        TextView jamekol = (TextView) dialog.findViewById(R.id.jamekol);
        TextView tkarmozdkol = (TextView) dialog.findViewById(R.id.tkarmozdkol);
        TextView tkarmozdkolsabt = (TextView) dialog.findViewById(R.id.tkarmozdkolsabt);

        Button hoghogh = (Button) dialog.findViewById(R.id.hogoogh);
        SignSeekBar signSeekBar = (SignSeekBar) dialog.findViewById(R.id.signSeekBar);
        // The hoghogh button opens Webview_hoghogh over the dialog without closing it. The two
        // label taps only show explanatory toasts.
        hoghogh.setOnClickListener(v -> startActivity(new Intent(AppMainActivity.this, Webview_hoghogh.class)));

        tkarmozdkol.setOnClickListener(v -> Toast.makeText(AppMainActivity.this, "کارمز کل برای همه بیمه هایی که در این ماه ثبت کردید", Toast.LENGTH_LONG).show());
        tkarmozdkolsabt.setOnClickListener(v -> Toast.makeText(AppMainActivity.this, "کارمز کل ثبت شده برای همه بیمه هایی که در این ماه ثبت کردید و صدور خورده اند", Toast.LENGTH_LONG).show());


        ViewGroup divcontain = (ViewGroup) dialog.findViewById(R.id.divcontain);
        divcontain.setVisibility(View.VISIBLE);


        // kol sums the commission of all records, and registeredCommission only those with part_id above 7.
        // total is fixed_salary plus registeredCommission.
        int kol = 0, registeredCommission = 0, total = 0;


        int karmozd_ = 0;
        try {
            // A record that throws stops the loop. Totals from earlier records stay in kol and
            // registeredCommission, but the catch skips every text field below.
            for (int i = 0; i < list.size(); i++) {
                KarmozdModel km = list.get(i);
                int hagh_bime = km.getHagh_bime_darshoro();
                String raveshPardakht = km.getRavesh_pardakht();
                int mablagh_seporde = km.getMablagh_seporde_avakie();
                // Annualize the premium according to the payment method
                int mablagh_sabti = 0;
                // The first matching contains check wins. If none matches, mablagh_sabti stays 0,
                // so mablagh_sabti / hagh_bime is 0 and the division below throws
                // ArithmeticException; a hagh_bime of 0 throws the same way. Either case ends the
                // loop in the catch.
                if (raveshPardakht.contains("سالانه")) {
                    mablagh_sabti = hagh_bime;
                } else if (raveshPardakht.contains("ماهانه")) {
                    mablagh_sabti = hagh_bime * 12;
                } else if (raveshPardakht.contains("دوماهه")) {
                    mablagh_sabti = hagh_bime * 6;
                } else if (raveshPardakht.contains("سه ماهه")) {
                    mablagh_sabti = hagh_bime * 4;
                } else if (raveshPardakht.contains("شش ماهه")) {
                    mablagh_sabti = hagh_bime * 2;
                }


                // 25L makes the product a long so it cannot overflow int. 25 × 0.03 × 0.4 and 0.75
                // × 0.4 both equal 0.3, so the two candidates differ only by floating-point
                // rounding, and min keeps the smaller.
                double karmozd1 = (mablagh_sabti * 25L) * 0.03 * 0.4;
                double karmozd2 = mablagh_sabti * 0.75 * 0.4;
                karmozd_ = (int) Math.min(karmozd1, karmozd2);
                // Dividing by the annualizing factor brings the figure back to one payment's
                // share. Example: a monthly premium of 100,000 gives 1,200,000 a year, 360,000
                // from min, then 360,000 / 12 = 30,000.
                karmozd_ /= (mablagh_sabti / hagh_bime);

                // A negative rate is replaced by 0.233333333. The parameter itself is overwritten,
                // so the replacement holds for every later record.
                percentage_commission = percentage_commission < 0 ? 0.233333333 : percentage_commission;

                // The cast truncates: with the default rate, 30,000 × 0.233333333 = 6,999.99
                // becomes 6,999.
                karmozd_ = (int) (karmozd_ * percentage_commission);
                kol += karmozd_;
                if (km.getPart_id() > 7) {
                    registeredCommission += karmozd_;
                }


            }
            // total is computed here from fixed_salary and registeredCommission. Later changes to
            // registeredCommission affect only the displayed text.
            total = fixed_salary + registeredCommission;

            if (G.preferences.getString("username", "").equals("sample_user")) {
                registeredCommission = 1000000;
            }

            karmozdkol.setText(G.getDecimalFormattedString(kol + "")  + " " + "ریال");
            karmozdsabtshode.setText(G.getDecimalFormattedString(registeredCommission + "") + " " + "ریال");
            karmozdsabet.setText(G.getDecimalFormattedString(fixed_salary + "") + " " + "ریال");

            pikmah.setText(G.getDecimalFormattedString(monthly_courier + "") + " " + "ریال");
            padash.setText(G.getDecimalFormattedString(award_courier + "") + " " + "ریال");
            jarime.setText(G.getDecimalFormattedString(penalty_courier + "") + " " + "ریال");


            // A negative total gets a "-" appended after the formatted number and before the
            // currency word. The signed value is still passed to G.getDecimalFormattedString as in
            // the other branch.
            if (total < 0) {
                jamekol.setText(G.getDecimalFormattedString(total + "") + "-" + " " + "ریال");
            } else {
                jamekol.setText(G.getDecimalFormattedString(total + "") + " " + "ریال");

            }


        } catch (Exception e) {
            // Malformed data stops the calculation; the dialog is still shown
        }

        // This runs after the try, so it happens even when the calculation fails. Progress is kol,
        // however far the loop got, on a scale up to monthly_courier in four sections.
        signSeekBar.getConfigBuilder()
                .setUnit("ريال")
                .sectionCount(4)
                .progress(kol)
                .max(monthly_courier)
                .build();

        // Disabling the bar makes it display-only, so touches cannot move the progress.
        signSeekBar.setEnabled(false);
        dialog.show();
    }


    /**
     * Fetches five rejected counts and may schedule a warning that counts down remaining uses. It
     * then shows each badge whose count is positive and not below its stored value, and finally
     * stores all five counts for the next comparison.
     */
    public void getCount() {
        final SweetAlertDialog pDialog = new SweetAlertDialog(AppMainActivity.this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#ED1651"));
        pDialog.setTitleText("در حال دریافت اطلاعات ... ");
        pDialog.setCancelable(false);
        pDialog.show();
        new AsyncTask<Object, Object, String>() {

            @Override
            protected String doInBackground(Object... params) {

                return Webservice.readUrl(G.server + "getCount", null);

            }

            protected void onPostExecute(String result) {
                // Dismissed first, so a null, non-array or malformed reply still clears the
                // progress dialog. Such replies change no badge and no stored count.
                pDialog.dismiss();

                if (result != null && result.startsWith("[")) {
                    try {
                        int cp, cc, cm, ce, cr;

                        JSONArray jr = new JSONArray(result);

                        JSONObject jAboutObject = jr.getJSONObject(0);

                        cp = jAboutObject.getInt("cp");
                        cc = jAboutObject.getInt("cc");
                        cm = jAboutObject.getInt("cm");
                        ce = jAboutObject.getInt("ce");
                        cr = jAboutObject.getInt("cr");

                        if (G.preferences.getString("GGextra", "").equals("1")) {


                            // && binds tighter than ||, so each line tests one count: positive and
                            // at least its value stored by the last call, which defaults to 0.
                            // Example: stored cash_cc 3 and new cc 3 triggers; cc 2 does not. This
                            // branch, for GGextra "1", includes ce.
                            if (cc > 0 && cc >= G.preferences.getInt("cash_cc", 0)
                                    || cp > 0 && cp >= G.preferences.getInt("cash_cp", 0) ||
                                    cm > 0 && cm >= G.preferences.getInt("cash_cm", 0) ||
                                    ce > 0 && ce >= G.preferences.getInt("cash_ce", 0)
                                    || cr > 0 && cr >= G.preferences.getInt("cash_cr", 0)

                            ) {

                                // The warning is posted 1,500 ms later and reads counter_enter
                                // when it runs. The resets below run first, so the number it shows
                                // already reflects them.
                                Handler handler = new Handler();

                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {

                                        // counter_enter starts at 5 when unset. Each warning,
                                        // which can only be confirmed, lowers it by one. Once it
                                        // reaches 0, the next warning closes the app instead of
                                        // showing the dialog.
                                        if (G.preferences.getInt("counter_enter", 5) > 0) {
                                            SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(AppMainActivity.this, SweetAlertDialog.WARNING_TYPE);
                                            sweetAlertDialog.setCancelable(false);
                                            sweetAlertDialog
                                                    .setTitleText("توجه کنید")
                                                    .setContentText(" شما تعداد " + cc + " بیمه رد شده و تعداد " + cp + " اقساط رد شده و تعداد " + cr + " درخواست رد شده و تعداد " + ce + " پرداخت مازاد رد شده و تعداد " + cm +
                                                            " بیمه مهرگان رد شده دارید \n تعداد دفعات باقیمانده شما برای استفاده از اپلیکیشن " + G.preferences.getInt("counter_enter", 5) +
                                                            " می باشد \n  در صورت عدم توجه حساب کاربری شما غیر فعال خواهد شد  ")
                                                    .setConfirmText("تایید")
                                                    .showCancelButton(false)
                                                    .setConfirmClickListener(sDialog -> {
                                                        G.preferences.edit().putInt("counter_enter", G.preferences.getInt("counter_enter", 5) - 1).apply();

                                                        sweetAlertDialog.dismiss();
                                                    })
                                                    .show();

                                        } else {
                                            Toast.makeText(AppMainActivity.this, "لغو دسترسی ", Toast.LENGTH_SHORT).show();
                                            finishAffinity();
                                        }

                                    }
                                }, 1500);


                                // Any count below its stored value resets the countdown to 5.
                                // These checks run only when another count has triggered the
                                // warning, so a drop on its own resets nothing.
                                if (cc < G.preferences.getInt("cash_cc", 0)) {
                                    G.preferences.edit().putInt("counter_enter", 5).apply();
                                }
                                if (cp < G.preferences.getInt("cash_cp", 0)) {
                                    G.preferences.edit().putInt("counter_enter", 5).apply();
                                }
                                if (cm < G.preferences.getInt("cash_cm", 0)) {
                                    G.preferences.edit().putInt("counter_enter", 5).apply();
                                }
                                if (ce < G.preferences.getInt("cash_ce", 0)) {
                                    G.preferences.edit().putInt("counter_enter", 5).apply();
                                }
                                if (cr < G.preferences.getInt("cash_cr", 0)) {
                                    G.preferences.edit().putInt("counter_enter", 5).apply();
                                }


                            }
                        } else if (G.preferences.getString("GGextra", "").equals("0") && (cc > 0 && cc >= G.preferences.getInt("cash_cc", 0)
                                || cp > 0 && cp >= G.preferences.getInt("cash_cp", 0)
                                || cm > 0 && cm >= G.preferences.getInt("cash_cm", 0)
                                || cr > 0 && cr >= G.preferences.getInt("cash_cr", 0)

                        )) {
                            //saghf tedad dafat
                            Handler handler = new Handler();

                            // Reached only when GGextra is exactly "0". This branch leaves ce out
                            // of both the trigger and the message. A GGextra other than "1" or "0"
                            // gives no warning at all.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {

                                    if (G.preferences.getInt("counter_enter", 5) > 0) {
                                        SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(AppMainActivity.this, SweetAlertDialog.WARNING_TYPE);
                                        sweetAlertDialog.setCancelable(false);
                                        sweetAlertDialog
                                                .setTitleText("توجه کنید")
                                                .setContentText(" شما تعداد " + cc + " بیمه رد شده و تعداد " + cp + " اقساط رد شده و تعداد " + cr + " درخواست رد شده و تعداد " + cm +
                                                        " بیمه مهرگان رد شده دارید \n تعداد دفعات باقیمانده شما برای استفاده از اپلیکیشن " + G.preferences.getInt("counter_enter", 5) +
                                                        " می باشد \n  در صورت عدم توجه حساب کاربری شما غیر فعال خواهد شد  ")
                                                .setConfirmText("تایید")
                                                .showCancelButton(false)
                                                .setConfirmClickListener(sDialog -> {
                                                    G.preferences.edit().putInt("counter_enter", G.preferences.getInt("counter_enter", 5) - 1).apply();

                                                    sweetAlertDialog.dismiss();
                                                })
                                                .show();

                                    } else {
                                        Toast.makeText(AppMainActivity.this, "لغو دسترسی ", Toast.LENGTH_SHORT).show();
                                        finishAffinity();
                                    }

                                }
                            }, 1500);


                            // Same reset rule as the GGextra "1" branch, over the four counts
                            // without ce.
                            if (cc < G.preferences.getInt("cash_cc", 0)) {
                                G.preferences.edit().putInt("counter_enter", 5).apply();
                            }
                            if (cp < G.preferences.getInt("cash_cp", 0)) {
                                G.preferences.edit().putInt("counter_enter", 5).apply();
                            }
                            if (cm < G.preferences.getInt("cash_cm", 0)) {
                                G.preferences.edit().putInt("counter_enter", 5).apply();
                            }
                            if (cr < G.preferences.getInt("cash_cr", 0)) {
                                G.preferences.edit().putInt("counter_enter", 5).apply();
                            }


                        }


                        // Badges use the same positive-and-not-below-stored test for all five
                        // counts, whatever GGextra holds. They must be checked before the stored
                        // values are overwritten below.
                        if (cc > 0 && cc >= G.preferences.getInt("cash_cc", 0)) {
                            rejectedInsuranceCount.setVisibility(View.VISIBLE);
                            rejectedInsuranceCount.setText("" + cc);

                        }


                        if (cp > 0 && cp >= G.preferences.getInt("cash_cp", 0)) {

                            rejectedInstallmentCount.setVisibility(View.VISIBLE);
                            rejectedInstallmentCount.setText("" + cp);

                        }

                        if (cm > 0 && cm >= G.preferences.getInt("cash_cm", 0)) {

                            rejectedMehreganInsuranceCount.setVisibility(View.VISIBLE);
                            rejectedMehreganInsuranceCount.setText("" + cm);

                        }
                        if (ce > 0 && ce >= G.preferences.getInt("cash_ce", 0)) {

                            rejectedAuctionPaymentCount.setVisibility(View.VISIBLE);
                            rejectedAuctionPaymentCount.setText("" + ce);

                        }

                        if (cr > 0 && cr >= G.preferences.getInt("cash_cr", 0)) {

                            rejectedRequestCount.setVisibility(View.VISIBLE);
                            rejectedRequestCount.setText("" + cr);

                        }


                        // Storing the new counts last makes them the baseline for the next
                        // getCount call. Each is written with its own apply().
                        G.preferences.edit().putInt("cash_cc", cc).apply();
                        G.preferences.edit().putInt("cash_cp", cp).apply();
                        G.preferences.edit().putInt("cash_cm", cm).apply();
                        G.preferences.edit().putInt("cash_ce", ce).apply();
                        G.preferences.edit().putInt("cash_cr", cr).apply();


                    } catch (JSONException e) {
                        e.printStackTrace();

                    }

                }
            }
        }.execute();
    }
}
