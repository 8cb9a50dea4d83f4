/*
 * Binds a list of ListModel records to RecyclerView rows and connects each row's buttons to other
 * screens and to server calls. onBindViewHolder sets button visibility, labels and step progress
 * from the row's confirmed flag, description count and lvl_id. It branches on the azzendegi
 * preference and stores "customers" or "vehicles" in the shared table field. Click handlers write
 * flags and ids into G.preferences before starting activities that read them. Confirm and enseraf
 * clicks both go through getPaymentComplate, which fetches payment totals and then opens either
 * the final-confirm dialog (leading to setConfirm) or DialogEnseraf (whose send buttons call
 * cancel).
 */
package com.obladex.Adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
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

import com.obladex.Activity.AddPictureActivity;
import com.obladex.Activity.AddReceiptActivity;
import com.obladex.Activity.AddSalesActivity;
import com.obladex.Activity.AppOpenHomeActivity;
import com.obladex.Activity.AppPardakhtOnlineActivity;
import com.obladex.Activity.ListChatActivity;
import com.obladex.Activity.ListPaymentsActivity;
import com.obladex.App.CalendarTool;
import com.obladex.App.G;
import com.obladex.App.StepsView;
import com.obladex.App.Webservice;
import com.obladex.Model.Emp;
import com.obladex.Model.ListModel;
import com.obladex.R;
import com.goodiebag.horizontalpicker.HorizontalPicker;
import com.ontbee.legacyforks.cn.pedant.SweetAlert.SweetAlertDialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdapterList extends RecyclerView.Adapter<AdapterList.MyViewHolder> {
    /**
     * Backing list, kept by reference; adapter positions index straight into it, and DialogEnseraf
     * reads from it again when its send buttons are pressed.
     */
    List<ListModel> items;
    /**
     * Holds the dialog most recently built by DialogEnseraf; that dialog's buttons dismiss through
     * this field, so building another dialog replaces what they close.
     */
    AlertDialog alertDialogs_enseraf_type;
    /**
     * Used for toasts, resources, dialogs and starting activities; DialogEnseraf casts the context
     * it receives to Activity, so the adapter's context must be an Activity there.
     */
    Context context;
    /**
     * Used for the connectivity service, for finishing and restarting the host screen after a
     * cancel request, and as the owner of some progress dialogs.
     */
    Activity activity;
    /**
     * Refilled by DialogShowDescriptions on every response: cleared first, then one entry is added
     * per description, and the list is handed to AdapterEstelamSales.
     */
    private ArrayList<Emp> emps = new ArrayList<Emp>();
    /**
     * Overwritten with "customers" or "vehicles" on every bind and by edit clicks; the confirm and
     * enseraf listeners read it when clicked, so they get the value of the latest bind or edit,
     * not necessarily their own row's.
     */
    private String table="";
    private int lastVisibleItem, totalItemCount;
    private boolean loading;
    private int visibleThreshold = 2;
    /**
     * Set through setOnLoadMoreListener; loading is reset through setLoaded.
     */
    private OnLoadMoreListener onLoadMoreListener;

    /**
     * Stores the caller's list itself, so any later change to it needs a notify call from its
     * owner before rows reflect it.
     */
    public AdapterList(Context context,Activity activity, List<ListModel> items) {
        this.items = items;
        this.context=context;
        this.activity = activity;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; passing the parent
        // still lets the row's layout params be resolved.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_model_item, parent, false);
        return new MyViewHolder(v);
    }

    /**
     * Holders are reused, so every visibility, style and listener that some branch changes must be
     * set again on each bind, or the previous row's state would remain.
     */
    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        final ListModel item = items.get(position);

        holder.txt_name.setText(item.getuName()+" "+item.getUfamily());
        holder.txt_sh.setText(item.getUcodemelli());
        holder.txt_pedar.setText(item.getUpedar());
        holder.txttype.setText(item.getType());
        // Appending "" passes a String to setText, so the value is shown as text.
        holder.sepordeavalie.setText(item.getSepordeavalie()+"");
        holder.haghebime.setText(item.getHaghebime()+"");
        holder.txt_id.setText(item.getCreated_at()+" - "+item.getId());
        holder.namayandegi.setText(item.getInsurance_code() + "");
        // Registrant values shorter than three characters clear the transfer line, e.g. "" or "ab"
        // give an empty text and "abc" is shown after the prefix.
        if (item.getRegistrant().length()<3)
            holder.montaghel.setText("");
        else
        holder.montaghel.setText("منتقل شده از : "+item.getRegistrant());

        // Resets the step view and the confirm button's default style, because the level branches
        // below turn them red, white or hidden for some rows.
        holder.stepView.setVisibility(View.VISIBLE);

        holder.confirm.setBackgroundResource(R.drawable.backconfirm);
        holder.confirm.setTextColor(context.getResources().getColor(R.color.black));


        Log.e("gfgffhffff",item.getLvl_id());


        // Only the exact string "1" shows the error icon; any other value clears the drawables so
        // a recycled holder does not keep the icon.
        if (item.payment_deny.equals("1"))
            holder.ghest.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_error_payment, 0, 0, 0);
        else
            holder.ghest.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);


        // Sets the type flags through check_type, stores this row's id and clears three flags that
        // ListPaymentsActivity reads. In the vehicles branch this listener can be replaced further
        // down.
        holder.ghest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                check_type(""+item.getType());
                G.preferences.edit().putString("insurance_id_payment_add", item.getId()+"").apply();
                G.preferences.edit().putBoolean("azghabli",false).apply();
                G.preferences.edit().putBoolean("azmehregan", false).apply();

                G.preferences.edit().putBoolean("payment_extra", false).apply();


                context.startActivity(new Intent(context, ListPaymentsActivity.class));
            }
        });

        // The stored id is prefixed by the azzendegi preference, e.g. row 57 becomes "Z_57" when
        // it is set and "S_57" otherwise.
        holder.message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                check_type(""+item.getType());
                if (G.preferences.getBoolean("azzendegi",false))
                {
                    G.preferences.edit().putString("insurance_id_message", "Z_"+item.getId()).apply();
                }
                else
                {
                    G.preferences.edit().putString("insurance_id_message", "S_"+item.getId()).apply();
                }
                context.startActivity(new Intent(context, ListChatActivity.class));
            }
        });


        // The reason button appears only when the row has descriptions; the unconfirmed branch
        // below sets the same listener again.
        if (item.getShowdescriptions()>0)
        {
            holder.elatrad.setVisibility(View.VISIBLE);

            holder.elatrad.setOnClickListener(v -> {
                DialogShowDescriptions(item.getId()+"");

            });
        }
        else {
            holder.elatrad.setVisibility(View.GONE);
        }


        // Decides the confirm listener: true runs the payment check with status 0, false only
        // shows a toast with lvl_state.
        boolean check;


        // Confirmed rows turn confirm into a label showing lvl_title; edit and madarek are hidden
        // and the id is marked as finalized.
        if (item.getConfirmed()>0)
        {
            check =false;
            holder.edit.setVisibility(View.GONE);
            holder.confirm.setVisibility(View.GONE);

            holder.madarek.setVisibility(View.GONE);

            holder.confirm.setText(item.getLvl_title());
            holder.txt_id.setText(item.getId()+" (نهایی شده)");
            holder.confirm.setVisibility(View.VISIBLE);

        }
        else {

            // A row with descriptions takes this branch before any lvl_id test, so a rejected row
            // with lvl_id "200" still gets the confirm action.
            if (item.getShowdescriptions()>0) {
                holder.txt_id.setText(item.getId() + " !رد شده!");
                holder.elatrad.setVisibility(View.VISIBLE);
                holder.madarek.setVisibility(View.VISIBLE);
                holder.edit.setVisibility(View.VISIBLE);
                holder.confirm.setText("تأیید");
                holder.elatrad.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                         DialogShowDescriptions(item.getId()+"");
                    }
                });
                check =true;
            }
            else if (item.getLvl_id().equals("200")||item.getLvl_id().equals("300")){
                holder.confirm.setVisibility(View.VISIBLE);
                holder.stepView.setVisibility(View.GONE);
                holder.confirm.setBackgroundResource(R.drawable.backconfirm_red);
                holder.confirm.setTextColor(context.getResources().getColor(R.color.white));
                holder.confirm.setText("انصراف خورده");
                check =false;
            }
            else if (item.getLvl_id().equals("301")){
                holder.confirm.setVisibility(View.VISIBLE);
                holder.stepView.setVisibility(View.GONE);
                holder.confirm.setBackgroundResource(R.drawable.backbtnlogin);
                holder.confirm.setTextColor(context.getResources().getColor(R.color.white));
                holder.confirm.setText("خواهان انصراف");
                check =false;
            }

            else if (item.getLvl_id().equals("99")){
                holder.confirm.setVisibility(View.VISIBLE);
                holder.stepView.setVisibility(View.GONE);
                holder.confirm.setBackgroundResource(R.drawable.backconfirm_red);
                holder.confirm.setTextColor(context.getResources().getColor(R.color.white));
                holder.confirm.setText("بایگانی شده");
                check =false;
            }
            else {
                holder.edit.setVisibility(View.VISIBLE);
                holder.confirm.setVisibility(View.VISIBLE);
                holder.madarek.setVisibility(View.VISIBLE);
                holder.confirm.setVisibility(View.VISIBLE);
                holder.confirm.setText("تأیید");

                check =true;
            }

        }

        // When check is true, edit and confirm are forced visible here, even if an earlier branch
        // hid them.
        if (check)
        {
            holder.edit.setVisibility(View.VISIBLE);
            holder.confirm.setVisibility(View.VISIBLE);
            holder.confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Status 0 means the final confirm; the row position is passed along for the
                    // enseraf path that shares this method.
                    getPaymentComplate(0, "" + table, holder.confirm, holder.edit, item, holder.elatrad,position);

                }
            });
        }
        else {
            holder.confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(context," در کارتابل "+item.getLvl_state()+" قرار دارد",Toast.LENGTH_SHORT).show();

                }
            });
        }

        Log.e("lstateee",item.getLvl_id()+"   "+item.getLvl_title());
        int stepIndex=0;
        // The azzendegi branch hides the insurance-info fields and uses the step view; the other
        // branch does the reverse.
        if (G.preferences.getBoolean("azzendegi",false)) {

            table = "customers";
            holder.etelatbime.setVisibility(View.GONE);
            holder.etelatbime2.setVisibility(View.GONE);
            holder.pricebime.setVisibility(View.GONE);
            holder.companybime.setVisibility(View.GONE);
            holder.stepView.setVisibility(View.VISIBLE);

            // lvl_id must be a decimal integer here; a non-numeric value makes parseInt throw
            // before the row finishes binding.
            int level = Integer.parseInt(item.getLvl_id());
            Log.e("lstateee", "" + level);

            // map the level id to a step index
            if (level <=1)
            {
                stepIndex=0;
            } else if (level <=4)
            {
                // Each bound is inclusive: level 3 or 4 gives 1, 5 gives 2, 6 or 7 gives 3, 9
                // gives 5, and 11 or 200 gives 6; zero and negatives give 0.
                stepIndex=1;
            } else if (level <=5)
            {
                stepIndex=2;
            }else if (level <=7)
            {
                stepIndex=3;
            } else if (level <=8)
            {
                stepIndex=4;
            } else if (level <=10)
            {
                stepIndex=5;
            }
            else if (level >10)
            {
                stepIndex=6;
            }


            // Labels come from G.steps, and stepIndex is passed as the completed position before
            // drawView renders the bar.
            holder.stepView.setLabels(G.steps)
                    .setBarColorIndicator( context.getResources().getColor(R.color.tosi_state))
                    .setProgressColorIndicator( context.getResources().getColor(R.color.abi_state))
                    .setLabelColorIndicator( context.getResources().getColor(R.color.tire_state))
                    .setCompletedPosition(context.getResources().getColor(R.color.green_state)).setCompletedPosition(stepIndex)
                    .drawView();


            // The enseraf button is offered only for levels up to 3 and for level 15, e.g. 2 shows
            // it and 4 hides it; it is set only in this branch.
            if(level<=3 || level==15) {
              holder.enseraf.setVisibility(View.VISIBLE);
            }
            else {
              holder.enseraf.setVisibility(View.GONE);
            }



            // Levels 200, 300 and 301 hide the step bar, even for rejected rows that reached here
            // with it visible.
            if(level==200 || level==300 || level==301){
                holder.stepView.setVisibility(View.GONE);
            }


            // Above 10, edit, madarek, message and receipt are all hidden; at exactly 10 the
            // receipt button opens the poll dialog with a "Z_" code, and below 10 only message is
            // shown.
            if (level > 10)
            {
                holder.edit.setVisibility(View.GONE);
                holder.madarek.setVisibility(View.GONE);
                holder.message.setVisibility(View.GONE);
                holder.sabtresid.setVisibility(View.GONE);
            }
            else if (level ==10)
            {

                holder.edit.setVisibility(View.GONE);
                holder.confirm.setVisibility(View.GONE);
                holder.madarek.setVisibility(View.GONE);

                holder.confirm.setText(item.getLvl_title());
                holder.txt_id.setText(item.getId()+"(منتظر رسید)");
                holder.confirm.setVisibility(View.VISIBLE);

                holder.message.setVisibility(View.GONE);
                holder.sabtresid.setVisibility(View.VISIBLE);
                holder.sabtresid.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                         dialogPoll("Z_" + item.getId());

                    }
                });

            }
            else {
                holder.message.setVisibility(View.VISIBLE);
                holder.sabtresid.setVisibility(View.GONE);
            }
        }
        else { // bime sales
            // In this branch the step bar is hidden and the insurance-info fields are shown.
            table="vehicles";
            holder.etelatbime.setVisibility(View.VISIBLE);
            holder.etelatbime2.setVisibility(View.VISIBLE);
            holder.pricebime.setVisibility(View.VISIBLE);
            holder.companybime.setVisibility(View.VISIBLE);
            holder.stepView.setVisibility(View.GONE);


        }


        // Rows in this branch always show lvl_title on confirm, overriding any label chosen above.
        if (table.equals("vehicles"))
        {
            holder.pricebime.setText(G.getDecimalFormattedString(item.getPricebime())+" تومان ");
            holder.companybime.setText(item.getCompanybime());

            holder.confirm.setText(item.getLvl_title());
            holder.confirm.setVisibility(View.VISIBLE);

            // The payment button appears only when the title contains the given word, and its
            // listener replaces the one set earlier in this bind.
            if (item.getLvl_title().contains("پرداخت"))
            {
                holder.ghest.setVisibility(View.VISIBLE);
                holder.ghest.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The price is parsed as an int for the amount extra, so a value such as
                        // "1,000" or "12.5" throws when clicked.
                        context.startActivity(new Intent(context, AppPardakhtOnlineActivity.class)
                                .putExtra("id",""+item.getId())
                                .putExtra("amount",Integer.parseInt(item.getPricebime()))

                        );

                    }
                });
            }
            else
            {
                holder.ghest.setVisibility(View.GONE);
            }
        }

        // Writes the edit flag and id under the keys that match the azzendegi preference, then
        // opens the matching editor; it also resets the shared table field.
        holder.edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                check_type(""+item.getType());
                if (G.preferences.getBoolean("azzendegi",false))
                {

                    Toast.makeText(context, "ویراش بیمه زندگی شماره " +item.getId(), Toast.LENGTH_SHORT).show();

                    G.preferences.edit().putBoolean("zendegiedit",true).apply();
                    G.preferences.edit().putString("zendegieditid",""+item.getId()).apply();

                    context.startActivity(new Intent(context, AppOpenHomeActivity.class));
                   table="customers";
                }
                else  {

                    Toast.makeText(context, "ویراش بیمه ثالث شماره " +item.getId(), Toast.LENGTH_SHORT).show();
                    G.preferences.edit().putBoolean("salesedit",true).apply();
                    G.preferences.edit().putString("saleseditid",""+item.getId()).apply();
                    context.startActivity(new Intent(context, AddSalesActivity.class));
                    table="vehicles";
                }

            }
        });


        // When azzendegi is unset, madarek triggers the edit button's listener instead of opening
        // the picture screen.
        holder.madarek.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (G.preferences.getBoolean("azzendegi",false)) {
                    check_type("" + item.getType());
                    context.startActivity(new Intent(context, AddPictureActivity.class).putExtra("bime_id",item.getId()+""));
                }
                else {
                    holder.edit.performClick();
                }
            }
        });



        // Short attachment values are skipped. Only a JSON array string whose first element has
        // download_link is parsed. The file button follows the row on every bind, since holders
        // are reused.
        holder.file.setVisibility(View.GONE);
        // Values of ten characters or fewer never show the file button, e.g. an empty string or
        // "[]".
        if (item.getFile_attach().length()>10)
        {
            String file=item.getFile_attach();
            // Text with neither bracket nor brace is treated as a ready link.
            if (!file.contains("[") && !file.contains("{"))
            {
                // the link an earlier bind of this item kept
                holder.file.setVisibility(View.VISIBLE);
            }
            else if (file.contains("[") && file.contains("{"))
            {
                // An empty array makes getJSONObject(0) throw; the catch leaves the button hidden.
                try {
                    JSONArray jsonArray = new JSONArray(file);
                    JSONObject json = jsonArray.getJSONObject(0);
                    if (json.has("download_link")) {
                        // Writing the link back into the model sends later binds of this row
                        // through the plain-link branch above instead of parsing again.
                        item.setFile_attach(""+json.getString("download_link"));
                        holder.file.setVisibility(View.VISIBLE);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // The click joins G.preserver and the stored value, so it relies on the link having been
        // written back on an earlier bind.
        holder.file.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OpenBrowser(G.preserver+item.getFile_attach());

            }
        });



        // Status 1 sends the payment check to the withdrawal dialog instead of the confirm dialog.
        holder.enseraf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getPaymentComplate(1, "" + table, holder.confirm, holder.edit, item, holder.elatrad,position);



            }
        });


    }

    /**
     * Clears the three type flags first, so the flags from a previous row never remain set.
     */
    public void check_type(String type)
    {
        G.preferences.edit().putBoolean("typebimema", false).apply();
        G.preferences.edit().putBoolean("typebime_mehrmah", false).apply();
        G.preferences.edit().putBoolean("typebimezendegi", false).apply();

        // The tests run in order and stop at the first match, so at most one flag is set; the
        // first two texts both set typebimezendegi.
        if (type.contains("بیمه زندگی"))
        {
            G.preferences.edit().putBoolean("typebimezendegi", true).apply();
        }
        else if (type.contains("بیمه سپرده"))
        {
            G.preferences.edit().putBoolean("typebimezendegi", true).apply();
        }
        else if (type.contains("وام بیمه"))
        {
            G.preferences.edit().putBoolean("typebimema", true).apply();
        }
        else if (type.contains("مهر"))
        {
            G.preferences.edit().putBoolean("typebime_mehrmah", true).apply();
        }

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Lets the owner mark a page load as finished.
     */
    public void setLoaded() {
        loading = false;
    }
    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    /**
     * Looks up every row view once, when the holder is created, so binds can reuse the references.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public ViewGroup root;
        public TextView txt_id, txt_name, txt_sh,txt_pedar;
        public TextView montaghel,namayandegi,txttype,sepordeavalie,haghebime,etelatbime,etelatbime2,pricebime,companybime;
        public Button edit;
        public Button ghest;
        public Button sabtresid;
        public Button madarek;
        public Button file;
        public Button confirm;
        public Button elatrad;
        public Button message;
        public Button enseraf;
        public StepsView stepView;

        public MyViewHolder(final View v) {
            super(v);
            root = (ViewGroup) v.findViewById(R.id.root);
            txt_id = (TextView) v.findViewById(R.id.txt_id);
            txt_name = (TextView) v.findViewById(R.id.txt_name);
            txt_sh = (TextView) v.findViewById(R.id.txt_sh);
            namayandegi = (TextView) v.findViewById(R.id.namayandegi);
            montaghel = (TextView) v.findViewById(R.id.montaghel);
            txt_pedar = (TextView) v.findViewById(R.id.txt_pedar);
            txttype = (TextView) v.findViewById(R.id.txttype);
            sepordeavalie = (TextView) v.findViewById(R.id.sepordeavalie);
            haghebime = (TextView) v.findViewById(R.id.haghebime);
            edit = (Button) v.findViewById(R.id.edit);
            ghest = (Button) v.findViewById(R.id.ghest);
            sabtresid = (Button) v.findViewById(R.id.sabtresid);
            madarek = (Button) v.findViewById(R.id.madarek);
            file = (Button) v.findViewById(R.id.file);
            confirm = (Button) v.findViewById(R.id.confirm);
            elatrad = (Button) v.findViewById(R.id.elatrad);
            etelatbime = (TextView) v.findViewById(R.id.etelatbime);
            etelatbime2 = (TextView) v.findViewById(R.id.etelatbime2);
            pricebime = (TextView) v.findViewById(R.id.pricebime);
            companybime = (TextView) v.findViewById(R.id.companybime);
            message = (Button) v.findViewById(R.id.message);
            stepView = (StepsView) v.findViewById(R.id.stepsView);
            enseraf = (Button) v.findViewById(R.id.enseraf);

        }


    }


    /**
     * Opens the link with ACTION_VIEW; when no installed app handles it, the exception becomes a
     * toast and nothing else happens.
     */
    public void OpenBrowser(String link) {

        try {

            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "مرورگری یافت نشد", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }


    /**
     * Sends id and table to the setConfirm endpoint; only the exact response "confirmed" counts as
     * success.
     */
    public void setConfirm(final String id, final String table, final Button confirm, final Button edit, ListModel item, final Button elatrad) {

        // The progress dialog cannot be cancelled, which blocks the screen until onPostExecute
        // dismisses it.
        SweetAlertDialog pDialog = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#e0cb07"));
        pDialog.setTitleText("لطفا صبر کنید ... ");
        pDialog.setCancelable(false);
        pDialog.show();
        new AsyncTask<Object, Object, String>() {
            @Override
            protected String doInBackground(Object... objects) {
                ArrayList<NameValuePair> urlParameters = new ArrayList<>();
                urlParameters.add(new BasicNameValuePair("id", "" + id));
                urlParameters.add(new BasicNameValuePair("table", "" + table));
                return Webservice.readUrl(G.server + "setConfirm", urlParameters);
            }

            @Override
            protected void onPostExecute(String result) {
                pDialog.dismiss();

                // On success the buttons are hidden directly and the model is marked confirmed, so
                // the next bind takes the confirmed branch.
                if (result.equals("confirmed")) {

                    Toast.makeText(context, "انجام شد", Toast.LENGTH_SHORT).show();
                    confirm.setVisibility(View.GONE);

                    edit.setVisibility(View.GONE);
                    elatrad.setVisibility(View.GONE);

                    item.setConfirmed(1);

                } else {
                    Toast.makeText(context, "مشکل در ثبت اطلاعات", Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();

    }

    /**
     * Only the yes button does anything here; it dismisses the dialog and then runs setConfirm
     * with the row's id.
     */
    public void showConfirmDialog(final String table, final Button confirm, final Button edit, final ListModel item, final Button elatrad) {
        new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                .setTitleText("تأیید نهایی")
                .setContentText(
                        "آیا میخواهید بیمه ارسالی تأیید نهایی شود؟")
                .setCancelText("خیر").setConfirmText("بله")
                .showCancelButton(true)
                .setConfirmClickListener(sDialog -> {
                    sDialog.dismiss();
                    setConfirm("" + item.getId(), "" + table, confirm, edit, item, elatrad);
                })
                .show();
    }


    /**
     * Does nothing when azzendegi is unset. Otherwise it fetches seporde, haghBime and sumPayment
     * for the row, and status selects what follows.
     */
    public void getPaymentComplate(final int status,final String table, final Button confirm, final Button edit, final ListModel item, final Button elatrad,final int posetion) {
        if (G.preferences.getBoolean("azzendegi",false)) {


        SweetAlertDialog pDialog = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#ED1651"));
        pDialog.setTitleText("در حال دریافت اطلاعات پرداخت... ");
        pDialog.setCancelable(false);
        pDialog.show();
        new AsyncTask<Object, Object, String>() {
            @Override
            protected String doInBackground(Object... objects) {
                ArrayList<NameValuePair> urlParameters = new ArrayList<>();
                urlParameters.add(new BasicNameValuePair("id", item.getId()));
                return Webservice.readUrl(G.server + "checkPaymentComplete", urlParameters);
            }

            @Override
            protected void onPostExecute(String result) {
                pDialog.dismiss();

                Log.e("response",result);
                // Responses that do not start with "{" are dropped silently, and a missing or
                // non-integer key ends in the catch with no message.
                if (result.startsWith("{")) {
                    try {
                        JSONObject jo = new JSONObject(result);
                        int seporde = jo.getInt("seporde");
                        int  haghBime = jo.getInt("haghBime");
                        int  sumPayment = jo.getInt("sumPayment");

                        // Saved so DialogEnseraf can show the paid total.
                        G.preferences.edit().putInt("sumPayment_odat", sumPayment).apply();
                        if(status == 0) {
                            // Example: seporde 500 and haghBime 300 need sumPayment of at least
                            // 800; 800 opens the confirm dialog and 799 shows the shortfall toast.
                            if (seporde + haghBime <= sumPayment) {
                                showConfirmDialog(table, confirm, edit, item, elatrad);
                            } else
                                Toast.makeText(context, "جمع مبالغ پرداختی کمتر از حق بیمه در شروع و سپرده اولیه است", Toast.LENGTH_SHORT).show();

                        }
                        else if(status == 1) {
                            DialogEnseraf(context,sumPayment,posetion);
                        }
                    }catch (JSONException e) {
                        e.printStackTrace();
                    }
                }


            }
        }.execute();

    }
  }


    /**
     * Posts the prepared withdrawal parameters to the cancel endpoint; responses of two characters
     * or fewer show no message at all.
     */
    void cancel(final ArrayList<NameValuePair> urlParameters) {
        SweetAlertDialog pDialog = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#ED1651"));
        pDialog.setTitleText("در حال ارسال اطلاعات... ");
        pDialog.setCancelable(false);
        pDialog.show();
        new AsyncTask<Object, Object, String>() {
            @Override
            protected String doInBackground(Object... objects) {
                return Webservice.readUrl(G.server + "cancel", urlParameters);
            }

            @Override
            protected void onPostExecute(String result) {
                pDialog.dismiss();
                Log.e("response", result);
                if (result.length() > 2) {
                    if (result.contains("canceling added")) {
                        Toast.makeText(context, "درخواست انصراف شما ثبت شد پس از بررسی انجام خواهد شد", Toast.LENGTH_SHORT).show();
                        // After one second the host activity is finished and restarted with its
                        // own intent, which rebuilds the list with the new state.
                        new Handler().postDelayed(() -> {

                            activity.finish();
                            activity.startActivity(activity.getIntent());

                        }, 1000);

                    } else
                        Toast.makeText(context, "مشکل در ارسال اطلاعات", Toast.LENGTH_SHORT).show();


                }
            }
        }.execute();

    }

    /**
     * No active network gives null; a network that is still connecting already counts as online.
     */
    protected boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }


    /**
     * Fetches a row's descriptions and shows them in a dialog list; nothing is shown when the
     * response is not a non-empty JSON array.
     */
    public void DialogShowDescriptions(final String insurance_id) {
        SweetAlertDialog pDialog = new SweetAlertDialog(activity, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#ED1651"));
        pDialog.setTitleText("در حال دریافت اطلاعات ... ");
        pDialog.setCancelable(false);
        pDialog.show();
        new AsyncTask<Object, Object, String>() {
            @Override
            protected String doInBackground(Object... objects) {
                ArrayList<NameValuePair> urlParameters = new ArrayList<>();
                urlParameters.add(new BasicNameValuePair("insurance_id", insurance_id));
                return Webservice.readUrl(G.server + "getDescriptions", urlParameters);
            }

            @Override
            protected void onPostExecute(String result) {
                pDialog.dismiss();
                // Cleared before parsing, so a failed or empty response leaves the list empty.
                emps.clear();
                if (result.startsWith("[")) {
                    try {
                        JSONArray jArray = new JSONArray(result);
                        if (jArray.length() > 0) {
                            for (int i = 0; i < jArray.length(); i++) {
                                JSONObject jObject = jArray.getJSONObject(i);
                                // The values of id and user_id are discarded, but getString still
                                // throws if either key is missing, which aborts the whole dialog.
                                jObject.getString("id");
                                String text = jObject.getString("text");
                                String lvl_state = jObject.getString("lvl_state");
                                String lvl_title = jObject.getString("lvl_title");
                                jObject.getString("user_id");
                                String date1 = jObject.getString("created_at");
                                // A created_at value with a space and dashes is split into date
                                // and time; the three date parts go to CalendarTool, and
                                // getIranianDate's text replaces them while the time part is kept.
                                if (date1.contains(" ") && date1.contains("-"))
                                {
                                    String date1_ary[]=date1.split(" ");
                                    String date[]=date1_ary[0].split("-");
                                    CalendarTool cal=new CalendarTool();
                                    cal.setGregorianDate(Integer.parseInt(date[0]),Integer.parseInt(date[1]),Integer.parseInt(date[2]));
                                    date1=cal.getIranianDate()+" "+date1_ary[1];
                                }
                                // The Emp fields carry display text: companyName holds the step,
                                // the state and the date on two lines, and price holds the
                                // description text.
                                String title = "در مرحله " + lvl_title + " ";
                                String state = "در کارتابل " + lvl_state + " ";

                                Emp item = new Emp();
                                item.setCompanyName(title + state+"\n"+date1);
                                item.setPrice("" + text);
                                item.setImage("");
                                emps.add(item);

                            }

                            // The flag is cleared before the dialog is built.
                            G.preferences.edit().putBoolean("estelamsales", false).apply();
                            Dialog dialog = new Dialog(context);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.setContentView(R.layout.dialog_showestelam);

                            RecyclerView recycle = (RecyclerView) dialog.findViewById(R.id.recycle);
                            recycle.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
                            AdapterEstelamSales adapter = new AdapterEstelamSales(activity, emps);
                            recycle.setAdapter(adapter);
                            adapter.notifyDataSetChanged();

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
     * Shows a three-score poll; the dialog is built on G.context instead of the adapter's context.
     */
    private void dialogPoll(final String insurance_code) {

        Dialog dialog = new Dialog(G.context);

        // requestFeature must run before setContentView, since Android rejects window features
        // requested after content is added.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_poll);
        HorizontalPicker hPikker0 = (HorizontalPicker) dialog.findViewById(R.id.hPikker0);
        HorizontalPicker hPikker1 = (HorizontalPicker) dialog.findViewById(R.id.hPikker1);
        HorizontalPicker hPikker2 = (HorizontalPicker) dialog.findViewById(R.id.hPikker2);


        // One list of the items "1" to "5" is shared by all three pickers.
        List<HorizontalPicker.PickerItem> hPickers = new ArrayList<>();
        for (int i = 1; i <= 5; i++) {
            hPickers.add(new HorizontalPicker.TextItem(i + ""));
        }

        // Index 2 preselects the middle value, 3.
        hPikker0.setItems(hPickers, 2);
        hPikker1.setItems(hPickers, 2);
        hPikker2.setItems(hPickers, 2);


        EditText text = (EditText) dialog.findViewById(R.id.text);

        Button send = (Button) dialog.findViewById(R.id.send);
        send.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {

                // Indexes start at zero, so adding one gives scores from 1 to 5, e.g. index 4
                // sends 5.
                int s0 = hPikker0.getSelectedIndex() + 1;
                int s1 = hPikker1.getSelectedIndex() + 1;
                int s2 = hPikker2.getSelectedIndex() + 1;


                ArrayList<NameValuePair> urlParameters = new ArrayList<>();
                urlParameters.add(new BasicNameValuePair("score1", "" + s0));
                urlParameters.add(new BasicNameValuePair("score2", "" + s1));
                urlParameters.add(new BasicNameValuePair("score3", "" + s2));
                urlParameters.add(new BasicNameValuePair("insurance_code", "" + insurance_code));
                urlParameters.add(new BasicNameValuePair("description", "" + text.getText().toString()));
                urlParameters.add(new BasicNameValuePair("usernamekey", G.preferences.getString("username", "")));


                // When offline, the dialog stays open with the entered data and only a toast is
                // shown.
                if (isOnline()) {
                    dialog.dismiss();
                    addPoll(urlParameters, insurance_code);
                } else
                    Toast.makeText(context, "اینترنت متصل نیست", Toast.LENGTH_SHORT).show();


            }
        });

        dialog.show();
    }

    /**
     * Checks connectivity again, then posts the poll. onPostExecute shows the success toast, opens
     * AddReceiptActivity with the same insurance_code and dismisses the progress dialog.
     */
    public void addPoll(final ArrayList<NameValuePair> urlParameters, final String insurance_code) {
        if (isOnline()) {
            SweetAlertDialog pDialog = new SweetAlertDialog(activity, SweetAlertDialog.PROGRESS_TYPE);
            pDialog.getProgressHelper().setBarColor(Color.parseColor("#ED1651"));
            pDialog.setTitleText("در حال ارسال اطلاعات ... ");
            pDialog.setCancelable(false);
            pDialog.show();
            new AsyncTask<Object, Object, String>() {
                @Override
                protected String doInBackground(Object... objects) {

                    return Webservice.readUrl(G.server + "addPoll", urlParameters);
                }

                @Override
                protected void onPostExecute(String result) {
                    Toast.makeText(context, "با موفقیت ثبت شد", Toast.LENGTH_SHORT).show();
                    activity.startActivity(new Intent(activity, AddReceiptActivity.class).putExtra("insurance_code", "" + insurance_code));
                    pDialog.dismiss();
                }
            }.execute();
        } else
            Toast.makeText(context, "اینترنت متصل نیست", Toast.LENGTH_SHORT).show();
    }



    /**
     * Offers two withdrawal forms for the row at positon, where sum is the paid total fetched by
     * getPaymentComplate. The two choice buttons swap which input section and send button are
     * visible.
     */
    void DialogEnseraf(final Context context, final int sum , final int positon ) {
        View mainView = LayoutInflater.from(context).inflate(R.layout.layout_item_dialog_enseraf_type, null, false);


        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(mainView);
        builder.setCancelable(true);


        // The dialog is kept in the field so every button below can dismiss it.
        alertDialogs_enseraf_type = builder.create();
        alertDialogs_enseraf_type.getWindow().setGravity(Gravity.CENTER_VERTICAL);
        alertDialogs_enseraf_type.setCancelable(false);

        WindowManager.LayoutParams lp = alertDialogs_enseraf_type.getWindow().getAttributes();

        alertDialogs_enseraf_type.getWindow().setAttributes(lp);

        alertDialogs_enseraf_type.getWindow().setBackgroundDrawable(context.getResources().getDrawable(R.drawable.rounded_linear));

        alertDialogs_enseraf_type.show();


        final ImageView cancelImage = mainView.findViewById(R.id.img_cancle);
        final Button btnKasr = mainView.findViewById(R.id.btn_kasr);
        final EditText edt_hesab = mainView.findViewById(R.id.edt_hesab);
        final Button btnOdat = mainView.findViewById(R.id.btn_odat);
        final LinearLayout ly_show_kasri = mainView.findViewById(R.id.ly_show_kasri);
        final LinearLayout ly_button = mainView.findViewById(R.id.ly_button);
        final TextView txt_kasr = mainView.findViewById(R.id.txt_kasr);
        final EditText edt_kasr= mainView.findViewById(R.id.edt_kasr);
        final TextView txt_pol_sabti= mainView.findViewById(R.id.txt_pol_sabti);
        final Button btn_send_kasr= mainView.findViewById(R.id.btn_send_kasr);
        final Button btn_send_odat= mainView.findViewById(R.id.btn_send_odat);
        final LinearLayout ly_show_odat = mainView.findViewById(R.id.ly_show_odat);
        final EditText edt_hesab_odat = mainView.findViewById(R.id.edt_hesab_odat);

        // Shows the total saved just before this dialog opened, which equals sum.
        txt_pol_sabti.setText(""+G.preferences.getInt("sumPayment_odat",0));

        cancelImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialogs_enseraf_type.dismiss();
            }
        });

        // Shows the deduction inputs and hides the choice buttons and the other form.
        btnKasr.setOnClickListener(new View.OnClickListener() {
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


                    try {

                        String hesab = edt_hesab.getText().toString();
                        // The deduction is parsed before the emptiness check. Empty or
                        // non-numeric input throws here, and the catch below marks the field, so
                        // nothing is sent.
                        int expense = Integer.parseInt(edt_kasr.getText().toString());
                        String kasr = edt_kasr.getText().toString();
                        // Example: sum 1000 and a deduction of 200 give 800, which is sent as
                        // Remaining_amount.
                        int bakimandeh = sum - expense;
                        if (!TextUtils.isEmpty(kasr) && !TextUtils.isEmpty(hesab)) {
                            // The deduction must be strictly below the total: 1000 against 1000
                            // shows the toast, clears the field and closes the dialog.
                            if (expense < sum) {
                                ArrayList<NameValuePair> urlParameters = new ArrayList<>();
                                // The row is looked up by its bind-time position when send is
                                // pressed, so it reads whatever is at that index in the list then.
                                urlParameters.add(new BasicNameValuePair("bime_id", items.get(positon).getId()));
                                urlParameters.add(new BasicNameValuePair("usernamekey", G.preferences.getString("username", "")));
                                urlParameters.add(new BasicNameValuePair("amount", "" + sum));
                                urlParameters.add(new BasicNameValuePair("Refunded_amount", "" + kasr));
                                urlParameters.add(new BasicNameValuePair("Remaining_amount", "" + bakimandeh));
                                urlParameters.add(new BasicNameValuePair("account_number", hesab));
                                cancel(urlParameters);
                                alertDialogs_enseraf_type.dismiss();
                            } else {
                                Toast.makeText(context, "مبلغ کسری بیش از کل مبلغ است", Toast.LENGTH_SHORT).show();
                                edt_kasr.setText("");
                                alertDialogs_enseraf_type.dismiss();
                            }

                        } else {
                            if (kasr.isEmpty())
                                edt_kasr.setError("مبلغ را ورارد کند");

                            if (hesab.equals(""))
                                edt_hesab.setError("شماره کارت یا شماره شبا را ورارد کند");
                        }
                    } catch (Exception e) {
                        edt_kasr.setError("مبلغ را ورارد کند");
                    }
                }
            }

        );



        // Shows the account input for the full-amount form and hides the deduction section.
        btnOdat.setOnClickListener(new View.OnClickListener() {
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

        // Requires only an account number; the whole sum is sent as refunded and "0" as remaining.
        btn_send_odat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String hesab = edt_hesab_odat.getText().toString();
                if (!TextUtils.isEmpty(hesab)) {
                    ArrayList<NameValuePair> urlParameters = new ArrayList<>();
                    urlParameters.add(new BasicNameValuePair("bime_id", items.get(positon).getId()));
                    urlParameters.add(new BasicNameValuePair("usernamekey", G.preferences.getString("username", "")));
                    urlParameters.add(new BasicNameValuePair("amount", "" + sum));
                    urlParameters.add(new BasicNameValuePair("Refunded_amount", "" + sum));
                    urlParameters.add(new BasicNameValuePair("Remaining_amount", "0"));
                    urlParameters.add(new BasicNameValuePair("account_number", hesab));
                    cancel(urlParameters);
                    alertDialogs_enseraf_type.dismiss();

                    G.preferences.getInt("sumPayment_odat",0);

                }else if(hesab.isEmpty())
                {

                    edt_hesab_odat.setError("شماره کارت یا شماره شبا را ورارد کند");
                }

            }
        });

        // The cast requires the passed context to be an Activity, otherwise it throws
        // ClassCastException.
        Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        // Width is 90% of the display, e.g. 1080 pixels give 972, with height wrapping the
        // content.
        alertDialogs_enseraf_type.getWindow().setLayout((int) (width * 0.9), ViewGroup.LayoutParams.WRAP_CONTENT);

    }

}
