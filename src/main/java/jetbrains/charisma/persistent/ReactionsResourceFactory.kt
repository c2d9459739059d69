/*
 * Exposes a parent entity's reactions as a REST sub-resource with its own access rules. For each
 * parent, a sequence resource resolves incoming reaction values to stored entities and builds an
 * element resource for each reaction. Viewing needs access to the parent, and adding needs a
 * non-guest user allowed to update the property. Replacing the whole list is always refused, and
 * only a reaction's author may delete or replace it.
 */
package jetbrains.charisma.persistent

import javax.ws.rs.BadRequestException
import javax.ws.rs.ForbiddenException
import javax.ws.rs.NotFoundException

import jetbrains.gap.resource.Secured
import jetbrains.gap.resource.components.impl.link.ChildLinkSequenceElementResource
import jetbrains.gap.resource.components.impl.link.ChildLinkSequenceResource
import jetbrains.gap.resource.metadata.MetaData
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.db.XodusDatabase
import jetbrains.youtrack.gaprest.db.resource.ChildEntitySequenceResourceFactory
import jetbrains.youtrack.gaprest.db.util.find
import jetbrains.youtrack.persistent.reaction.XdReaction

import kotlin.reflect.KMutableProperty1

import kotlinx.dnq.creator.findOrNew
import kotlinx.dnq.query.and
import kotlinx.dnq.query.asQuery
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.query
import kotlinx.dnq.util.findById

open class ReactionsResourceFactory<T> : ChildEntitySequenceResourceFactory<T, Reaction>(Reaction::class.java) where T : DatabaseEntity, T : Secured {

    override fun getSubResourceForEntity(parent: T, property: KMutableProperty1<T, Collection<Reaction>>, meta: MetaData<T, Collection<Reaction>>): Any {
        return object : ChildLinkSequenceResource<T, Reaction>(parent, property, meta) {
            override fun assertAccess() {
                if (!parent.canAccess()) {
                    throw NotFoundException()
                }
            }

            override fun doFind(value: Reaction): Reaction? {
                // A value that carries an id is resolved straight to the stored reaction with that
                // id, which skips both the author check and the per-author lookup below.
                if (value.provides(Reaction::id)) {
                    return XodusDatabase.wrap(Reaction::class.java, XdReaction.findById(value.id).entity)
                }

                val currentUser = xdLoggedInUser

                // The author in the request is optional; when it is absent, the reaction is still
                // looked up and created for the logged-in user.
                val user = value.author?.find()?.xdEntity
                //prevent user from setting author to somebody else
                if (user != null && user != currentUser) {
                    throw BadRequestException("Can't react on behalf of another user")
                }

                // At most one reaction per kind and author on the parent: repeating the same
                // reaction returns the existing one instead of creating a duplicate.
                return XodusDatabase.wrap(Reaction::class.java,
                        XdReaction.findOrNew(
                                parent.xdEntity.entity.getLinks(property.name).asQuery(XdReaction).query(and(
                                        XdReaction::reaction eq value.reaction,
                                        XdReaction::author eq currentUser
                                ))
                        ) {
                            // This block runs only when the parent's links hold no matching
                            // reaction, and it always sets the author to the current user,
                            // whatever the request named.
                            this.author = currentUser
                            this.reaction = value.reaction
                        }.entity)
            }

            /**
             * The checks run in order: an inaccessible parent yields a 404 before rights are
             * checked, then a guest or a user without update rights on the property gets a 403.
             */
            override fun assertUpdateAccess() {
                if (!parent.canAccess()) {
                    throw NotFoundException()
                }
                //only non-guest users allowed to update the property can react
                if (!xdLoggedInUser.isGuest && parent.canUpdateProperty(property)) {
                    return
                }
                throw ForbiddenException()
            }

            /**
             * Replacing the whole list is refused for everyone, so reactions change only through
             * adding single values and through the element resource.
             */
            override fun assertReplaceAccess() {
                throw ForbiddenException()
            }

            override fun getElementResource(element: Reaction): Any {
                return object : ChildLinkSequenceElementResource<T, Reaction>(element, this, meta) {
                    override fun assertDeleteAccess() {
                        // Only the reaction's stored author passes this check, so no other user,
                        // whatever their rights on the parent, can remove or replace it.
                        if (xdLoggedInUser != value.xdEntity.author) {
                            throw ForbiddenException()
                        }
                    }

                    override fun assertReplaceAccess() {
                        assertDeleteAccess()
                    }
                }
            }
        }
    }

}
