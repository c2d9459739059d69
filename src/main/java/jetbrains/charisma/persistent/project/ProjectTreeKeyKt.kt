/*
 * These top-level getters look up the two project tree key beans by name in the service locator
 * and cast them on every access.
 */
@file:JvmName("ProjectTreeKeyKt")

package jetbrains.charisma.persistent.project

import jetbrains.springframework.configuration.runtime.ServiceLocator

val projectTreeKey: ProjectTreeKey
    get() = ServiceLocator.getBean("projectTreeKey") as ProjectTreeKey

val projectShortNameTreeKey: ProjectShortNameTreeKey
    get() = ServiceLocator.getBean("projectShortNameTreeKey") as ProjectShortNameTreeKey
