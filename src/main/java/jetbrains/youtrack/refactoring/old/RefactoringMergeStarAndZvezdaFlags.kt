/*
 * Deletes every issue tag whose name equals starTagName, then marks the refactoring applied. For
 * each tag it first clears the tag's issues while running as the tag's owner, then restores the
 * principal and deletes the tag. It runs only when the base check passes and the enabling system
 * property is true.
 */
package jetbrains.youtrack.refactoring.old

import jetbrains.youtrack.core.security.principalManager
import jetbrains.youtrack.persistent.XdIssueTag
import jetbrains.youtrack.refactoring.XdRefactoring
import kotlinx.dnq.query.filter
import kotlinx.dnq.query.toList
import mu.KLogging

class RefactoringMergeStarAndZvezdaFlags : XdRefactoring() {
    private val starTagName = "Звезда"

    override fun apply() {
        XdIssueTag.filter { it.name eq starTagName }.toList().forEach { tag ->
            val owner = tag.owner
            val manager = principalManager
            // The finally block unsets the temporary principal even if clearing the issues throws,
            // so the owner's identity does not stay on the thread.
            try {
                manager.setTemporaryServerPrincipal(owner.entity)
                logger.info("Removing tag for user ${owner.login}")
                tag.issues.clear()
            } finally {
                manager.unsetTemporaryServerPrincipal()
            }
            tag.delete()
        }

        markApplied()
    }

    override fun shouldApply(): Boolean {
        // Boolean.getBoolean is true only when the property exists and equals "true", ignoring
        // case; an absent property keeps this off.
        return super.shouldApply() && java.lang.Boolean.getBoolean(KEY_TO_ENABLE)
    }

    override val name = "jetbrains.charisma.refactoring.RefactoringMergeStarAndZvezdaFlags"

    companion object : KLogging() {
        private const val KEY_TO_ENABLE = "jetbrains.youtrack.refacroring.mergeStarAndZvezda"
    }
}
