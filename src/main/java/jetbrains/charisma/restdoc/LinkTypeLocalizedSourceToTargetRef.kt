/*
 * Property reference to IssueLinkType.localizedSourceToTarget, read only when invoked on an
 * instance.
 */
package jetbrains.charisma.restdoc

import jetbrains.charisma.persistent.link.IssueLinkType

internal val LinkTypeLocalizedSourceToTargetRef = IssueLinkType::localizedSourceToTarget
