/*
 * Binds client-credentials-result with the same three child elements as client-credentials; the
 * two share no base beyond AbstractAction, so a field added to one does not appear in the other.
 */
package de.obnefen.combox.connector.relayclient.message;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "client-credentials-result")
public class ClientCredentialsResultAction extends AbstractAction {
	
	@XmlElement(name = "account-login")
	public String accountLogin;
	
	@XmlElement(name = "user-login")
	public String userLogin;
	
	@XmlElement(name = "user-password")
	public String userPassword;

}
