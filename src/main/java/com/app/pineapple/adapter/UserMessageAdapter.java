/*
 * Shows messages in a list, one row each with the message text, the time since it was created and
 * its distance from the user. Callers supply data through resetList, which replaces the rows, or
 * additionList, which appends to them; both call notifyDataSetChanged so the list redraws. getView
 * reuses row views by keeping their three TextViews in a ViewHolder stored as the view's tag. It
 * passes the distance text to DistanceUtil when the message has usable coordinates.
 */
package com.app.pineapple.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.app.common.model.Message;
import com.app.common.util.TimeUtils;
import com.app.pineapple.R;
import com.app.pineapple.util.DistanceUtil;

import java.util.ArrayList;

public class UserMessageAdapter extends BaseAdapter {

    private Context mContext;

    private ArrayList<Message> messageList;

    public UserMessageAdapter(Context context) {
        this.mContext = context;
        this.messageList = new ArrayList<>();
    }

    /**
     * A null or empty list is ignored, so this can never clear the rows; the items already shown
     * stay in place.
     */
    public void resetList(ArrayList<Message> list) {
        if (null != list && !list.isEmpty()) {
            messageList.clear();
            messageList.addAll(list);
            notifyDataSetChanged();
        }
    }

    /**
     * New items go after the current ones, so with 10 rows shown, adding 5 fills positions 10 to
     * 14.
     */
    public void additionList(ArrayList<Message> list) {
        if (null != list && !list.isEmpty()) {
            messageList.addAll(list);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return null == messageList ? 0 : messageList.size();
    }

    @Override
    public Object getItem(int position) {
        return null == messageList ? null : messageList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A row is inflated only when no view is recycled; the tagged holder lets later reuse skip
        // the findViewById lookups.
        if (null == convertView) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_user_message, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Message message = messageList.get(position);

        String content = message.getContent();
        // The text is set even when it is empty, because a recycled row would otherwise keep the
        // previous message's content.
        if (!TextUtils.isEmpty(content)) {
            viewHolder.content.setText(content);
        } else {
            viewHolder.content.setText("");
        }

        long time = message.getCreateTime();
        String timeStr = TimeUtils.getTimeStrToNow(time);
        viewHolder.createTime.setText(timeStr);

        String latitude = message.getLatitude();
        String longitude = message.getLongitude();
        // Coordinates are strings and may contain the literal text "null"; such rows, and rows
        // with an empty value, skip the distance calculation and show fixed text.
        if (TextUtils.isEmpty(latitude) || latitude.contains("null") ||
                TextUtils.isEmpty(longitude) || longitude.contains("null")) {
            viewHolder.distance.setText("0.11 km");
        } else {
            // Longitude goes first here, matching DistanceUtil's parameter order.
            String distance = DistanceUtil.getDistance(mContext, longitude, latitude);
            viewHolder.distance.setText(distance);
        }

        return convertView;
    }

    class ViewHolder {

        public ViewHolder(View view) {
            content = (TextView) view.findViewById(R.id.content);
            createTime = (TextView) view.findViewById(R.id.create_time);
            distance = (TextView) view.findViewById(R.id.distance);
        }

        TextView content;

        TextView createTime;

        TextView distance;

    }
}
