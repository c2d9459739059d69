/*
 * Singleton function object whose invoke returns ReleasedBuild.ANCIENT_TIMES every time, taking no
 * arguments.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.ReleasedBuild

object AncientReleasedBuild : () -> ReleasedBuild {
    override fun invoke(): ReleasedBuild = ReleasedBuild.ANCIENT_TIMES
}
