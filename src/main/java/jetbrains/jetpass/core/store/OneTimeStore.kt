package jetbrains.jetpass.core.store

import java.security.SecureRandom
import java.util.Base64
import java.util.concurrent.ConcurrentHashMap

/**
 * Keeps items under random keys, each to be taken once, within [timeToLiveMillis] of being put.
 */
class OneTimeStore<T>(private val timeToLiveMillis: Long = 10 * 60 * 1000L) {
    private val items = ConcurrentHashMap<String, ItemContainer>()

    /**
     * An item and when it was put.
     */
    class ItemContainer(val item: Any?, val created: Long = System.currentTimeMillis())

    /**
     * Returns the key to take the item with.
     */
    fun put(item: T): String {
        val now = System.currentTimeMillis()
        items.values.removeIf { now - it.created > timeToLiveMillis }
        val key = Base64.getUrlEncoder().withoutPadding().encodeToString(ByteArray(24).also { random.nextBytes(it) })
        items[key] = ItemContainer(item, now)
        return key
    }

    /**
     * Takes the item out; null if there is none, or it was put too long ago.
     */
    @Suppress("UNCHECKED_CAST")
    fun get(key: String): T? = items.remove(key)?.takeIf { System.currentTimeMillis() - it.created <= timeToLiveMillis }?.item as T?

    companion object {
        private val random = SecureRandom()
    }
}
