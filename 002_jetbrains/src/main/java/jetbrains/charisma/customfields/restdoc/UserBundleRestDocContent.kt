package jetbrains.charisma.customfields.restdoc

import jetbrains.charisma.customfields.complex.user.UserBundle
import jetbrains.charisma.customfields.rest.Bundle
import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapEntityDocRef
import jetbrains.youtrack.gaprest.doc.model.GapRootResourceDocRef

/**
 * Implementing the function type lets this object be passed directly wherever a (GapDocContainer)
 * -> Unit contributor is expected.
 */
internal object UserBundleRestDocContent : (GapDocContainer) -> Unit {
    override fun invoke(container: GapDocContainer) {
        // Entities
        container.entities.add(GapEntityDocRef(Bundle::class).apply {
            doc(bundleEntityDoc)

            property(bundleProperty) {
                doc(bundlePropertyDoc)
            }
        })

        // UserBundle
        container.entities.add(GapEntityDocRef(UserBundle::class).apply {
            doc(userBundleEntityDoc)

            property(groupsProperty) {
                doc(groupsPropertyDoc)

                subResource {
                    title(groupsSubResourceTitle)
                    doc(groupsSubResourceDoc)

                    // Get and delete share this text, so both document the group ID the same way.
                    // getAll and create take no ID.
                    val idDoc = "Database ID of the user group."

                    getAll(GroupsGetAll(container))
                    get(GroupsGet(idDoc, container))
                    create(GroupsCreate(container))
                    delete(GroupsDelete(idDoc))
                }
            }

            property(usersProperty) {
                doc(usersPropertyDoc)

                subResource {
                    title(usersSubResourceTitle)
                    doc(usersSubResourceDoc)

                    val idDoc = "Database ID of the user."

                    getAll(UsersGetAll(container))
                    get(UsersGet(idDoc, container))
                    create(UsersCreate(container))
                    delete(UsersDelete(idDoc))
                }
            }

            // Read-only property whose sub-resource only supports listing
            property(readOnlyUsersProperty) {
                readOnly(readOnlyUsersIsReadOnly)
                doc(readOnlyUsersPropertyDoc)

                subResource {
                    title(readOnlyUsersSubResourceTitle)
                    doc(readOnlyUsersSubResourceDoc)

                    // This is the only operation registered here, matching the read-only flag set
                    // above.
                    getAll(ReadOnlyUsersGetAll(container))
                }
            }
        })

        // Resources
        container.resources.add(GapRootResourceDocRef(UserBundle::class, UserBundle::class, "admin/customFieldSettings/bundles/user").apply {
            doc(userBundleResourceDoc)

            // Get, update and delete share this ID text because only they address a single bundle.
            // Only delete is built without the container.
            val idDoc = "Database ID of the bundle."

            getAll(UserBundlesGetAll(container))
            get(UserBundleGet(idDoc, container))
            create(UserBundleCreate(container))
            update(UserBundleUpdate(idDoc, container))
            delete(UserBundleDelete(idDoc))
        })
    }
}
