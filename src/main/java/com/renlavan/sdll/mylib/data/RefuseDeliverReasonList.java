package com.renlavan.sdll.mylib.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 拒绝配送原因集合类，由 MetadataConfig 的 refuseDeliverReason 配置载入。
 */
public class RefuseDeliverReasonList extends Data {

	private static final long serialVersionUID = 1L;

	private List<RefuseDeliverReason> item;

	public RefuseDeliverReasonList() {
		item = new ArrayList<RefuseDeliverReason>();
	}

	/**
	 * Appends one reason per object in ja (non-objects are skipped) and returns the whole list.
	 * A null array adds nothing.
	 */
	public List<RefuseDeliverReason> toList(JSONArray ja) {
		if (ja != null) {
			for (int i = 0; i < ja.length(); i++) {
				JSONObject o = ja.optJSONObject(i);
				if (o != null) {
					item.add(new RefuseDeliverReason(o));
				}
			}
		}
		return item;
	}

	public List<RefuseDeliverReason> getItem() {
		return item;
	}
}
