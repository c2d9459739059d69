/*
 * Property reference to IssueLinkType.readOnly, yielding a value only when called on an instance.
 */
package jetbrains.charisma.restdoc

import jetbrains.charisma.persistent.link.IssueLinkType

internal val LinkTypeReadOnlyRef = IssueLinkType::readOnly
