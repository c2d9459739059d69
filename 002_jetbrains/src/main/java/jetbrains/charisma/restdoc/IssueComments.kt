package jetbrains.charisma.restdoc

import jetbrains.charisma.persistent.Issue
import jetbrains.charisma.persistent.IssueComment
import kotlin.reflect.KMutableProperty1

/**
 * Mutable reference, so both the getter and the setter of comments are reachable.
 */
internal val issueComments: KMutableProperty1<Issue, Collection<IssueComment>> = Issue::comments
