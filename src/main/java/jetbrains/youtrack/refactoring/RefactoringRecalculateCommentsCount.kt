/*
 * Recomputes every issue's live comment count from scratch. apply first walks all comments, skips
 * removed ones and tallies them in a map keyed by the issue's local id. It then batches through
 * every issue, setting liveCommentsCount from the tally, or zero when the issue has no entry.
 */
package jetbrains.youtrack.refactoring

import jetbrains.exodus.core.dataStructures.hash.LongHashMap
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.persistent.XdIssueComment
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.size
import mu.KLogging

class RefactoringRecalculateCommentsCount : XdRefactoring() {

  companion object: KLogging()

  override val name: String
    get() = "Recalculate comments count"

  @Suppress("CascadeIf")
  override fun apply() {
    val counts = LongHashMap<Int>()
    val allComments = XdIssueComment.all()
    // This total includes removed comments, so the logged progress may never reach it.
    val commentsCount = allComments.size
    allComments.asSequence().filter { !it.isRemoved }.forEachIndexed { i, comment ->
      if (i % 100 == 0) {
        logger.info { "$name: $i of $commentsCount comments processed" }
      }
      // A comment with no issue link is skipped and counted nowhere.
      val issueId = comment.entity.getLink("issue")?.id ?: return@forEachIndexed
      val issueLocalId = issueId.localId
      counts.put(issueLocalId, (counts[issueLocalId] ?: 0) + 1)
    }
    XdIssue.all().processInBatches("%d issues processed", 10000) { issue ->
      refactor(issue) {
        liveCommentsCount = counts[entityId.localId] ?: 0
      }
    }
    markApplied()
  }
}
