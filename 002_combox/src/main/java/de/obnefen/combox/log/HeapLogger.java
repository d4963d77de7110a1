/*
 * Logs a one-line snapshot of JVM heap usage at debug level, reading the platform memory bean and
 * converting each byte count to megabytes.
 */
package de.obnefen.combox.log;

import java.lang.management.ManagementFactory;
import java.lang.management.MemoryUsage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HeapLogger {
	private static final Logger logger = LoggerFactory.getLogger(HeapLogger.class);
	private static final String prefix = "HEAP_LOGGER - ";
	
	public static void logHeapUsage(){
		DebugLogger.logDebug(logger, prefix, describeHeap());
	}

	private static String describeHeap() {
		// Despite its name, KB squared is 1048576, the divisor that turns bytes into megabytes;
		// for example 268435456 bytes print as 256.0 MB.
		final int KB = 1024;
		final String unit = " MB";
		MemoryUsage memoryUsage = ManagementFactory.getMemoryMXBean().getHeapMemoryUsage();

		StringBuffer sb = new StringBuffer();
		sb.append("Heap - max: ").append(new Double(memoryUsage.getMax()).doubleValue() / (KB * KB)).append(unit).append(", ");
		sb.append("Heap committed: ").append(new Double(memoryUsage.getCommitted()).doubleValue() / (KB * KB)).append(unit).append(", ");
		sb.append("Heap used: ").append(new Double(memoryUsage.getUsed()).doubleValue() / (KB * KB)).append(unit).append(", ");
		sb.append("Heap init: ").append(new Double(memoryUsage.getInit()).doubleValue() / (KB * KB)).append(unit);
		return sb.toString();
	}
}
