/*
 * Exposes shared services as top-level accessors that look each one up by bean name through
 * ServiceLocator and cast it to the expected type.
 */
package jetbrains.charisma.persistence.customfields

import jetbrains.springframework.configuration.runtime.ServiceLocator
import jetbrains.youtrack.api.executor.UserActionJobContainer
import webr.framework.controller.BeanContainerAwareSingleThreadDelegatingJobProcessor

/**
 * A custom getter with no backing field, so every read repeats the lookup; a bean of another type
 * fails with ClassCastException at the caller.
 */
val userActionJobContainer: UserActionJobContainer get() {
  return ServiceLocator.getBean("userActionJobContainer") as UserActionJobContainer
}

val userActionJobProcessor: BeanContainerAwareSingleThreadDelegatingJobProcessor get() {
  return ServiceLocator.getBean("userActionJobProcessor") as BeanContainerAwareSingleThreadDelegatingJobProcessor
}


val templateTextFieldsProvider: TemplateTextFieldsProvider get() {
  return ServiceLocator.getBean("templateTextFieldsProvider") as TemplateTextFieldsProvider
}

/**
 * A function instead of a property, but it does the same lookup and cast.
 */
fun getIssueFieldsPlugin(): IssueFieldsPlugin {
    return ServiceLocator.getBean("issueFieldsPlugin") as IssueFieldsPlugin
}

val projectFieldsPlugin: ProjectFieldsPlugin get() {
    return ServiceLocator.getBean("projectFieldsPlugin") as ProjectFieldsPlugin
}
