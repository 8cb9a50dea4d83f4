/*
 * Collects six radio-group choices about supplementary coverage, checks them against a few rules,
 * saves the chosen button labels to G.preferences and then opens AddSignature3Activity. onCreate
 * uses the "typebimezendegi" flag to decide which groups are shown, caches every button, and
 * points two clickable views at send(). When "zendegiedit" is set, onCreate also calls
 * getOfCustomer, which fetches a stored record in the background and checks the matching buttons.
 * send() reads each group through getValueFromRadioGroup, which returns the checked button's text,
 * or an empty string when nothing is checked.
 */
package com.obladex.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.obladex.App.G;
import com.obladex.App.Webservice;
import com.obladex.R;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Radio state lives only in the views; the values leave the screen through the preference keys
 * written in send().
 */
public class AddPusheshTakmiliActivity extends AppCompatActivity {
    /**
     * Each group field has a matching Button field that onCreate sets once from the layout's
     * initial selection; send() reads the groups directly, not these Button fields.
     */
    private RadioGroup radiosarmaye_bime_takmili_fotGroup;
    private RadioButton radiosarmaye_bime_takmili_fotButton, takmili_fot_adamdarkhast, takmili_fot_barabar1,
            takmili_fot_barabar2, takmili_fot_barabar3, takmili_fot_barabar4;

    /**
     * The two buttons are kept so getOfCustomer can check one of them, and send() uses the kheyr
     * button in its age rule.
     */
    private RadioGroup radiobime_moafiat_hagh_bimeGroup;
    private RadioButton radiobime_moafiat_hagh_bimeButton, moafiat_hagh_bime_kheyr, moafiat_hagh_bime_bale;

    private RadioGroup radioposhesh_amraz_khasGroup;
    private RadioButton radioposhesh_amraz_khasButton, amraz_khas_bale, amraz_khas_kheyr;

    private RadioGroup radiosarmaye_bime_takmili_azkaroftadegiGroup;
    private RadioButton radiosarmaye_bime_takmili_azkaroftadegiButton, azkaroftadegi_adamdarkhast, azkaroftadegi_barabar1,
            azkaroftadegi_barabar2;

    private RadioGroup radiosarmaye_bime_takmili_hazinepezeshkiGroup;
    private RadioButton radiosarmaye_bime_takmili_hazinepezeshkiButton, hazinepezeshki_adamdarkhast, hazinepezeshki_darsad5,
            hazinepezeshki_darsad10, hazinepezeshki_darsad20;

    private RadioGroup radiogheramat_bastariGroup;
    private RadioButton radiogheramat_bastariButton, bastari_bale, bastari_kheyr;

    @Override
    protected void attachBaseContext(Context base) {
        // Wrapping the base context here, before any layout is inflated, lets ViewPump intercept
        // inflation for the whole activity.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(base));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // getOfCustomer shows its toasts through G.context, so it is pointed at this activity
        // before any request starts.
        G.context = this;
        G.setLocale(new Locale("en"), G.context);
        setContentView(R.layout.activity_pushesh_takmili);
        ActionBar ab = getSupportActionBar();
        // Assumes the theme supplies an action bar; getSupportActionBar returns null when it does
        // not.
        ab.hide();

        // A missing key counts as true, so the full form with all six groups is shown by default.
        boolean typeBimeZendegi = G.preferences.getBoolean("typebimezendegi", true);

        TextView text_home = (TextView)findViewById(R.id.text_home);
        if(typeBimeZendegi)
            text_home.setText("پوشش های تکمیلی");
        else {
            // Three of the hidden views are radio groups; send() stores the fixed text ZZ for
            // those three instead of reading a choice.
            text_home.setText("مشخصات بیمه سپرده زندگی");
            findViewById(R.id.sarmaye_bime_takmili_azkaroftadegi).setVisibility(View.GONE);
            findViewById(R.id.sarmaye_bime_takmili_hazinepezeshki).setVisibility(View.GONE);
            findViewById(R.id.gheramat_bastari).setVisibility(View.GONE);
            findViewById(R.id.inposheshbimegozar).setVisibility(View.GONE);
        }

        // Buttons are cached by reference so the edit-mode response can check them directly
        // without looking them up again.
        takmili_fot_adamdarkhast = (RadioButton)findViewById(R.id.takmili_fot_adamdarkhast);
        takmili_fot_barabar1 = (RadioButton)findViewById(R.id.takmili_fot_barabar1);
        takmili_fot_barabar2 = (RadioButton)findViewById(R.id.takmili_fot_barabar2);
        takmili_fot_barabar3 = (RadioButton)findViewById(R.id.takmili_fot_barabar3);
        takmili_fot_barabar4 = (RadioButton)findViewById(R.id.takmili_fot_barabar4);

        moafiat_hagh_bime_kheyr = (RadioButton)findViewById(R.id.moafiat_hagh_bime_kheyr);
        moafiat_hagh_bime_bale = (RadioButton)findViewById(R.id.moafiat_hagh_bime_bale);

        amraz_khas_bale = (RadioButton)findViewById(R.id.amraz_khas_bale);
        amraz_khas_kheyr = (RadioButton)findViewById(R.id.amraz_khas_kheyr);

        azkaroftadegi_adamdarkhast = (RadioButton)findViewById(R.id.azkaroftadegi_adamdarkhast);
        azkaroftadegi_barabar1 = (RadioButton)findViewById(R.id.azkaroftadegi_barabar1);
        azkaroftadegi_barabar2 = (RadioButton)findViewById(R.id.azkaroftadegi_barabar2);

        hazinepezeshki_adamdarkhast = (RadioButton)findViewById(R.id.hazinepezeshki_adamdarkhast);
        hazinepezeshki_darsad5 = (RadioButton)findViewById(R.id.hazinepezeshki_darsad5);
        hazinepezeshki_darsad10 = (RadioButton)findViewById(R.id.hazinepezeshki_darsad10);
        hazinepezeshki_darsad20 = (RadioButton)findViewById(R.id.hazinepezeshki_darsad20);

        bastari_bale = (RadioButton)findViewById(R.id.bastari_bale);
        bastari_kheyr = (RadioButton)findViewById(R.id.bastari_kheyr);


        // get selected radio button from radioGroup
        radiosarmaye_bime_takmili_fotGroup = (RadioGroup)findViewById(R.id.sarmaye_bime_takmili_fot);
        radiobime_moafiat_hagh_bimeGroup = (RadioGroup)findViewById(R.id.bime_moafiat_hagh_bime);
        radioposhesh_amraz_khasGroup = (RadioGroup)findViewById(R.id.poshesh_amraz_khas);
        radiosarmaye_bime_takmili_azkaroftadegiGroup = (RadioGroup)findViewById(R.id.sarmaye_bime_takmili_azkaroftadegi);
        radiosarmaye_bime_takmili_hazinepezeshkiGroup = (RadioGroup)findViewById(R.id.sarmaye_bime_takmili_hazinepezeshki);
        radiogheramat_bastariGroup = (RadioGroup)findViewById(R.id.gheramat_bastari);

        // getCheckedRadioButtonId returns -1 when the layout checks nothing, and findViewById(-1)
        // then yields null for the matching Button field.
        int selectedId_sarmaye_bime_takmili_fot = radiosarmaye_bime_takmili_fotGroup.getCheckedRadioButtonId();
        int radiobime_moafiat_hagh_bimeI = radiobime_moafiat_hagh_bimeGroup.getCheckedRadioButtonId();
        int radioposhesh_amraz_khasI = radioposhesh_amraz_khasGroup.getCheckedRadioButtonId();
        int radiosarmaye_bime_takmili_azkaroftadegiI = radiosarmaye_bime_takmili_azkaroftadegiGroup.getCheckedRadioButtonId();
        int radiosarmaye_bime_takmili_hazinepezeshkiI = radiosarmaye_bime_takmili_hazinepezeshkiGroup.getCheckedRadioButtonId();
        int radiogheramat_bastariI = radiogheramat_bastariGroup.getCheckedRadioButtonId();

        radiosarmaye_bime_takmili_fotButton = (RadioButton)findViewById(selectedId_sarmaye_bime_takmili_fot);
        radiobime_moafiat_hagh_bimeButton = (RadioButton)findViewById(radiobime_moafiat_hagh_bimeI);
        radioposhesh_amraz_khasButton = (RadioButton)findViewById(radioposhesh_amraz_khasI);
        radiosarmaye_bime_takmili_azkaroftadegiButton = (RadioButton)findViewById(radiosarmaye_bime_takmili_azkaroftadegiI);
        radiosarmaye_bime_takmili_hazinepezeshkiButton = (RadioButton)findViewById(radiosarmaye_bime_takmili_hazinepezeshkiI);
        radiogheramat_bastariButton = (RadioButton)findViewById(radiogheramat_bastariI);

        // The next button and the floating button both run the same send() path.
        findViewById(R.id.nextbtn).setOnClickListener(v -> { send(); });

        findViewById(R.id.fab).setOnClickListener(v -> { send(); });


        // Edit mode loads an existing record so the user starts from its saved choices rather than
        // the layout defaults.
        if(G.preferences.getBoolean("zendegiedit", false)) {
            String zendegieditid = "" + G.preferences.getString("zendegieditid", "");
            ArrayList<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("id", "" + zendegieditid));
            // The select list names the same six keys that onPostExecute reads from the returned
            // object.
            params.add(new BasicNameValuePair("select", "sarmaye_bime_takmili_fot,bime_moafiat_hagh_bime,poshesh_amraz_khas,sarmaye_bime_takmili_azkaroftadegi,sarmaye_bime_takmili_hazinepezeshki,gheramat_bastari"));
            getOfCustomer(params);
        }
    }

    /**
     * Validation checks run in order and only the first failing one shows a toast; storage and
     * navigation happen only when none fails.
     */
    private void send(){
        String sarmaye_bime_takmili_fot = getValueFromRadioGroup(radiosarmaye_bime_takmili_fotGroup),
                bime_moafiat_hagh_bime = getValueFromRadioGroup(radiobime_moafiat_hagh_bimeGroup),
                poshesh_amraz_khas = getValueFromRadioGroup(radioposhesh_amraz_khasGroup),
                sarmaye_bime_takmili_azkaroftadegi = getValueFromRadioGroup(radiosarmaye_bime_takmili_azkaroftadegiGroup),
                sarmaye_bime_takmili_hazinepezeshki = getValueFromRadioGroup(radiosarmaye_bime_takmili_hazinepezeshkiGroup),
                gheramat_bastari = getValueFromRadioGroup(radiogheramat_bastariGroup);

        // Read again here so send() follows the same flag that onCreate used to hide the groups.
        boolean typeBimeZendegi = G.preferences.getBoolean("typebimezendegi",true);

        if (!typeBimeZendegi){
            // When the flag is false the emptiness check below is skipped entirely, so the two
            // visible groups may be saved as empty strings.
            gheramat_bastari = sarmaye_bime_takmili_azkaroftadegi = sarmaye_bime_takmili_hazinepezeshki = "ZZ";
        }

        int year = G.getInYear();
        // parseInt throws on a stored value that is not a number; when the key is absent the
        // default "1399" is used.
        int birthYear = Integer.parseInt(G.preferences.getString("yearp", "1399"));
        // For example, a year of 1400 and a birth year of 1340 give sal 60, which passes the age
        // rule, while a birth year of 1339 gives 61 and triggers it.
        int sal = year - birthYear;


        // An empty string from getValueFromRadioGroup means that group had no checked button.
        if(typeBimeZendegi && (sarmaye_bime_takmili_fot.equals("")|| bime_moafiat_hagh_bime.equals("") || poshesh_amraz_khas.equals("")
                || sarmaye_bime_takmili_azkaroftadegi.equals("")|| sarmaye_bime_takmili_hazinepezeshki.equals("") || gheramat_bastari.equals(""))){

            Toast.makeText(this, "یکی از موارد انتخاب نشده است." , Toast.LENGTH_SHORT).show();
        }
        else  if(typeBimeZendegi&&sarmaye_bime_takmili_fot.contains("عدم")&&!sarmaye_bime_takmili_hazinepezeshki.contains("عدم"))
            Toast.makeText(this, "سرمایه بیمه تکمیلی فوت بر اثر حادثه عدم درخواست است پس "
                    + "یاید سرمایه تکمیلی هزینه پزشکی ناشی از حادثه عدم درخواست باشد.", Toast.LENGTH_LONG).show();

        else if(typeBimeZendegi&& sal > 60 && (! moafiat_hagh_bime_kheyr.isChecked()))
            Toast.makeText(this, "سن بیمه گذار بالای 59 سال است شامل معافیت از پرداخت حق بیمه به علت از کارافتادگی نمیشود."
                    , Toast.LENGTH_LONG).show();
        else {
            // apply() updates the in-memory preferences at once and writes to disk in the
            // background, so the next screen can read the values straight away.
            SharedPreferences.Editor editor = G.preferences.edit();

            editor.putString("sarmaye_bime_takmili_fot", sarmaye_bime_takmili_fot);
            editor.putString("bime_moafiat_hagh_bime", bime_moafiat_hagh_bime);
            editor.putString("poshesh_amraz_khas", poshesh_amraz_khas);
            editor.putString("armaye_bime_takmili_azkaroftadegi", sarmaye_bime_takmili_azkaroftadegi);
            editor.putString("sarmaye_bime_takmili_hazinepezeshki", sarmaye_bime_takmili_hazinepezeshki);
            editor.putString("gheramat_bastari", gheramat_bastari);
            editor.apply();

            if(G.preferences.getBoolean("zendegiedit", false))
                startActivity(new Intent(this, AddSignature3Activity.class));
            else
                startActivity(new Intent(this, AddSignature3Activity.class));

            // Called right after startActivity so the fade animations apply to this transition;
            // this activity is not finished and stays on the back stack.
            overridePendingTransition(R.anim.fadein, R.anim.fadeout);
        }
    }

    /**
     * Takes the checked id, finds that button, gets its index among the group's children and reads
     * the child at that index, which is the same button; the returned value is the button's label
     * text.
     */
    private String getValueFromRadioGroup(RadioGroup radioGroup){
        String value = "";
        int id = radioGroup.getCheckedRadioButtonId();
        // For example, if the group's second child is checked, idx is 1 and that child's label is
        // returned; with nothing checked the initial empty string is returned.
        if (id != -1){ // -1 means no radio button is selected..
            RadioButton rb = (RadioButton)radioGroup.findViewById(id);
            int idx = radioGroup.indexOfChild(rb);
            RadioButton r = (RadioButton)  radioGroup.getChildAt(idx);
            value += r.getText().toString();
        }
        return value;
    }

    /**
     * Shows a wait toast, runs the request off the main thread, then applies the result on the
     * main thread in onPostExecute.
     */
    private void getOfCustomer(ArrayList<NameValuePair> params) {
        Toast.makeText(G.context, "لطفا صبر کنید...", Toast.LENGTH_SHORT).show();

        AsyncTask<Object, Object, String> accessTask = new AsyncTask<Object , Object, String>(){
            @Override
            protected String doInBackground(Object... nameValuePairs) {
                // params is captured from the enclosing method, so the request uses the id and
                // column list built in onCreate.
                return Webservice.readUrl(G.server + "getOfCustomer", params);
            }

            @Override
            protected void onPostExecute(String resp) {
                Log.e("response", resp);
                // Responses of two characters or fewer count as failures; for example, an empty
                // JSON array "[]" has length 2 and shows the error toast.
                if (resp.length() > 2){
                    // Only a JSON array is parsed; any other text shows the same error toast.
                    if (resp.startsWith("[")){
                        try {
                            JSONArray json = new JSONArray(resp);
                            // Only the first object is used; any further objects in the array are
                            // ignored.
                            JSONObject object = json.getJSONObject(0);
                            // getString throws JSONException when any key is missing, and that
                            // happens before any setChecked call, so the form is left untouched.
                            String sarmaye_bime_takmili_fot = object.getString("sarmaye_bime_takmili_fot"),
                            bime_moafiat_hagh_bime = object.getString("bime_moafiat_hagh_bime"),
                            poshesh_amraz_khas = object.getString("poshesh_amraz_khas"),
                            sarmaye_bime_takmili_azkaroftadegi = object.getString("sarmaye_bime_takmili_azkaroftadegi"),
                            sarmaye_bime_takmili_hazinepezeshki = object.getString("sarmaye_bime_takmili_hazinepezeshki"),
                            gheramat_bastari = object.getString("gheramat_bastari");

                            // Matching uses substrings and the first test that passes wins, so a
                            // value containing the marker word and "1" checks
                            // takmili_fot_adamdarkhast; a value that matches no test leaves the
                            // group unchanged.
                            if (sarmaye_bime_takmili_fot.contains("عدم"))
                                takmili_fot_adamdarkhast.setChecked(true);
                            else if (sarmaye_bime_takmili_fot.contains("یک") || sarmaye_bime_takmili_fot.contains("1"))
                                takmili_fot_barabar1.setChecked(true);
                            else if (sarmaye_bime_takmili_fot.contains("دو") || sarmaye_bime_takmili_fot.contains("2"))
                                takmili_fot_barabar2.setChecked(true);
                            else if (sarmaye_bime_takmili_fot.contains("سه") || sarmaye_bime_takmili_fot.contains("3"))
                                takmili_fot_barabar3.setChecked(true);
                            else if (sarmaye_bime_takmili_fot.contains("چهار") || sarmaye_bime_takmili_fot.contains("4"))
                                takmili_fot_barabar4.setChecked(true);

                            // A value containing "1" is tested before "0", so a value such as "10"
                            // checks the bale button.
                            if (bime_moafiat_hagh_bime.contains("1") || bime_moafiat_hagh_bime.contains("بل"))
                                moafiat_hagh_bime_bale.setChecked(true);
                            else if(bime_moafiat_hagh_bime.contains("0") || bime_moafiat_hagh_bime.contains("خیر"))
                                moafiat_hagh_bime_kheyr.setChecked(true);


                            // Uses the same yes/no matching as the group above, where the first
                            // test that passes wins.
                            if (poshesh_amraz_khas.contains("1") || poshesh_amraz_khas.contains("بل"))
                                amraz_khas_bale.setChecked(true);
                            else if(poshesh_amraz_khas.contains("0") || poshesh_amraz_khas.contains("خیر"))
                                amraz_khas_kheyr.setChecked(true);

                            // This group has only three options, so values naming three or four
                            // match nothing here.
                            if (sarmaye_bime_takmili_azkaroftadegi.contains("عدم"))
                                azkaroftadegi_adamdarkhast.setChecked(true);
                            else if (sarmaye_bime_takmili_azkaroftadegi.contains("یک") || sarmaye_bime_takmili_azkaroftadegi.contains("1"))
                                azkaroftadegi_barabar1.setChecked(true);
                            else if (sarmaye_bime_takmili_azkaroftadegi.contains("دو") || sarmaye_bime_takmili_azkaroftadegi.contains("2"))
                                azkaroftadegi_barabar2.setChecked(true);

                            // Digit tests run from 5 to 20, so "15" matches "5" and checks
                            // hazinepezeshki_darsad5, while "20" fails the first two tests and
                            // checks hazinepezeshki_darsad20.
                            if (sarmaye_bime_takmili_hazinepezeshki.contains("عدم"))
                                hazinepezeshki_adamdarkhast.setChecked(true);
                            else if (sarmaye_bime_takmili_hazinepezeshki.contains("5") || sarmaye_bime_takmili_hazinepezeshki.contains("پنج"))
                                hazinepezeshki_darsad5.setChecked(true);
                            else if (sarmaye_bime_takmili_hazinepezeshki.contains("10") || sarmaye_bime_takmili_hazinepezeshki.contains("ده"))
                                hazinepezeshki_darsad10.setChecked(true);
                            else if (sarmaye_bime_takmili_hazinepezeshki.contains("20") || sarmaye_bime_takmili_hazinepezeshki.contains("بیست"))
                                hazinepezeshki_darsad20.setChecked(true);

                            // Uses the same yes/no matching, with the "1" test before the "0"
                            // test.
                            if (gheramat_bastari.contains("1") || gheramat_bastari.contains("بل"))
                                bastari_bale.setChecked(true);
                            else if(gheramat_bastari.contains("0") || gheramat_bastari.contains("خیر"))
                                bastari_kheyr.setChecked(true);


                        } catch (JSONException e) {
                            // Logs the parse failure and tells the user, leaving whatever
                            // selections the layout already had.
                            e.printStackTrace();
                            Toast.makeText(G.context, "مشکل در دریافت اطلاعات بعدا تلاش کنید.", Toast.LENGTH_LONG).show();
                        }
                    }
                    else
                        Toast.makeText(G.context, "مشکل در دریافت اطلاعات بعدا تلاش کنید.", Toast.LENGTH_LONG).show();
                }
                else
                    Toast.makeText(G.context, "مشکل در دریافت اطلاعات بعدا تلاش کنید.", Toast.LENGTH_LONG).show();
            }
        };

        // The task is started with no arguments because doInBackground takes everything it needs
        // from the captured params.
        accessTask.execute();
    }


}
