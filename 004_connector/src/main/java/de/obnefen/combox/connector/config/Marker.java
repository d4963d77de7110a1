/*
 * Declares an empty package-private class with no members.
 */
package de.obnefen.combox.connector.config;

class Marker
{

}
