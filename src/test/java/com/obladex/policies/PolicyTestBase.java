package com.obladex.policies;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.obladex.AppTestBase;
import com.obladex.App.G;
import com.ontbee.legacyforks.cn.pedant.SweetAlert.SweetAlertDialog;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Helpers shared by the Mehregan and third-party tests: pickers, dialogs and list rows. */
public abstract class PolicyTestBase extends AppTestBase {

    @Before
    public void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Environment.isExternalStorageManager() reads the first external dir, which Robolectric has none of
        org.robolectric.shadows.ShadowEnvironment.addExternalDir("sdcard");
    }

    /** Inserts a row into a stand-in table; values given as key, value, key, value… */
    protected Map<String, String> row(String table, String... kv) {
        Map<String, String> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
        return backend.db.insert(table, m);
    }

    /** Waits until no progress dialog is showing (every request the screen started is answered). */
    protected static void settle() throws InterruptedException {
        waitUntil(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d instanceof SweetAlertDialog && d.isShowing()
                        && ((SweetAlertDialog) d).getAlertType() == SweetAlertDialog.PROGRESS_TYPE) return false;
            }
            return true;
        });
    }

    /** The showing SweetAlertDialog of the given type (warning, success…), clicked on its confirm button. */
    protected static void confirmSweet(int type) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof SweetAlertDialog && d.isShowing() && ((SweetAlertDialog) d).getAlertType() == type) {
                ((SweetAlertDialog) d).getButton(SweetAlertDialog.BUTTON_CONFIRM).performClick();
                return;
            }
        }
        throw new AssertionError("no such dialog");
    }

    /**
     * Taps an image button, answers the gallery with a picture and the cropper with a real small file; returns
     * the cropped file's name (what the screen uploads).
     */
    protected static String pickImage(Activity activity, View button) throws Exception {
        button.performClick();
        ShadowActivity sa = shadowOf(activity);
        ShadowActivity.IntentForResult pick = sa.getNextStartedActivityForResult();
        assertNotNull("no picker", pick);
        sa.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/1")));
        ShadowActivity.IntentForResult crop = sa.getNextStartedActivityForResult();
        assertNotNull("no cropper", crop);
        Uri out = crop.intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        File f = new File(out.getPath());
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        sa.receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, out));
        return f.getName();
    }

    /** Row `pos` of the list, bound by the list's own adapter into a new holder. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    protected static View rowAt(RecyclerView list, int pos) {
        RecyclerView.Adapter a = list.getAdapter();
        RecyclerView.ViewHolder h = a.createViewHolder(list, a.getItemViewType(pos));
        a.bindViewHolder(h, pos);
        return h.itemView;
    }

    protected static int count(RecyclerView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /** How many rows the list shows on screen once its next frames are drawn. */
    protected static int shown(RecyclerView list) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
        return list.getChildCount();
    }

    protected static String prefs(String key) {
        return G.preferences.getString(key, "");
    }
}
