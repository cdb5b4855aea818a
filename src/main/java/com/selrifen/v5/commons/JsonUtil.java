package com.selrifen.v5.commons;

import android.text.TextUtils;

import com.selrifen.v5.model.PackagesModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;
import retrofit2.Response;

/**
 * Parsing of the backend's JSON responses.
 */
public class JsonUtil {

    /**
     * The response body as JSONObject, null when there is no body or it is not JSON.
     */
    public static JSONObject getResponseData(Response<ResponseBody> response) {
        // Retrofit gives a null body for non-2xx responses, so those return null too. string()
        // consumes the body, so it can be read only once.
        ResponseBody body = response.body();
        if (body == null) {
            return null;
        }
        try {
            return new JSONObject(body.string());
        } catch (IOException | JSONException e) {
            return null;
        }
    }

    /**
     * The "packages" of a payment config; only the one with packageID when it is not empty. A
     * malformed item is skipped.
     */
    public static List<PackagesModel> parsePackages(JSONObject json, String packageID) {
        List<PackagesModel> packages = new ArrayList<>();
        JSONArray items = json.optJSONArray("packages");
        // No "packages" array gives an empty list, never null.
        if (items == null) {
            return packages;
        }
        for (int i = 0; i < items.length(); i++) {
            try {
                JSONObject item = items.getJSONObject(i);
                // A missing field makes getString throw, so that item is skipped rather than
                // stored half-filled.
                String id = item.getString("package_id");
                // A null or empty packageID keeps every package. Otherwise only exact id matches
                // are kept.
                if (TextUtils.isEmpty(packageID) || id.equals(packageID)) {
                    packages.add(new PackagesModel(id, item.getString("name"),
                            item.getString("amount"), item.getString("image")));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return packages;
    }
}
