@file:JvmName("ProjectTreeKeyKt")

package jetbrains.charisma.persistent.project

import jetbrains.springframework.configuration.runtime.ServiceLocator

/**
 * Looked up by bean name; the cast throws if that bean has another type.
 */
fun getProjectTreeKey(): ProjectTreeKey {
    return ServiceLocator.getBean("projectTreeKey") as ProjectTreeKey
}

fun getProjectShortNameTreeKey(): ProjectShortNameTreeKey {
    return ServiceLocator.getBean("projectShortNameTreeKey") as ProjectShortNameTreeKey
}
