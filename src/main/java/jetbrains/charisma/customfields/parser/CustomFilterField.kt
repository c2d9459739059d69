/*
 * Wraps a custom field as a filter field, built from the base field's custom field prototype.
 * usedIn collects the distinct projects of the prototype's per-project instances. projects narrows
 * that list to the ones the current user can read before wrapping them for REST. Lookup by id goes
 * from the prototype to the categorized field service and then wraps the result.
 */
package jetbrains.charisma.customfields.parser

import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.persistence.XdProjectCustomField
import jetbrains.charisma.customfields.plugin.categorizedFieldService
import jetbrains.charisma.customfields.rest.CustomField
import jetbrains.charisma.keyword.FilterField
import jetbrains.charisma.persistent.Project
import jetbrains.youtrack.api.parser.IField
import jetbrains.youtrack.api.rest.RestPublic
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.gaprest.RestInternal
import jetbrains.youtrack.gaprest.db.XodusDatabase
import jetbrains.youtrack.persistent.isAccessible
import jetbrains.youtrack.persistent.tryFindById
import kotlinx.dnq.toXd
import kotlinx.dnq.query.mapDistinct
import kotlinx.dnq.query.toList

@RestPublic
open class CustomFilterField(_baseField: IField? = null) : AbstractCustomFilterField(_baseField) {

    /**
     * Throws when the base field has no custom field prototype, so this wrapper only works around
     * custom fields.
     */
    override val xdField: XdCustomFieldPrototype
        get() = baseField.customFieldPrototype!!.toXd()

    val customField: CustomField
        get() = XodusDatabase.wrap(CustomField::class.java, xdField.entity)

    @RestInternal
    val projects: Iterable<jetbrains.charisma.persistent.Project>
        get() = usedIn
                .filter { it.isAccessible(Operation.READ) }
                .map { XodusDatabase.wrap(Project::class.java, it.entity) }

    /**
     * Returns null when no prototype has this id or the categorized field service finds no field
     * for it.
     */
    override fun find(id: String): FilterField? =
            XdCustomFieldPrototype.tryFindById(id)
                    ?.let { categorizedFieldService.findCategorizedField(it) }
                    ?.let { CustomFilterField(it) }

    override val usedIn: List<XdProject>
        get() = xdField.instances.mapDistinct(XdProjectCustomField::project).toList()

    /**
     * Gives false both when the field is not attached to the project and when that attachment is
     * not readable.
     */
    override fun isAccessibleInProject(project: XdProject): Boolean {
        val pcf = xdField.getProjectCustomField(project)
        return pcf != null && pcf.isAccessible(Operation.READ)
    }
}
