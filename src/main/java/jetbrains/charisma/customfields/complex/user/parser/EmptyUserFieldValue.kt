/*
 * Models the empty "no user" value of the predefined user fields by, updated by, voted by and
 * commented by in issue search queries. The parser finds it through the companion's findKeyWord in
 * the user prefix tree. acceptsPredefinedField limits which of the four fields it can bind to, and
 * filter and matchesIssue then give the database query and the per-issue check. Only voted by
 * selects anything, namely issues with no voters. The other three fields match no issue, and any
 * other field yields null.
 */
package jetbrains.charisma.customfields.complex.user.parser

import jetbrains.charisma.customfields.Localization
import jetbrains.charisma.keyword.predefinedFieldBy
import jetbrains.charisma.keyword.predefinedFieldCommentedBy
import jetbrains.charisma.keyword.predefinedFieldUpdatedBy
import jetbrains.charisma.keyword.predefinedFieldVotedBy
import jetbrains.charisma.parser.userTreeKey
import jetbrains.charisma.parser.filter.AbstractPredefinedFieldValue
import jetbrains.charisma.parser.filter.BaseEmptyFieldValue
import jetbrains.charisma.parser.filter.BaseFieldValue
import jetbrains.charisma.parser.filter.findKeyWord
import jetbrains.exodus.query.LinkEqual
import jetbrains.youtrack.api.context.IContext
import jetbrains.youtrack.api.parser.IField
import jetbrains.youtrack.api.parser.IFieldValue
import jetbrains.youtrack.api.parser.IPrefixTrees
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.parser.api.PrefixIterableKey
import jetbrains.youtrack.persistent.voters
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.emptyQuery
import kotlinx.dnq.query.query
import kotlinx.dnq.util.getDBName

/**
 * When _categorizedSynonym is not null, it replaces the base categorized synonym. specialField is
 * the one field this value may bind to while a query is being suggested.
 */
class EmptyUserFieldValue(keyword: String, private val _categorizedSynonym: EmptyUserFieldValue?, val specialField: IField?) : BaseEmptyFieldValue<XdUser>(keyword, noUserDescription), AbstractPredefinedFieldValue {

    override fun getDisplayName(filterGroup: IField?, user: XdUser): String? {
        return when (filterGroup) {
            predefinedFieldVotedBy -> unvotedName
            else -> {
                return super.getDisplayName(filterGroup, user)
            }
        }
    }

    /**
     * Falls back to voted by when no specialField was given.
     */
    override fun getAloneField(): IField? = specialField ?: predefinedFieldVotedBy

    override fun acceptsPredefinedField(context: IContext, activity: IContext.Activity?, projects: Iterable<XdProject>?, field: IField): Boolean {
        if (!setOf(predefinedFieldBy, predefinedFieldUpdatedBy, predefinedFieldVotedBy, predefinedFieldCommentedBy).contains(field)) {
            return false
        }
        // Outside query suggestion, any of the four fields is accepted; while suggesting, only
        // specialField is. For example, with specialField = voted by, this value is not offered
        // after by during suggestion.
        return field == specialField || activity != IContext.Activity.SUGGESTING_QUERY
    }

    override fun filter(filterGroup: IField, context: IContext, me: XdUser): XdQuery<XdIssue>? {
        return when(filterGroup) {
            predefinedFieldBy -> XdIssue.emptyQuery()
            predefinedFieldUpdatedBy -> XdIssue.emptyQuery()
            // issues without any voter
            predefinedFieldVotedBy -> XdIssue.query(LinkEqual(XdIssue::voters.getDBName(), null))
            predefinedFieldCommentedBy -> XdIssue.emptyQuery()
            else -> null
        }
    }

    /**
     * Returns null for fields outside the four, meaning the check is not handled here.
     */
    override fun matchesIssue(it: XdIssue, filterGroup: IField, context: IContext, me: XdUser): Boolean? = when (filterGroup) {
            predefinedFieldBy -> false
            predefinedFieldUpdatedBy -> false
            // This is the per-issue counterpart of the voters-is-null query in filter: an issue
            // matches only when its vote count is 0.
            predefinedFieldVotedBy -> it.votes == 0
            predefinedFieldCommentedBy -> false
            else -> null
    }

    override fun getCategorizedSynonym(): BaseFieldValue<*> {
        return _categorizedSynonym ?: super.getCategorizedSynonym();
    }

    companion object {
        val noUserDescription: String get() = Localization.noUserDescription()
        val unvotedName: String get() = Localization.unvotedDescription()

        fun findKeyWord(keyWordBundle: IPrefixTrees): IFieldValue<*>? {
            // Looks up the keyword in the user prefix tree under the localized no-user
            // description.
            return findKeyWord(keyWordBundle, EmptyUserFieldValue::class.java, noUserDescription, userTreeKey, null)
        }
    }
}
