/*
 * Flag guarded by the instance monitor. trySignal sets it once and wakes every waiter, awaitSignal
 * blocks until it is set, and getAndClear resets it so it can be signaled again.
 */
package unnamed;

public final class OneShotSignal {
    public boolean signaled;

    public synchronized void awaitSignal() throws InterruptedException {
        while (!signaled) {
            this.wait();
        }
    }

    public synchronized boolean getAndClear() {
        boolean result = signaled;
        signaled = false;
        return result;
    }

    public synchronized boolean isSignaled() {
        return signaled;
    }

    public synchronized boolean trySignal() {
        if (signaled)
            return false;
        signaled = true;
        notifyAll();
        return true;
    }
}
