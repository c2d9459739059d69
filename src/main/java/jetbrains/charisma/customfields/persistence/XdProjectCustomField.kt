package jetbrains.charisma.customfields.persistence

import jetbrains.charisma.customfields.parser.NameValidationService
import jetbrains.charisma.customfields.persistence.fields.XdBundle
import jetbrains.charisma.customfields.plugin.customFieldsSecurity
import jetbrains.charisma.persistence.customfields.userActionJobContainer
import jetbrains.charisma.persistent.xdLoggedInUser
import jetbrains.exodus.entitystore.Entity
import jetbrains.mps.webr.runtime.templateComponent.LogicException
import jetbrains.youtrack.api.customfields.DetalizationLevel
import jetbrains.youtrack.api.customfields.FieldColor
import jetbrains.youtrack.api.customfields.FieldValueRenderer
import jetbrains.youtrack.core.l10n.localizer
import jetbrains.youtrack.core.legacy.LegacyStoreContainer
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.persistent.user.XdUserGroup
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.core.security.Security.CustomFieldsAccess
import jetbrains.youtrack.persistent.scheduledForRemoval
import jetbrains.youtrack.refactoring.processInBatchesReducingSequence
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.link.OnDeletePolicy
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.exclude
import kotlinx.dnq.query.firstOrNull
import kotlinx.dnq.query.isEmpty
import kotlinx.dnq.query.mapDistinct
import kotlinx.dnq.query.matches
import kotlinx.dnq.query.query
import kotlinx.dnq.query.size
import kotlinx.dnq.query.sortedBy
import kotlinx.dnq.xdBooleanProp
import kotlinx.dnq.xdChild0_1
import kotlinx.dnq.xdIntProp
import kotlinx.dnq.xdLink0_1
import kotlinx.dnq.xdLink1
import kotlinx.dnq.xdParent
import kotlinx.dnq.xdStringProp
import kotlinx.dnq.xdChildren0_N
import kotlinx.dnq.xdLink0_N

/**
 * Project custom fields are children of the project and are removed with it.
 */
val XdProject.fields by xdChildren0_N(XdProjectCustomField::project)
/**
 * CLEAR on both sides: deleting a project or a prototype only drops this link and never deletes
 * the other entity.
 */
val XdProject.prototypes by xdLink0_N(XdAbstractCustomFieldPrototype, onDelete = OnDeletePolicy.CLEAR, onTargetDelete = OnDeletePolicy.CLEAR)

// Project-specific order when the project keeps its own field order, otherwise the prototypes' order
val XdProject.sortedFields: XdQuery<XdProjectCustomField>
    get() = if (fieldsSorted) fields.sortedBy(XdProjectCustomField::ordinal) else fields.sortedBy(XdProjectCustomField::prototype, XdCustomFieldPrototype::ordinal)

fun XdProject.getProjectCustomField(prototype: XdCustomFieldPrototype): XdProjectCustomField? {
    return fields.query(XdProjectCustomField::prototype eq prototype).firstOrNull()
}

fun XdProject.getProjectCustomField(name: String): XdProjectCustomField? {
    // Returns the first of the project's fields whose prototype has this name, or null if none
    // matches.
    return fields.query(XdProjectCustomField::prototype matches (XdCustomFieldPrototype::name eq name)).firstOrNull()
}

fun XdUser.getPermittedProjectCustomFields(access: CustomFieldsAccess): XdQuery<XdProjectCustomField> = customFieldsSecurity.getPermittedProjectCustomFields(this, access)
fun XdUser.getPermittedProjectCustomFields(access: CustomFieldsAccess, prototype: XdCustomFieldPrototype): XdQuery<XdProjectCustomField> = customFieldsSecurity.getPermittedProjectCustomFields(this, access, prototype)

/**
 * True when every project in projects has this prototype attached and the logged-in user has
 * access there. An empty projects query always gives true.
 */
fun XdCustomFieldPrototype.isAccessibleInAllProjects(access: CustomFieldsAccess, projects: XdQuery<XdProject>): Boolean {
    val permittedProjects = xdLoggedInUser.getPermittedProjectCustomFields(access, this).mapDistinct(XdProjectCustomField::project)
    return projects.exclude(permittedProjects).isEmpty
}

/**
 * Keeps fields whose read permission name is PRIVATE_READ_ISSUE when isPrivate, else READ_ISSUE.
 * Fields with any other permission name are dropped either way.
 */
fun XdQuery<XdProjectCustomField>.filterPrivate(isPrivate: Boolean): XdQuery<XdProjectCustomField> {
    val permission = if (isPrivate) Permission.PRIVATE_READ_ISSUE else Permission.READ_ISSUE
    return query(XdProjectCustomField::readPermissionName eq permission.name)
}

/**
 * A custom field in a project: the project's settings of a field prototype, such as whether it
 * may be empty, the text shown for no value, who may see and update it, and its default values.
 * The values themselves are kept on the issues, under the prototype.
 */
abstract class XdProjectCustomField(entity: Entity) : XdEntity(entity) {
    companion object : XdNaturalEntityType<XdProjectCustomField>("ProjectCustomField", LegacyStoreContainer) {
        fun findProjectCustomField(name: String, project: XdProject): XdProjectCustomField? = project.getProjectCustomField(name)
    }

    var project: XdProject by xdParent(XdProject::fields)

    var prototype: XdCustomFieldPrototype by xdLink1(XdCustomFieldPrototype::instances)

    var condition: XdCustomFieldCondition? by xdChild0_1(XdCustomFieldCondition::parent)

    var ordinal by xdIntProp()

    var canBeEmpty by xdBooleanProp()

    /** The text shown for an empty value. */
    var nullValueText by xdStringProp()

    /** The name of the permission that reading the field takes. */
    var readPermissionName by xdStringProp()

    /** The name of the permission that updating the field takes. */
    var writePermissionName by xdStringProp()

    /** The group the field is shown to; null for everyone who may read it. */
    var visibleTo: XdUserGroup? by xdLink0_1(XdUserGroup, onTargetDelete = OnDeletePolicy.CLEAR)

    /** The group that may update the field; null for everyone who may update it. */
    var updatableBy: XdUserGroup? by xdLink0_1(XdUserGroup, onTargetDelete = OnDeletePolicy.CLEAR)

    /** A private field is read and updated with the permissions on private fields. */
    var isPrivate: Boolean
        get() = readPermissionName == Permission.PRIVATE_READ_ISSUE.name || writePermissionName == Permission.PRIVATE_UPDATE_ISSUE.name
        set(value) {
            readPermissionName = (if (value) Permission.PRIVATE_READ_ISSUE else Permission.READ_ISSUE).name
            writePermissionName = (if (value) Permission.PRIVATE_UPDATE_ISSUE else Permission.UPDATE_ISSUE).name
        }

    /** The set of values the field takes them from; null for fields of simple values. */
    open val bundle: XdBundle<*>? get() = null

    /** Whether the project is being removed, and the field with it. */
    val scheduledForRemoval: Boolean get() = project.scheduledForRemoval

    /** Whether default values are set to drafts when the field is saved. */
    open val shouldSetDefaultValuesForDrafts: Boolean get() = isNew

    val valueRenderer: FieldValueRenderer get() = prototype.type.getValueRenderer(nullValueText ?: "")

    /** The issues of the project that have a value in the field. */
    val issuesWithValues: XdQuery<XdIssue>
        get() = project.issues.exclude(prototype.type.filterIssues(project.issues, prototype, null))

    /** Attaches the prototype to the project, with the prototype's default settings. */
    fun init(prototype: XdCustomFieldPrototype, project: XdProject) {
        this.prototype = prototype
        this.project = project
        ordinal = project.fields.size()
        isPrivate = false
        canBeEmpty = true
        prototype.defaults.applyDefaults(this)
    }

    /** A field of the project for another prototype with the settings of this one. */
    open fun clone(prototype: XdCustomFieldPrototype): XdProjectCustomField {
        val field = prototype.findOrCreateProjectCustomField(project)
        field.canBeEmpty = canBeEmpty
        field.nullValueText = nullValueText
        field.ordinal = ordinal
        field.readPermissionName = readPermissionName
        field.writePermissionName = writePermissionName
        field.visibleTo = visibleTo
        field.updatableBy = updatableBy
        return field
    }

    open fun getDefaultValues(): Iterable<Any> = emptyList()

    open fun clearDefaults() {}

    /** The bundle the field used before the changes of the current session. */
    open fun getOldBundle(): XdBundle<*>? = null

    open fun isSimple(): Boolean = false

    /** Whether the text names a value of the field: here, the empty value of a field that may be empty. */
    open fun canSetValueString(value: String?): Boolean =
            canBeEmpty && (value == null || value.equals(nullValueText, ignoreCase = true))

    abstract fun createValueFromString(value: String): Any?

    /** The values of the issue in the field, as their names. */
    fun getValuesString(issue: XdIssue): List<String> =
            prototype.getValues(issue).map { valueRenderer.render(it, DetalizationLevel.PRIMITIVE_NO_LOCALIZATION) }

    /** Sets the values of the issue in the field from their names. */
    fun setValuesString(issue: XdIssue, values: Iterable<String>) {
        prototype.setValues(issue, values.mapNotNull { createValueFromString(it) })
    }

    fun isVisibleInIssue(issue: XdIssue): Boolean = condition?.isVisibleInIssue(issue) ?: true

    /**
     * Reading takes the read permission of the field in its project and, for a field shown to a
     * group, being in it; updating takes the update permission and, for a field updatable by a
     * group, being in it.
     */
    fun isAccessible(operation: Operation, user: XdUser = xdLoggedInUser): Boolean {
        if (user.isSystem) return true
        val update = operation != Operation.READ && operation != Operation.READ_BASIC
        val permissionName = (if (update) writePermissionName else readPermissionName)
                ?: (if (update) Permission.UPDATE_ISSUE else Permission.READ_ISSUE).name
        val group = if (update) updatableBy else visibleTo
        return user.hasPermissionInProject(Permission.valueOf(permissionName), project) && (group == null || user.isInGroup(group))
    }

    fun isAccessibleInIssue(operation: Operation, issue: XdIssue, user: XdUser? = xdLoggedInUser): Boolean =
            isVisibleInIssue(issue) && isAccessibleInIssueIgnoreCondition(operation, issue, user)

    /** As [isAccessible]; the reporter of a draft may also set its fields. */
    fun isAccessibleInIssueIgnoreCondition(operation: Operation, issue: XdIssue, user: XdUser? = xdLoggedInUser): Boolean {
        if (user == null) return false
        if (operation == Operation.UPDATE && issue.isDraft && issue.draftOwner == user && isAccessible(Operation.READ, user)) return true
        return isAccessible(operation, user)
    }

    fun getColor(issue: XdIssue): FieldColor = valueRenderer.getColor(prototype.getValue(issue))

    /** Refuses changes while a job on the field or its prototype runs. */
    fun assertCanBeEdited() {
        if (userActionJobContainer.hasUnfinishedJobs(this) || userActionJobContainer.hasUnfinishedJobs(prototype)) {
            throw LogicException(localizer.localizedMsg("CustomField.update_is_forbidden_while_has_running_jobs"))
        }
    }

    /** Whether the issue keeps its value when it moves to the project. */
    open fun canUseSameValue(issue: XdIssue, toProject: XdProject): Boolean = toProject.getProjectCustomField(prototype) != null

    /** Keeps the value of the issue that moves to the project where the project's field takes it, else clears it. */
    open fun moveValue(issue: XdIssue, toProject: XdProject) {
        if (!canUseSameValue(issue, toProject)) {
            prototype.setValue(issue, null)
        }
    }

    /** Clears the value of the field in the issues of the project, in batches. */
    fun clearValuesSafe() {
        issuesWithValues.processInBatchesReducingSequence("Cleared %d values of ${prototype.name} in ${project.shortName}") {
            prototype.setValue(it, null)
        }
    }

    /** Removes the field from its project with its values. */
    fun deleteField() {
        clearValuesSafe()
        doDelete()
    }

    fun doDelete() {
        project.prototypes.remove(prototype)
        delete()
    }

    override fun beforeFlush() {
        super.beforeFlush()
        NameValidationService.checkProjectField(this)
    }
}
