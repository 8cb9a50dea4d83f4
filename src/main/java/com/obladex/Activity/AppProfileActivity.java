/*
 * Fills five text views from values saved in the shared preferences and does nothing else; nothing
 * is fetched or edited here.
 */
package com.obladex.Activity;

import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.obladex.App.G;
import com.obladex.R;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

/**
 * Shows, read-only, what AppLoginActivity stored for the agent after check_user.
 */
public class AppProfileActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        getSupportActionBar().hide();
        G.context = this;

        TextView name = (TextView) findViewById(R.id.profile_name);
        TextView code = (TextView) findViewById(R.id.profile_code);
        TextView username = (TextView) findViewById(R.id.profile_username);
        TextView cashCeiling = (TextView) findViewById(R.id.profile_cash_ceiling);
        TextView cashConsumption = (TextView) findViewById(R.id.profile_cash_consumption);

        // A key that was never written shows as an empty string.
        name.setText(G.preferences.getString("GGname", ""));
        code.setText(G.preferences.getString("GGcode", ""));
        username.setText(G.preferences.getString("username", ""));
        // Integer amounts default to 0 and get thousands separators, so 25000000 shows as
        // "25,000,000" and a missing value as "0".
        cashCeiling.setText(G.getDecimalFormattedString("" + G.preferences.getInt("GGcash_ceiling", 0)));
        cashConsumption.setText(G.getDecimalFormattedString("" + G.preferences.getInt("GGcash_consumption", 0)));
    }
}
