/*
 * Writes a fresh random "secret" property on every entity of each user type and each attachment
 * type in the model. For each type, one read-only transaction collects the local ids, and
 * exclusive transactions then write the secrets in batches of up to 10,000. Each value comes from
 * SecretGenerationRegistrationHandler.newSecret, drawing on one SecureRandom shared across all
 * types. Entities that already have a secret get a new one too. markApplied runs once every type
 * is done.
 */
package jetbrains.youtrack.refactoring

import java.security.SecureRandom
import jetbrains.exodus.entitystore.PersistentEntity
import jetbrains.exodus.entitystore.PersistentEntityId
import jetbrains.youtrack.core.persistent.persistentEntityStore
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.gaprest.transientEntityStore
import jetbrains.youtrack.persistent.XdBaseAttachment
import jetbrains.youtrack.persistent.XdIssueAttachment
import jetbrains.youtrack.security.SecretGenerationRegistrationHandler
import mu.KLogging

class RefactoringSetupEntitiesSecrets : XdRefactoring() {
    override fun apply() {
        val store = persistentEntityStore
        val random: SecureRandom = SecretGenerationRegistrationHandler.newSecuredRandom()
        // Merging the two sets means a type that appears in both is processed only once.
        val entityTypes = userTypes() + attachmentTypes()

        val secretProperty = "secret"
        for (type in entityTypes) {
            val typeId = store.computeInReadonlyTransaction { txn ->
                store.getEntityTypeId(type)
            }
            val ids = store.computeInReadonlyTransaction { txn ->
                txn.getAll(type).map { it.id.localId }
            }

            val limit = 10 * 1000
            var current = 0
            while (current < ids.size) {
                store.executeInExclusiveTransaction { txn ->
                    for (i in 0 until limit.coerceAtMost(ids.size - current)) {
                        val id = PersistentEntityId(typeId, ids[current++])
                        val user = PersistentEntity(store, id)
                        user.setProperty(secretProperty, SecretGenerationRegistrationHandler.newSecret(random))
                    }
                }
            }
        }

        markApplied()
    }

    /**
     * Picks the model types whose own or super types include XdUser's entity type. The !! throws
     * if the transient store has no model metadata.
     */
    private fun userTypes(): Set<String> =

        transientEntityStore.modelMetaData!!.let { modelMetaData ->
            modelMetaData.entitiesMetaData
                    .filter {
                        it.thisAndSuperTypes.contains(XdUser.entityType)
                    }
                    .map { it.type }.toSet()
        }

    /**
     * Applies the same filter for subtypes of XdBaseAttachment, and adds XdIssueAttachment's type
     * directly so it is in the set whatever the filter returns.
     */
    private fun attachmentTypes(): Set<String> =
            transientEntityStore.modelMetaData!!.let { modelMetaData ->
                (modelMetaData.entitiesMetaData
                        .filter {
                            it.thisAndSuperTypes.contains(XdBaseAttachment.entityType)
                        }.map { it.type }
                        + XdIssueAttachment.entityType).toSet()
            }

    companion object : KLogging()
}
