#!/usr/bin/env python3
"""Writes the E-Trace packet file for a run of a small RISC-V ELF, in the layout that the
stand-in decoder stubs/dqr/dqr.c reads (see its top comment; this is its inverse).

usage: mktrace.py ELF OUT [--tssize N]   (N as given to the decoder's -tssize, default 13)

It runs the program on a tiny simulator of objdump's text (only the instructions a small -O0
program uses; memory starts zeroed, initialized data is not loaded), from the symbol _start up to
the symbol halt (both from nm), one cycle per instruction from time 100, and writes: a start
packet; a format 1 packet each time 31 branches are pending; at each indirect jump a format 1
(pending branches + address) or format 2 packet with its target; at each ecall a trap packet to
mtvec (pending branches first go out in a format 1 packet with the ecall's address, which the
decoder drops); at halt a format 1 packet with any branches still pending."""
import re, subprocess, sys

elf, out = sys.argv[1], sys.argv[2]
tssize = int(sys.argv[sys.argv.index('--tssize') + 1]) if '--tssize' in sys.argv else 13
xlen = 64 if open(elf, 'rb').read(5)[4] == 2 else 32
MASK = (1 << xlen) - 1
sym = {l.split()[2]: int(l.split()[0], 16) for l in subprocess.check_output(
    ['riscv64-unknown-elf-nm', elf], text=True).splitlines() if len(l.split()) == 3}
code = {}  # address -> (size in bytes, mnemonic, operands)
for m in re.finditer(r'^ *([0-9a-f]+):\t([0-9a-f ]+?) *\t(\S+)[ \t]*([^#<\n]*)', subprocess.check_output(
        ['riscv64-unknown-elf-objdump', '-d', elf], text=True), re.M):
    code[int(m[1], 16)] = (len(m[2].replace(' ', '')) // 2, m[3], [o.strip() for o in m[4].split(',') if o.strip()])

packets, branches, time = [], [], 100


def emit(*fields):  # fields: (value, width) pairs, packed least significant bit first
    v = n = 0
    for val, w in fields:
        v |= (val & ((1 << w) - 1)) << n
        n += w
    payload = v.to_bytes((n + 7) // 8, 'little')
    ts = (time % (1 << tssize)).to_bytes((tssize + 7) // 8, 'little') if tssize else b''
    packets.append(bytes([len(payload)]) + ts + payload)


def bmap(bs):
    return sum(b << i for i, b in enumerate(bs))


def flush(addr):  # pending branches (+ an address) in a format 1 packet, else a format 2 packet
    global branches
    if branches:
        w = next(w for w in (1, 9, 17, 25, 31) if w >= len(branches))
        emit((1, 2), (len(branches), 5), (bmap(branches), w), (addr >> 1, xlen))
    else:
        emit((2, 2), (addr >> 1, xlen), (0, 1), (0, 1))
    branches = []


x = {'zero': 0}
mem, csr = {}, {}
r = lambda n: x.get(n, 0) if re.fullmatch(r'zero|ra|sp|gp|tp|fp|[ast]\d+', n) else int(n, 0) & MASK
s = lambda v: v - (1 << xlen) if v >> (xlen - 1) else v
ea = lambda o: (r(re.match(r'(-?\d+)\((\w+)\)', o)[2]) + int(re.match(r'(-?\d+)', o)[1])) & MASK
target = lambda o: int(o.split()[0], 16)
BR = {'beq': lambda a, b: a == b, 'bne': lambda a, b: a != b, 'blt': lambda a, b: s(a) < s(b),
      'bge': lambda a, b: s(a) >= s(b), 'bltu': lambda a, b: a < b, 'bgeu': lambda a, b: a >= b,
      'bgt': lambda a, b: s(a) > s(b), 'ble': lambda a, b: s(a) <= s(b)}
ALU = {'add': lambda a, b: a + b, 'addi': lambda a, b: a + b, 'sub': lambda a, b: a - b,
       'mul': lambda a, b: a * b, 'and': lambda a, b: a & b, 'andi': lambda a, b: a & b,
       'or': lambda a, b: a | b, 'ori': lambda a, b: a | b, 'xor': lambda a, b: a ^ b,
       'xori': lambda a, b: a ^ b, 'sll': lambda a, b: a << (b & (xlen - 1)),
       'slli': lambda a, b: a << b, 'srli': lambda a, b: a >> b}

pc, stop = sym['_start'], sym['halt']
emit((3, 2), (0, 2), (1, 1), (3, 2), (pc >> 1, xlen))  # start: branch 1, privilege 3
while pc != stop:
    size, op, a = code[pc]
    nxt = pc + size
    if op in ALU:
        x[a[0]] = ALU[op](r(a[1]), r(a[2])) & MASK
    elif op in ('mv', 'li'):
        x[a[0]] = r(a[1])
    elif op == 'lui':
        x[a[0]] = (int(a[1], 0) << 12) & MASK
    elif op == 'auipc':
        x[a[0]] = (pc + (int(a[1], 0) << 12)) & MASK
    elif op == 'lw':
        x[a[0]] = mem.get(ea(a[1]), 0)
    elif op == 'sw':
        mem[ea(a[1])] = r(a[0]) & 0xffffffff
    elif op == 'csrr':
        x[a[0]] = csr.get(a[1], 0)
    elif op == 'csrw':
        csr[a[0]] = r(a[1])
    elif op in BR or op[-1] == 'z' and op[:-1] in BR:  # beqz a5,x is beq a5,zero,x
        taken = BR[op.rstrip('z')](r(a[0]), r(a[1]) if op in BR else 0)
        branches.append(0 if taken else 1)
        nxt = target(a[-1]) if taken else nxt
        if len(branches) == 31:
            emit((1, 2), (0, 5), (bmap(branches), 31))
            branches = []
    elif op in ('j', 'jal'):
        if op == 'jal':
            x['ra'] = nxt
        nxt = target(a[-1])
    elif op in ('ret', 'jr', 'jalr', 'mret'):
        t = csr['mepc'] if op == 'mret' else x['ra'] if op == 'ret' else r(a[0])
        if op == 'jalr':
            x['ra'] = nxt
        nxt = t
        flush(nxt)
    elif op == 'ecall':
        if branches:
            flush(pc)
        csr['mepc'], csr['mcause'], nxt = pc, 11, csr['mtvec']
        # trap: branch 1, privilege 3, ecause 11, interrupt 0, thaddr 1, handler, tval 0
        emit((3, 2), (1, 2), (1, 1), (3, 2), (11, 6), (0, 1), (1, 1), (nxt >> 1, xlen), (0, xlen))
    elif op != 'nop':
        sys.exit(f'mktrace.py: cannot simulate {op} at {pc:x}')
    pc, time = nxt, time + 1
if branches:
    flush(pc)
open(out, 'wb').write(b''.join(packets))
print(f'{out}: {len(packets)} packets, {time - 100} instructions, tssize {tssize}')
