/*
 * A no-argument lambda that returns true on every call, holding no state.
 */
package jetbrains.charisma.restdoc

internal val LinkTypeAggregationAlwaysTrue : () -> Boolean = { true }
