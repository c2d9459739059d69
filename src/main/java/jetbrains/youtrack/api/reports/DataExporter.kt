package jetbrains.youtrack.api.reports

import javax.ws.rs.core.Response

/**
 * Writes a table in one file format.
 */
interface DataExporter {
    /**
     * Fills [response] with the file of [source]'s rows.
     */
    fun export(source: ExportDataSource, response: Response.ResponseBuilder): Response
}
