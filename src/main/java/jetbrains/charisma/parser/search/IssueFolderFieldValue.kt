/*
 * Contract for field values that stand for one issue folder, returned by getFolder.
 */
package jetbrains.charisma.parser.search

import jetbrains.youtrack.core.persistent.issue.XdIssueFolder

interface IssueFolderFieldValue {
    fun getFolder(): XdIssueFolder
}
