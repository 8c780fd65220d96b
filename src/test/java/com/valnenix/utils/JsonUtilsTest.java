/*
 * Checks that JsonUtils.parseJsonArray turns nested JSON arrays and objects into Lists and Maps.
 * It checks that a JSON null becomes a Java null and that the maps can be changed. It also checks
 * that the result survives a round trip through an Intent written to and read back from a Parcel.
 */
package com.valnenix.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.os.Parcel;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class JsonUtilsTest {

	@Test
	public void nestedArraysAndObjectsBecomeListsAndMapsThatGoThroughAnIntent() throws Exception {
		List provinces = JsonUtils.parseJsonArray(new JSONArray(
				"[{\"provinceName\":\"P\",\"cityArray\":[{\"cityId\":7,\"cityName\":\"C\"}],"
						+ "\"shop\":{\"name\":\"S\",\"note\":null}}]"));

		Map province = (Map) provinces.get(0);
		Map city = (Map) ((List) province.get("cityArray")).get(0);
		// The value is compared through toString, so the test holds whatever number type the
		// parser gives cityId.
		assertEquals("7", city.get("cityId").toString());
		assertEquals("S", ((Map) province.get("shop")).get("name"));
		assertNull(((Map) province.get("shop")).get("note"));
		// The map is edited before parcelling, so reading "Q" back shows that the parcelled copy
		// carries the edit.
		province.put("provinceName", "Q");

		// As CouponsList hands a row to Give: the map in a list extra, written to a parcel.
		Intent intent = new Intent().putStringArrayListExtra("list", (ArrayList) provinces);
		Parcel parcel = Parcel.obtain();
		intent.writeToParcel(parcel, 0);
		// Rewinding to 0 is needed because writing leaves the position at the end, where
		// createFromParcel would find nothing.
		parcel.setDataPosition(0);
		Intent read = Intent.CREATOR.createFromParcel(parcel);
		Map readProvince = (Map) ((List) read.getExtras().get("list")).get(0);
		assertEquals("Q", readProvince.get("provinceName"));
		assertEquals("C", ((Map) ((List) readProvince.get("cityArray")).get(0)).get("cityName"));
	}
}
