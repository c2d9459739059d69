package jetbrains.jetpass.spring

import jetbrains.springframework.configuration.runtime.ServiceLocator
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty
import org.springframework.context.ApplicationContext
import org.springframework.context.annotation.Scope
import webr.framework.controller.WebLocalScope

object SpringUtils {
    /**
     * The application context, or null while it is not up.
     */
    fun getSpringContext(): ApplicationContext? = if (ServiceLocator.isInited()) ServiceLocator.applicationContext else null

    /**
     * A property whose value is the bean [name] (by default, the property's name). A [cached] bean
     * is looked up once; otherwise on every read, as beans of a narrower scope must be.
     */
    fun <T> bean(name: String? = null, cached: Boolean = true): ReadOnlyProperty<Any?, T> = object : ReadOnlyProperty<Any?, T> {
        private var value: T? = null

        @Suppress("UNCHECKED_CAST")
        override fun getValue(thisRef: Any?, property: KProperty<*>): T {
            value?.let { return it }
            val context = getSpringContext() ?: throw IllegalStateException("The application context is not up")
            return (context.getBean(name ?: property.name) as T).also { if (cached) value = it }
        }
    }
}

fun <T> bean(name: String? = null): ReadOnlyProperty<Any?, T> = SpringUtils.bean(name)

/**
 * Beans kept once per domain (servlet context) rather than once per application.
 */
@Target(AnnotationTarget.CLASS, AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.RUNTIME)
@Scope(WebLocalScope.SCOPE_NAME)
annotation class LocalScope
