/*
 * Shows one image in a zoomable PhotoView. The image URL is read from the "imgurl" shared
 * preference rather than from the intent, and Picasso loads it.
 */
package com.obladex.Activity;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.obladex.App.G;
import com.obladex.R;
import com.github.chrisbanes.photoview.PhotoView;
import com.squareup.picasso.Picasso;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class ShowImageActivity extends AppCompatActivity{
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image);
        ActionBar bar = getSupportActionBar();
        // Assumes the theme supplies an action bar, because the result is used without a null
        // check.
        bar.hide();

        // The URL must be stored in preferences before this screen opens; no intent extra is read.
        String img_url = G.preferences.getString("imgurl","");

        PhotoView imageView = findViewById(R.id.imgfact);
        // The noimage drawable is shown while loading and again if loading fails.
        Picasso.get().load(img_url).error(R.drawable.noimage).placeholder(R.drawable.noimage).into(imageView);


    }
}
