/*
 * Typed mutable reference to IssueComment's deleted Boolean property, allowing reads and writes.
 */
package jetbrains.charisma.restdoc

import jetbrains.charisma.persistent.IssueComment
import kotlin.reflect.KMutableProperty1

val IssueCommentDeleted : KMutableProperty1<IssueComment, Boolean> = IssueComment::deleted
