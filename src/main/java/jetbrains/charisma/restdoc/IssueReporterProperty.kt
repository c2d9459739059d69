/*
 * Top-level value referring to Issue::reporter, unbound to any particular Issue instance.
 */
package jetbrains.charisma.restdoc

import jetbrains.charisma.persistent.Issue

val IssueReporterProperty = Issue::reporter
