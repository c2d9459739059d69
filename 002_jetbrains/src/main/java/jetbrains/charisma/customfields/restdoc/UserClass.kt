package jetbrains.charisma.customfields.restdoc

import jetbrains.charisma.persistence.user.User

/**
 * Yields the User KClass lazily, only when this lambda is invoked.
 */
private val UserClass = { -> User::class }
