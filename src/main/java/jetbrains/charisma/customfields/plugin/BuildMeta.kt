/*
 * Pairs a build link URL with an integration name, as returned by BuildDecorator.
 */
package jetbrains.charisma.customfields.plugin

data class BuildMeta(
        val url: String,
        val integration: String
)
