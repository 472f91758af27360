/*
 * Turns a yyyy-MM-dd birth date into a whole age in years as text, or "" when the text does not
 * parse.
 */
package com.obvevo.europeandatingsite;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class Helper {

    // Birth dates travel as yyyy-MM-dd
    public static final String DATE_FORMAT = "yyyy-MM-dd";

    public static String BirthDateToAge(String birth_date) {
        Calendar birth = Calendar.getInstance();
        try {
            birth.setTime(new SimpleDateFormat(DATE_FORMAT, Locale.US).parse(birth_date));
        } catch (ParseException e) {
            return "";
        }
        Calendar today = Calendar.getInstance();
        // Year difference, less one until this year's birthday is reached: a June 15 birth checked
        // on June 14, 24 years later, gives 24 − 1 = 23; on June 15 it gives 24.
        int age = today.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        if (today.get(Calendar.MONTH) < birth.get(Calendar.MONTH) ||
                (today.get(Calendar.MONTH) == birth.get(Calendar.MONTH) &&
                        today.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH))) {
            age--;
        }
        return String.valueOf(age);
    }
}
