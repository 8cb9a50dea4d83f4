/*
 * Checks which first screen the splash screen opens. With no stored login it starts
 * AppLoginActivity, whose four controls must exist; after loginAs it starts AppMainActivity
 * showing the agent's name and code.
 */
package com.obladex;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obladex.Activity.AppLoginActivity;
import com.obladex.Activity.AppMainActivity;
import com.obladex.Activity.AppSplashActivity;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LauncherTest extends AppTestBase {

    /**
     * Builds the splash screen and advances the main looper two seconds, the delay after which it
     * starts the next screen.
     */
    private AppSplashActivity splash() {
        AppSplashActivity splash = Robolectric.buildActivity(AppSplashActivity.class).setup().get();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        return splash;
    }

    @Test
    public void withNoStoredUserTheLauncherShowsLogin() {
        AppLoginActivity login = next(splash(), AppLoginActivity.class);
        assertNotNull((EditText) login.findViewById(R.id.user));
        assertNotNull((EditText) login.findViewById(R.id.password));
        assertNotNull((TextView) login.findViewById(R.id.txt_forget_pass));
        assertNotNull((Button) login.findViewById(R.id.btnsubmit));
    }

    @Test
    public void withAStoredUserTheLauncherShowsTheMainScreen() {
        // Stores the preferences a login would, so the splash screen finds a user.
        loginAs("99000001");
        AppMainActivity main = next(splash(), AppMainActivity.class);
        assertEquals("علی رضایی 26061", ((TextView) main.findViewById(R.id.textView)).getText().toString());
    }
}
