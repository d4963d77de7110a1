/*
 * Holds one service interface call as set at construction. The exception is the article list,
 * which addItem fills afterwards.
 */
package de.obnefen.combox.connector.service;

import java.util.ArrayList;
import java.util.List;

import de.obnefen.combox.support.Brand;

/**
 * A call made through the local service interface, as reported to the order gateway. Timestamps are
 * epoch milliseconds.
 */
public class ServiceInterfaceEvent {

	private final String requestId;
	private final String trackingId;
	private final String appId;
	private final String command;
	private final String dealerAccountLogin;
	private final String country;
	private final Brand brand;
	private final long requestTimestamp;
	private final long responseTimestamp;
	private final String transactionStatus;
	private final String errorMessage;
	/**
	 * The list starts empty and is never replaced. addItem appends in call order and keeps
	 * duplicate ids.
	 */
	private final List<ServiceInterfaceArticle> articles = new ArrayList<>();

	/**
	 * Nothing is checked here: nulls and any timestamp values are stored exactly as given.
	 */
	public ServiceInterfaceEvent(String requestId, String trackingId, String appId, String command, String dealerAccountLogin,
			String country, Brand brand, long requestTimestamp, long responseTimestamp, String transactionStatus, String errorMessage) {
		this.requestId = requestId;
		this.trackingId = trackingId;
		this.appId = appId;
		this.command = command;
		this.dealerAccountLogin = dealerAccountLogin;
		this.country = country;
		this.brand = brand;
		this.requestTimestamp = requestTimestamp;
		this.responseTimestamp = responseTimestamp;
		this.transactionStatus = transactionStatus;
		this.errorMessage = errorMessage;
	}

	/**
	 * units is an Integer, so an article may carry null units. The article is created here from
	 * the two values rather than passed in.
	 */
	public void addItem(String id, Integer units) {
		articles.add(new ServiceInterfaceArticle(id, units));
	}

	public String getRequestId() {
		return requestId;
	}

	public String getTrackingId() {
		return trackingId;
	}

	public String getAppId() {
		return appId;
	}

	public String getCommand() {
		return command;
	}

	public String getDealerAccountLogin() {
		return dealerAccountLogin;
	}

	public String getCountry() {
		return country;
	}

	public Brand getBrand() {
		return brand;
	}

	public long getRequestTimestamp() {
		return requestTimestamp;
	}

	public long getResponseTimestamp() {
		return responseTimestamp;
	}

	public String getTransactionStatus() {
		return transactionStatus;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	/**
	 * Returns the list itself rather than a copy, so a caller that adds or removes entries changes
	 * this event's articles too.
	 */
	public List<ServiceInterfaceArticle> getArticles() {
		return articles;
	}
}
