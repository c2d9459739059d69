/*
 * Builds a custom-field exporter for a given set of issues to be exported.
 */
package jetbrains.youtrack.misc

import jetbrains.youtrack.core.persistent.issue.XdIssue

interface CustomFieldsExporterFactory {
    fun createExporter(issues: Iterable<XdIssue>): CustomFieldsExporter
}
