// Small stand-in for com.ahmadrosid.svgloader.SvgLoader (an SVG image loader), which no registry serves.
// It renders no SVG: the target ImageView shows the placeholder image the caller gives.
package com.ahmadrosid.svgloader;

import android.app.Activity;
import android.widget.ImageView;

public class SvgLoader {

    private int placeHolder;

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
        return this;
    }

    public void load(String url, ImageView target) {
        target.setImageResource(placeHolder);
    }
}
