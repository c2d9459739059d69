/*
 * Exposes the predefined supplied fields as top-level properties that ask ServiceLocator for a
 * bean by name on each read and cast it to SuppliedField.
 */
package jetbrains.charisma.customfields.predefined

import jetbrains.springframework.configuration.runtime.ServiceLocator

/**
 * The result is not cached. A bean with this name that is not a SuppliedField makes the cast throw
 * ClassCastException.
 */
val issueType: SuppliedField
        get() = ServiceLocator.getBean("issueType") as SuppliedField

val issuePriority: SuppliedField
        get() = ServiceLocator.getBean("issuePriority") as SuppliedField

val issueState: SuppliedField
        get() = ServiceLocator.getBean("issueState") as SuppliedField

val issueSubsystem: SuppliedField
        get() = ServiceLocator.getBean("issueSubsystem") as SuppliedField

val issueFixBuild: SuppliedField
        get() = ServiceLocator.getBean("issueFixBuild") as SuppliedField

val issueAssignee: SuppliedField
    get() = ServiceLocator.getBean("issueAssignee") as SuppliedField

val issueAffectedVersions: SuppliedField
        get() = ServiceLocator.getBean("issueAffectedVersions") as SuppliedField

val issueFixVersions: SuppliedField
        get() = ServiceLocator.getBean("issueFixVersions") as SuppliedField

val issueDueDate: SuppliedField
    get() = ServiceLocator.getBean("issueDueDate") as SuppliedField
