/*
 * Exposes one date format, looked up by its id, as an entity whose pattern properties are read
 * from the shared date formatter on every access rather than stored. A null format id becomes an
 * empty id string.
 */
package jetbrains.charisma.persistent.globalSettings

import jetbrains.charisma.date.FormatDescriptor
import jetbrains.charisma.date.dateFormatter
import jetbrains.gap.resource.Entity
import jetbrains.youtrack.api.rest.RestPublic
import jetbrains.youtrack.gaprest.RestInternal

@RestPublic
class DateFormatDescriptor(private val formatId: Any? = "") : Entity() {
    override val id: String get() = formatId?.toString() ?: ""
    /**
     * Not cached: each pattern getter repeats this lookup, so values follow whatever the formatter
     * returns for the id at read time.
     */
    private val formatDescriptor: FormatDescriptor
        get() = dateFormatter.getFormatDescriptorById(id)
    val presentation: String
        get() = formatDescriptor.presentation
    val pattern: String
        get() = formatDescriptor.dateTimePattern
    val datePattern: String
        get() = formatDescriptor.datePattern

    @RestInternal
    val dateNoYearPattern: String
        get() = formatDescriptor.dateNoYearPattern

    @RestInternal
    val monthPattern: String
        get() = formatDescriptor.monthPattern

    @RestInternal
    val dayPattern: String
        get() = formatDescriptor.dayPattern

    /**
     * Returns true unconditionally, so access to this entity is never restricted.
     */
    override fun canAccess(): Boolean = true
}
