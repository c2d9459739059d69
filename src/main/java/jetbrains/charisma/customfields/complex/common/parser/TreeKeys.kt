/*
 * Exposes the archived group value tree key bean through a top-level property.
 */
package jetbrains.charisma.customfields.complex.common.parser

import jetbrains.springframework.configuration.runtime.ServiceLocator

val archivedGroupValueTreeKey: ArchivedGroupValueTreeKey
    get() {
        // The bean is looked up on every access, not cached.
        return ServiceLocator.getBean("archivedGroupValueTreeKey") as ArchivedGroupValueTreeKey
    }
