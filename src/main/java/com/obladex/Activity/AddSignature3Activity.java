/*
 * Collects three hand-drawn signatures on SignatureView pads that onCreate places in the layout's
 * frames, each pad paired with its own clear button. When next is pressed, sendtonext first checks
 * that no pad is empty. It then renders each pad to a white-backed bitmap, writes it as a JPEG at
 * a path from getFilename and records both paths in the shared preferences. getFilename and
 * sendtonext share NameImage, so each file's server name has to be read right after its own
 * getFilename call.
 */
package com.obladex.Activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.obladex.App.G;
import com.obladex.R;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

/**
 * Step of the life-insurance wizard after AddPusheshTakmiliActivity: three signatures. Each one is
 * saved as a JPEG file; its local path goes to pref emzaN (uploaded by AddPictureActivity.getData
 * with uploadurl "upload") and its server path "customers/upload/<name>.jpg" to emzaN_name (sent
 * to add_customer), the same form AddPictureActivity stores for its document images. Then
 * AddSoalatOmumiActivity opens.
 */
public class AddSignature3Activity extends AppCompatActivity {

    /**
     * Index i holds the pad placed in padIds[i], and sendtonext stores pad i under the pref keys
     * emza(i+1), so this order decides which signature becomes emza1, emza2 and emza3.
     */
    SignatureView[] pads = new SignatureView[3];
    private String NameImage;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        G.context = this;
        G.setLocale(new Locale("en"), G.context);
        setContentView(R.layout.activity_signature3);
        getSupportActionBar().hide();

        // The two arrays are parallel: clearIds[i] clears the pad added to padIds[i].
        int[] padIds = {R.id.pad1, R.id.pad2, R.id.pad3};
        int[] clearIds = {R.id.clear1, R.id.clear2, R.id.clear3};
        for (int i = 0; i < 3; i++) {
            // Declared final so each anonymous listener keeps its own pad; the listener does not
            // read the loop index.
            final SignatureView pad = new SignatureView(this);
            pads[i] = pad;
            ((FrameLayout) findViewById(padIds[i])).addView(pad,
                    new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            findViewById(clearIds[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pad.clear();
                }
            });
        }

        Button next = (Button) findViewById(R.id.btn_next);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendtonext();
            }
        });
    }

    void sendtonext() {
        // All pads are checked before any file is written, so one blank pad leaves no new file or
        // pref behind.
        for (int i = 0; i < 3; i++) {
            if (pads[i].isEmpty()) {
                Toast.makeText(this, "لطفا هر سه امضا را وارد کنید.", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        for (int i = 0; i < 3; i++) {
            // Besides returning the path, this also resets NameImage to this file's base name,
            // which the pref write below reads.
            String path = getFilename();
            try {
                FileOutputStream out = new FileOutputStream(path);
                // Quality 90 of 100. getBitmap fills the image with white before drawing, since
                // JPEG keeps no transparency.
                pads[i].getBitmap().compress(Bitmap.CompressFormat.JPEG, 90, out);
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(this, "خطا در ذخیره امضا", Toast.LENGTH_SHORT).show();
                // On a write failure the method stops here: prefs of pads saved earlier in this
                // loop stay written, and the next screen does not open.
                return;
            }
            // The key suffix is i + 1, so pads 0-2 become emza1-emza3; the _name value uses the
            // NameImage set by this iteration's getFilename.
            G.preferences.edit()
                    .putString("emza" + (i + 1), path)
                    .putString("emza" + (i + 1) + "_name", "customers/upload/" + NameImage + ".jpg")
                    .apply();
        }
        startActivity(new Intent(this, AddSoalatOmumiActivity.class));
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    }

    /**
     * Same naming as AddPictureActivity.getFilename: Pictures folder in the app's files directory,
     * date + random suffix, digits made ASCII; NameImage keeps the base name.
     */
    private String getFilename() {
        // Pictures subfolder inside the app's internal files directory; mkdirs runs only when the
        // folder is missing.
        File file = new File(getFilesDir(), Environment.DIRECTORY_PICTURES);
        if (!file.exists()) {
            file.mkdirs();
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
        // The suffix is 1000000 plus nextInt(9000000), a seven-digit number from 1000000 to
        // 9999999. Two files made in the same second therefore get different names unless the draw
        // repeats.
        String currentDateandTime = sdf.format(new Date()) + "_" + (1000000 + new Random().nextInt(9000000));
        String filePath = (file.getAbsolutePath() + "/" + currentDateandTime + ".jpg");
        // converToEn turns any Persian or Arabic-Indic digits that the default-locale formatter
        // may produce into ASCII, so the server name and the file path both use Latin digits.
        NameImage = G.converToEn(currentDateandTime);
        filePath = G.converToEn(filePath);
        filePath = G.NumToEn(filePath);
        return filePath;
    }

    /**
     * A pad that draws finger strokes with a Path.
     */
    public static class SignatureView extends View {
        private final Path path = new Path();
        private final Paint paint = new Paint();
        /**
         * Stays true until a move or up event adds a line; a down event alone does not clear it.
         */
        private boolean empty = true;

        public SignatureView(Context context) {
            super(context);
            setBackgroundColor(Color.WHITE);
            paint.setAntiAlias(true);
            paint.setColor(Color.BLACK);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeWidth(5f);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawPath(path, paint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            switch (event.getAction()) {
                // Returning true for the down event below is what lets the view receive the
                // following move and up events.
                case MotionEvent.ACTION_DOWN:
                    // Keeps the page's ScrollView from taking the stroke.
                    getParent().requestDisallowInterceptTouchEvent(true);
                    path.moveTo(event.getX(), event.getY());
                    break;
                case MotionEvent.ACTION_MOVE:
                // An up event adds the final point, so a single tap still counts as a stroke and
                // clears empty.
                case MotionEvent.ACTION_UP:
                    path.lineTo(event.getX(), event.getY());
                    empty = false;
                    break;
                // Other actions, such as cancel, are not consumed and cause no redraw.
                default:
                    return false;
            }
            invalidate();
            return true;
        }

        /**
         * Forgets all strokes and marks the pad empty again, so sendtonext rejects it until it is
         * signed anew.
         */
        public void clear() {
            path.reset();
            empty = true;
            invalidate();
        }

        public boolean isEmpty() {
            return empty;
        }

        public Bitmap getBitmap() {
            // Bitmap.createBitmap rejects zero sizes, so a pad not yet laid out still yields a 1×1
            // image. The path is drawn fresh at the view's current size, independent of what is on
            // screen.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(getWidth(), 1), Math.max(getHeight(), 1), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(Color.WHITE);
            canvas.drawPath(path, paint);
            return bitmap;
        }
    }
}
