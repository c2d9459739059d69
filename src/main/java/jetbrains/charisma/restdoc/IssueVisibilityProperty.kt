/*
 * Top-level value holding the unbound property reference Issue::visibility, with no receiver.
 */
package jetbrains.charisma.restdoc

import jetbrains.charisma.persistent.Issue

val IssueVisibilityProperty = Issue::visibility
