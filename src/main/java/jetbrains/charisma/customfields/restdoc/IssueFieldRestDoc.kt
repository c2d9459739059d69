/*
 * Registers REST API documentation for the issue custom field entity classes with a
 * GapDocContainer. One object, usable as a function, receives the container and calls entity<T>
 * once per field class. Each block sets a description, an optional alias, and per-property flags
 * (primary, readOnly) along with the documented return type names. Base classes document
 * projectCustomField and value broadly, listing several possible types, and each concrete subclass
 * narrows value to one type name. The code only adds metadata to the container it is given and
 * keeps no state of its own.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.charisma.customfields.common.DatabaseMultiValueIssueCustomField
import jetbrains.charisma.customfields.common.DatabaseSingleValueIssueCustomField
import jetbrains.charisma.customfields.common.SecuredIssueCustomField
import jetbrains.charisma.customfields.complex.build.MultiBuildIssueCustomField
import jetbrains.charisma.customfields.complex.build.SingleBuildIssueCustomField
import jetbrains.charisma.customfields.complex.enumeration.MultiEnumIssueCustomField
import jetbrains.charisma.customfields.complex.enumeration.SingleEnumIssueCustomField
import jetbrains.charisma.customfields.complex.group.MultiGroupIssueCustomField
import jetbrains.charisma.customfields.complex.group.SingleGroupIssueCustomField
import jetbrains.charisma.customfields.complex.ownedField.MultiOwnedIssueCustomField
import jetbrains.charisma.customfields.complex.ownedField.SingleOwnedIssueCustomField
import jetbrains.charisma.customfields.complex.state.StateIssueCustomField
import jetbrains.charisma.customfields.complex.user.MultiUserIssueCustomField
import jetbrains.charisma.customfields.complex.user.SingleUserIssueCustomField
import jetbrains.charisma.customfields.complex.version.MultiVersionIssueCustomField
import jetbrains.charisma.customfields.complex.version.SingleVersionIssueCustomField
import jetbrains.charisma.customfields.simple.common.SimpleIssueCustomField
import jetbrains.charisma.customfields.simple.integer.DateIssueCustomField
import jetbrains.charisma.persistence.customfields.IssueCustomField
import jetbrains.youtrack.gaprest.doc.model.GapDocContainer

/**
 * Implementing the function type lets this object be passed wherever a (GapDocContainer) -> Unit
 * contributor is expected, and be called as IssueFieldRestDoc(container).
 */
internal object IssueFieldRestDoc : (GapDocContainer) -> Unit {

    override fun invoke(container: GapDocContainer) {

        // The root entity documents only projectCustomField, marked primary and read-only. The
        // property reference is taken from SecuredIssueCustomField, which declares it.
        container.entity<IssueCustomField> {
            doc { "Represents a custom field of an issue." }
            property(SecuredIssueCustomField::projectCustomField) {
                primary { true }
                doc { "Custom field settings in the project." }
                readOnly { true }
            }
        }

        container.entity<SimpleIssueCustomField> {
            doc { "Simple issue custom field." }
            property(SimpleIssueCustomField::projectCustomField) {
                primary { true }
                doc { "Custom field settings in the project." }
                // Return types are given as plain strings naming documented types, not Kotlin
                // classes, so renaming a documented entity elsewhere does not update these names.
                returnType { "SimpleProjectCustomField" }
                readOnly { true }
            }
            property(SimpleIssueCustomField::value) {
                primary { true }
                doc { "The value of the field." }
                // Here returnTypes takes a list directly, while the database-backed entities below
                // pass a lambda. Both forms appear in this object. Four alternatives are listed
                // because a simple field's value may be text, a number or a timestamp.
                returnTypes(listOf("String", "Integer", "Float", "Date and Time"))
            }
        }

        container.entity<DateIssueCustomField> {
            doc { "Date issue custom field." }
            property(DateIssueCustomField::value) {
                primary { true }
                // This narrows the four-way list from SimpleIssueCustomField to the single name
                // "Date", and the doc states the unit is milliseconds.
                returnTypes(listOf("Date"))
                doc { "The value of the field in milliseconds." }
            }
        }

        container.entity<DatabaseSingleValueIssueCustomField<*>> {
            // The class is generic, so it is referenced with a star projection, and the alias
            // gives it a documented name without the Database prefix.
            alias { "SingleValueIssueCustomField" }
            doc { "Single-value issue custom field." }
            property(DatabaseSingleValueIssueCustomField<*>::projectCustomField) {
                doc { "Custom field settings in the project." }
                returnType { "ProjectCustomField" }
                readOnly { true }
                primary { true }
            }
            property(DatabaseSingleValueIssueCustomField<*>::value) {
                primary { true }
                doc { "The value of the field." }
                // The three alternatives cover every single-value subclass below, each of which
                // narrows value to exactly one of these kinds or to a specific bundle element
                // type.
                returnTypes { listOf("BundleElement", "User", "UserGroup") }
            }
        }

        container.entity<StateIssueCustomField> {
            doc { "State issue custom field." }
            // Only the return type is narrowed here. No doc text or readOnly flag is set for value
            // in this entity.
            property(StateIssueCustomField::value) {
                primary { true }
                returnType { "StateBundleElement" }
            }
        }

        container.entity<SingleBuildIssueCustomField> {
            doc { "Single build issue custom field." }
            property(SingleBuildIssueCustomField::value) {
                primary { true }
                returnType { "BuildBundleElement" }
            }
        }

        container.entity<SingleUserIssueCustomField> {
            doc { "Single user issue custom field." }
            property(SingleUserIssueCustomField::value) {
                primary { true }
                returnType { "User" }
            }
        }

        container.entity<SingleGroupIssueCustomField> {
            doc { "Single group issue custom field." }
            property(SingleGroupIssueCustomField::value) {
                primary { true }
                returnType { "UserGroup" }
            }
        }

        container.entity<SingleVersionIssueCustomField> {
            doc { "Single version issue custom field." }
            property(SingleVersionIssueCustomField::value) {
                primary { true }
                returnType { "VersionBundleElement" }
            }
        }

        // The owned and enum entities below follow the same pattern, each naming its own bundle
        // element type.
        container.entity<SingleOwnedIssueCustomField> {
            doc { "Single owned/subsystem issue custom field." }
            property(SingleOwnedIssueCustomField::value) {
                primary { true }
                returnType { "OwnedBundleElement" }
            }
        }

        container.entity<SingleEnumIssueCustomField> {
            doc { "Single enum issue custom field." }
            property(SingleEnumIssueCustomField::value) {
                primary { true }
                returnType { "EnumBundleElement" }
            }
        }

        // This is the multi-value counterpart of the single-value base. It also carries an alias
        // and the same readOnly projectCustomField.
        container.entity<DatabaseMultiValueIssueCustomField<*>> {
            alias { "MultiValueIssueCustomField" }
            doc { "Multi-value issue custom field." }
            property(DatabaseMultiValueIssueCustomField<*>::projectCustomField) {
                primary { true }
                doc { "Custom field settings in the project." }
                returnType { "ProjectCustomField" }
                readOnly { true }
            }
            property(DatabaseMultiValueIssueCustomField<*>::value) {
                primary { true }
                doc { "The values of the field." }
                // returnTypeDoc states that the value is an array, while returnTypes names the
                // possible element types. A client needs both to learn the value's shape.
                returnTypeDoc { "Array of field values." }
                returnTypes { listOf("BundleElement", "User", "UserGroup") }
            }
        }

        container.entity<MultiBuildIssueCustomField> {
            doc { "Multi-build issue custom field." }
            property(MultiBuildIssueCustomField::value) {
                primary { true }
                returnType { "BuildBundleElement" }
                // Each Multi* entity pairs a single element type in returnType with this doc line,
                // because returnType alone names one type and would otherwise read as a scalar.
                doc { "Field value represents list of entities of given type" }
            }
        }

        container.entity<MultiGroupIssueCustomField> {
            doc { "Multi-group issue custom field." }
            property(MultiGroupIssueCustomField::value) {
                primary { true }
                // Groups use the "UserGroup" type name rather than a bundle element type, matching
                // one of the alternatives listed for the multi-value base.
                returnType { "UserGroup" }
                doc { "Field value represents list of entities of given type" }
            }
        }

        container.entity<MultiVersionIssueCustomField> {
            doc { "Multi-version issue custom field." }
            property(MultiVersionIssueCustomField::value) {
                primary { true }
                returnType { "VersionBundleElement" }
                doc { "Field value represents list of entities of given type" }
            }
        }

        container.entity<MultiOwnedIssueCustomField> {
            doc { "Multi-owned/subsystem issue custom field." }
            property(MultiOwnedIssueCustomField::value) {
                primary { true }
                returnType { "OwnedBundleElement" }
                doc { "Field value represents list of entities of given type" }
            }
        }

        container.entity<MultiEnumIssueCustomField> {
            doc { "Multi-enum issue custom field." }
            property(MultiEnumIssueCustomField::value) {
                primary { true }
                returnType { "EnumBundleElement" }
                doc { "Field value represents list of entities of given type" }
            }
        }

        // The user variant closes the list with the same pairing of element type and list note as
        // the other multi-value entities.
        container.entity<MultiUserIssueCustomField> {
            doc { "Multi-user issue custom field." }
            property(MultiUserIssueCustomField::value) {
                primary { true }
                returnType { "User" }
                doc { "Field value represents list of entities of given type" }
            }
        }
    }
}
