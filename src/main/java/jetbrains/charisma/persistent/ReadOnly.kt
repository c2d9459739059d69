/*
 * Reports whether an Xodus environment was opened read-only, whether it is given directly, reached
 * through an entity store, or is the configured persistent-data environment.
 */
package jetbrains.charisma.persistent

import jetbrains.exodus.entitystore.PersistentEntityStore
import jetbrains.exodus.env.Environment
import jetbrains.youtrack.config.persistentDataEnvironment

fun Environment.isReadonly() = this.environmentConfig.envIsReadonly

fun PersistentEntityStore.isReadonly(): Boolean {
    return this.environment.isReadonly()
}

fun isReadonly(): Boolean {
    return persistentDataEnvironment.isReadonly()
}
