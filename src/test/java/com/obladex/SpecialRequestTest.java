/*
 * Drives the special-request screens end to end against the in-process backend of AppTestBase.
 * Each test logs a user in, seeds or creates rows in the special_requests, descriptions and
 * code_transfers tables, opens the list from the main menu, and then checks the rows drawn, the
 * form's validation and what the server stored. Helpers send requests in the shape addRequest
 * receives, mark them rejected the way the back office does, lay out a RecyclerView so its rows
 * exist, and return picked and cropped pictures through activity results. Much of the screen work
 * runs in the background, so tests wait on progress dialogs, toasts or stored files instead of
 * assuming a click has finished its work.
 */
package com.obladex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obladex.Activity.AddSpecialRequestActivity;
import com.obladex.Activity.AppMainActivity;
import com.obladex.Activity.ListSpecialRequestActivity;
import com.obladex.App.G;
import com.obladex.App.Webservice;
import com.ontbee.legacyforks.cn.pedant.SweetAlert.SweetAlertDialog;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Special requests and the advisor-code transfer (J45–J51). */
public class SpecialRequestTest extends AppTestBase {


    /** Stores the login as the app does and opens the backend session check_user gives (getRequest sends no user). */
    private void login(String user) {
        // loginAs stores the credentials for the app; the extra check_user call opens the server
        // session, and a reply starting with "[" counts as success.
        Map<String, String> u = loginAs(user);
        List<NameValuePair> p = new ArrayList<>();
        p.add(new BasicNameValuePair("username", user));
        p.add(new BasicNameValuePair("password", u.get("password")));
        assertTrue(Webservice.readUrl(G.server + "check_user", p).startsWith("["));
    }

    /** A request as addRequest stores it; returns its id. */
    private String request(String user, String type, String written, String shaba) {
        List<NameValuePair> p = new ArrayList<>();
        p.add(new BasicNameValuePair("usernamekey", user));
        p.add(new BasicNameValuePair("type", type));
        p.add(new BasicNameValuePair("written_request", written));
        p.add(new BasicNameValuePair("national_card", "0"));
        p.add(new BasicNameValuePair("form", "0"));
        p.add(new BasicNameValuePair("shaba_number", shaba));
        // An account number is only sent along with a shaba; an empty shaba leaves both blank.
        p.add(new BasicNameValuePair("account_number", shaba.isEmpty() ? "" : "0123456789"));
        // The reply carries no id, so the id is read from the last row of the table, which is this
        // request as long as nothing else was added in between.
        assertEquals("request added", Webservice.readUrl(G.server + "addRequest", p));
        List<Map<String, String>> all = backend.db.table("special_requests");
        return all.get(all.size() - 1).get("id");
    }

    private Map<String, String> row(String id) {
        return backend.db.find("special_requests", "id", id);
    }

    /** The back office rejects a request with a reason. */
    private void reject(String id, String reason) {
        // These are the three values of the second state in the row-buttons test, which the list
        // draws as rejected with its edit and reasons buttons.
        row(id).put("status", "-1");
        row(id).put("confirmed", "1");
        row(id).put("showdescriptions", "1");
        Map<String, String> d = new LinkedHashMap<>();
        // The reason is tied to the request through insurance_id, the request id prefixed with S_.
        d.put("insurance_id", "S_" + id);
        d.put("text", reason);
        d.put("lvl_state", "ارزیابی");
        d.put("lvl_title", "رد درخواست");
        d.put("user_id", "1");
        d.put("created_at", "2024-05-20 10:15:00");
        backend.db.insert("descriptions", d);
    }

    /** Main menu → special_request card → the list, once its request is answered. */
    private ListSpecialRequestActivity openList() throws InterruptedException {
        AppMainActivity main = Robolectric.buildActivity(AppMainActivity.class).setup().get();
        main.findViewById(R.id.special_request).performClick();
        // The card starts the list activity; loaded then blocks until that activity's fetch is
        // over.
        return loaded(next(main, ListSpecialRequestActivity.class));
    }

    /**
     * Takes the last shown SweetAlert dialog of progress type, then waits until it is hidden; get
     * fails the test if no such dialog was ever shown.
     */
    private ListSpecialRequestActivity loaded(ListSpecialRequestActivity list) throws InterruptedException {
        // the list's own progress dialog is the newest one (the menu may show a warning meanwhile)
        Dialog progress = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof SweetAlertDialog
                && ((SweetAlertDialog) d).getAlertType() == SweetAlertDialog.PROGRESS_TYPE).reduce((a, b) -> b).get();
        waitUntil(() -> !progress.isShowing());
        return list;
    }

    private static List<View> rows(Activity a) {
        return rows((RecyclerView) a.findViewById(R.id.recycler_report));
    }

    private static List<View> rows(RecyclerView r) {
        // A RecyclerView creates no child rows until measured and laid out, so it gets a
        // 1080-pixel width and up to 100000 pixels of height, which is room enough for every row
        // of these short lists.
        r.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.AT_MOST));
        r.layout(0, 0, 1080, r.getMeasuredHeight());
        List<View> out = new ArrayList<>();
        // Only attached children are returned, in layout order, which for these lists is the
        // adapter order.
        for (int i = 0; i < r.getChildCount(); i++) out.add(r.getChildAt(i));
        return out;
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static boolean shown(View v, int id) {
        return v.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Presses the confirm button of the SweetAlert question now showing, after checking its text. */
    private static void answerYes(String question) {
        // The question must be the newest dialog; the cast fails if something else was shown after
        // it.
        SweetAlertDialog d = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(question, ((TextView) d.findViewById(cn.pedant.SweetAlert.R.id.content_text)).getText().toString());
        d.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
    }

    /** Whether the newest progress dialog still waits on the screen. */
    private static boolean waiting() {
        // Advancing the main looper by a second lets posted dismissals run before the visibility
        // is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof SweetAlertDialog
                && ((SweetAlertDialog) d).getAlertType() == SweetAlertDialog.PROGRESS_TYPE).reduce((a, b) -> b).get().isShowing();
    }

    private static void toast(String text) throws InterruptedException {
        // Polls until the newest toast has exactly this text, so an older toast with other text
        // does not satisfy it.
        waitUntil(() -> text.equals(lastToast()));
    }

    /** The fab of the list opens the form in create mode. */
    private AddSpecialRequestActivity openForm(ListSpecialRequestActivity list) {
        list.findViewById(R.id.fab_add_request).performClick();
        return next(list, AddSpecialRequestActivity.class);
    }

    private static void choose(AddSpecialRequestActivity form, int kind) {
        Spinner s = form.findViewById(R.id.spinner_request);
        s.setSelection(kind);
        // The listener is called directly with the same value as position and id, so the form
        // switches to the chosen kind at once.
        s.getOnItemSelectedListener().onItemSelected(s, null, kind, kind);
    }

    /** Taps an upload button, picks a picture and crops it; returns the name the upload carries. */
    private String picture(AddSpecialRequestActivity form, int button) throws Exception {
        form.findViewById(button).performClick();
        // The upload button starts a content picker; its result is answered with a freshly written
        // JPEG file.
        Intent pick = shadowOf(form).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File src = jpeg(File.createTempFile("pick", ".jpg"));
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(src)));
        // Accepting the pick starts a UCrop crop whose output uri says where the cropped file
        // belongs; the test writes a JPEG there itself before sending the crop result.
        Intent crop = shadowOf(form).getNextStartedActivity();
        Uri out = crop.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        jpeg(new File(out.getPath()));
        shadowOf(form).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, out));
        // The upload keeps the cropped file's name, so the method waits until the backend holds
        // that file under requests/upload before returning the name.
        String name = new File(out.getPath()).getName();
        File stored = new File(backend.files, "requests/upload/" + name);
        waitUntil(stored::isFile);
        return name;
    }

    private static File jpeg(File f) throws Exception {
        // The crop output folder may not exist yet, so it is created; a 4 by 4 bitmap at quality
        // 90 is enough for a real JPEG body.
        f.getParentFile().mkdirs();
        try (FileOutputStream o = new FileOutputStream(f)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, o);
        }
        return f;
    }

    /** The storage permission granted (Environment.isExternalStorageManager looks at the first external dir). */
    private static void grantStorage() {
        ShadowEnvironment.addExternalDir("sdcard");
        // Tests that pick pictures call this first, giving both the external dir and the write
        // permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void j45ListShowsMyRequestsAndTheRejectedToggle() throws Exception {
        login("99000001");
        openList();
        // With no request of this user the list answers with this empty-list toast.
        assertEquals("لیست درخواست های ویژه شما خالیست", lastToast());

        // Two requests of this user and one of another user; only the first two should be listed,
        // in the order they were made.
        request("99000001", "1", "a1b2c3d4.jpg", "");
        String loan = request("99000001", "2", "e5f6g7h8.jpg", "IR120570028180010653892101");
        request("99000002", "3", "x.jpg", "");
        reject(loan, "شماره شبا نامعتبر است");
        ListSpecialRequestActivity list = openList();
        List<View> rows = rows(list);
        assertEquals(2, rows.size());
        assertEquals("ارسال الحاقیه", text(rows.get(0), R.id.txt_type_request));
        assertEquals("ارسال وام", text(rows.get(1), R.id.txt_type_request));
        assertEquals("IR120570028180010653892101", text(rows.get(1), R.id.txt_number_shaba));
        assertEquals("0123456789", text(rows.get(1), R.id.txt_number_hesab));
        Button toggle = list.findViewById(R.id.listrad);
        // The toggle's label counts the rejected requests, here one.
        assertEquals("درخواست های رد شده (1) ", toggle.getText().toString());

        // Clicking filters the list to rejected requests; loaded waits for the new fetch, and the
        // button then offers the full list again.
        toggle.performClick();
        loaded(list);
        rows = rows(list);
        assertEquals(1, rows.size());
        assertEquals(loan, text(rows.get(0), R.id.txt_id_request));
        assertEquals("همه درخواست ها", toggle.getText().toString());
    }

    @Test
    public void j46CreateACreditCardRequestWithItsPictures() throws Exception {
        login("99000001");
        grantStorage();
        AddSpecialRequestActivity form = openForm(openList());
        // Spinner position 3 is saved with type 4, as the assertions below show.
        choose(form, 3);
        String card = picture(form, R.id.btn_upload_national_code);
        String paper = picture(form, R.id.btn_upload_form);
        form.findViewById(R.id.send_pic_emza).performClick();
        answerYes("آیا میخواهید درخواست ارسالی ثبت شود؟");
        // the screen waits for the reply behind its progress dialog, then closes it and itself
        Dialog sending = ShadowDialog.getLatestDialog();
        // Right after the confirmation the progress dialog is still up and the form still alive,
        // since the reply arrives in the background.
        assertTrue(sending.isShowing() && !form.isFinishing());
        toast("اطلاعات شما با موفقیت ارسال شد");
        assertTrue(form.isFinishing());
        // After the success toast the form is finishing and its progress dialog is closed.
        assertFalse(waiting());

        Map<String, String> r = backend.db.find("special_requests", "usernamekey", "99000001");
        assertEquals("4", r.get("type"));
        assertEquals("requests/upload/" + card, r.get("national_card"));
        assertEquals("requests/upload/" + paper, r.get("form"));
        // A kind with no written request still stores requests/upload/ followed by 0 in that
        // column.
        assertEquals("requests/upload/0", r.get("written_request"));
        // A new request starts out unconfirmed.
        assertEquals("0", r.get("confirmed"));
    }

    @Test
    public void j47EditARejectedLoanRequestFromItsRow() throws Exception {
        login("99000001");
        String id = request("99000001", "2", "e5f6g7h8.jpg", "IR120570028180010653892101");
        reject(id, "شماره شبا نامعتبر است");
        ListSpecialRequestActivity list = openList();
        View r = rows(list).get(0);
        // The only request is the rejected one, so its row shows the edit button.
        assertTrue(shown(r, R.id.edit));
        r.findViewById(R.id.edit).performClick();
        // Editing opens the same form filled with the row's values, as the shaba field shows.
        AddSpecialRequestActivity form = next(list, AddSpecialRequestActivity.class);
        EditText shaba = form.findViewById(R.id.edt_number_shaba);
        assertEquals("IR120570028180010653892101", shaba.getText().toString());
        shaba.setText("IR990570028180010653892199");
        form.findViewById(R.id.send_pic_emza).performClick();
        answerYes("آیا میخواهید درخواست ارسالی ثبت شود؟");
        toast("اطلاعات شما با موفقیت ارسال شد");

        // Resending updates the same row: the shaba is replaced, the earlier picture kept,
        // showdescriptions and status return to 0, and no second row is added.
        Map<String, String> q = row(id);
        assertEquals("IR990570028180010653892199", q.get("shaba_number"));
        assertEquals("requests/upload/e5f6g7h8.jpg", q.get("written_request"));
        assertEquals("0", q.get("showdescriptions"));
        assertEquals("0", q.get("status"));
        assertEquals(1, backend.db.table("special_requests").size());
    }

    @Test
    public void j47EditARejectedCreditCardRequestReplacingOnlyItsForm() throws Exception {
        login("99000001");
        grantStorage();
        // A credit-card request is stored with written_request 0, then both picture paths are set
        // straight on its row before it is rejected.
        Map<String, String> q = row(request("99000001", "4", "0", ""));
        q.put("national_card", "requests/upload/card1.jpg");
        q.put("form", "requests/upload/form1.jpg");
        reject(q.get("id"), "فرم خوانا نیست");
        ListSpecialRequestActivity list = openList();
        rows(list).get(0).findViewById(R.id.edit).performClick();
        AddSpecialRequestActivity form = next(list, AddSpecialRequestActivity.class);
        // Choosing the credit-card kind again and uploading only the form must replace just that
        // picture and keep the national card path.
        choose(form, 3);
        String paper = picture(form, R.id.btn_upload_form);
        form.findViewById(R.id.send_pic_emza).performClick();
        answerYes("آیا میخواهید درخواست ارسالی ثبت شود؟");
        toast("اطلاعات شما با موفقیت ارسال شد");
        assertEquals("requests/upload/card1.jpg", q.get("national_card"));
        assertEquals("requests/upload/" + paper, q.get("form"));
    }

    @Test
    public void j48ASupervisorTransfersAnAdvisorsCode() throws Exception {
        login("99000001");
        AddSpecialRequestActivity form = openForm(openList());
        // Position 4 is the advisor-code transfer, whose advisor spinner is filled in the
        // background, hence the wait for its adapter.
        choose(form, 4);
        Spinner advisers = form.findViewById(R.id.spinner_moshaver);
        waitUntil(() -> advisers.getAdapter() != null);
        assertEquals("علی رضایی", advisers.getAdapter().getItem(0));
        // Scans from position 1 for the name whose user in the users table has username 99000002.
        int pos = 1;
        while (!"99000002".equals(backend.db.find("users", "name", (String) advisers.getAdapter().getItem(pos))
                .get("username"))) pos++;
        advisers.setSelection(pos);
        advisers.getOnItemSelectedListener().onItemSelected(advisers, null, pos, pos);
        String old = backend.db.find("users", "username", "99000002").get("code");
        // Choosing that advisor shows their current code from the users table.
        assertEquals(old, text(form.getWindow().getDecorView(), R.id.txt_code_later));
        ((EditText) form.findViewById(R.id.code_new_moshver)).setText("26099");
        form.findViewById(R.id.send_Movement_moshaver).performClick();
        toast("اطلاعات شما با موفقیت ارسال شد");

        // The transfer is recorded with the advisor, the old code and status 5, and the advisor's
        // code in users changes at once to the new one.
        Map<String, String> t = backend.db.table("code_transfers").get(0);
        assertEquals("99000002", t.get("user_adv"));
        assertEquals(old, t.get("old_code"));
        assertEquals("5", t.get("status"));
        assertEquals("26099", backend.db.find("users", "username", "99000002").get("code"));
        // The transfer also shows as a row in the list, without the first picture block.
        View r = rows(openList()).get(0);
        assertEquals("ارسال جابجایی مشاور", text(r, R.id.txt_type_request));
        assertFalse(shown(r, R.id.ly_img_one));
    }

    @Test
    public void j49ConfirmARequest() throws Exception {
        login("99000001");
        String id = request("99000001", "1", "a1b2c3d4.jpg", "");
        View r = rows(openList()).get(0);
        Button confirm = r.findViewById(R.id.confirm);
        // An unconfirmed row's button offers confirmation.
        assertEquals("تأیید", confirm.getText().toString());
        confirm.performClick();
        answerYes("آیا میخواهید درخواست ارسالی تأیید شود؟");
        // After yes the label changes at once, before the server's toast, and stays the same once
        // the list is loaded again.
        assertEquals("منتظر تایید اطلاعات", confirm.getText().toString());
        toast("ثبت شد");
        assertEquals("1", row(id).get("confirmed"));
        assertEquals("منتظر تایید اطلاعات", text(rows(openList()).get(0), R.id.confirm));
    }

    @Test
    public void j50WithdrawARequest() throws Exception {
        login("99000001");
        String id = request("99000001", "3", "a1b2c3d4.jpg", "");
        ListSpecialRequestActivity list = openList();
        rows(list).get(0).findViewById(R.id.enseraf).performClick();
        answerYes("آیا میخواهید درخواست ویژه را انصراف بزنید؟");
        toast("ثبت شد");
        assertTrue(list.isFinishing());
        // Withdrawing sets status 300, closes this list and opens a fresh one, which then reports
        // the list as empty.
        assertEquals("300", row(id).get("status"));
        loaded(next(list, ListSpecialRequestActivity.class));
        assertEquals("لیست درخواست های ویژه شما خالیست", lastToast());
    }

    @Test
    public void j51ShowARejectedRequestsReasons() throws Exception {
        login("99000001");
        String id = request("99000001", "1", "a1b2c3d4.jpg", "");
        reject(id, "امضای درخواست خوانا نیست");
        View r = rows(openList()).get(0);
        assertTrue(shown(r, R.id.elatrad));
        r.findViewById(R.id.elatrad).performClick();
        // While the reasons load, a SweetAlert progress dialog is the newest one; once the newest
        // is some other dialog, the reasons dialog is up.
        waitUntil(() -> !(ShadowDialog.getLatestDialog() instanceof SweetAlertDialog));
        Dialog d = ShadowDialog.getLatestDialog();
        List<View> reasons = rows((RecyclerView) d.findViewById(R.id.recycle));
        assertEquals(1, reasons.size());
        assertEquals("امضای درخواست خوانا نیست", text(reasons.get(0), R.id.address));
    }

    @Test
    public void eachRowsButtonsFollowItsConfirmationStatusAndRejection() throws Exception {
        login("99000001");
        // Each triple gives confirmed, status and showdescriptions, in the order of the labels
        // below.
        String[][] states = {{"0", "0", "0"}, {"1", "-1", "1"}, {"1", "0", "0"}, {"1", "1", "0"}, {"1", "2", "0"}};
        for (String[] st : states) {
            Map<String, String> q = row(request("99000001", "4", "0", ""));
            q.put("confirmed", st[0]);
            q.put("status", st[1]);
            q.put("showdescriptions", st[2]);
        }
        List<View> rows = rows(openList());
        String[] labels = {"تأیید", "رد خورده", "منتظر تایید مشاور", "منتظر تایید اطلاعات", "تکمیل نهایی"};
        for (int i = 0; i < labels.length; i++) {
            View r = rows.get(i);
            assertEquals(labels[i], text(r, R.id.confirm));
            // Only the rejected state, index 1, shows the edit and reasons buttons.
            assertEquals(i == 1, shown(r, R.id.edit));
            assertEquals(i == 1, shown(r, R.id.elatrad));
            // Type 4 shows the credit-card labels and its form picture block whatever its state.
            assertEquals("ارسال کارت اعتباری", text(r, R.id.txt_type_request));
            assertEquals("عکس کارت ملی", text(r, R.id.txt_image_one));
            assertTrue(shown(r, R.id.ly_img_form));
        }
    }

    @Test
    public void theFormStopsMissingPicturesEmptyFieldsAndOtherUsersTransfers() throws Exception {
        login("99000001");
        grantStorage();
        // a picture name left from an earlier request is not this one's
        G.preferences.edit().putString("written_request_image", "20240101_101010_1234567.jpg").apply();
        AddSpecialRequestActivity form = openForm(openList());
        // Position 0 with no picture picked here is refused, even though preferences still hold an
        // earlier picture name.
        choose(form, 0);
        Button send = form.findViewById(R.id.send_pic_emza);
        send.performClick();
        assertEquals("تصویر را بارگذاری نکرده اید.", lastToast());

        choose(form, 1);
        picture(form, R.id.btn_upload);
        EditText shaba = form.findViewById(R.id.edt_number_shaba);
        EditText account = form.findViewById(R.id.edt_number_hesab);
        send.performClick();
        // With both fields empty, each field gets its own error on the same press.
        assertEquals("شماره شبا را به درستی وارد کنید", shaba.getError().toString());
        assertEquals("شماره حساب را به درستی وارد کنید", account.getError().toString());
        // A too-short shaba with a valid account number is refused with a toast.
        shaba.setText("IR1205700281");
        account.setText("0123456789");
        send.performClick();
        assertEquals("شماره شبا را به درستی وارد کنید", lastToast());
        shaba.setText("IR120570028180010653892101");
        // A valid shaba with a short account number is refused by toast and by an error on the
        // field.
        account.setText("012345");
        send.performClick();
        assertEquals("شماره حساب را به درستی وارد کنید", lastToast());
        assertEquals("شماره حساب را به درستی وارد کنید", account.getError().toString());
        // a credit card needs its own two pictures, not the written request's nor the buyback's second
        choose(form, 2);
        // Pictures for kind 2's second image and kind 3's national card alone still leave kind 3
        // short of its form picture.
        picture(form, R.id.btn_upload_image2);
        choose(form, 3);
        picture(form, R.id.btn_upload_national_code);
        send.performClick();
        assertEquals("تصویر را بارگذاری نکرده اید.", lastToast());


        choose(form, 4);
        waitUntil(() -> ((Spinner) form.findViewById(R.id.spinner_moshaver)).getAdapter() != null);
        form.findViewById(R.id.send_Movement_moshaver).performClick();
        // An empty new code is refused on the field, and neither table gains a row from any of the
        // sends above.
        assertEquals("کد جدید را وارد کنید", ((EditText) form.findViewById(R.id.code_new_moshver)).getError().toString());
        assertTrue(backend.db.table("special_requests").isEmpty());
        assertTrue(backend.db.table("code_transfers").isEmpty());

        // the advisor list offline, empty or no list: the wait closes and says why
        ConnectivityManager cm = (ConnectivityManager) form.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Offline is simulated by clearing the active network info; the saved info is restored so
        // the later steps are online again.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        choose(form, 4);
        assertEquals("اینترنت خود را چک کنید", lastToast());
        assertFalse(waiting());
        shadowOf(cm).setActiveNetworkInfo(online);
        // An empty array and a reply that is not JSON from getAccesses both end with the failure
        // toast and a closed progress dialog; toasts are reset so each text must appear again.
        for (String reply : new String[]{"[]", "<html>error</html>"}) {
            ShadowToast.reset();
            backend.on("getAccesses", r -> reply);
            choose(form, 4);
            toast("مشکل در ارسال اطلاعات");
            assertFalse(waiting());
        }

        // A second user reaches the same transfer kind and is refused access to it.
        login("99000002");
        choose(openForm(openList()), 4);
        assertEquals("شما اجازه دسترسی به این صفحه را ندارید", lastToast());
    }

    @Test
    public void editingARejectedRequestStillNeedsItsPicture() throws Exception {
        login("99000001");
        // A rejected type-3 request with written_request 0 has no picture on record.
        reject(request("99000001", "3", "0", ""), "تصویر ندارد");
        ListSpecialRequestActivity list = openList();
        rows(list).get(0).findViewById(R.id.edit).performClick();
        AddSpecialRequestActivity form = next(list, AddSpecialRequestActivity.class);
        form.findViewById(R.id.send_pic_emza).performClick();
        assertEquals("تصویر را بارگذاری نکرده اید.", lastToast());
        // The refused resend leaves the row as it was, showdescriptions still 1.
        assertEquals("1", backend.db.table("special_requests").get(0).get("showdescriptions"));
    }
}
