package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Enumeration;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Image;

/**
 * Singleton utility class for persistent storage and retrieval of feed item thumbnails.
 * 
 * Thumbnails are stored in the device's private storage directory as individual
 * files within the "FeedImageDir" directory.
 * 
 * Key features:
 * - Singleton pattern for application-wide access
 * - Automatic directory creation and management
 * - Support for both HTTP download and local storage retrieval
 * 
 * Storage location: {DEVICE_PRIVATE_DIR}/FeedImageDir/
 * File format: Binary image data as provided by source
 */
public final class ImageStore {

    /**
     * Created lazily in getInstance.
     */
    private static ImageStore instance = null;

    private final String separator = System.getProperty("file.separator");

    /**
     * Private constructor implementing singleton pattern.
     * Prevents direct instantiation to ensure single instance management.
     */
    private ImageStore() {
        super();
    }

    /**
     * Provides access to the singleton ImageStore instance.
     * Creates the instance lazily on first access.
     * 
     * @return The singleton ImageStore instance
     */
    public static ImageStore getInstance() {
        if (instance == null) {
            instance = new ImageStore();
        }
        return instance;
    }

    /**
     * Constructs the full path to the thumbnail cache directory.
     * Ensures the directory exists, creating it if necessary.
     * 
     * Directory structure:
     * - Base: System private directory
     * - Subdirectory: "FeedImageDir"
     * 
     * @return The normalized path to the thumbnail cache directory
     */
    private String getImageDir() {
        // Get system private directory and ensure it ends with separator
        String privateDir = System.getProperty("fileconn.dir.private");
        if (!privateDir.endsWith(separator)) {
            // With separator "/", a root ending in "private" becomes "private/FeedImageDir/".
            privateDir += separator;
        }

        // Construct full thumbnail directory path
        String imageDir = privateDir + "FeedImageDir" + separator;

        // Create directory if it doesn't exist
        FileConnection fc = null;
        try {
            // Every store operation passes through here and may create the directory. Errors are
            // swallowed and the path is returned anyway.
            fc = (FileConnection) Connector.open(imageDir, Connector.READ_WRITE, true);
            if (!fc.exists()) {
                fc.mkdir();
            }
        } catch (Exception e) {
            // Directory creation failed
        } finally {
            GestureHandle.closeConnection(fc);
        }

        return imageDir;
    }

    /**
     * Removes all cached thumbnails from storage.
     * 
     * Deletes entire thumbnail cache directory and its contents.
     */
    public final void clearAll() {
        String imageDir = getImageDir();
        FileConnection fc = null;
        
        try {
            fc = (FileConnection)Connector.open(imageDir, Connector.READ_WRITE, true);
            if (fc.exists()) {
                // Contents go first because FileConnection.delete on a directory requires it to be
                // empty. The next access recreates the directory.
                Enumeration files = fc.list();
                while (files.hasMoreElements()) {
                    String filename = (String)files.nextElement();
                    FileConnection file = (FileConnection)Connector.open(imageDir + filename);
                    try {
                        file.delete();
                    } finally {
                        GestureHandle.closeConnection(file);
                    }
                }
                fc.delete();
            }
        } catch (Exception e) {
            // Ignore cleanup errors
        } finally {
            GestureHandle.closeConnection(fc);
        }
    }

    /**
     * Removes a specific article thumbnail from cache.
     * 
     * This method safely deletes individual thumbnail files with proper
     * resource cleanup.
     * 
     * @param key The filename/key of the thumbnail to delete
     */
    public final void deleteImage(String key) {
        // A missing key is a no-op, and errors are only printed.
        FileConnection fc = null;
        try {
            String path = getImageDir() + key;
            fc = (FileConnection)Connector.open(path, Connector.READ_WRITE, true);
            if (fc != null && fc.exists()) {
                fc.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            GestureHandle.closeConnection(fc);
        }
    }

    /**
     * Downloads a thumbnail from the specified URL and saves it to cache.
     * 
     * Does nothing if a file with the given key already exists. A failed download leaves no file,
     * so a later call fetches it again.
     * 
     * @param key The filename to save the thumbnail as
     * @param url The HTTP URL to download the image from
     */
    public final void downloadImage(String key, String url) {
        InputStream is = null;
        HttpConnection hc = null;
        FileConnection fc = null;
        DataOutputStream dout = null;
        boolean saved = false;

        // Skip download if thumbnail already exists
        if (imageExists(key)) {
            return;
        }

        try {
            // Create output file
            String path = getImageDir() + key;
            fc = (FileConnection) Connector.open(path, Connector.READ_WRITE, true);
            // create() would throw on an existing file. The imageExists check above prevents that.
            fc.create();
            dout = fc.openDataOutputStream();

            // Download data from server
            final byte[] buffer = new byte[8192];
            // The output file is opened before the HTTP request is made.
            hc = (HttpConnection)Connector.open(url);
            
            // Check HTTP response code
            int responseCode = hc.getResponseCode();
            // Anything other than 200 ends the download. The finally block still closes every
            // handle and deletes the file.
            if (responseCode != HttpConnection.HTTP_OK) {
                return; // Download failed
            }
            
            // Open input stream and download data
            is = hc.openDataInputStream();
            int len;
            // Stops when read returns -1 at end of stream, or 0. Each chunk is flushed as it
            // arrives.
            while ((len = is.read(buffer, 0, buffer.length)) > 0) {
                dout.write(buffer, 0, len);
                dout.flush();
            }
            saved = true;

        } catch (Exception e) {
		} finally {
			GestureHandle.closeConnection(hc);
			GestureHandle.closeConnection(fc);
			GestureHandle.closeInputStream(is);
			GestureHandle.closeOutputStream(dout);
			if (!saved) {
				deleteImage(key);
			}
		}
    }

    /**
     * Loads a cached thumbnail from storage and returns it as an Image object.
     * 
     * This method reads a thumbnail from local storage, converts it to an Image,
     * and returns it for display. Returns null if the thumbnail is not found or
     * cannot be loaded.
     * 
     * @param key The filename/key of the thumbnail to load
     * @return The loaded Image object, or null if not available
     */
    public final Image loadImage(String key) {
        FileConnection fc = null;
        DataInputStream din = null;
        Image image = null;
        // The whole file is buffered before decoding. A 40 KB file takes 40 KB in the stream,
        // another 40 KB in the toByteArray copy, plus the decoded image.
        final byte[] buffer = new byte[8192];

        try {
            // Open the cached thumbnail file
            String path = getImageDir() + key;
            fc = (FileConnection)Connector.open(path, Connector.READ_WRITE, true);
            if (fc != null && !fc.exists()) {
                return image; // File not found
            }

            if (fc != null && fc.exists()) {
                // Read file into memory buffer
                din = fc.openDataInputStream();
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                int len;
                while ((len = din.read(buffer, 0, buffer.length)) > 0) {
                    bos.write(buffer, 0, len);
                }
                bos.flush();
                
                // Create Image from buffered data
                byte[] binary = bos.toByteArray();
                // Undecodable data makes createImage throw, and the catch turns that into a null
                // result.
                image = Image.createImage(binary, 0, binary.length);
                GestureHandle.closeOutputStream(bos);
            }
        } catch (Exception e) {
            // Return null on any error
        } finally {
            GestureHandle.closeInputStream(din);
            GestureHandle.closeConnection(fc);
        }
    
        return image;
    }

    /**
     * Checks if a thumbnail exists in the cache.
     * 
     * This method performs a lightweight existence check without loading
     * the actual image data.
     * 
     * @param key The filename/key of the thumbnail to check
     * @return true if the thumbnail exists in cache, false otherwise
     */
    private boolean imageExists(String key) {
        // Any error counts as not existing.
        FileConnection fc = null;
        boolean exists = false;
        
        try {
            String path = getImageDir() + key;
            fc = (FileConnection)Connector.open(path, Connector.READ_WRITE, true);
            if (fc != null && !fc.exists()) {
                return exists; // File doesn't exist
            }

            if (fc != null && fc.exists()) {
                exists = true; // File exists
            }
        } catch (Exception e) {
            // Return false on any error
        } finally {
            GestureHandle.closeConnection(fc);
        }

        return exists;
    }
}
