package jetbrains.charisma.main

import java.io.File
import java.net.InetSocketAddress
import java.util.EnumSet
import javax.servlet.DispatcherType
import javax.servlet.ServletContextEvent
import javax.servlet.ServletContextListener
import javax.servlet.http.HttpSessionListener
import javax.ws.rs.Path
import javax.ws.rs.ext.Provider
import jetbrains.gap.resource.json.GapFeature
import jetbrains.springframework.configuration.runtime.ServiceLocator
import mu.KLogging
import org.apache.logging.log4j.Level
import org.apache.logging.log4j.core.LoggerContext
import org.apache.logging.log4j.core.config.Configurator
import org.apache.logging.log4j.core.config.DefaultConfiguration
import org.eclipse.jetty.server.NetworkConnector
import org.eclipse.jetty.server.Server
import org.eclipse.jetty.servlet.FilterHolder
import org.eclipse.jetty.servlet.ServletContextHandler
import org.eclipse.jetty.servlet.ServletHolder
import org.glassfish.jersey.media.multipart.MultiPartFeature
import org.glassfish.jersey.server.ResourceConfig
import org.glassfish.jersey.server.ServerProperties
import org.glassfish.jersey.servlet.ServletContainer
import org.springframework.context.annotation.ClassPathScanningCandidateComponentProvider
import org.springframework.core.type.filter.AnnotationTypeFilter
import webr.framework.controller.RequestProcessingFilter
import webr.framework.controller.WebLocalScope

/**
 * The program's packages: their Spring components become beans, their REST resources and
 * providers are served under [API_PATH].
 */
val APPLICATION_PACKAGES = listOf("jetbrains.charisma", "jetbrains.youtrack", "jetbrains.jetpass", "unnamed")

const val API_PATH = "/api"

/**
 * Embedded Jetty serving the Jersey application under [API_PATH]. On start the servlet context
 * creates the Spring context through the service locator (whose listeners then initialize the
 * application) and hands the REST resources and providers to Jersey; on stop it shuts the
 * application down and closes the context.
 */
class WebServer(host: String, port: Int, val dataFolder: File) {
    private val server = Server(InetSocketAddress(host, port))
    private val resourceConfig = ResourceConfig()
    private val context = ServletContextHandler(ServletContextHandler.SESSIONS)

    init {
        context.contextPath = "/"
        context.setInitParameter("database.location", dataFolder.path)
        context.addEventListener(ApplicationContextListener())
        context.addFilter(FilterHolder(RequestProcessingFilter()), "/*", EnumSet.of(DispatcherType.REQUEST, DispatcherType.ASYNC))
        context.addServlet(ServletHolder(ServletContainer(resourceConfig)).apply { initOrder = 1 }, "$API_PATH/*")
        server.handler = context
        server.stopAtShutdown = false
    }

    /**
     * The port the server listens on, known once it has started.
     */
    val port: Int
        get() = (server.connectors.first() as NetworkConnector).localPort

    fun start() {
        server.start()
        if (!context.isAvailable) {
            server.stop()
            throw IllegalStateException("The application failed to start")
        }
        logger.info { "Serving ${server.uri.resolve(API_PATH.removePrefix("/"))} with data in $dataFolder" }
    }

    fun stop() {
        if (server.isStarted || server.isStarting) {
            logger.info { "Stopping the server" }
            server.stop()
        }
    }

    fun join() = server.join()

    private inner class ApplicationContextListener : ServletContextListener {
        override fun contextInitialized(event: ServletContextEvent) {
            val servletContext = event.servletContext
            WebLocalScope.setDefaultContext(servletContext)
            WebLocalScope.setLocalBeanContainer(WebLocalScope.getContainer(servletContext))
            try {
                ServiceLocator.init(APPLICATION_PACKAGES, servletContext)
                registerRestComponents()
                ServiceLocator.getBeansOfType(HttpSessionListener::class.java).values.forEach { context.sessionHandler.addEventListener(it) }
            } finally {
                WebLocalScope.removeLocalBeanContainer()
            }
        }

        override fun contextDestroyed(event: ServletContextEvent) {
            WebLocalScope.setLocalBeanContainer(WebLocalScope.getContainer(event.servletContext))
            try {
                shutdownApplication()
            } finally {
                ServiceLocator.close()
                WebLocalScope.removeLocalBeanContainer()
            }
        }
    }

    /**
     * Beans annotated as REST resources or providers, or marked as the web framework's, are served
     * as they are; annotated classes that are no beans are created by Jersey, with Spring
     * injection through the Spring bridge (which finds the context in the servlet context).
     */
    private fun registerRestComponents() {
        val ctx = ServiceLocator.applicationContext
        resourceConfig.property(ServerProperties.WADL_FEATURE_DISABLE, true)
        resourceConfig.register(MultiPartFeature::class.java)
        resourceConfig.register(GapFeature::class.java)
        val beans = (ctx.getBeansWithAnnotation(Path::class.java).values +
                ctx.getBeansWithAnnotation(Provider::class.java).values +
                ctx.getBeansOfType(jetbrains.mps.webr.rpc.rest.runtime.Resource::class.java).values +
                ctx.getBeansOfType(jetbrains.mps.webr.rpc.rest.runtime.Provider::class.java).values).distinct()
        beans.forEach { resourceConfig.register(it) }
        val beanClasses = beans.map { it.javaClass }
        val scanner = ClassPathScanningCandidateComponentProvider(false).apply {
            addIncludeFilter(AnnotationTypeFilter(Path::class.java))
            addIncludeFilter(AnnotationTypeFilter(Provider::class.java))
        }
        val classes = APPLICATION_PACKAGES.flatMap { scanner.findCandidateComponents(it) }
                .map { Class.forName(it.beanClassName) }
                .filter { cls -> beanClasses.none { cls.isAssignableFrom(it) } }
                .distinct()
        classes.forEach { resourceConfig.register(it) }
        logger.info { "REST resources and providers: ${(beanClasses + classes).map { it.name }.sorted()}" }
    }

    /**
     * Runs before the Spring context closes.
     */
    private fun shutdownApplication() {
        YouTrackShutdown.shutdown()
    }

    companion object : KLogging()
}

/**
 * Settings (system properties): `server.host` (default localhost), `server.port` (default 8080; 0
 * takes a free port) and `database.location`, the data folder (default "teamsysdata" in the
 * user's home).
 */
fun main() {
    // Without a logging configuration file, log at INFO to the console rather than errors only.
    if (LoggerContext.getContext(false).configuration is DefaultConfiguration) {
        Configurator.setRootLevel(Level.INFO)
    }
    val server = WebServer(
            System.getProperty("server.host", "localhost"),
            Integer.getInteger("server.port", 8080),
            File(System.getProperty("database.location") ?: File(System.getProperty("user.home"), "teamsysdata").path))
    Runtime.getRuntime().addShutdownHook(Thread({ server.stop() }, "server-shutdown"))
    server.start()
    server.join()
}
