/*
 * Builds the REST documentation model for the global settings area by appending descriptors to a
 * GapDocContainer that the caller passes in. One run of invoke creates fourteen entity docs and
 * one root resource doc in a fixed order. Each is added to container.entities or
 * container.resources only after its own properties are complete. The same container is also
 * handed to every get and update doc factory, so those method docs are built against the container
 * being filled. The object holds no state of its own; everything a run produces ends up in the
 * container.
 */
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
            // The entity doc is attached before any property is built. The entity ref reaches
            // container.entities only at the final add of this block, so a check that throws
            // midway leaves this entity out of the container entirely.
            doc(GlobalSettingsDescription)
            // The let/run pattern used throughout: the check rejects a property already declared
            // on this entity, then a GapPropertyDocRef is configured and appended last. A property
            // whose checks fail therefore never reaches properties.
            globalSystemSettingsRef.let { property ->
                check(properties.none { it.property == property }) { "Property $property has already been declared." }
                // The constructor arguments are evaluated before run opens its receiver, so type
                // comes from the enclosing entity ref and property is the let parameter. Inside
                // the block, members of the new GapPropertyDocRef take precedence.
                GapPropertyDocRef(type, property).run {
                    // Every one of the six GlobalSettings properties is given a default_ call. The
                    // nested entities further down use primary(...) instead, or nothing at all.
                    default_(AlwaysTrue1)
                    // The property doc set here is separate from the sub-resource doc set a few
                    // lines below, so the field and its endpoint carry different descriptions.
                    doc(SystemSettingsDoc)
                    // Throws rather than overwrite a sub-resource already set on this ref; a
                    // second assignment would otherwise silently replace the first get and update
                    // docs.
                    check(subResource == null) { "Subresource has already been declared." }
                    // The explicit this.property picks the ref's own member; a bare property here
                    // would resolve to the let parameter of the same name, because a local takes
                    // precedence over a member of the implicit receiver.
                    subResource = GapPropertySubResourceDocRef(parent, this.property).apply {
                        // This sub-resource doc describes the endpoint for this one property, not
                        // the whole GlobalSettings resource, which gets its own doc at the root
                        // resource block.
                        doc(SystemResourceDoc)
                        get(SystemSettingsGetDoc(container))
                        // The get and update docs are both built from the container being filled
                        // by this run, the same object that receives the entity at the end of the
                        // block.
                        update(SystemSettingsUpdateDoc(container))
                    }
                    // Appended only after the sub-resource is attached, so this entity never lists
                    // a property whose sub-resource check threw.
                    properties.add(this)
                }
            }

            // Same shape as the previous GlobalSettings property: default, doc, then a
            // sub-resource with get and update built against the same container.
            GlobalSettings::notificationSettings.let { property ->
                check(properties.none { it.property == property }) { "Property $property has already been declared." }
                // Here the duplicate check runs against a properties collection that already holds
                // the globalSystemSettingsRef entry. It throws only if
                // GlobalSettings::notificationSettings is equal to that entry.
                GapPropertyDocRef(type, property).run {
                    default_(NotificationsEnabled)
                    doc(NotificationsDescriptionDoc)
                    check(subResource == null) { "Subresource has already been declared." }
                    subResource = GapPropertySubResourceDocRef(parent, this.property).apply {
                        // NotificationsDoc describes the sub-resource endpoint, while
                        // NotificationsDescriptionDoc above describes the property itself.
                        doc(NotificationsDoc)
                        get(NotificationsGetDoc(container))
                        update(ChangeRestSettingsMethod(container))
                    }
                    properties.add(this)
                }
            }

            // By this point two refs are present, globalSystemSettingsRef and
            // GlobalSettings::notificationSettings. The check throws with "Property ... has
            // already been declared." only if RestSettingsGetter equals one of them under ==.
            RestSettingsGetter.let { property ->
                check(properties.none { it.property == property }) { "Property $property has already been declared." }
                GapPropertyDocRef(type, property).run {
                    default_(ResourceSharingAlwaysTrue)
                    doc(ResourceSharingDoc)
                    check(subResource == null) { "Subresource has already been declared." }
                    subResource = GapPropertySubResourceDocRef(parent, this.property).apply {
                        // The sub-resource is constructed from parent and this.property of the ref
                        // built just above, so it is tied to RestSettingsGetter and no other
                        // property.
                        doc(ResourceSharingContainerDoc)
                        get(ResourceSharingGetMethod(container))
                        update(ResourceSharingChangeMethod(container))
                    }
                    properties.add(this)
                }
            }

            // AppearanceSettingsGetter is documented here only as a GlobalSettings property with
            // an endpoint. The AppearanceSettings entity and its three properties get a separate
            // block further down.
            AppearanceSettingsGetter.let { property ->
                check(properties.none { it.property == property }) { "Property $property has already been declared." }
                GapPropertyDocRef(type, property).run {
                    default_(VisualAlwaysTrue)
                    doc(VisualDoc)
                    check(subResource == null) { "Subresource has already been declared." }
                    subResource = GapPropertySubResourceDocRef(parent, this.property).apply {
                        // The get doc comes from AppearanceGetRef and the update doc from
                        // UpdateRef, each given the same container.
                        doc(VisualContainerDoc)
                        get(AppearanceGetRef(container))
                        update(UpdateRef(container))
                    }
                    properties.add(this)
                }
            }

            // The fifth GlobalSettings property follows the same sequence: default_, doc, a
            // sub-resource check, the sub-resource, then the add.
            LocaleSettingsProperty.let { property ->
                check(properties.none { it.property == property }) { "Property $property has already been declared." }
                GapPropertyDocRef(type, property).run {
                    default_(LocaleSectionVisible)
                    doc(LocaleSettingsSectionDoc)
                    check(subResource == null) { "Subresource has already been declared." }
                    subResource = GapPropertySubResourceDocRef(parent, this.property).apply {
                        // LocaleResourceDoc describes this endpoint; the LocaleSettings entity
                        // block below uses LocaleSettingsDoc for the type itself.
                        doc(LocaleResourceDoc)
                        get(LocaleGetMethod(container))
                        update(LocaleUpdateMethod(container))
                    }
                    properties.add(this)
                }
            }

            // This is the last of the six GlobalSettings properties. The fields of License itself
            // are documented in the next block, without sub-resources.
            LicenseProperty.let { property ->
                check(properties.none { it.property == property }) { "Property $property has already been declared." }
                GapPropertyDocRef(type, property).run {
                    default_(LicenseSectionVisible)
                    doc(LicenseDoc)
                    check(subResource == null) { "Subresource has already been declared." }
                    subResource = GapPropertySubResourceDocRef(parent, this.property).apply {
                        // The get doc is built by LicenseReadMethod and the update doc by
                        // LicenseUpdateMethod, both from the same container.
                        doc(LicenseResourceDoc)
                        get(LicenseReadMethod(container))
                        update(LicenseUpdateMethod(container))
                    }
                    properties.add(this)
                }
            }

            // Reached only after all six property blocks pass their checks.
            container.entities.add(this)
        }

        // From here on, no entity declares a sub-resource, so these blocks have no subResource
        // check. Most of their properties use primary(...) in place of default_.
        GapEntityDocRef(License::class).apply {
            doc(licenseDoc)
            // The duplicate check only looks at this License ref's own properties. The same
            // property reference used on another entity would not be caught here.
            LicenseUsernameProperty.let { property ->
                check(properties.none { it.property == property }) { "Property $property has already been declared." }
                GapPropertyDocRef(type, property).run {
                    // LicenseUsernameRequired is passed to primary as given; this code does not
                    // inspect or derive it.
                    primary(LicenseUsernameRequired)
                    doc(LicenseUsernameDoc)
                    properties.add(this)
                }
            }

            // With LicenseUsernameProperty already added, the check throws only if
            // LicenseKeyProperty is equal to it.
            LicenseKeyProperty.let { property ->
                check(properties.none { it.property == property }) { "Property $property has already been declared." }
                GapPropertyDocRef(type, property).run {
                    primary(LicenseKeyRequired)
                    doc(LicenseKeyDoc)
                    properties.add(this)
                }
            }

            LicenseErrorProperty.let { property ->
                check(properties.none { it.property == property }) { "Property $property has already been declared." }
                GapPropertyDocRef(type, property).run {
                    // primary and readOnly are each called with their own argument before doc is
                    // set, all on the same ref.
                    primary(LicenseErrorFirstTrue)
                    // The only property in this file marked readOnly; it is also primary.
                    readOnly(LicenseErrorSecondTrue)
                    doc(LicenseErrorDoc)
                    properties.add(this)
                }
            }

            // License is the second entity added to container.entities in this run, right after
            // GlobalSettings.
            container.entities.add(this)
        }

        // LocaleSettings documents two properties, and both are marked primary.
        GapEntityDocRef(LocaleSettings::class).apply {
            doc(LocaleSettingsDoc)
            LocaleProperty.let { property ->
                check(properties.none { it.property == property }) { "Property $property has already been declared." }
                GapPropertyDocRef(type, property).run {
                    primary(LocaleRequired)
                    doc(CurrentLocaleDoc)
                    properties.add(this)
                }
            }

            // This check compares IsRtlProperty with LocaleProperty, the only ref present so far,
            // and throws only if they are equal.
            IsRtlProperty.let { property ->
                check(properties.none { it.property == property }) { "Property $property has already been declared." }
                GapPropertyDocRef(type, property).run {
                    primary(IsRtlRequired)
                    doc(IsRtlDoc)
                    properties.add(this)
                }
            }

            // Third entity added, after GlobalSettings and License.
            container.entities.add(this)
        }

        // Of the three AppearanceSettings properties, DateFieldFormatProperty and TimeZoneProperty
        // get primary(...) calls.
        GapEntityDocRef(AppearanceSettings::class).apply {
            doc(AppearanceSettingsDoc)
            DateFieldFormatProperty.let { property ->
                check(properties.none { it.property == property }) { "Property $property has already been declared." }
                GapPropertyDocRef(type, property).run {
                    primary(DateFieldFormatRequired)
                    doc(DateFieldFormatDoc)
                    properties.add(this)
                }
            }

            // With DateFieldFormatProperty already present, this check throws only if
            // TimeZoneProperty equals it.
            TimeZoneProperty.let { property ->
                check(properties.none { it.property == property }) { "Property $property has already been declared." }
                GapPropertyDocRef(type, property).run {
                    primary(TimeZoneRequired)
                    doc(TimeZoneDoc)
                    properties.add(this)
                }
            }

            LogoProperty.let { property ->
                check(properties.none { it.property == property }) { "Property $property has already been declared." }
                GapPropertyDocRef(type, property).run {
                    // Unlike the other AppearanceSettings properties, this one gets no
                    // primary(...) call, only a doc.
                    doc(LogoDoc)
                    properties.add(this)
                }
            }

            // AppearanceSettings goes in with three properties, since the Logo block has no check
            // of its own that could fail.
            container.entities.add(this)
        }

        // SystemSettings properties are taken as callable references on the class. Kotlin property
        // references compare equal when they name the same property, so writing
        // SystemSettings::baseUrl twice would throw on the second block.
        GapEntityDocRef(SystemSettings::class).apply {
            doc(SystemSettingsDescription)
            SystemSettings::baseUrl.let { property ->
                check(properties.none { it.property == property }) { "Property $property has already been declared." }
                GapPropertyDocRef(type, property).run {
                    primary(BaseUrlTrue)
                    doc(BaseUrlDescription)
                    properties.add(this)
                }
            }

            // The check here compares against SystemSettings::baseUrl only, since that is the
            // single ref added so far.
            SystemSettings::maxExportItems.let { property ->
                check(properties.none { it.property == property }) { "Property $property has already been declared." }
                GapPropertyDocRef(type, property).run {
                    primary(MaxExportItemsTrue)
                    doc(MaxExportItemsDescription)
                    properties.add(this)
                }
            }

            SystemSettings::maxUploadFileSize.let { property ->
                check(properties.none { it.property == property }) { "Property $property has already been declared." }
                GapPropertyDocRef(type, property).run {
                    primary(MaxUploadFileSizeTrue)
                    doc(MaxUploadFileSizeDescription)
                    properties.add(this)
                }
            }

            // administratorEmail and allowStatisticsCollection are the two SystemSettings
            // properties without a primary(...) call; the other four have one.
            SystemSettings::administratorEmail.let { property ->
                check(properties.none { it.property == property }) { "Property $property has already been declared." }
                GapPropertyDocRef(type, property).run {
                    doc(AdministratorEmailDescription)
                    properties.add(this)
                }
            }

            SystemSettings::allowStatisticsCollection.let { property ->
                check(properties.none { it.property == property }) { "Property $property has already been declared." }
                GapPropertyDocRef(type, property).run {
                    doc(AllowStatisticsCollectionDescription)
                    properties.add(this)
                }
            }

            // isApplicationReadOnly is given primary(...), not readOnly(...).
            SystemSettings::isApplicationReadOnly.let { property ->
                check(properties.none { it.property == property }) { "Property $property has already been declared." }
                GapPropertyDocRef(type, property).run {
                    primary(ApplicationReadOnlyTrue)
                    doc(ApplicationReadOnlyDescription)
                    properties.add(this)
                }
            }

            // SystemSettings goes in fifth, with six properties after a run in which none of its
            // checks threw.
            container.entities.add(this)
        }

        // The EmailSettings and JabberSettings entity docs are added later in this method, after
        // the root resource. container.entities therefore holds NotificationSettings before them.
        GapEntityDocRef(NotificationSettings::class).apply {
            doc(NotificationSettingsDescription)
            NotificationSettings::emailSettings.let { property ->
                check(properties.none { it.property == property }) { "Property $property has already been declared." }
                GapPropertyDocRef(type, property).run {
                    primary(EmailSettingsTrue)
                    doc(EmailSettingsDescription)
                    properties.add(this)
                }
            }

            // At this point only NotificationSettings::emailSettings is in properties, so this
            // check passes unless jabberSettings equals that reference.
            NotificationSettings::jabberSettings.let { property ->
                check(properties.none { it.property == property }) { "Property $property has already been declared." }
                GapPropertyDocRef(type, property).run {
                    primary(JabberSettingsTrue)
                    doc(JabberSettingsDescription)
                    properties.add(this)
                }
            }

            container.entities.add(this)
        }

        // RestCorsSettings is the last entity added before the root resource, and both of its
        // properties are primary.
        GapEntityDocRef(RestCorsSettings::class).apply {
            doc(ResourceSharingDescription)
            allowAllOriginsProperty.let { property ->
                check(properties.none { it.property == property }) { "Property $property has already been declared." }
                GapPropertyDocRef(type, property).run {
                    primary(allOriginsCondition)
                    doc(allowAllOriginsDoc)
                    properties.add(this)
                }
            }

            // The check compares allowedOriginsProperty with allowAllOriginsProperty, the single
            // ref present, and throws only if they are equal.
            allowedOriginsProperty.let { property ->
                check(properties.none { it.property == property }) { "Property $property has already been declared." }
                GapPropertyDocRef(type, property).run {
                    primary(originsCondition)
                    doc(allowedOriginsDoc)
                    properties.add(this)
                }
            }

            container.entities.add(this)
        }

        // The root resource pairs the GlobalSettings class with GlobalSettingsResource and goes
        // into container.resources, not entities. Its get and update docs are separate from the
        // per-property sub-resource docs on the GlobalSettings entity above.
        GapRootResourceDocRef(GlobalSettings::class, GlobalSettingsResource::class).apply {
            // Unlike the entity blocks, this one has no properties and no checks. It only sets
            // doc, get and update, then adds itself.
            doc(globalSettingsDoc)
            get(getMethodDoc(container))
            // This update doc is built from the container, like the per-property update docs. It
            // is a separate object, supplied by updateMethodDoc.
            update(updateMethodDoc(container))
            // Added inside apply after doc, get and update are set, the same add-last order the
            // entity blocks use.
            container.resources.add(this)
        }

        // DateFormatDescriptor is the first entity added after the root resource, and all three of
        // its properties are primary.
        GapEntityDocRef(DateFormatDescriptor::class).apply {
            doc(dateFormatDoc)
            presentationProperty.let { property ->
                check(properties.none { it.property == property }) { "Property $property has already been declared." }
                GapPropertyDocRef(type, property).run {
                    primary(dateFormatNameCondition)
                    doc(dateFormatNameDoc)
                    properties.add(this)
                }
            }

            patternProperty.let { property ->
                check(properties.none { it.property == property }) { "Property $property has already been declared." }
                GapPropertyDocRef(type, property).run {
                    primary(patternCondition)
                    doc(DateTimePatternDoc)
                    properties.add(this)
                }
            }

            // DatePatternProperty sits beside patternProperty. The duplicate check passes as long
            // as the two are not equal, however similar their docs are.
            DatePatternProperty.let { property ->
                check(properties.none { it.property == property }) { "Property $property has already been declared." }
                GapPropertyDocRef(type, property).run {
                    primary(AlwaysTrue2)
                    doc(DatePatternDoc)
                    properties.add(this)
                }
            }

            container.entities.add(this)
        }

        // LocaleDescriptor's four properties are callable references on the class, and each is
        // marked primary.
        GapEntityDocRef(LocaleDescriptor::class).apply {
            doc(LocaleDoc)
            LocaleDescriptor::locale.let { property ->
                check(properties.none { it.property == property }) { "Property $property has already been declared." }
                GapPropertyDocRef(type, property).run {
                    primary(LocaleCodeRequired)
                    doc(LocaleCodeDoc)
                    properties.add(this)
                }
            }

            LocaleDescriptor::language.let { property ->
                check(properties.none { it.property == property }) { "Property $property has already been declared." }
                GapPropertyDocRef(type, property).run {
                    primary(LanguageRequired)
                    doc(LanguageDoc)
                    properties.add(this)
                }
            }

            LocaleDescriptor::community.let { property ->
                check(properties.none { it.property == property }) { "Property $property has already been declared." }
                GapPropertyDocRef(type, property).run {
                    primary(CommunityRequired)
                    doc(CommunityDoc)
                    properties.add(this)
                }
            }

            // With locale, language and community already added, this check throws only if
            // LocaleDescriptor::name equals one of those three references.
            LocaleDescriptor::name.let { property ->
                check(properties.none { it.property == property }) { "Property $property has already been declared." }
                GapPropertyDocRef(type, property).run {
                    primary(NameRequired)
                    doc(LocaleNameDoc)
                    properties.add(this)
                }
            }

            container.entities.add(this)
        }

        // EmailSettings documents nine properties. Only EmailEnabledProperty is primary; the other
        // eight carry a doc, and EmailMailProtocolProperty also carries the extras described at
        // its block.
        GapEntityDocRef(EmailSettings::class).apply {
            doc(EmailSettingsDoc)
            EmailEnabledProperty.let { property ->
                check(properties.none { it.property == property }) { "Property $property has already been declared." }
                GapPropertyDocRef(type, property).run {
                    primary(EmailEnabledDefault)
                    doc(EnabledDoc)
                    properties.add(this)
                }
            }

            // EmailHostProperty and the properties after it set no primary(...), only a doc.
            EmailHostProperty.let { property ->
                check(properties.none { it.property == property }) { "Property $property has already been declared." }
                GapPropertyDocRef(type, property).run {
                    doc(HostDoc)
                    properties.add(this)
                }
            }

            EmailPortProperty.let { property ->
                check(properties.none { it.property == property }) { "Property $property has already been declared." }
                GapPropertyDocRef(type, property).run {
                    doc(PortDoc)
                    properties.add(this)
                }
            }

            EmailMailProtocolProperty.let { property ->
                check(properties.none { it.property == property }) { "Property $property has already been declared." }
                GapPropertyDocRef(type, property).run {
                    doc(MailProtocolDoc)
                    // The only property here that sets a return type and allowed values in
                    // addition to its doc.
                    returnType(MailProtocolEnumType)
                    allowedValues(MailProtocolValues)
                    properties.add(this)
                }
            }

            // By now four refs are present (enabled, host, port, mail protocol).
            // EmailSettingsAnonymousProperty must differ from each of them or the check throws.
            EmailSettingsAnonymousProperty.let { property ->
                check(properties.none { it.property == property }) { "Property $property has already been declared." }
                GapPropertyDocRef(type, property).run {
                    doc(AnonymousDoc)
                    properties.add(this)
                }
            }

            EmailLoginProperty.let { property ->
                check(properties.none { it.property == property }) { "Property $property has already been declared." }
                GapPropertyDocRef(type, property).run {
                    doc(LoginDoc)
                    properties.add(this)
                }
            }

            // StorageEntry, documented at the end of this method, is a separate entity. This block
            // only documents the EmailSslKeyProperty field on EmailSettings.
            EmailSslKeyProperty.let { property ->
                check(properties.none { it.property == property }) { "Property $property has already been declared." }
                GapPropertyDocRef(type, property).run {
                    doc(SslKeyDoc)
                    properties.add(this)
                }
            }

            EmailFromProperty.let { property ->
                check(properties.none { it.property == property }) { "Property $property has already been declared." }
                GapPropertyDocRef(type, property).run {
                    doc(FromDoc)
                    properties.add(this)
                }
            }

            // EmailReplyToProperty is the ninth and last EmailSettings property; the entity is
            // added right after it.
            EmailReplyToProperty.let { property ->
                check(properties.none { it.property == property }) { "Property $property has already been declared." }
                GapPropertyDocRef(type, property).run {
                    doc(ReplyToDoc)
                    properties.add(this)
                }
            }

            container.entities.add(this)
        }

        // JabberSettings documents five properties, and only jabberEnabled is marked primary.
        GapEntityDocRef(JabberSettings::class).apply {
            doc(JabberSettingsDoc)
            jabberEnabled.let { property ->
                check(properties.none { it.property == property }) { "Property $property has already been declared." }
                GapPropertyDocRef(type, property).run {
                    primary(jabberEnabledCondition)
                    doc(jabberEnabledDoc)
                    properties.add(this)
                }
            }

            jabberHost.let { property ->
                check(properties.none { it.property == property }) { "Property $property has already been declared." }
                GapPropertyDocRef(type, property).run {
                    doc(jabberHostDoc)
                    properties.add(this)
                }
            }

            jabberPort.let { property ->
                check(properties.none { it.property == property }) { "Property $property has already been declared." }
                GapPropertyDocRef(type, property).run {
                    doc(jabberPortDoc)
                    properties.add(this)
                }
            }

            // The check runs against the three refs already present: jabberEnabled, jabberHost and
            // jabberPort.
            jabberServiceName.let { property ->
                check(properties.none { it.property == property }) { "Property $property has already been declared." }
                GapPropertyDocRef(type, property).run {
                    doc(jabberServiceNameDoc)
                    properties.add(this)
                }
            }

            jabberLogin.let { property ->
                check(properties.none { it.property == property }) { "Property $property has already been declared." }
                GapPropertyDocRef(type, property).run {
                    doc(jabberLoginDoc)
                    properties.add(this)
                }
            }

            // JabberSettings is added after EmailSettings, following the order in which the blocks
            // appear.
            container.entities.add(this)
        }

        // Logo documents a single property, logoUrl, with a doc and no primary(...) call.
        GapEntityDocRef(Logo::class).apply {
            doc(logoDoc)
            logoUrl.let { property ->
                check(properties.none { it.property == property }) { "Property $property has already been declared." }
                GapPropertyDocRef(type, property).run {
                    doc(logoUrlDoc)
                    properties.add(this)
                }
            }

            container.entities.add(this)
        }

        // Both TimeZoneDescriptor properties are primary, and timeZonePresentation is added before
        // timeZoneOffset.
        GapEntityDocRef(TimeZoneDescriptor::class).apply {
            doc(timeZoneDoc)
            timeZonePresentation.let { property ->
                check(properties.none { it.property == property }) { "Property $property has already been declared." }
                GapPropertyDocRef(type, property).run {
                    primary(timeZonePresentationCondition)
                    doc(timeZonePresentationDoc)
                    properties.add(this)
                }
            }

            timeZoneOffset.let { property ->
                check(properties.none { it.property == property }) { "Property $property has already been declared." }
                GapPropertyDocRef(type, property).run {
                    primary(timeZoneOffsetCondition)
                    doc(timeZoneOffsetDoc)
                    properties.add(this)
                }
            }

            container.entities.add(this)
        }

        // StorageEntry is the only entity here imported from jetbrains.charisma.ssl.keystore
        // rather than the globalSettings packages. It has one doc-only property.
        GapEntityDocRef(StorageEntry::class).apply {
            doc(sslKeyDoc)
            sslKeyName.let { property ->
                check(properties.none { it.property == property }) { "Property $property has already been declared." }
                GapPropertyDocRef(type, property).run {
                    doc(sslKeyNameDoc)
                    properties.add(this)
                }
            }

            // Final add of the run. After a run with no exceptions, container.entities has
            // received fourteen entity docs from this call and container.resources one.
            container.entities.add(this)
        }

    }
}
