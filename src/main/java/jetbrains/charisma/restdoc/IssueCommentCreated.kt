/*
 * Exposes a typed reference to the comment's nullable creation timestamp property.
 */
package jetbrains.charisma.restdoc

import jetbrains.charisma.persistent.IssueComment
import kotlin.reflect.KProperty1

internal val issueCommentCreated: KProperty1<IssueComment, Long?> = IssueComment::created
