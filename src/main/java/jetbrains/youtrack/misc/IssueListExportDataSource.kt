/*
 * Streams issues as rows of a tabular export, capped at the application's maximum export item
 * count. The header writes fixed issue columns, then the custom-field columns from the exporter,
 * then description and votes. Each data row writes its values in that same order, so the cells
 * line up with the header. Rows come lazily from one iterator, so hasNextDataRow and writeDataRow
 * must alternate. Tag names are kept only if their tag is in a visible-tag set computed once under
 * tag permissions.
 */
package jetbrains.youtrack.misc

import jetbrains.charisma.persistent.xdApplicationMetaData
import jetbrains.charisma.service.watchFolderService
import jetbrains.exodus.entitystore.iterate.EntityIdSet
import jetbrains.youtrack.api.reports.DataExportWriter
import jetbrains.youtrack.api.reports.ExportDataSource
import jetbrains.youtrack.api.user.userAnonymizationService
import jetbrains.youtrack.core.l10n.localizer
import jetbrains.youtrack.core.persistent.toIdSet
import jetbrains.youtrack.core.persistent.issue.XdIssue
import kotlinx.dnq.query.asIterable
import jetbrains.youtrack.persistent.XdIssueTag
import jetbrains.youtrack.persistent.tags

import mu.KLogging

class IssueListExportDataSource(issues: Iterable<XdIssue>) : ExportDataSource {
    /**
     * take caps the count lazily: with a limit of 1000 and 5000 issues, only 1000 rows are
     * produced. The single iterator is consumed across calls, so the source can be read only once.
     */
    private val issues: Iterator<XdIssue> =
            issues.asSequence().take(xdApplicationMetaData.maxExportItems).iterator()
    /**
     * Entity ids of tags the permission check allows. They are computed once, so formatTags only
     * does set lookups per issue.
     */
    private val visibleTags: EntityIdSet = watchFolderService.applyTagPermissions(XdIssueTag.all()).toIdSet()
    /**
     * In this initializer, issues is the constructor parameter rather than the capped iterator, so
     * the factory receives the uncapped iterable.
     */
    private val fieldsExporter = getCustomFieldsExporterFactory().createExporter(issues)

    /**
     * The writer is not consulted; this is true while the capped iterator still has issues.
     */
    override fun hasNextDataRow(writer: DataExportWriter) = issues.hasNext()

    override fun getFileName(): String = "issues"

    override fun writeHeader(writer: DataExportWriter) {
        writer.writeString(localizer.localizedMsg("CSVExport.Issue_Id"))
        writer.writeString(localizer.localizedMsg("CSVExport.Project"))
        writer.writeString(localizer.localizedMsg("CSVExport.Tags"))
        writer.writeString(localizer.localizedMsg("CSVExport.Summary"))
        writer.writeString(localizer.localizedMsg("youtrack.role.reporter"))
        writer.writeString(localizer.localizedMsg("CSVExport.Created"))
        writer.writeString(localizer.localizedMsg("CSVExport.Updated"))
        writer.writeString(localizer.localizedMsg("youtrack.states.resolved"))
        // Custom-field headers sit between the resolved and description columns, matching where
        // writeValues is called in writeDataRow.
        fieldsExporter.writeHeader(writer)
        writer.writeString(localizer.localizedMsg("CSVExport.Description"))
        writer.writeString(localizer.localizedMsg("CSVExport.Votes"))
    }

    /**
     * The iterator advances before any write. An exception is logged and not rethrown, so the
     * export moves on to the next issue, and cells written before the failure remain in the row.
     */
    override fun writeDataRow(writer: DataExportWriter) {
        val issue = issues.next()
        try {
            writer.writeString(issue.idReadable)
            writer.writeString(issue.project.name)
            writer.writeString(issue.formatTags())
            writer.writeString(issue.summary)
            writer.writeString(userAnonymizationService.getFullNameOrAnonymize(issue.reporter))
            writer.writeDate(issue.created)
            writer.writeDate(issue.updated)
            writer.writeDate(issue.resolved)
            fieldsExporter.writeValues(issue, writer)
            writer.writeString(issue.description)
            writer.writeInteger(issue.votes)
        } catch (e: Exception) {
            logger.error("Issue ${issue.idReadable} can't be exported", e)
        }
    }

    /**
     * Comma-joins the names of the issue's visible tags; tags A and B with only A visible give
     * "A", and no visible tags give an empty string.
     */
    private fun XdIssue.formatTags(): String {
        return tags.asIterable()
                .filter { visibleTags.contains(it.entityId) }
                .joinToString(",") { it.name }
    }

    override fun beforeStart(context: DataExportWriter) {
    }

    override fun beforeEnd(context: DataExportWriter) {
    }


    /**
     * The companion object supplies the logger used in writeDataRow.
     */
    companion object : KLogging()

}
