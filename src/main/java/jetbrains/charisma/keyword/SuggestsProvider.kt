/*
 * Contract for value suggestions for a field from a typed prefix within given projects. The
 * top-level property fetches the "suggestsProvider" bean on every access.
 */
package jetbrains.charisma.keyword

import jetbrains.springframework.configuration.runtime.ServiceLocator
import jetbrains.youtrack.api.parser.IField
import jetbrains.youtrack.api.parser.Suggestion
import jetbrains.youtrack.core.persistent.issue.XdProject

interface SuggestsProvider {
    fun getSuggestedValues(field: IField, prefix: String, projects: Collection<XdProject>): Sequence<Suggestion>
}

val suggestsProvider: SuggestsProvider
    get() = ServiceLocator.getBean("suggestsProvider") as SuggestsProvider
