/*
 * Exposes three beans as top-level properties, looked up by name through ServiceLocator. Each read
 * looks the bean up again and casts it, throwing ClassCastException on a type mismatch.
 */
@file:JvmName("BeansKt")

package jetbrains.charisma.persistent.security

import jetbrains.springframework.configuration.runtime.ServiceLocator
import jetbrains.youtrack.api.ring.RingAPI
import jetbrains.youtrack.api.ring.RingTeamApi

val visibilityOptionsProviderFactory: VisibilityOptionsProviderFactory get() = ServiceLocator.getBean("visibilityOptionsProviderFactory") as VisibilityOptionsProviderFactory
val ringTeamApi: RingTeamApi get() = ServiceLocator.getBean("ringTeamApi") as RingTeamApi
val ringApi: RingAPI get() = ServiceLocator.getBean("ringApi") as RingAPI
