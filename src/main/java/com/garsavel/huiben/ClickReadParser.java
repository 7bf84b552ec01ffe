package com.garsavel.huiben;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ClickReadParser {

	/**
	 * context is not used by the parser.
	 */
	public static CrPage parsePage(Context context, JSONObject datajson) {
		return parsePageModule(datajson);
	}

	private static CrPage parsePageModule(JSONObject datajson) {

		CrPage crPage = new CrPage();
		// Each "pc" entry becomes one voice in array order. That order is the playback order.
		JSONArray pcArray = datajson.optJSONArray("pc");
		if (pcArray != null) {
			int count = pcArray.length();
			for (int a = 0; a < count; a++) {
				CrVoice crVoice = new CrVoice();
				JSONObject pcObject = pcArray.optJSONObject(a);
				crVoice.yc = pcObject.optString("yc");
				// -1 marks a missing audio index. The player treats -1 as "no clip for this
				// language".
				crVoice.yn = pcObject.optInt("yn", -1);
				crVoice.zc = pcObject.optString("zc");
				crVoice.zn = pcObject.optInt("zn", -1);
				crVoice.jc = pcObject.optString("jc");
				crVoice.jn = pcObject.optInt("jn", -1);
				
				crPage.addVoice(crVoice);
			}
		}

		// "rs" maps a region number "no" to a voice index "pcno". If a "no" repeats, the later
		// entry wins.
		JSONArray rsArray = datajson.optJSONArray("rs");
		if (rsArray != null) {
			int rsCount = rsArray.length();
			for (int a = 0; a < rsCount; a++) {
				JSONObject rxobj = rsArray.optJSONObject(a);
				int no = rxobj.optInt("no", -1);
				int pcno = rxobj.optInt("pcno", -1);
				crPage.putNo(no, pcno);
			}
		}

		return crPage;
	}

	public static class CrPage {
		private List<CrVoice> mList = new ArrayList<CrVoice>();
		private HashMap<Integer, Integer> ddMap = new HashMap<Integer, Integer>();

		public void addVoice(CrVoice crVoice) {
			mList.add(crVoice);

		}

		public List<CrVoice> getVoices() {
			return mList;
		}

		public HashMap<Integer, Integer> getDDMap() {
			return ddMap;
		}

		private void putNo(int no, int pcno) {
			ddMap.put(no, pcno);
		}
	}

	public static class CrVoice {
		public String yc;
		public int yn = -1;

		public String zc;
		public int zn = -1;

		public String jc;
		public int jn = -1;

	}

}
