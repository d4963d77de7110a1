/*
 * Writes each log message's text as one line to standard output; the extra arguments are not
 * formatted in.
 */
package de.obnefen.combox.connector.crypto;

import de.obnefen.combox.connector.MessageLogger;

final class ConsoleLogger implements MessageLogger{

	@Override
	public void log(String text, Object... parms) {
		System.out.println(text);
	}
	

}
