package jetbrains.jetpass.pojo.api.authority

/**
 * What an authentication module tells about a user. Details of one class hold nothing in common
 * here, so they are equal by class; subclasses compare their own fields too.
 */
open class BaseUserDetailsImpl {
    override fun equals(other: Any?): Boolean = other != null && other.javaClass == javaClass

    override fun hashCode(): Int = javaClass.name.hashCode()
}
