/*
 * Fetches the checker bean by name anew on every read.
 */
package jetbrains.youtrack.license

import jetbrains.springframework.configuration.runtime.ServiceLocator

val charismaLicenseChecker
    get() = ServiceLocator.getBean("charismaLicenseChecker") as CharismaLicenseCheckerContainer
