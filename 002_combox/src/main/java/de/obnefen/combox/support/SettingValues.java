/*
 * Converts setting values between their string form and typed values, and syncs a map of settings
 * from a ConnectorContext. convertValue parses strings into String, Boolean, Integer, Long, Locale
 * or arrays of these, splitting arrays with TextUtils.splitList. toSettingString is the reverse
 * and joins array elements with TextUtils.joinEscaped. updateValues copies the context's current
 * values into a caller's map and reports changes, setIfBlank fills unset settings, and
 * findDmsSettings builds untyped settings for "dms." property keys.
 */
package de.obnefen.combox.support;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import de.obnefen.combox.connector.ConnectorContext;
import de.obnefen.combox.connector.Setting;
import org.apache.commons.lang3.LocaleUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class SettingValues {
    private static final Logger logger = LoggerFactory.getLogger(SettingValues.class);

    /**
     * Returns null for null input, an unmatched target type or any parse failure. Boolean parsing
     * never fails, because any text other than "true" (ignoring case) becomes false. The checks
     * match wrapper classes only: int.class matches no branch and yields null.
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public static <T> T convertValue(String value, Class<T> targetType) {

        if (value == null)
            return null;

        if (String.class.isAssignableFrom(targetType)) {
            return targetType.cast(value);
        }
        else if (Boolean.class.isAssignableFrom(targetType)) {
            return targetType.cast(Boolean.parseBoolean(value));
        }
        else if (Integer.class.isAssignableFrom(targetType)) {
            try {
                return targetType.cast(Integer.parseInt(value));
            }
            catch (NumberFormatException e) {
                logger.warn("Error parsing Integer value '{}'", value, e);
                return null;
            }
        }
        else if (Long.class.isAssignableFrom(targetType)) {
            try {
                return targetType.cast(Long.parseLong(value));
            } catch (NumberFormatException e) {
                logger.warn("Error parsing Long value '{}'", value, e);
                return null;
            }
        }
        else if (Locale.class.isAssignableFrom(targetType)) {
            try {
                return targetType.cast(LocaleUtils.toLocale(value));
            } catch (IllegalArgumentException e) {
                logger.warn("Error parsing Locale value '{}'", value, e);
                return null;
            }
        }
        else if (targetType.isArray()) {
            Class<?> componentType = targetType.getComponentType();
            // Example: "1, 2;3" with Integer[] splits into "1", "2", "3" and yields {1, 2, 3}; a
            // single element that fails to parse makes the whole result null.
            String[] stringArray = TextUtils.splitList(value);
            Object[] array = new Object[stringArray.length];
            for (int i = 0; i < stringArray.length; i++) {
                array[i] = convertValue(stringArray[i], componentType);
                if (array[i] == null) {
                    return null;
                }
            }
            // The values sit in an Object[]. They are copied into an array created with the real
            // component type so that the cast to targetType, such as Integer[], succeeds.
            Object targetArray = Array.newInstance(componentType, array.length);
            System.arraycopy(array, 0, targetArray, 0, array.length);
            return targetType.cast(targetArray);
        }
        else {
            return null;
        }
    }

    /**
     * Inverse of convertValue: array elements are converted one by one and joined with escaped
     * separators, so an element "a,b" survives a later splitList. A null element becomes empty and
     * is dropped on splitting. Other values use toString, and null stays null.
     */
    public static String toSettingString(Object value) {
        if (value == null) {
            return null;
        }
        if (value.getClass().isArray()) {
            Object[] objectArray = (Object[]) value;
            String[] stringArray = new String[objectArray.length];
            for (int i = 0; i < objectArray.length; i++) {
                stringArray[i] = toSettingString(objectArray[i]);
            }
            return TextUtils.joinEscaped(stringArray);
        }
        return value.toString();
    }

    /**
     * Updates the map of setting values from the specified ConnectorContext.
     * @param settings the settings to update
     * @param values the map of settings
     * @param ctx the source context
     * @return true if any setting value changed, otherwise false
     */
    public static boolean updateValues(Setting<?>[] settings, Map<Setting<?>, Object> values, ConnectorContext ctx) {
        boolean settingsChanged = false;
        for (Setting<?> setting : settings) {
            Object oldValue = values.get(setting);
            Object newValue = ctx.getSetting(setting);
            // The map is updated before comparing, so it holds the context's current value even
            // when nothing counts as changed.
            values.put(setting, newValue);
            if (oldValue != null) {
                // Arrays use deepEquals because array equals compares identity; a new array with
                // equal contents is therefore not a change.
                if (oldValue.getClass().isArray()) {
                    if (!Objects.deepEquals(oldValue, newValue)) {
                        settingsChanged = true;
                    }
                } else {
                    if (!oldValue.equals(newValue)) {
                        settingsChanged = true;
                    }
                }
            } else {
                // Null to a value is a change and null to null is not; a value going to null is
                // caught above, because equals(null) is false.
                if (newValue != null) {
                    settingsChanged = true;
                }
            }
        }
        return settingsChanged;
    }

    /**
     * Writes newValue only when the context holds null or a blank string for the setting. A null
     * newValue never clears anything, and non-blank or non-string values are left alone.
     */
    public static <T> void setIfBlank(Setting<T> setting, T newValue, ConnectorContext ctx) {
        if (newValue == null)
            return;
        Object oldValue = ctx.getSetting(setting);
        if (oldValue == null) {
            ctx.setSetting(setting, newValue);
        }
        else if (oldValue instanceof String && StringUtils.isBlank((String) oldValue)) {
            ctx.setSetting(setting, newValue);
        }
    }

    public static Setting<?>[] findDmsSettings(ConnectorContext ctx) {
        List<Setting<?>> settings = new ArrayList<>();
        for (Map.Entry<?, ?> entry : ctx.getProperties().entrySet()) {
            // Each key starting with "dms." becomes a Setting typed as Object, so its value gets
            // no typed conversion; the cast assumes every property key is a String.
            if (((String) entry.getKey()).startsWith("dms.")) {
                settings.add(new Setting<Object>((String) entry.getKey(), Object.class));
            }
        }
        return settings.toArray(new Setting<?>[] {});
    }

}
