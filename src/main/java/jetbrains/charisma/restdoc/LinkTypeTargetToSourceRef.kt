/*
 * Property reference to IssueLinkType.targetToSource; nothing is read until it is invoked.
 */
package jetbrains.charisma.restdoc

import jetbrains.charisma.persistent.link.IssueLinkType

internal val LinkTypeTargetToSourceRef = IssueLinkType::targetToSource
