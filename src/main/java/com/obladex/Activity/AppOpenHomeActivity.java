/*
 * Shows the home layout with the action bar hidden, after storing itself in G.context and forcing
 * the English locale.
 */
package com.obladex.Activity;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.obladex.App.G;
import com.obladex.R;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.Locale;

public class AppOpenHomeActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        G.context=this;

        // setLocale receives G.context, so the assignment above has to come first.
        G.setLocale(new Locale("en"),G.context);

        setContentView(R.layout.activity_open_home);
        ActionBar actionBar= getSupportActionBar();
        actionBar.hide();

    }
}
