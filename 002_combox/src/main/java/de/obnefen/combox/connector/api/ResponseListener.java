/*
 * Callback receiving one completed Response.
 */
package de.obnefen.combox.connector.api;

public interface ResponseListener
{
  void handleResponse(Response response);
}
