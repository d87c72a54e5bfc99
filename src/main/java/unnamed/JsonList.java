package unnamed;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * A JSON array over org.json. The elements are in items; the toString() of an element that is an
 * object or array is its JSON text.
 */
public final class JsonList
{
    public Vector items = new Vector();

    public JsonList(String text) throws JsonAccessException
    {
        try
        {
            fill(new JSONArray(text));
        }
        catch (JSONException e)
        {
            throw new JsonAccessException(e.getMessage());
        }
    }

    JsonList(JSONArray array)
    {
        fill(array);
    }

    private void fill(JSONArray array)
    {
        for (int i = 0; i < array.length(); i++)
        {
            items.addElement(array.get(i));
        }
    }

    public final Object get(int index)
    {
        return items.elementAt(index);
    }
}
