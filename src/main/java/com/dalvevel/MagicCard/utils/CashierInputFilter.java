package com.dalvevel.MagicCard.utils;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Pattern;

/**
 * Money input: digits with at most one point and two decimals, never starting with the point, so
 * whatever it lets through parses with Double.valueOf (e.g. "12", "12.", "12.5", "500.0"). A change
 * that would break this is dropped and the field keeps its text.
 */
public class CashierInputFilter implements InputFilter {

    /**
     * Up to nine integer digits, so "123456789.99" is the largest accepted value.
     */
    private static final Pattern MONEY = Pattern.compile("\\d{1,9}(\\.\\d{0,2})?");

    public CashierInputFilter() {
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // Checks the whole text the field would hold, so pastes and edits mid-string are judged as
        // a whole.
        String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end)
                + dest.subSequence(dend, dest.length());
        // Empty text is allowed so the field can be cleared; null keeps the change.
        if (result.isEmpty() || MONEY.matcher(result).matches()) {
            return null;
        }
        // Putting back the replaced span keeps the old text: "12.34" plus a typed "5" would make
        // "12.345", which is dropped.
        return dest.subSequence(dstart, dend);
    }
}
