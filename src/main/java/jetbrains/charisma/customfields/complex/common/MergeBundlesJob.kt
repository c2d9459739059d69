/*
 * Holds a job that merges an optional source bundle into a required target bundle.
 */
package jetbrains.charisma.customfields.complex.common

import jetbrains.charisma.customfields.rest.Bundle
import jetbrains.gap.resource.metadata.DelegateProvider
import jetbrains.gap.resource.metadata.delegate
import jetbrains.gap.resource.metadata.nullableDelegate

open class MergeBundlesJob : DelegateProvider<MergeBundlesJob>() {
    var source by nullableDelegate<Bundle>()
    var target by delegate<Bundle>()

    /**
     * Joins both bundle ids; with no source the id is just the target id.
     */
    override val id: String get() = (source?.id ?: "") + target.id

    override fun canAccess(): Boolean = true
}
