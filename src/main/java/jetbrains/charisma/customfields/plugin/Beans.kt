/*
 * Gives top-level access to the custom-field service beans through `ServiceLocator`, so callers
 * outside Spring injection can reach them.
 */
package jetbrains.charisma.customfields.plugin

import jetbrains.charisma.customfields.plugin.converter.CustomFieldConverters
import jetbrains.charisma.customfields.security.CustomFieldsSecurity
import jetbrains.springframework.configuration.runtime.ServiceLocator

/**
 * Each property looks its bean up by name on every access. A bean of another type fails the cast.
 */
val customFieldConverters: CustomFieldConverters
  get() = ServiceLocator.getBean("customFieldConverters") as CustomFieldConverters

/**
 * The bean name here is `customTypesManager`, not the property's name. Renaming either one
 * requires matching the registered bean name.
 */
val customFieldTypesManager: CustomFieldTypeManager
  get() = ServiceLocator.getBean("customTypesManager") as CustomFieldTypeManager

val categorizedFieldService: CategorizedFieldService
  get() = ServiceLocator.getBean("categorizedFieldService") as CategorizedFieldService

val buildDecorator: BuildDecorator
  get() = ServiceLocator.getBean("buildDecorator") as BuildDecorator

val customFieldsSecurity: CustomFieldsSecurity
  get() = ServiceLocator.getBean("customFieldsSecurity") as CustomFieldsSecurity

val stateMachineProvider: StateMachineProvider
  get() = ServiceLocator.getBean("stateMachineProvider") as StateMachineProvider
