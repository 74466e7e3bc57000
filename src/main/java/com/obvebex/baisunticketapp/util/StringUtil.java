/*
 * Slices strings by length, checks for digits, and pulls fields out of comma-separated text. The
 * field getters find each field by counting commas from the start.
 */
package com.obvebex.baisunticketapp.util;

public final class StringUtil {

    public static String left(String value, int length) {
        // length must lie in 0..value.length(), or substring throws.
        return value.substring(0, length);
    }

    public static String right(String value, int length) {
        // right("abcd", 2) starts at index 4 - 2 = 2 and gives "cd".
        return length == 0 ? "" : value.substring(value.length() - length);
    }

    public static boolean isInteger(String str) {
        boolean isInteger = false;

        try {
            // Accepts a leading sign, and rejects values outside the int range.
            Integer.parseInt(str);
            isInteger = true;
        } catch (NumberFormatException nfex) {
        }

        return isInteger;
    }

    public static boolean isNumeric(String str) {
        // An empty string passes, and Character.isDigit also accepts non-ASCII digits.
        for (int i = 0; i < str.length(); i++) {
            if (!Character.isDigit(str.charAt(i)))
                return false;
        }
        return true;
    }

    public static String getString1(String as_str) {
        String ls_ren;
        int li_pos;

        li_pos = as_str.indexOf(",");
        // getString1("a,b") gives "a"; with no comma the whole string comes back.
        if(li_pos >= 0)
            ls_ren = left(as_str, li_pos);
        else
            ls_ren = as_str;

        return ls_ren;
    }

    public static String getString2(String as_str) {
        String ls_ren;
        int li_pos1, li_pos2;

        li_pos1 = as_str.indexOf(",");           // 1st ,
        li_pos2 = as_str.indexOf(",", li_pos1 + 1); // 2nd
        // Needs at least two commas, or substring throws; getString2("a,b,c") gives "b".
        ls_ren = as_str.substring(li_pos1 + 1,li_pos2 );

        return ls_ren;
    }

    public static String getString3(String as_str) {
        String ls_ren;
        int li_pos1, li_pos2, li_pos3;

        li_pos1 = as_str.indexOf(",");           // 1st ,
        li_pos2 = as_str.indexOf(",", li_pos1 + 1); // 2nd
        li_pos3 = as_str.indexOf(",", li_pos2 + 1);
        // Needs three commas; getString3("a,b,c,") gives "c".
        ls_ren = as_str.substring(li_pos2 + 1,li_pos3 );

        return ls_ren;
    }

    /**
     * The n-th field (from 1) of a string whose fields each end in a comma. For example,
     * getStringN("a,b,5,d,", 4) gives "d".
     */
    public static String getStringN(String as_str, int n) {
        int li_pos = 0;
        for (int i = 1; i < n; i++) {
            // Each pass moves just past the next comma; for "a,b,5,d," and n = 4, li_pos goes 2,
            // 4, 6.
            li_pos = as_str.indexOf(",", li_pos) + 1;
        }
        // The field must end in a comma, or the end index is -1 and substring throws.
        return as_str.substring(li_pos, as_str.indexOf(",", li_pos));
    }

}
