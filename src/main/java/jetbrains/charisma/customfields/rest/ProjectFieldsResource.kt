/*
 * Manages a project's custom fields as a REST child collection backed by the entity store.
 * Applying an element first checks update access on the parent's property, then doCreate looks up
 * the referenced global field, finds or creates the project's field for it, wraps it through the
 * handler for that field's type and copies the request's values in. Removal lets every usage bound
 * to that project field veto it, then submits the deletion as a silent user-action job. Element
 * resources implement set as apply-then-delete, built on these two paths.
 */
package jetbrains.charisma.customfields.rest

import jetbrains.charisma.customfields.persistence.XdCustomFieldsUser
import jetbrains.charisma.customfields.plugin.CustomFieldType
import jetbrains.charisma.persistence.customfields.userActionJobContainer
import jetbrains.charisma.persistent.Project
import jetbrains.exodus.entitystore.Entity
import jetbrains.gap.resource.EntityAccess
import jetbrains.gap.resource.components.impl.DelegateBasedSubResourceGetter
import jetbrains.gap.resource.components.impl.entity.ChildEntitySequenceElementResource
import jetbrains.gap.resource.metadata.MetaData
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.db.resource.XodusChildEntitySequenceResource
import jetbrains.youtrack.gaprest.db.util.find
import jetbrains.youtrack.gaprest.exception.require
import jetbrains.youtrack.refactoring.applySilently
import kotlin.reflect.KMutableProperty1

class ProjectFieldsResource(parent: Project,
                            property: KMutableProperty1<Project, Collection<DatabaseEntity>>,
                            meta: MetaData<Project, Collection<DatabaseEntity>>,
                            targetType: Class<out ProjectCustomField>)
    : XodusChildEntitySequenceResource<Project, DatabaseEntity>(parent, property, meta, targetType) {
    override fun doApply(entity: DatabaseEntity): DatabaseEntity {
        EntityAccess.assertUpdateAccess(parent, property)
        return doCreate(entity)
    }

    override fun doCreate(entity: DatabaseEntity): DatabaseEntity {
        entity as ProjectCustomField
        // require makes sure the request names a field, which the !! on the next line relies on.
        require(entity, ProjectCustomField::field)

        val field = entity.field!!.find()
        // The project field is wrapped by the handler registered for the global field's type, so
        // its concrete class follows that type.
        val projectField = field.xdEntity.findOrCreateProjectCustomField(parent.xdEntity).entity.wrap(field.customFieldType)
        projectField.updateFrom(entity)
        return projectField
    }

    private fun Entity.wrap(customFieldType: CustomFieldType<*, *>): ProjectCustomField {
        return bundleTypeAwareCollection.getTypeAware(customFieldType).wrapProjectCustomField(this)
    }

    override fun doDelete(entity: DatabaseEntity) {
        entity as ProjectCustomField
        val xdEntity = entity.xdEntity
        // Each usage tied to this exact project field may block removal through assertCanRemove
        // before anything is deleted; an entity with no field skips the check.
        entity.field?.let {
            customFieldUsagesProvider.getCustomFieldUsages(it)
                    .filterIsInstance<CustomFieldUsageWithProjectField>()
                    .filter { it.projectField?.xdEntity == xdEntity }
                    .forEach { it.assertCanRemove() }
        }

        // Deletion is submitted as a silent job attributed to XdCustomFieldsUser and tied to this
        // entity, with applySilently wrapping the deleteField call.
        userActionJobContainer.submitOrReplaceSilentJob(XdCustomFieldsUser.get(), "remove project custom field", arrayOf(xdEntity)) {
            applySilently { xdEntity.deleteField() }
        }
    }

    override fun getElementResource(element: DatabaseEntity): Any {
        return object : ChildEntitySequenceElementResource<Project, DatabaseEntity>(element, this, meta),
                DelegateBasedSubResourceGetter<DatabaseEntity> {
            override fun doSet(value: DatabaseEntity?): DatabaseEntity? {
                // Setting an element replaces it: the new value is applied, then the current field is
                // deleted unless it is the one applied; null only removes.
                val current = doGet()

                val result = if (value == null) {
                    null
                } else {
                    resource.doApply(value)
                }
                if (current != null && current != result) resource.doDelete(current)
                return result
            }
        }
    }
}
