package de.obnefen.combox.support;

import java.io.File;
import java.net.URISyntaxException;
import java.security.CodeSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class ClassPathLocator {

    private static final Logger log = LoggerFactory.getLogger(ClassPathLocator.class);

    /**
     * Returns the jar file or directory the given class was loaded from.
     * 
     * @param locatedClass A class used for locating its code source.
     * @return A file object, or null if the code source is unknown or invalid.
     */
    public static File getCodeSourceFile(Class<?> locatedClass) {
        // The code source can be null, for example for classes from the bootstrap class loader.
        CodeSource codeSource = locatedClass.getProtectionDomain().getCodeSource();
        if (codeSource == null) {
            return null;
        }
        try {
            // Converting through a URI decodes escaped characters such as %20 in the location.
            File file = new File(codeSource.getLocation().toURI());
            log.debug("Class '{}' has class path '{}'", locatedClass.getSimpleName(), file.getAbsolutePath());
            return file;
        } catch (URISyntaxException e) {
            log.error("Error retrieving class path for class '{}'", locatedClass.getSimpleName(), e);
            return null;
        }
    }

    /**
     * Resolves a file or directory relative to the code source of the given class.
     * 
     * @param fileName The name of the file or directory used when the class was not loaded from a jar.
     * @param locatedClass A class used for locating the element.
     * @return A file object, or null if the code source is unknown.
     */
    public static File resolveDirectory(String fileName, Class<?> locatedClass) {
        // Example: for /app/lib/x.jar, the result is /app/lib. In a development run from the
        // directory /ws/proj/target/classes, the result is /ws/proj joined with fileName.
        File codeSourceFile = getCodeSourceFile(locatedClass);
        if (codeSourceFile == null) {
            return null;
        }

        File parentDirectory;
        // A development run goes up two levels from the code source instead of one.
        if (RadEnvironment.isRad()) {
            parentDirectory = codeSourceFile.getParentFile().getParentFile();
        } else {
            parentDirectory = codeSourceFile.getParentFile();
        }

        File resolvedFile;
        // For a jar, fileName is ignored. The result is the jar's directory, or "plugins" beside
        // the grandparent directory in a development run.
        if (codeSourceFile.isFile()) {
            if (RadEnvironment.isRad()) {
                resolvedFile = new File(parentDirectory, "plugins");
            } else {
                resolvedFile = parentDirectory;
            }
        } else {
            resolvedFile = new File(parentDirectory, fileName);
        }
        return resolvedFile;
    }

}
