/*
 * A paged, pull-to-refresh list of one shop's comments built on BaseXListView. The constructor
 * sets the list layout and the array name "results", stores the shop id and starts the first
 * refresh. The base class asks getDataSource for each page and calls getView for each row. getView
 * builds a fresh row from the item map: name, time, text, a rounded avatar loaded by ImageLoader,
 * and a star rating that lights the first N of five star images.
 */
package com.garvalor.renrenqiang;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnenix.config.Define;
import com.valnenix.data.BaseDataService;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.utils.DensityUtil;
import com.valnenix.utils.ui.BaseXListView;
import com.valnenix.utils.ui.RoundAngleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * [店铺评论列表]
 *
 */
public class ShopCommentList extends BaseXListView {
	private String shopId;

	public ShopCommentList(Context context, String shopId) {
		super(context, R.layout.forumpostlist);
		setArrayName("results");
		// shopId is assigned before startRefresh, because getDataSource reads it to build the
		// request.
		this.shopId = shopId;
		super.startRefresh();
	}

	@Override
	public JSONObject getDataSource(int pageNum) throws NetConnectionException, JSONException {

		// Every page asks for Define.CountEveryPage rows; pageNum comes from the base class.
		int pageSize = Define.CountEveryPage;
		return BaseDataService.commentShopList(shopId, pageNum, pageSize);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent, LayoutInflater inflater) {
		// For a position past the loaded items, the incoming convertView is returned unchanged.
		if (position < items.size()) {
			// Each item must hold userName, createDate, content, icon and star; a missing key
			// makes toString throw.
			Map map = (Map) items.get(position);

			// A new row is inflated every time and convertView is not reused, so stars lit for an
			// earlier row never carry over.
			convertView = inflater.inflate(R.layout.rrq_shop_comments_view, null);

			TextView tvSCview_name = (TextView) convertView.findViewById(R.id.tvSCview_name);
			TextView tvSCview_time = (TextView) convertView.findViewById(R.id.tvSCview_time);
			TextView tvSCview_content = (TextView) convertView.findViewById(R.id.tvSCview_content);
			ImageView ivSC_viewXJ1 = (ImageView) convertView.findViewById(R.id.ivSC_viewXJ1);
			ImageView ivSC_viewXJ2 = (ImageView) convertView.findViewById(R.id.ivSC_viewXJ2);
			ImageView ivSC_viewXJ3 = (ImageView) convertView.findViewById(R.id.ivSC_viewXJ3);
			ImageView ivSC_viewXJ4 = (ImageView) convertView.findViewById(R.id.ivSC_viewXJ4);
			ImageView ivSC_viewXJ5 = (ImageView) convertView.findViewById(R.id.ivSC_viewXJ5);

			tvSCview_name.setText(map.get("userName").toString());
			tvSCview_time.setText(map.get("createDate").toString());
			tvSCview_content.setText(map.get("content").toString());

			// 头像
			String icon = map.get("icon").toString();
			RoundAngleImageView ivSCview_img = (RoundAngleImageView) convertView.findViewById(R.id.ivSCview_img);

			int w = DensityUtil.dip2px(getContext(), 25f); // 圆角大小
			int h = DensityUtil.dip2px(getContext(), 25f);
			ivSCview_img.setParam(w, h);
			ivSCview_img.setArc(true, true, true, true);
			// The catch keeps an image-loading error from stopping the rest of the row being
			// filled.
			try {
				ImageLoader.getInstance().displayImage(Define.BASEADDR1 + icon, ivSCview_img,
						Define.getDisplayImageOptions());
			} catch (Exception e) {
				e.printStackTrace();
			}
			// 星级
			int score = Integer.parseInt(map.get("star").toString());
			List listX = new ArrayList();
			listX.add(ivSC_viewXJ1);
			listX.add(ivSC_viewXJ2);
			listX.add(ivSC_viewXJ3);
			listX.add(ivSC_viewXJ4);
			listX.add(ivSC_viewXJ5);
			for (int k = 0; k < score; k++) {
				ImageView ive = (ImageView) listX.get(k);
				ive.setImageResource(R.drawable.xingji_1);
			}

			return convertView;
		}
		return convertView;
	}

}
