/* Stand-in for Linux Tools' org.eclipse.linuxtools.binutils (no registry serves it): only the members this plug-in calls. */
package org.eclipse.linuxtools.binutils.utils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.cdt.core.IAddress;
import org.eclipse.cdt.core.IBinaryParser;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.talvevan.ide.tools.trace.stubs.ElfBinaryParser;

/** Binary objects and addr2line processes, cached per ELF path until {@link #reset()}. */
public class STSymbolManager {

    public static final STSymbolManager sharedInstance = new STSymbolManager();

    /** CDT's IBinaryFile.EXECUTABLE. */
    private static final int EXECUTABLE = 2;

    private final Map<String, IBinaryParser.IBinaryObject> binaries = new HashMap<>();
    private final Map<String, RVAddr2line> addr2lines = new HashMap<>();

    private STSymbolManager() {
    }

    /** The binary object of an ELF file; null when the file is not an ELF. */
    public synchronized IBinaryParser.IBinaryObject getBinaryObject(IPath path) {
        if (path == null) {
            return null;
        }
        IBinaryParser.IBinaryObject binary = binaries.get(path.toOSString());
        if (binary == null && ElfBinaryParser.isElf(path.toFile())) {
            binary = new RVGNUElfBinaryObject(ElfBinaryParser.INSTANCE, path, EXECUTABLE);
            binaries.put(path.toOSString(), binary);
        }
        return binary;
    }

    /** Source file of the address; null when unknown or addr2line cannot run. */
    public String getFileName(IBinaryParser.IBinaryObject binary, IAddress address, IProject project) {
        RVAddr2line addr2line = getAddr2line(binary, project);
        try {
            return addr2line == null ? null : addr2line.getFileName(address);
        } catch (IOException e) {
            return null;
        }
    }

    /** Source line of the address; 0 when unknown or addr2line cannot run. */
    public int getLineNumber(IBinaryParser.IBinaryObject binary, IAddress address, IProject project) {
        RVAddr2line addr2line = getAddr2line(binary, project);
        try {
            return addr2line == null ? 0 : addr2line.getLineNumber(address);
        } catch (IOException e) {
            return 0;
        }
    }

    /** Ends the cached addr2line processes and forgets the cached binary objects. */
    public synchronized void reset() {
        addr2lines.values().forEach(RVAddr2line::dispose);
        addr2lines.clear();
        binaries.clear();
    }

    private synchronized RVAddr2line getAddr2line(IBinaryParser.IBinaryObject binary, IProject project) {
        String path = binary.getPath().toOSString();
        RVAddr2line addr2line = addr2lines.get(path);
        if (addr2line == null) {
            try {
                addr2line = STBinutilsFactoryManager.getAddr2line(binary.getCPU(), path, project);
                addr2lines.put(path, addr2line);
            } catch (IOException e) {
                return null;
            }
        }
        return addr2line;
    }
}
