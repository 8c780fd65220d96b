/*
 * Lists the current user's comments on shops, one row per comment with avatar, text, shop details
 * and a five-image star rating. Pages come from userCommentShopList for Data's userId, and each
 * row copies its string fields into rrq_my_comments_view. Tapping the shop area opens ItemDetails
 * for that shop, and an activity result reloads the list.
 */
package com.garvalor.renrenqiang;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnenix.config.Define;
import com.valnenix.data.BaseDataService;
import com.valnenix.data.Data;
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

public class MyCommentsList extends BaseXListView{

	public MyCommentsList(Context context) {
		super(context, R.layout.forumpostlist);
		setArrayName("results");
		// Called after the array name is set, so it is in place for the first load.
		super.startRefresh();
	}
	@Override
	public JSONObject getDataSource(int pageIndex)
			throws NetConnectionException, JSONException {
		int countInEveryPage = Define.CountEveryPage;
		// Fetches page pageIndex, Define.CountEveryPage items per page.
		return BaseDataService.userCommentShopList(Data.getInstance().userId, pageIndex,countInEveryPage);
	}
	@Override
	public View getView(int index, View convertView, ViewGroup parent,LayoutInflater inflater) {
		final int positi = index;
		View img = convertView;
		// Only indexes inside items get a newly inflated row; others return convertView untouched.
		if (positi < items.size()) {
			@SuppressWarnings("unchecked")
			final Map<String, String> map = (Map<String, String>) items
					.get(positi);
			img = inflater.inflate(R.layout.rrq_my_comments_view, null);
			TextView tvMyC_viewName=(TextView)img.findViewById(R.id.tvMyC_viewName);
			TextView tvMyC_viewTime=(TextView)img.findViewById(R.id.tvMyC_viewTime);
			TextView tvMyC_viewContent=(TextView)img.findViewById(R.id.tvMyC_viewContent);
			TextView tvMyC_shopName=(TextView)img.findViewById(R.id.tvMyC_shopName);
			TextView tvMyC_shopAdd=(TextView)img.findViewById(R.id.tvMyC_shopAdd);
			LinearLayout layoutMyC_viewShop=(LinearLayout)img.findViewById(R.id.layoutMyC_viewShop);
			ImageView ivMyC_shopImg=(ImageView)img.findViewById(R.id.ivMyC_shopImg);
			ImageView ivMyC_viewxing1=(ImageView)img.findViewById(R.id.ivMyC_viewxing1);
			ImageView ivMyC_viewxing2=(ImageView)img.findViewById(R.id.ivMyC_viewxing2);
			ImageView ivMyC_viewxing3=(ImageView)img.findViewById(R.id.ivMyC_viewxing3);
			ImageView ivMyC_viewxing4=(ImageView)img.findViewById(R.id.ivMyC_viewxing4);
			ImageView ivMyC_viewxing5=(ImageView)img.findViewById(R.id.ivMyC_viewxing5);
			final String shopId = map.get("shopId").toString();
			map.get("userName").toString();
			String shopIcon = map.get("shopIcon").toString();
			
			tvMyC_viewName.setText(map.get("userName").toString());
			tvMyC_viewTime.setText(map.get("createDate").toString());
			tvMyC_viewContent.setText(map.get("content").toString());
			tvMyC_shopName.setText(map.get("shopName").toString());
			tvMyC_shopAdd.setText(map.get("shopAddress").toString());

			String icon = map.get("icon").toString();
			RoundAngleImageView ivMyC_viewImg = (RoundAngleImageView) img.findViewById(R.id.ivMyC_viewImg);
			int w = DensityUtil.dip2px(getContext(), 25);
			int h = DensityUtil.dip2px(getContext(), 25);
			ivMyC_viewImg.setParam(w, h);
			ivMyC_viewImg.setArc(true, true, true, true);

			// Both images share one try, so a failure on the avatar also skips the shop image.
			// Errors are printed and the row still returns.
			try {
				ImageLoader.getInstance().displayImage(Define.BASEADDR1 + icon,
						ivMyC_viewImg, Define.getDisplayImageOptions());
				ImageLoader.getInstance().displayImage(Define.BASEADDR1 + shopIcon,
						ivMyC_shopImg, Define.getDisplayImageOptions());
			} catch (Exception e) {
				e.printStackTrace();
			}
			// star must be between 0 and 5 because only five star views exist. The first score
			// images are set to xingji_1 and the rest keep the layout's image; for example, star 3
			// fills images 1 to 3 and leaves 4 and 5.
			int score = Integer.parseInt(map.get("star").toString());
			List<ImageView> listX = new ArrayList<ImageView>();
			listX.add(ivMyC_viewxing1);
			listX.add(ivMyC_viewxing2);
			listX.add(ivMyC_viewxing3);
			listX.add(ivMyC_viewxing4);
			listX.add(ivMyC_viewxing5);
			for (int j = 0; j < score; j++) {
				ImageView ive = listX.get(j);
				ive.setImageResource(R.drawable.xingji_1);
			}
			layoutMyC_viewShop.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// ItemDetails gets the shop id and category "0" as string extras. It is
					// started without a request code, so no result comes back from it.
					String category="0";
					Intent intent = new Intent();
					intent.putExtra("shopId", shopId);
					intent.putExtra("category", category);
					intent.setClass(getContext(), ItemDetails.class);
					getContext().startActivity(intent);
				}
			});	
			img.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

				}
			});
		}
		return img;
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reloads the list after the superclass has handled the result.
		startRefresh();
	}
}
