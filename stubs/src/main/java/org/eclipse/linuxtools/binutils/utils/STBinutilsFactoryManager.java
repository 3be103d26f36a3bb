/* Stand-in for Linux Tools' org.eclipse.linuxtools.binutils (no registry serves it): only the members this plug-in calls. */
package org.eclipse.linuxtools.binutils.utils;

import java.io.IOException;

import org.eclipse.core.resources.IProject;

public class STBinutilsFactoryManager {

    /** An addr2line process for the ELF, run with the tool chain of the project for the ELF's CPU. */
    public static RVAddr2line getAddr2line(String cpu, String path, IProject project) throws IOException {
        return new RVAddr2line(RVToolchain.command("addr2line", cpu, project), path);
    }
}
