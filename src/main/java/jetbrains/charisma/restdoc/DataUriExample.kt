/*
 * Returns the general data URI syntax with its angle brackets HTML-escaped, so they render as
 * visible text inside the code block.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

import kotlin.jvm.internal.Lambda

internal object DataUriExample : Lambda<Any>(1), Function1<@ParameterName(name = "it") GapDocStringBuilder, Any> {
   override fun invoke(it: GapDocStringBuilder): Any {
      return "data:[&lt;media type&gt;][;base64],&lt;data&gt;"
   }

}
