/*
 * Two item categories, ARTICLE and LABOUR, with no extra behaviour.
 */
package de.obnefen.combox.connector.crypto.types;

public enum ItemCategory
{
  ARTICLE, LABOUR;

}
