/*
 * Filters issues by a bundle custom field whose value, rather than a chosen field, decides which
 * fields apply. A bundle value is resolved through its bundle to the prototypes and project fields
 * that the logged-in user may read. Those results drive acceptance checks, prototype lookup and
 * per-prototype issue queries. Values that are not BundleCustomFieldValue fall back to the
 * parent's behavior, or produce null or empty results.
 */
package jetbrains.charisma.customfields.complex.common.parser

import jetbrains.charisma.customfields.complex.common.BundleCustomFieldType
import jetbrains.charisma.customfields.parser.XdAloneCustomField
import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.persistence.XdProjectCustomField
import jetbrains.charisma.customfields.persistence.fields.XdField
import jetbrains.charisma.customfields.plugin.customFieldsSecurity
import jetbrains.charisma.main.isEmpty
import jetbrains.charisma.parser.filter.BaseFieldValue
import jetbrains.charisma.persistent.xdLoggedInUser
import jetbrains.exodus.query.LinkEqual
import jetbrains.youtrack.api.context.IContext
import jetbrains.youtrack.api.parser.IFieldValue
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.security.Security

import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.emptyQuery
import kotlinx.dnq.query.query

open class ParserAloneBundleField<T : XdField?>(override val customFieldType: BundleCustomFieldType<*, *>) : XdAloneCustomField<T>(customFieldType.getKey(), customFieldType.getTreeKeys()) {

    override fun acceptsFieldValue(context: IContext, activity: IContext.Activity, projects: Iterable<XdProject>, value: IFieldValue<*>): Boolean {
        // A bundle value is accepted if some readable project field uses its bundle. If projects
        // is empty, any such field is enough. Otherwise the field's "project" link must be one of
        // the given projects, and this requires that the link be present.
        if (value !is BundleCustomFieldValue<*>) return super.acceptsFieldValue(context, activity, projects, value)
        return getReadPermittedProjectCustomFields(value, false, context).asSequence().any {
            if (projects.isEmpty()) {
                true
            } else {
                val project = XdProject(it.entity.getLink("project")!!)
                projects.contains(project)
            }
        }
    }

    /**
     * The safe cast makes any other value type yield null, which the lookups below turn into empty
     * queries.
     */
    override fun getBaseFieldValue(filterField: IFieldValue<*>?): BaseFieldValue<T>? {
        return (filterField as? BundleCustomFieldValue<*>) as BaseFieldValue<T>?
    }

    override fun getPrototypes(value: IFieldValue<*>): XdQuery<XdCustomFieldPrototype> {
        // With no field value, or a value without a bundle, the result is an empty prototype
        // query.
        val fieldValue = (getBaseFieldValue(value))?.fieldValue ?: return emptyQuery(XdCustomFieldPrototype)
        val bundle = fieldValue.bundle ?: return emptyQuery(XdCustomFieldPrototype)
        // The access mode includes removed fields, so prototypes no longer in use can still be
        // matched.
        return customFieldsSecurity.getPermittedCustomFieldPrototypes(xdLoggedInUser, bundle,
                Security.CustomFieldsAccess.UNSORTED_READ_WITH_REMOVED)
    }

    override fun filterIssues(it: XdCustomFieldPrototype, value: T?): XdQuery<XdIssue> {
        // The prototype's id names the issue link that is compared with the value's entity.
        return XdIssue.query(LinkEqual(it.id, value?.entity))
    }

    override fun getReadPermittedProjectCustomFields(value: IFieldValue<*>, sorted: Boolean, ctx: IContext): XdQuery<XdProjectCustomField> {
        val fieldValue = (getBaseFieldValue(value))?.fieldValue ?: return emptyQuery(XdProjectCustomField)
        val bundle = fieldValue.bundle ?: return emptyQuery(XdProjectCustomField)
        // The sorted flag chooses SORTED_READ over UNSORTED_READ. acceptsFieldValue passes false
        // because it only checks for existence.
        return customFieldsSecurity.getPermittedProjectCustomFields(xdLoggedInUser, bundle, if (sorted) Security.CustomFieldsAccess.SORTED_READ else Security.CustomFieldsAccess.UNSORTED_READ)
    }
}
