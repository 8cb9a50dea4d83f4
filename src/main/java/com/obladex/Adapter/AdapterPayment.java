/*
 * Binds Payment records into rows of payment_item and, on request, fetches and shows the
 * descriptions attached to a payment. Each row shows the receipt image, amount, date, payment
 * method and tracking code, plus an insured code in one mode. Rows with descriptions show a button
 * that calls DialogShowDescriptions and an edit button that starts AddPaymentActivity. The edit
 * button's extras are chosen from the extra constructor argument and from preferences read at tap
 * time. DialogShowDescriptions queries the server in a background task and lists the answer in a
 * dialog backed by the emps field.
 */
package com.obladex.Adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obladex.Activity.AddPaymentActivity;
import com.obladex.Activity.ShowImageActivity;
import com.obladex.App.CalendarTool;
import com.obladex.App.G;
import com.obladex.App.Webservice;
import com.obladex.Model.Emp;
import com.obladex.Model.Payment;
import com.obladex.R;
import com.ontbee.legacyforks.cn.pedant.SweetAlert.SweetAlertDialog;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdapterPayment extends RecyclerView.Adapter<AdapterPayment.MyViewHolder> {
    List<Payment> items;
    Context context;
    Activity activity;
    /**
     * Compared with the literal extra. Together with the GGextra preference, it selects the
     * insured code column and the first set of edit extras.
     */
    String extra;

    public AdapterPayment(Context context, List<Payment> items, Activity activity, String extra) {
        this.items = items;
        this.context = context;
        this.activity = activity;
        this.extra = extra;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.payment_item, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final Payment item = items.get(position);

        // The noimage drawable is shown while loading and also when the load fails.
        Picasso.get()
                .load(G.preserver + item.getFish_image())
                .error(R.drawable.noimage)
                .placeholder(R.drawable.noimage)
                .into(holder.fish_image);
        holder.amount.setText("" + item.getAmount());

        // The bardasht button appears only when the azghabli preference is set and the payment is
        // at level 2. Every other case hides it, so recycled rows do not keep it.
        if (G.preferences.getBoolean("azghabli", false)) {
            if (item.getLevel() == 2)
                holder.bardasht.setVisibility(View.VISIBLE);
            else holder.bardasht.setVisibility(View.GONE);
        }
        else holder.bardasht.setVisibility(View.GONE);

        holder.payment_date.setText("" + item.getPayment_date());
        try {
            // A method such as "a_b_c" shows "c". Fewer than three parts, or a null method,
            // throws; the method is then shown as it is.
            if (item.getPayment_method().contains("_")) {
                String[] method = item.getPayment_method().split("_");
                holder.payment_method.setText("" + method[2]);
            } else holder.payment_method.setText("" + item.getPayment_method());
        } catch (Exception e) {
            holder.payment_method.setText("" + item.getPayment_method());
        }
        holder.tracking_code.setText("" + item.getTracking_code());
        // The image URL is passed through the imgurl preference rather than the intent, so it is
        // written before the activity starts.
        holder.fish_image.setOnClickListener(v -> {
            G.preferences.edit().putString("imgurl", G.preserver + item.getFish_image()).apply();
            context.startActivity(new Intent(context, ShowImageActivity.class));
        });

        // Both buttons share one condition: a payment with showdescriptions above zero can have
        // its descriptions read and be edited, and other payments hide both buttons.
        if (item.getShowdescriptions() > 0) {
            holder.elatrad.setVisibility(View.VISIBLE);
            holder.edit.setVisibility(View.VISIBLE);
            holder.elatrad.setOnClickListener(v -> DialogShowDescriptions("" + item.getId()));
        } else {
            holder.elatrad.setVisibility(View.GONE);
            holder.edit.setVisibility(View.GONE);
        }

        if (G.preferences.getString("GGextra", "").equals("1") && extra.equals("extra")) {
            holder.insured_code.setVisibility(View.VISIBLE);
            holder.text_id.setVisibility(View.VISIBLE);
            // The insurance id is expected to contain an underscore. For an id of the form a_b the
            // row shows b; with no underscore, parts has one element and parts[1] throws.
            String[] parts = item.getInsurance_id().split("_");
            holder.insured_code.setText("" + parts[1]);
        } else {
            holder.insured_code.setVisibility(View.GONE);
            holder.text_id.setVisibility(View.GONE);
        }

        // Preferences are read again inside the listener, so the branch is decided when the button
        // is tapped, not when the row is bound.
        holder.edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Three extra sets are possible. This mode sends empty is_payment and type_ze.
                // Otherwise, a method containing the checked text gets type_ze ghzendegi, and
                // every other method gets zendegi.
                if (G.preferences.getString("GGextra", "").equals("1") && extra.equals("extra")) {
                    Intent intent = new Intent(activity, AddPaymentActivity.class);
                    intent.putExtra("is_payment", "");
                    intent.putExtra("payment_id", "" + item.getId());
                    intent.putExtra("type_ze", "");
                    intent.putExtra("mehregan", "");
                    intent.putExtra("aghilian", G.preferences.getString("username", null));
                    context.startActivity(intent);
                } else {
                    if (item.getPayment_method().contains("غیرزندگی")) {
                        Intent intent = new Intent(activity, AddPaymentActivity.class);
                        intent.putExtra("is_payment", "payment");
                        intent.putExtra("payment_id", "" + item.getId());
                        intent.putExtra("type_ze", "ghzendegi");
                        intent.putExtra("mehregan", "");
                        intent.putExtra("aghilian", G.preferences.getString("username", null));
                        context.startActivity(intent);
                    } else {
                        Intent intent = new Intent(activity, AddPaymentActivity.class);
                        intent.putExtra("is_payment", "payment");
                        intent.putExtra("payment_id", "" + item.getId());
                        intent.putExtra("type_ze", "zendegi");
                        intent.putExtra("mehregan", "");
                        intent.putExtra("aghilian", G.preferences.getString("username", null));
                        // When azzendegi is set, putExtra replaces the values just written under
                        // the same keys, so the started activity sees empty is_payment and
                        // type_ze, as in the first branch.
                        if (G.preferences.getBoolean("azzendegi", false)) {
                            intent.putExtra("is_payment", "");
                            intent.putExtra("payment_id", "" + item.getId());
                            intent.putExtra("type_ze", "");
                            intent.putExtra("mehregan", "");
                            intent.putExtra("aghilian", G.preferences.getString("username", null));
                        }
                        context.startActivity(intent);
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public ViewGroup root;
        public ImageView fish_image;
        public TextView amount, payment_date, payment_method, tracking_code, insured_code, text_id;
        public Button edit, elatrad, bardasht;

        public MyViewHolder(View v) {
            super(v);
            edit = v.findViewById(R.id.edit);
            elatrad = v.findViewById(R.id.elatrad);
            fish_image = v.findViewById(R.id.imgfact);
            amount = v.findViewById(R.id.mablagh);
            payment_date = v.findViewById(R.id.tarikh);
            payment_method = v.findViewById(R.id.noepardakht);
            tracking_code = v.findViewById(R.id.peygiri);
            insured_code = v.findViewById(R.id.insured_code);
            text_id = v.findViewById(R.id.text_id);
            bardasht = v.findViewById(R.id.bardasht);
        }
    }

    /**
     * Reused by every DialogShowDescriptions call. It is cleared when each response arrives,
     * before the new rows are added.
     */
    private ArrayList<Emp> emps = new ArrayList<>();

    public void DialogShowDescriptions(String id) {
        // The user cannot cancel the progress dialog; it is dismissed only in onPostExecute, after
        // the request returns.
        SweetAlertDialog pDialog = new SweetAlertDialog(activity, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#ED1651"));
        pDialog.setTitleText("در حال دریافت اطلاعات ... ");
        pDialog.setCancelable(false);
        pDialog.show();

        new AsyncTask<Object, Object, String>() {
            @Override
            protected String doInBackground(Object... objects) {
                List<NameValuePair> nameValuePairs = new ArrayList<>();
                // With the azmehregan preference set, the id is sent with an M_ prefix, so id 12
                // is sent as M_12.
                if (G.preferences.getBoolean("azmehregan", false))
                    nameValuePairs.add(new BasicNameValuePair("payment_id", "M_" + id));
                else nameValuePairs.add(new BasicNameValuePair("payment_id", id));

                // Runs on the AsyncTask worker thread; the returned text is handed to
                // onPostExecute on the main thread.
                return Webservice.readUrl(G.server + "getPaymentDescriptions", nameValuePairs);
            }

            @Override
            protected void onPostExecute(String result) {
                pDialog.dismiss();
                emps.clear();
                // Only a response that starts with [ is parsed. Anything else closes the progress
                // dialog and shows nothing.
                if (result.startsWith("[")) {
                    try {
                        JSONArray requestsArray = new JSONArray(result);
                        // An empty array leaves the list cleared and opens no dialog.
                        if (requestsArray.length() > 0) {
                            for (int i = 0; i < requestsArray.length(); i++) {
                                JSONObject object = requestsArray.getJSONObject(i);
                                // getString throws JSONException when a key is missing, so every
                                // object needs all six keys even though only text and created_at
                                // are used. One bad object stops the loop, and no dialog is shown.
                                String id = object.getString("id");
                                String text = object.getString("text");
                                String lvl_state = object.getString("lvl_state");
                                String lvl_title = object.getString("lvl_title");
                                String user_id = object.getString("user_id");
                                String tarikh = object.getString("created_at");

                                // A created_at value holding a year-month-day date, a space and a
                                // time has its date part converted to an Iranian date. Other
                                // values are kept as received.
                                if (tarikh.contains(" ") && tarikh.contains("-")) {
                                    String[] fullDate = tarikh.split(" ");
                                    String time = fullDate[1];
                                    fullDate = fullDate[0].split("-");
                                    CalendarTool calendarTool = new CalendarTool();
                                    calendarTool.setGregorianDate(Integer.parseInt(fullDate[0]), Integer.parseInt(fullDate[1]), Integer.parseInt(fullDate[2]));
                                    tarikh = calendarTool.getIranianDate() + " " + time;
                                }

                                // Emp serves as a plain row holder: companyName carries the
                                // converted date and price carries the description text.
                                Emp emp = new Emp();
                                emp.setCompanyName(tarikh);
                                emp.setPrice("" + text);
                                emp.setImage("");
                                emps.add(emp);
                            }

                            G.preferences.edit().putBoolean("estelamsales", false).apply();
                            Dialog dialog = new Dialog(context);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.setContentView(R.layout.dialog_showestelam);

                            RecyclerView recyclerView = dialog.findViewById(R.id.recycle);
                            recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
                            // The adapter receives the same emps list object that the next
                            // DialogShowDescriptions response clears.
                            AdapterEstelamSales mAdapter = new AdapterEstelamSales(activity, emps);
                            recyclerView.setAdapter(mAdapter);
                            mAdapter.notifyDataSetChanged();
                            dialog.show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.execute();
    }
}
