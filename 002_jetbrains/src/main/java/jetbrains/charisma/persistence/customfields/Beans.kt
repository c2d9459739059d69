package jetbrains.charisma.persistence.customfields

import jetbrains.springframework.configuration.runtime.ServiceLocator
import jetbrains.youtrack.api.executor.UserActionJobContainer
import webr.framework.controller.BeanContainerAwareSingleThreadDelegatingJobProcessor

/**
 * Beans are resolved by name on every call; the cast throws if the lookup returns null or another
 * type.
 */
fun getUserActionJobContainer(): UserActionJobContainer {
  return ServiceLocator.getBean("userActionJobContainer") as UserActionJobContainer
}

/**
 * Bean names must match the Spring context definitions exactly.
 */
fun getUserActionJobProcessor(): BeanContainerAwareSingleThreadDelegatingJobProcessor {
  return ServiceLocator.getBean("userActionJobProcessor") as BeanContainerAwareSingleThreadDelegatingJobProcessor
}


fun getTemplateTextFieldsProvider(): TemplateTextFieldsProvider {
  return ServiceLocator.getBean("templateTextFieldsProvider") as TemplateTextFieldsProvider
}

fun getIssueFieldsPlugin(): IssueFieldsPlugin {
    return ServiceLocator.getBean("issueFieldsPlugin") as IssueFieldsPlugin
}

fun getProjectFieldsPlugin(): ProjectFieldsPlugin {
    return ServiceLocator.getBean("projectFieldsPlugin") as ProjectFieldsPlugin
}
