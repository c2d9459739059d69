// Stands in for the web framework's bean container: the local-scoped beans of one servlet context (domain).
package webr.framework.controller

import java.util.concurrent.ConcurrentHashMap
import javax.servlet.ServletContext
import mu.KLogging
import org.springframework.beans.factory.ObjectFactory

class BeanContainer(private val context: ServletContext) {
    fun getContext(): ServletContext = context

    val domainName: String
        get() = context.getInitParameter("domain") ?: "standalone"

    private val beans = ConcurrentHashMap<String, Any>()
    private val destructionCallbacks = LinkedHashMap<String, Runnable>()

    fun get(name: String, factory: ObjectFactory<*>): Any {
        beans[name]?.let { return it }
        // A lock rather than computeIfAbsent: creating a bean may create further beans of this container.
        synchronized(this) {
            return beans[name] ?: factory.getObject().also { beans[name] = it }
        }
    }

    fun remove(name: String): Any? {
        synchronized(destructionCallbacks) { destructionCallbacks.remove(name) }
        return beans.remove(name)
    }

    fun registerDestructionCallback(name: String, callback: Runnable) {
        synchronized(destructionCallbacks) { destructionCallbacks[name] = callback }
    }

    /**
     * Destroys the beans in the reverse order of their destruction callbacks' registration.
     */
    fun close() {
        val callbacks = synchronized(destructionCallbacks) { destructionCallbacks.toList().also { destructionCallbacks.clear() } }
        callbacks.asReversed().forEach { (name, callback) ->
            try {
                callback.run()
            } catch (e: Exception) {
                logger.warn(e) { "Failed to destroy local bean $name of $domainName" }
            }
        }
        beans.clear()
    }

    override fun toString() = "BeanContainer($domainName)"

    companion object : KLogging()
}
