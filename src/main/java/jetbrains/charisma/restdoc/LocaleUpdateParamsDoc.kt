/*
 * Supplies the required-parameter note for a locale update. The text carries inline emphasis and
 * code tags as literal markup and names the database id of the target locale.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object LocaleUpdateParamsDoc : (GapDocStringBuilder) -> Any {
    override fun invoke(p: GapDocStringBuilder): Any {
        return "<emphasis>Required parameters:</emphasis> Database <code>id</code> of the target locale. It usually has the same value as the <code>locale</code> attribute."
    }
}
