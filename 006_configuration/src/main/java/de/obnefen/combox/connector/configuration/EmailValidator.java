package de.obnefen.combox.connector.configuration;

import de.obnefen.combox.support.TextUtils;

import java.util.regex.Pattern;

/**
 * Checks a list of e-mail addresses as typed on the admin page, separated by commas or
 * semicolons.
 */
public final class EmailValidator {

    private static final Pattern ADDRESS = Pattern.compile("[^@\\s,;]+@[^@\\s,;]+\\.[^@\\s,;.]+");

    private EmailValidator() {
    }

    /**
     * Returns null when every address is well formed (also for no address at all), else the first
     * address that is not.
     */
    public static String validate(String addresses) {
        String[] list = TextUtils.splitList(addresses);
        if (list == null) {
            return null;
        }
        for (String address : list) {
            if (!ADDRESS.matcher(address).matches()) {
                return address;
            }
        }
        return null;
    }
}
