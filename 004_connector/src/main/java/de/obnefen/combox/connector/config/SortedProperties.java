/*
 * Extends Properties so that keys() returns the keys in ascending string order.
 */
package de.obnefen.combox.connector.config;

import java.util.Collections;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

class SortedProperties extends Properties
{

  private static final long serialVersionUID = 1L;

  final ConnectorSettings owner;

  @SuppressWarnings( "synthetic-access" )
  SortedProperties( ConnectorSettings owner )
  {
    super();
    this.owner = owner;
  }

  @Override
  public Enumeration keys()
  {
    // Builds a fresh sorted copy on every call, so later changes to the properties are reflected.
    Enumeration keysEnum = super.keys();
    Vector<String> keyList = new Vector<>();
    while ( keysEnum.hasMoreElements() )
    {
      // The cast requires every key to be a String, and any other key type throws
      // ClassCastException.
      keyList.add( (String) keysEnum.nextElement() );
    }
    Collections.sort( keyList );
    return keyList.elements();
  }
}
