/*
 * Shows one of two panels for an insurance record, chosen by the "info" intent extra. In "info"
 * mode it copies the policyholder's and insured person's details and the plan terms from the
 * extras straight into text views, with no network call. In "payment" mode it sends the national
 * code to the SearchAdvance endpoint and flattens every payment of every returned form into
 * listPaymentEstelams. It then shows that list through an AdapterShowPaymentEstelam. FindView must
 * run before either mode, and the adapter exists only after a successful load, which is why the
 * pull-to-refresh handler checks it for null.
 */
package com.obladex.Activity;

import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.obladex.Adapter.AdapterShowPaymentEstelam;
import com.obladex.App.G;
import com.obladex.App.Webservice;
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

public class ShowDetailEstelemBimehActivity extends AppCompatActivity {

    TextView bime1;
    TextView gender;
    TextView nam;
    TextView famili;
    TextView pedar;
    TextView codmelli;
    TextView job;
    TextView date_birthday;
    TextView neshani;
    TextView number;
    TextView name_bime;
    TextView famili_bime;
    TextView pedar_bime;
    TextView codmelli_bime;
    TextView job_bime;
    TextView date_birthday_bime;
    TextView neshani_bime;
    TextView number_bime;
    TextView gender_bime;
    TextView ravesh_pardakht;
    TextView modat_bime;
    TextView afzayesh_saliane_sarmaye;
    TextView afzayesh_saliane_hagh;
    TextView mablagh_seporde_avakie;
    TextView sarmaye_darkhast_shode;
    TextView hagh_bime_darshoro;
    RelativeLayout re_info, re_payment;
 TextView text_home;
 RecyclerView recycler_show_payment;
    /**
     * Holds only the most recently built row; every row also goes into listPaymentEstelams.
     */
    ModelPaymentEstelam modelPaymentEstelam;
    AdapterShowPaymentEstelam adapter;
    /**
     * Never cleared, so rows from each SearchAdvance call are appended to any already present; the
     * adapter is given this same list object.
     */
    List<ModelPaymentEstelam> listPaymentEstelams = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_detail_estelem_bimeh);
        ActionBar bar = getSupportActionBar();
        bar.hide();
        // Every view field used below is null until this lookup runs.
        FindView();

        final SwipeRefreshLayout pullToRefresh = findViewById(R.id.pullToRefresh);
        // A pull does not fetch again; it only redraws the rows already in the list and stops the
        // spinner at once.
        pullToRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // the adapter only exists once the payment list has been loaded
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                pullToRefresh.setRefreshing(false);
            }
        });


        // The "info" extra is required, since equals is called on it directly; "info" and
        // "payment" are the two values acted on, and any other value leaves both panels in their
        // layout state.
        Bundle extras = getIntent().getExtras();
        if (extras.getString("info").equals("info")){
            re_info.setVisibility(View.VISIBLE);
            re_payment.setVisibility(View.GONE);
            text_home.setText("اطلاعات شخص بیمه گذار");
            // Only the two gender labels are copied; any other value leaves the view's layout text
            // unchanged.
            if (extras.getString("gender").equals("مرد")){
                gender.setText("مرد");
            }else if (extras.getString("gender").equals("زن")){
                gender.setText("زن");
            }

            if (extras.getString("gender_insure").equals("مرد")){
                gender_bime.setText("مرد");
            }else if (extras.getString("gender_insure").equals("زن")){
                gender_bime.setText("زن");
            }
            // The row puts its type label as a String; any other label falls to the else label.
            if ("بیمه زندگی و سرمایه گذاری".equals(extras.getString("type_bimeh"))){
                bime1.setText("بیمه زندگی و سرمایه گذاری");
            }else {
                bime1.setText("بیمه سپرده زندگی");
            }

            // Prefixing "" turns a missing extra into the text "null" rather than passing null to
            // setText.
            nam.setText(""+extras.getString("name"));
            famili.setText(""+extras.getString("family"));
            pedar.setText(""+extras.getString("pedar"));
            codmelli.setText(""+extras.getString("codmelli"));
            job.setText(""+extras.getString("job"));
            date_birthday.setText(""+extras.getString("date_birthday"));
            neshani.setText(""+extras.getString("neshani"));
            number.setText(""+extras.getString("number"));

            name_bime.setText(""+extras.getString("name_insure"));
            famili_bime.setText(""+extras.getString("family_insure"));
            pedar_bime.setText(""+extras.getString("pedar_insure"));
            codmelli_bime.setText(""+extras.getString("codmelli_insure"));
            job_bime.setText(""+extras.getString("job_insure"));
            date_birthday_bime.setText(""+extras.getString("date_birthday_insure"));
            neshani_bime.setText(""+extras.getString("neshani_insure"));
            number_bime.setText(""+extras.getString("number_insure"));

            ravesh_pardakht.setText(""+extras.getString("ravesh_pardakht"));
            // Duration is shown with a years suffix and the two yearly increases with a percent
            // suffix, all appended to the raw extra.
            modat_bime.setText(extras.getString("modat_bime")+" سال ");
            afzayesh_saliane_hagh.setText(extras.getString("afzayesh_saliane_hagh")+" درصد");
            afzayesh_saliane_sarmaye.setText(extras.getString("afzayesh_saliane_sarmaye")+" درصد");

            // Money values go through G.getDecimalFormattedString before the rial suffix is added.
            mablagh_seporde_avakie.setText(G.getDecimalFormattedString(""+extras.getString("mablagh_seporde_avakie"))+" ریال");
            sarmaye_darkhast_shode.setText(G.getDecimalFormattedString(""+extras.getString("sarmaye_darkhast_shode"))+" ریال");
            hagh_bime_darshoro.setText(G.getDecimalFormattedString(""+extras.getString("hagh_bime_darshoro"))+" ریال");
        }else if (extras.getString("info").equals("payment")){
            text_home.setText("اطلاعات پرداختی");
            re_payment.setVisibility(View.VISIBLE);
            re_info.setVisibility(View.GONE);

            ArrayList<NameValuePair> data = new ArrayList<>();
           // The national code is posted under the field name "search".
           data.add(new BasicNameValuePair("search",extras.getString("codmelli")));
            // When offline, only a toast is shown, and the list and adapter stay empty.
            if (isNetworkAvailable(this)){

                SearchAdvance(data);

            }else {
                Toast.makeText(this, "اینترنت خود را چک کنید", Toast.LENGTH_SHORT).show();
            }
        }



    }

    private void FindView() {
        bime1 = findViewById(R.id.bime1);
        gender = findViewById(R.id.gender);
        nam = findViewById(R.id.nam);
        famili = findViewById(R.id.famili);
        pedar = findViewById(R.id.pedar);
        codmelli = findViewById(R.id.codmelli);
        job = findViewById(R.id.job);
        date_birthday = findViewById(R.id.date_birthday);
        neshani = findViewById(R.id.neshani);
        number = findViewById(R.id.number);
        name_bime = findViewById(R.id.name_bime);
        gender_bime = findViewById(R.id.gender_bime);
        ravesh_pardakht = findViewById(R.id.ravesh_pardakht);
        modat_bime = findViewById(R.id.modat_bime);
        afzayesh_saliane_sarmaye = findViewById(R.id.afzayesh_saliane_sarmaye);
        afzayesh_saliane_hagh = findViewById(R.id.afzayesh_saliane_hagh);
        mablagh_seporde_avakie = findViewById(R.id.mablagh_seporde_avakie);
        sarmaye_darkhast_shode = findViewById(R.id.sarmaye_darkhast_shode);
        hagh_bime_darshoro = findViewById(R.id.hagh_bime_darshoro);
        famili_bime = findViewById(R.id.famili_bime);
        pedar_bime = findViewById(R.id.pedar_bime);
        codmelli_bime = findViewById(R.id.codmelli_bime);
        job_bime = findViewById(R.id.job_bime);
        date_birthday_bime = findViewById(R.id.date_birthday_bime);
        neshani_bime = findViewById(R.id.neshani_bime);
        number_bime = findViewById(R.id.number_bime);
        re_info = findViewById(R.id.re_info);
        text_home = findViewById(R.id.text_home);
        recycler_show_payment = findViewById(R.id.recycler_show_payment);
        re_payment = findViewById(R.id.re_payment);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the context so ViewPump's inflation interceptors apply to this activity's views.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * Shows a non-cancelable progress dialog, fetches in the background, then parses on the main
     * thread; the dialog is dismissed before any branch of the response handling.
     */
    private void SearchAdvance(final ArrayList<NameValuePair> params) {
        final SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#ED1651"));
        pDialog.setTitleText("در حال دریافت اطلاعات ...");
        pDialog.setCancelable(false);
        pDialog.show();

        new AsyncTask<Object, Object, String >() {

            @Override
            protected String doInBackground(Object... param) {
                // The endpoint name is appended to G.server, and params carries the single
                // "search" pair.
                return Webservice.readUrl(G.server + "SearchAdvance", params);
            }

            @Override
            protected void onPostExecute(final String response) {

                pDialog.dismiss();
                // An empty body is reported the same way as the literal "user not found" reply.
                if (response.length() > 0) {
                    // Only a body starting with "[" is parsed as a JSON array of forms; any other
                    // non-empty body other than "user not found" shows the server-error toast.
                    if (response.startsWith("[")) {
                        try {

                            String id_form;
                            String registered_insurance_code;
                            String insurance_code;
                            String usernamekey;
                            String confirmed;
                            String partId;

                            JSONArray  jsonArray = new JSONArray(response);
                            // Each getString and getJSONArray throws JSONException if its key is
                            // absent, which jumps to the catch. Rows added before that stay in the
                            // list, but the adapter is never attached.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonobject = jsonArray.getJSONObject(i);
                                id_form = jsonobject.getString("id");
                                registered_insurance_code = jsonobject.getString("registered_insurance_code");
                                insurance_code = jsonobject.getString("insurance_code");
                                usernamekey = jsonobject.getString("usernamekey");
                                confirmed = jsonobject.getString("confirmed");
                                partId = jsonobject.getString("part_id");
                                if (partId.equals("15")) {

                                }
                                // Payments of all forms go into one flat list in response order;
                                // for example, forms holding 2 and 3 payments yield 5 rows, the
                                // first form's 2 rows first.
                                JSONArray payments_json = jsonobject.getJSONArray("payments");
                                if (payments_json.length()>0){
                                    for (int j=0;j<payments_json.length();j++){
                                        JSONObject jsonObject = payments_json.getJSONObject(j);
                                        String id = jsonObject.getString("id");
                                        String fish_image = jsonObject.getString("fish_image");
                                        String amount = jsonObject.getString("amount");
                                        String payment_date = jsonObject.getString("payment_date");
                                        String payment_method = jsonObject.getString("payment_method");
                                        String tracking_code = jsonObject.getString("tracking_code");
                                        String level = jsonObject.getString("level");
                                        String showdescriptions = jsonObject.getString("showdescriptions");
                                        String state = jsonObject.getString("state");
                                        String description = jsonObject.getString("description");
                                        String created_at = jsonObject.getString("created_at");
                                        String updated_at = jsonObject.getString("updated_at");

                                        modelPaymentEstelam = new ModelPaymentEstelam(id,fish_image,amount,payment_date,payment_method,tracking_code,level,showdescriptions,state,description,created_at,updated_at);
                                        listPaymentEstelams.add(modelPaymentEstelam);

                                    }
                                }

                            }
                            // The layout manager and adapter are set once, after the whole array
                            // is read, so the list is shown only if parsing finished.
                            recycler_show_payment.setLayoutManager(new LinearLayoutManager(ShowDetailEstelemBimehActivity.this,LinearLayoutManager.VERTICAL,false));
                            adapter = new AdapterShowPaymentEstelam(ShowDetailEstelemBimehActivity.this,listPaymentEstelams);
                            recycler_show_payment.setAdapter(adapter);


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    } else if (response.equals("user not found")) {
                        // Toasts here use the application-wide G.context rather than this
                        // activity.
                        Toast.makeText(G.context, "کاربری با این مشخصات یافت نشد !", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(G.context, "مشکل در سرور دقایقی بعد تلاش کنید.", Toast.LENGTH_LONG).show();
                    }

                } else {
                    Toast.makeText(G.context, "کاربری با این مشخصات یافت نشد !", Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();

    }

    /**
     * Returns true only when an active network exists and reports itself connected;
     * getActiveNetworkInfo is called twice, once for the null check and once for the state.
     */
    public boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivityManager.getActiveNetworkInfo() != null
                && connectivityManager.getActiveNetworkInfo().isConnected();
    }
}
