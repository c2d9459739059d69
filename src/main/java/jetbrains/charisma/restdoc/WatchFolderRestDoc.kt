/*
 * Describes the REST documentation model for watch folders, tags and saved searches through a
 * GapDocContainer builder. WatchFolderRestDocSetup is a function object that takes a container,
 * declares three entities with their properties, then declares two resources with get-all, create,
 * get, update and delete operations. WatchFolderRestDoc hands that function to the GapDocContainer
 * constructor. Every doc and default_ block here is empty.
 */
package jetbrains.charisma.restdoc

import jetbrains.charisma.persistent.issueFolders.IssueTag
import jetbrains.charisma.persistent.issueFolders.IssueTagsResource
import jetbrains.charisma.persistent.issueFolders.SavedQueriesResource
import jetbrains.charisma.persistent.issueFolders.SavedQuery
import jetbrains.charisma.persistent.issueFolders.WatchFolder
import jetbrains.youtrack.gaprest.doc.model.GapDocContainer

/**
 * As a (GapDocContainer) -> Unit, this object holds no state, so each call makes the same
 * declarations on the container it is given.
 */
object WatchFolderRestDocSetup : (GapDocContainer) -> Unit {
    override fun invoke(container: GapDocContainer) {
        container.entity(WatchFolder::class) {
            doc { }
            property(WatchFolder::name) {
                default_ { }
                doc { }
            }
            property(WatchFolder::owner) {
                doc { }
            }
            property(WatchFolder::visibleFor) {
                doc { }
            }
        }
        container.entity(IssueTag::class) {
            doc { }
            property(IssueTag::issues) {
                doc { }
                // Only this tag property gets a sub-resource, and that sub-resource declares just
                // a get-all operation.
                subResource {
                    doc { }
                    getAll { response(container) }
                }
            }
            property(IssueTag::color) {
                doc { }
            }
            property(IssueTag::untagOnResolve) {
                doc { }
            }
        }
        container.entity(SavedQuery::class) {
            doc { }
            property(SavedQuery::query) {
                default_ { }
                doc { }
            }
            property(SavedQuery::issues) {
                doc { }
            }
        }
        // Used by get, update and delete, the operations that take an id; getAll and create
        // declare no id parameter.
        val idDescription = "Database ID of the saved search."
        container.resource(SavedQuery::class, SavedQueriesResource::class) {
            doc { }
            getAll { response(container) }
            create { response(container) }
            get { idParameter(idDescription); response(container) }
            update { idParameter(idDescription); response(container) }
            // Delete declares the id parameter but, unlike the other operations, no response.
            delete { idParameter(idDescription) }
        }
        // Tag operations follow the saved-search pattern, with their own id description.
        val idDescription1 = "Database ID of the tag."
        container.resource(IssueTag::class, IssueTagsResource::class) {
            doc { }
            getAll { response(container) }
            create { response(container) }
            get { idParameter(idDescription1); response(container) }
            update { idParameter(idDescription1); response(container) }
            delete { idParameter(idDescription1) }
        }
    }

}

/**
 * Open class; the whole watch folder documentation comes from WatchFolderRestDocSetup.
 */
open class WatchFolderRestDoc : GapDocContainer(WatchFolderRestDocSetup)
