/*
 * Feeds a list view with Pineapple rows: title, content, relative age, distance, support and
 * comment counts, a support-proportional colored bar, and good/bad vote buttons. Data enters
 * through resetList (replace) or additionList (append). Vote outcomes come back through
 * updatePineapple, which patches the matching item and refreshes the list. Each bind in getView
 * fills a recycled or newly inflated row through its ViewHolder and wires the vote buttons to the
 * shared DataRequest.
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
import com.app.pineapple.util.DistanceUtil;

import java.util.ArrayList;

public class NewDataAdapter extends BaseAdapter {

    private static final String TAG = NewDataAdapter.class.getSimpleName();

    private Context mContext;
    /**
     * Created empty in the constructor and only cleared or appended to afterwards. Callers' lists
     * are copied in, never kept.
     */
    private ArrayList<Pineapple> mPineappleList;
    private DataRequest mDataRequest;

    public NewDataAdapter(Context context) {
        mContext = context;
        mPineappleList = new ArrayList<>();
        mDataRequest = DataRequest.getInstance(mContext);
    }

    /**
     * Clears the list and copies in the new items. A null or empty argument is a no-op, so
     * existing rows stay visible.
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
     * Adds items after the current ones. Null or empty input causes no change and no refresh.
     */
    public void additionList(ArrayList<Pineapple> pineapples) {
        if (pineapples == null || pineapples.isEmpty()) {
            return;
        }
        mPineappleList.addAll(pineapples);
        notifyDataSetChanged();
    }

    /**
     * Copies against, is_support and support from the update onto the first item with an equal id,
     * then notifies and stops. If no id matches, the list is untouched. Because the item is
     * patched in place, the click listeners bound to it see the new is_support.
     */
    public void updatePineapple(Pineapple updatePineapple) {
        for (Pineapple pineapple : mPineappleList) {
            if (pineapple.getId().equals(updatePineapple.getId())) {
                pineapple.setAgainst(updatePineapple.getAgainst());
                pineapple.setIs_support(updatePineapple.getIs_support());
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
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_default, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            // Reuses the holder attached when this row was first inflated.
            holder = (ViewHolder) convertView.getTag();
        }
        final Pineapple pineapple = mPineappleList.get(position);
        String content = pineapple.getContent();
        if (!TextUtils.isEmpty(content)) {
            holder.content.setText(content);
        } else {
            // Set to empty so a reused row drops the earlier item's content.
            holder.content.setText("");
        }
        String title = pineapple.getTitle();
        if (!TextUtils.isEmpty(title)) {
            holder.title.setVisibility(View.VISIBLE);
            holder.title.setText(title);
        } else {
            // Hidden with GONE so rows without a title collapse that space.
            holder.title.setVisibility(View.GONE);
        }
        long createTime = pineapple.getCreateTime();
        String timeStr = TimeUtils.getTimeStrToNow(createTime);
        holder.createTime.setText(timeStr);

        String msgLat = pineapple.getLatitude();
        String msgLng = pineapple.getLongitude();
        // Both coordinates must be non-empty and free of the text "null" before DistanceUtil is
        // called. Note the longitude-then-latitude argument order. Failing that, the fixed text
        // "0.11 km" is shown.
        if (TextUtils.isEmpty(msgLat) || msgLat.contains("null") || TextUtils.isEmpty(msgLng) || msgLng.contains("null")) {
            holder.distance.setText("0.11 km");
        } else {
            String distanceStr = DistanceUtil.getDistance(mContext, msgLng, msgLat);
            holder.distance.setText(distanceStr);
        }

        int support = pineapple.getSupport();
        holder.count.setText(String.valueOf(support));

        // Bar width scales support against this stored count, 100 by default. When the stored
        // value is 0, the block is skipped to avoid dividing by zero, and the divider keeps its
        // previous size and color.
        int dataFullColorCount = SPUtils.getInt(mContext, "APP_FULL_COLOR_COUNT", 100);
        if (dataFullColorCount != 0) {
            float percentage = (float) support / dataFullColorCount;
            int deviceWidth = DeviceUtils.getDeviceWidth(mContext);
            // For example, 25 supports out of 100 on a 720 px wide screen gives 0.25 * 720 = 180
            // px. The fraction is truncated.
            int dividerWidth = (int) (percentage * deviceWidth);
            LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(dividerWidth, DeviceUtils.dip2px(mContext, 4.0F));
            holder.divider.setLayoutParams(dividerParams);
            // Color depends on row position only.
            holder.divider.setBackgroundResource(BackgroundUtils.getBgColor(position));
        }

        int replyCount = pineapple.getComment();
        holder.commentCount.setText(String.valueOf(replyCount));
        // Set again on every bind so the listener targets the item now in this row. It decides at
        // click time: "0" votes support, "1" (already good) is ignored, and "2" cancels the bad
        // vote.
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

        // "0" votes against, "1" cancels the good vote, and "2" (already bad) is ignored. The item
        // itself is not changed here; icons change only after updatePineapple refreshes.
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

        // Both icons are set in every branch so recycled rows lose stale checks. "1" means good is
        // checked, "2" means bad is checked, and anything else shows neither.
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
        TextView title, content, createTime, distance, count, commentCount;
        ImageView goodIcon, badIcon;
        View divider;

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
