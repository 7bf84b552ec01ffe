/*
 * Shows a dialog in one of two modes chosen from the tag passed to show: a book-search guide
 * layout, or a read-record layout whose image is a QR code built from the given content. The
 * isShowed flag is set when the dialog is built and cleared in onPause, where the dialog is also
 * dismissed; show and dismiss check it to avoid showing twice or dismissing an unshown dialog. The
 * QR bitmap is kept between builds and only made again when the content changes. It is drawn pixel
 * by pixel with ZXing, colouring the inner squares of the three corner finder patterns differently
 * from the other dark modules.
 */
package com.garsavel.huiben;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.google.zxing.qrcode.encoder.Encoder;
import com.google.zxing.qrcode.encoder.QRCode;
import com.garsavel.huiben.audio.ClickAudioListener;
import com.garsavel.huiben.utils.Logger;
import com.garsavel.huiben.utils.ScreenUtil;

import java.util.HashMap;
import java.util.Map;

public class QRCodeDialogFragment extends DialogFragment {
    private static final String TAG = QRCodeDialogFragment.class.getSimpleName();
    private boolean isShowed;
    private static final int MODE_READ_RECORD = 0;
    private static final int MODE_BOOK_SEARCH = 1;

    /**
     * Changed only to MODE_BOOK_SEARCH, never back, so an instance once shown with the book-search
     * tag stays in that mode.
     */
    private int mode = MODE_READ_RECORD;
    private String content;

    /**
     * Content of the cached bitmap, compared with new content to decide whether a new QR code is
     * needed.
     */
    private String mContent;

    private ImageView ivQrCode;

    private Bitmap mReadRecordQRCodeBitmap;

    private static final double DEFAULT_SCALE = 0.80;
    private double scale = DEFAULT_SCALE;

    public void show(FragmentManager manager, String tag, String content) {
        show(manager, tag);
        // Setting content after show() still works because show commits a fragment transaction
        // that runs later, before onCreateDialog reads content.
        this.content = content;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        Logger.getLogger().d(TAG + "tag=" + tag);
        if (tag.equals("BookSearchDialogFragment")) {
            mode = MODE_BOOK_SEARCH;
        }
        // The mode is updated even when the dialog is already showing; only the second show is
        // skipped.
        if (isShowed) return;
        super.show(manager, tag);
    }

    @Override
    public void dismiss() {
        if (isShowed)
            super.dismiss();
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        Logger.getLogger().d("" + TAG);

        // A transparent window background leaves only the inflated layout visible.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return super.onCreateView(inflater, container, savedInstanceState);

    }

    @Override
    @Nullable
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Logger.getLogger().d("" + TAG);

        //创建builder构造器
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        //绑定布局
        View view;
        if (mode == MODE_BOOK_SEARCH) {
            //搜索绘本场景，内容为搜索引导
            view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_book_search, null);
            scale = 0.60;
        } else {
            //阅读记录场景，内容为阅读记录二维码
            view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_read_record, null);
            // The view is found before it is laid out, so ivQrCode has width and height 0 at this
            // point and the bitmap falls back to the 400dp size.
            initChildView(view);
            initReadRecordQRCode(content);
            ivQrCode.setImageBitmap(mReadRecordQRCodeBitmap);
            ImageView ivClose = view.findViewById(R.id.iv_close);
            ivClose.setOnClickListener(new ClickAudioListener() {
                @Override
                public void click(View v) {
                    QRCodeDialogFragment.this.dismiss();
                }
            });
        }
        builder.setView(view);
        isShowed = true;
        return builder.create();
    }

    private void initChildView(View view) {
        ivQrCode = view.findViewById(R.id.iv_readRecord_qrCode);
    }

    @Override
    public void onStart() {
        Logger.getLogger().d("" + TAG);
        super.onStart();
        //使得点击对话框外部不消失对话框
        getDialog().setCanceledOnTouchOutside(false);
        //设置窗口背后的变暗程度
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams windowParams = window.getAttributes();
        windowParams.dimAmount = 0.70f;
        window.setAttributes(windowParams);
    }

    @Override
    public void onPause() {
        Logger.getLogger().d("" + TAG);

        super.onPause();
        // dismiss only acts while isShowed is true, so the flag has to be cleared after this call,
        // not before it.
        dismiss();
        isShowed = false;
    }

    private void initReadRecordQRCode(String content) {
        if (null == content) {
            // Null content is replaced with a fixed placeholder so that encoding always has input.
            content = "invalid url";
        }

        if (null == mContent) {
            mContent = content;
        }

        Logger.getLogger().d(TAG + "mContent = " + mContent);
        // On the first call, mContent has just been set to content, so only the missing bitmap
        // triggers generation; later calls rebuild only if the content differs.
        if (null == mReadRecordQRCodeBitmap || !mContent.equals(content)) {
            if (null == ivQrCode) {
                mReadRecordQRCodeBitmap = generateBitmap(content, ScreenUtil.dip2px(getActivity(), 400), ScreenUtil.dip2px(getActivity(), 400));
            } else {
                mReadRecordQRCodeBitmap = generateBitmap(content, ivQrCode.getWidth(), ivQrCode.getHeight());
            }
        }
        mContent = content;
    }

    private Bitmap generateBitmap(String content, int width, int height) {
        if (width == 0) {
            width = ScreenUtil.dip2px(getActivity(), 400);
        }
        if (height == 0) {
            // A zero height falls back to the width, giving a square bitmap.
            height = width;
        }
        Log.e(TAG, "generateBitmap: " + width + "\t" + height);

        QRCodeWriter qrCodeWriter = new QRCodeWriter();
        Map<EncodeHintType, String> hints = new HashMap<EncodeHintType, String>();
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
        try {
            // Encoding separately gives the module count; for example, a 21-module code plus the
            // 4-module quiet zone on each side gives qrWidth 29.
            QRCode qrCode = Encoder.encode(content, ErrorCorrectionLevel.L, hints);
            int qrWidth = qrCode.getMatrix().getWidth() + 2 * 4;

            // The writer scales the code into width x height, and getEnclosingRectangle then gives
            // the offset of the first dark module from the left.
            BitMatrix bitMatrix = qrCodeWriter.encode(content, BarcodeFormat.QR_CODE, width, height, hints);
            int bmpWidth = width;
            int bmpHeight = height;
            //创建像素数组
            int[] pixels = new int[bmpWidth * bmpHeight];
            //得到有效二维码的边框距离和最近边线的距离
            int[] enclosingRect = bitMatrix.getEnclosingRectangle();
            int qrcodeLeft = enclosingRect[0];
            //得到像素宽将边框画出
            int oneWidth = bmpWidth / qrWidth;
            for (int y = 0; y < bmpHeight; y++) {
                //对每行像素进行遍历
                for (int x = 0; x < bmpWidth; x++) {
                    // The left offset is used for both axes, and bmpWidth is used for the vertical
                    // bound of the bottom-left square, so the checks assume a square bitmap with
                    // the code centred.
                    if (bitMatrix.get(x, y)) {
                        //如果dx,dy位置的像素有颜色
                        //判断dx,dy位置是否在上方两个定位框的内框中
                        if (x >= qrcodeLeft + oneWidth * 2 && x <= qrcodeLeft + oneWidth * 5 && y >= qrcodeLeft + oneWidth * 2 && y <= qrcodeLeft + oneWidth * 5
                                || x >= bmpWidth - qrcodeLeft - oneWidth * 5 && x <= bmpWidth - qrcodeLeft - oneWidth * 2 && y >= qrcodeLeft + oneWidth * 2 && y <= qrcodeLeft + oneWidth * 5) {
                            // Inner squares of the top-left and top-right finder patterns get this
                            // colour.
                            pixels[y * bmpWidth + x] = 0xffff0000;
                        } else if (x >= qrcodeLeft + oneWidth * 2 && x <= qrcodeLeft + oneWidth * 5 && y >= bmpWidth - qrcodeLeft - oneWidth * 5 && y <= bmpWidth - qrcodeLeft - oneWidth * 2) {
                            // The inner square of the bottom-left finder pattern gets its own
                            // colour; any other dark module is drawn with the colour below.
                            pixels[y * bmpWidth + x] = 0xFF0084E8;
                        } else {
                            pixels[y * bmpWidth + x] = 0xFF000000;
                        }
                    } else {
                        //否则把颜色改为白色
                        pixels[y * bmpWidth + x] = 0xFFFFFF;
                    }
                }
            }

            // The pixel array is read row by row with a stride of bmpWidth; if encoding throws
            // WriterException, null is returned and the image view is given no bitmap.
            return Bitmap.createBitmap(pixels, 0, bmpWidth, bmpWidth, bmpHeight, Bitmap.Config.RGB_565);
        } catch (WriterException e1) {
            e1.printStackTrace();
        }
        return null;
    }
}
