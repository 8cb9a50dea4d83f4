/*
 * Robolectric tests for the notification list and detail, the FAQ list, the supervisor's advisor
 * screens, advisor registration with a later login, and the support menu, all run against the fake
 * backend from AppTestBase. Each test seeds or edits rows in backend.db first, logs in through
 * loginAs, and only then builds the screen, because the screen loads its data while it is being
 * set up. The helpers row, text and firstPicker find the views that the assertions read, and
 * waitUntil holds each check until the backend's reply has reached the UI. Login state sits in
 * G.preferences and carries over between steps of a test.
 */
package com.obladex;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obladex.Activity.*;
import com.obladex.App.G;

import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Jobs J52-J59: notifications, FAQ, advisors and the support menu. */
public class SupportTest extends AppTestBase {


    /** The recycler's row at position, laid out; waits until the list has that many rows. */
    private static View row(Activity a, int recyclerId, int position) throws InterruptedException {
        // Rows exist only after the adapter has loaded, so the method waits for at least position
        // + 1 items before it looks up a holder.
        RecyclerView rv = a.findViewById(recyclerId);
        waitUntil(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() > position);
        // An unattached RecyclerView creates no view holders until it is measured and laid out, so
        // findViewHolderForAdapterPosition would return null without this step. The height of
        // 20000 px is enough to lay out every row these tests ask for.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 20000);
        // The holder is read straight after layout, so its itemView shows the values bound for
        // this position.
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View v, int id) {
        // Throws a ClassCastException if the id is not a TextView and a NullPointerException if
        // the view holds no such id.
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static NumberPicker firstPicker(View v) {
        // Depth-first search that returns the first NumberPicker in child order, or null when the
        // tree has none. In the date dialogs this first picker is the year, which is why setting
        // it to 1370 makes the chosen date start with "1370/".
        if (v instanceof NumberPicker) return (NumberPicker) v;
        if (!(v instanceof ViewGroup)) return null;
        for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            NumberPicker p = firstPicker(((ViewGroup) v).getChildAt(i));
            if (p != null) return p;
        }
        return null;
    }

    @Test
    public void j52_notificationsListNewestFirst() throws Exception {
        loginAs("99000002");
        // setup() runs create, start and resume, which starts the list request, and row() then
        // waits for the reply.
        ListEtelaiyeActivity a = Robolectric.buildActivity(ListEtelaiyeActivity.class).setup().get();
        View first = row(a, R.id.recycler_view, 0);
        assertEquals("بروزرسانی نرم افزار", text(first, R.id.title));
        assertEquals("1403/2/26 08:15:00", text(first, R.id.created_at));
        // Only the newest notification shows its image; the next row hides it with GONE, not
        // INVISIBLE.
        assertEquals(View.VISIBLE, first.findViewById(R.id.image).getVisibility());
        assertEquals(View.GONE, row(a, R.id.recycler_view, 1).findViewById(R.id.image).getVisibility());
    }

    @Test
    public void j53_oneNotificationWithItsText() throws Exception {
        loginAs("99000002");
        // a colour code and a percentage reach the page as they are
        String html = "<p style=\"color:#c62828\">ساعت کاری دفاتر <b>۸ تا ۱۶</b>، ۲۰% کاهش حضور</p>";
        // The row with id 2 is rewritten before the screen opens, so the list and the detail
        // screen both read the edited text.
        backend.db.find("notifications", "id", "2").put("text", html);
        ListEtelaiyeActivity a = Robolectric.buildActivity(ListEtelaiyeActivity.class).setup().get();
        // Row 1 is the second-newest notification, which is the one edited above.
        row(a, R.id.recycler_view, 1).findViewById(R.id.title).performClick();
        ShowEtelaiyeActivity s = next(a, ShowEtelaiyeActivity.class);
        waitUntil(() -> text(s.getWindow().getDecorView(), R.id.title).equals("تغییر ساعت کاری دفاتر"));
        assertEquals("1403/1/14 11:00:00", text(s.getWindow().getDecorView(), R.id.created_at));
        // The exact HTML must reach WebView.loadDataWithBaseURL. Any escaping of the '%' or the
        // '#' in the colour would make this comparison fail.
        assertEquals(html, shadowOf((android.webkit.WebView) s.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void j54_faqList() throws Exception {
        loginAs("99000002");
        ActivityController<AppFAQActivity> c = Robolectric.buildActivity(AppFAQActivity.class).setup();
        AppFAQActivity a = c.get();
        ListView ls = a.findViewById(R.id.ls);
        // The list is only complete once all three FAQ entries have arrived.
        waitUntil(() -> ls.getAdapter().getCount() == 3);
        // back on the screen: the list stays whole and can be laid out while it downloads again
        c.pause().resume();
        ls.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        ls.layout(0, 0, 1080, 4000);
        assertEquals(3, ls.getCount());
        View first = ls.getAdapter().getView(0, null, ls);
        assertEquals("چگونه بیمه زندگی جدید ثبت کنم؟", text(first, R.id.titr));
        // The body ends with a separator line, the sender and the date, in that order and joined
        // by newlines.
        assertTrue(text(first, R.id.matn).endsWith("مراحل فرم را به ترتیب تکمیل کنید. در پایان مدارک را بارگذاری و ارسال کنید."
                + "\n______________________\nارسالی از : پشتیبانی\n1403/01/15"));
        // The progress bar is hidden once the entries are shown, even while the second download is
        // still pending.
        assertEquals(View.GONE, a.findViewById(R.id.pb).getVisibility());
        View withPicture = ls.getAdapter().getView(1, null, ls);
        ImageView picture = withPicture.findViewById(R.id.image); // faq2.jpg
        // The image arrives through Picasso, which posts its results to the main looper in
        // batches. Each poll therefore advances the looper by 200 ms before it checks for a
        // drawable.
        waitUntil(() -> {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200)); // Picasso hands results on in batches
            return picture.getDrawable() != null;
        });
        // that row reused for an entry without a picture shows none
        ls.getAdapter().getView(2, withPicture, ls);
        assertEquals(View.GONE, picture.getVisibility());
    }

    @Test
    public void aScreenLeftWhileItLoadsTakesItsProgressDialogAlong() throws Exception {
        loginAs("99000001");
        // A single latch blocks every stubbed backend reply until the finally block, so each
        // screen is still loading when it is torn down.
        CountDownLatch replies = new CountDownLatch(1);
        // Each entry holds the screen class, the backend action it calls while loading, and the
        // Intent extras that screen reads.
        Object[][] screens = {
                {ListMoshaveranActivity.class, "getlist_customers_moshaver", new Intent().putExtra("userNameMoshaver", "99000002")},
                {ShowEtelaiyeActivity.class, "getNotificationsId", new Intent().putExtra("id", "2")},
                {ListMehreganActivity.class, "list_mehregan", new Intent()}};
        try {
            for (Object[] s : screens) {
                // The stub holds its request thread on the latch and would answer with an empty
                // list only after the release.
                backend.on((String) s[1], r -> {
                    replies.await();
                    return "[]";
                });
                ActivityController<? extends Activity> c = Robolectric.buildActivity(
                        ((Class<?>) s[0]).asSubclass(Activity.class), (Intent) s[2]).setup();
                // A loading screen shows a progress dialog while its request is outstanding.
                assertTrue(ShadowDialog.getLatestDialog().isShowing());
                c.pause().stop().destroy();
                // After destroy, no dialog shown so far may still be showing. The screen's class
                // name is the failure message, so a failure names the screen that left its dialog
                // open.
                for (Dialog d : ShadowDialog.getShownDialogs()) assertFalse(s[0] + "", d.isShowing());
            }
        } finally {
            // Releases the blocked stub threads even when an assertion fails, so they do not hang
            // past the test.
            replies.countDown();
        }
    }

    /**
     * Logs in as 99000001, which the later tests treat as the supervisor: it has advisors,
     * receives new registrations and may open the advisor form.
     */
    private ListSuperviserActivity advisors() {
        loginAs("99000001");
        return Robolectric.buildActivity(ListSuperviserActivity.class).setup().get();
    }

    @Test
    public void j55_advisorsOfTheSupervisor() throws Exception {
        ListSuperviserActivity a = advisors();
        // Waiting for position 1 makes sure both advisors have loaded before the first row and the
        // item count are read.
        row(a, R.id.recycle_list_moshaver, 1);
        View first = row(a, R.id.recycle_list_moshaver, 0);
        assertEquals("مریم احمدی", text(first, R.id.txt_name_moshaver));
        assertEquals("26062", text(first, R.id.txt_code_moshaver));
        assertEquals("99000002", text(first, R.id.txt_user_moshaver));
        assertEquals("0023456787", text(first, R.id.txt_pass_moshaver));
        assertEquals(2, ((RecyclerView) a.findViewById(R.id.recycle_list_moshaver)).getAdapter().getItemCount());
    }

    @Test
    public void j56_anAdvisorsCustomers() throws Exception {
        Map<String, String> p = new LinkedHashMap<>();
        p.put("first_name", "رضا");
        p.put("last_name", "محمدی");
        p.put("father_name", "علی");
        p.put("national_code", "0045678901");
        // insert returns the stored row, and its id links the customer below to this person
        // through insured_id.
        p = backend.db.insert("persons", p);
        Map<String, String> c = new LinkedHashMap<>();
        c.put("usernamekey", "99000002");
        c.put("insured_id", p.get("id"));
        c.put("created_at", "2024-05-15 10:00:00");
        c.put("lvl_id", "3");
        c.put("lvl_title", "منتظر صدور");
        backend.db.insert("customers", c);
        ListSuperviserActivity a = advisors();
        // Tapping an advisor's row opens that advisor's customer list.
        row(a, R.id.recycle_list_moshaver, 0).performClick();
        ListMoshaveranActivity m = next(a, ListMoshaveranActivity.class);
        View r = row(m, R.id.recycler_show_bime, 0);
        assertEquals("رضا محمدی", text(r, R.id.txt_name));
        assertEquals("0045678901", text(r, R.id.txt_sh));
        // The id column joins the creation date, converted to the app's calendar, with a suffix
        // after " - ".
        assertEquals("1403/2/26 - 1", text(r, R.id.txt_id));
        assertEquals(1, ((RecyclerView) m.findViewById(R.id.recycler_show_bime)).getAdapter().getItemCount());
    }

    @Test
    public void j57_setAnAdvisorsCourierPay() throws Exception {
        ListSuperviserActivity a = advisors();
        row(a, R.id.recycle_list_moshaver, 0).findViewById(R.id.save_pic).performClick();
        // The pay dialog opens before its fields are filled from the backend, so the wait requires
        // both a dialog and its monthly field.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.edt_pic_mah) != null);
        Dialog d = ShadowDialog.getLatestDialog();
        EditText monthly = d.findViewById(R.id.edt_pic_mah);
        // The fields are prefilled with the advisor's current values.
        assertEquals("2000000", monthly.getText().toString());
        assertEquals("500000", ((EditText) d.findViewById(R.id.edt_jayze)).getText().toString());
        monthly.setText("3000000");
        ((EditText) d.findViewById(R.id.edt_penalty)).setText("100000");
        // The dialog's own save_pic button sends the form. It shares its id with the row button
        // that opened the dialog.
        d.findViewById(R.id.save_pic).performClick();
        waitUntil(() -> "ارسال با موفقیت".equals(lastToast()));
        Map<String, String> u = backend.db.find("users", "username", "99000002");
        assertEquals("3000000", u.get("monthly_courier"));
        // The prize field is sent unchanged; only the monthly pay and the penalty are checked in
        // the users table.
        assertEquals("100000", u.get("penalty_courier"));
    }

    @Test
    public void j58_registerAnAdvisorWhoThenLogsIn() throws Exception {
        ListSuperviserActivity list = advisors();
        list.findViewById(R.id.fab).performClick();
        AddAccessesActivity a = next(list, AddAccessesActivity.class);
        // With every field empty, the form shows a toast and marks each invalid field with its own
        // error.
        a.findViewById(R.id.nextbtn).performClick();
        assertEquals("فیلدی را پر نکرده اید", lastToast());
        assertEquals("نام وارد نشده است", ((EditText) a.findViewById(R.id.nam)).getError().toString());
        assertEquals("کد ثبتی را درستی وارد کنید.", ((EditText) a.findViewById(R.id.insurance_code)).getError().toString());
        // A four-digit mobile number is still refused, with an error on that field.
        type(a, R.id.number, "0912");
        a.findViewById(R.id.nextbtn).performClick();
        assertEquals("شماره همراه به درستی وارد نشده است.", ((EditText) a.findViewById(R.id.number)).getError().toString());

        type(a, R.id.nam, "سارا کاظمی");
        type(a, R.id.pedar, "مهدی");
        type(a, R.id.codmelli, "0045678901");
        type(a, R.id.insurance_code, "2606");
        type(a, R.id.region, "تهران");
        type(a, R.id.office, "دفتر سرپرستی 2606");
        type(a, R.id.neshani, "خیابان آزادی");
        type(a, R.id.number, "09123334455");
        a.findViewById(R.id.radioFemale).performClick();
        // an advisor is 18 or older: 17 years back is refused
        a.findViewById(R.id.tarikhtavalod).performClick();
        shadowOf(getMainLooper()).idle();
        AlertDialog young = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // G.getInYear() - 17 is seventeen years ago, below the minimum age of 18. It is refused
        // with a toast, and the field keeps its placeholder text.
        firstPicker(young.getWindow().getDecorView()).setValue(G.getInYear() - 17);
        young.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals("مشاور نمیتواند زیر 18 سال سن داشته باشد", lastToast());
        assertEquals("تاریخ تولد", ((TextView) a.findViewById(R.id.tarikhtavalod)).getText().toString());
        a.findViewById(R.id.tarikhtavalod).performClick();
        shadowOf(getMainLooper()).idle();
        AlertDialog picker = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        firstPicker(picker.getWindow().getDecorView()).setValue(1370);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(((TextView) a.findViewById(R.id.tarikhtavalod)).getText().toString().startsWith("1370/"));
        // An insurance code with no registered office is refused by the backend, so only the start
        // of the toast is compared.
        type(a, R.id.insurance_code, "9999");
        a.findViewById(R.id.nextbtn).performClick();
        waitUntil(() -> ("" + lastToast()).startsWith("دفتری با این کدثبتی ثبت نشده است."));
        type(a, R.id.insurance_code, "2606");
        a.findViewById(R.id.nextbtn).performClick();
        // On success the new username is shown in a toast and in an appcompat AlertDialog. The
        // user row is then looked up under that username.
        waitUntil(() -> "99022052".equals(lastToast()));
        androidx.appcompat.app.AlertDialog done = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(done.isShowing());
        Map<String, String> u = backend.db.find("users", "username", "99022052");
        assertEquals("سارا کاظمی", u.get("name"));
        // sup_id links the new advisor to the supervisor who was logged in.
        assertEquals("1", u.get("sup_id"));
        // The female radio button is stored as its word, not as a code.
        assertEquals("زن", u.get("sex"));

        // Clearing the preferences logs the supervisor out, so the login screen performs a real
        // login.
        G.preferences.edit().clear().apply();
        AppLoginActivity login = Robolectric.buildActivity(AppLoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.user)).setText("99022052");
        ((EditText) login.findViewById(R.id.password)).setText("0045678901");
        login.findViewById(R.id.btnsubmit).performClick();
        waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        AppMainActivity m = next(login, AppMainActivity.class);
        // The main screen heads with the advisor's name followed by the office's insurance code.
        assertEquals("سارا کاظمی 2606", ((TextView) m.findViewById(R.id.textView)).getText().toString());
    }

    @Test
    public void j59_supportMenuCards() {
        loginAs("99000002");
        AppSupportActivity s = Robolectric.buildActivity(AppSupportActivity.class).setup().get();
        // cards and screens are parallel arrays: the card at index i must start the screen at
        // index i, so both must keep the same order and length.
        int[] cards = {R.id.bime_back, R.id.bime_delete, R.id.ghest_delete, R.id.support};
        Class<?>[] screens = {ListEstelameBimehActivity.class, ListCustomersActivity.class, ListMehreganActivity.class,
                ListEstelameBazaryab.class};
        for (int i = 0; i < cards.length; i++) {
            s.findViewById(cards[i]).performClick();
            // getNextStartedActivity removes the intent it returns, so each pass sees only the
            // screen started by its own click.
            assertEquals(screens[i].getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
        }
        s.findViewById(R.id.sabt_moshaver).performClick();
        // Advisor registration is refused for 99000002 with a toast, and no screen is started.
        assertEquals("شما اجازه دسترسی به این صفحه را ندارید", lastToast());
        assertNull(shadowOf(s).getNextStartedActivity());

        // The user is switched without rebuilding the screen. This shows that access is checked at
        // click time rather than when the screen is created.
        loginAs("99000001");
        s.findViewById(R.id.sabt_moshaver).performClick();
        next(s, AddAccessesActivity.class);
    }
}
