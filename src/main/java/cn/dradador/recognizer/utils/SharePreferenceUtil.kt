/*
 * Stores and reads simple values in one private SharedPreferences file through a single shared
 * instance. init must run before use: until then sharedPreferences is null, both get overloads
 * return null, and set returns without writing. The get overloads choose a typed getter by the
 * boxed simple class name of the default or the requested class. set chooses a putter by the
 * runtime type of value. The companion also holds the key names that callers pass in.
 */
package cn.dradador.recognizer.utils

import android.content.Context
import android.content.SharedPreferences
import android.util.Log

/**
 * The constructor is private, so instances come only from instance.
 */
class SharePreferenceUtil private constructor() {
    private var sharedPreferences: SharedPreferences? = null

    /**
     * Calling this again replaces the handle, and it opens the same prefsName file each time.
     */
    fun init(context: Context) {
        sharedPreferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE)
    }

    /**
     * For example, get(tokenKey, "", String::class.java) finds "String" on both sides and calls
     * getString with "" as the default.
     */
    operator fun <T : Any> get(key: String, defValue: Any, clazz: Class<T>): T? {
        // The default and the requested class must share a boxed simple name, so get(key, 0,
        // Long::class.java) throws, because 0 boxes to Integer.
        if (defValue.javaClass.simpleName != clazz.kotlin.javaObjectType.simpleName) {
            // The type check runs before the null check, so a mismatch throws even before init.
            throw UnsupportedOperationException("defValue type does not equals with clazz ") //类型不一致
        }
        if (sharedPreferences == null) {
            return null
        }
        var result: Any? = null
        when (clazz.kotlin.javaObjectType.simpleName) {
            "String" -> result = sharedPreferences!!.getString(key, defValue as String)
            "Integer" -> result = sharedPreferences!!.getInt(key, defValue as Int)
            "Long" -> result = sharedPreferences!!.getLong(key, defValue as Long)
            "Float" -> result = sharedPreferences!!.getFloat(key, defValue as Float)
            "Boolean" -> result = sharedPreferences!!.getBoolean(key, defValue as Boolean)
        }
        // Which getter runs is chosen by boxed class name, so Int (int or Integer) matches
        // "Integer". Any other type leaves result null, and null is returned with no error.
        return result as T?
    }

    // 返回值类型与默认值类型相同
    operator fun <T : Any> get(key: String, defaultObject: T): T? {
        if (sharedPreferences == null) {
            return null
        }
        // The default's own boxed class picks the getter, so get(key, 0) reads an Int and get(key,
        // 0L) reads a Long. A null from getString becomes a NullPointerException and is not
        // returned.
        var result: Any?
        when (defaultObject.javaClass.simpleName) {
            "String" -> result = sharedPreferences!!.getString(key, defaultObject as String)
                ?: throw NullPointerException("null cannot be cast to non-null type T")

            "Integer" -> result = sharedPreferences!!.getInt(key, defaultObject as Int)

            "Long" -> result = sharedPreferences!!.getLong(key, defaultObject as Long)

            "Float" -> result = sharedPreferences!!.getFloat(key, defaultObject as Float)

            "Boolean" -> result = sharedPreferences!!.getBoolean(key, defaultObject as Boolean)

            else -> {
                // For any other type, the default itself is returned and the file is not read.
                result = defaultObject
            }
        }
        // Only the key and the default's type name are logged, not the value.
        Log.i(
            "sp",
            "get $key default=${defaultObject.javaClass.simpleName}."
        )
        return result as T
    }

    /**
     * The Kotlin type of value picks the putter, and other types are skipped with no error. Each
     * branch opens its own editor, and commit() writes synchronously.
     */
    operator fun set(key: String, value: Any) {
        // This is logged before the null check, so calls made before init are logged too.
        Log.d("sp", "set $key")
        if (sharedPreferences == null) {
            return
        }
        if (value is String)
            sharedPreferences!!.edit().putString(key, value).commit()
        else if (value is Int)
            sharedPreferences!!.edit().putInt(key, value).commit()
        else if (value is Float)
            sharedPreferences!!.edit().putFloat(key, value).commit()
        else if (value is Long)
            sharedPreferences!!.edit().putLong(key, value).commit()
        else if (value is Boolean)
            sharedPreferences!!.edit().putBoolean(key, value).commit()
    }

    /**
     * 清除偏好存储的所有数据
     */
    private fun clear() {
        // Unlike the other methods, this uses !! with no null check, so calling it before init
        // throws. apply() writes asynchronously.
        val editor = sharedPreferences!!.edit()
        editor.clear()
        editor.apply()
    }

    companion object {
        private var singleton: SharePreferenceUtil? = null

        val loginNumberKey: String = "login_number"
        val userIdKey: String = "user_id"
        val tokenKey: String = "token"
        val isLoginKey: String = "is_login"

        //地理位置
        val latitudeKey: String = "latitude"
        val longitudeKey: String = "longitude"
        val geoProvinceKey: String = "geo_province"
        val geoProvinceCodeKey: String = "geo_province_code"
        val geoCityKey: String = "geo_city"
        val geoCityCodeKey: String = "geo_city_code"
        val geoDistrictKey: String = "geo_district"
        val geoDistrictCodeKey: String = "geo_district_code"
        val geoAddrKey: String = "geo_addr"
        val lastLocationTimeKey: String = "last_location_time"


        val isActivatedKey: String = "is_activated"
        val isFirstKey: String = "is_first"
        val isNeedGetBookshelfKey: String = "is_need_get_bookshelf"
        val freeAdStartTimeKey: String = "free_ad_start_time"
        val openAppTimesKey: String = "open_app_times" //打开应用累计次数
        val isVipNomalKey: String = "is_vip_nomal" //是否是普通会员
        /**
         * These keys are var, so any code can change which key name is used.
         */
        var showRenewBarKey: String = "show_renew_bar"
        var showReadRenewBarKey: String = "show_renew_read_bar"
        var showReadDredgeVipLayoutKey: String = "show_read_dredge_vip_layout"
        var needShowAdKey: String = "need_show_ad"
        var selectSplashTypeKey: String = "select_splash_type"

        var lastCheckUpgradeTimeKey: String = "last_check_upgrade_time"

        val savedFloatFirstKey: String = "saved_float_first"
        val savedFloatSecondKey: String = "saved_float_second"

        /**
         * init passes this to getSharedPreferences with MODE_PRIVATE.
         */
        private val prefsName = "dradador"

        /**
         * The instance is built on the first read and the same one is returned after that, so the
         * handle set by init is shared by every caller.
         */
        val instance: SharePreferenceUtil
            get() {
                if (singleton == null) {
                    singleton = SharePreferenceUtil()
                }
                return singleton!!
            }
    }

}
