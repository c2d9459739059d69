package jetbrains.youtrack.api.misc

import java.io.File
import jetbrains.springframework.configuration.runtime.ServiceLocator

/**
 * The server's log files and the logging categories switched to debug.
 */
interface LogFileService {
    fun getLogFiles(file: LogFile): Iterable<File>

    /**
     * Categories logged at debug level; those ending in ":trace" at trace level.
     */
    fun getDebugCategories(): Iterable<String>

    fun setDebugCategories(value: Iterable<String>)
}

val logFileService: LogFileService
    get() = ServiceLocator.getBean("logFileService") as LogFileService
