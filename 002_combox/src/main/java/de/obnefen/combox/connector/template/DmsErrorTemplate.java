/*
 * Template id 2, combox-dms-error. Its constructor is public, so code outside the package can
 * create it directly. It holds account, user, DMS brand and host params.
 */
package de.obnefen.combox.connector.template;

public class DmsErrorTemplate extends MessageTemplate
{
  public DmsErrorTemplate()
  {
    super(2, "combox-dms-error");
  }

  public void setAccountLogin(String accountLogin)
  {
    setParam("connector.account.login", accountLogin);
  }

  public void setUserLogin(String userLogin)
  {
    setParam("connector.user.login", userLogin);
  }

  public void setDmsBrand(String dmsBrand)
  {
    setParam("connector.dms.brand", dmsBrand);
  }

  public void setHost(String host)
  {
    setParam("connector.host", host);
  }
}
