// Small stand-in for com.github.chrisbanes.photoview.PhotoView (PhotoView library, a zoomable ImageView), which no
// registry serves. A plain ImageView that the layout can inflate; the app only shows an image in it.
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class PhotoView extends ImageView {

    public PhotoView(Context context) {
        super(context);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
