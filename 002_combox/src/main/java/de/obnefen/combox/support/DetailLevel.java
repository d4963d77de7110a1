/*
 * Three detail levels, none, status and full, named in lower case.
 */
package de.obnefen.combox.support;

public enum DetailLevel {

    none, status, full

}
