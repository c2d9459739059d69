package jetbrains.youtrack.api.reports

/**
 * The rows of an exported table: a header row, then data rows while there are more.
 */
interface ExportDataSource {
    /**
     * The exported file's name, without extension.
     */
    fun getFileName(): String

    fun beforeStart(context: DataExportWriter)

    fun writeHeader(writer: DataExportWriter)

    fun hasNextDataRow(writer: DataExportWriter): Boolean

    fun writeDataRow(writer: DataExportWriter)

    fun beforeEnd(context: DataExportWriter)
}
