/*
 * Builds the Spring beans for the Xodus storage layer: a persistent entity store over an
 * environment at the configured database location, a separate contextual environment for the text
 * index, and a transient entity store layered on the persistent store. Change notifications from
 * the transient store go to a TransientChangesMultiplexer. Spring creates the multiplexer's job
 * processor first, starts it, and finishes it on shutdown. The query engine ties the metadata,
 * both stores and the sort engine together. The environment and store configs share the same
 * secondary-node flag check and NIO default, and only the text index config gets the optional
 * cipher settings.
 */
package jetbrains.youtrack.bootstrap

import com.jetbrains.teamsys.dnq.database.TransientEntityStoreImpl
import jetbrains.charisma.main.config.ConfigurationParameter
import jetbrains.charisma.maintenance.TransientChangesMultiplexerJobProcessor
import jetbrains.charisma.persistent.queries.YouTrackTransientQueryEngine
import jetbrains.exodus.core.execution.JobProcessor
import jetbrains.exodus.database.TransientEntityStore
import jetbrains.exodus.entitystore.PersistentEntityStore
import jetbrains.exodus.entitystore.PersistentEntityStoreConfig
import jetbrains.exodus.entitystore.PersistentEntityStoreImpl
import jetbrains.exodus.entitystore.TransientChangesMultiplexer
import jetbrains.exodus.entitystore.listeners.ListenerInvocationTransport
import jetbrains.exodus.env.ContextualEnvironment
import jetbrains.exodus.env.EnvironmentConfig
import jetbrains.exodus.env.Environments
import jetbrains.exodus.query.metadata.ModelMetaDataImpl
import jetbrains.teamsys.dnq.runtime.queries.TransientSortEngine
import jetbrains.youtrack.api.application.DatabaseSettings
import jetbrains.youtrack.core.annotations.LocalScoped
import kotlinx.dnq.listener.AsyncXdListenersReplication
import kotlinx.dnq.listener.ClassBasedXdListenersSerialization
import org.springframework.beans.factory.config.ConfigurableBeanFactory
import org.springframework.context.annotation.Bean
import org.springframework.context.annotation.Conditional
import org.springframework.context.annotation.Configuration
import org.springframework.context.annotation.Scope

@Configuration
open class DatabaseConfig {

    /**
     * Prototype scope gives each injection point its own config object. It is built without
     * ConfigurationParameter.STRATEGY, so only the settings below, the NIO default and the cipher
     * properties are tuned.
     */
    @Scope(ConfigurableBeanFactory.SCOPE_PROTOTYPE)
    @Bean("textIndexEnvironmentConfig")
    open fun textIndexEnvironmentConfig(): EnvironmentConfig = EnvironmentConfig()
        .setGcMinUtilization(80)
        .setTreeMaxPageSize(256)
        .setLogClearInvalid(true)
        .setLogFileSize(16 * 1024)
        .setManagementOperationsRestricted(false).apply {
            // On a secondary node the log is read through a provider named by a class string. The
            // same flag check repeats in createEnvironmentConfig and createStoreConfig.
            if (ConfigurationParameter.getParameter("jetbrains.youtrack.multinode.secondary", "false").toBoolean()) {
                setLogDataReaderWriterProvider("jetbrains.exodus.io.WatchingFileDataReaderWriterProvider")
            }
        }.adjustNioSetting().adjustCipherSettings()

    /**
     * Throws NullPointerException if dbLocation is null. Prototype scope means the settings are
     * re-read on each injection.
     */
    @Bean("databaseLocation")
    @Scope(ConfigurableBeanFactory.SCOPE_PROTOTYPE)
    open fun databaseLocation(databaseSettings: DatabaseSettings): String = databaseSettings.dbLocation!!

    @LocalScoped
    @Bean("persistentEntityStore", destroyMethod = "close")
    open fun persistentEntityStore(databaseLocation: String): PersistentEntityStoreImpl {
        val envConfig = createEnvironmentConfig()
        return PersistentEntityStoreImpl(createStoreConfig(),
                Environments.newInstance(databaseLocation, envConfig), null, "teamsysstore").apply {
            // Closing the store also closes the environment created inline above, which has no
            // other owner. The bean's close destroy method relies on this.
            setCloseEnvironment(true)
        }
    }

    /**
     * Opens the text index as a contextual environment in the textindex subdirectory of the same
     * database location.
     */
    @LocalScoped
    @Bean("textIndexDataEnvironment")
    open fun textIndexDataEnvironment(databaseLocation: String, textIndexEnvironmentConfig: EnvironmentConfig): ContextualEnvironment =
        Environments.newContextualInstance(databaseLocation, "textindex", textIndexEnvironmentConfig)

    /**
     * Spring calls start after creation and finish on shutdown. The multiplexer below depends on
     * this processor, so it is built first.
     */
    @Bean("transientChangesMultiplexerJobProcessor", initMethod = "start", destroyMethod = "finish")
    open fun transientChangesMultiplexerJobProcessor(): JobProcessor =
        TransientChangesMultiplexerJobProcessor("TransientChangesMultiplexerJobProcessor")

    @Bean("transientChangesMultiplexer")
    open fun transientChangesMultiplexer(transientChangesMultiplexerJobProcessor: JobProcessor): TransientChangesMultiplexer =
        TransientChangesMultiplexer(transientChangesMultiplexerJobProcessor)

    @LocalScoped
    @Bean("transientEntityStore", destroyMethod = "close")
    open fun transientEntityStore(modelMetaData: ModelMetaDataImpl, persistentEntityStore: PersistentEntityStore, transientChangesMultiplexer: TransientChangesMultiplexer): TransientEntityStore {
        // Despite its name, config is the store itself. Its persistent store, metadata and
        // multiplexer are all set before it is returned.
        val config = TransientEntityStoreImpl()
        config.run {
            this.persistentStore = persistentEntityStore
            this.modelMetaData = modelMetaData
            this.changesMultiplexer = transientChangesMultiplexer
        }
        return config
    }

    /**
     * Created only when MultiNodeCondition matches, that is when multiNodeEnabled is true.
     */
    @Bean("asyncXdListenersReplication")
    @Conditional(MultiNodeCondition::class)
    open fun asyncXdListenersReplication(transientChangesMultiplexer: TransientChangesMultiplexer, invocationTransport: ListenerInvocationTransport): AsyncXdListenersReplication? =
        AsyncXdListenersReplication(transientChangesMultiplexer, ClassBasedXdListenersSerialization(), invocationTransport)

    @LocalScoped
    @Bean("sortEngine")
    open fun transientSortEngine() = TransientSortEngine()

    @LocalScoped
    @Bean("queryEngine")
    open fun queryEngine(modelMetaData: ModelMetaDataImpl,
                         persistentEntityStore: PersistentEntityStoreImpl,
                         sortEngine: TransientSortEngine,
                         transientEntityStore: TransientEntityStore
    ): YouTrackTransientQueryEngine =
            YouTrackTransientQueryEngine(modelMetaData, persistentEntityStore).apply {
                // The sort engine and transient store are assigned after construction, because the
                // constructor takes only the metadata and the persistent store.
                this.sortEngine = sortEngine
                this.entityStore = transientEntityStore
            }

    private fun createEnvironmentConfig(): EnvironmentConfig {
        val config = EnvironmentConfig(ConfigurationParameter.STRATEGY)
        if (ConfigurationParameter.getParameter("jetbrains.youtrack.multinode.secondary", "false").toBoolean()) {
            config.setLogDataReaderWriterProvider("jetbrains.exodus.io.WatchingFileDataReaderWriterProvider")
        }
        // Log cache warmup is turned on only when this parameter parses as true. Any other value
        // leaves the default.
        if (ConfigurationParameter.getParameter("jetbrains.youtrack.warmupLogCache", "false").toBoolean()) {
            config.setLogCacheWarmup(true)
        }
        return config.adjustNioSetting()
    }

    private fun EnvironmentConfig.adjustNioSetting(): EnvironmentConfig {
        // Only an absent useNIO property forces NIO off. An explicit value, true or false, is left
        // as the strategy gives it.
        if (ConfigurationParameter.STRATEGY.getProperty("exodus.log.cache.useNIO") == null) {
            return setLogCacheUseNio(false)
        }
        return this
    }

    private fun createStoreConfig(): PersistentEntityStoreConfig {
        val config = PersistentEntityStoreConfig(ConfigurationParameter.STRATEGY)
        if (ConfigurationParameter.getParameter("jetbrains.youtrack.multinode.secondary", "false").toBoolean()) {
            // Secondary nodes run with management disabled on the entity store.
            config.setManagementEnabled(false)
        }
        return config
    }

    private fun EnvironmentConfig.adjustCipherSettings(): EnvironmentConfig {
        var ec = this
        // Each cipher property is applied only if present. ec is reassigned because the setters
        // return the config. A non-numeric cipherBasicIV makes toLong throw NumberFormatException.
        ConfigurationParameter.STRATEGY.getProperty("exodus.cipherId")?.run { ec = ec.setCipherId(this) }
        ConfigurationParameter.STRATEGY.getProperty("exodus.cipherBasicIV")?.run { ec = ec.setCipherBasicIV(this.toLong()) }
        ConfigurationParameter.STRATEGY.getProperty("exodus.cipherKey")?.run { ec = ec.setCipherKey(this) }
        return ec
    }
}
