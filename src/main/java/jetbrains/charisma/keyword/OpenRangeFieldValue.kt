/*
 * A field value named "*" that places no restriction. It applies to every predefined field,
 * filters to all issues, matches every issue and has no heavy-request message.
 */
package jetbrains.charisma.keyword

import jetbrains.charisma.Localization
import jetbrains.charisma.parser.filter.NullableFieldValue
import jetbrains.charisma.parser.filter.PredefinedFieldValue
import jetbrains.youtrack.api.context.IContext
import jetbrains.youtrack.api.parser.IField
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser

import kotlinx.dnq.query.XdQuery

open class OpenRangeFieldValue : NullableFieldValue<Any>(), PredefinedFieldValue {

    override val name: String
        get() = "*"

    override fun getDescription(): String =
            Localization.openRangeDescription()

    override fun acceptsPredefinedField(context: IContext, activity: IContext.Activity?, projects: Iterable<XdProject>?, field: IField): Boolean {
        return true
    }

    /**
     * The whole issue set is returned, consistent with matchesIssue always answering true.
     */
    override fun filter(filterGroup: IField, context: IContext, me: XdUser): XdQuery<XdIssue>? {
        return XdIssue.all()
    }

    /**
     * null here means no heavy-request message for this value.
     */
    override fun getHeavyRequestMessage(filterGroup: IField): String? {
        return null
    }

    override fun matchesIssue(it: XdIssue, filterGroup: IField, context: IContext, me: XdUser): Boolean? {
        return true
    }
}
