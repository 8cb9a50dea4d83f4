/*
 * Handles sign-in and password-reset requests against the server. The submit button checks the
 * fields, then ersaldata posts them to check_user. On a JSON array reply it saves the first user's
 * record into G.preferences and opens AppMainActivity; a reply containing the time-access denial
 * opens it too, with a deny flag. The forget-password link opens a dialog whose send button passes
 * the entered code to smsforget. Each network call runs in an AsyncTask behind a non-cancelable
 * progress dialog that is dismissed when the reply arrives.
 */
package com.obladex.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.obladex.App.G;
import com.obladex.App.Webservice;
import com.obladex.R;
import com.ontbee.legacyforks.cn.pedant.SweetAlert.SweetAlertDialog;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppLoginActivity extends AppCompatActivity {

    /**
     * Bound to the layout fields in onCreate. USER and PASS keep their text from the last submit
     * and are read again when the reply arrives, for the welcome toast.
     */
    EditText user, password;
    private String USER, PASS;
    /**
     * Holds the current forget-password dialog. Each call to DialogForgetPassword replaces it, and
     * the dialog's buttons dismiss whichever one is stored here.
     */
    AlertDialog  alertDialogs_forget_pss;
    TextView txt_forget_pass;
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        G.context=this;

        // setLocale is given G.context, so the assignment above has to come first.
        G.setLocale(new Locale("en"),G.context);


        ActionBar actionBar= getSupportActionBar();
        actionBar.hide();
        user = (EditText) findViewById(R.id.user);
        password = (EditText) findViewById(R.id.password);
        txt_forget_pass=(TextView)findViewById(R.id.txt_forget_pass);
        // Blanks the stored username every time the login screen is created, before any new
        // sign-in writes it again.
        G.preferences.edit().putString("username", "").apply();

        txt_forget_pass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                DialogForgetPassword(AppLoginActivity.this);


            }
        });

        Button btn = (Button) findViewById(R.id.btnsubmit);
        btn.setOnClickListener(

                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        USER = user.getText().toString();
                        PASS = password.getText().toString();

                        // The password must pass G.validationNationalCode before anything else.
                        // Otherwise the wrong-password toast is shown and the length checks below
                        // are never reached.
                        if (!G.validationNationalCode(PASS))
                        { Toast.makeText(AppLoginActivity.this,"پسورد را اشتباه وارد کرده اید",Toast.LENGTH_SHORT).show();
                            return;
                        }



                        // Next, the user name needs at least 2 characters and the password at
                        // least 10. For example, user "ab" with a 10-character password passes,
                        // while user "a" is rejected.
                        if (USER.length() < 2 || PASS.length() < 10) {

                            Toast.makeText(AppLoginActivity.this, "نام کاربری و رمز عبور را به درستی وارد کنید.", Toast.LENGTH_SHORT).show();

                        } else {
                            if (isNetworkAvailable(AppLoginActivity.this)) {
                                // Raw ArrayList filled with BasicNameValuePair items, matching the
                                // NameValuePair list that ersaldata takes.
                                ArrayList params = new ArrayList();
                                params.add(new BasicNameValuePair("username", "" + USER));
                                params.add(new BasicNameValuePair("password", "" + PASS));
                                ersaldata(params);
                            } else {
                                Toast.makeText(AppLoginActivity.this, "اینترنت خود را چک کنید", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
    }

    public boolean isNetworkAvailable(Context con) {

        ConnectivityManager cm = (ConnectivityManager) con.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Unlike isNetworkConnected in the FAQ screen, this also requires isConnected, so a
        // network that is still connecting reads as unavailable.
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected())
            return true;
        else
            return false;
    }

    void ersaldata(final ArrayList<NameValuePair> params) {
        // Back cannot close this dialog. It stays until onPostExecute dismisses it, which happens
        // first on every path.
        final SweetAlertDialog pDialog = new SweetAlertDialog(AppLoginActivity.this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#ED1651"));
        pDialog.setTitleText("در حال دریافت اطلاعات ");
        pDialog.setCancelable(false);
        pDialog.show();


        new AsyncTask<Object, Object, String>() {

            @Override
            protected String doInBackground(Object... objects) {

                String url = G.server + "check_user";
                Log.e("sssss", url);
                return Webservice.readUrl(url, params);
            }

            @Override
            protected void onPostExecute(String s) {
                pDialog.dismiss();
                // Prefixing "" turns a null reply into the text "null". That text has 4
                // characters, does not start with "[" and is not "user not found", so it ends at
                // the server-problem toast.
                String string=""+s;
                // Checked before anything else. Any reply containing this text opens
                // AppMainActivity with checkTimeAccess=deny and saves nothing, even if the reply
                // is a JSON array.
                if(string.contains("checkTimeAccess deny")){

                    Intent intent=new Intent(AppLoginActivity.this,AppMainActivity.class);
                    intent.putExtra("checkTimeAccess","deny");

                    startActivity(intent);
                    finish();

                }

                else  if (string.length() > 2) {
                    if (string.startsWith("[")) {
                        // The welcome toast is shown before parsing, so it appears even when
                        // parsing then fails.
                        Toast.makeText(AppLoginActivity.this, USER  + " عزیز خوش آمدید", Toast.LENGTH_SHORT).show();
                        JSONArray jsonArray;
                        try {
                            jsonArray = new JSONArray(string);
                            // Only the first element of the array is read; any further elements
                            // are ignored.
                            JSONObject jsonObject = jsonArray.getJSONObject(0);
                            String username = jsonObject.getString("username");
                            String password = jsonObject.getString("password");
                            String name = jsonObject.getString("name")+"";

                            // A JSON null comes back from getString as the text "null". replace
                            // removes every occurrence of that text, so a null field becomes "",
                            // and the same replacement also applies inside a longer value.
                            name=name.replace("null","");

                            String  code = jsonObject.getString("code")+"";

                            code=code.replace("null","");

                            String userId = jsonObject.getString("id")+"";

                            userId=userId.replace("null","");

                            String extra= jsonObject.getString("extra_access")+"";

                            extra=extra.replace("null","");

                            String salesEnable= jsonObject.getString("sales_enable")+"";

                            // For sales_enable and terminal_code a null becomes "0" instead of an
                            // empty string.
                            salesEnable=salesEnable.replace("null","0");

                            String  terminalCode = jsonObject.getString("terminal_code")+"";

                            terminalCode=terminalCode.replace("null","0");

                            // getInt throws JSONException when a field is missing or not numeric.
                            // That happens before edit(), so nothing is saved and the catch keeps
                            // the user on this screen.
                            int cashConsumption=jsonObject.getInt("cash_consumption");

                            int cashCeiling=jsonObject.getInt("cash_ceiling");

                            int typeUser=jsonObject.getInt("type_user");

                             SharedPreferences.Editor editprefs =  G.preferences.edit();

                            editprefs.putString("username",""+username);

                            editprefs.putString("password",""+password);

                            editprefs.putString("GGname",""+name);

                            editprefs.putString("GGcode",""+code);

                            editprefs.putString("GGextra",""+extra);

                            editprefs.putString("GGid",""+userId);

                            editprefs.putInt("GGcash_consumption",cashConsumption);

                             editprefs.putInt("GGcash_ceiling",cashCeiling);

                             editprefs.putInt("GGtype_user",typeUser);

                             editprefs.putString("GGsales_enable",""+salesEnable);

                             editprefs.putString("GGterminal_code",""+terminalCode);

                             // All values are saved as one batch, only after every field has been
                             // read without error.
                             editprefs.apply();



                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(AppLoginActivity.this, "مشکل در سرور دقایقی بعد تلاش کنید.", Toast.LENGTH_LONG).show();
                            return;
                        }
                        Intent intent1 = new Intent(AppLoginActivity.this, AppMainActivity.class);
                        intent1.putExtra("check  TimeAccess", "allow");
                        // Success opens AppMainActivity with checkTimeAccess set to none and
                        // finishes this screen, so Back does not return to the login form.
                        intent1.putExtra("checkTimeAccess","none");
                        startActivity(intent1);
                        finish();
                    }else if (string.equals("user not found")){
                        Toast.makeText(AppLoginActivity.this, "نام کاربری یا رمز عبور شما اشتباه می باشد.", Toast.LENGTH_SHORT).show();
                    }
                    else {
                        Toast.makeText(AppLoginActivity.this, "مشکل در سرور دقایقی بعد تلاش کنید.", Toast.LENGTH_LONG).show();
                    }
                }else {
                    Toast.makeText(AppLoginActivity.this,"مشکل در اتصال به سرور",Toast.LENGTH_SHORT).show();
                }
            }

        }.execute();

    }
    /**
     * Posts the entered code to smsforget behind its own progress dialog. Only two exact replies
     * produce a toast; any other reply closes the dialog without a message.
     */
    void smsforget(final ArrayList<NameValuePair> params) {
        final SweetAlertDialog pDialog = new SweetAlertDialog(AppLoginActivity.this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#ED1651"));
        pDialog.setTitleText("در حال ارسال اطلاعات ....");
        pDialog.setCancelable(false);
        pDialog.show();



        new AsyncTask<Object, Object, String>() {

            @Override
            protected String doInBackground(Object... objects) {

                return Webservice.readUrl(G.server + "smsforget", params);
            }

            @Override
            protected void onPostExecute(String s) {
                pDialog.dismiss();

                Log.e("responsexzxzxzzxzx",s);

                if (s.length() > 2) {
                    // "sms sended" gives the success toast, and the second, longer exact string
                    // gives the failure toast.
                    if (s.equals("sms sended")){
                        Toast.makeText (AppLoginActivity.this,"پیامک با موفقیت ارسال شد",Toast.LENGTH_SHORT).show();
                    }  else   if (s.equals("not found"+"\ufeff"+"sms sended")) {
                        Toast.makeText(AppLoginActivity.this, "مشکل در ارسال اطلاعات", Toast.LENGTH_SHORT).show();
                    }

                }
            }

        }.execute();
    }

    /**
     * Builds the forget-password dialog from its layout on each call. context must be an Activity,
     * because it is cast to one to check isFinishing and to read the display size.
     */
    public void  DialogForgetPassword(Context context){

        LayoutInflater li = LayoutInflater.from(context);
        View promptsView = li.inflate( R.layout.layou_dialog_forget_pass,  null);
        AlertDialog.Builder alertDialogBuilder= new AlertDialog.Builder(context);
        alertDialogBuilder.setView(promptsView);
        // Not cancelable, so only the cancel button or a successful send closes it.
        alertDialogBuilder.setCancelable(false);

        alertDialogs_forget_pss= alertDialogBuilder.create();
        alertDialogs_forget_pss.getWindow().setGravity(Gravity.CENTER_VERTICAL);

        WindowManager.LayoutParams wmlp =alertDialogs_forget_pss.getWindow().getAttributes();

        alertDialogs_forget_pss.getWindow().setAttributes(wmlp);

        alertDialogs_forget_pss.getWindow().setBackgroundDrawable(context.getResources().getDrawable( R.drawable.rounded_linear));
        Activity activity = (Activity) context;
        // Skips showing when the activity is finishing, because showing a dialog on a finishing
        // activity can fail with a window error.
        if (!activity.isFinishing())
        {
            //show dialog
            alertDialogs_forget_pss.show();
        }



        Button btn_send_code= (Button) promptsView.findViewById(R.id.btn_send_code);
        final EditText edt_natinal_code=promptsView.findViewById(R.id.edt_natinal_code);
        Button btn_cancle=(Button)promptsView.findViewById(R.id.btn_cancle);

        btn_send_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // An empty field and a field shorter than 10 characters get different field
                // errors. Only 10 or more characters are sent, under the key "password", and then
                // the dialog closes.
                if (!edt_natinal_code.getText().toString().equals(""))

                    if(edt_natinal_code.getText().length()<10){

                        edt_natinal_code.setError("کد ملی را به درستی وارد کنید");
                    }

                    else
                    {

                        ArrayList<NameValuePair> arrayList=new ArrayList<>();

                        arrayList.add(new BasicNameValuePair("password",""+edt_natinal_code.getText().toString()));

                        smsforget(arrayList);

                        alertDialogs_forget_pss.dismiss();

                    }
                else
                {

                    edt_natinal_code.setError("کد ملی خود را وارد کنید");

                }

            }
        });

        btn_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                alertDialogs_forget_pss.dismiss();

            }
        });

        // The width is 90 percent of the display width, cut down to an int: a 1080-pixel display
        // gives 972 pixels. The height wraps the content.
        final Display display = activity.getWindowManager().getDefaultDisplay();
        final Point size = new Point();
        display.getSize(size);
        int width = size.x;

        alertDialogs_forget_pss.getWindow().setLayout(((int)(width*0.90)),WindowManager.LayoutParams.WRAP_CONTENT);


    }


}
