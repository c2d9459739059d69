/*
 * Looks up the "keyContainer" bean from ServiceLocator on every read and casts it to KeyContainer.
 */
package jetbrains.charisma.ssl.keystore

import jetbrains.mps.webr.htmlComponent.runtime.KeyContainer
import jetbrains.springframework.configuration.runtime.ServiceLocator

val keyContainer: KeyContainer
    get() = ServiceLocator.getBean("keyContainer") as KeyContainer
