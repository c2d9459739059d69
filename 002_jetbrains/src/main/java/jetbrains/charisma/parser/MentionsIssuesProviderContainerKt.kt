@file:JvmName("MentionsIssuesProviderContainerKt")

package jetbrains.charisma.parser

import jetbrains.springframework.configuration.runtime.ServiceLocator

fun getMentionsProvider(): MentionsIssuesProviderContainer {
    return ServiceLocator.getBean("mentionsProvider") as MentionsIssuesProviderContainer
}
