package jetbrains.charisma.main

import javax.servlet.ServletContextEvent
import javax.servlet.ServletContextListener
import org.eclipse.jetty.servlet.ServletContextHandler
import org.eclipse.jetty.servlet.ServletHolder
import org.glassfish.jersey.server.ResourceConfig
import org.glassfish.jersey.servlet.ServletContainer

const val PAST_LICENCE_FILTER = "/unlicensed"

/**
 * Serves the REST resources and providers of the server a second time, under
 * [PAST_LICENCE_FILTER] and without the licence filter, with the [extra] providers, so that jobs
 * behind the licence gate are reached over HTTP. Called before the server starts.
 */
fun WebServer.servePastLicenceFilter(vararg extra: Class<*>) {
    fun <T> field(name: String): T = WebServer::class.java.getDeclaredField(name).let { it.isAccessible = true; @Suppress("UNCHECKED_CAST") (it.get(this) as T) }
    val context: ServletContextHandler = field("context")
    val api: ResourceConfig = field("resourceConfig")
    val config = ResourceConfig()
    context.addEventListener(object : ServletContextListener {
        override fun contextInitialized(event: ServletContextEvent) {
            config.properties = api.properties
            api.classes.filter { it != YouTrackLicenseFilter::class.java }.forEach { config.register(it) }
            api.instances.filter { it !is YouTrackLicenseFilter }.forEach { config.register(it) }
            extra.forEach { config.register(it) }
        }
    })
    context.addServlet(ServletHolder(ServletContainer(config)).apply { initOrder = 2 }, "$PAST_LICENCE_FILTER/*")
}
