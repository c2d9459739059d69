package jetbrains.charisma.restdoc

import jetbrains.charisma.persistent.globalSettings.AppearanceSettings
import jetbrains.charisma.persistent.globalSettings.DateFormatDescriptor
import jetbrains.charisma.persistent.globalSettings.EmailSettings
import jetbrains.charisma.persistent.globalSettings.GlobalSettings
import jetbrains.charisma.persistent.globalSettings.GlobalSettingsResource
import jetbrains.charisma.persistent.globalSettings.JabberSettings
import jetbrains.charisma.persistent.globalSettings.License
import jetbrains.charisma.persistent.globalSettings.Logo
import jetbrains.charisma.persistent.globalSettings.NotificationSettings
import jetbrains.charisma.persistent.globalSettings.RestCorsSettings
import jetbrains.charisma.persistent.globalSettings.SystemSettings
import jetbrains.charisma.persistent.globalSettings.TimeZoneDescriptor
import jetbrains.charisma.persistent.globalSettings.locale.LocaleDescriptor
import jetbrains.charisma.persistent.globalSettings.locale.LocaleSettings
import jetbrains.charisma.ssl.keystore.StorageEntry
import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapEntityDocRef
import jetbrains.youtrack.gaprest.doc.model.GapPropertyDocRef
import jetbrains.youtrack.gaprest.doc.model.GapPropertySubResourceDocRef
import jetbrains.youtrack.gaprest.doc.model.GapRootResourceDocRef

/**
 * Fills a GapDocContainer with REST documentation for the global settings entities and the
 * GlobalSettings root resource. It is used as a plain function value of type (GapDocContainer) ->
 * Unit.
 */
@Suppress("ClassName", "unused")
internal object GlobalSettingsDocBuilder : (GapDocContainer) -> Unit {
    /**
     * Each block builds one entity doc, adds its property docs, and only then adds the entity to
     * container.entities. If a check fails, it throws IllegalStateException and the run stops
     * there. Entities added by earlier blocks stay in the container, so a failed run leaves it
     * partly filled. Calling this twice on the same container adds every entity again, because the
     * duplicate checks only compare properties within one new GapEntityDocRef.
     */
    override fun invoke(container: GapDocContainer) {
        // GlobalSettings is documented twice: here as an entity whose six properties each carry a
        // default and a sub-resource with get and update, and further down as the root resource.
        GapEntityDocRef(GlobalSettings::class).apply {
            doc(GlobalSettingsRestDoc1_1_1)
            // The let/run pattern used throughout: the check rejects a property already declared
            // on this entity, then a GapPropertyDocRef is configured and appended last. A property
            // whose checks fail therefore never reaches properties.
            GlobalSettingsRestDoc1_1_2.let { property ->
                check(properties.none { it.property == property }) { "Property $property has already been declared." }
                GapPropertyDocRef(type, property).run {
                    default_(GlobalSettingsRestDoc1_1_3_1)
                    doc(GlobalSettingsRestDoc1_1_3_2)
                    // Throws rather than overwrite a sub-resource already set on this ref; a
                    // second assignment would otherwise silently replace the first get and update
                    // docs.
                    check(subResource == null) { "Subresource has already been declared." }
                    // The explicit this.property picks the ref's own member; a bare property here
                    // would resolve to the let parameter of the same name, because a local takes
                    // precedence over a member of the implicit receiver.
                    subResource = GapPropertySubResourceDocRef(parent, this.property).apply {
                        doc(GlobalSettingsRestDoc1_1_3_3_1)
                        get(GlobalSettingsRestDoc1_1_3_3_2(container))
                        update(GlobalSettingsRestDoc1_1_3_3_3(container))
                    }
                    // Appended only after the sub-resource is attached, so this entity never lists
                    // a property whose sub-resource check threw.
                    properties.add(this)
                }
            }

            // Same shape as the previous GlobalSettings property: default, doc, then a
            // sub-resource with get and update built against the same container.
            GlobalSettingsRestDoc1_1_4.let { property ->
                check(properties.none { it.property == property }) { "Property $property has already been declared." }
                GapPropertyDocRef(type, property).run {
                    default_(GlobalSettingsRestDoc1_1_5_1)
                    doc(GlobalSettingsRestDoc1_1_5_2)
                    check(subResource == null) { "Subresource has already been declared." }
                    subResource = GapPropertySubResourceDocRef(parent, this.property).apply {
                        doc(GlobalSettingsRestDoc1_1_5_3_1)
                        get(GlobalSettingsRestDoc1_1_5_3_2(container))
                        update(GlobalSettingsRestDoc1_1_5_3_3(container))
                    }
                    properties.add(this)
                }
            }

            GlobalSettingsRestDoc1_1_6.let { property ->
                check(properties.none { it.property == property }) { "Property $property has already been declared." }
                GapPropertyDocRef(type, property).run {
                    default_(GlobalSettingsRestDoc1_1_7_1)
                    doc(GlobalSettingsRestDoc1_1_7_2)
                    check(subResource == null) { "Subresource has already been declared." }
                    subResource = GapPropertySubResourceDocRef(parent, this.property).apply {
                        doc(GlobalSettingsRestDoc1_1_7_3_1)
                        get(GlobalSettingsRestDoc1_1_7_3_2(container))
                        update(GlobalSettingsRestDoc1_1_7_3_3(container))
                    }
                    properties.add(this)
                }
            }

            GlobalSettingsRestDoc1_1_8.let { property ->
                check(properties.none { it.property == property }) { "Property $property has already been declared." }
                GapPropertyDocRef(type, property).run {
                    default_(GlobalSettingsRestDoc1_1_9_1)
                    doc(GlobalSettingsRestDoc1_1_9_2)
                    check(subResource == null) { "Subresource has already been declared." }
                    subResource = GapPropertySubResourceDocRef(parent, this.property).apply {
                        doc(GlobalSettingsRestDoc1_1_9_3_1)
                        get(GlobalSettingsRestDoc1_1_9_3_2(container))
                        update(GlobalSettingsRestDoc1_1_9_3_3(container))
                    }
                    properties.add(this)
                }
            }

            GlobalSettingsRestDoc1_1_10.let { property ->
                check(properties.none { it.property == property }) { "Property $property has already been declared." }
                GapPropertyDocRef(type, property).run {
                    default_(GlobalSettingsRestDoc1_1_11_1)
                    doc(GlobalSettingsRestDoc1_1_11_2)
                    check(subResource == null) { "Subresource has already been declared." }
                    subResource = GapPropertySubResourceDocRef(parent, this.property).apply {
                        doc(GlobalSettingsRestDoc1_1_11_3_1)
                        get(GlobalSettingsRestDoc1_1_11_3_2(container))
                        update(GlobalSettingsRestDoc1_1_11_3_3(container))
                    }
                    properties.add(this)
                }
            }

            GlobalSettingsRestDoc1_1_12.let { property ->
                check(properties.none { it.property == property }) { "Property $property has already been declared." }
                GapPropertyDocRef(type, property).run {
                    default_(GlobalSettingsRestDoc1_1_13_1)
                    doc(GlobalSettingsRestDoc1_1_13_2)
                    check(subResource == null) { "Subresource has already been declared." }
                    subResource = GapPropertySubResourceDocRef(parent, this.property).apply {
                        doc(GlobalSettingsRestDoc1_1_13_3_1)
                        get(GlobalSettingsRestDoc1_1_13_3_2(container))
                        update(GlobalSettingsRestDoc1_1_13_3_3(container))
                    }
                    properties.add(this)
                }
            }

            // Reached only after all six property blocks pass their checks.
            container.entities.add(this)
        }

        GapEntityDocRef(License::class).apply {
            doc(GlobalSettingsRestDoc1_2_1)
            GlobalSettingsRestDoc1_2_2.let { property ->
                check(properties.none { it.property == property }) { "Property $property has already been declared." }
                GapPropertyDocRef(type, property).run {
                    primary(GlobalSettingsRestDoc1_2_3_1)
                    doc(GlobalSettingsRestDoc1_2_3_2)
                    properties.add(this)
                }
            }

            GlobalSettingsRestDoc1_2_4.let { property ->
                check(properties.none { it.property == property }) { "Property $property has already been declared." }
                GapPropertyDocRef(type, property).run {
                    primary(GlobalSettingsRestDoc1_2_5_1)
                    doc(GlobalSettingsRestDoc1_2_5_2)
                    properties.add(this)
                }
            }

            GlobalSettingsRestDoc1_2_6.let { property ->
                check(properties.none { it.property == property }) { "Property $property has already been declared." }
                GapPropertyDocRef(type, property).run {
                    primary(GlobalSettingsRestDoc1_2_7_1)
                    // The only property in this file marked readOnly; it is also primary.
                    readOnly(GlobalSettingsRestDoc1_2_7_2)
                    doc(GlobalSettingsRestDoc1_2_7_3)
                    properties.add(this)
                }
            }

            container.entities.add(this)
        }

        GapEntityDocRef(LocaleSettings::class).apply {
            doc(GlobalSettingsRestDoc1_3_1)
            GlobalSettingsRestDoc1_3_2.let { property ->
                check(properties.none { it.property == property }) { "Property $property has already been declared." }
                GapPropertyDocRef(type, property).run {
                    primary(GlobalSettingsRestDoc1_3_3_1)
                    doc(GlobalSettingsRestDoc1_3_3_2)
                    properties.add(this)
                }
            }

            GlobalSettingsRestDoc1_3_4.let { property ->
                check(properties.none { it.property == property }) { "Property $property has already been declared." }
                GapPropertyDocRef(type, property).run {
                    primary(GlobalSettingsRestDoc1_3_5_1)
                    doc(GlobalSettingsRestDoc1_3_5_2)
                    properties.add(this)
                }
            }

            container.entities.add(this)
        }

        GapEntityDocRef(AppearanceSettings::class).apply {
            doc(GlobalSettingsRestDoc1_4_1)
            GlobalSettingsRestDoc1_4_2.let { property ->
                check(properties.none { it.property == property }) { "Property $property has already been declared." }
                GapPropertyDocRef(type, property).run {
                    primary(GlobalSettingsRestDoc1_4_3_1)
                    doc(GlobalSettingsRestDoc1_4_3_2)
                    properties.add(this)
                }
            }

            GlobalSettingsRestDoc1_4_4.let { property ->
                check(properties.none { it.property == property }) { "Property $property has already been declared." }
                GapPropertyDocRef(type, property).run {
                    primary(GlobalSettingsRestDoc1_4_5_1)
                    doc(GlobalSettingsRestDoc1_4_5_2)
                    properties.add(this)
                }
            }

            GlobalSettingsRestDoc1_4_6.let { property ->
                check(properties.none { it.property == property }) { "Property $property has already been declared." }
                GapPropertyDocRef(type, property).run {
                    // Unlike the other AppearanceSettings properties, this one gets no
                    // primary(...) call, only a doc.
                    doc(GlobalSettingsRestDoc1_4_7_1)
                    properties.add(this)
                }
            }

            container.entities.add(this)
        }

        GapEntityDocRef(SystemSettings::class).apply {
            doc(GlobalSettingsRestDoc1_5_1)
            GlobalSettingsRestDoc1_5_2.let { property ->
                check(properties.none { it.property == property }) { "Property $property has already been declared." }
                GapPropertyDocRef(type, property).run {
                    primary(GlobalSettingsRestDoc1_5_3_1)
                    doc(GlobalSettingsRestDoc1_5_3_2)
                    properties.add(this)
                }
            }

            GlobalSettingsRestDoc1_5_4.let { property ->
                check(properties.none { it.property == property }) { "Property $property has already been declared." }
                GapPropertyDocRef(type, property).run {
                    primary(GlobalSettingsRestDoc1_5_5_1)
                    doc(GlobalSettingsRestDoc1_5_5_2)
                    properties.add(this)
                }
            }

            GlobalSettingsRestDoc1_5_6.let { property ->
                check(properties.none { it.property == property }) { "Property $property has already been declared." }
                GapPropertyDocRef(type, property).run {
                    primary(GlobalSettingsRestDoc1_5_7_1)
                    doc(GlobalSettingsRestDoc1_5_7_2)
                    properties.add(this)
                }
            }

            GlobalSettingsRestDoc1_5_8.let { property ->
                check(properties.none { it.property == property }) { "Property $property has already been declared." }
                GapPropertyDocRef(type, property).run {
                    doc(GlobalSettingsRestDoc1_5_9_1)
                    properties.add(this)
                }
            }

            GlobalSettingsRestDoc1_5_10.let { property ->
                check(properties.none { it.property == property }) { "Property $property has already been declared." }
                GapPropertyDocRef(type, property).run {
                    doc(GlobalSettingsRestDoc1_5_11_1)
                    properties.add(this)
                }
            }

            GlobalSettingsRestDoc1_5_12.let { property ->
                check(properties.none { it.property == property }) { "Property $property has already been declared." }
                GapPropertyDocRef(type, property).run {
                    primary(GlobalSettingsRestDoc1_5_13_1)
                    doc(GlobalSettingsRestDoc1_5_13_2)
                    properties.add(this)
                }
            }

            container.entities.add(this)
        }

        GapEntityDocRef(NotificationSettings::class).apply {
            doc(GlobalSettingsRestDoc1_6_1)
            GlobalSettingsRestDoc1_6_2.let { property ->
                check(properties.none { it.property == property }) { "Property $property has already been declared." }
                GapPropertyDocRef(type, property).run {
                    primary(GlobalSettingsRestDoc1_6_3_1)
                    doc(GlobalSettingsRestDoc1_6_3_2)
                    properties.add(this)
                }
            }

            GlobalSettingsRestDoc1_6_4.let { property ->
                check(properties.none { it.property == property }) { "Property $property has already been declared." }
                GapPropertyDocRef(type, property).run {
                    primary(GlobalSettingsRestDoc1_6_5_1)
                    doc(GlobalSettingsRestDoc1_6_5_2)
                    properties.add(this)
                }
            }

            container.entities.add(this)
        }

        GapEntityDocRef(RestCorsSettings::class).apply {
            doc(GlobalSettingsRestDoc1_7_1)
            GlobalSettingsRestDoc1_7_2.let { property ->
                check(properties.none { it.property == property }) { "Property $property has already been declared." }
                GapPropertyDocRef(type, property).run {
                    primary(GlobalSettingsRestDoc1_7_3_1)
                    doc(GlobalSettingsRestDoc1_7_3_2)
                    properties.add(this)
                }
            }

            GlobalSettingsRestDoc1_7_4.let { property ->
                check(properties.none { it.property == property }) { "Property $property has already been declared." }
                GapPropertyDocRef(type, property).run {
                    primary(GlobalSettingsRestDoc1_7_5_1)
                    doc(GlobalSettingsRestDoc1_7_5_2)
                    properties.add(this)
                }
            }

            container.entities.add(this)
        }

        // The root resource pairs the GlobalSettings class with GlobalSettingsResource and goes
        // into container.resources, not entities. Its get and update docs are separate from the
        // per-property sub-resource docs on the GlobalSettings entity above.
        GapRootResourceDocRef(GlobalSettings::class, GlobalSettingsResource::class).apply {
            doc(GlobalSettingsRestDoc1_8_1)
            get(GlobalSettingsRestDoc1_8_2(container))
            update(GlobalSettingsRestDoc1_8_3(container))
            container.resources.add(this)
        }

        GapEntityDocRef(DateFormatDescriptor::class).apply {
            doc(GlobalSettingsRestDoc1_9_1)
            GlobalSettingsRestDoc1_9_2.let { property ->
                check(properties.none { it.property == property }) { "Property $property has already been declared." }
                GapPropertyDocRef(type, property).run {
                    primary(GlobalSettingsRestDoc1_9_3_1)
                    doc(GlobalSettingsRestDoc1_9_3_2)
                    properties.add(this)
                }
            }

            GlobalSettingsRestDoc1_9_4.let { property ->
                check(properties.none { it.property == property }) { "Property $property has already been declared." }
                GapPropertyDocRef(type, property).run {
                    primary(GlobalSettingsRestDoc1_9_5_1)
                    doc(GlobalSettingsRestDoc1_9_5_2)
                    properties.add(this)
                }
            }

            GlobalSettingsRestDoc1_9_6.let { property ->
                check(properties.none { it.property == property }) { "Property $property has already been declared." }
                GapPropertyDocRef(type, property).run {
                    primary(GlobalSettingsRestDoc1_9_7_1)
                    doc(GlobalSettingsRestDoc1_9_7_2)
                    properties.add(this)
                }
            }

            container.entities.add(this)
        }

        GapEntityDocRef(LocaleDescriptor::class).apply {
            doc(GlobalSettingsRestDoc1_10_1)
            GlobalSettingsRestDoc1_10_2.let { property ->
                check(properties.none { it.property == property }) { "Property $property has already been declared." }
                GapPropertyDocRef(type, property).run {
                    primary(GlobalSettingsRestDoc1_10_3_1)
                    doc(GlobalSettingsRestDoc1_10_3_2)
                    properties.add(this)
                }
            }

            GlobalSettingsRestDoc1_10_4.let { property ->
                check(properties.none { it.property == property }) { "Property $property has already been declared." }
                GapPropertyDocRef(type, property).run {
                    primary(GlobalSettingsRestDoc1_10_5_1)
                    doc(GlobalSettingsRestDoc1_10_5_2)
                    properties.add(this)
                }
            }

            GlobalSettingsRestDoc1_10_6.let { property ->
                check(properties.none { it.property == property }) { "Property $property has already been declared." }
                GapPropertyDocRef(type, property).run {
                    primary(GlobalSettingsRestDoc1_10_7_1)
                    doc(GlobalSettingsRestDoc1_10_7_2)
                    properties.add(this)
                }
            }

            GlobalSettingsRestDoc1_10_8.let { property ->
                check(properties.none { it.property == property }) { "Property $property has already been declared." }
                GapPropertyDocRef(type, property).run {
                    primary(GlobalSettingsRestDoc1_10_9_1)
                    doc(GlobalSettingsRestDoc1_10_9_2)
                    properties.add(this)
                }
            }

            container.entities.add(this)
        }

        GapEntityDocRef(EmailSettings::class).apply {
            doc(GlobalSettingsRestDoc1_11_1)
            GlobalSettingsRestDoc1_11_2.let { property ->
                check(properties.none { it.property == property }) { "Property $property has already been declared." }
                GapPropertyDocRef(type, property).run {
                    primary(GlobalSettingsRestDoc1_11_3_1)
                    doc(GlobalSettingsRestDoc1_11_3_2)
                    properties.add(this)
                }
            }

            GlobalSettingsRestDoc1_11_4.let { property ->
                check(properties.none { it.property == property }) { "Property $property has already been declared." }
                GapPropertyDocRef(type, property).run {
                    doc(GlobalSettingsRestDoc1_11_5_1)
                    properties.add(this)
                }
            }

            GlobalSettingsRestDoc1_11_6.let { property ->
                check(properties.none { it.property == property }) { "Property $property has already been declared." }
                GapPropertyDocRef(type, property).run {
                    doc(GlobalSettingsRestDoc1_11_7_1)
                    properties.add(this)
                }
            }

            GlobalSettingsRestDoc1_11_8.let { property ->
                check(properties.none { it.property == property }) { "Property $property has already been declared." }
                GapPropertyDocRef(type, property).run {
                    doc(GlobalSettingsRestDoc1_11_9_1)
                    // The only property here that sets a return type and allowed values in
                    // addition to its doc.
                    returnType(GlobalSettingsRestDoc1_11_9_2)
                    allowedValues(GlobalSettingsRestDoc1_11_9_3)
                    properties.add(this)
                }
            }

            GlobalSettingsRestDoc1_11_10.let { property ->
                check(properties.none { it.property == property }) { "Property $property has already been declared." }
                GapPropertyDocRef(type, property).run {
                    doc(GlobalSettingsRestDoc1_11_11_1)
                    properties.add(this)
                }
            }

            GlobalSettingsRestDoc1_11_12.let { property ->
                check(properties.none { it.property == property }) { "Property $property has already been declared." }
                GapPropertyDocRef(type, property).run {
                    doc(GlobalSettingsRestDoc1_11_13_1)
                    properties.add(this)
                }
            }

            GlobalSettingsRestDoc1_11_14.let { property ->
                check(properties.none { it.property == property }) { "Property $property has already been declared." }
                GapPropertyDocRef(type, property).run {
                    doc(GlobalSettingsRestDoc1_11_15_1)
                    properties.add(this)
                }
            }

            GlobalSettingsRestDoc1_11_16.let { property ->
                check(properties.none { it.property == property }) { "Property $property has already been declared." }
                GapPropertyDocRef(type, property).run {
                    doc(GlobalSettingsRestDoc1_11_17_1)
                    properties.add(this)
                }
            }

            GlobalSettingsRestDoc1_11_18.let { property ->
                check(properties.none { it.property == property }) { "Property $property has already been declared." }
                GapPropertyDocRef(type, property).run {
                    doc(GlobalSettingsRestDoc1_11_19_1)
                    properties.add(this)
                }
            }

            container.entities.add(this)
        }

        GapEntityDocRef(JabberSettings::class).apply {
            doc(GlobalSettingsRestDoc1_12_1)
            GlobalSettingsRestDoc1_12_2.let { property ->
                check(properties.none { it.property == property }) { "Property $property has already been declared." }
                GapPropertyDocRef(type, property).run {
                    primary(GlobalSettingsRestDoc1_12_3_1)
                    doc(GlobalSettingsRestDoc1_12_3_2)
                    properties.add(this)
                }
            }

            GlobalSettingsRestDoc1_12_4.let { property ->
                check(properties.none { it.property == property }) { "Property $property has already been declared." }
                GapPropertyDocRef(type, property).run {
                    doc(GlobalSettingsRestDoc1_12_5_1)
                    properties.add(this)
                }
            }

            GlobalSettingsRestDoc1_12_6.let { property ->
                check(properties.none { it.property == property }) { "Property $property has already been declared." }
                GapPropertyDocRef(type, property).run {
                    doc(GlobalSettingsRestDoc1_12_7_1)
                    properties.add(this)
                }
            }

            GlobalSettingsRestDoc1_12_8.let { property ->
                check(properties.none { it.property == property }) { "Property $property has already been declared." }
                GapPropertyDocRef(type, property).run {
                    doc(GlobalSettingsRestDoc1_12_9_1)
                    properties.add(this)
                }
            }

            GlobalSettingsRestDoc1_12_10.let { property ->
                check(properties.none { it.property == property }) { "Property $property has already been declared." }
                GapPropertyDocRef(type, property).run {
                    doc(GlobalSettingsRestDoc1_12_11_1)
                    properties.add(this)
                }
            }

            container.entities.add(this)
        }

        GapEntityDocRef(Logo::class).apply {
            doc(GlobalSettingsRestDoc1_13_1)
            GlobalSettingsRestDoc1_13_2.let { property ->
                check(properties.none { it.property == property }) { "Property $property has already been declared." }
                GapPropertyDocRef(type, property).run {
                    doc(GlobalSettingsRestDoc1_13_3_1)
                    properties.add(this)
                }
            }

            container.entities.add(this)
        }

        GapEntityDocRef(TimeZoneDescriptor::class).apply {
            doc(GlobalSettingsRestDoc1_14_1)
            GlobalSettingsRestDoc1_14_2.let { property ->
                check(properties.none { it.property == property }) { "Property $property has already been declared." }
                GapPropertyDocRef(type, property).run {
                    primary(GlobalSettingsRestDoc1_14_3_1)
                    doc(GlobalSettingsRestDoc1_14_3_2)
                    properties.add(this)
                }
            }

            GlobalSettingsRestDoc1_14_4.let { property ->
                check(properties.none { it.property == property }) { "Property $property has already been declared." }
                GapPropertyDocRef(type, property).run {
                    primary(GlobalSettingsRestDoc1_14_5_1)
                    doc(GlobalSettingsRestDoc1_14_5_2)
                    properties.add(this)
                }
            }

            container.entities.add(this)
        }

        GapEntityDocRef(StorageEntry::class).apply {
            doc(GlobalSettingsRestDoc1_15_1)
            GlobalSettingsRestDoc1_15_2.let { property ->
                check(properties.none { it.property == property }) { "Property $property has already been declared." }
                GapPropertyDocRef(type, property).run {
                    doc(GlobalSettingsRestDoc1_15_3_1)
                    properties.add(this)
                }
            }

            container.entities.add(this)
        }

    }
}
