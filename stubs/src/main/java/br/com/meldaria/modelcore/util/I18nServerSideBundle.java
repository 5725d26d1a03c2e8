// Stand-in for the host platform's I18nServerSideBundle: the message of the key in the class's resource bundle, else the key.
package br.com.meldaria.modelcore.util;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class I18nServerSideBundle {
    public static String getString(String key, Class base, Object... params) {
        try {
            String message = ResourceBundle.getBundle(base.getName(), Locale.getDefault(), base.getClassLoader()).getString(key);
            return params == null || params.length == 0 ? message : MessageFormat.format(message, params);
        } catch (MissingResourceException e) {
            return key;
        }
    }
}
