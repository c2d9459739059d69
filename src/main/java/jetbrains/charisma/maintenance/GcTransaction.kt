/*
 * Keeps one background thread holding an open transaction on the entity store's environment until
 * asked to release it. start() creates the thread and publishes it through an AtomicReference, and
 * stop() clears the reference and lets the thread finish. The thread waits on a semaphore with no
 * permits, so it holds the transaction until stop() releases a permit, and then aborts it.
 */
package jetbrains.charisma.maintenance

import java.util.concurrent.Semaphore
import java.util.concurrent.atomic.AtomicReference

import jetbrains.exodus.env.Environment
import jetbrains.youtrack.core.annotations.LocalScoped
import jetbrains.youtrack.core.persistent.persistentEntityStore

import org.springframework.stereotype.Component

@LocalScoped
@Component("gcTransaction")
class GcTransaction {

    private val thread = AtomicReference<MyThread>()

    /**
     * Returns false when a thread is already registered; if two calls race, the compareAndSet
     * loser never starts its thread.
     */
    fun start(): Boolean {
        if (thread.get() == null) {
            val environment = persistentEntityStore.environment
            val t = MyThread(environment, Semaphore(0))
            if (thread.compareAndSet(null, t)) {
                t.start()
                return true
            }
        }
        return false
    }

    fun stop(): Boolean {
        val t = thread.get()
        // The compareAndSet ensures that only one concurrent stop() releases the semaphore and
        // returns true.
        if (t != null && thread.compareAndSet(t, null)) {
            t.sema.release()
            return true
        }
        return false
    }

    private class MyThread(environment: Environment, val sema: Semaphore) : Thread({
        val txn = environment.beginTransaction()
        try {
            sema.acquire()
        } catch (ie: InterruptedException) {
            // The interrupt flag is restored, and the finally block still aborts the transaction.
            Thread.currentThread().interrupt()
            ie.printStackTrace()
        } finally {
            txn.abort()
        }
    }, "Thread with transaction preventing files from being deleted")
}
