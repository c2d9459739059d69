/*
 * Exposes a read-only reflective reference to DateFormatDescriptor.pattern, whose value may be
 * null.
 */
package jetbrains.charisma.restdoc

import jetbrains.charisma.persistent.globalSettings.DateFormatDescriptor
import kotlin.reflect.KProperty1

internal val patternProperty: KProperty1<DateFormatDescriptor, String?> = DateFormatDescriptor::pattern
