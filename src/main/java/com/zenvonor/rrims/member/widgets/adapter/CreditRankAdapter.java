/*
 * Binds a credit ranking list to rows of R.layout.item_credit_rank, reusing each row view through
 * a ViewHolder whose fields xUtils injects from the annotated ids. The adapter reads straight from
 * the list it was given, so count, items and ids follow that list. Avatars are fetched by
 * AsyncImageLoader, which is backed by the memory and file caches from ImageCacheManager. The
 * BitmapUtils instance is only used to drive a scroll listener that pauses loading while the list
 * flings. Rows 0 to 14 and row 16 show a ranked member, and row 15 is drawn as a divider.
 */
package com.zenvonor.rrims.member.widgets.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.PauseOnScrollListener;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zenvonor.rrims.member.R;
import com.zenvonor.rrims.member.beans.CreditRankItem;
import com.zenvonor.rrims.member.cache.AsyncImageLoader;
import com.zenvonor.rrims.member.cache.ImageCacheManager;
import com.zenvonor.rrims.member.utils.Constants;
import com.zenvonor.rrims.member.utils.Urls;
import com.zenvonor.rrims.member.widgets.CircleImageView;

import java.util.List;

public class CreditRankAdapter implements ListAdapter {
	private List<CreditRankItem> mList;
	private Context mContext;
	private BitmapUtils mBitmapUtils;
	private AsyncImageLoader imageLoader;

	/**
	 * Calling setOnScrollListener on listView replaces any listener set before. The flags false,
	 * true keep loads running during a normal scroll and pause them only on a fling.
	 */
	public CreditRankAdapter(Context activity,
			List<CreditRankItem> list, ListView listView) {
		mList = list;
		mContext = activity;
		// 配置BitmapUtils
		mBitmapUtils = new BitmapUtils(mContext);
		// 设置默认显示的图片
		mBitmapUtils.configDefaultLoadingImage(R.drawable.pic_default_man);
		// 设置默认加载失败后显示的图片
		mBitmapUtils.configDefaultLoadFailedImage(R.drawable.pic_default_man);
		// 获取缓存管理器
		ImageCacheManager cacheMgr = new ImageCacheManager(activity);
		// 配置新的图片异步加载器
		imageLoader = new AsyncImageLoader(activity,
				cacheMgr.getMemoryCache(), cacheMgr.getPlacardFileCache());
		
		// 配置滑动监听，快速滑动时暂停加载图片，停止后继续加载
		listView.setOnScrollListener(new PauseOnScrollListener(mBitmapUtils,
				false, true));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_credit_rank, parent, false);
			// 注入view
			ViewUtils.inject(viewHolder, convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();

		}
		// Position 15 is left to the divider block below. Every other bound row first makes the
		// avatar visible again, because a recycled view may have come from the divider row, which
		// hides it.
		if (position < 15 || position == 16) {
			viewHolder.ivAvatar.setVisibility(View.VISIBLE);
			CreditRankItem creditRankItem = mList.get(position);
			String url;
			url = Urls.getURL_getFaceImage() + mList.get(position).getImage();
			// The url is stored on the avatar view before loading, so a recycled view carries the
			// address of the row it now shows.
			viewHolder.ivAvatar.setTag(url);
			// Ranks 1 to 3 show a medal icon instead of a number. For example, rank 2 hides tvRank
			// and shows icon_rank_second. Both rank views get their visibility set in each branch
			// because a recycled row may still carry the other style.
			if (creditRankItem.getRank() < 4) {
				viewHolder.tvRank.setVisibility(View.GONE);
				viewHolder.ivRank.setVisibility(View.VISIBLE);
				viewHolder.creditDetailsItemLayout.setBackgroundColor(convertView.getResources().getColor(R.color.after_four_rank_background));
				if (creditRankItem.getRank() == 1) {
					viewHolder.ivRank.setImageResource(R.drawable.icon_rank_first);
				}
				if (creditRankItem.getRank() == 2) {
					viewHolder.ivRank
							.setImageResource(R.drawable.icon_rank_second);
				}
				if (creditRankItem.getRank() == 3) {
					viewHolder.ivRank.setImageResource(R.drawable.icon_rank_third);
				}
			} else {
				viewHolder.tvRank.setVisibility(View.VISIBLE);
				viewHolder.ivRank.setVisibility(View.GONE);
				viewHolder.creditDetailsItemLayout.setBackgroundColor(convertView.getResources().getColor(R.color.after_four_rank_background));
				viewHolder.tvRank.setText(creditRankItem.getRank().toString());
			}
			viewHolder.tvMemberName.setText(creditRankItem.getMemberName());
			viewHolder.tvCredit.setText(creditRankItem.getCredit().toString());
			// 加载图片
			Bitmap bmp = imageLoader.loadBitmap(viewHolder.ivAvatar,
					url, true);
			// When the loader returns no bitmap, a placeholder is chosen by sex. A null or empty
			// value, SEX_MALE or any unknown value shows the man picture, and only SEX_FEMALE
			// shows the woman picture.
			if (bmp == null) {
				if (creditRankItem.getSex() == null
						|| creditRankItem.getSex().equals("")) {
					viewHolder.ivAvatar
							.setImageResource(R.drawable.pic_default_man);
				} else {
					switch (creditRankItem.getSex()) {
					case Constants.SEX_MALE:
						viewHolder.ivAvatar
								.setImageResource(R.drawable.pic_default_man);
						break;
					case Constants.SEX_FEMALE:
						viewHolder.ivAvatar
								.setImageResource(R.drawable.pic_default_woman);
						break;
					default: // 设置为未知性别时的头像
						viewHolder.ivAvatar
								.setImageResource(R.drawable.pic_default_man);
						break;
					}
				}
			} else {
				viewHolder.ivAvatar.setImageBitmap(bmp);
			}
		}

		// 第16个显示的样式
		if (position == 15) {
			// This runs after the binding block so the divider look is what shows. Clearing name
			// and credit keeps a recycled row from showing an earlier member's data.
			viewHolder.tvRank.setVisibility(View.VISIBLE);
			viewHolder.ivRank.setVisibility(View.GONE);
			viewHolder.tvRank.setText("┋");
			viewHolder.tvMemberName.setText("");
			viewHolder.tvCredit.setText("");
			viewHolder.ivAvatar.setVisibility(View.GONE);
		}
		return convertView;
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
		// Ids come from each item's own getItemId, and hasStableIds below reports them as stable.
		return mList.get(position).getItemId();
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public int getItemViewType(int position) {
		return 1;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return true;
	}

	@Override
	public boolean isEnabled(int position) {
		return true;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
	}

	@Override
	public boolean isEmpty() {
		// An empty list makes this true, which lets a ListView show its empty view.
		return mList.size() == 0;
	}

	/**
	 * Holds the row's child views so getView looks them up once per inflated row rather than on
	 * every bind.
	 */
	static class ViewHolder {
		@ViewInject(R.id.ivSculaylpture)
		CircleImageView ivAvatar;
		@ViewInject(R.id.ivRank)
		ImageView ivRank;
		@ViewInject(R.id.tvRank)
		TextView tvRank;
		@ViewInject(R.id.tvMemberName)
		TextView tvMemberName;
		@ViewInject(R.id.tvCredit)
		TextView tvCredit;
		@ViewInject(R.id.creditDetailsItemLayout)
		LinearLayout creditDetailsItemLayout;
	}

}
