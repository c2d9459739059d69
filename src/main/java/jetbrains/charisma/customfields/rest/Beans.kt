/*
 * Top-level getters that look up Spring beans by name through ServiceLocator on each read and cast
 * them to the expected type, so a bean of another type fails the cast at the read.
 */
package jetbrains.charisma.customfields.rest

import jetbrains.springframework.configuration.runtime.ServiceLocator

/**
 * The REST wrappers of each custom field type.
 */
val bundleTypeAwareCollection: TypesAwareCollection
    get() = ServiceLocator.getBean("typesAwareCollection") as TypesAwareCollection

val customFieldConditionWrapper: CustomFieldConditionWrapper
    get() = ServiceLocator.getBean("customFieldConditionWrapper") as CustomFieldConditionWrapper

val customFieldUsagesProvider: CustomFieldUsagesProvider
    get() = ServiceLocator.getBean("customFieldUsagesProvider") as CustomFieldUsagesProvider
