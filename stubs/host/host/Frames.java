// Stand-in camera for the app (in place of the device camera): makes NV21 preview frames that
// the stand-in recognition server tells apart by their mean luma (a page's "fingerprint").
package host;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Arrays;

public final class Frames {
    /** The default preview size and region of interest (the catalogue's device section). */
    public static final int WIDTH = 640;
    public static final int HEIGHT = 480;
    public static final int ROI_X = 20;
    public static final int ROI_Y = 40;
    /** Side of the dark square a finger leaves in the frame. */
    public static final int FINGER_SIZE = 12;

    private Frames() {
    }

    /** A page: luma is the fingerprint everywhere. */
    public static byte[] page(int fingerprint) {
        return frame(WIDTH, HEIGHT, fingerprint);
    }

    /** A page with a finger: a square of luma 0 whose top-left corner is at (x, y) in the ROI. */
    public static byte[] pageWithFinger(int fingerprint, int x, int y) {
        byte[] frame = page(fingerprint);
        for (int row = 0; row < FINGER_SIZE; row++) {
            int start = (ROI_Y + y + row) * WIDTH + ROI_X + x;
            Arrays.fill(frame, start, start + FINGER_SIZE, (byte) 0);
        }
        return frame;
    }

    /** A QR code of the text held up to the camera: black modules on white, in the middle. */
    public static byte[] qr(String text) throws WriterException {
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, HEIGHT, HEIGHT);
        byte[] frame = frame(WIDTH, HEIGHT, 255);
        int left = (WIDTH - HEIGHT) / 2;
        for (int y = 0; y < HEIGHT; y++) {
            for (int x = 0; x < HEIGHT; x++) {
                if (matrix.get(x, y)) {
                    frame[y * WIDTH + left + x] = 0;
                }
            }
        }
        return frame;
    }

    /** Nothing under the camera: luma 0. */
    public static byte[] blank() {
        return frame(WIDTH, HEIGHT, 0);
    }

    /** An NV21 frame of the given size: width * height luma bytes, then neutral chroma (128). */
    public static byte[] frame(int width, int height, int luma) {
        byte[] frame = new byte[width * height * 3 / 2];
        Arrays.fill(frame, 0, width * height, (byte) luma);
        Arrays.fill(frame, width * height, frame.length, (byte) 128);
        return frame;
    }
}
