package com.obladex.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.obladex.App.G;
import com.obladex.R;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.Locale;

/**
 * Step of the life-insurance wizard after AddROSActivity: the applicant confirms that the given
 * information is true, then AddPictureActivity (documents and sending) opens. AddPictureActivity
 * is started without extras, so it does not enter document mode.
 */
public class AppAgreementActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        G.context = this;
        G.setLocale(new Locale("en"), G.context);
        setContentView(R.layout.activity_agreement);
        getSupportActionBar().hide();

        Button accept = (Button) findViewById(R.id.btn_accept);
        accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(AppAgreementActivity.this, AddPictureActivity.class));
                overridePendingTransition(R.anim.fadein, R.anim.fadeout);
            }
        });
    }
}
