/*
 * Argument checks that throw IllegalArgumentException naming the argument, e.g. "count is null."
 * or "name is blank.".
 */
package de.obnefen.combox.support;

import org.apache.commons.lang3.StringUtils;

public class Validate {

    private Validate() {
    }

    public static final void requireNotNull(Object arg, String name) {
        if (arg == null) {
            throw new IllegalArgumentException(name + " is null.");
        }
    }

    /**
     * Blank covers null, empty and whitespace-only text.
     */
    public static final void requireNotBlank(CharSequence arg, String name) {
        if (StringUtils.isBlank(arg)) {
            throw new IllegalArgumentException(name + " is blank.");
        }
    }

}
