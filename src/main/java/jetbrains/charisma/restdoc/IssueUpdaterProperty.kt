/*
 * Top-level value holding the unbound property reference Issue::updater, with no receiver
 * attached.
 */
package jetbrains.charisma.restdoc

import jetbrains.charisma.persistent.Issue

val IssueUpdaterProperty = Issue::updater
