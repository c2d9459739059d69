/*
 * Adds REST documentation for two user profile types to a shared doc container when invoked with
 * it. Each call appends two entity descriptions and then two sub-resource descriptions to the
 * container's lists. The general profile lists three properties, each with a default and a doc
 * text. The notifications profile lists eleven properties with doc text only. A private helper
 * builds each property entry and rejects a property already listed on the same entity.
 */
package jetbrains.charisma.restdoc

import jetbrains.charisma.persistence.user.User
import jetbrains.charisma.persistence.user.profile.GeneralUserProfile
import jetbrains.charisma.persistence.user.profile.NotificationsUserProfile
import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapEntityDocRef
import jetbrains.youtrack.gaprest.doc.model.GapPathSubResourceDocRef
import jetbrains.youtrack.gaprest.doc.model.GapPropertyDocRef
import kotlin.reflect.KProperty1

/**
 * As a function type, the object is called like a function, for example
 * UserProfileEntityDocs(container); each call appends again, so calling it twice adds duplicate
 * entities and sub-resources.
 */
internal object UserProfileEntityDocs : (GapDocContainer) -> Unit {

    // Each property may be documented only once per entity.
    private inline fun GapEntityDocRef.addProperty(prop: KProperty1<*, *>, body: GapPropertyDocRef.() -> Unit) {
        // The check looks only at this entity's own list, so the same property may still appear on
        // another entity; a repeat throws IllegalStateException before anything is added.
        check(properties.none { it.property == prop }) { "Property $prop has already been declared." }
        // The body runs on the new entry before it joins the list, so a failing body leaves the
        // list unchanged.
        properties.add(GapPropertyDocRef(type, prop).apply(body))
    }

    override fun invoke(docContainer: GapDocContainer) {

        // Each of the three general properties gets a default and then its doc text.
        docContainer.entities.add(
            GapEntityDocRef(GeneralUserProfile::class).apply {
                doc(generalEntityDoc)
                addProperty(generalProperty1) {
                    default_(generalPropertyDefault1)
                    doc(generalPropertyDoc1)
                }
                addProperty(generalProperty2) {
                    default_(generalPropertyDefault2)
                    doc(generalPropertyDoc2)
                }
                addProperty(generalProperty3) {
                    default_(generalPropertyDefault3)
                    doc(generalPropertyDoc3)
                }
            }
        )

        // Unlike the general profile, no defaults are set here, only doc text for each of eleven
        // properties.
        docContainer.entities.add(
            GapEntityDocRef(NotificationsUserProfile::class).apply {
                doc(notificationsEntityDoc)
                addProperty(notificationsProperty1) {
                    doc(notificationsPropertyDoc1)
                }
                addProperty(notificationsProperty2) {
                    doc(notificationsPropertyDoc2)
                }
                addProperty(notificationsProperty3) {
                    doc(notificationsPropertyDoc3)
                }
                addProperty(notificationsProperty4) {
                    doc(notificationsPropertyDoc4)
                }
                addProperty(notificationsProperty5) {
                    doc(notificationsPropertyDoc5)
                }
                addProperty(notificationsProperty6) {
                    doc(notificationsPropertyDoc6)
                }
                addProperty(notificationsProperty7) {
                    doc(notificationsPropertyDoc7)
                }
                addProperty(notificationsProperty8) {
                    doc(notificationsPropertyDoc8)
                }
                addProperty(notificationsProperty9) {
                    doc(notificationsPropertyDoc9)
                }
                addProperty(notificationsProperty10) {
                    doc(notificationsPropertyDoc10)
                }
                addProperty(notificationsProperty11) {
                    doc(notificationsPropertyDoc11)
                }
            }
        )

        // The sub-resource ties a path under User to the GeneralUserProfile type; both the get and
        // update builders are passed the same container being filled.
        docContainer.subResources.add(
            GapPathSubResourceDocRef(User::class, "profiles/general", GeneralUserProfile::class).apply {
                doc(generalSubResourceDoc)
                get(generalGet(docContainer))
                update(generalUpdate(docContainer))
            }
        )

        // Same layout as the general profile sub-resource, for the notifications path and type.
        docContainer.subResources.add(
            GapPathSubResourceDocRef(User::class, "profiles/notifications", NotificationsUserProfile::class).apply {
                doc(notificationsSubResourceDoc)
                get(notificationsGet(docContainer))
                update(notificationsUpdate(docContainer))
            }
        )

    }
}
