/*
 * Decides whether caller-number recognition from other apps applies on this device and in the
 * current locale country. Package metadata flags and region strings are read through
 * FeatureSupportUtil, and each value is read once per process through a lazy holder whose cached
 * result feeds the public checks. The match functions combine FeatureOption.isOverseas, the
 * support flags and a case-insensitive substring test of Locale.getDefault().country against
 * comma-joined region strings. Failures while reading are logged or swallowed and turn into false
 * or null instead of exceptions.
 */
package app.featureoption

import android.content.pm.PackageManager
import com.oplus.utils.CommonUtils
import com.oplus.utils.FeatureSupportUtil
import java.util.Locale

object NumberRegionSupport {
    private const val FEATURE_HIYA = "recognition_support_hiya"

    /**
     * Kotlin lazy runs the initializer on first read and then keeps its result, so a false or null
     * caused by a failed read stays cached for the life of the process.
     */
    private val regionSupportLazy = lazy {
        isContactRegionSupportV2()
    }

    private val supportRegionsLazy = lazy {
        getSupportRegions()
    }

    private val supportRegionsHiyaLazy = lazy {
        getHiyaSupportRegions()
    }

    private val allRegionSupportHiyaLazy = lazy {
        isAllRegionSupportHiya()
    }

    // 判断各应用是否都支持Hiya功能
    fun isHiyaRegionSupported(packages: List<String>, tag: String): Boolean {
        // Not cached: every call queries PackageManager again for each listed package.
        return checkPackagesSupportFlag(packages, FEATURE_HIYA, tag)
    }

    // Hiya功能是否支持
    val isHiyaSupportEnabled: Boolean
        get() = allRegionSupportHiyaLazy.value

    /**
     * The result is cached through allRegionSupportHiyaLazy. Packages that are not installed are
     * skipped, so this returns true when none of them is installed.
     */
    private fun isAllRegionSupportHiya(): Boolean {
        return isHiyaRegionSupported(
            listOf(
                "com.android.incallui",
                "com.android.phone",
                "com.android.contacts",
                "com.android.server.telecom",
                "com.calrorix.number",
            ),
            "isAllSupportRegionHiya"
        )
    }

    private fun checkPackagesSupportFlag(
        packages: List<String>,
        flag: String,
        tag: String
    ): Boolean {
        // Any exception other than NameNotFoundException escapes the inner try, is logged in
        // onFailure and makes the whole result false.
        return runCatching {
            var supported = true
            for (pkg in packages) {
                var installed = false
                var supportFlag = false
                try {
                    val pm = FeatureSupportUtil.getAppContext().packageManager
                    // A null PackageManager, missing metadata or an absent key all yield false
                    // while installed is still set to true, so the package counts as not
                    // supporting the flag.
                    supportFlag = pm?.getApplicationInfo(pkg, PackageManager.GET_META_DATA)
                        ?.metaData?.getBoolean(flag, false) ?: false
                    installed = true
                } catch (e: PackageManager.NameNotFoundException) {
                    installed = false
                    supportFlag = false
                }
                // Stops at the first installed package that lacks the flag; an empty list leaves
                // supported true.
                if (installed) {
                    if (!supportFlag) {
                        CommonUtils.debug("NumberRecognitionRegionSupportUtil", "$tag $flag $pkg not support")
                        supported = false
                        break
                    }
                } else {
                    CommonUtils.debug("NumberRecognitionRegionSupportUtil", "$tag not installed $pkg")
                }
            }
            supported
        }.onFailure { exception ->
            CommonUtils.error("NumberRecognitionRegionSupportUtil", "$tag: $exception ${exception.message}")
        }.getOrDefault(false).also { result ->
            CommonUtils.debug("NumberRecognitionRegionSupportUtil", "$tag-$flag = $result")
        }
    }

    // 判断第三方号码识别是否支持
    fun isOtherAppRegionSupported(): Boolean {
        // Merges the region lists: with "IN" and "US" the result is "IN,US", with only one
        // non-empty list that one is used alone, and with both null or empty the result is null.
        val supportRegions = if (isHiyaSupportEnabled) {
            val regionsOplus = otherAppSupportRegions
            val regionsHiya = hiyaRegions
            if (regionsOplus.isNullOrEmpty() && regionsHiya.isNullOrEmpty()) {
                null
            } else if (regionsOplus.isNullOrEmpty().not()) {
                if (regionsHiya.isNullOrEmpty().not()) "$regionsOplus,$regionsHiya"
                else regionsOplus
            } else {
                regionsHiya
            }
        } else {
            otherAppSupportRegions
        }
        CommonUtils.info(
            "NumberRecognitionRegionSupportUtil",
            "OtherAppRegionSupport : ${isOtherAppRegionSupportV2},  region: $supportRegions, current = ${Locale.getDefault().country} "
        )

        // All three conditions must hold. contains is a case-insensitive substring test, so
        // country "id" matches regions "IN,ID".
        return FeatureOption.isOverseas && isOtherAppRegionSupportV2
                && supportRegions?.contains(Locale.getDefault().country ?: "ERROR_COUNTRY", true) == true
    }

    fun isHiyaRegionMatched(): Boolean {
        // Uses only the hiya region string and not isOtherAppRegionSupportV2.
        return FeatureOption.isOverseas && isHiyaSupportEnabled
                && hiyaRegions
            ?.contains(Locale.getDefault().country ?: "ERROR_COUNTRY", true) == true
    }


    fun isOtherAppRegionMatched(): Boolean {
        // Ignores both isOtherAppRegionSupportV2 and the hiya regions; only the overseas flag and
        // otherAppSupportRegions decide.
        return FeatureOption.isOverseas
                && otherAppSupportRegions
            ?.contains(Locale.getDefault().country ?: "ERROR_COUNTRY", true) == true
    }

    private fun isContactRegionSupportV2(): Boolean {
        // Reads the same flag from three packages in order: contacts, incallui, then phone. The &&
        // operator stops at the first false, and any exception returns false.
        return kotlin.runCatching {
            val contactSupport = FeatureSupportUtil.getPackageBoolean(
                FeatureSupportUtil.getAppContext(), "com.android.contacts", "oplus_number_recognition_region_support_v2"
            )
            CommonUtils.info(
                "NumberRecognitionRegionSupportUtil",
                "contact oplusNumberRecognitionOtherAppRegionSupport: $contactSupport "
            )
            if (!contactSupport)
                return@runCatching false

            contactSupport &&
                FeatureSupportUtil.getPackageBoolean(
                    FeatureSupportUtil.getAppContext(),
                    "com.android.incallui",
                    "oplus_number_recognition_region_support_v2"
                ).also {
                    CommonUtils.info(
                        "NumberRecognitionRegionSupportUtil",
                        "incallui oplusNumberRecognitionOtherAppRegionSupport: $it "
                    )
                } &&
                FeatureSupportUtil.getPackageBoolean(
                    FeatureSupportUtil.getAppContext(),
                    "com.android.phone",
                    "oplus_number_recognition_region_support_v2"
                ).also {
                    CommonUtils.info(
                        "NumberRecognitionRegionSupportUtil",
                        "phone oplusNumberRecognitionOtherAppRegionSupport: $it "
                    )
                }
        }.getOrDefault(false)
    }

    private fun getHiyaSupportRegions(): String? {
        // A thrown exception becomes null, which isOtherAppRegionSupported treats like an empty
        // list.
        return runCatching {
            FeatureSupportUtil.getPackageString(
                FeatureSupportUtil.getAppContext(), "com.calrorix.number", "oplus_number_recognition_support_regions_hiya"
            ).also {
                CommonUtils.info(
                    "NumberRecognitionRegionSupportUtil",
                    "oplusNumberRecognitionSupportRegionHiya: $it "
                )
            }
        }.getOrNull()
    }

    private fun getSupportRegions(): String? {
        return runCatching {
            FeatureSupportUtil.getPackageString(
                FeatureSupportUtil.getAppContext(), "com.calrorix.number", "oplus_number_recognition_support_regions"
            ).also {
                CommonUtils.info(
                    "NumberRecognitionRegionSupportUtil",
                    "oplusNumberRecognitionSupportRegion: $it "
                )
            }
        }.getOrNull()
    }

    /**
     * Cached after the first read; this is the value that isOtherAppRegionSupported logs and
     * requires.
     */
    val isOtherAppRegionSupportV2: Boolean
        get() = regionSupportLazy.value

    val otherAppSupportRegions: String?
        get() = supportRegionsLazy.value

    private val hiyaRegions: String?
        get() = supportRegionsHiyaLazy.value

}
