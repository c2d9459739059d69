/*
 * Holds per-path-prefix timeouts in milliseconds, which computeDynamicPolicy reads. Through JMX,
 * operators can list, add and remove them at runtime. kickAll stamps the shared stopTheWorld time,
 * so requests already running become cancellable early.
 */
package jetbrains.charisma.maintenance

import java.util.Collections
import java.util.concurrent.ConcurrentHashMap

import jetbrains.youtrack.core.annotations.LocalScoped

import org.springframework.jmx.export.annotation.ManagedOperation
import org.springframework.jmx.export.annotation.ManagedResource
import org.springframework.stereotype.Component

@Component("QueryCancelling")
@ManagedResource
@LocalScoped
class QueryCancellingPolicySettings {

    /**
     * A ConcurrentHashMap lets JMX operations change entries while request threads iterate them.
     */
    internal val state: MutableMap<String, Long> = if (QueryCancellingPolicyProviderImpl.ENABLE_DYNAMIC) {
        ConcurrentHashMap<String, Long>().apply {
            this["/issue"] = 15L * 1000
            this["/search"] = 25L * 1000
            this["/issues"] = 25L * 1000
            this["/_events"] = 15L * 1000
            this["/api"] = 30L * 1000
            this["/rest"] = 30L * 1000
        }
    } else {
        // This map is immutable, so addCustomization and removeCustomization throw
        // UnsupportedOperationException when dynamic cancelling is off.
        Collections.emptyMap()
    }

    @ManagedOperation
    fun listCustomizations(): String {
        // Entries are sorted by prefix, one per line, for example "/api -> 30000".
        return state.entries.sortedBy { it.key }.fold("Customizations:") { acc, e -> "$acc\n${e.key} -> ${e.value}" }
    }

    @ManagedOperation
    fun addCustomization(key: String, value: Float) {
        // The value is given in seconds. For example, 12.5 becomes 12500 ms, and fractions below 1
        // ms are truncated.
        state[key] = (value * 1000).toLong()
    }

    @ManagedOperation
    fun removeCustomization(key: String) {
        state.remove(key)
    }

    @ManagedOperation
    fun kickAll() {
        stopTheWorld = System.currentTimeMillis()
    }
}
