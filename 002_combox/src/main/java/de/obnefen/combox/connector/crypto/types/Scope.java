/*
 * Two scope constants, local and remote, named in lower case.
 */
package de.obnefen.combox.connector.crypto.types;

public enum Scope
{
  local, remote;

}
