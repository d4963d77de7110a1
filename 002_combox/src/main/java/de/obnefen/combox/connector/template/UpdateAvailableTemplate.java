/*
 * Template id 5, combox-update-available, with the common params.
 */
package de.obnefen.combox.connector.template;

public class UpdateAvailableTemplate extends CommonTemplate
{
  UpdateAvailableTemplate()
  {
    super(5, "combox-update-available");
  }

}
