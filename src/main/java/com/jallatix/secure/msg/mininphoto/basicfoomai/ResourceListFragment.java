/*
 * Shows a paged grid of resources fetched from a server and opens a detail screen for a tapped
 * item. onCreateView inflates the layout, wires up the footer and starts loading page 1.
 * onActivityCreated then creates the item list and adapter that the response handler fills.
 * loadPage posts the page number, decodes the reply's data field and builds SrcItem entries,
 * marking an entry downloaded when its id is in the local image database. The footer shows
 * loading, end-of-list or a tappable retry error, and onResume refreshes the downloaded flags.
 */
package com.jallatix.secure.msg.mininphoto.basicfoomai;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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

import com.jallatix.secure.msg.R;
import com.jallatix.secure.msg.mininphoto.athemagic.GBinterConnectFonerStatue;
import com.jallatix.secure.msg.mininphoto.ddemxmain.DPosterSrcLargeAty;
import com.jallatix.secure.msg.mininphoto.helper.HttpRequestThread;
import com.jallatix.secure.msg.mininphoto.helper.ImageDbHelper;
import com.jallatix.secure.msg.mininphoto.helper.PayloadCodec;
import com.jallatix.secure.msg.mininphoto.helper.TaskExecutor;
import com.jallatix.secure.msg.mininphoto.helper.UrlConstants;
import com.jallatix.secure.msg.mininphoto.callback.ResponseListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class ResourceListFragment extends Fragment {


    private SNiceSuperGirdVioesPag gridView;
    private List<SrcItem> items;
    private SrcListAdapter adapter;
    private Context context;
    private TextView footerText;
    private TextView errorText;
    private GBinterConnectFonerStatue loadingView;
    private RelativeLayout eatEventLayout;
    private RelativeLayout adverLayout;

    /**
     * Used when the framework recreates the fragment; context is then set in onAttach.
     */
    public ResourceListFragment() {
    }

    @SuppressLint({"NewApi", "ValidFragment"})
    public ResourceListFragment(Context context) {
        this.context = context;
    }

    /**
     * Replaces the stored context with the one attached, so a fragment built with the no-argument
     * constructor still has a context before initGrid and loadPage use it.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    /**
     * Starts a fresh empty list and binds it to the grid; loadPage responses append to this same
     * list and call notifyDataSetChanged.
     */
    private void initGrid() {
        items = new ArrayList<>();
        adapter = new SrcListAdapter(items, context);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions at or past the end of items are ignored; the grid also carries an
                // added footer view.
                if (position < items.size()) {
                    openDetail(getContext(), items, position);
                }
            }
        });

    }

    /**
     * Opens the detail page of the item at position by its type: 1 poster, 2 sticker pack.
     */
    public static void openDetail(Context context, List<SrcItem> items, int position) {
        if (1 == items.get(position).getType()) {
            Intent item = new Intent(context, DPosterSrcLargeAty.class);
            item.putExtra("res_name", items.get(position).getSrcName());
            item.putExtra("res_index", items.get(position).getSrcId());
            item.putExtra("res_statue", items.get(position).isDownLoaded());
            item.putExtra("res_bigimg", items.get(position).getBigSrcThumUrl());
            item.putExtra("res_small_img", items.get(position).getSmallSrcThumUrl());
            item.putExtra("res_use_src", items.get(position).getUseImage());
            context.startActivity(item);
        } else if (2 == items.get(position).getType()) {
            Intent item = new Intent(context, KBaseStickerXiangQingAty.class);
            item.putExtra("res_name", items.get(position).getSrcName());
            item.putExtra("res_index", items.get(position).getSrcId());
            item.putExtra("res_statue", items.get(position).isDownLoaded());
            item.putExtra("detail_img", items.get(position).getSrcThumUrlHome());
            item.putExtra("type", "bizhi");
            context.startActivity(item);
        }
    }


    /**
     * page is the next page to request and starts at 1. hasMore turns false after an empty or
     * missing info array. loading is true while a request is in flight, and saveSucceeded holds
     * the result of the last preferences commit.
     */
    private TaskExecutor request;
    private int page = 1;
    private boolean hasMore = true;
    private boolean loading = false;
    private View rootView;
    private boolean saveSucceeded = true;

    /**
     * Writes every field of one item into the private "like" preferences file, overwriting the
     * previous item's values under the same keys.
     */
    private void saveResource(SrcItem item) {
        SharedPreferences sharedPreferences = getActivity().getApplication().getSharedPreferences("like", getActivity().getApplication().MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("srcId", item.getSrcId());
        editor.putString("srcThumUrlHome", item.getSrcThumUrlHome());
        editor.putString("srcThumUrlShop", item.getSrcThumUrlShop());
        editor.putString("bigSrcThumUrl", item.getBigSrcThumUrl());
        editor.putString("smallSrcThumUrl", item.getSmallSrcThumUrl());
        editor.putString("srcName", item.getSrcName());
        editor.putString("useImage", item.getUseImage());
        editor.putInt("type", item.getType());
        editor.putBoolean("isDownLoaded", item.isDownLoaded());
        // commit writes synchronously and returns whether the write succeeded.
        saveSucceeded = editor.commit();
        Log.e("==============", "bigSrc:" + item.getBigSrcThumUrl());
        Log.e("==============", "smallSrc:" + item.getSmallSrcThumUrl());
        Log.e("==============", "shopSrc:" + item.getSrcThumUrlShop());
    }

    /**
     * Requests the current page only while hasMore is true; otherwise it just shows the
     * end-of-list footer text.
     */
    private void loadPage() {
        if (hasMore) {
            footerText.setVisibility(View.GONE);
            errorText.setVisibility(View.GONE);
            loadingView.setVisibility(View.VISIBLE);
            // The click-eating layout is shown alongside the loading view for as long as the
            // request runs.
            eatEventLayout.setVisibility(View.VISIBLE);
            loading = true;
            request = new TaskExecutor(2);
            // The request body is JSON built by concatenation; for page 3 it reads
            // {"currentPage":"3","type":"2","pkg":"<package name>"}.
            String param = "{\"currentPage\":\"" + page + "\",\"type\":\"2\",\"pkg\":\""
                    + UrlConstants.packageName + "\"}";
            HttpRequestThread thread = new HttpRequestThread(UrlConstants.baseUrl + UrlConstants.pathTwo, param, 2, new ResponseListener() {
                @Override
                public void onSuccess(String response) {
                    loading = false;
                    try {
                        // Downloaded ids are read before parsing so each new item gets its
                        // isDownLoaded flag as it is built.
                        ArrayList<String> downloadedIds = ImageDbHelper.readAllIds(ImageDbHelper.getDatabase(context, true));
                        // The reply is a JSON object whose data string is decoded by PayloadCodec
                        // into the JSON text that holds the list.
                        String data = PayloadCodec.decode(new JSONObject(response).optString("data"));

                        Log.e("look_statue", "\u8bf7\u6c42\u6570\u636e:" + data);

                        JSONObject object = new JSONObject(data.replaceAll("\\/", "/"));

                        JSONArray array = object.optJSONArray("info");
                        // A reply without an info array is treated as the end of the list: hasMore
                        // becomes false and later scrolls request nothing.
                        if (array==null){
                            footerText.setVisibility(View.VISIBLE);
                            errorText.setVisibility(View.GONE);
                            loadingView.setVisibility(View.GONE);
                            eatEventLayout.setVisibility(View.GONE);
                            hasMore=false;
                            return;
                        }
                        int len = array.length();
                        // page advances only when the reply has entries. For example, 20 entries
                        // on page 1 set page to 2; an empty array leaves page unchanged, sets
                        // hasMore false and shows the end footer.
                        hasMore = (len > 0);
                        if (hasMore) {
                            page++;
                        } else {
                            footerText.setVisibility(View.VISIBLE);
                            errorText.setVisibility(View.GONE);
                            loadingView.setVisibility(View.GONE);
                            eatEventLayout.setVisibility(View.GONE);
                        }
                        for (int i = 0; i < len; i++) {
                            JSONObject sticker = array.optJSONObject(i);
                            String srcId = sticker.optString("id");
                            String type = sticker.optString("type");
                            String srcThumUrlHome = sticker.optString("srcThumUrlHome");
                            String srcThumUrlShop = sticker.optString("srcThumUrlShop");
                            String bigSrcThumUrl = sticker.optString("bigSrcThumUrl");
                            String smallSrcThumUrl = sticker.optString("smallSrcThumUrl");
                            String useImage = sticker.optString("useImage");
                            String srcName = sticker.optString("srcName");
                            boolean isDownload = false;
                            if (downloadedIds.contains(srcId)) {
                                isDownload = true;
                            }

                            // optString returns an empty string for a missing type, and parseInt
                            // then throws; the catch below shows the error footer, and entries
                            // added earlier in the loop stay in the list.
                            items.add(new SrcItem(srcId, srcThumUrlHome, srcThumUrlShop,
                                    bigSrcThumUrl, smallSrcThumUrl, srcName, useImage, Integer.parseInt(type), isDownload));
                        }
                        // Once the list holds at least two items, the newest one is saved to
                        // preferences; after a first page of 20, item 20 is saved.
                        if (items.size() > 1)
                            saveResource(items.get(items.size() - 1));
                        adapter.notifyDataSetChanged();
                    }  catch (Exception e) {
                        e.printStackTrace();
                        footerText.setVisibility(View.GONE);
                        errorText.setVisibility(View.VISIBLE);
                        loadingView.setVisibility(View.GONE);
                        eatEventLayout.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onFailure(String error) {
                    // page is not advanced on failure, so tapping the error text requests the same
                    // page again.
                    loading = false;
                    footerText.setVisibility(View.GONE);
                    errorText.setVisibility(View.VISIBLE);
                    loadingView.setVisibility(View.GONE);
                    eatEventLayout.setVisibility(View.GONE);
                }
            });
            request.executeOnce(thread, "sticker");
        } else {
            footerText.setVisibility(View.VISIBLE);
            errorText.setVisibility(View.GONE);
            loadingView.setVisibility(View.GONE);
            eatEventLayout.setVisibility(View.GONE);
        }
    }

    private void initViews() {
        // The footer is inflated without a parent and added to the grid below, so its children are
        // looked up in this view rather than in rootView.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.foot_refresh_layout, null);

        adverLayout = (RelativeLayout) rootView.findViewById(R.id.adver_page);

        gridView = (SNiceSuperGirdVioesPag) rootView.findViewById(R.id.content_grid);
        eatEventLayout = (RelativeLayout) view.findViewById(R.id.eat_event);
        loadingView = (GBinterConnectFonerStatue) view.findViewById(R.id.footer_loading_view);
        footerText = (TextView) view.findViewById(R.id.footer_textview);
        errorText = (TextView) view.findViewById(R.id.footer_not_error);
        // consume clicks on the footer so they don't reach the grid
        eatEventLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        // The empty listener makes the end-of-list text consume taps.
        footerText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        // Tapping the error text retries loadPage, which only sends a request while hasMore is
        // true.
        errorText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadPage();
            }
        });
        gridView.addFooterView(view);
        gridView.setShowFootViewListener(new SNiceSuperGirdVioesPag.OnShowFootViewListener() {
            @Override
            public void onShowFootView() {
                // A page loads only while the loading indicator is visible and no request is in
                // flight, so repeated footer callbacks during one request send no duplicate
                // requests.
                if (loadingView.getVisibility() == View.VISIBLE && !loading) {
                    if (hasMore) {
                        loadPage();
                    } else {
                        loadingView.setVisibility(View.GONE);
                        eatEventLayout.setVisibility(View.GONE);
                        footerText.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initGrid();

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // page is reset to 1 on every call, including when the existing root view is returned.
        page = 1;
        // The inflated view is kept and reused, so a recreated view keeps its footer wiring and
        // sends no new initial request.
        if (null != rootView) {
            return rootView;
        }
        rootView = inflater.inflate(R.layout.fraglayout, container, false);
        initViews();
        loadPage();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads the downloaded ids so items downloaded on a detail screen show as downloaded on
        // return; flags are only ever set to true here, never cleared.
        ArrayList<String> downloadedIds = ImageDbHelper.readAllIds(ImageDbHelper.getDatabase(context, true));

        for (int i = 0; i < items.size(); i++) {
            if (downloadedIds.contains(items.get(i).getSrcId())) {
                items.get(i).setDownLoaded(true);
            }
        }
        adapter.notifyDataSetChanged();
    }
}
