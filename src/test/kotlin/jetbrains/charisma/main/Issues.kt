package jetbrains.charisma.main

import com.fasterxml.jackson.databind.ObjectMapper
import jetbrains.charisma.persistent.Issue
import jetbrains.charisma.persistent.Project
import jetbrains.charisma.persistent.issue.IssuesResource
import jetbrains.gap.resource.pojo.PojoReader
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.gaprest.db.XodusDatabase
import jetbrains.youtrack.gaprest.transientEntityStore
import kotlinx.dnq.query.firstOrNull

/**
 * Creates, as root, an issue from the JSON [body] of a REST request, in a project made for it if
 * there is none; gives its id.
 */
fun newIssue(body: String): String = asRoot {
    val project = XdProject.all().firstOrNull() ?: XdProject.new { name = "Demo"; shortName = "DEMO"; leader = XdUser.findUser("root")!! }
    IssuesResource.create(PojoReader.readEntity(ObjectMapper().readTree(body), Issue::class.java), XodusDatabase.wrap(Project::class.java, project.entity)).id
}

/**
 * The REST view of the issue [id]; read it in a transaction.
 */
fun issue(id: String): Issue = XodusDatabase.wrap(Issue::class.java, Issue.issueFromEntityIdOrNull(transientEntityStore, id)!!.entity)
