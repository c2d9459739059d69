/*
 * Top-level accessors that look up four tree-key beans by name from ServiceLocator on every read
 * and cast them, so a bean of another type makes the cast throw ClassCastException.
 */
@file:JvmName("PrefixTreeKeysKt")

package jetbrains.charisma.parser

import jetbrains.springframework.configuration.runtime.ServiceLocator

val userGroupTreeKey: UserGroupTreeKey
    get() = ServiceLocator.getBean("userGroupTreeKey") as UserGroupTreeKey

val userTreeKey: UserTreeKey
    get() = ServiceLocator.getBean("userTreeKey") as UserTreeKey

val myTreeKey: MyTreeKey
    get() = ServiceLocator.getBean("myTreeKey") as MyTreeKey

val tagTreeKey: TagTreeKey
    get() = ServiceLocator.getBean("tagTreeKey") as TagTreeKey
