// Stands in for the maker's service locator: one Spring application context that owns every bean.
package jetbrains.springframework.configuration.runtime

import javax.servlet.ServletContext
import mu.KLogging
import org.springframework.beans.TypeConverter
import org.springframework.beans.factory.NoSuchBeanDefinitionException
import org.springframework.beans.factory.config.DependencyDescriptor
import org.springframework.beans.factory.support.DefaultListableBeanFactory
import org.springframework.context.annotation.ClassPathBeanDefinitionScanner
import org.springframework.core.annotation.OrderUtils
import org.springframework.core.io.Resource
import org.springframework.core.io.support.PathMatchingResourcePatternResolver
import org.springframework.core.io.support.ResourcePatternResolver
import org.springframework.web.context.WebApplicationContext
import org.springframework.web.context.support.GenericWebApplicationContext
import webr.framework.controller.WebLocalScope

interface IServiceLocator {
    val resourceLoader: ResourcePatternResolver
    fun getBean(id: String): Any
    fun getOptionalBean(id: String): Any?
    fun <T> getBeansOfType(type: Class<T>): Map<String, T>
    fun <T> getLocalBeansOfType(type: Class<T>): Map<String, T>
    fun init()
    fun isFake(): Boolean
    fun close()
}

/**
 * [init] builds the context from the web framework's beans and the components found in
 * [basePackages] (as the root web application context of [servletContext] when one is set), then
 * runs [ServiceLocatorListener.onAfterInit] of every listener bean: a listener
 * runs after the listeners its dependee names name, otherwise in `@Order` order (0 when none).
 */
object ServiceLocator : IServiceLocator, KLogging() {
    private val FRAMEWORK_PACKAGES = listOf("webr.framework", "jetbrains.mps.webr")

    @Volatile
    var basePackages: List<String> = emptyList()

    @Volatile
    var servletContext: ServletContext? = null

    @Volatile
    private var context: GenericWebApplicationContext? = null

    val applicationContext: GenericWebApplicationContext
        get() = context ?: throw IllegalStateException("Service locator is not initialized")

    fun isInited() = context != null

    override val resourceLoader: ResourcePatternResolver
        get() = context ?: PathMatchingResourcePatternResolver()

    fun init(packages: List<String>, servletContext: ServletContext?) {
        basePackages = packages
        this.servletContext = servletContext
        init()
    }

    @Synchronized
    override fun init() {
        check(context == null) { "Service locator is already initialized" }
        val packages = FRAMEWORK_PACKAGES + basePackages
        logger.info { "Creating application context from $packages" }
        val servletContext = servletContext
        val ctx = GenericWebApplicationContext(ExtensionListsBeanFactory()).apply { if (servletContext != null) setServletContext(servletContext) }
        ctx.beanFactory.registerScope(WebLocalScope.SCOPE_NAME, WebLocalScope)
        ClassPathBeanDefinitionScanner(ctx).scan(*packages.toTypedArray())
        context = ctx
        try {
            ctx.refresh()
        } catch (e: Throwable) {
            context = null
            throw e
        }
        servletContext?.setAttribute(WebApplicationContext.ROOT_WEB_APPLICATION_CONTEXT_ATTRIBUTE, ctx)
        try {
            runListeners(ctx)
        } catch (e: Throwable) {
            close()
            throw e
        }
        logger.info { "Application context is up with ${ctx.beanDefinitionCount} beans" }
    }

    private fun runListeners(ctx: GenericWebApplicationContext) {
        val listeners = ctx.getBeansOfType(ServiceLocatorListener::class.java)
        val pending = listeners.entries
                .sortedBy { OrderUtils.getOrder(ctx.getType(it.key) ?: it.value.javaClass, 0) }
                .toMutableList()
        val done = HashSet<String>()
        while (pending.isNotEmpty()) {
            val next = pending.firstOrNull { entry -> entry.value.getDependeeNames().all { it in done || it !in listeners } }
                    ?: throw IllegalStateException("Service locator listeners wait on each other: ${pending.map { it.key }}")
            logger.debug { "Running onAfterInit of ${next.key}" }
            next.value.onAfterInit()
            done += next.key
            pending.remove(next)
        }
    }

    override fun getBean(id: String): Any = applicationContext.getBean(id)

    fun <T> getBean(type: Class<T>): T = applicationContext.getBean(type)

    override fun getOptionalBean(id: String): Any? = context?.takeIf { it.containsBean(id) }?.getBean(id)

    fun beanDefined(id: String) = context?.containsBean(id) ?: false

    override fun <T> getBeansOfType(type: Class<T>): Map<String, T> = applicationContext.getBeansOfType(type)

    override fun <T> getLocalBeansOfType(type: Class<T>): Map<String, T> {
        val factory = applicationContext.beanFactory
        return applicationContext.getBeanNamesForType(type)
                .filter { factory.containsBeanDefinition(it) && factory.getBeanDefinition(it).scope == WebLocalScope.SCOPE_NAME }
                .associateWith { type.cast(factory.getBean(it)) }
    }

    fun getResources(locationPattern: String): Array<Resource> = resourceLoader.getResources(locationPattern)

    override fun isFake() = false

    @Synchronized
    override fun close() {
        val ctx = context ?: return
        ctx.servletContext?.removeAttribute(WebApplicationContext.ROOT_WEB_APPLICATION_CONTEXT_ATTRIBUTE)
        try {
            WebLocalScope.closeContainers()
            ctx.close()
        } finally {
            context = null
        }
        logger.info { "Application context is closed" }
    }
}

/**
 * Injects an empty list or set where the program collects the beans of an extension point that no
 * bean implements, whether the injection is required or not.
 */
private class ExtensionListsBeanFactory : DefaultListableBeanFactory() {
    override fun doResolveDependency(descriptor: DependencyDescriptor, beanName: String?, autowiredBeanNames: MutableSet<String>?, typeConverter: TypeConverter?): Any? =
            try {
                super.doResolveDependency(descriptor, beanName, autowiredBeanNames, typeConverter) ?: noExtensions(descriptor)
            } catch (e: NoSuchBeanDefinitionException) {
                noExtensions(descriptor) ?: throw e
            }

    private fun noExtensions(descriptor: DependencyDescriptor): Any? = when (descriptor.dependencyType) {
        java.util.List::class.java, java.util.Collection::class.java -> emptyList<Any>()
        java.util.Set::class.java -> emptySet<Any>()
        else -> null
    }
}
