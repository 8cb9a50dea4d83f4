/*
 * Shows the amount passed by the starting screen with thousands separators. On the pay button it
 * posts id, amount and the stored user name to the payonline action off the main thread. A
 * non-cancelable progress dialog blocks the screen until the reply arrives, and onPostExecute
 * reports the result in txtResult.
 */
package com.obladex.Activity;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.obladex.App.G;
import com.obladex.App.Webservice;
import com.obladex.R;
import com.ontbee.legacyforks.cn.pedant.SweetAlert.SweetAlertDialog;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Online payment of a vehicle policy, started by AdapterList with extras id (String) and amount
 * (int, Toman). payonline goes to the payment gateway; only the reply "paid" counts as paid.
 */
public class AppPardakhtOnlineActivity extends AppCompatActivity {

    /**
     * Read once from the launching intent in onCreate and sent unchanged with every pay request.
     */
    private String id;
    private int amount;
    private TextView txtResult;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pardakht_online);
        getSupportActionBar().hide();
        G.context = this;

        id = getIntent().getStringExtra("id");
        // A missing extra gives 0, which is then shown and sent as "0".
        amount = getIntent().getIntExtra("amount", 0);

        TextView txtAmount = (TextView) findViewById(R.id.txt_amount);
        txtResult = (TextView) findViewById(R.id.txt_result);
        Button pay = (Button) findViewById(R.id.btn_pay);

        // For example, an amount of 1500000 is shown as "1,500,000 تومان".
        txtAmount.setText(G.getDecimalFormattedString("" + amount) + " تومان");

        pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payOnline();
            }
        });
    }

    void payOnline() {
        final SweetAlertDialog pDialog = new SweetAlertDialog(AppPardakhtOnlineActivity.this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#ED1651"));
        pDialog.setTitleText("در حال اتصال به درگاه پرداخت ... ");
        // Not cancelable, so the user cannot start a second request while one is running.
        pDialog.setCancelable(false);
        pDialog.show();

        final ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("id", "" + id));
        params.add(new BasicNameValuePair("amount", "" + amount));
        // Sends an empty string when no user name is stored.
        params.add(new BasicNameValuePair("usernamekey", G.preferences.getString("username", "")));

        new AsyncTask<Object, Object, String>() {

            @Override
            protected String doInBackground(Object... objects) {
                // Runs on a background thread; the reply text comes back to onPostExecute on the
                // main thread.
                return Webservice.readUrl(G.server + "payonline", params);
            }

            @Override
            protected void onPostExecute(String response) {
                pDialog.dismiss();
                // Only an exact match counts; any other reply, including an error text, is shown
                // as not paid.
                if (response.equals("paid")) {
                    txtResult.setText("پرداخت با موفقیت انجام شد");
                    Toast.makeText(AppPardakhtOnlineActivity.this, "پرداخت با موفقیت انجام شد", Toast.LENGTH_SHORT).show();
                } else {
                    txtResult.setText("پرداخت انجام نشد");
                }
            }
        }.execute();
    }
}
