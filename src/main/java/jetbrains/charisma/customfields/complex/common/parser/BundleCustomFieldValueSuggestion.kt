/*
 * Builds the description shown with a suggested bundle value, naming where the bundle is used.
 * getDescription composes the text once and stores it through setDescription. Composing starts
 * from the project fields that use the bundle and that the logged-in user may read, narrows them
 * by the context projects and the context field, and joins at most two labels.
 */
package jetbrains.charisma.customfields.complex.common.parser

import jetbrains.charisma.customfields.Localization
import jetbrains.charisma.customfields.parser.BaseCustomFieldValueSuggestion
import jetbrains.charisma.customfields.persistence.XdProjectCustomField
import jetbrains.charisma.customfields.persistence.fields
import jetbrains.charisma.customfields.persistence.fields.XdBundle
import jetbrains.charisma.customfields.plugin.customFieldsSecurity
import jetbrains.charisma.main.size
import jetbrains.charisma.persistent.xdLoggedInUser
import jetbrains.exodus.query.IterableDecorator
import jetbrains.youtrack.api.parser.IField
import jetbrains.youtrack.api.parser.LocalContext
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.security.Security.CustomFieldsAccess
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.asIterable
import kotlinx.dnq.query.emptyQuery
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.flatMapDistinct
import kotlinx.dnq.query.intersect
import kotlinx.dnq.query.query

class BundleCustomFieldValueSuggestion(
        option: String,
        private val bundle: XdBundle<*>,
        context: LocalContext?
) : BaseCustomFieldValueSuggestion(option, null) {

    /**
     * Null when there is no context or no global context; a null value skips project filtering
     * entirely.
     */
    private val contextProjects: Iterable<XdProject>? = context?.globalContext?.contextProjects

    /**
     * Only the first field in the context is taken into account.
     */
    private val contextField: IField? = context?.fields?.firstOrNull()

    /**
     * A stored description wins; otherwise it is composed and stored, so later calls skip the
     * queries.
     */
    override fun getDescription(): String = super.getDescription() ?: composeDescription()
            .also { setDescription(it) }

    private fun readPermittedUsingBundleFields(): XdQuery<XdProjectCustomField> =
        customFieldsSecurity.getPermittedProjectCustomFields(
            xdLoggedInUser, bundle, CustomFieldsAccess.SORTED_READ
        )

    private fun composeDescription(): String {
        var fieldsUsingBundle = readPermittedUsingBundleFields()
        var singleProjectContext = false

        // With exactly one project, labels omit the project name because it is implied.
        if (contextProjects != null) {
            if (contextProjects.size == 1) {
                singleProjectContext = true

                val singleProject = contextProjects.first()
                fieldsUsingBundle = fieldsUsingBundle.query(XdProjectCustomField::project eq singleProject)
            } else {
                // An empty collection gives an empty query, so the intersection and the
                // description end up empty.
                val query = if (contextProjects is Collection<*> && contextProjects.isEmpty()) XdProject.emptyQuery()
                else XdProject.all().query(IterableDecorator(contextProjects.filterNotNull().map { it.entity }))

                fieldsUsingBundle = fieldsUsingBundle intersect query.flatMapDistinct(XdProject::fields)
            }
        }

        // Narrows the fields to those sharing the context field's prototype.
        if (contextField != null && contextField is CategorizedCustomField) {
            val value = contextField.prototype
            fieldsUsingBundle = fieldsUsingBundle.query(XdProjectCustomField::prototype eq value)
        }

        val usageDescriptions = if (singleProjectContext)
            fieldsUsingBundle.asIterable().map { it.prototype.presentation }
        else
            fieldsUsingBundle.asIterable().map {
                Localization.bundleValueSuggestion(it.prototype.presentation, it.project.shortName)
            }

        // The default separator and truncation apply, so fields A, B and C give "A, B, ...".
        return usageDescriptions.joinToString(limit = MAX_FIELD_NUMBER_IN_DESCRIPTION)
    }

    companion object {
        private const val MAX_FIELD_NUMBER_IN_DESCRIPTION = 2
    }
}
