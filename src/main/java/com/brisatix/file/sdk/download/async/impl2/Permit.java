/*
 * Counting semaphore on the object monitor: decrease blocks until a permit is free, and increase
 * returns one, never above maxPermits, then wakes all waiters. An interrupted decrease returns
 * without taking a permit and with the interrupt flag set again.
 */
package com.brisatix.file.sdk.download.async.impl2;

/**
 * @描述 计数许可：decrease在没有剩余许可时阻塞，increase归还许可（不超过上限）
 */
public class Permit {
    private int permits;
    private final int maxPermits;

    public Permit(int permits, int maxPermits) {
        this.permits = permits;
        this.maxPermits = maxPermits;
    }

    public synchronized void decrease() {
        while (permits <= 0) {
            try {
                wait();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        permits--;
    }

    public synchronized void increase() {
        if (permits < maxPermits) {
            permits++;
        }
        notifyAll();
    }
}
