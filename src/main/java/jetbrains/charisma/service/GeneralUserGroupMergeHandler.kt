/*
 * Carries group-based visibility over from one user group to another when groups are merged or
 * deleted. On merge, the source group's members join the target group, the target takes the source
 * icon if it has none, and each issue, comment and attachment restricted to the source is
 * repointed or cleared. On delete, comments are handled the same way, while issues and attachments
 * only gain the successor. A license check decides whether restrictions are transferred or wiped,
 * and hasUsages reports whether any of those three entity kinds still references a group.
 */
package jetbrains.charisma.service

import jetbrains.ring.license.LicenseFlag
import jetbrains.youtrack.api.user.UserGroupMergeHandler
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.user.XdUserGroup
import jetbrains.youtrack.core.security.security
import jetbrains.youtrack.license.CharismaLicenseChecker
import jetbrains.youtrack.persistent.XdBaseIssueComment
import jetbrains.youtrack.persistent.XdIssueAttachment
import jetbrains.youtrack.persistent.icon
import kotlinx.dnq.query.asIterable
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.contains
import kotlinx.dnq.query.isNotEmpty
import kotlinx.dnq.query.query
import org.springframework.stereotype.Service

@Service
class GeneralUserGroupMergeHandler : UserGroupMergeHandler {

    /**
     * True when the BAN_GUEST_FORBIDDEN flag is not set; when false, callers clear the whole
     * permittedGroup set instead of moving it.
     */
    private fun isPermittedGroupChangeAllowed(): Boolean {
        return !CharismaLicenseChecker.checkFlag(LicenseFlag.BAN_GUEST_FORBIDDEN)
    }

    override fun groupMerged(from: XdUserGroup, to: XdUserGroup) {
        with(from) {
            users.asIterable().forEach {
                security.addUserToUserGroup(it, to)
            }
            // An icon already set on the target is kept; only a missing one is filled.
            if (to.icon == null) {
                to.icon = from.icon
            }

            // For an issue restricted to {from, X}, the allowed branch yields {X, to} and the
            // other branch yields an empty set.
            XdIssue.query(XdIssue::permittedGroup contains from).asSequence().forEach {
                if (isPermittedGroupChangeAllowed()) {
                    it.permittedGroup.remove(from)
                    it.permittedGroup.add(to)
                } else {
                    it.permittedGroup.clear()
                }
            }

            XdBaseIssueComment.query(XdBaseIssueComment::permittedGroup contains from).asSequence().forEach {
                if (isPermittedGroupChangeAllowed()) {
                    it.permittedGroup.remove(from)
                    it.permittedGroup.add(to)
                } else {
                    it.permittedGroup.clear()
                }
            }

            XdIssueAttachment.query(XdIssueAttachment::permittedGroup contains from).asSequence().forEach {
                if (isPermittedGroupChangeAllowed()) {
                    it.permittedGroup.remove(from)
                    it.permittedGroup.add(to)
                } else {
                    it.permittedGroup.clear()
                }
            }
        }

    }

    override fun groupDeleted(deleted: XdUserGroup, successor: XdUserGroup) {
        with(deleted) {
            // The successor is added before the deleted group is removed.
            XdBaseIssueComment.query(XdBaseIssueComment::permittedGroup contains deleted).asSequence().forEach {
                if (isPermittedGroupChangeAllowed()) {
                    it.permittedGroup.add(successor)
                    it.permittedGroup.remove(deleted)
                } else {
                    it.permittedGroup.clear()
                }
            }

            // Issues and attachments only gain the successor here, with the deleted group left in
            // their sets; when the check fails they are not changed at all.
            if (isPermittedGroupChangeAllowed()) {

                XdIssue.query(XdIssue::permittedGroup contains deleted).asSequence().forEach {
                    it.permittedGroup.add(successor)
                }

                XdIssueAttachment.query(XdIssueAttachment::permittedGroup contains deleted).asSequence().forEach {
                    it.permittedGroup.add(successor)
                }
            }
        }
    }

    /**
     * The || short-circuits, so later queries run only when earlier ones find no reference.
     */
    override fun hasUsages(group: XdUserGroup): Boolean {
        return group.let {
            XdIssue.query(XdIssue::permittedGroup contains group).isNotEmpty ||
            XdBaseIssueComment.query(XdBaseIssueComment::permittedGroup contains group).isNotEmpty ||
            XdIssueAttachment.query(XdIssueAttachment::permittedGroup contains group).isNotEmpty
        }
    }
}
