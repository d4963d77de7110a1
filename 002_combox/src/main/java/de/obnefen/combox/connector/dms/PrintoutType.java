package de.obnefen.combox.connector.dms;

/**
 * Enumeration for the type of printout.
 * The type 'none' will explicitly generate no printout.
 *
 */
public enum PrintoutType {
	/** Delivery sheet */
	DELIVERY_SHEET("1"), //$NON-NLS-1$
	/** Invoice */
	INVOICE("2"), //$NON-NLS-1$
	/** Cash invoice */
	CASH_INVOICE("3"), //$NON-NLS-1$
	/** No printout is generated */
	NO_PRINTOUT("4"); //$NON-NLS-1$

	private String code;

	private PrintoutType(String code) {
		this.code = code;
	}

	public String getCode() {
		return code;
	}

	/**
	 * Returns null for an unknown or null code, so callers must check. Matching is exact, so " 4"
	 * finds nothing.
	 */
	public static PrintoutType fromCode(String code) {
		for (PrintoutType type : PrintoutType.values()) {
			if (type.code.equals(code)) {
				return type;
			}
		}
		return null;
	}
}
