// Stand-in for the device's JPEG encoder, which Robolectric lacks: YuvImage.compressToJpeg encodes
// the NV21 image with the JDK's JPEG writer.
package host;

import android.graphics.Rect;
import android.graphics.YuvImage;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

@Implements(YuvImage.class)
public class HostYuvImage {
    @RealObject
    private YuvImage yuvImage;

    @Implementation
    protected boolean compressToJpeg(Rect rectangle, int quality, OutputStream stream) {
        byte[] nv21 = yuvImage.getYuvData();
        int width = yuvImage.getWidth();
        int chroma = width * yuvImage.getHeight();
        BufferedImage image = new BufferedImage(rectangle.width(), rectangle.height(), BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < rectangle.height(); y++) {
            for (int x = 0; x < rectangle.width(); x++) {
                int px = rectangle.left + x;
                int py = rectangle.top + y;
                int luma = nv21[py * width + px] & 0xff;
                int uv = chroma + (py / 2) * width + (px / 2) * 2;
                int v = (nv21[uv] & 0xff) - 128;
                int u = (nv21[uv + 1] & 0xff) - 128;
                int r = clamp(luma + 1.402 * v);
                int g = clamp(luma - 0.344 * u - 0.714 * v);
                int b = clamp(luma + 1.772 * u);
                image.setRGB(x, y, r << 16 | g << 8 | b);
            }
        }
        try {
            return ImageIO.write(image, "jpg", stream);
        } catch (IOException e) {
            return false;
        }
    }

    private static int clamp(double value) {
        return (int) Math.max(0, Math.min(255, Math.round(value)));
    }
}
