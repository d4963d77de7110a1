/*
 * Declares an empty package-private class with no fields, constructors or methods.
 */
package de.obnefen.combox.connector.availability.stock;

class StockMarker {

}
