package de.obnefen.combox.connector.api;

import java.util.Set;

/**
 * The settings service: lists the settings and stores new values.
 */
public interface SettingsProvider
{
  /** The stored settings, and the catalogue defaults of those not stored. */
  Set<SettingDto> getSettings();

  /** Stores the values under their names. */
  void updateSettings(Set<SettingDto> settings);
}
