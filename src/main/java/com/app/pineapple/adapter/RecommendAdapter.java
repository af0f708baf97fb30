/*
 * Adapts Pineapple items to recommendation rows: title, content, relative age, support and comment
 * counts, a colored bar scaled by support, and good/bad vote icons, with the distance view hidden.
 * Items arrive through resetList or additionList, and vote results are merged back by
 * updatePineapple, which patches the matching item and refreshes. getView binds each row through a
 * cached ViewHolder, and vote clicks call the shared DataRequest according to the item's
 * is_support at click time.
 */
package com.app.pineapple.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.common.model.Pineapple;
import com.app.common.util.DeviceUtils;
import com.app.common.util.SPUtils;
import com.app.common.util.TimeUtils;
import com.app.data.DataRequest;
import com.app.pineapple.R;
import com.app.pineapple.util.BackgroundUtils;

import java.util.ArrayList;

public class RecommendAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Allocated empty in the constructor and never replaced. Callers' items are copied in with
     * addAll.
     */
    private ArrayList<Pineapple> mPineappleList;
    private DataRequest mDataRequest;

    public RecommendAdapter(Context context) {
        mContext = context;
        mPineappleList = new ArrayList<>();
        mDataRequest = DataRequest.getInstance(mContext);
    }

    /**
     * Replaces all rows. Null or empty input returns early without clearing, so the previous rows
     * stay.
     */
    public void resetList(ArrayList<Pineapple> pineapples) {
        if (pineapples == null || pineapples.isEmpty()) {
            return;
        }
        mPineappleList.clear();
        mPineappleList.addAll(pineapples);
        notifyDataSetChanged();
    }

    /**
     * Adds items at the end. Null or empty input changes nothing.
     */
    public void additionList(ArrayList<Pineapple> pineapples) {
        if (pineapples == null || pineapples.isEmpty()) {
            return;
        }
        mPineappleList.addAll(pineapples);
        notifyDataSetChanged();
    }

    /**
     * The first item with a matching id gets the update's is_support, against and support, then
     * the list refreshes and the loop stops. Items with no match are left alone. In-place editing
     * means already-bound listeners see the new vote state.
     */
    public void updatePineapple(Pineapple updatePineapple) {
        for (Pineapple pineapple : mPineappleList) {
            if (pineapple.getId().equals(updatePineapple.getId())) {
                pineapple.setIs_support(updatePineapple.getIs_support());
                pineapple.setAgainst(updatePineapple.getAgainst());
                pineapple.setSupport(updatePineapple.getSupport());
                notifyDataSetChanged();
                break;
            }
        }
    }

    @Override
    public int getCount() {
        return mPineappleList == null ? 0 : mPineappleList.size();
    }

    @Override
    public Object getItem(int position) {
        return mPineappleList == null ? null : mPineappleList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_recomment, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            // Reuse path: the holder was stored in the tag on first inflation.
            holder = (ViewHolder) convertView.getTag();
        }
        final Pineapple pineapple = mPineappleList.get(position);
        String content = pineapple.getContent();
        if (!TextUtils.isEmpty(content)) {
            holder.content.setText(content);
        } else {
            // Emptied so a recycled row doesn't keep stale text.
            holder.content.setText("");
        }
        String title = pineapple.getTitle();
        if (!TextUtils.isEmpty(title)) {
            holder.title.setVisibility(View.VISIBLE);
            holder.title.setText(title);
        } else {
            // GONE collapses the title area for untitled items.
            holder.title.setVisibility(View.GONE);
        }
        long createTime = pineapple.getCreateTime();
        String timeStr = TimeUtils.getTimeStrToNow(createTime);
        holder.createTime.setText(timeStr);

        // INVISIBLE hides the distance but keeps its space, so row layout stays the same as in
        // layouts that show it.
        holder.distance.setVisibility(View.INVISIBLE);

        int support = pineapple.getSupport();
        holder.count.setText(String.valueOf(support));

        // Support is measured against this stored count, 100 unless set. A stored 0 skips the bar
        // to avoid dividing by zero, leaving the divider as last set.
        int dataFullColorCount = SPUtils.getInt(mContext, "APP_FULL_COLOR_COUNT", 100);
        if (dataFullColorCount != 0) {
            float percentage = (float) support / dataFullColorCount;
            int deviceWidth = DeviceUtils.getDeviceWidth(mContext);
            // Example: 80 supports out of 100 on a 1080 px screen gives 0.8 * 1080 = 864 px,
            // truncated to an int.
            int dividerWidth = (int) (percentage * deviceWidth);
            LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(dividerWidth, DeviceUtils.dip2px(mContext, 4.0F));
            holder.divider.setLayoutParams(dividerParams);
            // The bar color comes from the row position, not from the item.
            holder.divider.setBackgroundResource(BackgroundUtils.getBgColor(position));
        }

        int replyCount = pineapple.getComment();
        holder.commentCount.setText(String.valueOf(replyCount));
        // Reassigned on each bind so clicks apply to this row's current item. "0" sends a support
        // vote, "1" (already good) does nothing, and "2" cancels the bad vote.
        holder.goodIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (pineapple.getIs_support()) {
                    case "0":
                        mDataRequest.supportBoluo(pineapple.getId(), true);
                        break;
                    case "1":

                        break;
                    case "2":
                        //取消bad
                        mDataRequest.cancelSupport(pineapple.getId());
                        break;
                }
            }
        });

        // "0" sends an against vote, "1" cancels the good vote, and "2" (already bad) does
        // nothing. The item isn't modified here.
        holder.badIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (pineapple.getIs_support()) {
                    case "0":
                        mDataRequest.supportBoluo(pineapple.getId(), false);
                        break;
                    case "1":
                        //取消good
                        mDataRequest.cancelSupport(pineapple.getId());
                        break;
                    case "2":

                        break;
                }
            }
        });

        // Every branch sets both icons so recycled rows lose old checks. "1" checks good, "2"
        // checks bad, and other values show both unchecked.
        switch (pineapple.getIs_support()) {
            case "1":
                holder.goodIcon.setImageResource(R.drawable.icon_good_checked);
                holder.badIcon.setImageResource(R.drawable.icon_bad);
                break;
            case "2":
                holder.goodIcon.setImageResource(R.drawable.icon_good);
                holder.badIcon.setImageResource(R.drawable.icon_bad_checked);
                break;
            default:
                holder.goodIcon.setImageResource(R.drawable.icon_good);
                holder.badIcon.setImageResource(R.drawable.icon_bad);
                break;
        }

        return convertView;
    }

    class ViewHolder {
        View divider;
        TextView title, content, createTime, distance, count, commentCount;
        ImageView goodIcon, badIcon;

        public ViewHolder(View view) {
            divider = view.findViewById(R.id.divider);
            title = (TextView) view.findViewById(R.id.title);
            content = (TextView) view.findViewById(R.id.content);
            createTime = (TextView) view.findViewById(R.id.create_time);
            distance = (TextView) view.findViewById(R.id.distance);
            goodIcon = (ImageView) view.findViewById(R.id.good_icon);
            count = (TextView) view.findViewById(R.id.count);
            badIcon = (ImageView) view.findViewById(R.id.bad_icon);
            commentCount = (TextView) view.findViewById(R.id.comment_count);
        }
    }

}
