/*
 * Tests the life-policy and Mehregan inquiry screens: searching by national code, policy number or
 * phone, and what each result row offers. seed creates a holder, an insured person, policy 1001 at
 * stage 2 and one payment through the PolicyTestBase helpers. search types a query, fires the
 * keyboard's search action and waits with answered() for the reply before it returns the result
 * list. started reads the next started Intent and removes it, so each check sees only the screen
 * started by the click just before it. The holder field is shared between seed and the tests that
 * compare ids or add a second policy.
 */
package com.obladex.lifelist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.obladex.Activity.AddBazaryabMadarekActivity;
import com.obladex.Activity.AddPaymentActivity;
import com.obladex.Activity.ListEstelamMehreganActivity;
import com.obladex.Activity.ListEstelameBimehActivity;
import com.obladex.Activity.ListPaymentsActivity;
import com.obladex.Activity.ShowDetailEstelemBimehActivity;
import com.obladex.App.G;
import com.obladex.R;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** J30-J32: life and Mehregan inquiries and what a result offers. */
public class InquiryTest extends PolicyTestBase {

    /**
     * Filled by seed; tests use its id to check stored preferences and to give policy 1002 the
     * same holder.
     */
    private Map<String, String> holder;

    /** Policy 1001 (stage 2) of سارا محمدی insuring رضا کاظمی, with one payment. */
    private void seed() {
        holder = person("0071234567", "سارا", "محمدی", "09121112233", "1360/1/1");
        Map<String, String> insured = person("0087654321", "رضا", "کاظمی", "09350000000", "1385/5/5");
        policy("1001", "2", "منتظر تأیید اطلاعات", holder, insured);
        // The payment is keyed by the policy number with a "Z_" prefix, the same key the row
        // actions and the backend tables use.
        payment("Z_1001", "1500000");
    }

    private static RecyclerView search(Activity a, String text) throws InterruptedException {
        EditText box = a.findViewById(R.id.edt_search);
        // The query goes through the keyboard's search action, which accepts four or more
        // characters, as resultActionsFollowStateAndAccess shows.
        box.setText(text);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Returns only after the backend has answered, so callers can read rows at once.
        answered();
        return a.findViewById(R.id.recycle_estelam);
    }

    private static String started(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        // Null when nothing was started, which lets tests assert that a click opened no screen.
        return i == null ? null : i.getComponent().getClassName();
    }

    @Test
    public void j30_searchByNationalCodeAndPolicyNumberAndShowDetails() throws Exception {
        loginAs("99000001");
        seed();
        ListEstelameBimehActivity list = fromMain(R.id.estelam_bimeh, ListEstelameBimehActivity.class);
        // Searching by the holder's national code finds the policy.
        View row = row(search(list, "0071234567"), 0);
        assertEquals("سارا محمدی", text(row, R.id.txt_nameFamily));
        assertEquals("رضا کاظمی", text(row, R.id.txt_nameFamily_insure));
        assertEquals("0087654321", text(row, R.id.txt_codemeli_insure));
        assertEquals("بیمه زندگی و سرمایه گذاری", text(row, R.id.txt_type_bimeh));
        assertEquals("منتظر تأیید اطلاعات", text(row, R.id.txt_state));
        // At stage 2 the row offers its payment list.
        assertEquals(View.VISIBLE, row.findViewById(R.id.showpayment).getVisibility());

        // A search by policy number returns exactly that one policy.
        RecyclerView rv = search(list, "1001");
        assertEquals(1, rv.getAdapter().getItemCount());
        row(rv, 0).findViewById(R.id.showall).performClick();
        ShowDetailEstelemBimehActivity info = next(list, ShowDetailEstelemBimehActivity.class);
        assertEquals("بیمه زندگی و سرمایه گذاری", text(info, R.id.bime1));
        // The detail screen shows both birth dates: the holder's in date_birthday and the insured
        // person's in date_birthday_bime.
        assertEquals("1360/1/1", text(info, R.id.date_birthday));
        assertEquals("1385/5/5", text(info, R.id.date_birthday_bime));
        assertEquals("کاظمی", text(info, R.id.famili_bime));
    }

    private static String text(Activity a, int id) {
        // Searches the whole window, so ids inside any part of the layout are found.
        return text(a.getWindow().getDecorView(), id);
    }

    @Test
    public void j30_paymentsAndDeathCapitalChange() throws Exception {
        loginAs("99000001");
        seed();
        ListEstelameBimehActivity list = Robolectric.buildActivity(ListEstelameBimehActivity.class).setup().get();
        // Searching by the insured person's code finds the same policy row.
        View row = row(search(list, "0087654321"), 0);
        row.findViewById(R.id.showpayment).performClick();
        ShowDetailEstelemBimehActivity pays = next(list, ShowDetailEstelemBimehActivity.class);
        // The payments screen loads on its own request, so the test waits again before reading its
        // list.
        answered();
        View pay = row(pays.findViewById(R.id.recycler_show_payment), 0);
        assertEquals("1500000", text(pay, R.id.amount));
        assertEquals("778899", text(pay, R.id.tracking_code));

        row.findViewById(R.id.sarmaye_fot).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        EditText capital = d.findViewById(R.id.price_sarmaye_fot);
        // The dialog is prefilled with the capital currently stored on the policy.
        assertEquals("300000000", capital.getText().toString());
        capital.setText("");
        d.findViewById(R.id.save).performClick();
        // An empty value shows an error on the field and sends nothing.
        assertEquals("مقادیر خالی است", capital.getError().toString());
        capital.setText("450000000");
        d.findViewById(R.id.save).performClick();
        answered();
        assertEquals("ارسال با موفقیت", lastToast());
        // The new value is saved in customers.sarmaye_darkhast_shode of policy 1001.
        assertEquals("450000000", backend.db.find("customers", "id", "1001").get("sarmaye_darkhast_shode"));
    }

    @Test
    public void j30_marketerDocumentsAndExtraPayment() throws Exception {
        loginAs("99000001");
        seed();
        ListEstelameBimehActivity list = Robolectric.buildActivity(ListEstelameBimehActivity.class).setup().get();
        View row = row(search(list, "0071234567"), 0);
        row.findViewById(R.id.bazaryab).performClick();
        // The marketer-documents button stores the holder's id under insured_id before it starts
        // its screen.
        assertEquals(holder.get("id"), G.preferences.getString("insured_id", ""));
        assertEquals(AddBazaryabMadarekActivity.class.getName(), started(list));
        row.findViewById(R.id.pardakht).performClick();
        assertEquals(ListPaymentsActivity.class.getName(), started(list));
        // The payment button stores the policy id and sets the flags for a life policy with extra
        // payment, which ListPaymentsActivity reads.
        assertEquals("1001", G.preferences.getString("insurance_id_payment_add", ""));
        assertTrue(G.preferences.getBoolean("azzendegi", false));
        assertTrue(G.preferences.getBoolean("payment_extra", false));
    }

    /**
     * Inserts a Mehregan record with the given status, type "1", empty end date and empty policy
     * number, plus a 20,000,000 payment keyed "M_" + id.
     */
    private Map<String, String> mehregan(String id, String code, String status) {
        Map<String, String> m = new LinkedHashMap<>();
        m.put("id", id);
        m.put("usernamekey", "99000002");
        m.put("name", "مینا");
        m.put("family", "رستمی");
        m.put("nationalcode", code);
        m.put("phone", "09125556677");
        m.put("status", status);
        m.put("type", "1");
        m.put("end_date", "");
        m.put("bimenumber", "");
        payment("M_" + id, "20000000");
        return backend.db.insert("mehregan", m);
    }

    @Test
    public void j31_mehreganSearchWithPayments() throws Exception {
        loginAs("99000001");
        mehregan("7001", "0091112223", "1");
        ListEstelamMehreganActivity list = fromMain(R.id.estelam_mehregan, ListEstelamMehreganActivity.class);
        RecyclerView rv = search(list, "0091112223");
        View row = row(rv, 0);
        assertEquals("مینا رستمی", text(row, R.id.txt_nameFamily));
        // Type "1" is shown as the family plan, and status "1" as awaiting accounting.
        assertEquals("خانواده", text(row, R.id.txt_type_mehregan));
        assertEquals("منتظر تایید حسابداری", text(row, R.id.txt_state));
        assertEquals(View.VISIBLE, row.findViewById(R.id.showpayment).getVisibility());
        row.findViewById(R.id.showpayment).performClick();
        Intent pays = shadowOf(list).getNextStartedActivity();
        assertEquals(ShowDetailEstelemBimehActivity.class.getName(), pays.getComponent().getClassName());
        // The payments screen receives the national code as the "codmelli" extra instead of a
        // policy id.
        assertEquals("0091112223", pays.getStringExtra("codmelli"));

        // Searching by the record id "7001" also finds the record.
        row(search(list, "7001"), 0).findViewById(R.id.pardakht).performClick();
        assertTrue(G.preferences.getBoolean("azmehregan", false));
        assertTrue(G.preferences.getBoolean("payment_extra", false));
        // the policy's premium, paid sum and debt, and no payment above that debt
        ListPaymentsActivity payments = next(list, ListPaymentsActivity.class);
        // The debt is the premium minus what was paid: 30,000,000 − 20,000,000 = 10,000,000. The
        // deposit and paid sums are shown with digit grouping, while the debt is not.
        waitUntil(() -> text(payments, R.id.sumBedehi).equals("10000000"));
        assertEquals("30,000,000 20,000,000", text(payments, R.id.seporde) + " " + text(payments, R.id.sumPayment));
        payments.findViewById(R.id.fab).performClick();
        AddPaymentActivity add = next(payments, AddPaymentActivity.class);
        // 12,000,000 is above the 10,000,000 debt, so the payment is refused after the
        // confirmation dialog.
        type(add, R.id.amount, "12000000");
        pickDate(add.findViewById(R.id.payment_date), 1403, 7, 1);
        ((Spinner) add.findViewById(R.id.payment_method)).setSelection(3);
        add.findViewById(R.id.nextbtn).performClick();
        confirm();
        assertEquals("مبلغ پرداختی از بدهی بیشتر است.", lastToast());
        // Only the payment seeded by mehregan() remains in the table.
        assertEquals(1, backend.db.table("payments").size());
    }

    @Test
    public void j32_estelamCardOpensTheLifeInquiry() throws Exception {
        loginAs("99000001");
        seed();
        ListEstelameBimehActivity list = fromMain(R.id.estelam, ListEstelameBimehActivity.class);
        // A search by the holder's phone number finds the same policy.
        assertEquals("1001", text(row(search(list, "09121112233"), 0), R.id.txt_code_bime));
    }

    private static final String WARNING = "این پرداختی از مرحله ی حسابداری رد شده است و اجازه ی ثبت پرداختی مازاد ندارید. در صورت درخواست ثبت مازاد با حسابداری تماس بگیرید.";

    /**
     * True only while the latest dialog exists and is still showing.
     */
    private static boolean dialogOpen() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing();
    }

    @Test
    public void resultActionsFollowStateAndAccess() throws Exception {
        loginAs("99000001");
        seed();
        // A second policy for the same holder at stage 7, with no insured person.
        policy("1002", "7", "منتظر پرداخت", holder, null);
        ListEstelameBimehActivity list = Robolectric.buildActivity(ListEstelameBimehActivity.class).setup().get();
        EditText box = list.findViewById(R.id.edt_search);
        // the icon needs 3 characters, the keyboard 4; an unknown code is reported
        box.setText("12");
        // A search from the icon needs three characters, so two are refused.
        tapIcon(box);
        assertEquals("کد ملی یا شمره تلفن را به درستی وارد کنید", lastToast());
        box.setText("123");
        // A search from the keyboard needs four characters, so three are refused with a different
        // message.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("کد ملی را به درستی وارد کنید", lastToast());
        search(list, "0000000000");
        assertEquals("کاربری با این مشخصات یافت نشد !", lastToast());

        RecyclerView rv = search(list, "0071234567");
        // Both of the holder's policies are returned, and the stage-7 policy is in row 1.
        assertEquals(2, rv.getAdapter().getItemCount());
        View late = row(rv, 1);
        // past stage 5 the payment button warns that no extra payment may be added; showing the row warns of nothing
        assertFalse(dialogOpen());
        assertEquals(View.GONE, late.findViewById(R.id.showpayment).getVisibility());
        late.findViewById(R.id.pardakht).performClick();
        assertEquals(WARNING, text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), cn.pedant.SweetAlert.R.id.content_text));
        confirm();
        // After the warning is confirmed, counter_enter reads 4 and no payments screen has
        // started.
        assertEquals(4, G.preferences.getInt("counter_enter", 5));
        assertNull(started(list));
        assertEquals(View.VISIBLE, row(rv, 0).findViewById(R.id.pardakht).getVisibility());
        // a holder that showed the payable row and is reused for the late one warns too, and opens no payments
        bind(rv, null, 0, 1).findViewById(R.id.pardakht).performClick();
        assertTrue(dialogOpen());
        assertNull(started(list));
        // The reused holder must not store policy 1001 as the policy to add a payment to.
        assertNotEquals("1001", G.preferences.getString("insurance_id_payment_add", ""));

        // an agent without extra access is not offered the extra payment
        loginAs("99000002");
        list = Robolectric.buildActivity(ListEstelameBimehActivity.class).setup().get();
        // Logged in as 99000002, the row hides the extra-payment button entirely.
        assertEquals(View.GONE, row(search(list, "0071234567"), 0).findViewById(R.id.pardakht).getVisibility());

        // a completed Mehregan (status 3) warns likewise, on its payment button only, also in a reused holder
        mehregan("7002", "0091112223", "3");
        mehregan("7003", "0091112223", "1");
        ListEstelamMehreganActivity m = Robolectric.buildActivity(ListEstelamMehreganActivity.class).setup().get();
        RecyclerView mrv = search(m, "0091112223");
        View done = row(mrv, 0);
        assertEquals("تکمیل", text(done, R.id.txt_state));
        assertFalse(dialogOpen());
        done.findViewById(R.id.pardakht).performClick();
        confirm();
        assertEquals(3, G.preferences.getInt("counter_enter", 5));
        assertNull(started(m));
        // Binds the payable record and then the completed one onto one holder, mirroring the
        // life-policy check above.
        bind(mrv, null, 1, 0).findViewById(R.id.pardakht).performClick();
        assertTrue(dialogOpen());
        assertNull(started(m));
        assertNotEquals("7003", G.preferences.getString("insurance_id_payment_add", ""));
    }
}
