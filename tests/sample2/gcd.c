/* Second sample for the trace decoder: more than one page of records (a loop of calls
 * to gcd, whose inner loop branches both ways) and a trap every 64 rounds. */

volatile int traps;

void __attribute__((interrupt("machine"), aligned(4))) trap_handler(void)
{
	unsigned long epc;
	__asm__ volatile ("csrr %0, mepc" : "=r"(epc));
	__asm__ volatile ("csrw mepc, %0" : : "r"(epc + 4));
	traps++;
}

int gcd(int a, int b)
{
	while (a != b) {
		if (a > b)
			a -= b;
		else
			b -= a;
	}
	return a;
}

int main(void)
{
	int acc = 0;
	for (int i = 1; i < 200; i++) {
		acc += gcd(i * 7, 91);
		if ((i & 63) == 0)
			__asm__ volatile ("ecall");
	}
	return acc;
}
