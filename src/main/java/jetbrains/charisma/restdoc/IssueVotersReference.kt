/*
 * A module-internal property reference to Issue.voters, usable without an Issue instance.
 */
package jetbrains.charisma.restdoc

import jetbrains.charisma.persistent.Issue

internal val IssueVotersReference = Issue::voters
