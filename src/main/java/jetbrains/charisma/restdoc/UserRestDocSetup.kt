/*
 * Registers REST documentation for users, user groups and user profiles in a GapDocContainer. One
 * invoke call builds a GapEntityDocRef for each persistent class. It attaches a GapPropertyDocRef
 * with its flags for each documented property and appends the entity to container.entities. It
 * then builds two GapRootResourceDocRef objects that describe list and single-item retrieval and
 * appends them to container.resources. Order matters: each property is checked for duplicates,
 * configured and only then added, and each entity joins the container only after all its
 * properties are in place.
 */
package jetbrains.charisma.restdoc

import jetbrains.charisma.persistence.user.User
import jetbrains.charisma.persistence.user.UserGroupsResource
import jetbrains.charisma.persistence.user.UsersResource
import jetbrains.charisma.persistence.user.profile.UserProfiles
import jetbrains.charisma.persistent.security.UserGroup
import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapEntityDocRef
import jetbrains.youtrack.gaprest.doc.model.GapPropertyDocRef
import jetbrains.youtrack.gaprest.doc.model.GapPropertySubResourceDocRef
import jetbrains.youtrack.gaprest.doc.model.GapRootResourceDocRef

/**
 * Because this object implements the function type, it can be passed as a setup callback and
 * called as UserRestDocSetup(container). Every call creates new references and appends them, so
 * invoking it twice on one container yields two User entities. The duplicate checks below look
 * only inside the entity being built, not across the container.
 */
internal object UserRestDocSetup: (GapDocContainer) -> Unit {
	override operator fun invoke(container:GapDocContainer) {
		val entities = container.entities
		val EntityUser = GapEntityDocRef(User::class)
		EntityUser.doc { }
		// This guard is repeated before every property. It scans the properties already added to
		// this entity and throws IllegalStateException if the same property reference is present,
		// so each reference appears at most once per entity. Because the check runs before the
		// add, a second User::login block would fail here against the first one.
		if (EntityUser.properties.any {it.`property` == User::login}) {
			throw IllegalStateException("Property " + User::login + " has already been declared.") }
		val sourceProperty0 = GapPropertyDocRef(EntityUser.type, User::login)
		// login and databaseID are the two User properties flagged primary; both are also
		// read-only.
		sourceProperty0.primary { true }
		sourceProperty0.readOnly { true }
		sourceProperty0.doc { }
		EntityUser.properties.add(sourceProperty0)
		if (EntityUser.properties.any {it.`property` == User::email}) {
			throw IllegalStateException("Property " + User::email + " has already been declared.") }
		val sourceProperty2 = GapPropertyDocRef(EntityUser.type, User::email)
		// email, fullName, idInBundle and avatarUrl carry the default_ flag. jabberAccountName,
		// avatarData, groups, profiles and lastAccessed are read-only without it.
		sourceProperty2.default_ { true }
		sourceProperty2.readOnly { true }
		sourceProperty2.doc { }
		EntityUser.properties.add(sourceProperty2)
		if (EntityUser.properties.any {it.`property` == User::fullName}) {
			throw IllegalStateException("Property " + User::fullName + " has already been declared.") }
		val sourceProperty4 = GapPropertyDocRef(EntityUser.type, User::fullName)
		sourceProperty4.default_ { true }
		sourceProperty4.readOnly { true }
		sourceProperty4.doc { }
		EntityUser.properties.add(sourceProperty4)
		if (EntityUser.properties.any {it.`property` == User::jabberAccountName}) {
			throw IllegalStateException("Property " + User::jabberAccountName + " has already been declared.") }
		val sourceProperty6 = GapPropertyDocRef(EntityUser.type, User::jabberAccountName)
		sourceProperty6.readOnly { true }
		sourceProperty6.doc { }
		EntityUser.properties.add(sourceProperty6)
		if (EntityUser.properties.any {it.`property` == User::databaseID}) {
			throw IllegalStateException("Property " + User::databaseID + " has already been declared.") }
		val sourceProperty8 = GapPropertyDocRef(EntityUser.type, User::databaseID)
		sourceProperty8.primary { true }
		sourceProperty8.readOnly { true }
		sourceProperty8.doc { }
		EntityUser.properties.add(sourceProperty8)
		if (EntityUser.properties.any {it.`property` == User::idInBundle}) {
			throw IllegalStateException("Property " + User::idInBundle + " has already been declared.") }
		val sourceProperty10 = GapPropertyDocRef(EntityUser.type, User::idInBundle)
		sourceProperty10.default_ { true }
		sourceProperty10.readOnly { true }
		sourceProperty10.doc { }
		EntityUser.properties.add(sourceProperty10)
		if (EntityUser.properties.any {it.`property` == User::avatarData}) {
			throw IllegalStateException("Property " + User::avatarData + " has already been declared.") }
		val sourceProperty12 = GapPropertyDocRef(EntityUser.type, User::avatarData)
		sourceProperty12.readOnly { true }
		sourceProperty12.doc { }
		EntityUser.properties.add(sourceProperty12)
		if (EntityUser.properties.any {it.`property` == User::avatarUrl}) {
			throw IllegalStateException("Property " + User::avatarUrl + " has already been declared.") }
		val sourceProperty13 = GapPropertyDocRef(EntityUser.type, User::avatarUrl)
		sourceProperty13.default_ { true }
		sourceProperty13.readOnly { true }
		sourceProperty13.doc { }
		EntityUser.properties.add(sourceProperty13)
		if (EntityUser.properties.any {it.`property` == User::groups}) {
			throw IllegalStateException("Property " + User::groups + " has already been declared.") }
		val sourceProperty14 = GapPropertyDocRef(EntityUser.type, User::groups)
		sourceProperty14.readOnly { true }
		sourceProperty14.doc { }
		// A sub-resource can be set only once; this null check throws instead of replacing an
		// existing one.
		if (sourceProperty14.subResource != null) {
			throw IllegalStateException("Subresource has already been declared.") }
		// The sub-resource reuses the property's parent and property reference, so it describes
		// the same owning type and User::groups. It declares only a getAll operation.
		sourceProperty14.subResource = GapPropertySubResourceDocRef(sourceProperty14.parent, sourceProperty14.`property`).apply {
				doc { }
				getAll { }
			}
		// The property is added after its sub-resource is attached, so the stored property is
		// already complete.
		EntityUser.properties.add(sourceProperty14)
		if (EntityUser.properties.any {it.`property` == User::profiles}) {
			throw IllegalStateException("Property " + User::profiles + " has already been declared.") }
		val sourceProperty16 = GapPropertyDocRef(EntityUser.type, User::profiles)
		sourceProperty16.readOnly { true }
		sourceProperty16.doc { }
		if (sourceProperty16.subResource != null) {
			throw IllegalStateException("Subresource has already been declared.") }
		sourceProperty16.subResource = GapPropertySubResourceDocRef(sourceProperty16.parent, sourceProperty16.`property`).apply {
				doc { }
				getAll { }
			}
		EntityUser.properties.add(sourceProperty16)
		if (EntityUser.properties.any {it.`property` == User::lastAccessed}) {
			throw IllegalStateException("Property " + User::lastAccessed + " has already been declared.") }
		val sourceProperty18 = GapPropertyDocRef(EntityUser.type, User::lastAccessed)
		sourceProperty18.readOnly { true }
		sourceProperty18.doc { }
		EntityUser.properties.add(sourceProperty18)
		if (EntityUser.properties.any {it.`property` == User::presence}) {
			throw IllegalStateException("Property " + User::presence + " has already been declared.") }
		// presence is the only User property that sets no readOnly flag.
		val sourceProperty20 = GapPropertyDocRef(EntityUser.type, User::presence)
		sourceProperty20.doc { }
		EntityUser.properties.add(sourceProperty20)
		// The entity is added only after all its properties are set, so consumers of the container
		// see the full property list.
		entities.add(EntityUser)
		val EntityUserGroup = GapEntityDocRef(UserGroup::class)
		EntityUserGroup.doc { }
		if (EntityUserGroup.properties.any {it.`property` == UserGroup::key}) {
			throw IllegalStateException("Property " + UserGroup::key + " has already been declared.") }
		val sourceProperty22 = GapPropertyDocRef(EntityUserGroup.type, UserGroup::key)
		// UserGroup flags both key and name as primary; autoJoin is the only group property marked
		// default_.
		sourceProperty22.primary { true }
		sourceProperty22.readOnly { true }
		sourceProperty22.doc { }
		EntityUserGroup.properties.add(sourceProperty22)
		if (EntityUserGroup.properties.any {it.`property` == UserGroup::name}) {
			throw IllegalStateException("Property " + UserGroup::name + " has already been declared.") }
		val sourceProperty24 = GapPropertyDocRef(EntityUserGroup.type, UserGroup::name)
		sourceProperty24.primary { true }
		sourceProperty24.readOnly { true }
		sourceProperty24.doc { }
		EntityUserGroup.properties.add(sourceProperty24)
		if (EntityUserGroup.properties.any {it.`property` == UserGroup::description}) {
			throw IllegalStateException("Property " + UserGroup::description + " has already been declared.") }
		val sourceProperty26 = GapPropertyDocRef(EntityUserGroup.type, UserGroup::description)
		sourceProperty26.readOnly { true }
		sourceProperty26.doc { }
		EntityUserGroup.properties.add(sourceProperty26)
		if (EntityUserGroup.properties.any {it.`property` == UserGroup::ringId}) {
			throw IllegalStateException("Property " + UserGroup::ringId + " has already been declared.") }
		val sourceProperty27 = GapPropertyDocRef(EntityUserGroup.type, UserGroup::ringId)
		sourceProperty27.readOnly { true }
		sourceProperty27.doc { }
		EntityUserGroup.properties.add(sourceProperty27)
		if (EntityUserGroup.properties.any {it.`property` == UserGroup::autoJoin}) {
			throw IllegalStateException("Property " + UserGroup::autoJoin + " has already been declared.") }
		val sourceProperty28 = GapPropertyDocRef(EntityUserGroup.type, UserGroup::autoJoin)
		sourceProperty28.default_ { true }
		sourceProperty28.readOnly { true }
		sourceProperty28.doc { }
		EntityUserGroup.properties.add(sourceProperty28)
		if (EntityUserGroup.properties.any {it.`property` == UserGroup::isAllUsersGroup}) {
			throw IllegalStateException("Property " + UserGroup::isAllUsersGroup + " has already been declared.") }
		val sourceProperty30 = GapPropertyDocRef(EntityUserGroup.type, UserGroup::isAllUsersGroup)
		sourceProperty30.readOnly { true }
		sourceProperty30.doc { }
		EntityUserGroup.properties.add(sourceProperty30)
		container.entities.add(EntityUserGroup)
		// Unlike User and UserGroup, this entity gets no doc call, and its two properties set no
		// readOnly, primary or default_ flag.
		val EntityUserProfiles = GapEntityDocRef(UserProfiles::class)
		if (EntityUserProfiles.properties.any {it.`property` == UserProfiles::user}) {
			throw IllegalStateException("Property " + UserProfiles::user + " has already been declared.") }
		val sourceProperty32 = GapPropertyDocRef(EntityUserProfiles.type, UserProfiles::user)
		sourceProperty32.doc { }
		EntityUserProfiles.properties.add(sourceProperty32)
		if (EntityUserProfiles.properties.any {it.`property` == UserProfiles::userDigest}) {
			throw IllegalStateException("Property " + UserProfiles::userDigest + " has already been declared.") }
		val sourceProperty34 = GapPropertyDocRef(EntityUserProfiles.type, UserProfiles::userDigest)
		sourceProperty34.doc { }
		EntityUserProfiles.properties.add(sourceProperty34)
		container.entities.add(EntityUserProfiles)
		// Each root resource pairs the entity class it returns with the resource class that serves
		// it.
		val RootResourceUserGroupsResource = GapRootResourceDocRef(UserGroup::class, UserGroupsResource::class)
		RootResourceUserGroupsResource.doc { }
		// getAll declares a collection subject and a request with a single, non-repeatable String
		// field named "List query".
		RootResourceUserGroupsResource.getAll {
				doc { }
				// resource and operation come from the receiver of the getAll builder, which ties
				// the collection type to this resource and operation.
				subject(jetbrains.youtrack.gaprest.doc.model.base.GapCollectionTypeDocRef(resource, operation).apply {
						`T`("jetbrains.charisma.persistent.security.UserGroup")
					})
				request(jetbrains.youtrack.gaprest.doc.model.base.GapTypeDocRef().apply {
						`C`("jetbrains.ring.gapi.http.GapSignatureContext")
						`F`("List query", jetbrains.youtrack.gaprest.doc.model.base.GapFieldDocRef("List query", true).apply {
								type(jetbrains.youtrack.gaprest.doc.model.base.GapTypePrimitiveDocRef().apply { `N`(java.lang.String::class.java) })
								repeatable(false)
							})
					})
			}
		// get identifies a single group by a String field named "key". The User get below uses a
		// numeric databaseId instead.
		RootResourceUserGroupsResource.get {
				doc { }
				subject(jetbrains.youtrack.gaprest.doc.model.base.GapTypeDocRef().apply {
						`T`("jetbrains.charisma.persistent.security.UserGroup")
					})
				request(jetbrains.youtrack.gaprest.doc.model.base.GapTypeDocRef().apply {
						`F`("key", jetbrains.youtrack.gaprest.doc.model.base.GapFieldDocRef("key", true).apply {
								type(jetbrains.youtrack.gaprest.doc.model.base.GapTypePrimitiveDocRef().apply { `N`(java.lang.String::class.java) })
								repeatable(false)
							})
					})
			}
		// The resource is registered only after both of its operations are configured.
		container.resources.add(RootResourceUserGroupsResource)
		val RootResourceUsersResource = GapRootResourceDocRef(User::class, UsersResource::class)
		RootResourceUsersResource.doc { }
		RootResourceUsersResource.getAll {
				doc { }
				subject(jetbrains.youtrack.gaprest.doc.model.base.GapCollectionTypeDocRef(resource, operation).apply {
						`T`("jetbrains.charisma.persistence.user.User")
					})
				request(jetbrains.youtrack.gaprest.doc.model.base.GapTypeDocRef().apply {
						`C`("jetbrains.ring.gapi.http.GapSignatureContext")
						`F`("List query", jetbrains.youtrack.gaprest.doc.model.base.GapFieldDocRef("List query", true).apply {
								type(jetbrains.youtrack.gaprest.doc.model.base.GapTypePrimitiveDocRef().apply { `N`(java.lang.String::class.java) })
								repeatable(false)
							})
					})
			}
		// The text is kept in a local so it can be attached to the databaseId field; no other
		// field in this setup gets a description.
		val userIdDescription = "Database ID of the user in YouTrack."
		RootResourceUsersResource.get {
				doc { }
				subject(jetbrains.youtrack.gaprest.doc.model.base.GapTypeDocRef().apply {
						`T`("jetbrains.charisma.persistence.user.User")
					})
				request(jetbrains.youtrack.gaprest.doc.model.base.GapTypeDocRef().apply {
						`F`("databaseId", jetbrains.youtrack.gaprest.doc.model.base.GapFieldDocRef("databaseId", true).apply {
								description(userIdDescription)
								// Declaring java.lang.Long documents the ID as a 64-bit integer
								// rather than the String used for the group key.
								type(jetbrains.youtrack.gaprest.doc.model.base.GapTypePrimitiveDocRef().apply { `N`(java.lang.Long::class.java) })
								repeatable(false)
							})
					})
			}
		container.resources.add(RootResourceUsersResource)
	}
}
