// Stand-in for the host platform's I18nServerSideBundle: translated messages.
package br.com.meldaria.modelcore.util;

public class I18nServerSideBundle {
    public static String getString(String key, Class base, Object... params) {
        throw new UnsupportedOperationException("I18nServerSideBundle.getString");
    }
}
