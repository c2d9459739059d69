/*
 * Keeps a count for each tag and project of the issues in that project that carry the tag, held in
 * a UsagesCache. start fills the counts from the database once, and then tagAdded and tagRemoved
 * change single counts as links change.
 */
package jetbrains.charisma.persistent.usages

import jetbrains.exodus.core.dataStructures.hash.LongHashMap
import jetbrains.youtrack.api.application.AppLifecycleListener
import jetbrains.youtrack.core.annotations.LocalScoped
import jetbrains.youtrack.core.legacy.transactionalReadonly
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.persistent.XdIssueTag
import kotlinx.dnq.query.asSequence
import kotlin.io.use
import org.springframework.stereotype.Service

@Service("tagUsagesCache")
@LocalScoped
class TagUsagesCache : AppLifecycleListener {

    private val theCache = UsagesCache()

    override fun start() {
        transactionalReadonly {
            val tags = XdIssueTag.all()
            val projects = LongHashMap<XdProject?>()
            // The lock is held for the whole scan, so addUsageUnsafe can be called here and
            // concurrent add or remove calls wait until loading ends.
            theCache.lock().use {
                for (tag in tags.asSequence()) {
                    for (issue in tag.issues.asSequence()) {
                        // Projects are cached by issue local id, so an issue with several tags
                        // reads its project once; issues with no project are skipped.
                        val project = projects.getOrPut(issue.entityLocalId) { issue.project } ?: continue
                        theCache.addUsageUnsafe(tag.localId, project.localId)
                    }
                }
            }
        }
        super.start()
    }

    fun tagAdded(tag: XdIssueTag, issue: XdIssue) = theCache.addUsage(tag.localId, issue.project.localId)

    fun tagRemoved(tag: XdIssueTag, issue: XdIssue) = theCache.removeUsage(tag.localId, issue.project.localId)

    fun getUsage(tag: XdIssueTag, project: XdProject) = theCache.getUsage(tag.localId, project.localId)
}
