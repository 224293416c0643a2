/*
 * Shows a small edit screen for one profile field, chosen by the "from" extra, and returns the
 * typed value to the caller. onCreate sets the title and either a hint or the prefilled text.
 * onClick then checks the input against the rule for that field. On success it puts the text (and,
 * for fields other than username and email, the incoming id) into a RESULT_OK Intent, hides the
 * keyboard and finishes. Cancel finishes without setting a result.
 */
package com.renrorio.tqw.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.renrorio.tqw.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 主要是用于爱好的编辑界面
 */
public class EditHobbyActicity extends StsActivity implements View.OnClickListener {

    private EditText edit;
    private Button cancel, confirm;
    /**
     * Field kind from the "from" extra, defaulting to 0: 0 username, 1 email, 4 hobby, 7 industry,
     * 8 tag; it picks both the setup branch and the validation branch.
     */
    private int from;
    private TextView title;
    /**
     * Echoed back unchanged only by the default validation branch; it is null when the caller sent
     * no "id" extra.
     */
    private String id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pop_hobby);
        Intent intent = getIntent();
        from = intent.getIntExtra("from", 0);
        // Only 0 shows the hint; any other value puts "text" into the field, even when that extra
        // is null.
        int type = intent.getIntExtra("type", 0);//0表示为空，1表示有内容
        String text = intent.getStringExtra("text");
        id = intent.getStringExtra("id");

        title = (TextView) findViewById(R.id.pop_hobby_title);
        edit = (EditText) findViewById(R.id.pop_hobby_et);
        cancel = (Button) findViewById(R.id.pop_hobby_cancel);
        confirm = (Button) findViewById(R.id.pop_hobby_confirm);

        // Values outside 0, 1, 4, 7 and 8 match no case, so title and hint keep their layout
        // defaults, yet confirm still validates them through the default branch.
        switch (from) {
            case 0:
                title.setText("用户名");
                if (type == 0) {
                    edit.setHint(getString(R.string.register_input_name));
                } else {
                    edit.setText(text);
                }
                break;
            case 1:
                title.setText("邮箱");
                if (type == 0) {
                    edit.setHint(getString(R.string.register_input_email));
                } else {
                    edit.setText(text);
                }
                break;
            case 4:
                title.setText("爱好");
                if (type == 0) {//无内容时
                    edit.setHint(getString(R.string.finish_info_hint_hobby));
                } else {//编辑内容时
                    edit.setText(text);
                }
                break;
            case 7:
                title.setText("行业");
                if (type == 0) {//无内容时
                    edit.setHint(getString(R.string.finish_info_hint_industry));
                } else {//编辑内容时
                    edit.setText(text);
                }
                break;
            case 8:
                title.setText("个性标签");
                if (type == 0) {//无内容时
                    edit.setHint(getString(R.string.finish_info_hint_tag));
                } else {//编辑内容时
                    edit.setText(text);
                }
                break;
        }

        // The activity is the listener for both buttons, and onClick tells them apart by view id.
        cancel.setOnClickListener(this);
        confirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.pop_hobby_cancel:// 关闭
                colseKey();
                finish();

                break;
            case R.id.pop_hobby_confirm:
                intent = new Intent();
                String content = edit.getText().toString();
                // Checked before any per-field rule, so an empty field never sets a result.
                if (TextUtils.isEmpty(content)) {
                    showToast("内容不能为空");
                } else {
                    switch (from) {
                        case 0://用户名
                            // The test is strictly less than 16, so 15 characters pass and exactly
                            // 16 is rejected.
                            if (content.length() < 16) {
                                intent.putExtra("text", content);
                                setResult(RESULT_OK, intent);
                                colseKey();
                                finish();
                            } else {
                                showToast("用户名不能大于16位");
                            }
                            break;
                        case 1://邮箱
                            // On failure checkEmailInfo has already shown its own toast, so this
                            // branch adds none and the screen stays open.
                            if (checkEmailInfo(content)) {
                                intent.putExtra("text", content);
                                setResult(RESULT_OK, intent);
                                colseKey();
                                finish();
                            }
                            break;
                        // Catches every kind except 0 and 1, including 4, 7 and 8. For example, a
                        // 10-character entry is returned along with id, while 11 characters show
                        // the toast.
                        default:
                            if (content.length() <= 10) {
                                intent.putExtra("id", id);
                                intent.putExtra("text", content);
                                setResult(RESULT_OK, intent);
                                colseKey();
                                finish();
                            } else {
                                showToast("行业名称不能大于10位");
                            }
                            break;
                    }
                }
                break;

        }
    }

    /**
     * 验证邮箱
     */
    public boolean checkEmailInfo(String email) {
        String emailPattern = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
        if (TextUtils.isEmpty(email)) {
            showToast("邮箱不能为空");
        } else {
            Pattern pattern = Pattern.compile(emailPattern);
            Matcher mat = pattern.matcher(email);
            // With the pattern anchored by ^ and $, find succeeds only when the whole string
            // matches.
            if (mat.find()) {
                return true;
            } else {
                showToast("邮箱输入有误");
            }
        }
        return false;
    }

    /**
     * 关闭键盘
     */
    private void colseKey() {
        // Uses the edit field's window token, so this has to be called before finish while the
        // view is still attached.
        InputMethodManager imm = (InputMethodManager) getSystemService(getApplication().INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
    }
}
