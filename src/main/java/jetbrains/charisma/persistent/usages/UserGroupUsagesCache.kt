/*
 * Keeps a count for each user group and project of the issues in that project that the group
 * secures, stored in a UsagesCache. start loads the counts from every group's secured issues
 * before calling the parent start, and then groupAdded and groupRemoved change single counts.
 */
package jetbrains.charisma.persistent.usages

import jetbrains.exodus.core.dataStructures.hash.LongHashMap
import jetbrains.youtrack.api.application.AppLifecycleListener
import jetbrains.youtrack.core.annotations.LocalScoped
import jetbrains.youtrack.core.legacy.transactionalReadonly
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUserGroup
import kotlinx.dnq.query.asSequence
import kotlin.io.use
import org.springframework.stereotype.Service

@Service("userGroupUsagesCache")
@LocalScoped
class UserGroupUsagesCache : AppLifecycleListener {

    private val theCache = UsagesCache()

    override fun start() {
        transactionalReadonly {
            val groups = XdUserGroup.all()
            val projects = LongHashMap<XdProject?>()
            // Holding the lock for the whole load lets addUsageUnsafe run without locking on each
            // call, and it holds back concurrent updates until loading ends.
            theCache.lock().use {
                for (group in groups.asSequence()) {
                    for (issue in group.securedIssues.asSequence()) {
                        // Projects are stored by issue local id so each issue's project is read
                        // once, and an issue with no project adds nothing.
                        val project = projects.getOrPut(issue.entityLocalId) { issue.project } ?: continue
                        theCache.addUsageUnsafe(group.localId, project.localId)
                    }
                }
            }
        }
        super.start()
    }

    fun groupAdded(group: XdUserGroup, issue: XdIssue) = theCache.addUsage(group.localId, issue.project.localId)

    fun groupRemoved(group: XdUserGroup, issue: XdIssue) = theCache.removeUsage(group.localId, issue.project.localId)

    fun getUsage(group: XdUserGroup, project: XdProject) = theCache.getUsage(group.localId, project.localId)
}
