package jetbrains.youtrack.refactoring

import jetbrains.youtrack.core.persistent.user.XdUser

/**
 * Trims the Jabber accounts of users, and drops the empty ones.
 */
open class RefactoringFixJabberIds : XdRefactoring() {
    override fun apply() {
        XdUser.all().processInBatches("Fixed Jabber accounts of %d users", 1000) {
            val account = it.jabberAccountName ?: return@processInBatches
            val fixed = account.trim().takeIf { trimmed -> trimmed.isNotEmpty() }
            if (fixed != account) it.jabberAccountName = fixed
        }
        markApplied()
    }
}
