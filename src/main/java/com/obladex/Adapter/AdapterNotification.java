/*
 * Binds NotificationModel records into rows of list_model_notification. Each row shows the title,
 * an optional image loaded with Picasso from the path appended to G.preserver, and the creation
 * time with its date part converted to the Iranian calendar through CalendarTool. Tapping the
 * image, the title or the show-more view opens ShowEtelaiyeActivity with the record's id as a
 * string extra.
 */
package com.obladex.Adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obladex.Activity.ShowEtelaiyeActivity;
import com.obladex.App.CalendarTool;
import com.obladex.App.G;
import com.obladex.Model.NotificationModel;
import com.obladex.R;
import com.squareup.picasso.Picasso;

import java.util.List;

public class AdapterNotification extends RecyclerView.Adapter<AdapterNotification.MyViewHolder> {
    List<NotificationModel> items;
    Context context;

    public AdapterNotification(Context context, List<NotificationModel> items) {
        this.items = items;
        this.context = context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_model_notification, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final NotificationModel item = items.get(position);

        holder.title.setText(item.getTitle());
        String tarikh = item.getCreated_at();
        String image = item.getImage();
        // Paths shorter than three characters count as no image and hide the view, so a recycled
        // holder does not keep showing the previous row's picture.
        if (image.length() < 3) {
            holder.image.setVisibility(View.GONE);
        } else {
            holder.image.setVisibility(View.VISIBLE);
            Picasso.get()
                    .load(G.preserver + image)
                    .into(holder.image);
        }

        Log.e("sssssssssssssssss", tarikh);
        // Conversion runs only for text of the form year-month-day, a space, then a time; anything
        // else is shown as received. Each date part must parse as an integer, or parseInt throws.
        if (tarikh.length() > 8 && tarikh.contains(" ") && tarikh.contains("-")) {
            String[] fullDate = item.getCreated_at().split(" ");
            // Only the first token after the first space is kept as the time.
            String time = fullDate[1];
            fullDate = fullDate[0].split("-");
            CalendarTool calendarTool = new CalendarTool();
            calendarTool.setGregorianDate(Integer.parseInt(fullDate[0]), Integer.parseInt(fullDate[1]), Integer.parseInt(fullDate[2]));
            tarikh = calendarTool.getIranianDate() + " " + time;
        }
        holder.created_at.setText(tarikh);

        // Listeners are set on every bind, so a recycled holder opens the record now bound to it
        // rather than an earlier one.
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(context, ShowEtelaiyeActivity.class).putExtra("id", "" + item.getId()));
            }
        });

        holder.title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(context, ShowEtelaiyeActivity.class).putExtra("id", "" + item.getId()));
            }
        });

        holder.showmore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(context, ShowEtelaiyeActivity.class).putExtra("id", "" + item.getId()));
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public ViewGroup root;
        public TextView created_at, title;
        public ImageView image;
        public TextView showmore;

        public MyViewHolder(View v) {
            super(v);
            root = v.findViewById(R.id.root);
            created_at = v.findViewById(R.id.created_at);
            title = v.findViewById(R.id.title);
            image = v.findViewById(R.id.image);
            showmore = v.findViewById(R.id.showmore);
        }
    }
}
