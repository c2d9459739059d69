/*
 * Top-level accessors that fetch Spring beans from ServiceLocator by name and cast them to their
 * declared types, so code outside dependency injection can reach shared services. Each getter
 * looks the bean up again on every read and does not store it.
 */
@file:JvmName("BeansKt")

package jetbrains.youtrack.config

import jetbrains.exodus.env.Environment
import jetbrains.springframework.configuration.runtime.ServiceLocator
import jetbrains.youtrack.api.application.ApplicationStateHolder
import jetbrains.youtrack.api.ring.RingConfig
import jetbrains.youtrack.api.ring.RingServiceDiscovery
import jetbrains.youtrack.api.ring.RingUrls
import jetbrains.youtrack.api.slack.SlackApplicationService
import jetbrains.youtrack.core.persistent.persistentEntityStore
import webr.framework.controller.CentralManager

/**
 * The as cast throws ClassCastException if the bean registered under this name has another type.
 */
val centralManager
    get() = ServiceLocator.getBean("centralManager") as CentralManager

val applicationStateHolder
    get() = ServiceLocator.getBean("applicationStateHolder") as ApplicationStateHolder

/**
 * Unlike the other accessors, this one reads the environment from persistentEntityStore, not from
 * ServiceLocator.
 */
val persistentDataEnvironment: Environment
    get() = persistentEntityStore.environment

val ringConfig: RingConfig
    get() = ServiceLocator.getBean("ringConfig") as RingConfig

val ringServiceDiscovery: RingServiceDiscovery
    get() = ServiceLocator.getBean("ringServiceDiscovery") as RingServiceDiscovery

val ringUrls: RingUrls
    get() = ServiceLocator.getBean("ringUrls") as RingUrls

val slackIntegrationService: SlackApplicationService
    get() = ServiceLocator.getBean("slackApplicationService") as SlackApplicationService

val suppliedFiltersProvider: SuppliedFiltersProvider
    get() = ServiceLocator.getBean("suppliedFiltersProvider") as SuppliedFiltersProvider

val systemEventsBanner: SystemEventsBanner
    get() = ServiceLocator.getBean("systemEventsBanner") as SystemEventsBanner
