/*
 * Exercises the payments screens with Robolectric against rows the tests insert into backend.db.
 * The screens are ListPaymentsActivity for one policy or for the payments card, AddPaymentActivity
 * for new and rejected payments, the rejection reasons dialog, ShowImageActivity and
 * ListPaymentsExteraActivity. Helpers insert customers and payments rows, set the preference flags
 * the list reads before it is built, and wait out progress dialogs. Several helpers are static so
 * MarketerJobsTest reuses them. Each test logs in, seeds rows, opens a screen, drives it by clicks
 * and typing, and then checks the texts shown and the rows stored.
 */
package com.obladex;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obladex.Activity.AddPaymentActivity;
import com.obladex.Activity.AppLoginActivity;
import com.obladex.Activity.AppMainActivity;
import com.obladex.Activity.ListPaymentsActivity;
import com.obladex.Activity.ListPaymentsExteraActivity;
import com.obladex.Activity.ShowImageActivity;
import com.obladex.App.G;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Payments (J23-J29): the lists, adding and editing a payment, reasons, the receipt, extra payments. */
public class PaymentJobsTest extends AppTestBase {

    /**
     * Receipt pictures are saved as files, so the permission and an external dir must exist before
     * a payment form starts.
     */
    @Before
    public void allowPictures() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        org.robolectric.shadows.ShadowEnvironment.addExternalDir("sdcard"); // the phone's storage
    }

    // ---- helpers ----

    private static final String RECENT = G.getCalculatedDate("yyyy-MM-dd", -10) + " 09:00:00";

    /** A life policy of the agent (what add_customer leaves), with its deposit and first premium. */
    private void policy(String id, String user, long seporde, long haghBime) {
        // Inserts a customers row with just these four columns, all stored as strings; usernamekey
        // ties the policy to the logged-in user.
        Map<String, String> c = new LinkedHashMap<>();
        c.put("id", id);
        c.put("usernamekey", user);
        c.put("mablagh_seporde_avakie", "" + seporde);
        c.put("hagh_bime_darshoro", "" + haghBime);
        backend.db.insert("customers", c);
    }

    /** A payment already stored by the backend (id, policy, amount, method, showdescriptions). */
    private Map<String, String> payment(String id, String insuranceId, String user, long amount, String method,
            String rejected, String createdAt) {
        // Every stored payment gets the same payment date, tracking and terminal code 4455, card
        // digits, type 1, level 1 and receipt path. The rejected argument becomes
        // showdescriptions, where these tests use "1" for rejected and "0" for not. The inserted
        // map is returned so a test can change it afterwards, as editsARejectedPayment does with
        // type.
        Map<String, String> p = new LinkedHashMap<>();
        p.put("id", id);
        p.put("insurance_id", insuranceId);
        p.put("usernamekey", user);
        p.put("amount", "" + amount);
        p.put("payment_date", "1403/2/10");
        p.put("payment_method", method);
        p.put("tracking_code", "4455");
        p.put("terminal_code", "4455");
        p.put("cart4ragham", "1234");
        p.put("type", "1");
        p.put("level", "1");
        p.put("fish_image", "payments/upload/20240101_101010_1234567.jpg");
        p.put("showdescriptions", rejected);
        p.put("created_at", createdAt);
        return backend.db.insert("payments", p);
    }

    /** The payments list as the screen that starts it leaves the flags (AdapterList ghest after the life list). */
    private ActivityController<ListPaymentsActivity> policyPayments(String id) throws Exception {
        // The list is given the bare policy id, while its payments are stored under Z_ plus that
        // id; so for policy 7, payments on Z_8 stay out. The boolean flags select the life list,
        // and apply() runs before the activity is built so onCreate reads them.
        G.preferences.edit().putString("insurance_id_payment_add", id).putBoolean("azzendegi", true)
                .putBoolean("azghabli", false).putBoolean("azmehregan", false).putBoolean("payment_extra", false).apply();
        // setup() takes the activity through create, start and resume, and waitLoaded then lets
        // its list request finish.
        ActivityController<ListPaymentsActivity> c = Robolectric.buildActivity(ListPaymentsActivity.class).setup();
        waitLoaded();
        return c;
    }

    /** Waits until no progress dialog is open any more. */
    static void waitLoaded() throws Exception {
        // Returns true when no dialog exists, it is hidden, it is not a SweetAlertDialog, or it is
        // not of progress type. A message or confirmation dialog therefore still counts as loaded.
        waitUntil(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d == null || !d.isShowing() || !(d instanceof cn.pedant.SweetAlert.SweetAlertDialog)
                    || ((cn.pedant.SweetAlert.SweetAlertDialog) d).getAlertType() != cn.pedant.SweetAlert.SweetAlertDialog.PROGRESS_TYPE;
        });
    }

    static List<View> rows(RecyclerView rv) {
        // An exact 1080 by 6000 px measure and layout makes the RecyclerView bind its rows. Only
        // the children laid out within that height are returned, which covers the short lists used
        // here.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 6000);
        List<View> out = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) out.add(rv.getChildAt(i));
        return out;
    }

    static String text(View root, int id) {
        // Casts the found view to TextView, so the id must name a TextView inside root.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(Activity a, int id) {
        // Searches from the window's decor view, so any id on the screen can be read.
        return text(a.getWindow().getDecorView(), id);
    }

    /** Answers the gallery picker with a picture and the crop with a real small JPEG, as the phone would. */
    static void pickPicture(Activity a) throws Exception {
        // The first pending startActivityForResult must be the gallery picker. Answering it with a
        // content uri makes the screen start the crop. An 8 by 8 JPEG at quality 90 is written at
        // the crop's output uri before the crop result is returned, so the screen finds a real
        // image file.
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery/7")));
        Intent crop = shadowOf(a).getNextStartedActivityForResult().intent;
        Uri out = crop.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        File f = new File(out.getPath());
        f.getParentFile().mkdirs();
        try (FileOutputStream o = new FileOutputStream(f)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, o);
        }
        shadowOf(a).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, out));
    }

    private static int color(View v) {
        // Assumes the view's background is a ColorDrawable; any other background fails the cast.
        return ((ColorDrawable) v.getBackground()).getColor();
    }

    // ---- jobs ----

    /** J23: a policy's payments with its balance; the payments card's list between two picked dates. */
    @Test
    public void listsAPolicysPaymentsWithItsBalanceAndTheCardsListBetweenTwoDates() throws Exception {
        loginAs("99000002");
        policy("7", "99000002", 1000000, 500000);
        payment("1001", "Z_7", "99000002", 300000, "کارت به کارت", "0", RECENT);
        payment("1002", "Z_8", "99000002", 900000, "کارت به کارت", "0", RECENT);
        // Only 1001 is on Z_7, so the list shows one row; 1002 belongs to policy 8.
        ListPaymentsActivity list = policyPayments("7").get();
        List<View> shown = rows(list.findViewById(R.id.recycler_view));
        assertEquals(1, shown.size());
        assertEquals("300,000 ریال", text(shown.get(0), R.id.mablagh));
        assertEquals("1403/2/10", text(shown.get(0), R.id.tarikh));
        assertEquals("کارت به کارت", text(shown.get(0), R.id.noepardakht));
        assertEquals("1,000,000", text(list, R.id.seporde));
        assertEquals("500,000", text(list, R.id.haghBime));
        assertEquals("300,000", text(list, R.id.sumPayment));
        // Worked: 1,000,000 + 500,000 - 300,000 = 1,200,000.
        assertEquals("1,200,000", text(list, R.id.sumBedehi));

        // the payments card: my registered-insurance installments (Q_), first of the last year, then between two dates
        payment("1003", "Q_55", "99000002", 100000, "دستگاه پوز", "0", RECENT);
        // 1004 has an old created_at, so it is left out of the first view. 1005 belongs to another
        // user, so it never shows.
        payment("1004", "Q_56", "99000002", 200000, "دستگاه پوز", "0", "2023-01-15 09:00:00");
        payment("1005", "Q_57", "99000001", 400000, "دستگاه پوز", "0", "2023-01-15 09:00:00");
        AppMainActivity main = Robolectric.buildActivity(AppMainActivity.class).setup().get();
        main.findViewById(R.id.paymnets).performClick();
        ListPaymentsActivity card = next(main, ListPaymentsActivity.class);
        waitLoaded();
        assertEquals("لیست اقساط ثبت شده", text(card, R.id.text_home));
        // The first row is 1003, the only one of this user's Q_ payments with the recent
        // created_at.
        assertEquals("100,000 ریال", text(rows(card.findViewById(R.id.recycler_view)).get(0), R.id.mablagh));
        // Each picked end reloads the list; once both are set, only 1004 falls between them.
        pickDate(card.findViewById(R.id.az), 1401, 10, 1);   // 2022-12-22
        waitLoaded();
        pickDate(card.findViewById(R.id.ta), 1401, 11, 1);   // 2023-01-21
        waitLoaded();
        assertEquals("تا 1401/11/1", text(card, R.id.ta));
        shown = rows(card.findViewById(R.id.recycler_view));
        assertEquals(1, shown.size());
        assertEquals("200,000 ریال", text(shown.get(0), R.id.mablagh));

        // a reply that is no list (a server error text) leaves no rows shown
        backend.on("list_payments", r -> "database error");
        card.findViewById(R.id.listrad).performClick();
        waitLoaded();
        assertEquals(0, rows(card.findViewById(R.id.recycler_view)).size());
    }

    /** J24: the list's add button, the form's own checks, a receipt picture picked, cropped and uploaded, sent. */
    @Test
    public void addsAPaymentWithAReceiptPicture() throws Exception {
        loginAs("99000002");
        policy("7", "99000002", 1000000, 500000);
        ActivityController<ListPaymentsActivity> ctrl = policyPayments("7");
        ListPaymentsActivity list = ctrl.get();
        // Policy 7 has no payments yet, so its balance is 1,500,000 and the add button is shown.
        assertEquals(View.VISIBLE, list.findViewById(R.id.fab).getVisibility());
        list.findViewById(R.id.fab).performClick();
        AddPaymentActivity add = next(list, AddPaymentActivity.class);
        assertEquals("ثبت پرداختی بیمه زندگی شماره 7", text(add, R.id.text_home));
        // a life payment: neither the non-life insurance type nor the policy code
        assertEquals(View.GONE, add.findViewById(R.id.ly_ghayr_ze).getVisibility());
        assertEquals(View.GONE, add.findViewById(R.id.lcodebime).getVisibility());
        // Each press stops at the first failing check, in the order amount, then date, then
        // picture.
        add.findViewById(R.id.nextbtn).performClick();
        assertEquals("مبلغ را به درستی وارد کنید", lastToast());
        type(add, R.id.amount, "400000");
        add.findViewById(R.id.nextbtn).performClick();
        assertEquals("تاریخ را به درستی وارد کنید", lastToast());
        pickDate(add.findViewById(R.id.payment_date), 1403, 5, 20);
        // No payment method is chosen, so the row later stores the spinner's default method.
        type(add, R.id.cart4ragham, "6037");
        type(add, R.id.terminal_code, "778899");
        add.findViewById(R.id.nextbtn).performClick();
        assertEquals("عکس را به درستی انتخاب کنید", lastToast());

        add.findViewById(R.id.fish_image_btn).performClick();
        pickPicture(add);
        // The picked picture's file name is kept in the fish_image preference, and the upload is
        // awaited under payments/upload.
        String name = G.preferences.getString("fish_image", "");
        assertTrue(name, name.endsWith(".jpg"));
        waitUntil(() -> new File(backend.files, "payments/upload/" + name).length() > 0);
        add.findViewById(R.id.nextbtn).performClick();
        confirm();
        waitUntil(add::isFinishing);
        assertEquals("اطلاعات شما با موفقیت ارسال شد", lastToast());
        // The new row is found under Z_ plus the policy id, with usernamekey taken from the login.
        Map<String, String> p = backend.db.find("payments", "insurance_id", "Z_7");
        assertEquals("400000", p.get("amount"));
        assertEquals("1403/5/20", p.get("payment_date"));
        assertEquals("کارت به کارت", p.get("payment_method"));
        assertEquals("6037", p.get("cart4ragham"));
        assertEquals("payments/upload/" + name, p.get("fish_image"));
        assertEquals("99000002", p.get("usernamekey"));

        ctrl.pause().stop().restart().start().resume(); // back on the list, it reloads
        waitLoaded();
        assertEquals("400,000 ریال", text(rows(list.findViewById(R.id.recycler_view)).get(0), R.id.mablagh));
        // Worked: 1,500,000 - 400,000 = 1,100,000.
        assertEquals("1,100,000", text(list, R.id.sumBedehi));
    }

    /** J25: a rejected payment's edit button opens the form prefilled; the resubmitted payment is updated. */
    @Test
    public void editsARejectedPayment() throws Exception {
        loginAs("99000002");
        policy("7", "99000002", 1000000, 500000);
        // Inserted as rejected, then given type 4 through the returned map.
        payment("1001", "Z_7", "99000002", 300000, "کارت به کارت", "1", RECENT).put("type", "4");
        ListPaymentsActivity list = policyPayments("7").get();
        // The rejected-payments button label counts the rejected rows, here one.
        assertEquals("پرداختی های رد شده (1) ", text(list, R.id.listrad));
        rows(list.findViewById(R.id.recycler_view)).get(0).findViewById(R.id.edit).performClick();
        AddPaymentActivity edit = next(list, AddPaymentActivity.class);
        // The edit form loads the stored payment, so the test waits before reading its fields.
        waitLoaded();
        assertEquals("ویرایش پرداختی شماره 1001", text(edit, R.id.text_home));
        // Stored type 4 selects this item of the type spinner, and the amount is shown with
        // grouping commas.
        assertEquals("تزریق به سرمایه اولیه", ((Spinner) edit.findViewById(R.id.spin_type_payment)).getSelectedItem());
        assertEquals("300,000", text(edit, R.id.amount));
        assertEquals("1403/2/10", text(edit, R.id.payment_date));
        type(edit, R.id.amount, "350000");
        edit.findViewById(R.id.nextbtn).performClick();
        confirm();
        waitUntil(edit::isFinishing);
        assertEquals("اطلاعات شما با موفقیت ارسال شد", lastToast());
        // Resubmitting updates row 1001 rather than adding one. The rejection mark is cleared,
        // while the type and the receipt are kept because no new picture was picked.
        assertEquals(1, backend.db.table("payments").size());
        Map<String, String> p = backend.db.find("payments", "id", "1001");
        assertEquals("350000", p.get("amount"));
        assertEquals("0", p.get("showdescriptions"));
        assertEquals("4", p.get("type"));
        assertEquals("payments/upload/20240101_101010_1234567.jpg", p.get("fish_image"));
    }

    /** The payments card's add button, non-life: the form with its referrers loaded. */
    private static AddPaymentActivity nonLifeForm(AppMainActivity main) throws Exception {
        // The card's add button opens a dialog, and btn_gh_zendegi chooses the non-life form.
        main.findViewById(R.id.paymnets).performClick();
        ListPaymentsActivity card = next(main, ListPaymentsActivity.class);
        waitLoaded();
        card.findViewById(R.id.fab).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_gh_zendegi).performClick();
        AddPaymentActivity add = next(card, AddPaymentActivity.class);
        // The referrer spinner gets its adapter only after the referrers load, so the fields are
        // filled once it exists.
        waitUntil(() -> ((Spinner) add.findViewById(R.id.spinner_moshaver)).getAdapter() != null);
        type(add, R.id.insurer_name, "رضا کریمی");
        type(add, R.id.insurer_code, "0012345679");
        type(add, R.id.insurer_phone, "09121234567");
        return add;
    }

    /** J26: the non-life account, logged in from the login screen: a credit payment with its referrer, an
     * instalment payment, and a rejected one edited as non-life. */
    @Test
    public void theNonLifeAccountRegistersACreditAndAnInstalmentPayment() throws Exception {
        // Logs in through the login screen rather than loginAs, then waits for the started main
        // activity.
        AppLoginActivity login = Robolectric.buildActivity(AppLoginActivity.class).setup().get();
        type(login, R.id.user, "99022051");
        type(login, R.id.password, "0056789017");
        login.findViewById(R.id.btnsubmit).performClick();
        waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        AppMainActivity main = next(login, AppMainActivity.class);

        AddPaymentActivity add = nonLifeForm(main);
        Spinner referrer = add.findViewById(R.id.spinner_moshaver);
        // Three entries: two loaded referrers and a last one appended after them.
        assertEquals(3, referrer.getAdapter().getCount());
        assertEquals("دفتر سرپرستی 2606", referrer.getAdapter().getItem(0));
        assertEquals("سارا احمدی", referrer.getAdapter().getItem(1));
        referrer.setSelection(2); // "سایر", past the end of the advisers' list
        // Calls the listener directly with position 2, so the choice takes effect without waiting
        // for the spinner's own callback.
        referrer.getOnItemSelectedListener().onItemSelected(referrer, null, 2, 2);
        type(add, R.id.amount, "2500000");
        pickDate(add.findViewById(R.id.payment_date), 1403, 6, 2);
        ((Spinner) add.findViewById(R.id.payment_method)).setSelection(3); // اعتباری
        // nonLifeForm filled the insurer name, so it is cleared here to reach that check.
        type(add, R.id.insurer_name, "");
        add.findViewById(R.id.nextbtn).performClick();
        assertEquals("نام بیمه گذار را به درستی وارد کنید", lastToast());
        type(add, R.id.insurer_name, "رضا کریمی");
        add.findViewById(R.id.nextbtn).performClick();
        confirm();
        waitUntil(add::isFinishing);
        assertEquals("اطلاعات شما با موفقیت ارسال شد", lastToast());
        Map<String, String> p = backend.db.find("payments", "usernamekey", "99022051");
        // The stored method is three parts joined by underscores, and the last one is the
        // insurance type.
        assertEquals("اعتباری_غیرزندگی_بیمه ثالث", p.get("payment_method"));
        assertEquals("سایر", p.get("reagent_nz"));
        assertEquals("1", p.get("type_nz"));
        assertEquals("2500000", p.get("amount"));
        assertEquals("0012345679", p.get("insurer_code"));

        // A second form opens from the card; picking position 1 of spin_type_aghilian shows the
        // instalment fields once the looper idles.
        AddPaymentActivity instalments = nonLifeForm(main);
        ((Spinner) instalments.findViewById(R.id.spin_type_aghilian)).setSelection(1); // قسطی
        shadowOf(getMainLooper()).idle();
        assertEquals(View.VISIBLE, instalments.findViewById(R.id.ly_ghest_aghilian).getVisibility());
        ((Spinner) instalments.findViewById(R.id.spin_count_ghest)).setSelection(2);
        type(instalments, R.id.amount, "3000000");
        pickDate(instalments.findViewById(R.id.payment_date), 1403, 6, 2);
        ((Spinner) instalments.findViewById(R.id.payment_method)).setSelection(3);
        type(instalments, R.id.edt_price_one, "1000000");
        pickDate(instalments.findViewById(R.id.sarresed_date), 1403, 9, 2);
        instalments.findViewById(R.id.nextbtn).performClick();
        confirm();
        waitUntil(instalments::isFinishing);
        // Index 1 is the second inserted row, after the credit payment at index 0.
        Map<String, String> q = backend.db.table("payments").get(1);
        // Worked: of 3,000,000, the first instalment is 1,000,000, leaving 2,000,000. Count
        // position 2 is stored as 3, and type_nz is 2.
        assertEquals("2 3 1,000,000 2,000,000 1403/9/2", q.get("type_nz") + " " + q.get("number_nz") + " "
                + q.get("Initial_amount_nz") + " " + q.get("rest_nz") + " " + q.get("date_nz"));

        // Writes into the map that find returned, which the list then reads as the stored row.
        p.put("showdescriptions", "1"); // rejected by the back office
        main.findViewById(R.id.paymnets).performClick();
        ListPaymentsActivity card = next(main, ListPaymentsActivity.class);
        waitLoaded();
        View row = rows(card.findViewById(R.id.recycler_view)).get(0);
        // Non-life rows show the insurance type in noepardakht.
        assertEquals("بیمه ثالث", text(row, R.id.noepardakht));
        row.findViewById(R.id.edit).performClick();
        // Only the started intent is checked: its type_ze extra and the payment_id of this row.
        Intent again = shadowOf(card).getNextStartedActivity();
        assertEquals("ghzendegi", again.getStringExtra("type_ze"));
        assertEquals(p.get("id"), again.getStringExtra("payment_id"));
    }

    /** J27: a rejected payment's reasons, with their Persian date and time. */
    @Test
    public void showsAPaymentsRejectionReasons() throws Exception {
        loginAs("99000002");
        policy("7", "99000002", 1000000, 500000);
        // The payment is stored as rejected, so its row offers the reasons button.
        payment("1001", "Z_7", "99000002", 300000, "کارت به کارت", "1", RECENT);
        Map<String, String> d = new LinkedHashMap<>();
        d.put("payment_id", "1001");
        d.put("text", "تصویر رسید خوانا نیست");
        d.put("lvl_state", "مالی");
        d.put("lvl_title", "منتظر تأیید پرداخت");
        d.put("user_id", "9");
        d.put("created_at", "2024-05-01 10:30:00");
        // One reason row, linked to payment 1001 through payment_id.
        backend.db.insert("payment_descriptions", d);
        ListPaymentsActivity list = policyPayments("7").get();
        View row = rows(list.findViewById(R.id.recycler_view)).get(0);
        assertEquals(View.VISIBLE, row.findViewById(R.id.elatrad).getVisibility());
        row.findViewById(R.id.elatrad).performClick();
        // The reasons arrive after the dialog opens, so the test waits for its list.
        waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.recycle) != null);
        List<View> reasons = rows(ShadowDialog.getLatestDialog().findViewById(R.id.recycle));
        assertEquals(1, reasons.size());
        assertTrue(shows(reasons.get(0), "تصویر رسید خوانا نیست"));
        // created_at must appear converted to the Persian calendar, with the time unchanged.
        assertTrue(shows(reasons.get(0), "1403/2/12 10:30:00"));
    }

    private static boolean shows(View v, String s) {
        // Depth-first search of the view tree for a TextView whose text equals s exactly; the
        // reason rows are checked without relying on their ids.
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(s)) return true;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (shows(((ViewGroup) v).getChildAt(i), s)) return true;
        }
        return false;
    }

    /** J28: tapping the receipt opens it full screen from the stand-in's files. */
    @Test
    public void showsTheReceiptFullScreen() throws Exception {
        loginAs("99000002");
        policy("7", "99000002", 1000000, 500000);
        payment("1001", "Z_7", "99000002", 300000, "کارت به کارت", "0", RECENT);
        // Same path as the receipt every payment() row carries; four bytes are written.
        File f = new File(backend.files, "payments/upload/20240101_101010_1234567.jpg");
        f.getParentFile().mkdirs();
        try (FileOutputStream o = new FileOutputStream(f)) {
            o.write(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        }
        ListPaymentsActivity list = policyPayments("7").get();
        // Clicking the receipt stores the full address in the imgurl preference and starts
        // ShowImageActivity.
        rows(list.findViewById(R.id.recycler_view)).get(0).findViewById(R.id.imgfact).performClick();
        ShowImageActivity image = next(list, ShowImageActivity.class);
        String url = G.preferences.getString("imgurl", "");
        assertEquals(G.preserver + "payments/upload/20240101_101010_1234567.jpg", url);
        assertNotNull(image.findViewById(R.id.imgfact));
        // Fetches that address: status 200 and a length of 4 show the four bytes written above are
        // served.
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, c.getResponseCode());
        assertEquals(4, c.getContentLength());
    }

    /** J29 (with J30e's entry): an extra payment carries extra=1 and is listed with its policy number. */
    @Test
    public void listsMyExtraPayments() throws Exception {
        loginAs("99000001");
        // Premium 0, so the balance is the deposit alone.
        policy("9", "99000001", 1000000, 0);
        // what the inquiry row's pardakht leaves (AdapterEstelamBimeh)
        G.preferences.edit().putString("insurance_id_payment_add", "9").putBoolean("azghabli", false)
                .putBoolean("azmehregan", false).putBoolean("azzendegi", true).putBoolean("payment_extra", true).apply();
        // Built after the flags, so onCreate reads payment_extra as true.
        ListPaymentsActivity list = Robolectric.buildActivity(ListPaymentsActivity.class).setup().get();
        waitLoaded();
        list.findViewById(R.id.fab).performClick();
        AddPaymentActivity add = next(list, AddPaymentActivity.class);
        type(add, R.id.amount, "250000");
        pickDate(add.findViewById(R.id.payment_date), 1403, 7, 1);
        ((Spinner) add.findViewById(R.id.payment_method)).setSelection(3); // اعتباری
        add.findViewById(R.id.nextbtn).performClick();
        confirm();
        waitUntil(add::isFinishing);
        // Because payment_extra was true, the new Z_9 row carries extra 1.
        assertEquals("1", backend.db.find("payments", "insurance_id", "Z_9").get("extra"));

        AppMainActivity main = Robolectric.buildActivity(AppMainActivity.class).setup().get();
        main.findViewById(R.id.extra_payment).performClick();
        ListPaymentsExteraActivity extra = next(main, ListPaymentsExteraActivity.class);
        waitLoaded();
        List<View> shown = rows(extra.findViewById(R.id.recycler_view));
        assertEquals(1, shown.size());
        // The extra list shows the bare policy number, not the stored Z_9.
        assertEquals("9", text(shown.get(0), R.id.insured_code));
        assertEquals("250,000 ریال", text(shown.get(0), R.id.mablagh));

        // a reply that is no list (a server error text) leaves no rows shown
        backend.on("list_payments", r -> "database error");
        extra.findViewById(R.id.listrad).performClick();
        waitLoaded();
        assertEquals(0, rows(extra.findViewById(R.id.recycler_view)).size());
    }

    /**
     * The balance panel: life = deposit + premium - non-rejected payments (an amount above it is refused, as is a POS
     * reference already registered); Mehregan = price - payments.
     */
    @Test
    public void theBalancePanelFollowsThePoliciesAndTheirNonRejectedPayments() throws Exception {
        loginAs("99000002"); // no extra-payment access
        policy("7", "99000002", 1000000, 500000);
        // Worked: 1,000,000 + 500,000 - 1,500,000 = 0, because rejected payment 1002 is not
        // subtracted.
        payment("1001", "Z_7", "99000002", 1500000, "دستگاه پوز", "0", RECENT);
        payment("1002", "Z_7", "99000002", 200000, "دستگاه پوز", "1", RECENT);
        ActivityController<ListPaymentsActivity> ctrl = policyPayments("7");
        ListPaymentsActivity list = ctrl.get();
        assertEquals("0", text(list, R.id.sumBedehi));
        // paymentComL is the activity's balance panel; its colour follows the balance.
        assertEquals(0xFFCBFFC2, color(list.paymentComL));
        // With nothing left to pay, the add button stays hidden.
        assertEquals(View.GONE, list.findViewById(R.id.fab).getVisibility());
        payment("1003", "Z_7", "99000002", 100000, "دستگاه پوز", "0", RECENT);
        // Returning to the list reloads it: 0 - 100,000 = -100,000, the panel colour changes, and
        // the button stays hidden.
        ctrl.pause().stop().restart().start().resume();
        waitLoaded();
        assertEquals("-100,000", text(list, R.id.sumBedehi));
        assertEquals(0xFFE9FF24, color(list.paymentComL));
        assertEquals(View.GONE, list.findViewById(R.id.fab).getVisibility());

        policy("8", "99000002", 1000000, 500000);
        payment("1004", "Z_8", "99000002", 1000000, "دستگاه پوز", "0", RECENT);
        list = policyPayments("8").get();
        // Worked: 1,500,000 - 1,000,000 = 500,000; the same value is also kept as an int in
        // sumBedehix.
        assertEquals("500,000", text(list, R.id.sumBedehi));
        assertEquals(500000, G.preferences.getInt("sumBedehix", 0));
        list.findViewById(R.id.fab).performClick();
        AddPaymentActivity add = next(list, AddPaymentActivity.class);
        type(add, R.id.amount, "600000");
        pickDate(add.findViewById(R.id.payment_date), 1403, 7, 1);
        ((Spinner) add.findViewById(R.id.payment_method)).setSelection(3);
        add.findViewById(R.id.nextbtn).performClick();
        confirm();
        // 600,000 is more than the 500,000 balance, so sending is refused after confirm().
        assertEquals("مبلغ پرداختی از بدهی بیشتر است.", lastToast());
        // a POS reference already registered (checkMarja) is refused before the form's checks
        ((Spinner) add.findViewById(R.id.payment_method)).setSelection(1); // دستگاه پوز
        // 4455 is the tracking code payment() gives every stored row, so this reference counts as
        // already registered and a dialog with btn_save opens.
        type(add, R.id.tracking_code, "4455");
        add.findViewById(R.id.nextbtn).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btn_save) != null);
        // Still rows 1001 to 1004 only: neither refused attempt added a row.
        assertEquals(4, backend.db.table("payments").size());

        Map<String, String> m = new LinkedHashMap<>();
        m.put("id", "3");
        m.put("type", "0");
        m.put("usernamekey", "99000002");
        backend.db.insert("mehregan", m);
        payment("1005", "M_3", "99000002", 5000000, "دستگاه پوز", "0", RECENT);
        // The Mehregan list reads idBimehMehregan to find row 3 in the mehregan table; its payment
        // is stored as M_3.
        G.preferences.edit().putString("idBimehMehregan", "3").putBoolean("azmehregan", true).apply();
        list = Robolectric.buildActivity(ListPaymentsActivity.class).setup().get();
        waitLoaded();
        assertEquals("لیست پرداختی مهرگان", text(list, R.id.text_home));
        assertEquals("12,000,000", text(list, R.id.seporde));
        // Worked: 12,000,000 - 5,000,000 = 7,000,000, shown without grouping commas and kept in
        // sumBedehixmehregan.
        assertEquals("7000000", text(list, R.id.sumBedehi));
        assertEquals(7000000, G.preferences.getInt("sumBedehixmehregan", 0));
    }
}
