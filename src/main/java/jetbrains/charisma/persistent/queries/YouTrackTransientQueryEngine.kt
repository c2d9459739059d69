/*
 * Extends the transient query engine with store ids that are resolved once, before the engine is
 * built, for a fixed set of entity types, links and properties. The public constructor runs
 * preloadIds in one store transaction. That yields a map keyed by this class's property names, and
 * each id field reads its own entry through getId, which throws if the entry is absent or
 * negative. Requests for every "Issue" go to AllIssuesIterable, and other types go to the store's
 * per-type iterable. Intersections involving a text-search result go through intersectSavingOrder.
 * onAfterInit must run before localContainer is read.
 */
package jetbrains.charisma.persistent.queries

import jetbrains.exodus.entitystore.Entity
import jetbrains.exodus.entitystore.EntityIterable
import jetbrains.exodus.entitystore.PersistentEntityStoreImpl
import jetbrains.exodus.entitystore.PersistentStoreTransaction
import jetbrains.exodus.entitystore.StoreTransaction
import jetbrains.exodus.entitystore.iterate.EntitiesOfTypeIterable
import jetbrains.exodus.entitystore.iterate.EntityIterableBase
import jetbrains.exodus.entitystore.iterate.binop.BinaryOperatorEntityIterable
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
import jetbrains.youtrack.api.textindex.FindSimilarIssuesIterable
import jetbrains.youtrack.api.textindex.HitsEntityIterable
import jetbrains.youtrack.core.service.YouTrackQueryEngine
import kotlin.reflect.KProperty0
import webr.framework.controller.BeanContainer
import webr.framework.controller.WebLocalScope

/**
 * The private constructor takes the already resolved map, so every id field below is set from data
 * computed outside the instance.
 */
class YouTrackTransientQueryEngine private constructor(mmd: ModelMetaData, store: PersistentEntityStoreImpl, map: Map<String, Int>) : TransientQueryEngine(mmd, store), YouTrackQueryEngine, ServiceLocatorListener {
    /**
     * Set only in onAfterInit; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var localContainer: BeanContainer

    /**
     * Only the reference's name is read here, not its value, so using the property being
     * initialised is fine. The key matches because preloadIds builds its keys from the same
     * property references.
     */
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

    /**
     * Link ids use the same name-keyed lookup, so a link missing from preloadIds fails
     * construction with IllegalStateException.
     */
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

    /**
     * Property ids work the same way; preloadIds has one entry per field in this group and the
     * next.
     */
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
     * preloadIds is evaluated as an argument before the private constructor runs, so the ids are
     * resolved before any field initialiser runs.
     */
    constructor(mmd: ModelMetaData, store: PersistentEntityStoreImpl) : this(mmd, store, preloadIds(store))

    override fun onAfterInit() {
        // Captures the container of the web local scope that is active when the service locator
        // finishes initialisation.
        localContainer = WebLocalScope.getContainer()
        ServiceLocator.getOptionalBean("textIndexManager")
    }

    override fun query(instance: Iterable<Entity>?, entityType: String, tree: NodeBase): TreeKeepingEntityIterable =
        super.query(instance, entityType, tree)

    /**
     * Convenience overload that passes the store's current transaction as returned by
     * andCheckCurrentTransaction.
     */
    public fun instantiateGetAll(entityType: String): EntityIterable = instantiateGetAll(persistentStore.andCheckCurrentTransaction, entityType)

    override fun instantiateGetAll(txn: StoreTransaction, entityType: String): EntityIterable {
        // "Issue" is served by AllIssuesIterable whatever kind of transaction is passed in, so the
        // txn argument is ignored for this type.
        if (entityType == "Issue") {
            return getAllIssues()
        }
        if (txn is PersistentStoreTransaction) {
            // Passing false asks only for an existing id. For example, an entity type name the
            // store has never seen gives a negative id and the method returns EMPTY instead of an
            // iterable.
            val entityTypeId = persistentStore.getEntityTypeId(txn, entityType, false)
            if (entityTypeId < 0) {
                return EntityIterableBase.EMPTY
            }
            return EntitiesOfTypeIterable(txn, entityTypeId)
        }
        // Transactions that are not persistent store transactions fall back to the superclass
        // behaviour.
        return super.instantiateGetAll(txn, entityType)
    }

    override fun intersectNonTrees(left: Iterable<Entity>?, right: Iterable<Entity>?): Iterable<Entity> {
        // The text-search shortcut applies only when both sides are persistent iterables;
        // otherwise the superclass decides.
        if (isPersistentIterable(left) && isPersistentIterable(right)) {
            // source unwraps each side down to the underlying store iterable; wrap rewraps the
            // intersection for the caller.
            val leftSource = (left as EntityIterableBase).source
            val rightSource = (right as EntityIterableBase).source
            // Left is tested first, so if both sides contain a text search, the left one is passed
            // as the argument to intersectSavingOrder.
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
     * Builds an AllIssuesIterable bound to the given transaction and registers it with that same
     * transaction.
     */
    fun registerStickyObjects(txn: PersistentStoreTransaction) {
        AllIssuesIterable(this, txn).register(txn)
    }

    /**
     * Each call builds a new iterable over the store's current transaction; the next line does the
     * same for users in user bundles.
     */
    override fun getAllIssues(): EntityIterableBase = AllIssuesIterable(this, persistentStore.andCheckCurrentTransaction)

    override fun getAllUsersInUserBundles(): EntityIterableBase = AllUsersInUserBundlesIterable(this, persistentStore.andCheckCurrentTransaction)

    /**
     * Reports no dependee names.
     */
    override fun getDependeeNames(): List<String> = emptyList<String>()

    /**
     * Keeps issues whose draftOwner link is empty and whose deleted property is not equal to true.
     * An issue without any deleted value therefore passes the filter.
     */
    fun excludeDraftsAndDeleted(issues: Iterable<Entity>?): TreeKeepingEntityIterable = query(issues, "Issue", And(LinkEqual("draftOwner", null), UnaryNot(PropertyEqual("deleted", true))))

    /**
     * Underscore accessors expose selected ids by plain function calls; only _issueType overrides
     * an inherited member.
     */
    override fun _issueType() = issueType
    fun _issueCommentType() = issueCommentType
    fun _groupType() = userGroupType
    fun _permittedGroupLinkId() = permittedGroupLinkId
    fun _issueAttachmentType() = issueAttachmentType
    fun _baseCommentType() = baseCommentType
    fun _attachmentsLinkId() = attachmentsLinkId
}

// Resolves entity type, link and property ids, keyed by the names of the engine's properties
private fun preloadIds(store: PersistentEntityStoreImpl): HashMap<String, Int> = store.computeInTransaction { txn ->
    txn as PersistentStoreTransaction
    // Every lookup runs inside the single transaction opened by computeInTransaction. Keys come
    // from property references, so renaming a field keeps the key and the field in step.
    val result = HashMap<String, Int>()

    // Entity type ids are requested with true as the last argument, unlike the false passed in
    // instantiateGetAll.
    result[YouTrackTransientQueryEngine::projectType.name] = store.getEntityTypeId(txn, "Project", true)
    result[YouTrackTransientQueryEngine::userType.name] = store.getEntityTypeId(txn, "User", true)
    result[YouTrackTransientQueryEngine::issueType.name] = store.getEntityTypeId(txn, "Issue", true)
    result[YouTrackTransientQueryEngine::userGroupType.name] = store.getEntityTypeId(txn, "UserGroup", true)
    result[YouTrackTransientQueryEngine::issueCommentType.name] = store.getEntityTypeId(txn, "IssueComment", true)
    result[YouTrackTransientQueryEngine::baseCommentType.name] = store.getEntityTypeId(txn, "BaseComment", true)
    result[YouTrackTransientQueryEngine::issueTagType.name] = store.getEntityTypeId(txn, "IssueTag", true)
    result[YouTrackTransientQueryEngine::savedQueryType.name] = store.getEntityTypeId(txn, "SavedQuery", true)
    result[YouTrackTransientQueryEngine::issueAttachmentType.name] = store.getEntityTypeId(txn, "IssueAttachment", true)
    result[YouTrackTransientQueryEngine::usersBundleType.name] = store.getEntityTypeId(txn, "UsersBundle", true)
    result[YouTrackTransientQueryEngine::persistentEventType.name] = store.getEntityTypeId(txn, "PersistentEvent", true)
    result[YouTrackTransientQueryEngine::watchRuleType.name] = store.getEntityTypeId(txn, "WatchRule", true)
    result[YouTrackTransientQueryEngine::importedPersistentEventType.name] = store.getEntityTypeId(txn, "ImportedPersistentEvent", true)

    // Link names are the store-level names of links, and the key is the name of the field that
    // will hold the id.
    result[YouTrackTransientQueryEngine::projectLinkId.name] = store.getLinkId(txn, "project", true)
    result[YouTrackTransientQueryEngine::reporterLinkId.name] = store.getLinkId(txn, "reporter", true)
    result[YouTrackTransientQueryEngine::permittedUserLinkId.name] = store.getLinkId(txn, "permittedUser", true)
    result[YouTrackTransientQueryEngine::visibleIssuesLinkId.name] = store.getLinkId(txn, "visibleIssues", true)
    result[YouTrackTransientQueryEngine::visibleCommentsLinkId.name] = store.getLinkId(txn, "visibleComments", true)
    result[YouTrackTransientQueryEngine::groupsLinkId.name] = store.getLinkId(txn, "groups", true)
    result[YouTrackTransientQueryEngine::permittedGroupLinkId.name] = store.getLinkId(txn, "permittedGroup", true)
    result[YouTrackTransientQueryEngine::securedIssuesLinkId.name] = store.getLinkId(txn, "securedIssues", true)
    result[YouTrackTransientQueryEngine::securedCommentsLinkId.name] = store.getLinkId(txn, "securedComments", true)
    result[YouTrackTransientQueryEngine::attachmentsLinkId.name] = store.getLinkId(txn, "attachments", true)
    result[YouTrackTransientQueryEngine::authorLinkId.name] = store.getLinkId(txn, "author", true)
    result[YouTrackTransientQueryEngine::issuesLinkId.name] = store.getLinkId(txn, "issues", true)
    result[YouTrackTransientQueryEngine::draftOwnerLinkId.name] = store.getLinkId(txn, "draftOwner", true)
    result[YouTrackTransientQueryEngine::aggregatedUsersLinkId.name] = store.getLinkId(txn, "aggregatedUsers", true)
    result[YouTrackTransientQueryEngine::ownerLinkId.name] = store.getLinkId(txn, "owner", true)

    // Property ids follow the same pattern; every id field of the engine has exactly one entry
    // written in this function.
    result[YouTrackTransientQueryEngine::namePropertyId.name] = store.getPropertyId(txn, "name", true)
    result[YouTrackTransientQueryEngine::summaryPropertyId.name] = store.getPropertyId(txn, "summary", true)
    result[YouTrackTransientQueryEngine::descriptionPropertyId.name] = store.getPropertyId(txn, "description", true)
    result[YouTrackTransientQueryEngine::duplicateClusterPropertyId.name] = store.getPropertyId(txn, "duplicateCluster", true)
    result[YouTrackTransientQueryEngine::createdPropertyId.name] = store.getPropertyId(txn, "created", true)
    result[YouTrackTransientQueryEngine::updatedPropertyId.name] = store.getPropertyId(txn, "updated", true)
    result[YouTrackTransientQueryEngine::resolvedPropertyId.name] = store.getPropertyId(txn, "resolved", true)
    result[YouTrackTransientQueryEngine::deletedPropertyId.name] = store.getPropertyId(txn, "deleted", true)
    result[YouTrackTransientQueryEngine::numberInProjectPropertyId.name] = store.getPropertyId(txn, "numberInProject", true)
    result[YouTrackTransientQueryEngine::loginPropertyId.name] = store.getPropertyId(txn, "login", true)
    result[YouTrackTransientQueryEngine::emailPropertyId.name] = store.getPropertyId(txn, "email", true)
    result[YouTrackTransientQueryEngine::bannedPropertyId.name] = store.getPropertyId(txn, "banned", true)
    result[YouTrackTransientQueryEngine::maskPropertyId.name] = store.getPropertyId(txn, "mask", true)
    result[YouTrackTransientQueryEngine::memberNamePropertyId.name] = store.getPropertyId(txn, "memberName", true)

    // The filled map is the value returned from the transaction and becomes the private
    // constructor's argument.
    result
}

/**
 * Looks up an id by the property's name and treats both a missing key and a negative value as
 * fatal. For example, a value of -1 for emailPropertyId throws "Field or entity type
 * emailPropertyId can not be pre-loaded".
 */
private fun Map<String, Int>.getId(prop: KProperty0<Int>): Int {
    val name = prop.name
    val result = this[name]
    if (result == null || result < 0) {
        throw IllegalStateException("Field or entity type $name can not be pre-loaded")
    }
    return result
}

/**
 * Searches a binary-operator tree recursively. For example, an intersection of a
 * HitsEntityIterable with a type iterable counts as a text search because one operand is a hits
 * iterable, while an iterable with neither kind anywhere in its tree does not.
 */
private fun EntityIterableBase.isTextSearchIterable(): Boolean {
    return when (this) {
        is HitsEntityIterable, is FindSimilarIssuesIterable -> true
        is BinaryOperatorEntityIterable -> left.isTextSearchIterable() || right.isTextSearchIterable()
        else -> false
    }
}
