/*
 * Fetches the user's special requests from the server and shows them in a RecyclerView, with a
 * toggle button that narrows the list to entries whose showdescriptions is above zero. onCreate
 * wires the views and listeners, then getRequest runs on create, on swipe-to-refresh, on each tap
 * of the listrad button and on onRestart. getRequest blocks the screen with a progress dialog and
 * reads the getRequest endpoint on a background thread. On the main thread it rebuilds the shared
 * listSpecialRequest, filtering by the showrads flag and counting matches in countrad. The add
 * button opens AddSpecialRequestActivity with blank extras.
 */
package com.obladex.Activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.obladex.Adapter.AdapterReportRequest;
import com.obladex.App.G;
import com.obladex.App.Webservice;
import com.obladex.Model.ModelSpecialRequest;
import com.obladex.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.ontbee.legacyforks.cn.pedant.SweetAlert.SweetAlertDialog;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListSpecialRequestActivity extends AppCompatActivity {
    TextView text_home;
    AdapterReportRequest adapterReportRequest;
    SwipeRefreshLayout swipeLayout;
    List<ModelSpecialRequest> listSpecialRequest;
    RecyclerView recycler_report;
    FloatingActionButton fab_add_request;
    Button listrad;
    /**
     * Number of fetched entries whose showdescriptions is above zero; reset to zero at the start
     * of each getRequest and counted up again in onPostExecute.
     */
    private int countrad;
    /**
     * When true, getRequest keeps only entries whose showdescriptions is above zero; the listrad
     * button flips it.
     */
    public boolean showrads;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_special_request);
        listSpecialRequest = new ArrayList<>();
        countrad = 0;
        showrads =false;

        ActionBar actionBar;
        actionBar = getSupportActionBar();
        actionBar.hide();
        // G.context is a shared static context, so any other code reading it gets this activity
        // until another activity overwrites it.
        G.context = this;
        // findView must run before the listeners below are attached, since fab_add_request and
        // listrad are only filled by it.
        findView();
        if(isNetworkAvailable(ListSpecialRequestActivity.this))
        {
            getRequest();
        }
        fab_add_request.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(ListSpecialRequestActivity.this,AddSpecialRequestActivity.class);
                // Every extra is set: all to an empty string except id, which is 0.
                i.putExtra("type", "");
                i.putExtra("edit", "");
                i.putExtra("id", 0);
                i.putExtra("written_request", "");
                i.putExtra("written_request_show", "");
                i.putExtra("account_number", "");
                i.putExtra("shaba_number", "");
                i.putExtra("form", "");
                i.putExtra("form_show", "");
                i.putExtra("national_card", "");
                i.putExtra("national_card_show", "");
                startActivity(i);
                overridePendingTransition(R.anim.fadein, R.anim.fadeout);
            }
        });
        swipeLayout =  findViewById(R.id.swipeLayout);
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {


            @Override
            public void onRefresh() {
                if(isNetworkAvailable(ListSpecialRequestActivity.this))
                {
                    getRequest();
                }
                // The spinner is stopped at once rather than when the fetch ends, because
                // getRequest shows its own progress dialog.
                swipeLayout.setRefreshing(false);
            }
        });

        listrad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips showrads and refetches from the server instead of filtering the
                // list in memory, so the count and button text come from fresh data; unlike the
                // other callers, no network check is made here.
                if(!showrads) {
                    showrads = true;
                    getRequest();
                }
                else {
                    showrads= false;
                    getRequest();
                }
            }
        });

    }

    void findView(){
        text_home=findViewById(R.id.text_home);
        recycler_report=findViewById(R.id.recycler_report);
        fab_add_request=findViewById(R.id.fab_add_request);
        listrad=findViewById(R.id.listrad);
    }
    /**
     * True only when an active network exists and reports itself connected; getActiveNetworkInfo
     * is called twice.
     */
    public boolean isNetworkAvailable(final Context context) {
        final ConnectivityManager connectivityManager = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
        return connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isConnected();
    }

    void getRequest() {
        SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#ED1651"));
        pDialog.setTitleText("در حال دریافت اطلاعات... ");
        // The dialog cannot be cancelled, so the screen stays blocked until onPostExecute
        // dismisses it.
        pDialog.setCancelable(false);
        pDialog.show();
        countrad=0;
        new AsyncTask<Object, Object, String>() {
            @Override
            protected String doInBackground(Object... params) {
                // null means the request is sent with no parameters.
                return Webservice.readUrl(G.server+"getRequest", null);
            }

            @Override
            protected void onPostExecute(String response) {
                Log.e("responsexzxzxzzxzx", response);
                pDialog.dismiss();
                // A body of two characters or fewer is treated as an empty list; for example "[]"
                // has length 2 and takes the else branch.
                if (response.length() > 2) {
                    try {
                        // Clearing before parsing makes each fetch replace the list instead of
                        // appending to it.
                        listSpecialRequest.clear();
                        JSONArray array = new JSONArray(response);
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.getJSONObject(i);

                            ModelSpecialRequest request = new ModelSpecialRequest();
                            request.setId(object.getInt("id"));
                            request.setUsernamekey(object.getString("usernamekey"));
                            request.setType(object.getString("type"));
                            request.setWritten_request(object.getString("written_request"));
                            request.setShaba_number(object.getString("shaba_number"));
                            request.setAccount_number(object.getString("account_number"));
                            request.setNational_card(object.getString("national_card"));
                            request.setForm(object.getString("form"));
                            request.setStatus(object.getString("status"));
                            int showdescriptions = object.getInt("showdescriptions");
                            Log.e("confirmed",object.getInt("confirmed")+"");
                            request.setConfirmed(object.getInt("confirmed"));
                            request.setShowdescriptions(object.getInt("showdescriptions"));

                            // countrad counts every matching entry whatever showrads is, so the
                            // button count is the same in both modes. Example: 5 entries, 2 with
                            // showdescriptions above zero, gives countrad 2; the list holds 5 with
                            // showrads false and 2 with it true.
                            if(showdescriptions>0){
                                countrad++;
                            }

                            if(showrads) {
                                if(showdescriptions>0){
                                    listSpecialRequest.add(request);
                                }
                            }
                            else{
                                listSpecialRequest.add(request);
                            }
                        }
                        // Unfiltered with at least one match, the button shows the count;
                        // filtered, it shows the other label; in any other case its text and
                        // visibility are left as they were.
                        if(!showrads && countrad>0) {
                            listrad.setText("درخواست های رد شده (" + countrad + ") ");
                            listrad.setVisibility(View.VISIBLE);
                        }
                        else if(showrads){
                            listrad.setText("همه درخواست ها");
                            listrad.setVisibility(View.VISIBLE);
                        }
                        recycler_report = findViewById(R.id.recycler_report);
                        // A new adapter and layout manager are built over listSpecialRequest on
                        // each non-empty result; when the result, after filtering, is empty, only
                        // a toast is shown.
                        if (!listSpecialRequest.isEmpty()) {
                            adapterReportRequest = new AdapterReportRequest(ListSpecialRequestActivity.this, ListSpecialRequestActivity.this, listSpecialRequest);
                            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(ListSpecialRequestActivity.this, LinearLayoutManager.VERTICAL, false);
                            recycler_report.setLayoutManager(linearLayoutManager);
                            recycler_report.setAdapter(adapterReportRequest);
                        } else {
                            Toast.makeText(ListSpecialRequestActivity.this, "لیست درخواست های ویژه شما خالیست", Toast.LENGTH_SHORT).show();
                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // An empty list also drops the requests an earlier fetch showed.
                    listSpecialRequest.clear();
                    if (adapterReportRequest != null) adapterReportRequest.notifyDataSetChanged();
                    Toast.makeText(ListSpecialRequestActivity.this, "لیست درخواست های ویژه شما خالیست", Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Refetches whenever the activity comes back from the background, so the list reflects
        // changes made meanwhile.
        if(isNetworkAvailable(ListSpecialRequestActivity.this))
        {
            getRequest();
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context with ViewPump lets its inflation interceptors apply to this
        // activity's views.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
