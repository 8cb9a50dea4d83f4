package com.obladex.lifelist;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obladex.Activity.AppMainActivity;
import com.obladex.AppTestBase;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.LinkedHashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** Seeds persons, policies and payments the way add_marhalei/add_customer/addPayments store them. */
abstract class PolicyTestBase extends AppTestBase {


    static String at(LocalDateTime t) {
        return t.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }

    Map<String, String> person(String code, String first, String last, String mobile, String birth) {
        Map<String, String> p = new LinkedHashMap<>();
        p.put("first_name", first);
        p.put("last_name", last);
        p.put("father_name", "حسین");
        p.put("national_code", code);
        p.put("certificate_code", "123");
        p.put("birth_date", birth);
        p.put("gender", "مرد");
        p.put("education_level", "دیپلم");
        p.put("mobile", mobile);
        p.put("phone", "");
        p.put("job", "کارمند");
        p.put("address", "تهران خیابان آزادی");
        return backend.db.insert("persons", p);
    }

    /** A life policy of agent 99000001 at the given level; holder is also the insured unless given. */
    Map<String, String> policy(String id, String lvl, String title, Map<String, String> holder, Map<String, String> insured) {
        Map<String, String> c = new LinkedHashMap<>();
        c.put("id", id);
        c.put("usernamekey", "99000001");
        c.put("registered_insurance_code", "26061");
        c.put("insurance_code", "26061");
        c.put("insured_id", holder.get("id"));
        c.put("insured2_id", (insured == null ? holder : insured).get("id"));
        c.put("type_bime", "1");
        c.put("mablagh_seporde_avakie", "1000000");
        c.put("hagh_bime_darshoro", "500000");
        c.put("sarmaye_darkhast_shode", "300000000");
        c.put("modat_bime", "10");
        c.put("ravesh_pardakht", "سالانه");
        c.put("afzayesh_saliane_hagh", "10");
        c.put("afzayesh_saliane_sarmaye", "5");
        c.put("confirmed", "0");
        c.put("showdescriptions", "0");
        c.put("payment_deny", "0");
        c.put("file_attach", null);
        c.put("registant_name", null);
        c.put("created_at", at(LocalDateTime.now()));
        c.put("updated_at", at(LocalDateTime.now()));
        c.put("lvl_id", lvl);
        c.put("part_id", lvl);
        c.put("lvl_state_id", lvl);
        c.put("lvl_title", title);
        c.put("lvl_state", "صدور");
        return backend.db.insert("customers", c);
    }

    Map<String, String> payment(String insuranceId, String amount) {
        Map<String, String> p = new LinkedHashMap<>();
        p.put("insurance_id", insuranceId);
        p.put("amount", amount);
        p.put("payment_method", "کارت به کارت");
        p.put("tracking_code", "778899");
        p.put("fish_image", "payments/upload/f.jpg");
        p.put("payment_date", "1403/1/5");
        p.put("level", "1");
        p.put("showdescriptions", "0");
        p.put("state", "1");
        p.put("description", "");
        p.put("created_at", "2024-03-24 10:00:00");
        p.put("updated_at", "2024-03-24 10:00:00");
        return backend.db.insert("payments", p);
    }

    /** Opens AppMainActivity (agent logged in) and taps one of its cards. */
    <T extends Activity> T fromMain(int card, Class<T> cls) {
        AppMainActivity main = Robolectric.buildActivity(AppMainActivity.class).setup().get();
        main.findViewById(card).performClick();
        return next(main, cls);
    }

    /** Waits until the dialog shown last (a request's progress dialog) is closed, letting time pass. */
    static void answered() throws InterruptedException {
        Dialog d = ShadowDialog.getLatestDialog();
        long end = System.currentTimeMillis() + 15000;
        while (d != null && d.isShowing()) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
            if (System.currentTimeMillis() > end) throw new AssertionError("no answer");
            Thread.sleep(20);
        }
        settle();
    }

    static void settle() {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /** The list laid out as the screen shows it. */
    static RecyclerView laidOut(RecyclerView rv) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 200000);
        return rv;
    }

    /** The laid-out row view at the given adapter position. */
    static View row(RecyclerView rv, int i) {
        return laidOut(rv).findViewHolderForAdapterPosition(i).itemView;
    }

    /** Binds a holder of the list's adapter (a fresh one if h is null) to the positions in turn, as a reused row is. */
    @SuppressWarnings("unchecked")
    static View bind(RecyclerView rv, RecyclerView.ViewHolder h, int... positions) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> a = (RecyclerView.Adapter<RecyclerView.ViewHolder>) rv.getAdapter();
        if (h == null) h = a.onCreateViewHolder(rv, a.getItemViewType(positions[0]));
        for (int p : positions) a.onBindViewHolder(h, p);
        return h.itemView;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Every text shown under root, joined by "|". */
    static String allText(View root) {
        StringBuilder sb = new StringBuilder();
        if (root instanceof TextView) sb.append(((TextView) root).getText()).append('|');
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) sb.append(allText(((ViewGroup) root).getChildAt(i)));
        }
        return sb.toString();
    }

    /** A tap on the search icon (the left drawable) of a SearchEditText. */
    static void tapIcon(View search) {
        long t = SystemClock.uptimeMillis();
        search.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    /** Picks a picture through the image picker (tapping the given button); returns the crop screen's request. */
    static ShadowActivity.IntentForResult pick(Activity act, View button) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Environment.isExternalStorageManager looks at the first external dir
        ShadowEnvironment.addExternalDir("sdcard");
        button.performClick();
        ShadowActivity sa = shadowOf(act);
        ShadowActivity.IntentForResult pick = sa.getNextStartedActivityForResult();
        File src = File.createTempFile("pick", ".jpg");
        Files.write(src.toPath(), JPEG);
        sa.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(src)));
        return sa.getNextStartedActivityForResult();
    }

    private static final byte[] JPEG = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9};

    /**
     * Picks a picture (see pick) and answers the crop screen with a real small file at the destination the app
     * chose; returns that file.
     */
    static File pickAndCrop(Activity act, View button) throws Exception {
        ShadowActivity.IntentForResult crop = pick(act, button);
        Uri out = crop.intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        File dest = new File(out.getPath());
        dest.getParentFile().mkdirs();
        Files.write(dest.toPath(), JPEG);
        shadowOf(act).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, out));
        return dest;
    }
}
