/*
 * Extends user groups with links to the attachments and comments they are permitted to see, the
 * roles they own, an optional icon file, and an access check for the current user.
 */
package jetbrains.youtrack.persistent

import jetbrains.charisma.persistent.xdLoggedInUser
import jetbrains.youtrack.core.persistent.XdPersistentFile
import jetbrains.youtrack.core.persistent.user.XdUserGroup
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.persistent.security.XdUserRole

import kotlinx.dnq.link.OnDeletePolicy
import kotlinx.dnq.query.XdMutableQuery
import kotlinx.dnq.xdChildren0_N
import kotlinx.dnq.xdLink0_1
import kotlinx.dnq.xdLink0_N

/**
 * Deleting the group or an attachment clears the link and leaves the other entity in place.
 */
val XdUserGroup.securedAttachments: XdMutableQuery<XdIssueAttachment> by xdLink0_N(XdIssueAttachment::permittedGroup, onDelete = OnDeletePolicy.CLEAR, onTargetDelete = OnDeletePolicy.CLEAR)
val XdUserGroup.securedComments: XdMutableQuery<XdBaseIssueComment> by xdLink0_N(XdBaseIssueComment::permittedGroup, onDelete = OnDeletePolicy.CLEAR, onTargetDelete = OnDeletePolicy.CLEAR)
/**
 * Roles are child entities owned by this group.
 */
val XdUserGroup.groupRoles by xdChildren0_N(XdUserRole::userGroup)
var XdUserGroup.icon by xdLink0_1(XdPersistentFile)

/**
 * Checks the operation against the currently logged-in user.
 */
fun XdUserGroup.isAccessible(operation: Operation): Boolean = isAccessible(operation, xdLoggedInUser)
