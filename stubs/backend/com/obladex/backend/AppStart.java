// The start command's runner (README "Start"): runs the backend stand-in where the app's setting points, launches the
// launcher under Robolectric (this machine's Android host) and prints what the screen shows. Not a test.
package com.obladex.backend;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obladex.Activity.AppSplashActivity;
import com.obladex.App.G;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Backend backend = Backend.start(Uri.parse(G.preserver).getPort());
        System.out.println("backend stand-in: " + backend.server());
        try {
            Activity splash = Robolectric.buildActivity(AppSplashActivity.class).setup().get();
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
            Intent next = shadowOf(splash).getNextStartedActivity();
            @SuppressWarnings("unchecked")
            Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            Activity shown = Robolectric.buildActivity(screen, next).setup().get();
            System.out.println("screen: " + screen.getSimpleName());
            print(shown.getWindow().getDecorView(), shown);
        } finally {
            backend.stop();
        }
    }

    private static void print(View v, Activity a) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            String id = v.getId() == View.NO_ID ? "" : a.getResources().getResourceEntryName(v.getId());
            String text = t.getText().length() > 0 ? t.getText().toString() : t.getHint() == null ? "" : "(" + t.getHint() + ")";
            System.out.println("  " + v.getClass().getSimpleName() + " " + id + ": " + text);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i), a);
        }
    }
}
