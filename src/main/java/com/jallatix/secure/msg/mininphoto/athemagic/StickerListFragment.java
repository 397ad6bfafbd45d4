/*
 * Shows a paged grid of stickers fetched from a server, loading the next page when the grid's
 * footer comes into view. onCreateView inflates the layout once, binds the footer views and starts
 * the first request; onActivityCreated then attaches the adapter over the shared stickerItems
 * list. Each request posts a JSON body with the page number, decodes the reply's 'data' field with
 * PayloadCodec, and appends one SrcItem per entry in its 'info' array, flagging those whose id is
 * already in the local database. The loading, hasMore and currentPage fields gate further
 * requests, and the footer shows a spinner, an end-of-list text or a tappable error text.
 */
package com.jallatix.secure.msg.mininphoto.athemagic;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnodex.ad.interstitial.AdRouter;
import com.selnodex.adcache.AdApplication;
import com.selnodex.adcache.AnalyticsEvents;
import com.jallatix.secure.msg.R;
import com.jallatix.secure.msg.mininphoto.callback.ResponseListener;
import com.jallatix.secure.msg.mininphoto.basicfoomai.KBaseStickerXiangQingAty;
import com.jallatix.secure.msg.mininphoto.basicfoomai.SNiceSuperGirdVioesPag;
import com.jallatix.secure.msg.mininphoto.basicfoomai.SrcItem;
import com.jallatix.secure.msg.mininphoto.basicfoomai.SrcListAdapter;
import com.jallatix.secure.msg.mininphoto.helper.HttpRequestThread;
import com.jallatix.secure.msg.mininphoto.helper.ImageDbHelper;
import com.jallatix.secure.msg.mininphoto.helper.PayloadCodec;
import com.jallatix.secure.msg.mininphoto.helper.TaskExecutor;
import com.jallatix.secure.msg.mininphoto.helper.UrlConstants;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class StickerListFragment extends Fragment {
	private Context context;
	private TextView footerText;
	private TextView footerErrorText;
	private GBinterConnectFonerStatue loadingView;
	private RelativeLayout loadMoreLayout;
	private View rootView;
	private SrcListAdapter stickerAdapter;
	private List<SrcItem> stickerItems;
	private TaskExecutor stickerLoader;
	private SNiceSuperGirdVioesPag stickerGrid;
	/**
	 * Next page to request; starts at 1 and only advances after a page with at least one entry.
	 */
	private int currentPage = 1;
	/**
	 * Cleared once a page comes back empty or without an 'info' array, after which loadStickers
	 * only shows the end-of-list text.
	 */
	private boolean hasMore = true;
	/**
	 * True while a request is in flight, so the footer listener does not start a second one.
	 */
	private boolean loading = false;
	private RelativeLayout adContainer;

	/**
	 * Used when the framework re-creates the fragment; the context is then supplied by onAttach.
	 */
	public StickerListFragment() {
	}

	/**
	 * Whatever context is passed here is replaced in onAttach when the fragment attaches.
	 */
	@SuppressLint({ "NewApi", "ValidFragment" })
	public StickerListFragment(Context context) {
		this.context = context;

	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		this.context = context;
	}

	/**
	 * Starts a POST for currentPage when more pages may exist, showing the spinner meanwhile;
	 * otherwise it only shows the end-of-list text.
	 */
	private void loadStickers() {
		if (hasMore) {
			footerText.setVisibility(View.GONE);
			footerErrorText.setVisibility(View.GONE);
			loadingView.setVisibility(View.VISIBLE);
			loadMoreLayout.setVisibility(View.VISIBLE);
			loading = true;
			// A new executor on each call, so the 'sticker' key below never blocks a later page.
			stickerLoader = new TaskExecutor(2);
			// For page 3 this builds {"currentPage":"3","type":"2","pkg":"<packageName>"}, with
			// every value sent as a string.
			String requestParams = "{\"currentPage\":\"" + currentPage + "\","
					+ "\"type\":\"" + 2 + "\",\"pkg\":\""
					+ UrlConstants.packageName + "\"}";

			// The request is constructed on this thread, so its Handler delivers both callbacks
			// back on this thread's looper, where the views may be touched.
			@SuppressLint("HandlerLeak")
			HttpRequestThread thread = new HttpRequestThread(
					UrlConstants.baseUrl + UrlConstants.pathThree, requestParams, 2,
					new ResponseListener() {

						@Override
						public void onFailure(String error) {
							// A network failure or non-200 status hides the spinner and shows the
							// error text, which the user can tap to retry.
							loading = false;
							footerText.setVisibility(View.GONE);
							footerErrorText.setVisibility(View.VISIBLE);
							loadingView.setVisibility(View.GONE);
							loadMoreLayout.setVisibility(View.GONE);
						}

						@Override
						public void onSuccess(String response) {
							loading = false;
							try {

								// Read before parsing so each new item can be flagged as already
								// downloaded.
								ArrayList<String> downloadedIds = ImageDbHelper.readStickerIds(ImageDbHelper
										.getDatabase(context, true));

								JSONObject result = new JSONObject(response);

								String encryptData = result.optString("data");
								String decryptData = PayloadCodec
										.decode(encryptData);

								JSONObject contentObj = new JSONObject(
										decryptData);

								JSONArray jsonArray = contentObj
										.optJSONArray("info");

								// A reply without an 'info' array is treated as the end of the
								// list.
								if (jsonArray == null) {
									footerText.setVisibility(View.VISIBLE);
									footerErrorText.setVisibility(View.GONE);
									loadingView.setVisibility(View.GONE);
									loadMoreLayout.setVisibility(View.GONE);
									hasMore = false;
									return;
								}
								int length = jsonArray.length();
								// An empty array also ends paging; a non-empty one advances the
								// page before its items are added.
								hasMore = length > 0;
								if (hasMore) {
									currentPage++;
								} else {
									footerText.setVisibility(View.VISIBLE);
									footerErrorText.setVisibility(View.GONE);
									loadingView.setVisibility(View.GONE);
									loadMoreLayout.setVisibility(View.GONE);
								}

								for (int i = 0; i < length; i++) {

									JSONObject objTemp = jsonArray
											.optJSONObject(i);
									String id = objTemp.optString("id");
									Log.e("=====>", "show" + id);
									String type = objTemp.optString("type");
									String srcThumUrlHome = objTemp
											.optString("srcThumUrlHome");
									String srcThumUrlShop = objTemp
											.optString("srcThumUrlShop");
									String bigSrcThumUrl = objTemp
											.optString("bigSrcThumUrl");
									String smallSrcThumUrl = objTemp
											.optString("smallSrcThumUrl");
									String useImageUrl = objTemp
											.optString("useImage");

									String srcName = objTemp
											.optString("srcName");

									boolean isDownloaded = false;
									if (downloadedIds.contains(id))
										isDownloaded = true;
									Log.e(":::ThumImage", "==" + srcThumUrlShop);
									// Integer.parseInt throws on a non-numeric type, sending
									// control to the catch below after currentPage has already
									// advanced.
									stickerItems.add(new SrcItem(id, srcThumUrlHome,
											srcThumUrlShop, bigSrcThumUrl,
											smallSrcThumUrl, srcName,
											useImageUrl,
											Integer.parseInt(type),
											isDownloaded));
								}
								// Redraws the grid with the appended items.
								stickerAdapter.notifyDataSetChanged();
							} catch (Exception exception) {
								// Malformed JSON, a decoding failure or a bad type shows the same
								// tappable error text as a network failure.
								exception.printStackTrace();
								footerText.setVisibility(View.GONE);
								footerErrorText.setVisibility(View.VISIBLE);
								loadingView.setVisibility(View.GONE);
								loadMoreLayout.setVisibility(View.GONE);
							}
						}
					});
			stickerLoader.executeOnce(thread, "sticker");
		} else {
			footerText.setVisibility(View.VISIBLE);
			footerErrorText.setVisibility(View.GONE);
			loadingView.setVisibility(View.GONE);
			loadMoreLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Builds the adapter over the same stickerItems list the loader appends to, so
	 * notifyDataSetChanged picks up new entries.
	 */
	private void setupGrid() {
		stickerAdapter = new SrcListAdapter(stickerItems, context);
		stickerGrid.setAdapter(stickerAdapter);
		stickerGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {

				// Positions past the item list belong to the footer view and are ignored.
				if (position < stickerItems.size()) {

					// Opens the detail screen with the sticker's name, id, download state and home
					// thumbnail URL.
					Intent intent = new Intent(getContext(), KBaseStickerXiangQingAty.class);
					intent.putExtra("res_name", stickerItems.get(position).getSrcName());
					intent.putExtra("res_index", stickerItems.get(position).getSrcId());
					intent.putExtra("res_statue", stickerItems.get(position).isDownLoaded());
					intent.putExtra("detail_img", stickerItems.get(position).getSrcThumUrlHome());
					intent.putExtra("type", "bizhi");
					startActivity(intent);

                    // An interstitial ad is requested right after the detail screen is launched.
                    AdRouter.getInstance().showInterstitial(AdApplication.appContext,0, AnalyticsEvents.STICKER);
				}
			}
		});

	}

	/**
	 * Initializes views including grid and footer layout.
	 */
	private void initViews() {
		View footView = LayoutInflater.from(getContext()).inflate(
				R.layout.foot_refresh_layout, null);
		adContainer = (RelativeLayout) this.rootView.findViewById(R.id.adver_page);
		stickerGrid = (SNiceSuperGirdVioesPag) this.rootView
				.findViewById(R.id.content_grid);
		loadMoreLayout = (RelativeLayout) footView.findViewById(R.id.eat_event);
		loadingView = (GBinterConnectFonerStatue) footView
				.findViewById(R.id.footer_loading_view);
		footerText = (TextView) footView.findViewById(R.id.footer_textview);
		footerErrorText = (TextView) footView
				.findViewById(R.id.footer_not_error);

		// Empty click listeners make the loading layout and end-of-list text clickable but inert.
		loadMoreLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
			}
		});
		footerText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
			}
		});
		// Only the error text retries the load.
		footerErrorText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadStickers();
			}
		});
		stickerGrid.addFooterView(footView);
		stickerGrid
				.setShowFootViewListener(new SNiceSuperGirdVioesPag.OnShowFootViewListener() {

					@Override
					public void onShowFootView() {
						// After a failure the spinner is hidden, so scrolling alone does not
						// retry; a tap on the error text does.
						if (loadingView.getVisibility() == View.VISIBLE && !loading)
							if (hasMore)
								loadStickers();
							else {
								loadingView.setVisibility(View.GONE);
								loadMoreLayout.setVisibility(View.GONE);
								footerText.setVisibility(View.VISIBLE);
							}
					}
				});
	}

	/**
	 * Shows a native ad in the ad container; does nothing until onCreateView has bound the views.
	 */
	public void reportAdShow() {
		if (adContainer != null) {
			AdRouter.getInstance().showNative(AdApplication.appContext,adContainer,0, AnalyticsEvents.STICKER);
		}
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Runs after onCreateView, so stickerGrid and stickerItems already exist here.
		setupGrid();
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Reuses the inflated view when the fragment's view is re-created, keeping items and page
		// state instead of reloading.
		if (rootView != null) {
			return rootView;
		} else {
			rootView = inflater.inflate(R.layout.fraglayout, container, false);
			currentPage = 1;
			stickerItems = new ArrayList<SrcItem>();
			initViews();
			loadStickers();
			return rootView;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Refreshes download flags from the database; flags are only ever set to true here, never
		// cleared.
		ArrayList<String> downloadedIds = ImageDbHelper.readStickerIds(ImageDbHelper
				.getDatabase(context, true));
		for (int i = 0; i < stickerItems.size(); i++) {
			if (downloadedIds.contains(stickerItems.get(i).getSrcId())) {
				stickerItems.get(i).setDownLoaded(true);
			}

		}
		stickerAdapter.notifyDataSetChanged();

	}
}
