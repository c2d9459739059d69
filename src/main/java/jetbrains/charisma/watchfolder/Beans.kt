/*
 * Fetches the saved-queries container bean from the service locator on every read.
 */
package jetbrains.charisma.watchfolder

import jetbrains.springframework.configuration.runtime.ServiceLocator

val savedQueriesProvider: DefaultSavedQueriesContainer
    get() = ServiceLocator.getBean("savedQueriesProvider") as DefaultSavedQueriesContainer
