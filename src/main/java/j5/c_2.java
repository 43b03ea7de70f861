package j5;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * String helpers with default arguments: a set bit in mask means that argument takes its default.
 */
public final class c_2 {

    private c_2() {
    }

    /**
     * startsWith; bit 2 of mask defaults ignoreCase to false.
     */
    public static boolean e(String s, String prefix, boolean ignoreCase, int mask, Object marker) {
        if ((mask & 2) != 0) {
            ignoreCase = false;
        }
        return s.regionMatches(ignoreCase, 0, prefix, 0, prefix.length());
    }

    /**
     * Replaces every occurrence of oldValue; bit 4 of mask defaults ignoreCase to false.
     */
    public static String c(String s, String oldValue, String newValue, boolean ignoreCase, int mask, Object marker) {
        if ((mask & 4) != 0) {
            ignoreCase = false;
        }
        if (!ignoreCase) {
            return s.replace(oldValue, newValue);
        }
        return Pattern.compile(Pattern.quote(oldValue), Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE)
                .matcher(s).replaceAll(Matcher.quoteReplacement(newValue));
    }
}
