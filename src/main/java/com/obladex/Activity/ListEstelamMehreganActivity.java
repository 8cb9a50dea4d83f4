/*
 * A search screen that sends typed text to a server and lists the people records it returns. A
 * search runs when the user taps the field's left icon or presses the keyboard's search key.
 * SearchAdvance posts the text in the background under a progress dialog, parses the JSON reply
 * into ListMehregan records with their payment lists, and pushes them to the RecyclerView adapter.
 * The estelamInfo list is shared by both triggers, the parser and the adapter, and is emptied at
 * the start of every search.
 */
package com.obladex.Activity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obladex.Adapter.AdapterEstelamMehregan;
import com.obladex.App.DrawableClickListener;
import com.obladex.App.G;
import com.obladex.App.SearchEditText;
import com.obladex.App.Webservice;
import com.obladex.Model.EstelamInfo;
import com.obladex.Model.ListMehregan;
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

public class ListEstelamMehreganActivity extends AppCompatActivity {
    /**
     * The same list instance is given to the adapter in onCreate and later cleared and refilled in
     * place before each swapList call.
     */
    List<ListMehregan> estelamInfo=new ArrayList<>();
    RecyclerView recycle_estelam;
    AdapterEstelamMehregan adapterEstelamMehregan;
    SearchEditText edt_search;
    /**
     * Scratch value holding the display label of the record being parsed, which is then set on
     * that record.
     */
    String typeBimeh="0";
    //لیستی از  نوع تمدید ها
    List<ModelPaymentEstelam>ListPaymentEstelams=new ArrayList<>();
    EstelamInfo estelamInfoo;
    /**
     * Holds the most recently built payment while parsing; each one is also appended to
     * ListPaymentEstelams.
     */
    ModelPaymentEstelam modelPaymentEstelams;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_estelame_mehregan);
        getSupportActionBar().hide();
        recycle_estelam = (RecyclerView) findViewById(R.id.recycle_estelam);
        edt_search = (SearchEditText) findViewById(R.id.edt_search);
        Drawable img = getResources().getDrawable(R.drawable.search);
        // setCompoundDrawables draws nothing unless the drawable already has bounds, so the icon
        // is sized to 60 by 60 pixels here.
        img.setBounds(0, 0, 60, 60);
        edt_search.setCompoundDrawables(img, null, null, null);

        edt_search.setDrawableClickListener(new DrawableClickListener() {
            @Override
            public void onClick(DrawablePosition target) {
                // Results are cleared on any icon tap, before the input is checked, so a rejected
                // search still leaves an empty list.
                estelamInfo.clear();
                adapterEstelamMehregan.swapList(estelamInfo);
                switch (target) {
                    case LEFT:
                        // The icon path needs at least 3 characters: "12" is refused with a toast,
                        // while "123" is sent.
                        if (edt_search.getText().toString().length()>2) {
                            ArrayList<NameValuePair> params =new ArrayList<>();
                            params.add(new BasicNameValuePair("search", edt_search.getText().toString()+""));
                            if (isNetworkAvailable(ListEstelamMehreganActivity.this)) {
                                SearchAdvance(params);
                            } else {
                                Toast.makeText(ListEstelamMehreganActivity.this, "اینترنت خود را چک کنید", Toast.LENGTH_SHORT).show();
                            }
                        }
                        else
                            {
                                Toast.makeText(ListEstelamMehreganActivity.this, "کد ملی یا شمره تلفن را به درستی وارد کنید", Toast.LENGTH_SHORT).show();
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
                // Every editor action clears the list, including actions other than search, which
                // then return false unhandled.
                estelamInfo.clear();
                adapterEstelamMehregan.swapList(estelamInfo);
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // This path needs at least 4 characters, so "123" passes an icon tap but is
                    // refused here.
                    if (edt_search.getText().toString().length()>3) {
                        ArrayList<NameValuePair> params =new ArrayList<>();
                        params.add(new BasicNameValuePair("search", edt_search.getText().toString()+""));
                        if (isNetworkAvailable(ListEstelamMehreganActivity.this)) {
                            SearchAdvance(params);
                        } else {
                            Toast.makeText(ListEstelamMehreganActivity.this, "اینترنت خود را چک کنید", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(G.context, "کد ملی را به درستی وارد کنید", Toast.LENGTH_SHORT).show();
                    }

                    // Returning true consumes the search action so the keyboard does not handle it
                    // further.
                    return true;
                }
                return false;
            }
        });

        // The adapter is created only after both listeners are registered; they touch it only when
        // the user acts, by which time it exists.
        recycle_estelam.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL,false));
        adapterEstelamMehregan=new AdapterEstelamMehregan(ListEstelamMehreganActivity.this,estelamInfo);
        recycle_estelam.setAdapter(adapterEstelamMehregan);


    }
    private void SearchAdvance(final ArrayList<NameValuePair> params) {

        // The dialog cannot be cancelled and is dismissed as the first step of onPostExecute, so
        // it stays up for exactly the length of the request.
        final SweetAlertDialog pDialog = new SweetAlertDialog(ListEstelamMehreganActivity.this,
                SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#ED1651"));
        pDialog.setTitleText("در حال دریافت اطلاعات ...");
        pDialog.setCancelable(false);
        pDialog.show();
        new AsyncTask<Object,Object,String>() {

            @Override
            protected String doInBackground(Object... args) {
                // Runs off the main thread; the endpoint name is appended to the server base and
                // the returned text goes to onPostExecute on the UI thread.
                return Webservice.readUrl(G.server + "SearchAdvance_mehregan", params);

            }

            @Override
            protected void onPostExecute(String json) {
                Log.e("response",json);
                pDialog.dismiss();
                // The reply is routed by its shape. Empty text shows "not found". Text starting
                // with "[" is parsed as a record list. The exact text "user not found" shows "not
                // found". Any other text shows a server-error toast.
                if(json.length()>0) {
                    if (json.startsWith("[")) {
                        JSONArray mehregans;
                            try {
                                mehregans = new JSONArray(json);
                                for (int i = 0; i < mehregans.length(); i++) {
                                    // A new list is created for each record, so the list handed to
                                    // setPayment for this record holds only this record's
                                    // payments.
                                    ListPaymentEstelams=new ArrayList<>();
                                    JSONObject c = mehregans.getJSONObject(i);
                                    // getString throws JSONException if a key is absent, which
                                    // ends the loop and jumps to the catch block.
                                    String id = c.getString("id");
                                    String name = c.getString("name");
                                    String family = c.getString("family");
                                    String nationalcode = c.getString("nationalcode");
                                    String phone = c.getString("phone");
                                    String status = c.getString("status");
                                    String type = c.getString("type");
                                    String end_date = c.getString("end_date");
                                                // Maps the numeric type codes "0", "1" and "2" to
                                                // their display labels before the value is stored on
                                                // the record.
                                                if (type.equals("0")) {
                                                    typeBimeh = "انفرادی";
                                                } else if (type.equals("1")) {
                                                    typeBimeh = "خانواده";
                                                } else if (type.equals("2")) {
                                                    typeBimeh = "خانواده بیمه ملت";
                                                }
                                    ListMehregan mehregan=new ListMehregan();
                                    mehregan.setId(id);
                                    mehregan.setName(name);
                                    mehregan.setFamily(family);
                                    mehregan.setNationalcode(nationalcode);
                                    mehregan.setPhone(phone);
                                    mehregan.setStatus(status);
                                    mehregan.settype(typeBimeh);
                                    mehregan.setEnd_date(end_date);
                                    // The record is added before its payments are read, so it is
                                    // already in the list even if reading its payments fails.
                                    estelamInfo.add(mehregan);

                                    // A missing "payments" key throws here and stops parsing of
                                    // this record and every later one.
                                    JSONArray paymentestelams = c.getJSONArray("payments");
                                        if (paymentestelams.length() > 0) {
                                            for (int j = 0; j < paymentestelams.length(); j++) {
                                                JSONObject paymentestelam = paymentestelams.getJSONObject(j);

                                                String idPaymentEstelam = paymentestelam.getString("id");
                                                String fishImage = paymentestelam.getString("fish_image");
                                                String amount = paymentestelam.getString("amount");
                                                String paymentDate = paymentestelam.getString("payment_date");
                                                String paymentMethod = paymentestelam.getString("payment_method");
                                                String trackingCode = paymentestelam.getString("tracking_code");
                                                String level = paymentestelam.getString("level");
                                                String showDescriptions = paymentestelam.getString("showdescriptions");
                                                String state = paymentestelam.getString("state");
                                                String description = paymentestelam.getString("description");
                                                String created_at = paymentestelam.getString("created_at");
                                                String updated_at = paymentestelam.getString("updated_at");

                                                ListEstelamMehreganActivity.this.modelPaymentEstelams = new ModelPaymentEstelam(idPaymentEstelam, fishImage, amount, paymentDate, paymentMethod, trackingCode, level, showDescriptions, state, description, created_at, updated_at);
                                                ListEstelamMehreganActivity.this.ListPaymentEstelams.add(modelPaymentEstelams);
                                            }
                                        }
                                    mehregan.setPayment(ListPaymentEstelams);
                                    }
                                    // The adapter is refreshed once, after all records are parsed,
                                    // rather than once per record.
                                    adapterEstelamMehregan.swapList(estelamInfo);
                            } catch (JSONException e) {
                                // On a parse error, records completed before the failure stay in
                                // the list and are still shown.
                                adapterEstelamMehregan.swapList(estelamInfo);
                                e.printStackTrace();
                            }

                    } else {
                        if (json.equals("user not found")) {
                            Toast.makeText(G.context, "کاربری با این مشخصات یافت نشد !", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(G.context, "مشکل در سرور دقایقی بعد تلاش کنید.", Toast.LENGTH_LONG).show();
                        }
                    }
                } else {
                    Toast.makeText(G.context, "کاربری با این مشخصات یافت نشد !", Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
    }

    @Override
    protected void onRestart() {
        // Refreshes the rows when the activity becomes visible again after being stopped, using
        // the list contents already held.
        adapterEstelamMehregan.notifyDataSetChanged();
        super.onRestart();

    }

    /**
     * Returns true only when an active network exists and reports itself connected; no active
     * network counts as offline.
     */
    public boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivity.getActiveNetworkInfo();
        if (info != null && info.isConnected()) {
            return true;
        }
        return false;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with ViewPump so view inflation in this activity passes through
        // its interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
