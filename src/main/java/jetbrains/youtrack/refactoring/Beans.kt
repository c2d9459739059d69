/*
 * Fetches the plugged refactoring container bean from the service locator and casts it, repeating
 * the lookup on every read.
 */
package jetbrains.youtrack.refactoring

import jetbrains.springframework.configuration.runtime.ServiceLocator

val pluggedRefactoringContainer get() = ServiceLocator.getBean("pluggedRefactoringContainer") as PluggedRefactoringContainer
