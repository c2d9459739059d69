/*
 * Serves the list of supported time zones as JSON. Each zone becomes a TimeZoneDescriptor, and the
 * list is rebuilt on each request.
 */
package jetbrains.charisma.persistent.globalSettings

import javax.ws.rs.Path
import javax.ws.rs.Produces
import javax.ws.rs.core.Context
import javax.ws.rs.core.MediaType
import javax.ws.rs.core.UriInfo
import jetbrains.charisma.date.suitableTimezones
import jetbrains.gap.resource.Entity
import kotlin.sequences.Sequence

@Path("admin/settings/timeZones")
@Produces(MediaType.APPLICATION_JSON)
internal class TimeZonesResource : InMemorySequenceResource() {

    /**
     * Descriptors are sorted by id in ascending string order before being turned into a sequence.
     */
    override fun getAll(): Sequence<Entity> =
            suitableTimezones.timezones
                    .map { TimeZoneDescriptor(it.id) }
                    .sortedBy { it.id }
                    .asSequence()

    @Context
    private lateinit var args: UriInfo
}
