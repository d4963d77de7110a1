/*
 * Declares an empty package-private class with no fields or methods.
 */
package de.obnefen.combox.support;

class Placeholder {

}
