/*
 * Binds ListModelMoshaver records into rows of the list_model_bime_moshaver layout for a
 * RecyclerView. For each row, onBindViewHolder fills the text fields and picks the confirm
 * button's text and colours from the record's confirmed, rejected and level fields. It then
 * switches the row between two modes using the azzendegi preference: one hides the insurance
 * detail fields and draws a step progress view, the other shows those fields and hides the
 * progress view. The chosen mode is stored in the table field and read again later in the same
 * bind. isOnline reports connectivity through the activity passed to the constructor.
 */
package com.obladex.Adapter;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obladex.App.G;
import com.obladex.App.StepsView;
import com.obladex.Model.ListModelMoshaver;
import com.obladex.R;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdapterMoshaveran extends RecyclerView.Adapter<AdapterMoshaveran.MyViewHolder> {
    /**
     * Mode chosen by the latest bind, customers or vehicles. Both branches of the mode switch
     * assign it before the vehicles check reads it, so its starting value is never read.
     */
    private String table = "";
    List<ListModelMoshaver> items;
    Context context;
    Activity activity;

    public AdapterMoshaveran(Context context, Activity activity, List<ListModelMoshaver> items) {
        this.items = items;
        this.context = context;
        this.activity = activity;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_model_bime_moshaver, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final ListModelMoshaver item = items.get(position);

        holder.txt_name.setText(item.getuName() + " " + item.getUfamily());
        holder.txt_sh.setText(item.getUcodemelli());
        holder.txt_pedar.setText(item.getUpedar());
        holder.txttype.setText(item.getType());
        holder.sepordeavalie.setText("" + item.getSepordeavalie());
        holder.haghebime.setText("" + item.getHaghebime());
        holder.txt_id.setText(item.getCreated_at() + " - " + item.getId());
        // Holders are recycled, so the progress view, button background and text colour are reset
        // to their defaults before the branches below change them.
        holder.stepView.setVisibility(View.VISIBLE);
        holder.confirm.setBackgroundResource(R.drawable.backconfirm);
        holder.confirm.setTextColor(context.getResources().getColor(R.color.black));

        Log.e("gfgffhffff", item.getLvl_id());

        // Branches are tested in order. A confirmed record wins over a rejected one
        // (showdescriptions above zero), which wins over the cancellation levels 200, 300 and 301.
        // Anything else gets the plain confirm label.
        if (item.getConfirmed() > 0) {
            // The button is hidden and then shown again in the same bind, so it ends up visible
            // with the level title as its text.
            holder.confirm.setVisibility(View.GONE);
            holder.confirm.setText(item.getLvl_title());
            holder.txt_id.setText(item.getId() + " (نهایی شده)");
            holder.confirm.setVisibility(View.VISIBLE);
        } else if (item.getShowdescriptions() > 0) {
            holder.txt_id.setText(item.getId() + " !رد شده!");
            holder.confirm.setText("تأیید");
        } else if (item.getLvl_id().equals("200") || item.getLvl_id().equals("300")) {
            holder.confirm.setVisibility(View.VISIBLE);
            holder.stepView.setVisibility(View.GONE);
            holder.confirm.setBackgroundResource(R.drawable.backconfirm_red);
            holder.confirm.setTextColor(context.getResources().getColor(R.color.white));
            holder.confirm.setText("انصراف خورده");
        } else if (item.getLvl_id().equals("301")) {
            holder.confirm.setVisibility(View.VISIBLE);
            holder.stepView.setVisibility(View.GONE);
            holder.confirm.setBackgroundResource(R.drawable.backbtnlogin);
            holder.confirm.setTextColor(context.getResources().getColor(R.color.white));
            holder.confirm.setText("خواهان انصراف");
        } else {
            holder.confirm.setVisibility(View.VISIBLE);
            holder.confirm.setVisibility(View.VISIBLE);
            holder.confirm.setText("تأیید");
        }

        Log.e("lstateee", item.getLvl_id() + "   " + item.getLvl_title());
        if (G.preferences.getBoolean("azzendegi", false)) {
            table = "customers";
            holder.etelatbime.setVisibility(View.GONE);
            holder.etelatbime2.setVisibility(View.GONE);
            holder.pricebime.setVisibility(View.GONE);
            holder.companybime.setVisibility(View.GONE);
            holder.stepView.setVisibility(View.VISIBLE);
            // A level id that is not a plain integer makes parseInt throw NumberFormatException
            // out of the bind.
            int level = Integer.parseInt(item.getLvl_id());
            Log.e("lstateee", level + "");
            // map the level id onto a step index of the progress view
            int stepIndex = 0;
            // Worked ranges: level 1 or below stays at 0, 2 to 4 give 1, 5 gives 2, 6 and 7 give
            // 3, 8 gives 4, 9 and 10 give 5, and 11 or above give 6. For example, level 7 passes
            // the first check, fails the checks for 4 and 5, and stops at 7, giving step 3.
            if (level > 1) {
                if (level <= 4)
                    stepIndex = 1;
                else if (level <= 5)
                    stepIndex = 2;
                else if (level <= 7)
                    stepIndex = 3;
                else if (level <= 8)
                    stepIndex = 4;
                else if (level > 10) {
                    // Inside level > 10 this test always holds, so every level from 11 upward,
                    // including 200 and 300, maps to step 6.
                    if (level >= 11)
                        stepIndex = 6;
                } else
                    stepIndex = 5;
            }

            // The last setCompletedPosition call receives stepIndex, so that value is the one drawn.
            // Labels come from G.steps.
            holder.stepView.setLabels(G.steps)
                    .setBarColorIndicator(context.getResources().getColor(R.color.tosi_state))
                    .setProgressColorIndicator(context.getResources().getColor(R.color.abi_state))
                    .setLabelColorIndicator(context.getResources().getColor(R.color.tire_state))
                    .setCompletedPosition(context.getResources().getColor(R.color.green_state))
                    .setCompletedPosition(stepIndex)
                    .drawView();
            // The mode switch made the progress view visible again, so the cancellation levels
            // hide it here after it has been drawn.
            if (level == 200 || level == 300 || level == 301) {
                holder.stepView.setVisibility(View.GONE);
            } else if (level == 10) {
                holder.confirm.setVisibility(View.GONE);
                holder.confirm.setText(item.getLvl_title());
                holder.txt_id.setText(item.getId() + "(منتظر رسید)");
                holder.confirm.setVisibility(View.VISIBLE);
            }
        } else {
            table = "vehicles";
            holder.etelatbime.setVisibility(View.VISIBLE);
            holder.etelatbime2.setVisibility(View.VISIBLE);
            holder.pricebime.setVisibility(View.VISIBLE);
            holder.companybime.setVisibility(View.VISIBLE);
            holder.stepView.setVisibility(View.GONE);
        }

        // In vehicles mode the button always shows the level title, overwriting any label set
        // above, including the cancellation labels.
        if (table.equals("vehicles")) {
            holder.companybime.setText(item.getCompanybime());
            holder.confirm.setText(item.getLvl_title());
            holder.confirm.setVisibility(View.VISIBLE);
        }

        // Attachments longer than 10 characters that look like a JSON array of objects are reduced
        // to the first object's download_link and written back into the model, so later binds of
        // the same record see the link instead of the JSON text. An empty array or malformed JSON
        // raises JSONException, which is only logged, and the value is left unchanged.
        if (item.getFile_attach().length() > 10) {
            String fileAttach = item.getFile_attach();
            if (fileAttach.contains("[") && fileAttach.contains("{")) {
                try {
                    JSONArray jsonArray = new JSONArray(fileAttach);
                    JSONObject attachment = jsonArray.getJSONObject(0);
                    if (attachment.has("download_link")) {
                        fileAttach = "" + attachment.getString("download_link");
                        item.setFile_attach(fileAttach);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public ViewGroup root;
        public TextView txt_id, txt_name, txt_sh, txt_pedar, txttype, sepordeavalie, haghebime, etelatbime, etelatbime2, pricebime, companybime;
        public Button confirm;
        public StepsView stepView;

        public MyViewHolder(View v) {
            super(v);
            root = v.findViewById(R.id.root);
            txt_id = v.findViewById(R.id.txt_id);
            txt_name = v.findViewById(R.id.txt_name);
            txt_sh = v.findViewById(R.id.txt_sh);
            txt_pedar = v.findViewById(R.id.txt_pedar);
            txttype = v.findViewById(R.id.txttype);
            sepordeavalie = v.findViewById(R.id.sepordeavalie);
            haghebime = v.findViewById(R.id.haghebime);
            confirm = v.findViewById(R.id.confirm);
            etelatbime = (TextView) v.findViewById(R.id.etelatbime);
            etelatbime2 = (TextView) v.findViewById(R.id.etelatbime2);
            pricebime = (TextView) v.findViewById(R.id.pricebime);
            companybime = (TextView) v.findViewById(R.id.companybime);
            stepView = v.findViewById(R.id.stepsView);
        }
    }

    /**
     * Returns true only when an active network exists and is connected or connecting. With no
     * active network, getActiveNetworkInfo returns null and the result is false.
     */
    protected boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }
}
