/*
 * Keeps watch-folder and issue-tag access lists in step when a user or user group is merged into
 * another or deleted. Each handler runs one query per permission link that still holds the old
 * entity, then edits every match. On merge the old reference is swapped for the target; on
 * deletion it is only removed and the successor is never added. The group and user paths run in
 * parallel over watch-folder read and update permissions and tag permissions. hasUsages looks at
 * watch-folder links alone.
 */
package jetbrains.charisma.service

import jetbrains.youtrack.api.user.UserGroupMergeHandler
import jetbrains.youtrack.api.user.UserMergeHandler
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.persistent.user.XdUserGroup
import jetbrains.youtrack.persistent.XdIssueTag
import jetbrains.youtrack.persistent.XdWatchFolder

import kotlinx.dnq.query.asIterable
import kotlinx.dnq.query.contains
import kotlinx.dnq.query.filter
import kotlinx.dnq.query.isNotEmpty
import kotlinx.dnq.query.query

import org.springframework.stereotype.Service

@Service
open class WatchFolderUserGroupMergeHandler : UserGroupMergeHandler, UserMergeHandler {
    override val priority: Int = 1000

    /**
     * For example, a folder whose read groups are {A, B} becomes {C, B} after merging A into C,
     * and its update groups are edited the same way in the next query.
     */
    override fun groupMerged(from: XdUserGroup, to: XdUserGroup) {
        XdWatchFolder.query(XdWatchFolder::permittedReadUserGroups.contains(from)).asIterable().forEach {
            it.permittedReadUserGroups.remove(from)
            it.permittedReadUserGroups.add(to)
        }

        XdWatchFolder.query(XdWatchFolder::permittedUpdateUserGroups.contains(from)).asIterable().forEach {
            it.permittedUpdateUserGroups.remove(from)
            it.permittedUpdateUserGroups.add(to)
        }

        XdIssueTag.query(XdIssueTag::permittedTagGroups.contains(from)).asIterable().forEach {
            it.permittedTagGroups.remove(from)
            it.permittedTagGroups.add(to)
        }
    }

    /**
     * Deleted groups are dropped outright, so access granted through them ends rather than passing
     * to the successor.
     */
    override fun groupDeleted(deleted: XdUserGroup, successor: XdUserGroup) {
        XdWatchFolder.query(XdWatchFolder::permittedReadUserGroups.contains(deleted)).asIterable().forEach {
            it.permittedReadUserGroups.remove(deleted)
        }

        XdWatchFolder.query(XdWatchFolder::permittedUpdateUserGroups.contains(deleted)).asIterable().forEach {
            it.permittedUpdateUserGroups.remove(deleted)
        }

        XdIssueTag.query(XdIssueTag::permittedTagGroups.contains(deleted)).asIterable().forEach {
            it.permittedTagGroups.remove(deleted)
        }
    }

    /**
     * The update-group query runs only when no folder grants read access to the group, because ||
     * short-circuits.
     */
    override fun hasUsages(group: XdUserGroup): Boolean {
        return XdWatchFolder.filter { it.permittedReadUserGroups contains group }.isNotEmpty ||
                XdWatchFolder.filter { it.permittedUpdateUserGroups contains group }.isNotEmpty
    }

    /**
     * Same swap as groupMerged, applied to the per-user links of folders and tags.
     */
    override fun userMerged(from: XdUser, into: XdUser) {
        XdWatchFolder.query(XdWatchFolder::permittedReadUsers.contains(from)).asIterable().forEach {
            it.permittedReadUsers.remove(from)
            it.permittedReadUsers.add(into)
        }

        XdWatchFolder.query(XdWatchFolder::permittedUpdateUsers.contains(from)).asIterable().forEach {
            it.permittedUpdateUsers.remove(from)
            it.permittedUpdateUsers.add(into)
        }

        XdIssueTag.query(XdIssueTag::permittedTagUsers.contains(from)).asIterable().forEach {
            it.permittedTagUsers.remove(from)
            it.permittedTagUsers.add(into)
        }
    }

    /**
     * Like groupDeleted, this removes the user without adding the successor.
     */
    override fun userDeleted(deleted: XdUser, successor: XdUser) {
        XdWatchFolder.query(XdWatchFolder::permittedReadUsers.contains(deleted)).asIterable().forEach {
            it.permittedReadUsers.remove(deleted)
        }

        XdWatchFolder.query(XdWatchFolder::permittedUpdateUsers.contains(deleted)).asIterable().forEach {
            it.permittedUpdateUsers.remove(deleted)
        }

        XdIssueTag.query(XdIssueTag::permittedTagUsers.contains(deleted)).asIterable().forEach {
            it.permittedTagUsers.remove(deleted)
        }
    }
}
