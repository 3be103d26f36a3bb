package org.talvevan.ide.tools.trace.utils;

import java.io.IOException;

import org.eclipse.linuxtools.binutils.utils.RVAddr2line;

/**
 * addr2line for an ELF outside the workspace, where no project names a toolchain: the RISC-V
 * GNU toolchain's addr2line found on the PATH.
 */
public class GCCBinutilsFactory {
	private static final String ADDR2LINE = "riscv64-unknown-elf-addr2line";

	public RVAddr2line getAddr2line(String elfPath) throws IOException {
		return new RVAddr2line(ADDR2LINE, elfPath);
	}
}
