/*
 * Shows a support menu of five cards. Four of them each open a list screen with a fade transition.
 * The fifth opens the access-adding screen only for users whose stored type is 1, and shows a
 * short toast to anyone else.
 */
package com.obladex.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.obladex.App.G;
import com.obladex.R;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class AppSupportActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context here, before the activity inflates any views, lets ViewPump
        // intercept inflation of this screen's layout.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_support);

        CardView bime_back = (CardView)findViewById(R.id.bime_back);
        CardView sabt_moshaver = (CardView)findViewById(R.id.sabt_moshaver);
        CardView bime_delete = (CardView)findViewById(R.id.bime_delete);
        CardView ghest_delete = (CardView)findViewById(R.id.ghest_delete);
        CardView support = (CardView)findViewById(R.id.support);

        bime_back.setOnClickListener(v -> {
            startActivity(new Intent(AppSupportActivity.this, ListEstelameBimehActivity.class));
            // The fade pair is set right after startActivity so it applies to this transition and
            // not to a later one.
            overridePendingTransition(R.anim.fadein, R.anim.fadeout);
        });

        bime_delete.setOnClickListener(v -> {
            startActivity(new Intent(AppSupportActivity.this, ListCustomersActivity.class));
            overridePendingTransition(R.anim.fadein, R.anim.fadeout);
        });

        ghest_delete.setOnClickListener(v -> {
            startActivity(new Intent(AppSupportActivity.this, ListMehreganActivity.class));
            overridePendingTransition(R.anim.fadein, R.anim.fadeout);
        });

        support.setOnClickListener(v -> {
            startActivity(new Intent(AppSupportActivity.this, ListEstelameBazaryab.class));
            overridePendingTransition(R.anim.fadein, R.anim.fadeout);
        });

        sabt_moshaver.setOnClickListener(v -> {
            // The user type is read from preferences on every click, so a value saved elsewhere
            // counts without recreating the screen. A missing key gives 0, which is refused.
            if (G.preferences.getInt("GGtype_user", 0) == 1) {
                startActivity(new Intent(AppSupportActivity.this, AddAccessesActivity.class));
                overridePendingTransition(R.anim.fadein, R.anim.fadeout);
            }else{
                Toast.makeText(AppSupportActivity.this, "شما اجازه دسترسی به این صفحه را ندارید",Toast.LENGTH_SHORT).show();
            }
        });

    }
}
