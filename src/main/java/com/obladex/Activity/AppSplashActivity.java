package com.obladex.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import com.obladex.App.G;
import com.obladex.R;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.Locale;

/**
 * Launcher. Shows the app name for a moment, then opens the login screen when no user name is
 * stored (first start, after logout, or after AppLoginActivity emptied it) and the main menu
 * otherwise. AppMainActivity is started without extras, so it skips its checkTimeAccess test.
 */
public class AppSplashActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        G.context = this;
        G.setLocale(new Locale("en"), G.context);
        setContentView(R.layout.activity_splash);
        getSupportActionBar().hide();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (G.preferences.getString("username", "").length() < 1) {
                    startActivity(new Intent(AppSplashActivity.this, AppLoginActivity.class));
                } else {
                    startActivity(new Intent(AppSplashActivity.this, AppMainActivity.class));
                }
                overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                finish();
            }
        }, 1500);
    }
}
