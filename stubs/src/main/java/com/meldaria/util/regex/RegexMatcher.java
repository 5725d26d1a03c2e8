// Stand-in for the host platform's RegexMatcher: a java.util.regex.Matcher.
package com.meldaria.util.regex;

import java.util.regex.Matcher;

public class RegexMatcher {
    private final Matcher matcher;

    RegexMatcher(Matcher matcher) {
        this.matcher = matcher;
    }

    public boolean find() {
        return matcher.find();
    }

    public boolean matches() {
        return matcher.matches();
    }

    public String group() {
        return matcher.group();
    }

    public int start() {
        return matcher.start();
    }

    public int start(int group) {
        return matcher.start(group);
    }

    public int end() {
        return matcher.end();
    }

    public int end(int group) {
        return matcher.end(group);
    }

    public RegexMatcher reset() {
        matcher.reset();
        return this;
    }
}
