// Stand-in for the native JPEG encoder ni.Jpeg (library code): writes the bitmap as a JPEG file
// at the given quality through android.graphics.Bitmap. Returns 0 on success, -1 on failure.
package ni;

import android.graphics.Bitmap;

import java.io.FileOutputStream;
import java.io.IOException;

public class Jpeg {

    public static int compress(Bitmap bitmap, int quality, String path) {
        if (bitmap == null) {
            return -1;
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(path);
            return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out) ? 0 : -1;
        } catch (IOException e) {
            return -1;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignore) {
                }
            }
        }
    }
}
