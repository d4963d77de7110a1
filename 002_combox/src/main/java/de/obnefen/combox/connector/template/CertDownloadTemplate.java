/*
 * Template id 1, named combox-cert-download-info, whose setters store values under connector.*
 * keys. The constructor is package-private, so only code in this package creates it, for example
 * TemplateFactory. The account login key is the same one that CommonTemplate and DmsErrorTemplate
 * use.
 */
package de.obnefen.combox.connector.template;

public class CertDownloadTemplate extends MessageTemplate
{
  CertDownloadTemplate()
  {
    super(1, "combox-cert-download-info");
  }

  public void setAccountLogin(String accountLogin)
  {
    setParam("connector.account.login", accountLogin);
  }

  public void setDownloadInfos(String downloadInfos)
  {
    setParam("connector.cert.download.infos", downloadInfos);
  }

  public void setDownloadActivation(String downloadActivation)
  {
    setParam("connector.cert.download.activation", downloadActivation);
  }

  public void setLogo(String logo)
  {
    setParam("connector.logo", logo);
  }

  public void setCertDelete(String certDelete)
  {
    setParam("connector.cert.delete", certDelete);
  }
}
