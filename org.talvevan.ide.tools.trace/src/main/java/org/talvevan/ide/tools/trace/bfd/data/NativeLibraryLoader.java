/*
 * Loads the native DQR decoder libraries from the trace plugin bundle into the JVM, choosing the
 * file list from the os.name property. loadDqrLibrary is the only entry point. Each library path
 * is resolved from the bundle to a local file and passed to System.load, in list order.
 */
package org.talvevan.ide.tools.trace.bfd.data;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Platform;
import org.talvevan.ide.tools.logging.Logging;

/**
 * Utility for loading native DQR libraries based on OS.
 * Handles platform detection and library path resolution.
 */
@SuppressWarnings("all")
public final class NativeLibraryLoader {

    private NativeLibraryLoader() {
        // Utility class, no instantiation
    }

    /**
     * Loads OS-specific native libraries for DQR trace decoding.
     * Automatically detects the operating system and loads appropriate libraries.
     */
    @SuppressWarnings("all")
    public static void loadDqrLibrary() {
        final String os = System.getProperty("os.name").toLowerCase();

        try {
            // Loading the runtime DLLs first means dqr.dll can find its imports among modules
            // already in the process.
            if (os.contains("win")) {
                // Dependency dlls first, then dqr.dll
                loadAll(Arrays.asList(
                    "lib/libwinpthread-1.dll",
                    "lib/libgcc_s_seh-1.dll",
                    "lib/libstdc++-6.dll",
                    "lib/dqr.dll"
                ));
            } else if (os.contains("nix") || os.contains("nux")) {
                loadAll(Arrays.asList("lib/libdqr.so"));
            } else {
                logError("Your OS is not supported!");
            }
        } catch (IOException e) {
            // An IOException from any library also stops the libraries after it in the list from
            // loading.
            Logging.logError("Failed to load native libraries", e,"");
        }
    }

    private static void loadAll(List<String> libNames) throws IOException {
        for (String libName : libNames) {
            loadSingle(libName);
        }
    }

    private static void loadSingle(String libName) throws IOException {
        // FileLocator.toFileURL gives a file-system path for the bundle entry and extracts it
        // first when the bundle is packed.
        URL libUrl = Platform.getBundle("org.talvevan.ide.tools.trace").getResource(libName);
        String path = FileLocator.toFileURL(libUrl).getPath();

        File fileToLoad = new File(path);
        boolean exists = fileToLoad.exists();
        Logging.sys((exists ? "native lib exists: " : "native lib missing: ") + path); 
        // A missing file is only logged, not treated as an error.
        if (exists) {
            System.load(path);
        }
    }

    private static void logError(String message) {
        Logging.logInfo("[LOG] " + message, "");
        Logging.sys(message);
    }
}
