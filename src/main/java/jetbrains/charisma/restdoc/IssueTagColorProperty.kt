/*
 * Exposes a reference to IssueTag's color property as a top-level value.
 */
package jetbrains.charisma.restdoc

import jetbrains.charisma.persistent.issueFolders.IssueTag

val issueTagColorProperty = IssueTag::color
