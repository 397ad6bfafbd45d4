/*
 * Shows a paged grid of remote stickers, appending each fetched page to posters. onCreateView
 * inflates the layout once, wires the footer views and starts the first load; onActivityCreated
 * then binds the adapter, and onResume flags stickers found in the local database as downloaded.
 * Reaching the footer or tapping the error text asks for the next page, and the footer trigger
 * starts one only when no request is running and hasMore is true. Tapping a sticker opens its
 * detail screen and requests an interstitial ad.
 */
package com.jallatix.secure.msg.mininphoto.ddemxmain;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnodex.adcache.AdApplication;
import com.selnodex.adcache.AnalyticsEvents;
import com.selnodex.ad.interstitial.AdRouter;
import com.jallatix.secure.msg.R;
import com.jallatix.secure.msg.mininphoto.athemagic.FavoriteItem;
import com.jallatix.secure.msg.mininphoto.athemagic.GBinterConnectFonerStatue;
import com.jallatix.secure.msg.mininphoto.callback.ResponseListener;
import com.jallatix.secure.msg.mininphoto.helper.HttpRequestThread;
import com.jallatix.secure.msg.mininphoto.helper.ImageDbHelper;
import com.jallatix.secure.msg.mininphoto.helper.PayloadCodec;
import com.jallatix.secure.msg.mininphoto.helper.TaskExecutor;
import com.jallatix.secure.msg.mininphoto.helper.UrlConstants;
import com.jallatix.secure.msg.mininphoto.basicfoomai.SNiceSuperGirdVioesPag;
import com.jallatix.secure.msg.mininphoto.basicfoomai.SrcItem;
import com.jallatix.secure.msg.mininphoto.basicfoomai.SrcListAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class StickerListFragment extends Fragment {

    private Context context;

    private View rootView;

    private List<SrcItem> posters;

    private SNiceSuperGirdVioesPag gridView;

    private SrcListAdapter adapter;

    private RelativeLayout footerView;

    private GBinterConnectFonerStatue loadingView;

    private TextView emptyView;

    private TextView errorView;

    /**
     * Next page to request; starts at 1 and goes up by one after each response that has items.
     */
    private int page = 1;

    /**
     * Set false once the server returns an empty or missing info array; loadPage then only shows
     * the empty text.
     */
    private boolean hasMore = true;

    /**
     * True from the start of a request until its success or failure callback runs; the footer
     * trigger checks it before loading.
     */
    private boolean loading = false;

    private TaskExecutor loader;

    private RelativeLayout adLayout;


    /**
     * 构造方法
     */
    public StickerListFragment() {
    }

    /**
     * Keeps the given context until onAttach replaces it with the attached one.
     */
    @SuppressLint({"NewApi", "ValidFragment"})
    public StickerListFragment(Context context) {
        this.context = context;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    /**
     * 页面加载
     */
    private void loadPage() {
        // When more pages may exist the footer shows only the spinner and a request for the
        // current page is queued; otherwise it shows only the empty text.
        if (hasMore) {
            emptyView.setVisibility(View.GONE);
            errorView.setVisibility(View.GONE);
            loadingView.setVisibility(View.VISIBLE);
            footerView.setVisibility(View.VISIBLE);
            loading = true;
            loader = new TaskExecutor(2);
            // Built by hand; for page 3 the body has currentPage "3", type "1" and
            // UrlConstants.packageName as pkg.
            String bodyContent = "{\"currentPage\":\"" + page + "\",\"type\":\"1\",\"pkg\":\"" + UrlConstants.packageName + "\"}";
            HttpRequestThread thread = new HttpRequestThread(UrlConstants.baseUrl + UrlConstants.pathThree, bodyContent, 2, new ResponseListener() {

                @Override
                public void onSuccess(String strResponse) {
                    loading = false;
                    try {
                        // Ids already saved locally, used below to flag each new item as
                        // downloaded.
                        ArrayList<String> downLoadImages = ImageDbHelper.readPosterIds(ImageDbHelper.getDatabase(context, true));
                        JSONObject jsonObject = new JSONObject(strResponse);
                        String data = jsonObject.optString("data");
                        // The data field holds an encoded payload that PayloadCodec turns into
                        // JSON carrying the info array.
                        data = PayloadCodec.decode(data);
                        JSONObject json = new JSONObject(data);
                        JSONArray array = json.optJSONArray("info");
                        // A missing info array ends paging like an empty one, but returns before
                        // touching the adapter.
                        if (array == null) {
                            emptyView.setVisibility(View.VISIBLE);
                            errorView.setVisibility(View.GONE);
                            loadingView.setVisibility(View.GONE);
                            footerView.setVisibility(View.GONE);
                            hasMore = false;
                            return;
                        }
                        int length = array.length();
                        // Any items advance page, so after the first response the next call asks
                        // for page 2.
                        hasMore = length > 0;
                        if (hasMore) {
                            page++;
                        } else {
                            emptyView.setVisibility(View.VISIBLE);
                            errorView.setVisibility(View.GONE);
                            loadingView.setVisibility(View.GONE);
                            footerView.setVisibility(View.GONE);
                        }

                        for (int i = 0; i < length; i++) {
                            JSONObject object = array.optJSONObject(i);
                            String id = object.optString("id");
                            String type = object.optString("type");
                            String srcThumUrlHome = object.optString("srcThumUrlHome");
                            String srcThumUrlShop = object.optString("srcThumUrlShop");
                            String  bigSrcThumUrl = object.optString("bigSrcThumUrl");
                            String smallSrcThumUrl = object.optString("smallSrcThumUrl");
                            String useImage = object.optString("useImage");
                            String srcName = object.optString("srcName");
                            boolean isDownLoaded = false;
                            if (downLoadImages.contains(id)) {
                                isDownLoaded = true;
                            } else {
                                isDownLoaded = false;
                            }
                            // type must be an integer string; otherwise parseInt throws, the catch
                            // shows the error text, and items added earlier in this loop stay in
                            // posters without a notifyDataSetChanged call.
                            posters.add(new SrcItem(id, srcThumUrlHome, srcThumUrlShop, bigSrcThumUrl,smallSrcThumUrl,srcName,useImage, Integer.parseInt(type), isDownLoaded));
                        }
                        adapter.notifyDataSetChanged();
                    } catch (Exception exception) {
                        // Any JSON, decode or database failure shows the error text, and tapping
                        // it calls loadPage again.
                        exception.printStackTrace();
                        emptyView.setVisibility(View.GONE);
                        errorView.setVisibility(View.VISIBLE);
                        loadingView.setVisibility(View.GONE);
                        footerView.setVisibility(View.GONE);
                    }


                }

                @Override
                public void onFailure(String error) {
                    // A failed request leaves page and hasMore unchanged, so a retry asks for the
                    // same page.
                    loading = false;
                    emptyView.setVisibility(View.GONE);
                    errorView.setVisibility(View.VISIBLE);
                    loadingView.setVisibility(View.GONE);
                    footerView.setVisibility(View.GONE);
                }
            });
            // A new TaskExecutor is made for each request and replaces the previous one in loader.
            loader.executeOnce(thread, "sticker");
        } else {
            emptyView.setVisibility(View.VISIBLE);
            errorView.setVisibility(View.GONE);
            loadingView.setVisibility(View.GONE);
            footerView.setVisibility(View.GONE);
        }
    }

    /**
     * 初始化Grid
     */
    private void initGrid() {
        // The adapter shares the posters list that loadPage fills, so notifyDataSetChanged is
        // enough to show new items; gridView must already be found by initFooter.
        adapter = new SrcListAdapter(posters, context);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Skips clicks on the footer, which sits after the last sticker.
                if (position < posters.size()) {
                    // Extras pass the sticker's name, id, download flag and image URLs to
                    // DPosterSrcLargeAty.
                    Intent intent = new Intent(getContext(), DPosterSrcLargeAty.class);
                    intent.putExtra("res_name", posters.get(position).getSrcName());
                    intent.putExtra("res_index", posters.get(position).getSrcId());
                    intent.putExtra("res_statue", posters.get(position).isDownLoaded());
                    intent.putExtra("res_bigimg",posters.get(position).getBigSrcThumUrl());
                    intent.putExtra("res_small_img",posters.get(position).getSmallSrcThumUrl());
                    intent.putExtra("res_use_src",posters.get(position).getUseImage());

                    startActivity(intent);
                    AdRouter.getInstance().showInterstitial(AdApplication.appContext,0, AnalyticsEvents.POSTER);
                }
            }
        });
    }


    /**
     * 初始化 页面尾部
     */
    private void initFooter() {
        // Inflated without a parent and added to the grid below; footerView, loadingView,
        // emptyView and errorView all live inside it.
        View footer = LayoutInflater.from(getContext()).inflate(R.layout.foot_refresh_layout, null);
        adLayout = (RelativeLayout) rootView.findViewById(R.id.adver_page);
        gridView = (SNiceSuperGirdVioesPag) rootView.findViewById(R.id.content_grid);
        footerView = (RelativeLayout) footer.findViewById(R.id.eat_event);
        loadingView = (GBinterConnectFonerStatue) footer.findViewById(R.id.footer_loading_view);
        emptyView = (TextView) footer.findViewById(R.id.footer_textview);
        errorView = (TextView) footer.findViewById(R.id.footer_not_error);
        // Empty listeners make footerView and emptyView take taps without doing anything.
        footerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadPage();
            }
        });
        gridView.addFooterView(footer);
        gridView.setShowFootViewListener(new SNiceSuperGirdVioesPag.OnShowFootViewListener() {
            @Override
            public void onShowFootView() {

                // Loads only while the spinner is visible and no request is running; with nothing
                // more to fetch the footer switches to the empty text.
                if (loadingView.getVisibility() == View.VISIBLE && !loading) {
                    if (hasMore) {
                        loadPage();
                    } else {
                        loadingView.setVisibility(View.GONE);
                        footerView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    /**
     * 展示广告
     */
    public void reportAdShow() {
        // adLayout is found in initFooter, so calls before onCreateView do nothing.
        if (adLayout != null) {
            AdRouter.getInstance().showNative(AdApplication.appContext, adLayout, 0,AnalyticsEvents.POSTER);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initGrid();

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Returning the kept view on a later onCreateView keeps posters, page and footer state
        // instead of reloading from page 1.
        if (rootView != null) {
            return rootView;
        }
        rootView = inflater.inflate(R.layout.fraglayout, container, false);
        page = 1;
        posters = new ArrayList<>();
        initFooter();
        loadPage();
        return rootView;
    }


    @Override
    public void onResume() {
        super.onResume();
        //检测已下载好的贴纸
        ArrayList<FavoriteItem> downLoadImages = ImageDbHelper.readPosters(ImageDbHelper.getDatabase(context, true));
        ArrayList<Object> downloadedIds = new ArrayList<>();
        for (int i = 0; i < downLoadImages.size(); i++) {
            downloadedIds.add(downLoadImages.get(i).getId());
        }
        for (int i = 0; i < posters.size(); i++) {
            // contains uses equals, so a poster matches only when its id object equals a stored
            // FavoriteItem id.
            if (downloadedIds.contains(posters.get(i).getSrcId())) {
                posters.get(i).setDownLoaded(true);
            }
        }
        adapter.notifyDataSetChanged();
    }
}
