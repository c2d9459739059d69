/*
 * Extends the bundle parser field for state so that a GroupStateFieldValue is judged by the
 * issue's resolved timestamp rather than by state values. Query filtering and in-memory matching
 * both test resolved against null. Acceptance and field ids come from the state prototypes the
 * logged-in user may read. Every other value goes to the superclass.
 */
package jetbrains.charisma.customfields.complex.state.parser

import jetbrains.charisma.customfields.complex.common.parser.ParserAloneBundleField
import jetbrains.charisma.customfields.complex.state.SingleStateFieldType
import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.persistence.fields.XdState
import jetbrains.charisma.customfields.persistence.prototypes
import jetbrains.charisma.customfields.plugin.customFieldsSecurity
import jetbrains.charisma.customfields.security.allCustomFieldsCache
import jetbrains.charisma.persistent.xdLoggedInUser
import jetbrains.youtrack.api.context.IContext
import jetbrains.youtrack.api.parser.IFieldValue
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.Security.CustomFieldsAccess
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.intersect
import kotlinx.dnq.query.ne
import kotlinx.dnq.query.query

class ParserAloneStateField(fieldType: SingleStateFieldType) : ParserAloneBundleField<XdState>(fieldType) {

    override fun acceptsFieldValue(context: IContext, activity: IContext.Activity, projects: Iterable<XdProject>, value: IFieldValue<*>): Boolean {
        // A group value is accepted when the user can read at least one state prototype; the given
        // projects are not checked.
        if (value is GroupStateFieldValue) {
            return readPermittedProjectCustomFields.any()
        }

        return super.acceptsFieldValue(context, activity, projects, value)
    }

    override fun filter(value: IFieldValue<*>, context: IContext, me: XdUser): XdQuery<XdIssue>? {
        if (value is GroupStateFieldValue) {
            // Unresolved means resolved is null, and resolved means it holds any timestamp,
            // whatever the issue's current state values are.
            return if (value.isUnresolved) {
                XdIssue.query(XdIssue::resolved eq null)
            } else {
                XdIssue.query(XdIssue::resolved ne null)
            }
        }

        return super.filter(value, context, me)
    }

    override fun matchesIssue(issue: XdIssue, value: IFieldValue<*>?, context: IContext, me: XdUser): Boolean? {
        if (value is GroupStateFieldValue) {
            // This mirrors filter, so matching a single issue gives the same answer as the query
            // would.
            val isUnresolved = issue.resolved == null
            return value.isUnresolved == isUnresolved
        }

        return super.matchesIssue(issue, value, context, me)
    }

    override fun getIdsForFieldValue(value: IFieldValue<*>, context: IContext): Iterable<String> {
        if (value is GroupStateFieldValue) {
            // A group value covers every readable state prototype, not one bundle value, so all
            // their ids are returned.
            return readPermittedProjectCustomFields.asIterable().map { it.id }
        }

        return super.getIdsForFieldValue(value, context)
    }

    override fun isIgnoreUnresolvedSetting(value: IFieldValue<*>?): Boolean {
        // A null or group value skips the unresolved setting, because a group value already
        // chooses the resolved status itself.
        return value == null || value is GroupStateFieldValue
    }

    private val readPermittedProjectCustomFields: Sequence<XdCustomFieldPrototype>
        get() {
            // This is recomputed on each access. It takes the prototypes the user may read,
            // removed ones included, keeps those of this field type, and then keeps only the ones
            // present in allCustomFieldsCache.
            val permittedCustomFieldPrototypes = customFieldsSecurity.getPermittedCustomFieldPrototypes(xdLoggedInUser, CustomFieldsAccess.UNSORTED_READ_WITH_REMOVED)
            val allCustomFieldsPrototypes = allCustomFieldsCache.allCustomFieldPrototypes
            return permittedCustomFieldPrototypes.intersect(customFieldType.prototypes).asSequence().filter { allCustomFieldsPrototypes.contains(it) }
        }

}
