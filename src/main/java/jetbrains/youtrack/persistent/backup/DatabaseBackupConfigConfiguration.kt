/*
 * Registers the backup settings entity as a named Spring bean, so other beans can be given it by
 * the name "databaseBackupConfig".
 */
package jetbrains.youtrack.persistent.backup

import jetbrains.youtrack.core.annotations.LocalScoped
import org.springframework.context.annotation.Bean
import org.springframework.context.annotation.Configuration

/**
 * Each call of the bean method reads the settings through XdDatabaseBackupConfig.get().
 */
@Configuration
open class DatabaseBackupConfigConfiguration {
    /**
     * Exposes XdDatabaseBackupConfig.get() as the LocalScoped bean "databaseBackupConfig".
     */
    @LocalScoped
    @Bean(name = ["databaseBackupConfig"])
    open fun getDatabaseBackupConfig(): XdDatabaseBackupConfig = XdDatabaseBackupConfig.get()
}
