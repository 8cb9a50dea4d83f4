/*
 * Shows a list of EstelamInfo records in a RecyclerView, one row per record, and wires each row's
 * buttons to other screens or dialogs. onBindViewHolder fills a row from models, turns the state
 * code into a label and attaches the click listeners. The show-all, payment, bazaryab and pardakht
 * buttons pass data on through Intent extras or preference keys before starting an activity. The
 * sarmaye_fot button opens DialogSarmayeFot, which collects a new amount and hands it to
 * ersaldata; ersaldata posts it on a background AsyncTask and reports the outcome with a Toast.
 */
package com.obladex.Adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.os.AsyncTask;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.obladex.Activity.AddBazaryabMadarekActivity;
import com.obladex.Activity.ListPaymentsActivity;
import com.obladex.Activity.ShowDetailEstelemBimehActivity;
import com.obladex.App.G;
import com.obladex.App.Webservice;
import com.obladex.Model.EstelamInfo;
import com.obladex.Model.ModelPaymentEstelam;
import com.obladex.R;
import com.ontbee.legacyforks.cn.pedant.SweetAlert.SweetAlertDialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Binds each position of models to a ViewHolder and reads G.preferences on every bind, so a
 * preference change shows on rows as they are next bound.
 */
public class AdapterEstelamBimeh extends RecyclerView.Adapter<AdapterEstelamBimeh.ViewHolder> {
    /**
     * Backing list for every bind and for getItemCount, so it must not be null. swapList replaces
     * it as a whole.
     */
    List<EstelamInfo> models;
    List<ModelPaymentEstelam> modelPaymentEstelams;
    /**
     * Built once from the constructor's context and reused for every row created in
     * onCreateViewHolder.
     */
    LayoutInflater layoutInflater;
    /**
     * Must be an Activity for DialogSarmayeFot, which casts it to read the display width, and it
     * is used to start every follow-up activity.
     */
    Context context;

    public AdapterEstelamBimeh(Context context, List<EstelamInfo> models) {
        this.context = context;
        this.models = models;
        this.layoutInflater = LayoutInflater.from(context);
        this.modelPaymentEstelams = new ArrayList<>();
    }

    /**
     * Keeps the given list by reference, so later edits to that list appear on the next bind.
     * notifyDataSetChanged rebinds all rows because no per-item change is reported.
     */
    public void swapList(List<EstelamInfo> models) {
        this.models = models;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public AdapterEstelamBimeh.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself. Passing parent still
        // lets the item root's layout params apply.
        return new ViewHolder(layoutInflater.inflate(R.layout.item_list_estelam_bimeh, parent, false));
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {

        // Rows alternate by position: position 0 gets light_bloue, 1 gets white, 2 light_bloue
        // again. Both branches set a color because holders are recycled and would otherwise keep
        // the color of the row they last showed.
        if ((position % 2) != 0) {
            holder.ly_list.setBackgroundColor(context.getResources().getColor(R.color.white));
        } else {
            holder.ly_list.setBackgroundColor(context.getResources().getColor(R.color.light_bloue));

        }
        // State codes are compared as strings against a fixed set, and each code maps to its own
        // label. The only exception is 200 and 300, which share one label.
        if (models.get(position).getState().equals("200") || models.get(position).getState().equals("300")) {
            holder.txt_state.setText("انصراف خورده");
        } else if (models.get(position).getState().equals("301")) {
            holder.txt_state.setText("خواهان انصراف");
        } else if (models.get(position).getState().equals("9")) {
            holder.txt_state.setText("منتظر تأیید تحویل");
        } else if (models.get(position).getState().equals("1")) {
            holder.txt_state.setText("ثبت اولیه");
        } else if (models.get(position).getState().equals("7")) {
            holder.txt_state.setText("منتظر پرداخت");
        } else if (models.get(position).getState().equals("10")) {
            holder.txt_state.setText("پست سند");
        } else if (models.get(position).getState().equals("2")) {
            holder.txt_state.setText("منتظر تأیید اطلاعات");
        } else if (models.get(position).getState().equals("3")) {
            holder.txt_state.setText("منتظر صدور");
        } else if (models.get(position).getState().equals("11")) {
            holder.txt_state.setText("منتظر تحویل");
        } else if (models.get(position).getState().equals("4")) {
            holder.txt_state.setText("منتظر تأیید صدور");
        } else if (models.get(position).getState().equals("8")) {
            holder.txt_state.setText("منتظر چاپ");
        } else if (models.get(position).getState().equals("6")) {
            holder.txt_state.setText("منتظر تأیید پرداخت");
        } else if (models.get(position).getState().equals("5")) {
            holder.txt_state.setText("منتظر سریال جنرال");
        } else if (models.get(position).getState().equals("12")) {
            holder.txt_state.setText("تکمیل شده");
        } else if (models.get(position).getState().equals("15")) {
            holder.txt_state.setText("پیش ثبت نام");
        } else if (models.get(position).getState().equals("20")) {
            holder.txt_state.setText("CRM");
        }
        // The listener captures position at bind time and parses the record id as an int. It
        // passes the currently requested amount so the dialog opens with that amount filled in.
        holder.sarmaye_fot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //متد نمایش دیالوگ سرمایه فوت
                DialogSarmayeFot(context, Integer.parseInt(models.get(position).getId()), models.get(position).getSarmaye_darkhast_shode());

            }
        });
        holder.bazaryab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Parses insured_id as an int. SabtBazaryab then stores it back as a string for
                // the next activity.
                SabtBazaryab(context, Integer.parseInt(models.get(position).getInsured_id()), position);


            }
        });
        holder.txt_nameFamily.setText(models.get(position).getFirstName().toString() + " " + models.get(position).getLastName().toString());
        holder.txt_nameFamily_insure.setText(models.get(position).getFirstName_insure().toString() + " " + models.get(position).getLastName_insure().toString());
        holder.txt_codemeli.setText(models.get(position).getCodemeli().toString());
        holder.txt_codemeli_insure.setText(models.get(position).getCodemeli_insure().toString());
        holder.txt_type_bimeh.setText(models.get(position).getType_bimeh().toString());
        // Appending "" turns the id into text for setText.
        holder.txt_code_bime.setText(models.get(position).getId() + "");


        // The null check comes first, so size() is called only on a real list. A missing list and
        // an empty list both hide the button.
        if (models.get(position).getPayment() == null || models.get(position).getPayment().size() == 0) {
            holder.showpayment.setVisibility(View.GONE);
        } else {
            holder.showpayment.setVisibility(View.VISIBLE);
        }

        holder.showpayment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The "info" extra set to "payment" selects the payment view in
                // ShowDetailEstelemBimehActivity, and only the national code is sent with it.
                Intent intent = new Intent(context, ShowDetailEstelemBimehActivity.class);
                intent.putExtra("info", "payment");
                intent.putExtra("codmelli", models.get(position).getCodemeli() + "");
                context.startActivity(intent);
            }
        });




        // The default "" means the pardakht button stays hidden when the "GGextra" key was never
        // stored. Only the exact value "1" shows it.
        if (G.preferences.getString("GGextra", "").equals("1")) {
            holder.pardakht.setVisibility(View.VISIBLE);
        } else {
            holder.pardakht.setVisibility(View.GONE);
        }


            holder.showall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The "info" extra set to "info" selects the full-detail view. Every field is
                    // sent as a string through + "", so a null getter value arrives as the text
                    // "null".
                    Intent intent = new Intent(context, ShowDetailEstelemBimehActivity.class);
                    intent.putExtra("info", "info");
                    intent.putExtra("name", models.get(position).getFirstName() + "");
                    intent.putExtra("family", models.get(position).getLastName() + "");
                    intent.putExtra("codmelli", models.get(position).getCodemeli() + "");
                    intent.putExtra("type_bimeh", models.get(position).getType_bimeh() + "");
                    intent.putExtra("number", models.get(position).getPhone() + "");
                    intent.putExtra("neshani", models.get(position).getAddress() + "");
                    intent.putExtra("job", models.get(position).getJob() + "");
                    intent.putExtra("gender", models.get(position).getGender() + "");
                    intent.putExtra("pedar", models.get(position).getFatherName() + "");
                    intent.putExtra("date_birthday", models.get(position).getDate_birthday() + "");

                    intent.putExtra("name_insure", models.get(position).getFirstName_insure() + "");
                    intent.putExtra("family_insure", models.get(position).getLastName_insure() + "");
                    intent.putExtra("codmelli_insure", models.get(position).getCodemeli_insure() + "");
                    intent.putExtra("number_insure", models.get(position).getPhone_insure() + "");
                    intent.putExtra("neshani_insure", models.get(position).getAddress_insure() + "");
                    intent.putExtra("job_insure", models.get(position).getJob_insure() + "");
                    intent.putExtra("gender_insure", models.get(position).getGender_insure() + "");
                    intent.putExtra("pedar_insure", models.get(position).getFatherName_insure() + "");
                    intent.putExtra("date_birthday_insure", models.get(position).getDate_birthday_insure() + "");

                    intent.putExtra("afzayesh_saliane_sarmaye", models.get(position).getAfzayesh_saliane_sarmaye() + "");
                    intent.putExtra("afzayesh_saliane_hagh", models.get(position).getAfzayesh_saliane_hagh() + "");
                    intent.putExtra("mablagh_seporde_avakie", models.get(position).getMablagh_seporde_avakie() + "");
                    intent.putExtra("sarmaye_darkhast_shode", models.get(position).getSarmaye_darkhast_shode() + "");
                    intent.putExtra("hagh_bime_darshoro", models.get(position).getHagh_bime_darshoro() + "");
                    intent.putExtra("modat_bime", models.get(position).getModat_bime() + "");
                    intent.putExtra("ravesh_pardakht", models.get(position).getRavesh_pardakht() + "");
                    context.startActivity(intent);

                }
            });


        // State is parsed as an int here, so a non-numeric state throws while binding. Rows at
        // state 5 or lower open the payments on a pardakht tap. Above 5, the tap opens a warning
        // dialog instead.
        if (Integer.parseInt(models.get(position).getState()) > 5) {
            // The warning dialog replaces the payment flow for rows above state 5, so no
            // preferences are written and no payment list opens from here.
            holder.pardakht.setOnClickListener(v -> {
                SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE);
                sweetAlertDialog.setTitleText("توجه کنید")
                        .setContentText("این پرداختی از مرحله ی حسابداری رد شده است و اجازه ی ثبت پرداختی مازاد ندارید. در صورت درخواست ثبت مازاد با حسابداری تماس بگیرید.")
                        .setConfirmText("تایید")
                        .showCancelButton(true)
                        .setConfirmClickListener(sDialog -> {
                            // Each confirm lowers "counter_enter" by one, starting from 5 when the
                            // key is absent: the first confirm stores 4, the next 3. The cancel
                            // button leaves the counter unchanged.
                            G.preferences.edit().putInt("counter_enter", G.preferences.getInt("counter_enter", 5) - 1).apply();
                            sweetAlertDialog.dismiss();
                        });
                sweetAlertDialog.show();
            });
        } else {
            holder.pardakht.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // These keys must be written before ListPaymentsActivity starts. azzendegi is
                    // set to true and the other two source flags to false, and payment_extra marks
                    // the payment as extra. apply updates the in-memory preferences at once, so
                    // the new activity reads these values even if the disk write is still pending.
                    G.preferences.edit().putString("insurance_id_payment_add", "" + models.get(position).getId()).apply();
                    G.preferences.edit().putBoolean("azghabli", false).apply();
                    G.preferences.edit().putBoolean("azmehregan", false).apply();
                    G.preferences.edit().putBoolean("azzendegi", true).apply();

                    G.preferences.edit().putBoolean("payment_extra", true).apply();

                    context.startActivity(new Intent(context, ListPaymentsActivity.class));
                    Log.e("insurance_id", models.get(position).getId() + "");
                    Log.e("test_cash", G.preferences.getBoolean("payment_extra", false) + "");
                }
            });
        }

    }

    @Override
    public int getItemCount() {
        // Row count follows the current models list, including a list swapped in through swapList.
        return models.size();
    }

    /**
     * Holds the most recent sarmaye_fot dialog so its save and exit listeners can dismiss it. Each
     * call to DialogSarmayeFot replaces it.
     */
    AlertDialog alertDialogs_sarmaye_fot;

    /**
     * Builds, shows and sizes a dialog that edits the death coverage amount for record id,
     * prefilled with sarmaye. On save the amount is sent through ersaldata.
     */
    void DialogSarmayeFot(Context context, int id, String sarmaye) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_item_dialog_sarmaye_fot, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(view);
        builder.setCancelable(true);
        alertDialogs_sarmaye_fot = builder.create();
        // The window exists only after create(), which is why gravity and background are set
        // between create() and show().
        alertDialogs_sarmaye_fot.getWindow().setGravity(Gravity.CENTER_VERTICAL);
        // This overrides the builder's setCancelable(true), so back presses and outside taps do
        // not close the dialog. Only exit or a valid save closes it.
        alertDialogs_sarmaye_fot.setCancelable(false);
        WindowManager.LayoutParams layoutParams = alertDialogs_sarmaye_fot.getWindow().getAttributes();
        alertDialogs_sarmaye_fot.getWindow().setAttributes(layoutParams);
        alertDialogs_sarmaye_fot.getWindow().setBackgroundDrawable(context.getResources().getDrawable(R.drawable.rounded_linear));
        alertDialogs_sarmaye_fot.show();

        EditText price_sarmaye_fot = (EditText) view.findViewById(R.id.price_sarmaye_fot);
        Button button = (Button) view.findViewById(R.id.save);
        ImageView exit = view.findViewById(R.id.exit);

        // A null sarmaye is shown as the text "null", because it is concatenated with "".
        price_sarmaye_fot.setText(sarmaye + "");
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only empty input is rejected. Any other text, numeric or not, is sent to the
                // server unchanged.
                if (price_sarmaye_fot.getText().toString().equals("")) {
                    price_sarmaye_fot.setError("مقادیر خالی است");
                } else {
                    // Sends the stored username, the record id and the new amount as form pairs.
                    // The username defaults to "" when no username is stored.
                    ArrayList<NameValuePair> data = new ArrayList<>();
                    data.add(new BasicNameValuePair("usernamekey", G.preferences.getString("username", "")));
                    data.add(new BasicNameValuePair("id", id + ""));
                    data.add(new BasicNameValuePair("sarmaye_darkhast_shode_new", price_sarmaye_fot.getText().toString()));
                    // Shows the id, username and amount as three short toasts before sending.
                    Toast.makeText(context, id + "", Toast.LENGTH_SHORT).show();
                    Toast.makeText(context, G.preferences.getString("username", "") + "", Toast.LENGTH_SHORT).show();
                    Toast.makeText(context, price_sarmaye_fot.getText().toString() + "", Toast.LENGTH_SHORT).show();

                    // The edit dialog closes right after the request starts. From then on
                    // ersaldata's progress dialog is what the user sees until the response
                    // arrives.
                    ersaldata(data);
                    alertDialogs_sarmaye_fot.dismiss();
                }


            }
        });
        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialogs_sarmaye_fot.dismiss();
            }
        });

        // Runs after show() so the window already exists. The width is 90% of the display width,
        // truncated: a 1080 px display gives 972 px, and the height wraps the content.
        Activity activity = (Activity) context;
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        alertDialogs_sarmaye_fot.getWindow().setLayout((int) (width * 0.9), WindowManager.LayoutParams.WRAP_CONTENT);

    }


    /**
     * Stores the insured id as a string under "insured_id" before starting
     * AddBazaryabMadarekActivity. The position argument is not read here.
     */
    void SabtBazaryab(Context context, int id, int position) {
        G.preferences.edit().putString("insured_id", "" + id).apply();
        context.startActivity(new Intent(context, AddBazaryabMadarekActivity.class));
    }


    /**
     * Shows a non-cancelable progress dialog, runs the request on a background thread, then
     * dismisses the dialog on the UI thread in onPostExecute. The Toast that follows reports
     * success or failure, so the user cannot interact with the screen until the server answers.
     */
    private void ersaldata(final ArrayList<NameValuePair> params) {
        final SweetAlertDialog pDialog = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#ED1651"));
        pDialog.setTitleText("در حال ارسال اطلاعات ");
        pDialog.setCancelable(false);
        pDialog.show();
        Log.e("progresdialof", pDialog.getTitleText() + "");
        new AsyncTask<Object, Object, String>() {
            @Override
            protected String doInBackground(Object... objects) {
                // Posts params to the server address from G.server joined with "UpdateSarmayeFot".
                // The raw response text becomes the result handed to onPostExecute.
                return Webservice.readUrl(G.server + "UpdateSarmayeFot", params);
            }

            @Override
            protected void onPostExecute(String result) {
                pDialog.dismiss();
                // Success is a substring test: any response containing "ok" anywhere counts as
                // success, and everything else shows the failure toast.
                if (result.contains("ok")) {
                    Toast.makeText(context, "ارسال با موفقیت", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, "مشکل در ارسال", Toast.LENGTH_SHORT).show();
                }

            }
        }.execute();

    }

    /**
     * Looks up each row view once, when the holder is created, so onBindViewHolder can set text,
     * visibility and listeners without searching the layout again.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView txt_nameFamily, txt_codemeli, txt_type_bimeh, txt_codemeli_insure, txt_nameFamily_insure, txt_code_bime, txt_state;
        LinearLayout ly_list;
        Button showall, pardakht, showpayment, sarmaye_fot, bazaryab;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            txt_nameFamily = itemView.findViewById(R.id.txt_nameFamily);
            txt_codemeli = itemView.findViewById(R.id.txt_codemeli);
            txt_type_bimeh = itemView.findViewById(R.id.txt_type_bimeh);
            txt_codemeli_insure = itemView.findViewById(R.id.txt_codemeli_insure);
            txt_nameFamily_insure = itemView.findViewById(R.id.txt_nameFamily_insure);
            ly_list = itemView.findViewById(R.id.ly_list);
            showall = itemView.findViewById(R.id.showall);
            pardakht = itemView.findViewById(R.id.pardakht);
            txt_code_bime = itemView.findViewById(R.id.txt_code_bime);
            showpayment = itemView.findViewById(R.id.showpayment);
            sarmaye_fot = itemView.findViewById(R.id.sarmaye_fot);
            bazaryab = itemView.findViewById(R.id.bazaryab);
            txt_state = itemView.findViewById(R.id.txt_state);

        }

    }


}
