/*
 * Lets the user search insurance inquiry records by typed text and lists the matches in a
 * RecyclerView. A tap on the search icon and the keyboard search action follow the same path:
 * clear the shown list, check the text length and connectivity, then call SearchAdvance with a
 * single "search" parameter. SearchAdvance shows a blocking progress dialog and fetches the server
 * response on a background thread. Back on the UI thread it parses a JSON array into EstelamInfo
 * rows, each with its own payment list, and hands the shared estelamInfo list to the adapter. The
 * floating button opens AddBazaryabActivity.
 */
package com.obladex.Activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obladex.Adapter.AdapterEstelamBimeh;
import com.obladex.App.DrawableClickListener;
import com.obladex.App.G;
import com.obladex.App.SearchEditText;
import com.obladex.App.Webservice;
import com.obladex.Model.EstelamInfo;
import com.obladex.Model.ModelPaymentEstelam;
import com.obladex.R;
import com.ontbee.legacyforks.cn.pedant.SweetAlert.SweetAlertDialog;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListEstelameBazaryab extends AppCompatActivity {

    /**
     * Created at the end of onCreate, after both search listeners are registered; the listeners
     * only call it when they fire, so the adapter exists by then.
     */
    AdapterEstelamBimeh adapterEstelamBimeh;
    RecyclerView recycle_estelam;
    SearchEditText edt_search;
    /**
     * The one list shared with the adapter; searches clear it and SearchAdvance appends parsed
     * rows to it, so the adapter and this activity see the same instance.
     */
    List<EstelamInfo> estelamInfo = new ArrayList<>();
    EstelamInfo estelamInfoo;
    /**
     * Holds the readable policy-type label for the row being parsed; it is only overwritten for
     * type_bime "0" or "1", so any other code keeps the previous row's label, or "0" for the first
     * row.
     */
    String typeBimeh = "0";
    ModelPaymentEstelam modelPaymentEstelams;
    /**
     * Reassigned to a fresh list for every parsed record, so each EstelamInfo keeps its own
     * payments instead of sharing one growing list.
     */
    List<ModelPaymentEstelam> ListPaymentEstelams = new ArrayList<>();

    /**
     * Static handle to the most recently created instance, set in onCreate so code outside this
     * activity can reach it.
     */
    public static ListEstelameBazaryab activity;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // G.context is pointed at this activity; the toasts in SearchAdvance and the intent for
        // the floating button use it.
        G.context = this;
        activity = this;
        setContentView(R.layout.activity_estelame_bazaryab);



        ActionBar Ab = getSupportActionBar();
        // getSupportActionBar returns null when the theme has no action bar, so this line relies
        // on the layout's theme providing one.
        Ab.hide();

        recycle_estelam = findViewById(R.id.recycle_estelam);
        edt_search = findViewById(R.id.edt_search);

        findViewById(R.id.fab).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent myIntent = new Intent(G.context, AddBazaryabActivity.class);
                    startActivity(myIntent);
                }
        });



        Drawable dr = getResources().getDrawable(R.drawable.search);
        // setCompoundDrawables draws a drawable only within bounds already set on it, so the icon
        // gets a fixed 60 by 60 pixel box here.
        dr.setBounds(0, 0, 60, 60);

        edt_search.setCompoundDrawables(dr,null,null,null);

        edt_search.setDrawableClickListener(new DrawableClickListener() {
            @Override
            public void onClick(DrawablePosition target) {
                // Both lists are emptied before the position check, so any tap on a compound
                // drawable clears the previous results even when no search follows.
                estelamInfo.clear();
                adapterEstelamBimeh.swapList(estelamInfo);
                switch (target) {
                    case LEFT:
                        // A length above 2 means at least three characters are needed here, while
                        // the keyboard path below needs at least four; "ab" shows a toast and
                        // "abc" triggers a search.
                        if(edt_search.getText().toString().length()>2) {
                            final ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
                            // The raw field text is the only request parameter; no trimming or
                            // format check happens before it is sent.
                            pairs.add(new BasicNameValuePair("search", "" + edt_search.getText().toString()));
                            // The network check happens before the dialog is shown, so with no
                            // connection the user gets a toast and SearchAdvance is never called.
                            if (isNetworkAvailable(ListEstelameBazaryab.this)) {
                                SearchAdvance(pairs);
                            } else {
                                Toast.makeText(ListEstelameBazaryab.this, "اینترنت خود را چک کنید", Toast.LENGTH_SHORT).show();
                            }
                        }else
                        {
                            Toast.makeText(ListEstelameBazaryab.this, "کد ملی یا شمره تلفن را به درستی وارد کنید", Toast.LENGTH_SHORT).show();
                        }
                        break;

                    default:
                        break;
                }
            }

        });


        edt_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // This runs for every editor action, not only search, so any IME action clears the
                // list before the actionId check.
                estelamInfo.clear();
                adapterEstelamBimeh.swapList(estelamInfo);
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // Requires four or more characters; "1234" searches, "123" shows the toast.
                    if(edt_search.getText().toString().length()>3) {


                        final ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
                        pairs.add(new BasicNameValuePair("search", "" + edt_search.getText().toString()));
                        if (isNetworkAvailable(ListEstelameBazaryab.this)) {
                            SearchAdvance(pairs);
                        } else {
                            Toast.makeText(ListEstelameBazaryab.this, "اینترنت خود را چک کنید", Toast.LENGTH_SHORT).show();
                        }
                    }else
                    {
                        Toast.makeText(G.context, "کد ملی را به درستی وارد کنید", Toast.LENGTH_SHORT).show();
                    }

                    // Returning true consumes the search action so the keyboard does not handle it
                    // further; other actions return false and keep default handling.
                    return true;
                }
                return false;
            }
        });




        recycle_estelam.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        adapterEstelamBimeh = new AdapterEstelamBimeh(this, estelamInfo);
        recycle_estelam.setAdapter(adapterEstelamBimeh);

    }

    /**
     * Runs the search asynchronously: the dialog appears at once, the network call runs in
     * doInBackground, and parsing plus adapter update happen in onPostExecute on the UI thread,
     * where touching views and estelamInfo is allowed.
     */
    private void SearchAdvance(final ArrayList<NameValuePair> pairs) {
        final SweetAlertDialog pDialog = new SweetAlertDialog(ListEstelameBazaryab.this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#ED1651"));
        pDialog.setTitleText("در حال دریافت اطلاعات ...");
        // Not cancelable, so the dialog stays until onPostExecute dismisses it, whatever the
        // response.
        pDialog.setCancelable(false);
        pDialog.show();
        new AsyncTask<Object, Object, String>() {
            @Override
            protected String doInBackground(Object... params) {
                // Runs off the main thread, which Android requires for network I/O; the endpoint
                // is the server base in G.server plus "SearchAdvance".
                return Webservice.readUrl(G.server + "SearchAdvance", pairs);
            }




            @Override
            protected void onPostExecute(String response) {
                Log.e("response", response);

                // Dismissed before parsing, so the dialog closes even when parsing later throws.
                pDialog.dismiss();

                // An empty response is handled like "user not found" and gets the same toast, in
                // the final else branch.
                if(response.length()>0) {

                    // Only a body starting with "[" is parsed as a JSON array of records; any
                    // other non-empty text is compared with "user not found" or shown as a server
                    // error.
                    if (response.startsWith("[")) {

                        try {

                            JSONArray jsonAray = new JSONArray(response);

                            for (int i = 0; i < jsonAray.length(); i++) {
                                ListPaymentEstelams=new ArrayList<ModelPaymentEstelam>();

                                JSONObject object = jsonAray.getJSONObject(i);

                                String id = object.getString("id");
                                String registered_insurance_code = object.getString("registered_insurance_code");
                                String insurance_code = object.getString("insurance_code");
                                String usernamekey=object.getString("usernamekey");
                                String confirmed = object.getString("confirmed");

                                String part_id = object.getString("part_id");
                                // part_id "15" is rewritten to "2" before it is stored; every
                                // other value passes through unchanged.
                                if(part_id.equals("15") ){
                                    part_id="2";
                                }
                                String type_bime = object.getString("type_bime");
                                String afzayesh_saliane_hagh = object.getString("afzayesh_saliane_hagh");

                                String afzayesh_saliane_sarmaye = object.getString("afzayesh_saliane_sarmaye");
                                String mablagh_seporde_avakie = object.getString("mablagh_seporde_avakie");
                                String sarmaye_darkhast_shode = object.getString("sarmaye_darkhast_shode");
                                String hagh_bime_darshoro = object.getString("hagh_bime_darshoro");
                                String ravesh_pardakht = object.getString("ravesh_pardakht");
                                String modat_bime = object.getString("modat_bime");

                                String insured_id = object.getString("insured_id");
                                String insured2_id = object.getString("insured2_id");
                                String participant_id = object.getString("participant_id");
                                String participant_name = object.getString("participant_name");
                                String created_at = object.getString("created_at");
                                String updated_at = object.getString("updated_at");

                                if (type_bime.equals("0"))
                                {
                                    typeBimeh = "بیمه زندگی و سرمایه گذاری";
                                }else if (type_bime.equals("1"))
                                {
                                    typeBimeh = "بیمه سپرده زندگی";
                                }

                                // getJSONArray throws JSONException when "insurer" is missing,
                                // which ends the whole loop through the catch below.
                                JSONArray arrayInsurer = object.getJSONArray("insurer");


                                String insurer_first_name = "";
                                String insurer_last_name = "";
                                String insurer_father_name = "";
                                String insurer_national_code = "";
                                String insurer_birth_date = "";
                                String insurer_gender = "";
                                String insurer_education_level = "";
                                String insurer_mobile = "";
                                String insurer_job = "";
                                String insurer_address = "";


                                String insured_first_name = "";
                                String insured_last_name = "";
                                String insured_father_name = "";
                                String insured_national_code = "";
                                String insured_birth_date = "";
                                String insured_gender = "";
                                String insured_education_level = "";
                                String insured_mobile = "";
                                String insured_job = "";
                                String insured_address = "";


                                // Only the first insurer object is read; an empty array leaves
                                // every insurer field as the empty string set above.
                                if (arrayInsurer.length() > 0) {

                                    JSONObject objectarrayInsurer = arrayInsurer.getJSONObject(0);

                                    String arrayInsurer_id = objectarrayInsurer.getString("id");
                                    insurer_first_name = objectarrayInsurer.getString("first_name");
                                    insurer_last_name = objectarrayInsurer.getString("last_name");
                                    insurer_father_name = objectarrayInsurer.getString("father_name");
                                    insurer_national_code = objectarrayInsurer.getString("national_code");
                                    insurer_birth_date = objectarrayInsurer.getString("birth_date");
                                    insurer_gender = objectarrayInsurer.getString("gender");
                                    insurer_education_level = objectarrayInsurer.getString("education_level");
                                    insurer_mobile = objectarrayInsurer.getString("mobile");
                                    insurer_job = objectarrayInsurer.getString("job");
                                    insurer_address = objectarrayInsurer.getString("address");


                                }


                                JSONArray arrayInsured = object.getJSONArray("insured");


                                // Same rule for the insured person: only element 0 is used, and an
                                // empty array keeps the empty-string defaults.
                                if (arrayInsured.length() > 0) {

                                    JSONObject objectarrayInsured = arrayInsured.getJSONObject(0);


                                    String arrayInsured_id = objectarrayInsured.getString("id");
                                    insured_first_name = objectarrayInsured.getString("first_name");
                                    insured_last_name = objectarrayInsured.getString("last_name");
                                    insured_father_name = objectarrayInsured.getString("father_name");
                                    insured_national_code = objectarrayInsured.getString("national_code");
                                    insured_birth_date = objectarrayInsured.getString("birth_date");
                                    insured_gender = objectarrayInsured.getString("gender");
                                    insured_education_level = objectarrayInsured.getString("education_level");
                                    insured_mobile = objectarrayInsured.getString("mobile");
                                    insured_job = objectarrayInsured.getString("job");
                                    insured_address = objectarrayInsured.getString("address");


                                }

                                JSONArray arrayPayments = object.getJSONArray("payments");
                                // Each payment object becomes one ModelPaymentEstelam in this
                                // record's fresh list; an empty array leaves the list empty rather
                                // than null.
                                if (arrayPayments.length() > 0) {
                                    for (int j = 0; j < arrayPayments.length(); j++) {
                                        JSONObject objectarrayPayments = arrayPayments.getJSONObject(j);
                                        String arrayPayments_id = objectarrayPayments.getString("id");
                                        String arrayPayments_fish_image = objectarrayPayments.getString("fish_image");
                                        String arrayPayments_amount = objectarrayPayments.getString("amount");
                                        String arrayPayments_payment_date = objectarrayPayments.getString("payment_date");
                                        String arrayPayments_payment_method = objectarrayPayments.getString("payment_method");
                                        String arrayPayments_tracking_code = objectarrayPayments.getString("tracking_code");
                                        String arrayPayments_level = objectarrayPayments.getString("level");
                                        String arrayPayments_showdescriptions = objectarrayPayments.getString("showdescriptions");
                                        String arrayPayments_state = objectarrayPayments.getString("state");
                                        String arrayPayments_description = objectarrayPayments.getString("description");
                                        String arrayPayments_created_at = objectarrayPayments.getString("created_at");
                                        String arrayPayments_updated_at = objectarrayPayments.getString("updated_at");


                                        modelPaymentEstelams = new ModelPaymentEstelam(arrayPayments_id, arrayPayments_fish_image, arrayPayments_amount,
                                                arrayPayments_payment_date, arrayPayments_payment_method, arrayPayments_tracking_code,
                                                arrayPayments_level, arrayPayments_showdescriptions, arrayPayments_state, arrayPayments_description,
                                                arrayPayments_created_at, arrayPayments_updated_at);

                                        ListPaymentEstelams.add(modelPaymentEstelams);

                                    }
                                }

                                // The argument order must match the EstelamInfo constructor
                                // exactly, since every argument is a String except the payment
                                // list. It receives the typeBimeh label rather than the raw
                                // type_bime code.
                                estelamInfoo = new EstelamInfo(id, insured_id, insurer_first_name, insurer_last_name, insured_first_name,
                                        insured_last_name, insurer_father_name, insurer_job, insurer_birth_date, insurer_mobile, insurer_address,
                                        insurer_gender, insurer_national_code, typeBimeh,ravesh_pardakht, modat_bime, afzayesh_saliane_hagh,
                                        afzayesh_saliane_sarmaye, mablagh_seporde_avakie, sarmaye_darkhast_shode, hagh_bime_darshoro,
                                        insured_father_name, insured_job, insured_birth_date, insured_mobile, insured_address,
                                        insured_gender, insured_national_code, part_id,insurance_code, ListPaymentEstelams);


                                // Rows are appended in server order, so the list shows records in
                                // the order of the JSON array.
                                estelamInfo.add(estelamInfoo);

                            }

                            // A single swap after the loop updates the adapter once rather than
                            // once per record.
                            adapterEstelamBimeh.swapList(estelamInfo);

                        } catch (JSONException e) {
                            // Records parsed before the failing one stay in estelamInfo and are
                            // still shown. For example, a missing key in the third record leaves
                            // the first two visible.
                            adapterEstelamBimeh.swapList(estelamInfo);
                            e.printStackTrace();
                        }

                    } else if (response.equals("user not found")) {
                        Toast.makeText(G.context, "کاربری با این مشخصات یافت نشد !", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(G.context, "مشکل در سرور دقایقی بعد تلاش کنید.", Toast.LENGTH_LONG).show();
                    }
                }else
                {
                    Toast.makeText(G.context, "کاربری با این مشخصات یافت نشد !", Toast.LENGTH_SHORT).show();
                }


            }
        }.execute();
    }

    @Override
    protected void onRestart() {
        // Only re-binds the current rows when the activity comes back, for example from
        // AddBazaryabActivity; no new search is made, so the list contents stay the same.
        adapterEstelamBimeh.notifyDataSetChanged();
        super.onRestart();
    }

    /**
     * Returns false when there is no active network, because getActiveNetworkInfo then returns
     * null, and also when a network exists but is not connected.
     */
    public boolean isNetworkAvailable(Context con) {
        ConnectivityManager cm = (ConnectivityManager) con.getSystemService(Context.CONNECTIVITY_SERVICE);

        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with ViewPump so its inflation interceptors apply to every view
        // this activity inflates. It must happen here, before any layout is inflated in onCreate.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
