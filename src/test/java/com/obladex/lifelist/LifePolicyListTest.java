/*
 * Exercises the life-policy customer list screen against the fake backend: each test logs in as
 * agent 99000001, seeds persons and policies, opens ListCustomersActivity and reads the shown
 * policy numbers back out of the laid-out rows. The first test narrows the list by picked from/to
 * dates and toggles the rejected-only view. The second searches once per spinner field, then
 * checks the short-text and prompt-entry cases. Every action that starts a request is followed by
 * answered(), which waits until the progress dialog shown last closes, so assertions never see a
 * list that is still loading.
 */
package com.obladex.lifelist;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.obladex.Activity.ListCustomersActivity;
import com.obladex.App.CalendarTool;
import com.obladex.R;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;

/** J11 (list between picked dates, rejected only) and J12 (search by each spinner field). */
public class LifePolicyListTest extends PolicyTestBase {

    /**
     * Reads the policy number of each adapter position from its txt_id text. The first regex drops
     * everything up to the last " - " and the second drops everything from the first remaining
     * space. For example, "3002 !رد شده!" has no " - " and becomes "3002". Each call to row()
     * measures and lays out the list again.
     */
    private static List<String> ids(RecyclerView rv) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            String t = text(row(rv, i), R.id.txt_id);
            out.add(t.replaceAll(".* - ", "").replaceAll(" .*", ""));
        }
        return out;
    }

    /** Taps the date button, sets the Persian date in G's picker and presses OK. */
    private static void pick(Button b, int y, int m, int d) throws InterruptedException {
        // Picking a date reloads the list, so the progress dialog must close before the rows are
        // read.
        pickDate(b, y, m, d);
        answered();
    }

    @Test
    public void j11_listBetweenPickedDatesAndRejectedOnly() throws Exception {
        loginAs("99000001");
        Map<String, String> a = person("0071234567", "سارا", "محمدی", "09121112233", "1365/2/3");
        // Of these five, 3005 belongs to another agent and 3003 was created two years ago. Only
        // 3001, 3002 and 3004 fall in the default list. 3002 (showdescriptions) and 3004
        // (payment_deny) are the two counted as rejected.
        policy("3001", "1", "ثبت اولیه", a, null);
        policy("3002", "2", "منتظر تأیید اطلاعات", a, null).put("showdescriptions", "1");
        policy("3003", "3", "منتظر صدور", a, null).put("created_at", at(LocalDateTime.now().minusYears(2)));
        policy("3004", "2", "منتظر تأیید اطلاعات", a, null).put("payment_deny", "1");
        policy("3005", "1", "ثبت اولیه", a, null).put("usernamekey", "99000002");

        ListCustomersActivity list = fromMain(R.id.zendegi, ListCustomersActivity.class);
        answered();
        RecyclerView rv = list.findViewById(R.id.recycler_view);
        assertEquals(List.of("3001", "3002", "3004"), ids(rv));
        View first = row(rv, 0);
        assertEquals("سارا محمدی", text(first, R.id.txt_name));
        assertEquals("0071234567", text(first, R.id.txt_sh));
        assertEquals("بیمه زندگی و سرمایه گذاری", text(first, R.id.txttype));
        assertEquals("", text(first, R.id.montaghel));
        // A rejected row carries the suffix after its number, which ids() strips.
        assertEquals("3002 !رد شده!", text(row(rv, 1), R.id.txt_id));
        Button listrad = list.findViewById(R.id.listrad);
        assertEquals("بیمه های رد شده (2) ", listrad.getText().toString());

        // The Iranian year y is worked out from today's Gregorian date. The start of year y is on
        // or before today, so 1/1 of y-3 lies more than two years back and lets 3003 in. 1/1 of
        // y-1 lies between two years and one year back, so that end date keeps only 3003.
        CalendarTool today = new CalendarTool();
        LocalDate now = LocalDate.now();
        today.setGregorianDate(now.getYear(), now.getMonthValue(), now.getDayOfMonth());
        int y = today.getIranianYear();
        Button az = list.findViewById(R.id.az);
        pick(az, y - 3, 1, 1);
        assertEquals("از " + (y - 3) + "/1/1", az.getText().toString());
        assertEquals(List.of("3001", "3002", "3003", "3004"), ids(rv));

        // The toggle keeps the from-date, so only the rejected rows inside that range remain. A
        // second click switches back to all four.
        listrad.performClick();
        answered();
        assertEquals(List.of("3002", "3004"), ids(rv));
        assertEquals("همه بیمه ها", listrad.getText().toString());
        listrad.performClick();
        answered();
        assertEquals(4, rv.getAdapter().getItemCount());

        Button ta = list.findViewById(R.id.ta);
        pick(ta, y - 1, 1, 1);
        assertEquals("تا " + (y - 1) + "/1/1", ta.getText().toString());
        assertEquals(List.of("3003"), ids(rv));

        // a reply that is no list (a server error text) leaves no rows shown
        backend.on("list_customers", r -> "database error");
        // The toggle refetches, and this time the reply text is not a list.
        listrad.performClick();
        answered();
        // The rows on screen are counted rather than the adapter's count.
        assertEquals(0, laidOut(rv).getChildCount());
    }

    /**
     * The field index is the spinner position. Settling first lets the selection take effect
     * before the keyboard's search action reads it.
     */
    private void search(ListCustomersActivity list, int field, String text) throws InterruptedException {
        Spinner spinner = list.findViewById(R.id.spinner);
        spinner.setSelection(field);
        settle();
        EditText box = list.findViewById(R.id.list_zendegi_search);
        box.setText(text);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        answered();
    }

    @Test
    public void j12_searchByEachSpinnerField() throws Exception {
        loginAs("99000001");
        policy("2001", "1", "ثبت اولیه", person("0071234567", "سارا", "محمدی", "09121112233", "1365/2/3"), null);
        policy("2002", "4", "منتظر تأیید صدور", person("0087654321", "رضا", "کاظمی", "09350000000", "1370/1/1"), null)
                .put("insurance_code", "26077");
        // Opened directly rather than from the main screen; both seeded policies show before any
        // search.
        ListCustomersActivity list = Robolectric.buildActivity(ListCustomersActivity.class).setup().get();
        answered();
        RecyclerView rv = list.findViewById(R.id.recycler_view);
        assertEquals(2, rv.getAdapter().getItemCount());

        // Positions 1 to 6 search surname, national code, mobile, level title, insurance code and
        // policy number, each expecting the one matching policy.
        search(list, 1, "محمدی");
        assertEquals(List.of("2001"), ids(rv));
        search(list, 2, "0087654321");
        assertEquals(List.of("2002"), ids(rv));
        search(list, 3, "09121112233");
        assertEquals(List.of("2001"), ids(rv));
        search(list, 4, "منتظر تأیید صدور");
        assertEquals(List.of("2002"), ids(rv));
        search(list, 5, "26077");
        assertEquals(List.of("2002"), ids(rv));
        search(list, 6, "2001");
        assertEquals(List.of("2001"), ids(rv));

        // the search text is checked as the code checks it: keyboard and icon, each needing 3 characters
        EditText box = list.findViewById(R.id.list_zendegi_search);
        // A two-letter text is rejected on both paths with different toasts, and the list keeps
        // its last result.
        box.setText("ab");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("کد ثبتی را به درستی وارد کنید", lastToast());
        tapIcon(box);
        assertEquals("لطفا یکی از گزینه های جستجو را انتخاب کنید", lastToast());
        assertEquals(List.of("2001"), ids(rv));
        // the prompt entry warns but still searches every field
        Spinner spinner = list.findViewById(R.id.spinner);
        // Position 0 is the prompt entry; the icon tap still warns, then searches and finds 2002
        // by surname.
        spinner.setSelection(0);
        settle();
        box.setText("کاظمی");
        tapIcon(box);
        assertEquals("یکی از گزینه ها را انتخاب کنید", lastToast());
        answered();
        assertEquals(List.of("2002"), ids(rv));
    }
}
