/*
 * Callback that receives the code of the language row the user tapped.
 */
package com.selmelia.tutormobile_android.setting.language;

public interface LanguageSelectListener {
    void onLanguageSelected(String language);
}
