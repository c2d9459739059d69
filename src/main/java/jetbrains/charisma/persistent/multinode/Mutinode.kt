/*
 * Reads whether multi-node mode is on and whether this node's storage is a read-only secondary or
 * a writable primary. Small helpers then run a block, or transform a value, only when that mode
 * and role apply. Multi-node mode comes from a system property, and the role comes from the
 * environment log's reader/writer provider. addNewDataListener lets callers hear when the watched
 * log grows.
 */
package jetbrains.charisma.persistent.multinode

import jetbrains.exodus.entitystore.PersistentEntityStore
import jetbrains.exodus.env.Environment
import jetbrains.exodus.env.EnvironmentImpl
import jetbrains.exodus.io.WatchingFileDataReader
import jetbrains.youtrack.config.persistentDataEnvironment

const val MULTINODE_ENABLED_PROPERTY = "jetbrains.charisma.persistent.multinode"

/**
 * Boolean.getBoolean is true only when the property equals "true", ignoring case, and the property
 * is read again on every access.
 */
val multiNodeEnabled: Boolean get() = java.lang.Boolean.getBoolean(MULTINODE_ENABLED_PROPERTY)

/**
 * The cast throws ClassCastException for environments that are not EnvironmentImpl. With no
 * reader/writer provider, the result is false, so the node counts as primary.
 */
@MultiNodeDsl
val Environment.isSecondary: Boolean
        get() = (this as EnvironmentImpl).log.config.readerWriterProvider?.isReadonly ?: false

@MultiNodeDsl
val PersistentEntityStore.isSecondary: Boolean
        get() = this.environment.isSecondary

@MultiNodeDsl
val isSecondary: Boolean
        get() = persistentDataEnvironment.isSecondary

@MultiNodeDsl
val Environment.isPrimary: Boolean
        get() = !isSecondary

@MultiNodeDsl
val PersistentEntityStore.isPrimary: Boolean
        get() = !isSecondary

@MultiNodeDsl
val isPrimary: Boolean
        get() = !isSecondary

@MultiNodeDsl
fun Environment.addNewDataListener(listener: (Pair<Long, Long>) -> Unit) {
    ((this as EnvironmentImpl).log.config.reader as? WatchingFileDataReader)?.let {
        // Wraps the reader's two-argument callback so callers get (oldLog, newLog) as one Pair.
        it.addNewDataListener { oldLog, newLog -> listener(oldLog to newLog) }
    }
}

@MultiNodeDsl
fun addNewDataListener(listener: (Pair<Long, Long>) -> Unit) {
    persistentDataEnvironment.addNewDataListener(listener)
}

@MultiNodeDsl
fun multinode(action: () -> Unit) {
    if (multiNodeEnabled) {
        action()
    }
}

@MultiNodeDsl
fun primary(action: () -> Unit) {
    // When multi-node mode is off, the action is skipped even though isPrimary would be true.
    multinode { if (isPrimary) action() }
}

@MultiNodeDsl
fun secondary(action: () -> Unit) {
    multinode { if (isSecondary) action() }
}

/**
 * For example, x ifMultiNode { copy } returns the copy only if the property is "true", and
 * otherwise returns x unchanged.
 */
@MultiNodeDsl
infix fun <T> T.ifMultiNode(transform: T.() -> T): T {
    return if (multiNodeEnabled) {
        transform()
    } else {
        this
    }
}

@MultiNodeDsl
infix fun <T> T.ifPrimary(transform: T.() -> T): T {
    return if (multiNodeEnabled && isPrimary) {
        transform()
    } else {
        this
    }
}

@MultiNodeDsl
infix fun <T> T.ifSecondary(transform: T.() -> T): T {
    return if (multiNodeEnabled && isSecondary) {
        transform()
    } else {
        this
    }
}
