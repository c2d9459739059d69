/*
 * A Spring service tied to the application lifecycle. On the first start it installs the supplied
 * shortcuts, and on every start it applies the current shortcut settings.
 */
package jetbrains.charisma.shortcuts

import java.util.Locale

import jetbrains.charisma.persistent.xdApplicationMetaData
import jetbrains.springframework.configuration.runtime.ServiceLocator
import jetbrains.youtrack.api.application.AppLifecycleListener

import mu.KLogging

import org.springframework.stereotype.Service

@Service
class ShortcutInstallerLifecycleListener : AppLifecycleListener {

    /**
     * Looks up the bean by name, built from the simple class name with its first letter
     * lowercased, so SuppliedShortcuts becomes suppliedShortcuts.
     */
    override fun firstStart() {
        ((SuppliedShortcuts::class.java.simpleName.let { it.take(1).toLowerCase(Locale.ROOT) + it.drop(1) }).let { ServiceLocator.getBean(it) } as SuppliedShortcuts).install()
    }

    override fun start() {
        try {
            ShortcutsUtil.applyCurrent()
        } catch (e: Exception) {
            // A failure is logged, and the stored server shortcuts are cleared, instead of the
            // exception stopping startup.
            logger.warn(e) { "Failed to apply custom shortcuts" }
            xdApplicationMetaData.serverShortcuts = null
        }
    }

    companion object : KLogging()
}
