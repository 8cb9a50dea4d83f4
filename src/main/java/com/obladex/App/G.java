package com.obladex.App;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.widget.Button;

import com.google.firebase.FirebaseApp;
import com.mohamadamin.persianmaterialdatetimepicker.date.DatePickerDialog;
import com.mohamadamin.persianmaterialdatetimepicker.utils.PersianCalendar;
import com.obladex.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * The application class (manifest android:name). Every member is static: onCreate fills the
 * values that no activity assigns (preferences, inflater, server, preserver, steps,
 * AndroidAppVersion); context and activity are reassigned by the screens themselves.
 */
public class G extends Application {

    public static SharedPreferences preferences;
    public static Context context;
    public static Activity activity;
    public static LayoutInflater inflater;

    // preserver is the site root and ends in "/"; server is preserver + the action script and ends
    // inside the query ("...?action="), so callers append the action name and sometimes "&key=value".
    public static String server;
    public static String preserver;

    // Guard of the date buttons' TextWatchers: a watcher acts only while it is false.
    // show_date_picker clears it just before writing the picked date.
    public static boolean accessTextChange = true;

    // The last date picked with show_date_picker, Jalali, month 1-12.
    public static int selectedYear;
    public static int selectedMonth;
    public static int selectedDay;

    // Labels of the progress view: life policy levels (step 0-6) and mehregan status (step 0-3).
    public static String[] steps;
    public static String[] stepsmehregan;

    public static int AndroidAppVersion;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        preferences = getSharedPreferences("obladex", MODE_PRIVATE);
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        preserver = getString(R.string.preserver);
        server = preserver + getString(R.string.server_script);

        try {
            AndroidAppVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        steps = new String[]{"ثبت اولیه", "تأیید و صدور", "سریال جنرال", "پرداخت", "چاپ", "تحویل", "تکمیل شده"};
        stepsmehregan = new String[]{"تایید مشاور", "تایید حسابداری", "صدور", "تکمیل شده"};

        // Push settings are placeholders (res/values/firebase.xml): the app starts, the token
        // request fails offline and the callers' failure path runs.
        FirebaseApp.initializeApp(this);
    }

    public static void setLocale(Locale locale, Context context) {
        Locale.setDefault(locale);
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.locale = locale;
        context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
    }

    /**
     * Opens the Persian date picker on today. The picked date is kept in selectedYear/Month/Day
     * (month 1-based) and written to the button as "y/m/d" without padding, which also fires the
     * button's own TextWatcher.
     */
    public static void show_date_picker(Activity activity, final Button target) {
        PersianCalendar now = new PersianCalendar();
        DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                        selectedYear = year;
                        selectedMonth = monthOfYear + 1;
                        selectedDay = dayOfMonth;
                        accessTextChange = false;
                        target.setText(selectedYear + "/" + selectedMonth + "/" + selectedDay);
                        // a button without a watcher leaves the flag false; close it again
                        accessTextChange = true;
                    }
                },
                now.getPersianYear(),
                now.getPersianMonth(),
                now.getPersianDay()
        );
        datePickerDialog.show(activity.getFragmentManager(), "Datepickerdialog");
    }

    /**
     * Puts "," thousands separators into a number string ("-1234567.5" gives "-1,234,567.5").
     * Anything that is not such a number is returned unchanged.
     */
    public static String getDecimalFormattedString(String number) {
        if (number == null || !number.matches("-?\\d+(\\.\\d*)?")) {
            return number;
        }
        String sign = "";
        String digits = number;
        if (digits.startsWith("-")) {
            sign = "-";
            digits = digits.substring(1);
        }
        String fraction = "";
        int dot = digits.indexOf('.');
        if (dot >= 0) {
            fraction = digits.substring(dot);
            digits = digits.substring(0, dot);
        }
        StringBuilder builder = new StringBuilder();
        int count = 0;
        for (int i = digits.length() - 1; i >= 0; i--) {
            if (count == 3) {
                builder.insert(0, ',');
                count = 0;
            }
            builder.insert(0, digits.charAt(i));
            count++;
        }
        return sign + builder + fraction;
    }

    /**
     * Iranian national code: ten digits whose last digit is the check digit of the first nine.
     */
    public static boolean validationNationalCode(String code) {
        code = converToEn(code);
        if (code == null || !code.matches("\\d{10}")) {
            return false;
        }
        if (code.matches("(\\d)\\1{9}")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 9; i++) {
            sum += (code.charAt(i) - '0') * (10 - i);
        }
        int r = sum % 11;
        int check = code.charAt(9) - '0';
        return (r < 2 && check == r) || (r >= 2 && check == 11 - r);
    }

    /**
     * Persian (U+06F0-06F9) and Arabic-Indic (U+0660-0669) digits to ASCII digits.
     */
    public static String converToEn(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder builder = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c >= '\u06F0' && c <= '\u06F9') {
                c = (char) ('0' + (c - '\u06F0'));
            } else if (c >= '\u0660' && c <= '\u0669') {
                c = (char) ('0' + (c - '\u0660'));
            }
            builder.append(c);
        }
        return builder.toString();
    }

    public static String NumToEn(String text) {
        return converToEn(text);
    }

    /**
     * Today plus dayOffset days (Gregorian), formatted with pattern in Latin digits.
     */
    public static String getCalculatedDate(String pattern, int dayOffset) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_YEAR, dayOffset);
        return new SimpleDateFormat(pattern, Locale.ENGLISH).format(calendar.getTime());
    }

    /**
     * The current Jalali year.
     */
    public static int getInYear() {
        Calendar calendar = Calendar.getInstance();
        CalendarTool calendarTool = new CalendarTool();
        calendarTool.setGregorianDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DAY_OF_MONTH));
        return calendarTool.getIranianYear();
    }

    public static String getSelected(SearchableSpinner spinner) {
        return spinner.getSelectedItem().toString();
    }
}
