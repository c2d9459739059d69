// Stands in for the web framework's local scope: Spring beans kept once per servlet context (domain), the thread's container chosen per request or job.
package webr.framework.controller

import java.util.concurrent.ConcurrentHashMap
import javax.servlet.ServletContext
import org.slf4j.MDC
import org.springframework.beans.factory.ObjectFactory
import org.springframework.beans.factory.config.ConfigurableBeanFactory
import org.springframework.beans.factory.config.Scope

object WebLocalScope : Scope {
    /**
     * Name under which the service locator registers this scope.
     */
    const val SCOPE_NAME = "local"

    /**
     * Logging context key holding the domain of the thread's container.
     */
    const val MDC_SERVLET_CONTEXT_KEY = "domain"

    private val containers = ConcurrentHashMap<ServletContext, BeanContainer>()
    private val localContainer = ThreadLocal<BeanContainer>()

    @Volatile
    private var defaultContext: ServletContext? = null

    /**
     * The servlet context whose container serves threads that have none of their own.
     */
    fun setDefaultContext(context: ServletContext) {
        defaultContext = context
    }

    fun getContainer(context: ServletContext): BeanContainer = containers.computeIfAbsent(context) { BeanContainer(it) }

    /**
     * The thread's container, else the one of the default servlet context.
     */
    fun getContainer(): BeanContainer = localContainer.get()
            ?: getContainer(defaultContext ?: throw IllegalStateException("No servlet context is set for the local scope"))

    fun getContainerDontCreate(): BeanContainer? = localContainer.get()

    /**
     * A null container removes the thread's container.
     */
    fun setLocalBeanContainer(container: BeanContainer?) {
        if (container == null) {
            removeLocalBeanContainer()
            return
        }
        localContainer.set(container)
        MDC.put(MDC_SERVLET_CONTEXT_KEY, container.domainName)
    }

    fun removeLocalBeanContainer() {
        localContainer.remove()
        MDC.remove(MDC_SERVLET_CONTEXT_KEY)
    }

    override fun get(name: String, objectFactory: ObjectFactory<*>): Any = getContainer().get(name, objectFactory)

    override fun remove(name: String): Any? = getContainer().remove(name)

    override fun registerDestructionCallback(name: String, callback: Runnable) = getContainer().registerDestructionCallback(name, callback)

    override fun resolveContextualObject(key: String): Any? = null

    override fun getConversationId(): String = getContainer().domainName

    /**
     * Destroys the local beans of every container.
     */
    fun closeContainers() {
        containers.values.forEach { it.close() }
        containers.clear()
    }

    @JvmStatic
    private fun close(beanFactory: ConfigurableBeanFactory) {
        if (beanFactory.getRegisteredScope(SCOPE_NAME) === this) {
            closeContainers()
        }
    }
}
