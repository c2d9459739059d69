/*
 * Represents the search value that matches issues with no tags, and it applies only to the
 * predefined tag field. filter builds a database query, matchesIssue checks a single issue, and
 * both first narrow tags with watchFolderService.applyTagPermissions, so only tags the user may
 * see decide whether an issue counts as untagged. Both return null for any other field, meaning
 * this value does not apply there. An issue whose only tags are filtered out by the permission
 * check is still treated as untagged.
 */
package jetbrains.charisma.parser.filter

import jetbrains.charisma.keyword.predefinedFieldTag
import jetbrains.charisma.service.watchFolderService
import jetbrains.youtrack.api.context.IContext
import jetbrains.youtrack.api.parser.IField
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.persistent.XdIssueTag
import jetbrains.youtrack.persistent.tags
import jetbrains.youtrack.core.l10n.localizer
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.exclude
import kotlinx.dnq.query.flatMapDistinct
import kotlinx.dnq.query.isEmpty

class UntaggedFieldValue(keyword: String, private val _categorizedSynonym: UntaggedFieldValue?) :
        BaseEmptyFieldValue<XdIssueTag>(keyword, "empty list of tags"), AbstractPredefinedFieldValue {

    override fun acceptsPredefinedField(context: IContext, activity: IContext.Activity?, projects: Iterable<XdProject>?, field: IField): Boolean {
        return field == predefinedFieldTag
    }

    override fun getAloneField(): IField? {
        return predefinedFieldTag
    }

    /**
     * Takes every tag the permission check lets through, collects the distinct issues carrying any
     * of them, and removes those issues from all issues, leaving the ones without a visible tag.
     */
    override fun filter(filterGroup: IField, context: IContext, me: XdUser): XdQuery<XdIssue>? {
        if (filterGroup == predefinedFieldTag) {
            val allVisible = watchFolderService.applyTagPermissions(XdIssueTag.all())
            val issuesWithTags = allVisible.flatMapDistinct(XdIssueTag::issues)
            return XdIssue.all().exclude(issuesWithTags)
        }
        return null
    }


    override fun getDescription(): String {
        return localizer.localizedMsg("UntaggedFieldValue.empty_list_of_tags")
    }

    /**
     * Uses the synonym passed to the constructor when there is one, and otherwise falls back to
     * the inherited synonym.
     */
    override fun getCategorizedSynonym(): BaseFieldValue<*> = _categorizedSynonym ?: super.getCategorizedSynonym()

    override fun matchesIssue(it: XdIssue, filterGroup: IField, context: IContext, me: XdUser): Boolean? {
        if (filterGroup == predefinedFieldTag) {
            return watchFolderService.applyTagPermissions(it.tags).isEmpty
        }
        return null
    }

    /**
     * Both supertypes supply this method, so Kotlin requires an explicit choice; it picks the
     * predefined field value's version.
     */
    override fun getHeavyRequestMessage(filterGroup: IField): String? {
        return super<AbstractPredefinedFieldValue>.getHeavyRequestMessage(filterGroup)
    }
}
