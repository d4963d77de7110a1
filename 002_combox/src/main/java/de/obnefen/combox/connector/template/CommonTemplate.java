/*
 * Base template holding account login, user login and host params; UpdateAvailableTemplate and
 * UpdateInstalledTemplate pass their own ids and names to it.
 */
package de.obnefen.combox.connector.template;

public class CommonTemplate extends MessageTemplate
{
  CommonTemplate(final int id, final String name)
  {
    super(id, name);
  }

  public void setAccountLogin(String accountLogin)
  {
    setParam("connector.account.login", accountLogin);
  }

  public void setUserLogin(String userLogin)
  {
    setParam("connector.user.login", userLogin);
  }

  public void setHost(String host)
  {
    setParam("connector.host", host);
  }
}
