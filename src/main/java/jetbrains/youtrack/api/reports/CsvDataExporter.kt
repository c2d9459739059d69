/*
 * Builds a CSV download from an export data source. export drives the source through its callbacks
 * in a fixed order, while a private CsvWriter gathers the cells into one in-memory string. The
 * finished text goes into the response as UTF-8 bytes, and the attachment's file name comes from
 * the source.
 */
package jetbrains.youtrack.api.reports

import java.time.Instant
import javax.ws.rs.core.HttpHeaders
import javax.ws.rs.core.MediaType
import javax.ws.rs.core.Response

/**
 * Comma-separated values, one line per row (RFC 4180): cells holding a comma, a quote or a line
 * break are quoted, dates are written in ISO-8601 UTC.
 */
object CsvDataExporter : DataExporter {
    val MEDIA_TYPE = MediaType("text", "csv")

    override fun export(source: ExportDataSource, response: Response.ResponseBuilder): Response {
        val writer = CsvWriter()
        source.beforeStart(writer)
        source.writeHeader(writer)
        writer.endRow()
        while (source.hasNextDataRow(writer)) {
            source.writeDataRow(writer)
            writer.endRow()
        }
        source.beforeEnd(writer)
        return response
                .entity(writer.text.toByteArray(Charsets.UTF_8))
                .type(MEDIA_TYPE.withCharset(Charsets.UTF_8.name()))
                .header(HttpHeaders.CONTENT_DISPOSITION, "attachment; filename=\"${source.getFileName()}.csv\"")
                .build()
    }

    private class CsvWriter : DataExportWriter {
        private val out = StringBuilder()
        private var cellsInRow = 0

        val text: String
            get() = out.toString()

        override fun writeString(value: String?) {
            // The post-increment puts a comma before every cell except the first of a row, so a
            // null or empty cell still keeps its position; for example, null followed by "x" gives
            // ",x".
            if (cellsInRow++ > 0) out.append(',')
            if (value == null) return
            if (value.any { it == ',' || it == '"' || it == '\n' || it == '\r' }) {
                // Quotes inside a value are doubled, so a"b is written as "a""b".
                out.append('"').append(value.replace("\"", "\"\"")).append('"')
            } else {
                out.append(value)
            }
        }

        override fun writeInteger(value: Int?) = writeString(value?.toString())

        override fun writeFloat(value: Double?) = writeString(value?.toString())

        override fun writeDate(value: Long?) = writeString(value?.let { Instant.ofEpochMilli(it).toString() })

        override fun writeEmptyValue() = writeString(null)

        /**
         * Rows end with CRLF, and resetting the count stops the next row's first cell from getting
         * a leading comma.
         */
        fun endRow() {
            out.append("\r\n")
            cellsInRow = 0
        }
    }
}
