/*
 * Exposes a handful of value and prototype properties to scripts. Each property reads or writes an
 * existing stored property, or looks up colors from a palette. Setters carry a different scope
 * annotation from their getters.
 */
package jetbrains.charisma.customfields.api

import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.persistence.fields.XdField
import jetbrains.charisma.customfields.persistence.fields.XdProjectVersion
import jetbrains.youtrack.core.annotations.ApiDoc
import jetbrains.youtrack.core.annotations.ApiMethod
import jetbrains.youtrack.core.annotations.ApiScope
import jetbrains.youtrack.core.color.IndexedPallet

/**
 * The getter is annotated for workflow scope, while the setter below is annotated separately for
 * plugin scope.
 */
@ApiMethod(scopes = [ApiScope.WORKFLOW])
@get:ApiDoc("If the version is released, this property is `true`.")
var XdProjectVersion.isReleased: Boolean
    get() = released
    /**
     * Writing passes the value straight into the stored `released` flag, with no extra checks.
     */
    @ApiMethod(scopes = [ApiScope.PLUGIN])
    set(value) {
        released = value
    }

/**
 * Works like `isReleased`: workflow scope on the getter, plugin scope on the setter, backed by the
 * stored `archived` flag.
 */
@ApiMethod(scopes = [ApiScope.WORKFLOW])
@get:ApiDoc("If the value is archived, this property is `true`.")
var XdField.isArchived: Boolean
    get() = archived
    @ApiMethod(scopes = [ApiScope.PLUGIN])
    set(value) {
        archived = value
    }

/**
 * The color comes from looking up the stored `colorIndex` in `IndexedPallet`, so two values with
 * the same index share a color.
 */
@ApiMethod(scopes = [ApiScope.WORKFLOW])
@get:ApiDoc("The background color of the value in the custom field as it is displayed in YouTrack.")
val XdField.backgroundColor: String get() = IndexedPallet.getByIndex(colorIndex).bg

/**
 * Uses the same palette entry as `backgroundColor` but takes its `fg` part instead.
 */
@ApiMethod(scopes = [ApiScope.WORKFLOW])
@get:ApiDoc("The foreground color of the value in the custom field as it is displayed in YouTrack.")
val XdField.foregroundColor: String get() = IndexedPallet.getByIndex(colorIndex).fg

@ApiMethod(scopes = [ApiScope.PLUGIN])
@get:ApiDoc("Localized name of the field or its name in case no localized name is set.")
val XdCustomFieldPrototype.namePresentation: String get() = presentation

@ApiMethod(scopes = [ApiScope.PLUGIN])
val XdCustomFieldPrototype.name: String get() = name
