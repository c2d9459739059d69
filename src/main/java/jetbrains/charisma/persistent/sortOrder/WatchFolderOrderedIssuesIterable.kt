package jetbrains.charisma.persistent.sortOrder

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.persistent.issue.XdIssueFolder

/**
 * The issues of a folder in their manual order after [moved] is put right after [leading]
 * (first when [leading] is null). Each iteration starts over from [issues].
 */
class WatchFolderOrderedIssuesIterable(private val issues: Iterable<Entity>,
                                       val issueFolder: XdIssueFolder,
                                       private val moved: Entity,
                                       private val leading: Entity?) : Iterable<Entity> {

    override fun iterator(): ReorderIterator = ReorderIterator(issues, moved, leading)
}
