/*
 * Collects details of an earlier insurance policy (six text fields and a date) behind a two-choice
 * radio group, and passes them on to AddDetailZendegiActivity through G.preferences. Checking bale
 * reveals the form, while checking kheyr stores only the chosen radio text and moves on at once
 * without validation. The next button runs checkfill, which requires every field to have at least
 * two characters before sendtonext saves them under keys ending in p. When the zendegiedit
 * preference is true, onCreate asks getOfCustomer for the saved values of zendegieditid and fills
 * the form with them.
 */
package com.obladex.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.obladex.App.G;
import com.obladex.App.MyNumberWatcher;
import com.obladex.App.Webservice;
import com.obladex.R;
import com.mohamadamin.persianmaterialdatetimepicker.date.DatePickerDialog;
import com.mohamadamin.persianmaterialdatetimepicker.utils.PersianCalendar;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnDateSetListener so the date picker opened by setbuttontext reports the chosen date
 * back to onDateSet.
 */
public class AddSavabeqActivity extends AppCompatActivity implements DatePickerDialog.OnDateSetListener  {
    /**
     * Layout l1 holding the form. Only checking bale makes it visible, so switching back to kheyr
     * leaves it shown.
     */
    LinearLayout baleLayout;
    EditText name_bime;
    EditText shomare_bime;
    EditText sarmaye_bime;
    EditText modat_bime;
    EditText name_sherkat;
    EditText name_vahed;
    /**
     * A button rather than an input: its text holds the date set by onDateSet, and checkfill and
     * sendtonext read that text.
     */
    Button tarikh_bime;
    Button nextbtn;
    private RadioButton radiosabeqeButton;
    private RadioButton bale;
    private RadioGroup radiosabeqeGroup;
    private DatePickerDialog datePickerDialog;
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_savabeq);
        // G.context is set to this activity first because the next call passes G.context to
        // setLocale.
        G.context = this;
        G.setLocale(new Locale("en"), G.context);
        getSupportActionBar().hide();
        bale = findViewById(R.id.bale);
        nextbtn =findViewById(R.id.nextbtn);
        baleLayout = findViewById(R.id.l1);
        radiosabeqeGroup = findViewById(R.id.sabeqegp);
        radiosabeqeButton = findViewById(radiosabeqeGroup.getCheckedRadioButtonId());
        // Also fires when getOfCustomer checks bale in edit mode, which is what reveals the form
        // filled from the server.
        radiosabeqeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.bale) {
                    baleLayout.setVisibility(View.VISIBLE);
                }
                else if (checkedId == R.id.kheyr) {
                    String sabeqe = getValueFromRadioGroup(radiosabeqeGroup);
                    SharedPreferences.Editor editor = G.preferences.edit();
                    editor.putString("radiosabeqeGroup", sabeqe);
                    editor.apply();
                    Intent intent = new Intent(getApplicationContext(), AddDetailZendegiActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                }
            }
        });

        name_bime =findViewById(R.id.name_bime);
        shomare_bime =findViewById(R.id.shomare_bime);
        sarmaye_bime =findViewById(R.id.sarmaye_bime);
        tarikh_bime =findViewById(R.id.tarikh_bime);
        modat_bime =findViewById(R.id.modat_bime);
        name_sherkat =findViewById(R.id.name_sherkat);
        name_vahed =findViewById(R.id.name_vahed);

        tarikh_bime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setbuttontext();
            }
        });
        // Before storing, sendtonext strips commas and spaces from this field's text.
        sarmaye_bime.addTextChangedListener(new MyNumberWatcher(sarmaye_bime));
        nextbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkfill();
            }
        });
        // In edit mode, the select list names the same seven p-suffixed columns that getOfCustomer
        // reads from the answer and that sendtonext writes back as preference keys.
        if(G.preferences.getBoolean("zendegiedit",false)){
            String id = ""+G.preferences.getString("zendegieditid", "");

            ArrayList<NameValuePair> listvalues = new ArrayList<>();
            listvalues.add(new BasicNameValuePair("id",""+id));
            listvalues.add(new BasicNameValuePair("select","name_bimep,shomare_bimep,tarikh_bimep,sarmaye_bimep,modat_bimep,name_sherkatp,name_vahedp"));
            getOfCustomer(listvalues);
        }
    }
    //getOfCustomer
    private void getOfCustomer(final ArrayList<NameValuePair> listvalues) {
        Toast.makeText(AddSavabeqActivity.this, "لطفا صبر کنید...", Toast.LENGTH_SHORT).show();
        new AsyncTask<Object, Object, String>() {
            @Override
            protected String doInBackground(Object... aurl) {
                return Webservice.readUrl(G.server + "getOfCustomer", listvalues);
            }
            @Override
            protected void onPostExecute(String response) {
                Log.e("response",response);
                if(response.length()>2){
                    if(response.startsWith("[")){
                        try {
                            JSONArray jsonArray = new JSONArray(response);
                            JSONObject c = jsonArray.getJSONObject(0);
                            String name_bimep = ""+ c.getString("name_bimep");
                            String shomare_bimep = ""+ c.getString("shomare_bimep");
                            String tarikh_bimep = ""+ c.getString("tarikh_bimep");
                            String sarmaye_bimep = ""+ c.getString("sarmaye_bimep");
                            String modat_bimep = ""+ c.getString("modat_bimep");
                            String name_sherkatp = ""+ c.getString("name_sherkatp");
                            String name_vahedp = ""+ c.getString("name_vahedp");
                            // bale is checked only when both name and number have two or more
                            // characters, which fires the group listener and shows the form.
                            // Otherwise the fields are still filled but may stay hidden.
                            if(name_bimep.length()>=2 && shomare_bimep.length()>=2){
                                bale.setChecked(true);

                            }

                            name_bime.setText(name_bimep);
                            shomare_bime.setText(shomare_bimep);
                            // Only the visible text is restored; sendtonext stores it again.
                            tarikh_bime.setText(tarikh_bimep);
                            sarmaye_bime.setText(sarmaye_bimep);
                            modat_bime.setText(modat_bimep);
                            name_sherkat.setText(name_sherkatp);
                            name_vahed.setText(name_vahedp);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }else{
                         Toast.makeText(AddSavabeqActivity.this, "مشکل در دریافت اطلاعات بعدا تلاش کنید.", Toast.LENGTH_LONG).show();
                    }
                }else{
                     Toast.makeText(AddSavabeqActivity.this, "مشکل در دریافت اطلاعات بعدا تلاش کنید.", Toast.LENGTH_LONG).show();
                }
            }
        }.execute();
    }
    /**
     * Opens the Persian date picker preset to today's Persian date; the chosen date comes back
     * through onDateSet.
     */
    void setbuttontext(){
        PersianCalendar now = new PersianCalendar();
        datePickerDialog = DatePickerDialog.newInstance(
                this,
                now.getPersianYear(),
                now.getPersianMonth(),
                now.getPersianDay()
        );
        datePickerDialog.show(getFragmentManager(), "Datepickerdialog");
    }


    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        // monthOfYear is 0-based, so a value of 0 is shown as month 1. The date is written as
        // day/month/year; sendtonext stores it as tarikh_bimep.
        tarikh_bime.setText(""+dayOfMonth+ "/" +(monthOfYear+1)+"/"+year);
    }
    /**
     * Runs every check instead of stopping at the first failure, so each short field shows its own
     * error at once. A field passes with two or more characters, so a one-character duration such
     * as 5 is rejected. sendtonext runs only when nothing failed.
     */
    private void checkfill() {
        boolean edtnull = false;
        if (name_bime.getText().toString().length() < 2) {
            name_bime.setError("نام بیمه وارد نشده است");  edtnull = true;
        }
        if (shomare_bime.getText().toString().length() < 2) {
            shomare_bime.setError("شماره بیمه وارد نشده است");  edtnull = true;
        }
        if (sarmaye_bime.getText().toString().length() < 2) {
            sarmaye_bime.setError("نام بیمه وارد نشده است");  edtnull = true;
        }

        if (tarikh_bime.getText().toString().length() < 2) {
            tarikh_bime.setError("تاریخ بیمه وارد نشده است");  edtnull = true;
        }

        if (modat_bime.getText().toString().length() < 2) {
            modat_bime.setError("مدت بیمه وارد نشده است");  edtnull = true;
        }
        if (name_sherkat.getText().toString().length() < 2) {
            name_sherkat.setError("نام شرکت بیمه وارد نشده است");  edtnull = true;
        }
        if (name_vahed.getText().toString().length() < 2) {
            name_vahed.setError("نام واحد بیمه وارد نشده است");  edtnull = true;
        }
        if (!edtnull) {
            sendtonext();
        }
    }

    /**
     * Returns the text of the checked radio button, or an empty string when none is checked. The
     * index lookup finds the same child that findViewById returned, and += turns its CharSequence
     * text into a String.
     */
    private String getValueFromRadioGroup(RadioGroup radioGroup) {
        int radioButtonId = radioGroup.getCheckedRadioButtonId();
        String value = "";
        if (radioButtonId != -1) { // -1 means no radioButton from the group is checked.
            View radioButton = radioGroup.findViewById(radioButtonId);
            int rIndex = radioGroup.indexOfChild(radioButton);
            RadioButton btn = (RadioButton) radioGroup.getChildAt(rIndex);
            value += btn.getText();
        }
        return value;
    }

    /**
     * Saves all seven fields and the radio text in one editor, applied once, under the keys that
     * edit mode reads back. The date is stored as the button text, in the day/month/year form
     * written by onDateSet.
     */
    private void sendtonext() {
        String sabeqe = getValueFromRadioGroup(radiosabeqeGroup);
        SharedPreferences.Editor editor = G.preferences.edit();

        editor.putString("name_bimep", name_bime.getText().toString());
        editor.putString("shomare_bimep", shomare_bime.getText().toString());
        // Commas are removed first, then spaces, so 1,200 000 is stored as 1200000.
        String amount=sarmaye_bime.getText().toString().replace(",","");
        amount=amount.replace(" ","");
        editor.putString("sarmaye_bimep", amount);
        editor.putString("tarikh_bimep", tarikh_bime.getText().toString());

        editor.putString("modat_bimep", modat_bime.getText().toString());
        editor.putString("name_sherkatp", name_sherkat.getText().toString());
        editor.putString("name_vahedp", name_vahed.getText().toString());
        editor.putString("radiosabeqeGroup", sabeqe);
        editor.apply();
        // The activity is not finished here, so going back from the next screen returns to this
        // filled form.
        Intent sendtonext = new Intent(this, AddDetailZendegiActivity.class);
        startActivity(sendtonext);
    }


}
