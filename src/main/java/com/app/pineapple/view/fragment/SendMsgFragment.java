/*
 * Shows a full-style dialog where the user enters an optional title and a body capped at 140
 * characters, then submits both through the shared DataRequest. A TextWatcher trims any overflow
 * and shows the length in the header. The send button calls pushMessage, which uses isSending as a
 * busy flag so repeated taps send only once. The outcome comes back as a SendBoluoEvent on the
 * EventBus. On success the handler shows a toast, closes the dialog and posts NotifyListDataEvent;
 * on failure it shows a toast and clears the flag so the user can try again. The fragment is
 * subscribed from onCreate until onDestroy.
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

import com.app.common.event.NotifyListDataEvent;
import com.app.common.event.SendBoluoEvent;
import com.app.data.DataRequest;
import com.app.pineapple.R;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.util.concurrent.atomic.AtomicInteger;

public class SendMsgFragment extends DialogFragment {
    private Context mContext;
    private TextView mTitleText;
    private EditText mTitle;
    private EditText mContent;
    private DataRequest mDataRequest;
    /**
     * Busy flag: 0 means idle and 1 means a send is in flight. It returns to 0 on empty content or
     * on a failed reply; on success the dialog closes with it still at 1.
     */
    private AtomicInteger isSending = new AtomicInteger(0);
    private TextWatcher textWatcher = new TextWatcher() {
        private int editStart;
        private int editEnd;
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }
        @Override
        public void afterTextChanged(Editable s) {
            editStart = mContent.getSelectionStart();
            editEnd = mContent.getSelectionEnd();
            // The watcher is detached while s is edited, because the deletions below change the
            // text and would otherwise call this method again from inside itself.
            mContent.removeTextChangedListener(textWatcher);
            // Each pass removes the character before the cursor and moves the cursor one place
            // left. Example: pasting 10 characters at the end of 135 gives 145 with the cursor at
            // 145; five passes leave 140 with the cursor at 140.
            while (s.length() > 140) {
                s.delete(editStart-1, editEnd);
                editStart--;
                editEnd--;
            }
            mContent.setSelection(editStart);
            mContent.addTextChangedListener(textWatcher);
            // For 57 characters the header ends with (57/140); empty text puts back the default
            // title instead.
            mTitleText.setText("写菠萝(" + s.length() + "/140)");
            if (s.length() == 0){
                mTitleText.setText(R.string.push_message);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set in onCreate so the style is in place before the dialog is built.
        setStyle(STYLE_NORMAL, R.style.CustomProgressDialog);
        mContext = getActivity();
        EventBus.getDefault().register(this);
        mDataRequest = DataRequest.getInstance(getActivity());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_push_message, container, false);

        TextView cancelBtn = (TextView) view.findViewById(R.id.cancel);
        mTitleText = (TextView) view.findViewById(R.id.title);
        TextView sendBtn = (TextView) view.findViewById(R.id.send);
        mTitle = (EditText) view.findViewById(R.id.message_title);
        mContent = (EditText) view.findViewById(R.id.message_content);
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

    private void pushMessage() {
        if (isSending.get() == 0){
            isSending.set(1);
            String title = mTitle.getText().toString();
            String content = mContent.getText().toString();
            // Content made only of whitespace counts as empty; the title may be empty.
            if (TextUtils.isEmpty(content.trim())){
                Toast.makeText(mContext, R.string.content_empty, Toast.LENGTH_SHORT).show();
                isSending.set(0);
            }else {
                mDataRequest.sendBoluo(title, content, false);
            }
        }
    }

    @Subscribe
    public void onEventMainThread(SendBoluoEvent event){
        if (event.isSuccess) {
            Toast.makeText(mContext, R.string.handle_success, Toast.LENGTH_SHORT).show();
            dismiss();
            // Posted after dismiss so other subscribers can reload their list data.
            EventBus.getDefault().post(new NotifyListDataEvent());
        } else {
            Toast.makeText(mContext, R.string.handle_failed, Toast.LENGTH_SHORT).show();
            isSending.set(0);
        }
    }
}
