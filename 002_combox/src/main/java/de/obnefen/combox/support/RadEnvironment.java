package de.obnefen.combox.support;

/**
 * Environment support for launching the application from a development
 * environment.
 * 
 *
 */
public class RadEnvironment {

    /**
     * True if the system property env.rad is "true", false otherwise.
     */
    private static boolean radEnabled;

    // Enabled with the system property -Denv.rad=true.
    static {
        // The property is read once, when the class initialises. Setting it later has no effect.
        String radProperty = System.getProperty("env.rad");
        if (radProperty != null) {
            // Only the exact, case-sensitive text "true" enables it.
            if ("true".equals(radProperty)) {
                radEnabled = true;
            }
        }
    }

    /**
     * Returns true if the system property env.rad is "true", false otherwise.
     * 
     * @return true for launch from a development environment
     */
    public static boolean isRad() {
        return radEnabled;
    }

}
