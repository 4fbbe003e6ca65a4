/*
 * Acceptance tests for the place editor, run against the harness server. Each test opens the
 * editor from the me tab, edits one section on its own screen and saves it. It then checks both
 * the place record stored on the server and what the editor shows once that screen's result comes
 * back. The vendor with several places edits p1 and p2; the vendor with one place edits p3.
 * Private helpers drive the wheel pickers, read checkbox states, fake a map drag and find the
 * pager page on screen.
 */
package com.brarorio.huizhang.editplace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import com.alibaba.fastjson.JSONObject;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.brarorio.huizhang.R;
import com.brarorio.huizhang.api.ApiConstants;
import com.brarorio.huizhang.editplace.editspace.EditPlaceActivity;
import com.brarorio.huizhang.editplace.editspace.EditPlacePicActivity;
import com.brarorio.huizhang.editplace.placemap.PlaceAddressMapActivity;
import com.brarorio.huizhang.editplace.wheelview.WheelView;

public class EditPlaceTest extends EditPlaceScreens {

	@Test
	public void onePlaceOpensItsEditorWhosePreviewIsTheSitePage() throws Exception {
		// null is allowed because this vendor has one place, so no chooser popup is shown.
		EditPlaceActivity hub = openHub("13800000002", null);
		// "1/1" is the carousel's page counter; the space rows show size, headcount and the price
		// with its unit.
		assertTrue(texts(hub).containsAll(List.of("西湖湖畔会所", "1/1", "场地图片1张", "地址：北山街88号",
				"临湖的小型会所，适合私享会与沙龙。", "晚上十点后请保持安静。", "观湖厅", "120㎡ 60人 ¥5000/一天", "1张",
				"听雨轩", "50㎡ 20人 ¥1500/半天", "添加图片", "+ 添加场地空间")));
		// The facility row shows an icon only for the tags the place has: here wifi and
		// restaurant, but not parking.
		View facilities = hub.findViewById(R.id.edit_place_facility);
		assertEquals(View.VISIBLE, facilities.findViewById(R.id.iv_item_wifi).getVisibility());
		assertEquals(View.VISIBLE, facilities.findViewById(R.id.iv_item_restaurant).getVisibility());
		assertEquals(View.GONE, facilities.findViewById(R.id.iv_item_parking).getVisibility());

		// The preview hands the site page's address to the system browser through ACTION_VIEW; it
		// does not open an in-app screen.
		hub.findViewById(R.id.btn_title_right).performClick();
		Intent browser = shadowOf(hub).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(server.baseUrl() + "h5/detail?id=p3", browser.getDataString());
		// Fetching the link from the harness server proves that it serves this place's page, not
		// only that the address is well formed.
		try (InputStream page = new URL(browser.getDataString()).openStream()) {
			assertTrue(new String(page.readAllBytes(), "UTF-8").contains("<h1>西湖湖畔会所</h1>"));
		}
	}

	@Test
	public void galleryFromTheCarouselSwipesEditsAndCloses() throws Exception {
		EditPlaceActivity hub = openHub("13800000001", "浦江国际会议中心");
		assertTrue(texts(hub).containsAll(List.of("浦江国际会议中心", "1/4", "场地图片4张")));
		ViewPager carousel = (ViewPager) hub.findViewById(R.id.viewPager);
		// With no smooth scroll the page changes at once; the counter is 1-based, so item 1 reads
		// "2/4".
		carousel.setCurrentItem(1, false);
		idle();
		assertTrue(texts(hub).contains("2/4"));

		// The gallery opens on the page that was showing; currentPage is needed because the pager
		// also keeps the neighbouring pages as children.
		PlaceImageGalleryActivity gallery = open(currentPage(carousel).findViewById(R.id.place_image));
		assertTrue(texts(gallery).containsAll(List.of("2/4", "黄浦厅全景")));
		((ViewPager) gallery.findViewById(R.id.viewPager)).setCurrentItem(2, false);
		idle();
		assertTrue(texts(gallery).containsAll(List.of("3/4", "黄浦厅舞台")));

		// Edit opens the pictures of the place; coming back from them closes the gallery too.
		EditPlacePicActivity pictures = open(gallery.findViewById(R.id.btn_edit));
		assertTrue(texts(pictures).containsAll(List.of("场地图片(4张)", "大堂", "长江厅课桌式")));
		pictures.findViewById(R.id.btn_title_left).performClick();
		// Results go back in reverse order of opening: first pictures to gallery, then gallery to
		// hub.
		returnTo(gallery, pictures);
		// returnTo asserts that the gallery is finishing, so receiving the pictures' result is
		// what closed it.
		returnTo(hub, gallery);

		// A touch in the blank band above the picture closes the gallery.
		gallery = open(currentPage(carousel).findViewById(R.id.place_image));
		View pager = gallery.findViewById(R.id.viewPager);
		// A touch at y=10 lands in the blank band above the picture, not on the picture.
		pager.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 10, 0));
		idle();
		assertTrue(gallery.isFinishing());
	}

	@Test
	public void facilitiesAndPaidServicesAreSaved() throws Exception {
		EditPlaceActivity hub = openHub("13800000001", "浦江国际会议中心");
		PlaceFacilityActivity facilities = open(hub.findViewById(R.id.edit_place_facility));
		ViewGroup tags = (ViewGroup) facilities.findViewById(R.id.place_facility_list);
		// The tags come from the server after the screen opens; the place has six of them.
		waitFor(() -> tags.getChildCount() == 6);
		// Rows in screen order; the two clicks below turn row 1 off and row 2 on, which leaves
		// rows 0, 2, 4 and 5 checked.
		assertEquals(List.of(true, true, false, false, true, true), checked(tags));
		tags.getChildAt(1).findViewById(R.id.is_edit).performClick(); // 停车场 off
		tags.getChildAt(2).findViewById(R.id.is_edit).performClick(); // 餐饮 on
		((EditText) facilities.findViewById(R.id.place_facility_description)).setText("全场WIFI，餐厅可容纳200人");

		// A service added and filled in through the wheel pickers; the second one deleted.
		ViewGroup services = (ViewGroup) facilities.findViewById(R.id.place_paidservice_list);
		facilities.findViewById(R.id.add_paidservice).performClick();
		// The new service is the third row because the place already had two; it starts as 餐饮
		// priced 元/人.
		View added = services.getChildAt(2);
		assertEquals("餐饮", ((TextView) added.findViewById(R.id.service_type)).getText().toString());
		assertEquals("元/人", ((TextView) added.findViewById(R.id.price_type_content)).getText().toString());
		// Wheel item 1 of the service types is saved below as 茶歇 with optionId "2", and item 3 of
		// the price types as 元/次 with id "4".
		pick(added.findViewById(R.id.service_type), 1);
		pick(added.findViewById(R.id.price_type), 3);
		((EditText) added.findViewById(R.id.place_paidservice_detailName)).setText("午后茶歇");
		((EditText) added.findViewById(R.id.place_paidservice_detailPrice)).setText("35.555");
		((EditText) added.findViewById(R.id.place_paidservice_comments)).setText("含咖啡");
		// Deleting the second original row only happens once its dialog is confirmed; three rows
		// then drop to two.
		services.getChildAt(1).findViewById(R.id.delete_paidservice).performClick();
		confirm();
		assertEquals(2, services.getChildCount());

		facilities.findViewById(R.id.btn_title_right).performClick();
		// The save goes to the server; the screen finishes only afterwards, so waiting for that
		// means the record is stored.
		waitFor(facilities::isFinishing);
		JSONObject place = server.place("p1");
		// The saved order is not the row order: the tag switched on while editing, 餐饮, comes last.
		assertEquals(List.of("WIFI", "投影仪", "麦克风", "餐饮"), place.getJSONArray("placeFacilityTags"));
		assertEquals("全场WIFI，餐厅可容纳200人", place.getString("facilityText"));
		assertEquals(2, place.getJSONArray("placeServices").size());
		assertEquals("自助午餐", place.getJSONArray("placeServices").getJSONObject(0).getString("detailName"));
		JSONObject service = place.getJSONArray("placeServices").getJSONObject(1);
		// The price typed as 35.555 is stored with two decimals, as 35.55.
		assertEquals(List.of("茶歇", "2", "元/次", "4", "午后茶歇", 35.55, "含咖啡"), List.of(service.getString("optionName"),
				service.getString("optionId"), service.getString("detailPriceUnit"), service.getString("detailPriceUnitId"),
				service.getString("detailName"), service.getDoubleValue("detailPrice"), service.getString("comments")));

		// Once the result comes back, the editor redraws the facilities row from the saved tags.
		returnTo(hub, facilities);
		assertTrue(texts(hub).contains("全场WIFI，餐厅可容纳200人"));
		View row = hub.findViewById(R.id.edit_place_facility);
		assertEquals(View.GONE, row.findViewById(R.id.iv_item_parking).getVisibility());
		assertEquals(View.VISIBLE, row.findViewById(R.id.iv_item_restaurant).getVisibility());
	}

	@Test
	public void facilitiesWhoseListsFailedToLoadStillSaveTheServices() throws Exception {
		EditPlaceActivity hub = openHub("13800000001", "浦江国际会议中心");
		// The original text and host are kept so that the failure can be undone and the save
		// checked against the old record.
		String facilityText = server.place("p1").getString("facilityText"), host = ApiConstants.API_HOST_DEBUG;
		// Binding port 0 gets a free port; closing the socket leaves nothing listening there, so
		// the screen's list requests fail.
		try (ServerSocket socket = new ServerSocket(0)) {
			ApiConstants.API_HOST_DEBUG = "http://127.0.0.1:" + socket.getLocalPort() + "/"; // nobody answers there
		}
		PlaceFacilityActivity facilities = open(hub.findViewById(R.id.edit_place_facility));
		// waitFor polls toast(), which idles on each round, until the failure's error toast
		// appears.
		waitFor(() -> "服务器返回错误，请稍后再试".equals(toast()));
		View service = ((ViewGroup) facilities.findViewById(R.id.place_paidservice_list)).getChildAt(0);
		service.findViewById(R.id.service_type).performClick(); // no list to pick from
		// Neither click can open a picker because no lists were loaded; idle lets anything they
		// posted run.
		service.findViewById(R.id.price_type).performClick();
		idle();
		((EditText) service.findViewById(R.id.place_paidservice_detailName)).setText("自助晚餐");

		// The real host is restored before saving, so only the list loading failed and the save
		// still reaches the server.
		ApiConstants.API_HOST_DEBUG = host;
		facilities.findViewById(R.id.btn_title_right).performClick();
		waitFor(facilities::isFinishing);
		JSONObject place = server.place("p1");
		assertEquals("自助晚餐", place.getJSONArray("placeServices").getJSONObject(0).getString("detailName"));
		// The facility text stays the one the place already had.
		assertEquals(facilityText, place.getString("facilityText"));
	}

	@Test
	public void descriptionAndBookingNotesAreSaved() throws Exception {
		EditPlaceActivity hub = openHub("13800000001", "国贸商务酒店");
		PlaceDescriptionActivity description = open(hub.findViewById(R.id.edit_place_description));
		EditText text = (EditText) description.findViewById(R.id.et_description);
		// The form is filled from the place's current description.
		assertEquals("CBD核心区的商务酒店。", text.getText().toString());
		text.setText("湖景会所，可容纳60人。");
		description.findViewById(R.id.btn_title_right).performClick();
		waitFor(description::isFinishing);
		// Each screen returns its result before the next one opens, so the editor is refreshed
		// between the two edits.
		returnTo(hub, description);

		PlaceMiscReminderActivity notes = open(hub.findViewById(R.id.edit_place_reminder));
		text = (EditText) notes.findViewById(R.id.et_misc_reminder);
		// p2 starts with no booking notes.
		assertEquals("", text.getText().toString());
		text.setText("请提前两天预订。");
		notes.findViewById(R.id.btn_title_right).performClick();
		waitFor(notes::isFinishing);
		returnTo(hub, notes);

		assertEquals("湖景会所，可容纳60人。", server.place("p2").getString("shortDescription"));
		assertEquals("请提前两天预订。", server.place("p2").getString("miscReminderText"));
		assertTrue(texts(hub).containsAll(List.of("湖景会所，可容纳60人。", "请提前两天预订。")));
	}

	@Test
	public void addressIsPlacedOnTheMapAndSaved() throws Exception {
		EditPlaceActivity hub = openHub("13800000001", "国贸商务酒店");
		PlaceAddressMapActivity map = open(hub.findViewById(R.id.edit_place_address));
		MapView mapView = (MapView) map.findViewById(R.id.bmapView);
		EditText address = (EditText) map.findViewById(R.id.et_place_address);
		// The map opens centred on the place's stored coordinates; they are compared as text.
		assertEquals(new LatLng(39.9087, 116.4591).toString(), mapView.getMap().getMapStatus().target.toString());
		assertEquals("北京市东城区东长安街1号", address.getText().toString());

		// Dragging the map fills the address of the new centre.
		address.setText("");
		// The field was cleared first, so this shows the address was filled in again after the
		// drag and not left over.
		drag(mapView, 200, 100);
		assertEquals("北京市东城区东长安街1号", address.getText().toString());

		// "Locate me" moves the map to the device, here in Shanghai.
		LocationClient.setDevicePosition(31.2385, 121.48);
		// The location client reports the position set above, and the map recentres on it.
		map.findViewById(R.id.image_get_location).performClick();
		idle();
		assertEquals(new LatLng(31.2385, 121.48).toString(), mapView.getMap().getMapStatus().target.toString());
		assertEquals("上海市黄浦区南京东路300号", address.getText().toString());

		address.setText("南京东路300号（近河南中路）");
		map.findViewById(R.id.btn_title_right).performClick();
		waitFor(map::isFinishing);
		JSONObject place = server.place("p2");
		// The city and district come with the located address; the coordinates are the device's
		// position.
		assertEquals(List.of("南京东路300号（近河南中路）", "上海市", "黄浦区", 31.2385, 121.48), List.of(place.getString("address"),
				place.getString("cityName"), place.getString("district"), place.getDoubleValue("geoLatitude"),
				place.getDoubleValue("geoLongitude")));
		returnTo(hub, map);
		// The editor shows the address twice: once with the 地址 prefix and once plain.
		assertTrue(texts(hub).containsAll(List.of("地址：南京东路300号（近河南中路）", "南京东路300号（近河南中路）")));
	}

	/** Opens the wheel picker, turns it to the item and confirms. */
	static void pick(View opener, int item) {
		opener.performClick();
		idle();
		// The wheel is read from the popup that the click just showed.
		View picker = popup().getContentView();
		((WheelView) picker.findViewById(R.id.wheelview)).setCurrentItem(item);
		picker.findViewById(R.id.confirm).performClick();
		// Settling lets the confirm's posted work run and the popup close before the next step.
		settle();
	}

	/**
	 * The checkbox state of each tag row, in screen order.
	 */
	private static List<Boolean> checked(ViewGroup tags) {
		List<Boolean> list = new ArrayList<>();
		for (int i = 0; i < tags.getChildCount(); i++) {
			list.add(((CheckBox) tags.getChildAt(i).findViewById(R.id.is_edit)).isChecked());
		}
		return list;
	}

	/**
	 * Press, one move 50 ms later and release at the offset; for example 200, 100 ends the drag at
	 * (500, 400).
	 */
	private static void drag(View view, float dx, float dy) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 300, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, 300 + dx, 300 + dy, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 300 + dx, 300 + dy, 0));
		idle();
	}

	/** The page the pager shows. */
	private static View currentPage(ViewPager pager) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			// The page on screen is the child whose left edge equals the pager's scroll offset;
			// for example, with 1080-wide pages, item 1 sits at left 1080 when scrollX is 1080.
			if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
				return pager.getChildAt(i);
			}
		}
		// Reached when no child lines up with the scroll offset.
		throw new AssertionError("no page shown");
	}
}
