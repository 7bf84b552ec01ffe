package com.garsavel.huiben;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import host.AndroidHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class QRCodeDialogFragmentTest {

    @Test
    public void showsTheQrCodeOfAReadRecordAndTheBookSearchGuide() throws Exception {
        AndroidHost host = new AndroidHost();
        host.setPreference("series", "SN0001");
        VTBRNoU3dActivity screen = host.start(VTBRNoU3dActivity.class);
        host.run(300);
        String url = AndroidHost.server().baseUrl() + "readrecord?openId=o-1&deviceId=SN0001";

        new QRCodeDialogFragment().show(screen.getSupportFragmentManager(), "ReadRecordDialogFragment", url);
        host.run(100);
        Dialog dialog = ShadowDialog.getLatestDialog();
        Bitmap qr = ((BitmapDrawable) ((ImageView) dialog.findViewById(R.id.iv_readRecord_qrCode)).getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)));
        assertEquals(url, new QRCodeReader().decode(image).getText());
        dialog.findViewById(R.id.iv_close).performClick();
        host.run(100);
        assertFalse(dialog.isShowing());

        new QRCodeDialogFragment().show(screen.getSupportFragmentManager(), "BookSearchDialogFragment");
        host.run(100);
        assertTrue(host.texts().contains("请把想读的绘本封面放到摄像头下"));
        host.finishAll();
    }
}
