/*
 * Shows a list of Pineapple items with title, content, relative age, support count and comment
 * count, plus a delete button per row. resetList and additionList load items, and deleteItem
 * removes one by id and refreshes. Pressing delete opens a confirmation dialog whose positive
 * button only sends deleteOwnBoluo through the shared DataRequest; the row stays in the list until
 * deleteItem is called.
 */
package com.app.pineapple.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.common.model.Pineapple;
import com.app.common.util.TimeUtils;
import com.app.data.DataRequest;
import com.app.pineapple.R;

import java.util.ArrayList;
import java.util.List;

public class OwnBoluoAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Starts empty and is never reassigned. Items are copied in from callers' lists.
     */
    private List<Pineapple> mPineappleList;
    private DataRequest mDataRequest;

    public OwnBoluoAdapter(Context context) {
        mContext = context;
        mPineappleList = new ArrayList<>();
        mDataRequest = DataRequest.getInstance(mContext);
    }

    /**
     * Swaps in a new set of items. A null or empty list is ignored, so the old rows remain.
     */
    public void resetList(List<Pineapple> pineapples) {
        if (pineapples == null || pineapples.isEmpty()) {
            return;
        }
        mPineappleList.clear();
        mPineappleList.addAll(pineapples);
        notifyDataSetChanged();
    }

    /**
     * Appends items to the end. Null or empty input does nothing.
     */
    public void additionList(List<Pineapple> pineapples) {
        if (pineapples == null || pineapples.isEmpty()) {
            return;
        }
        mPineappleList.addAll(pineapples);
        notifyDataSetChanged();
    }

    /**
     * A null id is ignored. The first item with an equal id is removed, and the break right after
     * remove ends the for-each before its iterator advances again, which avoids a
     * ConcurrentModificationException. Later duplicates of the same id stay.
     */
    public void deleteItem(String id) {
        if (id != null) {
            for (Pineapple pineapple : mPineappleList) {
                if (pineapple.getId().equals(id)) {
                    mPineappleList.remove(pineapple);
                    notifyDataSetChanged();
                    break;
                }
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
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_own_boluo, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            // Recycled row: reuse the holder saved in its tag.
            holder = (ViewHolder) convertView.getTag();
        }
        final Pineapple pineapple = mPineappleList.get(position);
        String content = pineapple.getContent();
        if (!TextUtils.isEmpty(content)) {
            holder.content.setText(content);
        } else {
            // Emptied so a recycled row does not show old content.
            holder.content.setText("");
        }
        String title = pineapple.getTitle();
        if (!TextUtils.isEmpty(title)) {
            holder.title.setVisibility(View.VISIBLE);
            holder.title.setText(title);
        } else {
            // GONE lets untitled rows collapse the title's space.
            holder.title.setVisibility(View.GONE);
        }
        long createTime = pineapple.getCreateTime();
        String timeStr = TimeUtils.getTimeStrToNow(createTime);
        holder.createTime.setText(timeStr);

        int support = pineapple.getSupport();
        holder.count.setText(String.valueOf(support));

        int replyCount = pineapple.getComment();
        holder.commentCount.setText(String.valueOf(replyCount));
        // Re-bound each time so the dialog acts on the item currently in this row. The dialog asks
        // the user to confirm the delete, with confirm and cancel buttons.
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle("提醒");
                builder.setMessage("确定删除");

                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Sends the delete request only. The local list is left as is here.
                        mDataRequest.deleteOwnBoluo(pineapple.getId());
                    }
                });

                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel just closes the dialog with no request.
                        dialog.dismiss();
                    }
                });

                builder.show();
            }
        });

        return convertView;
    }

    /**
     * Looks up the row's child views once per inflated row, including some that getView does not
     * fill.
     */
    class ViewHolder {
        TextView title, content, createTime, distance, count, commentCount;
        ImageView good, bad, delete;

        public ViewHolder(View view) {
            title = (TextView) view.findViewById(R.id.title);
            content = (TextView) view.findViewById(R.id.content);
            createTime = (TextView) view.findViewById(R.id.create_time);
            distance = (TextView) view.findViewById(R.id.distance);
            good = (ImageView) view.findViewById(R.id.good);
            count = (TextView) view.findViewById(R.id.count);
            bad = (ImageView) view.findViewById(R.id.bad);
            commentCount = (TextView) view.findViewById(R.id.comment_count);
            delete = (ImageView) view.findViewById(R.id.delete);
        }
    }

}
