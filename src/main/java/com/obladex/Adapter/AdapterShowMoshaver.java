/*
 * Lists ModelMoshaver entries in a RecyclerView and puts each row's name, code, username and
 * password into text views, with alternating background colors. Tapping a row opens
 * ListMoshaveranActivity for that row's username. Tapping the row's save_pic button sends the row
 * id to getAccessesCourier. A usable reply fills a dialog from DialogSavePic, and that dialog's
 * own save button sends the edited values through ersaldata to UpdateAccessesCourier. Both network
 * calls run in an AsyncTask background thread, and their results are handled in onPostExecute on
 * the UI thread.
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.obladex.Activity.ListMoshaveranActivity;
import com.obladex.App.G;
import com.obladex.App.Webservice;
import com.obladex.Model.ModelMoshaver;
import com.obladex.R;
import com.ontbee.legacyforks.cn.pedant.SweetAlert.SweetAlertDialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdapterShowMoshaver extends RecyclerView.Adapter<AdapterShowMoshaver.ViewHolder> {

    /**
     * Used to inflate rows, read colors and drawables, start the activity, and show toasts and
     * dialogs; DialogSavePic casts it to Activity, so it must be one when a dialog opens.
     */
    Context context;
    /**
     * Held by reference, not copied; every bind and click listener reads it by index.
     */
    List<ModelMoshaver> models;
    LayoutInflater layoutInflater;


    /**
     * The inflater is created once here and reused by every onCreateViewHolder call.
     */
    public AdapterShowMoshaver(Context context, List<ModelMoshaver> models) {
        this.context = context;
        this.models = models;
        layoutInflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; the parent only supplies
        // layout params.
        return new ViewHolder(layoutInflater.inflate(R.layout.item_show_moshaver, parent, false));
    }

    @SuppressLint("NewApi")
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        // Odd positions get white and even positions get light_bloue, so position 3 is white and
        // position 4 is light_bloue; the else-if always matches when the first test fails.
        if (position % 2 != 0) {
            holder.ly_list.setBackgroundColor(context.getResources().getColor(R.color.white));
        } else if (position % 2 == 0) {
            holder.ly_list.setBackgroundColor(context.getResources().getColor(R.color.light_bloue));
        }


        // toString is called on each of the four getter results, so all four fields must be
        // non-null when the row binds.
        holder.txt_name_moshaver.setText(models.get(position).getName().toString());
        holder.txt_code_moshaver.setText(models.get(position).getCode().toString());
        holder.txt_user_moshaver.setText(models.get(position).getUsername().toString());
        holder.txt_pass_moshaver.setText(models.get(position).getPassword().toString());


        // The listener captures the position from this bind and uses it to pick the username.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ListMoshaveranActivity.class);
                // The username is passed under the extra key "userNameMoshaver".
                intent.putExtra("userNameMoshaver", models.get(position).getUsername());
                context.startActivity(intent);
            }
        });

        // Only the row id is sent, turned into text by string concatenation; the dialog opens
        // later, when getAccesses gets its reply.
        holder.save_pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<NameValuePair> nameValuePairs = new ArrayList<>();
                nameValuePairs.add(new BasicNameValuePair("id", models.get(position).getId() + ""));
                getAccesses(nameValuePairs);
            }
        });
    }


    @Override
    public int getItemCount() {
        return models.size();
    }

    /**
     * Looks up the row's views once per inflated layout, so binding does not repeat findViewById.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView txt_name_moshaver;
        TextView txt_code_moshaver;
        TextView txt_user_moshaver;
        TextView txt_pass_moshaver;
        LinearLayout ly_list;
        Button save_pic;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            txt_name_moshaver = itemView.findViewById(R.id.txt_name_moshaver);
            txt_code_moshaver = itemView.findViewById(R.id.txt_code_moshaver);
            txt_user_moshaver = itemView.findViewById(R.id.txt_user_moshaver);
            txt_pass_moshaver = itemView.findViewById(R.id.txt_pass_moshaver);
            ly_list = itemView.findViewById(R.id.ly_list);
            save_pic = itemView.findViewById(R.id.save_pic);
        }
    }


    /**
     * Shared with the save listener inside DialogSavePic so it can dismiss the dialog; each new
     * call replaces it.
     */
    AlertDialog alertDialogs_save_pic;

    /**
     * Builds and shows the dialog, pre-fills its three fields with monthly, jayze and jarime, and
     * on save sends username, id and the three edited texts to ersaldata, then dismisses the
     * dialog.
     */
    void DialogSavePic(Context context, final String usernamekey, final String id, String monthly, String jayze, String jarime) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View dialogView = inflater.inflate(R.layout.layout_item_dialog_save_pic, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(dialogView);
        builder.setCancelable(true);

        alertDialogs_save_pic = builder.create();
        alertDialogs_save_pic.getWindow().setGravity(Gravity.CENTER_VERTICAL);

        // This later call overrides the builder's setCancelable(true), so back presses and outside
        // taps do not close the dialog; in this code only the save button dismisses it.
        alertDialogs_save_pic.setCancelable(false);
        WindowManager.LayoutParams layoutParams = alertDialogs_save_pic.getWindow().getAttributes();
        alertDialogs_save_pic.getWindow().setAttributes(layoutParams);

        alertDialogs_save_pic.getWindow().setBackgroundDrawable(context.getResources().getDrawable(R.drawable.rounded_linear));
        alertDialogs_save_pic.show();

        // The views are looked up in the inflated dialogView, so this works even though the dialog
        // is already showing.
        Button save_pic = dialogView.findViewById(R.id.save_pic);
        final EditText edt_pic_mah = dialogView.findViewById(R.id.edt_pic_mah);
        final EditText edt_jayze = dialogView.findViewById(R.id.edt_jayze);
        final EditText edt_penalty = dialogView.findViewById(R.id.edt_penalty);

        edt_pic_mah.setText(monthly);
        edt_jayze.setText(jayze);
        edt_penalty.setText(jarime);

        save_pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<NameValuePair> nameValuePairs = new ArrayList<>();
                nameValuePairs.add(new BasicNameValuePair("username", usernamekey));
                nameValuePairs.add(new BasicNameValuePair("id", id));
                nameValuePairs.add(new BasicNameValuePair("monthly_courier", edt_pic_mah.getText().toString()));
                nameValuePairs.add(new BasicNameValuePair("award_courier", edt_jayze.getText().toString()));
                nameValuePairs.add(new BasicNameValuePair("penalty_courier", edt_penalty.getText().toString()));

                ersaldata(nameValuePairs);
                alertDialogs_save_pic.dismiss();
            }
        });


        // The width is 90% of the display width, truncated to an int, so a 1080-pixel display
        // gives 972; the height wraps the content.
        Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        alertDialogs_save_pic.getWindow().setLayout((int) (width * 0.9), WindowManager.LayoutParams.WRAP_CONTENT);

    }


    /**
     * Posts the pairs to G.server plus "getAccessesCourier" off the UI thread, then on the UI
     * thread opens DialogSavePic with the fields of the reply's first array element.
     */
    void getAccesses(final ArrayList<NameValuePair> nameValuePairs) {
        new AsyncTask<Object, Object, String>() {

            @Override
            protected String doInBackground(Object... params) {
                return Webservice.readUrl(G.server + "getAccessesCourier", nameValuePairs);
            }

            @Override
            protected void onPostExecute(String response) {
                // response must be non-null, because it is logged and then length() is called on
                // it.
                Log.e("responsexzxzxzzxzx", response);
                // A reply of two characters or fewer, such as an empty array "[]", is treated as
                // failure and only shows the toast.
                if (response.length() > 2) {

                    try {
                        JSONArray jsonArray = new JSONArray(response);
                        // Only element 0 is read; a missing key or non-array text throws
                        // JSONException, which is caught below and shows the same toast.
                        JSONObject jsonObject = jsonArray.getJSONObject(0);
                        String monthly_courier = jsonObject.getString("monthly_courier");
                        String award_courier = jsonObject.getString("award_courier");
                        String penalty_courier = jsonObject.getString("penalty_courier");
                        String id = jsonObject.getString("id");
                        String username = jsonObject.getString("username");

                        // The dialog gets the username and id from the server reply, not from the
                        // tapped row.
                        DialogSavePic(context, username, id, monthly_courier, award_courier, penalty_courier);

                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(context, "مشکل در ارسال اطلاعات", Toast.LENGTH_SHORT).show();
                    }

                } else {
                    Toast.makeText(context, "مشکل در ارسال اطلاعات", Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
    }


    /**
     * Shows a non-cancelable progress dialog, posts the pairs to UpdateAccessesCourier in the
     * background, and dismisses the dialog in onPostExecute before choosing the toast.
     */
    private void ersaldata(final ArrayList<NameValuePair> nameValuePairs) {

        final SweetAlertDialog pDialog = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#ED1651"));
        pDialog.setTitleText("در حال ارسال اطلاعات ");
        pDialog.setCancelable(false);
        pDialog.show();
        Log.e("progresdialof", pDialog.getTitleText()+"");


        new AsyncTask<Object, Object, String>() {

            @Override
            protected String doInBackground(Object... params) {
                return Webservice.readUrl(G.server + "UpdateAccessesCourier", nameValuePairs);

            }

            @Override
            protected void onPostExecute(String response) {
                pDialog.dismiss();
                // This is a substring test, so any reply that contains "ok" anywhere counts as
                // success.
                if (response.contains("ok")) {
                    Toast.makeText(context, "ارسال با موفقیت", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, "مشکل در ارسال", Toast.LENGTH_SHORT).show();

                }

            }
        }.execute();
    }


}
