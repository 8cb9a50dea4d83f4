/*
 * Shows StructEtelayie items in an ArrayAdapter with the view holder pattern. Each row has a title
 * button that toggles an expandable section holding the text and an optional picture. The picture
 * is loaded by Picasso from G.preserver + "/etelayieimage/" + AxURL + ".jpg". Views are inflated
 * with the shared G.inflater and G.context.
 */
package com.obladex.Adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obladex.App.G;
import com.obladex.Model.StructEtelayie;
import com.obladex.R;
import com.github.aakira.expandablelayout.ExpandableRelativeLayout;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.apache.http.NameValuePair;

public class AdapterEtelaiye extends ArrayAdapter<StructEtelayie> {

    public static ArrayList<NameValuePair> params = new ArrayList<>();

    public AdapterEtelaiye(ArrayList<StructEtelayie> list ) {
        super(G.context, R.layout.adapter_etelayie, list);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final StructEtelayie item = getItem(position);
        ViewHolder viewHolder = null;

        // A view is inflated only when no recycled one is given; otherwise the holder stored in
        // its tag is reused, and fill overwrites its text, picture and listener.
        if (convertView == null) {

            convertView = G.inflater.inflate(R.layout.adapter_etelayie, parent, false);
            viewHolder = new AdapterEtelaiye.ViewHolder(convertView);
            convertView.setTag(viewHolder);
        }
        else
            viewHolder = (AdapterEtelaiye.ViewHolder) convertView.getTag();

        viewHolder.fill(item);
        return convertView;
    }


    private static class ViewHolder {

        ExpandableRelativeLayout expandableLayout;
        Button Titr;
        TextView Matn;
        ImageView Image;

        ViewHolder(View convertView) {
            expandableLayout = convertView.findViewById(R.id.expandableLayout1);
            // Collapses only when the holder is created; fill never collapses, so a recycled row
            // keeps whatever expanded state it had.
            expandableLayout.collapse();
            Titr = convertView.findViewById(R.id.titr);
            Matn = convertView.findViewById(R.id.matn);
            Image = convertView.findViewById(R.id.image);
            // The height copies the width value. A fixed 120 px width gives a 120 px square, while
            // MATCH_PARENT (-1) or WRAP_CONTENT (-2) copies that constant instead.
            ViewGroup.LayoutParams params = Image.getLayoutParams();
            params.height = params.width;
            Image.setLayoutParams(params);

        }

        void fill(final StructEtelayie item) {
            Titr.setText(item.titr);
            Matn.setText(item.matn);
            // An AxURL of four or more characters loads a picture, so "12345" requests
            // .../etelayieimage/12345.jpg.
            if (item.AxURL.length() > 3) {
                Image.setVisibility(View.VISIBLE);
                Picasso.get().load(G.preserver + "/etelayieimage/" + item.AxURL +".jpg").into(Image);
            } else {
                // A reused row drops the picture of the item it showed before.
                Picasso.get().cancelRequest(Image);
                Image.setVisibility(View.GONE);
            }
            ViewGroup.LayoutParams params = Image.getLayoutParams();
            params.height = params.width;
            Image.setLayoutParams(params);
            // The toggle listener is replaced on every fill, so a recycled row toggles its own
            // section.
            Titr.setOnClickListener(v -> expandableLayout.toggle());
        }

    }

}
