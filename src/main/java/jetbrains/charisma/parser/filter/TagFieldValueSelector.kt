/*
 * Holds a tag name and resolves it to a TagFieldValue only when select is called. The tag is found
 * by name for the logged-in user at that time, and null is returned when no such tag exists.
 */
package jetbrains.charisma.parser.filter

import jetbrains.charisma.persistent.xdLoggedInUser
import jetbrains.youtrack.parser.api.IValueSelector
import jetbrains.youtrack.persistent.XdIssueTag

class TagFieldValueSelector(name: String, matchingStart: Int) :
        NullableFieldValue<XdIssueTag>(keyword = name, matchingStart = matchingStart), IValueSelector<TagFieldValue> {
    override fun select(): TagFieldValue? = issueTag?.let {
        TagFieldValue(it, matchingStart)
    }

    /**
     * This is recomputed on each access, so the lookup reflects whoever is logged in when select
     * runs.
     */
    private val issueTag: XdIssueTag?
        get() = XdIssueTag.find(xdLoggedInUser, name ?: "")
}
