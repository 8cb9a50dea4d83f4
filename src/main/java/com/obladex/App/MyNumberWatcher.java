package com.obladex.App;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.math.BigDecimal;

/**
 * Rewrites the amount in the EditText with "," thousands separators while it is typed
 * (1234567 → 1,234,567). A number written in decimal or scientific form ("300000000.0",
 * "3.0E8") is shown as its whole part. Text that is no number is left as it is.
 */
public class MyNumberWatcher implements TextWatcher {

    private final EditText editText;

    public MyNumberWatcher(EditText editText) {
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        String text = G.converToEn(s.toString()).replace(",", "").replace("٬", "").replace(" ", "");
        if (text.length() == 0) {
            return;
        }
        String digits;
        try {
            digits = new BigDecimal(text).toBigInteger().toString();
        } catch (NumberFormatException e) {
            return;
        }
        String formatted = G.getDecimalFormattedString(digits);
        if (formatted.equals(s.toString())) {
            return;
        }
        editText.removeTextChangedListener(this);
        editText.setText(formatted);
        editText.setSelection(formatted.length());
        editText.addTextChangedListener(this);
    }
}
