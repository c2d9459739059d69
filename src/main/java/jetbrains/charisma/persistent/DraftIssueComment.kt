/*
 * Exposes an unpublished draft comment as a resource that only its author can access, and only
 * while they may create comments in its project.
 */
package jetbrains.charisma.persistent

import com.fasterxml.jackson.annotation.JsonIgnore
import jetbrains.charisma.main.entityDelegate
import jetbrains.charisma.persistence.user.User
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.gaprest.db.XodusDatabase
import jetbrains.youtrack.gaprest.db.helpers.directed
import jetbrains.youtrack.persistent.XdDraftComment
import jetbrains.youtrack.persistent.security.loggedInUserPerRequestSecurityCache
import kotlin.reflect.KProperty1

open class DraftIssueComment : BaseIssueComment() {

    override val xdEntity: XdDraftComment by entityDelegate()

    @get:JsonIgnore
    override var issue: Issue? by directed(Issue::class.java)

    @get:JsonIgnore
    override val author: User?
        get() = entity.getLink("owner")?.let {
            XodusDatabase.wrap(User::class.java, it) as User
        }

    override fun canAccess(): Boolean {
        val currentUser = xdLoggedInUser
        // Needs both authorship and CREATE_COMMENT; the non-null assertions throw when the draft
        // has no issue or the issue has no project.
        if (xdEntity.author == currentUser && currentUser.hasPermissionInProject(Permission.CREATE_COMMENT, issue!!.project!!.xdEntity)) {
            return true
        }
        return false
    }

    override fun canUpdateProperty(property: KProperty1<*, *>): Boolean {
        // Attachments use the attachment creation permission in the issue's project instead of the
        // general update check.
        return if (property == DraftIssueComment::attachments) {
            loggedInUserPerRequestSecurityCache.hasPermissionInProject(Permission.CREATE_ATTACHMENT_ISSUE, xdEntity.issue.project)
        } else {
            canUpdate()
        }
    }
}
