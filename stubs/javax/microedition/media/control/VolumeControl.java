// Stand-in for the phone's platform API (JSR-135 media): the member of VolumeControl the app calls.
package javax.microedition.media.control;

import javax.microedition.media.Control;

public interface VolumeControl extends Control {
    int setLevel(int level);
}
