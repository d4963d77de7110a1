/*
 * Login data plus the brands it covers; the brand set starts empty, so callers can add without a
 * null check.
 */
package de.obnefen.combox.connector.api;

import de.obnefen.combox.support.Brand;

import java.util.HashSet;
import java.util.Set;

public class Credentials
{
  public String accountLogin;
  public String userLogin;
  public String userPassword;
  public Set<Brand> brands = new HashSet<>();
}
