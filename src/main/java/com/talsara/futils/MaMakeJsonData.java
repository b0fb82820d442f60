package com.talsara.futils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 저장된 2D 이미지 페이지 정보를 JSON으로 만든다.
 * { "pagecount": n, "pages": [ { "page": 1, "image": 1 }, ... ] }
 */
public class MaMakeJsonData {

	/**
	 * pagecount is the number given to the constructor, not the number of pages added.
	 */
	private int iPageCount;
	private JSONArray jsonPageArray = new JSONArray();
	private JSONObject jsonData = new JSONObject();

	public MaMakeJsonData(int iPageCount) {
		this.iPageCount = iPageCount;
	}

	// 페이지 한 개 추가 (iHasImage : 1 = 2D 이미지 있음, 0 = 없음)
	public void vAddPageData(int iPage, int iHasImage) {
		JSONObject jsonPage = new JSONObject();
		jsonPage.put("page", iPage);
		jsonPage.put("image", iHasImage);
		jsonPageArray.put(jsonPage);
	}

	// 추가된 페이지 목록을 결과에 넣는다
	public void vAddPages() {
		jsonData.put("pagecount", iPageCount);
		jsonData.put("pages", jsonPageArray);
	}

	public JSONObject objGetJsonData() {
		return jsonData;
	}
}
