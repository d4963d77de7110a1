/*
 * Scopes one dealer's settings inside the shared ConnectorContext by prefixing every key with
 * "dms.<dealerId>.", then reading, writing or building Setting keys through that context. The
 * sensitive variants build their Setting with the four-argument constructor, passing null and
 * true; the plain ones use the two-argument form.
 */
package de.obnefen.combox.connector.configuration;

import de.obnefen.combox.connector.ConnectorContext;
import de.obnefen.combox.connector.Setting;

import java.util.HashMap;
import java.util.Map;

public class DmsSettings {

    private ConnectorContext settings;
	public String dealerId;

	public DmsSettings(ConnectorContext settings, String dealerId) {
        this.settings = settings;
		this.dealerId = dealerId;
	}

	public Map<String, String> getDealerSettings() {
		Map<String, String> encryptedSettings = new HashMap<>();

		// The trailing dot keeps dealers apart: for dealerId "A1" the prefix "dms.A1." matches
		// "dms.A1.url" but not "dms.A10.url".
		String keyPrefix = "dms." + this.dealerId + ".";
		for (String key : this.settings.getSettingsMap().keySet()) {
			if (key.startsWith(keyPrefix)) {
				encryptedSettings.put(key, this.settings.getSettingsMap().get(key));
			}
		}

		return encryptedSettings;
	}
	
	/**
	 * For dealer "A1" and key "url" this reads "dms.A1.url". The cast is unchecked, so a wrong
	 * objectType only fails where the caller assigns the result.
	 */
	public <T> T getValue(Class<T> objectType, String key) {
		String dealerKey = "dms." + this.dealerId + "." + key;
		Setting<T> identifier = new Setting<T>(dealerKey, objectType);		
		return (T) this.settings.getValue(identifier);
	}

	public <T> T getSensitiveValue(Class<T> objectType, String key) {
		String dealerKey = "dms." + this.dealerId + "." + key;
		Setting<T> identifier = new Setting<T>(dealerKey, objectType, null, true);		
		return (T) this.settings.getValue(identifier);
	}

	/**
	 * Despite its name, defaultValue is the value actually stored.
	 */
	public <T> void setValue(T defaultValue, Class<T> objectType, String key) {
		String dealerKey = "dms." + this.dealerId + "." + key;
		Setting<T> identifier = new Setting<T>(dealerKey, objectType);		
		this.settings.setValue(identifier, defaultValue);
	}

	public <T> void setSensitiveValue(T defaultValue, Class<T> objectType, String key) {
		String dealerKey = "dms." + this.dealerId + "." + key;
		Setting<T> identifier = new Setting<T>(dealerKey, objectType, null, true);		
		this.settings.setValue(identifier, defaultValue);
	}
	
	public <T> Setting<T> getKey(Class<T> objectType, String key) {
		String dealerKey = "dms." + this.dealerId + "." + key;
		return new Setting<T>(dealerKey, objectType);
	}

	/**
	 * The boolean fills the slot that getSensitiveValue sets to true. Nothing is read here; only
	 * the key is returned.
	 */
	public <T> Setting<T> getValueWithFlag(Class<T> objectType, String key, boolean defaultValue) {
		String dealerKey = "dms." + this.dealerId + "." + key;
		return new Setting<T>(dealerKey, objectType, null, defaultValue);		
	}
}
