/*
 * Holds one decoded instruction for the flame chart: core, cycle value, program counter, interrupt
 * flag and privilege; length is always set to 4.
 */
package org.talvevan.ide.tools.trace.flame;

public class PCTraceInstruction {
    public int coreId;
    public double cycle;
    public long pc;
    public long opcode;
    public int length;
    public String disassemble;
    public boolean isIrq;

    public short priv;

    public PCTraceInstruction(int coreId, double cycle, long pc, boolean isIrq) {
        // When no privilege is given, -1 is stored.
        this(coreId, cycle, pc, isIrq, (short)-1);
    }

    public PCTraceInstruction(int coreId, double cycle, long pc, boolean isIrq, short priv) {
        this.coreId = coreId;
        this.cycle = cycle;
        this.pc = pc;
        this.length = 4;
        this.isIrq = isIrq;
        this.priv = priv;
    }
}
