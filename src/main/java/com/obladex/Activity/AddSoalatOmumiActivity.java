/*
 * Collects a general health questionnaire and, when both parents' details pass validation, saves
 * the answers into G.preferences and opens AddROSActivity. The seven date buttons share one picker
 * flow: each click stores a code in checkButton and opens the dialog, and onDateSet writes the
 * chosen date onto the button matching that code. The two parent radio groups set status_pedar and
 * status_madar and switch which of t1 to t6 are visible. The next button and the fab both run the
 * same validation, which counts valid parents in status_vali and only proceeds when both pass.
 * sendtonext stores the checkbox lists (via getvaluecheckbox) and then the text fields before
 * starting the next screen.
 */
package com.obladex.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.obladex.App.G;
import com.obladex.R;
import com.google.android.material.textfield.TextInputLayout;
import com.mohamadamin.persianmaterialdatetimepicker.date.DatePickerDialog;
import com.mohamadamin.persianmaterialdatetimepicker.utils.PersianCalendar;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.Locale;

public class AddSoalatOmumiActivity extends AppCompatActivity implements DatePickerDialog.OnDateSetListener {
    /**
     * Each checkbox's label text, not its id, is what getvaluecheckbox writes into the saved
     * lists, so renaming a label in the layout changes the stored value.
     */
    CheckBox shimidarmani;
    CheckBox kerak;
    CheckBox morfin;
    CheckBox teryak;
    CheckBox hashish;

    CheckBox diabet;
    CheckBox aqabmandegi;
    CheckBox tashanoj;
    CheckBox sardard;
    CheckBox kam_khuni;
    CheckBox tavarom;
    CheckBox saratan_khanevadegi;
    CheckBox koliavi;
    CheckBox sekte;
    CheckBox sel;
    CheckBox qalbi;
    CheckBox feshar;
    /**
     * Free-text answers saved as typed; the test fields are later joined with the text of the
     * matching date button.
     */
    EditText bimarihaye_asab_ravan, sabeghe_tasadof_jerahat, sabeghe_amal_jarahi, sabeghe_bastari;
    EditText azmayesh_kamel_khon, azmayesh_kamel_edrar, azmayesh_test_sel, azmayesh_pap_esmir, azmayesh_mamogram, azmayesh_khon_makhfi_madfo, mizan_kolosteror_khon;
    EditText mizan_estefade_mokhader, mizane_estefade_dokhaniat;
    EditText father_current_age;
    EditText father_death_age;
    EditText cause_father_death;
    EditText mother_current_age;
    EditText mother_death_age;
    EditText cause_mother_death;
    /**
     * The radio buttons below are looked up once in onCreate from whatever was checked at creation
     * time; the group listeners never reassign them.
     */
    private RadioGroup radiofather_is_aliveGroup;
    private RadioButton radiofather_is_aliveButton;
    private RadioGroup radiomother_is_aliveGroup;
    private RadioButton radiomother_is_aliveButton;

    CheckBox salem, saratan, afsordegi, sigar, dokhaniat_be_har_shekl;

    /**
     * Date buttons whose visible text becomes the saved date after a pick in onDateSet.
     */
    Button tarikhkhun, tarikhedrar, tarikhsel, tarikhmamo, tarikhkolostrol, tarikhmakhfi, tarikhesmir;
    DatePickerDialog datePickerDialog;
    /**
     * Records which date button opened the picker, from 1 (tarikhkhun) to 7 (tarikhesmir), so
     * onDateSet knows which button's text to replace; 0 means none yet.
     */
    Integer checkButton = 0;
    /**
     * Input layouts toggled by the parent radio groups: t1 to t3 follow the father group and t4 to
     * t6 the mother group.
     */
    TextInputLayout t1, t2, t3, t4, t5, t6;
    private String valueText;
    private String statusText;
    /**
     * Parent status codes: -1 until a known button is chosen, 1 for balee or bale, 0 for kheyrr or
     * kheyr.
     */
    public int status_pedar = -1;
    public int status_madar = -1;
    /**
     * Number of parents that passed validation on the last next click; 2 is required to move on.
     */
    public int status_vali = -1;
    /**
     * Bracketed lists built by getvaluecheckbox and kept on the instance after saving.
     */
    private String illnesses;
    private String drugs;

    /**
     * Wraps the base context with ViewPump so views inflated by this activity pass through its
     * interceptors; it must run before onCreate inflates the layout.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * Binds every view, wires the date buttons, the parent radio groups and the next and fab
     * buttons; nothing is saved here, only on a successful next click.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_omumi);
        // Points G.context at this activity before G.setLocale is called with it and an English
        // locale.
        G.context = this;
        G.setLocale(new Locale("en"), G.context);
        getSupportActionBar().hide();

        tarikhkhun = (Button) findViewById(R.id.tarikhkhun);
        tarikhedrar = (Button) findViewById(R.id.tarikhedrar);
        tarikhsel = (Button) findViewById(R.id.tarikhsel);
        tarikhmamo = (Button) findViewById(R.id.tarikhmamo);
        tarikhmakhfi = (Button) findViewById(R.id.tarikhmakhfi);
        tarikhkolostrol = (Button) findViewById(R.id.tarikhkolostrol);
        tarikhesmir = (Button) findViewById(R.id.tarikhesmir);

        bimarihaye_asab_ravan = (EditText) findViewById(R.id.bimarihaye_asab_ravan);
        sabeghe_tasadof_jerahat = (EditText) findViewById(R.id.sabeghe_tasadof_jerahat);
        sabeghe_amal_jarahi = (EditText) findViewById(R.id.sabeghe_amal_jarahi);
        sabeghe_bastari = (EditText) findViewById(R.id.sabeghe_bastari);

        azmayesh_kamel_khon = (EditText) findViewById(R.id.azmayesh_kamel_khon);
        azmayesh_kamel_edrar = (EditText) findViewById(R.id.azmayesh_kamel_edrar);
        azmayesh_test_sel = (EditText) findViewById(R.id.azmayesh_test_sel);
        azmayesh_pap_esmir = (EditText) findViewById(R.id.azmayesh_pap_esmir);
        azmayesh_mamogram = (EditText) findViewById(R.id.azmayesh_mamogram);
        azmayesh_khon_makhfi_madfo = (EditText) findViewById(R.id.azmayesh_khon_makhfi_madfo);
        mizan_kolosteror_khon = (EditText) findViewById(R.id.mizan_kolosteror_khon);

        mizane_estefade_dokhaniat = (EditText) findViewById(R.id.mizane_estefade_dokhaniat);
        mizan_estefade_mokhader = (EditText) findViewById(R.id.mizan_estefade_mokhader);

        father_current_age = (EditText) findViewById(R.id.father_current_age);
        father_death_age = (EditText) findViewById(R.id.father_death_age);
        cause_father_death = (EditText) findViewById(R.id.cause_father_death);

        mother_current_age = (EditText) findViewById(R.id.mother_current_age);
        mother_death_age = (EditText) findViewById(R.id.mother_death_age);
        cause_mother_death = (EditText) findViewById(R.id.cause_mother_death);

        radiofather_is_aliveGroup = (RadioGroup) findViewById(R.id.father_is_alive);
        radiomother_is_aliveGroup = (RadioGroup) findViewById(R.id.mother_is_alive);

        // Reads the checked ids at creation only; a group with nothing checked yields -1 here.
        int selectedId = radiofather_is_aliveGroup.getCheckedRadioButtonId();
        int selectedId_mother = radiomother_is_aliveGroup.getCheckedRadioButtonId();

        radiofather_is_aliveButton = (RadioButton) findViewById(selectedId);
        radiomother_is_aliveButton = (RadioButton) findViewById(selectedId_mother);

        feshar = (CheckBox) findViewById(R.id.feshar);
        qalbi = (CheckBox) findViewById(R.id.qalbi);
        sel = (CheckBox) findViewById(R.id.sel);
        sekte = (CheckBox) findViewById(R.id.sekte);
        koliavi = (CheckBox) findViewById(R.id.koliavi);
        saratan_khanevadegi = (CheckBox) findViewById(R.id.saratan_khanevadegi);
        tavarom = (CheckBox) findViewById(R.id.tavarom);
        kam_khuni = (CheckBox) findViewById(R.id.kam_khuni);
        sardard = (CheckBox) findViewById(R.id.sardard);
        tashanoj = (CheckBox) findViewById(R.id.tashanoj);
        aqabmandegi = (CheckBox) findViewById(R.id.aqabmandegi);
        diabet = (CheckBox) findViewById(R.id.diabet);
        hashish = (CheckBox) findViewById(R.id.hashish);
        teryak = (CheckBox) findViewById(R.id.teryak);
        morfin = (CheckBox) findViewById(R.id.morfin);
        kerak = (CheckBox) findViewById(R.id.kerak);

        salem = (CheckBox) findViewById(R.id.salem);
        afsordegi = (CheckBox) findViewById(R.id.afsordegi);
        saratan = (CheckBox) findViewById(R.id.saratan);
        shimidarmani = (CheckBox) findViewById(R.id.shimidarmani);

        sigar = (CheckBox) findViewById(R.id.sigar);
        dokhaniat_be_har_shekl = (CheckBox) findViewById(R.id.dokhaniat_be_har_shekl);


        t1 = (TextInputLayout) findViewById(R.id.t1);
        t2 = (TextInputLayout) findViewById(R.id.t2);
        t3 = (TextInputLayout) findViewById(R.id.t3);
        t4 = (TextInputLayout) findViewById(R.id.t4);
        t5 = (TextInputLayout) findViewById(R.id.t5);
        t6 = (TextInputLayout) findViewById(R.id.t6);

        // Every date button follows the same pattern: set its checkButton code first, then open
        // the picker, because onDateSet reads the code when the date comes back.
        tarikhkhun.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkButton = 1;
                setbuttontext();
            }

        });
        tarikhedrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkButton = 2;
                setbuttontext();
            }

        });
        tarikhsel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkButton = 3;
                setbuttontext();
            }

        });
        tarikhmamo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkButton = 4;
                setbuttontext();
            }

        });
        tarikhmakhfi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkButton = 5;
                setbuttontext();
            }

        });
        tarikhkolostrol.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkButton = 6;
                setbuttontext();
            }

        });
        tarikhesmir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkButton = 7;
                setbuttontext();
            }

        });

        // Resets the father status to -1 first, so an id other than balee or kheyrr leaves it
        // unset and validation reports it missing.
        radiofather_is_aliveGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                status_pedar = -1;
                switch (checkedId) {
                    // Alive shows t1 and hides t2 and t3; not alive does the reverse, so only the
                    // fields for the chosen case are on screen.
                    case R.id.balee:
                        status_pedar = 1;
                        t1.setVisibility(View.VISIBLE);
                        t2.setVisibility(View.GONE);
                        t3.setVisibility(View.GONE);
                        break;
                    case R.id.kheyrr:
                        status_pedar = 0;
                        t1.setVisibility(View.GONE);
                        t2.setVisibility(View.VISIBLE);
                        t3.setVisibility(View.VISIBLE);
                        break;
                }
            }
        });
        // Same scheme as the father group, driving status_madar and t4 to t6.
        radiomother_is_aliveGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                status_madar = -1;
                switch (checkedId) {
                    case R.id.bale:
                        status_madar = 1;
                        t4.setVisibility(View.VISIBLE);
                        t5.setVisibility(View.GONE);
                        t6.setVisibility(View.GONE);
                        break;
                    case R.id.kheyr:
                        status_madar = 0;
                        t4.setVisibility(View.GONE);
                        t5.setVisibility(View.VISIBLE);
                        t6.setVisibility(View.VISIBLE);
                        break;
                }
            }
        });

        // Validates both parents on every click and only calls sendtonext when both pass.
        Button nextbtn = findViewById(R.id.nextbtn);
        nextbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reset on each click so counts from earlier attempts never add up; each parent
                // can add at most 1.
                status_vali = 0;
                // Both parent checks run on every click, so errors for father and mother can show
                // together.
                if (status_pedar != -1){
                    if (status_pedar == 1){
                        // Requires at least two characters: a one-digit age such as 9 is rejected
                        // with an error, while 45 passes.
                        if (father_current_age.getText().toString().length()< 2) {
                            father_current_age.setError("سن فعلی پدر وارد نشده است");
                        }else{
                            status_vali++;
                        }
                    }
                    // For a deceased father the death age is checked before the cause, so only the
                    // first failing field gets an error per click.
                    if (status_pedar == 0){
                        if (father_death_age.getText().toString().length()< 2) {
                            father_death_age.setError("سن فوت پدر وارد نشده است");
                        }else if(cause_father_death.getText().toString().length()< 2){
                            cause_father_death.setError("علت فوت پدر وارد نشده است");
                        }else{
                            status_vali++;
                        }
                    }

                }else{
                    // No father status chosen: a toast is shown and nothing is counted, so
                    // status_vali cannot reach 2.
                    Toast.makeText(AddSoalatOmumiActivity.this, "وضعیت پدر وارد نشده است.", Toast.LENGTH_SHORT).show();
                }

                // Mirrors the father checks with the mother fields and status_madar.
                if (status_madar != -1){
                    if (status_madar == 1){
                        if (mother_current_age.getText().toString().length()< 2) {
                            mother_current_age.setError("سن فعلی مادر وارد نشده است");
                        }else{
                            status_vali++;
                        }
                    }
                    if (status_madar == 0){
                        if (mother_death_age.getText().toString().length()< 2) {
                            mother_death_age.setError("سن فوت مادر وارد نشده است");
                        }else if(cause_mother_death.getText().toString().length()< 2){
                            cause_mother_death.setError("علت فوت مادر وارد نشده است");
                        }else{
                            status_vali++;
                        }
                    }
                }else{
                    Toast.makeText(AddSoalatOmumiActivity.this, "وضعیت مادر وارد نشده است.", Toast.LENGTH_SHORT).show();
                }

                // Proceeds only when exactly one check per parent succeeded, for example father
                // alive with age 62 and mother deceased with age and cause filled gives 2.
                if (status_vali == 2){
                    sendtonext();
                }
            }
        });

        // The floating button reuses the next button's click, so it goes through the same
        // validation instead of saving directly.
        findViewById(R.id.fab).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                nextbtn.performClick();
            }
        });
    }

    // Saves the labels of the checked boxes as bracketed lists; nothing checked gives an empty string.
    void getvaluecheckbox(){
        // Each checked label is appended as 'label', with a trailing comma; for sigar alone this
        // builds ['x',] before cleanup.
        String items = "[";
        if (dokhaniat_be_har_shekl.isChecked()){
            items += "'" + dokhaniat_be_har_shekl.getText().toString()+"',";
        }
        if (sigar.isChecked()){
            items += "'"+ sigar.getText().toString()+"',";
        }
        items += "]";
        // Cleanup turns ['x',] into ['x'] and turns [] into an empty string, so an empty selection
        // is stored as "" rather than brackets.
        items = items.replace("[,", "[");
        items = items.replace(",]", "]");
        items = items.replace("[]", "");
        // One editor is reused for all four lists; each apply pushes the values written so far.
        SharedPreferences.Editor editor = G.preferences.edit();
        editor.putString("smoking", items);
        editor.apply();

        // The same build and cleanup is repeated for the current-health boxes, in the fixed order
        // salem, afsordegi, saratan, shimidarmani.
        items = "[";
        if (salem.isChecked()){
            items += "'" + salem.getText().toString()+"',";
        }
        if (afsordegi.isChecked()){
            items += "'"+ afsordegi.getText().toString()+"',";
        }
        if (saratan.isChecked()){
            items += "'"+ saratan.getText().toString()+"',";
        }
        if (shimidarmani.isChecked()){
            items += "'"+ shimidarmani.getText().toString()+"',";
        }
        items += "]";
        items = items.replace("[,", "[");
        items = items.replace(",]", "]");
        items = items.replace("[]", "");
        editor.putString("vaziat_salamat_jari", items);
        editor.apply();

        // Drug list, kept in the drugs field as well as saved under the key drugs.
        drugs = "[";
        if (hashish.isChecked()){
            drugs += "'"+ hashish.getText().toString()+"',";
        }
        if (teryak.isChecked()){
            drugs += "'"+ teryak.getText().toString()+"',";
        }
        if (kerak.isChecked()){
            drugs += "'"+ kerak.getText().toString()+"',";
        }
        if (morfin.isChecked()){
            drugs += "'"+ morfin.getText().toString()+"',";
        }
        drugs += "]";
        drugs = drugs.replace("[,", "[");
        drugs = drugs.replace(",]", "]");
        drugs = drugs.replace("[]", "");
        editor.putString("drugs", drugs);
        editor.apply();

        // Illness list over twelve boxes in a fixed order, also kept in the illnesses field.
        illnesses = "[";
        if (feshar.isChecked()){
            illnesses += "'"+ feshar.getText().toString()+"',";
        }
        if (qalbi.isChecked()){
            illnesses += "'"+ qalbi.getText().toString()+"',";
        }
        if (sel.isChecked()){
            illnesses += "'"+ sel.getText().toString()+"',";
        }
        if (sekte.isChecked()){
            illnesses += "'"+ sekte.getText().toString()+"',";
        }
        if (koliavi.isChecked()){
            illnesses += "'"+ koliavi.getText().toString()+"',";
        }
        if (saratan_khanevadegi.isChecked()){
            illnesses += "'"+ saratan_khanevadegi.getText().toString()+"',";
        }
        if (tavarom.isChecked()){
            illnesses += "'"+ tavarom.getText().toString()+"',";
        }
        if (kam_khuni.isChecked()){
            illnesses += "'"+ kam_khuni.getText().toString()+"',";
        }
        if (sardard.isChecked()){
            illnesses += "'"+ sardard.getText().toString()+"',";
        }
        if (tashanoj.isChecked()){
            illnesses += "'"+ tashanoj.getText().toString()+"',";
        }
        if (aqabmandegi.isChecked()){
            illnesses += "'"+ aqabmandegi.getText().toString()+"',";
        }
        if (diabet.isChecked()){
            illnesses += "'"+ diabet.getText().toString()+"',";
        }
        illnesses += "]";
        illnesses = illnesses.replace("[,", "[");
        illnesses = illnesses.replace(",]", "]");
        illnesses = illnesses.replace("[]", "");
        editor.putString("history_specific_illnesses", illnesses);
        editor.apply();
    }

    /**
     * Runs only after validation passes; writes all answers and then starts AddROSActivity with a
     * fade transition.
     */
    private void sendtonext() {
        // Writes the four checkbox lists first, with their own editor, before the text fields
        // below.
        getvaluecheckbox();
        SharedPreferences.Editor editor = G.preferences.edit();

        editor.putString("bimarihaye_asab_ravan", bimarihaye_asab_ravan.getText().toString() + "");
        editor.putString("sabeghe_tasadof_jerahat", sabeghe_tasadof_jerahat.getText().toString() + "");
        editor.putString("sabeghe_amal_jarahi", sabeghe_amal_jarahi.getText().toString() + "");
        editor.putString("sabeghe_bastari", sabeghe_bastari.getText().toString() + "");
        // Each test value is joined to its date button's text with the fixed word in quotes
        // removed (replaced by a space), so whatever the button shows, picked date or not, is
        // appended after two spaces.
        editor.putString("azmayesh_kamel_edrar", azmayesh_kamel_edrar.getText().toString() + "  " + tarikhedrar.getText().toString().replace("تاریخ", " "));
        editor.putString("azmayesh_kamel_khon", azmayesh_kamel_khon.getText().toString() + "  " + tarikhkhun.getText().toString().replace("تاریخ", " "));
        // This entry uses " : " as separator and the cholesterol entry a single space, unlike the
        // two spaces of the other tests.
        editor.putString("azmayesh_khon_makhfi_madfo", azmayesh_khon_makhfi_madfo.getText().toString() + " : " + tarikhmakhfi.getText().toString().replace("تاریخ", " "));
        editor.putString("azmayesh_mamogram", azmayesh_mamogram.getText().toString() + "  " + tarikhmamo.getText().toString().replace("تاریخ", " "));
        editor.putString("azmayesh_pap_esmir", azmayesh_pap_esmir.getText().toString() + "  " + tarikhesmir.getText().toString().replace("تاریخ", " "));
        editor.putString("azmayesh_test_sel", azmayesh_test_sel.getText().toString() + "  " + tarikhsel.getText().toString().replace("تاریخ", " "));
        editor.putString("mizan_kolosteror_khon", mizan_kolosteror_khon.getText().toString() + " " + tarikhkolostrol.getText().toString().replace("تاریخ", " "));
        editor.putString("mizan_estefade_mokhader", mizan_estefade_mokhader.getText().toString() + "");
        editor.putString("mizane_estefade_dokhaniat", mizane_estefade_dokhaniat.getText().toString() + "");
        // All six parent fields are saved whatever the radio choice, so a field hidden by the
        // radio listener keeps any text typed into it earlier.
        editor.putString("father_current_age", father_current_age.getText().toString());
        editor.putString("father_death_age", father_death_age.getText().toString());
        editor.putString("cause_father_death", cause_father_death.getText().toString());
        editor.putString("mother_current_age", mother_current_age.getText().toString());
        editor.putString("mother_death_age", mother_death_age.getText().toString());
        editor.putString("cause_mother_death", cause_mother_death.getText().toString());
        // The radio choice is stored as the checked button's label text, or an empty string when
        // none is checked.
        editor.putString("rgfather", getValueFromRadioGroup(radiofather_is_aliveGroup));
        editor.putString("rgmother", getValueFromRadioGroup(radiomother_is_aliveGroup));
        // apply updates the in-memory preferences at once, so reads after startActivity already
        // see these values even though the disk write happens later.
        editor.apply();

        Intent intent = new Intent(this, AddROSActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    }

    /**
     * Returns the label of the group's checked button, or an empty string when
     * getCheckedRadioButtonId is -1.
     */
    private String getValueFromRadioGroup(RadioGroup rg1) {
        String str = "";
        int selectedId = rg1.getCheckedRadioButtonId();

        // The index is found among the group's direct children, so the checked button must be a
        // direct child for getChildAt to return it.
        int index = rg1.indexOfChild(rg1.findViewById(rg1.getCheckedRadioButtonId()));

        if (selectedId != -1) {
            str += ((RadioButton) rg1.getChildAt(index)).getText();
        }

        return str;
    }

    public void onCheckboxClicked(View view){

    }


    /**
     * Formats the picked date as day/month/year into the button chosen by checkButton; the month
     * gets 1 added, so a monthOfYear of 2 is shown as 3.
     */
    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        if (checkButton == 1) {
            // Exactly one branch matches for codes 1 to 7; with checkButton still 0 no button
            // changes.
            tarikhkhun.setText(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);
        }
        if (checkButton == 2) {
            tarikhedrar.setText(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);
        }
        if (checkButton == 3) {
            tarikhsel.setText(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);
        }
        if (checkButton == 4) {
            tarikhmamo.setText(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);
        }
        if (checkButton == 5) {
            tarikhmakhfi.setText(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);
        }
        if (checkButton == 6) {
            tarikhkolostrol.setText(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);
        }
        if (checkButton == 7) {
            tarikhesmir.setText(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);
        }

    }

    /**
     * Despite its name it sets no text; it only opens the date picker, and the text is written
     * later in onDateSet.
     */
    void setbuttontext() {
        PersianCalendar persianCalendar = new PersianCalendar();
        // Starts the picker on today's date in the Persian calendar, with this activity as the
        // listener that receives onDateSet.
        datePickerDialog = DatePickerDialog.newInstance(
                this,
                persianCalendar.getPersianYear(),
                persianCalendar.getPersianMonth(),
                persianCalendar.getPersianDay()
        );
        // Shown through getFragmentManager with a fixed tag; each click builds a new dialog and
        // replaces the datePickerDialog field.
        datePickerDialog.show(getFragmentManager(), "Datepickerdialog");

    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }


}
