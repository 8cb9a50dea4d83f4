/*
 * Shows Item entries in list_item rows with three text fields and a delete icon. A tap on delete
 * removes that entry from the list passed to the constructor and tells the RecyclerView to animate
 * just that removal.
 */
package com.obladex.Adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obladex.Model.Item;
import com.obladex.R;

import java.util.List;

public class AdapterItem extends RecyclerView.Adapter<AdapterItem.MyViewHolder> {

 public class MyViewHolder extends RecyclerView.ViewHolder {
  public TextView txt_name;
  public TextView txt_sh;
  public TextView txt_pedar;
  public ImageView delete;

  public MyViewHolder(View view) {
   super(view);
   txt_name = (TextView) view.findViewById(R.id.txt_name);
   txt_sh = (TextView) view.findViewById(R.id.txt_sh);
   txt_pedar = (TextView) view.findViewById(R.id.txt_pedar);
   delete = (ImageView) view.findViewById(R.id.delete);

  }
 }
 /**
  * The constructor stores the caller's list by reference, so deletes change the caller's list too.
  * That list must support remove(int).
  */
 List<Item> items;

 public AdapterItem(List<Item> items) {
  this.items = items;
 }

 @Override
 public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
  View itemView = LayoutInflater.from(parent.getContext())
  .inflate(R.layout.list_item, parent, false);

  return new MyViewHolder(itemView);
 }

 @Override
 public void onBindViewHolder(MyViewHolder holder, final int position) {
  // The delete listener is replaced on every bind, so a recycled holder never keeps an earlier
  // row's handler.
  Item item = items.get(position);
  holder.txt_name.setText(item.getuName());
  holder.txt_sh.setText(item.getUshsh());
  holder.txt_pedar.setText(item.getUpedar());
  holder.delete.setOnClickListener(new View.OnClickListener() {
   @Override
   public void onClick(View v) {
    // Removes the item the row shows now; a second tap on a row already removed does nothing.
    // remove(int) shifts every later item down by one.
    int at = holder.getAdapterPosition();
    if (at == RecyclerView.NO_POSITION) return;
    // Removing from the list before notifyItemRemoved keeps getItemCount in step with the
    // animation.
    items.remove(at);
    notifyItemRemoved(at);
   }
  });
 }

 @Override
 public int getItemCount() {
  return items.size();
 }


}
