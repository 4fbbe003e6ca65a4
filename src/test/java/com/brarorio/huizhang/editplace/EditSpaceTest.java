/*
 * Adds, edits and deletes a space of the single-place vendor's place p3 through the space form.
 * After each step the test checks the server's spaces list and, once the form's result is back,
 * the editor's space rows. turnUnitWheel moves the price-unit wheel with real touch events, so the
 * wheel's own scrolling and settling choose the unit rather than a direct setCurrentItem.
 */
package com.brarorio.huizhang.editplace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.brarorio.huizhang.R;
import com.brarorio.huizhang.editplace.editspace.EditPlaceActivity;
import com.brarorio.huizhang.editplace.editspace.EditPlacePicActivity;
import com.brarorio.huizhang.editplace.editspace.PlaceAddMoreActivity;
import com.brarorio.huizhang.editplace.wheelview.WheelView;

public class EditSpaceTest extends EditPlaceScreens {

	@Test
	public void spaceIsAddedEditedAndDeleted() throws Exception {
		EditPlaceActivity hub = openHub("13800000002", null);
		PlaceAddMoreActivity form = open(hub.findViewById(R.id.tv_add_more_place));
		// A new space has nothing to delete, so the delete button is hidden.
		assertEquals(View.GONE, form.findViewById(R.id.btn_delete_space).getVisibility());
		type(form, R.id.et_fullName, "临湖草坪");
		form.findViewById(R.id.btn_title_right).performClick();
		// A save with only a name is refused with a toast, and the place keeps its two spaces.
		assertEquals("请输入最低价格", toast());
		assertEquals(2, spaces().size());

		type(form, R.id.et_lowestPrice, "3000");
		// From the form's starting unit 一天, two rows up lands on item 2, 小时.
		assertEquals(2, turnUnitWheel(form, -2)); // 一天 -> 小时
		type(form, R.id.et_sizeSqMeter, "200");
		type(form, R.id.et_sizeHeadcount, "100");
		type(form, R.id.et_heightMeter, "6.5");
		form.findViewById(R.id.rb_pillar_n).performClick();
		type(form, R.id.et_HeadcountTheater, "100");
		form.findViewById(R.id.btn_title_right).performClick();
		waitFor(form::isFinishing);
		JSONObject added = spaces().get(2);
		// The stored unit is not the wheel index: item 2 is saved as 1. Fields left empty, such as
		// the banquet headcount, are saved as 0.
		assertEquals(List.of("临湖草坪", 3000, 1, 200, 100, 6.5, "N", 100, 0), values(added, "fullName", "lowestPrice",
				"lowestPriceUnit", "sizeSqMeter", "sizeHeadcount", "heightMeter", "hasPillar", "headcountTheater", "headcountBanquet"));
		returnTo(hub, form);
		// The editor redraws its rows after the result comes back, so the test waits for the new
		// row.
		waitFor(() -> texts(hub).containsAll(List.of("临湖草坪", "200㎡ 100人 ¥3000/小时")));

		// Edited: the form shows the space and its pictures once added; the other spaces keep what they had.
		form = open(spaceRow(hub, 2).findViewById(R.id.ll_space_panel));
		assertEquals("小时", ((Button) form.findViewById(R.id.btn_unit)).getText().toString());
		assertEquals("6.5", ((EditText) form.findViewById(R.id.et_heightMeter)).getText().toString());
		EditPlacePicActivity pictures = open(form.findViewById(R.id.tv_add_space_image));
		// The picture screen is driven with EditPlacePicTest's helpers, picking one image from the
		// album.
		EditPlacePicTest.waitForPicker();
		EditPlacePicTest.pickFromAlbum(pictures);
		pictures.findViewById(R.id.edit_place_pic_save).performClick();
		waitFor(pictures::isFinishing);
		returnTo(form, pictures);
		// The form counts the pictures the picture screen returned.
		assertTrue(texts(form).contains("场地图片(1)"));
		type(form, R.id.et_sizeHeadcount, "120");
		// Ten rows is more than the wheel holds, so it stops on its last item, 3, which is saved
		// as 0.
		assertEquals(3, turnUnitWheel(form, -10)); // pulled past the end: the last unit, 人
		form.findViewById(R.id.btn_title_right).performClick();
		waitFor(form::isFinishing);
		assertEquals(List.of(120, 0, "临湖草坪"), values(spaces().get(2), "sizeHeadcount", "lowestPriceUnit", "fullName"));
		assertEquals(1, spaces().get(2).getJSONArray("spaceImages").size());
		// Editing one space leaves the stored units of the other two as they were.
		assertEquals(List.of(24, 12), List.of(spaces().get(0).get("lowestPriceUnit"), spaces().get(1).get("lowestPriceUnit")));
		returnTo(hub, form);
		waitFor(() -> texts(hub).contains("200㎡ 120人 ¥3000/人"));

		// Deleted after the confirm.
		form = open(spaceRow(hub, 2).findViewById(R.id.ll_space_panel));
		form.findViewById(R.id.btn_delete_space).performClick();
		confirm();
		waitFor(form::isFinishing);
		// The remaining spaces keep their order after the delete.
		assertEquals(List.of("观湖厅", "听雨轩"), names(spaces()));
		assertEquals(List.of(24, 12), List.of(spaces().get(0).get("lowestPriceUnit"), spaces().get(1).get("lowestPriceUnit")));
		returnTo(hub, form);
		waitFor(() -> !texts(hub).contains("临湖草坪"));
		assertTrue(texts(hub).containsAll(List.of("120㎡ 60人 ¥5000/一天", "50㎡ 20人 ¥1500/半天")));
	}

	/** Opens the unit picker, drags its wheel by rows (up when negative), lets it settle and confirms. */
	private static int turnUnitWheel(PlaceAddMoreActivity form, int rows) {
		form.findViewById(R.id.btn_unit).performClick();
		settle();
		View picker = popup().getContentView();
		WheelView wheel = (WheelView) picker.findViewById(R.id.wheelview);
		// Treats the wheel as five rows tall, so a row is a fifth of its height.
		int rowHeight = wheel.getHeight() / 5;
		float x = wheel.getWidth() / 2f;
		float y = wheel.getHeight() / 2f;
		// The drag stops a quarter row short of the target, and the settle snaps it on. For
		// example, with a height of 500, rows=-2 gives 250 - 200 + 25 = 75.
		float end = y + rows * rowHeight - rowHeight / 4f * Integer.signum(rows);
		wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		// Ten even moves, 50 ms apart, from the centre to the end point.
		for (int step = 1; step <= 10; step++) {
			wheel.dispatchTouchEvent(MotionEvent.obtain(0, step * 50, MotionEvent.ACTION_MOVE, x, y + (end - y) * step / 10, 0));
		}
		wheel.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, x, end, 0));
		// A second of looper time lets the wheel finish scrolling and snapping before its item is
		// read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		int item = wheel.getCurrentItem();
		picker.findViewById(R.id.confirm).performClick();
		settle();
		return item;
	}

	private static void type(PlaceAddMoreActivity form, int field, String text) {
		((EditText) form.findViewById(field)).setText(text);
	}

	private static View spaceRow(EditPlaceActivity hub, int index) {
		return ((ViewGroup) hub.findViewById(R.id.edit_place_space_list)).getChildAt(index);
	}

	/**
	 * Reads p3's spaces fresh from the server on every call, in stored order.
	 */
	private static List<JSONObject> spaces() {
		JSONArray spaces = server.place("p3").getJSONArray("spaces");
		List<JSONObject> list = new ArrayList<>();
		for (int i = 0; i < spaces.size(); i++) {
			list.add(spaces.getJSONObject(i));
		}
		return list;
	}

	private static List<Object> values(JSONObject space, String... names) {
		List<Object> values = new ArrayList<>();
		for (String name : names) {
			Object value = space.get(name);
			// Decimal numbers in the record are BigDecimal and are turned into doubles so that
			// they equal 6.5 in a List.of; integers are kept as they are.
			values.add(value instanceof java.math.BigDecimal ? ((java.math.BigDecimal) value).doubleValue() : value);
		}
		return values;
	}

	private static List<String> names(List<JSONObject> spaces) {
		List<String> names = new ArrayList<>();
		spaces.forEach(s -> names.add(s.getString("fullName")));
		return names;
	}
}
