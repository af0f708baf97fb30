/*
 * Dialog for replying to a Pineapple item: it sends either a top-level comment or a reply to one
 * comment, chosen by whether a comment id was given. init must be called with the ids before the
 * dialog is shown. The dialog then stays subscribed to EventBus from onCreate to onDestroy so that
 * it receives the SendCommentEvent reply. isSending blocks further sends until that reply arrives,
 * and the text watcher caps the input at 140 characters while showing the count in the title.
 */
package com.app.pineapple.view.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.app.common.event.NotifyCommentEvent;
import com.app.common.event.SendCommentEvent;
import com.app.data.DataRequest;
import com.app.pineapple.R;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.util.concurrent.atomic.AtomicBoolean;

public class SendCommentFragment extends DialogFragment{

    private Context mContext;

    private String mPineappleId;

    private String mCommentId;

    /**
     * Set just before a request is sent. It is cleared only by a failed reply, because a
     * successful one dismisses the dialog.
     */
    private AtomicBoolean isSending=new AtomicBoolean(false);

    private TextView mTitleText;
    private EditText mContent;

    /**
     * With an empty or null commentId the dialog sends a top-level comment; otherwise it sends a
     * reply to that comment.
     */
    public void init(String pineappleId,String commentId){
        mPineappleId=pineappleId;
        mCommentId=commentId;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle runs here, before any view or dialog is built.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.CustomProgressDialog);
        mContext=getActivity();
        // Registration is kept until onDestroy rather than tied to visibility.
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.activity_push_message,container,false);
        TextView cancelBtn=(TextView)view.findViewById(R.id.cancel);
        mTitleText=(TextView)view.findViewById(R.id.title);
        mTitleText.setText("回复");
        TextView sendBtn=(TextView)view.findViewById(R.id.send);

        view.findViewById(R.id.message_title).setVisibility(View.GONE);

        mContent=(EditText)view.findViewById(R.id.message_content);
        mContent.setHint("回复TA");
        mContent.addTextChangedListener(textWatcher);

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               dismiss();
            }
        });
        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               pushMessage();
            }
        });
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void pushMessage(){
        // Taps that come while a send is pending do nothing.
        if(!isSending.get()) {
            String content = mContent.getText().toString();
            // Content made only of whitespace counts as empty, though the untrimmed text is what
            // gets sent.
            if (TextUtils.isEmpty(content.trim())) {
                Toast.makeText(mContext, R.string.content_empty, Toast.LENGTH_SHORT).show();
            } else {
                // Either branch needs a non-empty pineapple id. Without one the tap does nothing
                // and no toast is shown.
                if(TextUtils.isEmpty(mCommentId)){
                    if(!TextUtils.isEmpty(mPineappleId)) {
                        isSending.set(true);
                        DataRequest.getInstance(mContext).sendComment(mPineappleId, content);
                    }
                }else{
                    if(!TextUtils.isEmpty(mPineappleId)) {
                        isSending.set(true);
                        DataRequest.getInstance(mContext).sendChildComment(mPineappleId, content,mCommentId);
                    }
                }
            }
        }
    }

    @Subscribe
    public void onEventMainThread(SendCommentEvent event){
        // On success the dialog closes and a NotifyCommentEvent is posted. On failure the flag is
        // cleared so that the user can try again.
        if(event.isSuccess){
            Toast.makeText(mContext,"回复成功",Toast.LENGTH_SHORT).show();
             dismiss();
            EventBus.getDefault().post(new NotifyCommentEvent());
        }else{
            Toast.makeText(mContext,R.string.handle_failed,Toast.LENGTH_SHORT).show();
            isSending.set(false);
        }
    }
    private TextWatcher textWatcher = new TextWatcher() {


        private int editStart;
        private int editEnd;

        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }

        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        // The watcher removes itself while editing s so that the deletions do not call it again,
        // then restores the cursor and updates the count.
        public void afterTextChanged(Editable s) {
            editStart = mContent.getSelectionStart();
            editEnd = mContent.getSelectionEnd();
            mContent.removeTextChangedListener(textWatcher);

            // Trim characters before the cursor until the text fits in 140
            while (s.length() > 140) {
                s.delete(editStart - 1, editEnd);
                editStart--;
                editEnd--;
            }

            mContent.setSelection(editStart);
            mContent.addTextChangedListener(textWatcher);
            // The title shows the count, such as "(12/140)", except when the text is empty, in
            // which case it shows the plain title.
            mTitleText.setText("回复(" + s.length() + "/140)");
            if(s.length() ==0)
            {
                mTitleText.setText("回复");
            }

        }
    };
}
