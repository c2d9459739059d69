/*
 * Fetches the single-value and multi-value build field type beans by name from the service locator
 * on every read, and casts each to its type.
 */
package jetbrains.charisma.customfields.complex.build

import jetbrains.springframework.configuration.runtime.ServiceLocator

val singleBuildFieldType : SingleBuildFieldType get() {
    return ServiceLocator.getBean("singleBuildFieldType") as SingleBuildFieldType
}

val multiBuildFieldType : MultiBuildFieldType get() {
    return ServiceLocator.getBean("multiBuildFieldType") as MultiBuildFieldType
}
