/*
 * Template id 3, combox-messenger; its user login and host go under messenger.* keys, not the
 * connector.* keys other templates use.
 */
package de.obnefen.combox.connector.template;

public class MessengerTemplate extends MessageTemplate
{
  MessengerTemplate()
  {
    super(3, "combox-messenger");
  }

  public void setNotificationTitle(final String title)
  {
    setParam("messenger.notification.title", title);
  }

  public void setNotificationBody(final String body)
  {
    setParam("messenger.notification.body", body);
  }

  public void setUserLogin(String userLogin)
  {
    setParam("messenger.user.login", userLogin);
  }

  public void setHost(String host)
  {
    setParam("messenger.host", host);
  }

}
