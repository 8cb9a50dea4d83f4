/*
 * Fetches the notification list from the server as soon as the screen opens and shows it in a
 * RecyclerView. onCreate builds the list and adapter around one shared listModels, then calls
 * getNotifications. That method sends an empty parameter list to the getNotifications endpoint in
 * the background, fills listModels with NotificationModel objects from the JSON array, and tells
 * the adapter to redraw.
 */
package com.obladex.Activity;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obladex.Adapter.AdapterNotification;
import com.obladex.App.G;
import com.obladex.App.Webservice;
import com.obladex.Model.NotificationModel;
import com.obladex.R;
import com.ontbee.legacyforks.cn.pedant.SweetAlert.SweetAlertDialog;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListEtelaiyeActivity extends AppCompatActivity {
    private RecyclerView myRecycler;
    private AdapterNotification adapter;
    /**
     * Shared with the adapter, which is built with this same instance, so changes made here show
     * after notifyDataSetChanged.
     */
    private ArrayList listModels;




    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_etelaie);
        getSupportActionBar().hide();
        myRecycler = (RecyclerView) findViewById(R.id.recycler_view);
        listModels  = new ArrayList();

        adapter = new AdapterNotification(this,listModels);
        myRecycler.setLayoutManager(new LinearLayoutManager(this));
        myRecycler.setAdapter(adapter);

        // Runs only after the adapter is attached, so the results have somewhere to go.
        getNotifications();
    }


    public void getNotifications() {
        final SweetAlertDialog pDialog = new SweetAlertDialog( ListEtelaiyeActivity.this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#ED1651"));
        pDialog.setTitleText("در حال دریافت اطلاعات ... ");
        pDialog.setCancelable(false);
        pDialog.show();

        new AsyncTask<Object, Object, String>() {

            @Override
            protected String doInBackground(Object... objects) {
                // The endpoint is called with no parameters.
                ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
                return Webservice.readUrl(G.server + "getNotifications", params);
            }

            @Override
            protected void onPostExecute(String response) {

                pDialog.dismiss();
                // Cleared before parsing, so each call replaces the list instead of appending to
                // it.
                listModels.clear();
                if (response.startsWith("[")) {
                    try {
                        JSONArray jsonArray = new JSONArray(response);
                        // An empty array shows a toast, and the adapter is still notified so no
                        // old rows remain.
                        if (jsonArray.length() == 0){
                            Toast.makeText(ListEtelaiyeActivity.this, "لیست خالی می باشد", Toast.LENGTH_SHORT).show();
                        }
                        for (int i = 0; i < jsonArray.length(); i++) {

                            JSONObject jObj = jsonArray.getJSONObject(i);
                            NotificationModel notificationModel = new NotificationModel();
                            notificationModel.setId(Integer.parseInt(jObj.getString("id")));
                            // The body text is always left empty here; only title, date, id and
                            // image come from the reply.
                            notificationModel.setText("");
                            notificationModel.setTitle(jObj.getString("title"));
                            notificationModel.setCreated_at(jObj.getString("created_at"));
                            Log.e("sssssss",""+notificationModel.getCreated_at());
                            String img = ""+jObj.getString("image");
                            // A JSON null read with getString becomes the text "null", so replace
                            // turns it into an empty string, e.g. "null" becomes "".
                            notificationModel.setImage(img.replace("null",""));
                            listModels.add(notificationModel);

                        }
                        adapter.notifyDataSetChanged();

                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Items parsed before the error stay in the list and are redrawn along
                        // with the error toast.
                        adapter.notifyDataSetChanged();
                        Toast.makeText(ListEtelaiyeActivity.this, "مشکل در دریافت اطلاعات", Toast.LENGTH_SHORT).show();
                    }


                }
            }
        }.execute();
    }
}
