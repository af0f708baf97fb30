/*
 * Backs an expandable list in which each group row is a top-level comment and its child rows are
 * that comment's replies. Callers load data through resetList, additionList and additionChildList,
 * and they push vote changes through updateComment; each of these refreshes the list. Rows show an
 * avatar chosen from the author's numeric uid, the time since posting, the straight-line distance
 * from the commented item to where the comment was posted, and the vote state. Clicks on the vote
 * icons or on "show more" do not change the adapter directly; they only start requests through
 * DataRequest.
 */
package com.app.pineapple.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.android.volley.toolbox.ImageLoader;
import com.app.common.cache.BitmapCache;
import com.app.common.model.ChildComment;
import com.app.common.model.Comment;
import com.app.common.model.Pineapple;
import com.app.common.util.DecimalUtils;
import com.app.common.util.TimeUtils;
import com.app.data.DataRequest;
import com.app.pineapple.R;

import java.util.ArrayList;
import java.util.HashMap;

public  class CommentAdapter extends BaseExpandableListAdapter {

    /**
     * Top-level comments in display order. Each Comment's reply list holds its loaded replies and
     * is changed in place by additionChildList and by the show-more click.
     */
    private ArrayList<Comment> mCommentList;
    private Context mContext;
    private ImageLoader mImageLoader;
    /**
     * Caches an avatar index per uid string for every comment and reply author loaded so far. Row
     * binding looks authors up here, so a uid must be registered before its row is drawn.
     */
    private HashMap<String, Integer> mUidMap;
    /**
     * The item being commented on. Its uid marks the item's author, and its coordinates are the
     * origin for distances.
     */
    private Pineapple mPineapple;
    /**
     * Stays null when the item has no usable coordinates, which turns off distance display for
     * every row.
     */
    private LatLng mPineappleLatLng;

    public CommentAdapter(Context context, Pineapple pineapple) {
        mContext = context;
        mPineapple = pineapple;
        mCommentList = new ArrayList<Comment>();
        mUidMap = new HashMap<>();
        mImageLoader = new ImageLoader(DataRequest.getInstance(context).getRequestQueue(), new BitmapCache());
        // Coordinates count as usable only when both are non-empty and neither contains the text
        // "null". Double.valueOf then parses them, so "31.2" and "121.5" become LatLng(31.2,
        // 121.5).
        if(!TextUtils.isEmpty(mPineapple.getLatitude()) && !TextUtils.isEmpty(mPineapple.getLongitude())
                && !mPineapple.getLatitude().contains("null") && !mPineapple.getLongitude().contains("null")){
            mPineappleLatLng = new LatLng(Double.valueOf(pineapple.getLatitude()),Double.valueOf(mPineapple.getLongitude()));
        }
    }

    /**
     * Replaces all content. A null list is ignored and keeps the current rows, while an empty list
     * clears them. Avatar indexes are rebuilt from scratch for every comment author and reply
     * author.
     */
    public void resetList(ArrayList<Comment> commentList) {
        if (commentList == null) {
            return;
        }
        mUidMap.clear();
        mCommentList.clear();
        for (Comment comment : commentList) {
            if (!mUidMap.containsKey(comment.getUid())) {
                // Integer.valueOf needs a numeric uid; a non-numeric one throws
                // NumberFormatException.
                mUidMap.put(comment.getUid(), getAvatarIndex(Integer.valueOf(comment.getUid())));
            }
            if(comment.getReply()==null||comment.getReply().isEmpty()){
                continue;
            }
            for(ChildComment child:comment.getReply()){
                if (!mUidMap.containsKey(child.getUid())) {
                    mUidMap.put(child.getUid(), getAvatarIndex(Integer.valueOf(child.getUid())));
                }
            }
        }
        // The caller's list object itself is not kept; its Comment references are copied into
        // mCommentList, so the Comment objects are shared.
        mCommentList.addAll(commentList);
        notifyDataSetChanged();
    }

    /**
     * Appends the next batch of comments after the current ones and registers avatar indexes for
     * new authors. Null or empty input changes nothing and skips the refresh.
     */
    public void additionList(ArrayList<Comment> commentList) {
        if (commentList == null || commentList.isEmpty()) {
            return;
        }
        for (Comment comment : commentList) {
            if (!mUidMap.containsKey(comment.getUid())) {
                mUidMap.put(comment.getUid(), getAvatarIndex(Integer.valueOf(comment.getUid())));
            }
            if(comment.getReply()==null||comment.getReply().isEmpty()){
                continue;
            }
            for(ChildComment child:comment.getReply()){
                if (!mUidMap.containsKey(child.getUid())) {
                    mUidMap.put(child.getUid(), getAvatarIndex(Integer.valueOf(child.getUid())));
                }
            }
        }
        mCommentList.addAll(commentList);
        notifyDataSetChanged();
    }

    /**
     * Appends loaded replies to the comment whose id equals commentId. Reply authors are
     * registered first, even when no comment matches, and in that case the replies are dropped.
     * Only the first matching comment receives them.
     */
    public void additionChildList(String commentId,ArrayList<ChildComment> childList){
        if(childList==null||childList.isEmpty()){
            return;
        }
        for(ChildComment child:childList){
            if(!mUidMap.containsKey(child.getUid())){
                mUidMap.put(child.getUid(),getAvatarIndex(Integer.valueOf(child.getUid())));
            }
        }
        for (Comment comment : mCommentList) {
            if(comment.getId().equals(commentId)){
                comment.getReply().addAll(childList);
                break;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Copies the vote state and support count from a freshly returned comment onto the stored one
     * with the same id. Other fields stay as they are, and nothing is refreshed when no id
     * matches.
     */
    public void updateComment(Comment comment) {
        for (Comment c : mCommentList) {
            if (c.getId().equals(comment.getId())) {
                c.setIs_support(comment.getIs_support());
                c.setSupport(comment.getSupport());
                notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * Sets the vote state directly: "1" marks a positive vote and "2" a negative one, the codes
     * getGroupView reads. count becomes the support total shown on the row.
     */
    public void updateComment(String commentId, boolean isGood, int count) {
        for (Comment c : mCommentList) {
            if (c.getId().equals(commentId)) {
                c.setIs_support(isGood ? "1" : "2");
                c.setSupport(count);
                notifyDataSetChanged();
                break;
            }
        }
    }

    // Maps a uid onto one of the preset avatar images
    private int getAvatarIndex(int uid){
        // For example, uid 1234 gives index 34, so several users can share one avatar image.
        return uid%400;
    }

    @Override
    public int getGroupCount() {
        return mCommentList == null ? 0 : mCommentList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Returns zero children when the list is empty or the comment's reply list is null or
        // empty; otherwise it returns the number of replies currently loaded.
        return mCommentList==null||mCommentList.isEmpty()||mCommentList.get(groupPosition).getReply()==null||mCommentList.get(groupPosition).getReply().isEmpty()?0:mCommentList.get(groupPosition).getReply().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mCommentList == null ? null : mCommentList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return mCommentList==null||mCommentList.isEmpty()||mCommentList.get(groupPosition)==null?null:mCommentList.get(groupPosition).getReply().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Every id is 0 and hasStableIds reports false, so the list cannot rely on ids to track
        // rows across refreshes.
        return 0;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // Row views are recycled. A new one is inflated only when none is offered, and the holder
        // stored in its tag avoids repeated findViewById calls.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_comment, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final Comment comment = mCommentList.get(groupPosition);

        // The item's own author always gets avatar 0; everyone else uses the cached index, so uid
        // "805" shows 5.png.
        int avatarIndex = comment.getUid().equals(mPineapple.getUid()) ? 0 : mUidMap.get(comment.getUid());
        String url = "http://api.server.example:8081/Public/Uploads/avatar/" + avatarIndex + ".png";
        ImageLoader.ImageListener listener = ImageLoader.getImageListener(holder.userAvatar, R.color.default_grey, R.color.default_grey);
        mImageLoader.get(url, listener);

        holder.content.setText(comment.getContent());
        holder.time.setText(TimeUtils.getTimeStrToNow(comment.getCreateTime()));
        holder.count.setText(String.valueOf(comment.getSupport()));
        // Distance is shown only when the item has coordinates. A comment without a usable
        // longitude is measured against the item itself, which gives zero. calculateLineDistance
        // returns metres, so 2500 m is passed on as 2.5 for formatting as km.
        if (mPineappleLatLng != null) {
            String commentLat = comment.getLatitude();
            String commentLng = comment.getLongitude();
            LatLng latLng = null;
            if (TextUtils.isEmpty(commentLng) || commentLng.contains("null")) {
                latLng = mPineappleLatLng;
            } else {
                latLng = new LatLng(Double.valueOf(commentLat), Double.valueOf(commentLng));
            }
            float lineDistance = AMapUtils.calculateLineDistance(mPineappleLatLng, latLng);
            holder.distance.setText(DecimalUtils.getDecimalNumber(lineDistance / 1000) + " km");
        }
        // is_support "0" means no vote, "1" a positive vote and "2" a negative vote by the current
        // user; the matching icon is drawn checked.
        switch (comment.getIs_support()) {
            case "0":
                holder.good.setImageResource(R.drawable.icon_good);
                holder.bad.setImageResource(R.drawable.icon_bad);
                break;
            case "1":
                holder.good.setImageResource(R.drawable.icon_good_checked);
                holder.bad.setImageResource(R.drawable.icon_bad);
                break;
            case "2":
                holder.good.setImageResource(R.drawable.icon_good);
                holder.bad.setImageResource(R.drawable.icon_bad_checked);
                break;
        }
        // Listeners are set on every bind because a recycled row may now belong to another
        // comment. With no vote, a click on good sends a positive vote. If the vote is already
        // positive it does nothing, and if it is negative it sends a cancel instead of switching
        // sides.
        holder.good.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (comment.getIs_support()) {
                    case "0":
                        DataRequest.getInstance(mContext).supportComment(comment.getId(), true);
                        break;
                    case "1":
                        break;
                    case "2":
                        DataRequest.getInstance(mContext).cancelCommentSupport(comment.getId());
                        break;
                }
            }
        });
        // Mirrors the good icon: with no vote it sends a negative vote, an existing negative vote
        // is left alone, and a positive vote is cancelled.
        holder.bad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (comment.getIs_support()) {
                    case "0":
                        DataRequest.getInstance(mContext).supportComment(comment.getId(), false);
                        break;
                    case "2":
                        break;
                    case "1":
                        DataRequest.getInstance(mContext).cancelCommentSupport(comment.getId());
                        break;
                }
            }
        });
        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        final ChildHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_child_comment, parent, false);
            holder = new ChildHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ChildHolder) convertView.getTag();
        }

        // The page number stored on a reply marks which page of replies it came from.
        int lastPage = mCommentList.get(groupPosition).getReply().get(childPosition).getPage();
        int count = mCommentList.get(groupPosition).getCount();

        // "Show more" appears only under the last loaded reply. It shows when that reply came from
        // a page above 0, or when the comment has more than two replies and exactly two preview
        // replies are loaded. For example, a count of 5 with two replies loaded puts the link
        // under the second reply.
        boolean showShowMore = (isLastChild&&(lastPage>0 || (count > 2&&childPosition==1)));
        holder.showMore.setVisibility(showShowMore ? View.VISIBLE : View.GONE);

        ChildComment childComment = mCommentList.get(groupPosition).getReply().get(childPosition);
        String content = childComment.getContent();
        // Text is always set, even to "", so a recycled row never keeps a previous reply's text.
        if(!TextUtils.isEmpty(content)){
            holder.content.setText(content);
        }else{
            holder.content.setText("");
        }

        // Uses the same avatar rule as group rows: the item's author gets 0 and everyone else
        // their cached index.
        int avatarIndex = childComment.getUid().equals(mPineapple.getUid()) ? 0 : mUidMap.get(childComment.getUid());
        String url = "http://api.server.example:8081/Public/Uploads/avatar/" + avatarIndex + ".png";
        ImageLoader.ImageListener listener = ImageLoader.getImageListener(holder.userAvatar, R.color.default_grey, R.color.default_grey);
        mImageLoader.get(url, listener);

        holder.time.setText(TimeUtils.getTimeStrToNow(childComment.getCreate_time()));

        if (mPineappleLatLng != null) {
            String commentLat = childComment.getLatitude();
            String commentLng = childComment.getLongitude();
            LatLng latLng = null;
            // Uses the same fallback as group rows: a reply without a usable longitude measures
            // zero distance.
            if (TextUtils.isEmpty(commentLng) || commentLng.contains("null")) {
                latLng = mPineappleLatLng;
            } else {
                latLng = new LatLng(Double.valueOf(commentLat), Double.valueOf(commentLng));
            }
            float lineDistance = AMapUtils.calculateLineDistance(mPineappleLatLng, latLng);
            holder.distance.setText(DecimalUtils.getDecimalNumber(lineDistance / 1000) + " km");
        }

        holder.showMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Chooses the next page. With exactly two replies loaded (the preview) it asks for
                // page 1. Otherwise it counts the loaded replies in pages of six and asks for the
                // next page, so 6 replies give ceil(1.0)+1 = 2 and 8 replies give 2+1 = 3.
                int page = 0;
                if (mCommentList.get(groupPosition).getReply().size() == 2) {
                    page = 1;
                } else {
                    page = (int) Math.ceil(mCommentList.get(groupPosition).getReply().size() / 6.0) + 1;
                }
                // The two preview replies are removed before page 1 is requested, so the reply
                // list no longer holds them when that page is added.
                if (mCommentList.get(groupPosition).getReply().size() == 2) {
                    mCommentList.get(groupPosition).getReply().clear();
                }
                DataRequest.getInstance(mContext).getChildComment(mCommentList.get(groupPosition).getId(),page);
            }
        });

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Caches the views of one top-level comment row.
     */
    class ViewHolder {

        ImageView userAvatar;
        TextView content;
        TextView distance;
        TextView time;
        ImageView good;
        TextView count;
        ImageView bad;
        View divider;

        public ViewHolder(View view) {
            userAvatar = (ImageView) view.findViewById(R.id.user_avatar);
            content = (TextView) view.findViewById(R.id.content);
            distance = (TextView) view.findViewById(R.id.distance);
            time = (TextView) view.findViewById(R.id.create_time);
            good = (ImageView) view.findViewById(R.id.good_icon);
            count = (TextView) view.findViewById(R.id.count);
            bad = (ImageView) view.findViewById(R.id.bad_icon);
            divider = view.findViewById(R.id.divider);
        }
    }

    /**
     * Caches the views of one reply row, including its "show more" link.
     */
    class ChildHolder {
        ImageView userAvatar;
        TextView content;
        TextView distance;
        TextView time;
        TextView showMore;

        public ChildHolder(View view) {
            userAvatar = (ImageView) view.findViewById(R.id.user_avatar);
            content = (TextView) view.findViewById(R.id.content);
            distance = (TextView) view.findViewById(R.id.distance);
            time = (TextView) view.findViewById(R.id.create_time);
            showMore = (TextView) view.findViewById(R.id.show_more);
        }
    }
}
