/*
 * Unbound reference to Issue.usesMarkdown, kept as a top-level read-only value.
 */
package jetbrains.charisma.restdoc

import jetbrains.charisma.persistent.Issue

val IssueUsesMarkdownProperty = Issue::usesMarkdown
