/*
 * Declares the application's feature flags as Spring beans. Each bean is an anonymous subclass of
 * PerGroupAbstractFeatureFlag or GlobalAbstractFeatureFlag, built from a property name and a
 * default value. Each subclass takes its displayed name and description from Localization and
 * answers isInternal and getCanBeSwitchedOff; some also answer isExperimental. The property name
 * is the id that FeatureFlagsResource matches on, so a new flag needs a property name that no
 * other flag uses.
 */
package jetbrains.charisma.maintenance.featureFlags

import jetbrains.charisma.Localization
import jetbrains.charisma.maintenance.featureFlags.base.GlobalAbstractFeatureFlag
import jetbrains.charisma.maintenance.featureFlags.base.PerGroupAbstractFeatureFlag
import jetbrains.youtrack.api.features.FeatureFlag
import org.springframework.context.annotation.Bean
import org.springframework.context.annotation.Configuration

@Configuration
open class FeatureFlagsConfiguration {
  /**
   * No name is given here, so Spring registers this bean under the method name,
   * enableVisualWorkflowEditorFeatureFlag.
   */
  @Bean
  open fun enableVisualWorkflowEditorFeatureFlag(): FeatureFlag {
    // The first argument is the property name, which FeatureFlagsResource.getElementById compares
    // with the id taken from the request path.
    return object : PerGroupAbstractFeatureFlag("jetbrains.youtrack.feature.enableVisualWorkflowEditor", defaultValue = false) {
      
      override fun getDisplayedName(): String {
        return Localization.enableVisualWorkflowEditorFeatureFlagName()
      }
      
      override fun getDescription(): String {
        return Localization.enableVisualWorkflowEditorFeatureFlagDescription()
      }
      
      override fun isInternal(): Boolean {
        return true
      }
      
      override fun isExperimental(): Boolean {
        return true
      }
      
      override fun getCanBeSwitchedOff(): Boolean {
        return true
      }
    }
  }
  
  /**
   * The explicit name lets other beans ask for this flag as "commentReactionFeatureFlag" rather
   * than by the method name commentReaction.
   */
  @Bean("commentReactionFeatureFlag")
  open fun commentReaction(): FeatureFlag {
    // This is the only per-group flag in this class that is on by default. Because it is not
    // internal, FeatureFlagsResource lists it whether it is on or off.
    return object: PerGroupAbstractFeatureFlag("jetbrains.youtrack.feature.commentReaction", defaultValue = true) {
      private var isInternal = false

      override fun isInternal(): Boolean{
        return isInternal
      }

      private val canBeSwitchedOff = true
      override fun getCanBeSwitchedOff(): Boolean {
        return canBeSwitchedOff
      }
      override fun getDisplayedName() = Localization.reactionsFeatureFlagName()

      override fun getDescription() = Localization.reactionsFeatureFlagDescription()
    }
  }

  /**
   * The bean name "enableHelpdesk" is set explicitly and matches the method name.
   */
  @Bean("enableHelpdesk")
  open fun enableHelpdesk(): FeatureFlag {
    // This flag is internal and off by default. Unless dangerous features are allowed,
    // FeatureFlagsResource hides it from its list until it is switched on.
    return object : PerGroupAbstractFeatureFlag("jetbrains.youtrack.feature.enableHelpdesk", defaultValue = false) {

      private val isInternal = true
      override fun isInternal(): Boolean{
        return isInternal
      }
      override fun isExperimental(): Boolean{
        return true
      }
      private val canBeSwitchedOff = true
      override fun getCanBeSwitchedOff(): Boolean {
        return canBeSwitchedOff
      }
      override fun getDisplayedName() = Localization.helpDeskFeatureFlagName()

      override fun getDescription() = Localization.helpDeskFeatureFlagDescription()
    }
  }
  
  @Bean
  open fun enableInfiniteScrollFeatureFlag(): FeatureFlag {
    return object : PerGroupAbstractFeatureFlag("jetbrains.youtrack.feature.enableInfiniteScroll", defaultValue = false) {
      
      private val isInternal = true
      private val canBeSwitchedOff = true
      
      override fun isInternal(): Boolean{
        return isInternal
      }
      
      override fun isExperimental(): Boolean{
        return true
      }
      
      override fun getCanBeSwitchedOff(): Boolean {
        return canBeSwitchedOff
      }
      override fun getDisplayedName() = Localization.infiniteScrollFeatureFlagName()
      override fun getDescription() = Localization.infiniteScrollFeatureFlagDescription()
    }
  }
  
  @Bean
  open fun enableFUSAnalyticsFeatureFlag(): FeatureFlag {
    // The default value is passed by position here, so the second argument, false, means the flag
    // starts off.
    return object: GlobalAbstractFeatureFlag("jetbrains.youtrack.feature.enableFUSAnalyticsFeatureFlag", false){
      
      private val isInternal = true
      override fun isInternal(): Boolean {
        return isInternal
      }

      private val canBeSwitchedOff = true
      override fun getCanBeSwitchedOff(): Boolean {
        return canBeSwitchedOff
      }

      override fun getDisplayedName() = Localization.fusFeatureFlagName()
      override fun getDescription() = Localization.fusFeatureFlagDescription()
    }
  }

  /**
   * Spring names this bean after the method, including the "get" prefix:
   * getEnableFieldValuesRecalculation.
   */
  @Bean
  open fun getEnableFieldValuesRecalculation(): FeatureFlag {
    // This flag does not override isExperimental, so it keeps whatever the base class returns.
    // Because it is not internal, the resource always lists it.
    return object: PerGroupAbstractFeatureFlag("jetbrains.youtrack.feature.fieldValuesRecalculation", defaultValue = false) {
      override fun getDisplayedName() = Localization.enableFieldValueRecalculationFeatureFlagName()

      override fun getDescription() = Localization.enableFieldValueRecalculationFeatureFlagDescription()
      
      override fun isInternal(): Boolean {
        return false
      }

      override fun getCanBeSwitchedOff(): Boolean {
        return true
      }
    }
  }

  @Bean("landToLiteFeatureFlag")
  open fun landToLiteFeatureFlag(): FeatureFlag {
    // This flag is global and on by default. Because it is not internal, the resource lists it
    // even after it is switched off.
    return object: GlobalAbstractFeatureFlag("jetbrains.youtrack.feature.landToLite", defaultValue = true) {
      override fun getDisplayedName() = Localization.landToLiteFeatureFlagName()

      override fun getDescription() = Localization.landToLiteFeatureFlagDescription()

      override fun isInternal(): Boolean {
        return false
      }

      override fun getCanBeSwitchedOff(): Boolean {
        return true
      }
    }
  }

  @Bean("enableUiPickerFeatureFlag")
  open fun enableUIPickerFeatureFlag(): FeatureFlag {
    return object : GlobalAbstractFeatureFlag("jetbrains.youtrack.feature.enableUIPicker", defaultValue = true) {
      override fun getDisplayedName() = Localization.enableUIPickerFeatureFlagName()

      override fun getDescription() = Localization.enableUIPickerFeatureFlagDescription()

      override fun isInternal(): Boolean {
        return false
      }

      override fun getCanBeSwitchedOff(): Boolean {
        return true
      }
    }
  }

  /**
   * The property name uses enableRemoteScriptsDebugger, not the method name, and that property
   * name is the id the resource looks up.
   */
  @Bean
  open fun enableScriptsDebuggerFeatureFlag(): FeatureFlag {
    return object: GlobalAbstractFeatureFlag("jetbrains.youtrack.feature.enableRemoteScriptsDebugger", defaultValue = false) {
      override fun getDisplayedName() = Localization.scriptsDebuggerFeatureFlagName()

      override fun getDescription() = Localization.scriptsDebuggerFeatureFlagDescription()
      
      override fun isInternal(): Boolean {
        return true
      }

      override fun getCanBeSwitchedOff(): Boolean {
        return true
      }
    }
  }

  /**
   * The resource id is the property name ending in enableDeprecatedAPI. It is not the bean name
   * enableDeprecatedRestAPI.
   */
  @Bean("enableDeprecatedRestAPI")
  open fun enableDeprecatedRestAPIFeatureFlag(): FeatureFlag {
    return object: GlobalAbstractFeatureFlag("jetbrains.youtrack.feature.enableDeprecatedAPI", defaultValue = false) {
      override fun getDisplayedName() = Localization.deprecatedAPIFeatureFlagName()

      override fun getDescription() = Localization.deprecatedAPIFeatureFlagDescription()

      override fun isInternal(): Boolean {
        return true
      }

      override fun getCanBeSwitchedOff(): Boolean {
        return true
      }
    }
  }

  @Bean("enableArticlesTableOfContent")
  open fun enableArticlesTableOfContentFeatureFlag(): FeatureFlag {
    return object: PerGroupAbstractFeatureFlag("jetbrains.youtrack.feature.enableArticlesTableOfContent", defaultValue = false) {
      override fun getDisplayedName() = Localization.enableArticlesTableOfContentFlagName()

      override fun getDescription() = Localization.enableArticlesTableOfContentFlagDescription()

      override fun isInternal(): Boolean {
        return true
      }

      override fun getCanBeSwitchedOff(): Boolean {
        return true
      }
    }
  }
}
