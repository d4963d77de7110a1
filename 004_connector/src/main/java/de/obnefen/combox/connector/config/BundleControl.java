/*
 * Customizes ResourceBundle lookup so that message properties are decoded explicitly as UTF-8
 * through a Reader, and each loaded bundle is cached by locale. BundleProvider hands one instance
 * to ResourceBundle.getBundle, which asks it for formats and a fallback locale and then calls
 * newBundle for each candidate locale.
 */
package de.obnefen.combox.connector.config;

import de.obnefen.combox.log.HeapLogger;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

/**
 * Loads message bundles from UTF-8 encoded properties files, caching them per locale.
 */
class BundleControl extends ResourceBundle.Control {
    /**
     * Keyed by locale only, which works because the owning provider always requests the same base
     * name.
     */
    private Map<Locale, ResourceBundle> bundleCache;
    final BundleProvider provider;

    public BundleControl(BundleProvider self) {
        this.bundleCache = new HashMap();
        this.provider = self;
    }

    @Override
    public ResourceBundle newBundle(String baseName, Locale locale, String format, ClassLoader loader, boolean reload) throws IOException {
        ResourceBundle bundle = null;
        String resourceName = null;

        ResourceBundle result;
        try {
            // A cached bundle is returned even when reload is true.
            bundle = (ResourceBundle) this.bundleCache.get(locale);
            if (bundle != null) {
                return bundle;
            }

            // For example, base "messages.messages" with Locale.GERMAN becomes
            // "messages.messages_de" and then "messages/messages_de.properties".
            resourceName = this.toResourceName(this.toBundleName(baseName, locale), "properties");
            InputStream stream = loader.getResourceAsStream(resourceName);
            if (stream == null) {
                // Returning null tells getBundle to try the next candidate locale.
                return null;
            }

            try {
                Reader reader = new InputStreamReader(stream, "UTF-8");
                bundle = new PropertyResourceBundle(reader);
                this.bundleCache.put(locale, bundle);
                result = bundle;
            } finally {
                stream.close();
            }
        } catch (OutOfMemoryError e) {
            HeapLogger.logHeapUsage();
            e.printStackTrace();
            throw e;
        } finally {
            // Runs on every exit, including cache hits and missing files; in the latter case
            // bundle is logged as null.
            Container.log.debug("ResourceBundle: " + bundle + " (Name: " + resourceName + ", baseName: " + baseName + ")");
        }

        return result;
    }

    @Override
    public List<String> getFormats(String baseName) {
        if (baseName == null) {
            throw new NullPointerException();
        } else {
            // Only the properties format is offered, so class-based bundles are never searched.
            return Container.formats;
        }
    }

    @Override
    public Locale getFallbackLocale(String baseName, Locale locale) {
        // Returning null stops any retry with the default locale, so an unmatched locale resolves
        // to the base bundle or throws MissingResourceException.
        return null;
    }
}
