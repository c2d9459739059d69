/*
 * Unbound reference to Issue.wikifiedDescription, stored as a top-level read-only value.
 */
package jetbrains.charisma.restdoc

import jetbrains.charisma.persistent.Issue

val IssueWikifiedDescriptionProperty = Issue::wikifiedDescription
