/*
 * FeedParser turns server responses into the reader's data: parseJsonItem handles one JSON item at
 * a time, and the other public parse methods each walk one Atom-style XML document with XmlParser.
 * Each XML method reads the elements in a fixed order and checks each one with expect before
 * reading its text. Results go to the FeedManager captured when the single instance is built, and
 * inserts of new articles are synchronized on that object. The current ScreenState often decides
 * the outcome: whether results are stored, feeds are subscribed, or a new screen is pushed.
 * queuedCount carries a running fetch total across parseAndFetchEntries calls until
 * resetQueuedCount sets it back to zero.
 */
package unnamed;

import com.nokia.mid.appl.reader.ReaderMIDlet;
import com.nokia.mid.ui.badge.Badge;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

/**
 * Instances come only from getInstance, since the sole constructor is private, so every caller
 * shares one store reference and one queuedCount.
 */
public final class FeedParser
{
    /**
     * Null until the first getInstance call, then kept; nothing in this class sets it back to
     * null.
     */
    private static FeedParser instance = null;

    /**
     * Set once in the constructor from FeedManager.getInstance and read by every parse method.
     * parseJsonItem and parseArticles lock on this object around their duplicate check and insert.
     */
    private FeedManager store = null;
    /**
     * Running total of items requested for multi-source lists in parseAndFetchEntries, measured
     * against a budget of 15. Only resetQueuedCount lowers it.
     */
    private int queuedCount = 0;

    private FeedParser()
    {
        store = FeedManager.getInstance();
    }

    /**
     * The method is synchronized, so two threads making the first call at the same time still
     * create only one instance.
     */
    public static synchronized FeedParser getInstance()
    {
        if (instance == null)
        {
            instance = new FeedParser();
        }
        return instance;
    }

    /**
     * Turns one JSON item into a stored FeedEntry, or routes a home-feed item to the banner
     * instead. Image and audio enclosures are looked at only while imagesEnabled or cacheEnabled
     * is set, and the results are attached only under the same flags.
     */
    public final void parseJsonItem(JsonMap json)
    {
        // These defaults matter. When a JsonAccessException cuts the reads short, every field not
        // yet read keeps null or 0, and the rest of the method still runs with those values.
        String source = null;
        String entryid = null;
        long pub = 0L;
        String title = null;
        String description = null;
        String link = null;
        String image = null;
        String audioUrl = null;
        String audioType = null;
        try
        {
            // The fields are read in this order: source, id, pubDate, title, description, link. If
            // the pubDate read fails, source and entryid keep their values, while pub, title,
            // description and link stay at their defaults.
            source = json.getString("source");
            entryid = json.getString("id");
            pub = json.getLong("pubDate");
            title = json.getString("title");
            description = json.getString("description");
            link = json.getString("link");

            JsonList enclosures;
            // Image enclosures are examined only while imagesEnabled is set. Each qualifying
            // enclosure overwrites the previous one, so the last wins. An enclosure with an empty
            // type is judged by the extension of its href.
            if (FeedManager.imagesEnabled && (enclosures = json.optList("enclosure")) != null)
            {
                for (int i = 0; i < enclosures.items.size(); i++)
                {
                    // Each list element is turned back into text and parsed as a fresh JsonMap, so
                    // the enclosure is read through the same accessors as the item itself.
                    JsonMap enclosure = new JsonMap(enclosures.get(i).toString());
                    String type = enclosure.optString("type");
                    String href = enclosure.getString("href");
                    // The type test comes first, so an enclosure with a non-empty type that is not
                    // an image type is never judged by its href.
                    if (!type.equalsIgnoreCase("") && isImageMime(type))
                    {
                        image = href;
                    }
                    else if (type.equalsIgnoreCase("") && isImageUrl(href))
                    {
                        image = href;
                    }
                }
            }

            // The audio scan reads the enclosure list a second time and is controlled by
            // cacheEnabled rather than imagesEnabled. As with images, a later qualifying enclosure
            // replaces an earlier one, so the last one wins.
            if (FeedManager.cacheEnabled && (enclosures = json.optList("enclosure")) != null)
            {
                for (int i = 0; i < enclosures.items.size(); i++)
                {
                    JsonMap enclosure = new JsonMap(enclosures.get(i).toString());
                    String type = enclosure.optString("type");
                    String href = enclosure.getString("href");
                    if (!type.equalsIgnoreCase("") && isAudioMime(type))
                    {
                        audioType = type;
                        audioUrl = href;
                    }
                    else if (type.equalsIgnoreCase("") && isAudioUrl(href))
                    {
                        // With an empty type, the MIME type comes from the extension: an href
                        // ending in ".mp3" gives audio/mpeg and one ending in ".au" gives
                        // audio/basic. isAudioUrl has already accepted the extension, and
                        // mimeTypeFor maps each extension it accepts, so audioType is not null
                        // here.
                        audioUrl = href;
                        audioType = mimeTypeFor(href);
                    }
                }
            }
        }
        catch (JsonAccessException e)
        {
        }

        // Items from the home feed are not stored while the banner is shown. They only set the
        // status text and the subtitle, and the method returns before the store is touched.
        if (ReaderService.getInstance().isHomeFeed(source) && ReaderService.getInstance().isShowBanner())
        {
            ReaderService.getInstance().setStatusText(title);
            ReaderService.getInstance().setSubtitle(link);
            // The banner is redrawn only when the current screen is a BrowserScreen that is not
            // also a DisplayState. The status text and subtitle are set in either case.
            if (!(ScreenState.getCurrent() instanceof DisplayState) &&
                ScreenState.getCurrent() instanceof BrowserScreen &&
                ReaderService.getInstance().isShowBanner())
            {
                BookshelfCanvas bookshelf = ((BrowserScreen) ScreenState.getCurrent()).getMainView();
                bookshelf.updateBanner();
            }
            return;
        }

        // Locking on store makes the duplicate check, the eviction and the insert one step for
        // every thread that also locks on store. Two calls in this class therefore cannot both
        // pass hasEntry for the same id and title.
        synchronized (store)
        {
            // An item is stored only if no entry with this id and title exists and
            // hasMessage(source) is true. Items whose source the store does not report are dropped
            // without a trace.
            if (!store.hasEntry(entryid, title) && store.hasMessage(source))
            {
                // When the store already holds getMaxEntries entries, the oldest is evicted before
                // the new item is added.
                if (store.getEntryCount() >= FeedManager.getMaxEntries())
                {
                    store.removeLastEntry();
                }
                // The last argument stamps the entry with the time it was received. This is
                // separate from pub, the publication time taken from pubDate.
                FeedEntry item = new FeedEntry(source, entryid, pub, title, description, link, System.currentTimeMillis());
                if (image != null && FeedManager.imagesEnabled)
                {
                    item.setThumbnailUrl(image);
                }
                if (audioUrl != null && FeedManager.cacheEnabled)
                {
                    item.setAudioUrl(audioUrl);
                    item.setAudioType(audioType);
                }
                store.addEntry(item);
                store.addRecent(item);
                // The new-item count stops rising once it equals getMaxEntries. With a maximum of
                // 50, a count of 49 becomes 50, and later items leave it at 50.
                if (store.getNewItemCount() != FeedManager.getMaxEntries())
                {
                    store.incrementNewItemCount();
                }
                // The menu badge shows the new-item count only on a DisplayState, on a device without
                // keyboard, and with prefetchEnabled set.
                if (ScreenState.getCurrent() instanceof DisplayState &&
                    ReaderMIDlet.getInstance().isNoKeyboard() && FeedManager.prefetchEnabled)
                {
                    // The badge text is the count in decimal, so 7 new items put "7" on the badge.
                    Badge.setMenuBadge(String.valueOf(store.getNewItemCount()), "Reader");
                }
            }
        }
    }

    /**
     * Reads the directory's categories from an Atom document. Only category ids the store
     * does not have yet are collected, and the result is handed to addNamedValues. A non-numeric
     * categoryid makes Integer.parseInt throw NumberFormatException.
     */
    public final void parseCategories(InputStream inStream, String encoding)
            throws IOException, XmlException
    {
        Vector feedList = new Vector();
        // This reader is built even when an encoding is given, but only the null-encoding branch
        // reads through it, using the platform default charset.
        InputStreamReader inStreamReader = new InputStreamReader(inStream);
        XmlParser parser = new XmlParser();
        if (encoding == null)
        {
            parser.setInput(inStreamReader);
        }
        else
        {
            parser.setInput(inStream, encoding);
        }

        // The document must open with feed, then title, then id. Their text is read only to move
        // the parser past the header.
        parser.next();
        parser.expect(2, null, "feed");
        parser.next();
        parser.expect(2, null, "title");
        parser.getText();
        parser.next();
        parser.expect(2, null, "id");
        parser.getText();
        NamedValue entry = null;

        // Each pass advances one event and branches on the element name. The name feed ends the
        // loop, entry is parsed field by field, and any other element is passed to skip. The loop
        // also stops once getEventType returns 1.
        while (parser.getEventType() != 1)
        {
            parser.next();
            String tag = parser.getName();

            if (tag.equals("feed"))
            {
                break;
            }
            else if (tag.equals("entry"))
            {
                // The entry is parsed only when getEventType is not 3; otherwise this entry event
                // is passed over.
                if (parser.getEventType() != 3)
                {
                    // The child order is fixed: title, link, then a feeder:category block holding
                    // lang, term and categoryid. Only term and categoryid are kept.
                    parser.next();
                    parser.expect(2, null, "title");
                    parser.getText();
                    parser.next();
                    parser.expect(2, null, "link");
                    parser.getText();
                    parser.next();
                    parser.expect(2, null, "feeder:category");
                    parser.next();
                    parser.expect(2, null, "feeder:lang");
                    parser.getText();
                    parser.next();
                    parser.expect(2, null, "feeder:term");
                    String term = parser.getText();
                    parser.next();
                    parser.expect(2, null, "feeder:categoryid");
                    String catID = parser.getText();
                    parser.next();
                    parser.expect(3, null, "feeder:category");

                    // The check looks only at the store and not at feedList, so a category id that
                    // appears twice in one document is collected twice.
                    if (!store.hasNamedValue(Integer.parseInt(catID)))
                    {
                        // The third constructor argument is true for every category collected
                        // here.
                        entry = new NamedValue(term, Integer.parseInt(catID), true);
                        feedList.addElement(entry);
                    }
                }
            }
            else
            {
                parser.skip();
            }
            // This method advances once more at the end of each pass, so it consumes two events
            // per pass. The other parse methods advance only at the top of the loop.
            parser.next();
        }

        // The stream is closed before the store is updated. An exception anywhere above ends the
        // method without reaching this close.
        inStream.close();
        // All new categories reach the store in one addNamedValues call. When none were new, the
        // call gets an empty Vector.
        store.addNamedValues(feedList);
    }

    /**
     * Reads a list of feed sources. On a FeedListScreen or SearchScreen the entries become
     * FeedSource rows, stored under a category id and shown in an ItemDetailScreen. On any other
     * screen each unknown feed is subscribed, and the newly subscribed ids are fetched in batches.
     */
    public final void parsePlaceSources(InputStream inStream, String encoding, long expiry)
            throws IOException, XmlException
    {
        Vector entryList = new Vector();
        InputStreamReader inStreamReader = new InputStreamReader(inStream);
        FeedSource entry = null;
        Vector messageList = new Vector();
        // Each entry overwrites catid, so after the loop it holds only the category id of the last
        // entry. The timestamp and item list below are stored under that id, for every row in
        // messageList.
        String catid = null;

        XmlParser parser = new XmlParser();
        if (encoding == null)
        {
            parser.setInput(inStreamReader);
        }
        else
        {
            parser.setInput(inStream, encoding);
        }

        // The header here has four parts: feed, title, id and updated.
        parser.next();
        parser.expect(2, null, "feed");
        parser.next();
        parser.expect(2, null, "title");
        parser.getText();
        parser.next();
        parser.expect(2, null, "id");
        parser.getText();
        parser.next();
        parser.expect(2, null, "updated");
        parser.getText();

        while (parser.getEventType() != 1)
        {
            parser.next();
            String tag = parser.getName();

            if (tag.equals("feed"))
            {
                break;
            }
            else if (tag.equals("entry"))
            {
                if (parser.getEventType() != 3)
                {
                    parser.next();
                    parser.expect(2, null, "title");
                    String title = parser.getText();
                    parser.next();
                    parser.getAttributeCount();
                    parser.next();
                    parser.next();
                    tag = parser.getName();
                    // This icon is used when no link element follows, or when the link has no
                    // attributes.
                    String icon = "feed16";

                    // A link element carries an inline image in its third attribute (index 2); the
                    // extra next in that branch steps past it before author is expected. Without a
                    // link, author is not checked by name, and the parser moves straight on to
                    // expect name.
                    if (tag.equalsIgnoreCase("link"))
                    {
                        int att = parser.getAttributeCount();
                        if (att > 0)
                        {
                            parser.getAttribute(1);
                            String href = parser.getAttribute(2);
                            icon = decodeInlineImage(href);
                            parser.next();
                        }
                        parser.next();
                        parser.expect(2, null, "author");
                    }

                    parser.next();
                    parser.expect(2, null, "name");
                    parser.next();
                    parser.expect(3, null, "name");
                    parser.next();
                    parser.expect(3, null, "author");
                    parser.next();
                    parser.expect(2, null, "id");
                    String entryid = parser.getText();
                    // The feed id is the part of the entry id after "feedIDs=". For example,
                    // "abc?feedIDs=123" gives "123".
                    String feedid = extractFeedIds(entryid);
                    parser.next();
                    parser.expect(2, null, "updated");
                    parser.getText();
                    parser.next();
                    parser.expect(2, null, "feeder:category");
                    parser.next();
                    parser.expect(2, null, "feeder:lang");
                    parser.getText();
                    parser.next();
                    parser.expect(2, null, "feeder:term");
                    String term = parser.getText();
                    parser.next();
                    parser.expect(2, null, "feeder:categoryid");
                    catid = parser.getText();
                    parser.next();
                    parser.expect(3, null, "feeder:category");
                    parser.next();
                    parser.expect(2, null, "feeder:accuracy");
                    parser.getText();
                    parser.next();
                    parser.expect(3, null, "entry");

                    // The current screen is tested for each entry. If the screen changes during
                    // parsing, earlier entries take one path and later ones the other.
                    if (ScreenState.getCurrent() instanceof FeedListScreen ||
                        ScreenState.getCurrent() instanceof SearchScreen)
                    {
                        entry = new FeedSource(title, feedid);
                        entry.data = icon;
                        // Integer.parseInt throws NumberFormatException on a non-numeric
                        // categoryid, which ends the parse before the stream is closed.
                        entry.code = Integer.parseInt(catid);
                        entry.message = term;
                        messageList.addElement(entry);
                    }
                    else
                    {
                        // Feeds that are already known or pending are skipped, so each one is
                        // requested once. If subscribeSource throws MbException, the feed is also
                        // left out of the batch list and parsing goes on.
                        try
                        {
                            if (!(store.hasMessage(feedid) || store.isFeedEnabled(feedid)))
                            {
                                ReaderService.getInstance().subscribeSource(feedid, false);
                                entryList.addElement(feedid);
                            }
                        }
                        catch (MbException me)
                        {
                        }
                    }
                }
            }
            else
            {
                parser.skip();
            }
        }

        inStream.close();

        // With no entries catid stays null: nothing is stored and an empty detail screen (-1, no
        // category) opens. expiry is a millisecond offset added to the current time, so 3600000
        // stores an expiry one hour ahead.
        if (ScreenState.getCurrent() instanceof FeedListScreen ||
            ScreenState.getCurrent() instanceof SearchScreen)
        {
            if (catid != null)
            {
                store.setTimestamp(Integer.parseInt(catid), System.currentTimeMillis() + expiry);
                store.setItemsFor(Integer.parseInt(catid), messageList);
            }
            ScreenState.getCurrent().push(new ItemDetailScreen(catid == null ? -1 : Integer.parseInt(catid)));
        }
        else
        {
            // The ids of newly subscribed feeds are fetched together. The Vector is empty when
            // every feed was already known, pending, or failed to subscribe.
            ReaderService.getInstance().fetchSourceBatches(entryList, false);
        }
    }

    /**
     * Adds every parsed entry to the store through addMessage, then requests items for the listed
     * feeds. Only modes 0 and 1 parse. In any other mode the method returns without reading or
     * closing inStream.
     */
    public final void parseAndFetchEntries(InputStream inStream, String encoding)
            throws IOException, XmlException
    {
        if (ReaderService.getInstance().getMode() == 1 ||
            ReaderService.getInstance().getMode() == 0)
        {
            Vector entryList = new Vector();
            InputStreamReader inStreamReader = new InputStreamReader(inStream);
            FeedSource entry = null;
            XmlParser parser = new XmlParser();

            if (encoding == null)
            {
                parser.setInput(inStreamReader);
            }
            else
            {
                parser.setInput(inStream, encoding);
            }

            // The header is the same as in parsePlaceSources: feed, title, id and updated.
            parser.next();
            parser.expect(2, null, "feed");
            parser.next();
            parser.expect(2, null, "title");
            parser.getText();
            parser.next();
            parser.expect(2, null, "id");
            parser.getText();
            parser.next();
            parser.expect(2, null, "updated");
            parser.getText();

            while (parser.getEventType() != 1)
            {
                parser.next();
                String tag = parser.getName();

                if (tag.equals("feed"))
                {
                    break;
                }
                else if (tag.equals("entry"))
                {
                    if (parser.getEventType() != 3)
                    {
                        parser.next();
                        parser.expect(2, null, "title");
                        String title = parser.getText();
                        parser.next();
                        parser.getAttributeCount();
                        parser.next();
                        parser.next();
                        tag = parser.getName();
                        int att = parser.getAttributeCount();
                        if (att > 0)
                        {
                            parser.getAttribute(0);
                        }

                        String icon = "feed16";
                        if (tag.equalsIgnoreCase("link"))
                        {
                            att = parser.getAttributeCount();
                            if (att > 0)
                            {
                                parser.getAttribute(1);
                                String href = parser.getAttribute(2);
                                // As in parsePlaceSources, the third attribute of a link holds the
                                // inline image, and the icon keeps the default when there is no
                                // link.
                                icon = decodeInlineImage(href);
                                parser.next();
                            }
                            parser.next();
                            parser.expect(2, null, "author");
                        }

                        parser.next();
                        parser.expect(2, null, "name");
                        parser.next();
                        parser.expect(3, null, "name");
                        parser.next();
                        parser.expect(3, null, "author");
                        parser.next();
                        parser.expect(2, null, "id");
                        String entryid = parser.getText();
                        String feedid = extractFeedIds(entryid);
                        parser.next();
                        parser.expect(2, null, "updated");
                        parser.getText();
                        parser.next();
                        parser.expect(2, null, "feeder:category");
                        parser.next();
                        parser.expect(2, null, "feeder:lang");
                        parser.getText();
                        parser.next();
                        parser.expect(2, null, "feeder:term");
                        String term = parser.getText();
                        parser.next();
                        parser.expect(2, null, "feeder:categoryid");
                        String catID = parser.getText();
                        parser.next();
                        parser.expect(3, null, "feeder:category");
                        parser.next();
                        parser.expect(2, null, "feeder:accuracy");
                        parser.getText();
                        parser.next();
                        parser.expect(3, null, "entry");
                        entry = new FeedSource(title, feedid);
                        entry.data = icon;
                        entry.code = Integer.parseInt(catID);
                        entry.message = term;
                        // addMessage is called for every parsed entry, with no check against what
                        // the store already holds. Every feed id is also queued for the fetch
                        // below.
                        store.addMessage(entry);
                        entryList.addElement(feedid);
                    }
                }
                else
                {
                    parser.skip();
                }
            }

            // Nothing is requested when the document had no parsed entries.
            if (entryList.size() > 0)
            {
                String[] srcList = new String[entryList.size()];
                entryList.copyInto(srcList);
                // Lists of two or more sources share a budget of 15 items kept in queuedCount.
                // Once queuedCount reaches 15, such lists fetch nothing.
                if (srcList.length > 1)
                {
                    if (queuedCount < 15)
                    {
                        // Short lists ask for three items per source: two sources give 6, raising
                        // queuedCount from 0 to 6. From a queuedCount of 12, a three-source list
                        // still asks for 9 and leaves the count at 21.
                        if (srcList.length <= 3)
                        {
                            ReaderService.getInstance().fetchItems(srcList, (srcList.length * 3), false);
                            queuedCount += (srcList.length * 3);
                        }
                        else
                        {
                            // Longer lists ask for 10 items while the new total stays below 15,
                            // which means queuedCount is below 5. From 7, the else branch asks for
                            // 8, and the count lands exactly on 15.
                            if (queuedCount + 10 < 15)
                            {
                                ReaderService.getInstance().fetchItems(srcList, 10, false);
                                queuedCount += 10;
                            }
                            else
                            {
                                ReaderService.getInstance().fetchItems(srcList, 15 - queuedCount, false);
                                queuedCount += 15 - queuedCount;
                            }
                        }
                    }
                }
                else
                {
                    // Reached only for a single source. It asks for 3 items, passes true as the
                    // last argument, and leaves queuedCount unchanged.
                    ReaderService.getInstance().fetchItems(srcList, srcList.length * 3, true);
                }
            }
            inStream.close();
        }
    }

    /**
     * Reads article entries and stores each new one as a FeedEntry, or sends home-feed articles to
     * the banner as parseJsonItem does. Any throwable leaves through rethrow, so IOException and
     * XmlException still reach the caller even though the method declares neither.
     */
    public final void parseArticles(InputStream inStream, String encoding)
    {
        try
        {
            InputStreamReader inStreamReader = new InputStreamReader(inStream);
            XmlParser parser = new XmlParser();
            if (encoding == null)
            {
                parser.setInput(inStreamReader);
            }
            else
            {
                parser.setInput(inStream, encoding);
            }

            // This header is feed, title, link and id, with no updated element.
            parser.next();
            parser.expect(2, null, "feed");
            parser.next();
            parser.expect(2, null, "title");
            parser.getText();
            parser.next();
            parser.expect(2, null, "link");
            parser.getText();
            parser.next();
            parser.expect(2, null, "id");
            parser.getText();

            while (parser.getEventType() != 1)
            {
                parser.next();
                String tag = parser.getName();

                if (tag.equals("feed"))
                {
                    break;
                }
                else if (tag.equals("entry"))
                {
                    FeedEntry item = null;
                    String summary = "";
                    String image = null;
                    String audioUrl = null;
                    String audioType = null;

                    if (parser.getEventType() != 3)
                    {
                        parser.next();
                        parser.expect(2, null, "title");
                        String title = parser.getText();
                        parser.next();
                        // The article link is the second attribute of the element that follows
                        // title, read before the enclosure loop starts.
                        String link = parser.getAttribute(1);
                        parser.next();
                        parser.next();
                        tag = parser.getName();
                        int att = 0;

                        // Any number of link elements may follow. The first enclosure of each kind
                        // is kept, because image and audioUrl are set only while still null. rel
                        // comes from the first attribute, type from the second and the URL from
                        // the third.
                        while (tag.equals("link"))
                        {
                            att = parser.getAttributeCount();

                            if (att > 0)
                            {
                                String rel = parser.getAttribute(0);
                                if (FeedManager.imagesEnabled)
                                    if (image == null && rel.equalsIgnoreCase("enclosure"))
                                    {
                                        String type = parser.getAttribute(1);

                                        if (isImageMime(type))
                                        {
                                            image = parser.getAttribute(2);
                                        }
                                        else if (isImageUrl(type))
                                        {
                                            image = type;
                                        }
                                    }
                                if (FeedManager.cacheEnabled)
                                    if (audioUrl == null && rel.equalsIgnoreCase("enclosure"))
                                    {
                                        String type = parser.getAttribute(1);

                                        if (isAudioMime(type))
                                        {
                                            audioUrl = parser.getAttribute(2);
                                            audioType = type;
                                        }
                                        else if (isAudioUrl(type))
                                        {
                                            audioUrl = type;
                                            audioType = mimeTypeFor(type);
                                        }
                                    }
                            }
                            parser.next();
                            tag = parser.getName();
                        }

                        // The link loop leaves the parser on the first element that is not a link,
                        // and that element must be author.
                        parser.expect(2, null, "author");
                        parser.next();
                        parser.expect(2, null, "name");
                        parser.getText();
                        parser.next();
                        tag = parser.getName();

                        // The uri element inside author is optional, and its text is discarded.
                        if (tag.equals("uri"))
                        {
                            parser.getText();
                            parser.next();
                        }
                        parser.expect(3, null, "author");
                        parser.next();
                        parser.expect(2, null, "id");
                        String entryid = parser.getText();
                        parser.next();
                        parser.expect(2, null, "updated");
                        parser.getText();
                        parser.next();
                        parser.expect(2, null, "published");
                        String pubdate = parser.getText();
                        // pub comes from the published element through Codec.parseDate; updated is
                        // read and discarded.
                        long pub = Codec.parseDate(pubdate);
                        parser.next();
                        tag = parser.getName();
                        // The summary is optional. When it is absent, summary stays the empty
                        // string rather than null.
                        if (tag.equals("summary"))
                        {
                            summary = parser.getText();
                            parser.next();
                        }
                        parser.expect(2, null, "source");
                        parser.next();
                        parser.expect(2, null, "title");
                        parser.getText();
                        parser.next();
                        parser.expect(2, null, "id");
                        // The source id, cut down by extractFeedIds, becomes the entry's source
                        // and is the value passed to isHomeFeed.
                        String sourceId = extractFeedIds(parser.getText());
                        parser.next();
                        parser.expect(3, null, "source");
                        parser.next();
                        tag = parser.getName();
                        // The feeder:category block is optional here, and all of its text is
                        // discarded.
                        if (tag.equalsIgnoreCase("feeder:category"))
                        {
                            parser.expect(2, null, "feeder:category");
                            parser.next();
                            parser.expect(2, null, "feeder:lang");
                            parser.getText();
                            parser.next();
                            parser.expect(2, null, "feeder:term");
                            parser.getText();
                            parser.next();
                            parser.expect(2, null, "feeder:categoryid");
                            parser.getText();
                            parser.next();
                            parser.expect(3, null, "feeder:category");
                            parser.next();
                        }

                        parser.expect(3, null, "entry");

                        // This is the same banner branch as in parseJsonItem, with the two tests
                        // in the other order. Articles that match are not stored.
                        if (ReaderService.getInstance().isShowBanner() &&
                            ReaderService.getInstance().isHomeFeed(sourceId))
                        {
                            ReaderService.getInstance().setStatusText(title);
                            ReaderService.getInstance().setSubtitle(link);
                            if (!(ScreenState.getCurrent() instanceof DisplayState) &&
                                ScreenState.getCurrent() instanceof BrowserScreen &&
                                ReaderService.getInstance().isShowBanner())
                            {
                                BookshelfCanvas bookshelf = ((BrowserScreen) ScreenState.getCurrent()).getMainView();
                                bookshelf.updateBanner();
                            }
                        }
                        else
                        {
                            synchronized (store)
                            {
                                // Only duplicates by id and title are rejected here. Unlike
                                // parseJsonItem, storing does not require the source to be known
                                // to the store.
                                if (!store.hasEntry(entryid, title))
                                {
                                    item = new FeedEntry(sourceId, entryid, pub, title, summary, link, System.currentTimeMillis());
                                    if (image != null && FeedManager.imagesEnabled)
                                    {
                                        // Spaces in enclosure URLs become %20, so "a b.jpg" is
                                        // stored as "a%20b.jpg". entryid is reused as a scratch
                                        // variable only after the FeedEntry was built with the
                                        // real id, so the entry's id is unaffected.
                                        entryid = Codec.replace(image, " ", "%20");
                                        item.setThumbnailUrl(entryid);
                                    }
                                    if (audioUrl != null && FeedManager.cacheEnabled)
                                    {
                                        entryid = Codec.replace(audioUrl, " ", "%20");
                                        item.setAudioUrl(entryid);
                                        item.setAudioType(audioType);
                                    }
                                    // When the store already holds getMaxEntries entries, the oldest
                                    // is evicted before the new one is added.
                                    if (store.getEntryCount() >= FeedManager.getMaxEntries())
                                    {
                                        store.removeLastEntry();
                                    }
                                    store.addEntry(item);
                                    store.addRecent(item);
                                    if (store.getNewItemCount() != FeedManager.getMaxEntries())
                                    {
                                        store.incrementNewItemCount();
                                    }
                                    if (ScreenState.getCurrent() instanceof DisplayState &&
                                        ReaderMIDlet.getInstance().isNoKeyboard() && FeedManager.prefetchEnabled)
                                    {
                                        Badge.setMenuBadge(String.valueOf(store.getNewItemCount()), "Reader");
                                    }
                                }
                            }
                        }
                    }
                }
                else
                {
                    parser.skip();
                }
            }
            inStream.close();
        }
        catch (Throwable t)
        {
            // rethrow's return type lets this be written as a throw statement, so the compiler
            // sees the catch block end. The original throwable propagates, not a wrapper.
            throw rethrow(t);
        }
    }

    /**
     * Builds the trending list. Entries are collected only while a BrowserScreen is current, and a
     * TrendingScreen is pushed only in that case.
     */
    public final void parseTrending(InputStream inStream, String encoding)
            throws IOException, XmlException
    {
        InputStreamReader inStreamReader = new InputStreamReader(inStream);
        FeedSource entry = null;
        Vector messageList = new Vector();

        XmlParser parser = new XmlParser();
        if (encoding == null)
        {
            parser.setInput(inStreamReader);
        }
        else
        {
            parser.setInput(inStream, encoding);
        }

        parser.next();
        parser.expect(2, null, "feed");
        parser.next();
        parser.expect(2, null, "title");
        parser.getText();
        parser.next();
        parser.expect(2, null, "id");
        parser.getText();
        parser.next();
        parser.expect(2, null, "updated");
        parser.getText();

        while (parser.getEventType() != 1)
        {
            parser.next();
            String tag = parser.getName();

            if (tag.equals("feed"))
            {
                break;
            }
            else if (tag.equals("entry"))
            {
                if (parser.getEventType() != 3)
                {
                    parser.next();
                    parser.expect(2, null, "title");
                    String title = parser.getText();
                    parser.next();
                    parser.getAttributeCount();
                    parser.next();
                    parser.next();
                    tag = parser.getName();
                    // The icon stays "feed16" unless a link with attributes follows the title.
                    String icon = "feed16";

                    if (tag.equalsIgnoreCase("link"))
                    {
                        int att = parser.getAttributeCount();
                        if (att > 0)
                        {
                            parser.getAttribute(1);
                            String href = parser.getAttribute(2);
                            icon = decodeInlineImage(href);
                            parser.next();
                        }
                        parser.next();
                        parser.expect(2, null, "author");
                    }

                    parser.next();
                    parser.expect(2, null, "name");
                    parser.next();
                    parser.expect(3, null, "name");
                    parser.next();
                    parser.expect(3, null, "author");
                    parser.next();
                    parser.expect(2, null, "id");
                    String feedIds = parser.getText();
                    // This is the same cut as extractFeedIds, done inline. "x?feedIDs=123" leaves
                    // "123" as the ids given to the FeedSource.
                    feedIds = feedIds.substring(feedIds.indexOf("feedIDs=") + 8);
                    parser.next();
                    parser.expect(2, null, "updated");
                    parser.getText();
                    parser.next();
                    // Trending entries end after updated, with no feeder:category or accuracy
                    // block.
                    parser.expect(3, null, "entry");

                    if (ScreenState.getCurrent() instanceof BrowserScreen)
                    {
                        entry = new FeedSource(title, feedIds);
                        entry.data = icon;
                        // Each FeedSource built here gets the fixed code -2 and the message
                        // "Trending" in place of a category id and term.
                        entry.code = -2;
                        entry.message = "Trending";
                        messageList.addElement(entry);
                    }
                }
            }
            else
            {
                parser.skip();
            }
        }

        inStream.close();

        if (ScreenState.getCurrent() instanceof BrowserScreen)
        {
            // The list is stored only together with the push. If the screen changed during
            // parsing, nothing is kept.
            store.setTrendingSources(messageList);
            ScreenState.getCurrent().push(new TrendingScreen());
        }
    }

    /**
     * Reads articles as FeedItem values and adds each one to FeedManager with no duplicate check.
     * From a TrendingScreen a FeedArticlesScreen is pushed; on any other screen the items are dropped again.
     */
    public final void parseTrendingItems(InputStream inStream, String encoding)
            throws IOException, XmlException
    {
        InputStreamReader inStreamReader = new InputStreamReader(inStream);
        FeedItem item = null;
        XmlParser parser = new XmlParser();
        if (encoding == null)
        {
            parser.setInput(inStreamReader);
        }
        else
        {
            parser.setInput(inStream, encoding);
        }

        parser.next();
        parser.expect(2, null, "feed");
        parser.next();
        parser.expect(2, null, "title");
        parser.getText();
        parser.next();
        parser.expect(2, null, "link");
        parser.getText();
        parser.next();
        parser.expect(2, null, "id");
        parser.getText();
        parser.next();
        parser.expect(2, null, "updated");
        parser.getText();
        while (parser.getEventType() != 1)
        {
            parser.next();
            String tag = parser.getName();
            if (tag.equals("feed"))
            {
                break;
            }
            else if (tag.equals("entry"))
            {
                String source = null;
                String summary = "";
                long pub = 0;
                String entryid = null;
                String sourceId = null;
                String image = null;
                String sourcetitle = null;

                if (parser.getEventType() != 3)
                {
                    parser.next();
                    parser.expect(2, null, "title");
                    String title = parser.getText();
                    parser.next();
                    // As in parseArticles, the link is the second attribute of the element after
                    // title.
                    String link = parser.getAttribute(1);
                    parser.next();
                    parser.next();
                    tag = parser.getName();
                    // Each qualifying enclosure overwrites image, so the last one wins, unlike
                    // parseArticles where the first one is kept. Audio enclosures are not examined
                    // here.
                    while (tag.equals("link"))
                    {
                        int att = parser.getAttributeCount();

                        if (att > 0)
                        {
                            String rel = parser.getAttribute(0);
                            if (FeedManager.imagesEnabled)
                                if (rel.equalsIgnoreCase("enclosure"))
                                {
                                    String type = parser.getAttribute(1);

                                    if (isImageMime(type))
                                    {
                                        image = parser.getAttribute(2);
                                    }
                                    else if (isImageUrl(type))
                                    {
                                        image = type;
                                    }
                                }
                        }
                        parser.next();
                        tag = parser.getName();
                    }
                    parser.expect(2, null, "author");
                    parser.next();
                    parser.expect(2, null, "name");
                    parser.getText();
                    parser.next();
                    tag = parser.getName();
                    if (tag.equals("uri"))
                    {
                        parser.getText();
                        parser.next();
                    }
                    parser.expect(3, null, "author");
                    parser.next();
                    parser.expect(2, null, "id");
                    entryid = parser.getText();
                    parser.next();
                    parser.expect(2, null, "updated");
                    parser.getText();
                    parser.next();
                    parser.expect(2, null, "published");
                    String pubdate = parser.getText();
                    pub = Codec.parseDate(pubdate);
                    parser.next();
                    tag = parser.getName();

                    if (tag.equals("summary"))
                    {
                        summary = parser.getText();
                        parser.next();
                    }
                    parser.expect(2, null, "source");
                    parser.next();
                    parser.expect(2, null, "title");
                    sourcetitle = parser.getText();
                    parser.next();
                    parser.expect(2, null, "id");
                    // The full source id is read, and source keeps only its part after "feedIDs=".
                    // sourcetitle keeps the source's title for the FeedItem.
                    sourceId = parser.getText();
                    source = extractFeedIds(sourceId);
                    parser.next();
                    parser.expect(3, null, "source");
                    parser.next();
                    tag = parser.getName();
                    if (tag.equalsIgnoreCase("feeder:category"))
                    {
                        parser.expect(2, null, "feeder:category");
                        parser.next();
                        parser.expect(2, null, "feeder:lang");
                        parser.getText();
                        parser.next();
                        parser.expect(2, null, "feeder:term");
                        parser.getText();
                        parser.next();
                        parser.expect(2, null, "feeder:categoryid");
                        parser.getText();
                        parser.next();
                        parser.expect(3, null, "feeder:category");
                        parser.next();
                    }
                    // feeder:viewcount is required in this layout and is passed to FeedItem as
                    // text, without parsing.
                    parser.expect(2, null, "feeder:viewcount");
                    String viewCount = parser.getText();
                    parser.next();
                    parser.expect(3, null, "entry");

                    item = new FeedItem(source, sourcetitle, entryid, pub, title, summary, link, System.currentTimeMillis(), viewCount);
                    if (image != null && FeedManager.imagesEnabled)
                    {
                        item.setImagePath(image);
                    }
                    FeedManager.getInstance().addFeedItem(item);
                }
            }
            else
            {
                parser.skip();
            }
        }
        inStream.close();
        if (ScreenState.getCurrent() instanceof TrendingScreen)
        {
            ScreenState.getCurrent().push(new FeedArticlesScreen());
        }
        else
        {
            FeedManager.getInstance().clearFeedItems();
        }
    }

    /**
     * Expects the same entry layout as parsePlaceSources, but hands the list to setKeywordSources
     * and pushes an ItemListScreen. On any other screen the document is read and its entries are
     * dropped.
     */
    public final void parseKeywordSources(InputStream inStream, String encoding)
        throws IOException, XmlException
    {
        InputStreamReader inStreamReader = new InputStreamReader(inStream);
        Vector messageList = new Vector();
        FeedSource entry = null;

        XmlParser parser = new XmlParser();
        if (encoding == null)
        {
            parser.setInput(inStreamReader);
        }
        else
        {
            parser.setInput(inStream, encoding);
        }

        parser.next();
        parser.expect(2, null, "feed");
        parser.next();
        parser.expect(2, null, "title");
        parser.getText();
        parser.next();
        parser.expect(2, null, "id");
        parser.getText();
        parser.next();
        parser.expect(2, null, "updated");
        parser.getText();

        while (parser.getEventType() != 1)
        {
            parser.next();
            String tag = parser.getName();

            if (tag.equals("feed"))
                break;
            else if (tag.equals("entry"))
            {
                if (parser.getEventType() != 3)
                {
                    parser.next();
                    parser.expect(2, null, "title");
                    String title = parser.getText();
                    parser.next();
                    parser.getAttributeCount();
                    parser.next();
                    parser.next();
                    tag = parser.getName();
                    String icon = "feed16";

                    if (tag.equalsIgnoreCase("link"))
                    {
                        int att = parser.getAttributeCount();
                        if (att > 0)
                        {
                            parser.getAttribute(1);
                            String href = parser.getAttribute(2);
                            icon = decodeInlineImage(href);
                            parser.next();
                        }
                        parser.next();
                        parser.expect(2, null, "author");
                    }

                    parser.next();
                    parser.expect(2, null, "name");
                    parser.next();
                    parser.expect(3, null, "name");
                    parser.next();
                    parser.expect(3, null, "author");
                    parser.next();
                    parser.expect(2, null, "id");
                    String entryid = parser.getText();
                    String feedid = extractFeedIds(entryid);
                    parser.next();
                    parser.expect(2, null, "updated");
                    parser.getText();
                    parser.next();
                    parser.expect(2, null, "feeder:category");
                    parser.next();
                    parser.expect(2, null, "feeder:lang");
                    parser.getText();
                    parser.next();
                    parser.expect(2, null, "feeder:term");
                    String term = parser.getText();
                    parser.next();
                    parser.expect(2, null, "feeder:categoryid");
                    String catID = parser.getText();
                    parser.next();
                    parser.expect(3, null, "feeder:category");
                    parser.next();
                    parser.expect(2, null, "feeder:accuracy");
                    parser.getText();
                    parser.next();
                    parser.expect(3, null, "entry");

                    // The current screen is checked for each entry, as in parsePlaceSources. Rows
                    // are collected only while a FeedListScreen or SearchScreen is current.
                    if (ScreenState.getCurrent() instanceof FeedListScreen ||
                        ScreenState.getCurrent() instanceof SearchScreen)
                    {
                        entry = new FeedSource(title, feedid);
                        entry.data = icon;
                        // A non-numeric categoryid throws NumberFormatException here, which ends
                        // the parse before the stream is closed.
                        entry.code = Integer.parseInt(catID);
                        entry.message = term;
                        messageList.addElement(entry);
                    }
                }
            } else {
                parser.skip();
            }
        }

        inStream.close();

        if (ScreenState.getCurrent() instanceof FeedListScreen ||
            ScreenState.getCurrent() instanceof SearchScreen)
        {
            store.setKeywordSources(messageList);
            ScreenState.getCurrent().push(new ItemListScreen());
        }
    }

    /**
     * Drops everything up to and including "base64," (7 characters), then removes line breaks in
     * both forms, the "&#xA;" entity and a real newline. Only the encoded payload remains:
     * "data:image/png;base64,AB&#xA;CD" gives "ABCD". Without the marker, indexOf returns -1 and
     * the first 6 characters are cut.
     */
    private static String decodeInlineImage(String image)
    {
        image = image.substring(image.indexOf("base64,") + 7);
        image = Codec.replace(image, "&#xA;", "");
        image = Codec.replace(image, "\n", "");

        return image;
    }

    /**
     * Returns the text after the first "feedIDs=" marker, so "abc?feedIDs=123" gives "123".
     * Without the marker, indexOf returns -1 and the first 7 characters are cut instead:
     * "abcdefghij" gives "hij". A string shorter than 7 characters makes substring throw.
     */
    private static String extractFeedIds(String feedIds)
    {
        feedIds = feedIds.substring(feedIds.indexOf("feedIDs=") + 8);
        return feedIds;
    }

    /**
     * A case-sensitive prefix test. "image/png" passes, while "Image/png" and "image" without the
     * slash fail.
     */
    private static boolean isImageMime(String type)
    {
        if (type.startsWith("image/"))
        {
            return true;
        }
        return false;
    }

    /**
     * A case-sensitive prefix test like isImageMime. "audio/mpeg" passes and "Audio/mpeg" fails.
     */
    private static boolean isAudioMime(String type)
    {
        if (type.startsWith("audio/"))
        {
            return true;
        }
        return false;
    }

    private static boolean isImageUrl(String url)
    {
        int i = url.lastIndexOf('.');

        if (i != -1)
        {
            String ext = url.substring(i + 1);

            if (ext.equalsIgnoreCase("jpg") || ext.equalsIgnoreCase("jpeg") ||
                ext.equalsIgnoreCase("gif") || ext.equalsIgnoreCase("png") ||
                ext.equalsIgnoreCase("ico") || ext.equalsIgnoreCase("bmp"))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Same extension rule as isImageUrl, over seven audio extensions. "song.MP3" passes and
     * "song.ogg" fails.
     */
    private static boolean isAudioUrl(String url)
    {
        int i = url.lastIndexOf('.');

        if (i != -1)
        {
            String ext = url.substring(i + 1);

            if (ext.equalsIgnoreCase("mp3") ||
                ext.equalsIgnoreCase("wav") ||
                ext.equalsIgnoreCase("au") ||
                ext.equalsIgnoreCase("snd") ||
                ext.equalsIgnoreCase("mid") ||
                ext.equalsIgnoreCase("rmi") ||
                ext.equalsIgnoreCase("jts"))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Maps the extension after the last dot to a MIME type, covering exactly the seven extensions
     * isAudioUrl accepts, so a URL that passed isAudioUrl never yields null. Other extensions
     * return null. With no dot, i is -1 and the whole URL is compared.
     */
    private static String mimeTypeFor(String url)
    {
        int i = url.lastIndexOf('.');
        String ext = url.substring(i + 1);

        if (ext.equalsIgnoreCase("mp3"))
            return "audio/mpeg";
        if (ext.equalsIgnoreCase("wav"))
            return "audio/x-wav";
        if (ext.equalsIgnoreCase("au") ||
            ext.equalsIgnoreCase("snd"))
            return "audio/basic";
        if (ext.equalsIgnoreCase("mid") ||
            ext.equalsIgnoreCase("rmi"))
            return "audio/midi";
        if (ext.equalsIgnoreCase("jts"))
            return "audio/x-tone-seq";
        return null;
    }

    /**
     * The only way queuedCount goes down. Until it is called, multi-source fetches in
     * parseAndFetchEntries stop once the count reaches 15.
     */
    public final void resetQueuedCount()
    {
        queuedCount = 0;
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
    {
        // The cast to T is unchecked and erased, so no ClassCastException occurs. The throwable is
        // thrown unchanged, and the method never returns normally.
        throw (T) thrown;
    }
}
