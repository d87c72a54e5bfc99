package unnamed;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A JSON object over org.json. getString gives any value as text, so a nested array or object
 * comes back as its JSON text.
 */
public final class JsonMap
{
    private final JSONObject object;

    public JsonMap(String text) throws JsonAccessException
    {
        try
        {
            object = new JSONObject(text);
        }
        catch (JSONException e)
        {
            throw new JsonAccessException(e.getMessage());
        }
    }

    public final String getString(String key) throws JsonAccessException
    {
        try
        {
            return String.valueOf(object.get(key));
        }
        catch (JSONException e)
        {
            throw new JsonAccessException(e.getMessage());
        }
    }

    public final long getLong(String key) throws JsonAccessException
    {
        try
        {
            return object.getLong(key);
        }
        catch (JSONException e)
        {
            throw new JsonAccessException(e.getMessage());
        }
    }

    /**
     * "" when the key is absent.
     */
    public final String optString(String key)
    {
        return object.optString(key);
    }

    /**
     * null when the key is absent or not an array.
     */
    public final JsonList optList(String key)
    {
        JSONArray array = object.optJSONArray(key);
        return array == null ? null : new JsonList(array);
    }

    public final JsonMap getObject(String key) throws JsonAccessException
    {
        return new JsonMap(getString(key));
    }
}
