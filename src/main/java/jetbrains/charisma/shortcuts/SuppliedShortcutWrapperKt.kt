/*
 * Fetches the "defaultSuppliedShortcuts" bean by name and casts it to SuppliedShortcutWrapper.
 */
package jetbrains.charisma.shortcuts

import jetbrains.springframework.configuration.runtime.ServiceLocator

fun getDefaultSuppliedShortcuts(): SuppliedShortcutWrapper =
  ServiceLocator.getBean("defaultSuppliedShortcuts") as SuppliedShortcutWrapper
