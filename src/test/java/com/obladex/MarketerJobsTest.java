/*
 * Drives the marketer registration through Robolectric: the main screen's bazaryab card opens the
 * list, its add button opens the person form (AddBazaryabActivity), and that form starts the
 * documents form (AddBazaryabMadarekActivity). The tests then check the rows in backend.db and the
 * list search. Each test logs in and builds a fresh main screen, then moves from screen to screen
 * with next(...), clicks and typing. The second test stays on the person form to check its
 * validation errors and the search that fills the form from a stored person. The picture, row,
 * text and loading helpers come from PaymentJobsTest.
 */
package com.obladex;

import static android.os.Looper.getMainLooper;
import static com.obladex.PaymentJobsTest.confirm;
import static com.obladex.PaymentJobsTest.pickPicture;
import static com.obladex.PaymentJobsTest.rows;
import static com.obladex.PaymentJobsTest.text;
import static com.obladex.PaymentJobsTest.waitLoaded;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.obladex.Activity.AddBazaryabActivity;
import com.obladex.Activity.AddBazaryabMadarekActivity;
import com.obladex.Activity.AppMainActivity;
import com.obladex.Activity.ListEstelameBazaryab;
import com.obladex.App.G;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Marketer registration in two steps (J33). */
public class MarketerJobsTest extends AppTestBase {

    /**
     * Rebuilt before each test, so every bazaryabCard call clicks on this instance and gets a
     * newly started list.
     */
    private AppMainActivity main;

    @Before
    public void fromTheMainMenu() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // The documents screen writes picked and cropped pictures to files, so the permission and
        // an external dir must exist before any screen starts.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        org.robolectric.shadows.ShadowEnvironment.addExternalDir("sdcard"); // the phone's storage
        // Logged in before the main activity is built, so it starts as this user.
        loginAs("99000001");
        main = Robolectric.buildActivity(AppMainActivity.class).setup().get();
    }

    /**
     * Clicks the card and returns the list activity it started; the first test calls this twice,
     * the second time to search for the new row.
     */
    private ListEstelameBazaryab bazaryabCard() {
        main.findViewById(R.id.bazaryab).performClick();
        return next(main, ListEstelameBazaryab.class);
    }

    /**
     * Fills the seven fields both tests share; calling it again overwrites them, which the second
     * test uses to fix one field at a time.
     */
    private static void fillPerson(AddBazaryabActivity add, String name, String code) {
        type(add, R.id.nam, name);
        type(add, R.id.famili, "کاظمی");
        type(add, R.id.pedar, "حسن");
        type(add, R.id.codmelli, code);
        type(add, R.id.job, "معلم");
        type(add, R.id.neshani, "تهران، خیابان ولیعصر");
        type(add, R.id.number, "09121234567");
    }

    @Test
    public void registersAMarketerInTwoStepsAndFindsHimInTheList() throws Exception {
        ListEstelameBazaryab list = bazaryabCard();
        list.findViewById(R.id.fab).performClick();
        AddBazaryabActivity add = next(list, AddBazaryabActivity.class);
        fillPerson(add, "مریم", "0012345679");
        type(add, R.id.sodur, "قم");
        type(add, R.id.telephone, "02144556677");
        type(add, R.id.codep, "1234567890");
        pickDate(add.findViewById(R.id.tarikhtavalod), 1370, 5, 12);
        ((RadioButton) add.findViewById(R.id.radioFemale)).setChecked(true);
        ((RadioButton) add.findViewById(R.id.radio_mojarad)).setChecked(true);
        choose(add.findViewById(R.id.ostan), "تهران");
        choose(add.findViewById(R.id.shahr), "شهریار");
        // Sending is asynchronous, so the test waits until the documents screen has been started
        // before reading the persons row.
        add.findViewById(R.id.nextbtn).performClick();
        waitUntil(() -> shadowOf(add).peekNextStartedActivity() != null);
        // The row is looked up by the national code typed into codmelli.
        Map<String, String> person = backend.db.find("persons", "national_code", "0012345679");
        assertEquals("مریم", person.get("first_name"));
        assertEquals("1370/5/12", person.get("birth_date"));
        assertEquals("زن", person.get("gender"));
        assertEquals("تهران", person.get("province"));
        assertEquals("شهریار", person.get("city"));
        assertEquals("09121234567", person.get("mobile"));
        // Three columns are joined into one string, so a mismatch shows all three at once.
        assertEquals("قم 02144556677 1234567890", person.get("issue_place") + " " + person.get("phone") + " "
                + person.get("postal_code"));
        // The new row's id is kept in the insured_id preference, and the documents are later
        // stored under that same id in bazaryab_documents.
        assertEquals(person.get("id"), G.preferences.getString("insured_id", ""));

        Intent toDocs = shadowOf(add).getNextStartedActivity();
        assertEquals(AddBazaryabMadarekActivity.class.getName(), toDocs.getComponent().getClassName());
        // The controller is kept so the screen can be recreated part-way through the pictures.
        ActivityController<AddBazaryabMadarekActivity> docsScreen = Robolectric.buildActivity(AddBazaryabMadarekActivity.class, toDocs).setup();
        AddBazaryabMadarekActivity docs = docsScreen.get();
        // Each press stops at the first unmet check, in this order: a 10-character account number,
        // then a 24-character shaba number, then the first picture.
        docs.findViewById(R.id.nextbtn).performClick();
        assertEquals("شماره حساب باید 10 رقمی باشد", lastToast());
        type(docs, R.id.account_number, "0123456789");
        docs.findViewById(R.id.nextbtn).performClick();
        assertEquals("شماره شبا باید 24 رقمی باشد", lastToast());
        type(docs, R.id.shaba_number, "120170000000123456789012");
        docs.findViewById(R.id.nextbtn).performClick();
        assertEquals("مدرک شماره 1 را انتخاب نکردید", lastToast());
        // For pictures one to four, each click starts the gallery picker, and pickPicture answers
        // both the picker and the crop.
        int[] buttons = {R.id.img_form1, R.id.img_form2, R.id.img_form3, R.id.img_form4};
        for (int b : buttons) {
            docs.findViewById(b).performClick();
            pickPicture(docs);
        }
        // the screen turns while the fifth picture is being cropped: the picked ones stay
        docs.findViewById(R.id.img_form5).performClick();
        // The fifth picture is answered by hand rather than through pickPicture, so the recreation
        // can fall between the crop request and its result.
        Intent pick = shadowOf(docs).getNextStartedActivityForResult().intent;
        shadowOf(docs).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery/8")));
        Uri cropped = shadowOf(docs).getNextStartedActivityForResult().intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        // The cropped file is written before recreating, so it exists when the new instance
        // receives the crop result.
        new File(cropped.getPath()).getParentFile().mkdirs();
        Files.write(new File(cropped.getPath()).toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, 1, (byte) 0xFF, (byte) 0xD9});
        // recreate() yields a new instance, and the crop result is delivered to it directly with
        // UCrop.REQUEST_CROP. The next click must still find all five pictures.
        docs = docsScreen.recreate().get();
        docs.onActivityResult(UCrop.REQUEST_CROP, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, cropped));
        docs.findViewById(R.id.nextbtn).performClick();
        confirm();
        // Reads the instance from docsScreen because docs was reassigned on recreation.
        waitUntil(docsScreen.get()::isFinishing);
        assertEquals("با موفقیت ارسال شد", lastToast());
        // Sending also finishes the person form and the list, so neither is left on the back
        // stack.
        assertTrue(add.isFinishing() && list.isFinishing());
        Map<String, String> stored = backend.db.find("bazaryab_documents", "insured_id", person.get("id"));
        assertEquals("0123456789", stored.get("account_number"));
        assertEquals("120170000000123456789012", stored.get("shaba_number"));
        // Each of the five image columns must hold an upload path. Each file under backend.files
        // is awaited, because an upload may finish after the row is written.
        for (int i = 1; i <= 5; i++) {
            String path = stored.get("img_form" + i);
            assertTrue(path, path.startsWith("customers/upload/"));
            waitUntil(() -> new File(backend.files, path).length() > 0);
        }
        // The fifth column names the very file the crop produced.
        assertEquals("customers/upload/" + new File(cropped.getPath()).getName(), stored.get("img_form5"));

        ListEstelameBazaryab again = bazaryabCard();
        EditText search = again.findViewById(R.id.edt_search);
        search.setText("0012345679");
        // The search runs through the keyboard's search action. After waitLoaded, exactly one row
        // must match, with first and last name joined by a space.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitLoaded();
        List<View> shown = rows(again.findViewById(R.id.recycle_estelam));
        assertEquals(1, shown.size());
        assertEquals("مریم کاظمی", text(shown.get(0), R.id.txt_nameFamily));
        assertEquals("0012345679", text(shown.get(0), R.id.txt_codemeli));
    }

    @Test
    public void theFormsChecksStopAnEmptyNameOrAShortCodeAndASearchFillsIt() throws Exception {
        ListEstelameBazaryab list = bazaryabCard();
        list.findViewById(R.id.fab).performClick();
        AddBazaryabActivity add = next(list, AddBazaryabActivity.class);
        // An empty name with a valid code gives the general toast and an error on nam only;
        // codmelli keeps no error.
        fillPerson(add, "", "0012345679");
        pickDate(add.findViewById(R.id.tarikhtavalod), 1370, 5, 12);
        add.findViewById(R.id.nextbtn).performClick();
        assertEquals("فیلدی را پر نکرده اید", lastToast());
        assertEquals("نام وارد نشده است", ((EditText) add.findViewById(R.id.nam)).getError().toString());
        assertNull(((EditText) add.findViewById(R.id.codmelli)).getError());
        // A five-digit code fails the national-code check even though the name is now filled.
        fillPerson(add, "مریم", "00123");
        add.findViewById(R.id.nextbtn).performClick();
        assertEquals("کد ملی را به  درستی وارد کنید.", ((EditText) add.findViewById(R.id.codmelli)).getError().toString());
        // born before 1368: the certificate number is required
        fillPerson(add, "مریم", "0012345679");
        pickDate(add.findViewById(R.id.tarikhtavalod), 1365, 1, 1);
        add.findViewById(R.id.nextbtn).performClick();
        assertEquals("فیلدی را پر نکرده اید", lastToast());
        // This error is set on the shshs field.
        assertEquals("شماره شناسنامه را به درستی وارد کنید.", ((EditText) add.findViewById(R.id.shshs)).getError().toString());
        // Runs queued main-thread work, so an empty persons table shows that no submission reached
        // the backend.
        shadowOf(getMainLooper()).idle();
        assertTrue(backend.db.table("persons").isEmpty());

        // a known person (national code or mobile) fills the form, province and city included
        Map<String, String> known = new java.util.LinkedHashMap<>();
        // Every column the form reads is seeded with an empty string first, so the row has all
        // keys; only the checked ones then get values.
        for (String k : new String[]{"first_name", "last_name", "father_name", "national_code", "birth_date", "gender",
                "marital_status", "military_service_situation", "education_level", "province", "city", "address", "mobile",
                "job"}) known.put(k, "");
        known.put("first_name", "علی");
        known.put("national_code", "0023456787");
        known.put("birth_date", "1365/1/20");
        known.put("gender", "مرد");
        known.put("military_service_situation", "معافیت غیر پزشکی");
        known.put("education_level", "دیپلم");
        known.put("province", "تهران");
        known.put("city", "ورامین");
        known.put("mobile", "09351112233");
        backend.db.insert("persons", known);
        // The search here uses the mobile number, not the national code.
        EditText search = add.findViewById(R.id.edt_search);
        search.setText("09351112233");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The code appearing in codmelli is the sign that the reply has been applied to the form.
        waitUntil(() -> ((TextView) add.findViewById(R.id.codmelli)).getText().toString().equals("0023456787"));
        // Advances the main looper by 600 ms so that delayed posts run before the remaining fields
        // are read, including the province and city spinners.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals("علی", text(add, R.id.nam));
        assertEquals("1365/1/20", text(add, R.id.tarikhtavalod));
        // The stored gender and military status select their radio buttons, and the education
        // level selects its spinner item.
        assertTrue(((RadioButton) add.findViewById(R.id.radioMale)).isChecked());
        assertTrue(((RadioButton) add.findViewById(R.id.moafiat_qeyre_pezehki)).isChecked());
        assertEquals("دیپلم", ((Spinner) add.findViewById(R.id.tahsilat)).getSelectedItem());
        // The stored birth date falls where the certificate number is required, so its field group
        // is shown.
        assertEquals(View.VISIBLE, add.findViewById(R.id.shomareshenasname).getVisibility());
        assertEquals("تهران", ((Spinner) add.findViewById(R.id.ostan)).getSelectedItem());
        assertEquals("ورامین", ((Spinner) add.findViewById(R.id.shahr)).getSelectedItem());
    }
}
