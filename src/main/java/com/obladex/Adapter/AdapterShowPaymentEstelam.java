/*
 * Lists ModelPaymentEstelam entries in a RecyclerView; each row shows amount, payment method,
 * creation date and tracking code in text views that are found once per holder. swapList lets
 * callers replace the whole data set.
 */
package com.obladex.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.obladex.Model.ModelPaymentEstelam;
import com.obladex.R;

import java.util.List;

public class AdapterShowPaymentEstelam extends RecyclerView.Adapter<AdapterShowPaymentEstelam.ViewHolder> {
    Context context;
    List<ModelPaymentEstelam> models;
    LayoutInflater layoutInflater;

    /**
     * The inflater is made once from the context and reused for every row.
     */
    public AdapterShowPaymentEstelam(Context context, List<ModelPaymentEstelam> models) {
        this.context = context;
        this.models = models;
        layoutInflater = LayoutInflater.from(context);
    }

    /**
     * Swaps in the new list by reference, without copying it; notifyDataSetChanged then rebinds
     * every visible row.
     */
    public void swapList(List<ModelPaymentEstelam> new_models){
        models = new_models;
        notifyDataSetChanged();

    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(layoutInflater.inflate(R.layout.item_layout_show_payment_estelam,parent,false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        // Each getter value goes straight to setText, with position used as the index into models.
        holder.amount.setText(models.get(position).getAmount());
        holder.payment_method.setText(models.get(position).getPayment_method());
        holder.date.setText(models.get(position).getPayment_created_at());
        holder.tracking_code.setText(models.get(position).getTracking_code());



    }

    @Override
    public int getItemCount() {
        return models.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView amount,payment_method,date,tracking_code;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            amount = itemView.findViewById(R.id.amount);
            payment_method = itemView.findViewById(R.id.payment_method);
            date= itemView.findViewById(R.id.date);
            tracking_code= itemView.findViewById(R.id.tracking_code);

        }


    }

    AlertDialog alertDialogs_checkZendegi;



}
