/*
 * Static registry mapping template ids 0 to 7 to their classes, filled once at class load; each id
 * matches the id that class passes to its own constructor. create looks up the class and
 * instantiates it reflectively through the no-argument constructor.
 */
package de.obnefen.combox.connector.template;

import de.obnefen.combox.connector.Constants;

import java.util.HashMap;
import java.util.Map;

public class TemplateFactory implements Constants
{
  public static Map<Integer, Class<? extends MessageTemplate>> templateClasses = new HashMap<>();
  static
  {
    templateClasses.put(0, TestTemplate.class);

    templateClasses.put(1, CertDownloadTemplate.class);
    templateClasses.put(2, DmsErrorTemplate.class);
    templateClasses.put(3, MessengerTemplate.class);

    templateClasses.put(4, OrderClientEscalationTemplate.class);
    templateClasses.put(5, UpdateAvailableTemplate.class);
    templateClasses.put(6, UpdateInstalledTemplate.class);
    templateClasses.put(7, OpenOrderEscalationTemplate.class);
  }

  /**
   * Size of the registry, eight after the static block runs.
   */
  public static int count()
  {
    return templateClasses.size();
  }

  /**
   * For example, create(3) returns a MessengerTemplate with id 3, while an id with no entry gets
   * null from the map and throws NullPointerException.
   */
  public static MessageTemplate create(final int templateId) throws IllegalAccessException, InstantiationException
  {
    return templateClasses.get(templateId).newInstance();
  }

}
