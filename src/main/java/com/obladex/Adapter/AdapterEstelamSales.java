/*
 * Lists Emp entries in item_sales_estelam rows, showing the company name and price. An image field
 * longer than ten characters is loaded with SvgLoader when it ends in ".svg" and with Picasso
 * otherwise, and only then does the row get a click listener. A click opens a Dialog built from
 * the same row layout and filled by setDataToView, which also stores the image in G.preferences. A
 * tap on the dialog's root stores the sales flags, price and company name, then opens
 * AddSalesActivity.
 */
package com.obladex.Adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ahmadrosid.svgloader.SvgLoader;
import com.obladex.Activity.AddSalesActivity;
import com.obladex.App.G;
import com.obladex.Model.Emp;
import com.obladex.R;
import com.squareup.picasso.Picasso;

import java.util.List;

public class AdapterEstelamSales extends RecyclerView.Adapter<AdapterEstelamSales.ViewHolder> {

    /**
     * Held by reference; a null list is treated as empty by getItemCount.
     */
    private List<Emp> emp;
    private Activity activity;


    public AdapterEstelamSales(Activity activity, List<Emp> emp) {
        this.emp = emp;
        this.activity = activity;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = activity.getLayoutInflater().inflate(R.layout.item_sales_estelam, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull AdapterEstelamSales.ViewHolder holder, final int position) {

        holder.name.setText(emp.get(position).getCompanyName());
        // The price is shown in the view whose id is R.id.address.
        holder.price.setText(emp.get(position).getPrice());

        // An image value of 10 characters or fewer counts as no image. The view is hidden and the
        // row gets no click listener; a recycled holder's earlier listener is removed.
        if (emp.get(position).getImage().length() > 10) {
            holder.imageView.setVisibility(View.VISIBLE);
            // endsWith is case-sensitive, so a name ending in ".SVG" goes to Picasso.
            if (emp.get(position).getImage().endsWith(".svg")) {
                SvgLoader.pluck()
                        .with(activity)
                        .setPlaceHolder(R.mipmap.ic_launcher, R.mipmap.ic_launcher)
                        .load(emp.get(position).getImage(), holder.imageView);
            } else {
                // The bitmap is scaled to 250×250 px, and the circle drawable is shown while
                // loading and on failure.
                Picasso.get().load(emp.get(position).getImage())
                        .resize(250, 250)
                        .placeholder(R.drawable.circle)
                        .error(R.drawable.circle)
                        .into(holder.imageView);
            }

            holder.container.setOnClickListener(onClickListener(position));
        } else {
            holder.imageView.setVisibility(View.GONE);
            holder.container.setOnClickListener(null);
        }


    }

    /**
     * Fills the dialog's views and writes the image URL under "WWimagebime" as soon as the dialog
     * opens, before any tap on its root. Short image values hide the view the same way
     * onBindViewHolder does.
     */
    private void setDataToView(TextView name, TextView price, ImageView imageView, int position) {
        name.setText(emp.get(position).getCompanyName());
        price.setText(emp.get(position).getPrice());
        G.preferences.edit().putString("WWimagebime", emp.get(position).getImage()).apply();

        if (emp.get(position).getImage().length() > 10) {
            if (emp.get(position).getImage().endsWith(".svg")) {
                SvgLoader.pluck()
                        .with(activity)
                        .setPlaceHolder(R.mipmap.ic_launcher, R.mipmap.ic_launcher)
                        .load(emp.get(position).getImage(), imageView);
            } else {
                Picasso.get().load(emp.get(position).getImage())
                        .resize(250, 250)
                        .placeholder(R.drawable.circle)
                        .error(R.drawable.circle)
                        .into(imageView);
            }
        } else {
            imageView.setVisibility(View.GONE);
        }

    }

    @Override
    public int getItemCount() {
        return this.emp != null ? this.emp.size() : 0;
    }

    /**
     * Each listener keeps the position it was bound with and uses it to index emp when tapped.
     */
    private View.OnClickListener onClickListener(final int position) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog reuses the row layout. Its ids (name, address for the price, image,
                // root) are looked up in the dialog, not in the list row.
                Dialog dialog = new Dialog(activity);
                dialog.setContentView(R.layout.item_sales_estelam);
                dialog.setTitle("Position" + position);
                dialog.setCancelable(true);


                TextView name = dialog.findViewById(R.id.name);
                TextView price = dialog.findViewById(R.id.address);
                ImageView image = dialog.findViewById(R.id.image);
                ViewGroup root = dialog.findViewById(R.id.root);
                // Price and name are read from the dialog's text views at tap time. setDataToView
                // has filled them before show(), so they hold this entry's values.
                root.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // "salesedit" false with "saleseditid" "0" tell the next screen this is a
                        // new entry, not an edit of an existing one.
                        G.preferences.edit().putBoolean("salesedit", false).apply();
                        G.preferences.edit().putString("saleseditid", "0").apply();
                        G.preferences.edit().putString("WWpricebime", price.getText().toString()).apply();
                        G.preferences.edit().putString("WWcompanybime", name.getText().toString()).apply();
                        activity.startActivity(new Intent(activity, AddSalesActivity.class));
                    }
                });
                setDataToView(name, price, image, position);

                dialog.show();


            }
        };
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView imageView;
        private TextView name, price;
        private View container;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.image);
            name = itemView.findViewById(R.id.name);
            price = itemView.findViewById(R.id.address);
            // The card view, not the whole row, receives the click listener set in
            // onBindViewHolder.
            container = itemView.findViewById(R.id.card_view);
        }
    }
}
