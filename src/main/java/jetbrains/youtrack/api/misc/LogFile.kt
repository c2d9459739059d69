package jetbrains.youtrack.api.misc

/**
 * A group of log files, by the start of their names.
 */
enum class LogFile(private val namePrefix: String) {
    ALL("");

    fun getNamePrefix() = namePrefix
}
