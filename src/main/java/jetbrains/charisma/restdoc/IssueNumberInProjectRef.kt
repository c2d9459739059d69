/*
 * Unbound property reference to Issue.numberInProject; invoking it needs an Issue argument.
 */
package jetbrains.charisma.restdoc

import jetbrains.charisma.persistent.Issue

val IssueNumberInProjectRef = Issue::numberInProject
