package jetbrains.youtrack.api.reports

/**
 * Writes the cells of an exported table, row by row; null values give empty cells.
 */
interface DataExportWriter {
    fun writeString(value: String?)

    fun writeInteger(value: Int?)

    fun writeFloat(value: Double?)

    /**
     * A date given in milliseconds since the epoch.
     */
    fun writeDate(value: Long?)

    fun writeEmptyValue()
}
