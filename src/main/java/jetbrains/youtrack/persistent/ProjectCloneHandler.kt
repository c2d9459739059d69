/*
 * Copies data from a source project into a target, declaring which prerequisite stage it needs.
 */
package jetbrains.youtrack.persistent

import jetbrains.youtrack.core.persistent.issue.XdProject

interface ProjectCloneHandler {

    fun clone(source: XdProject, target: XdProject)

    val prerequisites: Prerequisites

    enum class Prerequisites {
        NONE, CLONED_CUSTOM_FIELDS, FLUSH, CLONED_BOARDS
    }
}
