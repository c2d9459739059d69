/*
 * Declares project field hooks: updating a project from another, wrapping a raw stored field
 * entity, and supplying a delegate for a project's field collection.
 */
package jetbrains.charisma.persistence.customfields

import jetbrains.charisma.persistent.Project
import jetbrains.exodus.entitystore.Entity
import jetbrains.gap.resource.metadata.Delegate
import jetbrains.youtrack.gaprest.db.DatabaseEntity

interface ProjectFieldsPlugin {
    fun updateProject(project: Project, that: Project)

    fun wrapProjectField(field: Entity): DatabaseEntity

    fun getDelegate(project: Project): Delegate<Project, Collection<DatabaseEntity>>

}
