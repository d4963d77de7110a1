/*
 * Callback that receives one MessageTemplate to use.
 */
package de.obnefen.combox.connector.api;

import de.obnefen.combox.connector.template.MessageTemplate;

public interface TemplateConsumer
{
  void accept(MessageTemplate template);
}
