package de.obnefen.combox.connector;

/**
 * Constants shared by the library.
 */
public interface Constants {
	/** Key of the settings encryption (AES-GCM through PBKDF2). */
	byte[] ENCODED_KEY_BYTES_PRIMARY = { 92, -12, -74, 48, -62, 54, -90, -31, -90, -22, 34, -90, -9, -81, -18, -98, -24, -78, -17, 71, 117, -41, -7, -79 };
}
