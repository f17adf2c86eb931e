/*
 * Caps the username field at 12 characters. onTextChanged records the new text. If that text is
 * longer than 12, afterTextChanged shows a toast, deletes from one before the selection start to
 * the selection end, writes the text back and moves the cursor.
 */
package com.lorrono.baodiantvhd.fragment;

import android.text.Editable;
import android.text.TextWatcher;

import com.lorrono.baodiantvhd.util.AppUtils;

class UsernameLengthWatcher implements TextWatcher {
    final SettingFragment settingFragment;
    private int selectionStart;
    private int selectionEnd;
    private String currentText;

    UsernameLengthWatcher(SettingFragment settingFragment) {
        this.settingFragment = settingFragment;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        currentText = s.toString();
    }

    @Override
    public void afterTextChanged(Editable s) {
        this.selectionStart = settingFragment.userNameEdit.getSelectionStart();
        this.selectionEnd = settingFragment.userNameEdit.getSelectionEnd();
        // Example: typing a 13th character at the end gives start = end = 13, and deleting 12 to
        // 13 removes that character, leaving 12.
        if (this.currentText.length() > 12) {
            AppUtils.showToast("用户名最多为12个字符");
            // drop the character just typed before the cursor
            s.delete(this.selectionStart - 1, this.selectionEnd);
            // The start is copied to a local because setText runs this watcher again, which
            // overwrites the selectionStart field.
            int tempSelection = this.selectionStart;
            settingFragment.userNameEdit.setText(s);
            settingFragment.userNameEdit.setSelection(tempSelection);
        }
    }
}
