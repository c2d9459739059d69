/*
 * Lets a search for "has attachment" pick the issues with at least one attachment. It works both
 * as a database query over all issues and as a check of one loaded issue.
 */
package jetbrains.youtrack.persistent.filter

import jetbrains.charisma.keyword.predefinedFieldHas
import jetbrains.charisma.parser.filter.AbstractPredefinedFieldValue
import jetbrains.charisma.parser.filter.NullableFieldValue
import jetbrains.exodus.query.LinkNotNull
import jetbrains.youtrack.api.context.IContext
import jetbrains.youtrack.api.parser.IField
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.persistent.attachments
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.isNotEmpty
import kotlinx.dnq.query.query
import kotlinx.dnq.util.getDBName

/**
 * The words "has attachment" written alone: the issues that have an attachment.
 */
class HasAttachmentFieldValue(matchingStart: Int) : NullableFieldValue<Any>(null, HAS_ATTACHMENT, null, matchingStart), AbstractPredefinedFieldValue {

    /**
     * Written alone, the words are taken as a value of the predefined "has" field.
     */
    override fun getAloneField(): IField? = predefinedFieldHas

    override fun acceptsPredefinedField(context: IContext, activity: IContext.Activity?, projects: Iterable<XdProject>?, field: IField): Boolean =
            field == predefinedFieldHas

    /**
     * Selects the issues whose attachments link is set. filterGroup, context and me are not read,
     * so every user gets the same result.
     */
    override fun filter(filterGroup: IField, context: IContext, me: XdUser): XdQuery<XdIssue>? =
            XdIssue.query(LinkNotNull(XdIssue::attachments.getDBName()))

    /**
     * Applies the same rule to one issue, so it has to agree with filter. It never returns null.
     */
    override fun matchesIssue(it: XdIssue, filterGroup: IField, context: IContext, me: XdUser): Boolean? = it.attachments.isNotEmpty

    companion object {
        /**
         * The text the search words are matched against.
         */
        const val HAS_ATTACHMENT = "has attachment"
    }
}
