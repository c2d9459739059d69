/*
 * The "date" custom field type, which stores each value as noon UTC of a calendar day. Both raw
 * millis and DateTime inputs are normalized before reaching the superclass's doSetValue. Rendering
 * is handed to DateValueRenderer along with the injected formatters.
 */
package jetbrains.charisma.customfields.simple.date

import javax.annotation.PostConstruct
import jetbrains.charisma.customfields.persistence.XdAbstractCustomFieldPrototype
import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.youtrack.core.persistent.issue.XdIssue
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.springframework.stereotype.Service

@Service("dateFieldType")
open class DateFieldType() : AbstractDateFieldType() {
    /**
     * This runs after injection and gives the type its name and localization id.
     */
    @PostConstruct
    fun setup() {
        name = "date"
        localizationId = "youtrack.customfieldtype.date"
    }

    override val valueType: String
        get() = "instant"

    override fun getValueRenderer(nullValueText: String) = DateValueRenderer(nullValueText, dateFormatters)

    override fun doSetValue(issue: XdIssue, prototype: XdAbstractCustomFieldPrototype, value: Long?) {
        // Every raw millisecond value passes through normalize, so stored values never carry a
        // time of day other than noon.
        super.doSetValue(issue, prototype, value.normalize())
    }

    // Moves the stored date to 12:00 with the fields kept in UTC
    private fun Long?.normalize(): Long? = when(this) {
        null -> null
        else -> DateTime(this).withTime(12, 0, 0, 0).withZoneRetainFields(DateTimeZone.UTC).millis
    }

    override fun setDateValue(issue: XdIssue, prototype: XdCustomFieldPrototype, value: DateTime?) {
        // The fields are relabelled as UTC before noon is set, which keeps the caller's calendar
        // day. For example, 01:00 in UTC+3 becomes noon UTC of that same day.
        doSetValue(issue, prototype as XdAbstractCustomFieldPrototype, value
                ?.withZoneRetainFields(DateTimeZone.UTC)
                ?.withTime(12, 0, 0, 0)
                ?.millis)
    }

    /**
     * Any non-Long value throws ClassCastException.
     */
    override fun wrapValue(value: Any): Long = value as Long
}
