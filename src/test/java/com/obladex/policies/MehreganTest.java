/*
 * Drives the Mehregan policy screens through Robolectric against the fake backend. Each test seeds
 * rows first, then calls openList, which logs in as agent 99000001 and reaches the list through
 * the main screen's card. The tests then act on rows or on the add/edit form. The assertions check
 * both what the screen shows and the stored maps the seeding returned. Because those maps are read
 * again after an action, several tests depend on the backend updating the seeded map itself rather
 * than a copy. Payments, rejection reasons and cancellations are tied to a policy by its id with
 * the "M_" prefix.
 */
package com.obladex.policies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obladex.Activity.AddMehreganActivity;
import com.obladex.Activity.AppMainActivity;
import com.obladex.Activity.ListMehreganActivity;
import com.obladex.Activity.ListPaymentsActivity;
import com.obladex.App.StepsView;
import com.obladex.R;
import com.ontbee.legacyforks.cn.pedant.SweetAlert.SweetAlertDialog;

import java.io.File;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** Mehregan policies (J34–J40): list, register/edit, confirm, renew, cancel, rejection reasons, installments. */
public class MehreganTest extends PolicyTestBase {

    /**
     * Formats a time the given number of days back in the same "yyyy-MM-dd HH:mm:ss" form used for
     * created_at.
     */
    private static String daysAgo(int days) {
        return LocalDateTime.now().minusDays(days).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }

    /** A Mehregan policy (type 2, premium 24,000,000) of agent 99000001. */
    private Map<String, String> mehregan(String name, String code, String status, String confirmed, String rejected,
                                         String created) {
        // Fields that differ between tests are passed in: status, confirmed, the showdescriptions
        // flag (used as "rejected") and created_at. All the rest are fixed, including bimenumber
        // 778899 and both picture paths, which later assertions rely on.
        return row("mehregan", "usernamekey", "99000001", "name", name, "family", "کریمی", "father_name", "رضا",
                "nationalcode", code, "job", "معلم", "birthday_date", "1365/2/20", "gender", "0", "cart", "0",
                "address", "تهران خیابان آزادی", "phone", "09121112233", "status", status, "confirmed", confirmed,
                "showdescriptions", rejected, "payment_deny", "0", "created_at", created, "type", "2",
                "bimenumber", "778899", "form_pic", "mehregan/upload/f.jpg", "national_pic", "mehregan/upload/n.jpg");
    }

    /**
     * Set by openList; every test calls openList before touching these.
     */
    private ListMehreganActivity list;
    private RecyclerView recycler;

    /** Main menu → the mehregan card → the list, loaded. */
    private void openList() throws Exception {
        // Login comes after the seeding, which each test does first so the list's first fetch
        // already sees the rows.
        loginAs("99000001");
        AppMainActivity main = Robolectric.buildActivity(AppMainActivity.class).setup().get();
        main.findViewById(R.id.mehregan).performClick();
        list = next(main, ListMehreganActivity.class);
        recycler = list.findViewById(R.id.recycler_view);
        settle();
    }

    /**
     * Returns the text of a TextView found by id under a row.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsBetweenDatesRejectedAndBySearch() throws Exception {
        // Default view: the 0-day and 3-day policies show and the 400-day one is outside the
        // range. The 3-day one is the single rejected policy, hence the count 1 in the button
        // label.
        mehregan("نرگس", "0012345679", "0", "0", "0", daysAgo(0));
        mehregan("مینا", "1234567891", "0", "0", "1", daysAgo(3));
        mehregan("لیلا", "0023456787", "3", "1", "0", daysAgo(400));
        openList();
        assertEquals(2, count(recycler));
        Button rejected = list.findViewById(R.id.listrad);
        assertEquals(" مهرگان\u200cهای رد شده (1) ", rejected.getText().toString());
        rejected.performClick();
        settle();
        assertEquals(1, count(recycler));
        assertEquals("مینا کریمی", text(rowAt(recycler, 0), R.id.txt_name));
        assertEquals("همه  مهرگان\u200cها", rejected.getText().toString());
        rejected.performClick();
        settle();
        assertEquals(1, recycler.getItemDecorationCount()); // the row spacing is added once, not on every fetch

        // A start date far enough back brings the 400-day-old policy in, giving all three.
        pickDate(list.findViewById(R.id.az), 1390, 1, 1);
        settle();
        assertEquals("از 1390/1/1", ((Button) list.findViewById(R.id.az)).getText().toString());
        assertEquals(3, count(recycler));

        EditText search = list.findViewById(R.id.list_zendegi_search);
        search.setText("0023456787");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        settle();
        assertEquals(1, count(recycler));
        assertEquals("لیلا کریمی", text(rowAt(recycler, 0), R.id.txt_name));
        // Both the adapter count and the child views on screen are checked. This is because the
        // next, empty result must also clear the view that was shown.
        assertEquals(1, shown(recycler));
        search.setText("9999999999"); // no policy matches: the earlier row leaves the screen
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        settle();
        assertEquals(0, shown(recycler));
        // An empty search fails the length check at once with a toast and sends no request, so no
        // settle is needed.
        search.setText("");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("کد ثبتی را به درستی وارد کنید", lastToast());
    }

    @Test
    public void registersAPolicyWithItsPicture() throws Exception {
        openList();
        list.findViewById(R.id.fab).performClick();
        AddMehreganActivity add = next(list, AddMehreganActivity.class);
        type(add, R.id.nam, "سارا");
        type(add, R.id.famili, "موسوی");
        type(add, R.id.pedar, "احمد");
        type(add, R.id.codmelli, "1234567891");
        type(add, R.id.phonee, "09123334455");
        type(add, R.id.job, "مهندس");
        type(add, R.id.addresss, "تهران خیابان انقلاب");
        ((RadioButton) add.findViewById(R.id.radioFemale)).setChecked(true);
        ((RadioButton) add.findViewById(R.id.cart1)).setChecked(true);
        ((RadioButton) add.findViewById(R.id.radiomelat)).setChecked(true);
        // The policy-number panel must be visible for its field to take the typed number.
        assertEquals(View.VISIBLE, add.findViewById(R.id.bime).getVisibility());
        type(add, R.id.bimenumber, "556677");
        pickDate(add.findViewById(R.id.tarikhtavalod), 1370, 6, 15);
        String picture = pickImage(add, add.findViewById(R.id.fish_image_btn));
        // The picture is uploaded in the background under the backend's files, so the test waits
        // for the file before submitting.
        File stored = new File(backend.files, "mehregan/upload/" + picture);
        waitUntil(stored::isFile);

        add.findViewById(R.id.nextbtn).performClick();
        // Submitting asks for confirmation in a warning dialog; the screen finishes only after it
        // is confirmed.
        confirmSweet(SweetAlertDialog.WARNING_TYPE);
        waitUntil(add::isFinishing);
        assertEquals("اطلاعات با موفقیت ثبت شد", lastToast());
        Map<String, String> m = backend.db.find("mehregan", "nationalcode", "1234567891");
        assertEquals("سارا", m.get("name"));
        assertEquals("99000001", m.get("usernamekey"));
        assertEquals("1370/6/15", m.get("birthday_date"));
        // The female and cart1 radio choices are stored as "1"; the seeded defaults use "0".
        assertEquals("1", m.get("gender"));
        assertEquals("1", m.get("cart"));
        assertEquals("2", m.get("type"));
        assertEquals("556677", m.get("bimenumber"));
        assertEquals("mehregan/upload/" + picture, m.get("form_pic"));
    }

    @Test
    public void editsAPolicyFromItsRowKeepingItsNumber() throws Exception {
        Map<String, String> m = mehregan("نرگس", "0012345679", "0", "0", "1", daysAgo(1));
        openList();
        // The seeded policy is rejected, and the edit button opens the form prefilled in edit
        // mode.
        rowAt(recycler, 0).findViewById(R.id.edit).performClick();
        AddMehreganActivity add = next(list, AddMehreganActivity.class);
        assertEquals("ویرایش مهرگان نوین", ((TextView) add.findViewById(R.id.text_home)).getText().toString());
        assertEquals("نرگس", ((EditText) add.findViewById(R.id.nam)).getText().toString());
        assertEquals("778899", ((EditText) add.findViewById(R.id.bimenumber)).getText().toString());
        type(add, R.id.job, "پزشک");
        type(add, R.id.codmelli, "1234567891"); // a wrong national code corrected
        add.findViewById(R.id.nextbtn).performClick();
        confirmSweet(SweetAlertDialog.WARNING_TYPE);
        waitUntil(add::isFinishing);
        assertEquals("اطلاعات با موفقیت ثبت شد", lastToast());
        // Still one row, so the edit updated the seeded policy instead of adding one. Its number
        // is kept and its rejected flag is cleared to "0".
        assertEquals(1, backend.db.table("mehregan").size());
        assertEquals("پزشک 1234567891", m.get("job") + " " + m.get("nationalcode"));
        assertEquals("778899", m.get("bimenumber"));
        assertEquals("0", m.get("showdescriptions"));
    }

    @Test
    public void theFormStopsEmptyShortAndWrongFields() throws Exception {
        openList();
        list.findViewById(R.id.fab).performClick();
        AddMehreganActivity add = next(list, AddMehreganActivity.class);
        // An empty submit flags each text field with its own error and reports the missing birth
        // date as a toast.
        add.findViewById(R.id.nextbtn).performClick();
        assertEquals("نام وارد نشده است", ((EditText) add.findViewById(R.id.nam)).getError().toString());
        assertEquals("نام خانوادگی وارد نشده است.", ((EditText) add.findViewById(R.id.famili)).getError().toString());
        assertEquals("نام پدر وارد نشده است.", ((EditText) add.findViewById(R.id.pedar)).getError().toString());
        assertEquals("آدرس وارد نشده است.", ((EditText) add.findViewById(R.id.addresss)).getError().toString());
        assertEquals("کد ملی را به  درستی وارد کنید.", ((EditText) add.findViewById(R.id.codmelli)).getError().toString());
        assertEquals("شغل وارد نشده است.", ((EditText) add.findViewById(R.id.job)).getError().toString());
        assertEquals("تاریخ تولد را به درستی وارد کنید", lastToast());

        type(add, R.id.nam, "سارا");
        type(add, R.id.famili, "موسوی");
        type(add, R.id.pedar, "احمد");
        // This national code still fails the check, and the job text is refused. The picture is
        // checked too, and nothing is stored.
        type(add, R.id.codmelli, "1234567890");
        type(add, R.id.phonee, "09123334455");
        type(add, R.id.job, "آزاد");
        type(add, R.id.addresss, "تهران");
        pickDate(add.findViewById(R.id.tarikhtavalod), 1370, 6, 15);
        add.findViewById(R.id.nextbtn).performClick();
        assertEquals("شغل آزاد معنی ندارد.", ((EditText) add.findViewById(R.id.job)).getError().toString());
        assertEquals("کد ملی را به  درستی وارد کنید.", ((EditText) add.findViewById(R.id.codmelli)).getError().toString());
        assertEquals("تصویر فرم را بارگذاری نکرده اید", lastToast());
        assertTrue(backend.db.table("mehregan").isEmpty());

        // the search box fills the form from a (cancelled) policy found by national code
        mehregan("نرگس", "0012345679", "200", "1", "0", daysAgo(9));
        // The seeded policy has status 200. A search by its national code fills the form with its
        // name, number and birth date.
        EditText search = add.findViewById(R.id.edt_search);
        search.setText("0012345679");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitUntil(() -> "نرگس".equals(((EditText) add.findViewById(R.id.nam)).getText().toString()));
        assertEquals("778899", ((EditText) add.findViewById(R.id.bimenumber)).getText().toString());
        assertEquals("1365/2/20", ((Button) add.findViewById(R.id.tarikhtavalod)).getText().toString());
        // sent without new pictures, the new policy carries the found one's stored pictures
        add.findViewById(R.id.nextbtn).performClick();
        confirmSweet(SweetAlertDialog.WARNING_TYPE);
        waitUntil(add::isFinishing);
        // The found policy keeps status 200, so the only row with status "0" is the newly sent
        // one.
        Map<String, String> m = backend.db.find("mehregan", "status", "0");
        assertEquals("mehregan/upload/f.jpg", m.get("form_pic"));
        assertEquals("mehregan/upload/n.jpg", m.get("national_pic"));
    }

    @Test
    public void confirmsOnlyWhenPaymentsAreComplete() throws Exception {
        Map<String, String> m = mehregan("نرگس", "0012345679", "0", "0", "0", daysAgo(1));
        openList();
        View row = rowAt(recycler, 0);
        // A status 0 row shows the confirm label, but confirming needs the full premium paid.
        assertEquals("تایید", text(row, R.id.confirm));
        row.findViewById(R.id.confirm).performClick();
        settle();
        assertEquals("پرداختی تکمیل نشده است", lastToast());
        assertEquals("0", m.get("status"));

        // One payment of 24,000,000 under the "M_" id covers the premium, so the second tap asks
        // for confirmation and moves the policy to status 1.
        row("payments", "insurance_id", "M_" + m.get("id"), "amount", "24000000", "usernamekey", "99000001",
                "created_at", daysAgo(0));
        row.findViewById(R.id.confirm).performClick();
        settle();
        confirmSweet(SweetAlertDialog.WARNING_TYPE);
        settle();
        assertEquals("ارسال با موفقیت", lastToast());
        // The same row view is read again, so the label is updated in place.
        assertEquals("منتظر تایید حسابدار", text(row, R.id.confirm));
        assertEquals("1", m.get("status"));
        assertEquals("1", m.get("confirmed"));
    }

    @Test
    public void renewsAWithdrawnPolicyThenShowsItsPayments() throws Exception {
        Map<String, String> m = mehregan("نرگس", "0012345679", "4", "1", "0", daysAgo(30));
        // A status 4 policy that ended two days ago shows the renew button.
        m.put("end_date", LocalDate.now().minusDays(2).toString());
        openList();
        View row = rowAt(recycler, 0);
        assertEquals(View.VISIBLE, row.findViewById(R.id.tamdid).getVisibility());
        row.findViewById(R.id.tamdid).performClick();
        confirmSweet(SweetAlertDialog.WARNING_TYPE);
        settle();
        assertEquals("مهرگان تمدید شد. لطفا پرداختی را تکمیل نمایید.", lastToast());
        assertEquals("0", m.get("status"));
        assertEquals("0", m.get("confirmed"));
        // Renewal sets status and confirmed back to "0", moves end_date a year from today, then
        // opens its payments list.
        assertEquals(LocalDate.now().plusYears(1).toString(), m.get("end_date"));
        ListPaymentsActivity payments = next(list, ListPaymentsActivity.class);
        settle();
        assertEquals("لیست پرداختی مهرگان", ((TextView) payments.findViewById(R.id.text_home)).getText().toString());
        // With no payments recorded, the whole 24,000,000 premium is shown as owed.
        assertEquals("24000000", ((TextView) payments.findViewById(R.id.sumBedehi)).getText().toString());
    }

    @Test
    public void cancelsWithAFullRefund() throws Exception {
        Map<String, String> m = mehregan("نرگس", "0012345679", "1", "1", "0", daysAgo(30));
        // A single 5,000,000 payment is what the refund dialog shows as paid.
        row("payments", "insurance_id", "M_" + m.get("id"), "amount", "5000000", "usernamekey", "99000001",
                "created_at", daysAgo(20));
        openList();
        rowAt(recycler, 0).findViewById(R.id.enseraf).performClick();
        settle();
        android.app.Dialog refund = ShadowDialog.getLatestDialog();
        assertEquals("5000000", ((TextView) refund.findViewById(R.id.txt_pol_sabti)).getText().toString());
        refund.findViewById(R.id.btn_odat).performClick();
        ((EditText) refund.findViewById(R.id.edt_hesab_odat)).setText("IR120000000000000000000001");
        refund.findViewById(R.id.btn_send_odat).performClick();
        settle();
        assertEquals("درخواست انصراف شما ثبت شد پس از بررسی انجام خواهد شد", lastToast());
        Map<String, String> c = backend.db.find("cancellations", "bime_id", "M_" + m.get("id"));
        // The full paid sum is refunded, leaving 0, and the policy moves to status 301.
        assertEquals("5000000", c.get("Refunded_amount"));
        assertEquals("0", c.get("Remaining_amount"));
        assertEquals("IR120000000000000000000001", c.get("account_number"));
        assertEquals("301", m.get("status"));
    }

    @Test
    public void showsRejectionReasons() throws Exception {
        Map<String, String> m = mehregan("نرگس", "0012345679", "0", "0", "1", daysAgo(3));
        // A reason row keyed by the "M_" id. The rejected flag on the policy makes the reasons
        // button visible.
        row("descriptions", "insurance_id", "M_" + m.get("id"), "text", "تصویر فرم خوانا نیست", "lvl_state", "حسابداری",
                "lvl_title", "رد", "user_id", "5", "created_at", "2024-05-01 10:00:00");
        openList();
        View row = rowAt(recycler, 0);
        assertEquals(View.VISIBLE, row.findViewById(R.id.elatrad).getVisibility());
        row.findViewById(R.id.elatrad).performClick();
        settle();
        RecyclerView reasons = ShadowDialog.getLatestDialog().findViewById(R.id.recycle);
        assertEquals(1, count(reasons));
        assertEquals("تصویر فرم خوانا نیست", text(rowAt(reasons, 0), R.id.address));
    }

    @Test
    public void installmentsOpenThePaymentsListWithTheMPrefix() throws Exception {
        Map<String, String> m = mehregan("نرگس", "0012345679", "0", "0", "0", daysAgo(3));
        // Owed amount worked through: premium 24,000,000 minus this 10,000,000 payment gives
        // 14,000,000.
        row("payments", "insurance_id", "M_" + m.get("id"), "amount", "10000000", "usernamekey", "99000001",
                "created_at", daysAgo(1), "level", "1", "showdescriptions", "0", "payment_method", "کارتخوان");
        openList();
        rowAt(recycler, 0).findViewById(R.id.ghest).performClick();
        ListPaymentsActivity payments = next(list, ListPaymentsActivity.class);
        settle();
        // The installments tap stores the bare policy id in prefs; the "M_" prefix is only on
        // payment rows.
        assertEquals(m.get("id"), prefs("idBimehMehregan"));
        assertEquals("24,000,000", ((TextView) payments.findViewById(R.id.seporde)).getText().toString());
        // Here the deposit is shown with thousands separators, while the owed sum has none.
        assertEquals("14000000", ((TextView) payments.findViewById(R.id.sumBedehi)).getText().toString());
        assertEquals(1, count(payments.findViewById(R.id.recycler_view)));
    }

    /** Which buttons and step each status gives a row. */
    @Test
    public void statusDecidesEachRowsButtons() throws Exception {
        // Columns 4 to 8 say V (visible) or G (gone) for the buttons in the same order as the
        // buttons array below. The last column is the step the row's StepsView marks as completed.
        String[][] cases = {
                // status, confirmed, rejected, confirm label, edit, reasons, cancel, renew, installments, step
                {"0", "0", "0", "تایید", "V", "G", "V", "G", "V", "0"},
                {"0", "0", "1", "تایید", "V", "V", "V", "G", "V", "0"},
                {"1", "1", "0", "منتظر تایید حسابدار", "G", "G", "V", "G", "V", "1"},
                {"3", "1", "0", "منتظر تایید نهایی", "G", "G", "G", "G", "V", "3"},
                {"4", "1", "0", "تکمیل _ برداشت شده", "G", "G", "G", "V", "V", "3"},
                {"50", "1", "0", "", "G", "G", "G", "G", "V", "50"},
                {"200", "1", "0", "انصراف خورده", "G", "G", "G", "G", "G", "0"},
                {"301", "1", "0", "خواهان انصراف", "G", "G", "G", "G", "G", "0"},
        };
        for (int i = 0; i < cases.length; i++) {
            // Case i is created cases.length - i days back, so case 0 is oldest. The assertions
            // expect row i to hold case i, with all eight within the default date range.
            mehregan("م" + i, "0012345679", cases[i][0], cases[i][1], cases[i][2], daysAgo(cases.length - i));
        }
        openList();
        int[] buttons = {R.id.edit, R.id.elatrad, R.id.enseraf, R.id.tamdid, R.id.ghest};
        for (int i = 0; i < cases.length; i++) {
            View row = rowAt(recycler, i);
            String[] c = cases[i];
            assertEquals("م" + i + " کریمی", text(row, R.id.txt_name));
            // Status 50 has an empty label column, so its label is not checked.
            if (!c[3].isEmpty()) assertEquals(c[0], c[3], text(row, R.id.confirm));
            for (int b = 0; b < buttons.length; b++) {
                // The message names the status and button index, so a failure points to the cell
                // in the table.
                assertEquals(c[0] + "/" + b, c[4 + b].equals("V") ? View.VISIBLE : View.GONE,
                        row.findViewById(buttons[b]).getVisibility());
            }
            StepsView steps = row.findViewById(R.id.stepsView);
            // The completed step is read from the StepsView's field completedPosition via
            // reflection.
            assertEquals(c[0], Integer.parseInt(c[9]), (int) ReflectionHelpers.getField(steps, "completedPosition"));
        }
        // On the status 1 and status 4 rows, confirm only toasts the row's current label.
        rowAt(recycler, 2).findViewById(R.id.confirm).performClick();
        assertEquals("منتظر تایید حسابدار", lastToast());
        rowAt(recycler, 4).findViewById(R.id.confirm).performClick();
        assertEquals("تکمیل _ برداشت شده", lastToast());
    }
}
