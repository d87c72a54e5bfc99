package unnamed;

/**
 * A document that does not have the shape a parser expects.
 */
public class XmlException extends Exception
{
    public XmlException(String message)
    {
        super(message);
    }
}
