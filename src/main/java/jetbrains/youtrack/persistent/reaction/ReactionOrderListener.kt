/*
 * Keeps a comment's reactionOrder, a "|"-joined list of its distinct reaction values, in step with
 * the reactions the comment actually has. It runs only when an update changes the comment's
 * reactions. It appends newly added values at the end, drops values no reaction still uses, and
 * then reconciles the result against the live reactions.
 */
package jetbrains.youtrack.persistent.reaction

import jetbrains.youtrack.persistent.XdIssueComment
import jetbrains.youtrack.persistent.listeners.SelfRegisteredXdListener
import jetbrains.youtrack.persistent.reactions
import kotlinx.dnq.query.exclude
import kotlinx.dnq.query.toList
import kotlinx.dnq.util.hasChanges
import mu.KLogging
import org.springframework.stereotype.Component

@Component
class ReactionOrderListener : SelfRegisteredXdListener<XdIssueComment>() {

  override fun updatedSync(old: XdIssueComment, current: XdIssueComment) {
    if (old.hasChanges(XdIssueComment::reactions)) {
      // A null reaction is counted as "", matching how it is stored in the order string.
      val currentReactions = current.reactions.toList().map { it.reaction ?: "" }.distinct()

      if (current.reactionOrder == null) {
        current.reactionOrder = currentReactions.joinToString("|")
      }

      // toMutableSet keeps the stored order. For example, "a|b" plus a new reaction c becomes
      // "a|b|c".
      val orderedReactions = (current.reactionOrder?.split("|") ?: listOf()).toMutableSet()

      val removedReactions = (old.reactions exclude current.reactions)
      val addedReactions = (current.reactions exclude old.reactions)

      addedReactions.toList().filterNot {
        orderedReactions.contains(it.reaction)
      }.forEach {
        orderedReactions.add(it.reaction ?: "")
      }
      // A value is dropped only when no remaining reaction still uses it, so removing one of two
      // identical reactions keeps that value's position.
      removedReactions.toList().filterNot { removed ->
        currentReactions.contains(removed.reaction)
      }.forEach {
        orderedReactions.remove(it.reaction ?: "")
      }
      // As a fallback, values no longer present are removed and missing ones are appended, so the
      // saved order always matches the current values.
      if (orderedReactions.size != currentReactions.size || !orderedReactions.containsAll(currentReactions)) {
        logger.debug("Recalculate reactions order for comment ${current.entityId}")
        orderedReactions.removeIf { !currentReactions.contains(it) }
        orderedReactions.addAll(currentReactions - orderedReactions)
      }
      current.reactionOrder = orderedReactions.joinToString("|")
    }
  }

  companion object : KLogging()

}
