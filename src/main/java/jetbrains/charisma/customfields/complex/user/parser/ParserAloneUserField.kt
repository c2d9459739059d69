/*
 * Makes a standalone user custom field in the query parser also cover the predefined fields
 * predefinedFieldBy and predefinedFieldCommentedBy. Filtering unions the superclass issue query
 * with the issues those two fields give for the resolved user. Matching falls back to them only
 * when the superclass answers false. Prototypes and project custom fields come from user bundles:
 * one set from bundles holding all users, one from bundles holding the given user, each checked
 * through customFieldsSecurity for the logged-in user.
 */
package jetbrains.charisma.customfields.complex.user.parser

import jetbrains.charisma.customfields.complex.user.UserFieldType
import jetbrains.charisma.customfields.complex.user.singleUserFieldType
import jetbrains.charisma.customfields.parser.EmptyCustomFieldValue
import jetbrains.charisma.customfields.parser.XdAloneCustomField
import jetbrains.charisma.customfields.parser.emptyCustomFieldTreeKey
import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.persistence.XdProjectCustomField
import jetbrains.charisma.customfields.persistence.fields.XdUsersBundle
import jetbrains.charisma.customfields.security.allCustomFieldsCache
import jetbrains.charisma.keyword.IUserField
import jetbrains.charisma.keyword.predefinedFieldBy
import jetbrains.charisma.keyword.predefinedFieldCommentedBy
import jetbrains.charisma.parser.userGroupTreeKey
import jetbrains.charisma.parser.userTreeKey
import jetbrains.charisma.parser.filter.BaseFieldValue
import jetbrains.charisma.customfields.plugin.customFieldsSecurity
import jetbrains.charisma.persistent.xdLoggedInUser
import jetbrains.exodus.query.IterableDecorator
import jetbrains.youtrack.api.context.IContext
import jetbrains.youtrack.api.parser.IFieldValue
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.Security.CustomFieldsAccess
import jetbrains.youtrack.parser.api.PrefixIterableKey
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.asIterable
import kotlinx.dnq.query.contains
import kotlinx.dnq.query.emptyQuery
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.or
import kotlinx.dnq.query.query
import kotlinx.dnq.query.union

/**
 * The full and restricted access trees are taken from the UserFieldType passed in, so this parser
 * keeps the same tree keys as that type.
 */
class ParserAloneUserField(override protected val customFieldType: UserFieldType<*>) : XdAloneCustomField<XdUser>(userTreeKey, customFieldType.fullAccessTrees), IUserField {

    override val restrictedAccessTrees: Iterable<PrefixIterableKey<*>>
        get() = customFieldType.restrictedAccessTrees

    override val fullAccessTrees: Iterable<PrefixIterableKey<*>>
        get() = customFieldType.fullAccessTrees

    override fun getCommandTreeKeys(ctx: IContext): Iterable<PrefixIterableKey<*>> {
        // The command tree keys come in a fixed order: emptyCustomFieldTreeKey first, then the
        // keys inherited from IUserField, then userGroupTreeKey last.
        return listOf(emptyCustomFieldTreeKey) + super<IUserField>.getCommandTreeKeys(ctx) + userGroupTreeKey
    }

    /**
     * Explicitly selects the IUserField implementation instead of the one from XdAloneCustomField.
     */
    override fun getTreeKeys(ctx: IContext) = super<IUserField>.getTreeKeys(ctx)

    override fun filterIssues(it: XdCustomFieldPrototype, value: XdUser?): XdQuery<XdIssue> {
        return singleUserFieldType.filterIssues(XdIssue.all(), it, value)
    }

    override fun getIdsForFieldValue(value: IFieldValue<*>, context: IContext): Iterable<String> {
        val ids = super.getIdsForFieldValue(value, context)
        if (value is UserFieldValue) {
            // Only for a UserFieldValue are the ids of both predefined fields added, so one user
            // value can resolve to three fields; any other value keeps only the superclass ids.
            return ids + predefinedFieldBy.getIdsForFieldValue(value, context) + predefinedFieldCommentedBy.getIdsForFieldValue(value, context)
        }
        return ids
    }

    override fun acceptsFieldValue(context: IContext, activity: IContext.Activity, projects: Iterable<XdProject>, value: IFieldValue<*>): Boolean {
        // A UserFieldValue is accepted whatever the projects or activity; only other values are
        // judged by the superclass.
        return value is UserFieldValue || super.acceptsFieldValue(context, activity, projects, value)
    }

    override fun filter(value: IFieldValue<*>, context: IContext, me: XdUser): XdQuery<XdIssue>? {
        val superIssues = super.filter(value, context, me)
        // MyFieldValue stands for the current user me. Any other kind of value maps to null, and
        // then appendFilter returns superIssues unchanged.
        val user = when (value) {
            is MyFieldValue -> me
            is UserFieldValue -> value.fieldValue
            else -> null
        }
        return appendFilter(superIssues, user)
    }

    override fun matchesIssue(issue: XdIssue, value: IFieldValue<*>?, context: IContext, me: XdUser): Boolean? {
        val superMatches = super.matchesIssue(issue, value, context, me)
        // A true or null from the superclass is returned as is, so only a definite false leads on
        // to the predefined fields. An EmptyCustomFieldValue stays false, and an unknown value
        // type becomes null.
        if (superMatches != false) return superMatches
        return when (value) {
            is MyFieldValue -> matchesPredefined(issue, me)
            is UserFieldValue -> matchesPredefined(issue, value.fieldValue)
            is EmptyCustomFieldValue -> false
            else -> null
        }
    }

    override fun getBaseFieldValue(filterField: IFieldValue<*>?): BaseFieldValue<XdUser>? = filterField as? UserFieldValue

    override fun getPrototypes(value: IFieldValue<*>): XdQuery<XdCustomFieldPrototype> {
        // A value that is not a UserFieldValue, or one that carries no user, gives an empty
        // prototype query.
        val baseFieldValue = getBaseFieldValue(value)
                ?: return XdCustomFieldPrototype.emptyQuery()
        val user = baseFieldValue.fieldValue
                ?: return XdCustomFieldPrototype.emptyQuery()
        // user bundles that include all users or contain this user
        val allUsersBundles =
            XdUsersBundle.query(XdUsersBundle::containsAllUsersGroup eq true or (XdUsersBundle::aggregatedUsers contains user))
        // Starts from an empty query and unions in the permitted prototypes of each matching
        // bundle, removed ones included. If no bundle matches, the result stays empty.
        return allUsersBundles.asIterable().fold(XdCustomFieldPrototype.emptyQuery()) { acc, bundle ->
            acc union customFieldsSecurity.getPermittedCustomFieldPrototypes(xdLoggedInUser, bundle, CustomFieldsAccess.UNSORTED_READ_WITH_REMOVED)
        }
    }

    override fun getReadPermittedProjectCustomFields(value: IFieldValue<*>, sorted: Boolean, ctx: IContext): XdQuery<XdProjectCustomField>? {
        val baseFieldValue = getBaseFieldValue(value) ?: return XdProjectCustomField.emptyQuery()
        val permittedAllUsersBundleProjectCustomFields = customFieldsSecurity.getPermittedAllUsersBundleProjectCustomFields(xdLoggedInUser)
        // The empty case is only seen when the permitted fields come as a Collection. Otherwise
        // their non-null entities are wrapped into a query and form the base result.
        val result: XdQuery<XdProjectCustomField> = if (permittedAllUsersBundleProjectCustomFields is Collection<*> && permittedAllUsersBundleProjectCustomFields.isEmpty()) XdProjectCustomField.emptyQuery() else XdProjectCustomField.all().query(IterableDecorator(
            permittedAllUsersBundleProjectCustomFields
                .filterNotNull()
                .map { it.entity }))
        val user = baseFieldValue.fieldValue
                ?: return result
        // Bundle-specific fields are added only for users the cache finds in at least one bundle.
        return if (allCustomFieldsCache.isUserInAnyBundle(user)) appendPermittedCustomFields(user, result, sorted) else result
    }

    private fun appendPermittedCustomFields(user: XdUser, result: XdQuery<XdProjectCustomField>, sorted: Boolean): XdQuery<XdProjectCustomField> {
        val userBundles = allCustomFieldsCache.getUserBundles(user) ?: return XdProjectCustomField.emptyQuery()
        // Each cached bundle id adds its permitted project fields to the accumulated query. The
        // sorted flag chooses SORTED_READ or UNSORTED_READ.
        return userBundles.fold(result) { acc, bundleId ->
            acc union customFieldsSecurity.getPermittedProjectCustomFields(xdLoggedInUser, bundleId, if (sorted) CustomFieldsAccess.SORTED_READ else CustomFieldsAccess.UNSORTED_READ)
        }
    }

    private fun appendFilter(issues: XdQuery<XdIssue>?, user: XdUser?): XdQuery<XdIssue>? {
        if (user != null) {
            val filterBy = UserFieldValue.filter(predefinedFieldBy, user) ?: XdIssue.emptyQuery()
            val filterCommentedBy = UserFieldValue.filter(predefinedFieldCommentedBy, user) ?: XdIssue.emptyQuery()
            // A null issues query counts as empty, and a null predefined filter also becomes
            // empty. This way a user value always returns at least the issues from the predefined
            // fields.
            return (issues ?: XdIssue.emptyQuery()) union filterBy union filterCommentedBy
        }
        return issues
    }

    private fun matchesPredefined(issue: XdIssue, user: XdUser?): Boolean {
        // The commented-by check runs only when the by check is not true, and a null from it
        // counts as false.
        val b = UserFieldValue.matchesIssue(predefinedFieldBy, issue, user)
        if (b == true) return true
        val c = UserFieldValue.matchesIssue(predefinedFieldCommentedBy, issue, user)
        return c ?: false
    }
}
