package jetbrains.youtrack.core.annotations

/**
 * Where a member of the scripting API is offered: to plug-ins, to workflows, or both.
 */
enum class ApiScope { PLUGIN, WORKFLOW }

/**
 * How a property of the scripting API may be used: read only, or read and written.
 */
enum class Access { R, RW }

/**
 * Marks a class whose annotated members make up the scripting API.
 */
@Retention(AnnotationRetention.RUNTIME)
@MustBeDocumented
annotation class ApiClass

/**
 * Marks a class whose own properties are offered in the scripting API as they are.
 */
@Retention(AnnotationRetention.RUNTIME)
annotation class ApiPropertiesContainer

/**
 * Describes an element of the scripting API.
 */
@Retention(AnnotationRetention.RUNTIME)
@MustBeDocumented
annotation class ApiDoc(val value: String)

/**
 * Describes what a method of the scripting API returns.
 */
@Retention(AnnotationRetention.RUNTIME)
@MustBeDocumented
annotation class ApiDocReturns(val value: String)

/**
 * The release that first offered an element of the scripting API.
 */
@Retention(AnnotationRetention.RUNTIME)
@MustBeDocumented
annotation class ApiSince(val value: String)

/**
 * A method of the scripting API; [name] replaces the Kotlin name when given.
 */
@Retention(AnnotationRetention.RUNTIME)
annotation class ApiMethod(val name: String = "", val scopes: Array<ApiScope> = [])

/**
 * The access a property of the scripting API grants in one scope.
 */
@Retention(AnnotationRetention.RUNTIME)
annotation class ApiPropertyAccess(val scope: ApiScope, val access: Access = Access.R)

/**
 * A property of the scripting API, with its access per scope; [name] replaces the Kotlin name
 * when given.
 */
@Retention(AnnotationRetention.RUNTIME)
annotation class ApiProperty(val access: Array<ApiPropertyAccess> = [], val name: String = "")

/**
 * Leaves an element out of the script bindings.
 */
@Retention(AnnotationRetention.RUNTIME)
annotation class ApiJsIgnore

/**
 * Leaves an element out of the script documentation.
 */
@Retention(AnnotationRetention.RUNTIME)
annotation class ApiJsDocIgnore

/**
 * A parameter that scripts may leave out.
 */
@Retention(AnnotationRetention.RUNTIME)
annotation class ApiJsOptional

/**
 * A method that scripts may call with a JSON object for its parameters.
 */
@Retention(AnnotationRetention.RUNTIME)
annotation class ApiJsAcceptsJson
