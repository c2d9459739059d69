/*
 * A contract for predefined filter values. It covers whether one applies to a field in a context,
 * activity and projects, an optional heavy-request message, an issue query for a field group, and
 * a per-issue match that may return null.
 */
package jetbrains.charisma.parser.filter

import jetbrains.youtrack.api.context.IContext
import jetbrains.youtrack.api.parser.IField
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import kotlinx.dnq.query.XdQuery

interface PredefinedFieldValue {

    fun acceptsPredefinedField(context: IContext, activity: IContext.Activity?, projects: Iterable<XdProject>?, field: IField): Boolean

    fun getHeavyRequestMessage(filterGroup: IField): String?

    fun filter(filterGroup: IField, context: IContext, me: XdUser): XdQuery<XdIssue>?

    fun matchesIssue(it: XdIssue, filterGroup: IField, context: IContext, me: XdUser): Boolean?

}
