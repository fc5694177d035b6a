/* Stand-in for a user's firmware project (a board's LED blinker); Debug/blinky.elf stands for its build. */
int main(void)
{
	for (volatile unsigned int ticks = 0;; ticks++) {
	}
}
