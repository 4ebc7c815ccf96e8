/*
 * Loads a list of event descriptors from the sensors.json asset once, then each track function
 * takes the descriptor at a fixed position and sends one Sensors Analytics event named by it.
 * Properties are built by walking the descriptor's params in order. Depending on its position, a
 * param either takes a caller argument or is read from the values entry whose index equals the
 * caller's index. That entry is serialized with gson and the field with the param's name is read
 * back. A JSONException is passed to p and the event is dropped; other exceptions are not caught.
 */
package com.solroro.thepalacemuseumdaily.common.utils

import com.google.gson.reflect.TypeToken
import com.solroro.thepalacemuseumdaily.from20221129.gson
import com.solroro.thepalacemuseumdaily.from20221129.p
import com.solroro.thepalacemuseumdaily.from20221129.readAssetsText
import com.solroro.thepalacemuseumdaily.model.bean.SensorsBean
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI
import org.json.JSONException
import org.json.JSONObject

/**
 * Parsed on first access and reused afterwards. The TypeToken keeps the List element type for
 * gson, and the result is nullable, so every caller guards it with ?.let.
 */
val dataList by lazy {
    val json = readAssetsText("sensors.json")
    val type = object : TypeToken<List<SensorsBean>>() {}.type
    gson.fromJson<List<SensorsBean>?>(json, type)
}

/**
 * Event 0 of sensors.json; every param is taken from the value entry matching [index].
 */
fun track1(index: Int) {
    dataList?.let {
        // The list must hold at least one entry, just as track2 to track5 need two to five; a
        // shorter list throws outside the JSONException catch.
        val bean = it[0]
        try {
            val properties = JSONObject()
            bean.params?.forEach { par1 ->
                bean.values?.firstOrNull { value ->
                    value.index == index
                }?.let { r ->
                    val result = gson.toJson(r)
                    // Example: with params ["a","b"] and a matching entry serialized as
                    // {"index":2,"a":"x"}, properties become {"a":"x"}. For "b", opt gives null,
                    // and put with null stores nothing. If no entry matches index, no property is
                    // set.
                    properties.put(par1, JSONObject(result).opt(par1))
                }
            }
            // The event is sent even when no property was filled.
            SensorsDataAPI.sharedInstance().track(
                bean.event,
                properties
            )
        } catch (e: JSONException) {
            p("$e")
        }
    }
}

/**
 * Event 1 of sensors.json.
 */
fun track2(index: Int, exhibit_id: String, exhibit_name: String) {
    dataList?.let {
        val bean = it[1]
        try {
            val properties = JSONObject()
            // The param's position picks its source: 0 takes exhibit_id, 1 takes exhibit_name, 2
            // is looked up by index, and any later params are ignored. Because the when sits
            // inside values?.let, a null values list also leaves id and name unset.
            bean.params?.forEachIndexed { par, it2 ->
                bean.values?.let { values ->
                    when (par) {
                        0 -> {
                            properties.put(it2, exhibit_id)
                        }

                        1 -> {
                            properties.put(it2, exhibit_name)
                        }

                        2 -> {
                            values.firstOrNull { value ->
                                value.index == index
                            }?.let { r ->
                                val result = gson.toJson(r)
                                properties.put(it2, JSONObject(result).opt(it2))
                            }
                        }
                    }
                }
            }
            SensorsDataAPI.sharedInstance().track(bean.event, properties)
        } catch (e: JSONException) {
            p("$e")
        }
    }
}

/**
 * Event 2 of sensors.json.
 */
fun track3(index: Int, exhibit_id: String, exhibit_name: String) {
    dataList?.let {
        val bean = it[2]
        try {
            val properties = JSONObject()
            // Same scheme as track2 but with a different order: position 0 is looked up by index,
            // 1 takes exhibit_id and 2 takes exhibit_name.
            bean.params?.forEachIndexed { par, it2 ->
                bean.values?.let { _ ->
                    when (par) {
                        0 -> {
                            bean.values?.firstOrNull { value ->
                                value.index == index
                            }?.let { r ->
                                val result = gson.toJson(r)
                                properties.put(it2, JSONObject(result).opt(it2))
                            }
                        }

                        1 -> {
                            properties.put(it2, exhibit_id)
                        }

                        2 -> {
                            properties.put(it2, exhibit_name)
                        }
                    }
                }
            }
            SensorsDataAPI.sharedInstance().track(
                bean.event,
                properties
            )
        } catch (e: JSONException) {
            p("$e")
        }
    }
}

/**
 * Event 3 of sensors.json.
 */
fun track4(special_topic_id: String, special_topic_name: String) {
    dataList?.let {
        val bean = it[3]
        try {
            val properties = JSONObject()
            // Only caller arguments are used, so values is not consulted: position 0 takes the
            // topic id, 1 takes the name, and later params are ignored.
            bean.params?.forEachIndexed { par, it2 ->
                when (par) {
                    0 -> {
                        properties.put(it2, special_topic_id)
                    }

                    1 -> {
                        properties.put(it2, special_topic_name)
                    }
                }
            }
            SensorsDataAPI.sharedInstance().track(
                bean.event,
                properties
            )
        } catch (e: JSONException) {
            p("$e")
        }
    }
}

/**
 * Event 4 of sensors.json.
 */
fun track5(
    index: Int,
    is_success: Boolean,
    fail_reason: String,
    search_keyword: String
) {
    dataList?.let {
        val bean = it[4]
        try {
            val properties = JSONObject()
            // Position 0 takes is_success, 1 takes fail_reason, 2 is looked up by index and 3
            // takes search_keyword; nothing is set when values is null.
            bean.params?.forEachIndexed { par, it2 ->
                bean.values?.let { _ ->
                    when (par) {
                        0 -> {
                            properties.put(it2, is_success)
                        }

                        1 -> {
                            properties.put(it2, fail_reason)
                        }

                        2 -> {
                            bean.values?.firstOrNull { value ->
                                value.index == index
                            }?.let { r ->
                                val result = gson.toJson(r)
                                properties.put(it2, JSONObject(result).opt(it2))
                            }
                        }

                        3 -> {
                            properties.put(it2, search_keyword)
                        }
                    }
                }
            }
            SensorsDataAPI.sharedInstance().track(
                bean.event,
                properties
            )
        } catch (e: JSONException) {
            p("$e")
        }
    }
}
