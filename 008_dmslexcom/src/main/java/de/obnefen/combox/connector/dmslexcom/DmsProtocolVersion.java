/*
 * Lists the detectable protocol versions with their dotted names and maps a name back to its
 * constant.
 */
package de.obnefen.combox.connector.dmslexcom;

public enum DmsProtocolVersion {

	 V_1_0("1.0"),
	 V_1_1("1.1"),
	 V_2_0("2.0"),
	 V_2_1("2.1"),
	 V_3_0("3.0"),
	 V_3_1("3.1");

	private String name;

	private DmsProtocolVersion(String _name) {
		this.name = _name;
	}

	public String getName() {
		return name;
	}

	/**
	 * Unknown names fall back to V_1_0; for example "2.5" yields V_1_0.
	 */
	public static DmsProtocolVersion getObneFenVersion(String _name){
		switch (_name) {
		case "3.1":
			return V_3_1;
		case "3.0":
			return V_3_0;
		case "2.1":
			return V_2_1;
		case "2.0":
			return V_2_0;
		case "1.1":
			return V_1_1;
		case "1.0":
		default:
			return V_1_0;
		}
	}
}
