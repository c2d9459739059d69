package jetbrains.youtrack.refactoring

import jetbrains.youtrack.persistent.XdSavedQuery
import kotlinx.dnq.query.toList

/**
 * Deletes the saved searches whose search request has lost its user.
 */
open class RefactoringRemoveSearchesWithoutOwner : XdRefactoring() {
    override fun apply() {
        XdSavedQuery.all().toList()
                .filter { it.searchRequest.entity.getLink("owner") == null }
                .processInBatches("Deleted %d saved searches without owner") { it.delete() }
        markApplied()
    }
}
