/*
 * Binds the client-credentials message, which carries account login, user login and user password
 * as child elements of one root.
 */
package de.obnefen.combox.connector.relayclient.message;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "client-credentials")
public class ClientCredentialsAction extends AbstractAction {

	@XmlElement(name = "account-login")
	public String accountLogin;
	
	@XmlElement(name = "user-login")
	public String userLogin;
	
	@XmlElement(name = "user-password")
	public String userPassword;

}
