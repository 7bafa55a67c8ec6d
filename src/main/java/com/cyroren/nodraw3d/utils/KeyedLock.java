/*
 * Serializes work per string key: acquire blocks until the key's single permit is free, and
 * release hands it on and counts down the holders and waiters. Both methods share one map guarded
 * by lockMonitor, which is held only while the map and counts change, never while blocking. Calls
 * must be paired per key, acquire first; the lock is not reentrant, so a thread that acquires the
 * same key twice blocks itself.
 */
package com.cyroren.nodraw3d.utils;

import java.util.HashMap;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicInteger;

// Per-key mutual exclusion; an entry is dropped once no holder or waiter references it.
public final class KeyedLock{

    private final HashMap<String, LockEntry> locks = new HashMap<>();

    private final byte lockMonitor[] = new byte[0];

    public void acquire(String lockKey){
        final LockEntry lockEntry;
        synchronized (lockMonitor){
            if(locks.containsKey(lockKey)){
                lockEntry = locks.get(lockKey);
            }
            else{
                lockEntry = new LockEntry();
                locks.put(lockKey, lockEntry);
            }
            // The count goes up while the monitor is still held, before blocking, so a release
            // running at the same time sees this waiter and keeps the entry in the map.
            lockEntry.refCount.incrementAndGet();
        }
        // The fair semaphore serves waiters in arrival order, and interrupts do not end the wait.
        lockEntry.semaphore.acquireUninterruptibly();
    }

    public void release(String lockKey){
        final LockEntry lockEntry;
        synchronized (lockMonitor){
            lockEntry = locks.get(lockKey);
        }
        if(lockEntry == null){
            throw new IllegalStateException("Couldn't release semaphore.The key(" + lockKey + ") isn't call lock(String) method.");
        }
        // The permit is returned outside the monitor, so other keys are not held up while a waiter
        // wakes.
        lockEntry.semaphore.release();
        synchronized (lockMonitor){
            // Only the last holder or waiter removes the entry, so the next acquire starts a new
            // one with a count of 1.
            if(lockEntry.refCount.decrementAndGet() <= 0){
                locks.remove(lockKey);
            }
        }
    }


    class LockEntry {
        final AtomicInteger refCount = new AtomicInteger(0);
        final Semaphore semaphore = new Semaphore(1, true);
    }
}
