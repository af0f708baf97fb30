/*
 * Holds the comment rows in a list owned by the adapter. resetList and additionList fill that list
 * from outside, deleteItem removes a row by id, and getView binds each row through a recycled
 * ViewHolder. Each row's delete button asks for confirmation and then sends the delete through
 * DataRequest. The list is changed only when deleteItem is called later.
 */
package com.app.pineapple.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.common.model.Comment;
import com.app.common.util.TimeUtils;
import com.app.data.DataRequest;
import com.app.pineapple.R;

import java.util.ArrayList;

/**
 * Lists the user's own comments, each with a delete button that asks for confirmation first.
 */
public class UserCommentAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<Comment> mCommentList;
    /**
     * The shared DataRequest instance is fetched once, so every row's confirm button sends through
     * it.
     */
    private DataRequest mDataRequest;

    public UserCommentAdapter(Context context) {
        mContext = context;
        // The adapter owns this list. resetList and additionList copy entries into it, so the
        // caller's list object is not kept.
        mCommentList = new ArrayList<>();
        mDataRequest = DataRequest.getInstance(mContext);
    }

    /**
     * Replaces all rows. A null or empty list leaves the current rows.
     */
    public void resetList(ArrayList<Comment> comments) {
        if (comments == null || comments.isEmpty()) {
            return;
        }
        mCommentList.clear();
        mCommentList.addAll(comments);
        notifyDataSetChanged();
    }

    /**
     * Appends a page after the current rows. A null or empty page adds nothing and skips the
     * redraw.
     */
    public void additionList(ArrayList<Comment> comments) {
        if (comments == null || comments.isEmpty()) {
            return;
        }
        mCommentList.addAll(comments);
        notifyDataSetChanged();
    }

    /**
     * Removes only the first comment whose id equals commentId. The break right after remove stops
     * the for-each loop from advancing over a list it has just changed. A null id, or an id not in
     * the list, changes nothing and triggers no redraw.
     */
    public void deleteItem(String commentId) {
        if (commentId != null) {
            for (Comment comment : mCommentList) {
                if (commentId.equals(comment.getId())) {
                    mCommentList.remove(comment);
                    notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    @Override
    public int getCount() {
        return mCommentList.size();
    }

    @Override
    public Object getItem(int position) {
        return mCommentList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflates a row and stores a new holder in its tag only when no recycled view is given.
        // Otherwise the stored holder is reused, so findViewById runs once per row view.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_user_comment, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // This is final so the listeners below can capture it. A recycled row gets a fresh
        // listener on every bind, so a click targets the comment shown in that row at that moment.
        final Comment comment = mCommentList.get(position);
        holder.content.setText(comment.getContent());
        holder.createTime.setText(TimeUtils.getTimeStrToNow(comment.getCreateTime()));
        // Confirming only sends the request; the row goes when DeleteOwnCommentEvent calls deleteItem.
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle("提醒");
                builder.setMessage("确定删除");

                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the request is sent here, and the list is left as it is.
                        mDataRequest.deleteOwnComment(comment.getId());
                    }
                });

                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel only closes the dialog, and nothing is sent.
                        dialog.dismiss();
                    }
                });

                builder.show();
            }
        });
        return convertView;
    }

    /**
     * Caches the three child views of one inflated row so that binding does not search the view
     * tree again.
     */
    class ViewHolder {
        TextView content, createTime;
        ImageView delete;

        public ViewHolder(View view) {
            content = (TextView) view.findViewById(R.id.content);
            createTime = (TextView) view.findViewById(R.id.create_time);
            delete = (ImageView) view.findViewById(R.id.delete);
        }
    }
}
