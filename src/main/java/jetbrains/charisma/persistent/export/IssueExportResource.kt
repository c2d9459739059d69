/*
 * Handles POST requests that export issues in a format chosen from the Accept header. The issues
 * come either from explicit references in the request, keeping only accessible ones, or from a
 * filter. That filter is built from the query, an optional folder and the logged-in user. The
 * first Accept entry that the exporter factory recognizes selects the exporter, which writes the
 * issues into an OK response.
 */
package jetbrains.charisma.persistent.export

import javax.ws.rs.BadRequestException
import javax.ws.rs.HeaderParam
import javax.ws.rs.NotFoundException
import javax.ws.rs.POST
import javax.ws.rs.Path
import javax.ws.rs.core.Response

import jetbrains.charisma.parser.filter.FilterData
import jetbrains.charisma.persistent.IssueFolder
import jetbrains.charisma.persistent.issueFolders.issueFoldersMapping
import jetbrains.charisma.persistent.xdLoggedInUser
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.Resource
import jetbrains.youtrack.api.reports.dataExporterFactory
import jetbrains.youtrack.core.persistent.issue.XdIssueFolder
import jetbrains.youtrack.gaprest.RestInternal
import kotlinx.dnq.query.asIterable
import jetbrains.youtrack.gaprest.db.util.find
import jetbrains.youtrack.misc.IssueListExportDataSource
import jetbrains.youtrack.persistent.tryFindById

import org.springframework.stereotype.Component

@RestInternal
@Path("export/issues")
@Component
class IssueExportResource : Resource<Entity> {

    @POST
    fun export(@HeaderParam("Accept") accept: String, request: IssuesExportRequest?): Response {
        if (request == null) {
            throw IllegalArgumentException("Empty request body is not allowed for POST requests")
        }

        // If issues is present, even as an empty list, the query, folder and unresolvedOnly are
        // ignored; otherwise the lambda after the elvis is invoked at once.
        val issues = request.issues?.map { it.find() }?.filter { it.canAccess() }?.map { it.xdEntity } ?: {
            // unresolvedOnly counts only when the client explicitly sent it; otherwise it is
            // false.
            val unresolvedOnly = if (request.provides(IssuesExportRequest::unresolvedOnly)) request.unresolvedOnly else false
            val folder: IssueFolder? = request.folder?.id?.run { getIssueFolder(this) }
            val filterData = FilterData.create(request.query, folder?.xdEntity, xdLoggedInUser)
            filterData.getIssues(true, true, unresolvedOnly).asIterable()
        }()

        // Entries are split on commas without trimming, so "text/csv, application/json" yields a
        // second candidate " application/json" with a leading space.
        val exporter = accept.split(",").mapNotNull { dataExporterFactory.forMime(it) }
                .firstOrNull()
                ?: throw BadRequestException("Don't know how to export issues as $accept")

        return exporter.export(IssueListExportDataSource(issues), Response.ok())
    }

    /**
     * Throws NotFoundException when no folder matches the id.
     */
    private fun getIssueFolder(folderId: String): IssueFolder {
        return XdIssueFolder.tryFindById(folderId)?.let { fld -> issueFoldersMapping.wrap(fld.entity) }
                ?: throw NotFoundException("Folder with id: $folderId is not found")
    }
}
