/*
 * Lets the user build a list of person entries shown in a RecyclerView, each entry added through a
 * dialog that checks typed fields, can prefill them from a server search, and offers two spinners
 * and a Persian date picker. Each accepted dialog becomes an Item appended to the shared items
 * list, which the static adapter displays. The save button writes the list size and every item's
 * fields into G.preferences under keys that end in the item's index, then opens
 * AddSavabeqActivity. dialog() must run before checkfill, the search callback or onItemSelected,
 * since they all use the views it binds.
 */
package com.obladex.Activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obladex.Adapter.AdapterItem;
import com.obladex.App.DrawableClickListener;
import com.obladex.App.G;
import com.obladex.App.SearchEditText;
import com.obladex.App.Webservice;
import com.obladex.Model.Item;
import com.obladex.R;
import com.mohamadamin.persianmaterialdatetimepicker.date.DatePickerDialog;
import com.mohamadamin.persianmaterialdatetimepicker.utils.PersianCalendar;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddEstefadeKonandeganActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener {


    /**
     * These view fields are rebound to the newest dialog's views each time dialog() runs, and stay
     * null until the first dialog opens.
     */
    public EditText name_estefade;
    public EditText famili_estefade;
    public EditText shsh_estefade;
    public EditText codemelli_estefade;
    public Button tarikhtavalod_estefade;
    public EditText nesbat_estefade;
    public Spinner darsad_estefade;
    public Spinner hayat_estefade;
    public EditText pedar__estefade;
   private Dialog dialog;
    /**
     * Backing list for both the RecyclerView adapter and the save step; checkfill appends to it,
     * and its size also picks the preference index that onItemSelected writes to.
     */
    private List<Item> items = new ArrayList<>();
    RecyclerView myRecycler;
    /**
     * Static, so it outlives this instance; it wraps the items list of the most recently created
     * activity.
     */
    public static AdapterItem adapter;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets ViewPump intercept view inflation for this activity.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // G.context is assigned first because the Toasts in the search callback and the search key
        // handler read it.
        G.context = this;

        G.setLocale(new Locale("en"),G.context);
setContentView(R.layout.activity_estefadekonandegan);

        ActionBar actionBar = getSupportActionBar();
        actionBar.hide();

        Button save = (Button) findViewById(R.id.button);
        myRecycler = (RecyclerView) findViewById(R.id.recycler_view);
        // The adapter is given this same list instance, so appending to items and calling
        // notifyDataSetChanged is enough to refresh the rows.
        adapter = new AdapterItem(items);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(AddEstefadeKonandeganActivity.this);
        myRecycler.setLayoutManager(mLayoutManager);
        myRecycler.setAdapter(adapter);

        save.setOnClickListener(v -> {
            String uName, ufamily,ushsh,ucodemelli,upedar,utarikhtavalod,unesbat,udarsad,uhayat;
            SharedPreferences.Editor editor = G.preferences.edit();
            // itemsize tells a reader how many indexed key groups exist; with two items it is 2
            // and the keys end in 0 and 1, for example name_estefade0 and name_estefade1.
            editor.putInt("itemsize",items.size());
            editor.apply();

            for (int i=0;i<items.size();i++){
                uName = items.get(i).getuName();
                ufamily = items.get(i).getUfamily();
                ushsh = items.get(i).getUshsh();
                ucodemelli = items.get(i).getUcodemelli();
                upedar = items.get(i).getUpedar();
                utarikhtavalod = items.get(i).getUtarikhtavalod();
                unesbat = items.get(i).getUnesbat();
                udarsad = items.get(i).getUdarsad();
                uhayat = items.get(i).getUhayat();


                editor.putString("name_estefade"+i, uName);
                editor.putString("famili_estefade"+i, ufamily);
                editor.putString("shsh_estefade"+i, ushsh);
                editor.putString("codemelli_estefade"+i, ucodemelli);
                editor.putString("pedar__estefade"+i, upedar);
                editor.putString("tarikhtavalod_estefade"+i, utarikhtavalod);
                editor.putString("nesbat_estefade"+i, unesbat);
                // Any percent sign is stripped from the spinner text before it is stored.
                editor.putString("darsad_estefade"+i,udarsad.replace("%",""));
                editor.putString("hayat_estefade"+i,uhayat);
            editor.apply();

            }

            // apply updates the in-memory preferences at once, so the next screen can read these
            // values even before they reach disk.
            Intent intent = new Intent(AddEstefadeKonandeganActivity.this, AddSavabeqActivity.class);
            startActivity(intent);

            overridePendingTransition(R.anim.fadein, R.anim.fadeout);
        });

        Button add = (Button) findViewById(R.id.addbtn);
        // Each tap builds a fresh dialog and rebinds the public view fields to it.
        add.setOnClickListener(v -> dialog());

    }

    /**
     * Builds and shows the entry dialog, binds its views to the fields, wires the search box,
     * fills both spinners and routes the dialog's add button to checkfill.
     */
    private void dialog() {
        dialog = new Dialog(AddEstefadeKonandeganActivity.this);
        dialog.setContentView(R.layout.dialogbrand_layout);

        // A transparent window background lets the dialog layout's own shape show instead of the
        // default frame.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        name_estefade = dialog.findViewById(R.id.name_estefade);
        famili_estefade = dialog.findViewById(R.id.famili_estefade);
        shsh_estefade = dialog.findViewById(R.id.shsh_estefade);
        codemelli_estefade = dialog.findViewById(R.id.codemelli_estefade);
        tarikhtavalod_estefade = dialog.findViewById(R.id.tarikhtavalod_estefade);
        nesbat_estefade = dialog.findViewById(R.id.nesbat_estefade);
        darsad_estefade = dialog.findViewById(R.id.darsad_estefade);
        hayat_estefade = dialog.findViewById(R.id.hayat_estefade);
        pedar__estefade = dialog.findViewById(R.id.pedar__estefade);
        final SearchEditText edt_search = (SearchEditText)dialog.findViewById(R.id.edt_search);



        Drawable dr = getResources().getDrawable(R.drawable.search);
        // The search icon is sized to 60 by 60 pixels and placed on the left, which is the only
        // position the click listener below reacts to.
        dr.setBounds(0, 0, 60,60);
        edt_search.setCompoundDrawables(dr, null, null, null);

        edt_search.setDrawableClickListener(new DrawableClickListener() {
            @Override
            public void onClick(DrawablePosition target) {
                switch (target) {
                    case LEFT:
                        // Only input longer than five characters starts a search; shorter input
                        // shows an error Toast and sends no request.
                        if (edt_search.getText().toString().length() > 5){
                            SearchInsured(""+edt_search.getText().toString());

                        }else {
                            Toast.makeText(AddEstefadeKonandeganActivity.this, "کد ملی یا شمره تلفن را به درستی وارد کنید", Toast.LENGTH_SHORT).show();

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
                boolean handled = false;
                // The search key is always consumed, even when the input is too short, so the
                // keyboard does not fall back to its default action; other actions return false.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (edt_search.getText().toString().length() > 5){
                        SearchInsured(""+edt_search.getText().toString());
                    }else {
                        Toast.makeText(G.context, "کد ملی یا شمره تلفن را به درستی وارد کنید", Toast.LENGTH_SHORT).show();

                    }
                    return true;
                }
                return handled;
            }
        });


        // This local items array and the adapter below shadow the fields of the same names, so the
        // percent spinner never touches the RecyclerView list. Entry i reads as i + 1 followed by
        // a fixed label, so index 0 shows 1 and index 99 shows 100.
        final String[] items = new String[100];
        for (int i = 0; i < items.length; i++) {
            items[i] = (i + 1) + " درصد ";
        }
        final ArrayAdapter adapter = new ArrayAdapter(AddEstefadeKonandeganActivity.this, android.R.layout.simple_spinner_dropdown_item, items);
        darsad_estefade.setAdapter(adapter);
        // set date picker
        tarikhtavalod_estefade.setOnClickListener(v -> setbuttontext());
        // hayat_estefade
        final String[] items2 = new String[]{
                "حیات",
                "فوت"};
        final ArrayAdapter adapter2 = new ArrayAdapter(AddEstefadeKonandeganActivity.this, android.R.layout.simple_spinner_dropdown_item, items2);
        hayat_estefade.setAdapter(adapter2);
        // Choosing a status also writes it straight to preferences through onItemSelected.
        hayat_estefade.setOnItemSelectedListener(this);

        Button add = (Button) dialog.findViewById(R.id.addbtn);

        add.setOnClickListener(v -> checkfill());


        dialog.show();
    }

    /**
     * Posts searchText as the search parameter to G.server plus searchinsured on a background
     * thread, then handles the reply on the main thread.
     */
    private void SearchInsured(String searchText) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("search", searchText));
        Toast.makeText(G.context,
                "لطفا صبر کنید...", Toast.LENGTH_SHORT)
                .show();


        new AsyncTask<Object, Object, String>() {

            @Override
            protected String doInBackground(Object... voids) {
                return Webservice.readUrl(G.server+"searchinsured", params);
            }

            @Override
            protected void onPostExecute(String result1) {
                Log.e("response",result1);
                try {
                    // Replies of two characters or fewer, such as an empty JSON array, are treated
                    // as no match.
                    if (result1.length() > 2) {

                        if (result1.startsWith("[")) {


                            // Only the first object of the array is used. getString throws
                            // JSONException if any listed key is missing, and then no field is
                            // filled because the catch only prints the trace.
                            JSONArray jsonResult = new JSONArray(result1);

                            JSONObject jsonObject = jsonResult.getJSONObject(0);
                            String Id = jsonObject.getString("id");
                            String Fname = jsonObject.getString("first_name");
                            String Lname = jsonObject.getString("last_name");
                            String Father_name = jsonObject.getString("father_name");
                            String National_code = jsonObject.getString("national_code");
                            String Certificate_code = jsonObject.getString("certificate_code");
                            String Issue_place = jsonObject.getString("issue_place");
                            String Birth_place = jsonObject.getString("birth_place");
                            String Birth_date = jsonObject.getString("birth_date");
                            String Gender = jsonObject.getString("gender");
                            String Marital_status = jsonObject.getString("marital_status");
                            String Ducation_level = jsonObject.getString("education_level");
                            String Military_service_situation = jsonObject.getString("military_service_situation");
                            String Exemption_cause = jsonObject.getString("exemption_cause");
                            String Exemption_clause = jsonObject.getString("exemption_clause");
                            String Exemption_year = jsonObject.getString("exemption_year");
                            String Province = jsonObject.getString("province");
                            String City = jsonObject.getString("city");
                            String Address = jsonObject.getString("address");
                            String Mobile = jsonObject.getString("mobile");
                            String Email = jsonObject.getString("email");
                            String Phone = jsonObject.getString("phone");
                            String Postal_code = jsonObject.getString("postal_code");
                            String job = jsonObject.getString("job");
                            String Work_phone = jsonObject.getString("work_phone");
                            String Work_province = jsonObject.getString("work_province");
                            String Work_city = jsonObject.getString("work_city");
                            String Work_address = jsonObject.getString("work_address");


                            Toast.makeText(G.context,
                                    "کاربر یافت شد.", Toast.LENGTH_SHORT)
                                    .show();

                             // Views are looked up again from the current dialog field, so if a
                             // new dialog was opened while the request ran, the newest one
                             // receives the values.
                             name_estefade = dialog.findViewById(R.id.name_estefade);
                             famili_estefade = dialog.findViewById(R.id.famili_estefade);
                             shsh_estefade = dialog.findViewById(R.id.shsh_estefade);
                             codemelli_estefade = dialog.findViewById(R.id.codemelli_estefade);
                             tarikhtavalod_estefade = dialog.findViewById(R.id.tarikhtavalod_estefade);
                             nesbat_estefade = dialog.findViewById(R.id.nesbat_estefade);
                             darsad_estefade = dialog.findViewById(R.id.darsad_estefade);
                             hayat_estefade = dialog.findViewById(R.id.hayat_estefade);
                             pedar__estefade = dialog.findViewById(R.id.pedar__estefade);

                            // Only name, family name, father name, national code, certificate
                            // number and birth date are copied; the other parsed values are not
                            // applied.
                            name_estefade.setText(Fname);
                            famili_estefade.setText(Lname);
                            pedar__estefade.setText(Father_name);
                            codemelli_estefade.setText(National_code);
                            shsh_estefade.setText(Certificate_code);
                            tarikhtavalod_estefade.setText(Birth_date);




                        } else if (result1.equals("user not found")) {

                            // The literal reply user not found gets the same message as a
                            // too-short reply; any other text that is not an array is reported as
                            // a server problem.
                            Toast.makeText(G.context,
                                    "کاربری با این مشخصات یافت نشد !", Toast.LENGTH_SHORT)
                                    .show();
                        }else {
                            Toast.makeText(G.context,
                                    "مشکل در سرور دقایقی بعد تلاش کنید.", Toast.LENGTH_LONG)
                                    .show();

                        }

                    } else {

                        Toast.makeText(G.context,
                                "کاربری با این مشخصات یافت نشد !", Toast.LENGTH_SHORT)
                                .show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }.execute();


    }


    /**
     * Stores the chosen status under hayat_estefade plus items.size(), the index the next added
     * item will take; with two items the key is hayat_estefade2. The save button later writes the
     * same key from the saved Item, replacing this value.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        String word = hayat_estefade.getSelectedItem().toString();
        SharedPreferences.Editor editor = G.preferences.edit();
        editor.putString("hayat_estefade" + items.size(), word);
        editor.apply();

    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }


    /**
     * Runs every check before deciding, so each invalid field shows its own error at once. The
     * rules are name at least 2 characters, family name at least 3, national code at least 10, and
     * father name, certificate number and relation not empty; the birth date and spinners are not
     * checked.
     */
    private void checkfill() {

        int check = 0;
        if (name_estefade.getText().toString().length() < 2) {
            check = 1;

            name_estefade.setError("نام وارد نشده است");
        }
        if (famili_estefade.getText().toString().length() < 3) {

            check = 1;
            famili_estefade.setError("نام خانوادگی وارد نشده است.");
        }
        if (pedar__estefade.getText().toString().length() == 0) {
            check = 1;
            pedar__estefade.setError("نام پدر وارد نشده است.");
        }
        if (codemelli_estefade.getText().toString().length() == 0|| codemelli_estefade.getText().toString().length() < 10) {
            check = 1;
            codemelli_estefade.setError("کد ملی را به  درستی وارد کنید.");
        }
        if (shsh_estefade.getText().toString().length() == 0) {

            check = 1;
            shsh_estefade.setError("شماره شناسنامه وارد نشده است.");
        }
        if (nesbat_estefade.getText().toString().length() == 0) {

            check = 1;
            nesbat_estefade.setError("نسبت وارد نشده است.");
        }
        if (check == 0) {



            // The birth date is taken from the button's text, so it holds whatever the picker or
            // the search last set, or the layout's initial text.
            Item item = new Item(name_estefade.getText().toString(), famili_estefade.getText().toString(),shsh_estefade.getText().toString(),codemelli_estefade.getText().toString(),pedar__estefade.getText().toString()
            ,tarikhtavalod_estefade.getText().toString(),nesbat_estefade.getText().toString(),darsad_estefade.getSelectedItem().toString()+"",hayat_estefade.getSelectedItem().toString());
            items.add(item);
            // The dialog closes only when every check passes, so on failure the user can correct
            // the marked fields.
            adapter.notifyDataSetChanged();
            dialog.dismiss();
        } else {
            Toast.makeText(AddEstefadeKonandeganActivity.this, "فیلدی پر نشده است.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The month argument is zero-based, hence the +1; picking day 5 of the first month gives 5/1/
     * followed by the year, in day/month/year order.
     */
    public void onDateSet(DatePickerDialog datePickerDialog, int i, int i1, int i2) {
        tarikhtavalod_estefade.setText(i2+"/"+ (i1+1) +"/"+i);
    }

    void setbuttontext() {
        // The picker opens on today's Persian date.
        PersianCalendar now = new PersianCalendar();

        DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(
                this::onDateSet, now.getPersianYear(), now.getPersianMonth(), now.getPersianDay()
        );
        // Only Persian years 1250 through 1450 can be selected.
        datePickerDialog.setYearRange(1250, 1450);

        datePickerDialog.show(getFragmentManager(), "Datepickerdialog");
    }
}
