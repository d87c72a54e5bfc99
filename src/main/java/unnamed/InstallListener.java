/*
 * Callbacks that report status and error codes and deliver JAR and JAD files.
 */
package unnamed;

import com.nokia.mid.impl.jms.core.JADFile;
import com.nokia.mid.impl.jms.core.JARFile;

public interface InstallListener {

  void onStatus(final int aStatus);

  void onError(final int aStatus);

  void onJarReady(final JARFile aJar);

  void onJadReady(final JADFile aJad,int aStatus);

}
