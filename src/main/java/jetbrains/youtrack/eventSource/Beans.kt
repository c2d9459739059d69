/*
 * Accessors that look up each event-source bean by name from ServiceLocator on every read, so
 * callers always get the bean that is currently registered. The file also holds the liveupdate
 * logger and the slow-operation thresholds.
 */
package jetbrains.youtrack.eventSource

import jetbrains.springframework.configuration.runtime.ServiceLocator
import jetbrains.youtrack.api.events.EventMergeProvider
import mu.KLogger
import mu.NamedKLogging

val onlineUsersCounter : jetbrains.youtrack.eventSource.OnlineUsersCounter get() = ServiceLocator.getBean("onlineUsersCounter") as jetbrains.youtrack.eventSource.OnlineUsersCounter
val eventSourceBus : jetbrains.youtrack.eventSource.EventSourceBusResource get() = ServiceLocator.getBean("eventSourceBusResource") as jetbrains.youtrack.eventSource.EventSourceBusResource
val liveUpdateEventProducer : LiveUpdateEventProducer get() = ServiceLocator.getBean("liveUpdateEventProducer") as LiveUpdateEventProducer
val eventMergeProvider : EventMergeProvider get() = ServiceLocator.getBean("eventMergeProvider") as EventMergeProvider

/**
 * Slow-write timing in EventOutputContainerImpl.write runs only while this logger has debug
 * enabled.
 */
val liveUpdateLog: KLogger = NamedKLogging("liveupdate").logger
/**
 * EventOutputContainerImpl.write compares this value directly with a System.nanoTime difference,
 * and only writes that take longer are logged.
 */
const val millisSlowWrite = 2000000000
const val millisSlowQuery = 20000000
