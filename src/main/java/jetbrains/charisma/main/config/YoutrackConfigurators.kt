/*
 * Runs every registered configurator in list order. An exception thrown by one stops the ones
 * after it.
 */
package jetbrains.charisma.main.config

import jetbrains.youtrack.core.annotations.LocalScoped

import mu.KLogging

import org.springframework.stereotype.Service

@Service
@LocalScoped
class YoutrackConfigurators(private val configurators: List<YoutrackConfigurator>) {
    companion object : KLogging()

    fun configure() {
        configurators.forEach { it.configure() }
    }
}
