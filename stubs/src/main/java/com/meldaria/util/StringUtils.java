// Stand-in for the host platform's StringUtils: text helpers over the JDK.
package com.meldaria.util;

import java.util.LinkedHashMap;
import java.util.Map;

public class StringUtils {
    public static String getEmptyAsNull(String s) {
        return s == null || s.trim().isEmpty() ? null : s;
    }

    public static String getNullAsEmpty(String s) {
        return s == null ? "" : s;
    }

    public static boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }

    public static String trim(String s) {
        return s == null ? null : s.trim();
    }

    /** True when every close has an open before it and all opens are closed. */
    public static boolean isDelimitersBalanced(String s, char open, char close) {
        int depth = 0;
        for (char c : s.toCharArray()) {
            if (c == open) {
                depth++;
            } else if (c == close && --depth < 0) {
                return false;
            }
        }
        return depth == 0;
    }

    public static void replaceString(String search, String replace, StringBuffer buf) {
        replaceString(search, replace, buf, true);
    }

    public static void replaceString(String search, String replace, StringBuffer buf, boolean replaceAll) {
        int index = buf.indexOf(search);
        while (index > -1) {
            buf.replace(index, index + search.length(), replace);
            if (!replaceAll) {
                return;
            }
            index = buf.indexOf(search, index + replace.length());
        }
    }

    /**
     * Takes every literal between two quote characters out of buf, putting __S0__, __S1__ ... in
     * its place; the map gives each index its literal, quotes included.
     */
    public static Map removeQuotes(StringBuffer buf, char quote) {
        Map<String, String> tokens = new LinkedHashMap<>();
        int start = buf.indexOf(String.valueOf(quote));
        while (start > -1) {
            int end = buf.indexOf(String.valueOf(quote), start + 1);
            if (end < 0) {
                break;
            }
            String key = String.valueOf(tokens.size());
            tokens.put(key, buf.substring(start, end + 1));
            String token = "__S" + key + "__";
            buf.replace(start, end + 1, token);
            start = buf.indexOf(String.valueOf(quote), start + token.length());
        }
        return tokens;
    }

    /** Puts back the literals removeQuotes took out, each token being __prefix + index__. */
    public static void rollbackTokens(StringBuffer buf, Map tokens, String prefix) {
        for (Object key : tokens.keySet()) {
            replaceString("__" + prefix + key + "__", String.valueOf(tokens.get(key)), buf, true);
        }
    }
}
