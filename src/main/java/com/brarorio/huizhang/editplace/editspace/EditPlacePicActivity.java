/*
 * Lets the user edit the image list of a place, or of one of its spaces: reorder, delete,
 * describe, tag with a space, and add photos from the camera or gallery. New photos are decoded,
 * downscaled and compressed into localBitmaps, keyed by their local path, and queued in
 * uploadImageList. Saving first asks the server for one upload token per queued image on a
 * background thread. HandlerSavePlacePicInfo then starts the Qiniu uploads, and once every upload
 * has answered, savePlaceInfo sends the whole ordered list. A successful save returns the updated
 * place as the activity result. The adapter, the upload queue and the save all read and change the
 * same placeImages list.
 */
package com.brarorio.huizhang.editplace.editspace;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.brarorio.http.request.EtResponse;
import com.brarorio.http.request.RequestConstants;
import com.brarorio.huizhang.R;
import com.brarorio.huizhang.base.BaseActivity;
import com.brarorio.huizhang.common.AppUtils;
import com.brarorio.huizhang.common.UISwitcher;
import com.brarorio.huizhang.editplace.DraggableListView;
import com.brarorio.huizhang.editplace.EditPlacePicReq;
import com.brarorio.huizhang.editplace.FacilityServicePopupwindow;
import com.brarorio.huizhang.editplace.PlaceImage;
import com.brarorio.huizhang.editplace.PlaceInfo;
import com.brarorio.huizhang.editplace.RoundProgressBar;
import com.brarorio.huizhang.editplace.UploadInfo;
import com.brarorio.huizhang.editplace.UploadPicReq;
import com.brarorio.huizhang.media.QiniuInfo;
import com.brarorio.huizhang.media.MediaHttpClient;
import com.brarorio.huizhang.media.QiniuRsp;
import com.brarorio.huizhang.metadata.MetadataHttpClient;
import com.brarorio.utils.StringUtils;
import com.brarorio.utils.Utils;
import com.brarorio.widget.TitleBarView;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class EditPlacePicActivity extends BaseActivity implements FacilityServicePopupwindow.ContentChangeListener, View.OnClickListener{

	private static final String TAG = EditPlacePicActivity.class.getSimpleName();
	//从场地跳转true，从空间跳转false
	private boolean isFromPlace;

	/**
	 * Request codes that onActivityResult switches on to tell a camera result from a gallery pick.
	 */
	private final static int PHOTO_REQUEST_TAKEPHOTO = 1;
	private final static int PHOTO_REQUEST_GALLERY = 2;

	private ListView edit_place_pic_listview ;
	private EditPlacePicAdapter adapter ;
	/**
	 * The list the adapter shows and edits in place. It comes from placeInfo in place mode, or
	 * from the selected space in space mode.
	 */
	private List<PlaceImage> placeImages ;
	private List<SpaceInfo> spaces;
	private SpaceInfo spaceInfo;
	private TitleBarView mTitleBarView;
	private LayoutInflater layoutInflater ;
	private PlaceInfo placeInfo ;
	/**
	 * Target file for the camera. It is set when the take-photo button is tapped and read back in
	 * onActivityResult.
	 */
	private File tempFile ;
	private AddMorePicPopupWindow popupWindow ;
	private RoundProgressBar roundProgressBar;
	private TextView roundProgressBar_text;
	private UploadPicReq uploadPicReq;

	/**
	 * Receives token and save results posted from the request callbacks. It is created in onCreate
	 * before any request can start.
	 */
	private HandlerSavePlacePicInfo handlerSavePlacePicInfo = null ;
	private Button mPlaceCoverFlag;
	/**
	 * Shows the add-photo popup on the thread that created this handler. The timer in
	 * autoShowDialog runs on its own thread, so it posts here instead of touching views. The popup
	 * is skipped when the activity is already finishing.
	 */
	private Handler dialogHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			if (!isFinishing()) {
				showDialog();
			}
		};
	};

	/**
	 * Moves the dragged item from index from to index to. A target past the last image, such as
	 * the footer row, is ignored. Example: with [A,B,C], from 0 to 2 removes A to give [B,C], then
	 * inserts it at 2 to give [B,C,A].
	 */
	private DraggableListView.DropListener onDrop = new DraggableListView.DropListener() {
		@Override
		public void drop(int from, int to) {
			if(to <= placeImages.size()-1){
				PlaceImage item = adapter.getItem(from);
				adapter.remove(item);
				adapter.insert(item, to);
			}
		}
	};

	/**
	 * Removes the image at which, but only when that index is inside the image list.
	 */
	private DraggableListView.RemoveListener onRemove = new DraggableListView.RemoveListener() {
		@Override
		public void remove(int which) {
			if(which <= placeImages.size()-1){
				adapter.remove(adapter.getItem(which));
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		placeInfo = (PlaceInfo) getIntent().getSerializableExtra("place");
		int position = getIntent().getIntExtra("spaceposition", -1);
		isFromPlace = getIntent().getBooleanExtra("isFromPlace", true);
		spaces = placeInfo.getSpaces();

		// Both branches fall back to an empty list, so the code after this point can treat
		// placeImages as non-null.
		if(isFromPlace){
			placeImages = placeInfo.getPlaceImages();
			if(placeImages ==null){
				placeImages = new ArrayList<PlaceImage>();
			}
		}else{
			// In space mode, spaceposition picks the space whose images are edited, and spaceInfo
			// keeps that space for tagging and saving.
			if(spaces != null && spaces.size()>0){
				spaceInfo = spaces.get(position);
				if(spaceInfo != null){
					placeImages = spaceInfo.getSpaceImages();
				}
			}
			if(placeImages == null){
				placeImages = new ArrayList<PlaceImage>();
			}
		}

		// The handler and inflater are set before setContentView and initView, which use them.
		handlerSavePlacePicInfo = new HandlerSavePlacePicInfo(mActivity);
		layoutInflater = LayoutInflater.from(this);
		setContentView(R.layout.edit_place_pic_layout);
		initTitleBar();
		initView() ;
	}

	/**
	 * Linear search of spaces by id. Returns null when there are no spaces or no id matches, and
	 * the adapter then shows empty text.
	 */
	private String getSpaceNameFromSpaceId(String spaceid){
		SpaceInfo space;
		if(spaces != null && spaces.size()>0){
			for (Iterator iterator = spaces.iterator(); iterator.hasNext();) {
				space = (SpaceInfo) iterator.next();
				if(space.getId().equals(spaceid)){
					return space.getFullName();
				}
			}

		}
		return null;
	}

	/**
	 * Builds the literal IMG prefix, the date and the time to the second, then ".jpg". Two photos
	 * taken within the same second get the same name.
	 */
	private String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";
	}

	private void initView() {
		edit_place_pic_listview = (ListView) findViewById(R.id.edit_place_pic_listview);
		roundProgressBar = (RoundProgressBar) findViewById(R.id.roundProgressBar);
		roundProgressBar_text = (TextView) findViewById(R.id.roundProgressBar_text);
		View footerView = layoutInflater.inflate(R.layout.edit_place_pic_item_footer, null) ;
		TextView add_more_pic = (TextView) footerView.findViewById(R.id.add_more_pic);
		TextView edit_place_pic_save = (TextView) findViewById(R.id.edit_place_pic_save);
		mPlaceCoverFlag = (Button) findViewById(R.id.btn_place_cover_flag);
		adapter = new EditPlacePicAdapter() ;
		// The footer holds the add button. It is added as not selectable, so taps on it are not
		// treated as list items.
		edit_place_pic_listview.addFooterView(footerView, null, false);
		// The list view is cast to DraggableListView, so the layout must declare that type. Only
		// the drop listener is registered here.
		edit_place_pic_listview.setAdapter(adapter);
		((DraggableListView) edit_place_pic_listview).setDropListener(onDrop);

		add_more_pic.setOnClickListener(this);
		edit_place_pic_save.setOnClickListener(this);
		if (Utils.length(placeImages) == 0) {
			mPlaceCoverFlag.setVisibility(View.GONE);
			// With no images there is nothing to show, so the cover flag is hidden and the
			// add-photo popup opens by itself.
			autoShowDialog();
		}
	}
	private void autoShowDialog() {
		// A one-shot timer fires after 888 ms. It posts to dialogHandler and cancels itself so its
		// thread ends.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				dialogHandler.sendMessage(new Message());
				timer.cancel();
			}
		}, 888);
	}


	private void initTitleBar() {
		mTitleBarView = (TitleBarView)findViewById(R.id.title_bar);
		setTitlePicCount();
		mTitleBarView.hideBottomLine();
		Drawable drawable = getResources().getDrawable(R.drawable.ic_back_title);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		mTitleBarView.setLeftBtnDrawable(drawable, null, null, null);
		mTitleBarView.setLeftBtnListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				UISwitcher.goBack(mActivity);
			}
		});
		mTitleBarView.setRightBtnTitle(getString(R.string.edit_right_title));
		mTitleBarView.setRightBtnListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each image's edit flag is flipped on its own, and the title ends up matching the
				// last image's new state. When all flags agree, every row switches between edit
				// mode and normal mode together. With an empty list, nothing changes except the
				// redraw.
				for (PlaceImage placeImage : placeImages) {
					if (placeImage.isEdit()) {
						mTitleBarView.setRightBtnTitle("编辑");
						placeImage.setEdit(false);
					} else {
						mTitleBarView.setRightBtnTitle("完成");
						placeImage.setEdit(true);
					}
				}
				adapter.notifyDataSetChanged();
			}
		});
	}


	private void setTitlePicCount() {
		// Shows the current image count. It is called again after each add and delete so the count
		// stays in step.
		mTitleBarView.setTitle("场地图片("+placeImages.size()+"张)");
	}

	private List<String> initPictypeListData() {
		// The list holds the spaces' full names in the order of spaces. Index i therefore maps to
		// spaces.get(i), which setContent relies on.
		List<String>list = new ArrayList<String>();
		SpaceInfo spaceInfo;
		if(spaces != null && spaces.size()>0){
			for (Iterator iterator = spaces.iterator(); iterator.hasNext();) {
				spaceInfo = (SpaceInfo) iterator.next();
				list.add(spaceInfo.getFullName());
			}
		}
		// The trailing "other" entry has the index spaces.size(). setContent treats it as having
		// no space.
		list.add("其他");
		return list;
	}

	/**
	 * Row whose type chooser was opened last. It is set in the row's click handler and read when
	 * the chooser reports a choice.
	 */
	private int editPosition = 0 ;

	/**
	 * Chooser callback: applies the picked entry to the image at editPosition. Example: with 2
	 * spaces, position 2 is the trailing "other" entry and clears the space id, while position 1
	 * sets spaces.get(1)'s id.
	 */
	@Override
	public void setContent(String content,int position) {
		PlaceImage placeImage ;
		SpaceInfo spaceInfo;
		if(placeImages != null && placeImages.size()>0){
			placeImage = placeImages.get(editPosition);
			if(spaces == null || spaces.size() <= position){//选中其他，spaceid为空
				placeImage.setSpaceId(null);
			}else{
				spaceInfo = spaces.get(position);
				placeImage.setSpaceId(spaceInfo.getId());
			}
			adapter.notifyDataSetChanged();
		}
	}


	/**
	 * Both buttons first leave edit mode, so rows are redrawn without delete and move controls.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_more_pic:
			setEditFalse();
			showDialog();
			break;
		case R.id.edit_place_pic_save:
			setEditFalse();
			savePlacePic();
			break;
		}
	}

	private void setEditFalse() {
		mTitleBarView.setRightBtnTitle("编辑");
		for (PlaceImage image : placeImages) {
			image.setEdit(false);
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * The progress dialog is shown first, and the handler or the save callback hides it.
	 */
	private void savePlacePic() {
		showProgressDialog();
		// 有新图片时先获取上传token，否则直接保存
		if (uploadImageList == null || uploadImageList.size() == 0) {
			// With nothing new, the save request is issued directly from this thread.
			savePlaceInfo();
		} else {
			// New images need upload tokens first. The request runs on a worker thread, and its
			// result comes back through handlerSavePlacePicInfo.
			new Thread() {
				public void run() {
					getUploadPicToken();
				}
			}.start();

		}
	}

	/**
	 * Builds one UploadInfo per queued image, in queue order. startUploadPic pairs the i-th
	 * returned identity with the i-th queued image, so the server must answer in the same order.
	 */
	private void getUploadPicToken(){
		uploadPicReq = new UploadPicReq();
		uploadPicReq.setUploadType("PLACEIMG");
		List<UploadInfo> infos = new ArrayList<UploadInfo>();
		for(PlaceImage image:uploadImageList){
			UploadInfo info = new UploadInfo();
			info.setDescription(image.getDescription());
			info.setPlaceId(placeInfo.getId());
			info.setSpaceId(image.getSpaceId());
			infos.add(info);
		}
		uploadPicReq.setUploadInfo(infos);
		MetadataHttpClient client = MetadataHttpClient.getInstance(mActivity);
		client.uploadPlacePic(uploadPicReq, uploadPicCallback);
	}

	/**
	 * Set by the token callback. It is later read by showRoundProgressBar and startUploadPic.
	 */
	protected QiniuRsp mQiniuRsp;
	/**
	 * Turns the token response into a message for handlerSavePlacePicInfo, keeping the parsed
	 * token list in mQiniuRsp.
	 */
	RequestConstants.RequestRawResultCallback uploadPicCallback = new RequestConstants.RequestRawResultCallback() {

		@Override
		public void onRequestRawResult(EtResponse resp) {
			try{
				// Defaults to MSG_GET_PIC_TOKEN_FAILURE. It only becomes MSG_GET_PIC_TOKEN_SUCCESS
				// on a 200 response with a non-empty body, so a null response or an empty 200 body
				// also counts as failure.
				Message msg = handlerSavePlacePicInfo
						.obtainMessage(RequestConstants.MSG_GET_PIC_TOKEN_FAILURE);
				if (resp != null) {
					if (resp.getResponseCode() == 200) {
						if (!StringUtils.isEmpty(resp.getResponseBody())) {  
							mQiniuRsp = JSON.parseObject(resp.getResponseBody(), QiniuRsp.class);

							msg = handlerSavePlacePicInfo
									.obtainMessage(RequestConstants.MSG_GET_PIC_TOKEN_SUCCESS);
						}
					} else {
						msg = handlerSavePlacePicInfo
								.obtainMessage(RequestConstants.MSG_GET_PIC_TOKEN_FAILURE);
					}
				}
				handlerSavePlacePicInfo.sendMessage(msg);
			}catch(Exception e){
				e.printStackTrace();
				// An exception while parsing or posting closes the screen without setting a
				// result.
				mActivity.finish();
			}

		}

	};

	//七牛上传图片
	private List<PlaceImage>uploadImageList = new ArrayList<PlaceImage>();
	/**
	 * Images whose upload returned a URL. After a round they are taken out of uploadImageList, so
	 * only failed images are queued again.
	 */
	private List<PlaceImage> uploadedImages = new ArrayList<PlaceImage>();
	/**
	 * Count of completion callbacks in the current round. It is reset at the start of each round.
	 */
	private int uploadsDone;
	/**
	 * Starts one upload per token identity, each with its own UploadManager. Each file goes to the
	 * key given by the identity's URL, with that identity's token. Completions and progress are
	 * collected through the shared counters below.
	 */
	private void startUploadPic() {
		uploadsDone = 0;
		if (mQiniuRsp != null && mQiniuRsp.getIdentities().length > 0) {
			for (int i = 0; i < mQiniuRsp.getIdentities().length; i++) {
				final int position = i;
				QiniuInfo qiniuInfo = mQiniuRsp.getIdentities()[i];
				String token = qiniuInfo.getToken();
				String key = qiniuInfo.getUrl();
				// The image at index i is uploaded with identity i. This relies on the token list
				// matching the queue's order and length.
				UploadManager uploadManager = MediaHttpClient.newUploadManager();
				final PlaceImage placeImage = uploadImageList.get(i);
				String path = placeImage.getUrl();
				// The upload bytes come from the cached bitmap keyed by the image's local path,
				// encoded by Bitmap2Bytes. The bitmap must still be in localBitmaps at this point.
				uploadManager.put(Bitmap2Bytes(localBitmaps.get(path)), key, token, new UpCompletionHandler() {

					// Reads "url" and "imageId" from the server's JSON. On success the image's
					// local path is replaced by the remote URL and its id is set. A missing url
					// field, or a URL of length 1 or less, counts as a failed upload.
					@Override
					public void complete(String key, ResponseInfo info, JSONObject response) {
						String url = null;
						String id = null;
						try {
							if (response.has("url")) {
								url = (String) response.get("url");
								id = response.getString("imageId");
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						if (url != null && url.length() > 1) {
							placeImage.setId(id);
							placeImage.setUrl(url);
							uploadedImages.add(placeImage);
						}
						// The save starts once every upload has answered, and only when all of them
						// stored their image; otherwise the screen stays, and a new save uploads the
						// images that are still local.
						if (++uploadsDone == mQiniuRsp.getIdentities().length) {
							hideRoundProgressBar();
							uploadImageList.removeAll(uploadedImages);
							if (uploadImageList.size() > 0) {
								handlerSavePlacePicInfo.sendEmptyMessage(RequestConstants.MSG_GET_PIC_TOKEN_FAILURE);
								return;
							}
									// The save request runs on a worker thread, like the token
									// request.
									showProgressDialog();
									new Thread() {
										public void run() {
											savePlaceInfo();
										}
									}.start();
						}
					}

				}, new UploadOptions(null, null, false, new UpProgressHandler() {
					// Combines the per-file percentages into one total out of max, which is files
					// × 100. A key not seen before adds 100 for the file that finished. Example: 2
					// files, so max is 200. Key A at 0.5 gives i=50 and p=25. Key B then arrives
					// at 0.2, so currentPercent becomes 100, i=120 and p=60.
					@Override
					public void progress(String key, double percent) {
						int per = (int) (percent * 100);
						// The first callback of the screen takes its key as the current file.
						if (TextUtils.isEmpty(preKey)) {
							preKey = key;
							currentPercent = 0;
						} else if (key.equals(preKey)) {
							keys.add(key);
						} else if (!keys.contains(key)) {
							currentPercent += 100;
							preKey = key;
						}
						// i is the raw progress for the round bar. p is the same value as a whole
						// percentage of max, for the text.
						int i = currentPercent + per;
						double d = (double) i / (double) max;
						int p = (int) (d * 100);
						roundProgressBar.setProgress(i);
						Message msg = new Message();
						// what 0 is the only code the progress text handler reacts to.
						msg.what = 0;
						msg.arg1 = p;
						handler.sendMessage(msg);
					}
				}, null));
			}
		}
	}

	/**
	 * Builds and sends the save request for the place's full image list. Every image's
	 * displaySequenceId is set to its index in that list, so list order becomes display order.
	 */
	private void savePlaceInfo(){
		EditPlacePicReq req = new EditPlacePicReq();
		// Place mode: every space's image list is emptied and rebuilt from placeImages by space
		// id, keeping the edited order. Images with no space id, or an id that matches no space,
		// join no space list.
		if(isFromPlace){
			//需要做区域和场地的同步移动
			spaces = placeInfo.getSpaces();
			SpaceInfo space;
			List<PlaceImage> spaceImages;
			if(spaces != null && spaces.size()>0){
				for (Iterator iterator = spaces.iterator(); iterator.hasNext();) {
					space = (SpaceInfo) iterator.next();
					spaceImages = space.getSpaceImages();
					if(spaceImages != null){
						spaceImages.clear();
					}
				}
				for (PlaceImage placeImage : placeImages) {
					if(!TextUtils.isEmpty(placeImage.getSpaceId())){
						for (Iterator iterator = spaces.iterator(); iterator.hasNext();) {
							space = (SpaceInfo) iterator.next();
							if(space.getId().equals(placeImage.getSpaceId())){
								spaceImages = space.getSpaceImages();
								if(spaceImages == null){
									spaceImages = new ArrayList<PlaceImage>();
									space.setSpaceImages(spaceImages);
								}
								spaceImages.add(placeImage);
								break ;
							}
						}
					}

				}
			}
			req.setPlaceImages(placeImages);

		}else{
			//要去掉该space下的原来所有图片，使用新的list加入到原来的list
			if (placeInfo.getPlaceImages() == null) {
				// A missing place list is replaced with an empty one, so the loop and addAll below
				// always have a list.
				placeInfo.setPlaceImages(new ArrayList<PlaceImage>());
			}
			// Space mode: every place image tagged with this space is dropped, and the edited list
			// is appended at the end. Example: [A(s1), B(s2), C(s1)] edited for s1 to [C, D]
			// becomes [B, C, D], with sequence ids 0, 1 and 2.
			for (Iterator iterator = placeInfo.getPlaceImages().iterator(); iterator.hasNext();) {
				PlaceImage placeImage = (PlaceImage) iterator.next();
				if(!TextUtils.isEmpty(placeImage.getSpaceId())){
					if(spaceInfo.getId().equals(placeImage.getSpaceId())){
						iterator.remove();
					}
				}
			}
			placeInfo.getPlaceImages().addAll(placeImages);
			req.setPlaceImages(placeInfo.getPlaceImages());
		}

		for (int i = 0; i < req.getPlaceImages().size(); i++) {
			req.getPlaceImages().get(i).setDisplaySequenceId(i);
		}
		req.setId(placeInfo.getId());
		String requestData = JSON.toJSONString(req);
		MetadataHttpClient client = MetadataHttpClient.getInstance(mActivity);
		client.savePlacePicInfo(requestData, mCallbackEditPlacePic);
	}

	/**
	 * Counts the save as successful only on a 200 response with a non-empty body. Any other
	 * outcome, including a null response, sends MSG_RESPONSE_FAILURE.
	 */
	RequestConstants.RequestRawResultCallback mCallbackEditPlacePic = new RequestConstants.RequestRawResultCallback() {
		@Override
		public void onRequestRawResult(EtResponse resp) {
			try{
				Message msg;
				if (resp != null && resp.getResponseCode() == 200
						&& !StringUtils.isEmpty(resp.getResponseBody())) {
					msg = handlerSavePlacePicInfo
							.obtainMessage(RequestConstants.MSG_RESPONSE_SUCCESS);
				} else {
					msg = handlerSavePlacePicInfo
							.obtainMessage(RequestConstants.MSG_RESPONSE_FAILURE);
				}
				handlerSavePlacePicInfo.sendMessage(msg);
			}catch(Exception e){
				e.printStackTrace();
				mActivity.finish();
			}

		}

	};


	/**
	 * Holds the activity through a weak reference. outer is the activity passed in onCreate and is
	 * used for finishing and toasts.
	 */
	class HandlerSavePlacePicInfo extends Handler {
		private WeakReference<Activity> mOuter;

		public HandlerSavePlacePicInfo(Activity activity) {
			mOuter = new WeakReference<Activity>(activity);
		}

		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			Activity outer = mOuter.get();
			// The intent carries the place extra only on success. On failure the screen closes
			// with an empty intent.
			Intent intent = new Intent();
			// MSG_GET_PIC_TOKEN_SUCCESS means the upload tokens arrived, so the files are uploaded
			// on a background thread. MSG_RESPONSE_SUCCESS means the save succeeded and the updated
			// place is returned. MSG_RESPONSE_FAILURE means the save failed and the screen closes
			// without the place extra. MSG_GET_PIC_TOKEN_FAILURE means the token request or an
			// upload failed and the screen stays open.
			switch (msg.what) {
			case RequestConstants.MSG_GET_PIC_TOKEN_SUCCESS:
				hideProgressDialog();
				// The round bar is set up here, before the upload thread starts, so max is set
				// before any progress callback divides by it.
				showRoundProgressBar();
				new Thread() {
					public void run() {
						startUploadPic();
					}
				}.start();
				break;
			case RequestConstants.MSG_RESPONSE_SUCCESS:
				hideProgressDialog();
				if(!isFromPlace){
					//该区域按照修改之后的值显示
					spaceInfo.setSpaceImages(placeImages);
				}
				// placeInfo now holds the saved lists: rebuilt space lists in place mode, or the
				// merged place list in space mode.
				intent.putExtra("place", placeInfo);
				UISwitcher.goBackFinishWithResult(outer, intent);
				AppUtils.toastShort(outer, R.string.place_data_success);
				break;
			case RequestConstants.MSG_RESPONSE_FAILURE:
				hideProgressDialog();
				UISwitcher.goBackFinishWithResult(outer, intent);
				AppUtils.toastShort(outer, R.string.response_error);
				break;
			case RequestConstants.MSG_GET_PIC_TOKEN_FAILURE:
				hideProgressDialog();
				AppUtils.toastShort(outer, R.string.response_error);
				break;
			}
		}
	}

	/**
	 * Returns the index of the first entry equal to name. It returns -1 for an empty list, a blank
	 * name or no match, for example when a row shows empty text for an unknown space.
	 */
	private int getIndexByName(List<String> names,String name){
		if(Utils.length(names) == 0 || StringUtils.isBlank(name)){
			return -1;
		}
		for (int i = 0; i < names.size(); i++) {
			if(name.equals(names.get(i))){
				return i ;
			}
		}
		return -1 ;
	}


	/**
	 * Decoded, downscaled bitmaps for images added on this screen, keyed by local file path. Rows
	 * and uploads read from it. Entries are recycled when deleted and in onDestroy.
	 */
	private HashMap<String, Bitmap> localBitmaps= new HashMap<String, Bitmap>();


	/**
	 * Round progress state: max is files × 100, currentPercent adds 100 per finished file, preKey
	 * is the file now reporting, and keys holds keys that reported more than once.
	 */
	private int max ;
	private int currentPercent = 0;
	private String preKey;
	private List<String> keys = new ArrayList<String>();

	/**
	 * Updates the percentage text on the thread that created this handler, using p from the
	 * progress callback.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 0) {
				int p = msg.arg1;
				roundProgressBar_text.setText("上传进度" + p + "%");
			}
		}
	};

	/**
	 * The bar starts at 1 out of max, so it is visible before the first progress callback arrives.
	 */
	private void showRoundProgressBar() {
		if (mQiniuRsp != null && mQiniuRsp.getIdentities().length > 0) {
			max = mQiniuRsp.getIdentities().length * 100;
			roundProgressBar.setMax(max);
			roundProgressBar.setProgress(1);
			roundProgressBar.setVisibility(View.VISIBLE);
			roundProgressBar_text.setVisibility(View.VISIBLE);
			roundProgressBar_text.setText("上传进度" + "1" + "%");
		}
	}

	private void hideRoundProgressBar() {
		roundProgressBar.setVisibility(View.GONE);
		roundProgressBar_text.setVisibility(View.GONE);
	}

	/**
	 * Maps the EXIF orientation to a clockwise angle of 90, 180 or 270. Other values, including
	 * mirrored ones, and any read failure give 0.
	 */
	private int getBitmapDegree(String path) {
		int degree = 0;
		try {
			ExifInterface exifInterface = new ExifInterface(path);
			// 获取图片中照片的方向值，ExifInterface.ORIENTATION_NORMAL表示无旋转
			int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			default:
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}

	/**
	 * Rotates through a matrix into a new bitmap. If memory runs out, the unrotated input is
	 * returned.
	 */
	private Bitmap rotateBitmapByDegree(Bitmap bm, int degree) {
		Bitmap returnBm = null;
		// 根据旋转角度，生成旋转矩阵
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		try {
			// 将原始图片按照旋转矩阵进行旋转，并得到新的图片
			returnBm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
		} catch (OutOfMemoryError e) {
		}
		if (returnBm == null) {
			returnBm = bm;
		}
		// The input is recycled only when a different bitmap came back. This keeps it alive when
		// the same object is returned.
		if (bm != returnBm) {
			bm.recycle();
		}
		return returnBm;
	}


	//弹框
	private void showDialog() {
		// Each call creates a new popup at the bottom of the main view. The field keeps the latest
		// one so the back key can close it.
		popupWindow = new AddMorePicPopupWindow(mActivity) ;
		popupWindow.showAtLocation((View) findViewById(R.id.mainview), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,0,0);
		Button album_bt = popupWindow.getAlbum_bt() ;
		Button take_bt = popupWindow.getTake_bt() ;
		take_bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
				}

				// The camera writes the full-size photo to this file in the app's external files
				// directory. onActivityResult reads it back from the same path.
				tempFile = new File(
						mContext.getExternalFilesDir(null),
						getPhotoFileName());

				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

				// 指定调用相机拍照后照片的储存路径
				intent.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(tempFile));

				intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1); // 控制图像品质
				startActivityForResult(intent, PHOTO_REQUEST_TAKEPHOTO);
			}

		});
		album_bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
				}

				// Opens a picker over the external image store. The chosen URI is resolved to a
				// file path in onActivityResult.
				Intent intent = new Intent(Intent.ACTION_PICK, null);

				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
			}

		});
	}




	/**
	 * Results other than RESULT_OK are ignored. In both cases the image is decoded before it is
	 * added to any list, so a decode failure changes neither list and only shows the toast. In
	 * space mode, new images are tagged with the edited space's id.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case PHOTO_REQUEST_TAKEPHOTO:
				try {
					PlaceImage placeImage = new PlaceImage();
					placeImage.setUrl(tempFile.getPath());
					if(!isFromPlace){
						placeImage.setSpaceId(spaceInfo.getId());
					}
					localBitmaps.put(tempFile.getPath(), getimage(tempFile.getPath()));
					placeImages.add(placeImage);
					uploadImageList.add(placeImage);
					adapter.notifyDataSetChanged();
					setTitlePicCount() ;
				} catch (Exception e) {
					AppUtils.toastShort(mActivity, "图片不符合规格，请重新拍照");
				}
				break;
			case PHOTO_REQUEST_GALLERY:
				try {
					Uri uri = data.getData();
					String path;
					// A file URI already carries the path. Any other URI is resolved through the
					// media store's DATA column.
					if (uri.toString().startsWith("file:///")) {
						path = uri.getPath();
					} else {
						String[] proj = { MediaStore.Images.Media.DATA };
						Cursor cursor = managedQuery(uri, proj, null, null, null);
						int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
						cursor.moveToFirst();
						path = cursor.getString(column_index);
					}
					PlaceImage placeImage = new PlaceImage();
					placeImage.setUrl(path);
					if(!isFromPlace){
						placeImage.setSpaceId(spaceInfo.getId());
					}
					localBitmaps.put(path, getimage(path));
					placeImages.add(placeImage);
					uploadImageList.add(placeImage);
					adapter.notifyDataSetChanged();
					setTitlePicCount() ;
				} catch (Exception e) {
					e.printStackTrace();
					AppUtils.toastShort(mActivity, "图片不符合规格，无法上传");
				}
				break;
			}
		}
	}


	/**
	 * Decodes in two passes. The first pass reads only the bounds to choose a sample size, and the
	 * second decodes the reduced image. The result is then rotated upright from EXIF and
	 * recompressed.
	 */
	private Bitmap getimage(String srcPath) {
		BitmapFactory.Options newOpts = new BitmapFactory.Options();
		// 开始读入图片，此时把options.inJustDecodeBounds 设回true了
		newOpts.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, only outWidth and outHeight are filled in, which the size
		// check below uses.
		Bitmap bitmap = BitmapFactory.decodeFile(srcPath, newOpts);// 此时返回bm为空
		newOpts.inJustDecodeBounds = false;
		int w = newOpts.outWidth;
		int h = newOpts.outHeight;
		float hh = 800f;// 这里设置高度为800f
		float ww = 480f;// 这里设置宽度为480f
		// 缩放比。由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可
		int be = 1;// be=1表示不缩放
		// Only the longer side is checked against 480 (width) or 800 (height), and the ratio is
		// truncated. A 3264x2448 image gives be = 3264 / 480 = 6, and 2448x3264 gives 3264 / 800 =
		// 4. Square images are scaled by their width.
		if (w >= h && w > ww) {// 如果宽度大的话根据宽度固定大小缩放
			be = (int) (newOpts.outWidth / ww);
		} else if (w < h && h > hh) {// 如果高度高的话根据高度固定大小缩放
			be = (int) (newOpts.outHeight / hh);
		}
		if (be <= 0)
			be = 1;
		newOpts.inSampleSize = be;// 设置缩放比例
		// 重新读入图片，注意此时已经把options.inJustDecodeBounds 设回false了
		bitmap = BitmapFactory.decodeFile(srcPath, newOpts);
		// EXIF is read from the original file, because the decoded bitmap has no orientation data.
		int degree = getBitmapDegree(srcPath);
		bitmap = rotateBitmapByDegree(bitmap, degree);

		return compressImage(bitmap);// 压缩好比例大小后再进行质量压缩
	}

	/**
	 * Re-encodes as JPEG until the data is at most 100 KB, then decodes it back. The returned
	 * bitmap therefore carries the quality loss.
	 */
	private Bitmap compressImage(Bitmap image) {

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		int options = 100;
		// The first pass inside the loop re-encodes at quality 100 again. Later passes drop by 10
		// each: 90, 80, and so on.
		while (baos.toByteArray().length / 1024 > 100) { // 循环判断如果压缩后图片是否大于100kb,大于继续压缩
			baos.reset();// 重置baos即清空baos
			image.compress(Bitmap.CompressFormat.JPEG, options, baos);// 这里压缩options%，把压缩后的数据存放到baos中
			options -= 10;// 每次都减少10
		}
		ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());// 把压缩后的数据baos存放到ByteArrayInputStream中
		Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);// 把ByteArrayInputStream数据生成图片
		return bitmap;
	}

	// 保存图片
	public String saveMyBitmap(Bitmap mBitmap, String bitName) {
		// Writes the bitmap as PNG to huizhang/Photo/<bitName>.png under external storage and
		// returns that path.
		File f = new File(Environment.getExternalStorageDirectory() + "/huizhang/Photo/" + bitName
				+ ".png");
		try {
			f.createNewFile();
		} catch (IOException e) {
		}
		FileOutputStream fOut = null;
		try {
			fOut = new FileOutputStream(f);
		} catch (FileNotFoundException e) {

			e.printStackTrace();
		}
		mBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
		try {
			fOut.flush();
		} catch (IOException e) {

			e.printStackTrace();
		}
		try {
			fOut.close();
		} catch (IOException e) {

			e.printStackTrace();
		}
		return f.getPath();
	}

	/**
	 * Works directly on placeImages, so adapter edits and direct list edits elsewhere in the
	 * activity are the same changes.
	 */
	private class EditPlacePicAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return placeImages.size();
		}

		/**
		 * Both helpers change placeImages and redraw straight away. The drop and remove listeners
		 * use them.
		 */
		public void insert(PlaceImage item, int to) {
			placeImages.add(to, item);
			notifyDataSetChanged();
		}

		public void remove(PlaceImage item) {
			placeImages.remove(item);
			notifyDataSetChanged();
		}

		@Override
		public PlaceImage getItem(int position) {
			return placeImages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Each call inflates a fresh row, so the listeners added below belong only to this row and
		 * position.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = layoutInflater.inflate(R.layout.edit_place_pic_item, null);
			final ImageView edit_place_pic_item_icon = (ImageView) view.findViewById(R.id.edit_place_pic_item_icon) ;
			final ImageView edit_place_pic_item_delete = (ImageView) view.findViewById(R.id.edit_place_pic_item_delete);
			final ImageView edit_place_pic_item_right = (ImageView) view.findViewById(R.id.edit_place_pic_item_right);
			final EditText edit_place_pic_item__name = (EditText) view.findViewById(R.id.edit_place_pic_item__name);
			final TextView edit_place_pic_item_type = (TextView) view.findViewById(R.id.edit_place_pic_item_type);
			final TextView edit_place_pic_item_hint = (TextView) view.findViewById(R.id.edit_place_pic_item_hint);
			final LinearLayout edit_place_pic_item_type_ll = (LinearLayout) view.findViewById(R.id.edit_place_pic_item_type_ll);
			final ProgressBar edit_place_progress = (ProgressBar)view.findViewById(R.id.place_progress);
			
			final PlaceImage placeImage = placeImages.get(position) ;
			// Place mode shows a drop icon and the image's space name, or "other" when it has no
			// space. Space mode shows the fixed space name with no icon.
			if(isFromPlace){
				Drawable ic_drop = getResources().getDrawable(R.drawable.ic_drop);
				ic_drop.setBounds(0, 0, ic_drop.getMinimumWidth(), ic_drop.getMinimumHeight());
				edit_place_pic_item_type.setCompoundDrawables(null, null, ic_drop, null);
				edit_place_pic_item_hint.setVisibility(View.VISIBLE);
				if(TextUtils.isEmpty(placeImage.getSpaceId())){
					edit_place_pic_item_type.setText("其他");
				}else{
					String spaceName = getSpaceNameFromSpaceId(placeImage.getSpaceId());
					if(!TextUtils.isEmpty(spaceName)){
						edit_place_pic_item_type.setText(spaceName);
					}else{
						edit_place_pic_item_type.setText("");
					}
				}
			}else{
				//在区域中编辑图片，区域Id不可变更
				edit_place_pic_item_type.setCompoundDrawables(null, null, null, null);
				edit_place_pic_item_hint.setVisibility(View.GONE);
				if(spaceInfo != null){
					edit_place_pic_item_type.setText(spaceInfo.getFullName());
				}
			}
			// Edit mode shows the delete control. The move-up arrow is INVISIBLE on the first row
			// so the layout keeps its width.
			if (placeImage.isEdit()) {
				edit_place_pic_item_hint.setVisibility(View.GONE);
				edit_place_pic_item_delete.setVisibility(View.VISIBLE);
				if (position == 0) {
					edit_place_pic_item_right.setVisibility(View.INVISIBLE);
				} else {
					edit_place_pic_item_right.setVisibility(View.VISIBLE);
				}
			} else {
				edit_place_pic_item_hint.setVisibility(View.VISIBLE);
				edit_place_pic_item_delete.setVisibility(View.GONE);
				edit_place_pic_item_right.setVisibility(View.GONE);
			}

			// Remote URLs load through the image loader, which hides the spinner on completion or
			// failure. Local paths show the cached bitmap instead.
			if(placeImage.getUrl().contains("http://")){
				imageLoader.displayImage(
						placeImage.getUrl(),
						edit_place_pic_item_icon,
						mImageLoaderOptions,
						new ImageLoadingListener(){
							@Override
							public void onLoadingStarted(
									String imageUri, View view) {

							}
							@Override
							public void onLoadingFailed(
									String imageUri, View view,
									FailReason failReason) {
								edit_place_progress.setVisibility(View.GONE);

							}
							@Override
							public void onLoadingComplete(
									String imageUri, View view,
									Bitmap loadedImage) {
								edit_place_progress.setVisibility(View.GONE);

							}
							@Override
							public void onLoadingCancelled(
									String imageUri, View view) {

							}
						});
			}else{
				Bitmap bitmap = localBitmaps.get(placeImage.getUrl());
				edit_place_pic_item_icon.setImageBitmap(bitmap);
				edit_place_progress.setVisibility(View.GONE);

			}
			
			edit_place_pic_item__name.setText(placeImage.getDescription());
			// The watcher writes each edit straight into the image object, so descriptions survive
			// redraws and are sent with the save.
			edit_place_pic_item__name.setTag(position);
			edit_place_pic_item__name.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					placeImage.setDescription(s.toString());
				}
			});

			edit_place_pic_item_type_ll.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The space chooser opens only in place mode. It preselects the entry that
					// matches the row's current text, and records this row in editPosition for
					// setContent.
					if(isFromPlace){
						List<String> pictypeListData = initPictypeListData();
						int selectedIndex = getIndexByName(pictypeListData, edit_place_pic_item_type.getText().toString());
						FacilityServicePopupwindow window = new FacilityServicePopupwindow(mActivity, pictypeListData,selectedIndex);
						window.setTitle("选择场地");
						window.showAtLocation((View) findViewById(R.id.mainview), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
						editPosition = position ;
						window.setContentChangeListener(EditPlacePicActivity.this);
					}
				}

			});
			// Asks for confirmation before deleting.
			edit_place_pic_item_delete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					AlertDialog.Builder builder = new AlertDialog.Builder(EditPlacePicActivity.this);
					builder.setTitle("确定删除该图片？");
					builder.setPositiveButton(getString(R.string.ok),
							new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
									// A cached local bitmap is recycled and dropped from
									// localBitmaps. Deleting the image also removes it from the
									// upload queue, so it is never uploaded.
									String key = placeImages.get(position).getUrl();
									if (localBitmaps.containsKey(key)) {
										Bitmap bitmap = localBitmaps.get(key);
										bitmap.recycle();
										localBitmaps.remove(key);
									}
									placeImages.remove(position);
									if (uploadImageList.size() > 0)
										uploadImageList.remove(placeImage);
									adapter.notifyDataSetChanged();
									setTitlePicCount() ;
							}
					});
					builder.setNeutralButton(getString(R.string.cancel),
							new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
						}
					});
					builder.show();
				}
			});
			edit_place_pic_item_right.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Swaps the row with the one above it. Example: position 2 in [A,B,C] removes
					// C to give [A,B], then adds it at 1 to give [A,C,B].
					if (position > 0) {
						placeImages.remove(position);
						placeImages.add(position - 1, placeImage);
						adapter.notifyDataSetChanged();
					} else {
						AppUtils.toastShort(mActivity, "移到顶了");
					}
				}
			});
			return view;
		}

	}

	/** 
	 * 设置系统返回键
	 */
	@Override  
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// An open add-photo popup takes the back key first, and only a second press leaves the
		// screen.
		if (keyCode == KeyEvent.KEYCODE_BACK && popupWindow!=null && popupWindow.isShowing()) {

			popupWindow.dismiss() ; 
			return true;  
		}
		return super.onKeyDown(keyCode, event);  
	}  

	/**
	 * Encodes the bitmap as PNG for upload. PNG is lossless, so the quality argument has no
	 * effect.
	 */
	public byte[] Bitmap2Bytes(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
		return baos.toByteArray();
	}

	@Override
	protected void onDestroy() {
		// Every cached local bitmap is recycled and the cache emptied when the screen is destroyed.
		super.onDestroy();
		//回收bitmap
		Set<Map.Entry<String, Bitmap>> set = localBitmaps.entrySet();
		for (Map.Entry<String, Bitmap> e : set) {
			Bitmap bitmap = e.getValue();
			if(bitmap != null){
				bitmap.recycle();
			}
		}
		localBitmaps.clear();
	}
}
