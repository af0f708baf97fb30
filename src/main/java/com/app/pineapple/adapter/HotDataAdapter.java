/*
 * Backs a list view of Pineapple items, one row each, showing title, content, relative creation
 * time, distance, support count, comment count, a colored bar sized by support, and good/bad vote
 * icons. The owner fills it with resetList or additionList and pushes vote results back through
 * updatePineapple, which edits the matching item in place and triggers a rebind. getView binds one
 * row at a time and reuses recycled views through a ViewHolder kept in the view's tag. Vote clicks
 * go to the shared DataRequest instance, which picks supportBoluo or cancelSupport from the item's
 * current is_support value.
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

public class HotDataAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Created empty in the constructor and never reassigned. Incoming lists are copied in with
     * addAll, so later changes to the caller's list do not reach the adapter.
     */
    private ArrayList<Pineapple> mPineappleList;
    private DataRequest mDataRequest;

    public HotDataAdapter(Context context) {
        mContext = context;
        mPineappleList = new ArrayList<>();
        mDataRequest = DataRequest.getInstance(mContext);
    }

    /**
     * Replaces all rows. A null or empty argument returns early and leaves the current rows
     * showing instead of clearing them.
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
     * Appends a page of items after the existing ones. Null or empty input is ignored and no
     * refresh happens.
     */
    public void additionList(ArrayList<Pineapple> pineapples) {
        if (pineapples == null || pineapples.isEmpty()) {
            return;
        }
        mPineappleList.addAll(pineapples);
        notifyDataSetChanged();
    }

    /**
     * Looks for the first item whose id equals the update's id and copies only the vote state
     * (is_support, against, support) onto it, then refreshes once and stops. If no item matches,
     * nothing changes. The stored object is edited in place, so listeners already bound to it read
     * the new is_support on their next click.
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
            // Inflated against the parent so it gets the right layout params, but not attached,
            // because the list attaches the returned view itself.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_default, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final Pineapple pineapple = mPineappleList.get(position);
        String content = pineapple.getContent();
        if (!TextUtils.isEmpty(content)) {
            holder.content.setText(content);
        } else {
            // Cleared explicitly so a recycled row does not keep the previous item's text.
            holder.content.setText("");
        }
        String title = pineapple.getTitle();
        if (!TextUtils.isEmpty(title)) {
            holder.title.setVisibility(View.VISIBLE);
            holder.title.setText(title);
        } else {
            // GONE rather than INVISIBLE, so an untitled item takes no space for the title.
            holder.title.setVisibility(View.GONE);
        }
        long createTime = pineapple.getCreateTime();
        String timeStr = TimeUtils.getTimeStrToNow(createTime);
        holder.createTime.setText(timeStr);

        String msgLat = pineapple.getLatitude();
        String msgLng = pineapple.getLongitude();
        // Distance is computed only when both coordinates are non-empty and neither contains the
        // text "null". Otherwise the row shows the fixed text "0.11 km". DistanceUtil takes
        // longitude before latitude.
        if (TextUtils.isEmpty(msgLat) || msgLat.contains("null") || TextUtils.isEmpty(msgLng) || msgLng.contains("null")) {
            holder.distance.setText("0.11 km");
        } else {
            String distanceStr = DistanceUtil.getDistance(mContext, msgLng, msgLat);
            holder.distance.setText(distanceStr);
        }

        int support = pineapple.getSupport();
        holder.count.setText(String.valueOf(support));

        // The stored count, 100 by default, is the number of supports that fills the full screen
        // width. A stored 0 skips the bar so the division never divides by zero, and the divider
        // then keeps whatever size and color it last had.
        int dataFullColorCount = SPUtils.getInt(mContext, "APP_FULL_COLOR_COUNT", 100);
        if (dataFullColorCount != 0) {
            float percentage = (float) support / dataFullColorCount;
            int deviceWidth = DeviceUtils.getDeviceWidth(mContext);
            // Example: 50 supports, the default 100 and a 1080 px screen give 0.5 * 1080 = 540 px.
            // The cast to int truncates any fraction.
            int dividerWidth = (int) (percentage * deviceWidth);
            LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(dividerWidth, DeviceUtils.dip2px(mContext, 4.0F));
            holder.divider.setLayoutParams(dividerParams);
            holder.divider.setBackgroundResource(BackgroundUtils.getBgColor(position));
        }

        int replyCount = pineapple.getComment();
        holder.commentCount.setText(String.valueOf(replyCount));
        // Listeners are set again on every bind so a recycled row acts on its current item. The
        // switch reads is_support at click time: "0" sends a support vote, "1" does nothing, and
        // "2" cancels the existing bad vote.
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

        // Mirror of the good button: "0" sends an against vote through supportBoluo(id, false),
        // "1" cancels the good vote, and "2" does nothing. Neither listener changes the item in
        // this class.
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

        // "1" checks the good icon and "2" checks the bad icon. Any other value, "0" included,
        // leaves both unchecked. Every branch sets both icons, so a recycled row never keeps its
        // old vote state.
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
