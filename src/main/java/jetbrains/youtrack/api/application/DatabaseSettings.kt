package jetbrains.youtrack.api.application

/**
 * Where the database and its backups are kept.
 */
interface DatabaseSettings {
    val dbLocation: String?

    val backupLocation: String?
}
