/*
 * REST resource at userIssueFolders that lists the logged-in user's issue folders in a fixed
 * order. Pinned projects come first, then the star tag and pinned tags, then pinned saved searches
 * that are not hidden, and last the unpinned projects. Projects are those returned for
 * READ_PROJECT_BASIC, with templates left out. Each folder is wrapped into a DatabaseEntity
 * through typeMapping.
 */
package jetbrains.charisma.persistent.issueFolders

import javax.ws.rs.Path

import jetbrains.charisma.persistent.xdLoggedInUser
import jetbrains.charisma.service.WatchFolderService
import jetbrains.springframework.configuration.runtime.ServiceLocator
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.core.security.security
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.persistent.XdIssueTag
import jetbrains.youtrack.persistent.filterExplicit
import jetbrains.youtrack.persistent.orderedTags
import jetbrains.youtrack.persistent.security.perRequestSecurityCache

import kotlinx.dnq.query.eq
import kotlinx.dnq.query.ne
import kotlinx.dnq.query.query

@Path("userIssueFolders")
open class UserIssueFoldersResource : IssuesFoldersResource() {
    private val watchFolderService: WatchFolderService
        get() = ServiceLocator.getBean("watchFolderService") as WatchFolderService

    override fun getAll(): Sequence<DatabaseEntity> {
        val pinnedProjects: MutableList<XdProject> = mutableListOf()
        val unpinnedProjects: MutableList<XdProject> = mutableListOf()
        val projects = security.getProjects(xdLoggedInUser, Permission.READ_PROJECT_BASIC, false)
        val currentUser = xdLoggedInUser

        projects
                .forEach {
                    // Template projects go into neither list, so they never appear.
                    if (!it.template) {
                        when {
                            // Unpinned projects are still returned, but only after every tag and
                            // search.
                            it.isPinned(currentUser) -> pinnedProjects.add(it)
                            else -> unpinnedProjects.add(it)
                        }
                    }
                }

        val tags = getPinnedTags(currentUser)
        val searches = watchFolderService.orderedQueriesOf(currentUser).filter { it.isPinned(currentUser) && !it.hidden}

        // Example: pinned project A, unpinned project B, star, pinned tag T and pinned search S
        // come out as A, star, T, S, B.
        return (pinnedProjects + tags + searches + unpinnedProjects)
                .asSequence()
                .map { typeMapping.wrap(it.entity) }
    }

    /**
     * The user's own explicit tags and other users' explicit tags are given to orderedTags as
     * separate queries, along with the per-request security cache.
     */
    private fun getPinnedTags(user: XdUser): List<XdIssueTag> {
        val explicitTags = XdIssueTag.all().filterExplicit()
        val own = explicitTags.query(XdIssueTag::owner eq user)
        val notOwn = explicitTags.query(XdIssueTag::owner ne user)

        val tags = user.orderedTags(own, notOwn, perRequestSecurityCache)

        val star = starService.findStar(user)
        // If the user has no star, the list starts empty; otherwise the star heads it whether or
        // not it is pinned.
        val allTags = listOfNotNull(star).toMutableList()


        // Pinned tags are appended after the star, in orderedTags order.
        tags.filterTo(allTags, { it.isPinned(user) })

        return allTags
    }

}
