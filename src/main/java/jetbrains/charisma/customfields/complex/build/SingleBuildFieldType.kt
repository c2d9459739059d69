/*
 * Defines the single-build field type as a Spring bean and keeps the query language's build words
 * in step with the stored builds. init sets the type's name and localization id, then creates and
 * starts a second installer that listens to changes of builds. install then creates the build
 * prefix tree, fills it with every build, and runs the base installation last. A build name maps
 * to a field value only while the build belongs to a bundle, and a change of a build's bundle
 * forces its entry to be updated.
 */
package jetbrains.charisma.customfields.complex.build

import javax.annotation.PostConstruct
import jetbrains.charisma.customfields.complex.common.SingleBundleFieldType
import jetbrains.charisma.customfields.complex.common.parser.BundleCustomFieldValue
import jetbrains.charisma.customfields.complex.common.parser.CustomFieldKeyWordInstaller
import jetbrains.charisma.customfields.complex.common.parser.ParserAloneBundleField
import jetbrains.charisma.customfields.complex.common.parser.ParserSingleBundleField
import jetbrains.charisma.customfields.parser.CustomFieldInstaller
import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.persistence.fields.XdBuild
import jetbrains.charisma.customfields.persistence.fields.XdField
import jetbrains.charisma.keyword.prefixIterableFactory
import jetbrains.charisma.keyword.prefixTrees
import jetbrains.charisma.parser.XdEntityKeywordInstaller
import jetbrains.charisma.parser.XdSpaceSeparatedInstaller
import jetbrains.charisma.parser.filter.BaseFieldValue
import jetbrains.youtrack.api.parser.IField
import jetbrains.youtrack.api.parser.TreeKeyLocation
import jetbrains.exodus.entitystore.Entity
import kotlinx.dnq.listener.addListener
import kotlinx.dnq.query.asIterable
import kotlinx.dnq.toXd
import kotlinx.dnq.util.hasChanges
import org.springframework.stereotype.Component

/**
 * The type of fields holding one build of a builds bundle ("build[1]"). Build names are words of
 * the query language, under [buildTreeKey].
 */
@Component("singleBuildFieldType")
class SingleBuildFieldType : SingleBundleFieldType<XdBuild>(), BuildType {

    /**
     * Set in init. install and the listener both use it, so calling install before init fails on
     * the uninitialized property.
     */
    private lateinit var additionalInstaller: XdEntityKeywordInstaller<XdBuild, BaseFieldValue<XdBuild>>

    @PostConstruct
    fun init() {
        name = "build[1]"
        localizationId = "youtrack.customfieldtype.singlebuild"
        additionalInstaller = createAdditionalInstaller()
        // Listening starts here, before install fills the tree. Changes of builds reach the
        // installer through the transient changes multiplexer.
        additionalInstaller.listen()
    }

    override fun createInstaller(): CustomFieldInstaller {
        return object : CustomFieldKeyWordInstaller<ParserSingleBundleField>(this@SingleBuildFieldType) {
            override fun toField(entity: XdCustomFieldPrototype): ParserSingleBundleField {
                return ParserSingleBundleField(entity, this@SingleBuildFieldType)
            }
        }
    }

    override fun createAloneCustomField(): IField = ParserAloneBundleField<XdBuild>(this)

    override val valueType: String
        get() = XdBuild.entityType

    /**
     * The build tree is made before the builds are installed into it; the base installation runs
     * last.
     */
    override fun install() {
        prefixTrees.putTree(buildTreeKey, prefixIterableFactory.createWildcardPrefixCollection(prefixIterableFactory.createValidityAwareTree()), TreeKeyLocation.MAJOR, TreeKeyLocation.MAJOR, null)
        additionalInstaller.install(XdBuild.all().asIterable())
        super.install()
    }

    /**
     * Accepts either a build that is already wrapped or a raw entity, which it wraps. Any other
     * value fails the cast.
     */
    override fun wrapSingleValue(value: Any): XdBuild = value as? XdBuild ?: (value as Entity).toXd()

    private fun createAdditionalInstaller(): XdEntityKeywordInstaller<XdBuild, BaseFieldValue<XdBuild>> {
        return object : XdSpaceSeparatedInstaller<XdBuild>(buildTreeKey) {
            /**
             * A build is found in queries by its name.
             */
            override fun getOption(entity: XdBuild): String = entity.name

            override fun createFieldValue(entity: XdBuild, matchingStart: Int): BaseFieldValue<XdBuild>? {
                // a build outside any bundle is not a value of any field
                val bundle = entity.bundle ?: return null
                return BundleCustomFieldValue(entity, bundle, matchingStart, this@SingleBuildFieldType)
            }

            override fun requiresUpdate(old: XdBuild, current: XdBuild): Boolean {
                // A build is updated when the base check asks for it or when its bundle link has
                // changed, because the field value carries the bundle.
                return super.requiresUpdate(old, current) || old.hasChanges(XdField::bundle)
            }

            override fun listen() {
                // Registers for XdBuild only, so changes to other entity types don't reach this
                // installer.
                transientChangesMultiplexer.addListener(XdBuild, this)
            }
        }
    }
}
