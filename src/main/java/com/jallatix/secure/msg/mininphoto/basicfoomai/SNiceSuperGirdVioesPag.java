package com.jallatix.secure.msg.mininphoto.basicfoomai;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListAdapter;

/**
 * A GridView with a footer after its items, which tells its listener when the footer comes into view
 * below the items (after a scroll, or after new items leave it in view).
 */
public class SNiceSuperGirdVioesPag extends GridView {

    public interface OnShowFootViewListener {
        void onShowFootView();
    }

    private View footerView;
    private OnShowFootViewListener listener;
    private boolean footerShown = false;

    public SNiceSuperGirdVioesPag(Context context) {
        super(context);
        init();
    }

    public SNiceSuperGirdVioesPag(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SNiceSuperGirdVioesPag(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                boolean shown = footerView != null && totalItemCount > 1
                        && firstVisibleItem + visibleItemCount >= totalItemCount;
                if (shown && !footerShown && listener != null) {
                    listener.onShowFootView();
                }
                footerShown = shown;
            }
        });
    }

    public void addFooterView(View view) {
        footerView = view;
    }

    public void setShowFootViewListener(OnShowFootViewListener listener) {
        this.listener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter == null ? null : new FooterAdapter(adapter));
    }

    private class FooterAdapter extends BaseAdapter {
        private final ListAdapter inner;

        FooterAdapter(ListAdapter inner) {
            this.inner = inner;
            inner.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    footerShown = false;
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    notifyDataSetInvalidated();
                }
            });
        }

        private boolean isFooter(int position) {
            return footerView != null && position == inner.getCount();
        }

        @Override
        public int getCount() {
            return inner.getCount() + (footerView != null ? 1 : 0);
        }

        @Override
        public Object getItem(int position) {
            return isFooter(position) ? null : inner.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return isFooter(position) ? -1 : inner.getItemId(position);
        }

        @Override
        public int getViewTypeCount() {
            return inner.getViewTypeCount();
        }

        @Override
        public int getItemViewType(int position) {
            return isFooter(position) ? IGNORE_ITEM_VIEW_TYPE : inner.getItemViewType(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return isFooter(position) ? footerView : inner.getView(position, convertView, parent);
        }
    }
}
