/*
 * Loads a fixed list of native libraries once, when the class is initialized, and exposes native
 * order operations. These read configuration, add orders from a POI XML file, query order status,
 * and read or set the orders root directory. Every native method is synchronized, so calls on one
 * instance run one at a time.
 */
package de.obnefen.combox.connector.orderclient;

import de.obnefen.combox.support.ClassPathLocator;

import java.io.File;

public class OrderClientLibrary {
	final static public String SYSTEM_NAME = "COMbox";
	final static public int DEFAULT_ORDER_TYPE = 2;

	static {
		File dllPath = ClassPathLocator.resolveDirectory("dll", OrderClientLibrary.class);
		String[] dllNames = { 
			"mfc42.dll", 
			"MSVCRT.DLL", 
			"LexDdm.dll", 
			"Provide.dll",
			"GetEtPath.dll",
			"pl24Orders.dll",
			"GetInfo.dll",
			"OrderClientLibrary-1.2.dll"
		}; 
		
		// Each library is loaded from the resolved dll directory in array order. A failing load
		// makes the static initializer throw, so constructing this class fails, which
		// OrderClientService.init catches as a Throwable.
		for (String n : dllNames) {
			System.load(dllPath.getAbsolutePath() + File.separator + n);
		}
	}
	
	public synchronized native String getConfig(
			String user);
	
	public synchronized native String getConfigETKA(
			String location);

	/**
	 * Adds an order from a POI file.
	 * @param poiFilePath path to file with poi xml
	 */
	public synchronized native void addOrder(
			String poiFilePath,
			String user,
			int orderType,
			String customerOrderId,
			String dmsOrderNumber,
			String systemName);

	public synchronized native void addOrderForBrand(
			String poiFilePath,
			String brand,
			int orderType,
			String customerOrderId, 
			String dmsOrderNumber,
			String systemName);
	
	public synchronized native String getOrderStatus(
			String user, 
			String orderListXml);
	
	public synchronized native String getOrderStatusForBrand(
			String brand, 
			String orderListXml);	
	
	/**
	 * 
	 * @return String with a path to PL24 orders directory
	 */
	public synchronized native String getPl24OrdersRootPath();
	
	/**
	 * 
	 * @param orderPath path to pl24 orders location
	 * @return Error code
	 */
	public synchronized native int setPl24OrdersRootPath(String orderPath);

	static public String describeErrorCode(String ex) {
		if (ex == null)
			return "";
		if ("1".equals(ex))
			return "Function failed";
		// The checks run in order, so "1" matches first. Any other two-character code starting
		// with '1' names the parameter by its second character, so "13" gives parameter 3. A
		// three-character code such as "104" gives "Java parameter 4 is empty".
		if (ex.length() == 2 && ex.charAt(0) == '1') {
			return "Could not allocate memory for parameter " + ex.charAt(1);
		}
		if ("20".equals(ex))
			return "Loading DLL library failed";
		if ("21".equals(ex))
			return "Function not found in DLL library";
		if (ex.length() == 3 && ex.startsWith("10")) {
			return "Java parameter " + ex.charAt(2) + " is empty";
		}
		return "Error code " + ex;
	}
}
