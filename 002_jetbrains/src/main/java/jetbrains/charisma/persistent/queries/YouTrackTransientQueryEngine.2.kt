package jetbrains.charisma.persistent.queries

import jetbrains.exodus.entitystore.PersistentEntityStoreImpl
import jetbrains.exodus.entitystore.PersistentStoreTransaction
import jetbrains.exodus.entitystore.iterate.EntityIterableBase
import jetbrains.exodus.entitystore.iterate.binop.BinaryOperatorEntityIterable
import jetbrains.youtrack.api.textindex.FindSimilarIssuesIterable
import jetbrains.youtrack.api.textindex.HitsEntityIterable
import kotlin.reflect.KProperty0

// Resolves entity type, link and property ids, keyed by the names of the engine's properties
private fun preloadIds(store: PersistentEntityStoreImpl): HashMap<String, Int> = store.computeInTransaction { txn ->
    txn as PersistentStoreTransaction
    // All ids are resolved inside one transaction, and the map is only returned once every lookup
    // below has run.
    val result = HashMap<String, Int>()

    // Keys come from property references, so renaming a property on the engine renames its key
    // too. A property with no entry here makes getId throw.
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

    // Type, link and property ids share one map keyed by bare property name, so each name must be
    // unique across all three groups. Otherwise a later put silently overwrites an earlier id.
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

    result
}

/**
 * Only the simple name of the reference is used, so any property with the same name finds the same
 * entry, whatever its owner.
 */
private fun Map<String, Int>.getId(prop: KProperty0<Int>): Int {
    val name = prop.name
    val result = this[name]
    // A missing key and a negative id both fail here. A caller never receives a negative id.
    if (result == null || result < 0) {
        throw IllegalStateException("Field or entity type $name can not be pre-loaded")
    }
    return result
}

/**
 * Reports whether a text-search result appears anywhere in a tree of binary operators, such as a
 * union of a hits iterable and a plain query.
 */
private fun EntityIterableBase.isTextSearchIterable(): Boolean {
    // Only binary operators are descended into. A text search wrapped by any other iterable type
    // is not seen and yields false.
    return when (this) {
        is HitsEntityIterable, is FindSimilarIssuesIterable -> true
        is BinaryOperatorEntityIterable -> left.isTextSearchIterable() || right.isTextSearchIterable()
        else -> false
    }
}
