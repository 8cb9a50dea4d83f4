/*
 * Collects the details of a life-and-investment policy, a deposit life policy, or a loan (when
 * typebimema or typebime_mehrmah is set) and stores them in G.preferences for the next screen.
 * onCreate binds the views and fills the duration and percentage spinners. It hides fields
 * according to the preference flags and, when "zendegiedit" is set, fetches the saved record
 * through getOfCustomer and fills the form from it. Changes to the payment method and loss of
 * focus on the premium field recompute the capital field through calSarmayeFot, and the two
 * annual-increase spinners keep the shared nerkhaok flag current. Both the next button and the fab
 * run checkfill, which validates every field and only then calls sendtonext to store the values
 * and open the next activity.
 */
package com.obladex.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;

import com.obladex.App.G;
import com.obladex.App.MyNumberWatcher;
import com.obladex.App.Webservice;
import com.obladex.R;
import com.google.android.material.textfield.TextInputLayout;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddDetailZendegiActivity extends AppCompatActivity {

    private Spinner modeatbime_asli;
    private EditText seporde;
    private EditText sarmaye_horuf;
    private EditText sarmaye_adad;
    private EditText haqebime_horuf;
    private EditText haqebime_adad;
    private EditText vam_adad;

    private EditText shoql;

    private RadioGroup radionahve_pardakhtGroup;
    private RadioGroup radioravesh_pardakhtGroup;
    private RadioButton radionahve_pardakhtButton;
    private RadioButton radioravesh_pardakhtButton;
    private RadioButton mahane;
    private RadioButton mahane2;
    private RadioButton mahane3;
    private RadioButton mahane6;
    private RadioButton salane;
    private TextView modat_bime, textsarmaye;
    private TextInputLayout sepordetext;
    private Spinner afzayesh_saliane_haqebime;
    private Spinner afzayesh_saliane_omr;

    private AppCompatTextView ravesh_pardakhttext;
    AlertDialog alertDialogs_checkBimeh;

    /**
     * Shared between the two spinner listeners, which write it, and checkfill, which reads it. It
     * starts true so a form whose spinners never report a selection still passes that check.
     */
    private boolean nerkhaok = true;

    /**
     * Kept as a field so getOfCustomer can map a year count from the server back to a spinner
     * index.
     */
    private String[] modata;
    /**
     * Both flags are read from G.preferences while the activity object is constructed, before
     * onCreate, so G.preferences must already be set up by then. checkfill and sendtonext read
     * fresh local copies that shadow these fields.
     */
    boolean typebimema = G.preferences.getBoolean("typebimema", false);
    boolean typebime_mehrmah = G.preferences.getBoolean("typebime_mehrmah", false);


    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context makes views inflated by this activity pass through ViewPump's
        // interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bimezendegi);

        // getOfCustomer shows its toasts through G.context, so it depends on this assignment.
        G.context = AddDetailZendegiActivity.this;
        G.setLocale(new Locale("en"), G.context);

        getSupportActionBar().hide();


        seporde = findViewById(R.id.seporde);
        shoql = findViewById(R.id.shoql);
        modeatbime_asli = findViewById(R.id.modeatbime_asli);
        sarmaye_horuf = findViewById(R.id.sarmaye_horuf);
        sarmaye_adad = findViewById(R.id.sarmaye_adad);
        textsarmaye = findViewById(R.id.textsarmaye);
        haqebime_horuf = findViewById(R.id.haqebime_horuf);
        haqebime_adad = findViewById(R.id.haqebime_adad);
        vam_adad = findViewById(R.id.vam_adad);
        afzayesh_saliane_haqebime = findViewById(R.id.afzayesh_saliane_haqebime);
        afzayesh_saliane_omr = findViewById(R.id.afzayesh_saliane_omr);


        // Defaults to true when the key is absent. The deposit variant hides the annual
        // premium-increase spinner and its label, but that spinner keeps its adapter and listener,
        // so its first item is still stored and compared.
        boolean isZendegi = G.preferences.getBoolean("typebimezendegi", true);
        TextView t = findViewById(R.id.text_home);
        if (isZendegi) {
            t.setText("مشخصات بیمه زندگی و سرمایه گذاری");
        } else {
            t.setText("مشخصات بیمه سپرده زندگی");
            afzayesh_saliane_haqebime.setVisibility(View.GONE);
            findViewById(R.id.tafzayesh_saliane_haqebime).setVisibility(View.GONE);

        }
        // 26 entries from 5 to 30 years, so the index is the year count minus 5; for example, "12
        // سال" sits at index 7. Callers strip "سال" and spaces to get the bare number.
        modata = new String[]{"5 سال", "6 سال", "7 سال", "8 سال", "9 سال", "10 سال", "11 سال", "12 سال", "13 سال", "14 سال", "15 سال", "16 سال", "17 سال", "18 سال", "19 سال", "20 سال", "21 سال", "22 سال", "23 سال", "24 سال", "25 سال", "26 سال", "27 سال", "28 سال", "29 سال", "30 سال"};
        ArrayAdapter adapterspinner = new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, modata);
        modeatbime_asli.setAdapter(adapterspinner);

        // 21 entries from 0 to 20 percent, so each index equals its percentage. getOfCustomer
        // relies on this when it passes a stored percentage straight to setSelection.
        String[] omr = {"0 درصد", "1 درصد", "2 درصد", "3 درصد", "4 درصد", "5 درصد", "6 درصد", "7 درصد", "8 درصد", "9 درصد", "10 درصد", "11 درصد", "12 درصد", "13 درصد", "14 درصد", "15 درصد", "16 درصد", "17 درصد", "18 درصد", "19 درصد", "20 درصد"};
        ArrayAdapter adapter = new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, omr);
        afzayesh_saliane_haqebime.setAdapter(adapter);

        // Reads both spinners whichever one changed, stores their bare numbers under
        // "afzayesh_saliane_haqebimep" and "afzayesh_saliane_omrp", and clears nerkhaok when the
        // omr percentage exceeds the premium percentage. For example, premium 5 with omr 7 gives
        // false and a toast, while equal values pass.
        afzayesh_saliane_haqebime.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                SharedPreferences.Editor editor = G.preferences.edit();
                String omrpercent = afzayesh_saliane_omr.getSelectedItem().toString();
                // Removing "درصد" and the space leaves just the digits, for example "7", which
                // Integer.parseInt needs.
                String haqebimeper = afzayesh_saliane_haqebime.getSelectedItem().toString().replace("درصد", "").replace(" ", "");
                String omrpercentp = omrpercent.replace("درصد", "").replace(" ", "");


                editor.putString("afzayesh_saliane_haqebimep", haqebimeper);
                editor.putString("afzayesh_saliane_omrp", omrpercentp);
                editor.apply();

                if (Integer.parseInt(omrpercentp) > Integer.parseInt(haqebimeper)) {

                    Toast.makeText(AddDetailZendegiActivity.this, "افزایش سالیانه حق بیمه باید بزرگتر از افزایش سالیانه حق بیمه باشد.", Toast.LENGTH_SHORT).show();
                    nerkhaok = false;
                } else {
                    nerkhaok = true;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        ArrayAdapter adapteromr = new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, omr);
        afzayesh_saliane_omr.setAdapter(adapteromr);

        // Same logic as the premium spinner's listener, so the rule is checked again whichever
        // spinner the user changes.
        afzayesh_saliane_omr.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                SharedPreferences.Editor editor = G.preferences.edit();
                String omrpercent = afzayesh_saliane_omr.getSelectedItem().toString();
                String haqebimeper = afzayesh_saliane_haqebime.getSelectedItem().toString().replace("درصد", "").replace(" ", "");
                String omrpercentp = omrpercent.replace("درصد", "").replace(" ", "");


                editor.putString("afzayesh_saliane_haqebimep", haqebimeper);
                editor.putString("afzayesh_saliane_omrp", omrpercentp);
                editor.apply();

                if (Integer.parseInt(omrpercentp) > Integer.parseInt(haqebimeper)) {

                    Toast.makeText(AddDetailZendegiActivity.this, "افزایش سالیانه حق بیمه باید بزرگتر از افزایش سالیانه حق بیمه باشد.", Toast.LENGTH_SHORT).show();
                    nerkhaok = false;
                } else {
                    nerkhaok = true;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        radionahve_pardakhtGroup = (RadioGroup) findViewById(R.id.nahve_pardakht);
        radioravesh_pardakhtGroup = (RadioGroup) findViewById(R.id.ravesh_pardakht);

        // Each new payment method changes the number of payments per year, so the capital is
        // recomputed at once.
        radioravesh_pardakhtGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                sarmaye_adad.setText(calSarmayeFot());
            }
        });

        // These IDs reflect only what the layout had checked at creation. sendtonext reads both
        // groups again through getValueFromRadioGroup instead of using the buttons found from
        // these IDs.
        int selectedId = radionahve_pardakhtGroup.getCheckedRadioButtonId();
        int selectedId1 = radioravesh_pardakhtGroup.getCheckedRadioButtonId();

        // Code elsewhere strips commas from these fields before parsing or storing their text.
        haqebime_adad.addTextChangedListener(new MyNumberWatcher(haqebime_adad));
        vam_adad.addTextChangedListener(new MyNumberWatcher(vam_adad));

        // Recomputing only when the field loses focus avoids rewriting sarmaye_adad on every
        // keystroke.
        haqebime_adad.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    sarmaye_adad.setText(calSarmayeFot());
                }
            }
        });

        seporde.addTextChangedListener(new MyNumberWatcher(seporde));
        sarmaye_adad.addTextChangedListener(new MyNumberWatcher(sarmaye_adad));


        radionahve_pardakhtButton = (RadioButton) findViewById(selectedId);
        radioravesh_pardakhtButton = (RadioButton) findViewById(selectedId1);
        mahane = (RadioButton) findViewById(R.id.mahane);
        mahane2 = findViewById(R.id.mahane2);
        mahane3 = findViewById(R.id.mahane3);
        mahane6 = findViewById(R.id.mahane6);
        ravesh_pardakhttext = findViewById(R.id.ravesh_pardakhttext);
        modat_bime = findViewById(R.id.modatbime);
        sepordetext = findViewById(R.id.sepordetext);
        salane = findViewById(R.id.salane);

        // In the deposit variant only the annual option stays visible among the payment
        // frequencies.
        if (!isZendegi) {
            mahane.setVisibility(View.GONE);
            mahane2.setVisibility(View.GONE);
            mahane3.setVisibility(View.GONE);
            mahane6.setVisibility(View.GONE);
        }
        // In loan mode almost the whole form is hidden, including the duration spinner, deposit,
        // capital and increase spinners. Only the premium and loan-amount inputs remain for the
        // user to fill.
        if (typebimema || typebime_mehrmah) {
            mahane.setVisibility(View.GONE);
            mahane2.setVisibility(View.GONE);
            mahane3.setVisibility(View.GONE);
            mahane6.setVisibility(View.GONE);
            salane.setVisibility(View.GONE);
            afzayesh_saliane_haqebime.setVisibility(View.GONE);
            afzayesh_saliane_omr.setVisibility(View.GONE);
            sarmaye_adad.setVisibility(View.GONE);
            textsarmaye.setVisibility(View.GONE);
            sepordetext.setHint("مبلغ وام");
            ravesh_pardakhttext.setVisibility(View.GONE);
            modat_bime.setVisibility(View.GONE);
            modeatbime_asli.setVisibility(View.GONE);
            seporde.setVisibility(View.GONE);
            sepordetext.setVisibility(View.GONE);
            if (typebimema || typebime_mehrmah)
                vam_adad.setVisibility(View.VISIBLE);
            t.setText("مشخصات وام بیمه_بیمه ما");
            findViewById(R.id.saliane_bime_omr).setVisibility(View.GONE);
            findViewById(R.id.vam_text).setVisibility(View.VISIBLE);
            findViewById(R.id.hadaghal).setVisibility(View.GONE);
        }
        salane = (RadioButton) findViewById(R.id.salane);
        findViewById(R.id.nextbtn).setOnClickListener(view -> checkfill());

        findViewById(R.id.fab).setOnClickListener(view -> checkfill());


        // In edit mode the form is filled from the server record whose id is stored under
        // "zendegieditid".
        boolean isEdit = G.preferences.getBoolean("zendegiedit", false);

        if (isEdit) {
            String idcom = "" + G.preferences.getString("zendegieditid", "");
            ArrayList<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("id", "" + idcom));
            // The column names listed here match the keys read from the JSON object in
            // getOfCustomer.
            params.add(new BasicNameValuePair("select", "mablagh_seporde_avakie,nahve_pardakht_sarmaye,modat_bime,sarmaye_darkhast_shode,ravesh_pardakht,hagh_bime_darshoro,afzayesh_saliane_hagh,afzayesh_saliane_sarmaye,sarmaye_bime_takmili_fot,vam_amount"));
            getOfCustomer(params);
        }
    }


    public String calSarmayeFot() {

        // number of payments per year for the selected payment method
        String paymentMethod = getValueFromRadioGroup(radioravesh_pardakhtGroup);
        // Stays -1 when no label matches, for example when nothing is checked and the group yields
        // an empty string; the computed capital then comes out negative.
        int taghsim = -1;
        if (paymentMethod.contains("ماهانه")) {
            taghsim = 12;
        } else if (paymentMethod.contains("دو")) {
            taghsim = 6;
        } else if (paymentMethod.contains("سه")) {
            taghsim = 4;
        } else if (paymentMethod.contains("شش")) {
            taghsim = 2;
        } else if (paymentMethod.contains("سالانه")) {
            taghsim = 1;
        }

        // Spaces, grouping commas and dots are removed, and the text goes through G.converToEn,
        // before Double.parseDouble sees it.
        String premiumText = haqebime_adad.getText().toString().replace(" ", "").replace(",", "").replace(".", "");
        premiumText = G.converToEn(premiumText);
        double premium = 1;
        // An empty or one-character entry leaves premium at 1 instead of parsing it.
        if (premiumText.length() > 1)
            premium = Double.parseDouble(premiumText);

        // Capital is premium times payments per year times 25. For example, a quarterly premium of
        // 2,000,000 gives 2,000,000 × 4 × 25 = 200,000,000.
        double sarmaye = premium * taghsim * 25;

        // The whole amount is written as plain digits, e.g. "300000000".
        return "" + (long) sarmaye;

    }


    /**
     * Every check runs even after one fails, so all field errors are shown together; failFlag just
     * records whether any failed.
     */
    private void checkfill() {
        boolean isZendegi = G.preferences.getBoolean("typebimezendegi", true);
        int failFlag = 0;
        // The deposit amount is required only outside loan mode, because loan mode hides that
        // field.
        if ((seporde.getText().toString().replace(",", "").length() == 0) && (!typebimema) && (!typebime_mehrmah)) {
            Log.e("failFlag", "1");
            seporde.setError("مبلغ سپرده وارد نشده است");
            failFlag = 1;
        }
        if ((typebimema) && (typebime_mehrmah) && (vam_adad.getText().toString().replace(",", "").length() < 3)) {
            Log.e("failFlag", "2");
            vam_adad.setError("مبلغ وام وارد نشده است");
            failFlag = 1;
        }
        // "1399" is used when no birth year was stored. Age is the year from G.getInYear() minus
        // that value, and age plus the term must not exceed 70. For example, age 45 with a 30-year
        // term gives 75 and fails. The check also runs in loan mode, where the hidden spinner
        // still holds its first item, 5.
        String bimeshodeYear = G.preferences.getString("bimeshode_yearp", "1399");
        int modatInt = Integer.parseInt("" + modeatbime_asli.getSelectedItem().toString().replace("سال", "").replace(" ", ""));
        int ageInYear = G.getInYear() - Integer.parseInt(bimeshodeYear);
        if (ageInYear + modatInt > 70) {
            Log.e("failFlag", "3");
            failFlag = 1;
            Toast.makeText(AddDetailZendegiActivity.this, "مدت بیمه بیش از 70 سالگی بیمه شده است! ", Toast.LENGTH_SHORT).show();
        }

        String sarmaye = sarmaye_adad.getText().toString().replace(",", "");

        // Re-read from preferences here, so these locals can differ from the fields set at
        // construction.
        boolean typebimema = G.preferences.getBoolean("typebimema", false);
        boolean typebime_mehrmah = G.preferences.getBoolean("typebime_mehrmah", false);

        // Outside loan mode the capital must have at least two characters once commas are removed.
        if ((sarmaye.length() < 2) && (!typebimema) && (!typebime_mehrmah)) {
            Log.e("failFlag", "4");
            sarmaye_adad.setError("سرمایه بیمه به عدد وارد نشده است");
            failFlag = 1;
        }

        // The annual-increase rule is enforced only for the life-and-investment variant, since the
        // deposit variant hides the premium-increase spinner.
        if (!nerkhaok) {
            if (isZendegi) {
                Log.e("failFlag", "5");
                Toast.makeText(AddDetailZendegiActivity.this, "افزایش سالیانه حق بیمه باید بزرگتر از افزایش سالیانه حق بیمه باشد.", Toast.LENGTH_SHORT).show();
                failFlag = 1;
            }
        }


        // The premium is required in every mode, with at least two characters once commas are
        // removed.
        if (haqebime_adad.getText().toString().replace(",", "").length() < 2) {
            Log.e("failFlag", "6");

            haqebime_adad.setError("حق بیمه به عدد  وارد نشده است");
            failFlag = 1;
        }


        // In either loan mode the loan amount needs at least three characters after commas are
        // stripped, so "50" is rejected.
        if (((typebimema) || (typebime_mehrmah)) && (vam_adad.getText().toString().replace(",", "").length() < 3)) {
            Log.e("failFlag", "2");
            vam_adad.setError("مبلغ وام وارد نشده است");
            failFlag = 1;
        }

        if (failFlag == 0) {
            sendtonext();

        } else {
            Toast.makeText(AddDetailZendegiActivity.this, "فیلدی را پر نکرده اید.", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Returns the visible text of the checked button, or an empty string when none is checked.
     * calSarmayeFot and sendtonext match on this text, so changing a button label changes their
     * results.
     */
    private String getValueFromRadioGroup(RadioGroup rG) {

        String value = "";
        int rGId = rG.getCheckedRadioButtonId();
        if (rGId != -1) {
            RadioButton radioButton = rG.findViewById(rG.getCheckedRadioButtonId());
            int index = rG.indexOfChild(radioButton);
            RadioButton btnValue = (RadioButton) rG.getChildAt(index);
            value = btnValue.getText() + "";
        }


        return value;
    }

    /**
     * Keys mostly end in "p", and commas are removed from amounts before storing. The next screens
     * read these values back from G.preferences.
     */
    private void sendtonext() {

        String ravesh_pardakhtdaryaft = getValueFromRadioGroup(radioravesh_pardakhtGroup);
        String nahve_pardakht = getValueFromRadioGroup(radionahve_pardakhtGroup);

        SharedPreferences.Editor edit = G.preferences.edit();
        String seporde_string = seporde.getText().toString().replace(",", "");
        String vam_string = vam_adad.getText().toString().replace(",", "");


        // Loan mode stores the deposit as "0" because the deposit field is hidden there.
        edit.putString("sepordep", ((typebimema || typebime_mehrmah) ? "0" : seporde_string));
        edit.putString("vam_adadsp", vam_string);
        edit.putString("modeatbime_aslip", "" + modeatbime_asli.getSelectedItem().toString().replace("سال", "").replace(" ", ""));
        edit.putString("sarmaye_horufp", sarmaye_horuf.getText().toString());
        edit.putString("sarmaye_adadp", sarmaye_adad.getText().toString().replace(",", ""));
        edit.putString("haqebime_horufp", haqebime_horuf.getText().toString());
        edit.putString("haqebime_adadp", haqebime_adad.getText().toString().replace(",", ""));
        edit.putString("radioravesh_pardakhtGroup", ravesh_pardakhtdaryaft);
        edit.putString("radionahve_pardakhtGroup", nahve_pardakht);
        edit.putString("shoqlp", shoql.getText().toString());
        edit.apply();
        boolean typebimema = G.preferences.getBoolean("typebimema", false);
        boolean typebime_mehrmah = G.preferences.getBoolean("typebime_mehrmah", false);
        // Loan mode skips the supplementary-cover screen and goes straight to AddPictureActivity.
        if ((typebimema) || (typebime_mehrmah)) {
            Intent i = new Intent(AddDetailZendegiActivity.this, AddPictureActivity.class);
            startActivity(i);
            overridePendingTransition(R.anim.fadein, R.anim.fadeout);
        } else {
            Intent i = new Intent(AddDetailZendegiActivity.this, AddPusheshTakmiliActivity.class);
            startActivity(i);
            overridePendingTransition(R.anim.fadein, R.anim.fadeout);
        }
    }


    /**
     * doInBackground calls Webservice.readUrl off the UI thread, and onPostExecute then fills the
     * views on the UI thread.
     */
    private void getOfCustomer(ArrayList<NameValuePair> params) {
        Toast.makeText(G.context, "لطفا صبر کنید...", Toast.LENGTH_SHORT).show();

        new AsyncTask<Object, Object, String>() {
            @Override
            protected String doInBackground(Object... objects) {
                return Webservice.readUrl(G.server + "getOfCustomer", params);
            }

            @Override
            protected void onPostExecute(final String response) {
                Log.e("response", response);
                // A response of two characters or fewer, for example "[]", or one that does not
                // start with "[", shows the retry toast instead of filling the form.
                if (response.length() > 2) {
                    if (response.startsWith("[")) {
                        try {
                            JSONArray jsonArray = new JSONArray(response);
                            // Only the first record in the array is used.
                            JSONObject jsonObject = jsonArray.getJSONObject(0);

                            String mablagh_seporde_avakie = jsonObject.getString("mablagh_seporde_avakie");
                            String nahve_pardakht_sarmaye = jsonObject.getString("nahve_pardakht_sarmaye");
                            String modat_bime = jsonObject.getString("modat_bime");
                            String sarmaye_darkhast_shode = jsonObject.getString("sarmaye_darkhast_shode");
                            String ravesh_pardakht = jsonObject.getString("ravesh_pardakht");
                            String hagh_bime_darshoro = jsonObject.getString("hagh_bime_darshoro");
                            String afzayesh_saliane_hagh = jsonObject.getString("afzayesh_saliane_hagh");
                            String afzayesh_saliane_sarmaye = jsonObject.getString("afzayesh_saliane_sarmaye");
                            String sarmaye_bime_takmili_fot = jsonObject.getString("sarmaye_bime_takmili_fot");
                            String vam_amount = jsonObject.getString("vam_amount");


                            seporde.setText("" + mablagh_seporde_avakie);
                            // Compares each bare year number with modat_bime; for example, "12"
                            // selects index 7.
                            for (int ii = 0; ii < modata.length; ii++) {
                                String temp = modata[ii].replace("سال", "").replace(" ", "");
                                if (temp.equals("" + modat_bime))
                                    modeatbime_asli.setSelection(ii);
                            }
                            Handler hd = new Handler();
                            // Posted 500 ms later so the stored capital lands after the
                            // radio-button checks below. Those checks fire the group's change
                            // listener, which would otherwise overwrite sarmaye_adad with
                            // calSarmayeFot.
                            hd.postDelayed(() -> sarmaye_adad.setText("" + sarmaye_darkhast_shode), 500);


                            // Monthly needs an exact match, while the other frequencies match on a
                            // word or digit inside the text. The checks are independent, so when
                            // several match, the last setChecked is applied last.
                            if (ravesh_pardakht.equals("ماهانه"))
                                mahane.setChecked(true);
                            if (ravesh_pardakht.contains("دو") || ravesh_pardakht.contains("2"))
                                mahane2.setChecked(true);
                            if (ravesh_pardakht.contains("سه") || ravesh_pardakht.contains("3"))
                                mahane3.setChecked(true);
                            if (ravesh_pardakht.contains("شش") || ravesh_pardakht.contains("6"))
                                mahane6.setChecked(true);
                            if (ravesh_pardakht.contains("سالانه") || ravesh_pardakht.contains("12"))
                                salane.setChecked(true);
                            haqebime_adad.setText("" + hagh_bime_darshoro);
                            if (typebimema || typebime_mehrmah)
                                vam_adad.setText("" + vam_amount.replace("null", "0"));
                            // Percentages may arrive as decimals such as "7.0". The cast to int
                            // truncates them, and the result works as an index because each index
                            // equals its percentage.
                            float haqebimePercent = Float.parseFloat(afzayesh_saliane_hagh);
                            float omrPercent = Float.parseFloat(afzayesh_saliane_sarmaye);
                            afzayesh_saliane_haqebime.setSelection((int) haqebimePercent);
                            afzayesh_saliane_omr.setSelection((int) omrPercent);


                        } catch (JSONException | NumberFormatException exc) {
                            // A missing key or an unparsable percentage stops the filling at that
                            // point, and fields already set keep their new values.
                            exc.printStackTrace();
                        }
                    } else {
                        Toast.makeText(G.context, "مشکل در دریافت اطلاعات بعدا تلاش کنید.", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(G.context, "مشکل در دریافت اطلاعات بعدا تلاش کنید.", Toast.LENGTH_LONG).show();
                }
            }
        }.execute();
    }

}
