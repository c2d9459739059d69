package jetbrains.youtrack.core.legacy

import jetbrains.exodus.database.TransientEntityStore
import jetbrains.exodus.database.TransientStoreSession
import jetbrains.springframework.configuration.runtime.ServiceLocator
import kotlinx.dnq.store.container.StoreContainer

/**
 * The store of the application's entity types: the `transientEntityStore` bean.
 */
object LegacyStoreContainer : StoreContainer {
    override val store: TransientEntityStore
        get() = ServiceLocator.getBean("transientEntityStore") as TransientEntityStore
}

/**
 * Runs [block] in the thread's current session, or in a new one that is committed afterwards.
 */
fun <T> transactional(readonly: Boolean = false, block: (TransientStoreSession) -> T): T =
        LegacyStoreContainer.store.transactional(readonly = readonly, block = block)

/**
 * Runs [block] in the thread's current session, or in a new read-only one.
 */
fun <T> transactionalReadonly(block: (TransientStoreSession) -> T): T =
        LegacyStoreContainer.store.transactional(readonly = true, block = block)

private val currentSession: TransientStoreSession
    get() = LegacyStoreContainer.store.threadSession ?: throw IllegalStateException("There's no current session to work with.")

/**
 * Saves the changes of the thread's current session.
 */
fun flush() {
    currentSession.flush()
}

/**
 * Drops the changes of the thread's current session made since its last flush.
 */
fun revert() {
    currentSession.revert()
}
