/*
 * Property reference to IssueLinkType.directed, evaluated only when called with an instance.
 */
package jetbrains.charisma.restdoc

import jetbrains.charisma.persistent.link.IssueLinkType

internal val LinkTypeDirectedRef = IssueLinkType::directed
