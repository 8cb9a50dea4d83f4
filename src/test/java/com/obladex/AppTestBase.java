package com.obladex;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.Spinner;

import com.obladex.App.G;
import com.obladex.backend.Backend;
import com.squareup.picasso.PicassoProvider;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Starts the backend stand-in on a free port for each test and points the app at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected Backend backend;

    @Before
    public void startBackend() throws Exception {
        // a device starts the manifest's Picasso provider with the app (Picasso.get() needs it); Robolectric does not
        Robolectric.setupContentProvider(PicassoProvider.class);
        backend = Backend.start(0);
        G.server = backend.server();
        G.preserver = backend.preserver();
    }

    /** Lets the requests a test started finish while the stand-in still runs, so none lands in the next test. */
    @After
    public void stopBackend() throws Exception {
        for (int i = 0; i < 3; i++) {
            FutureTask<Void> queued = new FutureTask<>(() -> null);
            AsyncTask.SERIAL_EXECUTOR.execute(queued);
            queued.get(60, TimeUnit.SECONDS);
            shadowOf(getMainLooper()).idle();
        }
        backend.stop();
    }

    /** Stores what AppLoginActivity stores for a seeded agent. */
    protected Map<String, String> loginAs(String username) {
        Map<String, String> u = backend.db.find("users", "username", username);
        G.preferences.edit()
                .putString("username", username)
                .putString("password", u.get("password"))
                .putString("GGname", u.get("name"))
                .putString("GGcode", u.get("code"))
                .putString("GGextra", u.get("extra_access"))
                .putString("GGid", u.get("id"))
                .putInt("GGcash_consumption", Integer.parseInt(u.get("cash_consumption")))
                .putInt("GGcash_ceiling", Integer.parseInt(u.get("cash_ceiling")))
                .putInt("GGtype_user", Integer.parseInt(u.get("type_user")))
                .putString("GGsales_enable", u.get("sales_enable"))
                .apply();
        return u;
    }

    /** Runs the main looper until the condition holds (AsyncTasks run on real threads). */
    protected static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            shadowOf(getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(20);
        }
    }

    /** Types text into the EditText with that id in an activity or a dialog. */
    protected static void type(Object root, int id, String text) {
        EditText e = root instanceof Activity ? ((Activity) root).findViewById(id) : ((Dialog) root).findViewById(id);
        e.setText(text);
    }

    /** Chooses the entry in a spinner as a tap would, and lets its listener run. */
    protected static void choose(Spinner s, String item) {
        for (int i = 0; i < s.getAdapter().getCount(); i++) {
            if (s.getAdapter().getItem(i).equals(item)) s.setSelection(i);
        }
        assertEquals(item, s.getSelectedItem());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /** Opens the Persian date picker the button opens, sets year, month (1-12) and day, and presses OK. */
    protected static void pickDate(View button, int year, int month, int day) {
        shadowOf(getMainLooper()).idle(); // Butterknife's clicks wait a frame after one
        button.performClick();
        shadowOf(getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        List<NumberPicker> pickers = new ArrayList<>();
        collect(dialog.getWindow().getDecorView(), NumberPicker.class, pickers);
        pickers.get(0).setValue(year);
        pickers.get(1).setValue(month);
        pickers.get(2).setValue(day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /** Every view of the given class under v. */
    protected static <V> void collect(View v, Class<V> cls, List<V> out) {
        if (cls.isInstance(v)) out.add(cls.cast(v));
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), cls, out);
        }
    }

    /** Clicks "بله" in the SweetAlert confirmation shown last. */
    protected static void confirm() {
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
    }

    protected static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The activity that `from` started next, which must be of the given class, created and resumed. */
    protected static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }
}
