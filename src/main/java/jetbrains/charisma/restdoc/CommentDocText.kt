/*
 * Supplies the comment field's description, which carries inline HTML code markup and says that
 * null means the file was attached directly to the issue.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

import kotlin.jvm.internal.Lambda

internal object CommentDocText : Lambda<Any>(1), Function1<@ParameterName(name = "it") GapDocStringBuilder, Any> {
   override fun invoke(it: GapDocStringBuilder): Any {
      return "The comment that the file is attached to. Returns <code>null</code>, if the file was attached directly to the issue."
   }

}
