/*
 * Property reference to IssueLinkType.name, resolved against whatever instance it is invoked with.
 */
package jetbrains.charisma.restdoc

import jetbrains.charisma.persistent.link.IssueLinkType

internal val LinkTypeNameRef = IssueLinkType::name
