/*
 * Binds ListMehregan records into item_list_estelam_mehregan rows, each with a status label, name,
 * national code, type, id and two buttons. The showpayment button opens
 * ShowDetailEstelemBimehActivity for the row's national code. The pardakht button, shown only when
 * a preference flag allows it, either warns or writes payment flags to G.preferences and opens
 * ListPaymentsActivity. DialogSarmayeFot edits an amount and passes it to ersaldata, which posts
 * it from a background AsyncTask and reports the reply in a toast. The dialog is kept in a field
 * that its own buttons dismiss through.
 */
package com.obladex.Adapter;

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
import android.view.Window;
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
import com.obladex.Model.ListMehregan;
import com.obladex.Model.ModelPaymentEstelam;
import com.obladex.R;
import com.ontbee.legacyforks.cn.pedant.SweetAlert.SweetAlertDialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Reads and writes G.preferences, so the activities it starts see the keys written just before
 * each startActivity call.
 */
public class AdapterEstelamMehregan extends RecyclerView.Adapter<AdapterEstelamMehregan.ViewHolder> {
    /**
     * Holds the caller's list by reference; swapList replaces it and getItemCount reads its size.
     */
    List<ListMehregan> models;
    List<ModelPaymentEstelam> modelPaymentEstelams;
    Context context;
    LayoutInflater layoutInflater;
    /**
     * Points at the most recent dialog built by DialogSarmayeFot; its save and exit listeners
     * dismiss whichever dialog this field holds when they run.
     */
    AlertDialog alertDialogs_sarmaye_fot;

    public AdapterEstelamMehregan(Context context, List<ListMehregan> models) {
        this.context = context;
        this.models = models;
        layoutInflater = LayoutInflater.from(context);
        modelPaymentEstelams=new ArrayList<>();
    }

    /**
     * Swaps in the new list reference and rebinds every visible row, with no per-item change
     * tracking.
     */
    public void swapList(List<ListMehregan> data) {
        models = data;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(layoutInflater.inflate(R.layout.item_list_estelam_mehregan, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        // Both branches set a color because holders are recycled: even positions (0, 2, …) get
        // light_bloue and odd ones (1, 3, …) get white.
        if (position % 2 != 0) {
            holder.ly_list.setBackgroundColor(context.getResources().getColor(R.color.white));
        } else {
            holder.ly_list.setBackgroundColor(context.getResources().getColor(R.color.light_bloue));
        }
        // Only these seven status codes have a label; any other value shows none.
        if (models.get(position).getStatus().equals("301")){
            holder.txt_state.setText("انصراف خورده");
        }else if (models.get(position).getStatus().equals("10")) {
            holder.txt_state.setText("منتظر تایید پشتیبان");
        }  else if (models.get(position).getStatus().equals("4")) {
            holder.txt_state.setText("برداشت شده");
        } else if (models.get(position).getStatus().equals("3")) {
            holder.txt_state.setText("تکمیل");
        } else if (models.get(position).getStatus().equals("2")) {
            holder.txt_state.setText("منتظر تایید صدور");
        } else if (models.get(position).getStatus().equals("1")) {
            holder.txt_state.setText("منتظر تایید حسابداری");
        } else if (models.get(position).getStatus().equals("0")) {
            holder.txt_state.setText("منتظر تایید مشاور");
        } else {
            holder.txt_state.setText("");
        }
        // Name and family are joined by a single space.
        holder.txt_nameFamily.setText(models.get(position).getName().toString() + " " + models.get(position).getFamily().toString());
        holder.txt_codemeli.setText(models.get(position).getNationalcode().toString());
        // A null type is shown as "0".
        if (models.get(position).gettype() == null) {
            holder.txt_type_mehregan.setText("0");
        } else {
            holder.txt_type_mehregan.setText("" + models.get(position).gettype().toString());
        }
        holder.txt_code_mehregan.setText("" + models.get(position).getId());
        // A null or empty payment list hides showpayment; any non-empty list shows it.
        if (models.get(position).getPayment() == null || models.get(position).getPayment().size() == 0) {
            holder.showpayment.setVisibility(View.GONE);
        } else {
            holder.showpayment.setVisibility(View.VISIBLE);
        }
        // The listener captures the bind-time position and reads models at tap time.
        holder.showpayment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, ShowDetailEstelemBimehActivity.class);
                // The started activity gets two extras: "info" set to "payment" and "codmelli" set
                // to the national code as text.
                intent.putExtra("info", "payment");
                intent.putExtra("codmelli", "" + models.get(position).getNationalcode());
                context.startActivity(intent);
            }
        });
        // A missing "GGextra" key reads as "", so the button stays hidden unless the value is
        // exactly "1".
        if (G.preferences.getString("GGextra", "").equals("1")) {
            holder.pardakht.setVisibility(View.VISIBLE);

        } else {
            holder.pardakht.setVisibility(View.GONE);
        }
        // parseInt throws NumberFormatException for a status that is not numeric, including "".
        // For any status above 2 (such as 3, 4, 10 or 301) a pardakht tap shows this warning
        // instead of opening the payments.
        if(Integer.parseInt(models.get(position).getStatus())>2) {
            holder.pardakht.setOnClickListener(v -> {
                SweetAlertDialog dialog = new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE);
                dialog.setTitleText("توجه کنید")
                        .setContentText("این پرداختی از مرحله ی حسابداری رد شده است و اجازه ی ثبت پرداختی مازاد ندارید. در صورت درخواست ثبت مازاد با حسابداری تماس بگیرید.")
                        .setConfirmText("تایید")
                        .showCancelButton(true)
                        .setConfirmClickListener(sweetAlertDialog -> {
                            // Confirming lowers the stored "counter_enter" by one, starting from 5
                            // when the key is absent. For example, absent gives 4 and the next
                            // confirm gives 3. This code sets no lower bound.
                            G.preferences.edit().putInt("counter_enter", G.preferences.getInt("counter_enter",5)-1).apply();
                            dialog.dismiss();
                        })
                        .show();
            });
        }else {
            // Statuses 2 or lower, such as 0, 1 and 2, open the payments list.
            holder.pardakht.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The row id is stored under two keys, and the source flags mark this flow as
                    // mehregan rather than earlier or zendegi. All of them are written before
                    // startActivity so that ListPaymentsActivity can read them on start.
                    G.preferences.edit().putString("insurance_id_payment_add", "" + models.get(position).getId()).apply();
                    G.preferences.edit().putString("idBimehMehregan", "" + models.get(position).getId()).apply();
                    G.preferences.edit().putBoolean("azghabli", false).apply();
                    G.preferences.edit().putBoolean("azmehregan", true).apply();
                    G.preferences.edit().putBoolean("azzendegi", false).apply();
                    G.preferences.edit().putBoolean("payment_extra", true).apply();
                    context.startActivity(new Intent(context, ListPaymentsActivity.class));
                    Log.e("insurance_id", "" + models.get(position).getId());
                    Log.e("test_cash", "" + G.preferences.getBoolean("payment_extra", false));
                }
            });
        }
    }

    @Override
    public int getItemCount() {

        return models.size();
    }

    /**
     * Looks up txt_nameFamily_insure and txt_codemeli_insure in the row layout as well, although
     * onBindViewHolder sets neither.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView txt_nameFamily_insure, txt_codemeli_insure, txt_type_mehregan, txt_nameFamily, txt_codemeli;
        LinearLayout ly_list;
        TextView txt_code_mehregan, txt_state;
        Button pardakht;
        Button showpayment;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            txt_nameFamily = itemView.findViewById(R.id.txt_nameFamily);
            txt_codemeli = itemView.findViewById(R.id.txt_codemeli);
            txt_type_mehregan = itemView.findViewById(R.id.txt_type_mehregan);
            txt_codemeli_insure = itemView.findViewById(R.id.txt_codemeli_insure);
            txt_nameFamily_insure = itemView.findViewById(R.id.txt_nameFamily_insure);
            ly_list = itemView.findViewById(R.id.ly_list);
            pardakht = itemView.findViewById(R.id.pardakht);
            txt_code_mehregan = itemView.findViewById(R.id.txt_code_mehregan);
            showpayment = itemView.findViewById(R.id.showpayment);
            txt_state = itemView.findViewById(R.id.txt_state);

        }
    }

    /**
     * The context must be an Activity, because it is cast for the display size.
     * setCancelable(false) overrides the builder's true, so only the exit icon or a save with a
     * non-empty value closes the dialog.
     */
    void DialogSarmayeFot(Context context, int id, String price) {

        View promptView = LayoutInflater.from(context).inflate(R.layout.layout_item_dialog_sarmaye_fot, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(promptView);
        builder.setCancelable(true);
        alertDialogs_sarmaye_fot = builder.create();
        Window window = alertDialogs_sarmaye_fot.getWindow();
        window.setGravity(Gravity.CENTER_VERTICAL);
        alertDialogs_sarmaye_fot.setCancelable(false);

        WindowManager.LayoutParams wmlp = alertDialogs_sarmaye_fot.getWindow().getAttributes();

        alertDialogs_sarmaye_fot.getWindow().setAttributes(wmlp);
        alertDialogs_sarmaye_fot.getWindow().setBackgroundDrawable(context.getResources().getDrawable(R.drawable.rounded_linear));
        alertDialogs_sarmaye_fot.show();
        final EditText price_sarmaye_fot = promptView.findViewById(R.id.price_sarmaye_fot);
        Button save = promptView.findViewById(R.id.save);
        ImageView exit = promptView.findViewById(R.id.exit);
        // The field starts with the given price, which the user may change before saving.
        price_sarmaye_fot.setText("" + price);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty field shows an inline error and keeps the dialog open.
                if (price_sarmaye_fot.getText().toString().equals("")) {
                    price_sarmaye_fot.setError("مقادیر خالی است");
                } else {
                    // The request carries three fields: the stored username (empty when absent),
                    // the record id and the amount as typed.
                    ArrayList<NameValuePair> params = new ArrayList<>();
                    params.add(new BasicNameValuePair("usernamekey", G.preferences.getString("username", "")));
                    params.add(new BasicNameValuePair("id", "" + id));
                    params.add(new BasicNameValuePair("sarmaye_darkhast_shode_new", "" + price_sarmaye_fot.getText().toString()));
                    Toast.makeText(context, "" + id, Toast.LENGTH_SHORT).show();
                    Toast.makeText(context, "" + G.preferences.getString("username", ""), Toast.LENGTH_SHORT).show();
                    Toast.makeText(context, "" + price_sarmaye_fot.getText().toString(), Toast.LENGTH_SHORT).show();
                    // The post is started first and the dialog is then dismissed; the request's
                    // outcome does not depend on the dialog.
                    ersaldata(params);
                    alertDialogs_sarmaye_fot.dismiss();
                }

            }
        });
        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialogs_sarmaye_fot.dismiss();

            }
        });
        Display display = ((Activity)context).getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;


        // The width is applied after show(), at 90% of the display width. For a 1080 px display
        // that is (int)(0.9 × 1080) = 972 px, with the height wrapping the content.
        alertDialogs_sarmaye_fot.getWindow().setLayout((int) (0.9 * width), ViewGroup.LayoutParams.WRAP_CONTENT);

    }

    /**
     * Stores the id as text under "insured_id" before starting AddBazaryabMadarekActivity, which
     * can then read it.
     */
    void SabtBazaryab(Context context, int id, int pos) {
        G.preferences.edit().putString("insured_id", "" + id).apply();
        context.startActivity(new Intent(context, AddBazaryabMadarekActivity.class));
    }

    /**
     * Shows a non-cancelable progress dialog while Webservice.readUrl runs off the main thread,
     * then dismisses it in onPostExecute on the main thread.
     */
    private void ersaldata(final ArrayList<NameValuePair> params) {

        final SweetAlertDialog pDialog = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#ED1651"));
        pDialog.setTitleText("در حال ارسال اطلاعات ");
        pDialog.setCancelable(false);
        pDialog.show();

        Log.e("progresdialof", "" + pDialog.getTitleText());

        new AsyncTask<Object, Object, String>() {


            @Override
            protected String doInBackground(Object... objects) {
                return Webservice.readUrl(G.server + "UpdateSarmayeFot", params);
            }

            @Override
            protected void onPostExecute(String result) {
                pDialog.dismiss();
                // Success is a substring test, so any reply containing "ok" anywhere counts as
                // sent.
                if (result.contains("ok")) {
                    Toast.makeText(context, "ارسال با موفقیت", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, "مشکل در ارسال", Toast.LENGTH_SHORT).show();
                }

            }
        }.execute();

    }
}
