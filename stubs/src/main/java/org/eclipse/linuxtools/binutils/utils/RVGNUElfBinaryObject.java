/* Stand-in for Linux Tools' org.eclipse.linuxtools.binutils (no registry serves it), vendor RISC-V class: only the members this plug-in calls. */
package org.eclipse.linuxtools.binutils.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.eclipse.cdt.core.IAddress;
import org.eclipse.cdt.core.IAddressFactory;
import org.eclipse.cdt.core.IBinaryParser;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.talvevan.ide.tools.trace.stubs.Address;
import org.talvevan.ide.tools.trace.stubs.ElfBinaryParser;

/** An ELF file whose symbols come from the tool chain's nm. */
public class RVGNUElfBinaryObject implements IBinaryParser.IBinaryObject {

    /** nm types of function and object symbols. */
    private static final String SYMBOL_TYPES = "TtWwDdBbRrGgSsVv";

    private final IBinaryParser parser;
    private final IPath path;
    private String cpu;
    private IBinaryParser.ISymbol[] symbols;

    /** The type (CDT's IBinaryFile kind) is accepted for the upstream shape and not used. */
    public RVGNUElfBinaryObject(IBinaryParser parser, IPath path, int type) {
        this.parser = parser;
        this.path = path;
    }

    @Override
    public IPath getPath() {
        return path;
    }

    /** "riscv" for e_machine 0xF3, else e_machine as a decimal number; null when the file is no ELF. */
    @Override
    public synchronized String getCPU() {
        if (cpu == null) {
            try {
                int machine = ElfBinaryParser.machine(path.toFile());
                cpu = machine == ElfBinaryParser.EM_RISCV ? "riscv" : Integer.toString(machine);
            } catch (IOException e) {
                return null;
            }
        }
        return cpu;
    }

    @Override
    public IAddressFactory getAddressFactory() {
        return Address.FACTORY;
    }

    @Override
    public IBinaryParser getBinaryParser() {
        return parser;
    }

    /**
     * Defined function and object symbols of "nm -S -n --defined-only", sorted by address. A symbol
     * nm gives no size for extends to the next symbol's address (0 for the last one).
     */
    public synchronized IBinaryParser.ISymbol[] getSymbols() {
        if (symbols == null) {
            try {
                symbols = readSymbols();
            } catch (IOException e) {
                Platform.getLog(RVGNUElfBinaryObject.class).log(new Status(IStatus.WARNING,
                        "org.talvevan.ide.tools.trace.stubs", "Cannot read the symbols of " + path, e));
                symbols = new IBinaryParser.ISymbol[0];
            }
        }
        return symbols;
    }

    private IBinaryParser.ISymbol[] readSymbols() throws IOException {
        String nm = RVToolchain.command("nm", getCPU(), project());
        Process process = new ProcessBuilder(nm, "-S", "-n", "--defined-only", path.toOSString())
                .redirectError(ProcessBuilder.Redirect.DISCARD).start();
        List<String[]> rows = new ArrayList<>(); // address, size or null, name
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
            for (String line; (line = reader.readLine()) != null;) {
                String[] f = line.trim().split("\\s+", 3);
                if (f.length < 3) {
                    continue;
                }
                String size = null, type = f[1], name = f[2];
                if (f[1].length() > 1) {
                    String[] rest = f[2].split("\\s+", 2);
                    if (rest.length < 2) {
                        continue;
                    }
                    size = f[1];
                    type = rest[0];
                    name = rest[1];
                }
                if (type.length() == 1 && SYMBOL_TYPES.indexOf(type.charAt(0)) >= 0
                        && !name.startsWith("$") && !name.startsWith(".L")) {
                    rows.add(new String[] { f[0], size, name });
                }
            }
        }
        try {
            if (process.waitFor() != 0 && rows.isEmpty()) {
                throw new IOException(nm + " failed on " + path.toOSString());
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException(e);
        }
        List<Symbol> list = new ArrayList<>();
        for (String[] row : rows) {
            list.add(new Symbol(new Address(new BigInteger(row[0], 16)), row[2],
                    row[1] == null ? -1 : Long.parseUnsignedLong(row[1], 16)));
        }
        list.sort(Comparator.comparing(s -> s.address().getValue()));
        for (int i = 0; i < list.size(); i++) {
            Symbol s = list.get(i);
            if (s.size() < 0) {
                long size = 0;
                for (int j = i + 1; j < list.size(); j++) {
                    BigInteger gap = list.get(j).address().getValue().subtract(s.address().getValue());
                    if (gap.signum() > 0) {
                        size = gap.longValue();
                        break;
                    }
                }
                list.set(i, new Symbol(s.address(), s.name(), size));
            }
        }
        return list.toArray(new IBinaryParser.ISymbol[0]);
    }

    /** The workspace project holding the ELF; null when it is outside the workspace. */
    private IProject project() {
        try {
            IFile file = path.isAbsolute() ? ResourcesPlugin.getWorkspace().getRoot().getFileForLocation(path) : null;
            return file == null ? null : file.getProject();
        } catch (IllegalStateException e) {
            return null;
        }
    }

    /** A symbol; compares with symbols and addresses by address. */
    private record Symbol(IAddress address, String name, long size) implements IBinaryParser.ISymbol {

        @Override
        public IAddress getAddress() {
            return address;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public long getSize() {
            return size;
        }

        @Override
        public int compareTo(Object o) {
            return address.compareTo(o instanceof IBinaryParser.ISymbol s ? s.getAddress() : o);
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
