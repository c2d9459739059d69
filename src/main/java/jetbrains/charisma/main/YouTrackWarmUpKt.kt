/*
 * Reads extra entity-type and property id pairs from a system property and runs a property warm-up
 * for each valid pair. Malformed pairs are skipped silently.
 */
@file:JvmName("YouTrackWarmUpKt")

package jetbrains.charisma.main

import jetbrains.exodus.entitystore.PersistentStoreTransaction

/**
 * allows to pass comma-separated list of entity type and property ids in a system property
 * "jetbrains.youtrack.warmup.propIndices" like "0-1,1-16,1-17,2-18,2-19"
 */
internal fun warmupCustomPropertyIndices(txn: PersistentStoreTransaction) {
    // Without the property nothing is done.
    val indices = System.getProperty("jetbrains.youtrack.warmup.propIndices") ?: return
    for (index in indices.split(',')) {
        val ids = index.split('-')
        // For "0-1,1-16,x-2,3,1-2-3" only 0-1 and 1-16 are warmed. x-2 gives typeId -1; 3 and
        // 1-2-3 do not split into exactly two parts.
        if (ids.size == 2) {
            val typeId = ids[0].toInt(-1)
            if (typeId < 0) {
                continue
            }
            val propId = ids[1].toInt(-1)
            if (propId < 0) {
                continue
            }
            WarmupablePropertiesIterable(txn, typeId, propId).warmUp()
        }
    }
}

/**
 * Any parse failure gives defaultValue, including a blank, a space such as " 1", or a number
 * beyond Int range.
 */
private fun String.toInt(defaultValue: Int): Int {
    return try {
        toInt()
    } catch (t: Throwable) {
        defaultValue
    }
}
