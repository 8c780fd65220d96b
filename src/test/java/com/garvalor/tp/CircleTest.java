/*
 * Drives the Circle tab through its UI under Robolectric: the column lists with paging and votes,
 * the chat column's topic with replies, a post's details and full comment list, posting with
 * pictures, a topic that fails to load, and search. Each test launches the app with AppRun and
 * usually enters the tab through openCircle. It then taps views and polls with shows or
 * AppRun.idleUntil until the expected text appears, because the app loads its data off the main
 * thread. Votes and replies are also checked against the stored data, by calling BaseDataService
 * directly through postOf and commentOf. The helpers find rows by their visible texts, so a hidden
 * view never matches.
 */
package com.garvalor.tp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import com.garvalor.renrenqiang.CircleLiao;
import com.garvalor.renrenqiang.CircleList;
import com.garvalor.renrenqiang.CircleListDetails;
import com.garvalor.renrenqiang.CircleSearch;
import com.garvalor.renrenqiang.MoreComment;
import com.garvalor.renrenqiang.PhotoviewActivity;
import com.garvalor.renrenqiang.Posting;
import com.garvalor.renrenqiang.R;
import com.valnenix.config.Define;
import com.valnenix.data.BaseDataService;
import com.valnenix.data.Data;

import me.maxwin.view.XListView;

/**
 * Column index i of the Circle tab lists posts of type i + 1. For example, type 4 posts show in
 * column 3, and postList with type 2 reads column 1. Index 2 is the chat column.
 */
@RunWith(RobolectricTestRunner.class)
public class CircleTest extends AppTest {

	/**
	 * The chat column shows this as its topic title, and the share dialog uses it as its title.
	 */
	private static final String TOPIC = "今日话题：周末去哪儿玩？";

	/**
	 * Ten new posts fill the first page, so the column's older post only shows after paging.
	 */
	@Test
	public void columnsListTheirPostsPagedAndVotesChangeCounts() throws Exception {
		MainFrameActivity main = AppRun.launch();
		CircleFrame frame = openCircle(main);
		for (int i = 1; i <= 10; i++) {
			// Type 4 posts go to column 3, the column opened below.
			BaseDataService.publishPost(Data.getInstance().userId, "租房" + i, "内容" + i, 4, new ArrayList());
		}
		tab(frame, 3);
		XListView list = (XListView) column(frame, 3).findViewById(R.id.xListView);
		shows(list, "租房10");
		// The first page holds exactly the ten new posts. The older post "租房经验" is not among them
		// until the next page loads.
		assertEquals(10, list.getCount());
		assertFalse(texts(list).contains("租房经验"));
		// One row is praised and a different row is devalued, so each count can be checked on its
		// own row.
		rowWith(list, "租房10").findViewById(R.id.ivPost_praise).performClick();
		rowWith(list, "租房9").findViewById(R.id.ivPost_devalue).performClick();
		AppRun.idleUntil("the new counts", () -> "1".equals(AppRun.text(rowWith(list, "租房10"), R.id.tvPost_praiseNum))
				&& "1".equals(AppRun.text(rowWith(list, "租房9"), R.id.tvPost_devalueNum)));
		// A praise must not touch the devalue count of the same row.
		assertEquals("0", AppRun.text(rowWith(list, "租房10"), R.id.tvPost_devalueNum));
		ImageView praised = (ImageView) rowWith(list, "租房10").findViewById(R.id.ivPost_praise);
		// The praise icon switches to the good_02 drawable once that row has been praised.
		assertEquals(R.drawable.good_02, shadowOf(praised.getDrawable()).getCreatedFromResId());
		// Eleven rows means the older post arrived as page 2.
		scrollToEnd(list, 11);
		shows(list, "租房经验");
	}

	/**
	 * After one vote on a topic or a post, further taps on either vote button must change nothing
	 * and must not raise an alert.
	 */
	@Test
	public void aSecondVoteIsNotSent() throws Exception {
		MainFrameActivity main = AppRun.launch();
		CircleFrame frame = openCircle(main);
		// The chat column's topic belongs to post 3, the id that postOf and commentOf use for it
		// below.
		CircleLiao liao = (CircleLiao) frame.listView.get(2);
		liao.findViewById(R.id.ivCL_praise).performClick();
		// Waits for the first vote to land before the repeat taps, so the repeat taps are the
		// second vote.
		AppRun.idleUntil("the topic's praise", () -> "9".equals(AppRun.text(liao, R.id.tvCL_praiseNum)));
		liao.findViewById(R.id.ivCL_devalue).performClick();
		liao.findViewById(R.id.ivCL_praise).performClick();

		tab(frame, 0);
		XListView list = (XListView) column(frame, 0).findViewById(R.id.xListView);
		shows(list, "春装搭配分享/bot");
		rowWith(list, "春装搭配分享/bot").findViewById(R.id.ivPost_praise).performClick();
		AppRun.idleUntil("the post's praise", () -> "6".equals(AppRun.text(rowWith(list, "春装搭配分享/bot"), R.id.tvPost_praiseNum)));
		rowWith(list, "春装搭配分享/bot").findViewById(R.id.ivPost_devalue).performClick();
		rowWith(list, "春装搭配分享/bot").findViewById(R.id.ivPost_praise).performClick();

		// Reads the stored counts rather than the screen. The topic's praise must stay at the 9
		// reached by its single vote, and post 1 must keep the counts from its own single vote.
		AppRun.idleUntil("the posts' counts", () -> "9".equals(postOf(3).getString("praiseNum")));
		assertEquals("2", postOf(3).getString("devalueNum"));
		assertEquals("6", postOf(1).getString("praiseNum"));
		assertEquals("1", postOf(1).getString("devalueNum"));
		// A repeat tap may not even reach the point where the already-rated message is shown.
		for (Dialog shown : ShadowDialog.getShownDialogs()) {
			assertFalse(shown instanceof AlertDialog && "您已经评价过了".equals(shadowOf((AlertDialog) shown).getMessage()));
		}
	}

	@Test
	public void chatColumnShowsTodaysTopicTakesRepliesPraiseAndShare() throws Exception {
		MainFrameActivity main = AppRun.launch();
		CircleFrame frame = openCircle(main);
		final CircleLiao liao = (CircleLiao) frame.listView.get(2);
		// The topic's content, banner and comments come from the same load that openCircle waited
		// for.
		assertEquals("天气转暖，说说你的周末计划。", AppRun.text(liao, R.id.tvCircleL_content));
		ViewGroup banner = (ViewGroup) liao.findViewById(R.id.layoutCiecleL_banner);
		assertTrue(banner.isShown());
		assertEquals(1, banner.getChildCount());
		// The banner holds one Gallery, and its adapter has two pictures.
		assertEquals(2, find(banner, Gallery.class).getAdapter().getCount());
		final ViewGroup comments = (ViewGroup) liao.findViewById(R.id.layoutCircleL_main);
		// A comment that answers another user shows a reply label naming that user.
		assertEquals("回复 小李: ", AppRun.text(rowWith(comments, "去西湖划船。"), R.id.tvCircleD_reply));

		// Tapping the topic's comment area sets the hint "评论", meaning a comment on the topic
		// itself rather than a reply to a row.
		liao.findViewById(R.id.layoutCL_comment).performClick();
		assertEquals("评论", ((EditText) liao.findViewById(R.id.etCircleL_text)).getHint().toString());
		send(liao, R.id.etCircleL_text, "去爬山", R.id.tvCircleL_submit);
		shows(comments, "去爬山");
		// Once a comment is sent, the bottom input bar is hidden again.
		assertFalse(liao.findViewById(R.id.layoutCircleL_bottom).isShown());

		rowWith(comments, "去西湖划船。").findViewById(R.id.ivCDcomment_praise).performClick();
		// The count changes only after the server round trip, hence the poll.
		AppRun.idleUntil("the comment's praise", () -> "2".equals(AppRun.text(rowWith(comments, "去西湖划船。"), R.id.tvCDcomment_praiseNum)));

		// Share opens a list dialog titled with the topic, with "微信" as its first choice.
		liao.findViewById(R.id.layoutCL_share).performClick();
		ShadowAlertDialog board = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(TOPIC, board.getTitle().toString());
		assertEquals("微信", board.getItems()[0].toString());
	}

	@Test
	public void postDetailsShowThePostItsCommentsAndItsPicture() throws Exception {
		MainFrameActivity main = AppRun.launch();
		CircleFrame frame = openCircle(main);
		// Ten comments are added to post 1 on top of its two seeded ones. That makes twelve before
		// this test sends its own.
		for (int i = 1; i <= 10; i++) {
			BaseDataService.comment(Data.getInstance().userId, "1", "评论" + i, "2", 1);
		}
		CircleListDetails details = openPost(main, frame);
		ViewGroup latest = (ViewGroup) details.findViewById(R.id.layoutCircleD_main);
		shows(latest, "评论10");
		assertEquals("小李", AppRun.text(details, R.id.tvCircleD_name));
		assertEquals("薄外套配长裙，通勤也好看。", AppRun.text(details, R.id.tvCircleD_content));
		// The details screen lists only six of the twelve comments. The full list is in
		// MoreComment.
		assertEquals(6, latest.getChildCount());

		rowWith(latest, "评论10").findViewById(R.id.ivCDcomment_praise).performClick();
		rowWith(latest, "评论9").findViewById(R.id.ivCDcomment_devalue).performClick();
		AppRun.idleUntil("the comments' counts", () -> "1".equals(AppRun.text(rowWith(latest, "评论10"), R.id.tvCDcomment_praiseNum))
				&& "1".equals(AppRun.text(rowWith(latest, "评论9"), R.id.tvCDcomment_devalueNum)));
		details.findViewById(R.id.ivCircleD_comment).performClick();
		send(details, R.id.etCircleD_text, "真好看", R.id.tvCircleD_submit);
		// The sent comment joins the latest rows without reopening the screen.
		shows(latest, "真好看");

		details.findViewById(R.id.ivCircleD_imgView_image).performClick();
		PhotoviewActivity photo = AppRun.open(details, PhotoviewActivity.class);
		// The photo screen receives the picture's file name in the "position" extra.
		assertEquals("post1.png", photo.getIntent().getStringExtra("position"));

		details.findViewById(R.id.layoutCircleD_more).performClick();
		MoreComment more = AppRun.open(details, MoreComment.class);
		XListView all = (XListView) more.findViewById(R.id.xListView);
		shows(all, "评论8");
		// MoreComment's first page holds ten rows.
		assertEquals(10, all.getCount());
		rowWith(all, "评论8").findViewById(R.id.ivCDcomment_praise).performClick();
		AppRun.idleUntil("the praise", () -> "1".equals(AppRun.text(rowWith(all, "评论8"), R.id.tvCDcomment_praiseNum)));
		// Two seeded comments, ten added and one sent make 13, so page 2 brings the last three.
		scrollToEnd(all, 13);
		shows(all, "好看！");
		more.findViewById(R.id.ivMC_back).performClick();
		AppRun.returnTo(more, details);
		// Back on the details screen, the latest rows reload and show the praise given in
		// MoreComment.
		AppRun.idleUntil("the latest comments again", () -> "1".equals(AppRun.text(rowWith(latest, "评论8"), R.id.tvCDcomment_praiseNum)));
	}

	/**
	 * Tapping a comment row replies to that row's author. The comment button instead addresses the
	 * post's author. In every place that takes a reply, the stored beiUserId checked at the end
	 * must be "1" for row replies and "2" for comments on the post.
	 */
	@Test
	public void aReplyGoesToThePostsAuthorOrToTheCommenter() throws Exception {
		MainFrameActivity main = AppRun.launch();
		CircleFrame frame = openCircle(main);
		CircleLiao liao = (CircleLiao) frame.listView.get(2);
		ViewGroup comments = (ViewGroup) liao.findViewById(R.id.layoutCircleL_main);
		rowWith(comments, "去西湖划船。").performClick();
		// A row tap puts "回复" plus the row author's name into the hint.
		assertEquals("回复小王", ((EditText) liao.findViewById(R.id.etCircleL_text)).getHint().toString());
		send(liao, R.id.etCircleL_text, "我也去", R.id.tvCircleL_submit);
		shows(comments, "我也去");
		liao.findViewById(R.id.layoutCL_comment).performClick();
		send(liao, R.id.etCircleL_text, "去爬山", R.id.tvCircleL_submit);
		shows(comments, "去爬山");

		CircleListDetails details = openPost(main, frame);
		ViewGroup latest = (ViewGroup) details.findViewById(R.id.layoutCircleD_main);
		shows(latest, "好看！");
		rowWith(latest, "好看！").performClick();
		send(details, R.id.etCircleD_text, "再看看", R.id.tvCircleD_submit);
		shows(latest, "再看看");
		details.findViewById(R.id.ivCircleD_comment).performClick();
		send(details, R.id.etCircleD_text, "求链接", R.id.tvCircleD_submit);
		shows(latest, "求链接");

		details.findViewById(R.id.layoutCircleD_more).performClick();
		MoreComment more = AppRun.open(details, MoreComment.class);
		XListView all = (XListView) more.findViewById(R.id.xListView);
		shows(all, "好看！");
		rowWith(all, "好看！").performClick();
		send(more, R.id.etMC_text, "同意", R.id.tvMC_submit);
		shows(all, "同意");
		more.findViewById(R.id.ivMC_comment).performClick();
		send(more, R.id.etMC_text, "顶", R.id.tvMC_submit);
		shows(all, "顶");

		// commentOf searches the stored comments of post 3 (the topic) or post 1 by their content.
		assertEquals("1", commentOf("3", "我也去").getString("beiUserId"));
		assertEquals("2", commentOf("3", "去爬山").getString("beiUserId"));
		assertEquals("1", commentOf("1", "再看看").getString("beiUserId"));
		assertEquals("2", commentOf("1", "求链接").getString("beiUserId"));
		assertEquals("1", commentOf("1", "同意").getString("beiUserId"));
		assertEquals("2", commentOf("1", "顶").getString("beiUserId"));
	}

	/**
	 * A post written from column 1 with one gallery picture and one camera photo is listed at the
	 * top of that column, with both pictures stored.
	 */
	@Test
	public void aNewPostWithPicturesIsListedFirstInItsColumn() throws Exception {
		MainFrameActivity main = AppRun.launch();
		CircleFrame frame = openCircle(main);
		tab(frame, 1);
		frame.findViewById(R.id.ivCircle_write).performClick();
		Posting posting = AppRun.open(main, Posting.class);
		// The posting screen is titled with the open column's name.
		assertEquals("食", AppRun.text(posting, R.id.tvPosting_title));

		// Registers MediaScan as the media store, which the camera intent path needs.
		Robolectric.setupContentProvider(MediaScan.class, MediaStore.AUTHORITY);
		// The gallery pick returns this file's Uri.
		File picture = picture(new File(Define.getPathBase(), "gallery.png"));
		// The positive button of the picture dialog picks from the gallery. The negative button
		// opens the camera.
		choosePicture(posting, DialogInterface.BUTTON_POSITIVE);
		Intent pick = shadowOf(posting).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(posting).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		choosePicture(posting, DialogInterface.BUTTON_NEGATIVE);
		Intent camera = shadowOf(posting).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The camera writes to the EXTRA_OUTPUT path, so the test creates that file itself before
		// answering.
		picture(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		// The camera result carries no data. The picture is the file at the output path.
		shadowOf(posting).receiveResult(camera, Activity.RESULT_OK, null);
		// The second picture slot is shown, so both pictures were taken in.
		assertTrue(posting.findViewById(R.id.ivPosting_Img1).isShown());

		((EditText) posting.findViewById(R.id.etPosting_title)).setText("新开的早餐店");
		((EditText) posting.findViewById(R.id.etPosting_content)).setText("豆浆油条都不错。");
		posting.findViewById(R.id.tvPosting_submit).performClick();
		AppRun.returnTo(posting, main);
		XListView list = (XListView) column(frame, 1).findViewById(R.id.xListView);
		shows(list, "新开的早餐店/bot");
		// The new post is the list's first row.
		assertEquals("新开的早餐店/bot", AppRun.text(list.getChildAt(0), R.id.tvPost_title));
		JSONArray listed = BaseDataService.postList(Data.getInstance().userId, "", 2, 1, 1).getJSONArray("results");
		// The stored post's "imgs" field is a comma-separated list that names both pictures.
		assertEquals(2, listed.getJSONObject(0).getString("imgs").split(",").length);
	}

	/** In native graphics, where a picture file that is not there decodes to nothing. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aPhotoTakenWhileThePostingScreenWasRebuiltIsShown() throws Exception {
		// The posting screen's state must keep the pending camera file, or the photo that arrives
		// after the rebuild is lost.
		MainFrameActivity main = AppRun.launch();
		// Builds the posting screen directly, with the same column name and type that column 1
		// passes.
		ActivityController<Posting> posting = Robolectric.buildActivity(Posting.class,
				new Intent(main, Posting.class).putExtra("columName", "食").putExtra("type", 2)).setup();
		Robolectric.setupContentProvider(MediaScan.class, MediaStore.AUTHORITY);
		choosePicture(posting.get(), DialogInterface.BUTTON_NEGATIVE);
		Intent camera = shadowOf(posting.get()).getNextStartedActivity();
		// The photo file exists before the screen goes away, as it would after the camera saved
		// it.
		picture(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		// The system destroys the screen while the camera is open, and builds it again from its saved state.
		Bundle saved = new Bundle();
		// Saves the state first, then runs the rest of the teardown, so the bundle holds what the
		// screen saved before being destroyed.
		posting.saveInstanceState(saved).pause().stop().destroy();
		// A new instance is built from the same intent and restored from the saved bundle.
		Posting again = Robolectric.buildActivity(Posting.class, posting.getIntent()).setup(saved).get();
		shadowOf(again).receiveResult(camera, Activity.RESULT_OK, null);
		// The first picture slot is shown, so the file path survived the rebuild. Native graphics
		// would decode a missing file to nothing.
		assertTrue(again.findViewById(R.id.ivPosting_Img0).isShown());
	}

	@Test
	public void aTopicThatFailsToLoadClosesItsWaitAndShareWaitsForIt() throws Exception {
		MainFrameActivity main = AppRun.launch();
		AppRun.logIn(main);
		// With the network off, the topic's load fails.
		AppRun.offline(true);
		main.findViewById(R.id.layoutMain_circle).performClick();
		// Finds the frame without openCircle, because openCircle waits for comments that never
		// load here.
		CircleLiao liao = (CircleLiao) find(main.getWindow().getDecorView(), CircleFrame.class).listView.get(2);
		AppRun.toast("网络连接失败，请稍后重试..");
		// Reads the topic's wait dialog by reflection. Its inner "dialog" is null until the wait
		// is first shown.
		Object wait = ReflectionHelpers.getField(liao, "progressDlgEx");
		// Passes only once the wait was created and then closed, so it cannot stay up after the
		// failure.
		AppRun.idleUntil("the wait shown and closed", () -> {
			Dialog shown = ReflectionHelpers.getField(wait, "dialog");
			return shown != null && !shown.isShowing();
		});
		// Share must complete without an exception even though no topic was loaded.
		liao.findViewById(R.id.layoutCL_share).performClick();
	}

	@Test
	public void searchNeedsAKeywordAndListsMatchingPosts() throws Exception {
		MainFrameActivity main = AppRun.launch();
		CircleFrame frame = openCircle(main);
		frame.findViewById(R.id.ivCircle_search).performClick();
		CircleSearch search = AppRun.open(main, CircleSearch.class);
		search.findViewById(R.id.ivCS_search).performClick();
		AppRun.toast("请输入要搜索的内容..");

		((EditText) search.findViewById(R.id.etCS_text)).setText("西湖");
		search.findViewById(R.id.ivCS_search).performClick();
		XListView list = (XListView) search.findViewById(R.id.xListView);
		shows(list, "西湖边的面馆推荐");
		assertEquals(1, list.getCount());
	}

	// ---------- helpers ----------

	/**
	 * The device's media store, as far as the camera's intent needs it: Android hands a file:// output
	 * of an app of target SDK 19 to its scanner, which here gives the file's Uri back.
	 */
	public static class MediaScan extends ContentProvider {
		/**
		 * Treats arg as a file path and returns its file Uri under EXTRA_STREAM, as a scan result.
		 */
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		/**
		 * Returning true lets the provider count as loaded.
		 */
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** Logs in, opens the Circle tab and waits for its chat column's topic and comments. */
	private static CircleFrame openCircle(MainFrameActivity main) {
		// The Circle tab needs a logged-in user.
		AppRun.logIn(main);
		main.findViewById(R.id.layoutMain_circle).performClick();
		CircleFrame frame = find(main.getWindow().getDecorView(), CircleFrame.class);
		// The pager starts on the chat column, not on column 0.
		assertEquals(2, ((ViewPager) frame.findViewById(R.id.pager_circle)).getCurrentItem());
		// This comment row is the sign that the topic and its comments have loaded.
		shows((View) frame.listView.get(2), "去西湖划船。");
		assertEquals(TOPIC, AppRun.text((View) frame.listView.get(2), R.id.tvCircleL_title));
		return frame;
	}

	/** Opens the first column's post 1 (小李's, with a picture and two comments). */
	private static CircleListDetails openPost(MainFrameActivity main, CircleFrame frame) {
		// Post 1's row is in column 0, so that tab is opened first.
		tab(frame, 0);
		XListView list = (XListView) column(frame, 0).findViewById(R.id.xListView);
		shows(list, "春装搭配分享/bot");
		rowWith(list, "春装搭配分享/bot").performClick();
		CircleListDetails details = AppRun.open(main, CircleListDetails.class);
		// The list title shows with a "/bot" suffix, and the details title without it.
		shows(details.findViewById(R.id.tvCircleD_title), "春装搭配分享");
		return details;
	}

	/**
	 * Taps the index-th header of the tab strip.
	 */
	private static void tab(CircleFrame frame, int index) {
		((ViewGroup) frame.findViewById(R.id.ll_main)).getChildAt(index).performClick();
	}

	private static CircleList column(CircleFrame frame, int index) {
		return (CircleList) frame.listView.get(index);
	}

	/** Scrolls the list to its end, which loads its next page, till it holds count rows. */
	private static void scrollToEnd(final XListView list, final int count) {
		// Selecting the last row reaches the list's end, which loads the next page.
		list.setSelection(list.getCount() - 1);
		// Waits until the page has arrived and the list holds exactly count rows.
		AppRun.idleUntil("page 2", () -> list.getCount() == count);
		// Moves to the new last row so the later rows are laid out for the text checks.
		list.setSelection(count - 1);
	}

	/** Types text into a screen's field and taps its send button. */
	private static void send(Object screen, int field, String text, int submit) {
		((EditText) view(screen, field)).setText(text);
		// The field is filled before the tap, so the submit handler reads the new text.
		view(screen, submit).performClick();
	}

	private static void choosePicture(Posting posting, int button) {
		posting.findViewById(R.id.ivPosting_picture).performClick();
		// The picture dialog is the latest alert dialog. The button picks the source.
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		// Gives the click time to start the chosen activity.
		AppRun.pass(Duration.ofMillis(100));
	}

	private static File picture(File file) throws Exception {
		FileOutputStream out = new FileOutputStream(file);
		// A 40 by 30 PNG, enough for the screen to decode a picture.
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}

	private static JSONObject postOf(int postId) throws Exception {
		// Reads the stored post through BaseDataService, bypassing the UI.
		return BaseDataService.postDtl(Data.getInstance().userId, String.valueOf(postId)).getJSONObject("results");
	}

	private static JSONObject commentOf(String postId, String content) throws Exception {
		// Page 1 with size 99 fetches all of the post's comments in one call. The first comment
		// with equal content is returned, and none raises an AssertionError.
		JSONArray all = BaseDataService.commentPostList(Data.getInstance().userId, postId, 1, 99).getJSONArray("results");
		for (int i = 0; i < all.length(); i++) {
			if (all.getJSONObject(i).getString("content").equals(content)) {
				return all.getJSONObject(i);
			}
		}
		throw new AssertionError("no comment " + content);
	}

	/** The view of that id in an activity or in a view. */
	private static View view(Object in, int id) {
		// Activities and views are both accepted, so send works on whole screens and on column
		// views.
		return in instanceof Activity ? ((Activity) in).findViewById(id) : ((View) in).findViewById(id);
	}

	/** Waits until a text shows in root. */
	private static void shows(final View root, final String text) {
		AppRun.idleUntil(text, () -> texts(root).contains(text));
	}

	/** The child of list whose texts hold text. */
	private static View rowWith(ViewGroup list, String text) {
		// Only direct children count as rows, but the text may sit anywhere inside one. The first
		// match wins.
		for (int i = 0; i < list.getChildCount(); i++) {
			if (texts(list.getChildAt(i)).contains(text)) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError("no row " + text);
	}

	private static List<String> texts(View view) {
		List<String> out = new ArrayList<String>();
		// A view that is not shown adds nothing, and its children are skipped too.
		if (view.isShown() && view instanceof TextView) {
			out.add(((TextView) view).getText().toString());
		}
		for (int i = 0; view.isShown() && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			out.addAll(texts(((ViewGroup) view).getChildAt(i)));
		}
		return out;
	}

	/**
	 * A depth-first search that may return the root itself, or null when nothing matches.
	 */
	private static <T> T find(View view, Class<T> cls) {
		if (cls.isInstance(view)) {
			return cls.cast(view);
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			T found = find(((ViewGroup) view).getChildAt(i), cls);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
