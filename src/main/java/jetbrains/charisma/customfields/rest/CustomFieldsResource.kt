/*
 * Serves custom field prototypes as a REST collection. Reading lists all prototypes, optionally
 * narrowed by filter parameters. Creating adds a prototype of the given type unless one with the
 * same name and type exists. Replacing the list changes only ordinals. Deleting clears
 * auto-attachment and defaults, then queues a job that removes the usages and the prototype. Reads
 * need any one of three permissions, while replacement needs project update permission.
 */
package jetbrains.charisma.customfields.rest

import java.util.Locale

import javax.ws.rs.BadRequestException
import javax.ws.rs.PUT

import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.persistence.XdCustomFieldsUser
import jetbrains.charisma.customfields.plugin.customFieldTypesManager
import jetbrains.charisma.main.gapStoreProvider
import jetbrains.charisma.persistence.customfields.userActionJobContainer
import jetbrains.charisma.persistent.security.assertAccess
import jetbrains.charisma.persistent.xdLoggedInUser
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.components.SequenceReplacer
import jetbrains.gap.resource.defaultSecurityFilter
import jetbrains.youtrack.core.legacy.flush
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.db.XodusDatabase
import jetbrains.youtrack.gaprest.db.mapping.SimpleTypeMapping
import jetbrains.youtrack.gaprest.db.resource.XodusRootEntitySequenceResource
import jetbrains.youtrack.gaprest.db.util.find
import jetbrains.youtrack.gaprest.exception.LocalizedFieldException
import jetbrains.youtrack.gaprest.filters.gapRequest
import jetbrains.youtrack.refactoring.applySilently

import kotlinx.dnq.query.asSequence

/**
 * Resource that provides the list of custom field prototypes in the system.
 */
class CustomFieldsResource : XodusRootEntitySequenceResource(
        gapStoreProvider, SimpleTypeMapping(XdCustomFieldPrototype, CustomField::class.java),
        defaultSecurityFilter), SequenceReplacer<DatabaseEntity> {

    override fun getAll(): Sequence<DatabaseEntity> {
        // Blank values are dropped and the rest lower-cased. If none remain, the set is null and
        // no filtering happens. For example, ?filter=&filter=Priority yields {"priority"}.
        val requestedNamesOrIds = gapRequest?.getParameterValues("filter")
                ?.filter { it.isNotBlank() }
                ?.takeIf { it.isNotEmpty() }
                ?.map { it.toLowerCase(Locale.ROOT) }
                ?.toSet()

        var matchingFields = XdCustomFieldPrototype.all().asSequence()
        if (requestedNamesOrIds != null) {
            // match by entity id or by case-insensitive name / presentation
            matchingFields = matchingFields.filter {
                requestedNamesOrIds.contains(it.entityId.toString())
                        || requestedNamesOrIds.contains(it.name.toLowerCase(Locale.ROOT))
                        || requestedNamesOrIds.contains(it.presentation.toLowerCase(Locale.ROOT))
            }
        }

        // Each matching prototype is exposed through the CustomField REST view of its underlying
        // entity.
        return matchingFields.map { XodusDatabase.wrap(CustomField::class.java, it.entity) as CustomField }
    }

    override fun assertAccess() {
        val currentUser = xdLoggedInUser
        // Any single one of these permissions is enough to read the list.
        assertAccess(
                currentUser.hasPermission(Permission.READ_ISSUE)
                        || currentUser.hasPermission(Permission.UPDATE_PROJECT)
                        || currentUser.hasPermission(Permission.ADMIN_READ_APP))
    }

    fun assertUpdateAccess() {
        assertAccess(
                xdLoggedInUser.hasPermission(Permission.UPDATE_PROJECT))
    }

    /**
     * Replacing the list uses the stricter check, which needs project update permission only.
     */
    override fun assertReplaceAccess() {
        assertUpdateAccess()
    }

    override fun doCreate(entity: DatabaseEntity): DatabaseEntity {
        entity as CustomField
        val typeName = entity.fieldType.id
        val fieldType = customFieldTypesManager.getType(typeName)
        // A missing name fails the request before any type or prototype lookup uses it.
        val name = entity.name ?: throw BadRequestException("Field name is required")
        // Uniqueness is per name and type pair, so a same-named prototype of a different type does
        // not block creation.
        val prototype: XdCustomFieldPrototype? = XdCustomFieldPrototype.findPrototype(name, fieldType)
        if (prototype == null) {
            val field = XodusDatabase.wrap(CustomField::class.java, fieldType.findOrCreatePrototype(name).entity) as CustomField
            // The new prototype starts from the name alone, then takes the remaining submitted
            // properties.
            field.updateFrom(entity)
            return field
        } else {
            throw LocalizedFieldException("name", CustomField::class.java, "must-be-unique",
                    "Resources.field_with_name_and_type_already_exists", name, fieldType.name)
        }
    }

    override fun doSet(newValue: List<DatabaseEntity>): Sequence<DatabaseEntity> {
        newValue.forEach({ data ->
            data as CustomField
            // Entries lacking either an id or an ordinal are skipped. Prototypes failing canUpdate
            // keep their old ordinal without an error.
            if (data.provides(CustomField::id) && data.provides(ProjectCustomField::ordinal)) {
                val prototype: CustomField = data.find()
                if (prototype.canUpdate()) {
                    prototype.ordinal = data.ordinal
                }
            }
        })
        // The response is the full, unfiltered list after reordering.
        return filterAll(null)
    }

    @PUT
    override fun put(newValue: List<Entity>?): List<Entity> {
        // The super qualifier selects the SequenceReplacer implementation of put for PUT requests.
        return super<SequenceReplacer>.put(newValue)
    }

    override fun doDelete(entity: DatabaseEntity) {
        entity as CustomField
        // Every usage is checked before any field state is changed here.
        entity.usages.forEach({ it.assertCanRemove() })
        entity.isAutoAttached = false
        entity.fieldDefaults.clear()
        val user = XdCustomFieldsUser.get() as XdUser
        // The job runs as the XdCustomFieldsUser user and is tied to this entity. Usages are
        // removed silently and flushed first, so the prototype is removed only after its usages
        // are gone.
        userActionJobContainer.submitOrReplaceSilentJob(user, "remove custom field", arrayOf(entity.xdEntity)) {
            applySilently {
                entity.usages.forEach({ it.remove() })
            }
            flush()
            entity.xdEntity.doRemove()
            flush()
        }
    }
}
