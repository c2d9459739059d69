/*
 * Writes the data URI help into the builder as four pieces in order: intro paragraph, syntax
 * block, lead-in line, then the PNG example block.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder
import jetbrains.youtrack.gaprest.doc.model.code
import jetbrains.youtrack.gaprest.doc.model.p

import kotlin.jvm.internal.Lambda

internal object AttachmentDataUriDoc : Lambda<Unit>(1), Function1<@ParameterName(name = "builder") GapDocStringBuilder, Unit> {
   override fun invoke(builder: GapDocStringBuilder) {
      // p receives the text function object itself rather than its string.
      builder.p(DataUriIntroText)
      builder.code("block") { DataUriExample(this) }
      builder.p(ForExampleText)
      builder.code("block") { PngDataExample(this) }
   }

}
