/*
 * A Kotlin property reference to IssueLinkType.aggregation; it reads nothing until invoked.
 */
package jetbrains.charisma.restdoc

import jetbrains.charisma.persistent.link.IssueLinkType

internal val LinkTypeAggregationRef = IssueLinkType::aggregation
