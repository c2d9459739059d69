/*
 * Holds a start and end offset, both defaulting to -1, and exposes them read-only through
 * delegates under the id "range", with access always granted.
 */
package jetbrains.charisma.persistent.issue

import jetbrains.gap.resource.metadata.DelegateProvider
import jetbrains.gap.resource.metadata.readOnlyDelegate

open class Range(internal val start: Int = -1, internal val end: Int = -1) : DelegateProvider<Range>() {
    open val startOffset by readOnlyDelegate { start }

    open val endOffset by readOnlyDelegate { end }

    override fun canAccess() = true

    override val id: String get() = "range"
}
