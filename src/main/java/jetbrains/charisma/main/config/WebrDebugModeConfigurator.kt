/*
 * Turns the web framework's debug mode on or off at configuration time. It reads a JVM system
 * property, and anything but a case-insensitive `true` means off.
 */
package jetbrains.charisma.main.config

import jetbrains.youtrack.core.annotations.LocalScoped

import org.springframework.stereotype.Component

import webr.framework.controller.CentralManager

@Component
@LocalScoped
class WebrDebugModeConfigurator(
        private val centralManager: CentralManager
) : YoutrackConfigurator {
    override fun configure() {
        centralManager.setDebugMode(java.lang.Boolean.getBoolean("jetrbains.mps.webr.debugMode").toString())
    }
}
