/*
 * Drives the agent-account screens end to end under Robolectric, against the backend that
 * AppTestBase starts before each test. Most tests take one of two routes. Some log in through
 * AppLoginActivity, whose request runs on a real AsyncTask thread, so waitUntil polls the main
 * looper until a started activity or a toast appears. Others skip the network by writing the login
 * preferences with loginAs and building AppMainActivity directly. Rows go into backend.db before
 * an activity is built, so its first requests see them, and backend.on replaces a server reply for
 * the rest of a test.
 */
package com.obladex;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obladex.Activity.*;
import com.obladex.App.FcmTokenRegistrationService;
import com.obladex.App.G;
import com.ontbee.legacyforks.cn.pedant.SweetAlert.SweetAlertDialog;

import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Jobs J1-J10: log in, forgotten password, log out, profile, the main screen's dashboard and menu. */
public class AccountTest extends AppTestBase {

    /**
     * Builds a fresh login screen on every call, so several calls in one test share no field
     * state; the click only starts the request, and callers wait for its reply.
     */
    private static AppLoginActivity login(String user, String pass) {
        AppLoginActivity a = Robolectric.buildActivity(AppLoginActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.user)).setText(user);
        ((EditText) a.findViewById(R.id.password)).setText(pass);
        a.findViewById(R.id.btnsubmit).performClick();
        return a;
    }

    /**
     * Writes the stored-login preferences from the seeded users row and opens the main screen
     * without a check_user round trip; the username must exist in backend.db, or loginAs fails on
     * a null row.
     */
    private AppMainActivity main(String user) {
        loginAs(user);
        return Robolectric.buildActivity(AppMainActivity.class).setup().get();
    }

    /**
     * Looks the id up in an activity or a dialog; any other owner fails the Dialog cast, and the
     * view must be a TextView.
     */
    private static String text(Object owner, int id) {
        View v = owner instanceof Activity ? ((Activity) owner).findViewById(id) : ((Dialog) owner).findViewById(id);
        return ((TextView) v).getText().toString();
    }

    /** The shown SweetAlertDialog whose content text starts with the given text, or null. */
    static SweetAlertDialog sweet(String content) {
        // Returns the first match among all shown dialogs; dismissed ones are skipped by
        // isShowing, and concatenating with a literal turns a null content text into the text
        // "null" instead of throwing.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof SweetAlertDialog && d.isShowing() && ("" + ((SweetAlertDialog) d).getContentText()).startsWith(content)) {
                return (SweetAlertDialog) d;
            }
        }
        return null;
    }

    /**
     * Takes alternating column and value arguments, so an odd count throws when the last key has
     * no value; LinkedHashMap keeps the columns in the order given.
     */
    private void add(String table, String... kv) {
        Map<String, String> row = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) row.put(kv[i], kv[i + 1]);
        backend.db.insert(table, row);
    }

    /**
     * Uses offset 0 and the same pattern as the seeded created_at values, so rows stamped with it
     * count as created today.
     */
    private static String today() {
        return G.getCalculatedDate("yyyy-MM-dd HH:mm:ss", 0);
    }

    @Test
    public void j1_goodCredentialsOpenTheMainScreenWithNameAndCode() throws Exception {
        // Waits on the started intent because the reply arrives on a background thread; the toast
        // and preferences are checked only after that.
        AppLoginActivity a = login("99000001", "0012345679");
        waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals("99000001 عزیز خوش آمدید", lastToast());
        AppMainActivity m = next(a, AppMainActivity.class);
        assertEquals("علی رضایی 26061", text(m, R.id.textView));
        // The login reply's sales flag and user type are kept in preferences, the same keys
        // loginAs writes for other tests.
        assertEquals("1", G.preferences.getString("GGsales_enable", ""));
        assertEquals(1, G.preferences.getInt("GGtype_user", 0));
    }

    @Test
    public void j1_loginReplyBranches() throws Exception {
        // A one-digit username is refused before any request: the toast is already there and no
        // progress dialog was shown.
        login("9", "0012345679");
        assertEquals("نام کاربری و رمز عبور را به درستی وارد کنید.", lastToast());
        assertNull("no request", ShadowDialog.getLatestDialog());

        // A wrong password for a known user gets the error toast and leaves no stored username.
        login("99000001", "0023456787");
        waitUntil(() -> "نام کاربری یا رمز عبور شما اشتباه می باشد.".equals(lastToast()));
        assertEquals("", G.preferences.getString("username", ""));

        // This seeded user gets through to the main screen, which then blocks with a dialog that
        // has no cancel button and ignores back; confirming it finishes the main screen.
        AppLoginActivity refused = login("99000003", "0034567895");
        waitUntil(() -> shadowOf(refused).peekNextStartedActivity() != null);
        AppMainActivity m = next(refused, AppMainActivity.class);
        SweetAlertDialog deny = sweet("فعلا در این ساعات اجازه ورود ندارید.");
        // no way past it but out
        assertEquals(View.GONE, deny.getButton(SweetAlertDialog.BUTTON_CANCEL).getVisibility());
        deny.onBackPressed();
        // Gives the dialog a second of looper time, so a dismiss triggered by back would have
        // happened.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(deny.isShowing());
        deny.getButton(SweetAlertDialog.BUTTON_CONFIRM).performClick();
        assertTrue(m.isFinishing());

        // The replaced check_user reply stays in force for the rest of the test. An empty body, a
        // user object lacking the other fields and plain text each end in a toast rather than a
        // started activity.
        backend.on("check_user", r -> "");
        login("99000001", "0012345679");
        waitUntil(() -> "مشکل در اتصال به سرور".equals(lastToast()));
        backend.on("check_user", r -> "[{\"username\":\"99000001\"}]");
        AppLoginActivity incomplete = login("99000001", "0012345679");
        waitUntil(() -> "مشکل در سرور دقایقی بعد تلاش کنید.".equals(lastToast()));
        assertNull(shadowOf(incomplete).peekNextStartedActivity());
        backend.on("check_user", r -> "database error");
        login("99000001", "0012345679");
        waitUntil(() -> "مشکل در سرور دقایقی بعد تلاش کنید.".equals(lastToast()));
    }

    @Test
    public void j2_forgotPasswordSendsAnSmsForAKnownCode() throws Exception {
        AppLoginActivity a = Robolectric.buildActivity(AppLoginActivity.class).setup().get();
        // The dialog validates locally first: an empty code, then a code shorter than ten digits,
        // each puts an error on the field.
        a.findViewById(R.id.txt_forget_pass).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        EditText code = d.findViewById(R.id.edt_natinal_code);
        View send = d.findViewById(R.id.btn_send_code);
        send.performClick();
        assertEquals("کد ملی خود را وارد کنید", code.getError().toString());
        code.setText("002345");
        send.performClick();
        assertEquals("کد ملی را به درستی وارد کنید", code.getError().toString());
        code.setText("0023456787");
        send.performClick();
        waitUntil(() -> "پیامک با موفقیت ارسال شد".equals(lastToast()));

        // A second dialog is opened and read through getLatestDialog, so the first one is not
        // reused; the backend answers this code with the failure toast.
        a.findViewById(R.id.txt_forget_pass).performClick();
        d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.edt_natinal_code)).setText("0045678901");
        d.findViewById(R.id.btn_send_code).performClick();
        waitUntil(() -> "مشکل در ارسال اطلاعات".equals(lastToast()));
    }

    @Test
    public void j3_logOutClearsPrefsAndTheLauncherShowsLogin() {
        AppMainActivity m = main("99000001");
        // Logging out needs the confirmation; after it the stored login keys are gone and the main
        // screen hands over to the splash screen.
        m.findViewById(R.id.exit).performClick();
        sweet("آیا میخواهید از برنامه خارج شوید؟").getButton(SweetAlertDialog.BUTTON_CONFIRM).performClick();
        assertFalse(G.preferences.contains("username"));
        assertFalse(G.preferences.contains("GGname"));
        assertTrue(m.isFinishing());
        AppSplashActivity splash = next(m, AppSplashActivity.class);
        // The splash screen waits two seconds of looper time before choosing; with no stored user
        // it opens login.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        next(splash, AppLoginActivity.class);
    }

    @Test
    public void j4_profileShowsTheStoredValues() {
        AppMainActivity m = main("99000001");
        m.findViewById(R.id.img_profile).performClick();
        // The profile shows the values loginAs wrote, with the cash ceiling formatted with
        // thousands separators.
        AppProfileActivity p = next(m, AppProfileActivity.class);
        assertEquals("علی رضایی", text(p, R.id.profile_name));
        assertEquals("26061", text(p, R.id.profile_code));
        assertEquals("99000001", text(p, R.id.profile_username));
        assertEquals("50,000,000", text(p, R.id.profile_cash_ceiling));
    }

    @Test
    public void j5_rejectedBadgesAndWarning() throws Exception {
        // Seeded before login so the dashboard's count request sees them. The three customer rows
        // show as a badge of 2, and the two payment rows show as 1 in cp and 1 in ce.
        add("customers", "usernamekey", "99000001", "showdescriptions", "1");
        add("customers", "usernamekey", "99000001", "showdescriptions", "2");
        add("customers", "usernamekey", "99000001", "showdescriptions", "0");
        add("payments", "usernamekey", "99000001", "insurance_id", "Z_1", "showdescriptions", "1");
        add("payments", "usernamekey", "99000001", "insurance_id", "extra", "extra", "1", "showdescriptions", "1");
        add("mehregan", "usernamekey", "99000001", "showdescriptions", "1");
        add("special_requests", "usernamekey", "99000001", "status", "-1");
        // getCount sends no user: the stand-in knows the caller by the session check_user opened
        AppLoginActivity a = login("99000001", "0012345679");
        waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        AppMainActivity m = next(a, AppMainActivity.class);
        // The badges stay hidden until the counts arrive, so their visibility marks the reply.
        waitUntil(() -> m.findViewById(R.id.cc).getVisibility() == View.VISIBLE);
        assertEquals("2", text(m, R.id.cc));
        assertEquals("1", text(m, R.id.cp));
        assertEquals("1", text(m, R.id.cm));
        assertEquals("1", text(m, R.id.ce));
        assertEquals("1", text(m, R.id.cr));
        // The customer count is also kept in preferences under cash_cc.
        assertEquals(2, G.preferences.getInt("cash_cc", 0));
        // The warning appears only after a delay, so the looper is moved on 1.6 seconds before
        // looking for it.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1600));
        SweetAlertDialog warn = sweet(" شما تعداد 2 بیمه رد شده و تعداد 1 اقساط رد شده و تعداد 1 درخواست رد شده");
        // the warning is only confirmed, and each one counts
        assertEquals(View.GONE, warn.getButton(SweetAlertDialog.BUTTON_CANCEL).getVisibility());
        warn.onBackPressed();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(warn.isShowing());
        warn.getButton(SweetAlertDialog.BUTTON_CONFIRM).performClick();
        assertEquals(4, G.preferences.getInt("counter_enter", 5));
    }

    @Test
    public void j6_topTenLine() throws Exception {
        // Two rows created today for 99000002 against one for 99000001 set the order of the two
        // names in the line.
        add("customers", "usernamekey", "99000002", "created_at", today());
        add("customers", "usernamekey", "99000002", "created_at", today());
        add("customers", "usernamekey", "99000001", "created_at", today());
        add("customers", "usernamekey", "99000001", "created_at", "2020-01-01 10:00:00");
        AppMainActivity m = main("99000001");
        waitUntil(() -> text(m, R.id.top10).length() > 0);
        assertEquals(" 1.مریم احمدی 2.علی رضایی", text(m, R.id.top10));
    }

    @Test
    public void j7_campaignLine() throws Exception {
        // For 99000002 the campaign line and its title become visible once the reply is in.
        AppMainActivity m = main("99000002");
        waitUntil(() -> m.findViewById(R.id.pooyesh).getVisibility() == View.VISIBLE);
        assertEquals("    1:علی رضایی    2:مریم احمدی", text(m, R.id.pooyesh));
        assertEquals(View.VISIBLE, m.findViewById(R.id.pooyesht).getVisibility());
    }

    @Test
    public void j8_updateCheck() throws Exception {
        AppMainActivity m = main("99000001");
        // AsyncTasks run one after another: once the campaign line shows, checkupdate was answered
        waitUntil(() -> m.findViewById(R.id.pooyesh).getVisibility() == View.VISIBLE);
        // With the seeded version, no shown dialog may carry the update title.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            assertFalse(d instanceof SweetAlertDialog && "بروزرسانی برنامه".equals(((SweetAlertDialog) d).getTitleText()));
        }

        // Raising the stored version to 2 makes the next main screen demand an update; its dialog
        // has no cancel, and confirming starts a browser intent.
        backend.db.find("config", "name", "version").put("value", "2");
        AppMainActivity old = main("99000001");
        waitUntil(() -> sweet("لطفا نسخه جدید برنامه را نصب کنید") != null);
        SweetAlertDialog update = sweet("لطفا نسخه جدید برنامه را نصب کنید");
        assertEquals("بروزرسانی برنامه", update.getTitleText());
        assertEquals(View.GONE, update.getButton(SweetAlertDialog.BUTTON_CANCEL).getVisibility());
        update.getButton(SweetAlertDialog.BUTTON_CONFIRM).performClick();
        Intent browser = shadowOf(old).getNextStartedActivity();
        assertEquals("https://updates.example/download/auto.html", browser.getDataString());
    }

    @Test
    public void j9_commissionDialogAndSalaryPage() throws Exception {
        // Two sales made today by this agent, one paid monthly and one yearly and both with no
        // first deposit, feed the commission figures below.
        add("customers", "usernamekey", "99000001", "created_at", today(), "part_id", "8",
                "hagh_bime_darshoro", "9000000", "ravesh_pardakht", "ماهانه", "mablagh_seporde_avakie", "0");
        add("customers", "usernamekey", "99000001", "created_at", today(), "part_id", "2",
                "hagh_bime_darshoro", "4000000", "ravesh_pardakht", "سالانه", "mablagh_seporde_avakie", "0");
        AppMainActivity m = main("99000001");
        m.findViewById(R.id.showkarmozd).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.karmozdkol) != null);
        Dialog d = ShadowDialog.getLatestDialog();
        // monthly 9,000,000: 108,000,000 x 0.3 / 12 x 0.25 = 675,000 (issued; 108,000,000 x 25 is past int's range);
        // yearly 4,000,000 x 0.3 x 0.25 = 300,000
        assertEquals("975,000 ریال", text(d, R.id.karmozdkol));
        assertEquals("675,000 ریال", text(d, R.id.karmozdsabtshode));
        assertEquals("30,000,000 ریال", text(d, R.id.karmozdsabet));
        // The grand total adds the 30,000,000 fixed part to the 675,000 issued part only, not to
        // the 975,000 total.
        assertEquals("30,675,000 ریال", text(d, R.id.jamekol));
        // The salary button in the dialog starts the salary web page from the main screen.
        d.findViewById(R.id.hogoogh).performClick();
        next(m, Webview_hoghogh.class);
    }

    @Test
    public void j10_fcmServiceRunsOnResumeAndFailsQuietly() {
        AppMainActivity m = main("99000001");
        // Resuming the main screen starts the FCM token service; running its intent against the
        // test backend must leave the main screen open.
        Intent svc = shadowOf(m).getNextStartedService();
        assertEquals(FcmTokenRegistrationService.class.getName(), svc.getComponent().getClassName());
        Robolectric.buildIntentService(FcmTokenRegistrationService.class, svc).create().handleIntent();
        shadowOf(getMainLooper()).idle();
        assertFalse(m.isFinishing());
    }

    @Test
    public void mainMenuCardsOpenTheirScreens() {
        AppMainActivity m = main("99000001");
        // Cards and screens are parallel arrays matched by index; estelam_bimeh and estelam both
        // open ListEstelameBimehActivity.
        int[] cards = {R.id.sales, R.id.zendegi, R.id.notifi, R.id.estelam_bimeh, R.id.estelam_mehregan, R.id.estelam,
                R.id.special_request, R.id.mehregan, R.id.bazaryab, R.id.paymnets, R.id.extra_payment,
                R.id.ly_show_moshaver, R.id.faq};
        Class<?>[] screens = {ListSalesActivity.class, ListCustomersActivity.class, ListEtelaiyeActivity.class,
                ListEstelameBimehActivity.class, ListEstelamMehreganActivity.class, ListEstelameBimehActivity.class,
                ListSpecialRequestActivity.class, ListMehreganActivity.class, ListEstelameBazaryab.class,
                ListPaymentsActivity.class, ListPaymentsExteraActivity.class, ListSuperviserActivity.class,
                AppFAQActivity.class};
        for (int i = 0; i < cards.length; i++) {
            m.findViewById(cards[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
        }
        // After the clicks, azghabli is stored as true.
        assertTrue(G.preferences.getBoolean("azghabli", false));

        // User 99000002 has no sales access: the card shows a toast and starts nothing, and the
        // extra-payment and advisor cards are hidden.
        AppMainActivity plain = main("99000002");
        plain.findViewById(R.id.sales).performClick();
        assertEquals("شما به بیمه ثالث دسترسی ندارید", lastToast());
        assertNull(shadowOf(plain).getNextStartedActivity());
        assertEquals(View.GONE, plain.findViewById(R.id.extra_payment).getVisibility());
        assertEquals(View.GONE, plain.findViewById(R.id.ly_show_moshaver).getVisibility());
    }
}
