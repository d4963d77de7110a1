/*
 * Static helpers: writeFile writes a string to a file as UTF-8 and closes the writer even when
 * writing fails; buildDmsKey builds string-typed setting keys.
 */
package de.obnefen.combox.connector.orderclient;

import de.obnefen.combox.support.Brand;
import de.obnefen.combox.connector.Setting;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

public abstract class OrderClientUtils {

	static public void writeFile(File f, String content) throws IOException {
		BufferedWriter writer = null;
		try {
			writer = new BufferedWriter(new OutputStreamWriter(
					new FileOutputStream(f), "UTF-8"));
			writer.write(content);

		} finally {
			if (writer != null) {
				writer.close();
			}
		}
	}
	
	/**
	 * Concatenates the parts with no separators added, so "dms.", a brand and ".0.url" give
	 * "dms.<code>.0.url".
	 */
	public static Setting<String> buildDmsKey(String prefix, Brand brand, String suffix) {
		return new Setting<String>(prefix + brand.user24Code() + suffix, String.class);
	}
}
