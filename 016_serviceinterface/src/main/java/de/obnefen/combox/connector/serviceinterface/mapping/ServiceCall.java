/*
 * Records one service request/response exchange. The constructor stamps the request time.
 * setResponse stamps the response time and derives the transaction status: ERROR, with the error
 * text, when the response is an ErrorXml, and SUCCESS otherwise. Package-private setters let
 * callers overwrite the times, status, message and brand afterwards.
 */
package de.obnefen.combox.connector.serviceinterface.mapping;

import de.obnefen.combox.support.Brand;
import de.obnefen.combox.connector.serviceinterface.message.v10_11.ErrorXml;
import de.obnefen.combox.connector.serviceinterface.message.v10_11.ServiceMessageXml;

class ServiceCall
{
	private ServiceMessageXml request;

	private long requestTime;

	private ServiceMessageXml response;

	private long responseTime;

	private String transactionStatus;

	private String errorMessage;

	Brand brand;

	public ServiceCall(ServiceMessageXml request)
	{
		this.request = request;

		this.requestTime = System.currentTimeMillis();
	}

	public void setResponse(ServiceMessageXml response)
	{
		this.response = response;

		this.responseTime = System.currentTimeMillis();

		// The status is overwritten on every call, so a second setResponse replaces an earlier
		// ERROR. errorMessage is only set here and never cleared, so after an error followed by a
		// success it still holds the old text.
		if (this.response instanceof ErrorXml)
		{
			this.transactionStatus = "ERROR";

			this.errorMessage = ((ErrorXml) this.response).message;
		}
		else
		{
			this.transactionStatus = "SUCCESS";
		}
	}

	ServiceMessageXml getRequest()
	{
		return this.request;
	}

	void setRequestTime(long requestTime)
	{
		this.requestTime = requestTime;
	}

	long getRequestTime()
	{
		return this.requestTime;
	}

	void setResponseTime(long responseTime)
	{
		this.responseTime = responseTime;
	}

	long getResponseTime()
	{
		return this.responseTime;
	}

	void setTransactionStatus(String transactionStatus)
	{
		this.transactionStatus = transactionStatus;
	}

	String getTransactionStatus()
	{
		return this.transactionStatus;
	}

	void setErrorMessage(String errorMessage)
	{
		this.errorMessage = errorMessage;
	}

	String getErrorMessage()
	{
		return this.errorMessage;
	}

	void setBrand(Brand brand)
	{
		this.brand = brand;
	}
}
