/*
 * Property reference to IssueLinkType.localizedTargetToSource; it stores no value itself.
 */
package jetbrains.charisma.restdoc

import jetbrains.charisma.persistent.link.IssueLinkType

internal val LinkTypeLocalizedTargetToSourceRef = IssueLinkType::localizedTargetToSource
