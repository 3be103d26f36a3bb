/*
 * Rebuilds per-thread call stacks from a committed RISC-V instruction trace and turns them into
 * timed call frames for a flame graph. Each instruction is fed to instFrame in trace order. A call
 * or return is only flagged on the instruction itself and completed on the following one, whose pc
 * and cycle become the new frame's start or the closed frame's end. An exception pushes a frame
 * onto a machine or supervisor interrupt stack and records what it preempted in preemptStack,
 * which mret/sret later unwinds to resume the interrupted thread. Closed frames are copied into
 * completedFrames, and generateFlameGraph flushes the still-open frames before handing that list
 * to FlameGraphGenerator.
 */
package org.talvevan.ide.tools.trace.flame;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class InstructionParser {

    /**
     * Kind of exit recorded on a frame or pending in isRet; NONE means no return is waiting to be
     * closed on the next instruction.
     */
    public enum RetType {
        NONE,
        NORMAL_RET,
        MRET,
        SRET
    }

    /**
     * How a frame was entered; JALNXTI frames are provisional and may be discarded by
     * funcJumpNext.
     */
    public enum JumpType {
        NORMAL,
        M_MODE_EXC,
        S_MODE_EXC,
        JALNXTI
    }

    /**
     * Fixed thread ids used as keys of callStacks, so that interrupt handlers run on their own
     * stacks instead of the interrupted one.
     */
    public enum FixedThread {
        MAIN(0),
        MIRQ(1),
        SIRQ(2),
        UIRQ(3);

        public final int id;

        FixedThread(int id) {
            this.id = id;
        }
    }

    private static final int TID_MAIN = FixedThread.MAIN.id;
    private static final int TID_MIRQ = FixedThread.MIRQ.id;
    private static final int TID_SIRQ = FixedThread.SIRQ.id;
    /**
     * Privilege value that routes an exception to the supervisor interrupt stack; any other value
     * goes to the machine one.
     */
    private static final short PRV_S = 1;

    /**
     * One stack of open frames per thread id, with the top of the deque being the innermost call;
     * stacks are created lazily by getThreadStack.
     */
    private Map<Integer, Deque<CallFrame>> callStacks = new HashMap<>();
    /**
     * Snapshots of closed or truncated frames, in the order they were recorded; this list is the
     * only input to the generator.
     */
    private List<CallFrame> completedFrames = new ArrayList<>();
    /**
     * Thread whose stack receives new calls and returns; switched by handleExpt and funcExitNext.
     */
    private int currentThread = TID_MAIN;

    /**
     * Remembers which thread an exception interrupted and how deep that stack was left, so the
     * matching mret/sret can restore it.
     */
    private static class PreemptCtx {
        final int tid;
        final int depth;

        PreemptCtx(int tid, int depth) {
            this.tid = tid;
            this.depth = depth;
        }
    }

    /**
     * Used as a LIFO through addLast/removeLast, so nested exceptions are resumed innermost first.
     */
    private final Deque<PreemptCtx> preemptStack = new ArrayDeque<>();

    private boolean firstParsed = false;
    /**
     * Pc and cycle of the most recent instruction, used by cleanStack to close frames still open
     * at the end of the trace.
     */
    private double lastCycle;
    private long lastPc;
    /**
     * Previous instruction's pc and cycle; an exception ends the preempted frame there, because
     * the current pc starts the exception frame.
     */
    private double prevCycle;
    private long prevPc;
    private boolean hasPrev = false;
    /**
     * Pending flags set while handling one instruction and consumed at the start of the next.
     */
    private RetType isRet = RetType.NONE;
    private boolean isJump = false;

    private int coreId = 0;

    public InstructionParser() {
        this.callStacks = new HashMap<>();
        this.completedFrames = new ArrayList<>();
        this.isRet = RetType.NONE;
        this.isJump = false;
    }

    /**
     * The pending jump and return from the previous instruction are completed with this
     * instruction's pc and cycle before this instruction is classified. For example, a call
     * followed directly by ret fills the callee's start and then marks that same callee for
     * closing.
     */
    public void instFrame(int coreId, double cyc, long pc, long opcode, int instrLength, String disassemble,
                          boolean isIrq, short priv) {
        this.coreId = coreId;
        this.lastCycle = cyc;
        this.lastPc = pc;

        // First parsed instruction: create the base frame of the main thread
        if (!firstParsed) {
            firstParsed = true;
            if (!isIrq) {
                // Called only for its side effect of creating the main stack when none exists yet.
                getThreadId();
                Deque<CallFrame> mainStack = getThreadStack(TID_MAIN);
                if (mainStack.isEmpty()) {
                    mainStack.push(this.makeFrame(JumpType.NORMAL, RetType.NORMAL_RET, pc, 0L, cyc, 0.0, TID_MAIN));
                }
                currentThread = TID_MAIN;
            }
        }

        // The previous instruction was a jump: fill in the new frame's start
        if (isJump) {
            isJump = false;
            this.funcJumpNext(coreId, pc, cyc);
        }
        // The previous instruction was a return: close the frame
        if (this.isRet != RetType.NONE) {
            String rt = this.isRet == RetType.MRET ? "mret" : (this.isRet == RetType.SRET ? "sret" : "ret");
            this.funcExitNext(coreId, rt, pc, cyc);
            this.isRet = RetType.NONE;
        }
        // The interrupt entry is not itself an instruction: it opens the exception frame and
        // returns early. isJump is set so that the next instruction overwrites the frame's start
        // pc, cycle and name with the first handler instruction.
        if (isIrq) {
            // ！！！对分发异常进行特殊处理，加入异常Entry和对应的commit结果 //设计上需要先分发，再加入异常的commit结果
            this.handleExpt(coreId, pc, cyc, priv);
            isJump = true;
            hasPrev = true;
            prevPc = pc;
            prevCycle = cyc;
            return;
        }



        // Trimmed text for the exact mret/sret match below; null becomes empty, so those equals
        // checks never match it.
        String insn = disassemble == null ? "" : disassemble.trim();
        // Checked before the generic jump test so the csrrw form gets a provisional JALNXTI frame
        // instead of a normal call frame.
        if (isJalnxtiInstruction(disassemble)) {
            int tid = getThreadId();
            Deque<CallFrame> threadStack = getThreadStack(tid);
            if (!threadStack.isEmpty()) {
                // If the current function ended in a jalnxti return-looking instruction,
                // stamp the endpoint before entering the overloaded function.
                threadStack.peek().setEndPC(pc);
            }
            // The start pc is kept so funcJumpNext can tell whether control actually moved away
            // from this instruction.
            threadStack.push(makeFrame(JumpType.JALNXTI, RetType.NORMAL_RET, pc, 0L, 0.0, 0.0, tid));
            isJump = true;
        } else if (isJumpInstruction(disassemble, opcode, instrLength)) {
            this.funcJump(coreId, pc, cyc, JumpType.NORMAL);
            isJump = true;
        } else if (isReturnInstruction(disassemble, opcode, instrLength)) {
            // This only marks the return; the frame is popped on the next instruction by
            // funcExitNext.
            this.funcExit(coreId, "ret", pc, cyc);
        }

        // mret/sret: mark the return so the interrupt frames are closed on the next instruction
        if ("mret".equals(insn) || "sret".equals(insn)) {
            this.funcExit(coreId, insn, pc, cyc);
        }

        hasPrev = true;
        prevPc = pc;
        prevCycle = cyc;
    }

    /**
     * Accepts only the exact four-token form, case-insensitively, after splitting on commas and
     * whitespace. For example, CSRRW ra,jalmnxti, ra yields csrrw, ra, jalmnxti, ra and matches,
     * while an extra operand or another register fails.
     */
    private boolean isJalnxtiInstruction(String disassemble) {
        if (disassemble == null) {
            return false;
        }
        String text = disassemble.trim();
        if (text.isEmpty()) {
            return false;
        }

        // Cheap prefix and substring checks reject most instructions before any tokenizing.
        if (!text.regionMatches(true, 0, "csrrw", 0, 5)) {
            return false;
        }
        if (text.toLowerCase().indexOf("nxti") < 0) {
            return false;
        }

        // Check if the disassemble is exactly: csrrw ra, jal{m,s}nxti, ra
        // Split by comma first, then by whitespace
        String[] commaParts = text.split(",");
        List<String> allParts = new ArrayList<>();
        for (String part : commaParts) {
            String[] spaceParts = part.trim().split("\\s+");
            for (String token : spaceParts) {
                if (!token.isEmpty()) {
                    allParts.add(token.toLowerCase());
                }
            }
        }

        if (allParts.size() != 4) {
            return false;
        }

        // Should be: csrrw, ra, jalmnxti/jalsnxti, ra
        if (!"csrrw".equals(allParts.get(0))) {
            return false;
        }
        if (!"ra".equals(allParts.get(1))) {
            return false;
        }
        if (!allParts.get(2).equals("jalmnxti") && !allParts.get(2).equals("jalsnxti")) {
            return false;
        }
        if (!"ra".equals(allParts.get(3))) {
            return false;
        }

        return true;
    }

    /**
     * Returns the text between the leading spaces/tabs and the next space or tab, so "  call  foo"
     * gives "call"; an all-blank string gives an empty result.
     */
    private static String firstToken(String s) {
        int n = s.length();
        int i = 0;
        while (i < n && (s.charAt(i) == ' ' || s.charAt(i) == '\t')) i++;
        int start = i;
        while (i < n && s.charAt(i) != ' ' && s.charAt(i) != '\t') i++;
        return s.substring(start, i);
    }



    // Helper methods for matching instruction types from disassemble
    private static final Set<String> JUMP_INSTRUCTIONS = new HashSet<>(Arrays.asList(
            "call"
    ));

    /**
     * Classifies a call either by mnemonic or by instruction bits; a jump that writes no link
     * register is not treated as a call.
     */
    private boolean isJumpInstruction(String disassemble, long opcode, int instrLength) {
        String head = firstToken(disassemble.trim()).toLowerCase();
        if (JUMP_INSTRUCTIONS.contains(head)) {
            return true;
        }
        if (instrLength == 4) {
            // jal: lower 7 bits == 0x6f, rd not x0
            if ((opcode & 0x7f) == 0x6f && ((opcode >> 7) & 0x1f) != 0) {
                return true;
            }
            // jalr: lower 7 bits == 0x67, rd == ra
            if ((opcode & 0x7f) == 0x67) {
                long rd = (opcode >> 7) & 0x1f;
                // Jumps that link into ra count as calls, also through ra (auipc ra + jalr ra, x(ra)).
                if (rd == 1) {
                    return true;
                }
            }
        } else if (instrLength == 2) {
            // c.jal
            if ((opcode & 0xE003) == 0x2001 && (disassemble.toLowerCase().startsWith("c.jal") || disassemble.toLowerCase().startsWith("jal") || disassemble.toLowerCase().startsWith("j"))) {
                return true;
            }
            // c.jalr
            if ((opcode & 0xF07F) == 0x9002 && (disassemble.toLowerCase().startsWith("c.jalr") || disassemble.toLowerCase().startsWith("jalr"))) {
                // In this format rs1 sits at bits 7-11; x0 and ra as rs1 are not counted as calls.
                long rs1 = (opcode >> 7) & 0x1f;
                if (rs1 != 0 && rs1 != 1) {
                    return true;
                }
            }
        }
        return false;
    }

    private static final Set<String> RET_INSTRUCTIONS = new HashSet<>(Arrays.asList(
            "ret"
    ));

    /**
     * A return is detected by the ret mnemonic or by a jump through ra that discards the link;
     * mret/sret are handled separately in instFrame.
     */
    private boolean isReturnInstruction(String disassemble, long opcode, int instrLength) {
        String head = firstToken(disassemble.trim()).toLowerCase();
        if (RET_INSTRUCTIONS.contains(head)) {
            return true;
        }
        if (instrLength == 4) {
            // jalr x0, ra, 0
            if ((opcode & 0x7F) == 0x67) {
                long rs1 = (opcode >> 15) & 0x1f;
                long rd = (opcode >> 7) & 0x1f;
                if (rs1 == 1 && rd == 0) {
                    return true;
                }
            }
        } else if (instrLength == 2) {
            // c.jr ra
            if ((opcode & 0xF07F) == 0x8002) {
                // Here rs1 is read from bits 7-11, and only the value 1 (ra) is treated as a
                // return.
                long rs1 = (opcode >> 7) & 0x1f;
                if (rs1 == 1) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Every frame is stamped with the core of the instruction being processed, and its function
     * name starts out as the start pc.
     */
    private CallFrame makeFrame(JumpType jumpType, RetType retType, long startPc, long endPc,
                                double startCyc, double endCyc, int tid) {
        CallFrame f = new CallFrame(jumpType, retType, startPc, endPc, startCyc, endCyc, tid, startPc);
        f.setCoreId(this.coreId);
        return f;
    }


    // 处理跳转指令：分配新的CallFrame并压栈
    public void funcJump(int coreId, long pc, double cyc, JumpType jumpType) {
        int tid = getThreadId();
        Deque<CallFrame> threadStack = getThreadStack(tid);

        if (!threadStack.isEmpty()) {
            CallFrame top = threadStack.peek();
            top.setEndPC(pc);
        }

        CallFrame newFrame = makeFrame(jumpType, RetType.NORMAL_RET, 0, 0, 0.0, 0.0, tid);
        threadStack.push(newFrame);
    }

    // 处理"下一个指令"时的后续操作：设置新栈帧的startPc、startCycle和funcAddress
    public void funcJumpNext(int coreId, long pc, double cyc) {
        int tid = getThreadId();
        Deque<CallFrame> threadStack = getThreadStack(tid);
        if (threadStack.isEmpty()) {
            return;
        }
        CallFrame top = threadStack.peek();

        if (top.getJumpType() == JumpType.JALNXTI) {
            long startPc = top.getStartPC();
            long pcDiff = Math.abs(pc - startPc);
            // A JALNXTI frame is dropped if its start was never set or the next pc lies within 4
            // bytes of it. For example, a start of 0x1000 followed by pc 0x1004 gives a difference
            // of 4, meaning execution just fell through.
            if (startPc == 0L || pcDiff <= 4L) {
                threadStack.pop();
                return;
            }
        }

        top.setStartPC(pc);
        top.setStartCycle(cyc);
        top.setFuncAddress(pc);
    }

    // 处理异常/中断：分配特殊的CallFrame并压入中断线程栈
    public void handleExpt(int coreId, long pc, double cyc, short priv) {
        int irqTid;
        JumpType jumpType;
        if (priv == PRV_S) {
            irqTid = TID_SIRQ;
            jumpType = JumpType.S_MODE_EXC;
        } else {
            irqTid = TID_MIRQ;
            jumpType = JumpType.M_MODE_EXC;
        }

        int tid = getThreadId();
        Deque<CallFrame> threadStack = getThreadStack(tid);

        long truncPc = hasPrev ? prevPc : pc;
        double truncCyc = hasPrev ? prevCycle : cyc;
        // A nested exception on the same interrupt thread leaves the stack intact, so its current
        // depth becomes the restore point for the matching return.
        if (tid != irqTid) {
            if (!threadStack.isEmpty()) {
                CallFrame top = threadStack.pop();
                top.setEndPC(truncPc);
                top.setEndCycle(truncCyc);
                completedFrames.add(deepCopy(top));
            }

            for (CallFrame f : threadStack) {
                CallFrame copy = deepCopy(f);
                copy.setEndCycle(truncCyc);
                completedFrames.add(copy);
            }
        }

        // Depth is taken after the truncation pop; for example, a main stack [A, B] that traps
        // leaves a depth of 1.
        int preemptDepth = threadStack.size();
        Deque<CallFrame> irqStack = getThreadStack(irqTid);
        CallFrame excFrame = makeFrame(jumpType, RetType.NORMAL_RET, pc, 0, cyc, 0.0, irqTid);
        irqStack.push(excFrame);
        this.preemptStack.addLast(new PreemptCtx(tid, preemptDepth));

        currentThread = irqTid;
    }

    // 处理返回指令的后续操作：弹出已结束的CallFrame并设置endCycle；mret/sret时恢复被抢占的线程
    public void funcExitNext(int coreId, String exitInstruction, long endPc, double endCyc) {
        // Without a saved context the return resumes the main thread. Example: main [A, B] is
        // interrupted, then mret runs; the interrupt stack is emptied into completedFrames, A is
        // restarted at the return cycle, and a resumed base frame marked MRET is pushed above A.
        int tid = this.currentThread;
        Deque<CallFrame> threadStack = getThreadStack(tid);

        boolean isMexit = "mret".equals(exitInstruction) || "sret".equals(exitInstruction);
        if (!isMexit) {
            if (!threadStack.isEmpty()) {
                CallFrame top = threadStack.pop();
                top.setEndCycle(endCyc);
                completedFrames.add(deepCopy(top));
            }
            return;
        }

        int targetTid = TID_MAIN;
        int restoreDepth = 0;
        boolean nestedReturn = false;
        if (!preemptStack.isEmpty()) {
            PreemptCtx ctx = preemptStack.removeLast();
            targetTid = ctx.tid;
            // The same thread means the exception was nested inside this handler, so only the
            // frames above the saved depth are unwound.
            nestedReturn = ctx.tid == tid;
            restoreDepth = ctx.depth;
        }

        if (nestedReturn) {
            while (threadStack.size() > restoreDepth) {
                CallFrame top = threadStack.pop();
                top.setEndCycle(endCyc);
                completedFrames.add(deepCopy(top));
            }
            currentThread = tid;
            return;
        }

        while (!threadStack.isEmpty()) {
            CallFrame top = threadStack.pop();
            top.setEndCycle(endCyc);
            completedFrames.add(deepCopy(top));
        }

        Deque<CallFrame> targetStack = getThreadStack(targetTid);
        // The deque iterator walks from top to bottom, so every frame left on the preempted stack
        // restarts at the return cycle; the copies recorded earlier keep their own slice.
        for (CallFrame f : targetStack) {
            if (f.getEndPC() != 0L) {
                f.setStartPC(f.getEndPC());
            }
            f.setStartCycle(endCyc);
        }

        // The resumed frame starts at the instruction after the return and records whether it
        // followed mret or sret.
        CallFrame resumedBase = makeFrame(JumpType.NORMAL, "mret".equals(exitInstruction) ? RetType.MRET : RetType.SRET, endPc, 0L, endCyc, 0.0, targetTid);
        resumedBase.setResumedAfterReturn(true);
        targetStack.push(resumedBase);
        currentThread = targetTid;
    }

    // 处理返回指令：更新isRet状态，并设置current CallFrame的endPc
    public void funcExit(int coreId, String exitInstruction, long pc, double cyc) {
        // For mret/sret every frame on the thread gets the return pc as its end, because
        // funcExitNext may close them all. An empty stack clears isRet, so nothing is closed on
        // the next instruction.
        int tid = this.currentThread;
        Deque<CallFrame> threadStack = getThreadStack(tid);

        if (threadStack.isEmpty()) {
            this.isRet = RetType.NONE;
            return;
        }

        if ("mret".equals(exitInstruction)) {
            this.isRet = RetType.MRET;
        } else if ("sret".equals(exitInstruction)) {
            this.isRet = RetType.SRET;
        } else {
            this.isRet = RetType.NORMAL_RET;
        }

        if ("mret".equals(exitInstruction) || "sret".equals(exitInstruction)) {
            for (CallFrame f : threadStack) {
                f.setEndPC(pc);
            }
        } else {
            CallFrame top = threadStack.peek();
            top.setEndPC(pc);
        }
    }

    // 获取当前线程ID
    private int getThreadId() {
        // Falls back to the main thread and creates its stack only while no stack exists; after
        // that, the current thread is returned unchanged.
        if (callStacks.isEmpty()) {
            getThreadStack(TID_MAIN);
            currentThread = TID_MAIN;
            return TID_MAIN;
        }
        return currentThread;
    }

    private Deque<CallFrame> getThreadStack(int tid) {
        callStacks.computeIfAbsent(tid, k -> new ArrayDeque<>());
        return callStacks.get(tid);
    }

    /**
     * Meant to run after the whole trace has been fed, since it empties every open stack into
     * completedFrames before generating the graph.
     */
    public boolean generateFlameGraph(String coreid, String elfPath, String outputPath, long cpuHz) {
        // 清理所有线程栈中未结束的帧
        cleanStack(coreid);

        return FlameGraphGenerator.generate(completedFrames, elfPath, outputPath, cpuHz);
    }

    private void cleanStack(String coreid) {

        // 清理所有线程栈中剩余的未结束帧
        double endCycle = this.lastCycle;
        long endPc = this.lastPc;

        // Every open frame is closed at the last seen pc and cycle, with zero treated as unset. A
        // frame whose start was never filled takes the last pc as its name.
        for (Integer tid : new ArrayList<>(callStacks.keySet())) {
            Deque<CallFrame> stack = getThreadStack(tid);
            while (!stack.isEmpty()) {
                CallFrame top = stack.pop();
                if (top.getEndCycle() == 0.0) {
                    top.setEndCycle(endCycle);
                }
                if (top.getEndPC() == 0L) {
                    top.setEndPC(endPc);
                }
                if (top.getFuncAddress() == 0L) {
                    long fallback = (top.getStartPC() != 0L) ? top.getStartPC() : endPc;
                    top.setFuncAddress(fallback);
                }

                top.setCoreId(this.coreId);
                completedFrames.add(deepCopy(top));
            }
        }
    }

    /**
     * Frames are recorded as copies so that later changes to frames still on a stack, such as the
     * restart in funcExitNext, don't alter what was already recorded.
     */
    private CallFrame deepCopy(CallFrame frame) {
        CallFrame c = new CallFrame(frame.getJumpType(), frame.getRetType(),
                frame.getStartPC(), frame.getEndPC(),
                frame.getStartCycle(), frame.getEndCycle(),
                frame.getTid(), frame.getFuncAddress());
        c.setCoreId(frame.getCoreId());
        c.setResumedAfterReturn(frame.isResumedAfterReturn());
        return c;
    }

    /**
     * Accepts an optional 0x or 0X prefix followed by hex digits; for example, 0x1A2b gives 6699.
     * Empty input, a bare prefix, bad digits, or values above Long.MAX_VALUE such as sixteen f's
     * are rejected with IllegalArgumentException.
     */
    public static long parseHexAddress(String address) {
        if (address == null || address.isEmpty()) {
            throw new IllegalArgumentException("Address is null or empty");
        }
        // Remove 0x prefix if exists
        if (address.toLowerCase().startsWith("0x")) {
            address = address.substring(2);
        }
        try {
            return Long.parseLong(address, 16);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Invalid hex address: " + address, e);
        }
    }
}
