/*
 * Resolves the shared category tree key from the service locator, for code that is built without
 * injection.
 */
@file:JvmName("CustomFieldKeyWordInstallerKt")

package jetbrains.charisma.customfields.complex.common.parser

import jetbrains.charisma.parser.CategoryTreeKey
import jetbrains.springframework.configuration.runtime.ServiceLocator

internal fun getCategoryTreeKey(): CategoryTreeKey = ServiceLocator.getBean("categoryTreeKey") as CategoryTreeKey
