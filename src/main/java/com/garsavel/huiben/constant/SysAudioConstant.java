/*
 * Declares the app's system prompts, background loops and sound effects as shared static
 * constants, each built once through AudioItem.Builder from a file name plus a priority and, for
 * some entries, a type, loop flag or id. Single prompts are plain fields. Groups of
 * interchangeable tips are arrays: 3 update-download tips, 5 book-download tips, 3 cover tips and
 * 6 page-turn tips. The two welcome arrays reuse existing field objects instead of building new
 * ones. Static initializers run top to bottom, so those arrays must stay below BGM_SYS_START,
 * SYS_BR_PROLOGUE and SYS_BR_START, or they would capture null.
 */
package com.garsavel.huiben.constant;

import com.dravaren.vtbrsdk.audio.base.AudioItem;

/**
 * Holds no instance state; every member is a static final built when the class loads. Priorities
 * used are 200 for each rotating tip, 400 for SYS_DOWNLOAD_BRPAGE, 500 or 600 for most single
 * prompts, 700 for the button click and 800 for NO_VAILD_PAGE. Two items are looping TYPE_BGM
 * tracks: the download background inside SYS_RES_DOWNLOAD_START_TIPS and BGM_SYS_START. Two are
 * TYPE_EFFECT: the no-hot-zone tap sound and the button click. Only SYS_FINGER_TANGIBLE_BOOK (id
 * 0x101 via ID_FINGER_TANGIBLE_BOOK) and SYS_BR_PROLOGUE (id 1) set an id. SYS_BR_PROLOGUE is also
 * the only .wav file; all other entries are .mp3.
 */
public class SysAudioConstant {

	/** item id **/
	public final static int ID_FINGER_TANGIBLE_BOOK = 0x101;

	// 以SYS_STARTUP_开头
	/** 网络未连接 **/
	public static final AudioItem SYS_STARTUP_NETWORK_OFF = new AudioItem.Builder()
			.setFilePath("sys_startup_network_off.mp3")
			.setPriority(500)
			.build();

	/** 授权失败 **/
	public static final AudioItem SYS_STARTUP_LICENSE_FALSE = new AudioItem.Builder()
			.setFilePath("sys_startup_license_false.mp3")
			.setPriority(500)
			.build();

	/** 开始下载更新 **/
	public static final AudioItem SYS_STARTUP_UPDATE_START = new AudioItem.Builder()
			.setFilePath("sys_startup_update_start.mp3")
			.setPriority(500)
			.build();

	/** 系统文件下载失败 **/
	public static final AudioItem SYS_STARTUP_UPDATE_DOWNLOADFAILED = new AudioItem.Builder()
			.setFilePath("sys_startup_update_downloadfailed.mp3")
			.setPriority(500)
			.build();

	/** 系统文件下载更新描述 返回音频数组item **/
	public static final AudioItem[] SYS_APK_DOWNLOAD_TIPS = new AudioItem[] {
			new AudioItem.Builder().setFilePath("sys_startup_update_downloading1.mp3")
					.setPriority(200)
					.build(),
			new AudioItem.Builder().setFilePath("sys_startup_update_downloading2.mp3")
					.setPriority(200)
					.build(),
			new AudioItem.Builder().setFilePath("sys_startup_update_downloading3.mp3")
					.setPriority(200)
					.build()
	};

	// 以SYS_DOWNLOAD_开头
	/** 书籍下载开始提示 返回音频数组item **/
	public static final AudioItem[] SYS_RES_DOWNLOAD_START_TIPS = new AudioItem[] {
			new AudioItem.Builder()
					.setFilePath("sys_download_start.mp3")
					.setPriority(600)
					.build(),

			// background_id
			new AudioItem.Builder()
					.setFilePath("bgm_sys_download.mp3")
					.setPriority(500)
					.setType(AudioItem.TYPE_BGM)
					.setLoop(true)
					.build()
	};

	/** 图书下载提示 返回音频数组item **/
	public static final AudioItem[] SYS_RES_DOWNLOAD_TIPS = new AudioItem[] {
			new AudioItem.Builder().setFilePath("sys_download_tips1.mp3")
					.setPriority(200)
					.build(),
			new AudioItem.Builder().setFilePath("sys_download_tips2.mp3")
					.setPriority(200)
					.build(),
			new AudioItem.Builder().setFilePath("sys_download_tips3.mp3")
					.setPriority(200)
					.build(),
			new AudioItem.Builder().setFilePath("sys_download_tips4.mp3")
					.setPriority(200)
					.build(),
			new AudioItem.Builder().setFilePath("sys_download_tips5.mp3")
					.setPriority(200)
					.build(),
	};

	/** 绘本下载中 **/
	public static final AudioItem SYS_DOWNLOAD_BRPAGE = new AudioItem.Builder()
			.setFilePath("sys_download_brpage.mp3")
			.setPriority(400)
			.build();

	/** 扩展包解压 **/
	public static final AudioItem SYS_DOWNLOAD_EF_DECOMPRESS = new AudioItem.Builder()
			.setFilePath("sys_download_ef_decompress.mp3")
			.setPriority(500)
			.build();

	/**
	 * Marked deprecated but still built at class load. Unlike every non-deprecated entry, it never
	 * calls setPriority, so it takes whatever default AudioItem.Builder gives. It also sets no
	 * type, loop flag or id.
	 */
	@Deprecated
	/** 绘本下载完成 **/
	public static final AudioItem SYS_DOWNLOAD_FINISHED = new AudioItem.Builder()
			.setFilePath("sys_download_finished.mp3")
			.build();

	/**
	 * Also deprecated and built from a file path alone, so its priority, type and loop flag all
	 * come from AudioItem.Builder defaults rather than from values chosen here.
	 */
	@Deprecated
	/** 可以翻看书了 **/
	public static final AudioItem SYS_DOWNLOAD_HAVEALOOK = new AudioItem.Builder()
			.setFilePath("sys_download_havealook.mp3")
			.build();

	// 以SYS_FINGER_开头
	/** 点读提示1 **/
	public static final AudioItem SYS_FINGER_TIPS1 = new AudioItem.Builder().setFilePath("sys_finger_tips1.mp3")
			.setPriority(200)
			.build();

	/** 点读提示2 **/
	public static final AudioItem SYS_FINGER_TIPS2 = new AudioItem.Builder().setFilePath("sys_finger_tips2.mp3")
			.setPriority(200)
			.build();

	/** 点读提示3 **/
	public static final AudioItem SYS_FINGER_TIPS3 = new AudioItem.Builder().setFilePath("sys_finger_tips3.mp3")
			.setPriority(200)
			.build();

	/** 点读提示4 **/
	public static final AudioItem SYS_FINGER_TIPS4 = new AudioItem.Builder().setFilePath("sys_finger_tips4.mp3")
			.setPriority(200)
			.build();

	/** 点读开始 **/
	public static final AudioItem SYS_FINGER_START = new AudioItem.Builder()
			.setFilePath("sys_finger_start.mp3")
			.setPriority(600)
			.build();

	/** 实体书 **/
	public static final AudioItem SYS_FINGER_TANGIBLE_BOOK = new AudioItem.Builder().setFilePath("sys_finger_tangible_book.mp3")
			.setPriority(600)
			.setId(ID_FINGER_TANGIBLE_BOOK)
			.build();

	/** 点读音效 **/
	public static final AudioItem SYS_FINGER_NONEHOTZONE_EF = new AudioItem.Builder()
			.setFilePath("sys_finger_nonehotzone_ef.mp3")
			.setType(AudioItem.TYPE_EFFECT)
			.setPriority(600)
			.build();

	// 以sys_br_开头
	/** 进入绘本内部 但未播放绘本时背景音 **/
	public static final AudioItem BGM_SYS_START = new AudioItem.Builder().setFilePath("bgm_sys_start.mp3")
			.setPriority(500)
			.setType(AudioItem.TYPE_BGM)// background_id
			.setLoop(true)
			.build();

	/** 绘本序言 **/
	public static final AudioItem SYS_BR_PROLOGUE = new AudioItem.Builder().setFilePath("sys_br_prologue.wav")
			.setPriority(600)
			.setId(1)
			.build();

	/** 绘本播放开始 **/
	public static final AudioItem SYS_BR_START = new AudioItem.Builder().setFilePath("sys_br_start.mp3")
			.setPriority(500)
			.build();

	/** 进入点读书刊欢迎语(序言&背景音) **/
	public static final AudioItem[] WELCOME_AUDIOS1 = new AudioItem[] {
			BGM_SYS_START, SysAudioConstant.SYS_BR_PROLOGUE
	};
	/** 进入绘本欢迎语(绘本主题) **/
	public static final AudioItem[] WELCOME_AUDIOS2 = new AudioItem[] {
			SysAudioConstant.SYS_BR_START,
	};

	/** 翻阅封面提示 **/
	public static final AudioItem[] SYS_BR_SHOWCOVER_TIPS = new AudioItem[] {
			new AudioItem.Builder().setFilePath("sys_br_showcover1.mp3")
					.setPriority(200)
					.build(),
			new AudioItem.Builder().setFilePath("sys_br_showcover2.mp3")
					.setPriority(200)
					.build(),
			new AudioItem.Builder().setFilePath("sys_br_showcover3.mp3")
					.setPriority(200)
					.build()
	};

	/** 翻页提示 **/
	public static final AudioItem[] SYS_BR_PAGETURN_TIPS = new AudioItem[] {
			new AudioItem.Builder().setFilePath("sys_br_nextpage1.mp3")
					.setPriority(200)
					.build(),
			new AudioItem.Builder().setFilePath("sys_br_nextpage2.mp3")
					.setPriority(200)
					.build(),
			new AudioItem.Builder().setFilePath("sys_br_nextpage3.mp3")
					.setPriority(200)
					.build(),
			new AudioItem.Builder().setFilePath("sys_br_nextpage4.mp3")
					.setPriority(200)
					.build(),
			new AudioItem.Builder().setFilePath("sys_br_nextpage5.mp3")
					.setPriority(200)
					.build(),
			new AudioItem.Builder().setFilePath("sys_br_nextpage6.mp3")
					.setPriority(200)
					.build()
	};

	// sys_network_

	/** 授权失败，请更新授权文件 **/
	public static final AudioItem SYS_NETWORK_LICENSELOW = new AudioItem.Builder()
			.setFilePath("sys_network_licenselow.mp3")
			.setPriority(500)
			.build();

	/** 网络断开提示 **/
	public static final AudioItem SYS_NETWORK_DISCONNECTION = new AudioItem.Builder().setFilePath("sys_network_disconnection.mp3")
			.setPriority(600)
			.build();

	/** 网络超时 **/
	public static final AudioItem SYS_NETWORK_TIMEOUT = new AudioItem.Builder().setFilePath("sys_network_timeout.mp3")
			.setPriority(600)
			.build();

	// SYS_HTTPERROR_

	/** 页面获取超时 **/
	public static final AudioItem SYS_HTTPERROR_NPAGETIMEOUT = new AudioItem.Builder().setFilePath("sys_httperror_npagetimeout.mp3")
			.setPriority(600)
			.build();

	/** 联网失败 **/
	public static final AudioItem SYS_HTTPERROR_CONNECTFAILED = new AudioItem.Builder().setFilePath("sys_httperror_connectfailed.mp3")
			.setPriority(600)
			.build();

	/** 退出账号提示音 **/
	public static final AudioItem SYS_LOGOUT_TIPS = new AudioItem.Builder().setFilePath("sys_logout_tips.mp3")
			.setPriority(600)
			.build();

	/** 按钮点击音效 **/
	public static final AudioItem SYS_BTN_EF_CLICK = new AudioItem.Builder().setFilePath("sys_btn_ef_click.mp3")
			.setPriority(700)
			.setType(AudioItem.TYPE_EFFECT)
			.build();

 	/** 暂无有效页，请重试 **/
 	public static final AudioItem NO_VAILD_PAGE = new AudioItem.Builder()
			.setFilePath("no_vaild_page.mp3")
			.setPriority(800)
			.build();
}
