/*
 * Drives the life-policy wizard in edit mode against the backend fake from the test base.
 * addPolicy stores a policy directly through the add_customer call. The test then opens the
 * customer list, taps that row's edit control and walks every step, asserting that the stored
 * values reappear: dates reordered, amounts grouped with commas, radio and spinner choices
 * restored. Two values are changed on the way, the holder's job and the deposit. After the final
 * submit, the backend tables must show the same customer, the same two persons and the single
 * beneficiary updated in place. LifeStepChecksTest reuses addPolicy to seed a stored policy.
 */
package com.obladex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.RadioButton;
import android.widget.Spinner;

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
import com.obladex.App.Webservice;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** J14: editing a life policy from its row; every step opens prefilled and the submit updates that policy. */
public class LifeEditTest extends LifeTestBase {

    /** A policy as the wizard's add_customer stores it (holder, insured, one beneficiary, history, terms, covers). */
    static String addPolicy(int now) {
        // Flat key/value pairs that the loop below reads two at a time, so the array must keep an
        // even length. Years are relative to the now argument: the holder is 40, the insured 30,
        // and the earlier policy dates from three years back, whatever year the test runs in.
        String[] kv = {"usernamekey", "99000001", "GGcode", "4455", "typebimezendegi", "1", "zendegiedit", "0",
                "first_name", "رضا", "last_name", "کریمی", "father_name", "حسن", "national_code", "1234567891", "certificate_id", "4321",
                "date_birth", "15/3/" + (now - 40), "level_education", "کارشناسی", "sex", "مرد", "marital_status", "متاهل",
                "military_service_status", "انجام شده    ", "job_title", "معلم", "address", "تهران خیابان آزادی",
                "phone", "09121234567", "relation_insured", "پدر",
                "first_name2", "سارا", "last_name2", "کریمی", "father_name2", "رضا", "national_code2", "2345678917",
                "date_birth2", "9/7/" + (now - 30), "sex2", "زن", "job_title2", "دانشجو", "address2", "تهران",
                "phone2", "09351234567", "name_estefade0", "علی", "famili_estefade0", "کریمی", "darsad_estefade0", "100 درصد ",
                "radiosabeqeGroup", "1", "name_bimep", "عمر و سرمایه", "shomare_bimep", "7788", "sarmaye_bimep", "100000000",
                "tarikh_bimep", "20/2/" + (now - 3), "modat_bimep", "10", "name_sherkatp", "بیمه ایران", "name_vahedp", "شعبه مرکزی",
                "mablagh_seporde_avakie", "50000000", "vam_mount", "", "nahve_pardakht_sarmaye", "", "modat_bime", "20",
                "sarmaye_darkhast_shode", "300000000", "ravesh_pardakht", "ماهانه", "hagh_bime_darshoro", "1000000",
                "afzayesh_saliane_hagh", "10", "afzayesh_saliane_sarmaye", "5", "sarmaye_bime_takmili_fot", "دو برابر",
                "bime_moafiat_hagh_bime", "1", "poshesh_amraz_khas", "0", "sarmaye_bime_takmili_azkaroftadegi", "یک برابر",
                "sarmaye_bime_takmili_hazinepezeshki", "10 درصد", "gheramat_bastari", "0"};
        List<NameValuePair> p = new ArrayList<>();
        // Pairs index i with i + 1, so an odd-length array would throw
        // ArrayIndexOutOfBoundsException on its last key.
        for (int i = 0; i < kv.length; i += 2) p.add(new BasicNameValuePair(kv[i], kv[i + 1]));
        // Posts straight to the backend endpoint without any screen; callers compare the returned
        // body with the expected confirmation text.
        return Webservice.readUrl(G.server + "add_customer", p);
    }

    @Test
    public void editingAPolicyPrefillsEveryStepAndUpdatesIt() throws Exception {
        // The app login comes first and the server session second, both before any screen opens,
        // since the list loads its rows from the backend.
        loginAs("99000001");
        session("99000001", "0012345679");
        // Every relative date below is derived from this year, so the expected strings built from
        // now - 40 and now - 30 match the seeded values.
        int now = G.getInYear();
        assertEquals("customer added", addPolicy(now));
        // The seeded policy is the only customers row; its id is the number expected in both
        // toasts and the key for the final lookups.
        String id = backend.db.table("customers").get(0).get("id");

        ListCustomersActivity list = Robolectric.buildActivity(ListCustomersActivity.class).setup().get();
        // Edit on the first and only row shows a toast naming the policy id and starts the
        // policyholder step.
        firstRow(list).findViewById(R.id.edit).performClick();
        assertEquals("ویراش بیمه زندگی شماره " + id, lastToast());
        AppOpenHomeActivity home = next(list, AppOpenHomeActivity.class);
        // The prefill arrives after the screen opens, so the test waits for the first name before
        // reading the other fields.
        await(() -> text(home, R.id.nam).equals("رضا"));
        // The stored 15/3/(now-40) is shown in year/month/day order, as the expected string spells
        // out.
        assertEquals("کریمی|حسن|1234567891|" + (now - 40) + "/3/15|معلم|09121234567", text(home, R.id.famili) + "|"
                + text(home, R.id.pedar) + "|" + text(home, R.id.codmelli) + "|" + text(home, R.id.tarikhtavalod) + "|"
                + text(home, R.id.job) + "|" + text(home, R.id.number));
        assertTrue(((RadioButton) home.findViewById(R.id.npedar)).isChecked());
        assertTrue(((RadioButton) home.findViewById(R.id.bime1)).isChecked());
        assertTrue(((RadioButton) home.findViewById(R.id.radio_motahel)).isChecked());
        assertEquals("کارشناسی", ((Spinner) home.findViewById(R.id.tahsilat)).getSelectedItem());
        // The changed job is what the final check on the persons row verifies was written back to
        // the same person.
        type(home, R.id.job, "دبیر");
        click(home, R.id.nextbtn);

        // follow rather than next, because this step is started only after an asynchronous reply;
        // follow waits for the start before taking it.
        AddBimeShodeActivity insured = follow(home, AddBimeShodeActivity.class);
        await(() -> text(insured, R.id.nam).equals("سارا"));
        // The insured's stored 9/7/(now-30) is likewise shown reversed.
        assertEquals("2345678917|" + (now - 30) + "/7/9|دانشجو", text(insured, R.id.codmelli) + "|"
                + text(insured, R.id.tarikhtavalod) + "|" + text(insured, R.id.shoghl));
        click(insured, R.id.nextbtn);
        // the insured already has a policy (this one): confirm and go on
        await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btn_save) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_save).performClick();

        AddEstefadeKonandeganActivity bf = follow(insured, AddEstefadeKonandeganActivity.class);
        // The beneficiary is already loaded from the stored policy, so the step passes without
        // adding one; the final count proves it was kept rather than doubled.
        click(bf, R.id.button);

        AddSavabeqActivity hist = next(bf, AddSavabeqActivity.class);
        await(() -> text(hist, R.id.name_bime).equals("عمر و سرمایه"));
        assertTrue(((RadioButton) hist.findViewById(R.id.bale)).isChecked());
        // The stored 100000000 is shown grouped as 100,000,000, while this step keeps the history
        // date in its stored day/month/year order.
        assertEquals("7788|100,000,000|20/2/" + (now - 3) + "|بیمه ایران", text(hist, R.id.shomare_bime) + "|"
                + text(hist, R.id.sarmaye_bime) + "|" + text(hist, R.id.tarikh_bime) + "|" + text(hist, R.id.name_sherkat));
        click(hist, R.id.nextbtn);

        AddDetailZendegiActivity terms = next(hist, AddDetailZendegiActivity.class);
        // The capital is restored last, so the test waits for it. Stored 300000000 shows as
        // 300,000,000 and 50000000 as 50,000,000.
        await(() -> text(terms, R.id.sarmaye_adad).equals("300,000,000"));
        // The spinners show the stored numbers with a unit: term 20 is shown with years, and
        // increases 10 and 5 are shown as percent items.
        assertEquals("50,000,000|1,000,000|20 سال|10 درصد|5 درصد", text(terms, R.id.seporde) + "|"
                + text(terms, R.id.haqebime_adad) + "|" + selected(terms, R.id.modeatbime_asli) + "|"
                + selected(terms, R.id.afzayesh_saliane_haqebime) + "|" + selected(terms, R.id.afzayesh_saliane_omr));
        assertTrue(((RadioButton) terms.findViewById(R.id.mahane)).isChecked());
        // Only the deposit is edited; the untouched capital and covers must keep their stored
        // values after the submit.
        type(terms, R.id.seporde, "60000000");
        click(terms, R.id.nextbtn);

        AddPusheshTakmiliActivity covers = next(terms, AddPusheshTakmiliActivity.class);
        // Cover radios are restored asynchronously, so the test waits for the first one; each
        // stored cover value must map to exactly one checked button.
        await(() -> ((RadioButton) covers.findViewById(R.id.takmili_fot_barabar2)).isChecked());
        for (int rb : new int[]{R.id.moafiat_hagh_bime_bale, R.id.amraz_khas_kheyr, R.id.azkaroftadegi_barabar1,
                R.id.hazinepezeshki_darsad10, R.id.bastari_kheyr}) {
            assertTrue(((RadioButton) covers.findViewById(rb)).isChecked());
        }
        click(covers, R.id.nextbtn);

        AddSignature3Activity sign = next(covers, AddSignature3Activity.class);
        // Strokes on all three pads are what let this step go on; without them it stops with a
        // toast, as LifeStepChecksTest shows.
        signAll(sign);
        click(sign, R.id.btn_next);
        AddSoalatOmumiActivity health = next(sign, AddSoalatOmumiActivity.class);
        // Choosing a parent's status makes that parent's age required, so each status click is
        // followed by the matching age.
        click(health, R.id.balee);
        type(health, R.id.father_current_age, "66");
        click(health, R.id.bale);
        type(health, R.id.mother_current_age, "62");
        click(health, R.id.nextbtn);
        AddROSActivity ros = next(health, AddROSActivity.class);
        // answerNo plus weight and height fill every field this step checks.
        answerNo(ros);
        type(ros, R.id.weight, "58");
        type(ros, R.id.height, "165");
        click(ros, R.id.nextbtn);
        AppAgreementActivity agree = next(ros, AppAgreementActivity.class);
        click(agree, R.id.btn_accept);

        AddPictureActivity pics = next(agree, AddPictureActivity.class);
        // Accepting the opening dialog of the documents step leads to the dialog asking for the
        // code.
        confirm(ShadowDialog.getLatestDialog());
        await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.ggbtn) != null);
        Dialog code = ShadowDialog.getLatestDialog();
        // An empty code sets a field error and does not submit; the code typed next is the GGcode
        // the seeded policy carries.
        code.findViewById(R.id.ggbtn).performClick();
        assertEquals("کد مورد نظر را وارد کنید", ((android.widget.TextView) code.findViewById(R.id.autoComplete_ggcode)).getError().toString());
        type(code, R.id.autoComplete_ggcode, "4455");
        code.findViewById(R.id.ggbtn).performClick();
        // Submitting ends on the main screen, and the success toast names the same id, so the
        // policy was updated rather than added.
        follow(pics, AppMainActivity.class);
        assertEquals("بیمه شماره " + id + " با موفقیت ویرایش شد.", lastToast());

        // the same policy was updated: no second policy, no duplicate persons, beneficiary kept
        assertEquals(1, backend.db.table("customers").size());
        // The row found by the same id holds the edited deposit, while the untouched terms and
        // covers keep their seeded values.
        Map<String, String> c = backend.db.find("customers", "id", id);
        assertEquals("60000000", c.get("mablagh_seporde_avakie"));
        assertEquals("300000000|دو برابر|1|0", c.get("sarmaye_darkhast_shode") + "|" + c.get("sarmaye_bime_takmili_fot")
                + "|" + c.get("bime_moafiat_hagh_bime") + "|" + c.get("poshesh_amraz_khas"));
        // Exactly two persons means both rows were reused. insured_id points to the person edited
        // on the first step (its job changed there), and insured2_id points to the second person.
        assertEquals(2, backend.db.table("persons").size());
        assertEquals("دبیر", backend.db.find("persons", "id", c.get("insured_id")).get("job"));
        assertEquals("سارا", backend.db.find("persons", "id", c.get("insured2_id")).get("first_name"));
        assertEquals(1, backend.db.where("beneficiaries", "customer_id", id).size());
    }

    /**
     * Returns a spinner's selected item as text; it throws NullPointerException if nothing is
     * selected.
     */
    private static String selected(android.app.Activity a, int id) {
        return ((Spinner) a.findViewById(id)).getSelectedItem().toString();
    }
}
