/*
 * Every change goes through setFieldVisible on the plugin profile held by the wrapped
 * IssuesListUserProfile. getAll re-reads visibleFields on each call, so a change shows on the next
 * read. Both adding and hiding a field depend on that profile's canUpdate.
 */
package jetbrains.charisma.persistence.user.profile

import javax.ws.rs.Consumes
import javax.ws.rs.ForbiddenException
import javax.ws.rs.POST
import javax.ws.rs.Produces
import javax.ws.rs.core.MediaType
import jetbrains.charisma.keyword.FilterField
import jetbrains.charisma.keyword.filterFieldAwareCollection
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.components.EntityRemover
import jetbrains.gap.resource.components.SequenceGetter
import jetbrains.youtrack.gaprest.exception.LocalizedBadRequestException

/**
 * The fields the issue list of a profile shows: POST shows one more (by its id), an element's
 * DELETE hides it.
 */
class VisibleFieldsResource(private val profile: IssuesListUserProfile) : SequenceGetter<FilterField> {
    override fun getAll(): Sequence<FilterField> = profile.visibleFields.asSequence()

    override fun getElementResource(element: FilterField): Any = VisibleFieldResource(element)

    @POST
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    fun add(field: Entity?): FilterField {
        // Checked first, so a caller without update rights gets 403 before the id is looked at.
        assertUpdateAccess()
        // A null body and a body without an id both fail here, with an empty id in the message.
        val id = field?.id ?: throw LocalizedBadRequestException("FilterField.no_filter_field_with_{id}", "")
        val baseField = filterFieldAwareCollection.find(id) ?: throw LocalizedBadRequestException("FilterField.no_filter_field_with_{id}", id)
        profile.profile.setFieldVisible(baseField, true)
        return filterFieldAwareCollection.wrap(baseField) ?: throw LocalizedBadRequestException("FilterField.no_filter_field_with_{id}", id)
    }

    private fun assertUpdateAccess() {
        if (!profile.canUpdate()) throw ForbiddenException("You are not allowed to update this profile.")
    }

    inner class VisibleFieldResource(private val field: FilterField) : EntityRemover<FilterField> {
        override fun doGet(): FilterField = field

        /**
         * Hides field whatever value is passed, and returns value unchanged.
         */
        override fun doSet(value: FilterField?): FilterField? {
            profile.profile.setFieldVisible(field.baseField, false)
            return value
        }

        /**
         * Hiding a field needs the same update right as adding one.
         */
        override fun assertDeleteAccess() = assertUpdateAccess()
    }
}
