// Stand-in for the host platform's Regex: compiled patterns over java.util.regex.
package com.meldaria.util.regex;

import java.util.regex.Pattern;

public class Regex {
    private final Pattern pattern;

    private Regex(Pattern pattern) {
        this.pattern = pattern;
    }

    public static Regex compile(String pattern) {
        return new Regex(Pattern.compile(pattern));
    }

    /** flags are java.util.regex.Pattern's flags. */
    public static Regex compile(String pattern, int flags) {
        return new Regex(Pattern.compile(pattern, flags));
    }

    public RegexMatcher matcher(CharSequence input) {
        return new RegexMatcher(pattern.matcher(input));
    }
}
