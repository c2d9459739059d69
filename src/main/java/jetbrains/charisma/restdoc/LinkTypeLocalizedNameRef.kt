/*
 * Property reference to IssueLinkType.localizedName; reading it needs an IssueLinkType instance.
 */
package jetbrains.charisma.restdoc

import jetbrains.charisma.persistent.link.IssueLinkType

internal val LinkTypeLocalizedNameRef = IssueLinkType::localizedName
