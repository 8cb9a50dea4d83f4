/*
 * Collects a person's details on a form, checks them, saves them to the shared preferences held by
 * G, then reads them back and posts them to the "add_support" endpoint on a background task.
 * Either action button calls getTextfunc, which copies the field texts into string fields and
 * calls checkfill; only when every check passes does it call sendtonext, which writes the
 * preferences and calls getData, which builds the name/value pairs for ersaldata. The birth-date
 * button's text is shared state: the date picker and age check set it, and the later steps split
 * it into year, month and day. A JSON reply opens a dialog showing the returned username next to
 * the stored code_mellip value.
 */
package com.obladex.Activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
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
import com.obladex.App.G;
import com.obladex.App.Webservice;
import com.obladex.R;
import com.obladex.UI.Home.HomeViewModel;
import com.google.android.material.textfield.TextInputLayout;
import com.ontbee.legacyforks.cn.pedant.SweetAlert.SweetAlertDialog;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for entering one record; it also listens to the education spinner through the AdapterView
 * callbacks below.
 */
public class AddAccessesActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener {

    /**
     * Holds the most recently created instance, assigned in onCreate.
     */
    public static AddAccessesActivity activity;
    RadioButton radioMale, radioFemale,radio_mojarad,radio_motahel;
    AlertDialog alertDialogs_checkBimeh;
    private HomeViewModel homeViewModel;
    private EditText nam, pedar, office, number, insurance_code, region, neshani, codmelli;
    private EditText nesbatsayer,shomeresh;
    private RadioButton nmadar, npedar, nsayer, nkhodesh;
    private RadioGroup radioSexGroup,  radiotaaholGroup;
    private RadioButton radioSexButton,radiotaaholButton;
    private Spinner tahsilat;
    private String name, father, code_melli,insurance_codee, regionn, neshanii, numberr, officeb;
    private Button tarikhtavalod;
    TextView Error;
    private List<String> cities;
    private List<String> provinces;
    private String[] educations;
    private TextInputLayout shomareshenasname;
    /**
     * Default Iranian year, month and day; onCreate replaces them with today's date when the
     * system date can be split and parsed.
     */
    private int inYear = 1399;
    private int inMonth = 7;
    private int inDay = 1;
    private int testcheck = 0;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with ViewPump so view inflation in this activity goes through its
        // interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_accesses);
         Objects.requireNonNull(getSupportActionBar()).hide();
        // G.context is assigned before G.setLocale below, which receives it.
        G.context = this;
        activity = this;

        G.setLocale(new Locale("en"), G.context);
        TextView textView = findViewById(R.id.text_home);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        String currentDate = sdf.format(new Date());
        // The "yyyy-MM-dd" pattern gives ten characters such as "2020-10-22", which split on "-"
        // into year, month and day for CalendarTool's Gregorian-to-Iranian conversion.
        if (currentDate.length() > 8) {
            if (currentDate.contains("-")) {
                String[] currentDateTab = currentDate.split("-");
                CalendarTool c = new CalendarTool();
                c.setGregorianDate(/*year*/Integer.parseInt(currentDateTab[0]), /*month 1-12*/Integer.parseInt(currentDateTab[1]), /*day*/Integer.parseInt(currentDateTab[2]));
                //set current date
                this.inYear = c.getIranianYear();
                this.inMonth = c.getIranianMonth();
                this.inDay = c.getIranianDay();
            }
        }
        nam = (EditText) findViewById(R.id.nam);
        pedar = (EditText) findViewById(R.id.pedar);
        codmelli = (EditText) findViewById(R.id.codmelli);
        insurance_code = (EditText) findViewById(R.id.insurance_code);
        region = (EditText) findViewById(R.id.region);
        office = (EditText) findViewById(R.id.office);
        neshani = (EditText) findViewById(R.id.neshani);
        number = (EditText) findViewById(R.id.number);

        radioMale = (RadioButton) findViewById(R.id.radioMale);
        radioFemale = (RadioButton) findViewById(R.id.radioFemale);
        radio_mojarad = (RadioButton) findViewById(R.id.radio_mojarad);
        radio_motahel = (RadioButton) findViewById(R.id.radio_motahel);
        radioSexGroup = (RadioGroup) findViewById(R.id.sex);
        radiotaaholGroup = (RadioGroup) findViewById(R.id.taahol);

        int selectedId = radioSexGroup.getCheckedRadioButtonId();
        int selectedId_taaholl = radiotaaholGroup.getCheckedRadioButtonId();
        LinearLayout lin = (LinearLayout) findViewById(R.id.L);
        // The layout with id L starts hidden and is not shown again anywhere in this class.
        lin.setVisibility(View.GONE);
        // Captures the buttons checked at creation time; if a group has nothing checked, the id is
        // -1 (View.NO_ID) and findViewById returns null.
        radioSexButton = (RadioButton) findViewById(selectedId);
        radiotaaholButton = (RadioButton) findViewById(selectedId_taaholl);

        tarikhtavalod = (Button) findViewById(R.id.tarikhtavalod);
        tarikhtavalod.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker receives the button, and the chosen date comes back through
                // G.selectedYear, G.selectedMonth and G.selectedDay, which the watcher below
                // reads.
                G.show_date_picker(AddAccessesActivity.this, tarikhtavalod);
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
                if (s.length() != 0) {
                    // The flag is set before setText so the nested afterTextChanged call that
                    // setText triggers finds it true and does nothing, which stops the watcher
                    // from recursing.
                    if (!G.accessTextChange) {
                        G.accessTextChange = true;
                        String txt = G.selectedYear + "/" + G.selectedMonth + "/" + G.selectedDay;
                        int birthYear =  G.selectedYear;
                        int currentyear= G.getInYear();
                        // Age is a plain difference of years, ignoring month and day: with current
                        // year 1399, birth year 1382 gives 17 and is rejected, while 1381 gives 18
                        // and is accepted.
                        if((currentyear-birthYear)<18){
                            // Resetting to a label without "/" makes checkfill treat the birth
                            // date as not entered.
                            tarikhtavalod.setText("تاریخ تولد");
                            Toast.makeText(AddAccessesActivity.this, "مشاور نمیتواند زیر 18 سال سن داشته باشد", Toast.LENGTH_LONG).show();
                        }else {
                            // The text has the form year/month/day built from G's selected values,
                            // for example "1375/5/12", which sendtonext later splits on "/".
                            tarikhtavalod.setText(txt);
                            String phraseOne = tarikhtavalod.getText().toString();
                            if (phraseOne.contains("/")) {
                                String[] selectedDateTab = phraseOne.split("/");
                                int year = Integer.parseInt(selectedDateTab[0]);
                            }
                        }

                    }
                }
            }
        });

        tahsilat = (Spinner) findViewById(R.id.tahsilat);
        // The chosen label itself, not its index, is what sendtonext stores under "tahsilat" and
        // getData sends as education.
        educations = new String[]{"بیسواد", "زیر سیکل", "سیکل", "دیپلم", "فوق دیپلم", "کارشناسی", "کارشناسی ارشد", "دکترا", "فوق دکترا"};
        ArrayAdapter<String> educationAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, educations);
        tahsilat.setAdapter(educationAdapter);
        tahsilat.setOnItemSelectedListener(this);

        Button nextbtn = (Button) findViewById(R.id.nextbtn);
        // Both this button and the fab below run the same read-check-send path.
        nextbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getTextfunc();


            }
        });
        View fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getTextfunc();
            }
        });


    }


    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        String educattionn = tahsilat.getSelectedItem().toString();


    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }


    /**
     * Returns the label text of the checked button, or an empty string when the group has nothing
     * checked and getCheckedRadioButtonId is -1.
     */
    private String getValueFromRadioGroup(RadioGroup radioGroup) {
        String string = "";
        if (radioGroup.getCheckedRadioButtonId() != -1) {
            int id = radioGroup.getCheckedRadioButtonId();
            View radioButton = radioGroup.findViewById(id);
            // The index lookup and getChildAt return the same view when the button is a direct
            // child of the group.
            int radioId = radioGroup.indexOfChild(radioButton);
            RadioButton btn = (RadioButton) radioGroup.getChildAt(radioId);
            string += btn.getText();
        }

        return string;
    }


    /**
     * Takes one snapshot of the inputs into fields so checkfill and sendtonext work on the same
     * values.
     */
    private void getTextfunc() {

        name = nam.getText().toString();
        father = pedar.getText().toString();
        code_melli = codmelli.getText().toString();
        officeb = office.getText().toString();
        numberr = number.getText().toString();
        insurance_codee = insurance_code.getText().toString();
        regionn = region.getText().toString();
        neshanii = neshani.getText().toString();
        checkfill();
    }

    private void checkfill() {
        // Every check sets cancel instead of returning early, so one tap marks all failing fields
        // at once.
        boolean cancel = false;
        // A name needs at least two characters; one character fails as well as an empty field.
        if (name.length() < 2) {
            nam.setError("نام وارد نشده است");
            cancel = true;
        }
        if (father.length() == 0) {
            pedar.setError("نام پدر وارد نشده است.");
            cancel = true;
        }
        // Anything shorter than ten characters is rejected; longer input passes this check.
        if (code_melli.length() == 0 || code_melli.length() < 10) {
            codmelli.setError("کد ملی را به  درستی وارد کنید.");
            cancel = true;
        }
        if (insurance_codee.length() == 0) {
            insurance_code.setError("کد ثبتی را درستی وارد کنید.");
            cancel = true;
        }


        if (regionn.length() == 0) {
            region.setError("منطقه را به درستی وارد کنید.");
            cancel = true;
        }

        if (neshanii.length() == 0) {
            neshani.setError("آدرس را به درستی وارد کنید.");
            cancel = true;
        }


        if (numberr.length() == 0) {
            number.setError("شمار تماس را به درستی وارد کنید.");
            cancel = true;
        }

        String phraseOne = tarikhtavalod.getText().toString();

        // A "/" appears only after an accepted date pick, so the button's placeholder text fails
        // here.
        if (!phraseOne.contains("/")) {
            Toast.makeText(this, "تاریخ تولد را به درستی وارد کنید", Toast.LENGTH_SHORT).show();
            cancel = true;
        }

        if (phraseOne.contains("/")) {
            String[] selectedDateTab = phraseOne.split("/");
            int year = Integer.parseInt(selectedDateTab[0]);
        }

        // This check runs after the empty check on the same field, so an empty or short number
        // ends with this message, because setError replaces the earlier one; a ten-character entry
        // fails and an eleven-character one passes.
        if (numberr.length() == 0 || numberr.length() < 11) {
            number.setError("شماره همراه به درستی وارد نشده است.");
            cancel = true;

        }


        // Saving and sending happen only when no check above failed.
        if (cancel) {
            Toast.makeText(this, "فیلدی را پر نکرده اید", Toast.LENGTH_SHORT).show();
        } else {
            sendtonext();


        }

    }


    private void sendtonext() {


        // These hold the checked buttons' labels at send time, or empty strings when nothing is
        // checked.
        String sex = getValueFromRadioGroup(radioSexGroup);
        String taahol = getValueFromRadioGroup(radiotaaholGroup);

        SharedPreferences.Editor editor = G.preferences.edit();

        // Keys ending in "p" are the ones getData reads back to build the request.
        editor.putString("namep", name);
        editor.putString("fatherp", father);
        editor.putString("code_mellip", code_melli);
        editor.putString("insurance_codeep", insurance_codee);
        editor.putString("regionnp", regionn);
        editor.putString("neshaniip", neshanii);
        editor.putString("numberrp", numberr);

        editor.putString("officebp", officeb);
        editor.putString("tahsilat", tahsilat.getSelectedItem().toString());


        String phraseOne = tarikhtavalod.getText().toString();
        // Splitting "1375/5/12" gives year "1375", month "5" and day "12", which are saved both
        // under the plain keys and under the bimeshode_ keys.
        if (phraseOne.contains("/")) {
            String[] selectedDateTab = phraseOne.split("/");
            String day = selectedDateTab[2];
            String month = selectedDateTab[1];
            String year = selectedDateTab[0];

            editor.putString("dayp", day + "");
            editor.putString("monthp", month + "");
            editor.putString("yearp", year + "");

            editor.putString("bimeshode_dayp", day + "");
            editor.putString("bimeshode_monthp", month + "");
            editor.putString("bimeshode_yearp", year + "");

        }

        editor.putString("numberrp", numberr);

        editor.putString("radioSexGroup", sex);
        editor.putString("radiotaaholGroup", taahol);

        // apply updates the in-memory preferences at once and writes to disk later, so the
        // getString calls in getData already see these values.
        editor.apply();
        getData();
    }

    private void getData() {


        // Every parameter is read back from preferences and defaults to an empty string when its
        // key is missing.
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("name",  G.preferences.getString("namep", "")));

        params.add(new BasicNameValuePair("pedar", G.preferences.getString("fatherp", "")));
        params.add(new BasicNameValuePair("codmelli", G.preferences.getString("code_mellip", "")));
        params.add(new BasicNameValuePair("insurance_code",  G.preferences.getString("insurance_codeep", "")));
        params.add(new BasicNameValuePair("region", G.preferences.getString("regionnp", "")));
        params.add(new BasicNameValuePair("office",  G.preferences.getString("officebp", "")));
        params.add(new BasicNameValuePair("neshani", G.preferences.getString("neshaniip", "")));

        // Rebuilds the date in the same year/month/day order as the button text, for example
        // "1375/5/12".
        String birthday = G.preferences.getString("yearp", "") + "/" + G.preferences.getString("monthp", "") + "/" + G.preferences.getString("dayp", "");
        params.add(new BasicNameValuePair("tarikhtavalod", birthday));
        params.add(new BasicNameValuePair("number", G.preferences.getString("numberrp", "")));
        params.add(new BasicNameValuePair("education", G.preferences.getString("tahsilat", "")));
        // Type and status are always sent as the fixed value "1".
        params.add(new BasicNameValuePair("type", "1"));
        params.add(new BasicNameValuePair("status", "1"));

        String sex = G.preferences.getString("radioSexGroup", "");

        // The username is read from the "username" key, which nothing in this class writes.
        params.add(new BasicNameValuePair("usernamekey", G.preferences.getString("username", "")));

        params.add(new BasicNameValuePair("sex", sex));
        String taahol = G.preferences.getString("radiotaaholGroup", "");
        params.add(new BasicNameValuePair("taahol", taahol));

        ersaldata(params);

    }

    private void ersaldata(final ArrayList<NameValuePair> params) {

        SweetAlertDialog pDialog;
        // The progress dialog cannot be cancelled, so the screen stays blocked until onPostExecute
        // dismisses it.
        pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#ED1651"));
        pDialog.setTitleText("در حال ارسال اطلاعات ");
        pDialog.setCancelable(false);
        pDialog.show();

        /////////////////wep-service////////
        new AsyncTask<Object, Object, String>() {
            @Override
            protected String doInBackground(Object[] objects) {
                // Runs off the main thread; the endpoint URL is G.server with "add_support"
                // appended.
                return Webservice.readUrl(G.server + "add_support", params);
            }

            @Override
            protected void onPostExecute(String html) {
                // onPostExecute runs on the main thread, so it can dismiss the dialog and show
                // toasts directly.
                Log.e("response", html);
                pDialog.dismiss();
                // An empty reply only dismisses the progress dialog, with no message.
                if (html.length() >= 1) {
                    // Any reply starting with "{" counts as success; if it lacks acc_usernamekey,
                    // the JSONException is printed, and the "sent" toast has already shown but no
                    // dialog opens.
                    if (html.startsWith("{")) {
                        Toast.makeText(AddAccessesActivity.this, "ارسال شد", Toast.LENGTH_SHORT).show();
                        try {
                            JSONObject data = new JSONObject(html);
                            String username = data.getString("acc_usernamekey");

                            Toast.makeText(AddAccessesActivity.this, username, Toast.LENGTH_SHORT).show();
                            AlertDialog.Builder builder = new AlertDialog.Builder(AddAccessesActivity.this);
                            builder.setCancelable(false);
                            builder.setTitle("نام کاربری و رمز عبور مشاور:");
                            // The dialog text pairs the stored code_mellip value, labelled as the
                            // password, with the username returned by the server.
                            String pass = "رمز عبور:" + G.preferences.getString("code_mellip", "") + "    " + "نام کاربری:" + username;
                            builder.setMessage(pass);
                            builder.setPositiveButton("کپی متن", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                                    // Copies exactly the text shown in the dialog.
                                    ClipData clip = ClipData.newPlainText("label", pass);
                                    clipboard.setPrimaryClip(clip);
                                }
                            }).setNegativeButton("تائید ", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });

                            AlertDialog alertDialog = builder.create();
                            alertDialog.show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else if (html.contains("code is not added")) {
                        // This branch handles a non-JSON reply that contains "code is not added";
                        // any other non-empty reply gets the generic failure toast.
                        Toast.makeText(AddAccessesActivity.this, "دفتری با این کدثبتی ثبت نشده است. لطفا برای ثبت دفتر مربوطه در قسمت پشتیبانی پیام بگذارید.", Toast.LENGTH_SHORT).show();
                    } else
                        Toast.makeText(AddAccessesActivity.this, "مشکل در ارسال", Toast.LENGTH_SHORT).show();


                }
            }
        }.execute();
    }


    /**
     * Returns true only when there is an active network and it reports itself connected;
     * getActiveNetworkInfo returns null when there is no active network.
     */
    public boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(CONNECTIVITY_SERVICE);
        if (connectivity.getActiveNetworkInfo() != null && connectivity.getActiveNetworkInfo().isConnected()) {

            return true;
        }
        return false;
    }


}
