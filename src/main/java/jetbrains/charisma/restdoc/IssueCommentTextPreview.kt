package jetbrains.charisma.restdoc

import jetbrains.charisma.persistent.IssueComment
import kotlin.reflect.KProperty1

/**
 * Reference to a nullable String property; read only when something invokes it.
 */
internal val issueCommentTextPreview: KProperty1<IssueComment, String?> = IssueComment::textPreview
