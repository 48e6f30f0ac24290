/*
 * Sleeps until the measured wall-clock time covers the requested duration, swallowing interrupts
 * along the way.
 */
package com.zalrevia.ott.util.thread;

public class UtilSleep {
	/**
	 * @param time
	 * @Description:被中断时继续睡眠剩余时间
	 */
	public static void sleep(long time) {

		long temp = System.currentTimeMillis();
		long next = temp;
		long use = 0;
		while (use < time) {

			temp = next;
			// For example, with time 1000 and an interrupt after 300 ms, the next pass sleeps 700
			// ms.
			time -= use;
			try {
				Thread.sleep(time);
			} catch (InterruptedException e) {
			}
			next = System.currentTimeMillis();
			use = next - temp;
		}
	}
}
