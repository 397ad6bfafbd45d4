package com.jallatix.secure.msg.mininphoto.basicfoomai;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.jallatix.secure.msg.R;
import com.jallatix.secure.msg.mininphoto.athemagic.ASeerLargeShopKernals;
import com.jallatix.secure.msg.mininphoto.callback.ResponseListener;
import com.jallatix.secure.msg.mininphoto.helper.HttpRequestThread;
import com.jallatix.secure.msg.mininphoto.helper.ImageDbHelper;
import com.jallatix.secure.msg.mininphoto.helper.PayloadCodec;
import com.jallatix.secure.msg.mininphoto.helper.TaskExecutor;
import com.jallatix.secure.msg.mininphoto.helper.UrlConstants;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The launcher: the home list in a grid with an ad cell every 4th position, and the way into the shop.
 */
public class HomePaperMainAty extends ADoMainPaperAty {
    private List<SrcItem> items = new ArrayList<>();
    private MixedGridAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        GridView grid = (GridView) findViewById(R.id.home_grid);
        adapter = new MixedGridAdapter(this, items);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (items.get(position) != null) {
                    ResourceListFragment.openDetail(HomePaperMainAty.this, items, position);
                }
            }
        });
        findViewById(R.id.go_shop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(HomePaperMainAty.this, ASeerLargeShopKernals.class));
            }
        });
        loadHome();
    }

    private void loadHome() {
        String param = "{\"currentPage\":\"1\",\"type\":\"2\",\"pkg\":\"" + UrlConstants.packageName + "\"}";
        new TaskExecutor(2).executeOnce(new HttpRequestThread(UrlConstants.baseUrl + UrlConstants.pathOne, param, 2,
                new ResponseListener() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            ArrayList<String> downloadedIds = ImageDbHelper.readAllIds(ImageDbHelper.getDatabase(HomePaperMainAty.this, true));
                            String data = PayloadCodec.decode(new JSONObject(response).optString("data"));
                            JSONArray array = new JSONObject(data).optJSONArray("info");
                            for (int i = 0; array != null && i < array.length(); i++) {
                                JSONObject item = array.optJSONObject(i);
                                String srcId = item.optString("id");
                                // every 4th cell is an ad (see MixedGridAdapter): keep it free of items
                                if (items.size() % 4 == 0 && items.size() != 0) {
                                    items.add(null);
                                }
                                items.add(new SrcItem(srcId, item.optString("srcThumUrlHome"),
                                        item.optString("srcThumUrlShop"), item.optString("bigSrcThumUrl"),
                                        item.optString("smallSrcThumUrl"), item.optString("srcName"),
                                        item.optString("useImage"), Integer.parseInt(item.optString("type")),
                                        downloadedIds.contains(srcId)));
                            }
                            adapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(String error) {
                    }
                }), "home");
    }
}
