package jetbrains.youtrack.refactoring

import jetbrains.youtrack.persistent.XdIssueTag
import kotlinx.dnq.query.addAll
import kotlinx.dnq.query.isEmpty
import kotlinx.dnq.query.isNotEmpty
import kotlinx.dnq.query.or
import kotlinx.dnq.query.query
import kotlinx.dnq.query.toSet

/**
 * For tags with read privileges and no tag privileges: when read and update privileges are the same,
 * they are copied to the tag users and groups, otherwise the tag switches to permission based access.
 * Tags that already have tag privileges get permission based access turned off.
 */
open class RefactoringAddTagPermittedSettings : XdRefactoring() {

    override fun apply() {
        // Only tags with read users or read groups are visited; tags open to everyone for reading
        // are left unchanged.
        XdIssueTag.query(
            XdIssueTag::permittedReadUserGroups.isNotEmpty() or
                    (XdIssueTag::permittedReadUsers.isNotEmpty())
        ).processInBatches("%d tags processed") {
            if (it.permittedTagUsers.isEmpty() && it.permittedTagGroups.isEmpty()) {

                val readUsers = it.permittedReadUsers.toSet()
                val readGroups = it.permittedReadUserGroups.toSet()

                val updateUsers = it.permittedUpdateUsers.toSet()
                val updateGroups = it.permittedUpdateUserGroups.toSet()

                // Sets are compared, so order and duplicates do not matter. Tag privileges are
                // copied only when read and update access match exactly.
                if (readUsers == updateUsers && readGroups == updateGroups) {
                    it.permittedTagGroups.addAll(readGroups)
                    it.permittedTagUsers.addAll(readUsers)
                } else {
                    it.permissionBasedTagAccess = true
                }
            } else {
                // Tags that already have tag users or groups keep them, so permission-based access
                // is switched off.
                it.permissionBasedTagAccess = false
            }
        }
        this.markApplied()
    }
}
