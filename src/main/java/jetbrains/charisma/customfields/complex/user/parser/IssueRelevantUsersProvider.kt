/*
 * Collects the users tied to an issue and decides whether a given user may read it, keyed by the
 * issue entity type. extractUsers gathers the permitted owner, the last updater, users held in the
 * project's user-type custom fields, and comment authors, into one list that may repeat users.
 * isAccessible combines a draft-specific project permission with the issue's own READ check.
 */
package jetbrains.charisma.customfields.complex.user.parser

import jetbrains.charisma.customfields.persistence.XdProjectCustomField
import jetbrains.charisma.customfields.persistence.XdUserProjectCustomField
import jetbrains.charisma.customfields.persistence.fields
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.persistent.RelevantUsersProvider
import jetbrains.youtrack.persistent.XdIssueComment
import jetbrains.youtrack.persistent.comments
import jetbrains.youtrack.persistent.isAccessible
import kotlin.collections.addAll
import kotlinx.dnq.query.and
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.intersect
import kotlinx.dnq.query.mapDistinct
import kotlinx.dnq.query.ne
import kotlinx.dnq.query.query
import org.springframework.stereotype.Component

@Component
internal class IssueRelevantUsersProvider : RelevantUsersProvider<XdIssue> {

    override val entityType: String get() = XdIssue.entityType

    override fun extractProject(container: XdIssue): XdProject = container.project

    /**
     * The list is not deduplicated. The owner, the updater, field values and comment authors can
     * repeat the same user.
     */
    override fun extractUsers(container: XdIssue): List<XdUser> {
        val result = mutableListOf<XdUser>()
        // The owner is skipped if the issue has no permitted owner.
        container.permittedOwner?.let { result.add(it) }
        // Added with no null check, unlike the owner above.
        result.add(container.updatedBy)
        // Users held in any user-type custom field of the issue's project. Each field prototype is
        // taken once.
        result.addAll(
                (XdUserProjectCustomField.all() intersect container.project.fields)
                        .mapDistinct(XdProjectCustomField::prototype)
                        .asSequence()
                        .flatMap { prototype -> prototype.getValues(container).asSequence().filterIsInstance<XdUser>() })
        // Each comment author is taken once, and system and service users are dropped after that
        // distinct mapping.
        result.addAll(container.comments
                .mapDistinct(XdIssueComment::author)
                .query((XdUser::isSystem ne true) and (XdUser::isService ne true))
                .asSequence()
        )
        return result
    }

    /**
     * Since && binds tighter than ||, a draft passes when the user holds READ_ISSUE in its
     * project. Any issue, draft or not, passes when its own READ check allows the user.
     */
    override fun isAccessible(container: XdIssue, user: XdUser): Boolean =
            container.isDraft && user.hasPermissionInProject(Permission.READ_ISSUE, container.project)
                    || container.isAccessible(Operation.READ, user)

}
