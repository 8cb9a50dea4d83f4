/*
 * Tests the actions on a row of the life-policy customer list: documents, rejection reasons, final
 * confirmation, withdrawal, delivery poll and receipt, attached file, chat and installments. It
 * also checks which row buttons each policy level shows. Each test seeds policies through the
 * PolicyTestBase helpers before it calls open, because open builds the list and waits for its
 * reply. open stores the screen and its RecyclerView in the list and rv fields, which later steps
 * use to find started screens and to rebind rows. Rows appear in the order the policies were
 * inserted, which the index-based checks rely on.
 */
package com.obladex.lifelist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obladex.Activity.AddPictureActivity;
import com.obladex.Activity.AddReceiptActivity;
import com.obladex.Activity.ListChatActivity;
import com.obladex.Activity.ListCustomersActivity;
import com.obladex.Activity.ListPaymentsActivity;
import com.obladex.App.G;
import com.obladex.R;

import java.io.File;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** J15-J22: the actions on a row of the life-policy list, and the state rules of the row buttons. */
public class LifePolicyActionsTest extends PolicyTestBase {

    /**
     * Set by open and used after it; null until open runs.
     */
    private ListCustomersActivity list;
    private RecyclerView rv;

    private Map<String, String> holder() {
        return person("0071234567", "سارا", "محمدی", "09121112233", "1365/2/3");
    }

    /**
     * Logs in as 99000001 before building the list, because the screen requests that user's
     * policies while it is being set up.
     */
    private View open() throws InterruptedException {
        loginAs("99000001");
        list = Robolectric.buildActivity(ListCustomersActivity.class).setup().get();
        answered();
        rv = list.findViewById(R.id.recycler_view);
        return row(rv, 0);
    }

    @Test
    public void j15_uploadAndReplaceDocuments() throws Exception {
        policy("4001", "2", "منتظر تأیید اطلاعات", holder(), null);
        Map<String, String> docs = new LinkedHashMap<>();
        docs.put("bime_id", "4001");
        // Every image column starts empty, and only img_form1 then gets an earlier upload.
        for (String k : new String[]{"img_form1", "img_form2", "img_form3", "img_form4", "img_form6", "img_card", "img_factor"}) {
            docs.put(k, "");
        }
        docs.put("img_form1", "customers/upload/old_form1.jpg");
        backend.db.insert("documents", docs);

        open().findViewById(R.id.madarek).performClick();
        AddPictureActivity pic = next(list, AddPictureActivity.class);
        answered();
        // Opening the screen copies each stored path into a preference named after the column plus
        // "img".
        assertEquals("customers/upload/old_form1.jpg", G.preferences.getString("img_form1img", null));
        assertEquals(View.VISIBLE, pic.findViewById(R.id.img_form1img).getVisibility());

        // Picking and cropping uploads the file under customers/upload/ with the local file's
        // name. The preference takes the server path, while the file on the fake server appears
        // later, so the test waits for it.
        File local = pickAndCrop(pic, pic.findViewById(R.id.img_form2));
        String stored = G.preferences.getString("img_form2img", "");
        assertEquals("customers/upload/" + local.getName(), stored);
        waitUntil(() -> new File(backend.files, stored).isFile());

        pic.findViewById(R.id.nextbtn).performClick();
        answered();
        assertEquals("با موفقیت ارسال شد", lastToast());
        Map<String, String> d = backend.db.find("documents", "bime_id", "4001");
        // Sending keeps the earlier form1 path and writes the new form2 path.
        assertEquals("customers/upload/old_form1.jpg", d.get("img_form1"));
        assertEquals(stored, d.get("img_form2"));
    }

    @Test
    public void j16_rejectionReasons() throws Exception {
        // showdescriptions "1" marks the policy as having reasons, which makes the reasons button
        // visible.
        policy("4002", "2", "منتظر تأیید اطلاعات", holder(), null).put("showdescriptions", "1");
        Map<String, String> r = new LinkedHashMap<>();
        r.put("insurance_id", "4002");
        r.put("text", "تصویر کارت ملی خوانا نیست");
        r.put("lvl_title", "منتظر تأیید اطلاعات");
        r.put("lvl_state", "ارزیابی");
        r.put("user_id", "7");
        r.put("created_at", "2024-03-20 10:15:00");
        backend.db.insert("descriptions", r);

        View row = open();
        assertEquals(View.VISIBLE, row.findViewById(R.id.elatrad).getVisibility());
        row.findViewById(R.id.elatrad).performClick();
        answered();
        Dialog d = ShadowDialog.getLatestDialog();
        RecyclerView reasons = d.findViewById(R.id.recycle);
        String shown = allText(row(reasons, 0));
        // Each reason names the level title and the desk, followed by a newline and the converted
        // timestamp.
        assertTrue(shown, shown.contains("در مرحله منتظر تأیید اطلاعات در کارتابل ارزیابی \n1403/1/1 10:15:00"));
        assertTrue(shown, shown.contains("تصویر کارت ملی خوانا نیست"));
    }

    @Test
    public void j17_finalConfirmWhenPaymentsAreComplete() throws Exception {
        policy("4003", "2", "منتظر تأیید اطلاعات", holder(), null);
        payment("Z_4003", "1500000");
        View row = open();
        row.findViewById(R.id.confirm).performClick();
        // The first answer is the check before the confirmation dialog; the second follows the
        // confirmation.
        answered();
        confirm();
        answered();
        assertEquals("انجام شد", lastToast());
        assertEquals("1", backend.db.find("customers", "id", "4003").get("confirmed"));
        // The confirm button hides once the policy is confirmed.
        assertEquals(View.GONE, row.findViewById(R.id.confirm).getVisibility());
    }

    @Test
    public void j18_withdrawWithFullRefund() throws Exception {
        policy("4004", "1", "ثبت اولیه", holder(), null);
        payment("Z_4004", "700000");
        View row = open();
        row.findViewById(R.id.enseraf).performClick();
        answered();
        Dialog d = ShadowDialog.getLatestDialog();
        // The withdrawal dialog shows the total paid for the policy.
        assertEquals("700000", ((TextView) d.findViewById(R.id.txt_pol_sabti)).getText().toString());
        // btn_odat selects a full refund, which shows the account field used below.
        d.findViewById(R.id.btn_odat).performClick();
        ((EditText) d.findViewById(R.id.edt_hesab_odat)).setText("IR120170000000123456789012");
        d.findViewById(R.id.btn_send_odat).performClick();
        answered();
        assertEquals("درخواست انصراف شما ثبت شد پس از بررسی انجام خواهد شد", lastToast());
        Map<String, String> c = backend.db.find("cancellations", "bime_id", "4004");
        // With a full refund, the whole 700,000 paid is refunded and nothing remains.
        assertEquals("700000", c.get("Refunded_amount"));
        assertEquals("0", c.get("Remaining_amount"));
        assertEquals("IR120170000000123456789012", c.get("account_number"));
        // The policy moves to level 301, the withdrawal-requested level.
        assertEquals("301", backend.db.find("customers", "id", "4004").get("lvl_id"));
        // After a one-second delay the list restarts itself to show the new state.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(ListCustomersActivity.class.getName(),
                shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void j19_deliveryPollAndReceipt() throws Exception {
        policy("4005", "10", "پست سند", holder(), null);
        View row = open();
        // At level 10 the id is followed by a note that a receipt is awaited.
        assertEquals("4005(منتظر رسید)", text(row, R.id.txt_id));
        row.findViewById(R.id.sabtresid).performClick();
        Dialog poll = ShadowDialog.getLatestDialog();
        ((EditText) poll.findViewById(R.id.text)).setText("تحویل به موقع");
        poll.findViewById(R.id.send).performClick();
        answered();
        assertEquals("با موفقیت ثبت شد", lastToast());
        Map<String, String> p = backend.db.find("polls", "insurance_code", "Z_4005");
        // The score is not set by the test, so "3" is what the poll sends when it is left alone.
        assertEquals("3", p.get("score1"));
        assertEquals("تحویل به موقع", p.get("description"));

        // A path left by an earlier receipt must not count as a picture chosen for this one.
        G.preferences.edit().putString("receipt_img", "receipts/upload/earlier.jpg").apply(); // left by an earlier receipt
        AddReceiptActivity receipt = next(list, AddReceiptActivity.class);
        // a picture picked but its crop cancelled is no receipt
        Intent crop = pick(receipt, receipt.findViewById(R.id.receipt_btn)).intent;
        // Cancelling the crop leaves the receipt without a picture, so sending is refused despite
        // the earlier path.
        shadowOf(receipt).receiveResult(crop, Activity.RESULT_CANCELED, new Intent());
        receipt.findViewById(R.id.receipt_send).performClick();
        assertEquals("تصویر رسید تحویل را انتخاب نکرده اید", lastToast());
        File local = pickAndCrop(receipt, receipt.findViewById(R.id.receipt_btn));
        String stored = "receipts/upload/" + local.getName();
        waitUntil(() -> new File(backend.files, stored).isFile());
        ((EditText) receipt.findViewById(R.id.receipt_desc)).setText("رسید امضا شده");
        // a failed request keeps the screen open to send again
        String server = G.server;
        // Points requests at an address that accepts no connection, so the send fails with a
        // connection error. The real server is restored straight after.
        G.server = "http://127.0.0.1:1/api/app.php?action=";
        receipt.findViewById(R.id.receipt_send).performClick();
        answered();
        G.server = server;
        assertEquals("مشکل در اتصال به سرور", lastToast());
        assertFalse(receipt.isFinishing());
        // The failure leaves the screen open and stores no receipt, so the same button can send
        // again.
        assertNull(backend.db.find("receipts", "insurance_code", "Z_4005"));
        receipt.findViewById(R.id.receipt_send).performClick();
        answered();
        assertEquals("با موفقیت ثبت شد", lastToast());
        assertTrue(receipt.isFinishing());
        Map<String, String> r = backend.db.find("receipts", "insurance_code", "Z_4005");
        assertEquals(stored, r.get("image"));
        assertEquals("رسید امضا شده", r.get("description"));
        // A stored receipt moves the policy from level 10 to 11.
        assertEquals("11", backend.db.find("customers", "id", "4005").get("lvl_id"));
    }

    @Test
    public void j20_openAttachedFile() throws Exception {
        Map<String, String> h = holder();
        // 4006 carries one attachment in its file_attach JSON; 4009 has none and is listed second.
        policy("4006", "12", "تکمیل شده", h, null).put("file_attach", "[{\"download_link\":\"files/4006.pdf\"}]");
        policy("4009", "12", "تکمیل شده", h, null);
        View row = open();
        assertEquals(View.VISIBLE, row.findViewById(R.id.file).getVisibility());
        row.findViewById(R.id.file).performClick();
        Intent browse = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        // The link is opened as ACTION_VIEW on G.preserver joined with the stored download_link.
        assertEquals(G.preserver + "files/4006.pdf", browse.getDataString());
        // With checkActivities on, starting an Intent that nothing can handle throws. The row
        // catches this and shows the no-browser toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        row.findViewById(R.id.file).performClick();
        assertEquals("مرورگری یافت نشد", lastToast());
        // the button follows the row at every bind: gone when its holder is reused for a row without file, shown on a fresh one
        assertEquals(View.GONE, bind(rv, rv.findViewHolderForAdapterPosition(0), 1).findViewById(R.id.file).getVisibility());
        assertEquals(View.VISIBLE, bind(rv, null, 0).findViewById(R.id.file).getVisibility());
    }

    @Test
    public void j21_policyChatReadAndSend() throws Exception {
        policy("4007", "2", "منتظر تأیید اطلاعات", holder(), null);
        Map<String, String> m = new LinkedHashMap<>();
        m.put("insurance_id", "Z_4007");
        m.put("sender", "پشتیبانی");
        m.put("message", "لطفا فرم دوم را امضا کنید");
        m.put("date", "2024-03-20 10:00:00");
        backend.db.insert("chats", m);
        open().findViewById(R.id.message).performClick();
        // The chat key is the policy code with its "Z_" prefix, matching the chats table.
        assertEquals("Z_4007", G.preferences.getString("insurance_id_message", ""));
        ListChatActivity chat = next(list, ListChatActivity.class);
        answered();
        RecyclerView msgs = chat.findViewById(R.id.recycler_chat);
        assertEquals("لطفا فرم دوم را امضا کنید", text(row(msgs, 0), R.id.chat_message));

        chat.findViewById(R.id.btn_send).performClick();
        // An empty message is refused before any request is made.
        assertEquals("متن پیام را وارد کنید", lastToast());
        ((EditText) chat.findViewById(R.id.edt_message)).setText("امضا شد و ارسال گردید");
        chat.findViewById(R.id.btn_send).performClick();
        answered();
        // One answer for the send and one for reloading the list.
        answered();
        assertEquals(2, msgs.getAdapter().getItemCount());
        // A sent message carries the logged-in user's name as its sender.
        assertEquals("علی رضایی", text(row(msgs, 1), R.id.chat_sender));
        assertEquals("امضا شد و ارسال گردید", text(row(msgs, 1), R.id.chat_message));
        assertEquals(2, backend.db.where("chats", "insurance_id", "Z_4007").size());
    }

    @Test
    public void j22_installmentsOpenPayments() throws Exception {
        // payment_deny "1" marks the policy's installment button with a rejected-payment icon.
        policy("4008", "6", "منتظر تأیید پرداخت", holder(), null).put("payment_deny", "1");
        View row = open();
        Button ghest = row.findViewById(R.id.ghest);
        // Index 0 of getCompoundDrawables is the left drawable.
        assertNotNull("rejected payment icon", ghest.getCompoundDrawables()[0]);
        ghest.performClick();
        assertEquals(ListPaymentsActivity.class.getName(),
                shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        assertEquals("4008", G.preferences.getString("insurance_id_payment_add", ""));
        // A default of true makes these checks pass only when false was actually stored.
        assertFalse(G.preferences.getBoolean("azmehregan", true));
        assertFalse(G.preferences.getBoolean("payment_extra", true));
    }

    @Test
    public void rowButtonsFollowThePolicyState() throws Exception {
        Map<String, String> h = holder();
        // Each entry holds a policy id and its level; rows are listed in this order, so row i is
        // levels[i].
        String[][] levels = {{"5001", "1"}, {"5002", "3"}, {"5003", "4"}, {"5004", "15"}, {"5005", "10"}, {"5006", "12"},
                {"5007", "301"}, {"5008", "200"}, {"5009", "2"}};
        for (String[] l : levels) policy(l[0], l[1], "مرحله " + l[1], h, null);
        backend.db.find("customers", "id", "5009").put("confirmed", "1");
        payment("Z_5001", "100000");
        open();
        // Withdrawal visibility for the first six rows, in order: levels 1 and 3 show it, 4 hides
        // it, 15 shows it, and 10 and 12 hide it.
        int[] enseraf = {View.VISIBLE, View.VISIBLE, View.GONE, View.VISIBLE, View.GONE, View.GONE};
        for (int i = 0; i < enseraf.length; i++) {
            assertEquals(levels[i][1], enseraf[i], row(rv, i).findViewById(R.id.enseraf).getVisibility());
        }
        // only the delivery level (10) is polled; above 10 the row is read-only
        assertEquals(View.VISIBLE, row(rv, 4).findViewById(R.id.sabtresid).getVisibility());
        assertEquals(View.GONE, row(rv, 4).findViewById(R.id.message).getVisibility());
        assertEquals(View.GONE, row(rv, 0).findViewById(R.id.sabtresid).getVisibility());
        assertEquals(View.GONE, row(rv, 5).findViewById(R.id.sabtresid).getVisibility());
        assertEquals(View.GONE, row(rv, 5).findViewById(R.id.edit).getVisibility());
        // For levels 301 and 200 the confirm button becomes a label naming the withdrawal state.
        assertEquals("خواهان انصراف", text(row(rv, 6), R.id.confirm));
        assertEquals("انصراف خورده", text(row(rv, 7), R.id.confirm));
        // A confirmed policy gets a finalised suffix on its id, and its button shows the level
        // title.
        assertEquals("5009 (نهایی شده)", text(row(rv, 8), R.id.txt_id));
        assertEquals("مرحله 2", text(row(rv, 8), R.id.confirm));

        // withdrawn and confirmed rows are not confirmed again: they only name the desk
        row(rv, 6).findViewById(R.id.confirm).performClick();
        // Tapping a withdrawal-level row only shows which desk holds the policy.
        assertEquals(" در کارتابل صدور قرار دارد", lastToast());
        // confirming needs deposit + first premium paid
        row(rv, 0).findViewById(R.id.confirm).performClick();
        answered();
        // Policy 5001 has only 100,000 paid, which is less than the first premium plus the initial
        // deposit, so it stays unconfirmed.
        assertEquals("جمع مبالغ پرداختی کمتر از حق بیمه در شروع و سپرده اولیه است", lastToast());
        assertEquals("0", backend.db.find("customers", "id", "5001").get("confirmed"));
        // a deduction not below the total paid is refused without a request
        row(rv, 0).findViewById(R.id.enseraf).performClick();
        answered();
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.btn_kasr).performClick();
        ((EditText) d.findViewById(R.id.edt_kasr)).setText("100000");
        ((EditText) d.findViewById(R.id.edt_hesab)).setText("6037991234567890");
        d.findViewById(R.id.btn_send_kasr).performClick();
        // A deduction of 100,000 equals the 100,000 paid and is not below it, so it is refused
        // locally and no cancellation row is written.
        assertEquals("مبلغ کسری بیش از کل مبلغ است", lastToast());
        assertNull(backend.db.find("cancellations", "bime_id", "5001"));
    }
}
