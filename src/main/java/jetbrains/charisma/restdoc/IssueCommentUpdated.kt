/*
 * Typed read-only reference to IssueComment's nullable Long updated property for reflective
 * reading.
 */
package jetbrains.charisma.restdoc

import jetbrains.charisma.persistent.IssueComment
import kotlin.reflect.KProperty1

val IssueCommentUpdated : KProperty1<IssueComment, Long?> = IssueComment::updated
