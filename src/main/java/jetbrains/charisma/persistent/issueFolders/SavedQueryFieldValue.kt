/*
 * Lets the search parser treat a saved query as a value of the saved-search field or the
 * context-folder field. matchesContext decides whether the value is offered. filter and
 * matchesIssue evaluate the saved query's own issues for those two fields and return null for any
 * other field. Both push the saved query onto the context's enclosing-folder stack before
 * evaluating and pop it afterwards. A query that is already enclosing yields an empty query or
 * false, so a saved query that refers to itself, directly or through another folder, does not
 * recurse endlessly.
 */
package jetbrains.charisma.persistent.issueFolders

import jetbrains.charisma.keyword.predefinedFieldContextFolder
import jetbrains.charisma.keyword.predefinedFieldSavedQuery
import jetbrains.charisma.parser.filter.PredefinedFieldValue
import jetbrains.charisma.parser.filter.XdEntityFieldValue
import jetbrains.charisma.parser.search.IssueFolderFieldValue
import jetbrains.charisma.persistent.parser
import jetbrains.charisma.persistent.sortOrder.SavedQueryOrderedIssuesProvider
import jetbrains.mps.webr.userManagement.runtime.PrincipalManager
import jetbrains.youtrack.api.context.IContext
import jetbrains.youtrack.api.parser.IField
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdIssueFolder
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.persistent.XdSavedQuery
import jetbrains.youtrack.persistent.isAccessible
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.asQuery
import kotlinx.dnq.query.emptyQuery

public class SavedQueryFieldValue(savedQuery: XdSavedQuery, matchingStart: Int) : XdEntityFieldValue<XdSavedQuery>(
    savedQuery, savedQuery.name, predefinedFieldSavedQuery.presentation, matchingStart), PredefinedFieldValue, IssueFolderFieldValue {

    override fun matchesContext(context: IContext): Boolean {
        val savedQuery = fieldValue
        // Hidden saved queries are rejected in every activity except query parsing, so a query
        // text that names one can still resolve it.
        if (context.currentActivity != IContext.Activity.PARSING_QUERY && savedQuery.hidden) {
            return false
        }
        // Being inside this folder's own evaluation counts as a mismatch, which keeps
        // self-reference out of suggestions as well.
        if (context.isEncloseByIssueFolder(savedQuery)) {
            return false
        }
        return savedQuery.isAccessible(Operation.READ)
    }

    override fun getFolder(): XdIssueFolder {
        return fieldValue
    }

    override fun getHeavyRequestMessage(filterGroup: IField): String? {
        return null
    }

    override fun getAloneField(): IField? {
        return predefinedFieldSavedQuery
    }

    /**
     * Context, activity and projects are ignored; only the field identity decides.
     */
    override fun acceptsPredefinedField(context: IContext, activity: IContext.Activity?, projects: Iterable<XdProject>?, field: IField): Boolean {
        return matchesField(field)
    }

    private fun matchesField(field: IField): Boolean {
        return field == predefinedFieldSavedQuery || field == predefinedFieldContextFolder
    }

    override fun filter(filterGroup: IField, context: IContext, me: XdUser): XdQuery<XdIssue>? {
        return if (matchesField(filterGroup)) {
            val savedQuery = fieldValue
            if (!context.isEncloseByIssueFolder(savedQuery)) {
                context.pushEnclosingIssueFolder(savedQuery)
                // The issues come from the ordered provider with all flags false and are converted
                // back into a query over XdIssue.
                val result = SavedQueryOrderedIssuesProvider(savedQuery, false).getIssues(me, context, false, false).asQuery(XdIssue)
                context.popEnclosingIssueFolder(savedQuery)
                result
            } else {
                XdIssue.emptyQuery()
            }
        } else {
            null
        }
    }

    /**
     * Result is three-valued: null for unrelated fields, false when already enclosed, otherwise
     * whether the parsed query matches the issue.
     */
    override fun matchesIssue(it: XdIssue, filterGroup: IField, context: IContext, me: XdUser): Boolean? {
        return if (matchesField(filterGroup)) {
            val savedQuery = fieldValue
            var matches = false
            if (!context.isEncloseByIssueFolder(savedQuery)) {
                context.pushEnclosingIssueFolder(savedQuery)
                val userEntity = me.entity
                val principalManager: PrincipalManager = jetbrains.youtrack.core.security.principalManager
                // the saved query is evaluated with the permissions of the given user
                try {
                    principalManager.setTemporaryServerPrincipal(userEntity)
                    // The stored query text is re-parsed on every call, so each issue check pays
                    // the parse cost.
                    val node = parser.parse(null, savedQuery.query, context)
                    matches = node.matchesIssue(it, context, me)
                } finally {
                    // The finally block restores the principal even if parsing or matching throws.
                    principalManager.unsetTemporaryServerPrincipal()
                }
                // The pop comes after the try, so a thrown exception skips it.
                context.popEnclosingIssueFolder(savedQuery)
            }
            matches
        } else {
            null
        }
    }

    override fun getDescription(): String {
        return predefinedFieldSavedQuery.presentation
    }
}
