/*
 * Shows a user's special requests as RecyclerView rows and lets the user edit, withdraw, confirm
 * or read descriptions for each one. onBindViewHolder reads each ModelSpecialRequest and picks the
 * row's labels, visible sections and images from its type, showdescriptions, confirmed and status
 * fields. Button taps open a SweetAlertDialog and, after a network check, call one of three
 * AsyncTask helpers, which send the request id to a G.server endpoint through Webservice.readUrl
 * and react to the reply on the UI thread. The description helper refills the shared emps list
 * from a JSON array and shows it in a dialog through AdapterEstelamSales.
 */
package com.obladex.Adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obladex.Activity.AddSpecialRequestActivity;
import com.obladex.Activity.ListSpecialRequestActivity;
import com.obladex.App.CalendarTool;
import com.obladex.App.G;
import com.obladex.App.Webservice;
import com.obladex.Model.Emp;
import com.obladex.Model.ModelSpecialRequest;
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

/**
 * The adapter binds rows straight from the models list it is given and does not copy it, so
 * changes made by the caller appear only after the caller notifies the adapter.
 */
public class AdapterReportRequest extends RecyclerView.Adapter<AdapterReportRequest.ViewHolder> {
    /**
     * Used to inflate rows, build dialogs and toasts, start the edit screen and check
     * connectivity.
     */
    Context context;
    /**
     * Used for the description dialog's progress spinner and its AdapterEstelamSales, and finished
     * and restarted after a successful withdrawal.
     */
    Activity activity;
    /**
     * Backs every row; a row's index here is its adapter position.
     */
    List<ModelSpecialRequest> models;
    LayoutInflater layoutInflater;

    /**
     * The inflater is built once from context so that each onCreateViewHolder call can reuse it.
     */
    public AdapterReportRequest(Context context, Activity activity, List<ModelSpecialRequest> models) {
        this.context = context;
        this.activity = activity;
        this.models = models;
        layoutInflater = LayoutInflater.from(context);
    }

    /**
     * attachToRoot is false because RecyclerView attaches the row view itself; parent is passed
     * only so the row's layout params are read.
     */
    @NonNull
    @Override
    public AdapterReportRequest.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(layoutInflater.inflate(R.layout.item_report_special_request, parent, false));

    }

    /**
     * Each row is set up from scratch on every bind: type picks the labels and images,
     * showdescriptions picks the extra buttons, and confirmed with status picks the confirm button
     * text, then the four click listeners are attached.
     */
    @Override
    public void onBindViewHolder(@NonNull AdapterReportRequest.ViewHolder holder, final int position) {
        holder.txt_id_request.setText("" + models.get(position).getId());
        // Types are compared as strings "1" to "5"; a type that matches none of them leaves the
        // type label, sections and images as the recycled row last set them.
        if (models.get(position).getType().equals("1")) {
            holder.txt_type_request.setText("ارسال الحاقیه");
            holder.ly_vam_get.setVisibility(View.GONE);
            holder.ly_img_one.setVisibility(View.VISIBLE);
            holder.ly_img_form.setVisibility(View.GONE);
            Log.e("statuuuus", models.get(position).getStatus());
            holder.txt_image_one.setText("عکس امضا و توضیحات");
            Picasso.get().load(G.preserver + models.get(position).getWritten_request()).error(R.drawable.noimage).placeholder(R.drawable.noimage).into(holder.img_one);

        } else if (models.get(position).getType().equals("2")) {
            holder.txt_type_request.setText("ارسال وام");
            holder.ly_vam_get.setVisibility(View.VISIBLE);
            holder.ly_img_one.setVisibility(View.VISIBLE);
            holder.ly_img_form.setVisibility(View.GONE);
            holder.txt_image_one.setText("عکس امضا و توضیحات");
            holder.txt_number_shaba.setText(models.get(position).getShaba_number());
            holder.txt_number_hesab.setText(models.get(position).getAccount_number());
            Picasso.get().load(G.preserver + models.get(position).getWritten_request()).error(R.drawable.noimage).placeholder(R.drawable.noimage).into(holder.img_one);


        } else if (models.get(position).getType().equals("3")) {
            holder.txt_type_request.setText("ارسال بازخرید");
            holder.ly_vam_get.setVisibility(View.GONE);
            holder.ly_img_one.setVisibility(View.VISIBLE);
            holder.ly_img_form.setVisibility(View.GONE);
            holder.txt_image_one.setText("عکس امضا و توضیحات");
            Picasso.get().load(G.preserver + models.get(position).getWritten_request()).error(R.drawable.noimage).placeholder(R.drawable.noimage).into(holder.img_one);

        } else if (models.get(position).getType().equals("4")) {
            holder.txt_type_request.setText("ارسال کارت اعتباری");
            holder.ly_vam_get.setVisibility(View.GONE);
            holder.ly_img_one.setVisibility(View.VISIBLE);
            holder.ly_img_form.setVisibility(View.VISIBLE);
            holder.txt_image_one.setText("عکس کارت ملی");
            Picasso.get().load(G.preserver + models.get(position).getNational_card()).error(R.drawable.noimage).placeholder(R.drawable.noimage).into(holder.img_one);
            Picasso.get().load(G.preserver + models.get(position).getForm()).error(R.drawable.noimage).placeholder(R.drawable.noimage).into(holder.img_two);

        } else if (models.get(position).getType().equals("5")) {
            holder.txt_type_request.setText("ارسال جابجایی مشاور");
            holder.ly_vam_get.setVisibility(View.GONE);
            holder.ly_img_one.setVisibility(View.GONE);
            holder.ly_img_form.setVisibility(View.GONE);
        }
        // String.valueOf lets the check work whatever type getShowdescriptions returns; the edit
        // and elatrad buttons are always shown or hidden together.
        if (String.valueOf(models.get(position).getShowdescriptions()).equals("1")) {
            holder.edit.setVisibility(View.VISIBLE);
            holder.elatrad.setVisibility(View.VISIBLE);
        } else {
            holder.edit.setVisibility(View.GONE);
            holder.elatrad.setVisibility(View.GONE);
        }
        // Each stored path is split on "/" so that the third segment can be passed to the edit
        // screen, e.g. "a/b/c.jpg" gives ["a","b","c.jpg"] and element [2] is "c.jpg".
        String[] written_request = models.get(position).getWritten_request().split("/");
        String[] national_card = models.get(position).getNational_card().split("/");
        String[] form = models.get(position).getForm().split("/");
        // Opens AddSpecialRequestActivity in edit mode with the row's fields, passing each file
        // both as its third path segment and as its full path for display.
        holder.edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, AddSpecialRequestActivity.class);
                intent.putExtra("edit", "edit");
                intent.putExtra("type", models.get(position).getType());
                intent.putExtra("id", models.get(position).getId());
                intent.putExtra("written_request", written_request[2]);
                intent.putExtra("written_request_show", models.get(position).getWritten_request());
                intent.putExtra("account_number", models.get(position).getAccount_number());
                intent.putExtra("shaba_number", models.get(position).getShaba_number());
                intent.putExtra("form", form[2]);
                intent.putExtra("form_show", models.get(position).getForm());
                intent.putExtra("national_card", national_card[2]);
                intent.putExtra("national_card_show", models.get(position).getNational_card());
                context.startActivity(intent);
            }
        });
        // Withdrawal asks for confirmation first; on "yes" the request is sent and the row is
        // updated right away, before the server replies.
        holder.enseraf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText("تأیید!")
                        .setContentText("آیا میخواهید درخواست ویژه را انصراف بزنید؟")
                        .setCancelText("خیر")
                        .setConfirmText("بله")
                        .showCancelButton(true)
                        .setConfirmClickListener(sweetAlertDialog -> {

                            // With no connection only a toast is shown and the dialog stays open,
                            // so the user can retry.
                            if (isNetworkAvailable(context)) {
                                ArrayList<NameValuePair> nameValuePairs = new ArrayList<>();
                                nameValuePairs.add(new BasicNameValuePair("id", "" + models.get(position).getId()));
                                setenserafSpecialRequests(nameValuePairs);
                                // The button text and hidden edit button are set without waiting
                                // for the reply; on success setenserafSpecialRequests restarts the
                                // list activity anyway.
                                holder.confirm.setText("انصراف");
                                holder.edit.setVisibility(View.GONE);
                                sweetAlertDialog.dismiss();
                            } else {

                                Toast.makeText(context, "اینترنت خود را چک کنید", Toast.LENGTH_SHORT).show();

                            }
                        })
                        .show();

            }
        });

        Log.e("getConfirmed", models.get(position).getConfirmed() + "");
        Log.e("getShowdescriptions", models.get(position).getShowdescriptions() + "");
        // Confirmed "0" gives the confirm prompt text; confirmed "1" maps status "-1", "0", "1" or
        // "2" to one of four labels. Any other value leaves the text from the recycled row.
        if (String.valueOf(models.get(position).getConfirmed()).equals("0")) {
            holder.confirm.setText("تأیید");
        } else if (String.valueOf(models.get(position).getConfirmed()).equals("1")) {
            if (models.get(position).getStatus().equals("-1")) {
                holder.confirm.setText("رد خورده");
            } else if (models.get(position).getStatus().equals("0")) {
                holder.confirm.setText("منتظر تایید مشاور");
            } else if (models.get(position).getStatus().equals("1")) {
                holder.confirm.setText("منتظر تایید اطلاعات");
            }else if (models.get(position).getStatus().equals("2")) {
                holder.confirm.setText("تکمیل نهایی");
            }
        }
        // The confirm listener is attached whatever the confirmed and status values are, so the
        // dialog opens for every row.
        holder.confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText("تأیید!")
                        .setContentText("آیا میخواهید درخواست ارسالی تأیید شود؟")
                        .setCancelText("خیر")
                        .setConfirmText("بله")
                        .showCancelButton(true)
                        .setConfirmClickListener(sweetAlertDialog -> {

                            if (isNetworkAvailable(context)) {
                                ArrayList<NameValuePair> nameValuePairs = new ArrayList<>();
                                nameValuePairs.add(new BasicNameValuePair("id", "" + models.get(position).getId()));
                                setConfirmSpecialRequests(nameValuePairs);
                                // The new text is the same label that status "1" maps to above, so
                                // the row shows that state until the list is reloaded.
                                holder.confirm.setText("منتظر تایید اطلاعات");
                                holder.edit.setVisibility(View.GONE);
                                sweetAlertDialog.dismiss();
                            } else {

                                Toast.makeText(context, "اینترنت خود را چک کنید", Toast.LENGTH_SHORT).show();

                            }

                        })
                        .show();

            }
        });
        // Loads the descriptions for this row's id and shows them in a dialog.
        holder.elatrad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                DialogShowDescriptions("" + models.get(position).getId());

            }
        });
    }

    @Override
    public int getItemCount() {
        return models.size();
    }


    /**
     * Holds the row's views, looked up once per inflated row so binding does not repeat
     * findViewById.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        TextView txt_type_request, txt_id_request;
        TextView txt_number_shaba, txt_number_hesab;
        LinearLayout ly_vam_get;
        ImageView img_one, img_two;
        LinearLayout ly_img_form;
        LinearLayout ly_img_one;
        TextView txt_image_one;
        Button confirm, enseraf;
        Button edit, elatrad;
        TextView txt_status_request;

        public ViewHolder(View v) {
            super(v);
            txt_type_request = v.findViewById(R.id.txt_type_request);
            txt_id_request = v.findViewById(R.id.txt_id_request);
            txt_number_shaba = v.findViewById(R.id.txt_number_shaba);
            txt_number_hesab = v.findViewById(R.id.txt_number_hesab);
            ly_vam_get = v.findViewById(R.id.ly_vam_get);
            img_one = v.findViewById(R.id.img_one);
            img_two = v.findViewById(R.id.img_two);
            ly_img_form = v.findViewById(R.id.ly_img_form);
            ly_img_one = v.findViewById(R.id.ly_img_one);
            txt_image_one = v.findViewById(R.id.txt_image_one);
            confirm = v.findViewById(R.id.confirm);
            enseraf = v.findViewById(R.id.enseraf);
            edit = v.findViewById(R.id.edit);
            elatrad = v.findViewById(R.id.elatrad);
            txt_status_request = v.findViewById(R.id.txt_status_request);
        }
    }

    /**
     * Shows a modal progress dialog, sends params to the setConfirmSpecialRequests endpoint on a
     * background thread, then dismisses it and reports the reply on the UI thread.
     */
    void setConfirmSpecialRequests(final ArrayList<NameValuePair> params) {

        final SweetAlertDialog pDialog = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#ED1651"));
        pDialog.setTitleText("در حال ارسال اطلاعات ....");
        pDialog.setCancelable(false);
        pDialog.show();

        new AsyncTask<Object, Object, String>() {
            @Override
            protected String doInBackground(Object... objects) {
                return Webservice.readUrl(G.server + "setConfirmSpecialRequests", params);
            }

            @Override
            protected void onPostExecute(String s) {
                pDialog.dismiss();
                // The "uploadurl" preference is written on every reply, before the reply is
                // checked.
                G.preferences.edit().putString("uploadurl", "uploadrequests").apply();
                Log.e("responsexzxzxzzxzx", s);

                // Replies of two characters or fewer give no toast; longer ones give the success
                // toast only when they equal "update status" exactly.
                if (s.length() > 2) {
                    if (s.equals("update status")) {
                        Toast.makeText(context, "ثبت شد", Toast.LENGTH_SHORT).show();

                    } else {
                        Toast.makeText(context, "مشکل در ارسال اطلاعات", Toast.LENGTH_SHORT).show();

                    }
                }
            }
        }.execute();
    }

    /**
     * Same flow as setConfirmSpecialRequests but against setenserafSpecialRequests; on success it
     * also reloads the list screen.
     */
    void setenserafSpecialRequests(final ArrayList<NameValuePair> params) {

        final SweetAlertDialog pDialog = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#ED1651"));
        pDialog.setTitleText("در حال ارسال اطلاعات ....");
        pDialog.setCancelable(false);
        pDialog.show();

        new AsyncTask<Object, Object, String>() {
            @Override
            protected String doInBackground(Object... objects) {
                return Webservice.readUrl(G.server + "setenserafSpecialRequests", params);
            }

            @Override
            protected void onPostExecute(String s) {
                pDialog.dismiss();
                G.preferences.edit().putString("uploadurl", "uploadrequests").apply();
                Log.e("responsexzxzxzzxzx", s);

                if (s.length() > 2) {
                    if (s.equals("update status")) {
                        Toast.makeText(context, "ثبت شد", Toast.LENGTH_SHORT).show();
                        // The current activity is finished and a new ListSpecialRequestActivity is
                        // started, so the list is built again from a fresh load rather than
                        // patched in place.
                        activity.finish();
                        activity.startActivity(new Intent(activity, ListSpecialRequestActivity.class));

                    } else {
                        Toast.makeText(context, "مشکل در ارسال اطلاعات", Toast.LENGTH_SHORT).show();

                    }
                }
            }
        }.execute();
    }

    /**
     * Fetches the descriptions for one request and shows them in a dialog; the progress dialog
     * uses activity as its context.
     */
    public void DialogShowDescriptions(final String id) {
        final SweetAlertDialog pDialog = new SweetAlertDialog(activity, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#ED1651"));
        pDialog.setTitleText("در حال دریافت اطلاعات ... ");
        pDialog.setCancelable(false);
        pDialog.show();

        new AsyncTask<Object, Object, String>() {
            @Override
            protected String doInBackground(Object... objects) {
                ArrayList<NameValuePair> nameValuePairs = new ArrayList<>();
                // The id is sent with an "S_" prefix, e.g. id "42" is sent as insurance_id "S_42".
                nameValuePairs.add(new BasicNameValuePair("insurance_id", "S_" + id));
                return Webservice.readUrl(G.server + "getDescriptions", nameValuePairs);
            }

            @Override
            protected void onPostExecute(String s) {
                pDialog.dismiss();
                // Clearing first means each dialog shows only the latest reply, since emps is
                // shared by all calls.
                emps.clear();
                // Only replies that start with "[" are parsed; any other reply just closes the
                // progress dialog and shows nothing.
                if (s.startsWith("[")) {
                    try {
                        JSONArray jsonArray = new JSONArray(s);
                        // An empty array shows no dialog and leaves the "estelamsales" preference
                        // unchanged.
                        if (jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject object = jsonArray.getJSONObject(i);
                                // getString throws JSONException when any of these six keys is
                                // missing, which skips the remaining items and the dialog; the
                                // exception is only printed.
                                String id = object.getString("id");
                                String text = object.getString("text");
                                String lvl_state = object.getString("lvl_state");
                                String lvl_title = object.getString("lvl_title");
                                String user_id = object.getString("user_id");
                                String created_at = object.getString("created_at");
                                // Only a value with both a space and a dash is converted: the part
                                // before the first space is split on "-" into year, month and day,
                                // passed to CalendarTool.setGregorianDate, and getIranianDate() is
                                // joined with the time part. Other values are shown unchanged.
                                if (created_at.contains(" ") && created_at.contains("-")) {
                                    String[] dateAndTime = created_at.split(" ");

                                    String date = dateAndTime[0];
                                    String time = dateAndTime[1];

                                    String[] eachdate = date.split("-");
                                    int year = Integer.parseInt(eachdate[0]);
                                    int month = Integer.parseInt(eachdate[1]);
                                    int day = Integer.parseInt(eachdate[2]);

                                    CalendarTool calendarTool = new CalendarTool();
                                    calendarTool.setGregorianDate(year, month, day);

                                    created_at = calendarTool.getIranianDate() + " " + time;

                                }

                                Emp emp = new Emp();
                                // Emp is reused as a display holder: companyName carries a leading
                                // newline plus the timestamp, price carries the description text
                                // and image is left empty.
                                emp.setCompanyName("\n" + created_at);
                                emp.setPrice(text + "");
                                emp.setImage("");
                                emps.add(emp);
                            }
                            G.preferences.edit().putBoolean("estelamsales", false).apply();

                            // A title-less Dialog hosts the vertical list for every description
                            // parsed in this call.
                            Dialog dialog = new Dialog(context);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.setContentView(R.layout.dialog_showestelam);
                            RecyclerView recyclerView = (RecyclerView) dialog.findViewById(R.id.recycle);
                            recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));

                            // The adapter gets the shared emps list, which already holds this
                            // call's items when it is set.
                            AdapterEstelamSales adapterEstelamSales = new AdapterEstelamSales(activity, emps);
                            recyclerView.setAdapter(adapterEstelamSales);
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
     * Returns true only when there is an active network and it reports connected; it returns false
     * when getActiveNetworkInfo returns null.
     */
    public boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return (connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isConnected());
    }

    /**
     * Shared by every DialogShowDescriptions call on this adapter and cleared at the start of each
     * reply.
     */
    private ArrayList<Emp> emps = new ArrayList<>();
}
