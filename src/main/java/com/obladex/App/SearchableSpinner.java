/*
 * Replaces the spinner's own dropdown with a searchable dialog. The touch listener that the
 * constructors install consumes every touch, and a release builds the dialog from a snapshot of
 * the adapter's items. The dialog keeps two parallel lists, the visible labels and their adapter
 * positions, rewrites both on each keystroke, and maps a tapped row back to the adapter position
 * it selects.
 */
package com.obladex.App;

import android.app.AlertDialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SpinnerAdapter;

import androidx.appcompat.widget.AppCompatSpinner;

import java.util.ArrayList;
import java.util.List;

/**
 * A Spinner whose tap opens a dialog listing its entries under a search box; typing filters the
 * list, and choosing an entry selects it with setSelection, so the spinner's
 * OnItemSelectedListener fires as usual. Before an adapter is set a tap does nothing.
 */
public class SearchableSpinner extends AppCompatSpinner implements View.OnTouchListener {

    public SearchableSpinner(Context context) {
        super(context);
        setOnTouchListener(this);
    }

    public SearchableSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnTouchListener(this);
    }

    public SearchableSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOnTouchListener(this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && getAdapter() != null) {
            showSearchDialog();
        }
        // Returning true for every touch, not just the release, keeps the base spinner from
        // opening its own popup.
        return true;
    }

    private void showSearchDialog() {
        SpinnerAdapter adapter = getAdapter();
        final List<String> entries = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Labels come from each item's string form and are taken once per dialog, so items
            // added to the adapter later do not appear until the next tap.
            entries.add(String.valueOf(adapter.getItem(i)));
        }
        // positions.get(k) is the adapter index of the k-th visible row. Both lists start out
        // holding every entry, in adapter order.
        final List<Integer> positions = new ArrayList<>();
        final List<String> shown = new ArrayList<>();
        for (int i = 0; i < entries.size(); i++) {
            positions.add(i);
            shown.add(entries.get(i));
        }

        Context context = getContext();
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        final EditText search = new EditText(context);
        search.setHint("جستجو");
        search.setSingleLine(true);
        final ListView listView = new ListView(context);
        // The adapter reads the shown list itself, so refilling that list and calling
        // notifyDataSetChanged is enough to refresh the rows.
        final ArrayAdapter<String> listAdapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, shown);
        listView.setAdapter(listAdapter);
        layout.addView(search, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        layout.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setView(layout)
                .setNegativeButton("بستن", null)
                .create();

        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String query = s.toString().trim();
                positions.clear();
                shown.clear();
                for (int i = 0; i < entries.size(); i++) {
                    // This is a case-sensitive substring match on the trimmed query, and an empty
                    // query matches every entry. Example: entries ab, cd and abc with query b
                    // leave positions [0, 2] and rows ab, abc.
                    if (entries.get(i).contains(query)) {
                        positions.add(i);
                        shown.add(entries.get(i));
                    }
                }
                listAdapter.notifyDataSetChanged();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Translates the row back to the adapter index, so in the example above tapping
                // the second row selects position 2.
                setSelection(positions.get(position));
                dialog.dismiss();
            }
        });

        dialog.show();
    }
}
