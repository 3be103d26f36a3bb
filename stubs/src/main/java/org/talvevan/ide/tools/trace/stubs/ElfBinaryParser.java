/* Stand-in implementation for CDT's org.eclipse.cdt.core (no registry serves CDT): the ELF binary parser. */
package org.talvevan.ide.tools.trace.stubs;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.eclipse.cdt.core.IBinaryParser;

/** Recognises ELF files and reads their header. */
public final class ElfBinaryParser implements IBinaryParser {

    public static final ElfBinaryParser INSTANCE = new ElfBinaryParser();

    /** e_machine of RISC-V. */
    public static final int EM_RISCV = 0xF3;

    private ElfBinaryParser() {
    }

    /** True when the file starts with 0x7F 'E' 'L' 'F'. */
    public static boolean isElf(File file) {
        try {
            byte[] h = header(file, 4);
            return h.length == 4 && h[0] == 0x7F && h[1] == 'E' && h[2] == 'L' && h[3] == 'F';
        } catch (IOException e) {
            return false;
        }
    }

    /** e_machine of an ELF file, read with the file's byte order (EI_DATA). */
    public static int machine(File file) throws IOException {
        byte[] h = header(file, 20);
        if (h.length < 20 || h[0] != 0x7F || h[1] != 'E' || h[2] != 'L' || h[3] != 'F') {
            throw new IOException("Not an ELF file: " + file);
        }
        int b0 = h[18] & 0xFF, b1 = h[19] & 0xFF;
        return h[5] == 2 ? b0 << 8 | b1 : b1 << 8 | b0;
    }

    private static byte[] header(File file, int length) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            return in.readNBytes(length);
        }
    }
}
