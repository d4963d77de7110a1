package de.obnefen.combox.support;

import java.util.Locale;

import javax.xml.bind.annotation.adapters.XmlAdapter;

import org.apache.commons.lang3.LocaleUtils;

public class LocaleAdapter extends XmlAdapter<String, Locale> {

    /**
     * Parses a locale from a string such as {@code xx_XX} or
     * {@code xx}, see {@link LocaleUtils#toLocale(String)}.
     * 
     * @param localeText a locale string
     * @return a Locale
     */
    public Locale parseLocale(String localeText) {
        // Null gives null. Text that does not match a locale format throws
        // IllegalArgumentException.
        return LocaleUtils.toLocale(localeText);
    }

    /**
     * Formats a locale, optionally with country. See 
     * {@link Locale#toString()}.
     * 
     * @param locale a locale
     * @return a String according to Locale.toString(), null if null input
     */
    public String formatLocale(Locale locale) {
        // Locale.GERMANY gives "de_DE", which parseLocale turns back into an equal locale.
        if (locale != null) {
            return locale.toString();
        } else {
            return null;
        }
    }

    @Override
    public String marshal(Locale locale) {
        return formatLocale(locale);
    }

    @Override
    public Locale unmarshal(String localeText) {
        return parseLocale(localeText);
    }

}
