/*
 * Builds the request envelope that JsonDownloadTask posts and reads the fields it checks in
 * replies. Requests take the shape {root: {header: {appContextVO, optional securityVO}, requestVO
 * or flat fields}}; replies are read under {root: {responseVO: {status, errorVO: {code,
 * message}}}}. The readers return -1 or null rather than throwing, so a missing field simply
 * selects the error path in the caller.
 */
package com.welnozo.dash.android.utils;

import android.content.Context;


import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {

    /**
     * When bodyParams is given, its entries sit directly in the body beside header and
     * requestvoParams is ignored; when both maps are null, the body holds only the header. A
     * JSONException leaves an empty root object.
     */
    public static JSONObject createRequestJson(String rootObjectName, Map<String, String> requestvoParams, Map<String, String> bodyParams, Context context) {
        JSONObject secJson = null;
        if (context != null) {
            secJson = UserDataManager.createSecVoJSON(context);
        }

        JSONObject bodyObject = new JSONObject();
        JSONObject rootObject = new JSONObject();

        try {
            bodyObject.put("header", createHeaderJson(secJson));
            if (bodyParams == null && requestvoParams != null) {
                bodyObject.put("requestVO",
                        JsonUtils.createJsonFromMap(requestvoParams));
            } else {
                bodyObject = appendToJsonFromMap(bodyParams, bodyObject);
            }
            rootObject.put(rootObjectName, bodyObject);
        } catch (JSONException e) {
        }
        return rootObject;
    }

    /**
     * Has the same layout as createRequestJson, but the caller supplies the security JSON instead
     * of having it built from a Context.
     */
    public static JSONObject createRequestMerchantList(String rootObjectName, Map<String, String> requestvoParams, JSONObject secJson, Map<String, String> bodyParams) {
        JSONObject bodyObject = new JSONObject();
        JSONObject rootObject = new JSONObject();

        try {
            bodyObject.put("header", createHeaderJson(secJson));
            if (bodyParams == null && requestvoParams != null) {
                bodyObject.put("requestVO",
                        JsonUtils.createJsonFromMap(requestvoParams));
            } else {
                bodyObject = appendToJsonFromMap(bodyParams, bodyObject);
            }
            rootObject.put(rootObjectName, bodyObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return rootObject;
    }

    public static JSONObject createRequestJson(String rootNodeName, JSONObject requestVOJson, JSONObject secJson) {
        JSONObject bodyObject = new JSONObject();
        JSONObject rootObject = new JSONObject();

        try {
            bodyObject.put("header", createHeaderJson(secJson));
            bodyObject.put("requestVO", requestVOJson);
            rootObject.put(rootNodeName, bodyObject);
        } catch (JSONException e) {
        }
        return rootObject;
    }

    /**
     * Sends no securityVO, uses a fixed root name and always adds termsAcceptance "Yes" alongside
     * the supplied userInfo object.
     */
    public static JSONObject createRequestJsonForRegistration(Map<String, String> requestvoParams, JSONObject userinfo) {
        JSONObject bodyObject = new JSONObject();
        JSONObject rootObject = new JSONObject();

        try {
            bodyObject.put("header", createHeaderJson(null));
            JSONObject reqVOjson = JsonUtils.createJsonFromMap(requestvoParams);
            reqVOjson.put("userInfo", userinfo);
            reqVOjson.put("termsAcceptance", "Yes");
            bodyObject.put("requestVO", reqVOjson);
            rootObject.put("registerWalletClientRq", bodyObject);
        } catch (JSONException e) {
        }
        return rootObject;
    }

    /**
     * App context values are fixed constants; securityVO is added only when one is supplied, so
     * calls made without a Context send an unsigned header.
     */
    private static JSONObject createHeaderJson(JSONObject secVOJson) throws JSONException {
        JSONObject rootjsonObject = new JSONObject();
        JSONObject childjsonObject = new JSONObject();
        childjsonObject.put("appVersion", "2.4");
        childjsonObject.put("countryCode", "SG");
        childjsonObject.put("languageCode", "EN");
        rootjsonObject.put("appContextVO", childjsonObject);
        if (secVOJson != null) {
            rootjsonObject.put("securityVO", secVOJson);
        }
        return rootjsonObject;
    }

    /**
     * Returns null if any single put fails, but an empty JSON object when params is null.
     */
    public static JSONObject createJsonFromMap(Map<String, String> params) {
        JSONObject jsonObject = new JSONObject();
        if (params != null) {
            Iterator it = params.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry pairs = (Map.Entry) it.next();
                try {
                    jsonObject.put((String) pairs.getKey(),
                            (String) pairs.getValue());
                } catch (JSONException jsonexception) {
                    return null;
                }
            }
        }
        return jsonObject;
    }

    /**
     * Changes json in place and returns the same object; if the root or requestVO is missing,
     * nothing is added and no error is raised.
     */
    public static JSONObject insertDoubleIntoRequestVo(JSONObject json, String rootJsonObject, String property, double value) {
        try {
            json.getJSONObject(rootJsonObject)
                    .getJSONObject("requestVO").put(property, value);
        } catch (JSONException e) {
        }
        return json;
    }

    public static JSONObject insertBooleanIntoRequestVo(JSONObject json, String rootJsonObject, String property, boolean value) {
        try {
            json.getJSONObject(rootJsonObject)
                    .getJSONObject("requestVO").put(property, value);
        } catch (JSONException e) {
        }
        return json;
    }

    /**
     * Unlike createJsonFromMap, lets a JSONException propagate to the caller's catch.
     */
    private static JSONObject appendToJsonFromMap(Map<String, String> params, JSONObject jsonObject) throws JSONException {
        if (params != null) {
            Iterator it = params.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry pairs = (Map.Entry) it.next();
                jsonObject.put((String) pairs.getKey(),
                        (String) pairs.getValue());
            }
        }
        return jsonObject;
    }

    /**
     * The status is stored as a string and parsed, so "0" gives 0 and "OK" or a missing path gives
     * -1.
     */
    public static int getJsonResponseStatus(JSONObject jsonObject, String responseRootNode) {
        int statusValue = -1;
        try {
            if (jsonObject != null) {
                statusValue = Integer.parseInt(jsonObject.getJSONObject(responseRootNode)
                        .getJSONObject("responseVO")
                        .getString("status"));
            }
        } catch (JSONException e) {
        } catch (NumberFormatException e) {
        }
        return statusValue;
    }

    /**
     * Returns null when any level down to errorVO.message is missing.
     */
    public static String getJsonErrorString(JSONObject jsonObject, String responseRootNode) {
        String error = null;
        try {
            if (jsonObject != null) {
                error = jsonObject.getJSONObject(responseRootNode)
                        .getJSONObject("responseVO")
                        .getJSONObject("errorVO")
                        .getString("message");
            }
        } catch (JSONException e) {
        }
        return error;
    }

    /**
     * Expects a non-null object and falls back to 0.0 when
     * loginWalletClientRs.accountSummaryVO.availableBalance is absent or not a number.
     */
    public static double getBalanceFromLoginresponse(JSONObject jsonObject) {
        double switchBalance = 0.00;
        try {
            switchBalance = jsonObject.getJSONObject("loginWalletClientRs")
                    .getJSONObject("accountSummaryVO")
                    .getDouble("availableBalance");
        } catch (JSONException e) {
        }
        return switchBalance;
    }

    /**
     * Returns -1 for a missing path or a non-numeric code, for example "E12"; both catch branches
     * give the same result.
     */
    public static int getJsonErrorCode(JSONObject jsonObject, String responseRootNode) {
        int errorCode = -1;
        try {
            if (jsonObject != null) {
                errorCode = Integer.parseInt(jsonObject.getJSONObject(responseRootNode)
                        .getJSONObject("responseVO")
                        .getJSONObject("errorVO").getString("code"));
            }
        } catch (JSONException jsonexception) {
            return errorCode;
        } catch (NumberFormatException e) {
        }
        return errorCode;
    }

    /**
     * Each value is turned into a string with String.valueOf, so nested objects become their JSON
     * text and JSON null becomes a Java null; a null input returns null rather than an empty map.
     */
    public static Map<String, String> getValues(JSONObject jsonObject) {
        Map<String, String> map = null;
        if (jsonObject != null) {
            map = new HashMap<>();
            Iterator keys = jsonObject.keys();
            while (keys.hasNext()) {
                String key = (String) keys.next();
                Object value = jsonObject.opt(key);
                map.put(key, value == JSONObject.NULL ? null : String.valueOf(value));
            }
        }
        return map;
    }
}
