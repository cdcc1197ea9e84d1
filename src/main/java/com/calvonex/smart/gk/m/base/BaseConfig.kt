/*
 * Holds server settings and persisted user settings. Each var below delegates to a preference key
 * with a default through BaseApp.instance, so none may be read before the app starts.
 */
package com.calvonex.smart.gk.m.base

import com.calvonex.smart.gk.m.tools.SharedPreferencesExtends

const val HTTP_BASE_URL_OUT = "http://203.0.113.6:65528/api/"
const val HTTP_BASE_URL_IN = "http://192.168.1.16/api/"
var HTTP_PATH = ""

const val HTTP_SUCCESS_CODE = 1

const val SSID = "cpm"

var device_num by SharedPreferencesExtends.preference(BaseApp.instance, "DEVICE_NUM", "")
var IS_SHOW_GUIDE by SharedPreferencesExtends.preference(BaseApp.instance, "IS_SHOW_GUIDE", true)
var language by SharedPreferencesExtends.preference(BaseApp.instance, "LANGUAGE", 1)

var language_name by SharedPreferencesExtends.preference(BaseApp.instance, "LANGUAGE_NAME", "zh")
