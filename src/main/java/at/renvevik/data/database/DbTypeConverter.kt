/*
 * Lets Room store role lists, module lists and lists of string pairs each in a single text column
 * by turning the list into a JSON string with Gson and back again when rows are read.
 */
package at.renvevik.data.database

import androidx.room.TypeConverter

import at.renvevik.utils.Module
import at.renvevik.utils.UserRole

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import kotlin.Pair

class DbTypeConverter {
    @TypeConverter
    fun convertFromProfileRoles(roles: List<UserRole>): String = Gson().toJson(roles)

    @TypeConverter
    fun convertToProfileRoles(roles: String): List<UserRole> =
        Gson().fromJson(roles, object : TypeToken<List<UserRole>>() {}.type)

    @TypeConverter
    fun convertFromProfileModules(modules: List<Module>): String = Gson().toJson(modules)

    @TypeConverter
    fun convertToProfileModules(modules: String): List<Module> =
        Gson().fromJson(modules, object : TypeToken<List<Module>>() {}.type)

    /**
     * Only the pair converters accept null, passing it through as a null column, while the role
     * and module converters take non-null values.
     */
    @TypeConverter
    fun convertFromStringPairs(pairs: List<Pair<String, String>>?): String? = pairs?.let { Gson().toJson(it) }

    @TypeConverter
    fun convertToStringPairs(pairs: String?): List<Pair<String, String>>? =
        pairs?.let { Gson().fromJson(it, object : TypeToken<List<Pair<String, String>>>() {}.type) }
}
