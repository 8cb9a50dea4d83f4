/*
 * Walks one life-insurance application through every form screen as an agent would, from the life
 * list's add button to the final send, then checks what the test backend stored. Each screen is
 * filled and its next button clicked, and the next activity is built from the intent that screen
 * started. Birth and policy dates are picked relative to the current Persian year, so stored ages
 * and dates are checked as offsets from it. The final checks read the customers, persons,
 * beneficiaries and documents tables and the uploaded files. A rebuilt life list must then show
 * the new row.
 */
package com.obladex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.obladex.Activity.AddBimeShodeActivity;
import com.obladex.Activity.AddDetailZendegiActivity;
import com.obladex.Activity.AddEstefadeKonandeganActivity;
import com.obladex.Activity.AddPictureActivity;
import com.obladex.Activity.AddPusheshTakmiliActivity;
import com.obladex.Activity.AddROSActivity;
import com.obladex.Activity.AddSavabeqActivity;
import com.obladex.Activity.AddSignature3Activity;
import com.obladex.Activity.AddSoalatOmumiActivity;
import com.obladex.Activity.AppAgreementActivity;
import com.obladex.Activity.AppMainActivity;
import com.obladex.Activity.AppOpenHomeActivity;
import com.obladex.Activity.ListCustomersActivity;
import com.obladex.App.G;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** J13: a new life application, from the life list's add button through every step to add_customer. */
public class LifeApplyTest extends LifeTestBase {

    @Test
    public void aNewApplicationWalksEveryStepAndAppearsInTheLifeList() throws Exception {
        loginAs("99000001");
        session("99000001", "0012345679");
        // Every picked year is an offset from this value, so the checks hold in any year; an
        // insured person born now - 30 reads back as age 30.
        int now = G.getInYear();

        ListCustomersActivity list = Robolectric.buildActivity(ListCustomersActivity.class).setup().get();
        click(list, R.id.fab);
        AppOpenHomeActivity home = next(list, AppOpenHomeActivity.class);

        // policyholder: life type (checked), the insured's father
        click(home, R.id.npedar);
        type(home, R.id.nam, "رضا");
        type(home, R.id.famili, "کریمی");
        type(home, R.id.pedar, "حسن");
        type(home, R.id.codmelli, "1234567891");
        pickDate(home.findViewById(R.id.tarikhtavalod), now - 40, 3, 15);
        type(home, R.id.shshs, "4321");
        type(home, R.id.tavalod, "تهران");
        type(home, R.id.job, "معلم");
        click(home, R.id.radioMale);
        click(home, R.id.radio_motahel);
        click(home, R.id.anjam_shode);
        ((Spinner) home.findViewById(R.id.tahsilat)).setSelection(5);
        type(home, R.id.neshani, "تهران خیابان آزادی پلاک 3");
        type(home, R.id.number, "09121234567");
        type(home, R.id.sodur, "قم");
        type(home, R.id.telephone, "02144556677");
        type(home, R.id.codep, "1234567890");
        click(home, R.id.nextbtn);

        // insured person: checkBimeh answers 0, then add_marhalei
        AddBimeShodeActivity insured = follow(home, AddBimeShodeActivity.class);
        type(insured, R.id.nam, "سارا");
        type(insured, R.id.famili, "کریمی");
        type(insured, R.id.pedar, "رضا");
        type(insured, R.id.codmelli, "2345678917");
        pickDate(insured.findViewById(R.id.tarikhtavalod), now - 30, 7, 9);
        type(insured, R.id.shoghl, "دانشجو");
        click(insured, R.id.radioFemale);
        type(insured, R.id.neshani, "تهران خیابان آزادی پلاک 3");
        type(insured, R.id.number, "09351234567");
        type(insured, R.id.sodur, "کرج");
        type(insured, R.id.email, "sara@example.com");
        type(insured, R.id.telephone, "02633445566");
        type(insured, R.id.codep, "3134567890");
        // choose lets the province spinner's listener run for 300 ms of looper time before the
        // city is picked, so the city must be in the list that listener leaves.
        choose(insured.findViewById(R.id.ostan), "تهران");
        choose(insured.findViewById(R.id.shahr), "ورامین");
        click(insured, R.id.nextbtn);

        // two beneficiaries (the insured step goes on once its checkBimeh is answered)
        AddEstefadeKonandeganActivity bf = follow(insured, AddEstefadeKonandeganActivity.class);
        // The insured step keeps the birth year in preferences: now minus that year gives 30, the
        // offset picked above.
        assertEquals("30", "" + (now - Integer.parseInt(pref("bimeshode_yearp"))));
        // Percent spinner index 59 is stored as 60 percent and index 39 as 40, so the two shares
        // add up to 100.
        addBeneficiary(bf, "علی", "کریمی", "4567891236", "همسر", 59, now - 32);
        addBeneficiary(bf, "مینا", "کریمی", "5678912348", "فرزند", 39, now - 5);
        click(bf, R.id.button);

        // previous policy: yes, with its date (which must not touch the insured's birth date)
        AddSavabeqActivity hist = next(bf, AddSavabeqActivity.class);
        click(hist, R.id.bale);
        type(hist, R.id.name_bime, "عمر و سرمایه");
        type(hist, R.id.shomare_bime, "7788");
        type(hist, R.id.sarmaye_bime, "100000000");
        // Three years back, month 2, day 20; it is stored day first as 20/2/year, and the check
        // after this step shows the insured's birth year was left as it was.
        pickDate(hist.findViewById(R.id.tarikh_bime), now - 3, 2, 20);
        type(hist, R.id.modat_bime, "10");
        type(hist, R.id.name_sherkat, "بیمه ایران");
        type(hist, R.id.name_vahed, "شعبه مرکزی");
        click(hist, R.id.nextbtn);
        assertEquals("" + (now - 30), pref("bimeshode_yearp"));

        // terms: monthly premium 1,000,000 gives capital 300,000,000
        AddDetailZendegiActivity terms = next(hist, AddDetailZendegiActivity.class);
        type(terms, R.id.seporde, "50000000");
        ((Spinner) terms.findViewById(R.id.modeatbime_asli)).setSelection(15);
        type(terms, R.id.haqebime_adad, "1000000");
        click(terms, R.id.mahane);
        ((RadioGroup) terms.findViewById(R.id.nahve_pardakht)).getChildAt(1).performClick(); // مستمری
        type(terms, R.id.shoql, "کارمند");
        // The capital field is filled as the premium and payment method are set: monthly 1,000,000
        // gives 300,000,000, shown with separators.
        assertEquals("300,000,000", text(terms, R.id.sarmaye_adad));
        ((Spinner) terms.findViewById(R.id.afzayesh_saliane_haqebime)).setSelection(10);
        ((Spinner) terms.findViewById(R.id.afzayesh_saliane_omr)).setSelection(5);
        // Lets the spinner listeners run before the next button reads the form.
        settle();
        click(terms, R.id.nextbtn);

        AddPusheshTakmiliActivity covers = next(terms, AddPusheshTakmiliActivity.class);
        // Each clicked option maps to a stored value checked at the end: double, yes, yes, one
        // times, ten percent and no.
        for (int id : new int[]{R.id.takmili_fot_barabar2, R.id.moafiat_hagh_bime_bale, R.id.amraz_khas_bale,
                R.id.azkaroftadegi_barabar1, R.id.hazinepezeshki_darsad10, R.id.bastari_kheyr}) {
            click(covers, id);
        }
        click(covers, R.id.nextbtn);

        AddSignature3Activity sign = next(covers, AddSignature3Activity.class);
        signAll(sign);
        click(sign, R.id.btn_next);

        AddSoalatOmumiActivity health = next(sign, AddSoalatOmumiActivity.class);
        // Father alive at 65 and mother dead at 70 come back as father_is_alive 1, age 65 and
        // mother_is_alive 0, age 70.
        click(health, R.id.balee);
        type(health, R.id.father_current_age, "65");
        click(health, R.id.kheyr);
        type(health, R.id.mother_death_age, "70");
        type(health, R.id.cause_mother_death, "سکته قلبی");
        // Each checked box is stored as a quoted list, as the smoking, current-health and drug
        // columns show at the end.
        click(health, R.id.sigar);
        type(health, R.id.mizane_estefade_dokhaniat, "10 نخ");
        type(health, R.id.mizan_estefade_mokhader, "0");
        click(health, R.id.shimidarmani);
        click(health, R.id.kerak);
        click(health, R.id.nextbtn);

        AddROSActivity ros = next(health, AddROSActivity.class);
        // Every review-of-systems answer is set to no before one item is checked, and that item
        // alone appears in urinary_tract while weight_change stays 0.
        answerNo(ros);
        type(ros, R.id.weight, "58");
        type(ros, R.id.height, "165");
        click(ros, R.id.adam_tavanaei);
        click(ros, R.id.nextbtn);

        AppAgreementActivity agree = next(ros, AppAgreementActivity.class);
        click(agree, R.id.btn_accept);

        // documents: the send dialog is open at once; attach two pictures first
        AddPictureActivity pics = next(agree, AddPictureActivity.class);
        // The send dialog is already showing when the screen opens, so it is captured before the
        // pictures are attached.
        Dialog sendDialog = ShadowDialog.getLatestDialog();
        File form1 = attach(pics, R.id.img_form1);
        attach(pics, R.id.national_card);
        confirm(sendDialog);

        // type_user 1: choose the advisor and type the registration code
        await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.ggbtn) != null);
        Dialog code = ShadowDialog.getLatestDialog();
        // the access list's progress dialog closed with its reply
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d != code && d.isShowing()));
        ((Spinner) code.findViewById(R.id.spinner_moshaver)).setSelection(1);
        // A one-digit code is refused with a toast; the four-digit code is accepted, and the app
        // returns to the main screen with a success toast.
        type(code, R.id.autoComplete_ggcode, "7");
        code.findViewById(R.id.ggbtn).performClick();
        assertEquals("کد را به درستی وارد کنید", lastToast());
        type(code, R.id.autoComplete_ggcode, "4455");
        code.findViewById(R.id.ggbtn).performClick();
        follow(pics, AppMainActivity.class);
        assertEquals("اطلاعات شما با موفقیت ارسال شد", lastToast());

        // what the stand-in stored
        List<Map<String, String>> cs = backend.db.table("customers");
        // Exactly one customers row must exist, so the application was stored once.
        assertEquals(1, cs.size());
        Map<String, String> c = cs.get(0);
        assertEquals("پدر", c.get("relation_insured"));
        assertEquals("1", c.get("type_bime"));
        assertEquals("50000000", c.get("mablagh_seporde_avakie"));
        assertEquals("20", c.get("modat_bime"));
        assertEquals("1000000", c.get("hagh_bime_darshoro"));
        assertEquals("300000000", c.get("sarmaye_darkhast_shode"));
        assertEquals("ماهانه", c.get("ravesh_pardakht"));
        assertEquals("مستمری|کارمند", c.get("nahve_pardakht_sarmaye") + "|" + c.get("shoghl"));
        assertEquals("10|5", c.get("afzayesh_saliane_hagh") + "|" + c.get("afzayesh_saliane_sarmaye"));
        assertEquals("دو برابر|1|1|یک برابر|10 درصد|0", c.get("sarmaye_bime_takmili_fot") + "|"
                + c.get("bime_moafiat_hagh_bime") + "|" + c.get("poshesh_amraz_khas") + "|"
                + c.get("sarmaye_bime_takmili_azkaroftadegi") + "|" + c.get("sarmaye_bime_takmili_hazinepezeshki")
                + "|" + c.get("gheramat_bastari"));
        // The previous-policy date is stored as day/month/year: day 20, month 2, three years back.
        assertEquals("1|عمر و سرمایه|7788|20/2/" + (now - 3), c.get("radiosabeqeGroup") + "|" + c.get("name_bimep")
                + "|" + c.get("shomare_bimep") + "|" + c.get("tarikh_bimep"));
        assertEquals("10 نخ|0|['سیگار']", c.get("rate_smoking_use") + "|" + c.get("rate_drug_use") + "|" + c.get("smoking"));
        assertEquals("['شیمی درمانی']|['کراک']", c.get("vaziat_salamat_jari") + "|" + c.get("drugs"));
        assertEquals("['بی اختیاری ادرار']|0", c.get("urinary_tract") + "|" + c.get("weight_change"));
        assertEquals("1|65|0|70", c.get("father_is_alive") + "|" + c.get("father_current_age") + "|"
                + c.get("mother_is_alive") + "|" + c.get("mother_death_age"));
        assertEquals("58|165", c.get("weight") + "|" + c.get("height"));
        // The participant fields come from the advisor chosen in the code dialog, and
        // insurance_code from the typed code.
        assertEquals("26062|مریم احمدی|4455", c.get("participant_id") + "|" + c.get("participant_name") + "|" + c.get("insurance_code"));
        // The customer row points to two persons rows: insured_id holds the policyholder typed
        // first, insured2_id the insured person.
        Map<String, String> holder = backend.db.find("persons", "id", c.get("insured_id"));
        Map<String, String> person2 = backend.db.find("persons", "id", c.get("insured2_id"));
        assertEquals("رضا کریمی 1234567891 کارشناسی", holder.get("first_name") + " " + holder.get("last_name") + " "
                + holder.get("national_code") + " " + holder.get("education_level"));
        assertEquals("سارا 2345678917 9/7/" + (now - 30), person2.get("first_name") + " "
                + person2.get("national_code") + " " + person2.get("birth_date"));
        assertEquals("قم 02144556677 1234567890", holder.get("issue_place") + " " + holder.get("phone") + " "
                + holder.get("postal_code"));
        assertEquals("کرج sara@example.com 02633445566 3134567890", person2.get("issue_place") + " "
                + person2.get("email") + " " + person2.get("phone") + " " + person2.get("postal_code"));
        assertEquals("تهران ورامین", person2.get("province") + " " + person2.get("city"));
        List<Map<String, String>> bs = backend.db.where("beneficiaries", "customer_id", c.get("id"));
        assertEquals(2, bs.size());
        // Beneficiaries come back in the order added, each with its percent written as a number
        // and a unit.
        assertEquals("علی کریمی همسر 60 درصد  حیات", bs.get(0).get("name") + " " + bs.get(0).get("family") + " "
                + bs.get(0).get("relation") + " " + bs.get(0).get("percent") + " " + bs.get(0).get("alive"));
        assertEquals("مینا 40 درصد ", bs.get(1).get("name") + " " + bs.get(1).get("percent"));
        // the signatures and the pictures were uploaded and are served under their stored names
        for (String k : new String[]{"emza1_name", "emza2_name", "emza3_name", "img_form1", "img_card"}) {
            String path = k.startsWith("img_") ? backend.db.find("documents", "bime_id", c.get("id")).get(k) : c.get(k);
            assertTrue(k, path.startsWith("customers/upload/"));
            // An upload may finish after the send, so each file is awaited rather than checked
            // once.
            await(() -> new File(backend.files, path).isFile());
        }
        // The stored path of the first form picture keeps the attached file's name.
        assertEquals("customers/upload/" + form1.getName(), backend.db.find("documents", "bime_id", c.get("id")).get("img_form1"));

        // the life list shows it
        ListCustomersActivity again = Robolectric.buildActivity(ListCustomersActivity.class).setup().get();
        View row = firstRow(again);
        assertEquals("رضا کریمی", ((TextView) row.findViewById(R.id.txt_name)).getText().toString());
        assertEquals("1234567891", ((TextView) row.findViewById(R.id.txt_sh)).getText().toString());
        assertEquals("بیمه زندگی و سرمایه گذاری", ((TextView) row.findViewById(R.id.txttype)).getText().toString());
        // The row's edit control must not be hidden for this new application.
        assertNotEquals(View.GONE, row.findViewById(R.id.edit).getVisibility());
    }

    /**
     * Adds one beneficiary through the add dialog. percentIndex is the spinner position, stored as
     * one more percent (59 becomes 60), and the birth date is the first day of the first month of
     * birthYear.
     */
    private static void addBeneficiary(AddEstefadeKonandeganActivity a, String name, String family, String code,
                                       String relation, int percentIndex, int birthYear) {
        click(a, R.id.addbtn);
        Dialog d = ShadowDialog.getLatestDialog();
        type(d, R.id.name_estefade, name);
        type(d, R.id.famili_estefade, family);
        type(d, R.id.pedar__estefade, "حسن");
        type(d, R.id.shsh_estefade, "123");
        type(d, R.id.codemelli_estefade, code);
        type(d, R.id.nesbat_estefade, relation);
        ((Spinner) d.findViewById(R.id.darsad_estefade)).setSelection(percentIndex);
        pickDate(d.findViewById(R.id.tarikhtavalod_estefade), birthYear, 1, 1);
        d.findViewById(R.id.addbtn).performClick();
        settle();
        // A closed dialog shows the entry was accepted; if the dialog were still open, the entry
        // would not have been added.
        assertTrue(!d.isShowing());
    }
}
