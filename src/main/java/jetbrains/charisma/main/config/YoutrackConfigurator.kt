/*
 * Common contract for startup configuration steps that are run together as a list.
 */
package jetbrains.charisma.main.config

interface YoutrackConfigurator {
    fun configure()
}
