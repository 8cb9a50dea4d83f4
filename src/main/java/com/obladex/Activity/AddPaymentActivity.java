/*
 * Runs the screen for recording a new payment or editing an existing one. The launching Intent's
 * extras and several shared preference flags decide which fields are shown, what the title says
 * and which checks apply. On submit, a POS payment's tracking code may first go to the checkMarja
 * endpoint. checkfill then validates the form and asks for confirmation, and Send builds the
 * request for addPayments or addNonLifePayments. A receipt photo is picked, cropped and uploaded
 * separately, and its file name travels to Send through the "fish_image" preference.
 */
package com.obladex.Activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.obladex.App.CalendarTool;
import com.obladex.App.G;
import com.obladex.App.MyNumberWatcher;
import com.obladex.App.SearchableSpinner;
import com.obladex.App.UploadTask;
import com.obladex.App.Webservice;
import com.obladex.Model.ModelgetAccess;
import com.obladex.R;
import com.google.android.material.textfield.TextInputLayout;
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
 * Holds the form widgets plus a little state shared between callbacks: payment_id decides new
 * versus edit, NameImage records the last receipt name, and accessList backs the adviser spinner.
 * Network work runs in AsyncTasks whose onPostExecute writes straight back into these fields on
 * the UI thread.
 */
public class AddPaymentActivity extends AppCompatActivity {


    private EditText terminal_code;
    private EditText reference_code;
    private EditText insurer_code;
    private EditText insurer_code2;
    private EditText amount;
    private EditText receiver_code;
    private EditText transaction_code;
    private EditText insurer_name;
    private EditText insurer_name2;
    private EditText insurer_phone;
    private EditText insurer_phone2;
    private EditText codebime;
    private EditText tracking_code;
    private EditText bankaz;
    private EditText cart4ragham;
    private Button payment_date;
    private Spinner payment_method;
    /**
     * Labels for the payment-method spinner, built in onCreate. Later code matches the selected
     * text with contains(), so the order and wording of these labels drive the branches in the
     * listener, in checkfill, in Send and in getPayment.
     */
    private String[] payment_methods;
    private Button fish_image_btn;
    private ImageView fish_image_img;
    /**
     * Container for the fields of the "ghzendegi" flow; onCreate shows or hides it according to
     * the Intent extras and preference flags.
     */
    LinearLayout ly_ghayr_ze ;

    /**
     * Adviser entries loaded by getAccesses. It is null until that request succeeds, and
     * DilogChoiseCode and its selection listener index into it directly.
     */
    List<ModelgetAccess> accessList;


    private TextInputLayout ltracking_code;
    private TextInputLayout lterminal_code;
    private TextInputLayout linsurer_code;
    private TextInputLayout linsurer_code2;
    private TextInputLayout linsurer_name;
    private TextInputLayout linsurer_name2;
    private TextInputLayout linsurer_phone;
    private TextInputLayout linsurer_phone2;
    private TextInputLayout lbankaz;
    private TextInputLayout lcodebime;
    private TextInputLayout cart4raghaml;

    /**
     * Server id of the payment being edited, taken from the "payment_id" extra. Length above 1
     * means edit mode (the record is loaded and the id is sent back), while the submit buttons
     * treat length below 1 as a new payment.
     */
    private String payment_id = "0";
    /**
     * Code of the adviser picked in spinner_moshaver, set by its selection listener; an empty
     * string when the trailing extra entry is chosen.
     */
    String code_moshaver;


    /**
     * Decoded cropped receipt image, filled in onActivityResult after a successful crop.
     */
    private Bitmap bitmap;

    /**
     * Points at the crop output URI turned into a File, set only when a crop finishes with
     * RESULT_OK.
     */
    private File outPutFile;
    /**
     * Base name of the receipt file last generated by getFilename, without ".jpg". checkfill
     * treats a length of 5 or more as proof that a receipt was chosen, and onActivityResult
     * appends ".jpg" to build the "fish_image" value sent to the server.
     */
    String NameImage = "";
    private Spinner spin_type_payment;
    /**
     * Payment purpose labels; the selected index plus one is stored as "type_payment" and sent as
     * "type", and getPayment maps a stored type back to an index.
     */
    private String[] type_payment_list;
    private Spinner spin_type;
    /**
     * Kinds of non-life insurance; the selected label is appended to the payment method text that
     * Send submits for the "ghzendegi" flow.
     */
    private String[] type_gheyr_ze;

    TextView txt_type_payment ;

    LinearLayout ly_payment_aghilian,ly_naghdi_aghilian,ly_ghest_aghilian;
    private Spinner spin_type_aghilian;
    /**
     * Two choices for the "aghilian" flow; the selected index plus one is stored as
     * "type_payment_aghilian" and sent as "type_nz".
     */
    private String[] listAghilian;
    SearchableSpinner spinner_moshaver;
    private Spinner spin_count_ghest;

    AlertDialog alertDialogs_checkMarja;

    private EditText edt_price_one;
    private EditText edt_price_two;

    private Button sarresed_date;
    /**
     * Installment counts 1 to 12 for the installment choice; the picked index plus one is stored
     * as "number_ghest".
     */
    private String[] listAghilian_ghest;

    /**
     * Filesystem path of the crop destination, kept so the upload can start once the crop result
     * arrives.
     */
    String imagepath1;

    TextView txt_mehregan;
    AlertDialog alertDialogs_show_info;



    /**
     * Default Iranian date parts, replaced in onCreate by today's date converted through
     * CalendarTool.
     */
    private int inYear = 1399;
    private int inMonth = 7;
    private int inDay = 1;


    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with ViewPump before the activity uses it, so view inflation goes
        // through ViewPump's interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);
        // Points the shared globals in G at this activity and forces an English locale before any
        // views are filled.
        G.context = this;
        G.activity = this;
        G.setLocale(new Locale("en"), G.context);

        ActionBar actionBar = getSupportActionBar();
        actionBar.hide();
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);


        // Clears any receipt name left from an earlier screen, so Send cannot submit a stale image
        // unless a new crop or a loaded record sets it again.
        G.preferences.edit().putString("fish_image", "").apply();
        Bundle extras = getIntent().getExtras();
        TextView txtHome = (TextView) findViewById(R.id.text_home);
        codebime = (EditText) findViewById(R.id.codebime);
        amount = (EditText) findViewById(R.id.amount);
        payment_date = (Button) findViewById(R.id.payment_date);
        payment_method = (Spinner) findViewById(R.id.payment_method);
        spin_type_payment = (Spinner) findViewById(R.id.spin_type_payment);
        tracking_code = (EditText) findViewById(R.id.tracking_code);
        reference_code = (EditText) findViewById(R.id.reference_code);
        transaction_code = (EditText) findViewById(R.id.transaction_code);
        terminal_code = (EditText) findViewById(R.id.terminal_code);
        receiver_code = (EditText) findViewById(R.id.receiver_code);
        fish_image_btn = (Button) findViewById(R.id.fish_image_btn);
        fish_image_img = (ImageView) findViewById(R.id.fish_image_img);

        bankaz = (EditText) findViewById(R.id.bankaz);
        ltracking_code = (TextInputLayout) findViewById(R.id.ltracking_code);
        lterminal_code = (TextInputLayout) findViewById(R.id.lterminal_code);

        insurer_code = (EditText) findViewById(R.id.insurer_code);
        insurer_name = (EditText) findViewById(R.id.insurer_name);
        insurer_phone = (EditText) findViewById(R.id.insurer_phone);

        insurer_code2 = (EditText) findViewById(R.id.insurer_code2);
        insurer_name2 = (EditText) findViewById(R.id.insurer_name2);
        insurer_phone2 = (EditText) findViewById(R.id.insurer_phone2);

        linsurer_code = (TextInputLayout) findViewById(R.id.linsurer_code);
        linsurer_name = (TextInputLayout) findViewById(R.id.linsurer_name);
        linsurer_phone = (TextInputLayout) findViewById(R.id.linsurer_phone);

        linsurer_code2 = (TextInputLayout) findViewById(R.id.linsurer_code2);
        linsurer_name2 = (TextInputLayout) findViewById(R.id.linsurer_name2);
        linsurer_phone2 = (TextInputLayout) findViewById(R.id.linsurer_phone2);

        lbankaz = (TextInputLayout) findViewById(R.id.lbankaz);
        lcodebime = (TextInputLayout) findViewById(R.id.lcodebime);
        cart4ragham = (EditText) findViewById(R.id.cart4ragham);
        cart4raghaml = (TextInputLayout) findViewById(R.id.cart4raghaml);


        ly_ghayr_ze = (LinearLayout) findViewById(R.id.ly_ghayr_ze);

        spin_type = (Spinner) findViewById(R.id.spin_type);
        txt_type_payment = (TextView) findViewById(R.id.txt_type_payment);

        ly_payment_aghilian = (LinearLayout) findViewById(R.id.ly_payment_aghilian);
        spin_type_aghilian = (Spinner) findViewById(R.id.spin_type_aghilian);
        spinner_moshaver = (SearchableSpinner) findViewById(R.id.spinner_moshaver);

        ly_naghdi_aghilian = (LinearLayout) findViewById(R.id.ly_naghdi_aghilian);
        ly_ghest_aghilian = (LinearLayout) findViewById(R.id.ly_ghest_aghilian);

        spin_count_ghest = (Spinner) findViewById(R.id.spin_count_ghest);
        sarresed_date = (Button) findViewById(R.id.sarresed_date);
        edt_price_one = (EditText) findViewById(R.id.edt_price_one);
        edt_price_two = (EditText) findViewById(R.id.edt_price_two);

        txt_mehregan = (TextView) findViewById(R.id.txt_mehregan);

        // Each amount field gets its own MyNumberWatcher; Send and checkfill strip "," (and Send
        // also the Arabic thousands separator) before parsing, so formatted text is expected here.
        amount.addTextChangedListener(new MyNumberWatcher(amount));
        edt_price_one.addTextChangedListener(new MyNumberWatcher(edt_price_one));
        edt_price_two.addTextChangedListener(new MyNumberWatcher(edt_price_two));

        // The launching Intent must carry "mehregan", "aghilian", "is_payment" and "type_ze" as
        // strings; each is read with getString(...).equals, so a missing key throws a
        // NullPointerException. The "mehregan" case hides the non-life block and skips the
        // "aghilian" setup entirely.
        if (this.getIntent().getExtras().getString("mehregan").equals("mehregan")) {
            ly_ghayr_ze.setVisibility(View.GONE);
            txt_mehregan.setVisibility(View.VISIBLE);
        } else {
            txt_mehregan.setVisibility(View.GONE);

            // Only this exact "aghilian" value turns on the adviser, credit and installment
            // section; the adviser list is fetched at once and fills spinner_moshaver when it
            // arrives.
            if (this.getIntent().getExtras().getString("aghilian").equals("99022051")) {
                ly_payment_aghilian.setVisibility(View.VISIBLE);
                ly_naghdi_aghilian.setVisibility(View.VISIBLE);

                if (isNetworkAvailable(this)) {
                    getAccesses();
                } else

                {
                    Toast.makeText(this, "اینترنت خود را چک کنید", Toast.LENGTH_SHORT).show();
                }



                // Setting this adapter makes the spinner report position 0, so the credit branch
                // runs once at start-up and the installment widgets start hidden.
                listAghilian = new String[]{"اعتباری", "قسطی"};
                ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, listAghilian);
                spin_type_aghilian.setAdapter(adapter);
                spin_type_aghilian.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                        String s = AddPaymentActivity.this.spin_type_aghilian.getSelectedItem().toString();
                        // Stores the 1-based choice for Send; for example, picking the installment
                        // label at index 1 stores 2.
                        G.preferences.edit().putInt("type_payment_aghilian", position + 1).apply();

                        if (s.equals("اعتباری")) {
                            findViewById(R.id.ltozih).setVisibility(View.VISIBLE);
                            findViewById(R.id.limage).setVisibility(View.VISIBLE);
                            ly_naghdi_aghilian.setVisibility(View.VISIBLE);
                            ly_ghest_aghilian.setVisibility(View.GONE);
                            // Leaving the installment choice wipes both installment amounts, so
                            // values typed earlier are not sent as "Initial_amount_nz" or
                            // "rest_nz".
                            edt_price_one.setText("");
                            edt_price_two.setText("");
                        } else {
                            ly_naghdi_aghilian.setVisibility(View.GONE);
                            ly_ghest_aghilian.setVisibility(View.VISIBLE);

                            // The adapter and both listeners are rebuilt each time the installment
                            // choice is picked; rebuilding resets the count to position 0, which
                            // stores 1 in "number_ghest".
                            listAghilian_ghest = new String[]{"1", "2", "3", "4","5","6","7","8","9","10","11","12"};
                            ArrayAdapter<String> adapter3 = new ArrayAdapter<>(AddPaymentActivity.this, android.R.layout.simple_spinner_dropdown_item, listAghilian_ghest);
                            spin_count_ghest.setAdapter(adapter3);
                            spin_count_ghest.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                                    String s = AddPaymentActivity.this.spin_type_aghilian.getSelectedItem().toString();
                                    // Stores the installment count 1 to 12 that Send reads as
                                    // "number_nz"; the local string read just before it is not
                                    // used.
                                    G.preferences.edit().putInt("number_ghest", position + 1).apply();


                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> adapterView) {

                                }
                            });
                            sarresed_date.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    G.show_date_picker(AddPaymentActivity.this, sarresed_date);
                                }
                            });

                        }

                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });

            } else if (extras.getString("aghilian").equals("null")) {
                ly_payment_aghilian.setVisibility(View.GONE);
            }
        }

        // The title is assembled in steps: a new or edit prefix from "payment_id", a suffix from
        // whichever of azzendegi or azghabli is set (otherwise a mehregan suffix), and the
        // insurance number unless azghabli is set. Edit mode later replaces all of it.
        String titr = "";

        if (extras == null) {
            payment_id = "0";
            titr = "ثبت پرداختی";
        } else {

            payment_id = extras.getString("payment_id");
            // Any non-empty id chooses the edit title here, while loading the record below needs a
            // length above 1.
            if (payment_id.length() > 0) {
                titr = "ویرایش پرداختی";
            } else {
                titr = "ثبت پرداختی";
            }

        }

        // "is_payment" set to "payment" shows the purpose spinner; "type_ze" then refines the
        // layout: "ghzendegi" shows the non-life block with policyholder fields only (unless
        // mehregan), and "zendegi" shows the insurance code, the purpose spinner and both
        // policyholder and insured-person fields.
        if (extras.getString("is_payment").equals("payment")) {
            txt_type_payment.setVisibility(View.VISIBLE);
            spin_type_payment.setVisibility(View.VISIBLE);

            if (extras.getString("type_ze").equals("ghzendegi")) {
                if (!extras.getString("mehregan").equals("mehregan")) {
                    ly_ghayr_ze.setVisibility(View.VISIBLE);
                    lcodebime.setVisibility(View.GONE);
                    txt_type_payment.setVisibility(View.GONE);
                    spin_type_payment.setVisibility(View.GONE);
                    linsurer_name.setVisibility(View.VISIBLE);
                    linsurer_code.setVisibility(View.VISIBLE);
                    linsurer_phone.setVisibility(View.VISIBLE);
                    linsurer_name2.setVisibility(View.GONE);
                    linsurer_code2.setVisibility(View.GONE);
                    linsurer_phone2.setVisibility(View.GONE);
                }

            } else if (extras.getString("type_ze").equals("zendegi")) {
                ly_ghayr_ze.setVisibility(View.GONE);
                lcodebime.setVisibility(View.VISIBLE);
                txt_type_payment.setVisibility(View.VISIBLE);
                spin_type_payment.setVisibility(View.VISIBLE);
                linsurer_name.setVisibility(View.VISIBLE);
                linsurer_code.setVisibility(View.VISIBLE);
                linsurer_phone.setVisibility(View.VISIBLE);
                linsurer_name2.setVisibility(View.VISIBLE);
                linsurer_code2.setVisibility(View.VISIBLE);
                linsurer_phone2.setVisibility(View.VISIBLE);


            }

        } else {
            txt_type_payment.setVisibility(View.GONE);
            spin_type_payment.setVisibility(View.GONE);

        }


        // The preference flags are applied after the extras and override them: azmehregan hides
        // the purpose spinner and the non-life block whatever the extras asked for.
        if (G.preferences.getBoolean("azmehregan", false)) {
            txt_type_payment.setVisibility(View.GONE);
            spin_type_payment.setVisibility(View.GONE);
            ly_ghayr_ze.setVisibility(View.GONE);

        }


        // For life-insurance payments the purpose spinner and insurance code are hidden again even
        // when "type_ze" showed them, so Send falls back to the stored or default "type_payment".
        if (G.preferences.getBoolean("azzendegi", false)) {
            titr += " بیمه زندگی ";

            if (extras.getString("is_payment").equals("payment")) {
                txt_type_payment.setVisibility(View.GONE);
                spin_type_payment.setVisibility(View.GONE);
                lcodebime.setVisibility(View.GONE);

            }

        } else if (G.preferences.getBoolean("azghabli", false)) {
            findViewById(R.id.lbimegozar).setVisibility(View.VISIBLE);
            titr += " اقساط بیمه ثبت شده ";
        } else {
            titr += " مهرگان  ";
        }

        if (!G.preferences.getBoolean("azghabli", false)) {

            titr += "شماره ";
            titr += G.preferences.getString("insurance_id_payment_add", "");

        }

        // Edit mode: the id is saved to preferences and getPayment fills the form asynchronously.
        // The spinner adapters are attached further down in this method; the response arrives
        // later on the UI thread and sets their selections then.
        if (payment_id.length() > 1) {
            titr = "ویرایش پرداختی شماره ";
            titr += payment_id;
            G.preferences.edit().putString("payment_id", payment_id).apply();


            getPayment(payment_id);


        }


        // Converts today's date to the Iranian calendar for inYear, inMonth and inDay. For
        // "2021-03-21" the string is 10 characters and contains "-", so the parts 2021, 3 and 21
        // go to CalendarTool.
        String currentDateTimeString = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
        if (currentDateTimeString.length() > 8 && currentDateTimeString.contains("-")) {

            String[] dateParts = currentDateTimeString.split("-");
            CalendarTool cal = new CalendarTool();
            cal.setGregorianDate(Integer.parseInt(dateParts[0]), Integer.parseInt(dateParts[1]), Integer.parseInt(dateParts[2]));
            inYear = cal.getIranianYear();
            inMonth = cal.getIranianMonth();
            inDay = cal.getIranianDay();


        }
        txtHome.setText(titr);


        // Index matters: getPayment selects 0 to 3 by these positions, so reordering the labels
        // must be matched there.
        payment_methods = new String[]{"کارت به کارت", "دستگاه پوز", "دستگاه پوز اقساط بیمه ملت","اعتباری"};
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, payment_methods);
        payment_method.setAdapter(adapter);
        payment_method.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                String selected_payment_method = payment_method.getSelectedItem().toString();


                // The credit check comes first, then card, then POS. The Mellat POS label contains
                // the POS word but not the card word, so it takes the POS branch and shows the
                // same fields as plain POS.
                if (selected_payment_method.contains("اعتباری")) {

                     // Credit payments need no receipt, card or terminal fields, so the photo,
                     // description and code inputs are all hidden.
                     fish_image_img.setVisibility(View.GONE);
                    fish_image_btn.setVisibility(View.GONE);
                    tracking_code.setVisibility(View.GONE);
                    terminal_code.setVisibility(View.GONE);
                    bankaz.setVisibility(View.GONE);
                    ltracking_code.setVisibility(View.GONE);
                    lterminal_code.setVisibility(View.GONE);
                    lbankaz.setVisibility(View.GONE);
                    cart4raghaml.setVisibility(View.GONE);

                    findViewById(R.id.limage).setVisibility(View.GONE);
                    findViewById(R.id.ltozih).setVisibility(View.GONE);

                } else if (selected_payment_method.contains("کارت")) {
                    fish_image_img.setVisibility(View.VISIBLE);
                    fish_image_btn.setVisibility(View.VISIBLE);
                    tracking_code.setVisibility(View.VISIBLE);
                    cart4raghaml.setVisibility(View.VISIBLE);

                    // For card transfers the terminal_code field is reused with a tracking-code
                    // hint, and the separate tracking_code layout is hidden; checkfill checks
                    // terminal_code and cart4ragham for this method.
                    ltracking_code.setVisibility(View.GONE);
                    bankaz.setVisibility(View.VISIBLE);
                    lterminal_code.setVisibility(View.VISIBLE);
                    lterminal_code.setHint("کد پیگیری");
                    terminal_code.setVisibility(View.VISIBLE);
                    lbankaz.setVisibility(View.GONE);
                    findViewById(R.id.limage).setVisibility(View.VISIBLE);
                    findViewById(R.id.ltozih).setVisibility(View.VISIBLE);
                } else if (selected_payment_method.contains("پوز")) {
                    fish_image_img.setVisibility(View.VISIBLE);
                    fish_image_btn.setVisibility(View.VISIBLE);
                    tracking_code.setVisibility(View.VISIBLE);
                    terminal_code.setVisibility(View.VISIBLE);
                    cart4raghaml.setVisibility(View.GONE);

                    // For POS payments terminal_code gets a terminal-number hint and the
                    // tracking_code layout is shown; checkfill requires at least 12 characters
                    // there and 3 in terminal_code.
                    lterminal_code.setVisibility(View.VISIBLE);
                    lterminal_code.setHint("شماره پایانه");
                    bankaz.setVisibility(View.VISIBLE);
                    ltracking_code.setVisibility(View.VISIBLE);
                    lbankaz.setVisibility(View.GONE);
                    findViewById(R.id.limage).setVisibility(View.VISIBLE);
                    findViewById(R.id.ltozih).setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


        type_payment_list = new String[]{"قسط بیمه", "قسط وام", "قسط کارت اعتباری", "تزریق به سرمایه اولیه"};
        ArrayAdapter<String> adapterq = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, type_payment_list);
        spin_type_payment.setAdapter(adapterq);
        spin_type_payment.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {

                String s = AddPaymentActivity.this.spin_type_payment.getSelectedItem().toString();
                // Stores the 1-based purpose (1 to 4) that Send sends as "type"; with the spinner
                // hidden the last stored value or the default 1 is used.
                G.preferences.edit().putInt("type_payment", position + 1).apply();


            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


        type_gheyr_ze = new String[]{"بیمه ثالث", "بیمه بدنه", "بیمه مسئولیت", "بیمه آتش نشانی", "بیمه حوادث", "بیمه درمان", "بیمه مهندسی"};
        ArrayAdapter<String> adapterw = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, type_gheyr_ze);
        spin_type.setAdapter(adapterw);
        spin_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {

                // Nothing is stored on selection here; Send reads spin_type's current label
                // directly when it builds the payment method text.
                String s = AddPaymentActivity.this.spin_type.getSelectedItem().toString();

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });



        // G.show_date_picker writes the picked date into this button's text, which triggers the
        // TextWatcher below.
        payment_date.setOnClickListener(view -> {

            G.show_date_picker(this, payment_date);
        });


        payment_date.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {


                // G.accessTextChange is a shared one-shot guard: once set, later date changes skip
                // the due-date update. It is set before the work so a nested text change cannot
                // re-enter.
                if (s.length() == 0 || G.accessTextChange)
                    return;
                G.accessTextChange = true;


                // In the "aghilian" flow the due date shown on sarresed_date is taken from the
                // date parts G holds after the picker, not from the text of payment_date.
                if (AddPaymentActivity.this.getIntent().getExtras().getString("aghilian").equals("99022051")) {
                    int month = G.selectedMonth;
                    int year = G.selectedYear;
                    int day = G.selectedDay;
                    // month 13 rolls over to the first month of the next year
                    if (month == 13) {
                        month = 1;
                        // For example, with G holding year 1399, month 13 and day 5, the due date
                        // reads "1400/1/5".
                        sarresed_date.setText((year + 1) + "/" + month + "/" + day);


                    } else {

                        sarresed_date.setText(year + "/" + month + "/" + day);

                    }



                }

            }
        });


        // Shows the placeholder in the receipt view before picking; the "check_click" flag is
        // saved for other screens to read. selectImage then checks storage access.
        fish_image_btn.setOnClickListener(view -> {

            Picasso.get().load("file").error(R.drawable.noimage).placeholder(R.drawable.noimage).into(fish_image_img);
            G.preferences.edit().putString("check_click", "click").apply();

            selectImage();


        });

        fish_image_img.setOnClickListener(view -> {

            Picasso.get().load("file").error(R.drawable.noimage).placeholder(R.drawable.noimage).into(fish_image_img);

            selectImage();


        });


        // Submit flow: a POS payment on a new record first asks checkMarja whether its tracking
        // code is already used. When editing a record saved as POS, an unchanged tracking code
        // skips that server check but needs an image in the view. All other cases go straight to
        // checkfill.
        findViewById(R.id.nextbtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {



                ArrayList<NameValuePair> params = new ArrayList<>();
                if (payment_method.getSelectedItem().toString().contains("پوز") && payment_id.length() < 1) {

                    params.add(new BasicNameValuePair("tracking_code", tracking_code.getText().toString()));
                    checkMarja(params);
                } else if (payment_id.length() > 1 && G.preferences.getString("tpayment_method_activity","").contains("پوز")) {
                    // The saved tracking code is the one getPayment stored, so comparing with it
                    // detects whether the user edited the code.
                    if(tracking_code.getText().toString().equals(G.preferences.getString("ttracking_code_activity",null))){

                        if (fish_image_img.getDrawable() != null) {
                            checkfill();

                        } else
                            Toast.makeText(AddPaymentActivity.this, "عکس را به درستی انتخاب کنید", Toast.LENGTH_SHORT).show();
                    }else {
                        params.add(new BasicNameValuePair("tracking_code", tracking_code.getText().toString()));
                        checkMarja(params);
                    }


                } else {

                    checkfill();

                }

            }
        });

        // This button runs the same submit flow as the next button, with an extra log of the
        // tracking code.
        findViewById(R.id.fab).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                ArrayList<NameValuePair> params = new ArrayList<>();
                if (payment_method.getSelectedItem().toString().contains("پوز") && payment_id.length() < 1) {

                    params.add(new BasicNameValuePair("tracking_code", tracking_code.getText().toString()));
                    Log.e("tracking_codeee",tracking_code.getText().toString());

                    checkMarja(params);
                } else if (payment_id.length() > 1 && G.preferences.getString("tpayment_method_activity","").contains("پوز")) {
                    if(tracking_code.getText().toString().equals(G.preferences.getString("ttracking_code_activity",null))){

                        if (fish_image_img.getDrawable() != null) {
                            checkfill();

                        } else
                            Toast.makeText(AddPaymentActivity.this, "عکس را به درستی انتخاب کنید", Toast.LENGTH_SHORT).show();
                    }else {
                        params.add(new BasicNameValuePair("tracking_code", tracking_code.getText().toString()));
                        checkMarja(params);
                    }


                } else {

                    checkfill();

                }


            }
        });


    }

    /**
     * Returns true only when an active network exists and reports connected; it reads
     * getActiveNetworkInfo twice rather than holding it.
     */
    public boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isConnected();
    }


    /**
     * On Android 11 and later, all-files access is enough; otherwise the legacy write permission
     * must be granted. Without either, checkRunTimePermission asks for access and the user has to
     * tap again to pick.
     */
    public void selectImage() {


        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && Environment.isExternalStorageManager()) ||
                ActivityCompat.checkSelfPermission(AddPaymentActivity.this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            selImage();

        } else {
            checkRunTimePermission();
        }
    }

    private ImagePicker imagePicker;

    /**
     * The picker callback receives the chosen image and starts UCrop into a new file from
     * getFilename; the crop result then comes back through onActivityResult. getFilename also sets
     * NameImage, which checkfill uses as the sign that a receipt was chosen.
     */
    public void selImage() {
        imagePicker = new ImagePicker(this, null, imageUri -> {

            UCrop.Options options = new UCrop.Options();
            options.setToolbarColor(ContextCompat.getColor(getApplication(), R.color.colorPrimary));
            options.setStatusBarColor(ContextCompat.getColor(getApplication(), R.color.colorPrimaryDark));
            options.setToolbarTitle("ویرایش تصویر");
            Uri uri = Uri.fromFile(new File(getFilename()));
            imagepath1 = uri.getPath();

            // Crop output is limited to 1900 by 1900 pixels, which keeps the file sent by
            // UploadTask bounded.
            UCrop.of(imageUri, uri).withOptions(options)
                    .withMaxResultSize(1900, 1900).start(this);

        });


        // The picker reports through onActivityResult, which must forward to
        // imagePicker.handleActivityResult for this callback to run.
        imagePicker.choosePicture(true);
    }

    private static final int STORAGE_PERMISSION_REQUEST_CODE = 11111;

    /**
     * Android 11 and later without all-files access opens that system settings page; older
     * versions ask for the write permission, and only API 23 and up have runtime requests. The
     * toast appears either way.
     */
    private void checkRunTimePermission() {

        Toast.makeText(this, "لطفأ دسترسی لازم برای انتخاب تصویر را به اپلیکیشن بدهید!", Toast.LENGTH_SHORT).show();
        boolean settingsOpened = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (!Environment.isExternalStorageManager()) {
                Intent getpermission = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                getpermission.setData(Uri.fromParts("package", this.getPackageName(), null));
                startActivity(getpermission);
                settingsOpened = true;
            }
        }
        if (!settingsOpened) {
            String[] permissionRequest = {android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(permissionRequest, STORAGE_PERMISSION_REQUEST_CODE);
            }
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are handled in order: the picker first, which may start a crop; then the receipt
        // name is cleared; then a finished crop sets it again. A cancelled or failed crop
        // therefore leaves "fish_image" empty.
        super.onActivityResult(requestCode, resultCode, data);

        if (imagePicker != null) {
            imagePicker.handleActivityResult(resultCode, requestCode, data);

        }
        G.preferences.edit().putString("fish_image", "").apply();

        // Only a successful crop sets the receipt name, stores the "uploadurl" preference that
        // UploadTask reads alongside, and uploads the cropped file from imagepath1.
        if (resultCode == Activity.RESULT_OK && requestCode == UCrop.REQUEST_CROP) {

            final Uri resultUri = UCrop.getOutput(data);

            outPutFile = new File(resultUri + "");
            try {
                bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), resultUri);
                fish_image_img.setVisibility(View.VISIBLE);

                // The server receives the generated base name plus ".jpg", for example
                // "20210321_143000_4821937.jpg".
                G.preferences.edit().putString("fish_image", NameImage + ".jpg").apply();


                Picasso.get().load(resultUri).error(R.drawable.noimage).placeholder(R.drawable.noimage).into(fish_image_img);
                G.preferences.edit().putString("uploadurl", "uploadpayment").apply();

                if (imagepath1 != null && imagepath1.length() > 0) {
                    new UploadTask().execute(imagepath1);
                }
            } catch (IOException e) {
                G.preferences.edit().putString("fish_image", "").apply();
                Toast.makeText(this, "خطایی رخ داده است", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        } else if (resultCode == UCrop.RESULT_ERROR) {
            G.preferences.edit().putString("fish_image", "").apply();

            Toast.makeText(this, "خطایی رخ داده است", Toast.LENGTH_SHORT).show();

            UCrop.getError(data);
        }
    }

    /**
     * Validates the form for the current flow and ends with a confirmation dialog. Every check
     * returns early with a toast, so the first failing field is the one reported. Shared minimums:
     * card last four at least 4 characters, tracking code at least 12, terminal or card tracking
     * code at least 3, name and phone at least 2, national code at least 6 and then
     * G.validationNationalCode.
     */
    private void checkfill() {


        String s = payment_method.getSelectedItem().toString();
        // The amount must be at least 2 characters, counting any separators; the date is rejected
        // while the button text still contains the date word.
        if (amount.getText().toString().length() < 2) {
            Toast.makeText(this, "مبلغ را به درستی وارد کنید", Toast.LENGTH_SHORT).show();
            return;
        }
        if (payment_date.getText().toString().contains("تاریخ")) {
            Toast.makeText(this, "تاریخ را به درستی وارد کنید", Toast.LENGTH_SHORT).show();
            return;
        }
        // "aghilian" flow: the installment choice needs a first payment. A first payment of "0"
        // hides the description and image rows and skips the method and receipt checks; any other
        // value needs the method fields and, unless paid by credit, a receipt name.
        if (this.getIntent().getExtras().getString("aghilian").equals("99022051")) {
            if (spin_type_aghilian.getSelectedItem().toString().equals("قسطی")) {
                if (edt_price_one.getText().toString().equals("")) {
                    Toast.makeText(this, "مبلغ اولیه را به درستی وارد کنید", Toast.LENGTH_SHORT).show();
                    return;
                }
                if(	edt_price_one.getText().toString().equals("0")) {
                    findViewById(R.id.ltozih).setVisibility(View.GONE);
                    findViewById(R.id.limage).setVisibility(View.GONE);

                } else {
                    findViewById(R.id.ltozih).setVisibility(View.VISIBLE);
                    findViewById(R.id.limage).setVisibility(View.VISIBLE);
                    if (!s.contains("اعتباری")) {
                        if (s.contains("کارت")) {
                            if (cart4ragham.getText().toString().length() < 4) {
                                Toast.makeText(AddPaymentActivity.this, "چهار رقم آخر کارت را به درستی وارد کنید", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            if (terminal_code.getText().toString().length() < 3) {
                                Toast.makeText(AddPaymentActivity.this, "کد پیگیری را به درستی وارد کنید", Toast.LENGTH_SHORT).show();
                                return;
                            }

                        } else {
                            Log.e("checkk_naghdii", "???????");
                            if (tracking_code.getText().toString().length() < 12) {
                                Toast.makeText(AddPaymentActivity.this, "کد مرجع را به درستی وارد کنید", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            if (terminal_code.getText().toString().length() < 3) {
                                Toast.makeText(AddPaymentActivity.this, "کد پایانه را به درستی وارد کنید", Toast.LENGTH_SHORT).show();
                                return;
                            }

                        }
                    }
                    if (!payment_method.getSelectedItem().toString().contains("اعتباری")) {
                        if (NameImage.length() < 5) {
                            Toast.makeText(this, "تصویر رسید را بارگذاری نکرده اید", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                }
                // Fills the remaining installment amount as total minus first payment, or 0 when
                // the first payment is not smaller. For example, 10,000,000 with 4,000,000 gives
                // 6,000,000, and 3,000,000 with 5,000,000 gives 0.
                if (!edt_price_one.getText().equals("") && !amount.getText().equals("")) {
                    int total = Integer.parseInt(amount.getText().toString().replace(",", ""));
                    int firstPayment = Integer.parseInt(edt_price_one.getText().toString().replace(",", ""));
                    int remaining = 0;
                    if (total > firstPayment) {
                        remaining = total - firstPayment;
                    }
                    edt_price_two.setText(remaining + "");
                }
            } else {

                    // Credit choice in the "aghilian" flow: the method field checks and the
                    // receipt check still run for card and POS methods.
                    findViewById(R.id.ltozih).setVisibility(View.VISIBLE);
                    findViewById(R.id.limage).setVisibility(View.VISIBLE);
                if (!s.contains("اعتباری")) {
                    if (s.contains("کارت")) {
                        if (cart4ragham.getText().toString().length() < 4) {
                            Toast.makeText(AddPaymentActivity.this, "چهار رقم آخر کارت را به درستی وارد کنید", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if (terminal_code.getText().toString().length() < 3) {
                            Toast.makeText(AddPaymentActivity.this, "کد پیگیری را به درستی وارد کنید", Toast.LENGTH_SHORT).show();
                            return;
                        }

                    } else {
                        Log.e("checkk_naghdii", "???????");
                        if (tracking_code.getText().toString().length() < 12) {
                            Toast.makeText(AddPaymentActivity.this, "کد مرجع را به درستی وارد کنید", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if (terminal_code.getText().toString().length() < 3) {
                            Toast.makeText(AddPaymentActivity.this, "کد پایانه را به درستی وارد کنید", Toast.LENGTH_SHORT).show();
                            return;
                        }

                    }
                }
                if (!payment_method.getSelectedItem().toString().contains("اعتباری")) {
                    if (NameImage.length() < 5) {
                        Toast.makeText(this, "تصویر رسید را بارگذاری نکرده اید", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }

            }

            // Every "aghilian" submission also needs the policyholder's name, national code and
            // phone, whatever payment was chosen above.
            if (insurer_name.getText().toString().length() < 2) {
                Toast.makeText(AddPaymentActivity.this, "نام بیمه گذار را به درستی وارد کنید", Toast.LENGTH_SHORT).show();
                return;
            }
            if (insurer_code.getText().toString().length() < 6) {
                Toast.makeText(AddPaymentActivity.this, "کد ملی بیمه گذار را به درستی وارد کنید", Toast.LENGTH_SHORT).show();
                return;
            }
            if (insurer_phone.getText().toString().length() < 2) {
                Toast.makeText(AddPaymentActivity.this, "شماره موبایل بیمه گذار را به درستی وارد کنید", Toast.LENGTH_SHORT).show();
                return;
            }
            if (!G.validationNationalCode(insurer_code.getText().toString())) {
                Toast.makeText(AddPaymentActivity.this, "کد ملی بیمه گذار را به درستی وارد کنید", Toast.LENGTH_SHORT).show();
                return;
            }


        } else {

            // A new payment outside the "aghilian" flow: with azghabli set, "ghzendegi" needs the
            // policyholder only, and other types also need the insured person with both national
            // codes validated. Without azghabli only the payment method fields and receipt are
            // checked.
            if (payment_id.length() < 1) {

                if (G.preferences.getBoolean("azghabli", false)) {
                    String type_gheyr_ze = this.getIntent().getExtras().getString("type_ze");
                    if (type_gheyr_ze.equals("ghzendegi")) {
                        Log.e("checkk_naghdii", "????");

                        if (insurer_name.getText().toString().length() < 2) {
                            Toast.makeText(AddPaymentActivity.this, "نام بیمه گذار را به درستی وارد کنید", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if (insurer_code.getText().toString().length() < 6) {
                            Toast.makeText(AddPaymentActivity.this, "کد ملی بیمه گذار را به درستی وارد کنید", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if (insurer_phone.getText().toString().length() < 2) {
                            Toast.makeText(AddPaymentActivity.this, "شماره موبایل بیمه گذار را به درستی وارد کنید", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        if (!G.validationNationalCode(insurer_code.getText().toString())) {
                            Toast.makeText(AddPaymentActivity.this, "کد ملی بیمه گذار را به درستی وارد کنید", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    } else {

                        if (insurer_name.getText().toString().length() < 2) {
                            Toast.makeText(AddPaymentActivity.this, "نام بیمه گذار را به درستی وارد کنید", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if (insurer_code.getText().toString().length() < 6) {
                            Toast.makeText(AddPaymentActivity.this, "کد ملی بیمه گذار را به درستی وارد کنید", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if (insurer_phone.getText().toString().length() < 2) {
                            Toast.makeText(AddPaymentActivity.this, "شماره موبایل بیمه گذار را به درستی وارد کنید", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if (insurer_name2.getText().toString().length() < 2) {
                            Toast.makeText(AddPaymentActivity.this, "نام بیمه شده را به درستی وارد کنید", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if (insurer_code2.getText().toString().length() < 6) {
                            Toast.makeText(AddPaymentActivity.this, "کد ملی بیمه شده را به درستی وارد کنید", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if (insurer_phone2.getText().toString().length() < 2) {
                            Toast.makeText(AddPaymentActivity.this, "شماره موبایل بیمه شده را به درستی وارد کنید", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        if (!G.validationNationalCode(insurer_code.getText().toString())) {
                            Toast.makeText(AddPaymentActivity.this, "کد ملی بیمه گذار را به درستی وارد کنید", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if (!G.validationNationalCode(insurer_code2.getText().toString())) {
                            Toast.makeText(AddPaymentActivity.this, "کد ملی بیمه شده را به درستی وارد کنید", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }

                    if (!s.contains("اعتباری")) {
                        if (s.contains("کارت")) {
                            Log.e("checkk_naghdii", "??????");
                            if (cart4ragham.getText().toString().length() < 4) {
                                Toast.makeText(AddPaymentActivity.this, "چهار رقم آخر کارت را به درستی وارد کنید", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            if (terminal_code.getText().toString().length() < 3) {
                                Toast.makeText(AddPaymentActivity.this, "کد پیگیری را به درستی وارد کنید", Toast.LENGTH_SHORT).show();
                                return;
                            }

                        } else {
                            Log.e("checkk_naghdii", "???????");
                            if (tracking_code.getText().toString().length() < 12) {
                                Toast.makeText(AddPaymentActivity.this, "کد مرجع را به درستی وارد کنید", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            if (terminal_code.getText().toString().length() < 3) {
                                Toast.makeText(AddPaymentActivity.this, "کد پایانه را به درستی وارد کنید", Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }
                    }

                } else {
                    // Without azghabli, card and POS methods also need a receipt name here,
                    // checked between the code fields.
                    Log.e("checkk_naghdii", "?/");

                    if (!s.contains("اعتباری")) {
                        if (s.contains("کارت")) {
                            if (cart4ragham.getText().toString().length() < 4) {
                                Toast.makeText(AddPaymentActivity.this, "چهار رقم آخر کارت را به درستی وارد کنید", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            if (NameImage.length() < 5) {
                                Toast.makeText(this, "عکس را به درستی انتخاب کنید", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            if (terminal_code.getText().toString().length() < 3) {
                                Toast.makeText(AddPaymentActivity.this, "کد پیگیری را به درستی وارد کنید", Toast.LENGTH_SHORT).show();
                                return;
                            }

                        } else {
                            Log.e("checkk_naghdii", "?//");


                            if (tracking_code.getText().toString().length() < 12) {
                                Toast.makeText(AddPaymentActivity.this, "کد مرجع را به درستی وارد کنید", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            if (NameImage.length() < 5) {
                                Toast.makeText(this, "عکس را به درستی انتخاب کنید", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            if (terminal_code.getText().toString().length() < 3) {
                                Toast.makeText(AddPaymentActivity.this, "کد پایانه را به درستی وارد کنید", Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }
                    }
                }

                // Any non-credit new payment ends with the receipt check, even when the branches
                // above have already checked it.
                if (!payment_method.getSelectedItem().toString().contains("اعتباری")) {
                    if (NameImage.length() < 5) {
                        Toast.makeText(this, "تصویر رسید را بارگذاری نکرده اید", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
            } else {
                // Editing: with azghabli, the method text saved by getPayment decides the checks.
                // Text containing the non-life marker needs the policyholder and either the card
                // digits or the tracking code; other text needs both people and all method fields.
                // Without azghabli only the method fields are checked and no new receipt is
                // required.
                Log.e("checkk_naghdii", "***");


                if (G.preferences.getBoolean("azghabli", false)) {
                    if (G.preferences.getString("tpayment_method_activity","").contains("غیر")) {

                        if (insurer_name.getText().toString().length() < 2) {
                            Toast.makeText(AddPaymentActivity.this, "نام بیمه گذار را به درستی وارد کنید", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if (insurer_code.getText().toString().length() < 6) {
                            Toast.makeText(AddPaymentActivity.this, "کد ملی بیمه گذار را به درستی وارد کنید", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if (insurer_phone.getText().toString().length() < 2) {
                            Toast.makeText(AddPaymentActivity.this, "شماره موبایل بیمه گذار را به درستی وارد کنید", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if (!G.validationNationalCode(insurer_code.getText().toString())) {
                            Toast.makeText(AddPaymentActivity.this, "کد ملی بیمه گذار را به درستی وارد کنید", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if (!s.contains("اعتباری")) {
                            if (s.contains("کارت")) {
                                if (cart4ragham.getText().toString().length() < 4) {
                                    Toast.makeText(AddPaymentActivity.this, "چهار رقم آخر کارت را به درستی وارد کنید", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                            } else {
                                if (tracking_code.getText().toString().length() < 12) {
                                    Toast.makeText(AddPaymentActivity.this, "کد مرجع را به درستی وارد کنید", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                            }
                        }
                    } else {

                        if (insurer_name.getText().toString().length() < 2) {
                            Toast.makeText(AddPaymentActivity.this, "نام بیمه گذار را به درستی وارد کنید", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if (insurer_code.getText().toString().length() < 6) {
                            Toast.makeText(AddPaymentActivity.this, "کد ملی بیمه گذار را به درستی وارد کنید", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if (insurer_phone.getText().toString().length() < 2) {
                            Toast.makeText(AddPaymentActivity.this, "شماره موبایل بیمه گذار را به درستی وارد کنید", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if (insurer_name2.getText().toString().length() < 2) {
                            Toast.makeText(AddPaymentActivity.this, "نام بیمه شده را به درستی وارد کنید", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if (insurer_code2.getText().toString().length() < 6) {
                            Toast.makeText(AddPaymentActivity.this, "کد ملی بیمه شده را به درستی وارد کنید", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if (insurer_phone2.getText().toString().length() < 2) {
                            Toast.makeText(AddPaymentActivity.this, "شماره موبایل بیمه شده را به درستی وارد کنید", Toast.LENGTH_SHORT).show();
                            return;
                        }


                        if (!G.validationNationalCode(insurer_code.getText().toString())) {
                            Toast.makeText(AddPaymentActivity.this, "کد ملی بیمه گذار را به درستی وارد کنید", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if (!G.validationNationalCode(insurer_code2.getText().toString())) {
                            Toast.makeText(AddPaymentActivity.this, "کد ملی بیمه شده را به درستی وارد کنید", Toast.LENGTH_SHORT).show();
                            return;
                        }


                        if (!s.contains("اعتباری")) {
                            if (s.contains("کارت")) {
                                if (cart4ragham.getText().toString().length() < 4) {
                                    Toast.makeText(AddPaymentActivity.this, "چهار رقم آخر کارت را به درستی وارد کنید", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                if (terminal_code.getText().toString().length() < 3) {
                                    Toast.makeText(AddPaymentActivity.this, "کد پیگیری را به درستی وارد کنید", Toast.LENGTH_SHORT).show();
                                    return;
                                }

                            } else {

                                if (tracking_code.getText().toString().length() < 12) {
                                    Toast.makeText(AddPaymentActivity.this, "کد مرجع را به درستی وارد کنید", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                if (terminal_code.getText().toString().length() < 3) {
                                    Toast.makeText(AddPaymentActivity.this, "کد پایانه را به درستی وارد کنید", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                            }
                        }
                    }


                } else {
                    if (!s.contains("اعتباری")) {
                        if (s.contains("کارت")) {
                            if (cart4ragham.getText().toString().length() < 4) {
                                Toast.makeText(AddPaymentActivity.this, "چهار رقم آخر کارت را به درستی وارد کنید", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            if (terminal_code.getText().toString().length() < 3) {
                                Toast.makeText(AddPaymentActivity.this, "کد پیگیری را به درستی وارد کنید", Toast.LENGTH_SHORT).show();
                                return;
                            }

                        } else {

                            if (tracking_code.getText().toString().length() < 12) {
                                Toast.makeText(AddPaymentActivity.this, "کد مرجع را به درستی وارد کنید", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            if (terminal_code.getText().toString().length() < 3) {
                                Toast.makeText(AddPaymentActivity.this, "کد پایانه را به درستی وارد کنید", Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }
                    }
                }

            }
        }
        // Confirmation names the adviser from "GGname" and "GGcode"; Send runs only after
        // confirming and only with a network connection.
        String GGname = G.preferences.getString("GGname", "");
        String GGcode = G.preferences.getString("GGcode", "");
        new SweetAlertDialog(AddPaymentActivity.this, SweetAlertDialog.WARNING_TYPE)
                .setTitleText("ارسال اطلاعات")
                .setContentText("مشاور محترم \" "
                        + GGname + " \" پرداختی شما با کد ثبتی \" "
                        + GGcode + " \" ذخیره میشود، آیا تأیید می کنید؟ ")
                .setCancelText("خیر")
                .setConfirmText("بله")
                .showCancelButton(true)
                .setConfirmClickListener(sDialog -> {
                    sDialog.dismiss();
                    if (isNetworkAvailable(AddPaymentActivity.this)) {
                        Send();
                        sDialog.dismiss();
                    } else

                    {
                        Toast.makeText(AddPaymentActivity.this, "اینترنت خود را چک کنید", Toast.LENGTH_SHORT).show();
                    }
                })
                .show();

    }

    /**
     * Builds and sends the payment. The insurance id gets a prefix from the flags, in order: "S_"
     * by default, "Z_" for azzendegi, "M_" for azmehregan, and "Q_" for azghabli. Later flags win,
     * so with both azzendegi and azghabli set the id is "Q_" plus the codebime text. It also
     * enforces the debt limit, then picks the endpoint: addNonLifePayments for the "aghilian"
     * non-life case, otherwise addPayments.
     */
    private void Send() {

        ArrayList<NameValuePair> params = new ArrayList<>();
        // The stored login goes with every request as "usernamekey" and "passwordkey"; getPayment
        // sends the same pair.
        params.add(new BasicNameValuePair("usernamekey", G.preferences.getString("username", "")));
        params.add(new BasicNameValuePair("passwordkey", G.preferences.getString("password", "")));
        String insurance_id = G.preferences.getString("insurance_id_payment_add", "");


        String type = "S_";
        if (G.preferences.getBoolean("azzendegi", false)) {
            type = "Z_";
        }

        if (G.preferences.getBoolean("azmehregan", false)) {
            type = "M_";
        }

        if (G.preferences.getBoolean("azghabli", false)) {
            insurance_id = codebime.getText().toString();
            type = "Q_";

        }

        int sumBedehimehregan = 0;
        int sumBedehi = G.preferences.getInt("sumBedehix", 0);

        // An amount above the outstanding debt is refused when the debt is positive. For example,
        // "1,500,000" becomes 1500000, which exceeds a debt of 1200000, so a toast is shown and
        // nothing is sent. A debt of 0 skips the check. Text beyond int range makes parseInt
        // throw.
        if (G.preferences.getBoolean("azmehregan", false)) {
            sumBedehimehregan = G.preferences.getInt("sumBedehixmehregan", 0);
            if (sumBedehimehregan > 0) {
                String text = amount.getText().toString();
                if (text.contains(",")) {
                    text = text.replace(",", "");
                }
                if (text.contains("٬")) {
                    text = text.replace("٬", "");
                }
                int amount_inquiry = Integer.parseInt(text + "");
                if (amount_inquiry > sumBedehimehregan) {
                    Toast.makeText(this, "مبلغ پرداختی از بدهی بیشتر است.", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
        } else {

            if (sumBedehi > 0) {
                String text = amount.getText().toString();
                if (text.contains(",")) {
                    text = text.replace(",", "");
                }
                if (text.contains("٬")) {
                    text = text.replace("٬", "");
                }
                int amount_inquiry = Integer.parseInt(text + "");
                if (amount_inquiry > sumBedehi) {
                    Toast.makeText(this, "مبلغ پرداختی از بدهی بیشتر است.", Toast.LENGTH_SHORT).show();
                    return;

                }
            }
        }

        // For the "aghilian" value, only "type_ze" equal to "ghzendegi" builds a request; any
        // other type leaves Send without sending anything.
        if (this.getIntent().getExtras().getString("aghilian").equals("99022051")) {


            if (this.getIntent().getExtras().getString("type_ze").equals("ghzendegi")) {
                ArrayList<NameValuePair> params1 = new ArrayList<>();

                // The receipt name falls back to "upload_edit_image" only when the "fish_image"
                // key is absent, not when it holds an empty string.
                params1.add(new BasicNameValuePair("fish_image", "" + G.preferences.getString("fish_image", G.preferences.getString("upload_edit_image", ""))));
                params1.add(new BasicNameValuePair("amount", "" + amount.getText().toString().replace(",", "")));
                params1.add(new BasicNameValuePair("payment_date", "" + payment_date.getText().toString()));
                // The non-life method text joins the chosen method, the non-life marker and the
                // insurance kind with underscores; getPayment later matches it with contains(), so
                // the base label still selects the method.
                params1.add(new BasicNameValuePair("payment_method", payment_method.getSelectedItem().toString() + "_غیرزندگی_" + spin_type.getSelectedItem().toString()));
                params1.add(new BasicNameValuePair("tracking_code", "" + tracking_code.getText().toString()));
                params1.add(new BasicNameValuePair("reference_code", "" + reference_code.getText().toString()));
                params1.add(new BasicNameValuePair("transaction_code", "" + transaction_code.getText().toString()));
                params1.add(new BasicNameValuePair("terminal_code", "" + terminal_code.getText().toString()));
                params1.add(new BasicNameValuePair("receiver_code", "" + receiver_code.getText().toString()));
                params1.add(new BasicNameValuePair("bankaz", "" + bankaz.getText().toString()));
                params1.add(new BasicNameValuePair("insurance_id", type + insurance_id));
                params1.add(new BasicNameValuePair("insurer_name", "" + insurer_name.getText().toString()));
                params1.add(new BasicNameValuePair("insurer_code", "" + insurer_code.getText().toString()));
                params1.add(new BasicNameValuePair("insurer_phone", "" + insurer_phone.getText().toString()));
                params1.add(new BasicNameValuePair("cart4ragham", "" + cart4ragham.getText().toString()));

                params1.add(new BasicNameValuePair("type", "" + G.preferences.getInt("type_payment", 1)));
                params1.add(new BasicNameValuePair("type_nz", "" + G.preferences.getInt("type_payment_aghilian", 1)));

                // The adviser is sent by the spinner's visible name, not by code_moshaver.
                params1.add(new BasicNameValuePair("reagent_nz", "" + spinner_moshaver.getSelectedItem().toString()));
                params1.add(new BasicNameValuePair("Initial_amount_nz", "" + edt_price_one.getText().toString()));
                params1.add(new BasicNameValuePair("rest_nz", "" + edt_price_two.getText().toString()));
                params1.add(new BasicNameValuePair("number_nz", "" + G.preferences.getInt("number_ghest", 1)));
                params1.add(new BasicNameValuePair("date_nz", "" + sarresed_date.getText().toString()));

                // The id is added only in edit mode, so the server gets no "payment_id" for a new
                // record.
                if (payment_id.length() > 1) {

                    params1.add(new BasicNameValuePair("payment_id", "" + payment_id));

                }
                addNonLifePayments(params1);
            }

        } else {
            params.add(new BasicNameValuePair("insurance_id", type + insurance_id));
            params.add(new BasicNameValuePair("amount", "" + amount.getText().toString().replace(",", "")));
            params.add(new BasicNameValuePair("payment_date", "" + payment_date.getText().toString()));
            params.add(new BasicNameValuePair("payment_method", "" + payment_method.getSelectedItem().toString()));
            params.add(new BasicNameValuePair("tracking_code", "" + tracking_code.getText().toString()));
            params.add(new BasicNameValuePair("reference_code", "" + reference_code.getText().toString()));
            params.add(new BasicNameValuePair("transaction_code", "" + transaction_code.getText().toString()));
            params.add(new BasicNameValuePair("terminal_code", "" + terminal_code.getText().toString()));
            params.add(new BasicNameValuePair("receiver_code", "" + receiver_code.getText().toString()));
            params.add(new BasicNameValuePair("bankaz", "" + bankaz.getText().toString()));
            params.add(new BasicNameValuePair("insurer_code", "" + insurer_code.getText().toString()));
            params.add(new BasicNameValuePair("insurer_name", "" + insurer_name.getText().toString()));
            params.add(new BasicNameValuePair("insurer_phone", "" + insurer_phone.getText().toString()));
            params.add(new BasicNameValuePair("cart4ragham", "" + cart4ragham.getText().toString()));
            params.add(new BasicNameValuePair("insurer_code2", "" + insurer_code2.getText().toString()));
            params.add(new BasicNameValuePair("insurer_name2", "" + insurer_name2.getText().toString()));
            params.add(new BasicNameValuePair("insurer_phone2", "" + insurer_phone2.getText().toString()));
            params.add(new BasicNameValuePair("type", "" + G.preferences.getInt("type_payment", 1)));
            params.add(new BasicNameValuePair("fish_image", "" + G.preferences.getString("fish_image", G.preferences.getString("upload_edit_image", ""))));

            Log.e("fishh_img", "" + G.preferences.getString("fish_image", G.preferences.getString("upload_edit_image", "")));
            params.add(new BasicNameValuePair("GGcode", G.preferences.getString("GGcode", "")));
            params.add(new BasicNameValuePair("GGname", G.preferences.getString("GGname", "")));
            params.add(new BasicNameValuePair("GGid", G.preferences.getString("GGid", "")));

            if (payment_id.length() > 1) {
                params.add(new BasicNameValuePair("payment_id", "" + payment_id));
            }

            // "GGid" is added a second time here, so the list carries two pairs with that name.
            params.add(new BasicNameValuePair("GGid", G.preferences.getString("GGid", "")));
            if (G.preferences.getBoolean("payment_extra", false)) {
                params.add(new BasicNameValuePair("extra", "1"));
                Log.e("dfhfhbdhf", "bfhf");
            }

            // For "ghzendegi" further "payment_method" pairs with a suffix are appended after the
            // plain one; mehregan adds one more before the non-life one, so the list can hold up
            // to three pairs with that name.
            if (this.getIntent().getExtras().getString("type_ze").equals("ghzendegi")) {

                if (this.getIntent().getExtras().getString("mehregan").equals("mehregan")) {
                    params.add(new BasicNameValuePair("payment_method", payment_method.getSelectedItem().toString() + "_مهرگان نوین"));
                }
                params.add(new BasicNameValuePair("payment_method", payment_method.getSelectedItem().toString() + "_غیرزندگی_" + spin_type.getSelectedItem().toString()));

            }
            // Removes commas, Arabic thousands separators and spaces before parsing; this local
            // int hides the amount field, so the field is reached through this.amount.
            int amount = Integer.parseInt("" + this.amount.getText().toString().replace(",", "").replace("٬", "").replace(" ", ""));
            if (payment_method.getSelectedItem().toString().contains("اعتباری")) {
                // A credit payment goes through only while consumption plus this amount stays
                // within the ceiling. For example, consumption 3,000,000 and ceiling 5,000,000
                // allow 2,000,000, since 5,000,000 is not above 5,000,000, but refuse 2,000,001.
                if (G.preferences.getInt("GGcash_consumption", 0) + amount <= G.preferences.getInt("GGcash_ceiling", 0)) {
                    ersaldata(params);
                } else {

                    Toast.makeText(this, "صندوق اعتباری شما به حداکثر رسیده است جهت تسویه به سرپرستی مراجعه کنید سپس میتوانید اعتباری جدید ثبت کنید", Toast.LENGTH_LONG).show();
                }
            } else {

                ersaldata(params);
            }



        }
    }


    /**
     * Loads one payment by id and fills the form for editing. The method and tracking code it
     * stores in preferences are what the submit buttons and checkfill compare against later. Only
     * a response longer than 2 characters that starts with "[" is parsed, and only its first
     * element is used.
     */
    public void getPayment(String id_payment) {

        SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#ED1651"));
        pDialog.setTitleText("در حال دریافت اطلاعات... ");
        pDialog.setCancelable(false);
        pDialog.show();


        ArrayList<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("payment_id", id_payment));
        params.add(new BasicNameValuePair("usernamekey", G.preferences.getString("username", "")));
        params.add(new BasicNameValuePair("passwordkey", G.preferences.getString("password", "")));


        @SuppressLint("StaticFieldLeak") AsyncTask<Object, Object, String> retrieveTask = new AsyncTask<Object, Object, String>() {
            @Override
            protected String doInBackground(Object... objects) {


                return Webservice.readUrl(G.server + "getPayment", params);

            }

            @Override
            protected void onPostExecute(String payment) {
                pDialog.dismiss();
                Log.e("response", payment);
                if (payment.length() > 2 && payment.startsWith("[")) {


                    try {
                        JSONArray jsonArray = new JSONArray(payment);
                        JSONObject jsonObject = jsonArray.getJSONObject(0);


                        // The receipt path is appended to G.preserver to load the stored image
                        // into the view.
                        String file_img = G.preserver + jsonObject.getString("fish_image");
                        Picasso.get().load(file_img).error(R.drawable.noimage).placeholder(R.drawable.noimage).into(fish_image_img);


                        String fishimg = jsonObject.getString("fish_image");
                        String fishimg1 = "";
                        String[] values = null;
                        // A path longer than 25 characters with at least three "/" parts keeps its
                        // third segment as the receipt name for Send. For example,
                        // "a/b/20210321_143000_4821937.jpg" keeps "20210321_143000_4821937.jpg". A
                        // shorter path clears it; a path with no "/" leaves whatever was stored.
                        if(fishimg.contains("/")){
                            values = fishimg.split("/");
                            Log.e("size_imge", fishimg.length() + "");
                            Log.e("size_imge", fishimg + "");

                            if (fishimg.length() > 25) {

                                fishimg1 = values[2];

                                G.preferences.edit().putString("fish_image", fishimg1).apply();
                                G.preferences.edit().putString("upload_edit_image", fishimg1).apply();


                            } else {
                                G.preferences.edit().putString("fish_image", "").apply();

                            }
                        }
                        String amount_edtx = jsonObject.getString("amount");
                        String type_edtx = jsonObject.getString("type");
                        String payment_date_edtx = jsonObject.getString("payment_date");
                        String payment_method_edtx = jsonObject.getString("payment_method");
                        G.preferences.edit().putString("tpayment_method_activity", payment_method_edtx).apply();
                        String tracking_code_edtx = jsonObject.getString("tracking_code");
                        G.preferences.edit().putString("ttracking_code_activity",jsonObject.getString("tracking_code")).apply();

                        Log.e("ttracking_code_activity",G.preferences.getString("ttracking_code_activity",null));

                        String terminal_code_edtx = jsonObject.getString("terminal_code");
                        String insurance_id_edtx = jsonObject.getString("insurance_id");
                         // Removes a literal "null" text and the "Q_" prefix Send added, so
                         // codebime shows the bare insurance code.
                         insurance_id_edtx = insurance_id_edtx.replace("null", "");
                        insurance_id_edtx = insurance_id_edtx.replace("Q_", "");
                        String insurer_name_edtx = jsonObject.getString("insurer_name");
                        String insurer_code_edtx = jsonObject.getString("insurer_code");
                        String insurer_phone_edtx = jsonObject.getString("insurer_phone");

                        String insurer_name_edtx2 = jsonObject.getString("insurer_name2");
                        String insurer_code_edtx2 = jsonObject.getString("insurer_code2");
                        String insurer_phone_edtx2 = jsonObject.getString("insurer_phone2");
                        String cart4ragham_edtx = jsonObject.getString("cart4ragham");

                        amount.setText(amount_edtx);
                        payment_date.setText(payment_date_edtx);
                        tracking_code.setText(tracking_code_edtx);
                        terminal_code.setText(terminal_code_edtx);

                        insurer_code.setText(insurer_code_edtx);
                        insurer_name.setText(insurer_name_edtx);
                        insurer_phone.setText(insurer_phone_edtx);

                        insurer_code2.setText(insurer_code_edtx2);
                        insurer_name2.setText(insurer_name_edtx2);
                        insurer_phone2.setText(insurer_phone_edtx2);

                        codebime.setText(insurance_id_edtx);
                        cart4ragham.setText(cart4ragham_edtx);


                        // Two independent checks pick the method index. A card transfer gets 0,
                        // plain POS gets 1, and the second check may override: "دستگاه پوز اقساط
                        // بیمه ملت" first gets 1, then 2 because it contains the Mellat word. A
                        // credit method gets 3 only when the Mellat word is absent.
                        if (payment_method_edtx.contains("کارت"))
                            payment_method.setSelection(0);
                        else if (payment_method_edtx.contains("دستگاه پوز"))
                            payment_method.setSelection(1);
                        if (payment_method_edtx.contains("ملت"))
                            payment_method.setSelection(2);
                        else if (payment_method_edtx.contains("اعتباری"))
                            payment_method.setSelection(3);

                        // The type text is matched with contains() from "1" upward, so a stored
                        // "4" reaches index 3 only after the smaller digits fail to match.
                        if (type_edtx.contains("1"))
                            spin_type_payment.setSelection(0);
                        else if (type_edtx.contains("2"))
                            spin_type_payment.setSelection(1);
                        else if (type_edtx.contains("3"))
                            spin_type_payment.setSelection(2);
                        else if (type_edtx.contains("4"))
                            spin_type_payment.setSelection(3);


                        // Records saved with the non-life marker need the policyholder fields
                        // only; others show both the policyholder and the insured person.
                        if (payment_method_edtx.contains("غیر")) {
                            linsurer_name.setVisibility(View.VISIBLE);
                            linsurer_code.setVisibility(View.VISIBLE);
                            linsurer_phone.setVisibility(View.VISIBLE);

                            linsurer_name2.setVisibility(View.GONE);
                            linsurer_code2.setVisibility(View.GONE);
                            linsurer_phone2.setVisibility(View.GONE);


                        } else {
                            linsurer_name.setVisibility(View.VISIBLE);
                            linsurer_code.setVisibility(View.VISIBLE);
                            linsurer_phone.setVisibility(View.VISIBLE);

                            linsurer_name2.setVisibility(View.VISIBLE);
                            linsurer_code2.setVisibility(View.VISIBLE);
                            linsurer_phone2.setVisibility(View.VISIBLE);


                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        };
        retrieveTask.execute();

    }

    /**
     * Posts the payment to addPayments behind a non-cancelable progress dialog. A response
     * containing "payment added" counts as success and closes the screen; any other text longer
     * than 2 characters shows a failure toast; shorter responses show nothing.
     */
    void ersaldata(ArrayList<NameValuePair> params) {


        SweetAlertDialog pDialogss = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        pDialogss.getProgressHelper().setBarColor(Color.parseColor("#ED1651"));
        pDialogss.setTitleText("در حال ارسال اطلاعات... ");
        pDialogss.setCancelable(false);
        pDialogss.show();
        @SuppressLint("StaticFieldLeak") AsyncTask<Object, Object, String> retrieveTask = new AsyncTask<Object, Object, String>() {
            @Override
            protected String doInBackground(Object... objects) {

                return Webservice.readUrl(G.server + "addPayments", params);


            }

            @Override
            protected void onPostExecute(String response) {
                pDialogss.dismiss();
                Log.e("response", response);

                if (response.length() > 2) {


                    if (response.contains("payment added")) {
                        Toast.makeText(AddPaymentActivity.this, "اطلاعات شما با موفقیت ارسال شد", Toast.LENGTH_SHORT).show();
                        AddPaymentActivity.this.finish();
                    } else {

                        Toast.makeText(AddPaymentActivity.this, "مشکل در ارسال اطلاعات", Toast.LENGTH_SHORT).show();
                    }


                }
            }
        };
        retrieveTask.execute();
    }

    /**
     * Builds a unique crop destination in the public Pictures folder, creating it if needed. The
     * name is a timestamp plus a random number from 1000000 to 9999999, for example
     * "20210321_143000_4821937". As a side effect it stores the name, converted by G.converToEn,
     * in NameImage, which later becomes the "fish_image" value.
     */
    private String getFilename() {

        File mediaStorageDir = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES);

        if (!mediaStorageDir.exists()) {
            mediaStorageDir.mkdirs();
        }

        String dateTime = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());

        Random gen = new Random();
        int n = gen.nextInt(9000000) + 1000000;

        String name = dateTime + "_" + n;
        String filePath = (mediaStorageDir.getAbsolutePath() + "/" + name + ".jpg");
        NameImage = G.converToEn(name);
        return G.NumToEn(G.converToEn(filePath));

    }


    /**
     * Asks the server whether the POS tracking code is already taken. "1" opens the blocking
     * dialog and stops the submission; "0" continues into checkfill. Any other non-empty reply
     * does nothing, and an empty reply shows a send-failure toast.
     */
    void checkMarja(ArrayList<NameValuePair> params) {


        SweetAlertDialog pDialogss = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        pDialogss.getProgressHelper().setBarColor(Color.parseColor("#ED1651"));
        pDialogss.setTitleText("در حال ارسال اطلاعات ....");
        pDialogss.setCancelable(false);
        pDialogss.show();
        @SuppressLint("StaticFieldLeak") AsyncTask<Object, Object, String> retrieveTask = new AsyncTask<Object, Object, String>() {
            @Override
            protected String doInBackground(Object... objects) {

                return Webservice.readUrl(G.server + "checkMarja", params);


            }

            @Override
            protected void onPostExecute(String response) {
                pDialogss.dismiss();
                Log.e("responsexzxzxzzxzx", response);

                if (response.length() > 0) {

                    if (response.equals("1")) {
                        DialogcheckMarja(AddPaymentActivity.this);
                    } else if (response.equals("0")) {
                        checkfill();

                    }
                } else {

                    Toast.makeText(AddPaymentActivity.this, "مشکل در ارسال اطلاعات", Toast.LENGTH_SHORT).show();
                }
            }
        };
        retrieveTask.execute();
    }

    /**
     * Posts the "aghilian" non-life payment to addNonLifePayments; success detection and closing
     * the screen work as in ersaldata.
     */
    void addNonLifePayments(ArrayList<NameValuePair> params) {


        SweetAlertDialog pDialogss = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        pDialogss.getProgressHelper().setBarColor(Color.parseColor("#ED1651"));
        pDialogss.setTitleText("در حال ارسال اطلاعات... ");
        pDialogss.setCancelable(false);
        pDialogss.show();
        @SuppressLint("StaticFieldLeak") AsyncTask<Object, Object, String> retrieveTask = new AsyncTask<Object, Object, String>() {
            @Override
            protected String doInBackground(Object... objects) {

                return Webservice.readUrl(G.server + "addNonLifePayments", params);


            }

            @Override
            protected void onPostExecute(String response) {
                pDialogss.dismiss();
                Log.e("response", response);

                if (response.length() > 2) {


                    if (response.contains("payment added")) {
                        Toast.makeText(AddPaymentActivity.this, "اطلاعات شما با موفقیت ارسال شد", Toast.LENGTH_SHORT).show();
                        AddPaymentActivity.this.finish();
                    } else {

                        Toast.makeText(AddPaymentActivity.this, "مشکل در ارسال اطلاعات", Toast.LENGTH_SHORT).show();
                    }


                }
            }
        };
        retrieveTask.execute();
    }

    /**
     * Shows the notice that a tracking code is already registered. It cannot be cancelled by
     * tapping outside and is shown only if the activity is not finishing. Its single button only
     * dismisses it, so the user must change the code and submit again.
     */
    public void DialogcheckMarja(final Context con) {
        LayoutInflater li = LayoutInflater.from(con);
        View mview = li.inflate(R.layout.layou_dialog_check_marja, null);
        AlertDialog.Builder builders = new AlertDialog.Builder(con);
        builders.setView(mview);
        builders.setCancelable(false);

        alertDialogs_checkMarja = builders.create();
        Window window = alertDialogs_checkMarja.getWindow();
        window.setGravity(Gravity.CENTER_VERTICAL);


        WindowManager.LayoutParams wlp = alertDialogs_checkMarja.getWindow().getAttributes();

        alertDialogs_checkMarja.getWindow().setAttributes(wlp);
        alertDialogs_checkMarja.getWindow().setBackgroundDrawable(con.getResources().getDrawable(R.drawable.rounded_linear));

        Activity activity = (Activity) con;
        if (!activity.isFinishing()) {
            alertDialogs_checkMarja.show();

        }

        final Button btn_confirm = (Button) mview.findViewById(R.id.btn_save);

        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                alertDialogs_checkMarja.dismiss();


            }
        });


        WindowManager wm = activity.getWindowManager();
        Display d = wm.getDefaultDisplay();
        Point size = new Point();
        d.getSize(size);
        // The dialog takes 90 percent of the screen width and wraps its content height; for a
        // 1080-pixel-wide display that is 972 pixels. setLayout is applied after show so it
        // overrides the default size.
        int dialogWindowWidth = (int) (size.x * 0.9);
        int dialogWindowHeight = WindowManager.LayoutParams.WRAP_CONTENT;
        alertDialogs_checkMarja.getWindow().setLayout(dialogWindowWidth, dialogWindowHeight);

    }

    /**
     * Fills the adviser spinner once accessList is loaded and sets the "estelamsales" flag. Names
     * are a fixed office entry at index 0, then accessList from index 1 (its first element is
     * skipped), then one final fixed entry. For three accesses the names are the office entry,
     * access 1, access 2 and the final entry.
     */
    public void DilogChoiseCode() {
        G.preferences.edit().putBoolean("estelamsales", true).apply();

        List<String> name = new ArrayList<>();
        List<String> code = new ArrayList<>();
        name.add(0, "دفتر سرپرستی 2606");

        for (int i = 1; i < accessList.size(); i++) {
            name.add(accessList.get(i).getName());
            code.add(accessList.get(i).getCode());
        }
        name.add("\u0633\u0627\u06cc\u0631");
        // Passes a synthetic ACTION_UP event to the spinner's own onTouch before the adapter is
        // set.
        spinner_moshaver.onTouch(spinner_moshaver, MotionEvent.obtain(1, 1, MotionEvent.ACTION_UP, 1, 1, 1));

        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(
                this, R.layout.item_spiner, name); //selected item will look like a spinner set from XML
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);


        spinner_moshaver.setAdapter(spinnerArrayAdapter);

        spinner_moshaver.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String name = spinnerArrayAdapter.getItem(position);
                // Positions map straight onto accessList, so position 0, the office entry, takes
                // accessList[0]'s code; the final entry at position accessList.size() gets an
                // empty code. With three accesses, position 3 gives "".
                code_moshaver = position < accessList.size() ? accessList.get(position).getCode().toString() : "";
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.select_dialog_item, code);

    }


    /**
     * Fetches the adviser list without parameters and rebuilds accessList from the JSON array,
     * then calls DilogChoiseCode. That order is needed because DilogChoiseCode reads accessList. A
     * reply of 2 characters or fewer shows a failure toast and leaves the spinner empty.
     */
    void getAccesses() {


        @SuppressLint("StaticFieldLeak") AsyncTask<Object, Object, String> retrieveTask = new AsyncTask<Object, Object, String>() {
            @Override
            protected String doInBackground(Object... objects) {
                return Webservice.readUrl(G.server + "getAccesses", null);


            }

            @Override
            protected void onPostExecute(String s) {


                Log.e("responsexzxzxzzxzx", s);

                if (s.length() > 2) {
                    try {
                        JSONArray jsonArrayIns = new JSONArray(s);

                        accessList = new ArrayList<>();

                        for (int i = 0; i < jsonArrayIns.length(); i++) {
                            JSONObject jsonObject = jsonArrayIns.getJSONObject(i);

                            ModelgetAccess getAccess = new ModelgetAccess();
                            getAccess.setId(jsonObject.getString("id"));
                            getAccess.setCode(jsonObject.getString("code"));
                            getAccess.setName(jsonObject.getString("name"));
                            accessList.add(getAccess);


                        }
                        Log.e("lenght??", "" + accessList.size());

                        DilogChoiseCode();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {


                    Toast.makeText(AddPaymentActivity.this, "مشکل در ارسال اطلاعات", Toast.LENGTH_SHORT).show();

                }
            }
        };


        retrieveTask.execute();

    }

    /**
     * Shows a custom dialog with the same adviser confirmation text as checkfill. Confirming opens
     * the SweetAlert confirmation, which calls Send when the network is up, and then closes this
     * dialog; cancel only closes it.
     */
    public void DialogShowInfo(final Context con) {
        LayoutInflater li = LayoutInflater.from(con);
        View mview = li.inflate(R.layout.layou_dialog_show_info, null);
        AlertDialog.Builder builders = new AlertDialog.Builder(con);
        builders.setView(mview);
        builders.setCancelable(false);

        alertDialogs_show_info = builders.create();
        Window window = alertDialogs_show_info.getWindow();
        window.setGravity(Gravity.CENTER_VERTICAL);


        WindowManager.LayoutParams wlp = alertDialogs_show_info.getWindow().getAttributes();

        alertDialogs_show_info.getWindow().setAttributes(wlp);
        alertDialogs_show_info.getWindow().setBackgroundDrawable(con.getResources().getDrawable(R.drawable.rounded_linear));

        Activity activity = (Activity) con;
        if (!activity.isFinishing()) {
            alertDialogs_show_info.show();

        }

        String GGname = G.preferences.getString("GGname", "");
        String GGcode = G.preferences.getString("GGcode", "");
        final Button btn_confirm = (Button) mview.findViewById(R.id.btn_confirm);
        final TextView txt_info = (TextView) mview.findViewById(R.id.txt_info);
        final Button btn_cancle = (Button) mview.findViewById(R.id.btn_cancle);

        txt_info.setText("مشاور محترم \" "
                + GGname + " \" پرداختی شما با کد ثبتی \" "
                + GGcode + " \" ذخیره میشود، آیا تأیید می کنید؟ ");


        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                new SweetAlertDialog(AddPaymentActivity.this, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText("ارسال اطلاعات")
                        .setContentText("مشاور محترم \" "
                                + GGname + " \" پرداختی شما با کد ثبتی \" "
                                + GGcode + " \" ذخیره میشود، آیا تأیید می کنید؟ ")
                        .setCancelText("خیر")
                        .setConfirmText("بله")
                        .showCancelButton(true)
                        .setConfirmClickListener(sDialog -> {
                            sDialog.dismiss();
                            if (isNetworkAvailable(AddPaymentActivity.this)) {
                                Send();
                                sDialog.dismiss();
                            } else

                            {
                                Toast.makeText(AddPaymentActivity.this, "اینترنت خود را چک کنید", Toast.LENGTH_SHORT).show();
                            }
                        })
                        .show();

                alertDialogs_show_info.dismiss();
            }

        });
        btn_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                alertDialogs_show_info.dismiss();


            }
        });


        WindowManager wm = activity.getWindowManager();
        Display d = wm.getDefaultDisplay();
        Point size = new Point();
        d.getSize(size);
        int dialogWindowWidth = (int) (size.x * 0.9);
        int dialogWindowHeight = WindowManager.LayoutParams.WRAP_CONTENT;
        // Sized like the tracking-code dialog: 90 percent of the screen width and wrapped height.
        alertDialogs_show_info.getWindow().setLayout(dialogWindowWidth, dialogWindowHeight);

    }

    @Override
    public void onBackPressed() {
        // The default back handling already finishes the activity; the explicit finish after it
        // makes no further change.
        super.onBackPressed();
        AddPaymentActivity.this.finish();

    }
}
