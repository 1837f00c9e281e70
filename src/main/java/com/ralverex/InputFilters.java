package com.ralverex;

import android.text.InputFilter;

import java.util.ArrayList;

public class InputFilters {
    /**
     * Filters for the game's text input: at most length characters when length is above 0, and
     * for a password only letters and digits.
     */
    public static InputFilter[] forKeyboard(final int length, final boolean password) {
        final ArrayList<InputFilter> filters = new ArrayList<>();
        if (length > 0) {
            filters.add(new InputFilter.LengthFilter(length));
        }
        if (password) {
            // For a password, drops every character that is neither a letter nor a digit.
            filters.add((source, start, end, dest, dstart, dend) -> {
                final StringBuilder kept = new StringBuilder();
                for (int i = start; i < end; i++) {
                    // Letters and digits of any script pass, for example é or Arabic-Indic digits.
                    if (Character.isLetterOrDigit(source.charAt(i))) {
                        kept.append(source.charAt(i));
                    }
                }
                // null keeps the source as it is
                return kept.length() == end - start ? null : kept;
            });
        }
        // Empty when neither rule applies. The length filter comes first in the array.
        return filters.toArray(new InputFilter[0]);
    }
}
