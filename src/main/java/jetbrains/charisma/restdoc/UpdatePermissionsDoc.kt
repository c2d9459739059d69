/*
 * Supplies permission notes for update methods: one low-level admin requirement in object form and
 * in receiver-lambda form, plus notes for user profiles and saved searches. Each returns a
 * constant string and ignores the builder.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object UpdatePermissionsDoc : Function1<GapDocStringBuilder, Any>
{
	 override operator fun invoke(permissions: GapDocStringBuilder): Any = "Requires Low-level Admin Write permission."
}

/**
 * Same text as UpdatePermissionsDoc, given as a receiver lambda.
 */
internal val updatePermissionsDoc: GapDocStringBuilder.() -> String = { "Requires Low-level Admin Write permission." }

object AlphaUpdatePermissions: (GapDocStringBuilder) -> Any {
  override fun invoke(builder: GapDocStringBuilder) = "Requires Update Self to update own profile and Update User to update profile of another user."
}

internal object SavedQueriesUpdatePermissionsDoc : (GapDocStringBuilder) -> Any {
    override fun invoke(permissions: GapDocStringBuilder): Any {
        return "To update saved search user should be either it's author or be a part of the user group that can edit saved search."
    }
}
