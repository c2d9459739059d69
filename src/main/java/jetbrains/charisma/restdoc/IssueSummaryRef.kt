package jetbrains.charisma.restdoc

import jetbrains.charisma.persistent.Issue

/**
 * Unbound property reference to Issue.summary; reading it requires an Issue argument.
 */
val IssueSummaryRef = Issue::summary
