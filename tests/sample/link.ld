/* Everything in one RAM region at 0x80000000; the stack grows down from its end. */
ENTRY(_start)
MEMORY { RAM (rwx) : ORIGIN = 0x80000000, LENGTH = 64K }
SECTIONS
{
	.text : { *(.text.start) *(.text*) } > RAM
	.data : { *(.rodata*) *(.data*) *(.sdata*) } > RAM
	.bss : { *(.sbss*) *(.bss*) *(COMMON) } > RAM
	_stack_top = ORIGIN(RAM) + LENGTH(RAM);
}
