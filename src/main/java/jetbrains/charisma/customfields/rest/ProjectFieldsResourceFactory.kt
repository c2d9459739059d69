/*
 * Builds a project's custom-fields sub-resource, giving every request a new ProjectFieldsResource
 * over the given property and metadata.
 */
package jetbrains.charisma.customfields.rest

import jetbrains.charisma.persistent.Project
import jetbrains.gap.resource.metadata.MetaData
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.db.resource.ChildEntitySequenceResourceFactory
import kotlin.reflect.KMutableProperty1

/**
 * The same ProjectCustomField class is passed to the base factory and to each resource it creates,
 * so both declare one element type.
 */
object ProjectFieldsResourceFactory : ChildEntitySequenceResourceFactory<Project, DatabaseEntity>(ProjectCustomField::class.java) {
    override fun getSubResourceForEntity(parent: Project,
                                         property: KMutableProperty1<Project, Collection<DatabaseEntity>>,
                                         meta: MetaData<Project, Collection<DatabaseEntity>>): Any {
        return ProjectFieldsResource(parent, property, meta, ProjectCustomField::class.java)
    }
}
