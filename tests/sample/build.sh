#!/bin/sh
# Rebuilds the sample: Debug/sample.elf, Debug/sample.lst (objdump -S) and Debug/sample.trace
# (E-Trace packets for its run; decode it with the default -tssize 13).
# Source paths in the ELF are written relative to the repository root (tests/sample/sample.c), so
# the ELF does not depend on where the repository is checked out; the decoder finds the source
# text when it runs from the repository root. -gdwarf-4: with DWARF 5, binutils 2.40 prints such
# relative paths twice (tests/sample/tests/sample/...).
set -e
cd "$(dirname "$0")"
mkdir -p Debug
riscv64-unknown-elf-gcc -march=rv32imac_zicsr -mabi=ilp32 -nostdlib -gdwarf-4 -O0 \
	-fdebug-prefix-map="$PWD"=tests/sample -T link.ld -Wl,--no-warn-rwx-segments \
	-o Debug/sample.elf start.S sample.c
(cd ../.. && riscv64-unknown-elf-objdump -S tests/sample/Debug/sample.elf) > Debug/sample.lst
python3 mktrace.py Debug/sample.elf Debug/sample.trace
