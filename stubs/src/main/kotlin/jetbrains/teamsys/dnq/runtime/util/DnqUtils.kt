// Stand-in for the object layer's legacy utilities: the current sessions, persistent ids, model metadata and unique-property switches.
package jetbrains.teamsys.dnq.runtime.util

import com.jetbrains.teamsys.dnq.database.TransientEntityStoreImpl
import com.jetbrains.teamsys.dnq.database.TransientStoreUtil
import jetbrains.exodus.database.TransientEntity
import jetbrains.exodus.database.TransientStoreSession
import jetbrains.exodus.entitystore.Entity
import jetbrains.exodus.entitystore.EntityId
import jetbrains.exodus.entitystore.PersistentEntityStoreImpl
import jetbrains.exodus.entitystore.PersistentStoreTransaction
import jetbrains.exodus.entitystore.QueryCancellingPolicy
import jetbrains.exodus.query.metadata.ModelMetaData
import jetbrains.exodus.query.metadata.ModelMetaDataImpl

object DnqUtils {
    private val store: TransientEntityStoreImpl
        get() = TransientEntityStoreImpl.current ?: throw IllegalStateException("No entity store is set up")

    /**
     * The maker's method is Java: callers take its result as a session or test it for null, so
     * no session comes back as null, not as an error.
     */
    @JvmStatic
    fun getCurrentTransientSession(): TransientStoreSession = platformNull(store.threadSession)

    @Suppress("UNCHECKED_CAST")
    private fun <T> platformNull(value: T?): T = value as T

    @JvmStatic
    fun getCurrentPersistentSession(): PersistentStoreTransaction = store.currentPersistentTransaction()

    @JvmStatic
    fun beginTransientSession(): TransientStoreSession = store.beginSession()

    @JvmStatic
    fun getModelMetaData(): ModelMetaData = store.modelMetaData ?: throw IllegalStateException("No model metadata")

    /** Fills the model metadata with the entity types of the model. */
    @JvmStatic
    fun initModelMetaData(force: Boolean) {
        (store.modelMetaData as? ModelMetaDataImpl)?.let { store.lifecycle.initMetaData(it) }
    }

    @JvmStatic
    fun toPersistentId(e: Entity): EntityId = e.id

    /** The entity with the id in the current session; throws if it does not exist. */
    @JvmStatic
    fun fromPersistentId(id: EntityId): Entity = store.threadSessionOrThrow.getEntity(id)

    @JvmStatic
    fun _instanceOf(e: Entity?, entityType: String): Boolean {
        e ?: return false
        val md = store.modelMetaData ?: return e.type == entityType
        return md.getEntityMetaData(e.type)?.thisAndSuperTypes?.contains(entityType) ?: (e.type == entityType)
    }

    /** Unique property values are checked on flush again. */
    @JvmStatic
    fun initUniqueProperties() = TransientStoreUtil.setPostponeUniqueIndexes(false)

    /** Unique property values are not checked on flush until they are set up again. */
    @JvmStatic
    fun removeUniquePropertyIndexes() = TransientStoreUtil.setPostponeUniqueIndexes(true)

    @JvmStatic
    fun isRemoved(e: Entity?): Boolean = (e as? TransientEntity)?.isRemoved ?: (e == null)

    @JvmStatic
    fun getPersistentStore(): PersistentEntityStoreImpl = store.persistentStore as PersistentEntityStoreImpl
}

/** Gives the cancelling policy of the queries of the calling thread. */
interface TransientQueryCancellingPolicyProvider {
    fun getQueryCancellingPolicy(): QueryCancellingPolicy?
}
