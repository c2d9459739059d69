/*
 * Holds an unbound reference to Issue.idReadable; reading through it needs an Issue receiver.
 */
package jetbrains.charisma.restdoc

import jetbrains.charisma.persistent.Issue

val IssueIdReadableProperty = Issue::idReadable
