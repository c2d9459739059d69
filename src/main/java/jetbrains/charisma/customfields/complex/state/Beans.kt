/*
 * Fetches the bean named "stateFieldType" from the service locator on every read.
 */
package jetbrains.charisma.customfields.complex.state

import jetbrains.springframework.configuration.runtime.ServiceLocator

val singleStateFieldType: SingleStateFieldType
    get() =  ServiceLocator.getBean("stateFieldType") as SingleStateFieldType
