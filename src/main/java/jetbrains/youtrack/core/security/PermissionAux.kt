/*
 * Maps an entity type name and an operation to the permission required, through a two-level
 * lookup. The outer map is keyed by the type name and the inner map by operation. A type that is
 * not listed, or an operation missing from its type's table, throws. Several types share one
 * table, so changing a shared table changes every type that uses it.
 */
package jetbrains.youtrack.core.security

import org.springframework.stereotype.Component

/**
 * Tells the permission an operation on an entity type needs.
 */
@Component("permissionAux")
class PermissionAux {

    /**
     * Throws [IllegalArgumentException] for an operation the type does not know.
     */
    fun findPermission(entityType: String, operation: Operation): Permission =
            permissions[entityType]?.get(operation)
                    ?: throw IllegalArgumentException("No permission for $operation on $entityType")

    companion object {
        // READ and READ_BASIC both require READ_ISSUE. UPDATE_NOT_OWN, DELETE_NOT_OWN and SHARE
        // are not listed, so findPermission("Issue", Operation.SHARE) throws.
        private val issue = mapOf(
                Operation.READ to Permission.READ_ISSUE,
                Operation.READ_BASIC to Permission.READ_ISSUE,
                Operation.CREATE to Permission.CREATE_ISSUE,
                Operation.UPDATE to Permission.UPDATE_ISSUE,
                Operation.DELETE to Permission.DELETE_ISSUE,
                Operation.LINK to Permission.LINK_ISSUE,
                Operation.PRIVATE_UPDATE to Permission.PRIVATE_UPDATE_ISSUE,
                Operation.UPDATE_WATCHES to Permission.UPDATE_WATCHERS,
                Operation.VIEW_WATCHERS to Permission.VIEW_WATCHERS,
                Operation.VIEW_VOTERS to Permission.VIEW_VOTERS)

        // Editing or deleting another user's comment uses separate NOT_OWN permissions rather than
        // UPDATE_COMMENT or DELETE_COMMENT.
        private val comment = mapOf(
                Operation.READ to Permission.READ_COMMENT,
                Operation.READ_BASIC to Permission.READ_COMMENT,
                Operation.CREATE to Permission.CREATE_COMMENT,
                Operation.UPDATE to Permission.UPDATE_COMMENT,
                Operation.DELETE to Permission.DELETE_COMMENT,
                Operation.UPDATE_NOT_OWN to Permission.UPDATE_NOT_OWN_COMMENT,
                Operation.DELETE_NOT_OWN to Permission.DELETE_NOT_OWN_COMMENT)

        // Reading an attachment requires the same READ_ISSUE permission as reading its issue.
        // Writes, including those on other users' attachments, have their own attachment
        // permissions.
        private val attachment = mapOf(
                Operation.READ to Permission.READ_ISSUE,
                Operation.READ_BASIC to Permission.READ_ISSUE,
                Operation.CREATE to Permission.CREATE_ATTACHMENT_ISSUE,
                Operation.UPDATE to Permission.UPDATE_ATTACHMENT_ISSUE,
                Operation.DELETE to Permission.DELETE_ATTACHMENT_ISSUE,
                Operation.UPDATE_NOT_OWN to Permission.UPDATE_NOT_OWN_ATTACHMENT_ISSUE,
                Operation.DELETE_NOT_OWN to Permission.DELETE_NOT_OWN_ATTACHMENT_ISSUE)

        // Unlike the issue table, the two read operations here map to different permissions.
        private val project = mapOf(
                Operation.READ_BASIC to Permission.READ_PROJECT_BASIC,
                Operation.READ to Permission.READ_PROJECT,
                Operation.CREATE to Permission.CREATE_PROJECT,
                Operation.UPDATE to Permission.UPDATE_PROJECT,
                Operation.DELETE to Permission.DELETE_PROJECT)

        private val user = mapOf(
                Operation.READ_BASIC to Permission.READ_USER_BASIC,
                Operation.READ to Permission.READ_USER,
                Operation.CREATE to Permission.CREATE_USER,
                Operation.UPDATE to Permission.UPDATE_USER,
                Operation.DELETE to Permission.DELETE_USER)

        // Both read operations map to READ_USERGROUP, so the user group type has no basic-read
        // level of its own.
        private val userGroup = mapOf(
                Operation.READ_BASIC to Permission.READ_USERGROUP,
                Operation.READ to Permission.READ_USERGROUP,
                Operation.CREATE to Permission.CREATE_USERGROUP,
                Operation.UPDATE to Permission.UPDATE_USERGROUP,
                Operation.DELETE to Permission.DELETE_USERGROUP)

        // Only CREATE and SHARE are listed, so any other operation on a WatchFolder, IssueTag or
        // SavedQuery throws.
        private val folder = mapOf(
                Operation.CREATE to Permission.CREATE_WATCH_FOLDER,
                Operation.SHARE to Permission.SHARE_WATCH_FOLDER)

        // The keys must match entity type names exactly, for example "UserGroup" as registered by
        // XdUserGroup. Example: findPermission("IssueComment", Operation.UPDATE_NOT_OWN) selects
        // the comment table and returns UPDATE_NOT_OWN_COMMENT.
        private val permissions: Map<String, Map<Operation, Permission>> = mapOf(
                "Issue" to issue,
                "BaseComment" to comment,
                "IssueComment" to comment,
                "IssueAttachment" to attachment,
                "Project" to project,
                "User" to user,
                "UserGroup" to userGroup,
                "WatchFolder" to folder,
                "IssueTag" to folder,
                "SavedQuery" to folder,
                "Organization" to mapOf(Operation.READ to Permission.READ_ORGANIZATION, Operation.READ_BASIC to Permission.READ_ORGANIZATION))
    }
}
