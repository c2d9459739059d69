/*
 * Pairs a cardinality and optional RestEntity with a JVM class, exposing that class's API
 * reference name.
 */
package jetbrains.charisma.restdoc.privatedoc

import jetbrains.youtrack.gaprest.doc.model.GCardinality

internal class Metadata(val cardinality: GCardinality, val entityRef: RestEntity?, val jvmClass: Class<*>) {
    val simpleName: String get() = jvmClass.apiReferenceName
}
