/*
 * Shows the history keywords as a horizontal list of TextViews built in code. SearchAction hands
 * in a whole list through setHistoryList, which redraws every item. It also registers itself as
 * the listener that receives the position and keyword of a tapped item.
 */
package com.solroro.thepalacemuseumdaily.business.search;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.solroro.thepalacemuseumdaily.R;
import com.solroro.thepalacemuseumdaily.common.interfaces.OnItemClickListener;
import com.solroro.thepalacemuseumdaily.common.utils.DisplayUtil;
import com.solroro.thepalacemuseumdaily.common.utils.TypefaceUtil;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.util.List;

/**
 * 搜索记录适配器
 */
public class SearchHistoryAdapter extends RecyclerView.Adapter<SearchHistoryAdapter.ViewHolder> {

    /**
     * Null until the first setHistoryList call; getItemCount counts that as empty.
     */
    private List<String> mHistoryList;
    private OnItemClickListener<String> mOnItemClickListener;

    /**
     * Keeps the given list by reference rather than copying it; SearchAction passes a copy taken
     * from SearchHistoryManager.
     */
    public void setHistoryList(List<String> historyList) {
        mHistoryList = historyList;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener<String> onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // The view type is ignored, and all styling happens once in the ViewHolder constructor, so
        // binding only swaps the text.
        return new ViewHolder(new TextView(viewGroup.getContext()));
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        viewHolder.textView.setText(mHistoryList.get(i));
    }

    @Override
    public int getItemCount() {
        return mHistoryList != null ? mHistoryList.size() : 0;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView textView;

        public ViewHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView;
            textView.setTypeface(TypefaceUtil.TYPEFACE_FZ);
            textView.setTextSize(14);
            textView.setGravity(Gravity.CENTER);
            // The width wraps the keyword while the height is fixed at 30dp, with 6dp padding on
            // every side.
            textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, DisplayUtil.dip2px(itemView.getContext(), 30)));
            textView.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.search_history_color));
            int padding = DisplayUtil.dip2px(itemView.getContext(), 6);
            textView.setPadding(padding, padding, padding, padding);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mOnItemClickListener != null) {
                        // Reads the current adapter position, so a click maps to the item's place
                        // in the list now.
                        int position = getAdapterPosition();
                        // A holder whose item was just removed, or whose data is waiting for a
                        // refresh, reports NO_POSITION; such a click is dropped, though it is
                        // still tracked below.
                        if (position != RecyclerView.NO_POSITION) {
                            String keywords = mHistoryList.get(position);
                            mOnItemClickListener.onItemClick(position, keywords, view);
                        }
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                }
            });
        }
    }
}
