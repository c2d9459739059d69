/*
 * Function object that ignores its GapDocStringBuilder argument and always returns a fixed
 * sentence describing the license error property.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder
import kotlin.jvm.internal.Lambda

internal object LicenseErrorDoc : Lambda<String>(1), (GapDocStringBuilder) -> String {
    override fun invoke(`doc`: GapDocStringBuilder): String { return "License error. If there is no error, this property is empty."; }
}
