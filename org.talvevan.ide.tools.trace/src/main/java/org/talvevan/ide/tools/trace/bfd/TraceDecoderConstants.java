/*
 * A core-count limit and the default objdump program name.
 */
package org.talvevan.ide.tools.trace.bfd;

public interface TraceDecoderConstants {
  public final static int DQR_MAXCORES = 32;
  public final static String DEFAULTOBJDUMPNAME = "riscv-nuclei-elf-objdump";
}
