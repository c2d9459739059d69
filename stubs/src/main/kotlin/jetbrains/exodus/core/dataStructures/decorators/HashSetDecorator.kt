// Stand-in for the entity database's set decorator, handed on to the JDK hash set.
package jetbrains.exodus.core.dataStructures.decorators

open class HashSetDecorator<E> : java.util.HashSet<E>()
