/*
 * Stores one custom field prototype, the shared definition that projects attach through
 * XdProjectCustomField instances. The companion creates prototypes and looks them up by name,
 * localized name, id, project or type. Reading and writing issue values is handed to the
 * prototype's type, so the entity itself holds the type name, aliases, visibility flags and a
 * child defaults entity. Removal and type changes run their steps in a fixed order, and access
 * checks combine global permissions with the access rules of the attached project fields.
 */
package jetbrains.charisma.customfields.persistence

import jetbrains.charisma.customfields.listener.customFieldChangeHandlers
import jetbrains.charisma.customfields.parser.AliasTokenizer
import jetbrains.charisma.customfields.parser.NameValidationService
import jetbrains.charisma.customfields.plugin.CustomFieldType
import jetbrains.charisma.customfields.plugin.customFieldTypesManager
import jetbrains.charisma.persistent.xdApplicationMetaData
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.api.parser.FieldAlias
import jetbrains.youtrack.core.annotations.ApiClass
import jetbrains.youtrack.core.annotations.ApiDoc
import jetbrains.youtrack.core.annotations.ApiMethod
import jetbrains.youtrack.core.annotations.ApiScope
import jetbrains.youtrack.core.legacy.LegacyStoreContainer
import jetbrains.youtrack.core.legacy.flush
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.refactoring.applySilently
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.XdNaturalWrapper
import kotlinx.dnq.link.OnDeletePolicy
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.and
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.firstOrNull
import kotlinx.dnq.query.isNotEmpty
import kotlinx.dnq.query.mapDistinct
import kotlinx.dnq.query.matches
import kotlinx.dnq.query.ne
import kotlinx.dnq.query.query
import kotlinx.dnq.query.size
import kotlinx.dnq.xdBooleanProp
import kotlinx.dnq.xdChild1
import kotlinx.dnq.xdLink0_N
import kotlinx.dnq.xdStringProp

@ApiClass
@ApiDoc("Represents a prototype for project custom fields.")
class XdCustomFieldPrototype(entity: Entity) : XdAbstractCustomFieldPrototype(entity) {

    companion object : XdNaturalEntityType<XdCustomFieldPrototype>("CustomFieldPrototype", LegacyStoreContainer), XdNaturalWrapper {

        override fun naturalWrap(entity: Entity) = XdCustomFieldPrototype(entity)

        const val CUSTOM_FIELD_PREFIX = "__CUSTOM_FIELD__"

        /**
         * The id joins the prefix, the name and the application's customFieldNumber; ordinal is
         * the count of prototypes existing when this runs, so with 5 prototypes the new one gets
         * ordinal 5. init runs last and can override any value set above.
         */
        fun new(name: String, type: CustomFieldType<*, *>, init: XdCustomFieldPrototype.() -> Unit = {}) = XdCustomFieldPrototype.new {
            this.name = name
            typeName = customFieldTypesManager.getTypeName(type)
            defaultVisibility = true
            id = "$CUSTOM_FIELD_PREFIX${name}_${xdApplicationMetaData.customFieldNumber}"
            ordinal = XdCustomFieldPrototype.all().size()
            defaults = type.createEmptyDefaults()
            init()
        }

        /**
         * An exact name match takes priority: only when no prototype has that name does the lookup
         * use localizedName, so the result may be empty but is never null.
         */
        @ApiMethod(name = "findByNameOrLocalizedName", scopes = [ApiScope.PLUGIN])
        fun findPrototypes(name: String): XdQuery<XdCustomFieldPrototype> = XdCustomFieldPrototype.query(XdCustomFieldPrototype::name eq name).takeIf { it.isNotEmpty() }
                ?: XdCustomFieldPrototype.query(XdCustomFieldPrototype::localizedName eq name)

        /**
         * Uses the same name-then-localizedName fallback, restricted to prototypes whose typeName
         * matches, and returns the first hit or null.
         */
        fun findPrototype(name: String, type: CustomFieldType<*, *>): XdCustomFieldPrototype? {
            val typeNode = XdCustomFieldPrototype::typeName eq type.typeName
            return XdCustomFieldPrototype.query((XdCustomFieldPrototype::name eq name) and typeNode).firstOrNull()
                    ?: XdCustomFieldPrototype.query((XdCustomFieldPrototype::localizedName eq name) and typeNode).firstOrNull()
        }

        fun findPrototypeUsedInProject(name: String, project: XdProject): XdCustomFieldPrototype? {
            val field = XdProjectCustomField.findProjectCustomField(name, project)
            return field?.prototype
        }

        fun findPrototypeById(id: String): XdCustomFieldPrototype? {
            return XdCustomFieldPrototype.query(XdCustomFieldPrototype::id eq id).firstOrNull()
        }

        /**
         * Selects the project's fields whose prototype has this type, then maps them to
         * prototypes; mapDistinct keeps each prototype once even if several fields point to it.
         */
        fun findPrototype(project: XdProject, type: CustomFieldType<*, *>): XdQuery<XdCustomFieldPrototype> {
            val typeName = customFieldTypesManager.getTypeName(type)
            return project.fields.query(XdProjectCustomField::prototype matches (XdCustomFieldPrototype::typeName eq typeName))
                    .mapDistinct(XdProjectCustomField::prototype)
        }
    }

    var aliases by xdStringProp()

    var defaultVisibility by xdBooleanProp()

    var autoAttached by xdBooleanProp()

    /**
     * Deleting the prototype cascades to its project fields, while deleting a project field only
     * clears the link back here.
     */
    val instances by xdLink0_N(XdProjectCustomField::prototype, onDelete = OnDeletePolicy.CASCADE, onTargetDelete = OnDeletePolicy.CLEAR)

    var defaults  by xdChild1(XdCustomFieldDefaults::prototype)

    /**
     * The superclass hook runs first, then names are checked whenever this prototype is flushed.
     */
    override fun beforeFlush() {
        super.beforeFlush()
        NameValidationService.checkPrototype(this)
    }

    fun getValue(issue: XdIssue): Any? {
        return type.getValue(issue, this)
    }

    fun setValue(issue: XdIssue, value: Any?) {
        type.setValue(issue, this, value)
    }

    fun setValues(issue: XdIssue, value: Iterable<Any>): Any {
        return type.setValues(issue, this, value)
    }

    val isMultiValue
        get() = type.isMultiValue()

    val nameWithId: String
        get() = "$name[$id]"

    fun getProjectCustomField(project: XdProject): XdProjectCustomField? =
            instances.query(XdProjectCustomField::project eq project).firstOrNull()

    /**
     * A null element returns null without calling the type; otherwise the type's result is
     * returned.
     */
    fun addValue(issue: XdIssue, element: XdEntity?): Unit? =
            element?.let { type.addValue(issue, this, it) }

    fun removeValue(issue: XdIssue, valueToRemove: XdEntity?): Unit? =
            valueToRemove?.let { type.removeValue(issue, this, it) }

    @ApiMethod(scopes = [ApiScope.PLUGIN])
    fun findOrCreateProjectCustomField(project: XdProject): XdProjectCustomField = type.getProjectCustomField(project, this)

    /**
     * Values are cleared on each project field while they are still linked, because the delete in
     * doRemove cascades to those fields; the flush inside applySilently then commits the removal.
     */
    fun deleteField() {
        applySilently {
            instances.asSequence().forEach(XdProjectCustomField::clearValuesSafe)
            doRemove()
            flush()
        }
    }

    /**
     * The removed-prototype record is built from this entity before delete, while its data can
     * still be read.
     */
    fun doRemove() {
        XdRemovedCustomFieldPrototype.new(this)
        delete()
    }

    /**
     * The field is taken out of the old type's prefix trees and associations first, and the old
     * type is saved before typeName is overwritten, so change handlers receive it; the new type
     * registers the field only after typeName is updated.
     */
    fun changeType(type: CustomFieldType<*, *>) {
        this.type.removeFieldFromPrefixTrees(this)
        this.type.unregisterAssociation(this)
        val oldType = this.type
        typeName = customFieldTypesManager.getTypeName(type)
        customFieldChangeHandlers.handleChangeFieldType(this, oldType)
        type.registerAssociation(this)
        type.addFieldToPrefixTrees(this)
    }

    fun getAliases(startOrdinal: Int): Iterable<FieldAlias> =
            AliasTokenizer(aliases).toFieldAliases(startOrdinal)

    /**
     * Reads pass with either global permission or when any attached project field is readable. For
     * other operations, auto-attached prototypes need ADMIN_UPDATE_APP; otherwise every
     * non-archived project using the field must allow UPDATE, and with no such project all() over
     * the empty sequence returns true.
     */
    override fun isAccessible(operation: Operation, user: XdUser): Boolean {
        if (operation == Operation.READ) {
            return user.hasPermission(Permission.ADMIN_READ_APP)
                    || user.hasPermission(Permission.UPDATE_PROJECT)
                    || instances.asSequence().any { it.isAccessible(operation, user) }
        } else if (autoAttached) {
            return user.hasPermission(Permission.ADMIN_UPDATE_APP)
        }
        // archived projects do not restrict updates
        val usedInProjects = instances.mapDistinct(XdProjectCustomField::project).query(XdProject::archived ne true)
        return usedInProjects.asSequence().all { it.isAccessible(Operation.UPDATE, user) }
    }
}
