package jetbrains.youtrack.api.statistics.analysis

/**
 * Keeps records for later analysis of how the server is used.
 */
interface DataAnalysisService {
    /**
     * Stores [json] as a record of [type].
     */
    fun saveItem(type: String, json: String)
}
