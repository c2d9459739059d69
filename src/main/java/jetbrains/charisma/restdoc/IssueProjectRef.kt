package jetbrains.charisma.restdoc

import jetbrains.charisma.persistent.Issue

/**
 * Unbound property reference to Issue.project, read by passing an Issue instance.
 */
val IssueProjectRef = Issue::project
