/*
 * Supplies the fixed description of the attachment's file name; the builder parameter goes unused.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

import kotlin.jvm.internal.Lambda

internal object FileNameDocText : Lambda<Any>(1), Function1<@ParameterName(name = "it") GapDocStringBuilder, Any> {
   override fun invoke(it: GapDocStringBuilder): Any {
      return "The name of the file."
   }

}
