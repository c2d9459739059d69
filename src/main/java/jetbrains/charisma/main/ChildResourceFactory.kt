/*
 * Builds sub-resources for child entities: for a parent and one of its mutable properties, it
 * returns an anonymous ChildLink that is also a DelegateBasedSubResourceGetter. doFind hands back
 * the linked value unchanged, and both path-resolving methods are routed to the delegate-based
 * getter, so deeper path segments are resolved there rather than by ChildLink.
 */
package jetbrains.charisma.main

import javax.ws.rs.Path
import javax.ws.rs.PathParam
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.components.ResourceFactory
import jetbrains.gap.resource.components.impl.DelegateBasedSubResourceGetter
import jetbrains.gap.resource.components.impl.link.ChildLink
import jetbrains.gap.resource.metadata.MetaData
import kotlin.reflect.KMutableProperty1

class ChildResourceFactory<Source : Entity, Target : Entity> : ResourceFactory<Source, Target> {
    override fun getSubResourceForEntity(parent: Source, property: KMutableProperty1<Source, Target>, meta: MetaData<Source, Target>): Any {
        return object : ChildLink<Source, Target>(parent, property, meta), DelegateBasedSubResourceGetter<Target> {
            /**
             * The linked entity is itself the child, so no lookup is done.
             */
            override fun doFind(value: Target): Target? {
                return value
            }

            /**
             * The qualified super call makes {path} go through the delegate-based getter's
             * implementation.
             */
            @Path("{path}")
            override fun getSubResource(@PathParam("path") path: String): Any {
                return super<DelegateBasedSubResourceGetter>.getSubResource(path)
            }

            /**
             * Picks the delegate-based getter's version, as getSubResource does, so both entry
             * points resolve a path the same way.
             */
            override fun doGetSubResource(path: String) = super<DelegateBasedSubResourceGetter>.doGetSubResource(path)
        }
    }
}
