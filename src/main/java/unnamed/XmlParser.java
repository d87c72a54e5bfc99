package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Pull parser over kXML2 with namespace processing off, so a name reads "feeder:category".
 * Event codes: 1 end of document, 2 start tag, 3 end tag. Text between tags is skipped by next();
 * element text is read with getText(). FeedParser and ReaderService call the same members under
 * two names.
 */
public final class XmlParser
{
    private final KXmlParser parser = new KXmlParser();

    public final void setInput(Reader reader) throws XmlException
    {
        try
        {
            parser.setInput(reader);
        }
        catch (XmlPullParserException e)
        {
            throw new XmlException(e.getMessage());
        }
    }

    public final void setInput(InputStream in, String encoding) throws XmlException
    {
        try
        {
            parser.setInput(in, encoding);
        }
        catch (XmlPullParserException e)
        {
            throw new XmlException(e.getMessage());
        }
    }

    /**
     * Moves to the next start tag, end tag or end of document.
     */
    public final int next() throws IOException, XmlException
    {
        try
        {
            int event;
            while ((event = parser.next()) == KXmlParser.TEXT)
            {
            }
            return event;
        }
        catch (XmlPullParserException e)
        {
            throw new XmlException(e.getMessage());
        }
    }

    public final int nextEvent() throws IOException, XmlException
    {
        return next();
    }

    /**
     * Throws unless the current event is of this type and, when given, has this name.
     */
    public final void expect(int type, String namespace, String name) throws IOException, XmlException
    {
        try
        {
            parser.require(type, namespace, name);
        }
        catch (XmlPullParserException e)
        {
            throw new XmlException(e.getMessage());
        }
    }

    public final void require(int type, String namespace, String name) throws IOException, XmlException
    {
        expect(type, namespace, name);
    }

    /**
     * On a start tag: returns the element's text ("" when empty) and stops on its end tag.
     */
    public final String getText() throws IOException, XmlException
    {
        try
        {
            return parser.nextText();
        }
        catch (XmlPullParserException e)
        {
            throw new XmlException(e.getMessage());
        }
    }

    public final String nextText() throws IOException, XmlException
    {
        return getText();
    }

    public final int getEventType() throws XmlException
    {
        try
        {
            return parser.getEventType();
        }
        catch (XmlPullParserException e)
        {
            throw new XmlException(e.getMessage());
        }
    }

    public final String getName()
    {
        return parser.getName();
    }

    /**
     * Skips the element the parser is on, children included, and stops on its end tag.
     */
    public final void skip() throws IOException, XmlException
    {
        try
        {
            parser.skipSubTree();
        }
        catch (XmlPullParserException e)
        {
            throw new XmlException(e.getMessage());
        }
    }

    /**
     * -1 when the parser is not on a start tag.
     */
    public final int getAttributeCount()
    {
        return parser.getAttributeCount();
    }

    public final String getAttribute(int index)
    {
        return parser.getAttributeValue(index);
    }
}
