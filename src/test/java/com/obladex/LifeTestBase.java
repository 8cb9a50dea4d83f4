package com.obladex;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.obladex.App.G;
import com.obladex.App.Webservice;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

/** Helpers for walking the life-application wizard (J13/J14) the way a user does. */
abstract class LifeTestBase extends AppTestBase {

    /** Like waitUntil, but lets the clock run, so posted/delayed work (spinner callbacks, prefills) happens. */
    static void await(BooleanSupplier c) {
        long end = System.currentTimeMillis() + 15000;
        while (!c.getAsBoolean()) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    static void settle() {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    /** Waits until `a` started something, then follows it like next(). */
    static <T extends Activity> T follow(Activity a, Class<T> cls) {
        await(() -> shadowOf(a).peekNextStartedActivity() != null);
        return next(a, cls);
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        settle();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String error(Activity a, int id) {
        CharSequence e = ((TextView) a.findViewById(id)).getError();
        return e == null ? null : e.toString();
    }

    static String pref(String key) {
        return G.preferences.getString(key, null);
    }

    /** Draws a stroke on each of the three signature pads. */
    static void signAll(Activity sig) {
        for (int id : new int[]{R.id.pad1, R.id.pad2, R.id.pad3}) {
            View pad = ((FrameLayout) sig.findViewById(id)).getChildAt(0);
            pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
            pad.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 40, 30, 0));
            pad.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 80, 20, 0));
        }
    }

    /** Answers every yes/no group of the review-of-systems step «خیر». */
    static void answerNo(Activity ros) {
        for (int id : new int[]{R.id.weight_change, R.id.weight_loss, R.id.weight_gain, R.id.general_weakness, R.id.fever,
                R.id.feeling_constant_fatigue, R.id.visit_ophthalmologist, R.id.visit_dentist, R.id.visit_cxr, R.id.visit_ecg}) {
            ((RadioButton) ((RadioGroup) ros.findViewById(id)).getChildAt(1)).setChecked(true);
        }
    }

    /** Picks a gallery image for a document button and answers the crop screen with a real file. */
    static File attach(Activity a, int buttonId) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.addExternalDir(app.getCacheDir().getPath());
        // the manifest's Picasso provider, which a device starts with the app
        click(a, buttonId);
        ShadowActivity s = shadowOf(a);
        Intent pick = s.getNextStartedActivity();
        File src = new File(app.getCacheDir(), "gallery.jpg");
        Files.write(src.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9});
        s.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(src)));
        Intent crop = s.getNextStartedActivity();
        Uri out = crop.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        Files.copy(src.toPath(), new File(out.getPath()).toPath());
        s.receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, out));
        settle();
        return new File(out.getPath());
    }

    /** Clicks the confirm button of a SweetAlertDialog. */
    static void confirm(Dialog sweet) {
        sweet.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        settle();
    }

    /** What AppLoginActivity's check_user leaves behind: the session cookie the param-less calls use. */
    static void session(String username, String password) {
        List<NameValuePair> p = new ArrayList<>();
        p.add(new BasicNameValuePair("username", username));
        p.add(new BasicNameValuePair("password", password));
        Webservice.readUrl(G.server + "check_user", p);
    }

    /** Lays the list out and returns its first row. */
    static View firstRow(Activity list) {
        RecyclerView rv = list.findViewById(R.id.recycler_view);
        await(() -> rv.getAdapter().getItemCount() > 0);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 4000);
        return rv.getChildAt(0);
    }
}
