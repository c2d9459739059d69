/*
 * Returns the short lead-in text that AttachmentDataUriDoc places before the PNG example block.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

import kotlin.jvm.internal.Lambda

internal object ForExampleText : Lambda<Any>(1), Function1<@ParameterName(name = "it") GapDocStringBuilder, Any> {
   override fun invoke(it: GapDocStringBuilder): Any {
      return "For example:"
   }

}
