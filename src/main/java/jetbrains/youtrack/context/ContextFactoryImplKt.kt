/*
 * Gives code outside Spring the contextFactory bean, fetched from the ServiceLocator on every read
 * of the property.
 */
@file:JvmName("ContextFactoryImplKt")

package jetbrains.youtrack.context

import jetbrains.springframework.configuration.runtime.ServiceLocator
import jetbrains.youtrack.api.context.ContextFactory

val contextFactory: ContextFactory get() = ServiceLocator.getBean("contextFactory") as ContextFactory
