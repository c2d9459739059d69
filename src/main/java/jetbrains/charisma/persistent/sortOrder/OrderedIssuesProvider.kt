/*
 * Keeps a manual issue order for an issue folder as a gzip-compressed list of serialized entity
 * ids in the folder's customOrder blob, and applies that order to query results. moveIssue builds
 * the current custom-ordered list and passes it, with the moved and leading issues, through
 * WatchFolderOrderedIssuesIterable. It then serializes the resulting ids and stores them back on
 * the folder. applyCustomOrder reads the blob and sorts a result by it, in the database when the
 * input unwraps to an EntityIterableBase and in memory otherwise. Subclasses decide which issues
 * belong to the folder through the abstract getIssues and getQuery.
 */
package jetbrains.charisma.persistent.sortOrder

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream

import jetbrains.charisma.persistent.link.DirectedLink
import jetbrains.exodus.database.TransientEntity
import jetbrains.exodus.entitystore.Entity
import jetbrains.exodus.entitystore.EntityIterable
import jetbrains.exodus.entitystore.PersistentEntityStoreImpl
import jetbrains.exodus.entitystore.iterate.EntityIterableBase
import jetbrains.exodus.entitystore.iterate.SortIterable
import jetbrains.exodus.query.StaticTypedEntityIterable
import jetbrains.exodus.query.TreeKeepingEntityIterable
import jetbrains.youtrack.api.context.IContext
import jetbrains.youtrack.api.parser.OrderedEntitiesListener
import jetbrains.youtrack.context.contextFactory
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdIssueFolder
import jetbrains.youtrack.core.persistent.order.EntityIdsSerializer
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.gaprest.transientEntityStore

import mu.KLogging

/**
 * Base for per-folder ordering; unresolvedOnly is stored here but only subclasses' getIssues act
 * on it.
 */
abstract class OrderedIssuesProvider<T : XdIssueFolder>(val issueFolder: T,
                                                        val unresolvedOnly: Boolean) {

    
    /**
     * Reorders within the full custom-ordered list, not among hierarchy roots.
     */
    fun moveIssue(moved: XdIssue, leading: XdIssue?, currentUser: XdUser): ReorderIterator {

        return moveIssue(moved, leading, currentUser, null)
    }

    fun moveIssue(moved: XdIssue,
                  leading: XdIssue?,
                  currentUser: XdUser,
                  link: DirectedLink?): ReorderIterator {
        // The bytes are collected in memory and only assigned to the folder after the gzip stream
        // is closed, because closing writes the gzip trailer; assigning earlier would store a
        // truncated stream.
        val byteArrayOutputStream = ByteArrayOutputStream()
        var iterator : ReorderIterator? = null
        try {
            // With a link, only the roots returned by hierarchyRootsOrderProvider are reordered,
            // so child issues never enter the new order.
            var allIssues: Iterable<Entity> = if (link == null) getIssuesWithCustomOrder(currentUser, contextFactory.createContext(), null)  else hierarchyRootsOrderProvider.getOrderedRootsIterable(getIssuesWithCustomOrder(currentUser, contextFactory.createContext(), null), issueFolder)
            val gzipOutputStream = GZIPOutputStream(byteArrayOutputStream)
            iterator = WatchFolderOrderedIssuesIterable(allIssues, issueFolder, moved.entity, leading?.entity).iterator()
            // Serializing drains the iterator, so the stored order reflects exactly what the
            // iterable yielded.
            EntityIdsSerializer.serialize1(iterator, gzipOutputStream)
            gzipOutputStream.close()
        } catch (e: IOException) {
            // Any IOException in building or compressing aborts the move before customOrder is
            // touched.
            throw RuntimeException(e)

        }

        issueFolder.customOrder = ByteArrayInputStream(byteArrayOutputStream.toByteArray())
        // Reaching this line means the try block completed, so iterator was assigned and the
        // assertion cannot fail.
        return iterator!!
    }



    fun getIssuesWithCustomOrder(user: XdUser,
                                 context: IContext,
                                 callback: OrderedEntitiesListener?): Iterable<Entity> {
        // The issues are fetched with sort enabled, so the base order is the sort applied in the
        // subclass's getIssues.
        val allIssues = getIssues(user, context, true)
        return applyCustomOrder(allIssues, callback)
    }


    abstract fun getIssues(user: XdUser, context: IContext, secure: Boolean, sort: Boolean): Iterable<Entity>


    abstract fun getQuery(): String

    /**
     * Defaults to the permission-checked variant.
     */
    fun getIssues(user: XdUser, context: IContext, sort: Boolean): Iterable<Entity> {
        return getIssues(user, context, true, sort)
    }



    /**
     * Rewrites the stored order through EntityIdsSerializer.resetOrder, keyed by the issue's local
     * id only, and expects the folder to already hold a customOrder blob.
     */
    fun resetIssuePosition(issue: Entity) {

        val entityId = issue.id.localId
        val byteArrayOutputStream = ByteArrayOutputStream()
        try {
            val gzipInputStream = GZIPInputStream(issueFolder.customOrder)
            val gzipOutputStream = GZIPOutputStream(byteArrayOutputStream)
            EntityIdsSerializer.resetOrder(entityId, gzipInputStream, gzipOutputStream)
            // Both streams are closed before the new bytes are read, so the output has its full
            // gzip trailer.
            gzipInputStream.close()
            gzipOutputStream.close()
        } catch (e: IOException) {
            throw RuntimeException(e)
        }

        issueFolder.customOrder = ByteArrayInputStream(byteArrayOutputStream.toByteArray())
    }


    fun applyCustomOrder(allIssues: Iterable<Entity>, orderedIssuesListener: OrderedEntitiesListener?)
            : Iterable<Entity> {

        // A removed folder or one with no saved order returns the input unchanged.
        if (!issueFolder.isRemoved && issueFolder.customOrder != null) {
            val transientStore = transientEntityStore
            val store = transientStore.persistentStore as PersistentEntityStoreImpl
            val typeId = store.getEntityTypeId("Issue", false)
            // make sure the saved order can be read at all
            try {
                // Opening a GZIPInputStream reads the gzip header, so a corrupt blob is caught
                // here and the unsorted issues are returned with a warning instead of failing
                // later during iteration.
                GZIPInputStream((issueFolder.customOrder)).close()
            } catch (e: IOException) {
                logger.warn("Error while reading saved order", e)
                return allIssues
            }

            // The blob is read from the underlying persistent entity rather than through the
            // transient wrapper.
            val folder = (issueFolder.entity as TransientEntity).persistentEntity

            if (folder.getBlob("customOrder") == null) {
                return allIssues
            }

            // The supplier opens a new gzip stream on every call, so the id iterable can be read
            // more than once.
            val idsEntityIterable = SerializedIdsEntityIterable(  {
                try {
                    GZIPInputStream(folder.getBlob("customOrder"))
                } catch (e: IOException) {
                    throw RuntimeException(e)
                }
            }, typeId, store.currentTransaction)
            val entities = getOptimalIterable(allIssues)
            // Inputs that cannot be unwrapped to an EntityIterableBase fall back to an in-memory
            // stable sort against the saved ids.
            if (entities == null) {
                return InMemoryStableSortIterable(store, transientStore, idsEntityIterable, allIssues, typeId, orderedIssuesListener)
            }

            var sortedIssues = entities
            // An empty query short-circuits to an empty wrapped result without building a sort.
            if (sortedIssues.source === EntityIterableBase.EMPTY) {
                return transientStore.threadSession!!.createPersistentEntityIterableWrapper(EntityIterableBase.EMPTY)
            }
            // SortIterable orders the issues by their positions in the saved id list.
            sortedIssues = SortIterable(sortedIssues.transaction, idsEntityIterable, sortedIssues, typeId, true).asSortResult() as EntityIterableBase
            // The wrapper passes the sorted result and the saved ids to the listener, which may be
            // null.
            val source = SortIterableWithCallBack(sortedIssues, orderedIssuesListener, idsEntityIterable)
            return transientStore.threadSession!!.createPersistentEntityIterableWrapper(source)
        }

        return allIssues


    }

    companion object :KLogging(){

        /**
         * Returns the underlying EntityIterableBase of the input, or null when no such iterable
         * can be reached. A TreeKeepingEntityIterable is instantiated and its source is returned.
         * Any other StaticTypedEntityIterable is returned as instantiated. Everything else yields
         * null.
         */
        fun getOptimalIterable(issues: Iterable<Entity>): EntityIterableBase? {
            if (issues is EntityIterableBase) {
                return issues
            } else if (issues is StaticTypedEntityIterable) {
                val instance = issues.instantiate()

                if (issues is TreeKeepingEntityIterable && instance is EntityIterable) {
                    return (instance as EntityIterableBase).source as EntityIterableBase
                }

                if (instance is EntityIterableBase) {
                    return instance
                }
            }

            return null
        }
    }

}
