/*
 * Exposes DateFormatDescriptor.presentation as a read-only property reference; callers must handle
 * a null string.
 */
package jetbrains.charisma.restdoc

import jetbrains.charisma.persistent.globalSettings.DateFormatDescriptor
import kotlin.reflect.KProperty1

internal val presentationProperty: KProperty1<DateFormatDescriptor, String?> = DateFormatDescriptor::presentation
