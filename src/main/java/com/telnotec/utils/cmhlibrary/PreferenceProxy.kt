package com.telnotec.utils.cmhlibrary

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * Preference proxy
 *
 * @property key preference key
 * @property default value returned when the preference is not set
 */
class PreferenceProxy<T>(private val key: String, private val default: T) : ReadWriteProperty<Any?, T> {

    override fun getValue(thisRef: Any?, property: KProperty<*>): T {
        // The cast is unchecked, so a stored value of another type surfaces as an error where it
        // is used, not here.
        return getPreference(key, default) as T;
    }

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        // The property name is not used, so every delegate sharing a key writes the same
        // preference.
        putPreference(key, value);
    }
}
