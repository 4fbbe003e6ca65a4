/*
 * Tests the place picture editor end to end. Pictures come from a fake camera and album: the
 * camera writes a JPEG to the file MediaStoreProvider holds for the output URI, and the album
 * answers with a URI registered there. Rows are then described, given a space, moved, dragged and
 * deleted. On save the test reads the place the stub server stored, the uploaded media and the
 * counts the hub screen shows after returning.
 */
package com.brarorio.huizhang.editplace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowBitmapFactory;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brarorio.huizhang.MediaStoreProvider;
import com.brarorio.huizhang.R;
import com.brarorio.huizhang.api.ApiConstants;
import com.brarorio.huizhang.editplace.editspace.AddMorePicPopupWindow;
import com.brarorio.huizhang.editplace.editspace.EditPlaceActivity;
import com.brarorio.huizhang.editplace.editspace.EditPlacePicActivity;

public class EditPlacePicTest extends EditPlaceScreens {

	@Test
	public void newPicturesFromCameraAndAlbumAreUploadedAndSaved() throws Exception {
		EditPlaceActivity hub = openHub("13800000002", null);
		EditPlacePicActivity pictures = open(hub.findViewById(R.id.edit_place_pic));
		// A camera that answers OK without writing its photo adds nothing.
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
		ShadowBitmapFactory.setAllowInvalidImageData(false); // as a device, no photo decodes to no bitmap
		// The camera result comes back OK with nothing written to the output file, so the editor
		// only shows its rejection toast.
		shadowOf(pictures).receiveResult(choose(pictures, R.id.btn_take_photo).intent, Activity.RESULT_OK, null);
		assertEquals("图片不符合规格，请重新拍照", toast());
		takePhoto(pictures);
		pickFromAlbum(pictures, 1000, 1000); // a large square photo is scaled down like the others
		// Three after the failed shot, the photo and the album pick, so the place already had one
		// picture.
		assertTrue(texts(pictures).contains("场地图片(3张)"));
		describe(pictures, 1, "湖景露台");
		describe(pictures, 2, "会所外观");
		EditPlaceTest.pick(row(pictures, 1).findViewById(R.id.edit_place_pic_item_type_ll), 0); // 观湖厅

		pictures.findViewById(R.id.edit_place_pic_save).performClick();
		waitFor(pictures::isFinishing);
		JSONArray images = server.place("p3").getJSONArray("placeImages");
		assertEquals(List.of("观湖厅", "湖景露台", "会所外观"), field(images, "description"));
		// field turns a missing spaceId into "-": the album picture stayed without a space.
		assertEquals(List.of("s31", "s31", "-"), field(images, "spaceId"));
		assertEquals(List.of(0, 1, 2), field(images, "displaySequenceId"));
		// Only the two new pictures, at indexes 1 and 2, are checked for media uploaded to the
		// server.
		for (JSONObject image : images.subList(1, 3).toArray(new JSONObject[0])) {
			String url = image.getString("url");
			assertTrue(url, url.startsWith(server.baseUrl() + "media/"));
			assertTrue(server.media(url.substring(url.lastIndexOf('/') + 1)).length > 0);
		}
		byte[] square = server.media(images.getJSONObject(2).getString("url").replaceFirst(".*/", ""));
		// The 1000 by 1000 album picture is stored 500 wide, half its size.
		assertEquals(500, ImageIO.read(new ByteArrayInputStream(square)).getWidth());

		returnTo(hub, pictures);
		// waitFor idles the looper until the hub shows the new count.
		waitFor(() -> texts(hub).contains("场地图片3张"));
		assertTrue(texts(hub).containsAll(List.of("1/3", "2张")));
	}

	@Test
	public void picturesAreMovedDraggedReassignedAndDeleted() throws Exception {
		EditPlaceActivity hub = openHub("13800000001", "浦江国际会议中心");
		EditPlacePicActivity pictures = open(hub.findViewById(R.id.edit_place_pic));
		assertEquals(List.of("大堂", "黄浦厅全景", "黄浦厅舞台", "长江厅课桌式"), descriptions(pictures));

		pictures.findViewById(R.id.btn_title_right).performClick(); // 编辑
		settle();
		// Moving row 3 up swaps it with row 2, as the next assertion shows.
		row(pictures, 3).findViewById(R.id.edit_place_pic_item_right).performClick(); // move up
		settle();
		assertEquals(List.of("大堂", "黄浦厅全景", "长江厅课桌式", "黄浦厅舞台"), descriptions(pictures));
		// Dragging row 0 onto row 2 moves the first picture to index 2, and the next two shift up.
		drag(pictures, 0, 2);
		assertEquals(List.of("黄浦厅全景", "长江厅课桌式", "大堂", "黄浦厅舞台"), descriptions(pictures));

		row(pictures, 3).findViewById(R.id.edit_place_pic_item_delete).performClick();
		// The delete asks for confirmation first.
		confirm();
		settle();
		// Row 0 now holds the former row 1, which is given option 2 of the space picker.
		EditPlaceTest.pick(row(pictures, 0).findViewById(R.id.edit_place_pic_item_type_ll), 2); // 明珠厅
		settle();
		assertTrue(texts(pictures).containsAll(List.of("场地图片(3张)", "明珠厅")));

		pictures.findViewById(R.id.edit_place_pic_save).performClick();
		waitFor(pictures::isFinishing);
		JSONArray images = server.place("p1").getJSONArray("placeImages");
		// The saved ids follow the final order of the list; the deleted picture is gone.
		assertEquals(List.of("img2", "img4", "img1"), field(images, "id"));
		assertEquals(List.of("s13", "s12", "-"), field(images, "spaceId"));
		assertEquals(List.of(0, 1, 2), field(images, "displaySequenceId"));

		returnTo(hub, pictures);
		waitFor(() -> texts(hub).contains("场地图片3张"));
		// 黄浦厅 has no picture left; 长江厅 and 明珠厅 have one each.
		List<String> texts = texts(hub);
		assertEquals(List.of("添加图片", "黄浦厅", "600㎡ 300人 ¥20000/一天", "›", "1张", "长江厅", "200㎡ 120人 ¥8000/半天", "›",
				"1张", "明珠厅"), texts.subList(texts.indexOf("场地空间") + 1, texts.indexOf("场地空间") + 11));
	}

	@Test
	public void aFailedUploadKeepsTheScreenAndTheNextSaveUploadsIt() throws Exception {
		EditPlaceActivity hub = openHub("13800000001", "国贸商务酒店");
		// Child 1 of the hub's space list; its add-image link opens the editor with that space
		// chosen for new pictures, as the type assertion below shows.
		View zijing = ((ViewGroup) hub.findViewById(R.id.edit_place_space_list)).getChildAt(1);
		EditPlacePicActivity pictures = open(zijing.findViewById(R.id.tv_add_space_image));
		assertTrue(texts(pictures).containsAll(List.of("场地图片(0张)")));
		waitForPicker(); // it opens by itself
		pickFromAlbum(pictures);
		describe(pictures, 0, "紫荆厅全景");
		assertEquals("紫荆厅", ((TextView) row(pictures, 0).findViewById(R.id.edit_place_pic_item_type)).getText().toString());

		// Binding port 0 finds a free port; the try block closes the socket before the save, so
		// the upload's connection is refused.
		try (ServerSocket socket = new ServerSocket(0)) {
			ApiConstants.QINIU_UPLOAD_HOST = "http://127.0.0.1:" + socket.getLocalPort() + "/"; // nobody answers there
		}
		pictures.findViewById(R.id.edit_place_pic_save).performClick();
		waitFor(() -> "服务器返回错误，请稍后再试".equals(toast()));
		// A failed upload leaves the editor open, hides the progress ring and leaves the server's
		// picture list as it was.
		assertFalse(pictures.isFinishing());
		assertEquals(View.GONE, pictures.findViewById(R.id.roundProgressBar).getVisibility());
		assertEquals(List.of("img5"), field(server.place("p2").getJSONArray("placeImages"), "id"));

		ApiConstants.QINIU_UPLOAD_HOST = server.baseUrl();
		// With the upload host restored, the same unsaved picture goes up on the next save.
		pictures.findViewById(R.id.edit_place_pic_save).performClick();
		waitFor(pictures::isFinishing);
		// Index 1, after the existing img5.
		JSONObject image = server.place("p2").getJSONArray("placeImages").getJSONObject(1);
		assertEquals(List.of("紫荆厅全景", "s22"), List.of(image.getString("description"), image.getString("spaceId")));
		assertTrue(image.getString("url").startsWith(server.baseUrl() + "media/"));
		returnTo(hub, pictures);
		waitFor(() -> texts(hub).contains("场地图片2张"));
	}

	/** Long-presses the row and drops it on the other. */
	private static void drag(EditPlacePicActivity pictures, int from, int to) {
		ListView list = (ListView) pictures.findViewById(R.id.edit_place_pic_listview);
		// Touches go to the list's horizontal middle and to each row's vertical middle.
		float x = list.getWidth() / 2f;
		float fromY = (row(pictures, from).getTop() + row(pictures, from).getBottom()) / 2f;
		float toY = (row(pictures, to).getTop() + row(pictures, to).getBottom()) / 2f;
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, fromY, 0));
		// Advancing the clock past the long-press timeout makes the DOWN a long press.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
		// Two moves, halfway and then onto the target, with event times after the hold; the UP
		// then drops the row there.
		list.dispatchTouchEvent(MotionEvent.obtain(0, 700, MotionEvent.ACTION_MOVE, x, (fromY + toY) / 2, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 800, MotionEvent.ACTION_MOVE, x, toY, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 900, MotionEvent.ACTION_UP, x, toY, 0));
		settle();
	}

	private static List<String> descriptions(EditPlacePicActivity pictures) {
		ListView list = (ListView) pictures.findViewById(R.id.edit_place_pic_listview);
		List<String> texts = new ArrayList<>();
		// The list's adapter counts footer rows too; they are left out, and items are read from
		// the adapter, not from the views.
		for (int i = 0; i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
			texts.add(((PlaceImage) list.getAdapter().getItem(i)).getDescription());
		}
		return texts;
	}

	/** The camera app writes its photo where it was asked to and answers OK. */
	static void takePhoto(EditPlacePicActivity pictures) throws Exception {
		// The output URI is expected to be one MediaStoreProvider handed out, so file() gives the
		// path to write.
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
		IntentForResult camera = choose(pictures, R.id.btn_take_photo);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// A 64 by 48 JPEG is written there before the OK result, as a camera would.
		Files.write(MediaStoreProvider.file(output).toPath(), jpeg(64, 48));
		shadowOf(pictures).receiveResult(camera.intent, Activity.RESULT_OK, null);
		settle();
	}

	/** The album answers with the picture chosen, an item of the media store. */
	static void pickFromAlbum(EditPlacePicActivity pictures) throws Exception {
		pickFromAlbum(pictures, 64, 48);
	}

	private static void pickFromAlbum(EditPlacePicActivity pictures, int width, int height) throws Exception {
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
		IntentForResult album = choose(pictures, R.id.btn_pick_photo);
		assertEquals(Intent.ACTION_PICK, album.intent.getAction());
		File picture = File.createTempFile("album", ".jpg");
		// Removed when the JVM exits; registered with add so the result carries a content URI
		// whose DATA is this path.
		picture.deleteOnExit();
		Files.write(picture.toPath(), jpeg(width, height));
		shadowOf(pictures).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(MediaStoreProvider.add(picture)));
		settle();
	}

	/** The camera-or-album picker that opens by itself when there is no picture yet. */
	static void waitForPicker() throws Exception {
		waitFor(() -> popup() instanceof AddMorePicPopupWindow && popup().isShowing());
	}

	private static IntentForResult choose(EditPlacePicActivity pictures, int button) {
		// Opens the picker only when it is not already showing, as it is after waitForPicker.
		if (!(popup() instanceof AddMorePicPopupWindow) || !popup().isShowing()) {
			pictures.findViewById(R.id.add_more_pic).performClick();
			idle();
		}
		popup().getContentView().findViewById(button).performClick();
		// The next activity started for result, null when the click started none.
		return shadowOf(pictures).getNextStartedActivityForResult();
	}

	private static byte[] jpeg(int width, int height) throws Exception {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		// A rectangle gives the JPEG some content; ImageIO.write returns false when no writer
		// handles the format, hence the assert.
		image.getGraphics().fillRect(8, 8, 32, 24);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		assertTrue(ImageIO.write(image, "jpg", out));
		return out.toByteArray();
	}

	static View row(EditPlacePicActivity pictures, int index) {
		ListView list = (ListView) pictures.findViewById(R.id.edit_place_pic_listview);
		// getChildAt counts only the rows on screen, so the first visible position is subtracted;
		// a row off screen gives null.
		return list.getChildAt(index - list.getFirstVisiblePosition());
	}

	private static void describe(EditPlacePicActivity pictures, int index, String text) {
		((EditText) row(pictures, index).findViewById(R.id.edit_place_pic_item__name)).setText(text);
	}

	private static List<Object> field(JSONArray images, String name) {
		List<Object> values = new ArrayList<>();
		for (int i = 0; i < images.size(); i++) {
			Object value = images.getJSONObject(i).get(name);
			// List.of refuses null elements, so a missing or null value becomes "-" for the
			// comparisons.
			values.add(value == null ? "-" : value);
		}
		return values;
	}
}
