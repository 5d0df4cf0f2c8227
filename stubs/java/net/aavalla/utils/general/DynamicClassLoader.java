/* Replacement for net.aavalla.utils (the Compid maker's own library), written for Compid from its callers. */
package net.aavalla.utils.general;

import java.io.File;

/**
 * Finds a jar and a native library in a list of directories.
 * <p>Since Java 9 the system class loader cannot take a jar at run time, so the jar must already
 * be on the class path (Compid's jar manifest names lib/msparser.jar); {@link #loadJar} checks
 * that the jar is there and that its classes load.</p>
 */
public class DynamicClassLoader {

    private DynamicClassLoader() {
    }

    /**
     * True when the jar file is in one of the directories and the probe class loads through the
     * class loader of the program's classes.
     */
    public static boolean loadJar(File[] searchDirs, String jarFileName, String probeClassName) {
        if (find(searchDirs, jarFileName) == null) {
            return false;
        }
        try {
            Class.forName(probeClassName, false, DynamicClassLoader.class.getClassLoader());
            return true;
        } catch (ClassNotFoundException ex) {
            return false;
        }
    }

    /**
     * Finds System.mapLibraryName(libBaseName) in the directories and loads it with System.load.
     * @return false when the file is in none of them
     */
    public static boolean loadNativeLibrary(String libBaseName, File[] searchDirs) {
        File lib = find(searchDirs, System.mapLibraryName(libBaseName));
        if (lib == null) {
            return false;
        }
        System.load(lib.getAbsolutePath());
        return true;
    }

    private static File find(File[] dirs, String fileName) {
        for (File dir : dirs) {
            if (dir != null && new File(dir, fileName).isFile()) {
                return new File(dir, fileName);
            }
        }
        return null;
    }
}
