package unnamed;

/**
 * JSON text that cannot be read, or a value that is missing or of the wrong kind.
 */
public class JsonAccessException extends Exception
{
    public JsonAccessException(String message)
    {
        super(message);
    }
}
