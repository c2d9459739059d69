/*
 * Creates and lists a user's draft issues and chooses the project a new draft starts in. A
 * requested project is used only when the user may create issues there. Otherwise
 * draftInitialProject tries the single project of the profile's filter folder, then the project of
 * the last created issue, and finally the first permitted project.
 */
package jetbrains.charisma.persistence.user.draft

import javax.ws.rs.ForbiddenException

import jetbrains.youtrack.core.l10n.localizer
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.core.security.security
import jetbrains.youtrack.persistent.profile

import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.first
import kotlinx.dnq.query.ne
import kotlinx.dnq.query.query
import kotlinx.dnq.query.size
import kotlinx.dnq.query.sortedBy

class DraftsProvider(private val user: XdUser) {

    /**
     * A null project and a project without CREATE_ISSUE permission both fall back to
     * draftInitialProject, which throws ForbiddenException when the user may create issues
     * nowhere. The new issue is also added to the user's draftIssues.
     */
    fun getNewDraft(inProject: XdProject?): XdIssue {
        var project: XdProject? = inProject
        if (project != null) {
            if (!user.hasPermissionInProject(Permission.CREATE_ISSUE, project)) {
                project = draftInitialProject
            }
        } else {
            project = draftInitialProject
        }

        val draft = XdIssue.new(user, project)
        user.draftIssues.add(draft)
        return draft
    }


    val orderedDrafts: XdQuery<XdIssue>
        get() {
            // Drafts marked deleted are skipped, and the false flag sorts by update time
            // descending, newest first.
            return user.draftIssues.query(XdIssue::deleted ne true).sortedBy(XdIssue::updated, false)
        }

    val draftInitialProject: XdProject
        get() {
            val projects = security.getProjects(user, Permission.CREATE_ISSUE, false)
            if (projects.isEmpty()) {
                throw ForbiddenException(localizer.localizedMsg("User.No_projects_with_permission_to_create_issues_found"))
            }
            val fp = userFolderProject

            val initialProject = fp ?: lastCreatedIssueProject

            // A preferred project outside the permitted list is dropped in favour of the first
            // permitted one. When a folder project exists but is not permitted, the last-created
            // project is never tried.
            return if (initialProject == null || !projects.contains(initialProject)) projects.iterator().next() else initialProject
        }

    val userFolderProject: XdProject?
        get() {
            val filterFolder = user.profile.filterFolder
                    ?: return null
            val projects = filterFolder.queryProjects
            // A folder covering none or two or more projects gives no preference.
            return if (projects.size() == 1) projects.first() else null
        }

    val lastCreatedIssueProject: XdProject?
        get() {
            return user.profile.lastCreated?.project
        }
}
