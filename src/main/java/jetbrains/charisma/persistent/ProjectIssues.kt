/*
 * Serves a project's issues as a child collection of REST resources. The factory builds one
 * sequence resource for each project. Creating through that resource hands the new issue to
 * IssuesResource.create with the project as its parent, and each element is wrapped in a resource
 * that keeps the project's metadata.
 */
package jetbrains.charisma.persistent

import jetbrains.charisma.persistent.issue.IssuesResource
import jetbrains.gap.resource.metadata.MetaData
import jetbrains.gap.resource.pojo.adapt
import jetbrains.youtrack.gaprest.db.resource.ChildEntitySequenceResourceFactory
import jetbrains.youtrack.gaprest.db.resource.XodusChildEntitySequenceResource

import kotlin.reflect.KMutableProperty1

import javax.ws.rs.NotAllowedException

import jetbrains.gap.resource.components.impl.DelegateBasedSubResourceGetter
import jetbrains.gap.resource.components.impl.entity.ChildEntitySequenceElementResource

/**
 * A singleton factory; Issue::class.java passed to the base class sets the child type.
 */
object ProjectIssues : ChildEntitySequenceResourceFactory<Project, Issue>(Issue::class.java) {
    override fun getSubResourceForEntity(
            parent: Project,
            property: KMutableProperty1<Project, Collection<Issue>>,
            meta: MetaData<Project, Collection<Issue>>
    ): Any {
        // A new anonymous resource is built on each call, bound to this project, property and
        // metadata.
        return object : XodusChildEntitySequenceResource<Project, Issue>(parent, property, meta, targetType) {
            /**
             * Issues created under a project go through IssuesResource.create with that project as
             * parent.
             */
            override fun doCreate(entity: Issue) = IssuesResource.create(adapt(entity, baseType.java), parent)

            override fun getElementResource(element: Issue): Any {
                // Here this is the enclosing sequence resource, passed to the element as its
                // owner.
                return object : ChildEntitySequenceElementResource<Project, Issue>(element, this, meta), DelegateBasedSubResourceGetter<Issue> {
                    /**
                     * Deleting an issue from the project's issue list is refused with 405; removal
                     * goes through /issues.
                     */
                    override fun delete() = throw NotAllowedException("Use /issues resource to remove issue")
                }

            }
        }
    }
}
