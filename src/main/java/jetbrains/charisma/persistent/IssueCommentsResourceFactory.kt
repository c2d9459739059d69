/*
 * Provides the comments sub-resource of an issue as a Xodus-backed child sequence. Creating a
 * comment first checks the issue's comment permission. It then either publishes an existing draft
 * named by the request's draftId parameter or falls back to the default creation. Lookup by id
 * scans the issue's comments and answers with the same not-found error for comments the caller
 * cannot access as for absent ids.
 */
package jetbrains.charisma.persistent

import jetbrains.charisma.main.findById
import jetbrains.gap.resource.apply
import jetbrains.gap.resource.metadata.MetaData
import jetbrains.youtrack.gaprest.db.XodusDatabase
import jetbrains.youtrack.gaprest.db.resource.ChildEntitySequenceResourceFactory
import jetbrains.youtrack.gaprest.db.resource.XodusChildEntitySequenceResource
import jetbrains.youtrack.gaprest.exception.LocalizedForbiddenException
import jetbrains.youtrack.gaprest.exception.LocalizedNotFoundException
import jetbrains.youtrack.gaprest.filters.getGapRequest

import kotlin.reflect.KMutableProperty1

object IssueCommentsResourceFactory : ChildEntitySequenceResourceFactory<Issue, IssueComment>(IssueComment::class.java) {

    override fun getSubResourceForEntity(parent: Issue, property: KMutableProperty1<Issue, Collection<IssueComment>>, meta: MetaData<Issue, Collection<IssueComment>>): Any {
        return object : XodusChildEntitySequenceResource<Issue, IssueComment>(parent, property, meta, targetType) {
            override fun doCreate(entity: IssueComment): IssueComment {
                (parent as Issue).let {
                    // Without comment permission the request is refused with a forbidden error
                    // that names the issue's project.
                    if (it.canComment()) {
                        // The draft path is taken only when there is a current request and it
                        // carries a draftId parameter; otherwise control falls through to the
                        // plain creation below.
                        getGapRequest()?.let {
                            it.getParameter("draftId")
                        }?.let { draftId ->
                            // An existing draft is filled with the posted text and published as the comment
                            DraftIssueComment::class.findById(draftId)?.let {
                                if (it.canAccess()) {
                                    apply(it, entity, BaseIssueComment::text)
                                    // report() turns the draft into a persistent comment, and its
                                    // underlying entity is wrapped as the IssueComment returned to
                                    // the client.
                                    val xd = it.xdEntity.report()
                                    return XodusDatabase.wrap(IssueComment::class.java, xd.entity)
                                }
                            }
                            // A draft that is missing or not accessible to the caller ends here,
                            // so both cases give the same not-found error and no new comment is
                            // created.
                            throw LocalizedNotFoundException("Issue.no_draft_with_id", draftId)
                        }
                        return super.doCreate(entity)
                    } else {
                        throw LocalizedForbiddenException("Issue.no_permission_to_create_issue_in_project", (parent as Issue).project!!.name)
                    }
                }
            }

            override fun getElementById(id: String): Any {
                // The scan is linear over all of the issue's comments, and an inaccessible comment
                // gets the same error as a missing one.
                val comment = getAll().filter { it.id == id }.firstOrNull()?.also {
                    if (!it.canAccess()) throw elementNotFound(id)
                } ?: throw elementNotFound(id)
                return getElementResource(comment)
            }
        }
    }
}
