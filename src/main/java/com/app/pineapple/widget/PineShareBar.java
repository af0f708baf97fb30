/*
 * Builds a share panel that inflates view_share into itself and hides itself when the background
 * or the cancel button is tapped. Setter methods let the host attach click handlers to the four
 * share buttons. Those buttons do nothing until their setters are called. Hiding sets the
 * visibility to GONE, so the host can show the panel again with setVisibility.
 */
package com.app.pineapple.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.pineapple.R;

public class PineShareBar extends LinearLayout {

    private Context mContext;

    private TextView shareWechat;
    private TextView shareWechatFriends;
    private TextView shareWechatFavorites;
    private TextView shareWeibo;

    public PineShareBar(Context context) {
        super(context);
        initView(context);
    }

    public PineShareBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Both constructors call this, so the button fields are filled in before any setter can run.
     * view_share is inflated with this layout as its parent, so its views become children and the
     * findViewById calls below find them.
     */
    private void initView(final Context context) {
        mContext = context;

        LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        layoutInflater.inflate(R.layout.view_share, this);

        // A tap on the main area outside the inner container hides the whole bar.
        findViewById(R.id.main).setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setVisibility(GONE);
                    }
                }
        );
        findViewById(R.id.container).setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // consume clicks so they don't reach the dismissing background
                    }
                }
        );

        shareWechat = (TextView) findViewById(R.id.share_wechat);
        shareWechatFriends = (TextView) findViewById(R.id.share_wechat_friends);
        shareWechatFavorites = (TextView) findViewById(R.id.share_wechat_favorite);
        shareWeibo = (TextView) findViewById(R.id.share_weibo);

        // Cancel hides the bar in the same way as a tap on the background.
        TextView cancelShare = (TextView) findViewById(R.id.cancel);
        cancelShare.setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setVisibility(GONE);
                    }
                }
        );
    }

    /**
     * Replaces any listener set before. Passing null removes it, and the button then does nothing
     * when tapped.
     */
    public void setShareWechatClickListener(OnClickListener listener) {
        shareWechat.setOnClickListener(listener);
    }

    public void setShareWechatFriendsListener(OnClickListener listener) {
        shareWechatFriends.setOnClickListener(listener);
    }

    public void setShareWechatFavoritesListener(OnClickListener listener) {
        shareWechatFavorites.setOnClickListener(listener);
    }

    public void setShareWeiboListener(OnClickListener listener) {
        shareWeibo.setOnClickListener(listener);
    }
}
