/*
 * Serves the date format list at admin/settings/dateFormats as JSON, with one descriptor entity
 * per formatter id.
 */
package jetbrains.charisma.persistent.globalSettings

import javax.ws.rs.Path
import javax.ws.rs.Produces

import jetbrains.charisma.date.dateFormatter
import jetbrains.gap.resource.Entity

@Path("admin/settings/dateFormats")
@Produces("application/json")
class DateFormatsResource : InMemorySequenceResource() {
    override fun getAll(): Sequence<Entity> {
        // The sequence is lazy, so each id is wrapped only as the sequence is consumed.
        return dateFormatter.getFormatterIds().map(::DateFormatDescriptor)
    }
}
