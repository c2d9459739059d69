/*
 * Database-backed REST entity for a single reaction that wraps an XdReaction and exposes its
 * author and reaction string through property delegates.
 */
package jetbrains.charisma.persistent

import jetbrains.charisma.main.entityDelegate
import jetbrains.charisma.persistence.user.User
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.apply
import jetbrains.gap.resource.metadata.string
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.db.helpers.directed
import jetbrains.youtrack.persistent.reaction.XdReaction

open class Reaction : DatabaseEntity() {
  private val xdEntityDelegate = entityDelegate<XdReaction>()
  override val xdEntity: XdReaction by xdEntityDelegate

  private val authorDelegate = directed(this, User::class.java)
  var author: User? by authorDelegate

  private val reactionDelegate = string(this)
  var reaction: String? by reactionDelegate

  /**
   * Only the reaction text is copied from another Reaction; the author is left unchanged and any
   * other entity type is ignored.
   */
  override fun updateFrom(that: Entity) {
    if (that is Reaction) {
      apply(this, that, Reaction::reaction)
    }
  }

  /**
   * Any caller can read a reaction, while canUpdate always returns false.
   */
  override fun canAccess() = true
  override fun canUpdate() = false
}
