/*
 * Moves a set of projects from one custom field prototype to another as a REST job. apply resolves
 * the posted source, target and projects to stored entities. It then checks that the caller may
 * update every project and picks a value converter when the two field types differ. Only after all
 * of these checks, including MoveProjectUtil's own, does it call moveProjectsRaw and flush.
 */
package jetbrains.charisma.customfields.plugin

import javax.ws.rs.BadRequestException
import javax.ws.rs.ForbiddenException
import jetbrains.charisma.customfields.common.MoveProjectUtil
import jetbrains.charisma.customfields.rest.CustomField
import jetbrains.charisma.persistent.Project
import jetbrains.charisma.persistent.xdLoggedInUser
import jetbrains.gap.resource.metadata.DelegateProvider
import jetbrains.gap.resource.metadata.delegate
import jetbrains.gap.resource.metadata.nullableDelegate
import jetbrains.youtrack.api.rest.RestPublic
import jetbrains.youtrack.core.legacy.flush
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.gaprest.db.util.find

/**
 * Moves the fields of [source] in [projects] to [target]: the projects get a field of [target]
 * instead, and their issues' values move to it (converted when the two types differ).
 */
@RestPublic
open class MoveProjectFieldJob : DelegateProvider<MoveProjectFieldJob>() {
    var projects: Collection<Project> by delegate()

    var source: CustomField? by nullableDelegate()

    var target: CustomField? by nullableDelegate()

    fun apply() {
        val from = (source ?: throw BadRequestException("source is required")).find().xdEntity
        val to = (target ?: throw BadRequestException("target is required")).find().xdEntity
        val xdProjects = projects.map { it.find().xdEntity }
        // A single project without UPDATE_PROJECT rights rejects the whole request with 403, not
        // only that project.
        if (xdProjects.any { !xdLoggedInUser.hasPermissionInProject(Permission.UPDATE_PROJECT, it) }) {
            throw ForbiddenException()
        }
        // With the same type, values move as they are and the converter is null. Otherwise a
        // missing converter ends the request with 400.
        val converter = if (from.type == to.type) null else
            customFieldConverters.findConverter(from.type, to.type) ?: throw BadRequestException("No converter from ${from.type.name} to ${to.type.name}")
        MoveProjectUtil.assertMoveProjectsAllowed(xdProjects, from, to)
        MoveProjectUtil.moveProjectsRaw(xdProjects, from, to, converter)
        flush()
    }
}
