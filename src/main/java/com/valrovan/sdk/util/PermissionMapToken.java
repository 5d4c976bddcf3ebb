/*
 * Carries the full nested generic map type so Gson can parse permissions.json into maps of string
 * lists.
 */
package com.valrovan.sdk.util;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;

final class PermissionMapToken extends TypeToken<HashMap<String, HashMap<String, ArrayList<String>>>> {}
