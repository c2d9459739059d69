/*
 * Declares one Feature bean per release. Spring gathers every Feature bean into the list injected
 * into FeatureList, so a new method here is enough to publish an entry. Each method builds a
 * Feature, fills its fields and returns it. All entries here use order 0 and type COMMON, so only
 * the release-date sort in FeatureList sets their relative position.
 */
package jetbrains.youtrack.update

import org.joda.time.DateTime
import org.springframework.context.annotation.Bean
import org.springframework.context.annotation.Configuration

@Configuration
open class FeaturesConfiguration {
    /**
     * To add a new feature, add a new Feature bean here.
     *
     * Configuration variables:
     *      token - identifies the Feature
     *
     *      order - order features are displayed in
     *
     *      description - feature description
     *
     *      releaseDate - date when was released
     *
     *      product - the version of the product
     */
    @Bean
    open fun getFeaturesFor20201(): Feature {
        // A fresh Feature starts with type COMMON and order Int.MAX_VALUE, so order must be set
        // here for the order sort to count.
        val feature = Feature()

        feature.token = "F2020.1"
        feature.order = 0
        feature.description = "What is new in 2020.1"
        // DateTime() uses the JVM default time zone, so this midnight and its millis depend on
        // where the server runs.
        feature.releaseDate = DateTime().withDate(2020, 3, 31).withTime(0,0,0,0).millis
        // COMMON keeps the entry visible to users without READ_PROJECT or ADMIN_READ_APP.
        feature.type = FeatureType.COMMON
        // Setting product fills the backing field, so the localized unknown-product placeholder in
        // Feature never shows for these entries.
        feature.product = "YouTrack 2020.1"

        return feature
    }

    @Bean
    open fun getFeaturesFor20202(): Feature {
        val feature = Feature()

        feature.token = "F2020.2"
        feature.order = 0
        feature.description = "What is new in 2020.2"
        feature.releaseDate = DateTime().withDate(2020, 5, 26).withTime(0,0,0,0).millis
        feature.type = FeatureType.COMMON
        feature.product = "YouTrack 2020.2"

        return feature
    }

    @Bean
    open fun getFeaturesFor20203(): Feature {
        val feature = Feature()

        feature.token = "F2020.3"
        feature.order = 0
        feature.description = "What is new in 2020.3"
        feature.releaseDate = DateTime().withDate(2020, 7, 21).withTime(0,0,0,0).millis
        feature.type = FeatureType.COMMON
        feature.product = "YouTrack 2020.3"

        return feature
    }

    @Bean
    open fun getFeaturesFor20204(): Feature {
        val feature = Feature()

        feature.token = "F2020.4"
        feature.order = 0
        feature.description = "What is new in 2020.4"
        feature.releaseDate = DateTime().withDate(2020, 10, 28).withTime(0,0,0,0).millis
        feature.type = FeatureType.COMMON
        feature.product = "YouTrack 2020.4"

        return feature
    }

    @Bean
    open fun getFeaturesFor20206(): Feature {
        val feature = Feature()

        feature.token = "F2020.6"
        feature.order = 0
        feature.description = "What is new in 2020.6"
        feature.releaseDate = DateTime().withDate(2020, 12, 14).withTime(0,0,0,0).millis
        feature.type = FeatureType.COMMON
        feature.product = "YouTrack 2020.6"

        return feature
    }

    @Bean
    open fun getFeaturesFor20211(): Feature {
        val feature = Feature()

        feature.token = "F2021.1"
        feature.order = 0
        feature.description = "What is new in 2021.1"
        feature.releaseDate = DateTime().withDate(2021, 3, 29).withTime(0,0,0,0).millis
        feature.type = FeatureType.COMMON
        feature.product = "YouTrack 2021.1"

        return feature
    }

    @Bean
    open fun getFeaturesFor202012(): Feature {
        val feature = Feature()

        feature.token = "F2021.2"
        feature.order = 0
        feature.description = "What is new in 2021.2"
        // This is the latest releaseDate here, so getAllFeaturesSorted lists this entry first,
        // ahead of the 2021.1 entry.
        feature.releaseDate = DateTime().withDate(2021, 5, 26).withTime(0,0,0,0).millis
        feature.type = FeatureType.COMMON
        feature.product = "YouTrack 2021.2"

        return feature
    }
}
