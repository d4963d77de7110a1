/*
 * Declares an empty package-private class with no members.
 */
package de.obnefen.combox.connector.ordergateway;

class NoOpHolder {
}
