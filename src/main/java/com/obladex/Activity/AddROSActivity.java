/*
 * Shows a symptom questionnaire made of ten radio groups, checkbox sections keyed by body system
 * and four text fields, then saves the answers as strings in the shared preferences reached
 * through G and opens AppAgreementActivity. onCreate binds every view, and the next button and the
 * floating button both lead to checkfill, which requires weight and height before it calls
 * sendtonext. sendtonext first has getvaluecheckbox write one bracketed list per section. It then
 * writes the text fields and the radio answers, but only when every group has a selection. The
 * static G.context and G.preferences are the state this screen shares with the rest of the app.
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

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.Locale;

/**
 * Views are looked up once in onCreate and read only when the user submits, so every field below
 * must be bound before either click handler can run.
 */
public class AddROSActivity extends AppCompatActivity {


    //    ,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,, RadioGroups
    private RadioGroup radioweight_changeGroup,radioweight_lossGroup,radioweight_gainGroup,radiogeneral_weaknessGroup,
    radiofeverGroup,radiofeeling_constant_fatigueGroup,radiovisit_ophthalmologistGroup,radiovisit_dentistGroup,radiovisit_cxrGroup,radiovisit_ecgGroup;
    private RadioButton radioweight_changeButton;
    private RadioButton radioweight_lossButton;
    private RadioButton radioweight_gainButton;
    private RadioButton radiogeneral_weaknessButton;
    private RadioButton radiofeverButton;
    private RadioButton radiofeeling_constant_fatigueButton;
    private RadioButton radiovisit_ophthalmologistButton;
    private RadioButton radiovisit_dentistButton;
    private RadioButton radiovisit_cxrButton;
    private RadioButton radiovisit_ecgButton;
    /**
     * Each checkbox is read by one section in getvaluecheckbox, and its visible label, not its id,
     * is what gets stored, so changing a label in the layout changes the saved data.
     */
    CheckBox taqire_rang,tude_pusti,kharesh,khoshki_pust,kahir,taqirat_mu,
            sardardch,zarbe_sar,
            use_lenz,dard_cheshm,sorkhi,tarashoh_ashk,magas_paran,nakhonak,ab_morvarid,ab_siah,
            khunrizi_lase,zakhme_zaban,khoshki_dahan,zakhme_mokarar,khoshunate_seda,
            tude_gardan,goatr,dard_gardan,sefti,
            sorfe,khelt,khes_khes,sut_keshidan,sorfe_khuni,tangi_nafas,sele_qabli,bimari_tanafosi,
            moshkele_qalbi,afzayesh_feshar,tab_romatism,dard_sine,tapesh_qalb,tangi_nafas_qalbe,tangi_nafas_khab,
            varam,bal,suzesh,tahavo,estefraq,poeshtehaei,kam_eshteha,bargasht_qaza,estefraqe_khuni,adam_hazm,taqirat_ejabat,khunrizi_madfo,drad_mobham,
            adam_tahamol,yaraqan,safravi,hepatit,eshal,
            tekrar_edrar,suzesh_edrar,hajm_edrar,dard_edrar,khune_edrar,kahesh_qotr,adam_tavanaei,sang_edrar,ofunat_edrar,
            dard_mafsal,khoshki_mafasal,kamar_dard,sutun_faqarat,
            kahesh_hoshyari,tashanoj_markazi,falaj_movaqat,bihesi,suzan_suzan,larzesh,adam_tavanaei_istadan,oftadan,
            anva_kam_khuni,sabeqe_khunrizi,sabeqe_enteqal,tiroeid,gama_sarma,tariq,diabet,teshnegi,poredrari,tude_pestan,dard_pestan,tarashoh_pestan;
    /**
     * weight and height must hold at least two characters before anything is saved; any_medicine
     * and another_disease are optional and are stored exactly as typed, possibly empty.
     */
    EditText any_medicine,weight,height,another_disease;
    private String textValueH,textValueHe,textValueU,textValueN,textValueB,textValueC,textValueMs,textValueEn,textValueBr,textValueCn,textValueDs,textValueM,textValueE,textValueS;


    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets ViewPump intercept view inflation for this activity; it
        // has to happen here, before onCreate inflates the layout, or the wrapper would not take
        // part in inflation.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // G.context is static shared state; this assignment makes it refer to this activity until
        // some other code assigns it again.
        G.context = this;
        // The locale call comes before setContentView, so if G.setLocale changes the resource
        // configuration, the layout and its strings are inflated under that configuration.
        G.setLocale(new Locale("en"), this);
        setContentView(R.layout.activity_ros);
        getSupportActionBar().hide();



        // The ten groups are bound here; their answers are read at submit time through
        // getValueFromRadioGroup, which asks each group for its current selection.
        radioweight_changeGroup = findViewById(R.id.weight_change);
        radioweight_lossGroup = findViewById(R.id.weight_loss);
        radioweight_gainGroup = findViewById(R.id.weight_gain);
        radiogeneral_weaknessGroup = findViewById(R.id.general_weakness);
        radiofeverGroup = findViewById(R.id.fever);
        radiofeeling_constant_fatigueGroup = findViewById(R.id.feeling_constant_fatigue);
        radiovisit_ophthalmologistGroup = findViewById(R.id.visit_ophthalmologist);
        radiovisit_dentistGroup = findViewById(R.id.visit_dentist);
        radiovisit_cxrGroup = findViewById(R.id.visit_cxr);
        radiovisit_ecgGroup = findViewById(R.id.visit_ecg);
        // getCheckedRadioButtonId returns -1 for a group with nothing checked, and at this point
        // only selections set in the layout exist, because the user has not touched the screen
        // yet.
        int selectedId1 = radioweight_changeGroup.getCheckedRadioButtonId();
        int selectedId2 = radioweight_lossGroup.getCheckedRadioButtonId();
        int selectedId3 = radioweight_gainGroup.getCheckedRadioButtonId();
        int selectedId4 = radiogeneral_weaknessGroup.getCheckedRadioButtonId();
        int selectedId5 = radiofeverGroup.getCheckedRadioButtonId();
        int selectedId6 = radiofeeling_constant_fatigueGroup.getCheckedRadioButtonId();
        int selectedId7 = radiovisit_ophthalmologistGroup.getCheckedRadioButtonId();
        int selectedId8 = radiovisit_dentistGroup.getCheckedRadioButtonId();
        int selectedId9 = radiovisit_cxrGroup.getCheckedRadioButtonId();
        int selectedId10 = radiovisit_ecgGroup.getCheckedRadioButtonId();
        radioweight_changeButton = findViewById(selectedId1);
        radioweight_lossButton = findViewById(selectedId2);
        radioweight_gainButton = findViewById(selectedId3);
        radiogeneral_weaknessButton = findViewById(selectedId4);
        radiofeverButton = findViewById(selectedId5);
        radiofeeling_constant_fatigueButton = findViewById(selectedId6);
        radiovisit_ophthalmologistButton = findViewById(selectedId7);
        radiovisit_dentistButton = findViewById(selectedId8);
        radiovisit_cxrButton = findViewById(selectedId9);
        radiovisit_ecgButton = findViewById(selectedId10);


        // Every checkbox id must be present in activity_ros, or findViewById returns null here and
        // the isChecked call in getvaluecheckbox fails on submit.
        taqire_rang = findViewById(R.id.taqire_rang);
        tude_pusti = findViewById(R.id.tude_pusti);
        kharesh = findViewById(R.id.kharesh);
        khoshki_pust = findViewById(R.id.khoshki_pust);
        kahir = findViewById(R.id.kahir);
        taqirat_mu = findViewById(R.id.taqirat_mu);

        sardardch = findViewById(R.id.sardardch);
        zarbe_sar = findViewById(R.id.zarbe_sar);


        use_lenz = findViewById(R.id.use_lenz);
        dard_cheshm = findViewById(R.id.dard_cheshm);
        sorkhi = findViewById(R.id.sorkhi);
        tarashoh_ashk = findViewById(R.id.tarashoh_ashk);
        magas_paran = findViewById(R.id.magas_paran);
        nakhonak = findViewById(R.id.nakhonak);
        ab_morvarid = findViewById(R.id.ab_morvarid);
        ab_siah = findViewById(R.id.ab_siah);


        khunrizi_lase = findViewById(R.id.khunrizi_lase);
        zakhme_zaban = findViewById(R.id.zakhme_zaban);
        khoshki_dahan = findViewById(R.id.khoshki_dahan);
        zakhme_mokarar = findViewById(R.id.zakhme_mokarar);
        khoshunate_seda = findViewById(R.id.khoshunate_seda);


        tude_gardan = findViewById(R.id.tude_gardan);
        goatr = findViewById(R.id.goatr);
        dard_gardan = findViewById(R.id.dard_gardan);
        sefti = findViewById(R.id.sefti);


        sorfe = findViewById(R.id.sorfe);
        khelt = findViewById(R.id.khelt);
        khes_khes = findViewById(R.id.khes_khes);
        sut_keshidan = findViewById(R.id.sut_keshidan);
        sorfe_khuni = findViewById(R.id.sorfe_khuni);
        tangi_nafas = findViewById(R.id.tangi_nafas);
        sele_qabli = findViewById(R.id.sele_qabli);
        bimari_tanafosi = findViewById(R.id.bimari_tanafosi);


        moshkele_qalbi = findViewById(R.id.moshkele_qalbi);
        afzayesh_feshar = findViewById(R.id.afzayesh_feshar);
        tab_romatism = findViewById(R.id.tab_romatism);
        dard_sine = findViewById(R.id.dard_sine);
        tapesh_qalb = findViewById(R.id.tapesh_qalb);
        tangi_nafas_qalbe = findViewById(R.id.tangi_nafas_qalbe);
        tangi_nafas_khab = findViewById(R.id.tangi_nafas_khab);
        varam = findViewById(R.id.varam);


        bal = findViewById(R.id.bal);
        suzesh  = findViewById(R.id.suzesh);
        tahavo  = findViewById(R.id.tahavo);
        estefraq  = findViewById(R.id.estefraq);
        poeshtehaei  = findViewById(R.id.poeshtehaei);
        kam_eshteha  = findViewById(R.id.kam_eshteha);
        bargasht_qaza  = findViewById(R.id.bargasht_qaza);
        estefraqe_khuni  = findViewById(R.id.estefraqe_khuni);
        adam_hazm  = findViewById(R.id.adam_hazm);
        taqirat_ejabat  = findViewById(R.id.taqirat_ejabat);
        khunrizi_madfo  = findViewById(R.id.khunrizi_madfo);
        drad_mobham  = findViewById(R.id.drad_mobham);
        adam_tahamol = findViewById(R.id.adam_tahamol);
        yaraqan    = findViewById(R.id.yaraqan);
        safravi    = findViewById(R.id.safravi);
        hepatit = findViewById(R.id.hepatit);
        eshal    = findViewById(R.id.eshal);


        tekrar_edrar = findViewById(R.id.tekrar_edrar);
        suzesh_edrar = findViewById(R.id.suzesh_edrar);
        hajm_edrar = findViewById(R.id.hajm_edrar);
        dard_edrar = findViewById(R.id.dard_edrar);
        khune_edrar = findViewById(R.id.khune_edrar);
        kahesh_qotr = findViewById(R.id.kahesh_qotr);
        adam_tavanaei = findViewById(R.id.adam_tavanaei);
        sang_edrar = findViewById(R.id.sang_edrar);
        ofunat_edrar  = findViewById(R.id.ofunat_edrar);


        dard_mafsal = findViewById(R.id.dard_mafsal);
        khoshki_mafasal = findViewById(R.id.khoshki_mafasal);
        kamar_dard = findViewById(R.id.kamar_dard);
        sutun_faqarat = findViewById(R.id.sutun_faqarat);



        kahesh_hoshyari = findViewById(R.id.kahesh_hoshyari);
        tashanoj_markazi = findViewById(R.id.tashanoj_markazi);
        falaj_movaqat = findViewById(R.id.falaj_movaqat);
        bihesi = findViewById(R.id.bihesi);
        suzan_suzan = findViewById(R.id.suzan_suzan);
        larzesh = findViewById(R.id.larzesh);
        adam_tavanaei_istadan = findViewById(R.id.adam_tavanaei_istadan);
        oftadan = findViewById(R.id.oftadan);




        anva_kam_khuni = findViewById(R.id.anva_kam_khuni);
        sabeqe_khunrizi = findViewById(R.id.sabeqe_khunrizi);
        sabeqe_enteqal = findViewById(R.id.sabeqe_enteqal);

        tiroeid = findViewById(R.id.tiroeid);
        gama_sarma = findViewById(R.id.gama_sarma);
        tariq = findViewById(R.id.tariq);
        diabet = findViewById(R.id.diabet);
        teshnegi = findViewById(R.id.teshnegi);
        poredrari = findViewById(R.id.poredrari);


        tude_pestan = findViewById(R.id.tude_pestan);
        dard_pestan = findViewById(R.id.dard_pestan);
        tarashoh_pestan = findViewById(R.id.tarashoh_pestan);


        // These four text fields are read twice: in checkfill for the length test and in
        // sendtonext for storage.
        any_medicine = findViewById(R.id.any_medicine);
        weight = findViewById(R.id.weight);
        height = findViewById(R.id.height);
        another_disease = findViewById(R.id.another_disease);



        // The button is captured by the floating button's anonymous listener below, which Java
        // requires to be final or effectively final.
        final Button nextbtn = findViewById(R.id.nextbtn);
        nextbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkfill();
            }
        });





        // The floating button has no logic of its own: performClick fires nextbtn's listener, so
        // both buttons run the same validation and save path.
        View fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               nextbtn.performClick();
            }
        });


    }

    /**
     * Validates only the two required text fields, and tests both before deciding, so each short
     * field gets its own error marker in one pass; the radio groups are checked later, in
     * sendtonext.
     */
    private void checkfill(){
        boolean cancel = false;
        //      ,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,, WEIGHT
        if ( ((weight.getText().toString().length()) < 2)){
            // The test is on length, not on a number: "7" fails and gets this error on the field,
            // while "70" or even "ab" passes. The error stays shown on the field until the user
            // edits it.
            weight.setError("وزن  وارد نشده است");
            cancel=true;
        }

        if ( ((height.getText().toString().length()) < 2)){
            height.setError("قد  وارد نشده است");
            cancel=true;
        }


        // The save path starts only when both fields passed; otherwise the toast appears and
        // nothing is written to preferences.
        if(!cancel){
            sendtonext();
        }else {
            Toast toast = Toast.makeText(this, "فیلدی را پر نکرده اید.", Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    public void onCheckboxClicked(View view) {

    }


    // Stores each section's checked items as a "['a','b']" list, or an empty string if none is checked
    void getvaluecheckbox(){
        // Every section key below is rewritten on each submit, so unchecking all boxes in a
        // section replaces an earlier stored list with an empty string.
        SharedPreferences.Editor editor = G.preferences.edit();

        //      ,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,, skin
        String  skin ="";
        // The first checkbox decides the opening: checked gives "['label'," and unchecked gives a
        // bare "[". Later boxes each append "'label',". Trace with only the third and fifth boxes
        // checked, labels A and B: "[" then "['A'," then "['A','B',".
        if (taqire_rang.isChecked()){skin = "['" + taqire_rang.getText().toString() + "',";}else{skin="[";}
        if (tude_pusti.isChecked()){skin = skin + "'" + tude_pusti.getText().toString() + "',";}
        if (kharesh.isChecked()){skin = skin + "'" + kharesh.getText().toString() + "',";}
        if (khoshki_pust.isChecked()){skin = skin + "'" + khoshki_pust.getText().toString() + "',";}
        if (kahir.isChecked()){skin = skin + "'" + kahir.getText().toString() + "',";}
        if (taqirat_mu.isChecked()){skin = skin + "'" + taqirat_mu.getText().toString() + "',";}
        // Every append ends with a comma, so a non-empty list always ends in ",]" once the bracket
        // is closed, for example "['A','B',]".
        skin = skin + "]";
        // The replace chain turns "['A','B',]" into "['A','B']", and turns the no-selection case
        // "[" plus "]" = "[]" into "". "[]" only appears when nothing was appended, so a non-empty
        // list is never erased by the last step.
        skin = skin.replace("[,","[").replace(",]","]").replace("[]","");
        editor.putString("skin",skin);
        // apply writes to the in-memory preferences at once and to disk in the background;
        // applying after each section means the sections stored so far stay stored even if a later
        // section throws.
        editor.apply();
        //      ,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,, head
        String  head ="";
        // Same format with two boxes; one checked box gives a single-item list, for example
        // "['A',]" becomes "['A']".
        if (sardardch.isChecked()){head = "['" + sardardch.getText().toString() + "',";}else{head="[";}
        if (zarbe_sar.isChecked()){head = head + "'" + zarbe_sar.getText().toString() + "',";}
        head = head + "]";
        head = head.replace("[,","[").replace(",]","]").replace("[]","");
        editor.putString("head",head);
        editor.apply();
        //      ,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,, eyes
        String  eyes ="";
        if (use_lenz.isChecked()){eyes ="['" + use_lenz.getText().toString() + "',";}else{eyes="[";}
        if (dard_cheshm.isChecked()){eyes = eyes + "'" + dard_cheshm.getText().toString() + "',";}
        if (sorkhi.isChecked()){eyes = eyes + "'" + sorkhi.getText().toString() + "',";}
        if (tarashoh_ashk.isChecked()){eyes = eyes + "'" + tarashoh_ashk.getText().toString() + "',";}
        if (magas_paran.isChecked()){eyes = eyes + "'" + magas_paran.getText().toString() + "',";}
        if (nakhonak.isChecked()){eyes = eyes + "'" + nakhonak.getText().toString() + "',";}
        if (ab_morvarid.isChecked()){eyes = eyes + "'" + ab_morvarid.getText().toString() + "',";}
        if (ab_siah.isChecked()){eyes = eyes + "'" + ab_siah.getText().toString() + "',";}
        eyes = eyes + "]";
        eyes = eyes.replace("[,","[").replace(",]","]").replace("[]","");
        editor.putString("eyes",eyes);
        editor.apply();
        //      ,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,, mouth_throat
        String  mouth_throat ="";
        if (khunrizi_lase.isChecked()){mouth_throat = "['" + khunrizi_lase.getText().toString() + "',";}else{mouth_throat="[";}
        if (zakhme_zaban.isChecked()){mouth_throat = mouth_throat + "'" + zakhme_zaban.getText().toString() + "',";}
        if (khoshki_dahan.isChecked()){mouth_throat = mouth_throat + "'" + khoshki_dahan.getText().toString() + "',";}
        if (zakhme_mokarar.isChecked()){mouth_throat = mouth_throat + "'" + zakhme_mokarar.getText().toString() + "',";}
        if (khoshunate_seda.isChecked()){mouth_throat = mouth_throat + "'" + khoshunate_seda.getText().toString() + "',";}
        mouth_throat = mouth_throat + "]";
        mouth_throat = mouth_throat.replace("[,","[").replace(",]","]").replace("[]","");
        editor.putString("mouth_throat",mouth_throat);
        editor.apply();
        //      ,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,, neck
        String  neck ="";
        if (tude_gardan.isChecked()){neck = "['" + tude_gardan.getText().toString() + "',";}else{neck="[";}
        if (goatr.isChecked()){neck = neck + "'" + goatr.getText().toString() + "',";}
        if (dard_gardan.isChecked()){neck = neck + "'" + dard_gardan.getText().toString() + "',";}
        if (sefti.isChecked()){neck = neck + "'" + sefti.getText().toString() + "',";}
        neck = neck + "]";
        neck = neck.replace("[,","[").replace(",]","]").replace("[]","");
        editor.putString("neck",neck);
        editor.apply();
        //      ,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,, breathing_organ
        String  breathing_organ ="";
        if (sorfe.isChecked()){breathing_organ = "['" + sorfe.getText().toString() + "',";}else{breathing_organ="[";}
        if (khelt.isChecked()){breathing_organ = breathing_organ + "'" + khelt.getText().toString() + "',";}
        if (khes_khes.isChecked()){breathing_organ = breathing_organ + "'" + khes_khes.getText().toString() + "',";}
        if (sut_keshidan.isChecked()){breathing_organ = breathing_organ + "'" + sut_keshidan.getText().toString() + "',";}
        if (sorfe_khuni.isChecked()){breathing_organ = breathing_organ + "'" + sorfe_khuni.getText().toString() + "',";}
        if (tangi_nafas.isChecked()){breathing_organ = breathing_organ + "'" + tangi_nafas.getText().toString() + "',";}
        if (sele_qabli.isChecked()){breathing_organ = breathing_organ + "'" + sele_qabli.getText().toString() + "',";}
        if (bimari_tanafosi.isChecked()){breathing_organ = breathing_organ + "'" + bimari_tanafosi.getText().toString() + "',";}
        breathing_organ = breathing_organ + "]";
        breathing_organ = breathing_organ.replace("[,","[").replace(",]","]").replace("[]","");
        editor.putString("breathing_organ",breathing_organ);
        editor.apply();
        //      ,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,, cardiovascular_system
        String  cardiovascular_system ="";
        if (moshkele_qalbi.isChecked()){cardiovascular_system = "['" + moshkele_qalbi.getText().toString() + "',";}else{cardiovascular_system="[";}
        if (afzayesh_feshar.isChecked()){cardiovascular_system = cardiovascular_system + "'" + afzayesh_feshar.getText().toString() + "',";}
        if (tab_romatism.isChecked()){cardiovascular_system = cardiovascular_system + "'" + tab_romatism.getText().toString() + "',";}
        if (dard_sine.isChecked()){cardiovascular_system = cardiovascular_system + "'" + dard_sine.getText().toString() + "',";}
        if (tapesh_qalb.isChecked()){cardiovascular_system = cardiovascular_system + "'" +tapesh_qalb.getText().toString() + "',";}
        if (tangi_nafas_qalbe.isChecked()){cardiovascular_system = cardiovascular_system + "'" + tangi_nafas_qalbe.getText().toString() + "',";}
        if (tangi_nafas_khab.isChecked()){cardiovascular_system = cardiovascular_system + "'" +tangi_nafas_khab.getText().toString() + "',";}
        if (varam.isChecked()){cardiovascular_system = cardiovascular_system + "'" + varam.getText().toString() + "',";}
        cardiovascular_system = cardiovascular_system + "]";
        cardiovascular_system = cardiovascular_system.replace("[,","[").replace(",]","]").replace("[]","");
        editor.putString("cardiovascular_system",cardiovascular_system);
        editor.apply();
        //      ,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,, digestive_system
        String  digestive_system ="";
        // This is the longest section, with seventeen boxes; items appear in the order they are
        // tested here, not in the order the user checked them.
        if (bal.isChecked()){digestive_system = "['" + bal.getText().toString() + "',";}else{digestive_system="[";}
        if (suzesh.isChecked()){digestive_system = digestive_system + "'" + suzesh.getText().toString() + "',";}
        if (tahavo.isChecked()){digestive_system = digestive_system + "'" + tahavo.getText().toString() + "',";}
        if (estefraq.isChecked()){digestive_system = digestive_system + "'" + estefraq.getText().toString() + "',";}
        if (poeshtehaei.isChecked()){digestive_system = digestive_system + "'" +poeshtehaei.getText().toString() + "',";}
        if (kam_eshteha.isChecked()){digestive_system = digestive_system + "'" + kam_eshteha.getText().toString() + "',";}
        if (bargasht_qaza.isChecked()){digestive_system = digestive_system + "'" +bargasht_qaza.getText().toString() + "',";}
        if (estefraqe_khuni.isChecked()){digestive_system = digestive_system + "'" +estefraqe_khuni.getText().toString() + "',";}
        if (adam_hazm.isChecked()){digestive_system = digestive_system + "'" +adam_hazm.getText().toString() + "',";}
        if (taqirat_ejabat.isChecked()){digestive_system = digestive_system + "'" +taqirat_ejabat.getText().toString() + "',";}
        if (khunrizi_madfo.isChecked()){digestive_system = digestive_system + "'" +khunrizi_madfo.getText().toString() + "',";}
        if (drad_mobham.isChecked()){digestive_system = digestive_system + "'" +drad_mobham.getText().toString() + "',";}
        if (adam_tahamol.isChecked()){digestive_system = digestive_system + "'" +adam_tahamol.getText().toString() + "',";}
        if (yaraqan.isChecked()){digestive_system = digestive_system + "'" +yaraqan.getText().toString() + "',";}
        if (safravi.isChecked()){digestive_system = digestive_system + "'" +safravi.getText().toString() + "',";}
        if (hepatit.isChecked()){digestive_system = digestive_system + "'" + hepatit.getText().toString() + "',";}
        if (eshal.isChecked()){digestive_system = digestive_system + "'" +eshal.getText().toString() + "',";}
        digestive_system = digestive_system + "]";
        digestive_system = digestive_system.replace("[,","[").replace(",]","]").replace("[]","");
        editor.putString("digestive_system",digestive_system);
        editor.apply();
        //      ,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,, urinary_tract
        String  urinary_tract ="";
        if (tekrar_edrar.isChecked()){urinary_tract = "['" + tekrar_edrar.getText().toString() + "',";}else{urinary_tract="[";}
        if (suzesh_edrar.isChecked()){urinary_tract = urinary_tract + "'" + suzesh_edrar.getText().toString() + "',";}
        if (hajm_edrar.isChecked()){urinary_tract = urinary_tract + "'" + hajm_edrar.getText().toString() + "',";}
        if (dard_edrar.isChecked()){urinary_tract = urinary_tract + "'" + dard_edrar.getText().toString() + "',";}
        if (khune_edrar.isChecked()){urinary_tract = urinary_tract + "'" + khune_edrar.getText().toString() + "',";}
        if (kahesh_qotr.isChecked()){urinary_tract = urinary_tract + "'" + kahesh_qotr.getText().toString() + "',";}
        if (adam_tavanaei.isChecked()){urinary_tract = urinary_tract + "'" + adam_tavanaei.getText().toString() + "',";}
        if (sang_edrar.isChecked()){urinary_tract = urinary_tract + "'" + sang_edrar.getText().toString() + "',";}
        if (ofunat_edrar.isChecked()){urinary_tract = urinary_tract + "'" + ofunat_edrar.getText().toString() + "',";}
        urinary_tract = urinary_tract + "]";
        urinary_tract = urinary_tract.replace("[,","[").replace(",]","]").replace("[]","");
        editor.putString("urinary_tract",urinary_tract);
        editor.apply();
        //      ,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,, musculoskeletal_system
        String  musculoskeletal_system ="";
        if (dard_mafsal.isChecked()){musculoskeletal_system = "['" + dard_mafsal.getText().toString() + "',";}else{musculoskeletal_system="[";}
        if (khoshki_mafasal.isChecked()){musculoskeletal_system = musculoskeletal_system + "'" + khoshki_mafasal.getText().toString() + "',";}
        if (kamar_dard.isChecked()){musculoskeletal_system = musculoskeletal_system + "'" + kamar_dard.getText().toString() + "',";}
        if (sutun_faqarat.isChecked()){musculoskeletal_system = musculoskeletal_system + "'" + sutun_faqarat.getText().toString() + "',";}
        musculoskeletal_system = musculoskeletal_system + "]";
        musculoskeletal_system = musculoskeletal_system.replace("[,","[").replace(",]","]").replace("[]","");
        editor.putString("musculoskeletal_system",musculoskeletal_system);
        editor.apply();
        //      ,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,, central_nervous_system
        String  central_nervous_system ="";
        if (kahesh_hoshyari.isChecked()){central_nervous_system = "['" + kahesh_hoshyari.getText().toString() + "',";}else{central_nervous_system="[";}
        if (tashanoj_markazi.isChecked()){central_nervous_system = central_nervous_system + "'" + tashanoj_markazi.getText().toString() + "',";}
        if (falaj_movaqat.isChecked()){central_nervous_system = central_nervous_system + "'" + falaj_movaqat.getText().toString() + "',";}
        if (bihesi.isChecked()){central_nervous_system = central_nervous_system + "'" + bihesi.getText().toString() + "',";}
        if (suzan_suzan.isChecked()){central_nervous_system = central_nervous_system + "'" + suzan_suzan.getText().toString() + "',";}
        if (larzesh.isChecked()){central_nervous_system = central_nervous_system + "'" + larzesh.getText().toString() + "',";}
        if (adam_tavanaei_istadan.isChecked()){central_nervous_system = central_nervous_system + "'" + adam_tavanaei_istadan.getText().toString() + "',";}
        if (oftadan.isChecked()){central_nervous_system = central_nervous_system + "'" + oftadan.getText().toString() + "',";}
        central_nervous_system = central_nervous_system + "]";
        central_nervous_system = central_nervous_system.replace("[,","[").replace(",]","]").replace("[]","");
        editor.putString("central_nervous_system",central_nervous_system);
        editor.apply();
        //      ,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,, hematopoietic
        String  hematopoietic ="";
        // Here sabeqe_enteqal is tested before sabeqe_khunrizi, the reverse of their binding order
        // in onCreate, so the stored list follows this order.
        if (anva_kam_khuni.isChecked()){hematopoietic = "['" + anva_kam_khuni.getText().toString() + "',";}else{hematopoietic="[";}
        if (sabeqe_enteqal.isChecked()){hematopoietic = hematopoietic + "'" + sabeqe_enteqal.getText().toString() + "',";}
        if (sabeqe_khunrizi.isChecked()){hematopoietic = hematopoietic + "'" + sabeqe_khunrizi.getText().toString() + "',";}
        hematopoietic = hematopoietic + "]";
        hematopoietic = hematopoietic.replace("[,","[").replace(",]","]").replace("[]","");
        editor.putString("hematopoietic",hematopoietic);
        editor.apply();
        //      ,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,, endocrine
        String  endocrine ="";
        if (tiroeid .isChecked()){endocrine = "['" + tiroeid .getText().toString() + "',";}else{endocrine="[";}
        if (gama_sarma .isChecked()){endocrine = endocrine + "'" + gama_sarma .getText().toString() + "',";}
        if (tariq .isChecked()){endocrine = endocrine + "'" + tariq .getText().toString() + "',";}
        if (diabet .isChecked()){endocrine = endocrine + "'" + diabet .getText().toString() + "',";}
        if (teshnegi .isChecked()){endocrine = endocrine + "'" + teshnegi .getText().toString() + "',";}
        if (poredrari.isChecked()){endocrine = endocrine + "'" + poredrari.getText().toString() + "',";}
        endocrine = endocrine + "]";
        endocrine = endocrine.replace("[,","[").replace(",]","]").replace("[]","");
        editor.putString("endocrine",endocrine);
        editor.apply();
        //      ,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,, breast
        String  breast ="";
        if (tude_pestan.isChecked()){breast = "['" + tude_pestan.getText().toString() + "',";}else{breast="[";}
        if (dard_pestan.isChecked()){breast = breast + "'" + dard_pestan.getText().toString() + "',";}
        if (tarashoh_pestan.isChecked()){breast = breast + "'" + tarashoh_pestan.getText().toString() + "',";}
        breast = breast + "]";
        breast = breast.replace("[,","[").replace(",]","]").replace("[]","");
        editor.putString("breast",breast);
        // Nothing is returned; the results exist only as the fourteen section strings in
        // G.preferences, each either "" or a list like "['A','B']".
        editor.apply();

    }

    // "1" for a yes answer, "0" for no, "-1" for any other choice, "" when nothing is selected
    private String getValueFromRadioGroup(RadioGroup row)
    {
        // -1 is the id RadioGroup reports when no button is checked, which is the case the
        // empty-string result stands for.
        int stdID = row.getCheckedRadioButtonId();

        if (stdID != -1) {
            // Reaching the checked button through findViewById, indexOfChild and getChildAt
            // requires that button to be a direct child of the group; for a nested button
            // indexOfChild gives -1 and getChildAt returns null.
            RadioButton btn = (RadioButton)row.getChildAt(row.indexOfChild(row.findViewById(row.getCheckedRadioButtonId())));
            // The cast expects the label text to be a plain String; a styled label would be a
            // different CharSequence type.
            String selection = (String) btn.getText();

            // contains is used, not equals, so extra words around the answer still match. The
            // first two words are tested before the third, so a label holding both kinds maps to
            // "1", and a label matching none of them gives "-1".
            if(selection.contains("بله")||selection.contains("بلی")){
                return "1";
            }
            else if(selection.contains("خیر")){
                return "0";
            }
            else
                return "-1";
        }
        // An empty result means unanswered, and sendtonext treats it as a reason to stop before
        // anything on its own editor is applied.
        return "";
    }

    /**
     * Order matters here: the checkbox lists are stored first, then the text fields and radio
     * answers go on a second editor that is applied only after every group passes.
     */
    private void sendtonext(){
        // getvaluecheckbox applies its own edits, so the section lists are saved even when the
        // radio check below fails and this method returns early.
        getvaluecheckbox();

        SharedPreferences.Editor editor = G.preferences.edit();
        editor.putString("another_disease","" + another_disease.getText().toString());
        editor.putString("any_medicine","" + any_medicine.getText().toString());
        // Weight and height are stored as the raw text that passed checkfill's two-character test,
        // without being parsed.
        editor.putString("weight","" + weight.getText().toString());
        editor.putString("height","" + height.getText().toString());


        // Each group is read twice, once here and once when stored; both reads give the same
        // answer because nothing changes the selection between them. The && chain stops at the
        // first unanswered group, and no marker shows which group it was.
        if(!getValueFromRadioGroup(radioweight_changeGroup).equals("") && !getValueFromRadioGroup(radioweight_lossGroup).equals("")
        && !getValueFromRadioGroup(radioweight_gainGroup).equals("")  && !getValueFromRadioGroup(radiogeneral_weaknessGroup).equals("")  && !getValueFromRadioGroup(radiofeverGroup).equals("")
        && !getValueFromRadioGroup(radiofeeling_constant_fatigueGroup).equals("")  && !getValueFromRadioGroup(radiovisit_ophthalmologistGroup).equals("") && !getValueFromRadioGroup(radiovisit_cxrGroup).equals("") && !getValueFromRadioGroup(radiovisit_ecgGroup).equals("") && ! getValueFromRadioGroup(radiovisit_dentistGroup).equals("")) {
            // Each group stores "1", "0" or "-1".
            editor.putString("rgweight_change",getValueFromRadioGroup(radioweight_changeGroup));
            editor.putString("rgweight_loss",getValueFromRadioGroup(radioweight_lossGroup));
            editor.putString("rgweight_gain",getValueFromRadioGroup(radioweight_gainGroup));
            editor.putString("rggeneral_weakness",getValueFromRadioGroup(radiogeneral_weaknessGroup));
            editor.putString("rgfever",getValueFromRadioGroup(radiofeverGroup));
            editor.putString("rgfeeling_constant_fatigue",getValueFromRadioGroup(radiofeeling_constant_fatigueGroup));
            editor.putString("rgvisit_ophthalmologist",getValueFromRadioGroup(radiovisit_ophthalmologistGroup));
            editor.putString("rgvisit_cxr",getValueFromRadioGroup(radiovisit_cxrGroup));
            editor.putString("rgvisit_ecg",getValueFromRadioGroup(radiovisit_ecgGroup));
            editor.putString("rgvisit_dentist",getValueFromRadioGroup(radiovisit_dentistGroup));
        }
        else {
            // A group left unanswered stops here: the screen stays open and its fields and groups
            // are not stored.
            Toast toast = Toast.makeText(this, "یکی از موارد انتخاب نشده است.", Toast.LENGTH_SHORT);
            toast.show();
            return;
        }

        // One apply publishes the four text fields and ten radio answers together in memory, so
        // any read of these preferences after this point, including from the next screen, sees
        // them.
        editor.apply();


        // The next screen starts once the values are written. This activity is not
        // finished, so Back returns here with its fields still filled.
        Intent intent = new Intent(this,AppAgreementActivity.class);
        startActivity(intent);
        // Called right after startActivity, so the fade animations replace the default transition
        // for this switch.
        overridePendingTransition(R.anim.fadein,R.anim.fadeout);




    }

}
