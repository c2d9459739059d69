/*
 * Typed base for entity links that hold the XdEntity they reference; `out` allows widening to a
 * supertype.
 */
package jetbrains.youtrack.markup.extensions

import kotlinx.dnq.XdEntity

abstract class ParametrizedEntityLink<out T : XdEntity>(val entity : T) : EntityLink()
