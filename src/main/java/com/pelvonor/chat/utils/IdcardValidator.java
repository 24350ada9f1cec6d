/*
 * Validates identity numbers. isValidatedAllIdcard trims and upper-cases the input, then sends 15
 * characters to a digit and date check and anything else to the 18-digit check with its weighted
 * check digit.
 */
package com.pelvonor.chat.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Checks Chinese resident identity card numbers: 18 digits (the last may be X) with a valid birth
 * date and check digit, or the older 15 digits with a valid birth date.
 */
public class IdcardValidator {
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final char[] CHECK_CODES = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};

    public static boolean isValidatedAllIdcard(String idcard) {
        if (idcard == null) {
            return false;
        }
        // isValidate18Idcard called directly gets no trimming or upper-casing, so a lowercase x
        // fails its pattern.
        idcard = idcard.trim().toUpperCase(Locale.US);
        if (idcard.length() == 15) {
            // Positions 6 to 11 hold a two-digit year, month and day, and the year is read as
            // 19xx.
            return idcard.matches("\\d{15}") && isDate("19" + idcard.substring(6, 12));
        }
        return isValidate18Idcard(idcard);
    }

    public static boolean isValidate18Idcard(String idcard) {
        if (idcard == null || !idcard.matches("\\d{17}[\\dX]") || !isDate(idcard.substring(6, 14))) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (idcard.charAt(i) - '0') * WEIGHTS[i];
        }
        // The weighted digit sum mod 11 picks the expected last character: remainder 2 needs 'X'
        // and remainder 0 needs '1'.
        return CHECK_CODES[sum % 11] == idcard.charAt(17);
    }

    private static boolean isDate(String yyyyMMdd) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
        // Non-lenient parsing rejects dates such as 19990230, and dates after now are rejected
        // too.
        format.setLenient(false);
        try {
            Date date = format.parse(yyyyMMdd);
            return date != null && !date.after(new Date());
        } catch (ParseException e) {
            return false;
        }
    }
}
