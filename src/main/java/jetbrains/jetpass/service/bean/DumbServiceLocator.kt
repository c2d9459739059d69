/*
 * Backs IServiceLocator with whatever Spring context SpringUtils holds at the moment of each call,
 * fetching it afresh rather than caching it; init and close do nothing, so closeLocal is the only
 * cleanup step.
 */
package jetbrains.jetpass.service.bean

import jetbrains.jetpass.spring.SpringUtils
import jetbrains.springframework.configuration.runtime.IServiceLocator
import org.springframework.beans.factory.config.ConfigurableBeanFactory
import org.springframework.context.support.AbstractApplicationContext
import org.springframework.core.io.support.ResourcePatternResolver
import webr.framework.controller.WebLocalScope

/**
 * A service locator that looks beans up directly in the Spring context.
 * Lookups by type always return empty maps.
 */
object DumbServiceLocator : IServiceLocator {
    override val resourceLoader: ResourcePatternResolver
        get() = SpringUtils.getSpringContext() as ResourcePatternResolver

    /**
     * Unlike getOptionalBean, this requires a context: when none is set, the !! throws
     * NullPointerException.
     */
    override fun getBean(id: String): Any {
        return SpringUtils.getSpringContext()!!.getBean(id)
    }

    override fun <T> getBeansOfType(type: Class<T>): Map<String, T> = mapOf()

    override fun <T> getLocalBeansOfType(type: Class<T>): Map<String, T> = mapOf()

    override fun init() {}

    override fun isFake() = false

    override fun getOptionalBean(id: String): Any? {
        // Returns null when no context is set or the context has no bean with this id; the context
        // is fetched twice.
        return if (SpringUtils.getSpringContext()?.containsBean(id) == true) {
            SpringUtils.getSpringContext()?.getBean(id)
        } else null
    }

    override fun close() {
    }

    fun closeLocal() {
        // WebLocalScope.close is not public, so it is invoked reflectively
        val ctor = WebLocalScope::class.java.getDeclaredMethod("close", ConfigurableBeanFactory::class.java)
        ctor.isAccessible = true
        // Passing null as the receiver calls close as a static method, handing it the context's
        // bean factory.
        ctor.invoke(null, (SpringUtils.getSpringContext() as AbstractApplicationContext).beanFactory)
    }
}
