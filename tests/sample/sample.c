/* Sample program for the trace decoder: a loop calling a function, a conditional branch
 * and a trap (ecall into a machine-mode handler that returns with mret). */

volatile int traps;

/* Machine trap handler: counts the trap and resumes after the ecall. */
void __attribute__((interrupt("machine"), aligned(4))) trap_handler(void)
{
	unsigned long epc;
	__asm__ volatile ("csrr %0, mepc" : "=r"(epc));
	__asm__ volatile ("csrw mepc, %0" : : "r"(epc + 4));
	traps++;
}

int square(int x)
{
	return x * x;
}

int main(void)
{
	int sum = 0;
	for (int i = 0; i < 4; i++) {
		sum += square(i);
		if (sum > 4)
			__asm__ volatile ("ecall");
	}
	return sum;
}
