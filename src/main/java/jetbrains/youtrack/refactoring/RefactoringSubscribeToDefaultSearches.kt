package jetbrains.youtrack.refactoring

import jetbrains.charisma.watchfolder.savedQueriesProvider
import jetbrains.youtrack.core.persistent.user.XdUser

/**
 * Subscribes every user who keeps saved searches to the default saved searches.
 */
open class RefactoringSubscribeToDefaultSearches : XdRefactoring() {
    override fun apply() {
        XdUser.all().processInBatches("Subscribed %d users to the default saved searches") {
            if (it.hasSearchRequest() && !it.isGuest) savedQueriesProvider.subscribe(it)
        }
        markApplied()
    }
}
