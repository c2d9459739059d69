// Stand-in for the entity database's environment: its settings, GC suspension, transaction-safe tasks and statistics, for a store kept in memory.
package jetbrains.exodus.env

import jetbrains.exodus.ConfigurationStrategy
import jetbrains.exodus.io.DataReader
import jetbrains.exodus.io.DataReaderWriterProvider
import java.io.File
import java.util.concurrent.atomic.AtomicInteger

class EnvironmentConfig(private val strategy: ConfigurationStrategy? = null) {
    private val settings = HashMap<String, Any?>()

    /**
     * Only these five keys are read from the strategy, and nothing is read when no strategy is
     * given; the library's config takes every known setting from its strategy, and its no-argument
     * constructor reads them from system properties.
     */
    init {
        strategy?.let { s ->
            KNOWN.forEach { key -> s.getProperty(key)?.let { settings[key] = it } }
        }
    }

    private fun set(key: String, value: Any?): EnvironmentConfig = apply { synchronized(settings) { settings[key] = value } }
    fun getSetting(key: String): Any? = synchronized(settings) { settings[key] }
    private fun flag(key: String) = getSetting(key)?.toString()?.toBoolean() ?: false

    var envIsReadonly: Boolean
        get() = flag(ENV_IS_READONLY)
        set(value) { set(ENV_IS_READONLY, value) }

    fun setEnvIsReadonly(readonly: Boolean): EnvironmentConfig = set(ENV_IS_READONLY, readonly)
    fun setEnvFailFastInReadonly(failFast: Boolean): EnvironmentConfig = set("exodus.env.failFastInReadonly", failFast)
    val envFailFastInReadonly: Boolean get() = getSetting("exodus.env.failFastInReadonly")?.toString()?.toBoolean() ?: true
    fun setGcMinUtilization(percent: Int): EnvironmentConfig = set("exodus.gc.minUtilization", percent)
    fun setGcEnabled(enabled: Boolean): EnvironmentConfig = set("exodus.gc.enabled", enabled)
    fun setTreeMaxPageSize(size: Int): EnvironmentConfig = set("exodus.tree.maxPageSize", size)
    fun setLogClearInvalid(clear: Boolean): EnvironmentConfig = set("exodus.log.clearInvalid", clear)
    fun setLogFileSize(kilobytes: Long): EnvironmentConfig = set("exodus.log.fileSize", kilobytes)
    fun setLogCacheUseNio(useNio: Boolean): EnvironmentConfig = set("exodus.log.cache.useNIO", useNio)
    fun setLogCacheWarmup(warmup: Boolean): EnvironmentConfig = set("exodus.log.cache.warmup", warmup)
    fun setManagementOperationsRestricted(restricted: Boolean): EnvironmentConfig = set("exodus.managementOperationsRestricted", restricted)
    fun setLogDataReaderWriterProvider(provider: String): EnvironmentConfig = set(READER_WRITER_PROVIDER, provider)
    val logDataReaderWriterProvider: String? get() = getSetting(READER_WRITER_PROVIDER) as? String
    fun setCipherId(id: String): EnvironmentConfig = set("exodus.cipherId", id)
    fun setCipherBasicIV(iv: Long): EnvironmentConfig = set("exodus.cipherBasicIV", iv)
    fun setCipherKey(key: String): EnvironmentConfig = set("exodus.cipherKey", key)

    companion object {
        const val ENV_IS_READONLY = "exodus.env.isReadonly"
        const val READER_WRITER_PROVIDER = "exodus.log.readerWriterProvider"
        private val KNOWN = listOf(ENV_IS_READONLY, READER_WRITER_PROVIDER, "exodus.gc.enabled", "exodus.log.cache.useNIO", "exodus.log.fileSize")
    }
}

class ReadonlyTransactionException(message: String = "Can't modify data in a read-only transaction") : RuntimeException(message)

/** A transaction of the environment itself; for a store kept in memory it holds only objects users attach to it. */
interface Transaction {
    fun abort()
    fun commit(): Boolean
    val isFinished: Boolean
    fun getUserObject(key: Any): Any?
    fun setUserObject(key: Any, value: Any)
}

/** A transaction that keeps the objects attached to it until it ends. */
open class UserObjectsTransaction : Transaction {
    private val userObjects = java.util.concurrent.ConcurrentHashMap<Any, Any>()
    @Volatile
    private var finished = false
    override val isFinished get() = finished
    override fun abort() = finish()
    /**
     * Always reports success; the library's commit can return false when the transaction cannot be
     * committed because another one changed the data first.
     */
    override fun commit(): Boolean = true.also { finish() }
    protected open fun finish() {
        finished = true
        userObjects.clear()
    }

    override fun getUserObject(key: Any): Any? = userObjects[key]
    override fun setUserObject(key: Any, value: Any) {
        userObjects[key] = value
    }
}

interface Environment {
    val location: String
    val environmentConfig: EnvironmentConfig
    val statistics: EnvironmentStatistics
    val isOpen: Boolean
    fun suspendGC()
    fun resumeGC()
    fun gc()
    fun executeTransactionSafeTask(task: Runnable)
    fun beginTransaction(): Transaction
    fun close()
}

/** Log settings: which reader and which reader-writer provider the environment uses. */
class LogConfig(val readerWriterProvider: DataReaderWriterProvider?, val reader: DataReader?)

class Log(val config: LogConfig)

open class EnvironmentImpl(override val location: String, override val environmentConfig: EnvironmentConfig) : Environment {
    private val gcSuspended = AtomicInteger()
    private val openTransactions = AtomicInteger()
    private val pendingTasks = ArrayList<Runnable>()
    @Volatile
    private var open = true

    init {
        File(location).mkdirs()
    }

    val log: Log = Log(LogConfig(
            environmentConfig.logDataReaderWriterProvider?.let { DataReaderWriterProvider.of(it) }, null))

    override val statistics = EnvironmentStatistics(this)
    override val isOpen: Boolean get() = open

    val isGcSuspended: Boolean get() = gcSuspended.get() > 0

    override fun suspendGC() {
        gcSuspended.incrementAndGet()
    }

    override fun resumeGC() {
        gcSuspended.updateAndGet { if (it > 0) it - 1 else 0 }
    }

    /** Nothing on disk to collect. */
    override fun gc() {}

    /** Runs the task once no transaction of this environment is open. */
    override fun executeTransactionSafeTask(task: Runnable) {
        // Waits until no transaction at all is open, so transactions begun after this call also
        // delay the task, and a steady overlap of transactions can hold it back indefinitely; the
        // library runs the task once the transactions active at the time of the call have
        // finished.
        val runNow = synchronized(pendingTasks) {
            if (openTransactions.get() == 0) true else { pendingTasks.add(task); false }
        }
        if (runNow) task.run()
    }

    /**
     * Neither a closed environment nor the read-only setting is checked here; the library refuses
     * to begin a transaction on a closed environment.
     */
    override fun beginTransaction(): Transaction {
        openTransactions.incrementAndGet()
        return object : UserObjectsTransaction() {
            override fun finish() {
                if (isFinished) return
                super.finish()
                val tasks = synchronized(pendingTasks) {
                    if (openTransactions.decrementAndGet() == 0) pendingTasks.toList().also { pendingTasks.clear() } else emptyList()
                }
                tasks.forEach { it.run() }
            }
        }
    }

    /**
     * Only marks the environment closed; the library's close fails while transactions are still
     * open, unless forced closing is configured.
     */
    override fun close() {
        open = false
    }
}

/** An environment opened under a sub-folder name of another one's location. */
class ContextualEnvironment(location: String, environmentConfig: EnvironmentConfig) : EnvironmentImpl(location, environmentConfig)

object Environments {
    @JvmStatic
    fun newInstance(dir: String, config: EnvironmentConfig): EnvironmentImpl = EnvironmentImpl(dir, config)

    @JvmStatic
    fun newInstance(dir: String): EnvironmentImpl = EnvironmentImpl(dir, EnvironmentConfig())

    @JvmStatic
    fun newContextualInstance(dir: String, subDir: String, config: EnvironmentConfig): ContextualEnvironment =
            ContextualEnvironment(File(dir, subDir).path, config)
}

class EnvironmentStatistics(private val env: EnvironmentImpl) {
    enum class Type { DISK_USAGE }

    class Item(val total: Long)

    /** Disk usage of the environment's folder; the data itself is kept in memory. */
    fun getStatisticsItem(type: Type): Item = when (type) {
        Type.DISK_USAGE -> Item(File(env.location).takeIf { it.isDirectory }?.walkTopDown()?.filter { it.isFile }?.sumOf { it.length() } ?: 0L)
    }
}
