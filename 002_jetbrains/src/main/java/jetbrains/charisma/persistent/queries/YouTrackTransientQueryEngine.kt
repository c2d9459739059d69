package jetbrains.charisma.persistent.queries

import jetbrains.exodus.entitystore.Entity
import jetbrains.exodus.entitystore.EntityIterable
import jetbrains.exodus.entitystore.PersistentEntityStoreImpl
import jetbrains.exodus.entitystore.PersistentStoreTransaction
import jetbrains.exodus.entitystore.StoreTransaction
import jetbrains.exodus.entitystore.iterate.EntitiesOfTypeIterable
import jetbrains.exodus.entitystore.iterate.EntityIterableBase
import jetbrains.exodus.query.And
import jetbrains.exodus.query.LinkEqual
import jetbrains.exodus.query.NodeBase
import jetbrains.exodus.query.PropertyEqual
import jetbrains.exodus.query.TreeKeepingEntityIterable
import jetbrains.exodus.query.UnaryNot
import jetbrains.exodus.query.metadata.ModelMetaData
import jetbrains.springframework.configuration.runtime.ServiceLocator
import jetbrains.springframework.configuration.runtime.ServiceLocatorListener
import jetbrains.teamsys.dnq.runtime.queries.TransientQueryEngine
import jetbrains.youtrack.core.service.YouTrackQueryEngine
import webr.framework.controller.BeanContainer
import webr.framework.controller.WebLocalScope

/**
 * Every type, link and property id below is read once from the preloaded map, keyed by the
 * property's own reference, so the values stay fixed for the engine's lifetime.
 */
class YouTrackTransientQueryEngine private constructor(mmd: ModelMetaData, store: PersistentEntityStoreImpl, map: Map<String, Int>) : TransientQueryEngine(mmd, store), YouTrackQueryEngine, ServiceLocatorListener {
    lateinit var localContainer: BeanContainer

    val projectType: Int = map.getId(::projectType)
    val userType: Int = map.getId(::userType)
    val issueType: Int = map.getId(::issueType)
    val userGroupType: Int = map.getId(::userGroupType)
    val issueCommentType: Int = map.getId(::issueCommentType)
    val baseCommentType: Int = map.getId(::baseCommentType)
    val issueTagType: Int = map.getId(::issueTagType)
    val savedQueryType: Int = map.getId(::savedQueryType)
    val issueAttachmentType: Int = map.getId(::issueAttachmentType)
    val usersBundleType: Int = map.getId(::usersBundleType)
    val persistentEventType: Int = map.getId(::persistentEventType)
    val watchRuleType: Int = map.getId(::watchRuleType)
    val importedPersistentEventType: Int = map.getId(::importedPersistentEventType)

    val projectLinkId: Int = map.getId(::projectLinkId)
    val issuesLinkId: Int = map.getId(::issuesLinkId)
    val reporterLinkId: Int = map.getId(::reporterLinkId)
    val permittedUserLinkId: Int = map.getId(::permittedUserLinkId)
    val visibleIssuesLinkId: Int = map.getId(::visibleIssuesLinkId)
    val visibleCommentsLinkId: Int = map.getId(::visibleCommentsLinkId)
    val groupsLinkId: Int = map.getId(::groupsLinkId)
    val permittedGroupLinkId: Int = map.getId(::permittedGroupLinkId)
    val securedIssuesLinkId: Int = map.getId(::securedIssuesLinkId)
    val securedCommentsLinkId: Int = map.getId(::securedCommentsLinkId)
    val authorLinkId: Int = map.getId(::authorLinkId)
    val draftOwnerLinkId: Int = map.getId(::draftOwnerLinkId)
    val aggregatedUsersLinkId: Int = map.getId(::aggregatedUsersLinkId)
    val attachmentsLinkId: Int = map.getId(::attachmentsLinkId)
    val ownerLinkId: Int = map.getId(::ownerLinkId)

    val namePropertyId: Int = map.getId(::namePropertyId)
    val summaryPropertyId: Int = map.getId(::summaryPropertyId)
    val descriptionPropertyId: Int = map.getId(::descriptionPropertyId)
    val duplicateClusterPropertyId: Int = map.getId(::duplicateClusterPropertyId)
    val createdPropertyId: Int = map.getId(::createdPropertyId)
    val updatedPropertyId: Int = map.getId(::updatedPropertyId)
    val resolvedPropertyId: Int = map.getId(::resolvedPropertyId)
    val deletedPropertyId: Int = map.getId(::deletedPropertyId)
    val numberInProjectPropertyId: Int = map.getId(::numberInProjectPropertyId)
    val loginPropertyId: Int = map.getId(::loginPropertyId)
    val emailPropertyId: Int = map.getId(::emailPropertyId)
    val bannedPropertyId: Int = map.getId(::bannedPropertyId)

    val maskPropertyId: Int = map.getId(::maskPropertyId)
    val memberNamePropertyId: Int = map.getId(::memberNamePropertyId)


    /**
     * Public entry point: the id map is built from the store here, before any id property is
     * initialized.
     */
    constructor(mmd: ModelMetaData, store: PersistentEntityStoreImpl) : this(mmd, store, preloadIds(store))

    /**
     * localContainer is lateinit, so reading it before this callback has run throws.
     */
    override fun onAfterInit() {
        localContainer = WebLocalScope.getContainer()
        ServiceLocator.getOptionalBean("textIndexManager")
    }

    override fun query(instance: Iterable<Entity>?, entityType: String, tree: NodeBase): TreeKeepingEntityIterable =
        super.query(instance, entityType, tree)

    public fun instantiateGetAll(entityType: String): EntityIterable = instantiateGetAll(persistentStore.andCheckCurrentTransaction, entityType)

    override fun instantiateGetAll(txn: StoreTransaction, entityType: String): EntityIterable {
        // "Issue" is served by AllIssuesIterable on the store's current transaction; the txn
        // argument is not used for this type.
        if (entityType == "Issue") {
            return getAllIssues()
        }
        if (txn is PersistentStoreTransaction) {
            // Passing false means an unknown type name is not registered as a side effect of
            // querying it.
            val entityTypeId = persistentStore.getEntityTypeId(txn, entityType, false)
            // A negative id means the type has never been stored, so there is nothing to iterate.
            if (entityTypeId < 0) {
                return EntityIterableBase.EMPTY
            }
            return EntitiesOfTypeIterable(txn, entityTypeId)
        }
        // Transactions that are not persistent fall back to the base engine.
        return super.instantiateGetAll(txn, entityType)
    }

    override fun intersectNonTrees(left: Iterable<Entity>?, right: Iterable<Entity>?): Iterable<Entity> {
        // Both operands are unwrapped to their sources and the result is wrapped again. The
        // text-search side is always the argument of intersectSavingOrder. If both sides are text
        // searches, the left-side branch is taken.
        if (isPersistentIterable(left) && isPersistentIterable(right)) {
            val leftSource = (left as EntityIterableBase).source
            val rightSource = (right as EntityIterableBase).source
            if (leftSource.isTextSearchIterable()) {
                return wrap(rightSource.intersectSavingOrder(leftSource))
            }
            if (rightSource.isTextSearchIterable()) {
                return wrap(leftSource.intersectSavingOrder(rightSource))
            }
        }
        return super.intersectNonTrees(left, right)
    }

    /**
     * Registers an AllIssuesIterable against this transaction.
     */
    fun registerStickyObjects(txn: PersistentStoreTransaction) {
        AllIssuesIterable(this, txn).register(txn)
    }

    override fun getAllIssues(): EntityIterableBase = AllIssuesIterable(this, persistentStore.andCheckCurrentTransaction)

    override fun getAllUsersInUserBundles(): EntityIterableBase = AllUsersInUserBundlesIterable(this, persistentStore.andCheckCurrentTransaction)

    override fun getDependeeNames(): List<String> = emptyList<String>()

    /**
     * Drops issues that have a draftOwner link and issues whose deleted is true. Issues with no
     * deleted value are kept, because they never equal true.
     */
    fun excludeDraftsAndDeleted(issues: Iterable<Entity>?): TreeKeepingEntityIterable = query(issues, "Issue", And(LinkEqual("draftOwner", null), UnaryNot(PropertyEqual("deleted", true))))

    override fun _issueType() = issueType
    fun _issueCommentType() = issueCommentType
    /**
     * Returns userGroupType; the shorter name is kept for callers.
     */
    fun _groupType() = userGroupType
    fun _permittedGroupLinkId() = permittedGroupLinkId
    fun _issueAttachmentType() = issueAttachmentType
    fun _baseCommentType() = baseCommentType
    fun _attachmentsLinkId() = attachmentsLinkId
}
