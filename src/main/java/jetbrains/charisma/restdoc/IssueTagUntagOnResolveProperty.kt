/*
 * Exposes a reference to IssueTag's untagOnResolve property as a top-level value.
 */
package jetbrains.charisma.restdoc

import jetbrains.charisma.persistent.issueFolders.IssueTag

val issueTagUntagOnResolveProperty = IssueTag::untagOnResolve
