/*
 * Holds two description functions for the can-be-empty setting, each returning fixed text whatever
 * builder it receives.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object CanBeEmptyDoc : (GapDocStringBuilder) -> Any {
    override fun invoke(doc: GapDocStringBuilder) = """Indicates whether this field can have empty value in the issue."""
}

/**
 * Declares String as its return type, where the defaults variant above returns Any.
 */
internal object ProjectCanBeEmptyDoc : (GapDocStringBuilder) -> String {
        override fun invoke(doc: GapDocStringBuilder): String {
            return "If true, this field can have empty value in the issue, otherwise false."
        }
}
