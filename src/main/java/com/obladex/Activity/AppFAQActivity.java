/*
 * Shows a list of FAQ entries downloaded from the server each time the screen resumes. onCreate
 * hands the Etelayie list to the adapter once. download then clears and refills that same list on
 * the main thread and notifies the adapter, so the list is only changed there. The progress bar
 * stays visible until a reply has been parsed.
 */
package com.obladex.Activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.obladex.Adapter.AdapterEtelaiye;
import com.obladex.App.G;
import com.obladex.App.Webservice;
import com.obladex.Model.StructEtelayie;
import com.obladex.R;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppFAQActivity extends AppCompatActivity {
    private SharedPreferences shared;
    /**
     * Given to the adapter in onCreate; later refreshes clear and refill this same object rather
     * than replacing it.
     */
    public ArrayList<StructEtelayie> Etelayie = new ArrayList<StructEtelayie>();
    private AdapterEtelaiye adapter;
    public ListView ls;
    private ProgressBar pb;
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(base));
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listotaq);

        ActionBar actionBar=getSupportActionBar();
        actionBar.hide();
        shared = getSharedPreferences("Prefs", Context.MODE_PRIVATE);

        G.context=this;
        Etelayie.clear();

        pb = (ProgressBar) findViewById(R.id.pb);

        ls = (ListView) findViewById(R.id.ls);
        adapter = new AdapterEtelaiye(   Etelayie);
        ls.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, not only the first, so returning to the screen fetches the list
        // again. With no network nothing is requested and the current entries stay.
        if (isNetworkConnected()) {

            download();

        }
    }



    public boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // Treats any active network as connected, without checking NetworkInfo.isConnected; a null
        // ConnectivityManager reads as offline.
        NetworkInfo ni = cm != null ? cm.getActiveNetworkInfo() : null;
        if (ni == null) {

            return false;
        } else
            return true;
    }


    public void download(){

         // Empty parameter list, so getFaqs is requested without arguments.
         final ArrayList  params=new ArrayList();
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                return Webservice.readUrl(G.server+"getFaqs",params);


            }

            @Override
            protected void onPostExecute(String response) {
                // A null reply is ignored: the progress bar stays shown and the list keeps its
                // earlier entries.
                if (response!=null) {

                    try {
                        JSONArray jsonArray = new JSONArray(response);
                        // Cleared with the reply, so the list and the adapter change together and
                        // a second download replaces the first one's entries.
                        Etelayie.clear();

                        // An empty array only adds a toast; the loop below then runs zero times
                        // and the progress bar is still hidden.
                        if (jsonArray.length() == 0) {
                            Toast.makeText(AppFAQActivity.this, "لیست خالی میباشد", Toast.LENGTH_SHORT).show();


                        }

                        for (int i = 0; i < jsonArray.length(); i++) {
                            final StructEtelayie stract = new StructEtelayie();
                            JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                            stract.titr = android.text.Html.fromHtml(jsonObject1.getString("Subject")).toString();
                            // The body is the HTML-stripped Messege, then a separator line, then
                            // sender and tim on their own lines; the sender and tim values are
                            // used as received, without HTML stripping.
                            stract.matn = android.text.Html.fromHtml(jsonObject1.getString("Messege")).toString()+"\n______________________\nارسالی از : " + jsonObject1.getString("sender")+"\n"+ jsonObject1.getString("tim");
                            stract.AxURL=jsonObject1.getString("AxURL");
                            Etelayie.add(stract);

                        }
                        adapter.notifyDataSetChanged();
                        pb.setVisibility(View.GONE);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // If parsing fails partway through the array, the entries added before the
                        // bad element stay and are still shown, because the list was cleared
                        // first.
                        adapter.notifyDataSetChanged();
                        pb.setVisibility(View.GONE);
                        Toast.makeText(AppFAQActivity.this, "مشکل در دریافت اطلاعات", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }.execute();

    }

}
