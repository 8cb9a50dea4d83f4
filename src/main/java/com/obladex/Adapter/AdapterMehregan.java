/*
 * Binds insurance records of type ListMehregan into RecyclerView rows and drives each row's
 * actions against the server. onBindViewHolder reads each record's numeric status string and its
 * confirm and showdescriptions flags. From these it picks the confirm button's label and colour,
 * which action buttons show, and the step drawn on the progress bar. Clicks either store keys in
 * G.preferences and open another activity, or run an AsyncTask that posts name-value pairs through
 * Webservice.readUrl to a path under G.server while a non-cancelable progress dialog is shown.
 * Confirming at status 0 and cancelling both first call getPaymentComplatemehregan, whose payment
 * totals decide whether the confirmation is sent or the cancellation dialog opens.
 */
package com.obladex.Adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obladex.Activity.AddMehreganActivity;
import com.obladex.Activity.ListPaymentsActivity;
import com.obladex.App.CalendarTool;
import com.obladex.App.G;
import com.obladex.App.StepsView;
import com.obladex.App.Webservice;
import com.obladex.Model.Emp;
import com.obladex.Model.ListMehregan;
import com.obladex.R;
import com.ontbee.legacyforks.cn.pedant.SweetAlert.SweetAlertDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each row shows one ListMehregan from items. Its buttons start network calls whose callbacks
 * reach back into the same holder, so a callback can land on a row that has since been rebound to
 * another position.
 */
public class AdapterMehregan extends RecyclerView.Adapter<AdapterMehregan.MyViewHolder> {

    /**
     * Shared buffer of description entries. DialogShowDescriptions clears and refills it on every
     * response before handing it to the dialog's adapter.
     */
    private ArrayList<Emp> emps = new ArrayList<>();
    /**
     * Holds the dialog most recently built by DialogEnseraf. Its click listeners dismiss through
     * this field, so building a second dialog repoints the listeners of the first as well.
     */
    private AlertDialog alertDialogs_enseraf_type;
    /**
     * Backing list for every position-based lookup, including items.get(positon) inside the
     * cancellation dialog. The constructor and swap store the reference they are given.
     */
    List<ListMehregan> items;
    Context context;
    private String table = "";

    /**
     * Caches the views of one list_model_item_mehregan row so binding does not repeat
     * findViewById. Every field must match an id in that layout, or binding fails with a null
     * view.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {

        public ViewGroup root;
        public TextView
                txt_id,
                txt_name,
                txt_sh,
                txt_pedar,
                sepordeavalie,
                companybime,
                txttype,
                etelatbime2,
                etelatbime,
                pricebime,
                haghebime;
        /**
         * Progress indicator whose completed position is computed from the status at the end of
         * onBindViewHolder.
         */
        public StepsView stepView;

        public Button
                confirm,
                elatrad,
                ghest,
                edit,
                tamdid,
                enseraf;


        /**
         * Looks up each view once when the row is inflated. txttype, sepordeavalie, haghebime,
         * etelatbime, etelatbime2, pricebime and companybime are looked up here but never written
         * in this adapter.
         */
        public MyViewHolder(View view) {
            super(view);

            root = view.findViewById(R.id.root);
            txt_id = view.findViewById(R.id.txt_id);
            txt_name = view.findViewById(R.id.txt_name);
            txt_sh = view.findViewById(R.id.txt_sh);
            txt_pedar = view.findViewById(R.id.txt_pedar);
            txttype = view.findViewById(R.id.txttype);
            sepordeavalie = view.findViewById(R.id.sepordeavalie);
            haghebime = view.findViewById(R.id.haghebime);
            ghest = view.findViewById(R.id.ghest);
            etelatbime = view.findViewById(R.id.etelatbime);
            etelatbime2 = view.findViewById(R.id.etelatbime2);
            pricebime = view.findViewById(R.id.pricebime);
            companybime = view.findViewById(R.id.companybime);
            confirm = view.findViewById(R.id.confirm);
            elatrad = view.findViewById(R.id.elatrad);
            tamdid = view.findViewById(R.id.tamdid);


            edit = view.findViewById(R.id.edit);
            stepView = view.findViewById(R.id.stepsView);
            enseraf = view.findViewById(R.id.enseraf);
        }
    }


    /**
     * Hosting activity. cancel restarts it after a cancellation, and DialogShowDescriptions uses
     * it for the progress dialog and for the entries adapter.
     */
    Activity activity;

    /**
     * Keeps context for dialogs, toasts and resources, activity for restarts, and items as passed.
     * DialogEnseraf later casts context to Activity, so the two are expected to be the same
     * screen.
     */
    public AdapterMehregan(Context context, Activity activity, List<ListMehregan> items) {
        this.items = items;
        this.context = context;
        this.activity = activity;
    }


    /**
     * Replaces the whole backing list and asks the RecyclerView to rebind every row. Use this
     * rather than editing items in place, because no finer-grained notify call is made anywhere.
     */
    public void swap(List<ListMehregan> datas) {
        this.items = datas;
        notifyDataSetChanged();
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_model_item_mehregan, parent, false);
        return new MyViewHolder(itemView);
    }


    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {


        final ListMehregan item = items.get(position);
        holder.txt_name.setText(item.getName() + " " + item.getFamily());
        holder.txt_sh.setText(item.getNationalcode());
        holder.txt_pedar.setText(item.getFather_name());
        holder.txt_id.setText(item.getCreated_at() + " - " + item.getId());


        // Payment denial "1" adds an error icon at the start of the installment button. Any other
        // value clears the icon, which a recycled holder needs. A null value throws here.
        String payment_deny = item.getPayment_deny();
        if (payment_deny.equals("1")) {
            holder.ghest.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_error_payment, 0, 0, 0);

        } else {
            holder.ghest.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }


        // Sets azmehregan true and the other two az flags false, so only this record type is
        // marked. It stores the id under both insurance_id_payment_add and idBimehMehregan, then
        // opens ListPaymentsActivity. ersaltamdid writes the same six keys after a successful
        // renewal.
        holder.ghest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                G.preferences.edit().putString("insurance_id_payment_add", "" + item.getId()).apply();
                G.preferences.edit().putBoolean("azghabli", false).apply();
                G.preferences.edit().putBoolean("azzendegi", false).apply();
                G.preferences.edit().putBoolean("azmehregan", true).apply();
                G.preferences.edit().putString("idBimehMehregan", item.getId()).apply();
                G.preferences.edit().putBoolean("payment_extra", false).apply();

                Intent intent = new Intent(G.context, ListPaymentsActivity.class);
                context.startActivity(intent);
            }
        });

        // Renewal asks for confirmation first. With a network it sends the id with confirmed and
        // status both "0" to ersaltamdid and hides the button at once, without waiting for the
        // reply. Without a network it only shows a toast and leaves the dialog open.
        holder.tamdid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText("تأیید!")
                        .setContentText("آیا میخواهید مهرگان مورد نظر تمدید شود؟").setCancelText("خیر").setConfirmText("بله").setConfirmClickListener(sweetAlertDialog -> {
                    if (isNetworkAvailable(context)) {
                        ArrayList<NameValuePair> parameterse = new ArrayList<>();
                        parameterse.add(new BasicNameValuePair("usernamekey", G.preferences.getString("username", "")));
                        parameterse.add(new BasicNameValuePair("id", item.getId()));
                        parameterse.add(new BasicNameValuePair("confirmed", "0"));
                        parameterse.add(new BasicNameValuePair("status", "0"));


                        ersaltamdid(parameterse, "" + item.getId());
                        holder.tamdid.setVisibility(View.GONE);
                        sweetAlertDialog.dismiss();
                    } else {
                        Toast.makeText(context, "اینترنت خود را چک کنید", Toast.LENGTH_SHORT).show();
                    }
                }).show();


            }
        });

        Log.e("nhnnnnnnn", item.getId());

        // The confirm button acts only at status "0", where it checks the payment totals in mode
        // 1. If the record has descriptions, a long toast about the rejection is shown first.
        // Every other status only shows a toast with its stage.
        holder.confirm.setOnClickListener(view -> {

            String status = item.getStatus();
            switch (status) {
                case "0":
                    if (!item.getShowdescriptions().equals("0")) {
                        Toast.makeText(context, "مهرگان شما رد خورده است، لطفا از اصلاح آن اطمینان حاصل کنید سپس تأیید کنید.", Toast.LENGTH_LONG).show();
                    }
                    getPaymentComplatemehregan(item.getId(), holder, 1, position);
                    break;
                case "1":
                    Toast.makeText(context, "منتظر تایید حسابدار", Toast.LENGTH_SHORT).show();
                    break;
                case "2":
                    Toast.makeText(context, "منتظر صدور", Toast.LENGTH_SHORT).show();
                    break;
                case "3":
                    Toast.makeText(context, "تایید نهایی", Toast.LENGTH_SHORT).show();
                    break;
                case "4":
                    Toast.makeText(context, "تکمیل _ برداشت شده", Toast.LENGTH_SHORT).show();
                    break;

                default:
                    Toast.makeText(context, "تایید ", Toast.LENGTH_SHORT).show();
                    break;
            }

        });

        // Statuses 200, 300 and 301 are cancellation states, so every action button except confirm
        // is hidden. Their date, renewal, edit and reason handling in the else branch is skipped.
        if (item.getStatus().equals("301") || item.getStatus().equals("300") || item.getStatus().equals("200")) {
            holder.edit.setVisibility(View.GONE);
            holder.elatrad.setVisibility(View.GONE);
            holder.enseraf.setVisibility(View.GONE);
            holder.ghest.setVisibility(View.GONE);
            holder.tamdid.setVisibility(View.GONE);
        } else {


            LocalDate currentTime = LocalDate.now();
            String clearDate = currentTime.format(DateTimeFormatter.ofPattern("yyyy-MM-dd"));
            Log.e("clearDate", clearDate);

            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");


            try {

                dateFormat.parse(clearDate);

            } catch (ParseException e) {
                e.printStackTrace();
            }

            try {

                String Date12 = item.getEnd_date();
                Log.e("date12", String.valueOf(Date12));
                if (Date12 == null || Date12.equals("null")) {
                    Date12 = "2020-02-13";
                }
                dateFormat.parse(Date12);


            } catch (ParseException e) {
                e.printStackTrace();
            }


            // Renewal is offered only at status 4, the last stage before the cancellation codes.
            if (Integer.parseInt(item.getStatus()) == 4) {
                holder.tamdid.setVisibility(View.VISIBLE);
            } else {
                holder.tamdid.setVisibility(View.GONE);
            }


            // Editing is allowed for an unconfirmed record at status "0", or for any record with
            // descriptions, for example a rejected one with confirm "1" and status "1". The click
            // sets zendegiedit and zendegieditid in preferences, passes every field of the record
            // as an extra, and opens AddMehreganActivity.
            if ((item.getConfirm().equals("0") && item.getStatus().equals("0")) || item.getShowdescriptions().equals("1")) {
                holder.edit.setVisibility(View.VISIBLE);

                holder.edit.setOnClickListener(view -> {
                    G.preferences.edit().putBoolean("zendegiedit", true).apply();
                    G.preferences.edit().putString("zendegieditid", "" + item.getId()).apply();

                    Intent intent = new Intent(G.context, AddMehreganActivity.class);
                    intent.putExtra("name", item.getName());
                    intent.putExtra("family", item.getFamily());
                    intent.putExtra("namepedar", item.getFather_name());
                    intent.putExtra("codemeli", item.getNationalcode());
                    intent.putExtra("phone", item.getPhone());
                    intent.putExtra("job", item.getJob());
                    intent.putExtra("address", item.getAddress());
                    intent.putExtra("zi1_name", item.getZi1_name());
                    intent.putExtra("zi2_name", item.getZi2_name());
                    intent.putExtra("zi3_name", item.getZi3_name());
                    intent.putExtra("zi4_name", item.getZi4_name());
                    intent.putExtra("zi5_name", item.getZi5_name());
                    intent.putExtra("zi1_code", item.getZi1_code());
                    intent.putExtra("zi2_code", item.getZi2_code());
                    intent.putExtra("zi3_code", item.getZi3_code());
                    intent.putExtra("zi4_code", item.getZi4_code());
                    intent.putExtra("zi5_code", item.getZi5_code());
                    intent.putExtra("shomare1", item.getshomare1());
                    intent.putExtra("shomare2", item.getshomare2());
                    intent.putExtra("shomare3", item.getshomare3());
                    intent.putExtra("shomare4", item.getshomare4());
                    intent.putExtra("shomare5", item.getshomare5());
                    intent.putExtra("type", item.gettype());
                    intent.putExtra("bimenumber", item.getBimenumber());
                    intent.putExtra("datebirthday", item.getBirthday_date());
                    intent.putExtra("gender", item.getGender());
                    intent.putExtra("cart", item.getCart());
                    intent.putExtra("photo_codemeli", item.getNational_pic());
                    intent.putExtra("photo_form", item.getForm_pic());
                    context.startActivity(intent);
                });
            } else {
                holder.edit.setVisibility(View.GONE);
            }
            // The reasons button appears only when showdescriptions is "1". It loads and shows the
            // descriptions stored for this id.
            if (item.getShowdescriptions().equals("1")) {
                holder.elatrad.setVisibility(View.VISIBLE);

                holder.elatrad.setOnClickListener(view -> {
                    DialogShowDescriptions(item.getId());
                });
            } else {
                holder.elatrad.setVisibility(View.GONE);
            }
        }
        // Parsed once here for the label and cancel-button rules below. Values from 200 up select
        // the red cancellation labels.
        int lstate = Integer.parseInt(item.getStatus());

        // Unconfirmed records below 200 get the plain confirm label. getPaymentComplatemehregan
        // later compares the button's text with that exact string before it sends a confirmation.
        if (item.getConfirm().equals("0") && lstate < 200) {
            holder.confirm.setText("تایید");
            holder.confirm.setBackgroundResource(R.drawable.backconfirm);
            holder.confirm.setTextColor(context.getResources().getColor(R.color.black));

        } else if (item.getConfirm().equals("1") && lstate < 200) {
            Log.e("sasasasasas", "" + item.getStatus());
            switch (item.getStatus()) {
                case "1":
                    holder.confirm.setText("منتظر تایید حسابدار");
                    holder.confirm.setBackgroundResource(R.drawable.backconfirm);
                    holder.confirm.setTextColor(context.getResources().getColor(R.color.black));
                    break;
                case "2":
                    holder.confirm.setBackgroundResource(R.drawable.backconfirm);
                    holder.confirm.setTextColor(context.getResources().getColor(R.color.black));
                    holder.confirm.setText("منتظر صدور");
                    break;
                case "3":
                    holder.confirm.setBackgroundResource(R.drawable.backconfirm);
                    holder.confirm.setTextColor(context.getResources().getColor(R.color.black));
                    holder.confirm.setText("منتظر تایید نهایی");
                    break;
                case "4":
                    holder.confirm.setBackgroundResource(R.drawable.backconfirm);
                    holder.confirm.setTextColor(context.getResources().getColor(R.color.black));
                    holder.confirm.setText("تکمیل _ برداشت شده");
                    break;

                default:
                    break;
            }
        } else if (lstate >= 200) {
            switch (item.getStatus()) {
                case "200":
                    holder.confirm.setText("انصراف خورده");
                    holder.confirm.setBackgroundResource(R.drawable.backconfirm_red);
                    holder.confirm.setTextColor(context.getResources().getColor(R.color.white));
                    break;
                case "300":
                    holder.confirm.setText("انصراف خورده");
                    holder.confirm.setBackgroundResource(R.drawable.backconfirm_red);
                    holder.confirm.setTextColor(context.getResources().getColor(R.color.white));
                    break;
                case "301":
                    holder.confirm.setText("خواهان انصراف");
                    holder.confirm.setBackgroundResource(R.drawable.backconfirm_red);
                    holder.confirm.setTextColor(context.getResources().getColor(R.color.white));
                    break;

            }
        }
        // Cancellation is offered only while the status is 2 or lower. Examples: status 0, 1 or 2
        // shows it, while status 3 or 301 hides it.
        if (lstate <= 2)
            holder.enseraf.setVisibility(View.VISIBLE);
        else
            holder.enseraf.setVisibility(View.GONE);

        // The mode value 2 makes getPaymentComplatemehregan open the cancellation dialog with the
        // paid sum instead of confirming.
        holder.enseraf.setOnClickListener(view -> {
            int status = 2;
            getPaymentComplatemehregan(item.getId(), holder, status, position);
        });

        // maps the status code to the completed step of the progress bar; cancelled items stay at step 0
        int step = 0;
        lstate = Integer.parseInt(item.getStatus());
        Log.e("lstateee", "" + lstate);
        // Worked examples: status 1 gives step 1, 2 gives 2, and any value from 3 to 20 gives 3. A
        // value from 21 to 199 is used as the step itself, so 25 gives step 25. Statuses of 200 or
        // more other than the three cancellation codes, such as 250, fall to step 1. Zero and
        // negatives keep step 0.
        if (lstate > 0 && lstate != 301 && lstate != 300 && lstate != 200) {
            if (lstate == 1) {
                step = 1;
            } else if (lstate == 2) {
                step = 2;
            } else if (lstate >= 3 && lstate <= 20) {
                step = 3;
            } else if (lstate < 200) {
                step = lstate;
            } else {
                step = 1;
            }
        }


        // Labels come from G.stepsmehregan, and the completed position passed last is the computed
        // step.
        holder.stepView
                .setLabels(G.stepsmehregan)
                .setBarColorIndicator(context.getResources().getColor(R.color.tosi_state))
                .setProgressColorIndicator(context.getResources().getColor(R.color.abi_state))
                .setLabelColorIndicator(context.getResources().getColor(R.color.tire_state))
                .setCompletedPosition(context.getResources().getColor(R.color.green_state)).setCompletedPosition(step)
                .drawView();

    }


    /**
     * Posts a cancellation request to cancelMehregan behind a non-cancelable progress dialog.
     * Success is recognised only by the substring "canceling added". After a one-second delay the
     * hosting activity finishes and restarts with its own intent, which reloads the list with the
     * new status. A reply of two characters or fewer produces no message.
     */
    void cancel(ArrayList<NameValuePair> parameterse) {

        SweetAlertDialog pDialog = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#ED1651"));
        pDialog.setTitleText("در حال ارسال اطلاعات... ");
        pDialog.setCancelable(false);
        pDialog.show();

        new AsyncTask<Object, Object, String>() {
            @Override
            protected String doInBackground(Object... strings) {
                String url = G.server + "cancelMehregan";

                return Webservice.readUrl(url, parameterse);
            }

            @Override
            protected void onPostExecute(final String response) {
                pDialog.dismiss();

                Log.e("response", response);
                if (response.length() > 2) {
                    if (response.contains("canceling added")) {
                        Toast.makeText(context, "درخواست انصراف شما ثبت شد پس از بررسی انجام خواهد شد", Toast.LENGTH_SHORT).show();
                        new Handler().postDelayed(() -> {

                            activity.finish();
                            activity.startActivity(activity.getIntent());

                        }, 1000);
                    } else {
                        Toast.makeText(context, "مشکل در ارسال اطلاعات", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }.execute();
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Builds the cancellation dialog for the record at index positon. sum is the total already
     * paid, taken from sumPayment in getPaymentComplatemehregan. The user picks one of two
     * layouts: btn_kasr asks for an amount and an account, while btn_odat asks only for an
     * account. Each send posts through cancel with bime_id carrying the "M_" prefix, the same form
     * DialogShowDescriptions uses.
     */
    void DialogEnseraf(Context context, final int sum, final int positon) {
        final View view = LayoutInflater.from(context).inflate(R.layout.layout_item_dialog_enseraf_type, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(view);
        builder.setCancelable(true);
        alertDialogs_enseraf_type = builder.create();
        // Setting cancelable false after builder.setCancelable(true) means back and outside
        // touches no longer close it. Only the cancel image, or a send, dismisses it.
        alertDialogs_enseraf_type.getWindow().setGravity(Gravity.CENTER_VERTICAL);
        alertDialogs_enseraf_type.setCancelable(false);

        WindowManager.LayoutParams params = alertDialogs_enseraf_type.getWindow().getAttributes();
        Drawable dr = context.getResources().getDrawable(R.drawable.rounded_linear);
        alertDialogs_enseraf_type.getWindow().setAttributes(params);

        alertDialogs_enseraf_type.getWindow().setBackgroundDrawable(dr);
        alertDialogs_enseraf_type.show();
        ImageView img_cancel = view.findViewById(R.id.img_cancle);
        Button btn_kasr = view.findViewById(R.id.btn_kasr);
        EditText edt_hesab = view.findViewById(R.id.edt_hesab);
        Button btn_odat = view.findViewById(R.id.btn_odat);
        final LinearLayout ly_show_kasri = view.findViewById(R.id.ly_show_kasri);
        final LinearLayout ly_button = view.findViewById(R.id.ly_button);
        final TextView txt_kasr = view.findViewById(R.id.txt_kasr);
        final EditText edt_kasr = view.findViewById(R.id.edt_kasr);
        TextView txt_pol_sabti = view.findViewById(R.id.txt_pol_sabti);
        Button btn_send_kasr = view.findViewById(R.id.btn_send_kasr);
        Button btn_send_odat = view.findViewById(R.id.btn_send_odat);
        LinearLayout ly_show_odat = view.findViewById(R.id.ly_show_odat);
        EditText edt_hesab_odat = view.findViewById(R.id.edt_hesab_odat);
        txt_pol_sabti.setText(sum + "");

        img_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialogs_enseraf_type.dismiss();
            }
        });

        // Switches to the amount layout and hides both the choice buttons and the account-only
        // layout, so only one send button is ever visible.
        btn_kasr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ly_button.setVisibility(View.GONE);
                ly_show_odat.setVisibility(View.GONE);
                btn_send_odat.setVisibility(View.GONE);
                ly_show_kasri.setVisibility(View.VISIBLE);
                btn_send_kasr.setVisibility(View.VISIBLE);
                txt_kasr.setVisibility(View.VISIBLE);

            }
        });

        btn_send_kasr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Worked example: sum 1000 with 300 entered gives mandeh 700. amount "1000",
                // Refunded_amount "300" and Remaining_amount "700" are posted. An entry of 1000 or
                // more shows a toast, clears the field and closes the dialog. Non-numeric or empty
                // amount text makes parseInt throw, and the catch below ends the click with no
                // message.
                try {
                    String acc_no = edt_hesab.getText().toString();
                    int kasr = Integer.parseInt(edt_kasr.getText().toString());
                    String esteqraz = edt_kasr.getText().toString();
                    int mandeh = sum - kasr;
                    if (!TextUtils.isEmpty(esteqraz) && !TextUtils.isEmpty(acc_no)) {
                        if (kasr < sum) {
                            ArrayList<NameValuePair> parameterse = new ArrayList<>();
                            parameterse.add(new BasicNameValuePair("bime_id", "M_" + items.get(positon).getId()));
                            parameterse.add(new BasicNameValuePair("usernamekey", G.preferences.getString("username", "")));
                            parameterse.add(new BasicNameValuePair("amount", sum + ""));
                            parameterse.add(new BasicNameValuePair("Refunded_amount", esteqraz + ""));
                            parameterse.add(new BasicNameValuePair("Remaining_amount", mandeh + ""));
                            parameterse.add(new BasicNameValuePair("account_number", acc_no));
                            cancel(parameterse);
                            alertDialogs_enseraf_type.dismiss();
                        } else {
                            Toast.makeText(context, "مبلغ کسری بیش از کل مبلغ است", Toast.LENGTH_SHORT).show();
                            edt_kasr.setText("");
                            alertDialogs_enseraf_type.dismiss();
                        }
                    } else {
                        if (esteqraz == "") {
                            edt_kasr.setError("مبلغ را ورارد کند");
                        }
                        if (acc_no.equals("")) {
                            edt_hesab.setError("شماره کارت یا شماره شبا را ورارد کند");
                        }

                    }

                } catch (Exception e) {

                }
            }
        });

        // Switches to the account-only layout, mirroring btn_kasr's visibility changes in reverse.
        btn_odat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ly_button.setVisibility(View.GONE);
                ly_show_odat.setVisibility(View.VISIBLE);
                ly_show_kasri.setVisibility(View.GONE);
                btn_send_kasr.setVisibility(View.GONE);
                btn_send_odat.setVisibility(View.VISIBLE);
                txt_kasr.setVisibility(View.GONE);
            }
        });
        btn_send_odat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This option posts the full paid sum as Refunded_amount with Remaining_amount
                // "0". For sum 1000 that means amount "1000", refunded "1000" and remaining "0".
                // An empty account only sets an error on the field.
                String acc_no = edt_hesab_odat.getText().toString();

                if (!TextUtils.isEmpty(acc_no)) {
                    ArrayList<NameValuePair> parameterse = new ArrayList<>();
                    parameterse.add(new BasicNameValuePair("bime_id", "M_" + items.get(positon).getId()));
                    parameterse.add(new BasicNameValuePair("usernamekey", G.preferences.getString("username", "")));
                    parameterse.add(new BasicNameValuePair("amount", sum + ""));
                    parameterse.add(new BasicNameValuePair("Refunded_amount", sum + ""));
                    parameterse.add(new BasicNameValuePair("Remaining_amount", "0"));
                    parameterse.add(new BasicNameValuePair("account_number", acc_no));
                    cancel(parameterse);
                    alertDialogs_enseraf_type.dismiss();

                    int sumPayment_odat = G.preferences.getInt("sumPayment_odat", 0);

                } else if (acc_no.isEmpty()) {
                    edt_hesab_odat.setError("شماره کارت یا شماره شبا را وارد کند");
                }
            }
        });


        // Sizes the shown dialog to 90% of the screen width, cast to int. A 1080-pixel-wide
        // display gives 972. This requires context to be an Activity, or the cast throws.
        WindowManager wm = ((Activity) context).getWindowManager();
        final Display display = wm.getDefaultDisplay();
        final Point size = new Point();
        display.getSize(size);

        int width = size.x;
        alertDialogs_enseraf_type.getWindow().setLayout((int) (width * 0.9), LinearLayout.LayoutParams.WRAP_CONTENT);
    }


    /**
     * Sends a status update to UpdateStatusMehregan. Any reply that contains the substring "ok"
     * counts as success, and only a toast reports the result. The row's label has already been
     * changed by the caller before this runs.
     */
    private void ersaldata(ArrayList<NameValuePair> parameterse) {
        SweetAlertDialog pDialog = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#ED1651"));
        pDialog.setTitleText("در حال ارسال اطلاعات ");
        pDialog.setCancelable(false);
        pDialog.show();


        Log.e("progresdialof", "" + pDialog.getTitleText());

        new AsyncTask<Object, Object, String>() {
            @Override
            protected String doInBackground(Object... objects) {
                String url = G.server + "UpdateStatusMehregan";

                return Webservice.readUrl(url, parameterse);
            }

            @Override
            protected void onPostExecute(final String response) {
                pDialog.dismiss();
                if (response.contains("ok")) {
                    Toast.makeText(context, "ارسال با موفقیت", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, "مشکل در ارسال", Toast.LENGTH_SHORT).show();
                }

            }
        }.execute();

    }


    /**
     * Posts a renewal. On success it sets the same payment flags as the installment button for id
     * insuranceId and opens the payment list so the user can pay.
     */
    private void ersaltamdid(ArrayList<NameValuePair> parameterse, final String insuranceId) {
        SweetAlertDialog pDialog = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#ED1651"));
        pDialog.setTitleText("در حال ارسال اطلاعات ");
        pDialog.setCancelable(false);
        pDialog.show();


        Log.e("progresdialof", "" + pDialog.getTitleText());

        new AsyncTask<Object, Object, String>() {
            @Override
            protected String doInBackground(Object... objects) {
                // Uses a separate endpoint from ersaldata. The caller supplies confirmed and
                // status "0", which resets the record to the start of the flow.
                String url = G.server + "UpdateStatusMehregantamdid";

                return Webservice.readUrl(url, parameterse);
            }

            @Override
            protected void onPostExecute(final String response) {
                pDialog.dismiss();
                // Success is a substring test on "ok", as in ersaldata. Only then are the payment
                // keys written and ListPaymentsActivity opened.
                if (response.contains("ok")) {
                    Toast.makeText(context, "مهرگان تمدید شد. لطفا پرداختی را تکمیل نمایید.", Toast.LENGTH_SHORT).show();


                    G.preferences.edit().putString("insurance_id_payment_add", "" + insuranceId).apply();
                    G.preferences.edit().putBoolean("azghabli", false).apply();
                    G.preferences.edit().putBoolean("azzendegi", false).apply();
                    G.preferences.edit().putBoolean("azmehregan", true).apply();
                    G.preferences.edit().putString("idBimehMehregan", insuranceId).apply();
                    G.preferences.edit().putBoolean("payment_extra", false).apply();

                    Intent intent = new Intent(G.context, ListPaymentsActivity.class);
                    context.startActivity(intent);



                } else {
                    Toast.makeText(context, "مشکل در ارسال", Toast.LENGTH_SHORT).show();
                }

            }
        }.execute();

    }

    /**
     * Fetches the payment totals for idbime from checkPaymentCompleteMehregan and acts according
     * to enseraf. 1 means confirm and 2 means open the cancellation dialog; any other value only
     * fetches. holder and positon are captured at click time and used when the reply arrives. A
     * reply that is not a JSON object, or lacks one of the three integer keys, does nothing beyond
     * logging.
     */
    public void getPaymentComplatemehregan(final String idbime, final MyViewHolder holder, final int enseraf, final int positon) {

        SweetAlertDialog pDialog = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#ED1651"));
        pDialog.setTitleText("در حال دریافت اطلاعات پرداخت... ");
        pDialog.setCancelable(false);
        pDialog.show();

        new AsyncTask<Object, Object, String>() {
            @Override
            protected String doInBackground(Object... strings) {


                ArrayList<NameValuePair> parameterse = new ArrayList<>();
                Log.e("checkidd", idbime);

                parameterse.add(new BasicNameValuePair("id", idbime));

                // The type parameter comes from the saved radioTypeGroup choice: one of its two
                // labels sends "0" and the other sends "1". Any other saved value, including the
                // "" default, omits type entirely.
                String typee = G.preferences.getString("radioTypeGroup", "");
                Log.e("typee", typee);
                if (typee.equals("انفرادی")) {
                    parameterse.add(new BasicNameValuePair("type", "0"));
                } else if (typee.equals("خانواده")) {
                    parameterse.add(new BasicNameValuePair("type", "1"));
                }

                String url = G.server + "checkPaymentCompleteMehregan";
                Log.e("url", url);
                return Webservice.readUrl(url, parameterse);
            }

            @Override
            protected void onPostExecute(final String response) {
                pDialog.dismiss();
                Log.e("checkidd", idbime);
                Log.e("response", response);
                if (response.startsWith("{")) {

                    try {

                        Log.e("response", response);
                        JSONObject jsonObject = new JSONObject(response);


                        int seporded = jsonObject.getInt("seporde");
                        int haghBime = jsonObject.getInt("haghBime");
                        int pay = jsonObject.getInt("sumPayment");

                        // Outstanding is the premium minus the paid sum. Example: haghBime 5000
                        // and sumPayment 3000 give 2000, which blocks confirmation with a toast.
                        // Equal values give 0, which leads to the confirm dialog. A negative
                        // result, or a label other than the plain confirm label, falls through
                        // both branches silently.
                        int outstanding = haghBime - pay;
                        Log.e("nhnnnnnnn", outstanding + "");
                        if (enseraf == 1) {


                            if (holder.confirm.getText().equals("تایید") && outstanding == 0) {
                                ArrayList<NameValuePair> parameterse = new ArrayList<>();
                                parameterse.add(new BasicNameValuePair("usernamekey", G.preferences.getString("username", "")));
                                parameterse.add(new BasicNameValuePair("id", idbime));
                                parameterse.add(new BasicNameValuePair("confirmed", "1"));
                                parameterse.add(new BasicNameValuePair("status", "1"));

                                new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                                        .setTitleText("تأیید!")
                                        .setContentText("آیا میخواهید بیمه ارسالی تأیید شود؟").setCancelText("خیر").setConfirmText("بله").showCancelButton(true).setConfirmClickListener(sweetAlertDialog -> {
                                    if (isNetworkAvailable(context)) {
                                        ersaldata(parameterse);
                                        // Updates the row locally at once, before the server
                                        // replies: the waiting label replaces the confirm label
                                        // and editing is hidden.
                                        holder.confirm.setText("منتظر تایید حسابدار");
                                        holder.edit.setVisibility(View.GONE);
                                        sweetAlertDialog.dismiss();
                                    } else {
                                        Toast.makeText(context, "اینترنت خود را چک کنید", Toast.LENGTH_SHORT).show();
                                    }
                                }).show();
                            } else if (outstanding > 0) {
                                Log.e("nhnnnnnnn", outstanding + "");
                                Toast.makeText(context, "پرداختی تکمیل نشده است", Toast.LENGTH_SHORT).show();
                            }
                        } else if (enseraf == 2) {

                            // Passes the paid sum, not the premium, so the cancellation amounts
                            // are checked against what was actually paid.
                            DialogEnseraf(context, pay, positon);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.execute();

    }


    /**
     * Loads the reasons recorded for the record with id, requested as "M_" plus id from
     * getDescriptions. Each entry becomes an Emp whose company name is a newline followed by the
     * converted date, and whose price is the text. They are shown in a dialog through
     * AdapterEstelamSales. An empty array, or a reply that is not a JSON array, shows nothing
     * after the progress dialog closes.
     */
    public void DialogShowDescriptions(final String id) {

        SweetAlertDialog pDialog = new SweetAlertDialog(activity, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#ED1651"));
        pDialog.setTitleText("در حال دریافت اطلاعات ... ");
        pDialog.setCancelable(false);
        pDialog.show();

        new AsyncTask<Object, Object, String>() {
            @Override
            protected String doInBackground(Object... strings) {

                ArrayList<NameValuePair> parameterse = new ArrayList<>();


                parameterse.add(new BasicNameValuePair("insurance_id", "M_" + id));

                String url = G.server + "getDescriptions";
                return Webservice.readUrl(url, parameterse);
            }

            @Override
            protected void onPostExecute(final String response) {
                pDialog.dismiss();
                // Cleared before parsing, so entries from an earlier record never mix into this
                // one's list.
                emps.clear();

                if (response.startsWith("[")) {
                    JSONArray jsonArray;
                    try {
                        jsonArray = new JSONArray(response);
                        if (jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {

                                JSONObject mJsonObject = jsonArray.getJSONObject(i);
                                String id = mJsonObject.getString("id");
                                String text = mJsonObject.getString("text");
                                String lvl_state = mJsonObject.getString("lvl_state");
                                String lvl_title = mJsonObject.getString("lvl_title");
                                String user_id = mJsonObject.getString("user_id");
                                String created_at = mJsonObject.getString("created_at");

                                // converts the Gregorian date part to the Iranian calendar and keeps the time part
                                if (created_at.contains(" ") && created_at.contains("-")) {

                                    // Worked example: "2021-03-15 10:20:00" splits into the date
                                    // "2021-03-15" and the time "10:20:00". That gives year 2021,
                                    // month 3 and day 15 for CalendarTool, then the Iranian date
                                    // plus " 10:20:00". Any text after a second space is dropped.
                                    String date_time[] = created_at.split(" ");

                                    String[] DMY = date_time[0].split("-");

                                    int year = Integer.parseInt(DMY[0]);
                                    int month = Integer.parseInt(DMY[1]);
                                    int day = Integer.parseInt(DMY[2]);

                                    CalendarTool cal = new CalendarTool();
                                    cal.setGregorianDate(year, month, day);

                                    String date = cal.getIranianDate();

                                    created_at = date + " " + date_time[1];

                                }
                                Emp emp = new Emp();
                                emp.setCompanyName("\n" + created_at);
                                emp.setPrice("" + text);
                                emp.setImage("");
                                emps.add(emp);
                            }


                            // Clears the estelamsales flag before the dialog that reuses
                            // AdapterEstelamSales is shown.
                            G.preferences.edit().putBoolean("estelamsales", false).apply();

                            final Dialog dialog = new Dialog(context);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.setContentView(R.layout.dialog_showestelam);

                            RecyclerView rc_show = (RecyclerView) dialog.findViewById(R.id.recycle);


                            rc_show.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
                            AdapterEstelamSales adapterEstelamSales = new AdapterEstelamSales(activity, emps);
                            rc_show.setAdapter(adapterEstelamSales);
                            adapterEstelamSales.notifyDataSetChanged();

                            dialog.show();

                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.execute();

    }


    /**
     * True only when an active network exists and reports itself connected. It does not test
     * whether the server can be reached. Renewal and confirmation check it before sending, and
     * when it is false they show a toast instead.
     */
    public boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isConnected();
    }

}
