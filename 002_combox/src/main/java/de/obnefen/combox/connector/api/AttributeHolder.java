/*
 * Contract for objects exposing a replaceable set of Attribute entries.
 */
package de.obnefen.combox.connector.api;

import java.util.Set;

public interface AttributeHolder
{
  Set<Attribute> getAttributes();

  void setAttributes(Set<Attribute> attributes);
}
