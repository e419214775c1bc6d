/*
 * Shows goods from a list as rows of R.layout.item_goods for either the gift screen or the recycle
 * screen. The choice is fixed at construction by which fragment is passed and by isGift. Each row
 * shows the name and credit cost, a struck-through old cost when the item is on sale, and a
 * thumbnail that AsyncImageLoader loads from a compressed picture address. Gift rows also show
 * sales, stock and a wish-list button that posts an add or delete request, locks itself against
 * repeated taps and rebinds the rows on success. Tapping a thumbnail opens the fragment's popup
 * and loads the full picture into its big-picture view with BitmapUtils, while a shared loading
 * dialog is shown.
 */
package com.zenvonor.rrims.member.widgets.adapter;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.PauseOnScrollListener;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.litesuits.common.utils.BitmapUtil;
import com.zenvonor.rrims.member.R;
import com.zenvonor.rrims.member.activities.base.BaseActivity;
import com.zenvonor.rrims.member.beans.GoodsInfo;
import com.zenvonor.rrims.member.cache.AsyncImageLoader;
import com.zenvonor.rrims.member.cache.ImageCacheManager;
import com.zenvonor.rrims.member.cache.ImageLoadingDialog;
import com.zenvonor.rrims.member.fragments.GiftFragment;
import com.zenvonor.rrims.member.fragments.RecycleFragment;
import com.zenvonor.rrims.member.net.response.base.BaseResponse;
import com.zenvonor.rrims.member.utils.Tools;
import com.zenvonor.rrims.member.utils.Urls;
import com.zenvonor.rrims.member.widgets.ImageControl;
import com.zenvonor.rrims.member.widgets.RefreshListView;

import java.util.List;

public class GiftOrRecycleInfoAdapter extends BaseAdapter {
	private static final String TAG_LOG = GiftOrRecycleInfoAdapter.class
			.getSimpleName();
	private List<GoodsInfo> mList;
	private BaseActivity mActivity;
	private BitmapUtils mBitmapUtils;
	private GiftFragment mGiftFragment;
	private RecycleFragment mRecycleFragment;
	private ImageLoadingDialog dialog;
	private boolean isGift;
	private Bitmap errorImage;
	private AsyncImageLoader imageLoader;

	/**
	 * Constructor for the gift screen. mRecycleFragment stays null, so a picture tap only finds a
	 * fragment when isGift is true here.
	 */
	public GiftOrRecycleInfoAdapter(GiftFragment fragment,
			List<GoodsInfo> list, RefreshListView refreshListView,
			boolean isGift) {
		mGiftFragment = fragment;
		initAdapter(((BaseActivity) fragment.getActivity()), list,
				refreshListView, isGift);
		// 获取缓存管理器
		ImageCacheManager cacheMgr = new ImageCacheManager(fragment
				.getActivity());
		// 配置新的图片异步加载器
		imageLoader = new AsyncImageLoader(fragment.getActivity(),
				cacheMgr.getMemoryCache(), cacheMgr.getPlacardFileCache());
	}

	/**
	 * Constructor for the recycle screen. mGiftFragment stays null, so a picture tap only finds a
	 * fragment when isGift is false here.
	 */
	public GiftOrRecycleInfoAdapter(RecycleFragment fragment,
			List<GoodsInfo> list, RefreshListView refreshListView,
			boolean isGift) {
		mRecycleFragment = fragment;
		initAdapter(((BaseActivity) fragment.getActivity()), list,
				refreshListView, isGift);
		// 获取缓存管理器
		ImageCacheManager cacheMgr = new ImageCacheManager(fragment
				.getActivity());
		// 配置新的图片异步加载器
		imageLoader = new AsyncImageLoader(fragment.getActivity(),
				cacheMgr.getMemoryCache(), cacheMgr.getPlacardFileCache());
	}

	/**
	 * Setup shared by both constructors. The flags true, true pause BitmapUtils loads during both
	 * scrolling and flinging. The list is passed as the extra listener so its own scroll handling
	 * keeps receiving events.
	 */
	private void initAdapter(BaseActivity activity, List<GoodsInfo> list,
			RefreshListView refreshListView, boolean isGift) {
		mList = list;
		mActivity = activity;
		int image_load_failed_id = R.drawable.pic_image_load_failed;

		// 配置BitmapUtils
		mBitmapUtils = new BitmapUtils(mActivity)
				.configDefaultLoadFailedImage(image_load_failed_id);
		// One loading dialog serves every row. Touches outside it cannot close it, so only the
		// big-picture load callbacks dismiss it.
		dialog = new ImageLoadingDialog(activity);
		mBitmapUtils = new BitmapUtils(activity)
				.configDefaultLoadFailedImage(image_load_failed_id);
		dialog.setCanceledOnTouchOutside(false);
		this.isGift = isGift;
		// The failure drawable is turned into a Bitmap once, because ImageControl.imageInit takes
		// a Bitmap when the big picture fails to load.
		errorImage = BitmapUtil.drawableToBitmap(mActivity.getResources()
				.getDrawable(image_load_failed_id));

		// 配置滑动监听，当滑动时，暂停加载图片，当滑动停止后，继续加载
		refreshListView.setOnScrollListener(new PauseOnScrollListener(
				mBitmapUtils, true, true, refreshListView));
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are the goods' own ids.
		return mList.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mActivity).inflate(
					R.layout.item_goods, parent, false);
			// 注入view
			ViewUtils.inject(viewHolder, convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();

		}
		// 测量期间不绑定数据，防止下拉刷新后图片显示错位
		if (!(parent instanceof RefreshListView
				&& ((RefreshListView) parent).isOnMeasure())) {

			// goods is final so the click handlers created below keep the item from this binding.
			// A null entry leaves the row showing whatever it held before.
			final GoodsInfo goods = mList.get(position);
			if (goods != null) {
				viewHolder.tvName.setText(goods.getName());
				// For example, a credit cost of 100 with unit 件 shows 积分：100/件.
				viewHolder.tvCreditCost.setText("积分："
						+ goods.getCreditCost() + "/" + goods.getUnit());
				if (goods.isOnSale()) {
					viewHolder.tvCreditCost.setTextColor(mActivity
							.getResources().getColor(R.color.red_text));
					// setFlags replaces every paint flag with strike-through plus anti-alias. The
					// not-on-sale branch only clears the text, so the flag remains on a recycled
					// view but has nothing to draw.
					viewHolder.tvOldCreditCost.getPaint().setFlags(
							Paint.STRIKE_THRU_TEXT_FLAG
									| Paint.ANTI_ALIAS_FLAG);
					viewHolder.tvOldCreditCost.setText(goods.getOldCreditCost()
							+ "/" + goods.getUnit());
				} else {
					viewHolder.tvCreditCost.setTextColor(mActivity
							.getResources().getColor(R.color.green_text));
					viewHolder.tvOldCreditCost.setText("");
				}
				// isGift never changes for one adapter, so the views hidden in the else branch
				// never need to be shown again.
				if (isGift) {
					viewHolder.tvSalesVolume.setText("销量："
							+ goods.getSalesVolume().toString());
					String storeNum;
					// A stock of 0 shows 缺货 in place of the number.
					if (goods.getStoreNum() == 0) {
						storeNum = "缺货";
					} else {
						storeNum = goods.getStoreNum().toString();
					}
					viewHolder.tvStoreNum.setText("库存：" + storeNum);
					// A desire state of "0" means the item is not in the wish list. Any other
					// value shows the added icon.
					if ("0".equals(goods.getDesireState())) {
						viewHolder.ibtnAddDesire
								.setImageResource(R.drawable.icon_desire_not_add);
					} else {
						viewHolder.ibtnAddDesire
								.setImageResource(R.drawable.icon_desire_added);
					}
					// The state is stored on the button so the click handler reads the state of
					// the row the button shows now.
					viewHolder.ibtnAddDesire.setTag(goods.getDesireState());
					final ViewHolder holder = viewHolder;
					holder.ibtnAddDesire
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									// 阻止连续点击。
									holder.ibtnAddDesire.setClickable(false);
									// The button is made both unclickable and disabled at once.
									// The Handler created next, on the UI thread, sets both back
									// after 3000 ms, so a second tap within that time does
									// nothing.
									final ImageButton ibtnAddDesire_final = (ImageButton) v;
									ibtnAddDesire_final.setEnabled(false);

									// 实现防点击过快控制。
									Handler mHandler = new Handler() {
										@Override
										public void handleMessage(
												Message msg) {
											super.handleMessage(msg);
											holder.ibtnAddDesire
													.setClickable(true);
											ibtnAddDesire_final
													.setEnabled(true);
										}
									};
									// 3秒后再点击加入愿望单。
									mHandler.sendEmptyMessageDelayed(0,
											3000);

									String url = "";
									boolean isAdd = false;
									// A tag of "0" selects the add address and any other tag
									// selects delete. For goods id 42, the request goes to that
									// address followed by ?giftId=42.
									if (ibtnAddDesire_final.getTag()
											.equals("0")) {
										url = Urls.getURL_addDesire();
										isAdd = true;
									} else {
										url = Urls.getURL_deleteDesire();
										isAdd = false;
									}
									url = url + "?giftId="
											+ goods.getId();
									// 检查网络连接状态
									if (!Tools
											.checkNetwork(mActivity)) {
										// Another delayed message is queued before returning. Each
										// message only sets both flags back to true, so the button
										// returns after the delay.
										mActivity.toast
												.showToast(
														mActivity
																.getString(R.string.error_network_connect_fail));
										// 3秒后恢复按钮
										mHandler.sendEmptyMessageDelayed(0,
												3000);
										return;
									}
									final String url_final = url;// 匿名内部类中使用，必须final。
									final boolean isAdd_final = isAdd;// 匿名内部类中使用，必须final。
									mActivity
											.getHttpUtils()
											.send(HttpRequest.HttpMethod.POST,
													url_final,
													mActivity
															.getSessionParams(),
													new RequestCallBack<Object>() {
														@Override
														public void onSuccess(
																ResponseInfo<Object> objectResponseInfo) {
															// The raw response is parsed into a BaseResponse so
															// that only its result code and message are checked.
															BaseResponse response = mActivity
																	.convertResponse(
																			objectResponseInfo,
																			BaseResponse.class);
															// On success the button is unlocked at once instead
															// of after the delay. The earlier delayed message
															// still arrives later and sets the same flags again.
															if (response
																	.getResultCode() == BaseResponse.SUCCESS) {
																holder.ibtnAddDesire
																		.setClickable(true);
																ibtnAddDesire_final
																		.setEnabled(true);
																// goods is updated and the rows are rebound, so
																// the button shows the state of the goods its row
																// holds now, even if it was recycled meanwhile.
																if (isAdd_final) {
																	goods
																			.setDesireState("1");
																	BaseActivity.mainActivity
																			.refreshProgressBarView();
																} else {
																	goods
																			.setDesireState("0");
																	BaseActivity.mainActivity
																			.refreshProgressBarView();
																}
																notifyDataSetChanged();
															}

															else {
																// A non-success result code is sent to onFailure
																// with a null exception, so the server's message is
																// shown through the same recovery path.
																onFailure(
																		null,
																		response.getMsg());
															}
														}

														@Override
														public void onFailure(
																HttpException e,
																String s) {
															// 3秒后恢复按钮
															mHandler.sendEmptyMessageDelayed(
																	0, 3000);
															// A failure toast shows the text passed in: the
															// server message when called from onSuccess, or the
															// HTTP error text from the library.
															mActivity
																	.getToast()
																	.showToast(
																			s);
														}
													});
								}
							});
				} else {
					// Recycle rows have no wish list, sales or stock.
					viewHolder.ibtnAddDesire.setVisibility(View.GONE);
					viewHolder.tvSalesVolume.setVisibility(View.GONE);
					viewHolder.tvStoreNum.setVisibility(View.GONE);
				}
				// A null or blank picture address counts as no picture.
				if (goods.getPictureUrl() != null
						&& !"".equals(goods.getPictureUrl().trim())) {
					// 将图像路径切换成压缩之后的，地址一致算同张图片。
					String url = goods.getPictureUrl();
					String compressedUrl = "http://" + Urls.picsHost("pics.example") + "/images/"
							+ url.replace("Cut.", "CutCompress.");
					viewHolder.ivPic.setTag(compressedUrl);
					// 加载图片
					Bitmap bmp = imageLoader.loadBitmap(viewHolder.ivPic, compressedUrl, true);
					// When the loader returns no bitmap, the failure picture is shown in its
					// place.
					if (bmp == null) {
						viewHolder.ivPic
								.setImageResource(R.drawable.pic_image_load_failed);
					} else {						
						viewHolder.ivPic
						.setImageBitmap(bmp);
					}
					
					// The full picture uses the uncompressed path held in url, not the thumbnail
					// address.
					viewHolder.ivPic.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							// The callback passed to imageInit does nothing on a status change.
							ImageControl.ICustomMethod customMethod = new ImageControl.ICustomMethod() {
								@Override
								public void customMethod(
										Boolean currentStatus) {
								}
							};
							// 获取最大显示尺寸
							int windowWidth = mActivity.getWindowManager()
									.getDefaultDisplay().getWidth();
							// The screen size is read on each tap and captured by the load
							// callbacks as the largest size for the full picture.
							int windowHeight = mActivity.getWindowManager()
									.getDefaultDisplay().getHeight();
							// 显示加载对话框
							dialog.show();
							// isGift chooses whose big-picture view and popup are used. Each
							// branch needs its own fragment field to be set.
							if (isGift) {
								// 加载大图
								mBitmapUtils
										.display(
												mGiftFragment.getIvBigPic(),
												"http://" + Urls.picsHost("pics.example") + "/images/"
														+ url,
												new BitmapLoadCallBack<ImageControl>() {

													@Override
													public void onLoadCompleted(
															ImageControl iv,
															String uri,
															Bitmap bitmap,
															BitmapDisplayConfig config,
															BitmapLoadFrom from) {
														// The dialog is closed before the picture is laid
														// out, whether it came from the cache or the
														// network.
														dialog.dismiss();
														iv.imageInit(
																bitmap,
																windowWidth,
																windowHeight,
																0,
																customMethod);
													}

													@Override
													public void onLoadFailed(
															ImageControl iv,
															String uri,
															Drawable drawable) {
														// On failure the prepared error bitmap is laid out
														// at the same size, so the popup still shows a
														// picture.
														dialog.dismiss();
														iv.imageInit(
																errorImage,
																windowWidth,
																windowHeight,
																0,
																customMethod);
													}
												});
								// The popup opens at the bottom of the fragment layout right after
								// the load starts and does not wait for it; the dialog covers the
								// wait.
								mGiftFragment
										.getPwImage()
										.showAtLocation(
												mGiftFragment
														.getFragmentLayout(),
												Gravity.BOTTOM, 0, 0);
							} else {
								// 加载大图
								mBitmapUtils
										.display(
												mRecycleFragment.getIvBigPic(),
												"http://" + Urls.picsHost("pics.example") + "/images/"
														+ url,
												new BitmapLoadCallBack<ImageControl>() {

													@Override
													public void onLoadCompleted(
															ImageControl iv,
															String uri,
															Bitmap bitmap,
															BitmapDisplayConfig config,
															BitmapLoadFrom from) {
														dialog.dismiss();
														// 图片显示设置
														iv.imageInit(
																bitmap,
																windowWidth,
																windowHeight,
																0,
																customMethod);
													}

													@Override
													public void onLoadFailed(
															ImageControl iv,
															String uri,
															Drawable drawable) {
														dialog.dismiss();
														// 图片显示设置
														iv.imageInit(
																errorImage,
																windowWidth,
																windowHeight,
																0,
																customMethod);
													}

												});
								// The recycle screen opens its own popup in the same way once its
								// load has started.
								mRecycleFragment
										.getPwImage()
										.showAtLocation(
												mRecycleFragment
														.getFragmentLayout(),
												Gravity.BOTTOM, 0, 0);
							}
						}

					});
				} else {
					// With no picture, a no-image placeholder is shown.
					viewHolder.ivPic
							.setImageResource(R.drawable.pic_no_image);
					// Turning clickable off stops a click listener left by an earlier row of this
					// recycled view from opening that row's picture.
					viewHolder.ivPic.setClickable(false);
				}
			}
		}

		return convertView;
	}

	/**
	 * Holds the child views of a goods row, filled by ViewUtils.inject from the annotated ids when
	 * the row is first inflated.
	 */
	class ViewHolder {
		@ViewInject(R.id.ivPic_goodsItem)
		public ImageView ivPic;
		@ViewInject(R.id.tvName_goodsItem)
		public TextView tvName;
		@ViewInject(R.id.tvCreditCost_goodsItem)
		public TextView tvCreditCost;
		@ViewInject(R.id.tvOldCreditCost_goodsItem)
		public TextView tvOldCreditCost;
		@ViewInject(R.id.ibtnAddDesire_goodsItem)
		public ImageButton ibtnAddDesire;
		@ViewInject(R.id.tvSalesVolume_goodsItem)
		public TextView tvSalesVolume;
		@ViewInject(R.id.tvStoreNum_goodsItem)
		public TextView tvStoreNum;
	}
}
