/*
 * Lists the explicit tags the current user may see whose cached usage count in one project is
 * positive, most used first, each as a read-only IssueTag.
 */
package jetbrains.charisma.persistent.issueFolders

import jetbrains.charisma.persistent.usages.getTagUsagesCache
import jetbrains.charisma.persistent.xdLoggedInUser
import jetbrains.gap.resource.components.SequenceGetter
import jetbrains.gap.resource.components.impl.delegate.ReadOnlyEntityWithSubResources
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.gaprest.db.XodusDatabase
import jetbrains.youtrack.persistent.XdIssueTag
import jetbrains.youtrack.persistent.filterExplicit
import jetbrains.youtrack.persistent.filterVisible
import jetbrains.youtrack.persistent.security.perRequestSecurityCache

/**
 * The tags the current user sees that issues of [project] carry, the most used first.
 */
class RelevantTagsResource(private val project: XdProject) : SequenceGetter<IssueTag> {
    override fun getAll(): Sequence<IssueTag> {
        val usages = getTagUsagesCache()
        // A tag with no cached usage or a count of zero is dropped. For counts 7, 0 and 3, the
        // result is the tag with 7 and then the tag with 3.
        return XdIssueTag.all().filterExplicit().filterVisible(xdLoggedInUser, perRequestSecurityCache)
                .mapNotNull { tag -> usages.getUsage(tag, project)?.takeIf { it > 0 }?.let { tag to it } }
                .sortedByDescending { it.second }
                .map { XodusDatabase.wrap(IssueTag::class.java, it.first.entity) }
    }

    /**
     * Each element is exposed read-only.
     */
    override fun getElementResource(element: IssueTag): Any = ReadOnlyEntityWithSubResources(element)
}
