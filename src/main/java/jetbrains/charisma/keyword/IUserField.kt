/*
 * Chooses which prefix trees the parser uses to resolve user values. Queries get the full set
 * (myTreeKey plus userTreeKey) only when the context can read users, and otherwise only myTreeKey.
 * Commands never check read rights.
 */
package jetbrains.charisma.keyword

import jetbrains.charisma.main.getSize
import jetbrains.charisma.parser.ProjectBasedUserTreeKey
import jetbrains.charisma.parser.myTreeKey
import jetbrains.charisma.parser.userPrefixTreeCreator
import jetbrains.charisma.parser.userTreeKey
import jetbrains.springframework.configuration.runtime.ServiceLocator
import jetbrains.youtrack.api.context.IContext
import jetbrains.youtrack.api.parser.IField
import jetbrains.youtrack.parser.api.IdentityPrefixCollectionKey
import jetbrains.youtrack.parser.api.PrefixIterableKey

interface IUserField : IField {
    val restrictedAccessTrees: Iterable<PrefixIterableKey<*>>
        get() = listOf(myTreeKey)

    val fullAccessTrees: Iterable<PrefixIterableKey<*>>
        get() = listOf((myTreeKey as IdentityPrefixCollectionKey<*>), (userTreeKey as IdentityPrefixCollectionKey<*>))

    override fun getTreeKeys(ctx: IContext): Iterable<PrefixIterableKey<*>> {
        return if (ctx.canReadUsers()) fullAccessTrees else restrictedAccessTrees
    }

    /**
     * When a queryEngine bean is present and at most four projects are selected, the global user
     * tree is replaced by a ProjectBasedUserTreeKey over those projects. Five or more projects, or
     * no such bean, fall back to fullAccessTrees.
     */
    override fun getCommandTreeKeys(ctx: IContext): Iterable<PrefixIterableKey<*>> {
        if (ServiceLocator.getOptionalBean("queryEngine") != null) {
            val projectsCount = ctx.selectedProjects.getSize()
            if (projectsCount <= 4) {
                return listOf((myTreeKey as IdentityPrefixCollectionKey<*>),
                        (ProjectBasedUserTreeKey(ctx.selectedProjects, userTreeKey, userPrefixTreeCreator) as IdentityPrefixCollectionKey<*>))
            }
        }
        return fullAccessTrees
    }
}
