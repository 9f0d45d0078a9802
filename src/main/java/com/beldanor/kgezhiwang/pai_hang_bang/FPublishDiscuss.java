/*
 * Lets the user write and send a comment on a record passed in the fragment arguments under
 * "KEY_RECORD". A live character counter updates as the user types, and the publish button is
 * enabled only while the trimmed text is non-empty. onClick sends the text through HttpHelper. The
 * record is read in onActivityCreated, after the view exists but before publish can be tapped.
 */
package com.beldanor.kgezhiwang.pai_hang_bang;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.beldanor.kgezhiwang.R;
import com.beldanor.kgezhiwang.SGBaseFragment;
import com.beldanor.kgezhiwang.utils.FragmentHelper;
import com.obronia.common.Callback;
import com.obronia.common.http.HttpHelper;
import com.obronia.common.http.model.UserRecord;

public class FPublishDiscuss extends SGBaseFragment implements View.OnClickListener {

    Button publish_comment;

    EditText editTextComment;

    TextView txtCount;

    /**
     * The record being commented on; onClick reads its id and raises its discuss count after a
     * successful post.
     */
    private UserRecord mUserRecord;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View lRootView = inflater.inflate(R.layout.v_publish_discuss, container, false);

        SGBaseFragment.HeaderHolder lHeaderHolder = getHeaderHolder(lRootView);
        lHeaderHolder.title.setVisibility(View.VISIBLE);
        lHeaderHolder.title.setText(getString(R.string.publish_comment));
        lHeaderHolder.back.setVisibility(View.VISIBLE);

        publish_comment = (Button) lRootView.findViewById(R.id.publish_comment);
        publish_comment.setOnClickListener(this);
        // Starts disabled because the box starts empty; the text watcher enables it.
        publish_comment.setEnabled(false);

        editTextComment = (EditText) lRootView.findViewById(R.id.editTextComment);

        txtCount = (TextView) lRootView.findViewById(R.id.txtCount);

        editTextComment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The counter shows the untrimmed length, while the button check below trims. So
                // "abc" shows "3/100", and three spaces also show "3/100" yet leave publish
                // disabled.
                txtCount.setText(editTextComment.getText().toString().length() + "/100");
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (editTextComment.getText().toString().trim().length() > 0) {
                    publish_comment.setEnabled(true);
                } else {
                    publish_comment.setEnabled(false);
                }
            }
        });

        return lRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Requires arguments holding a UserRecord under "KEY_RECORD"; if there are no arguments,
        // getArguments() returns null and this line throws.
        mUserRecord = (UserRecord) getArguments().getSerializable("KEY_RECORD");
    }

    @Override
    protected int getFlag() {
        return FragmentHelper.PAI_HANG_BANG;
    }

    @Override
    protected String getName() {
        return null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.publish_comment: {
                // Disabled before the request so a second tap cannot send the same comment again
                // while it runs.
                publish_comment.setEnabled(false);
                // Sends the record id, the untrimmed text and the constant 1.
                HttpHelper.getInstance().addDiscussRecord(mUserRecord.getRecordID(), editTextComment.getText().toString(), 1, new Callback<String>() {
                    @Override
                    public void onStart() {
                        showWaitingDialog(R.string.common_waiting_loading);
                    }

                    @Override
                    public void onSuccess(String data) {
                        dismissWaitingDialog();
                        showToast(R.string.publish_success);
                        // Clearing the box fires the text watcher, which sees empty text and keeps
                        // publish disabled until a new comment is typed.
                        editTextComment.setText("");
                        // Raises the count on this fragment's record object by one; for example, 5
                        // becomes 6.
                        mUserRecord.setDiscussNum(mUserRecord.getDiscussNum() + 1);
                    }

                    @Override
                    public void onFailed(String reason) {
                        dismissWaitingDialog();
                        showToast(R.string.send_faild);
                        // Re-enables publish only if the unsent text still has non-space
                        // characters, matching the watcher's rule.
                        publish_comment.setEnabled(editTextComment.getText().toString().trim().length() > 0);
                    }
                });
            }
            break;
        }
    }
}
