/*
 * Mutable set of postal and contact fields, all plain strings; OrderRequest holds one instance
 * each for its invoice, delivery and contact addresses.
 */
package de.obnefen.combox.connector.api;

public class Address
{
  public String gender;
  public String title;
  public String firstName;
  public String lastName;
  public String company;
  public String department;
  public String position;
  public String address1;
  public String address2;
  public String poBox;
  public String postalCode;
  public String city;
  public String province;
  public String country;
  public String email;
  public String phone;
  public String fax;

}
