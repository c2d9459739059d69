/*
 * Writes custom-field export columns: header cells once, then each issue's values in that order.
 */
package jetbrains.youtrack.misc

import jetbrains.youtrack.api.reports.DataExportWriter
import jetbrains.youtrack.core.persistent.issue.XdIssue

interface CustomFieldsExporter {
    fun writeHeader(writer: DataExportWriter)
    fun writeValues(issue: XdIssue, writer: DataExportWriter)
}
