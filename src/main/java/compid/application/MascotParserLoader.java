/*
 * Background job that looks for msparser.jar in a lib directory next to the application's class
 * path and in the msparser.path setting. That setting defaults to the application subdirectory in
 * the home directory. If DynamicClassLoader loads the jar, it then loads the msparserj native
 * library from the same two places. It returns true only when both succeed, and CompidApp stores
 * that in its parser flag.
 */
package compid.application;

import java.io.File;

import net.aavalla.utils.general.DynamicClassLoader;
import net.aavalla.utils.general.FileUtils;
import net.aavalla.utils.jobpool.Job;
import net.aavalla.utils.jobpool.JobPriority;

/**
 * Searches msparser.jar and tries to load using DynamicClassLoader.
 * Returns a boolean indicating if the MSParser was successfully loaded.
 */
class MascotParserLoader extends Job<Boolean, CompidApp> {

    MascotParserLoader(CompidApp compidApp) {
        super(compidApp);
        setName("Mascot Parser loader");
        setSilent(true);
        setPriority(JobPriority.IMMEDIATE);
    }

    @Override protected Boolean work(CompidApp app) throws Throwable {
        reportStatus("Searching...");
        
        String home = System.getProperty("user.home");
        String sep = File.separator;
        File pathFirst = FileUtils.getClassPath(CompidApp.class);
        // msparser.path comes from the config file when set, otherwise from the home directory
        // plus the DefaultCompidSubdir resource.
        File pathSecond = new File(app.getSoftProperties().getProperty("msparser.path",
                home + sep + app.getHardResource().getString("Application.DefaultCompidSubdir")));

        System.out.println(pathFirst.toString());
        pathFirst = new File(pathFirst.toString() + File.separator + "lib");

        // Searched in this order: the lib directory first, then the configured path.
        File[] paths = new File[]{pathFirst, pathSecond};

        boolean ok = false;
        try {
            // The class name is passed along with the jar name; any exception here counts as not
            // loaded.
            ok = DynamicClassLoader.loadJar(paths, "msparser.jar", "matrix_science.msparser.ms_datfile");
        } catch (Exception ex) {
            ex.printStackTrace();
            ok = false;
        }

        if (ok) {
            System.out.println("msparser.jar loaded");
            // Attempted only after the jar loaded, so the native library's result decides the
            // final answer.
            ok = DynamicClassLoader.loadNativeLibrary("msparserj", paths);
        }


        if (ok) {
            reportStatus("Loaded");
        } else {
            reportStatus("Not loaded");
        }

        return ok;
    }
}
