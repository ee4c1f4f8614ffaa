// A small hand-on to juniversalchardet.
package charset.detect.core;

import org.mozilla.universalchardet.CharsetListener;
import org.mozilla.universalchardet.UniversalDetector;

public class CharsetDetector extends UniversalDetector
{
    public CharsetDetector(CharsetListener listener)
    {
        super(listener);
    }
}
