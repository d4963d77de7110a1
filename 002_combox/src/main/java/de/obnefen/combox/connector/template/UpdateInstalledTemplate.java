/*
 * Template id 6, combox-update-installed, with the common params.
 */
package de.obnefen.combox.connector.template;

public class UpdateInstalledTemplate extends CommonTemplate
{
  UpdateInstalledTemplate()
  {
    super(6, "combox-update-installed");
  }

}
