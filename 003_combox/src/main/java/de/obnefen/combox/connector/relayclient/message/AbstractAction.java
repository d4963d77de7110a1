/*
 * Serves as the common JAXB base type for the relay message classes listed below, so a context
 * built from this type also knows each listed subclass and its root element.
 */
package de.obnefen.combox.connector.relayclient.message;

import javax.xml.bind.annotation.XmlSeeAlso;

/**
 * Listing subclasses here lets JAXB bind them when only the base type is given to a context; a
 * message class missing from this list is unknown to such a context unless it is registered some
 * other way.
 */
@XmlSeeAlso({
		CloseSessionAction.class, 
		EmailAction.class,
		ListLogAction.class,
		ListLogResultAction.class,
		ListSettingsAction.class,
		ListSettingsResultAction.class,
		OfferRequestAction.class,
		OrderSubmissionAction.class,
		RegisterClientAction.class,
		ResponseAction.class,
		StockQueryAction.class,
		StockQueryResultAction.class,
		UpdateSettingsAction.class,
		AwaitAction.class,
		ShutdownAction.class,
		ClientCredentialsAction.class,
		ClientCredentialsResultAction.class,
		RegisterClientResultAction.class,
		StockInformationAction.class,
		OrderListAction.class,
		OrderGetAction.class,
		OrderAppendAction.class,
		OrderTransferAction.class,
		OrderNotifyAction.class,
		OrderCompleteAction.class,
		CommandsAvailableAction.class
})
public abstract class AbstractAction {

}
