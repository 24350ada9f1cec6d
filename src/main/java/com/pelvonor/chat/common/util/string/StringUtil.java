package com.pelvonor.chat.common.util.string;

/**
 * String checks used by input and list screens.
 */
public class StringUtil {

    /**
     * Null, empty or only white space.
     */
    public static boolean isEmpty(String str) {
        return str == null || str.trim().length() == 0;
    }

    /**
     * Length where a CJK (non-ASCII) character counts as two.
     */
    public static int counterChars(String str) {
        if (str == null) {
            return 0;
        }
        int count = 0;
        for (int i = 0; i < str.length(); i++) {
            count += str.charAt(i) > 127 ? 2 : 1;
        }
        return count;
    }

    /**
     * Drops spaces, tabs and line breaks.
     */
    public static String removeBlanks(String str) {
        return str == null ? null : str.replaceAll("\\s", "");
    }
}
