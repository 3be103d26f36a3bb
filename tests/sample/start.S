# Reset entry of the sample: sets the stack and the trap vector, calls main, then parks in a
# jump to itself (which ends the trace). The .file line names this file in the symbol table, so
# that the ELF does not carry the assembler's temporary file name and rebuilds byte for byte.
	.file	"start.S"
	.section .text.start
	.globl _start
_start:
	la	sp, _stack_top
	la	t0, trap_handler
	csrw	mtvec, t0
	call	main
	.globl	halt
halt:
	j	halt
