package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

import kotlin.jvm.internal.Lambda

internal object DataUriIntroText : Lambda<Any>(1), Function1<@ParameterName(name = "it") GapDocStringBuilder, Any> {
   override fun invoke(it: GapDocStringBuilder): Any {
      // Lead-in text placed before the Data URI syntax in AttachmentDataUriDoc.
      return "The Data URI that represents the attachment with the following syntax:"
   }

}
