package jetbrains.youtrack.api.reports

import javax.ws.rs.core.MediaType
import jetbrains.springframework.configuration.runtime.ServiceLocator
import org.springframework.stereotype.Component

/**
 * Finds the exporter of a file format by its media type.
 */
@Component("dataExporterFactory")
class DataExporterFactory {
    /**
     * The exporter of [mime] (parameters such as a charset are ignored), or null when no format of
     * exactly that type is known.
     */
    fun forMime(mime: String): DataExporter? {
        val type = try {
            MediaType.valueOf(mime.trim())
        } catch (e: IllegalArgumentException) {
            return null
        }
        return if (type.type.equals("text", true) && type.subtype.equals("csv", true)) CsvDataExporter else null
    }
}

val dataExporterFactory: DataExporterFactory
    get() = ServiceLocator.getBean("dataExporterFactory") as DataExporterFactory
