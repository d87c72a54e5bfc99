package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

/**
 * Singleton utility class for persistent storage and retrieval of feed item descriptions.
 * 
 * Descriptions are stored in the device's private storage directory as individual
 * files written with writeUTF within the "FeedDescriptionDir" directory.
 * 
 * Key features:
 * - Singleton pattern for application-wide access
 * - Automatic directory creation and management
 * 
 * Storage location: {DEVICE_PRIVATE_DIR}/FeedDescriptionDir/
 */
public final class DescriptionStore {

    private static DescriptionStore instance = null;

    private final String separator = System.getProperty("file.separator");

    /**
     * Private constructor implementing singleton pattern.
     * Prevents direct instantiation to ensure single instance management.
     */
    private DescriptionStore() {
        super();
    }

    /**
     * Provides access to the singleton DescriptionStore instance.
     * Creates the instance lazily on first access.
     * 
     * @return The singleton DescriptionStore instance
     */
    public static DescriptionStore getInstance() {
        if (instance == null) {
            instance = new DescriptionStore();
        }
        return instance;
    }

    /**
     * Constructs the full path to the description directory.
     * Ensures the directory exists, creating it if necessary.
     * 
     * Directory structure:
     * - Base: System private directory
     * - Subdirectory: "FeedDescriptionDir"
     * 
     * @return The normalized path to the description directory
     */
    private String getDescriptionDir() {
        // Called by every load, save and delete, so each operation also checks for the directory
        // and may create it.
        String privateDir = System.getProperty("fileconn.dir.private");
        
        // Ensure path ends with separator
        if (!privateDir.endsWith(separator)) {
            // With separator "/", a root ending in "private" becomes
            // "private/FeedDescriptionDir/".
            privateDir += separator;
        }
        
        String descriptionDir = privateDir + "FeedDescriptionDir" + separator;
        
        // Create directory if it doesn't exist
        FileConnection fc = null;
        try {
            // Failures are swallowed and the path is still returned. The caller's own open then
            // fails.
            fc = (FileConnection)Connector.open(descriptionDir, Connector.READ_WRITE, true);
            if (!fc.exists()) {
                fc.mkdir();
            }
        } catch (Exception e) {
            // Directory creation failed, but continue with path return
        } finally {
            GestureHandle.closeConnection(fc);
        }
        
        return descriptionDir;
    }

    /**
     * Removes all stored descriptions.
     * 
     * Deletes the entire description directory and its contents.
     */

    public final void clearAll() {
        // getDescriptionDir recreates the directory if missing, so exists() is false only if
        // creation failed.
        String descriptionDir = getDescriptionDir();
        
        FileConnection fc = null;
        try {
            fc = (FileConnection)Connector.open(descriptionDir, Connector.READ_WRITE, true);
            if (fc.exists()) {
                // Files go first because FileConnection.delete on a directory requires it to be
                // empty. The first failure ends the loop and leaves the rest.
                Enumeration files = fc.list();
                while (files.hasMoreElements()) {
                    String fileName = (String)files.nextElement();
                    FileConnection file = (FileConnection)Connector.open(
                            descriptionDir + fileName);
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
     * Removes a specific description file by filename.
     * 
     * @param filename The filename of the description to delete
     */
    public final void deleteFile(String filename) {
        // A missing file is a no-op, and errors are only printed.
        FileConnection fc = null;
        try {
            String path = getDescriptionDir() + filename;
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
     * Saves a description string to persistent storage.
     * 
     * Creates a new file with the specified filename and writes the
     * description with writeUTF. If a file already exists it will be replaced.
     * 
     * @param filename The filename to save the description under
     * @param description The description to save
     */
    public final void saveText(String filename, String description) {
        FileConnection fc = null;
        DataOutputStream dout = null;

        try {
            String path = getDescriptionDir() + filename;
            fc = (FileConnection) Connector.open(path, Connector.READ_WRITE, true);

            // Remove existing description if present
            if (fc != null && fc.exists()) {
                fc.delete();
            }
            fc.create();

            // Write description as UTF string
            dout = fc.openDataOutputStream();
            // writeUTF writes a two-byte length prefix, so text over 65535 encoded bytes throws
            // and is only printed.
            dout.writeUTF(description);
            dout.flush();
            
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            GestureHandle.closeOutputStream(dout);
            GestureHandle.closeConnection(fc);
        }
    }

    /**
     * Loads a description string from persistent storage.
     * 
     * Reads a UTF-encoded description from the specified file and returns
     * it as a String. Handles all resource cleanup automatically.
     * 
     * @param filename The filename to read the description from
     * @return The description, or null if file not found or error occurred
     */
    public final String loadText(String filename) {
        // Returns null when the file is missing or unreadable. Only the first UTF record is read.
        FileConnection fc = null;
        DataInputStream din = null;
        String text = null;

        try {
            String path = getDescriptionDir() + filename;
            fc = (FileConnection) Connector.open(path, Connector.READ_WRITE, true);
            
            if (fc != null && !fc.exists()) {
                return text; // File doesn't exist
            }

            if (fc != null && fc.exists()) {
                din = fc.openDataInputStream();
                text = din.readUTF();
            }
        } catch (Exception e) {
            // Return null on error, don't throw exception
        } finally {
            GestureHandle.closeInputStream(din);
            GestureHandle.closeConnection(fc);
        }

        return text;
    }

}
