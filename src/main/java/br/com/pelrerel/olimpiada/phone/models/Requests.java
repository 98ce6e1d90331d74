/*
 * Requests is a list of requests that serializes into one JSON object.
 */
package br.com.pelrerel.olimpiada.phone.models;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Requests extends ArrayList<Request> implements Serializable
{
    private static final long serialVersionUID = 5383691079227736799L;

    /**
     * The object holds the user id, the Facebook token, and the "request" array in list order. Any
     * request whose toJson throws aborts the whole payload.
     */
    public JSONObject toJson(String fbToken, Long userId) throws JSONException
    {
        JSONObject json = new JSONObject();

        JSONArray jsonRequests = new JSONArray();

        for (Request request : this)
            jsonRequests.put(request.toJson());

        json.put("user",
                 userId);
        json.put("fb",
                 fbToken);
        json.put("request",
                 jsonRequests);

        return json;
    }
}
