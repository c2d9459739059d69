// Stand-in for the entity database's latch: a lock one thread takes and any thread may release.
package jetbrains.exodus.core.execution.locks

import java.util.concurrent.Semaphore
import java.util.concurrent.TimeUnit

class Latch private constructor() {
    private val semaphore = Semaphore(1)

    fun acquire() = semaphore.acquire()

    fun acquire(timeout: Long): Boolean = semaphore.tryAcquire(timeout, TimeUnit.MILLISECONDS)

    fun release() {
        if (semaphore.availablePermits() == 0) semaphore.release()
    }

    companion object {
        @JvmStatic
        fun create(): Latch = Latch()
    }
}
