/*
 * Maps a build to its BuildMeta link data, or to null when there is none.
 */
package jetbrains.charisma.customfields.plugin

import jetbrains.charisma.customfields.persistence.fields.XdBuild

interface BuildDecorator {

    fun getBuildLink(build: XdBuild): BuildMeta?
}
