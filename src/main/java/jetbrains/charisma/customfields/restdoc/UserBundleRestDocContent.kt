/*
 * Builds the REST documentation for user bundles by adding entries to a GapDocContainer passed in
 * by the caller. It adds two entity descriptions, the generic Bundle and then UserBundle, to the
 * container's entities list. It adds one root resource at the admin bundles path to its resources
 * list. Most method descriptions are built with that same container.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.charisma.customfields.complex.user.UserBundle
import jetbrains.charisma.customfields.rest.Bundle
import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapEntityDocRef
import jetbrains.youtrack.gaprest.doc.model.GapRootResourceDocRef

internal object UserBundleRestDocContent : (GapDocContainer) -> Unit {
    override fun invoke(container: GapDocContainer) {
        // Entities
        container.entities.add(GapEntityDocRef(Bundle::class).apply {
            doc(UserBundleDescriptionDoc)

            property(UpdateableBundleProperty) {
                doc(UpdateableDoc)
            }
        })

        // UserBundle
        container.entities.add(GapEntityDocRef(UserBundle::class).apply {
            doc(GroupsSetDoc)

            property(UserBundle::groups) {
                doc(GroupsPropertyDoc)

                subResource {
                    title(GroupsSchemaTitle)
                    doc(GroupsResourceDoc)

                    // The same ID text goes to get and delete here, so both describe their path
                    // parameter as a group ID.
                    val idDoc = "Database ID of the user group."

                    getAll(GetAllGroupsMethod(container))
                    get(GetGroupMethod(idDoc, container))
                    create(UserBundleCreate(container))
                    delete(UserBundleDelete(idDoc))
                }
            }

            property(UserBundleIndividuals) {
                doc(UserBundleIndividualsDoc)

                subResource {
                    title(UserBundleIndividualsTitle)
                    doc(UserBundleIndividualsResourceDoc)

                    // This sub-resource declares its own ID text, so the individuals' get and
                    // delete describe a user ID instead of a group ID.
                    val idDoc = "Database ID of the user."

                    getAll(UserBundleGetAll(container))
                    get(UserBundleRestDocGet(idDoc, container))
                    create(UserBundleRestDocCreate(container))
                    delete(UserBundleRestDocDelete(idDoc))
                }
            }

            // Read-only property whose sub-resource only supports listing
            property(UserBundleAggregatedUsers) {
                readOnly(UserBundleRestDocEnabled)
                doc(UserBundleRestDocAllUsersDoc)

                subResource {
                    title(UserBundleRestDocAggregatedTitle)
                    doc(UserBundleRestDocAggregatedDoc)

                    // Only getAll is registered, so no get, create or delete entries are
                    // documented for the aggregated users.
                    getAll(GetAllAggregatedUsersRef(container))
                }
            }
        })

        // Resources
        container.resources.add(GapRootResourceDocRef(UserBundle::class, UserBundle::class, "admin/customFieldSettings/bundles/user").apply {
            doc(UsersResourceDoc)

            // This ID text is shared by get, update and delete. The root resource is the only one
            // here that also documents an update method.
            val idDoc = "Database ID of the bundle."

            getAll(GetAllUsersRef(container))
            get(GetByIdRef(idDoc, container))
            create(CreateMethodDoc(container))
            update(UserBundleUpdate(idDoc, container))
            delete(BundleDeleteMethodDoc(idDoc))
        })
    }
}
