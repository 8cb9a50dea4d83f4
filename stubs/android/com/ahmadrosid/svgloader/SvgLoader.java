// Small stand-in for com.ahmadrosid.svgloader.SvgLoader (an SVG image loader), which no registry serves.
// It hands on to the served androidsvg: the URL is fetched and parsed off the main thread, then drawn into the
// ImageView; the caller's placeholder shows until then, and its error image when the fetch or the parse fails.
package com.ahmadrosid.svgloader;

import android.app.Activity;
import android.graphics.drawable.PictureDrawable;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

import com.caverock.androidsvg.SVG;

import java.io.InputStream;
import java.net.URL;

public class SvgLoader {

    private int placeHolder;
    private int errorImage;

    private SvgLoader() {
    }

    public static SvgLoader pluck() {
        return new SvgLoader();
    }

    public SvgLoader with(Activity activity) {
        return this;
    }

    public SvgLoader setPlaceHolder(int placeHolder, int errorImage) {
        this.placeHolder = placeHolder;
        this.errorImage = errorImage;
        return this;
    }

    public void load(String url, ImageView target) {
        target.setImageResource(placeHolder);
        new AsyncTask<Void, Void, SVG>() {
            @Override
            protected SVG doInBackground(Void... voids) {
                try (InputStream in = new URL(url).openStream()) {
                    return SVG.getFromInputStream(in);
                } catch (Exception e) {
                    return null;
                }
            }

            @Override
            protected void onPostExecute(SVG svg) {
                if (svg == null) {
                    target.setImageResource(errorImage);
                    return;
                }
                // a Picture is drawn in software only on older Android versions
                target.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                target.setImageDrawable(new PictureDrawable(svg.renderToPicture()));
            }
        }.execute();
    }
}
