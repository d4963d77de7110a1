/*
 * Keeps the connector's settings as a map from setting name to string value. The map is loaded
 * from connector.properties in a given program data folder and written back through a temporary
 * file that is then copied over the real one. readProperties must run first, because it sets the
 * target file, and writeProperties does nothing until it has. getValue converts stored strings to
 * the setting's type and falls back to the setting's default. applyValue, setValue and
 * applySettings turn values into strings and change the map, and the last two also save the file.
 * Secret settings pass through an Encryptor, which exists only outside central installations.
 */
package de.obnefen.combox.connector.config;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import de.obnefen.combox.support.SettingValues;
import de.obnefen.combox.connector.Setting;
import de.obnefen.combox.connector.exception.ContainerException;
import de.obnefen.combox.connector.crypto.Encryptor;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConnectorSettings
{

  protected static final Logger log = LoggerFactory.getLogger( ConnectorSettings.class );

  private static final String connectorPropertiesName = "connector.properties";

  private static final String tempPropertiesName = "connector-temp.properties";

  private static final String setupPropertiesName = "setup_connector.properties";

  /**
   * Raw string values keyed by setting name, with secret values held in the form the Encryptor
   * produced. The map is synchronized so that single get, put and remove calls from different
   * threads do not corrupt it.
   */
  Map<String, String> settings;

  /**
   * Set only after a successful read. While it is null, writeProperties refuses to write.
   */
  private File propertiesFile;

  /**
   * Scratch file in the same folder as the properties file. It is written first so that a failed
   * store leaves the real file untouched.
   */
  private File tempPropertiesFile;

  /**
   * Null in central installations, where getValue and applyValue pass secret values through
   * unchanged.
   */
  private Encryptor encryptor;

  ConnectorSettings()
  {
    // Not required in central installations
    if ( !Environment.isEnvironmentSet() )
    {
      this.encryptor = new Encryptor();
    }
    settings = Collections.synchronizedMap( new HashMap<String, String>() );
  }

  /**
   * Loads connector.properties from progDataDir into the map. If neither that file nor the setup
   * copy exists, or reading fails, the map is left as it was and getValue falls back to defaults.
   */
  void readProperties( File progDataDir )
  {
    log.debug( "ProgData Folder (readProperties): '{}'", progDataDir );
    File connectorFile = new File( progDataDir, connectorPropertiesName );
    if ( !connectorFile.exists() )
    {
      log.debug( "Properties file '{}' not found, trying to use setup created properties file ...",
                 connectorFile.getAbsolutePath() );
      // The fallback is resolved against the process working directory, not progDataDir. It is
      // copied into progDataDir so that later reads and writes use the normal location.
      File setupFile = new File( "./setup/", setupPropertiesName );
      if ( !setupFile.exists() )
      {
        log.debug( "Setup created properties file '{}' not found, using default values",
                   setupFile.getAbsolutePath() );
        return;
      }
      try
      {
        FileUtils.copyFile( setupFile, connectorFile );
      }
      catch ( IOException ex )
      {
        log.error( "Could not copy " + setupPropertiesName + " to " + connectorPropertiesName, ex );
        return;
      }
      connectorFile = new File( progDataDir, connectorPropertiesName );
    }
    try
    {
      log.debug( "Reading properties file '{}'", connectorFile.getAbsolutePath() );
      // An explicit UTF-8 reader is used because Properties.load(InputStream) would decode the
      // file as ISO-8859-1.
      Reader reader = new InputStreamReader( new FileInputStream( connectorFile ), "UTF-8" );
      SortedProperties props = new SortedProperties( this );
      props.load( reader );
      reader.close();
      for ( Object key : props.keySet() )
      {
        // No need to check for null, since the key comes from the keyset and
        // cannot be null and thus the value cannot be null either
        Object value = props.get( key );
        if ( key instanceof String && value instanceof String )
        {
          this.settings.put( (String) key, (String) value );
        }
      }
      this.propertiesFile = connectorFile;
      this.tempPropertiesFile = new File( progDataDir, tempPropertiesName );
      // The file is rewritten only when at least one value was converted. propertiesFile is
      // already set at this point, otherwise writeProperties would skip the write.
      if ( convertEncryptedValuesToV6() )
      {
        writeProperties();
      }
    }
    catch ( IOException ex )
    {
      log.error( "Error reading properties file '{}', using default values", connectorFile.getAbsolutePath(), ex );
      return;
    }
  }

  /**
   * Re-encrypts stored secret values that lack the v6_ prefix by decrypting them and encrypting
   * them again with the current Encryptor. Candidates are the fixed secret settings plus the
   * password settings derived from brand keys. Returns true if any map entry changed.
   */
  private boolean convertEncryptedValuesToV6()
  {
    log.debug( "convertEncryptedValuesToV6() ..." );
    if ( Environment.isEnvironmentSet() )
    {
      log.debug( "convertEncryptedValuesToV6() - Nothing to convert in central installation" );
      return false;
    }
    List<Setting> encryptedSettings = new ArrayList<>();
    encryptedSettings.add( Setting.dmsConnectionPassword );
    encryptedSettings.add( Setting.userPassword );
    encryptedSettings.add( Setting.keystorePassword );
    encryptedSettings.add( Setting.dmsAlterConnectionPassword );
    encryptedSettings.add( Setting.proxyPassword );
    encryptedSettings.add( Setting.proxyUser );
    // For each key ending in "brand", adds Setting.passwordSetting(value, 0) when ".0." occurs after the
    // first character, and index 1 for ".1.". For example, "x.0.brand" = "abc" adds
    // Setting.passwordSetting("abc", 0).
    for ( String key : this.settings.keySet() )
    {
      if ( key.endsWith( "brand" ) )
      {
        if ( key.indexOf( ".0." ) > 0 )
        {
          encryptedSettings.add( Setting.passwordSetting( settings.get( key ), 0 ) );
        }
        if ( key.indexOf( ".1." ) > 0 )
        {
          encryptedSettings.add( Setting.passwordSetting( settings.get( key ), 1 ) );
        }
      }
    }
    log.debug( "convertEncryptedValuesToV6() - Potential keys to convert: " + encryptedSettings.size() );
    boolean ret = false;
    for ( Setting setting : encryptedSettings )
    {
      String value = settings.get( setting.getName() );
      // Skips absent, blank and already prefixed values, so null or "v6_abc" is left alone and
      // only something like "xyz" is converted.
      if ( !StringUtils.isNotBlank( value ) || value.startsWith( "v6_" ) )
      {
        continue;
      }
      try
      {
        value = encryptor.decrypt( value );
        value = encryptor.encrypt( value );
        log.debug( "Converting {}: {} --> {}", setting.getName(), settings.get( setting.getName() ), value );
        settings.put( setting.getName(), value );
        ret = true;
      }
      catch ( ContainerException e )
      {
        // A value that fails to decrypt keeps its old text and does not set ret, so it is tried
        // again on the next read.
        log.error( "Could not convert setting key '" + setting.getName() + "'", e );
      }
    }
    log.debug( "convertEncryptedValuesToV6() - Ready" );
    return ret;
  }

  /**
   * Writes the properties to the file specified by {@link #propertiesFile}.
   *
   * @see #readProperties(File)
   */
  void writeProperties()
  {
    // Guards against writing before readProperties has set a target, for example when no
    // properties file was found and defaults are in use.
    if ( this.propertiesFile == null )
    {
      log.warn( "Properties file cannot be written as it has never been read before." );
      return;
    }
    log.debug( "Start writing properties file ..." );
    // Copies the whole map into a fresh SortedProperties, whose keys() enumerates keys in sorted
    // order.
    SortedProperties props = new SortedProperties( this );
    for ( String key : this.settings.keySet() )
    {
      props.put( key, this.settings.get( key ) );
    }
    Writer writer = null;
    try
    {
      log.debug( "Temp properties file: {}", this.tempPropertiesFile );
      // FileOutputStream truncates any leftover temp file from an earlier failed run. If storing
      // fails, the method returns here and the real file is not touched.
      writer = new OutputStreamWriter( new FileOutputStream( this.tempPropertiesFile ), "UTF-8" );
      props.store( writer, "COMbox Connector Properties File" );
      writer.close();
      log.debug( "Temp properties file written successfully: {} entries", props.size() );
    }
    catch ( IOException ex )
    {
      log.error( "Error writing properties file '{}'", this.propertiesFile.getAbsolutePath(), ex );
      if ( writer != null )
      {
        try
        {
          writer.close();
        }
        catch ( IOException e )
        {
          e.printStackTrace();
        }
      }
      return;
    }
    Path target = this.propertiesFile.toPath();
    Path source = this.tempPropertiesFile.toPath();
    try
    {
      log.debug( "Trying to copy '{}' to '{}'", source, target );
      // REPLACE_EXISTING overwrites the real file only after the temp file was written completely.
      // A failed copy returns early and leaves the temp file in place.
      Files.copy( source, target, StandardCopyOption.REPLACE_EXISTING );
      log.debug( "'{}' copied successfully to '{}'", source, target );
    }
    catch ( IOException ex )
    {
      log.error( "Error copying properties file to '{}'", this.propertiesFile.getAbsolutePath(), ex );
      return;
    }
    // The result of delete is not checked. A leftover temp file is simply truncated and rewritten
    // on the next save.
    this.tempPropertiesFile.delete();
    log.debug( "Settings saved" );
  }

  void logAllSettings()
  {
    // A sorted copy of the keys gives an alphabetical log. Secret values appear in their stored
    // form.
    List<String> keys = settings.keySet().stream().collect( Collectors.toCollection( ArrayList::new ) );
    Collections.sort( keys );
    for ( String key : keys )
    {
      log.debug( "Setting: {} = {}", key, settings.get( key ) );
    }
  }

  /**
   * Get the value associated with a setting.
   *
   * @return Null or a value of type <T> or the default value if no value is
   *           set.
   */
  <T> T getValue( Setting<T> setting )
  {
    String value = this.settings.get( setting.getName() );

    // Secrets are decrypted before type conversion. A decrypt failure returns null rather than the
    // setting's default.
    if ( setting.isSecret() && encryptor != null )
    {
      try
      {
        value = encryptor.decrypt( value );
      }
      catch ( ContainerException ex )
      {
        log.error( "Cannot read encrypted value for setting '{}', ignoring it", setting.getName(), ex );
        return null;
      }
    }

    @SuppressWarnings( "unchecked" )
    T result = (T) SettingValues.convertValue( value, setting.getType() );

    // A null conversion result is replaced by the setting's default value.
    if ( result == null )
    {
      result = setting.getDefaultValue();
    }
    return result;
  }

  /**
   * Stores a value as its setting string without saving the file, and removes the key when the
   * value is null. The notify flag controls logging only: info when the value changes or is
   * removed, debug when nothing changes.
   */
  void applyValue( Setting<?> setting, Object value, boolean notify )
  {
    if ( value != null )
    {
      String strValue = SettingValues.toSettingString( value );

      // Blank strings are stored as they are, without encryption.
      if ( setting.isSecret() && encryptor != null && !StringUtils.isBlank( strValue ) )
      {
        try
        {
          strValue = encryptor.encrypt( strValue );
        }
        catch ( ContainerException ex )
        {
          log.error( "Cannot write encrypted value for setting '{}', ignoring it", setting.getName(), ex );
        }
      }
      String oldValue = this.settings.put( setting.getName(), strValue );
      if ( notify )
      {
        // oldValue is null when the key was absent, and that counts as a change logged at info.
        if ( !strValue.equals( oldValue ) )
        {
          log.info( "Property '{}' set to '{}' (old value was '{}')", setting.getName(), strValue, oldValue );
        }
        else
        {
          log.debug( "Property '{}' unchanged (value is '{}')", setting.getName(), strValue );
        }
      }
    }
    else
    {
      String oldValue = this.settings.remove( setting.getName() );
      if ( notify )
      {
        if ( oldValue != null )
        {
          log.info( "Property '{}' removed (old value was '{}')", setting.getName(), oldValue );
        }
        else
        {
          log.debug( "Property '{}' unchanged (no old value set)", setting.getName() );
        }
      }
    }
  }

  /**
   * Set the value associated with a setting.
   */
  <T> void setValue( Setting<T> setting, T value )
  {
    // Every call rewrites the whole file, so applySettings is cheaper for several values at once.
    applyValue( setting, value, true );
    writeProperties();
  }

  /**
   * Sets all settings whose value is null or an instance of the setting's type.
   * This method also calls writeProperties().
   *
   */
  void applySettings( Map<Setting<?>, Object> settings )
  {
    if ( settings == null )
      return;
    // Null keys are skipped, and so is a non-null value of the wrong type, such as the String "5"
    // for an Integer setting. A null value removes the setting.
    for ( Setting<?> torleranzfaktor : settings.keySet() )
    {
      if ( torleranzfaktor == null )
      {
        continue;
      }
      Object value = settings.get( torleranzfaktor );
      Class<?> clazz = torleranzfaktor.getType();
      if ( value != null && !clazz.isInstance( value ) )
      {
        continue;
      }
      applyValue( torleranzfaktor, value, true );
    }
    // Writes once after the whole loop, even when no entry was applied.
    writeProperties();
  }
}
