/*
 * Exposes the registered mentions provider container as a top-level property, compiled into the
 * Java class named here.
 */
@file:JvmName("MentionsIssuesProviderContainerKt")

package jetbrains.charisma.parser

import jetbrains.springframework.configuration.runtime.ServiceLocator

/**
 * The getter looks the bean up again on every read, and a bean of another type fails the cast.
 */
val mentionsProvider: MentionsIssuesProviderContainer
    get() = ServiceLocator.getBean("mentionsProvider") as MentionsIssuesProviderContainer
