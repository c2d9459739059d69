/*
 * Extension functions that let scripts work with issue link types: create an empty one, read its
 * inward and outward names, list all of them, check whether a string is a predefined field name,
 * and find one by name or localized name. Each function is marked with @ApiMethod, with plugin
 * scope or an empty scope list.
 */
package jetbrains.charisma.persistent.link

import jetbrains.charisma.keyword.predefinedFieldService
import jetbrains.youtrack.core.annotations.ApiDoc
import jetbrains.youtrack.core.annotations.ApiDocReturns
import jetbrains.youtrack.core.annotations.ApiMethod
import jetbrains.youtrack.core.annotations.ApiScope
import kotlinx.dnq.query.asIterable
import jetbrains.youtrack.persistent.XdIssueLinkPrototype
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.firstOrNull
import kotlinx.dnq.query.or
import kotlinx.dnq.query.query

@ApiMethod(scopes = [ApiScope.PLUGIN])
public fun XdIssueLinkPrototype.Companion.new(): XdIssueLinkPrototype {
    // The empty initializer leaves every property unset, so the caller must fill in the names.
    return this.new {

    }
}

@ApiMethod(scopes = [])
@ApiDoc("The inward name of the issue link type.")
@ApiDocReturns("The inward name of the issue link type.")
public fun XdIssueLinkPrototype.getInward(): String {
    // A link type may have no inward name; callers then get an empty string, never null.
    return targetToSource ?: ""
}


@ApiMethod(scopes = [])
@ApiDoc("The outward name of the issue link type.")
@ApiDocReturns("The outward name of the issue link type.")
public fun XdIssueLinkPrototype.getOutward(): String {
    // Returned as stored, with no empty-string fallback like the inward name has.
    return sourceToTarget
}

@ApiMethod(scopes = [ApiScope.PLUGIN])
public fun XdIssueLinkPrototype.Companion.getAll(): Iterable<XdIssueLinkPrototype> {
    // Wraps the query over every link type as an Iterable.
    return XdIssueLinkPrototype.all().asIterable()
}

@ApiMethod(scopes = [ApiScope.PLUGIN])
public fun XdIssueLinkPrototype.Companion.isPredefinedFieldName(toCheck: String) : Boolean {
    // Only delegates to the predefined field service; the receiver plays no part in the check.
    return predefinedFieldService.isPredefinedFieldName(toCheck)
}

@ApiMethod(scopes = [])
@ApiDoc("Finds an issue link type by its name.")
@ApiDocReturns("The issue link type.")
public fun XdIssueLinkPrototype.Companion.findByName(
        @ApiDoc("Name or localized name of an issue link type") name: String) : XdIssueLinkPrototype? {
    // Matches on either the name or the localized name. If several match, the first result is
    // returned; null if none match.
    return query(
        (XdIssueLinkPrototype::name eq name) or (XdIssueLinkPrototype::localizedName eq name)
    ).firstOrNull()
}
