/*
 * Function object that ignores its GapDocStringBuilder argument and always returns the fixed text
 * for the license username.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder
import kotlin.jvm.internal.Lambda

internal object LicenseUsernameDoc : Lambda<String>(1), (GapDocStringBuilder) -> String {
    override fun invoke(`doc`: GapDocStringBuilder): String { return "Username used for license."; }
}
