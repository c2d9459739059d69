// Stand-in for the object layer's legacy transaction helper.
package jetbrains.teamsys.dnq.runtime.txn

import com.jetbrains.teamsys.dnq.database.TransientEntityStoreImpl

@Suppress("ClassName")
object _Txn {
    /** Runs the block in a new session of its own, committed at its end. */
    @JvmStatic
    fun runNew(block: () -> Unit) {
        val store = TransientEntityStoreImpl.current ?: throw IllegalStateException("No entity store is set up")
        store.transactional(readonly = false, isNew = true) { block() }
    }

    @JvmStatic
    fun <T> computeNew(block: () -> T): T {
        val store = TransientEntityStoreImpl.current ?: throw IllegalStateException("No entity store is set up")
        return store.transactional(readonly = false, isNew = true) { block() }
    }
}
