/*
 * Lets a user build and send a request of one of several kinds, picked in a spinner; in these
 * comments a kind is named by its list position plus one, so kind 2 is the second item. Each kind
 * needs its own pictures, and kind 2 also needs two bank-number fields. The spinner listener
 * records the kind in G.preferences and shows that kind's previews and buttons. An upload button
 * sets typeImage; the picker and UCrop crop a picture into a file named by getFilename, and
 * onActivityResult stores that name under the key for typeImage and starts UploadTask. The submit
 * button reads the kind and the stored names back, checks them, asks for confirmation and posts
 * the fields through addRequest; edit mode shows the server's pictures and falls back to the
 * extras, and create mode adds a fifth kind that loads a list through getAccesses and posts a code
 * change through codeTransfering.
 */
package com.obladex.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.obladex.App.G;
import com.obladex.App.SearchableSpinner;
import com.obladex.App.UploadTask;
import com.obladex.App.Webservice;
import com.obladex.Model.ModelgetAccess;
import com.obladex.R;
import com.myhexaville.smartimagepicker.ImagePicker;
import com.ontbee.legacyforks.cn.pedant.SweetAlert.SweetAlertDialog;
import com.squareup.picasso.Picasso;
import com.yalantis.ucrop.UCrop;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen state is split between fields and G.preferences keys. The keys are shared by the spinner
 * listeners, onActivityResult and the submit listeners. The keys written_request_image,
 * national_card_request_image and form_request_image hold the names of pictures picked on this
 * screen, and an empty value means nothing was picked for that role.
 */
public class AddSpecialRequestActivity extends AppCompatActivity {
    /**
     * Its selected position plus one is stored as typeId_level_request and sent as the type field.
     * Its selected text is stored as type_level_request and chooses the submit branch.
     */
    Spinner spinner_request;
    /**
     * ly_vam holds the two number fields and is shown only for kind 2. ly_upload_national_code is
     * shown only for kind 4. ly_main and ly_superviser swap when a permitted user picks the fifth
     * kind.
     */
    LinearLayout ly_vam, ly_sent_request, ly_main, ly_upload_national_code;
    /**
     * Only the kind 2 submit path reads these. It needs at least 16 characters in edt_number_shaba
     * and at least 10 in edt_number_hesab; the other kinds blank both fields before they send.
     */
    EditText edt_number_shaba, edt_number_hesab;
    /**
     * getAccesses fills it with the names from list_moshaveran in list order, so a selected
     * position indexes that list directly.
     */
    SearchableSpinner spinner_moshaver;
    /**
     * txt_code_later shows the code of the entry selected in spinner_moshaver; text_home is only
     * bound here.
     */
    TextView text_home, txt_code_later;
    /**
     * Set from the selected entry's code each time spinner_moshaver reports a selection.
     */
    String code_moshaver;
    /**
     * Replaced by each getAccesses response that parses; entry i matches position i of
     * spinner_moshaver.
     */
    List<ModelgetAccess> list_moshaveran;
    /**
     * Progress dialog of the getAccesses load only. It is shown before the call, and each outcome
     * of onPostExecute dismisses it. addRequest and codeTransfering use their own local dialogs.
     */
    SweetAlertDialog pDialog;
    /**
     * Holds the new code typed for a code change; send_Movement_moshaver refuses to post while it
     * is empty.
     */
    EditText code_new_moshver;
    /**
     * The four upload buttons set typeImage before opening the picker: btn_upload sets 1,
     * btn_upload_national_code 2, btn_upload_form 3 and btn_upload_image2 5. send_pic_emza submits
     * the request, and send_Movement_moshaver posts a code change.
     */
    Button btn_upload, btn_upload_image2, btn_upload_form, btn_upload_national_code, send_Movement_moshaver, send_pic_emza;
    /**
     * Path of the crop destination file. selImage sets it before UCrop starts, and
     * onActivityResult hands it to UploadTask once the crop succeeds.
     */
    String imagepath1;
    /**
     * write_image_img shows the written request, or the form for kind 4. write_image2_img shows
     * the form for kind 3, and write_image_img2 shows the national card for kind 4.
     */
    ImageView write_image_img, write_image2_img, write_image_img2;
    /**
     * Name of the last picked image, without extension. It is empty until the first pick.
     */
    String NameImage = "";
    /**
     * Decoded from the crop result. If decoding throws IOException, no name is stored and no
     * upload starts.
     */
    private Bitmap bitmap;
    /**
     * Shown in place of ly_main only for the fifth kind and only when GGtype_user is 1.
     */
    LinearLayout ly_superviser;
    /**
     * Replaced by each selImage call. onActivityResult hands every result to it while it is
     * non-null, which is how a chosen picture reaches the crop step.
     */
    private ImagePicker imagePicker;
    /**
     * Role of the next cropped picture, set by the upload button pressed; onActivityResult reads
     * it to pick the preference key and the preview. It keeps its last value until another upload
     * button is pressed.
     */
    int typeImage = 0;
    /**
     * Built from the text of the crop output URI each time a crop succeeds.
     */
    private File outPutFile;


    /**
     * Binds the views and installs the submit listener, then fills the kind spinner. Edit mode
     * gets four kinds preloaded from the extras; create mode gets five kinds with all stored
     * picture names cleared. The four upload buttons are wired last and behave the same in both
     * modes.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_special_request);
        ActionBar supportActionBar = getSupportActionBar();
        supportActionBar.hide();
        // The static G.activity is pointed at this screen each time it is created.
        G.activity = AddSpecialRequestActivity.this;
        // findView has to run before onClick and the spinner setup, because both use the bound
        // fields.
        findView();
        onClick();

        Bundle bundle = getIntent().getExtras();
        // The intent must carry extras with an edit string, or this line throws. Only the exact
        // value edit selects edit mode; any other value selects create mode.
        if (bundle.getString("edit").equals("edit")) {
            // The edit list has no fifth kind, so the code-change panel cannot be reached while
            // editing. The list order fixes type numbers 1 to 4, which must match the type extra.
            List<String> arr = new ArrayList<String>();
            arr.add("ارسال الحاقیه");
            arr.add("ارسال وام");
            arr.add("ارسال بازخرید");
            arr.add("ارسال کارت اعتباری");
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
                    R.layout.item_spiner, arr);
            // Items use item_spiner when closed and the platform's dropdown layout when open.
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner_request.setAdapter(dataAdapter);
            // The type extra is a numeric string. Integer.parseInt throws NumberFormatException on
            // anything else, including a missing extra, since "" + null is the text null.
            int type = Integer.parseInt("" + bundle.getString("type"));


            // Type maps to position type minus one, so type 3 selects the third item.
            spinner_request.setSelection(type - 1);

            // Each type branch shows that kind's previews and buttons and loads the server copies
            // by appending the matching _show extra to G.preserver. None of the branches writes
            // type_level_request; only the listener below does, and submit reads that key. A type
            // outside 1 to 4 matches no branch and leaves the layout as inflated.
            if (type == 1) {
                write_image2_img.setVisibility(View.GONE);
                btn_upload_image2.setVisibility(View.GONE);
                // Picasso shows noimage while loading and again if the load fails, for example
                // when the extra is missing and the URL ends in null.
                Picasso.get().load(G.preserver + bundle.getString("written_request_show")).error(R.drawable.noimage).placeholder(R.drawable.noimage).into(write_image_img);
                ly_vam.setVisibility(View.GONE);
                write_image_img2.setVisibility(View.GONE);
                ly_upload_national_code.setVisibility(View.GONE);
                btn_upload_form.setVisibility(View.GONE);
                btn_upload_national_code.setVisibility(View.GONE);
                btn_upload.setVisibility(View.VISIBLE);
                ly_superviser.setVisibility(View.GONE);
                ly_main.setVisibility(View.VISIBLE);
                // All three picture names are cleared so that, at submit, the extras are used for
                // any picture not picked again on this screen.
                G.preferences.edit().putString("written_request_image", "").apply();
                G.preferences.edit().putString("national_card_request_image", "").apply();
                G.preferences.edit().putString("form_request_image", "").apply();
            } else if (type == 2) {
                Picasso.get().load(G.preserver + bundle.getString("written_request_show")).error(R.drawable.noimage).placeholder(R.drawable.noimage).into(write_image_img);
                ly_vam.setVisibility(View.VISIBLE);
                write_image2_img.setVisibility(View.GONE);
                btn_upload_image2.setVisibility(View.GONE);
                // The number fields are prefilled from the extras, so they can be kept or edited
                // before the length checks at submit.
                edt_number_shaba.setText(bundle.getString("shaba_number"));
                edt_number_hesab.setText(bundle.getString("account_number"));
                write_image_img2.setVisibility(View.GONE);
                ly_upload_national_code.setVisibility(View.GONE);
                btn_upload_form.setVisibility(View.GONE);
                btn_upload_national_code.setVisibility(View.GONE);
                btn_upload.setVisibility(View.VISIBLE);
                ly_superviser.setVisibility(View.GONE);
                ly_main.setVisibility(View.VISIBLE);
                G.preferences.edit().putString("written_request_image", "").apply();
                G.preferences.edit().putString("national_card_request_image", "").apply();
                G.preferences.edit().putString("form_request_image", "").apply();
            } else if (type == 3) {
                Picasso.get().load(G.preserver + bundle.getString("written_request_show")).error(R.drawable.noimage).placeholder(R.drawable.noimage).into(write_image_img);
                // The second preview loads the server copy of the form from form_show.
                Picasso.get().load(G.preserver + bundle.getString("form_show")).error(R.drawable.noimage).placeholder(R.drawable.noimage).into(write_image2_img);
                ly_vam.setVisibility(View.GONE);
                write_image2_img.setVisibility(View.VISIBLE);
                btn_upload_image2.setVisibility(View.VISIBLE);
                write_image_img2.setVisibility(View.GONE);
                ly_upload_national_code.setVisibility(View.GONE);
                btn_upload_form.setVisibility(View.GONE);
                btn_upload_national_code.setVisibility(View.GONE);
                btn_upload.setVisibility(View.VISIBLE);
                ly_superviser.setVisibility(View.GONE);
                ly_main.setVisibility(View.VISIBLE);
                G.preferences.edit().putString("written_request_image", "").apply();
                G.preferences.edit().putString("national_card_request_image", "").apply();
                G.preferences.edit().putString("form_request_image", "").apply();
            } else if (type == 4) {
                // For kind 4 the main preview shows the form and write_image_img2 shows the
                // national card. btn_upload is hidden, so the form is picked again through
                // btn_upload_form (typeImage 3), which previews into write_image_img as well.
                Picasso.get().load(G.preserver + bundle.getString("form_show")).error(R.drawable.noimage).placeholder(R.drawable.noimage).into(write_image_img);
                Picasso.get().load(G.preserver + bundle.getString("national_card_show")).error(R.drawable.noimage).placeholder(R.drawable.noimage).into(write_image_img2);
                ly_vam.setVisibility(View.GONE);
                write_image2_img.setVisibility(View.GONE);
                btn_upload_image2.setVisibility(View.GONE);
                write_image_img2.setVisibility(View.VISIBLE);
                ly_upload_national_code.setVisibility(View.VISIBLE);
                btn_upload_form.setVisibility(View.VISIBLE);
                btn_upload_national_code.setVisibility(View.VISIBLE);
                btn_upload.setVisibility(View.GONE);
                ly_superviser.setVisibility(View.GONE);
                ly_main.setVisibility(View.VISIBLE);
                G.preferences.edit().putString("national_card_request_image", "").apply();
                G.preferences.edit().putString("form_request_image", "").apply();
                G.preferences.edit().putString("written_request_image", "").apply();
            }
            // Edit-mode listener. It records the kind, clears picked names when the kind changes,
            // and shows that kind's controls with the server copies loaded.
            spinner_request.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(final AdapterView<?> parent, View view, final int position, long id) {
                    // The stored value is position plus one, so the third item gives 3, which
                    // submit sends as the type field.
                    G.preferences.edit().putInt("typeId_level_request", position + 1).apply();
                    // A change of kind drops the pictures picked for the earlier kind, so the saved
                    // ones are sent, as the previews show.
                    if (!parent.getItemAtPosition(position).equals(G.preferences.getString("type_level_request", ""))) {
                        G.preferences.edit().putString("written_request_image", "").putString("national_card_request_image", "").putString("form_request_image", "").apply();
                        // The second preview returns to the server copy of the form after the
                        // names are cleared.
                        Picasso.get().load(G.preserver + bundle.getString("form_show")).error(R.drawable.noimage).placeholder(R.drawable.noimage).into(write_image2_img);
                    }
                    // Branches match the item text, not the position. Each ends by storing that
                    // text in type_level_request, which the submit listener compares against the
                    // same literals, so both places must keep identical strings.
                    if (parent.getItemAtPosition(position).equals("ارسال وام")) {
                        ly_sent_request.setVisibility(View.VISIBLE);
                        write_image2_img.setVisibility(View.GONE);
                        btn_upload_image2.setVisibility(View.GONE);
                        ly_vam.setVisibility(View.VISIBLE);
                        ly_main.setVisibility(View.VISIBLE);
                        ly_superviser.setVisibility(View.GONE);
                        write_image_img2.setVisibility(View.GONE);
                        btn_upload_national_code.setVisibility(View.GONE);
                        btn_upload_form.setVisibility(View.GONE);
                        btn_upload.setVisibility(View.VISIBLE);
                        ly_upload_national_code.setVisibility(View.GONE);
                        // Loads the server copy of the written request, the same picture submit
                        // falls back to through the written_request extra once no name is stored.
                        Picasso.get().load(G.preserver + bundle.getString("written_request_show")).error(R.drawable.noimage).placeholder(R.drawable.noimage).into(write_image_img);
                        G.preferences.edit().putString("type_level_request", "ارسال وام").apply();
                        // Logging only; the written_request extra is read but not used for the
                        // layout.
                        Log.e("checlpic", bundle.getString("written_request") + "وام  ");

                    } else if (parent.getItemAtPosition(position).equals("ارسال بازخرید")) {
                        ly_sent_request.setVisibility(View.VISIBLE);
                        write_image2_img.setVisibility(View.VISIBLE);
                        btn_upload_image2.setVisibility(View.VISIBLE);
                        ly_vam.setVisibility(View.GONE);
                        ly_main.setVisibility(View.VISIBLE);
                        ly_superviser.setVisibility(View.GONE);
                        btn_upload_national_code.setVisibility(View.GONE);
                        write_image_img2.setVisibility(View.GONE);
                        btn_upload_form.setVisibility(View.GONE);
                        btn_upload.setVisibility(View.VISIBLE);
                        ly_upload_national_code.setVisibility(View.GONE);
                        Picasso.get().load(G.preserver + bundle.getString("written_request_show")).error(R.drawable.noimage).placeholder(R.drawable.noimage).into(write_image_img);
                        G.preferences.edit().putString("type_level_request", "ارسال بازخرید").apply();
                        Log.e("checlpic", bundle.getString("written_request") + "بازخرید  ");

                    } else if (parent.getItemAtPosition(position).equals("ارسال الحاقیه")) {
                        write_image2_img.setVisibility(View.GONE);
                        btn_upload_image2.setVisibility(View.GONE);
                        ly_sent_request.setVisibility(View.VISIBLE);
                        ly_vam.setVisibility(View.GONE);
                        ly_main.setVisibility(View.VISIBLE);
                        ly_superviser.setVisibility(View.GONE);
                        btn_upload_national_code.setVisibility(View.GONE);
                        write_image_img2.setVisibility(View.GONE);
                        btn_upload_form.setVisibility(View.GONE);
                        btn_upload.setVisibility(View.VISIBLE);
                        ly_upload_national_code.setVisibility(View.GONE);
                        Picasso.get().load(G.preserver + bundle.getString("written_request_show")).error(R.drawable.noimage).placeholder(R.drawable.noimage).into(write_image_img);
                        G.preferences.edit().putString("type_level_request", "ارسال الحاقیه").apply();
                        Log.e("checlpic", bundle.getString("written_request") + "الحاقیه  ");

                    } else if (parent.getItemAtPosition(position).equals("ارسال کارت اعتباری")) {
                        write_image2_img.setVisibility(View.GONE);
                        btn_upload_image2.setVisibility(View.GONE);
                        ly_sent_request.setVisibility(View.VISIBLE);
                        btn_upload_national_code.setVisibility(View.VISIBLE);
                        btn_upload.setVisibility(View.GONE);
                        ly_vam.setVisibility(View.GONE);
                        ly_superviser.setVisibility(View.GONE);
                        ly_main.setVisibility(View.VISIBLE);
                        btn_upload_form.setVisibility(View.VISIBLE);
                        btn_upload.setVisibility(View.GONE);
                        btn_upload_form.setVisibility(View.VISIBLE);
                        write_image_img2.setVisibility(View.VISIBLE);
                        ly_upload_national_code.setVisibility(View.VISIBLE);
                        // Both previews return to the server copies of form and national card, the
                        // two extras that submit uses when nothing is picked again.
                        Picasso.get().load(G.preserver + bundle.getString("form_show")).error(R.drawable.noimage).placeholder(R.drawable.noimage).into(write_image_img);
                        Picasso.get().load(G.preserver + bundle.getString("national_card_show")).error(R.drawable.noimage).placeholder(R.drawable.noimage).into(write_image_img2);
                        G.preferences.edit().putString("type_level_request", "ارسال کارت اعتباری").apply();
                        Log.e("checlpic", bundle.getString("written_request") + " کارت  ");
                    }

                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }

            });
        } else {
            // A new request starts with no stored image names, so none is left from an earlier
            // request.
            G.preferences.edit().putString("written_request_image", "").apply();
            G.preferences.edit().putString("national_card_request_image", "").apply();
            G.preferences.edit().putString("form_request_image", "").apply();
            // Create mode adds a fifth kind after the four shared ones, so the four keep type
            // numbers 1 to 4 and the fifth gets 5.
            List<String> arr = new ArrayList<String>();
            arr.add("ارسال الحاقیه");
            arr.add("ارسال وام");
            arr.add("ارسال بازخرید");
            arr.add("ارسال کارت اعتباری");
            arr.add("ثبت جابجایی مشاور");
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
                    R.layout.item_spiner, arr);
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner_request.setAdapter(dataAdapter);
            // Starting layout before the first selection: main area shown, with the code-change
            // panel and the kind 4 controls hidden.
            ly_main.setVisibility(View.VISIBLE);
            ly_superviser.setVisibility(View.GONE);
            btn_upload_national_code.setVisibility(View.GONE);
            write_image_img2.setVisibility(View.GONE);
            ly_upload_national_code.setVisibility(View.GONE);
            // Create-mode listener. It works like the edit one but resets previews to noimage
            // instead of loading server copies, and it handles the fifth kind.
            spinner_request.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(final AdapterView<?> parent, View view, final int position, long id) {
                    G.preferences.edit().putInt("typeId_level_request", position + 1).apply();
                    // A change of kind drops the pictures picked for the earlier kind, names and
                    // previews, so none of them is sent with this one.
                    if (!parent.getItemAtPosition(position).equals(G.preferences.getString("type_level_request", ""))) {
                        G.preferences.edit().putString("written_request_image", "").putString("national_card_request_image", "").putString("form_request_image", "").apply();
                        write_image2_img.setImageResource(R.drawable.noimage);
                        write_image_img2.setImageResource(R.drawable.noimage);
                    }
                    // The main preview is reset on every selection, while its stored name is
                    // cleared only when the kind changes.
                    write_image_img.setImageResource(R.drawable.noimage);
                    // The second kind shows ly_vam and a single upload button for the written
                    // request.
                    if (parent.getItemAtPosition(position).equals("ارسال وام")) {
                        write_image2_img.setVisibility(View.GONE);
                        btn_upload_image2.setVisibility(View.GONE);
                        ly_sent_request.setVisibility(View.VISIBLE);
                        write_image_img.setImageResource(R.drawable.noimage);
                        ly_vam.setVisibility(View.VISIBLE);
                        ly_main.setVisibility(View.VISIBLE);
                        ly_superviser.setVisibility(View.GONE);

                        btn_upload_form.setVisibility(View.GONE);
                        btn_upload.setVisibility(View.VISIBLE);
                        write_image_img2.setVisibility(View.GONE);
                        btn_upload_national_code.setVisibility(View.GONE);
                        ly_upload_national_code.setVisibility(View.GONE);
                        G.preferences.edit().putString("type_level_request", "ارسال وام").apply();
                    } else if (parent.getItemAtPosition(position).equals("ارسال بازخرید")) {
                        ly_sent_request.setVisibility(View.VISIBLE);
                        write_image2_img.setVisibility(View.VISIBLE);
                        btn_upload_image2.setVisibility(View.VISIBLE);
                        ly_vam.setVisibility(View.GONE);
                        ly_main.setVisibility(View.VISIBLE);
                        ly_superviser.setVisibility(View.GONE);
                        btn_upload_national_code.setVisibility(View.GONE);
                        write_image_img2.setVisibility(View.GONE);
                        btn_upload_form.setVisibility(View.GONE);
                        btn_upload.setVisibility(View.VISIBLE);
                        ly_upload_national_code.setVisibility(View.GONE);
                        write_image_img.setImageResource(R.drawable.noimage);
                        G.preferences.edit().putString("type_level_request", "ارسال بازخرید").apply();
                    } else if (parent.getItemAtPosition(position).equals("ارسال الحاقیه")) {
                        write_image2_img.setVisibility(View.GONE);
                        btn_upload_image2.setVisibility(View.GONE);
                        ly_sent_request.setVisibility(View.VISIBLE);
                        ly_vam.setVisibility(View.GONE);
                        ly_main.setVisibility(View.VISIBLE);
                        ly_superviser.setVisibility(View.GONE);
                        btn_upload_national_code.setVisibility(View.GONE);
                        write_image_img2.setVisibility(View.GONE);
                        btn_upload_form.setVisibility(View.GONE);
                        btn_upload.setVisibility(View.VISIBLE);
                        ly_upload_national_code.setVisibility(View.GONE);
                        write_image_img.setImageResource(R.drawable.noimage);
                        G.preferences.edit().putString("type_level_request", "ارسال الحاقیه").apply();
                    } else if (parent.getItemAtPosition(position).equals("ارسال کارت اعتباری")) {
                        write_image2_img.setVisibility(View.GONE);
                        btn_upload_image2.setVisibility(View.GONE);
                        ly_sent_request.setVisibility(View.VISIBLE);
                        btn_upload_national_code.setVisibility(View.VISIBLE);
                        btn_upload.setVisibility(View.GONE);
                        ly_vam.setVisibility(View.GONE);
                        ly_superviser.setVisibility(View.GONE);
                        ly_main.setVisibility(View.VISIBLE);
                        btn_upload_form.setVisibility(View.VISIBLE);
                        write_image_img2.setVisibility(View.VISIBLE);
                        ly_upload_national_code.setVisibility(View.VISIBLE);
                        write_image_img.setImageResource(R.drawable.noimage);
                        G.preferences.edit().putString("type_level_request", "ارسال کارت اعتباری").apply();
                    } else if (parent.getItemAtPosition(position).equals("ثبت جابجایی مشاور")) {
                        write_image2_img.setVisibility(View.GONE);
                        btn_upload_image2.setVisibility(View.GONE);
                        G.preferences.edit().putString("type_level_request", "ثبت جابجایی مشاور").apply();
                        // Only a GGtype_user of 1 opens the code-change panel. 0, the default when
                        // the key is missing, and any other value get a toast; the layout keeps
                        // what the previous kind set, apart from the second preview and its
                        // button.
                        if (G.preferences.getInt("GGtype_user", 0) == 1) {
                            ly_sent_request.setVisibility(View.VISIBLE);
                            write_image_img2.setVisibility(View.GONE);
                            ly_upload_national_code.setVisibility(View.GONE);
                            // send_pic_emza is made visible here, but type_level_request now holds
                            // the fifth kind's text, which none of the submit branches matches, so
                            // pressing it sends nothing.
                            send_pic_emza.setVisibility(View.VISIBLE);
                            ly_main.setVisibility(View.GONE);
                            ly_superviser.setVisibility(View.VISIBLE);
                            // The field dialog is shown before the network check so getAccesses
                            // can dismiss it from onPostExecute; without a network it is dismissed
                            // here at once.
                            pDialog = new SweetAlertDialog(AddSpecialRequestActivity.this, SweetAlertDialog.PROGRESS_TYPE);
                            pDialog.getProgressHelper().setBarColor(Color.parseColor("#ED1651"));
                            pDialog.setTitleText("در حال دریافت اطلاعات ...");
                            pDialog.setCancelable(false);
                            pDialog.show();
                            if (isNetworkAvailable(AddSpecialRequestActivity.this)) {
                                getAccesses();
                            } else {
                                pDialog.dismiss();
                                Toast.makeText(AddSpecialRequestActivity.this, "اینترنت خود را چک کنید", Toast.LENGTH_SHORT).show();
                            }

                            // A new listener replaces the previous one each time this kind is
                            // chosen, so one tap posts once.
                            send_Movement_moshaver.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // The new code must be non-empty. The other fields come from
                                    // the login values and from the entry last selected in
                                    // spinner_moshaver, which getAccesses stores under the
                                    // _selected_request keys.
                                    String code_new = code_new_moshver.getText().toString();
                                    if (!TextUtils.isEmpty(code_new)) {
                                        Log.e("usernameeee", G.preferences.getString("name_moshaver_selected_request", null));
                                        Log.e("usernameeee", G.preferences.getString("GGname", null));
                                        ArrayList<NameValuePair> p_list = new ArrayList<>();
                                        // user_sup and sup_name come from the logged-in user's own
                                        // values; user_adv, moshaver_name and old_code come from
                                        // the selected entry.
                                        p_list.add(new BasicNameValuePair("user_sup", G.preferences.getString("username", null)));
                                        p_list.add(new BasicNameValuePair("user_adv", G.preferences.getString("username_moshaver_selected_request", null)));
                                        p_list.add(new BasicNameValuePair("moshaver_name", G.preferences.getString("name_moshaver_selected_request", null)));
                                        p_list.add(new BasicNameValuePair("sup_name", G.preferences.getString("GGname", null)));
                                        p_list.add(new BasicNameValuePair("old_code", G.preferences.getString("old_code_moshaver_selected_request", null)));
                                        // status carries typeId_level_request, which is 5 here
                                        // because the fifth item is at position 4 and 4 plus 1 is
                                        // 5.
                                        p_list.add(new BasicNameValuePair("status", "" + G.preferences.getInt("typeId_level_request", 1)));
                                        p_list.add(new BasicNameValuePair("new_code", code_new));
                                        codeTransfering(p_list);
                                    }else {
                                        code_new_moshver.setError("کد جدید را وارد کنید");
                                    }

                                }
                            });
                        } else {
                            Toast.makeText(AddSpecialRequestActivity.this, "شما اجازه دسترسی به این صفحه را ندارید", Toast.LENGTH_SHORT).show();
                        }
                    }

                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }

            });
        }
        // Each upload button sets typeImage before selectImage, so the crop that follows is stored
        // under the right key; onActivityResult holds the mapping.
        btn_upload.setOnClickListener(v ->
        {
            typeImage = 1;
            selectImage();
        });
        // Shown only for kind 4; its picture goes to national_card_request_image and
        // write_image_img2.
        btn_upload_national_code.setOnClickListener(v ->
        {
            typeImage = 2;
            selectImage();
        });

        // Shown only for the third kind; its picture goes to form_request_image and
        // write_image2_img.
        btn_upload_image2.setOnClickListener(v ->
        {
            typeImage = 5;
            selectImage();
        });
        // Shown only for kind 4; its picture goes to form_request_image and write_image_img.
        btn_upload_form.setOnClickListener(v ->
        {
            typeImage = 3;
            selectImage();
        });
    }


    /**
     * Binds every view field. It must run after setContentView, because findViewById returns null
     * for ids that are not in the inflated layout.
     */
    void findView() {
        spinner_request = (Spinner) findViewById(R.id.spinner_request);
        ly_vam = (LinearLayout) findViewById(R.id.ly_vam);
        edt_number_shaba = (EditText) findViewById(R.id.edt_number_shaba);
        edt_number_hesab = (EditText) findViewById(R.id.edt_number_hesab);
        spinner_moshaver = (SearchableSpinner) findViewById(R.id.spinner_moshaver);
        ly_main = (LinearLayout) findViewById(R.id.ly_main);
        txt_code_later = (TextView) findViewById(R.id.txt_code_later);
        code_new_moshver = (EditText) findViewById(R.id.code_new_moshver);
        send_Movement_moshaver = (Button) findViewById(R.id.send_Movement_moshaver);
        ly_superviser = (LinearLayout) findViewById(R.id.ly_superviser);
        btn_upload = findViewById(R.id.btn_upload);
        send_pic_emza = findViewById(R.id.send_pic_emza);
        write_image_img = findViewById(R.id.write_image_img);
        write_image2_img = findViewById(R.id.write_image2_img);
        btn_upload_image2 = findViewById(R.id.btn_upload_image2);
        write_image_img2 = findViewById(R.id.write_image_img2);
        btn_upload_national_code = findViewById(R.id.btn_upload_national_code);
        btn_upload_form = findViewById(R.id.btn_upload_form);
        ly_upload_national_code = findViewById(R.id.ly_upload_national_code);
        ly_sent_request = (LinearLayout) findViewById(R.id.ly_sent_request);
        text_home = (TextView) findViewById(R.id.text_home);
    }


    /**
     * Installs one of two submit listeners on send_pic_emza, chosen once by the id extra. Above
     * zero edits an existing request and falls back to the extras for pictures not picked again.
     * Zero or a missing id, for which getInt returns 0, creates a new one. Either listener reads
     * the kind from type_level_request, so the spinner listener must have stored it first.
     */
    private void onClick() {
        if (getIntent().getExtras().getInt("id") > 0) {
            send_pic_emza.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Both fields are read on every tap, but only the kind 2 path checks or sends
                    // them.
                    final String edt_shaba_request = edt_number_shaba.getText().toString();
                    final String edt_hesab_request = edt_number_hesab.getText().toString();
                    // In this branch the written_request, form and national_card extras must be
                    // strings, because their lengths are read here before any kind is checked.
                    Log.e("fydffrgg", getIntent().getExtras().getString("written_request").length() + "  gg");
                    Log.e("fydffrgg", getIntent().getExtras().getString("form").length() + "  gg");
                    Log.e("fydffrgg", getIntent().getExtras().getString("national_card").length() + "  gg");
                    // The kind is read with a null default, so submit relies on the spinner
                    // listener having stored it. A stored text matching none of the four literals
                    // sends nothing.
                    if (G.preferences.getString("type_level_request", null).equals("ارسال وام")) {
                        if (!TextUtils.isEmpty(edt_shaba_request) && !TextUtils.isEmpty(edt_hesab_request)) {
                            // Lengths are checked in order, shaba first. A 15-character shaba is
                            // rejected here, and the account number is not checked until the shaba
                            // has at least 16 characters.
                            if (edt_shaba_request.length() < 16) {
                                edt_number_shaba.setError("شماره شبا را به درستی وارد کنید");
                                Toast.makeText(AddSpecialRequestActivity.this, "شماره شبا را به درستی وارد کنید", Toast.LENGTH_SHORT).show();
                            } else if (edt_hesab_request.length() < 10) {
                                Toast.makeText(AddSpecialRequestActivity.this, "شماره حساب را به درستی وارد کنید", Toast.LENGTH_SHORT).show();
                                edt_number_hesab.setError("شماره حساب را به درستی وارد کنید");
                            } else if (getIntent().getExtras().getString("written_request").length() <= 5 && G.preferences.getString("written_request_image", "").length() <= 5) {
                                Toast.makeText(AddSpecialRequestActivity.this, "تصویر را بارگذاری نکرده اید.", Toast.LENGTH_SHORT).show();
                            } else {
                                // Nothing is sent until the user confirms; the cancel button only
                                // closes the dialog.
                                new SweetAlertDialog(AddSpecialRequestActivity.this, SweetAlertDialog.WARNING_TYPE)
                                        .setTitleText(" ثبت!")
                                        .setContentText("آیا میخواهید درخواست ارسالی ثبت شود؟")
                                        .setCancelText("خیر")
                                        .setConfirmText("بله")
                                        .showCancelButton(true)
                                        .setConfirmClickListener(sDialog -> {
                                            if (isNetworkAvailable(AddSpecialRequestActivity.this)) {
                                                ArrayList<NameValuePair> nameValuePairs = new ArrayList<>();
                                                nameValuePairs.add(new BasicNameValuePair("usernamekey", G.preferences.getString("username", null)));
                                                nameValuePairs.add(new BasicNameValuePair("type", "" + G.preferences.getInt("typeId_level_request", 1)));
                                                // A picture picked on this screen wins over the one
                                                // in the extras, using the same five-character
                                                // threshold as the gate.
                                                if (G.preferences.getString("written_request_image", "").length() > 5) {
                                                    nameValuePairs.add(new BasicNameValuePair("written_request", "" + G.preferences.getString("written_request_image", "")));
                                                } else {
                                                    nameValuePairs.add(new BasicNameValuePair("written_request", "" + getIntent().getExtras().getString("written_request")));
                                                }
                                                // Fields the kind does not use are sent as the text
                                                // 0.
                                                nameValuePairs.add(new BasicNameValuePair("national_card", "0"));
                                                nameValuePairs.add(new BasicNameValuePair("form", "0"));
                                                nameValuePairs.add(new BasicNameValuePair("shaba_number", edt_shaba_request));
                                                nameValuePairs.add(new BasicNameValuePair("account_number", edt_hesab_request));
                                                // Only the edit listener sends id, taken from the
                                                // extras; the create listener sends no id pair.
                                                nameValuePairs.add(new BasicNameValuePair("id", "" + getIntent().getExtras().getInt("id")));

                                                // addRequest closes the screen once the response
                                                // has come and its progress dialog is closed.
                                                addRequest(nameValuePairs);
                                                // The confirmation closes right after the request
                                                // starts, while the progress dialog from addRequest
                                                // is already showing.
                                                sDialog.dismiss();
                                            } else {
                                                Toast.makeText(AddSpecialRequestActivity.this, "اینترنت خود را چک کنید", Toast.LENGTH_SHORT).show();
                                            }
                                        })
                                        .show();
                            }
                        } else {
                            // When a field is empty, each empty one gets its own error, so both
                            // can show together. The length checks run only once both fields hold
                            // text.
                            if (edt_shaba_request.equals("")) {
                                edt_number_shaba.setError("شماره شبا را به درستی وارد کنید");
                            }
                            if (edt_hesab_request.equals("")) {
                                edt_number_hesab.setError("شماره حساب را به درستی وارد کنید");
                            }
                        }
                    } else if (G.preferences.getString("type_level_request", null).equals("ارسال کارت اعتباری")) {
                        // The number fields are blanked and empty values are sent for them,
                        // because this kind carries no bank details.
                        edt_number_shaba.setText("");
                        edt_number_hesab.setText("");
                        new SweetAlertDialog(AddSpecialRequestActivity.this, SweetAlertDialog.WARNING_TYPE)
                                .setTitleText(" ثبت!")
                                .setContentText("آیا میخواهید درخواست ارسالی ثبت شود؟")
                                .setCancelText("خیر")
                                .setConfirmText("بله")
                                .showCancelButton(true)
                                .setConfirmClickListener(sDialog -> {
                                    if (isNetworkAvailable(AddSpecialRequestActivity.this)) {
                                        ArrayList<NameValuePair> nameValuePairs = new ArrayList<>();

                                        nameValuePairs.add(new BasicNameValuePair("usernamekey", G.preferences.getString("username", null)));
                                        nameValuePairs.add(new BasicNameValuePair("type", "" + G.preferences.getInt("typeId_level_request", 1)));
                                        // Kind 4 does not use the written request, so it is sent
                                        // as 0.
                                        nameValuePairs.add(new BasicNameValuePair("written_request", "0"));
                                        // national_card and form each send the newly picked name
                                        // when it is longer than five characters, and otherwise
                                        // their own intent extra.
                                        if (G.preferences.getString("national_card_request_image", "").length() > 5) {
                                            nameValuePairs.add(new BasicNameValuePair("national_card", G.preferences.getString("national_card_request_image", "")));
                                        } else {
                                            nameValuePairs.add(new BasicNameValuePair("national_card", getIntent().getExtras().getString("national_card")));
                                        }
                                        if (G.preferences.getString("form_request_image", "").length() > 5) {
                                            nameValuePairs.add(new BasicNameValuePair("form", G.preferences.getString("form_request_image", "")));
                                        } else {
                                            nameValuePairs.add(new BasicNameValuePair("form", getIntent().getExtras().getString("form")));
                                        }
                                        nameValuePairs.add(new BasicNameValuePair("shaba_number", ""));
                                        nameValuePairs.add(new BasicNameValuePair("account_number", ""));
                                        nameValuePairs.add(new BasicNameValuePair("id", "" + getIntent().getExtras().getInt("id")));
                                        addRequest(nameValuePairs);
                                        sDialog.dismiss();
                                    } else {
                                        Toast.makeText(AddSpecialRequestActivity.this, "اینترنت خود را چک کنید", Toast.LENGTH_SHORT).show();
                                    }
                                })
                                .show();

                    } else if (G.preferences.getString("type_level_request", null).equals("ارسال الحاقیه")) {
                        edt_number_shaba.setText("");
                        edt_number_hesab.setText("");
                        // Same test as the kind 2 gate: either source must be longer than five
                        // characters.
                        if (getIntent().getExtras().getString("written_request").length() <= 5 && G.preferences.getString("written_request_image", "").length() <= 5) {
                            Toast.makeText(AddSpecialRequestActivity.this, "تصویر را بارگذاری نکرده اید.", Toast.LENGTH_SHORT).show();
                        } else {
                            new SweetAlertDialog(AddSpecialRequestActivity.this, SweetAlertDialog.WARNING_TYPE)
                                    .setTitleText(" ثبت!")
                                    .setContentText("آیا میخواهید درخواست ارسالی ثبت شود؟")
                                    .setCancelText("خیر")
                                    .setConfirmText("بله")
                                    .showCancelButton(true)
                                    .setConfirmClickListener(sDialog -> {
                                        if (isNetworkAvailable(AddSpecialRequestActivity.this)) {
                                            ArrayList<NameValuePair> nameValuePairs = new ArrayList<>();
                                            nameValuePairs.add(new BasicNameValuePair("usernamekey", G.preferences.getString("username", null)));
                                            nameValuePairs.add(new BasicNameValuePair("type", "" + G.preferences.getInt("typeId_level_request", 1)));
                                            // A newly picked name wins; otherwise the server's
                                            // name from the extras is sent unchanged.
                                            if (G.preferences.getString("written_request_image", "").length() > 5) {
                                                nameValuePairs.add(new BasicNameValuePair("written_request", "" + G.preferences.getString("written_request_image", "")));
                                            } else {
                                                nameValuePairs.add(new BasicNameValuePair("written_request", "" + getIntent().getExtras().getString("written_request")));
                                            }
                                            nameValuePairs.add(new BasicNameValuePair("national_card", "0"));
                                            nameValuePairs.add(new BasicNameValuePair("form", "0"));
                                            nameValuePairs.add(new BasicNameValuePair("shaba_number", ""));
                                            nameValuePairs.add(new BasicNameValuePair("account_number", ""));
                                            nameValuePairs.add(new BasicNameValuePair("id", "" + getIntent().getExtras().getInt("id")));
                                            // Logging only; it prints the stored name and the
                                            // length of the last NameImage.
                                            Log.e("imagelength", G.preferences.getString("written_request_image", "") + "     " + NameImage.length() + " n e");
                                            Log.e("statuss", "" + nameValuePairs);

                                            addRequest(nameValuePairs);
                                            sDialog.dismiss();
                                        } else {
                                            Toast.makeText(AddSpecialRequestActivity.this, "اینترنت خود را چک کنید", Toast.LENGTH_SHORT).show();
                                        }
                                    })
                                    .show();
                        }
                    } else if (G.preferences.getString("type_level_request", null).equals("ارسال بازخرید")) {
                        edt_number_shaba.setText("");
                        edt_number_hesab.setText("");
                        Log.e("dghfd", getIntent().getExtras().getString("written_request").length() + "  f");
                        Log.e("dghfd", G.preferences.getString("written_request_image", "").length() + "  s");
                        // A missing form picture does not block this kind; only the written
                        // request is tested.
                        if (getIntent().getExtras().getString("written_request").length() <= 5 && G.preferences.getString("written_request_image", "").length() <= 5) {
                            Toast.makeText(AddSpecialRequestActivity.this, "تصویر را بارگذاری نکرده اید.", Toast.LENGTH_SHORT).show();
                        } else {
                            new SweetAlertDialog(AddSpecialRequestActivity.this, SweetAlertDialog.WARNING_TYPE)
                                    .setTitleText(" ثبت!")
                                    .setContentText("آیا میخواهید درخواست ارسالی ثبت شود؟")
                                    .setCancelText("خیر")
                                    .setConfirmText("بله")
                                    .showCancelButton(true)
                                    .setConfirmClickListener(sDialog -> {
                                        if (isNetworkAvailable(AddSpecialRequestActivity.this)) {
                                            ArrayList<NameValuePair> nameValuePairs = new ArrayList<>();
                                            nameValuePairs.add(new BasicNameValuePair("usernamekey", G.preferences.getString("username", null)));
                                            nameValuePairs.add(new BasicNameValuePair("type", "" + G.preferences.getInt("typeId_level_request", 1)));
                                            if (G.preferences.getString("written_request_image", "").length() > 5) {
                                                nameValuePairs.add(new BasicNameValuePair("written_request", "" + G.preferences.getString("written_request_image", "")));
                                            } else {
                                                nameValuePairs.add(new BasicNameValuePair("written_request", "" + getIntent().getExtras().getString("written_request")));
                                            }
                                            nameValuePairs.add(new BasicNameValuePair("national_card", "0"));
                                            // The form follows the same rule as the written
                                            // request: a picked name over five characters,
                                            // otherwise the extra.
                                            if (G.preferences.getString("form_request_image", "").length() > 5) {
                                                nameValuePairs.add(new BasicNameValuePair("form", "" + G.preferences.getString("form_request_image", "")));
                                            } else {
                                                nameValuePairs.add(new BasicNameValuePair("form", "" + getIntent().getExtras().getString("form")));
                                            }
                                            nameValuePairs.add(new BasicNameValuePair("shaba_number", ""));
                                            nameValuePairs.add(new BasicNameValuePair("account_number", ""));
                                            nameValuePairs.add(new BasicNameValuePair("id", "" + getIntent().getExtras().getInt("id")));
                                            Log.e("imagelength", G.preferences.getString("written_request_image", "") + "     " + NameImage.length() + " n b");

                                            addRequest(nameValuePairs);
                                            sDialog.dismiss();
                                        } else {
                                            Toast.makeText(AddSpecialRequestActivity.this, "اینترنت خود را چک کنید", Toast.LENGTH_SHORT).show();
                                        }
                                    })
                                    .show();
                        }
                    }
                }
            });

        } else {
            // Create listener. It sends no id pair and uses only names picked on this screen, with
            // no fallback to extras.
            send_pic_emza.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final String edt_shaba_request = edt_number_shaba.getText().toString();
                    final String edt_hesab_request = edt_number_hesab.getText().toString();

                    // Each kind needs the pictures it sends: the written request, or for a credit
                    // card the national card and the form. A name is stored only once its crop
                    // succeeds.
                    boolean card = G.preferences.getString("type_level_request", "").equals("ارسال کارت اعتباری");
                    // This gate uses less than five, unlike the edit listener's five or fewer, so
                    // a five-character name passes here. For kind 4, a picked national card with
                    // an empty form name still fails, because 0 is below 5.
                    if (card ? G.preferences.getString("national_card_request_image", "").length() < 5 || G.preferences.getString("form_request_image", "").length() < 5
                            : G.preferences.getString("written_request_image", "").length() < 5) {
                        Toast.makeText(AddSpecialRequestActivity.this, "تصویر را بارگذاری نکرده اید.", Toast.LENGTH_SHORT).show();
                    } else {
                        // The bank fields are checked only after the picture gate has passed.
                        if (G.preferences.getString("type_level_request", null).equals("ارسال وام")) {
                            // Both fields must hold text before their lengths are compared, as in
                            // the edit listener: shaba at least 16, account at least 10.
                            if (!TextUtils.isEmpty(edt_shaba_request) && !TextUtils.isEmpty(edt_hesab_request)) {
                                if (edt_shaba_request.length() < 16) {
                                    edt_number_shaba.setError("شماره شبا را به درستی وارد کنید");
                                    Toast.makeText(AddSpecialRequestActivity.this, "شماره شبا را به درستی وارد کنید", Toast.LENGTH_SHORT).show();
                                } else if (edt_hesab_request.length() < 10) {
                                    Toast.makeText(AddSpecialRequestActivity.this, "شماره حساب را به درستی وارد کنید", Toast.LENGTH_SHORT).show();
                                    edt_number_hesab.setError("شماره حساب را به درستی وارد کنید");
                                } else {
                                    new SweetAlertDialog(AddSpecialRequestActivity.this, SweetAlertDialog.WARNING_TYPE)
                                            .setTitleText(" ثبت!")
                                            .setContentText("آیا میخواهید درخواست ارسالی ثبت شود؟")
                                            .setCancelText("خیر")
                                            .setConfirmText("بله")
                                            .showCancelButton(true)
                                            .setConfirmClickListener(sDialog -> {
                                                if (isNetworkAvailable(AddSpecialRequestActivity.this)) {
                                                    ArrayList<NameValuePair> nameValuePairs = new ArrayList<>();

                                                    nameValuePairs.add(new BasicNameValuePair("usernamekey", G.preferences.getString("username", null)));
                                                    nameValuePairs.add(new BasicNameValuePair("type", "" + G.preferences.getInt("typeId_level_request", 1)));
                                                    // The stored name is sent as it is; the gate above
                                                    // checks this key.
                                                    nameValuePairs.add(new BasicNameValuePair("written_request", "" + G.preferences.getString("written_request_image", "")));
                                                    nameValuePairs.add(new BasicNameValuePair("national_card", "0"));
                                                    nameValuePairs.add(new BasicNameValuePair("form", "0"));
                                                    // The bank numbers go as typed; only their lengths
                                                    // were checked.
                                                    nameValuePairs.add(new BasicNameValuePair("shaba_number", edt_shaba_request));
                                                    nameValuePairs.add(new BasicNameValuePair("account_number", edt_hesab_request));


                                                    addRequest(nameValuePairs);
                                                    sDialog.dismiss();
                                                } else {
                                                    Toast.makeText(AddSpecialRequestActivity.this, "اینترنت خود را چک کنید", Toast.LENGTH_SHORT).show();
                                                }
                                            })
                                            .show();
                                }
                            } else {
                                if (edt_shaba_request.equals("")) {
                                    edt_number_shaba.setError("شماره شبا را به درستی وارد کنید");
                                }
                                if (edt_hesab_request.equals("")) {
                                    edt_number_hesab.setError("شماره حساب را به درستی وارد کنید");
                                }
                            }
                        } else if (G.preferences.getString("type_level_request", null).equals("ارسال کارت اعتباری")) {
                            // The number fields are blanked on screen; empty values are sent for
                            // them below.
                            edt_number_shaba.setText("");
                            edt_number_hesab.setText("");
                            new SweetAlertDialog(AddSpecialRequestActivity.this, SweetAlertDialog.WARNING_TYPE)
                                    .setTitleText(" ثبت!")
                                    .setContentText("آیا میخواهید درخواست ارسالی ثبت شود؟")
                                    .setCancelText("خیر")
                                    .setConfirmText("بله")
                                    .showCancelButton(true)
                                    .setConfirmClickListener(sDialog -> {
                                        if (isNetworkAvailable(AddSpecialRequestActivity.this)) {
                                            ArrayList<NameValuePair> nameValuePairs = new ArrayList<>();
                                            // Unlike the other branches, a missing username is
                                            // sent as an empty string rather than null.
                                            nameValuePairs.add(new BasicNameValuePair("usernamekey", G.preferences.getString("username", "")));
                                            nameValuePairs.add(new BasicNameValuePair("type", "" + G.preferences.getInt("typeId_level_request", 1)));
                                            nameValuePairs.add(new BasicNameValuePair("written_request", "0"));
                                            // The gate at the tap checked both names for this
                                            // kind, so the null default is not what normally gets
                                            // sent.
                                            nameValuePairs.add(new BasicNameValuePair("national_card", G.preferences.getString("national_card_request_image", null)));
                                            nameValuePairs.add(new BasicNameValuePair("form", G.preferences.getString("form_request_image", "")));
                                            nameValuePairs.add(new BasicNameValuePair("shaba_number", ""));
                                            nameValuePairs.add(new BasicNameValuePair("account_number", ""));
                                            // No id pair is added, so the server receives this as
                                            // a new request.
                                            addRequest(nameValuePairs);


                                            sDialog.dismiss();
                                        } else {
                                            Toast.makeText(AddSpecialRequestActivity.this, "اینترنت خود را چک کنید", Toast.LENGTH_SHORT).show();
                                        }
                                    })
                                    .show();

                        } else if (G.preferences.getString("type_level_request", null).equals("ارسال الحاقیه")) {
                            edt_number_shaba.setText("");
                            edt_number_hesab.setText("");
                            new SweetAlertDialog(AddSpecialRequestActivity.this, SweetAlertDialog.WARNING_TYPE)
                                    .setTitleText(" ثبت!")
                                    .setContentText("آیا میخواهید درخواست ارسالی ثبت شود؟")
                                    .setCancelText("خیر")
                                    .setConfirmText("بله")
                                    .showCancelButton(true)
                                    .setConfirmClickListener(sDialog -> {
                                        if (isNetworkAvailable(AddSpecialRequestActivity.this)) {
                                            ArrayList<NameValuePair> nameValuePairs = new ArrayList<>();
                                            nameValuePairs.add(new BasicNameValuePair("usernamekey", G.preferences.getString("username", null)));
                                            nameValuePairs.add(new BasicNameValuePair("type", "" + G.preferences.getInt("typeId_level_request", 1)));
                                            // The stored name is sent as it is; the gate checked
                                            // this key.
                                            nameValuePairs.add(new BasicNameValuePair("written_request", "" + G.preferences.getString("written_request_image", "")));
                                            nameValuePairs.add(new BasicNameValuePair("national_card", "0"));
                                            nameValuePairs.add(new BasicNameValuePair("form", "0"));
                                            nameValuePairs.add(new BasicNameValuePair("shaba_number", ""));
                                            nameValuePairs.add(new BasicNameValuePair("account_number", ""));
                                            Log.e("statuss", "" + nameValuePairs);

                                            addRequest(nameValuePairs);
                                            sDialog.dismiss();
                                        } else {
                                            Toast.makeText(AddSpecialRequestActivity.this, "اینترنت خود را چک کنید", Toast.LENGTH_SHORT).show();
                                        }
                                    })
                                    .show();
                        } else if (G.preferences.getString("type_level_request", null).equals("ارسال بازخرید")) {
                            edt_number_shaba.setText("");
                            edt_number_hesab.setText("");
                            new SweetAlertDialog(AddSpecialRequestActivity.this, SweetAlertDialog.WARNING_TYPE)
                                    .setTitleText(" ثبت!")
                                    .setContentText("آیا میخواهید درخواست ارسالی ثبت شود؟")
                                    .setCancelText("خیر")
                                    .setConfirmText("بله")
                                    .showCancelButton(true)
                                    .setConfirmClickListener(sDialog -> {
                                        if (isNetworkAvailable(AddSpecialRequestActivity.this)) {
                                            ArrayList<NameValuePair> nameValuePairs = new ArrayList<>();
                                            nameValuePairs.add(new BasicNameValuePair("usernamekey", G.preferences.getString("username", null)));
                                            nameValuePairs.add(new BasicNameValuePair("type", "" + G.preferences.getInt("typeId_level_request", 1)));
                                            nameValuePairs.add(new BasicNameValuePair("written_request", "" + G.preferences.getString("written_request_image", "")));
                                            nameValuePairs.add(new BasicNameValuePair("national_card", "0"));
                                            // form is sent as stored and is empty when no second
                                            // picture was picked, since the gate checks only the
                                            // written request key for this kind.
                                            nameValuePairs.add(new BasicNameValuePair("form", G.preferences.getString("form_request_image", "")));
                                            nameValuePairs.add(new BasicNameValuePair("shaba_number", ""));
                                            nameValuePairs.add(new BasicNameValuePair("account_number", ""));


                                            addRequest(nameValuePairs);
                                            sDialog.dismiss();
                                        } else {
                                            Toast.makeText(AddSpecialRequestActivity.this, "اینترنت خود را چک کنید", Toast.LENGTH_SHORT).show();
                                        }
                                    })
                                    .show();
                        }
                    }
                }
            });

        }

    }

    /**
     * Loads the list for the code-change panel on a background thread and fills spinner_moshaver
     * on the main thread. pDialog must be showing, because every path of onPostExecute dismisses
     * it.
     */
    void getAccesses() {
        new AsyncTask<Object, Object, String>() {
            @Override
            protected String doInBackground(Object... params) {
                // readUrl is called with G.server plus getAccesses and no parameters.
                return Webservice.readUrl(G.server + "getAccesses", null);
            }

            @Override
            protected void onPostExecute(String response) {
                Log.e("responsexzxzxzzxzx", "" + response);
                // A response of two characters or fewer counts as failure. An empty string, or an
                // empty JSON array at two characters, shows the error toast and leaves the spinner
                // as it was.
                if (response.length() > 2) {
                    try {
                        JSONArray array = new JSONArray(response);
                        list_moshaveran = new ArrayList<>();


                        for (int i = 0; i < array.length(); i++) {
                            // Each element must carry id, code, name and username as strings; a
                            // missing key throws JSONException, which dismisses the dialog and
                            // shows the error toast.
                            JSONObject object = array.getJSONObject(i);
                            ModelgetAccess modelgetAccess = new ModelgetAccess();
                            modelgetAccess.setId(object.getString("id"));
                            modelgetAccess.setCode(object.getString("code"));
                            modelgetAccess.setName(object.getString("name"));
                            modelgetAccess.setUsername(object.getString("username"));


                            list_moshaveran.add(modelgetAccess);

                        }
                        Log.e("lenght??", "" + list_moshaveran.size());

                        List<String> arr = new ArrayList<String>();

                        // Names are added in list order, so adapter position i and list entry i
                        // are the same record.
                        for (int i = 0; i < list_moshaveran.size(); i++) {
                            arr.add(list_moshaveran.get(i).getName());
                        }
                        // Passes a synthetic ACTION_UP event, with times, coordinates and meta
                        // state of 1, to the spinner's own onTouch before its adapter is set.
                        spinner_moshaver.onTouch(spinner_moshaver, MotionEvent.obtain(1, 1, MotionEvent.ACTION_UP, 1, 1, 1));
                        final ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(AddSpecialRequestActivity.this,
                                R.layout.item_spiner, arr);
                        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        spinner_moshaver.setAdapter(dataAdapter);
                        // Each selection overwrites the three _selected_request keys, so the
                        // code-change post uses the entry selected last.
                        spinner_moshaver.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(final AdapterView<?> parent, View view, final int position, long id) {
                                String selected = dataAdapter.getItem(position);
                                // The selected entry's code is shown in txt_code_later. Its
                                // username, name and code are stored for the
                                // send_Movement_moshaver listener, which sends them as user_adv,
                                // moshaver_name and old_code.
                                code_moshaver = list_moshaveran.get(position).getCode().toString();
                                txt_code_later.setText(code_moshaver);
                                G.preferences.edit().putString("username_moshaver_selected_request", list_moshaveran.get(position).getUsername().toString()).apply();
                                G.preferences.edit().putString("name_moshaver_selected_request", list_moshaveran.get(position).getName().toString()).apply();
                                G.preferences.edit().putString("old_code_moshaver_selected_request", list_moshaveran.get(position).getCode().toString()).apply();

                                Log.e("usernameeee", G.preferences.getString("name_moshaver_selected_request", null));

                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {

                            }

                        });


                        // On success the dialog closes only after the adapter and listener are in
                        // place.
                        pDialog.dismiss();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A parse failure keeps whatever adapter spinner_moshaver had before.
                        pDialog.dismiss();
                        Toast.makeText(AddSpecialRequestActivity.this, "مشکل در ارسال اطلاعات", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    pDialog.dismiss();
                    Toast.makeText(AddSpecialRequestActivity.this, "مشکل در ارسال اطلاعات", Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
    }

    /**
     * Posts the request fields to addRequest with a progress dialog the user cannot cancel. The
     * dialog and then the screen close when the response arrives, whatever the response is.
     */
    void addRequest(ArrayList<NameValuePair> p_list) {

        // This dialog is a local variable that hides the pDialog field, so the getAccesses dialog
        // is not touched.
        SweetAlertDialog pDialog = new SweetAlertDialog(AddSpecialRequestActivity.this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#ED1651"));
        pDialog.setTitleText("در حال ارسال اطلاعات ....");
        pDialog.setCancelable(false);
        pDialog.show();
        new AsyncTask<Object, Object, String>() {
            @Override
            protected String doInBackground(Object... params) {
                // readUrl gets G.server plus addRequest and the pairs built by the submit
                // listener.
                return Webservice.readUrl(G.server + "addRequest", p_list);
            }

            @Override
            protected void onPostExecute(String response) {
                pDialog.dismiss();
                // The screen closes before the response is checked, so the toast below is the only
                // result the user sees.
                finish();
                Log.e("responsexzxzxzzxzx", "" + response);
                // Success is only the exact text request added or update. Any other response
                // longer than two characters shows the error toast, and one of two characters or
                // fewer shows nothing.
                if (response.length() > 2) {
                    if (response.equals("request added")||response.equals("update")) {
                        Toast.makeText(AddSpecialRequestActivity.this, "اطلاعات شما با موفقیت ارسال شد", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(AddSpecialRequestActivity.this, "مشکل در ارسال اطلاعات", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }.execute();
    }

    /**
     * Posts the code-change pairs to codeTransfering behind its own progress dialog. Unlike
     * addRequest, the screen stays open, so the user can change the entry or code and send again.
     */
    void codeTransfering(ArrayList<NameValuePair> p_list) {

        SweetAlertDialog pDialog = new SweetAlertDialog(AddSpecialRequestActivity.this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#ED1651"));
        pDialog.setTitleText("در حال ارسال اطلاعات ....");
        pDialog.setCancelable(false);
        pDialog.show();
        new AsyncTask<Object, Object, String>() {
            @Override
            protected String doInBackground(Object... params) {
                // readUrl gets G.server plus codeTransfering and the pairs from the
                // send_Movement_moshaver listener.
                return Webservice.readUrl(G.server + "codeTransfering", p_list);
            }

            @Override
            protected void onPostExecute(String response) {
                pDialog.dismiss();
                Log.e("responsexzxzxzzxzx", "" + response);
                if (response.length() > 2) {
                    // Success is only the exact text codeTransfering added. Other responses longer
                    // than two characters show the error toast, and shorter ones show nothing.
                    if (response.equals("codeTransfering added")) {
                        Toast.makeText(AddSpecialRequestActivity.this, "اطلاعات شما با موفقیت ارسال شد", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(AddSpecialRequestActivity.this, "مشکل در ارسال اطلاعات", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }.execute();
    }

    /**
     * Opens the picker only when storage access is already held; otherwise checkRunTimePermission
     * asks for it, and that method does not open the picker itself.
     */
    public void selectImage() {
        // The condition groups as (API 30 or later and all-files access) or WRITE_EXTERNAL_STORAGE
        // granted. On older versions the runtime permission alone decides.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && Environment.isExternalStorageManager()
                || ActivityCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            selImage();
        } else {
            //Request permission
            checkRunTimePermission();
        }
    }

    /**
     * Each call builds a new ImagePicker whose callback starts UCrop on the chosen picture.
     * getFilename runs inside that callback, so NameImage and imagepath1 are both set for this
     * crop before it starts, and onActivityResult later stores that NameImage.
     */
    public void selImage() {
        imagePicker = new ImagePicker(this,
                null,
                uri -> {
                    // The crop screen uses the app's primary colours for its toolbar and status
                    // bar.
                    UCrop.Options options = new UCrop.Options();
                    options.setToolbarColor(ContextCompat.getColor(getApplication(), R.color.colorPrimary));
                    options.setStatusBarColor(ContextCompat.getColor(getApplication(), R.color.colorPrimaryDark));
                    options.setToolbarTitle("ویرایش تصویر");
                    // The destination is a new file in the public Pictures folder; UCrop writes
                    // the cropped picture there, no larger than 1900 by 1900 pixels.
                    Uri destinationUri = Uri.fromFile(new File(getFilename()));
                    imagepath1 = destinationUri.getPath();
                    UCrop.of(uri, destinationUri)
                            .withOptions(options)
                            .withMaxResultSize(1900, 1900)
                            .start(this);
                });
        imagePicker.choosePicture(true);
    }

    /**
     * Shows a toast, then asks for access in one of two ways, chosen by API level.
     */
    private void checkRunTimePermission() {
        Toast.makeText(this, "لطفأ دسترسی لازم برای انتخاب تصویر را به اپلیکیشن بدهید!", Toast.LENGTH_SHORT).show();
        boolean settingsOpened = false;
        // On API 30 or later without all-files access, opens this app's page of the all-files
        // access setting, and the runtime request is skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !Environment.isExternalStorageManager()) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
            intent.setData(Uri.fromParts("package", getPackageName(), null));
            startActivity(intent);
            settingsOpened = true;
        }
        // Otherwise, on API 23 or later, requests WRITE_EXTERNAL_STORAGE with request code 11111.
        // Below API 23 only the toast shows.
        if (!settingsOpened) {
            String[] permissionArrays = new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE};

            //check runtime permission
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(permissionArrays, 11111);
            }

        }
    }


    /**
     * Hands every result to the picker first, which is how a chosen picture reaches the crop step,
     * then handles the crop result itself. A cancelled crop matches neither branch and changes
     * nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (imagePicker != null)
            imagePicker.handleActivityResult(resultCode, requestCode, data);

        // Only a successful result of the crop request reaches this branch.
        if (resultCode == RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
            final Uri resultUri = UCrop.getOutput(data);
            outPutFile = new File(resultUri + "");
            try {
                // Decoding comes before the name is stored, so a picture that cannot be read
                // leaves the earlier stored name in place.
                bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), resultUri);

                // typeImage picks the preference key and the preview for the cropped image. 1
                // stores written_request_image. 2, from the national code button, stores
                // national_card_request_image and shows in write_image_img2. 3, from the form button,
                // stores form_request_image and shows in write_image_img. 5 stores
                // form_request_image and shows in write_image2_img. Values 3 and 5 share one key,
                // the form that both kinds send; only one of the two kinds shows its button, and a
                // change of kind clears the key.
                if (typeImage == 1) {
                    write_image_img.setVisibility(View.VISIBLE);
                    // The stored value is NameImage, set by getFilename for this same crop, plus
                    // .jpg; both submit gates test its length.
                    G.preferences.edit().putString("written_request_image", NameImage + ".jpg").apply();
                    Picasso.get().load(resultUri).error(R.drawable.noimage).placeholder(R.drawable.noimage).into(write_image_img);
                } else if (typeImage == 2) {
                    // The national card preview is made visible even if kind 4's layout had hidden
                    // it.
                    write_image_img2.setVisibility(View.VISIBLE);
                    G.preferences.edit().putString("national_card_request_image", NameImage + ".jpg").apply();
                    Picasso.get().load(resultUri).error(R.drawable.noimage).placeholder(R.drawable.noimage).into(write_image_img2);
                } else if (typeImage == 3) {
                    // Kind 4's form shares the main preview with the written request, because kind
                    // 4 has no written request.
                    write_image_img.setVisibility(View.VISIBLE);
                    G.preferences.edit().putString("form_request_image", NameImage + ".jpg").apply();
                    Picasso.get().load(resultUri).error(R.drawable.noimage).placeholder(R.drawable.noimage).into(write_image_img);
                } else if (typeImage == 5) {
                    // The third kind's form shows in the second preview but goes under the same
                    // key as kind 4's form.
                    write_image2_img.setVisibility(View.VISIBLE);
                    G.preferences.edit().putString("form_request_image", NameImage + ".jpg").apply();
                    Picasso.get().load(resultUri).error(R.drawable.noimage).placeholder(R.drawable.noimage).into(write_image2_img);
                }
                // The uploadurl key is set to uploadrequests on each successful crop, just before
                // the upload starts.
                G.preferences.edit().putString("uploadurl", "uploadrequests").apply();
                // The upload starts right after the crop, before submit, with the crop destination
                // path; the request later carries only the stored name.
                new UploadTask().execute(imagepath1);
            } catch (IOException e) {
                // When the picture cannot be read, no name is stored and no upload starts.
                Toast.makeText(this, "خطایی رخ داده است", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }


        } else if (resultCode == UCrop.RESULT_ERROR) {
            // A failed crop only shows a toast; stored names and previews keep their earlier
            // values.
            Toast.makeText(this, "خطایی رخ داده است", Toast.LENGTH_SHORT).show();
            final Throwable cropError = UCrop.getError(data);
        }
    }


    /**
     * Builds the crop destination path in the public Pictures folder and creates the folder if
     * needed. It sets NameImage as a side effect, so each call replaces the name from the previous
     * pick.
     */
    private String getFilename() {
        File file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        if (!file.exists()) {
            file.mkdirs();
        }
        // The name is the local time as yyyyMMdd_HHmmss, an underscore and a random number.
        // nextInt(9000000) gives 0 to 8999999, so adding 1000000 gives 1000000 to 9999999, always
        // seven digits. Before conversion the name has 8 + 1 + 6 + 1 + 7 = 23 characters.
        String currentTimeStampString = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        Random rand = new Random();
        int n = rand.nextInt(9000000) + 1000000;
        currentTimeStampString = currentTimeStampString + "_" + n;
        // The full path is the folder, a slash, the name and .jpg.
        String filePath = (file.getAbsolutePath() + "/" + currentTimeStampString + ".jpg");
        NameImage = G.converToEn(currentTimeStampString);
        // NameImage gets only the converted base name, while the returned path passes through both
        // G.converToEn and G.NumToEn.
        return G.NumToEn(G.converToEn(filePath));

    }

    /**
     * True only when an active network exists and reports itself connected; each of the two calls
     * fetches the network info afresh.
     */
    public boolean isNetworkAvailable(Context con) {
        ConnectivityManager cm =
                (ConnectivityManager) con.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected();

    }

    /**
     * Wraps the base context with ViewPump, so views inflated by this screen pass through its
     * interceptors.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * Leaving keeps the picked names in preferences. The next opening clears them: in create mode
     * at once, and in edit mode in the type branches for types 1 to 4.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        AddSpecialRequestActivity.this.finish();
    }
}
