/*
 * Exercises each life-wizard step on its own. Each step is opened directly, with the preferences
 * it reads set by hand instead of by walking the earlier steps. Invalid input must produce field
 * errors or toasts and start no activity. The backend fake is seeded or rewired per test, by
 * inserting persons, storing a policy or replacing getAccesses, to reach the search,
 * already-insured and error paths. The last tests check that the terms step derives the capital
 * from the premium and payment method, checks age and increases, and saves its values to
 * preferences.
 */
package com.obladex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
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
import com.obladex.Activity.AppOpenHomeActivity;
import com.obladex.Activity.ListCustomersActivity;
import com.obladex.App.G;

import org.junit.Test;
import cn.pedant.SweetAlert.SweetAlertDialog;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The checks each life-wizard step makes before it goes on, and the premium/capital calculation. */
public class LifeStepChecksTest extends LifeTestBase {

    /**
     * Builds and fully starts the activity, then lets 600 ms of main-looper time pass so posted
     * prefills and spinner callbacks have run before the test reads the screen.
     */
    private static <T extends Activity> T open(Class<T> cls) {
        T a = Robolectric.buildActivity(cls).setup().get();
        settle();
        return a;
    }

    /**
     * peek leaves the intent queued, so a later next() on the same activity still sees it; null
     * means no activity start is waiting.
     */
    private static boolean startedNothing(Activity a) {
        return shadowOf(a).peekNextStartedActivity() == null;
    }

    /** A policyholder (the insured's father) with every field the step needs but the certificate number. */
    private static void fillHolderBornIn1365(AppOpenHomeActivity home) {
        click(home, R.id.npedar);
        type(home, R.id.nam, "رضا");
        type(home, R.id.famili, "کریمی");
        type(home, R.id.pedar, "حسن");
        type(home, R.id.codmelli, "1234567891");
        type(home, R.id.job, "معلم");
        type(home, R.id.neshani, "تهران خیابان آزادی پلاک 3");
        type(home, R.id.number, "09121234567");
        // 1365 is before the 1368 threshold, so the certificate number becomes required and is the
        // one field left empty.
        pickDate(home.findViewById(R.id.tarikhtavalod), 1365, 1, 1);
    }

    @Test
    public void policyholderChecksAndSearchPrefill() throws Exception {
        loginAs("99000001");
        int now = G.getInYear();
        AppOpenHomeActivity home = open(AppOpenHomeActivity.class);
        // On an empty form the relation fails through a toast, while name, national code and
        // mobile fail as field errors.
        click(home, R.id.nextbtn);
        assertEquals("نسبت را به درستی انتخاب کنید.", lastToast());
        assertEquals("نام وارد نشده است", error(home, R.id.nam));
        assertEquals("کد ملی را به  درستی وارد کنید.", error(home, R.id.codmelli));
        assertEquals("شماره همراه به درستی وارد نشده است.", error(home, R.id.number));

        // Picking the other relation makes its free-text relation field required; this code fails
        // the national-code check and this job text gets its own error.
        click(home, R.id.nsayer);
        type(home, R.id.codmelli, "1234567890");
        type(home, R.id.job, "کار آزاد");
        click(home, R.id.nextbtn);
        assertEquals("فیلدی را پر نکرده اید.", lastToast());
        assertEquals("شغل آزاد معنی ندارد.", error(home, R.id.job));
        assertEquals("نسبت را به درستی وارد کنید", error(home, R.id.nesbatsayer));
        assertEquals("کد ملی را به  درستی وارد کنید.", error(home, R.id.codmelli));

        // A birth date that makes the holder 17 is refused as soon as it is picked: a toast, the
        // field back to its placeholder, and nothing started.
        pickDate(home.findViewById(R.id.tarikhtavalod), now - 17, 1, 1);
        assertEquals("بیمه گذار نمیتواند زیر 18 سال سن داشته باشد", lastToast());
        assertEquals("تاریخ تولد", text(home, R.id.tarikhtavalod));
        assertTrue(startedNothing(home));

        // born before 1368: the certificate number is required
        fillHolderBornIn1365(home);
        // The check may wait on the backend, so the test awaits the toast; an empty persons table
        // shows nothing was stored.
        click(home, R.id.nextbtn);
        await(() -> "فیلدی را پر نکرده اید.".equals(lastToast()));
        assertEquals("شماره شناسنامه را به درستی وارد کنید.", error(home, R.id.shshs));
        assertTrue(backend.db.table("persons").isEmpty());

        // search: too short, unknown, then a person add_marhalei stored
        EditText search = home.findViewById(R.id.edt_search);
        // Three digits are rejected locally with a toast before any request.
        search.setText("123");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("کد ملی یا شماره تلفن را به درستی وارد کنید", lastToast());
        // An unknown code gets the not-found toast. After the person is inserted, the same search
        // text fills the form.
        search.setText("3456789122");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        await(() -> "کاربری با این مشخصات یافت نشد !".equals(lastToast()));
        // The stored birth date is already in year/month/day order and is shown unchanged; the
        // stored exemption text selects its matching radio button.
        backend.db.insert("persons", new java.util.LinkedHashMap<>(java.util.Map.of("first_name", "نرگس",
                "last_name", "امینی", "national_code", "3456789122", "birth_date", (now - 50) + "/4/2",
                "education_level", "دیپلم", "mobile", "09120000000", "military_service_situation", "معافیت غیر پزشکی")));
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        await(() -> text(home, R.id.nam).equals("نرگس"));
        assertEquals("امینی|" + (now - 50) + "/4/2|09120000000|دیپلم", text(home, R.id.famili) + "|"
                + text(home, R.id.tarikhtavalod) + "|" + text(home, R.id.number) + "|"
                + ((Spinner) home.findViewById(R.id.tahsilat)).getSelectedItem());
        assertTrue(((RadioButton) home.findViewById(R.id.moafiat_qeyre_pezehki)).isChecked());
    }

    @Test
    public void leavingThePolicyholderStepWhileItSendsOpensNothing() throws Exception {
        loginAs("99000001");
        // The controller is kept so the screen can be paused, stopped and destroyed while a
        // request is pending.
        ActivityController<AppOpenHomeActivity> c = Robolectric.buildActivity(AppOpenHomeActivity.class).setup();
        AppOpenHomeActivity home = c.get();
        settle();
        fillHolderBornIn1365(home);
        type(home, R.id.shshs, "4321");
        // A direct performClick, without click's settle, so the sending dialog can be caught while
        // the request is still running.
        home.findViewById(R.id.nextbtn).performClick();
        // checkBimeh answered; add_marhalei is on its way when the user leaves
        await(() -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog
                && "در حال ارسال اطلاعات ".equals(((SweetAlertDialog) ShadowDialog.getLatestDialog()).getTitleText()));
        Dialog sending = ShadowDialog.getLatestDialog();
        // The request still completes, as the persons row shows, but its reply must not start the
        // next step on the destroyed screen.
        c.pause().stop().destroy();
        assertFalse(sending.isShowing()); // it goes with the screen's window
        await(() -> !backend.db.table("persons").isEmpty());
        settle();
        assertTrue(startedNothing(home));
    }

    @Test
    public void insuredStepIsSkippedForSelfAndAsksWhenAlreadyInsured() throws Exception {
        loginAs("99000001");
        // With the relation set to the self value, the insured step forwards to the beneficiaries
        // step at once and finishes itself.
        G.preferences.edit().putString("radionesbatGroup", "خودش").apply();
        AddBimeShodeActivity skipped = Robolectric.buildActivity(AddBimeShodeActivity.class).setup().get();
        next(skipped, AddEstefadeKonandeganActivity.class);
        assertTrue(skipped.isFinishing());

        // Any other relation shows the form; an empty submit errors on job and address.
        G.preferences.edit().putString("radionesbatGroup", "پدر").apply();
        AddBimeShodeActivity insured = open(AddBimeShodeActivity.class);
        click(insured, R.id.nextbtn);
        await(() -> "فیلدی را پر نکرده ایید.".equals(lastToast()));
        assertEquals("شغل وارد نشده است.", error(insured, R.id.shoghl));
        assertEquals("نشانی وارد نشده است.", error(insured, R.id.neshani));

        // a found person with a non-medical exemption and a diploma
        backend.db.insert("persons", new java.util.LinkedHashMap<>(java.util.Map.of("first_name", "سارا",
                "national_code", "3456789122", "military_service_situation", "معافیت غیر پزشکی", "education_level", "دیپلم")));
        // A person found by national code fills the name, the exemption radio and the education
        // spinner.
        EditText search = insured.findViewById(R.id.edt_search);
        search.setText("3456789122");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        await(() -> text(insured, R.id.nam).equals("سارا"));
        assertTrue(((RadioButton) insured.findViewById(R.id.moafiat_qeyre_pezehki)).isChecked());
        assertEquals("دیپلم", ((Spinner) insured.findViewById(R.id.tahsilat)).getSelectedItem());

        // Storing the seeded policy makes this national code, its second person, already insured,
        // so next asks in a dialog; cancelling returns to the customer list and closes this step.
        assertEquals("customer added", LifeEditTest.addPolicy(G.getInYear()));
        type(insured, R.id.codmelli, "2345678917");
        click(insured, R.id.nextbtn);
        await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancle) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancle).performClick();
        next(insured, ListCustomersActivity.class);
        assertTrue(insured.isFinishing());
    }

    @Test
    public void beneficiaryHistoryCoverAndHealthStepsStopOnTheirChecks() throws Exception {
        int now = G.getInYear();
        // The beneficiary dialog stays open when its add button fails: a five-digit code and an
        // empty relation give field errors plus a toast.
        AddEstefadeKonandeganActivity bf = open(AddEstefadeKonandeganActivity.class);
        click(bf, R.id.addbtn);
        Dialog d = ShadowDialog.getLatestDialog();
        type(d, R.id.codemelli_estefade, "12345");
        d.findViewById(R.id.addbtn).performClick();
        assertEquals("فیلدی پر نشده است.", lastToast());
        assertEquals("کد ملی را به  درستی وارد کنید.", ((EditText) d.findViewById(R.id.codemelli_estefade)).getError().toString());
        assertEquals("نسبت وارد نشده است.", ((EditText) d.findViewById(R.id.nesbat_estefade)).getError().toString());
        assertTrue(d.isShowing());

        // The history step reads the insured's birth year from this preference, which must be
        // unchanged after a failed press.
        G.preferences.edit().putString("bimeshode_yearp", "" + (now - 30)).apply();
        AddSavabeqActivity hist = open(AddSavabeqActivity.class);
        click(hist, R.id.bale);
        // A date two years back is accepted, with no error on the date field, while the empty name
        // and unit block the step.
        pickDate(hist.findViewById(R.id.tarikh_bime), now - 2, 5, 5);
        click(hist, R.id.nextbtn);
        assertEquals("نام بیمه وارد نشده است", error(hist, R.id.name_bime));
        assertEquals("نام واحد بیمه وارد نشده است", error(hist, R.id.name_vahed));
        assertNull(error(hist, R.id.tarikh_bime));
        assertTrue(startedNothing(hist));
        assertEquals("" + (now - 30), pref("bimeshode_yearp"));
        // Answering no skips the detail fields, and the answer is stored under radiosabeqeGroup.
        click(hist, R.id.kheyr);
        next(hist, AddDetailZendegiActivity.class);
        assertEquals("خیر", pref("radiosabeqeGroup"));

        // A life type and a holder born 65 years ago, so the cover step checks its choices and the
        // waiver against age.
        G.preferences.edit().putBoolean("typebimezendegi", true).putString("yearp", "" + (now - 65)).apply();
        AddPusheshTakmiliActivity covers = open(AddPusheshTakmiliActivity.class);
        click(covers, R.id.nextbtn);
        assertEquals("یکی از موارد انتخاب نشده است.", lastToast());
        // With accidental death not requested, the medical-expense cover must also be not
        // requested, so the 5 percent choice fires the pair rule first. Once that is fixed, the
        // age rule rejects the premium waiver because 65 is above 59.
        for (int id : new int[]{R.id.takmili_fot_adamdarkhast, R.id.moafiat_hagh_bime_bale, R.id.amraz_khas_kheyr,
                R.id.azkaroftadegi_adamdarkhast, R.id.hazinepezeshki_darsad5, R.id.bastari_kheyr}) {
            click(covers, id);
        }
        click(covers, R.id.nextbtn);
        assertEquals("سرمایه بیمه تکمیلی فوت بر اثر حادثه عدم درخواست است پس یاید سرمایه تکمیلی هزینه پزشکی ناشی از حادثه عدم درخواست باشد.", lastToast());
        click(covers, R.id.hazinepezeshki_adamdarkhast);
        click(covers, R.id.nextbtn);
        assertEquals("سن بیمه گذار بالای 59 سال است شامل معافیت از پرداخت حق بیمه به علت از کارافتادگی نمیشود.", lastToast());
        assertTrue(startedNothing(covers));
        click(covers, R.id.moafiat_hagh_bime_kheyr);
        click(covers, R.id.nextbtn);
        AddSignature3Activity sign = next(covers, AddSignature3Activity.class);
        // With untouched pads, next shows the toast asking for all three signatures.
        click(sign, R.id.btn_next);
        assertEquals("لطفا هر سه امضا را وارد کنید.", lastToast());
        assertTrue(startedNothing(sign));

        AddSoalatOmumiActivity health = open(AddSoalatOmumiActivity.class);
        // Both parents missing give two toasts in a row: showedToast checks the first and
        // lastToast the second.
        click(health, R.id.nextbtn);
        assertTrue(ShadowToast.showedToast("وضعیت پدر وارد نشده است."));
        assertEquals("وضعیت مادر وارد نشده است.", lastToast());
        // A deceased father with a death age but no cause, and a living mother with no current
        // age: each gap is a field error.
        click(health, R.id.kheyrr);
        type(health, R.id.father_death_age, "70");
        click(health, R.id.bale);
        click(health, R.id.nextbtn);
        assertEquals("علت فوت پدر وارد نشده است", error(health, R.id.cause_father_death));
        assertEquals("سن فعلی مادر وارد نشده است", error(health, R.id.mother_current_age));
        assertTrue(startedNothing(health));

        AddROSActivity ros = open(AddROSActivity.class);
        // A weight of 7 is reported like an empty field, with the same error the blank height
        // gets.
        type(ros, R.id.weight, "7");
        click(ros, R.id.nextbtn);
        assertEquals("فیلدی را پر نکرده اید.", lastToast());
        assertEquals("وزن  وارد نشده است", error(ros, R.id.weight));
        assertEquals("قد  وارد نشده است", error(ros, R.id.height));
        assertTrue(startedNothing(ros));

        // documents of an advisor's policy: an access list that is no list closes the wait and says so
        loginAs("99000001");
        // getAccesses now answers with HTML instead of a list, so the documents step must report
        // the failure, close its progress dialog and stay put.
        backend.on("getAccesses", r -> "<html>error</html>");
        AddPictureActivity pics = open(AddPictureActivity.class);
        confirm(ShadowDialog.getLatestDialog());
        await(() -> "مشکل در ارسال اطلاعات".equals(lastToast()));
        settle();
        // Scans every dialog shown so far: none may be a SweetAlert progress dialog still showing.
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(x -> x instanceof SweetAlertDialog
                && ((SweetAlertDialog) x).getAlertType() == SweetAlertDialog.PROGRESS_TYPE && x.isShowing()));
        assertTrue(startedNothing(pics));
    }

    @Test
    public void editedTermsWithoutAnAnnualIncreaseOpenFilled() throws Exception {
        loginAs("99000001");
        assertEquals("customer added", LifeEditTest.addPolicy(G.getInYear()));
        // Nulling the annual premium increase in the stored row checks that the terms step still
        // prefills deposit and capital when that value is missing.
        java.util.Map<String, String> c = backend.db.table("customers").get(0);
        c.put("afzayesh_saliane_hagh", null);
        // Edit mode with this id makes the terms step load the stored customer row instead of
        // opening blank.
        G.preferences.edit().putBoolean("typebimezendegi", true).putBoolean("zendegiedit", true)
                .putString("zendegieditid", c.get("id")).apply();
        AddDetailZendegiActivity terms = open(AddDetailZendegiActivity.class);
        // The premium appears first; settle then gives the other fields time to fill before they
        // are compared.
        await(() -> text(terms, R.id.haqebime_adad).equals("1,000,000"));
        settle();
        assertEquals("50,000,000|300,000,000", text(terms, R.id.seporde) + "|" + text(terms, R.id.sarmaye_adad));
    }

    @Test
    public void termsComputeTheCapitalFromThePremiumAndCheckAgeAndIncreases() throws Exception {
        // A 45-year-old insured, the life type, and neither of the other two types.
        int now = G.getInYear();
        G.preferences.edit().putBoolean("typebimezendegi", true).putBoolean("typebimema", false)
                .putBoolean("typebime_mehrmah", false).putString("bimeshode_yearp", "" + (now - 45)).apply();
        AddDetailZendegiActivity terms = open(AddDetailZendegiActivity.class);
        type(terms, R.id.haqebime_adad, "1000000");
        // The capital follows from a premium of 1,000,000 per payment period: 300,000,000 divided
        // by the months in the period, giving 300, 150, 100, 50 and 25 million for 1, 2, 3, 6 and
        // 12 months.
        int[] methods = {R.id.mahane, R.id.mahane2, R.id.mahane3, R.id.mahane6, R.id.salane};
        String[] capital = {"300,000,000", "150,000,000", "100,000,000", "50,000,000", "25,000,000"};
        for (int i = 0; i < methods.length; i++) {
            click(terms, methods[i]);
            assertEquals(capital[i], text(terms, R.id.sarmaye_adad));
        }
        // the premium field recomputes when it loses focus
        EditText premium = terms.findViewById(R.id.haqebime_adad);
        // With yearly still selected, typing alone does not recompute; moving focus to the deposit
        // field does, giving 2,400,000 × 300 / 12 = 60,000,000.
        premium.requestFocus();
        type(terms, R.id.haqebime_adad, "2400000");
        terms.findViewById(R.id.seporde).requestFocus();
        assertEquals("60,000,000", text(terms, R.id.sarmaye_adad));

        // age 45 + 30 years > 70; capital increase above premium increase; no deposit
        ((Spinner) terms.findViewById(R.id.modeatbime_asli)).setSelection(25);
        ((Spinner) terms.findViewById(R.id.afzayesh_saliane_omr)).setSelection(6);
        // Spinner selections are positions, not values: position 20 is later saved as 25, so
        // position 25 is the 30-year term of the comment above. The capital increase at position 6
        // exceeding the premium increase shows its toast as soon as it is selected.
        settle();
        assertEquals("افزایش سالیانه حق بیمه باید بزرگتر از افزایش سالیانه حق بیمه باشد.", lastToast());
        // One press stacks the over-70 toast and the empty-deposit toast, and starts nothing.
        click(terms, R.id.nextbtn);
        assertTrue(ShadowToast.showedToast("مدت بیمه بیش از 70 سالگی بیمه شده است! "));
        assertEquals("فیلدی را پر نکرده اید.", lastToast());
        assertEquals("مبلغ سپرده وارد نشده است", error(terms, R.id.seporde));
        assertTrue(startedNothing(terms));

        ((Spinner) terms.findViewById(R.id.modeatbime_asli)).setSelection(20);
        ((Spinner) terms.findViewById(R.id.afzayesh_saliane_haqebime)).setSelection(6);
        // A shorter term, an equal premium increase (both saved as 6) and a deposit let the step
        // pass to the covers step.
        type(terms, R.id.seporde, "30000000");
        settle();
        click(terms, R.id.nextbtn);
        next(terms, AddPusheshTakmiliActivity.class);
        // Preferences hold raw numbers, not grouped text, and the payment method is saved as text.
        assertEquals("30000000|25|60000000|2400000|سالانه|6|6", pref("sepordep") + "|" + pref("modeatbime_aslip") + "|"
                + pref("sarmaye_adadp") + "|" + pref("haqebime_adadp") + "|" + pref("radioravesh_pardakhtGroup") + "|"
                + pref("afzayesh_saliane_haqebimep") + "|" + pref("afzayesh_saliane_omrp"));

        // a loan type asks for the loan amount and skips covers, signatures and health
        G.preferences.edit().putBoolean("typebimezendegi", false).putBoolean("typebimema", true).apply();
        AddDetailZendegiActivity loan = open(AddDetailZendegiActivity.class);
        type(loan, R.id.haqebime_adad, "500000");
        // The first press stops on the empty loan amount. After that the step saves the deposit as
        // 0, stores the loan amount and goes straight to the documents step.
        click(loan, R.id.nextbtn);
        assertEquals("مبلغ وام وارد نشده است", error(loan, R.id.vam_adad));
        type(loan, R.id.vam_adad, "20000000");
        click(loan, R.id.nextbtn);
        next(loan, AddPictureActivity.class);
        assertEquals("0|20000000", pref("sepordep") + "|" + pref("vam_adadsp"));
    }
}
