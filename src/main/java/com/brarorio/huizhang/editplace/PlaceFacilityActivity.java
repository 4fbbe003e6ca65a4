/*
 * Lets the user edit a place's facility tags, its facility description and a list of paid service
 * rows, then posts them to the server. It reads a PlaceInfo from the starting intent, copies its
 * id, text, tags and services into a FacilityServiceReq, and sends three metadata requests:
 * facilities, service options and price units. The facilities reply goes through
 * HandlerPlaceFacility, which builds the checkbox list. The other two replies only store items
 * that later serve as defaults and picker choices. Each paid service row's views sit in five
 * parallel lists kept in step with placeServices; saving reads them back into the service objects,
 * sends JSON and, on success, returns the updated PlaceInfo as the activity result.
 */
package com.brarorio.huizhang.editplace;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.brarorio.http.request.EtResponse;
import com.brarorio.http.request.RequestConstants;
import com.brarorio.http.request.RequestConstants.RequestRawResultCallback;
import com.brarorio.huizhang.R;
import com.brarorio.huizhang.base.BaseActivity;
import com.brarorio.huizhang.common.AppUtils;
import com.brarorio.huizhang.common.UISwitcher;
import com.brarorio.huizhang.metadata.MetadataHttpClient;
import com.brarorio.utils.StringUtils;
import com.brarorio.utils.Utils;
import com.brarorio.widget.TitleBarView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class PlaceFacilityActivity extends BaseActivity implements OnClickListener,OnCheckedChangeListener{

	private TitleBarView mTitleBarView;
	/**
	 * Message codes sent by mCallbackGetFacilities. HandlerPlaceFacility handles them in the same
	 * switch as the save response codes from RequestConstants.
	 */
	protected static final int GetFacilitiesSuccess =10;
	public static final int GetFacilitiesError =11;
	private List<GetFacilitiesInfo> facilitiesInfos;
	private EditText place_facility_description;
	private GetFacilitiesResp facilitiesResp;
	private PlaceInfo placeInfo;
	/**
	 * The list returned by placeInfo. It is also set on req, and onCheckedChanged adds and removes
	 * values in it, so the request always sends the current check state.
	 */
	private List<String> placeSelectedFacilityTags;
	/**
	 * Service entries in display order. Entry i matches entry i of each of the five view lists
	 * below, and saveFacilityService relies on that match by index.
	 */
	private List<FacilityServiceInfo> placeServices;
	private FacilityServiceReq req;
	private GetPlaceServiceResp placeServiceResp;
	private List<GetPlaceServiceInfo> placeServiceInfos;
	private GetPlaceServiceResp placeServiceUnitResp;
	private List<GetPlaceServiceInfo> placeServiceUnitInfos;
    private LinearLayout place_paidservice_list;
    private ScrollView scroll_view;
	private HandlerPlaceFacility mHandlerPlaceFacility = null;
	/**
	 * Parallel lists of row views, one element per paid service row. addPaidservice appends to all
	 * five and the delete dialog removes from all five, so their lengths stay equal to
	 * placeServices.
	 */
	private List<TextView> service_type_list = new ArrayList<TextView>();
	private List<TextView> price_type_content_list = new ArrayList<TextView>();
	private List<EditText> place_paidservice_detailName_list = new ArrayList<EditText>();
	private List<EditText> place_paidservice_detailPrice_list = new ArrayList<EditText>();
	private List<EditText> place_paidservice_comments_list = new ArrayList<EditText>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.place_facility_layout);
		
		// initData must run before initPaidserviceList because it sets placeServices. initTitleBar
		// must also run first so the save button exists before any rows do.
		initData();
		initTitleBar();
		initPaidserviceList();
		
	
	}
	
	private void initData() {
		mHandlerPlaceFacility = new HandlerPlaceFacility(mActivity);
		// The starting intent must carry a PlaceInfo under "place"; the next lines dereference it
		// without a null check.
		placeInfo = (PlaceInfo) getIntent().getSerializableExtra("place");
		placeSelectedFacilityTags = placeInfo.getPlaceFacilityTags();
		placeServices = placeInfo.getPlaceServices();
		req = new FacilityServiceReq();
		req.setId(placeInfo.getId());
		req.setFacilityText(placeInfo.getFacilityText());
		req.setPlaceFacilityTags(placeSelectedFacilityTags);
		req.setPlaceServices(placeServices);
		MetadataHttpClient client = MetadataHttpClient.getInstance(mActivity);
		// Only the facilities reply is forwarded to the handler. The service and unit replies just
		// store their items for the pickers.
		client.getFacilities(mCallbackGetFacilities);
		client.getPlaceService(mCallbackGetPlaceService);
		
		client.getPlaceServiceUnit(callBackGetPlaceServiceUnit);
		
	}
	
	/**
	 * Stores the service option items. On a non-200 or empty reply nothing is stored and
	 * placeServiceInfos stays null, so pickers return early and new rows get no default option. A
	 * parse exception finishes the activity.
	 */
	RequestRawResultCallback mCallbackGetPlaceService = new RequestRawResultCallback() {
		@Override
		public void onRequestRawResult(EtResponse resp) {
			try{
				if (resp != null && resp.getResponseCode() == 200
						&& !StringUtils.isEmpty(resp.getResponseBody())) {
					placeServiceResp = JSON.parseObject(resp.getResponseBody(), GetPlaceServiceResp.class);
					placeServiceInfos = placeServiceResp.getItems();
						
				}
			} catch (Exception e) {
				e.printStackTrace();
				mActivity.finish();
			}
		}
	};
	
	/**
	 * Same pattern as the service option callback, but it fills the price unit items used by the
	 * unit picker and by new-row defaults.
	 */
	RequestRawResultCallback callBackGetPlaceServiceUnit = new RequestRawResultCallback() {
		@Override
		public void onRequestRawResult(EtResponse resp) {
			try{
				if (resp != null && resp.getResponseCode() == 200
						&& !StringUtils.isEmpty(resp.getResponseBody())) {
					placeServiceUnitResp = JSON.parseObject(resp.getResponseBody(), GetPlaceServiceResp.class);
					placeServiceUnitInfos = placeServiceUnitResp.getItems();
					
				}
			} catch (Exception e) {
				e.printStackTrace();
				mActivity.finish();
			}
		}
	};

	private void initPaidserviceList() {
		place_paidservice_list = (LinearLayout) findViewById(R.id.place_paidservice_list);
		scroll_view = (ScrollView) findViewById(R.id.scroll_view);
		// Existing services are shown without scrolling. At this point the option and unit lists
		// are usually not loaded, so rows show only the values stored in each service.
		if (placeServices != null && placeServices.size() > 0) {
			for (int i = 0; i < placeServices.size(); i++) {
				addPaidservice(placeServices.get(i),false);
			}
		}
	}

	/**
	 * Returns the first position whose string equals name exactly, or -1 when Utils.length gives
	 * 0, name is blank or nothing matches. Example: names [A, B] and name "B" give 1.
	 */
	private int getIndexByName(List<String> names,String name) {
		if (Utils.length(names) == 0 || StringUtils.isBlank(name)) {
			return -1;
		} else {
			for (int i = 0; i < names.size(); i ++) {
				if (name.equals(names.get(i))) {
					return i;
				}
			}
			return -1;
		}
	}

	RequestRawResultCallback mCallbackGetFacilities = new RequestRawResultCallback() {
		@Override
		public void onRequestRawResult(EtResponse resp) {
			try{
				// Starts as the error message and is swapped for the success message only after a
				// good reply parses. The handler therefore always gets exactly one of the two.
				Message msg = mHandlerPlaceFacility.obtainMessage(GetFacilitiesError);
				if (resp != null && resp.getResponseCode() == 200
						&& !StringUtils.isEmpty(resp.getResponseBody())) {
					
					facilitiesResp = JSON.parseObject(resp.getResponseBody(), GetFacilitiesResp.class);
					msg = mHandlerPlaceFacility.obtainMessage(GetFacilitiesSuccess);
				}
				
				mHandlerPlaceFacility.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
				mActivity.finish();
			}
		}
	};
	
	/**
	 * Builds one checkbox row per facility. Each checkbox's tag holds its row index, which
	 * onCheckedChanged uses to look up the facility in facilitiesInfos.
	 */
	private void initFacilityList() {
		if(facilitiesResp != null){
			facilitiesInfos = facilitiesResp.getItems();
			LinearLayout place_facility_list = (LinearLayout) findViewById(R.id.place_facility_list);
			for (int i = 0; i < facilitiesInfos.size(); i++) {
				GetFacilitiesInfo info = facilitiesInfos.get(i);
				View view = LayoutInflater.from(this).inflate(R.layout.place_facility_list_item, null);
				TextView facility_name = (TextView) view.findViewById(R.id.facility_name);
				ImageView facility_icon = (ImageView) view.findViewById(R.id.facility_icon);
				CheckBox is_edit = (CheckBox) view.findViewById(R.id.is_edit);
				is_edit.setOnCheckedChangeListener(this);
				is_edit.setTag(i);
				facility_name.setText(info.getValue());
				// The icon is picked by exact value match; rows whose value matches no branch with
				// a resource keep the layout's default background.
				if (info.getValue().equals("WIFI")) {
					facility_icon.setBackgroundResource(R.drawable.ic_wifi);
				} else if(info.getValue().equals("停车场")) {
					facility_icon.setBackgroundResource(R.drawable.ic_parking);
				} else if(info.getValue().equals("餐饮")) {
					facility_icon.setBackgroundResource(R.drawable.ic_restaurant);
				} else if(info.getValue().equals("客房")) {
					facility_icon.setBackgroundResource(R.drawable.ic_room);
				} else if(info.getValue().equals("麦克风")) {
					facility_icon.setBackgroundResource(R.drawable.ic_microphone);
				} else if(info.getValue().equals("投影仪")) {
				} else if(info.getValue().equals("电视")) {
				} else if(info.getValue().equals("演讲台")) {
				} else if(info.getValue().equals("白板")) {
				}
				// The listener is already set here, so setChecked(true) calls onCheckedChanged.
				// Its contains check keeps this from adding a duplicate tag.
				if (placeSelectedFacilityTags.contains(info.getValue())) {
					is_edit.setChecked(true);
				}
				place_facility_list.addView(view);
			}
			//设施描述
			place_facility_description = (EditText) findViewById(R.id.place_facility_description);
			// The description field is found only after facilities load. Until then the field is
			// null and save falls back to the text already in placeInfo.
			place_facility_description.setText(placeInfo.getFacilityText());
			
			TextView add_paidservice = (TextView) findViewById(R.id.add_paidservice);
			// The add-row button gets its listener only after a successful facilities reply.
			add_paidservice.setOnClickListener(this);
		}
		
	}
	
	private void initTitleBar(){
		mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
		mTitleBarView.setTitle("设施与服务");
		mTitleBarView.setRightBtnTitle("保存");
		
		Drawable drawable = getResources().getDrawable(R.drawable.ic_back_title);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		mTitleBarView.setLeftBtnDrawable(drawable,null, null, null);
		
		mTitleBarView.setLeftBtnListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 // Leaving through the back button returns a null result intent and saves nothing.
				 UISwitcher.goBackFinishWithResult(mActivity,null);
			}
		});
		
		mTitleBarView.setRightBtnListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				saveFacilityService();
			}
		});
		
	}
	
	private void saveFacilityService(){
		if (placeServices != null && placeServices.size() > 0) {
			// Copies each row's views into the matching service object by index. Option name and
			// unit name are read back from the displayed text, not from the ids.
			for (int i = 0; i < placeServices.size(); i++) {
				FacilityServiceInfo info = placeServices.get(i);
				info.setOptionName(service_type_list.get(i).getText().toString());
				info.setDetailPriceUnit(price_type_content_list.get(i).getText().toString());
				info.setDetailName(place_paidservice_detailName_list.get(i).getText().toString());
				String detailPrice = place_paidservice_detailPrice_list.get(i).getText().toString();
				// An empty price field leaves the service's existing detailPrice unchanged.
				if(!TextUtils.isEmpty(detailPrice)){
					info.setDetailPrice(Double.parseDouble(place_paidservice_detailPrice_list.get(i).getText().toString()));
				}
				info.setComments(place_paidservice_comments_list.get(i).getText().toString());
			}
			
		}
		// Uses the stored text when the description field was never created because facilities did
		// not load.
		String facilityText = place_facility_description == null ? placeInfo.getFacilityText() : place_facility_description.getText().toString();
		req.setFacilityText(facilityText);
		req.setPlaceFacilityTags(placeSelectedFacilityTags);
		req.setPlaceServices(placeServices);
		// Every message HandlerPlaceFacility receives hides this dialog first.
		showProgressDialog();
		String requestData = JSON.toJSONString(req);
		MetadataHttpClient client = MetadataHttpClient.getInstance(mActivity);
		client.saveFacilityService(requestData, mCallbackFacility);
	}
	/**
	 * Maps a 200 reply with a non-empty body to success and anything else, including a null
	 * response, to failure.
	 */
	RequestRawResultCallback mCallbackFacility = new RequestRawResultCallback() {
		@Override
		public void onRequestRawResult(EtResponse resp) {
			Message msg = null;
			if (resp != null && resp.getResponseCode() == 200
					&& !StringUtils.isEmpty(resp.getResponseBody())) {
				
				msg  = mHandlerPlaceFacility.obtainMessage(RequestConstants.MSG_RESPONSE_SUCCESS);
				
			} else {
				msg  = mHandlerPlaceFacility.obtainMessage(RequestConstants.MSG_RESPONSE_FAILURE);
			}
			
			
			mHandlerPlaceFacility.sendMessage(msg);
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_paidservice:
			// The new empty service is added to placeServices before addPaidservice appends its
			// views, so both sides stay at the same index.
			FacilityServiceInfo info = new FacilityServiceInfo();
			if(placeServices == null){
				placeServices = new ArrayList<FacilityServiceInfo>();
			}
			placeServices.add(info);
			addPaidservice(info,true);
			break;

		default:
			break;
		}
	}

	
	
	/**
	 * Inflates one service row, adds its views to the five parallel lists, fills them from service
	 * and wires the price watcher, delete, option picker and unit picker. When isneedscroll is
	 * true the row is new: it gets default choices and the list scrolls to it.
	 */
	private void addPaidservice(final FacilityServiceInfo service,boolean isneedscroll) {
		final View paidservice_item = LayoutInflater.from(this).inflate(R.layout.add_paidservice_item, null);
		TextView delete_paidservice = (TextView) paidservice_item.findViewById(R.id.delete_paidservice);
		final TextView service_type = (TextView) paidservice_item.findViewById(R.id.service_type);
		LinearLayout price_type = (LinearLayout) paidservice_item.findViewById(R.id.price_type);
		final TextView price_type_content = (TextView) paidservice_item.findViewById(R.id.price_type_content);
		final EditText place_paidservice_detailName = (EditText) paidservice_item.findViewById(R.id.place_paidservice_detailName);
		final EditText place_paidservice_detailPrice = (EditText) paidservice_item.findViewById(R.id.place_paidservice_detailPrice);
		final EditText place_paidservice_comments = (EditText) paidservice_item.findViewById(R.id.place_paidservice_comments);
		
		service_type_list.add(service_type);
		price_type_content_list.add(price_type_content);
		place_paidservice_detailName_list.add(place_paidservice_detailName);
		place_paidservice_detailPrice_list.add(place_paidservice_detailPrice);
		place_paidservice_comments_list.add(place_paidservice_comments);
		
		
		//新添加
		if(isneedscroll){
			// New rows default to the first option and the first unit only when both lists have
			// loaded. Otherwise both fields start blank.
			if (placeServiceInfos != null &&placeServiceUnitInfos != null) {
				//默认选择第一项
				service.setOptionName(placeServiceInfos.get(0).getName());
				service.setOptionId(placeServiceInfos.get(0).getId());
				service.setDetailPriceUnit(placeServiceUnitInfos.get(0).getName());
				service.setDetailPriceUnitId(placeServiceUnitInfos.get(0).getId());
			}			
		}

		price_type_content.setText(service.getDetailPriceUnit());
		service_type.setText(service.getOptionName());
		place_paidservice_detailName.setText(service.getDetailName());
		// A price of zero or less is left blank; saving with the field still empty keeps the
		// stored value.
		if(service.getDetailPrice() > 0){
			place_paidservice_detailPrice.setText(service.getDetailPrice()+"");
		}
		place_paidservice_comments.setText(service.getComments());
		
		// Limits price input. Text with a dot keeps at most two decimals, for example "12.345":
		// the dot is at 2 and 6-1-2=3>2, so it becomes "12.34". Text without a dot keeps seven
		// characters, so "12345678" becomes "1234567". A lone "." becomes "0.". A leading zero not
		// followed by a dot is cut to "0". Each setText runs this method again, and the shortened
		// text passes every check.
		place_paidservice_detailPrice.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.toString().contains(".")) {
					//如果点后面的字数大于两位。，则截取前面所有字符+点+前两位字数
					if(s.length() - 1 - s.toString().indexOf(".") > 2){
						s = s.toString().subSequence(0, 
								s.toString().indexOf(".") + 3);
						place_paidservice_detailPrice.setText(s);
						place_paidservice_detailPrice.setSelection(s.length());
					}
				} else {
					//如果不包含点，只能输入7位
					if(s.toString().length()>7){
						s = s.toString().subSequence(0, 7);
						place_paidservice_detailPrice.setText(s);
						place_paidservice_detailPrice.setSelection(s.length());
					}
				}
				
				// substring(0) is the whole trimmed string, so this matches only when the text is
				// exactly a dot.
				if(s.toString().trim().substring(0).equals(".")){
					
					s = "0" + s;
					place_paidservice_detailPrice.setText(s);
					place_paidservice_detailPrice.setSelection(2);
				}
				
				
				// Checks s as changed by the steps above. "05" becomes "0", while "0.5" is kept
				// because its second character is the dot.
				if (s.toString().startsWith("0") && 
						s.toString().trim().length()>1) {
					if (!s.toString().substring(1,2).equals(".")) {
						place_paidservice_detailPrice.setText(s.subSequence(0, 1));
						place_paidservice_detailPrice.setSelection(1);
						return;
					}
				}
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		// After confirmation, removes the service from placeServices and each of its views from
		// the layout and from the parallel lists by object. This keeps the lists aligned with
		// placeServices.
		delete_paidservice.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
			    AlertDialog.Builder builder = new AlertDialog.Builder(PlaceFacilityActivity.this);     
			    builder.setTitle("确定删除该服务项？");
			  
			    builder.setPositiveButton(getString(R.string.ok),
	                    new DialogInterface.OnClickListener() {
	                        @Override
	                        public void onClick(DialogInterface dialog, int whichButton) {
	                        	placeServices.remove(service);
	                        	place_paidservice_list.removeView(paidservice_item);
	                        	service_type_list.remove(service_type);
	                        	price_type_content_list.remove(price_type_content);
	                        	place_paidservice_detailName_list.remove(place_paidservice_detailName);
	                        	place_paidservice_detailPrice_list.remove(place_paidservice_detailPrice);
	                        	place_paidservice_comments_list.remove(place_paidservice_comments);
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

		// Opens a picker of option names with the current text preselected. Choosing one sets the
		// text and takes optionId from the same position in placeServiceInfos.
		service_type.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (Utils.length(placeServiceInfos) == 0) {
					return;
				}
				List<String> servicetypeListData = initServicetypeListData(placeServiceInfos);
				
				int selectedIndex = getIndexByName(servicetypeListData,service_type.getText().toString());
				
				FacilityServicePopupwindow window = new FacilityServicePopupwindow(mActivity, servicetypeListData, selectedIndex);
				window.setTitle("选择服务项");
				window.showAtLocation((View) findViewById(R.id.mainview), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				window.setContentChangeListener(new FacilityServicePopupwindow.ContentChangeListener() {
					
					@Override
					public void setContent(String content,int position) {
						service_type.setText(content);
						service.setOptionId(placeServiceInfos.get(position).getId());
					}
				});
			}
		});
		
		// Unit picker. It works like the option picker but sets detailPriceUnitId from
		// placeServiceUnitInfos; the unit name itself is read from the text on save.
		price_type.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (Utils.length(placeServiceUnitInfos) == 0) {
					return;
				}
				List<String> priceTypeListData = initServicetypeListData(placeServiceUnitInfos);
				
				int selectedIndex = getIndexByName(priceTypeListData,price_type_content.getText().toString());
				
				FacilityServicePopupwindow window = new FacilityServicePopupwindow(mActivity, priceTypeListData,selectedIndex);
				window.setTitle("选择价格单位");
				window.showAtLocation((View) findViewById(R.id.mainview), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				window.setContentChangeListener(new FacilityServicePopupwindow.ContentChangeListener() {
					
					@Override
					public void setContent(String content,int position) {
						price_type_content.setText(content);
						service.setDetailPriceUnitId(placeServiceUnitInfos.get(position).getId());
					}
				});
			}
		});
		
		place_paidservice_list.addView(paidservice_item);
		if (isneedscroll) {
			// The scroll is posted rather than run at once, so the new row is already added when
			// the list scrolls to the bottom.
			handler.post(new Runnable() {
				
				@Override
				public void run() {
					scroll_view.fullScroll(ScrollView.FOCUS_DOWN);
				}
			});
		}
	}
	
	 /**
	  * Created with the activity, so it posts to the main thread; it is used only for the scroll
	  * above.
	  */
	 private Handler handler = new Handler();
	/**
	 * Maps infos to their names in the same order, so a picker position indexes straight back into
	 * the info list.
	 */
	private List<String> initServicetypeListData(List<GetPlaceServiceInfo> placeServiceInfos) {

		List<String> service_type_list = new ArrayList<String>();
		
		for (GetPlaceServiceInfo info : placeServiceInfos) {
			service_type_list.add(info.getName());
		}
		return service_type_list;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The tag was set to the row index in initFacilityList. The contains checks keep the tag
		// list free of duplicates and ignore removing a value that is absent.
		int i = (Integer) buttonView.getTag();
		GetFacilitiesInfo info = facilitiesInfos.get(i);
		String value = info.getValue();
		if (isChecked) {
			if (!placeSelectedFacilityTags.contains(value)) {
				placeSelectedFacilityTags.add(value);
			}
		} else {
			if (placeSelectedFacilityTags.contains(value)) {
				placeSelectedFacilityTags.remove(value);
			}
		}
	}
	
	
	/**
	 * Handles both the facilities load result and the save result on the thread it was created on.
	 * The weak reference is used only for toasts.
	 */
	class HandlerPlaceFacility extends Handler{

		private WeakReference<Activity> mOuter;
		
		public HandlerPlaceFacility(Activity activity){
			mOuter = new WeakReference<Activity>(activity);
		}
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			hideProgressDialog();
			Activity outer = mOuter.get();
			switch (msg.what) {
			// On a successful save, copies the sent fields from req into placeInfo and returns it
			// under the same "place" key it was read from.
			case RequestConstants.MSG_RESPONSE_SUCCESS:
				Intent intent = new Intent();
				placeInfo.setId(req.getId());
				placeInfo.setFacilityText(req.getFacilityText());
				placeInfo.setPlaceFacilityTags(req.getPlaceFacilityTags());
				placeInfo.setPlaceServices(req.getPlaceServices());
				intent.putExtra("place", placeInfo);
				UISwitcher.goBackFinishWithResult(mActivity,intent);
				AppUtils.toastShort(outer, R.string.place_data_success);
				break;
			case RequestConstants.MSG_RESPONSE_FAILURE:
				AppUtils.toastShort(outer, R.string.response_error);
				break;
			case GetFacilitiesSuccess:
				initFacilityList();
				break;
			case GetFacilitiesError:
				AppUtils.toastShort(outer, R.string.response_error);
				break;
			}
		}
		
	};
	
}
