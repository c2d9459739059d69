/*
 * Adds script-facing properties and functions to project custom fields and projects. These cover
 * the list of values a field allows, how a field's value in an issue is shown, its name, and its
 * colors. Most members only pass on to the field's bundle, its prototype or the prototype's type.
 * The exception is `createBundle`, which writes a new bundle into the field.
 */
package jetbrains.charisma.customfields.api

import jetbrains.charisma.customfields.complex.common.XdBundleProjectCustomField
import jetbrains.charisma.customfields.persistence.XdAbstractCustomFieldPrototype
import jetbrains.charisma.customfields.persistence.XdGroupProjectCustomField
import jetbrains.charisma.customfields.persistence.XdProjectCustomField
import jetbrains.charisma.customfields.persistence.XdUserProjectCustomField
import jetbrains.charisma.customfields.persistence.fields as projectFields
import jetbrains.charisma.customfields.persistence.fields.XdField
import jetbrains.charisma.customfields.persistence.fields.XdUsersBundle
import jetbrains.youtrack.api.customfields.DetalizationLevel
import jetbrains.youtrack.core.annotations.ApiDoc
import jetbrains.youtrack.core.annotations.ApiDocReturns
import jetbrains.youtrack.core.annotations.ApiMethod
import jetbrains.youtrack.core.annotations.ApiScope
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.persistent.user.XdUserGroup
import kotlinx.dnq.query.asIterable

/**
 * For a user field, the allowed values are the users held in the field's own users bundle, read
 * lazily as an iterable query.
 */
@ApiMethod(scopes = [ApiScope.WORKFLOW])
@get:ApiDoc("The list of available values for the custom field.")
val XdUserProjectCustomField.values: Iterable<XdUser> get() = this.bundle.users.asIterable()

/**
 * Unlike the other `values` properties, this one does not read a bundle: it returns every user
 * group in the database.
 */
@ApiMethod(scopes = [ApiScope.WORKFLOW])
@get:ApiDoc("The list of available values for the custom field.")
val XdGroupProjectCustomField.values: Iterable<XdUserGroup> get() = XdUserGroup.all().asIterable()

/**
 * For bundle-based fields, the values are the bundle's child entries, in the order the query
 * returns them.
 */
@ApiMethod(scopes = [ApiScope.WORKFLOW])
@get:ApiDoc("The list of available values for the custom field.")
val XdBundleProjectCustomField.values: Iterable<XdField> get() = bundle.children.asIterable()

@ApiMethod(scopes = [ApiScope.WORKFLOW])
@ApiDoc("Returns the string presentation of the value that is stored in this field in the specified issue.")
@ApiDocReturns("The string presentation of the value.")
fun XdProjectCustomField.getValuePresentation(
        @ApiDoc("The issue for which the value presentation is returned.") issue: XdIssue
): String {
    // This takes two steps. First the prototype's type reads the raw value out of the issue, and
    // then the field's renderer turns it into text at `BASIC` detail. The cast gives `getValue`
    // the abstract prototype type it expects.
    return valueRenderer.render(prototype.type.getValue(issue, prototype as XdAbstractCustomFieldPrototype), DetalizationLevel.BASIC)
}

/**
 * The name always comes from the shared prototype, so every project that uses the same prototype
 * reports the same name.
 */
@ApiMethod(scopes = [ApiScope.WORKFLOW])
@get:ApiDoc("The name of the field.")
val XdProjectCustomField.name: String
    get() = prototype.name

/**
 * Nullable, because the prototype may have no localized name set.
 */
@ApiMethod(scopes = [ApiScope.WORKFLOW])
@get:ApiDoc("The localized name of the field.")
val XdProjectCustomField.localizedName: String?
    get() = prototype.localizedName


/**
 * Returns the foreground color that is used for this field value in the specified issue.
 * Can return `null`, `"white"`, or a hex color presentation.
 *
 */
@ApiMethod(scopes = [ApiScope.WORKFLOW])
@ApiDoc("""
Returns the foreground color that is used for this field value in the specified issue.
Can return `null`, `"white"`, or a hex color presentation.
""")
@ApiDocReturns("The foreground color that is used for this field value in the specified issue.")
fun XdProjectCustomField.getForegroundColor(
        @ApiDoc("The issue for which the foreground color is returned.") issue: XdIssue
): String? {
    // The background/foreground pair is worked out once by `getColor`, and only its `fg` half is
    // returned here.
    return getColor(issue).fg
}

/**
 * Returns the background color that is used for this field value in the specified issue.
 * Can return `null`, `"white"`, or a hex color presentation.
 *
 */
@ApiMethod(scopes = [ApiScope.WORKFLOW])
@ApiDoc("""
Returns the background color that is used for this field value in the specified issue.
Can return `null`, `"white"`, or a hex color presentation.
""")
@ApiDocReturns("The background color that is used for this field value in the specified issue.")
fun XdProjectCustomField.getBackgroundColor(
        @ApiDoc("The issue for which the background color is returned.") issue: XdIssue
): String? {
    // Reads the same `getColor` result as `getForegroundColor`, but returns its `bg` half.
    return getColor(issue).bg
}

/**
 * Always makes a fresh bundle instead of reusing one. Any bundle the field had before stops being
 * referenced by it.
 */
@ApiMethod(scopes = [ApiScope.PLUGIN])
fun XdUserProjectCustomField.createBundle(bundleName: String): XdUsersBundle {
    // The new bundle is assigned to the field before it is returned, so the caller gets the
    // instance that is now linked.
    bundle = XdUsersBundle.new {
        name = bundleName
    }
    return bundle
}

/**
 * The persistence-layer `fields` is imported under the alias `projectFields`, so this getter
 * reaches that property instead of being confused with the extension declared here.
 */
@ApiMethod(scopes = [ApiScope.WORKFLOW])
@get:ApiDoc("The set of custom fields that are available in the project.")
val XdProject.fields: Iterable<XdProjectCustomField>
    get() = projectFields.asIterable()
