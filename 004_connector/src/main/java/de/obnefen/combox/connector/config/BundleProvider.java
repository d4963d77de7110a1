/*
 * Resolves the messages.messages bundle through Container's class loader, always with the same
 * BundleControl so that its per-locale cache is reused.
 */
package de.obnefen.combox.connector.config;

import java.util.Locale;
import java.util.ResourceBundle;

class BundleProvider {
    private BundleControl control;
    final Container container;

    BundleProvider(Container self) {
        this.container = self;
        this.control = new BundleControl(this);
    }

    ResourceBundle getBundle(Locale locale) {
        return ResourceBundle.getBundle("messages.messages", locale, Container.class.getClassLoader(), this.control);
    }
}
