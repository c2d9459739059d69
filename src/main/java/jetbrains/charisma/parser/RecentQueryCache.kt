/*
 * Serves suggestions for a query and caret position: subclasses build the items, and getSuggests
 * runs that build while holding the shared read lock.
 */
package jetbrains.charisma.parser

import java.io.Serializable
import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlin.concurrent.withLock

import jetbrains.youtrack.parser.base.SuggestItem

abstract class RecentQueryCache : Serializable {
    protected val readWriteLock = ReentrantReadWriteLock()

    protected abstract fun prepareSuggestItems(query: String, caret: Int): Iterable<SuggestItem>

    fun getSuggests(query: String, caret: Int): Iterable<SuggestItem> {
        // Many readers can hold this lock at once, so prepareSuggestItems must not change shared
        // state unless it takes the write lock.
        readWriteLock.readLock().withLock {
            return prepareSuggestItems(query, caret)
        }
    }

    companion object {
        const val MAX_SAVED_QUERIES = 10
    }
}
