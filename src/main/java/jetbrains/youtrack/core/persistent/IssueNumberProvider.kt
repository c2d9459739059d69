package jetbrains.youtrack.core.persistent

import jetbrains.youtrack.core.persistent.issue.XdProject
import org.springframework.stereotype.Component

/**
 * Hands out the numbers of the issues of a project, one after the last used one. The last used
 * number is kept on the project; a store sequence per project keeps concurrent transactions from
 * getting the same number.
 */
@Component("issueNumberProvider")
class IssueNumberProvider {

    fun next(project: XdProject): Long = synchronized(this) {
        val sequence = sequenceOf(project)
        val next = maxOf(sequence.get(), project.lastUsedIssueNumber) + 1
        sequence.set(next)
        project.lastUsedIssueNumber = next
        next
    }

    fun setLastUsed(project: XdProject, lastUsed: Long) = synchronized(this) {
        sequenceOf(project).set(lastUsed)
        project.lastUsedIssueNumber = lastUsed
    }

    private fun sequenceOf(project: XdProject) = persistentEntityStore.let { store ->
        store.getSequence(store.currentTransaction, "issueNumbers-${project.entityId}", 0L)
    }
}
