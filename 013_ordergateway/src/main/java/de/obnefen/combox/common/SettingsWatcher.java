package de.obnefen.combox.common;

import java.util.Arrays;
import java.util.Map;
import java.util.Objects;

import de.obnefen.combox.connector.ConnectorContext;
import de.obnefen.combox.connector.Setting;

/**
 * Keeps a copy of the values of some settings, to tell whether any of them changed.
 */
public final class SettingsWatcher {

	private SettingsWatcher() {
	}

	/**
	 * Stores the current values of the settings in the map.
	 *
	 * @return true if a value differs from the one stored before (also on the first call)
	 */
	public static boolean update(Setting<?>[] settings, Map<Setting<?>, Object> values, ConnectorContext context) {
		boolean changed = false;
		for (Setting<?> setting : settings) {
			Object value = context.getValue(setting);
			if (!values.containsKey(setting) || !Objects.deepEquals(value, values.get(setting))) {
				changed = true;
			}
			values.put(setting, value instanceof Object[] ? Arrays.copyOf((Object[]) value, ((Object[]) value).length) : value);
		}
		return changed;
	}
}
