/*
 * Four order source constants; valueOf needs their exact mixed-case spelling.
 */
package de.obnefen.combox.connector.crypto.types;

public enum OrderSource
{
  RRP, System, DMS, Other;
}
