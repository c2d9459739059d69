/*
 * Resolves the shared TransientChangesMultiplexer bean by name from the Spring service locator on
 * every property read.
 */
package jetbrains.youtrack.dnq

import jetbrains.exodus.entitystore.TransientChangesMultiplexer
import jetbrains.springframework.configuration.runtime.ServiceLocator

val transientChangesMultiplexer : TransientChangesMultiplexer get() = ServiceLocator.getBean("transientChangesMultiplexer") as TransientChangesMultiplexer
