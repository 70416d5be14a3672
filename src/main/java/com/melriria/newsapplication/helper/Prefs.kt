/*
 * Gives typed access to one private SharedPreferences file named "prefs". Each property is stored
 * under its own name through a delegate that falls back to the given default.
 */
package com.melriria.newsapplication.helper

import android.content.Context
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class Prefs(context: Context) {
    private val prefs = context.getSharedPreferences("prefs", Context.MODE_PRIVATE)

    var privacy_policy by pref(false)
    var first_loading by pref(true)
    var admob_banner by pref("")
    var admob_interstitial by pref("")
    var admob_native by pref("")
    var unity_game_id by pref("")
    var unity_test_mode by pref(false)

    private fun <T> pref(default: T) = object : ReadWriteProperty<Prefs, T> {
        @Suppress("UNCHECKED_CAST")
        override fun getValue(thisRef: Prefs, property: KProperty<*>) = prefs.all[property.name] as T? ?: default

        override fun setValue(thisRef: Prefs, property: KProperty<*>, value: T) {
            val editor = prefs.edit()
            // Booleans are stored as booleans and every other value as a String; apply() updates
            // memory at once and writes to disk later.
            if (value is Boolean) editor.putBoolean(property.name, value) else editor.putString(property.name, value as String?)
            editor.apply()
        }
    }
}
