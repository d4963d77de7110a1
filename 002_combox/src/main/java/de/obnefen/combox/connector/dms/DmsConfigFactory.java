package de.obnefen.combox.connector.dms;

import de.obnefen.combox.connector.ConnectorContext;
import de.obnefen.combox.connector.Setting;
import de.obnefen.combox.support.Brand;

/**
 * Factory for creating new DMS Configs.
 *
 */
public class DmsConfigFactory {



	/**
	 * Creates a new DmsConfig - possibly with customized values - without a dealer
	 *
	 * @param brand brand for the config
	 * @param index index of the config to load
	 * @param context the context holding the settings
	 * @return the new config
	 */
	public static DmsObnefenConfig createDmsConfig(Brand brand, int index, ConnectorContext context) {
		// The setting may be absent. A null Boolean is mapped to false below, so the unboxing
		// never throws.
		Boolean useProxy = context.getSetting(Setting.proxySetting(brand.user24Code(), index));
		DmsObnefenConfig dmsConfig = new DmsObnefenConfig();
		dmsConfig.brand = brand;
		// The other settings are stored exactly as read. A missing setting leaves its field null,
		// with no default.
		dmsConfig.url = context.getSetting(Setting.urlSetting(brand.user24Code(), index)); // $NON-NLS-1$
		dmsConfig.useProxy = useProxy == null ? false : useProxy.booleanValue(); // $NON-NLS-1$
		dmsConfig.user = context.getSetting(Setting.userSetting(brand.user24Code(), index)); // $NON-NLS-1$
		dmsConfig.password = context.getSetting(Setting.passwordSetting(brand.user24Code(), index)); // $NON-NLS-1$
		dmsConfig.customHeader1 = context.getSetting(Setting.header1Setting(brand.user24Code(), index));
		dmsConfig.customHeader2 = context.getSetting(Setting.header2Setting(brand.user24Code(), index));
		dmsConfig.customHeader3 = context.getSetting(Setting.header3Setting(brand.user24Code(), index));
		dmsConfig.customHeader4 = context.getSetting(Setting.header4Setting(brand.user24Code(), index));
		dmsConfig.customHeader5 = context.getSetting(Setting.header5Setting(brand.user24Code(), index));
		// Id format is brand code, dot, index. For example, code "ab" with index 2 gives "ab.2".
		// createConfigFromValues builds the same id for the same brand and index.
		dmsConfig.configId = brand.user24Code() + "." + index; // $NON-NLS-1$
		return dmsConfig;
	}

	/**
	 * Creates a new DmsConfig with dealer - possibly with customized values.
	 *
	 * @param brand brand for the config
	 * @param index index of the config to load
	 * @param context the context holding the settings
	 * @return the new config
	 */
	public static DmsObnefenConfig createDmsConfigWithDealer(Brand brand, int index, ConnectorContext context) {
		// The only difference from createDmsConfig is the dealer, which is read afterwards with
		// the same brand and index.
		DmsObnefenConfig dmsConfig = createDmsConfig(brand, index, context);
		dmsConfig.dealer = context.getSetting(Setting.dealerSetting(brand.user24Code(), index)); // $NON-NLS-1$
		return dmsConfig;
	}

	/**
	 * Creates a new Config from the given Values<br/>
	 * designated for cases where the values are not stored inside the ConnectorContext
	 *
	 * @param brand brand from which the DmsConfig is to be provided
	 * @param index config-index for brand
	 * @param url url for the DMS server
	 * @param useProxy whether to use a proxy
	 * @param protocol protocol version
	 * @param customHeader1 first custom header
	 * @param customHeader2 second custom header
	 * @param customHeader3 third custom header
	 * @param customHeader4 fourth custom header
	 * @param customHeader5 fifth custom header
	 * @return the newly created DmsConfig.
	 */
	public static DmsObnefenConfig createConfigFromValues(Brand brand, int index, String url, boolean useProxy,
			String protocol, String customHeader1, String customHeader2, String customHeader3, String customHeader4,
			String customHeader5) {
		// protocolVersion is set only in this method. Configs built here leave user, password and
		// dealer null.
		DmsObnefenConfig dmsConfig = buildBaseConfig(url, useProxy, customHeader1, customHeader2, customHeader3,
				customHeader4, customHeader5);
		dmsConfig.brand = brand;
		dmsConfig.url = url;
		dmsConfig.useProxy = useProxy;
		dmsConfig.configId = brand.user24Code() + "." + index; // $NON-NLS-1$
		dmsConfig.protocolVersion = protocol;
		dmsConfig.customHeader1 = customHeader1;
		dmsConfig.customHeader2 = customHeader2;
		dmsConfig.customHeader3 = customHeader3;
		dmsConfig.customHeader4 = customHeader4;
		dmsConfig.customHeader5 = customHeader5;
		return dmsConfig;
	}

	/**
	 * Creates a new Config from the given Values<br/>
	 * designated for cases where the values are not stored inside the ConnectorContext
	 *
	 * @param brand brand from which the DmsConfig is to be provided
	 * @param url url for the DMS server
	 * @param useProxy whether to use a proxy
	 * @param configId identifier of the config
	 * @param user username
	 * @param password password
	 * @param isDmsConfigTest indicates whether the config is created for the DMS config test
	 * @return the newly created DmsConfig.
	 */
	public static DmsObnefenConfig createTestConfig(Brand brand, String url, boolean useProxy, String configId, String user,
			String password, boolean isDmsConfigTest, String customHeader1, String customHeader2, String customHeader3,
			String customHeader4, String customHeader5) {
		// Leaves dealer, protocolVersion, isProtocolVersionDeduced and isUseHeader at their
		// defaults. copy() depends on this and sets those four itself afterwards.
		DmsObnefenConfig dmsConfig = buildBaseConfig(url, useProxy, customHeader1, customHeader2, customHeader3,
				customHeader4, customHeader5);
		dmsConfig.brand = brand;
		dmsConfig.configId = configId;
		dmsConfig.user = user;
		dmsConfig.password = password;
		dmsConfig.isDmsConfigTest = isDmsConfigTest;
		return dmsConfig;
	}

	/**
	 * Creates a new empty DmsDealer Config an fills in the generic values from the given arguments
	 *
	 * @param url the url
	 * @param useProxy proxy setting
	 * @param customHeader1 first custom header
	 * @param customHeader2 second custom header
	 * @param customHeader3 third custom header
	 * @param customHeader4 fourth custom header
	 * @param customHeader5 fifth custom header
	 * @return the template <code>DmsObnefenConfig</code> (w/o brand, dealer, config id, protocol and user settings)
	 */
	private static DmsObnefenConfig buildBaseConfig(String url, boolean useProxy, String customHeader1,
			String customHeader2, String customHeader3, String customHeader4, String customHeader5) {
		// Fields not assigned here stay null or false, including isUseHeader and
		// isProtocolVersionDeduced. Each caller fills the rest.
		DmsObnefenConfig dmsConfig = new DmsObnefenConfig();
		dmsConfig.url = url;
		dmsConfig.useProxy = useProxy;
		dmsConfig.customHeader1 = customHeader1;
		dmsConfig.customHeader2 = customHeader2;
		dmsConfig.customHeader3 = customHeader3;
		dmsConfig.customHeader4 = customHeader4;
		dmsConfig.customHeader5 = customHeader5;
		return dmsConfig;
	}

}
