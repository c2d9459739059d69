/*
 * Memoizes computed values per store transaction by keeping them as user objects on that
 * transaction's environment transaction, so repeated lookups within one transaction compute the
 * value only once. The overloads that take no transaction use the store's current one, and with no
 * transaction at all the value is computed on every call. Null results are stored as a sentinel so
 * that they are cached too.
 */
package jetbrains.charisma.persistent

import jetbrains.exodus.entitystore.PersistentStoreTransaction
import jetbrains.youtrack.core.persistent.persistentEntityStore

//used to store null values
private val nil = Any()

fun <K : Any, T : Any> getCachedValue(keyFun: () -> K, valueFun: () -> T?): T? {
    return getCachedValue(persistentEntityStore.currentTransaction, keyFun, valueFun)
}

fun <K : Any, T : Any> getCachedValue(txn: PersistentStoreTransaction?, keyFun: () -> K, valueFun: () -> T?): T? {
    val envTxn = txn?.environmentTransaction ?: return valueFun()
    val key = keyFun()
    val o = envTxn.getUserObject(key)
    if (o === nil) {
        return null
    }

    @Suppress("UNCHECKED_CAST")
    return o as? T
        ?: valueFun().also {
            envTxn.setUserObject(key, it ?: nil)
        }
}

fun <T : Any> getCachedValue(key: String, valueFun: () -> T?): T? {
    return getCachedValue(persistentEntityStore.currentTransaction, key, valueFun)
}

/**
 * This works the same way as the key-function version, but takes a fixed string key, so no key
 * function is evaluated.
 */
fun <T : Any> getCachedValue(txn: PersistentStoreTransaction?, key: String, valueFun: () -> T?): T? {
    val envTxn = txn?.environmentTransaction ?: return valueFun()
    val o = envTxn.getUserObject(key)
    if (o === nil) {
        return null
    }

    @Suppress("UNCHECKED_CAST")
    return o as? T
        ?: valueFun().also {
            envTxn.setUserObject(key, it ?: nil)
        }
}
