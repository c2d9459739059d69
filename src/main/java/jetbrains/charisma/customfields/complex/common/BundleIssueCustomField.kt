/*
 * Describes how an issue custom field whose values are bundle elements resolves a submitted value.
 * It looks the value up by database id when one is given. Otherwise it looks it up by name in the
 * bundle attached to the project custom field. With neither an id nor a name the request is
 * rejected. The remaining overrides only delegate to the inherited implementations.
 */
package jetbrains.charisma.customfields.complex.common

import javax.ws.rs.BadRequestException

import jetbrains.charisma.customfields.Localization
import jetbrains.charisma.customfields.common.EntityIssueCustomField
import jetbrains.charisma.customfields.rest.ProjectCustomField
import jetbrains.charisma.persistent.Issue
import jetbrains.gap.resource.pojo.POJO
import jetbrains.gap.resource.pojo.adapt
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.db.XodusDatabase
import jetbrains.youtrack.gaprest.exception.LocalizedBadRequestException

import kotlin.ReplaceWith

interface BundleIssueCustomField<ValueType : BundleElement> : EntityIssueCustomField<ValueType> {

    val projectCustomField: ProjectCustomField?

    override fun findDatabaseEntity(value: DatabaseEntity): ValueType? {
        // The value is adapted to the element type up front so that its name can be read when no
        // id is provided.
        val element: BundleElement = adapt(value as POJO, valueClass)
        var entity: ValueType? = null
        // Id takes precedence over name: an id that matches no entity is an error and does not
        // fall back to a lookup by name.
        if (value.provides(DatabaseEntity::id)) {
            entity = super.findDatabaseEntity(value)
            if (entity == null) {
                throw LocalizedBadRequestException("Helpers.cant_find_entity_with_id", value.id)
            }
        } else {
            if (value.provides(BundleElement::name)) {
                // With no project custom field, no bundle or no element of that name, this chain
                // yields null, which becomes the not-found-by-name error below.
                val xdEntity = projectCustomField?.xdEntity?.bundle?.findElement(element.name)?.let { XodusDatabase.wrap(valueClass, it.entity) }
                entity = xdEntity as ValueType?
                if (entity == null) {
                    throw LocalizedBadRequestException("Helpers.cant_find_entity_with_name", element.name)
                }
            } else {
                throw BadRequestException(Localization.norNameOrIdWereProvided())
            }
        }
        return entity
    }

    /**
     * Follows the same id-then-name order as findDatabaseEntity, but returns the id or the element
     * name without querying the database.
     */
    override fun tryGetIdentifier(value: DatabaseEntity): String {
        val element: BundleElement = adapt(value as POJO, valueClass)
        var id: String
        if (value.provides(DatabaseEntity::id)) {
            id = value.id
        } else {
            if (value.provides(BundleElement::name)) {
                id = element.name
            } else {
                throw BadRequestException(Localization.norNameOrIdWereProvided())
            }
        }
        return id
    }

    @Deprecated("Use doFind without parent instead", ReplaceWith("doFind(value)"))
    override fun doFind(parent: Issue, value: ValueType): ValueType? {
        return super.doFind(parent, value)
    }

    override fun assertCanAccess(entity: ValueType?) {
        super.assertCanAccess(entity)
    }

    override fun doFind(
        parent: Issue,
        value: DatabaseEntity,
        clazz: Class<out ValueType>
    ): ValueType? {
        return super.doFind(parent, value, clazz)
    }

    override fun doFind(value: ValueType): ValueType? {
        return super.doFind(value)
    }

    override fun find(value: ValueType): ValueType? {
        return super.find(value)
    }
}
