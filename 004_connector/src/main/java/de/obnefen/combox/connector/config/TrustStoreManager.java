/*
 * Sets up TLS for the connector and installs the resulting SSLContext as the JVM-wide default. Key
 * managers come from a PKCS12 key store that the settings name and that is read from the class
 * path. Trust managers come from trustStore.jks in the program data folder. That file is created
 * from a setup copy or a bundled template when missing, and can be merged with the template's
 * certificates. Failures surface as unchecked ConnectorException, which initialize catches and
 * logs, leaving the previous default context in place.
 */
package de.obnefen.combox.connector.config;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Enumeration;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import de.obnefen.combox.connector.ConnectorContext;
import de.obnefen.combox.connector.ConnectorException;
import de.obnefen.combox.connector.ConnectorPaths;
import de.obnefen.combox.connector.Setting;
import de.obnefen.combox.connector.TrustStoreOps;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TrustStoreManager implements TrustStoreOps
{

  protected static final Logger log = LoggerFactory.getLogger( TrustStoreManager.class );

  public static final String trustStoreFileName = "trustStore.jks";

  /**
   * When this is null, new File(null, name) resolves the trust store against the working
   * directory.
   */
  public static final String trustStoreDir = ComponentJarLocator.isRadEnvironment()
                                                                                  ? null
                                                                                  : ConnectorPaths.PROGRAM_DATA_FOLDER;

  /**
   * Used both to check the trust store when loading it and to protect it when writing it.
   */
  public static final String defaultPassword = "changeit";

  public static final String setupTrustStoreFileName = "setup_trustStore.jks";

  public static final String setupDir = "./setup/";

  /**
   * Class path resource holding the bundled certificates, used to create or extend the trust
   * store.
   */
  private static final String templateTrustStoreResource = "trustStore._jks";

  private ConnectorContext config;

  TrustStoreManager( ConnectorContext config )
  {
    this.config = config;
  }

  /**
   * Key managers are built before trust managers, so a key store error skips trust store handling
   * entirely. updateTrustStore decides whether template certificates are merged into an existing
   * file.
   */
  public void initialize( boolean updateTrustStore )
  {
    try
    {
      ClassLoader classloader = Thread.currentThread().getContextClassLoader();
      log.debug( "Initalizing trust store." );

      KeyManager[] keyManagerArr = createKeyManagers( classloader );
      TrustManager[] trustManagerArr = createTrustManagers( classloader, updateTrustStore );

      SSLContext sslContext = SSLContext.getInstance( "TLS" );
      // Null key or trust managers make SSLContext.init fall back to the installed defaults. This
      // applies when no key store is configured and in server environments.
      sslContext.init( keyManagerArr, trustManagerArr, null );
      SSLContext.setDefault( sslContext );

    }
    catch ( ConnectorException | NoSuchAlgorithmException | KeyManagementException e )
    {
      log.error( "Could not initialize trust store.", e );
    }
  }

  /**
   * Chooses how to obtain the trust store. A missing file with updates enabled and a setup copy
   * present is copied from setup and merged with the template. A missing file otherwise is created
   * from the bundled template and loaded. An existing file is merged when updating and loaded as
   * is otherwise.
   */
  private TrustManager[] createTrustManagers( ClassLoader cl, boolean isUpdateTrustStore )
  {
    if ( Environment.isEnvironmentSet() )
    {
      log.debug( "TrustStore not required in server environment" );
      return null;
    }

    KeyStore ks;
    File trustStoreFile = new File( trustStoreDir, trustStoreFileName );
    log.debug( "'" + trustStoreFile.getAbsolutePath() + "' " + ( trustStoreFile.exists() ? "" : "not " ) + "existing" );
    ks = null;

    if ( !trustStoreFile.exists() )
    {
      File templateTrustStoreFile = new File( setupDir, setupTrustStoreFileName );
      if ( isUpdateTrustStore && templateTrustStoreFile.exists() )
      {
        copyBackup( templateTrustStoreFile, trustStoreFile );
        log.debug( "'" + trustStoreFile.getAbsolutePath() + "' " + ( trustStoreFile.exists() ? "" : "not " )
                   + "existing" );
        ks = loadAndUpdateKeyStore( trustStoreFile );
      }
      else
      {
        createFromTemplate( trustStoreFile, cl );
        log.debug( "'" + trustStoreFile.getAbsolutePath() + "' " + ( trustStoreFile.exists() ? "" : "not " )
                   + "existing" );
        ks = loadKeyStore( trustStoreFile );
      }
    }
    else
    {
      if ( isUpdateTrustStore )
      {
        ks = loadAndUpdateKeyStore( trustStoreFile );
      }
      else
      {
        ks = loadKeyStore( trustStoreFile );
      }
    }

    // A null key store after the chosen path is reported as an initialization failure.
    if ( ks == null )
    {
      throw new ConnectorException( "Could not initialize trust store" );
    }
    else
    {
      try
      {
        return new TrustManager[] { new CertificateTrustManager( config, ks, trustStoreFile.getAbsolutePath(), defaultPassword ) };
      }
      catch ( NoSuchAlgorithmException | KeyStoreException e )
      {
        throw new ConnectorException( "Could not initialize CustomX509TrustManager", e );
      }
    }
  }

  /**
   * Copies the setup trust store into place. The IOException is not attached to the thrown
   * exception, only the two paths.
   */
  private void copyBackup( File source, File target )
  {
    try
    {
      FileUtils.copyFile( source, target );
      log.debug( "TrustStore backup copied: '" + source.getAbsolutePath() + "' --> '" + target.getAbsolutePath() + "'" );
    }
    catch ( IOException ex )
    {
      throw new ConnectorException( "Could not copy trust store backup: '" + source.getAbsolutePath() + "' --> '"
                                    + target.getAbsolutePath() + "'" );
    }
  }

  /**
   * Loads with the default key store type and defaultPassword, so a file stored under a different
   * password fails the integrity check and throws.
   */
  private KeyStore loadKeyStore( File trustStoreFile )
  {
    log.debug( "Loading current trust store ..." );
    InputStream in = null;
    KeyStore ks = null;
    try
    {
      in = new FileInputStream( trustStoreFile );
      ks = KeyStore.getInstance( KeyStore.getDefaultType() );
      ks.load( in, defaultPassword.toCharArray() );
    }
    catch ( KeyStoreException | NoSuchAlgorithmException | CertificateException | IOException ex )
    {
      throw new ConnectorException( "Could not load current trust store", ex );
    }
    finally
    {
      // A close failure in finally also throws, replacing any earlier exception from the try
      // block.
      try
      {
        if ( in != null )
        {
          in.close();
        }
      }
      catch ( IOException ex )
      {
        throw new ConnectorException( "Could not load current trust store", ex );
      }
    }
    log.debug( "Current trust store loaded" );
    return ks;
  }

  private void createFromTemplate( File target, ClassLoader cl )
  {
    log.debug( "Creating new trust store from template ..." );
    try
    {
      // Uses the class loader passed in, which initialize takes from the current thread's context.
      FileUtils.copyInputStreamToFile( cl.getResourceAsStream( templateTrustStoreResource ), target );
    }
    catch ( IOException ex )
    {
      throw new ConnectorException( "Could not create new trust store from template" );
    }
    log.debug( "New trust store generated: '" + target.getAbsolutePath() + "'" );
  }

  /**
   * Merges the template into the current trust store and writes the result back to the same file.
   * Both stores are loaded with a null password, which skips the integrity check. The file is then
   * stored under defaultPassword.
   */
  private KeyStore loadAndUpdateKeyStore( File trustStoreFile )
  {
    log.debug( "Loading current trust store and update from template ..." );
    FileInputStream stream = null;
    int newEntries = 0;

    try
    {
      KeyStore current = null;
      try
      {
        log.debug( "Current trust store: '" + trustStoreFile.getAbsolutePath() + "'" );
        stream = new FileInputStream( trustStoreFile );
        current = KeyStore.getInstance( KeyStore.getDefaultType() );
        current.load( stream, null );
      }
      catch ( KeyStoreException | IOException | NoSuchAlgorithmException | CertificateException e )
      {
        throw new ConnectorException( "Could not load current trust store", e );
      }
      finally
      {
        if ( stream != null )
        {
          stream.close();
        }
      }

      KeyStore template = null;
      InputStream templateStream = null;
      try
      {
        log.debug( "Template trust store: '" + templateTrustStoreResource + "'" );
        templateStream = Thread.currentThread().getContextClassLoader()
          .getResourceAsStream( templateTrustStoreResource );
        template = KeyStore.getInstance( KeyStore.getDefaultType() );
        // If the resource is missing, the stream is null and load creates an empty key store, so
        // no entries are added.
        template.load( templateStream, null);
      }
      catch ( KeyStoreException | IOException | NoSuchAlgorithmException | CertificateException e )
      {
        throw new ConnectorException( "Could not load template trust store", e );
      }
      finally
      {
        if ( templateStream != null )
        {
          templateStream.close();
        }
      }

      FileOutputStream outStream = null;
      try
      {
        log.debug( "Updating keystore ..." );
        Enumeration<?> templateAliases = template.aliases();
        while ( templateAliases.hasMoreElements() )
        {
          String templateAlias = (String) templateAliases.nextElement();
          Certificate templateCert = template.getCertificate( templateAlias );

          String templateAlgorithm = templateCert.getPublicKey().getAlgorithm();

          log.debug( "alias: " + templateAlias + ", algorythm: " + templateAlgorithm );

          // Only X.509 certificates under aliases the current store lacks are added, and existing
          // entries are never replaced. For example, a template with aliases a and b merged into a
          // store holding a adds only b, giving newEntries 1.
          if ( templateCert instanceof X509Certificate
               && !current.containsAlias( templateAlias ) )
          {
            current.setCertificateEntry( templateAlias, templateCert );
            newEntries++;
          }
        }

        log.debug( "Writing to '" + trustStoreFile.getAbsolutePath() + "' ..." );
        outStream = new FileOutputStream( trustStoreFile );
        // The whole store is written even when newEntries is 0.
        current.store( outStream, defaultPassword.toCharArray() );
        outStream.flush();
        outStream.close();
        log.debug( "TrustStore updated and written. New entries: " + newEntries );
        return current;
      }
      catch ( KeyStoreException | IOException | NoSuchAlgorithmException | CertificateException e )
      {
        throw new ConnectorException( "Could not update trust store", e );
      }
      finally
      {
        if ( outStream != null )
        {
          outStream.close();
        }
      }
    }
    catch ( IOException ex1 )
    {
      throw new ConnectorException( "Could not close stream", ex1 );
    }
  }

  /**
   * Returns null when the keystoreFile setting is blank or names no class path resource, so no
   * client certificate is offered.
   */
  private KeyManager[] createKeyManagers( ClassLoader cl )
  {
    KeyManager[] keyManagers = null;
    String keystoreFile = (String) config.getValue( Setting.keystoreFile );
    if ( StringUtils.isNotBlank( keystoreFile ) )
    {
      // Read the PKCS12 key store from the class path.
      InputStream keystoreStream = cl.getResourceAsStream( keystoreFile );
      if ( keystoreStream != null )
      {
        try
        {
          log.debug( "Creating KeyManager for key store file '{}'", keystoreFile );
          KeyStore keyStore = KeyStore.getInstance( "PKCS12" );
          String keyStorePwd = (String) config.getValue( Setting.keystorePassword );
          log.debug( "Key store pwd: '{}'", "************" );
          // The same password unlocks both the store and its private keys. The password is never
          // logged in clear; a fixed mask is logged instead.
          keyStore.load( keystoreStream, keyStorePwd.toCharArray() );
          KeyManagerFactory kmFactory = KeyManagerFactory.getInstance( "SunX509" );
          kmFactory.init( keyStore, keyStorePwd.toCharArray() );
          keyManagers = kmFactory.getKeyManagers();
          log.debug( "KeyManager created" );
        }
        catch ( NoSuchAlgorithmException | UnrecoverableKeyException | KeyStoreException | CertificateException
          | IOException ex )
        {
          throw new ConnectorException( "Could not create KeyManager", ex );
        }
        finally
        {
          try
          {
            keystoreStream.close();
          }
          catch ( IOException ex )
          {
            // A close failure is only logged, so key managers that were already built are still
            // returned.
            log.warn( "Could not close key store stream", ex );
          }
        }
      }
    }
    return keyManagers;
  }

  /**
   * Delete the currently existing TrustStore.
   *
   * @return true on success, false otherwise.
   */
  public boolean deleteTrustStore()
  {
    // The return value of delete is ignored and the result is judged by existence afterwards, so
    // an already missing file also counts as success. The next initialize recreates the file.
    File trustStoreFile = new File( trustStoreDir, trustStoreFileName );
    trustStoreFile.delete();
    if ( !trustStoreFile.exists() )
    {
      log.info( "TrustStore deleted: " + trustStoreFile.getAbsolutePath() );
      return true;
    }
    else
    {
      log.error( "TrustStore could not be deleted: " + trustStoreFile.getAbsolutePath() );
      return false;
    }
  }
}
