/*
 * Robolectric tests drive the third-party car insurance screens, their online payment and the
 * car-body forms through real taps, while the backend from the test base answers each request and
 * keeps the rows the screens write. Each test seeds person and sale rows, opens screens in the
 * order main, list, quote form, registration form, and waits on settle and frames before reading
 * views. A static block sends every https logo request to the local backend, on a port that is set
 * as a system property before each test. Assertions check both what the screens show and the rows
 * the backend then holds.
 */
package com.obladex.policies;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.PictureDrawable;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obladex.Activity.AddCarBodyActivity;
import com.obladex.Activity.AddEstelamSalesActivity;
import com.obladex.Activity.AddSalesActivity;
import com.obladex.Activity.AppMainActivity;
import com.obladex.Activity.AppPardakhtOnlineActivity;
import com.obladex.Activity.ListCarBodyActivity;
import com.obladex.Activity.ListSalesActivity;
import com.obladex.Adapter.AdapterEstelamSales;
import com.obladex.App.G;
import com.obladex.Model.Emp;
import com.obladex.R;
import com.ontbee.legacyforks.cn.pedant.SweetAlert.SweetAlertDialog;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Third-party car insurance (J41–J43), its online payment, and the car-body twin (J44). */
public class SalesTest extends PolicyTestBase {

    /**
     * Formats a time `days` before now in the same "yyyy-MM-dd HH:mm:ss" form as the seeded
     * created_at column; 2 or 1 lands inside the list's default date range, while 300 only shows
     * once the start date is moved back.
     */
    private static String daysAgo(int days) {
        return LocalDateTime.now().minusDays(days).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }

    /** A registered sale (kind "sales" or "carbody") of agent 99000001 waiting for its online payment. */
    private Map<String, String> sale(String kind, String first, String code, String created) {
        // The person goes in first because the sale refers to it through the id the backend
        // assigns; all seeded persons share one last name, mobile and address, so tests tell rows
        // apart by first name and national code.
        Map<String, String> p = row("persons", "first_name", first, "last_name", "صادقی", "father_name", "علی",
                "national_code", code, "certificate_code", "123", "mobile", "09121110000", "gender", "مرد",
                "province", "تهران", "city", "شهریار", "address", "تهران خیابان ولیعصر", "job", "راننده");
        // The level fields put the sale in the awaiting-payment state, and the list then shows the
        // pay button (ghest) on its row; later tests read lvl_title and car_color from this
        // returned map after the screens have acted.
        return row("sales", "kind", kind, "usernamekey", "99000001", "insured_id", p.get("id"), "created_at", created,
                "lvl_id", "7", "lvl_state", "واحد صدور", "lvl_state_id", "7", "lvl_title", "منتظر پرداخت",
                "pricebime", "4500000", "companybime", "ملت", "confirmed", "0", "file_attach", "",
                "car_color", "سفید", "chassis_number", "CH12345", "engine_number", "EN12345", "vin_number", "VIN12345",
                "sex", "مرد", "car_card1", "vehicles/upload/c1.jpg");
    }

    /**
     * Runs the main-looper tasks due within the next 300 ms, so selection callbacks and layout
     * passes finish before a test reads the views that depend on them.
     */
    private static void frames() {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /**
     * setSelection only queues the item-selected callback, and frames() lets it run; this way
     * dependent spinners, such as model after brand or city after province, are refilled before
     * the next select indexes into them.
     */
    private static void select(Activity a, int id, int pos) {
        ((Spinner) a.findViewById(id)).setSelection(pos);
        frames();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Order matters: log in as the agent, build main through setup() so its views exist, tap the
     * sales tile, take the activity that main started, then wait for the list's first request to
     * be answered.
     */
    private ListSalesActivity openList() throws Exception {
        loginAs("99000001");
        AppMainActivity main = Robolectric.buildActivity(AppMainActivity.class).setup().get();
        main.findViewById(R.id.sales).performClick();
        ListSalesActivity list = next(main, ListSalesActivity.class);
        settle();
        return list;
    }

    /** The quote form opened from the list's add button, with its config loaded. */
    private AddEstelamSalesActivity openQuote() throws Exception {
        // The list's add button opens the quote form; settle waits for its config request, and
        // frames lets the spinners fill from that config, so the positions the tests pick index
        // into loaded items.
        ListSalesActivity list = openList();
        list.findViewById(R.id.fab).performClick();
        AddEstelamSalesActivity quote = next(list, AddEstelamSalesActivity.class);
        settle();
        frames();
        return quote;
    }

    /**
     * Fills both date pickers with Persian-calendar year, month and day; 1402/5/1 and 1403/5/1
     * reach the URL as last_policy_start_date and last_policy_exp_date.
     */
    private static RecyclerView offers(AddEstelamSalesActivity quote) throws Exception {
        pickDate(quote.findViewById(R.id.tarikhshoroghabli), 1402, 5, 1);
        pickDate(quote.findViewById(R.id.tarikhshorojadid), 1403, 5, 1);
        return quoted(quote);
    }

    /**
     * Taps next, waits until the quote request is answered and returns the offer list inside the
     * most recently shown dialog.
     */
    private static RecyclerView quoted(AddEstelamSalesActivity quote) throws Exception {
        quote.findViewById(R.id.nextbtn).performClick();
        settle();
        return ShadowDialog.getLatestDialog().findViewById(R.id.recycle);
    }

    // The offers' logos are asked of a fixed host (https://bimebazar.com + the stand-in's company_logo path); the
    // tests point that host at the stand-in, as a hosts entry would.
    static {
        // URL.setURLStreamHandlerFactory may only be set once per JVM and throws an Error on a
        // second call; returning null for every protocol but https keeps the default handlers,
        // including the http one the redirected connection uses.
        try {
            URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL u) throws IOException {
                    // Any other https host fails as if offline, so a test never leaves the
                    // machine.
                    if (!u.getHost().equals("bimebazar.com")) throw new IOException("offline: " + u);
                    // Keeps the path and query from getFile() but swaps in plain http on
                    // localhost, at the port read when the request is made; a logo at
                    // /media/companies/x.svg is then served by the backend.
                    return new URL("http://127.0.0.1:" + System.getProperty("logo.port") + u.getFile()).openConnection();
                }
            });
        } catch (Error alreadySet) {
            // set by this class under an earlier class loader; it reads the port anew on each request
        }
    }

    @Before
    public void logoHostIsTheStandIn() {
        // Set before each test, because the handler reads the property on every request and the
        // backend's port can differ between tests.
        System.setProperty("logo.port", "" + backend.port());
    }

    @Test
    public void listsMySalesBetweenDatesAndBySearch() throws Exception {
        // A recent sale, one 300 days old and a recent car-body one; only the first is listed at
        // first, as the list holds kind "sales" within its default dates.
        sale("sales", "کاوه", "0012345679", daysAgo(2));
        sale("sales", "بهرام", "1234567891", daysAgo(300));
        sale("carbody", "سینا", "0023456787", daysAgo(1));
        ListSalesActivity list = openList();
        RecyclerView recycler = list.findViewById(R.id.recycler_view);
        assertEquals(1, count(recycler));
        View row = rowAt(recycler, 0);
        assertEquals("کاوه صادقی", text(row, R.id.txt_name));
        // The stored 4500000 is shown grouped by thousands, with a trailing space after the unit.
        assertEquals("4,500,000 تومان ", text(row, R.id.pricebime));
        assertEquals("ملت", text(row, R.id.companybime));
        assertEquals("منتظر پرداخت", text(row, R.id.confirm));
        assertEquals(View.VISIBLE, row.findViewById(R.id.ghest).getVisibility());

        // Moving the start date back to 1390/1/1 brings the 300-day-old sale into range, so the
        // count is 2; the car-body row stays out.
        pickDate(list.findViewById(R.id.az), 1390, 1, 1);
        settle();
        assertEquals(2, count(recycler));

        EditText search = list.findViewById(R.id.list_sales_search);
        search.setText("1234567891");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        settle();
        assertEquals(1, count(recycler));
        assertEquals("بهرام صادقی", text(rowAt(recycler, 0), R.id.txt_name));
        // shown counts laid-out children while count reads the adapter, so this checks that the
        // screen redrew, not only the data.
        assertEquals(1, shown(recycler));
        backend.on("list_customers_sales", r -> "error"); // an error reply leaves no stale row on screen
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        settle();
        assertEquals(0, shown(recycler));
        // A two-digit query is refused on the device with a toast, and no search result is
        // awaited.
        search.setText("12");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("کد ملی یا شمره تلفن را به درستی وارد کنید", lastToast());

        // Agent 99000002 gets a toast instead of the list when tapping the same tile.
        loginAs("99000002");
        AppMainActivity other = Robolectric.buildActivity(AppMainActivity.class).setup().get();
        other.findViewById(R.id.sales).performClick();
        assertEquals("شما به بیمه ثالث دسترسی ندارید", lastToast());
    }

    @Test
    public void thePayButtonShowsTheGatewaysUnpaidAnswer() throws Exception {
        // The pay button carries the sale's price to the payment screen; after the gateway answers
        // unpaid, the result text says so and the sale's lvl_title is unchanged.
        Map<String, String> s = sale("sales", "کاوه", "0012345679", daysAgo(2));
        ListSalesActivity list = openList();
        rowAt(list.findViewById(R.id.recycler_view), 0).findViewById(R.id.ghest).performClick();
        AppPardakhtOnlineActivity pay = next(list, AppPardakhtOnlineActivity.class);
        assertEquals("4,500,000 تومان", text(pay.getWindow().getDecorView(), R.id.txt_amount));
        pay.findViewById(R.id.btn_pay).performClick();
        settle();
        assertEquals("پرداخت انجام نشد", text(pay.getWindow().getDecorView(), R.id.txt_result));
        assertEquals("منتظر پرداخت", s.get("lvl_title"));
    }

    @Test
    public void quotesTheCarTypedInTheForm() throws Exception {
        AddEstelamSalesActivity quote = openQuote();
        // Positions traced into the URL below: brand 2 gives saipa, model 1 tiba, previous company
        // 1 asia, discount 5 gives 0.25, driver discount 2 gives 0.10, the switch gives
        // has_damage=true, property damage 1 a count of 1, term 4 gives 6, and liability 2 gives
        // 150000000.
        select(quote, R.id.car_usage, 0);
        select(quote, R.id.car_brand, 2);
        assertEquals("سایپا", ((Spinner) quote.findViewById(R.id.car_brand)).getSelectedItem());
        Spinner model = quote.findViewById(R.id.car_model);
        assertEquals(View.VISIBLE, model.getVisibility());
        assertEquals("تیبا", model.getAdapter().getItem(1));
        select(quote, R.id.car_model, 1);
        select(quote, R.id.car_prebime, 1);
        select(quote, R.id.car_darsadsales, 5);
        select(quote, R.id.car_darsadhavadesrannade, 2);
        ((android.widget.Switch) quote.findViewById(R.id.car_khearat)).setChecked(true);
        select(quote, R.id.property_damage, 1);
        select(quote, R.id.policyterm, 4);
        select(quote, R.id.liabilityproperty, 2);
        RecyclerView offers = offers(quote);
        // The form keeps the URL it built in preferences under WWestelam_url, so comparing it
        // whole checks each value and the parameter order, through partner=undefined.
        assertEquals(backend.server() + "getEstelamSales&car_brand=saipa&car_model=tiba&car_production_year=1403"
                + "&car_usage=passenger&previous_company=asia&last_policy_start_date=1402/5/1"
                + "&last_policy_exp_date=1403/5/1&no_damage_factor=0.25&driver_no_damage_factor=0.10&has_damage=true"
                + "&property_damage_count=1&life_damage_count=0&driver_damage_count=0"
                + "&liability_property_damage=150000000&policy_term=6&partner=undefined", prefs("WWestelam_url"));
        // seven companies answer, and "ملت" (none of them) is put first at their average price
        assertEquals(8, count(offers));
        assertEquals("ملت", text(rowAt(offers, 0), R.id.name));
        // Every offer's price, the average one included, ends with the currency unit.
        assertTrue(text(rowAt(offers, 1), R.id.address).endsWith(" تومان"));
        // Each bound logo loads asynchronously through the redirected https handler, so each row
        // is awaited until an SVG-backed PictureDrawable is set.
        for (int i = 0; i < 8; i++) {
            ImageView logo = rowAt(offers, i).findViewById(R.id.image); // each company's SVG, drawn
            waitUntil(() -> logo.getDrawable() instanceof PictureDrawable);
        }
        // one holder rebound: a row without logo, one with, then without again (whose tap opens nothing)
        Emp plain = new Emp();
        plain.setCompanyName("دی");
        plain.setPrice("4,000,000 تومان");
        plain.setImage("");
        Emp melat = new Emp();
        melat.setCompanyName("ملت");
        melat.setPrice("4,500,000 تومان");
        melat.setImage("https://bimebazar.com/media/companies/melat.svg");
        // A separate adapter over two hand-made items, so one holder can be rebound: after
        // position 1 the image is visible, and after position 0 again the card holds no click
        // listener, which makes performClick return false.
        AdapterEstelamSales a = new AdapterEstelamSales(quote, Arrays.asList(plain, melat));
        AdapterEstelamSales.ViewHolder h = a.onCreateViewHolder(offers, 0);
        a.onBindViewHolder(h, 0);
        a.onBindViewHolder(h, 1);
        assertEquals(View.VISIBLE, h.itemView.findViewById(R.id.image).getVisibility());
        a.onBindViewHolder(h, 0);
        assertFalse(h.itemView.findViewById(R.id.card_view).performClick());

        // Tapping an offer opens its detail dialog, and tapping the dialog's root opens the
        // registration form; the company and price go through preferences, and the form shows
        // both.
        rowAt(offers, 1).findViewById(R.id.card_view).performClick();
        Dialog detail = ShadowDialog.getLatestDialog();
        String company = text(detail.getWindow().getDecorView(), R.id.name);
        detail.findViewById(R.id.root).performClick();
        AddSalesActivity add = next(quote, AddSalesActivity.class);
        assertEquals(company, prefs("WWcompanybime"));
        assertEquals(company, text(add.getWindow().getDecorView(), R.id.companybime));
        assertEquals(prefs("WWpricebime"), text(add.getWindow().getDecorView(), R.id.pricebime));
    }

    @Test
    public void registersAPolicyFromAnOfferWithPlaceDatesAndPictures() throws Exception {
        AddEstelamSalesActivity quote = openQuote();
        RecyclerView offers = offers(quote);
        rowAt(offers, 0).findViewById(R.id.card_view).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.root).performClick();
        // The saved price text, such as "4,500,000" plus the unit, loses its commas and unit so it
        // can be compared with the digits stored in pricebime.
        String price = prefs("WWpricebime").replace(",", "").replace(" تومان", "");
        AddSalesActivity add = next(quote, AddSalesActivity.class);
        type(add, R.id.nam, "کاوه");
        type(add, R.id.last_name, "صادقی");
        type(add, R.id.codmelli, "0012345679");
        ((RadioButton) add.findViewById(R.id.radioMale)).setChecked(true);
        pickDate(add.findViewById(R.id.tarikhtavalod), 1365, 2, 20);
        type(add, R.id.job, "راننده");
        type(add, R.id.neshani, "تهران خیابان ولیعصر");
        type(add, R.id.number, "09121110000");
        type(add, R.id.telephone, "02188776655");
        // Province 7 and city 2 are positions; the city is picked after frames so its list has
        // been refilled for that province, and the stored person later carries both names.
        select(add, R.id.ostan, 7);
        select(add, R.id.shahr, 2);
        type(add, R.id.car_color, "سفید");
        type(add, R.id.chassis_number, "CH12345");
        type(add, R.id.engine_number, "EN12345");
        type(add, R.id.vin_number, "VIN12345");
        String[] pictures = new String[4];
        int[] buttons = {R.id.previous_insurance, R.id.car_card1, R.id.car_card2, R.id.national_card};
        // Each button runs gallery then cropper; the screen uploads the cropped file, and the loop
        // waits until the backend holds it under vehicles/upload before the next pick.
        for (int i = 0; i < 4; i++) {
            pictures[i] = pickImage(add, add.findViewById(buttons[i]));
            File f = new File(backend.files, "vehicles/upload/" + pictures[i]);
            waitUntil(f::isFile);
        }
        // Submitting shows a warning dialog, and confirming it sends the form; the form then
        // finishes with a success toast and opens main.
        add.findViewById(R.id.nextbtn).performClick();
        confirmSweet(SweetAlertDialog.WARNING_TYPE);
        waitUntil(add::isFinishing);
        assertEquals("اطلاعات شما با موفقیت ارسال شد", lastToast());
        next(add, AppMainActivity.class);

        // The stored sale holds the price as bare digits, the first offer's company, each picture
        // under its upload path, and the person's birth date as year/month/day without zero
        // padding.
        Map<String, String> s = backend.db.find("sales", "kind", "sales");
        assertEquals(price, s.get("pricebime"));
        assertEquals("ملت", s.get("companybime"));
        assertEquals("vehicles/upload/" + pictures[0], s.get("previous_insurance"));
        assertEquals("vehicles/upload/" + pictures[3], s.get("national_card"));
        assertEquals("VIN12345", s.get("vin_number"));
        Map<String, String> p = backend.db.find("persons", "id", s.get("insured_id"));
        assertEquals("تهران", p.get("province"));
        assertEquals("شهریار", p.get("city"));
        assertEquals("1365/2/20", p.get("birth_date"));
        assertEquals("09121110000", p.get("mobile"));
    }

    @Test
    public void editsAPolicyFromItsRow() throws Exception {
        Map<String, String> s = sale("sales", "کاوه", "0012345679", daysAgo(2));
        ListSalesActivity list = openList();
        rowAt(list.findViewById(R.id.recycler_view), 0).findViewById(R.id.edit).performClick();
        AddSalesActivity add = next(list, AddSalesActivity.class);
        settle();
        // The form is filled from the stored row asynchronously, so wait until the name arrives,
        // then let the city spinner settle on its saved value.
        waitUntil(() -> "کاوه".equals(((EditText) add.findViewById(R.id.nam)).getText().toString()));
        frames();
        assertEquals("VIN12345", ((EditText) add.findViewById(R.id.vin_number)).getText().toString());
        assertEquals("شهریار", ((Spinner) add.findViewById(R.id.shahr)).getSelectedItem());
        type(add, R.id.car_color, "مشکی");
        type(add, R.id.job, "کارمند");
        add.findViewById(R.id.nextbtn).performClick();
        confirmSweet(SweetAlertDialog.WARNING_TYPE);
        waitUntil(add::isFinishing);
        // Saving an edit still leaves one sale row, car_card1 keeps its seeded path because no
        // picture was picked again, and the person's job is updated.
        assertEquals(1, backend.db.table("sales").size());
        assertEquals("مشکی", s.get("car_color"));
        assertEquals("vehicles/upload/c1.jpg", s.get("car_card1"));
        assertEquals("کارمند", backend.db.find("persons", "id", s.get("insured_id")).get("job"));
    }

    @Test
    public void carBodyListAndRegistration() throws Exception {
        sale("carbody", "سینا", "0023456787", daysAgo(1));
        sale("sales", "کاوه", "0012345679", daysAgo(1));
        loginAs("99000001");
        ListCarBodyActivity list = Robolectric.buildActivity(ListCarBodyActivity.class).setup().get();
        settle();
        RecyclerView recycler = list.findViewById(R.id.recycler_view);
        // The car-body list holds only kind "carbody" rows, and an error reply also clears its
        // shown rows.
        assertEquals(1, count(recycler));
        assertEquals("سینا صادقی", text(rowAt(recycler, 0), R.id.txt_name));
        assertEquals(1, shown(recycler));
        backend.on("list_customers_carbody", r -> "error"); // an error reply leaves no stale row on screen
        EditText search = list.findViewById(R.id.list_sales_search);
        search.setText("0023456787");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        settle();
        assertEquals(0, shown(recycler));

        // what a quote stored for the car
        G.preferences.edit().putString("WWcar_brand", "سایپا").putString("WWliabilityproperty", "150,000,000").apply();
        // The car-body form reads the car fields a quote left in preferences; the stored row
        // carries WWliabilityproperty exactly as saved, with kind "carbody" and the province
        // chosen at position 3.
        AddCarBodyActivity add = Robolectric.buildActivity(AddCarBodyActivity.class).setup().get();
        assertEquals("ثبت بیمه بدنه خودرو", text(add.getWindow().getDecorView(), R.id.text_home));
        type(add, R.id.nam, "رضا");
        type(add, R.id.last_name, "نوری");
        type(add, R.id.codmelli, "1234567891");
        type(add, R.id.job, "معلم");
        type(add, R.id.neshani, "اصفهان");
        type(add, R.id.number, "09130000000");
        select(add, R.id.ostan, 3);
        type(add, R.id.car_color, "نقره ای");
        type(add, R.id.chassis_number, "CB11111");
        type(add, R.id.engine_number, "CE11111");
        type(add, R.id.vin_number, "CV11111");
        add.findViewById(R.id.nextbtn).performClick();
        confirmSweet(SweetAlertDialog.WARNING_TYPE);
        waitUntil(add::isFinishing);
        assertEquals("اطلاعات شما با موفقیت ارسال شد", lastToast());
        Map<String, String> body = backend.db.find("sales", "vin_number", "CV11111");
        assertEquals("carbody", body.get("kind"));
        assertEquals("150,000,000", body.get("WWliabilityproperty"));
        assertEquals("اصفهان", backend.db.find("persons", "id", body.get("insured_id")).get("province"));
    }

    /** The quote form: the date checks, the discount choices, what the URL carries for a truck. */
    @Test
    public void quoteFormRules() throws Exception {
        AddEstelamSalesActivity quote = openQuote();
        // With no dates filled, next is refused with a toast naming the previous policy's start
        // date.
        quote.findViewById(R.id.nextbtn).performClick();
        assertEquals("تاریخ شروع بیمه نامه قبلی را به درستی وارد کنید", lastToast());
        // a zero-km car asks only for its clearance date; without a previous policy no date is asked for
        select(quote, R.id.car_policy, 1);
        assertEquals(View.GONE, quote.findViewById(R.id.car_prebime).getVisibility());
        assertEquals("تاریخ ترخیص خودرو", text(quote.getWindow().getDecorView(), R.id.vdx5));
        quote.findViewById(R.id.nextbtn).performClick();
        assertEquals("تاریخ پایان بیمه نامه قبلی را به درستی وارد کنید", lastToast());
        pickDate(quote.findViewById(R.id.tarikhshorojadid), 1403, 5, 1);
        assertEquals(8, count(quoted(quote)));
        // Policy type 2 also quotes with only the new start date, and type 0 shows the
        // previous-company spinner again.
        select(quote, R.id.car_policy, 2);
        assertEquals(8, count(quoted(quote)));
        select(quote, R.id.car_policy, 0);
        assertEquals(View.VISIBLE, quote.findViewById(R.id.car_prebime).getVisibility());

        Spinner discount = quote.findViewById(R.id.car_darsadsales);
        // Fifteen discounts from 0% to 70%, in steps of 5: position 1 gives 0.05 in the URL and
        // position 5 gives 0.25.
        assertEquals(15, discount.getAdapter().getCount());
        assertEquals("0 %", discount.getAdapter().getItem(0));
        assertEquals("70 %", discount.getAdapter().getItem(14));
        assertEquals(4, ((Spinner) quote.findViewById(R.id.property_damage)).getAdapter().getCount());
        assertEquals(6, ((Spinner) quote.findViewById(R.id.policyterm)).getAdapter().getCount());

        // Usage 5 switches to trucks: the brand label changes, the model spinner is hidden and the
        // brand list holds three entries; position 1 gives truck_10, the URL drops car_model and
        // the saved model is empty.
        select(quote, R.id.car_usage, 5);
        assertEquals("تناژ", text(quote.getWindow().getDecorView(), R.id.brandkhodro));
        assertEquals(View.GONE, quote.findViewById(R.id.car_model).getVisibility());
        Spinner brand = quote.findViewById(R.id.car_brand);
        assertEquals(3, brand.getAdapter().getCount());
        select(quote, R.id.car_brand, 1);
        select(quote, R.id.car_darsadsales, 1);
        select(quote, R.id.policyterm, 0);
        RecyclerView offers = offers(quote);
        String url = prefs("WWestelam_url");
        assertTrue(url, url.contains("&car_brand=truck_10&car_production_year=1403&car_usage=truck&"));
        assertFalse(url, url.contains("car_model"));
        assertEquals("", prefs("WWcar_model"));
        // Left at position 0, the driver discount is sent as 0; with the switch off, has_damage is
        // false, the default liability is 80000000 and term position 0 gives 12.
        assertTrue(url, url.contains("&no_damage_factor=0.05&driver_no_damage_factor=0&has_damage=false&"));
        assertTrue(url, url.contains("&liability_property_damage=80000000&policy_term=12&"));
        assertEquals(8, count(offers));
    }

    @Test
    public void theRegistrationFormStopsEmptyAndShortFields() throws Exception {
        // The form opened directly, with only a three-character chassis number, is refused with a
        // toast, and each invalid field gets its own error text.
        loginAs("99000001");
        AddSalesActivity add = Robolectric.buildActivity(AddSalesActivity.class).setup().get();
        type(add, R.id.chassis_number, "CH1");
        add.findViewById(R.id.nextbtn).performClick();
        assertEquals("فیلدی را پر نکرده اید.", lastToast());
        assertEquals("نام را به درستی وارد کنید", ((EditText) add.findViewById(R.id.nam)).getError().toString());
        assertEquals("نام خانوادگی را به درستی وارد کنید",
                ((EditText) add.findViewById(R.id.last_name)).getError().toString());
        assertEquals("رنگ خودرو به درستی وارد نشده است.",
                ((EditText) add.findViewById(R.id.car_color)).getError().toString());
        assertEquals("شماره شاسی را به درستی وارد کنید.",
                ((EditText) add.findViewById(R.id.chassis_number)).getError().toString());
        assertEquals("شماره همراه به درستی وارد نشده است.",
                ((EditText) add.findViewById(R.id.number)).getError().toString());
        // No sale row exists, so the refusal happened before any request was sent.
        assertTrue(backend.db.table("sales").isEmpty());
    }
}
