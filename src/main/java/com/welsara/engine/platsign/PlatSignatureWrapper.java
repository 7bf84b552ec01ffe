package com.welsara.engine.platsign;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

public class PlatSignatureWrapper {

	private static final String TAG = "PlatSignatureWrapper";

	private Context mContext;
	private IPlatformService mPlatformService;
	private ServiceConnection mJhtServiceConnection;

	public PlatSignatureWrapper(Context context) {
		super();
		this.mContext = context;
	}

	/**
	 * 启动 PlatformService 检查 签名是否有效的接口实例
	 */
	public void start(final OnVerify cb) {
		// The connection clears mPlatformService on disconnect, so later getters return null until
		// it reconnects.
		mJhtServiceConnection = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName className,
					IBinder service) {
				synchronized (this) {
					// 绑定成功
					mPlatformService = IPlatformService.Stub.asInterface(service);
				}
				// Verification runs only once the binder is attached, never synchronously from
				// start().
				verify(cb);
			}

			@Override
			public void onServiceDisconnected(ComponentName className) {
				// 断开连接
				synchronized (this) {
					mPlatformService = null;
				}
			}
		};

		// The service lives in another package, so the explicit component name must match what
		// that package exports.
		Intent intent = new Intent();
		intent.setClassName("com.garsavel.launcher",
				"com.welsara.engine.platsign.PlatformService");
		boolean rst = mContext.bindService(intent, mJhtServiceConnection,
				Context.BIND_AUTO_CREATE);
		// bindService returning false means onServiceConnected will never fire, so the caller gets
		// a failed result here instead.
		if (!rst) {
			cb.onError(false);
		}
	}

	/**
	 * 检查完成后手动调用 不然Service将一直运行
	 */
	public void release() {
		// Unbinding happens only after a successful connection. The IllegalArgumentException catch
		// covers a connection that is no longer registered.
		synchronized (this) {
			if (null != mPlatformService) {
				try {
					mContext.unbindService(mJhtServiceConnection);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				}
				mPlatformService = null;
			}
		}
	}

	/**
	 * onError is called for success too: true means the certification passed, false means binding,
	 * the remote call or the check failed.
	 */
	public interface OnVerify {
		void onError(boolean verify);
	}

	private static void showDialog(Context context, String title, String text,
			String confirm, final Runnable action) {

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setMessage(text);
		builder.setTitle(title);

		builder.setPositiveButton(confirm, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				action.run();
			}
		});

		// Not cancellable by back key or outside touch, so the confirm button is the only way out
		// and always runs the action.
		final AlertDialog dlg = builder.create();
		dlg.setCancelable(false);
		dlg.setCanceledOnTouchOutside(false);
		dlg.show();
	}

	/**
	 * 显示了一个Confirm 对话框
	 * 
	 * @param activity
	 * @param title
	 *            对话框标题
	 * @param text
	 *            对话框消息
	 * @param confirm
	 *            按钮文本
	 * @param action
	 *            确认后的操作
	 */
	public static void showDialog(final Activity activity, final String title,
			final String text, final String confirm, final Runnable action) {
		// UI Thread to Run
		final Context dialogContext = activity;
		// Dialogs must be built on the UI thread, so callers may invoke this from any thread.
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				showDialog(dialogContext, title, text, confirm, action);
			}
		});
	}

	/**
	 * A null callback skips the remote call entirely.
	 */
	private void verify(OnVerify cb) {
		if (null == cb) {
			return;
		}
		
		final OnVerify callBack = cb;
		try {
			String strTmp = mPlatformService.getCertification();
			if (!TextUtils.isEmpty(strTmp)) {
				// Passes only when a non-empty certification contains this marker. An empty or
				// null value counts as a failure.
				if (strTmp.contains("jxwznyysj")) {
					callBack.onError(true);
				} else {
					callBack.onError(false);
				}
			} else {
				callBack.onError(false);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
			callBack.onError(false);
		}
	}
	
	/*
	 * 获取认证信息
	 */
	public String getCertification(){
		// Returns null both when not connected and when the remote call throws, so callers cannot
		// tell the two apart.
		if(mPlatformService != null){
			try {
				return mPlatformService.getCertification();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	/*
	 * 获取FlashID
	 */
	public String getFlashID(){
		if(mPlatformService != null){
			try {
				return mPlatformService.getFlashID();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	/*
	 * 获取序列号信息
	 */
	public String getSeries(){
		if(mPlatformService != null){
			try {
				return mPlatformService.getSeries();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
}
