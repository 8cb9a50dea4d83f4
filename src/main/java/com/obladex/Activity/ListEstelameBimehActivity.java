/*
 * Lets the user search insurance inquiry records by a typed term and lists the matches in a
 * RecyclerView. Tapping the search icon or pressing the keyboard's search action clears the shown
 * list, checks the input length and connectivity, then passes the text as the single "search"
 * parameter to SearchAdvance. SearchAdvance sends it to the server's SearchAdvance endpoint on a
 * background thread, then parses the JSON array on the main thread into EstelamInfo objects, each
 * holding its own list of ModelPaymentEstelam. It appends them to estelamInfo and hands that list
 * to the adapter. Both listeners are registered before the adapter is created, which works because
 * their callbacks can only fire after onCreate has finished.
 */
package com.obladex.Activity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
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

public class ListEstelameBimehActivity extends AppCompatActivity {

    RecyclerView recycle_estelam;
    AdapterEstelamBimeh adapterEstelamBimeh;
    /**
     * Backing list handed to the adapter in onCreate; both search paths clear it and SearchAdvance
     * refills it, so the same instance must stay in use.
     */
    List<EstelamInfo> estelamInfo = new ArrayList<>();
    /**
     * Holds only the record built last in the parse loop; each record is also appended to
     * estelamInfo.
     */
    EstelamInfo estelamInfoo;
    ModelPaymentEstelam modelPaymentEstelams;
    SearchEditText edt_search;
    /**
     * Reused across records: it is only overwritten when type_bime is "0" or "1", so any other
     * code keeps the label set for an earlier record, or "0" if none was set yet.
     */
    String typeBimeh = "0";
    /**
     * Reassigned to a fresh list for every record in the response, so each EstelamInfo keeps its
     * own payments instead of sharing one growing list.
     */
    List<ModelPaymentEstelam> ListPaymentEstelams = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_estelame_bimeh);

        ActionBar actionBar = getSupportActionBar();
        // The screen draws its own header, so the support action bar is hidden.
        actionBar.hide();


        recycle_estelam = ( RecyclerView ) findViewById( R.id.recycle_estelam );
       edt_search = ( SearchEditText ) findViewById(R.id.edt_search );


        //search icon drawable
        Drawable drawable = getResources().getDrawable(R.drawable.search);

        // setCompoundDrawables uses the drawable's bounds as given, so they must be set first;
        // here the icon is drawn 60 by 60 pixels at the start of the field.
        drawable.setBounds(0, 0, 60, 60);
        edt_search.setCompoundDrawables(drawable, null, null, null);


        // Runs when the user taps a compound drawable; only the LEFT one, the search icon placed
        // above, starts a search.
        edt_search.setDrawableClickListener(new DrawableClickListener() {
            @Override
            public void onClick(DrawablePosition target) {
                // Empties the shown results before anything else, so a rejected or failed search
                // leaves an empty list rather than the previous matches.
                estelamInfo.clear();
                adapterEstelamBimeh.swapList( estelamInfo );
                switch (target) {
                    case LEFT:
                        // The icon path accepts 3 or more characters, while the keyboard path
                        // below needs 4 or more; for example "123" searches from the icon but not
                        // from the keyboard.
                        if(edt_search.getText().toString().length() > 2){
                            ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
                            params.add(new BasicNameValuePair("search",""+edt_search.getText().toString()));

                            // Connectivity is checked before the progress dialog opens, so offline
                            // taps only show a toast.
                            if (  isNetworkAvailable(ListEstelameBimehActivity.this))
                            {
                                SearchAdvance(params);
                            }else {
                                Toast.makeText( ListEstelameBimehActivity.this, "اینترنت خود را چک کنید", Toast.LENGTH_SHORT ).show();
                            }

                        }else {
                            Toast.makeText( ListEstelameBimehActivity.this, "کد ملی یا شمره تلفن را به درستی وارد کنید", Toast.LENGTH_SHORT ).show();
                        }
                        break;
                    default:
                        break;
                }
            }

        });


        //Handle search button on the keyboard
        edt_search.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int action, KeyEvent event) {
                // Clears the list for every editor action, including ones that are not a search.
                estelamInfo.clear();
                adapterEstelamBimeh.swapList( estelamInfo );
                // Returning true only for the search action consumes it; other actions return
                // false so the default handling still runs.
                if (action == EditorInfo.IME_ACTION_SEARCH) {
                    // At least 4 characters are required here; shorter input shows a toast without
                    // a request.
                    if(edt_search.getText().toString().length() > 3){
                        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
                        params.add(new BasicNameValuePair("search",""+edt_search.getText().toString()));

                        if (  isNetworkAvailable(ListEstelameBimehActivity.this))
                        {
                            SearchAdvance(params);
                        }else {
                            Toast.makeText( ListEstelameBimehActivity.this, "اینترنت خود را چک کنید", Toast.LENGTH_SHORT ).show();
                        }



                    }else {
                        // This toast uses the application context from G rather than the activity.
                        Toast.makeText(G.context,"کد ملی را به درستی وارد کنید", Toast.LENGTH_SHORT).show();
                    }                     return true;
                }
                return false;
            }
        });


        //RecycleView Estelam
        recycle_estelam.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false));
        // The adapter receives estelamInfo itself, which is why the listeners and SearchAdvance
        // can change that list and then call swapList with it.
        adapterEstelamBimeh = new AdapterEstelamBimeh( this,estelamInfo );
        recycle_estelam.setAdapter( adapterEstelamBimeh );
    }


    /**
     * Shows a blocking progress dialog, fetches the search results in the background, and in
     * onPostExecute turns them into EstelamInfo entries or shows a toast for an empty, "user not
     * found" or other reply.
     */
    private void SearchAdvance(final ArrayList<NameValuePair> params) {
        final SweetAlertDialog pDialog = new SweetAlertDialog( ListEstelameBimehActivity.this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#ED1651"));
        pDialog.setTitleText("در حال دریافت اطلاعات ...");
        // The dialog cannot be dismissed by the user; it closes only through the dismiss call in
        // onPostExecute.
        pDialog.setCancelable(false);
        pDialog.show();

        new AsyncTask<Object, Object, String>() {

            @Override
            protected String doInBackground(Object... objects) {
                // Runs on a background thread; the reply string comes back through onPostExecute
                // on the main thread.
                return Webservice.readUrl(G.server + "SearchAdvance", params);
            }

            @Override
            protected void onPostExecute(String response) {

                Log.e( "response",response );
                // The dialog is dismissed before any branch, so it closes whether the reply is
                // data, an error text or empty.
                pDialog.dismiss();
                if (response.length() > 0) {

                    // Only a reply starting with "[" is treated as a JSON array of records; any
                    // other text is compared against known messages.
                    if (response.startsWith("[")) {


                        JSONArray jsonArray = null;
                        try {

                            jsonArray = new JSONArray(response);
                            for (int i=0; i<jsonArray.length(); i++) {
                                // A new payment list per record, filled by the payments loop below
                                // and passed to that record's EstelamInfo.
                                ListPaymentEstelams = new ArrayList<>();

                                JSONObject c = jsonArray.getJSONObject(i);

                                String id = c.getString("id");
                                String registered_insurance_code = c.getString("registered_insurance_code");
                                String insurance_code = c.getString("insurance_code");
                                String usernamekey = c.getString("usernamekey");
                                String confirmed = c.getString("confirmed");
                                String part_id = c.getString("part_id");

                                // A part_id of "15" is stored as "2"; every other value passes
                                // through unchanged.
                                if (part_id.equals("15")){
                                    part_id = "2";
                                }



                                String type_bime = c.getString("type_bime");
                                String afzayesh_saliane_hagh = c.getString("afzayesh_saliane_hagh");
                                String afzayesh_saliane_sarmaye = c.getString("afzayesh_saliane_sarmaye");
                                String mablagh_seporde_avakie = c.getString("mablagh_seporde_avakie");
                                String sarmaye_darkhast_shode = c.getString("sarmaye_darkhast_shode");
                                String hagh_bime_darshoro = c.getString("hagh_bime_darshoro");
                                String ravesh_pardakht = c.getString("ravesh_pardakht");
                                String modat_bime = c.getString("modat_bime");
                                String insured_id = c.getString("insured_id");
                                String insured2_id = c.getString("insured2_id");
                                String participant_id = c.getString("participant_id");
                                String participant_name = c.getString("participant_name");
                                String created_at = c.getString("created_at");
                                String updated_at = c.getString("updated_at");


                                // Maps the numeric type code to the label stored in the record:
                                // "0" and "1" have labels, and any other code falls back to the
                                // field's current value.
                                if(type_bime.equals("0")){
                                    typeBimeh = "بیمه زندگی و سرمایه گذاری";

                                }else if(type_bime.equals("1")){
                                    typeBimeh = "بیمه سپرده زندگی";
                                }

                                //insurer

                                String first_name="",last_name="",insurer_father_name="",national_code="",birth_date="",gender="",education_level="",mobile="",job="",address="";
                                // Only the first element of the insurer array is read; if it is
                                // empty the insurer fields stay as empty strings.
                                JSONArray jsonArrayinsurer = c.getJSONArray("insurer");
                                if(jsonArrayinsurer.length() > 0){
                                    JSONObject InsurerObject = jsonArrayinsurer.getJSONObject(0);
                                    String insurerid = InsurerObject.getString("id");
                                    first_name  = InsurerObject.getString("first_name");
                                    last_name  = InsurerObject.getString("last_name");
                                    insurer_father_name  = InsurerObject.getString("father_name");
                                    national_code  = InsurerObject.getString("national_code");
                                    birth_date  = InsurerObject.getString("birth_date");
                                    gender  = InsurerObject.getString("gender");
                                    education_level  = InsurerObject.getString("education_level");
                                    mobile  = InsurerObject.getString("mobile");
                                    job  = InsurerObject.getString("job");
                                    address  = InsurerObject.getString("address");
                                }



                                //insured
                                String first_name_insured="",last_name_insured="",father_name_insured="",national_code_insured="",birth_date_insured="",gender_insured="",education_level_insured="",mobile_insured="",job_insured="",address_insured="";
                                // Same rule for the insured person: first element only, empty
                                // strings when the array is empty.
                                JSONArray jsonArrayinsured = c.getJSONArray("insured");
                                if(jsonArrayinsured.length() > 0) {
                                    JSONObject InsuredObject = jsonArrayinsured.getJSONObject(0);
                                    String insuredid = InsuredObject.getString("id");
                                    first_name_insured = InsuredObject.getString("first_name");
                                    last_name_insured = InsuredObject.getString("last_name");
                                    father_name_insured = InsuredObject.getString("father_name");
                                    national_code_insured = InsuredObject.getString("national_code");
                                    birth_date_insured = InsuredObject.getString("birth_date");
                                    gender_insured = InsuredObject.getString("gender");
                                    education_level_insured = InsuredObject.getString("education_level");
                                    mobile_insured = InsuredObject.getString("mobile");
                                    job_insured = InsuredObject.getString("job");
                                    address_insured = InsuredObject.getString("address");
                                }



                                // Every payment object becomes one ModelPaymentEstelam in this
                                // record's list; an empty array leaves the list empty.
                                JSONArray payment = c.getJSONArray("payments");
                                if (payment.length() > 0) {
                                    for (int y=0; y<payment.length(); y++) {
                                        JSONObject paymentJSONObject = payment.getJSONObject(y);
                                        String paymentid = paymentJSONObject.getString("id");
                                        String fish_image = paymentJSONObject.getString("fish_image");
                                        String amount = paymentJSONObject.getString("amount");
                                        String payment_date = paymentJSONObject.getString("payment_date");
                                        String payment_method = paymentJSONObject.getString("payment_method");
                                        String tracking_code = paymentJSONObject.getString("tracking_code");
                                        String level = paymentJSONObject.getString("level");
                                        String showdescriptions = paymentJSONObject.getString("showdescriptions");
                                        String state = paymentJSONObject.getString("state");
                                        String description = paymentJSONObject.getString("description");
                                        String paymentcreated_at = paymentJSONObject.getString("created_at");
                                        String paymentupdated_at = paymentJSONObject.getString("updated_at");

                                        modelPaymentEstelams = new ModelPaymentEstelam(paymentid,fish_image,amount,payment_date,payment_method,tracking_code,
                                                level,showdescriptions,state,description,paymentcreated_at,paymentupdated_at);
                                        ListPaymentEstelams.add(modelPaymentEstelams);

                                    }
                                }


                                // Arguments are positional, so their order must match the
                                // EstelamInfo constructor exactly.
                                estelamInfoo = new EstelamInfo(id,insured_id,first_name,last_name,first_name_insured,last_name_insured,
                                        insurer_father_name,job,birth_date,mobile,address,gender,national_code,
                                        typeBimeh,ravesh_pardakht,modat_bime,afzayesh_saliane_hagh,
                                        afzayesh_saliane_sarmaye,mablagh_seporde_avakie,
                                        sarmaye_darkhast_shode,hagh_bime_darshoro,father_name_insured,job_insured,
                                        birth_date_insured,mobile_insured,address_insured,gender_insured,national_code_insured,part_id,insurance_code,
                                        ListPaymentEstelams);

                                // Records are appended in the server's order, and the list was
                                // cleared before the request, so it holds only this search's
                                // results.
                                estelamInfo.add(estelamInfoo);

                            }
                            // Refreshes the adapter once after all records are parsed, not once
                            // per record.
                            adapterEstelamBimeh.swapList(estelamInfo);

                        } catch (JSONException e) {

                            // A parse error, such as a missing key, still refreshes the adapter,
                            // so records parsed before the failing one stay visible.
                            adapterEstelamBimeh.swapList(estelamInfo);

                            e.printStackTrace();
                        }

                    } else if (response.equals("user not found")) {
                        // Shown when the server replies with exactly "user not found".
                        Toast.makeText(G.context,"کاربری با این مشخصات یافت نشد !", Toast.LENGTH_SHORT).show();
                    } else {
                        // Any other non-array, non-empty reply is reported with a longer toast.
                        Toast.makeText(G.context,"مشکل در سرور دقایقی بعد تلاش کنید.", Toast.LENGTH_LONG).show();
                    }

                } else {
                    // An empty reply gets the same toast as an explicit "user not found".
                    Toast.makeText(G.context,"کاربری با این مشخصات یافت نشد !", Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
    }


    @Override
    protected void onRestart() {
        // Asks the adapter to redraw when the user comes back to this screen, so rows reflect the
        // current state of the listed objects.
        adapterEstelamBimeh.notifyDataSetChanged();
        super.onRestart();
    }


    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with ViewPump so its inflation interceptors apply to this
        // activity's views.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * Returns true only when the system reports an active network and that network is connected;
     * with no active network it returns false.
     */
    public boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService( Context.CONNECTIVITY_SERVICE);

        if ( connectivityManager.getActiveNetworkInfo() != null
                && connectivityManager.getActiveNetworkInfo().isConnected())
            return true;
        else
            return false;
    }
}
