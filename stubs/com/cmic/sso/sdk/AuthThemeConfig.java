// Stand-in for the China Mobile one-key login SDK (com.cmic.sso.sdk): the login page's look (no page is shown here).
package com.cmic.sso.sdk;

import com.cmic.sso.sdk.auth.BackPressedListener;
import com.cmic.sso.sdk.auth.CheckBoxListener;
import com.cmic.sso.sdk.auth.LoginClickListener;

public class AuthThemeConfig {
    private AuthThemeConfig() {
    }

    /**
     * Every setter here ignores its arguments and build returns a config that holds nothing,
     * whereas the SDK's builder keeps each value and uses it to lay out its login page.
     */
    public static class Builder {
        public Builder setStatusBar(int color, boolean lightText) { return this; }
        public Builder setAuthLayoutResID(int layoutId) { return this; }
        public Builder setClauseLayoutResID(int layoutId, String backButtonId) { return this; }
        public Builder setNavTextSize(int size) { return this; }
        public Builder setNavTextColor(int color) { return this; }
        public Builder setNavColor(int color) { return this; }
        public Builder setNumberSize(int size, boolean bold) { return this; }
        public Builder setNumberColor(int color) { return this; }
        public Builder setNumberOffsetX(int offset) { return this; }
        public Builder setNumFieldOffsetY(int offset) { return this; }
        public Builder setNumFieldOffsetY_B(int offset) { return this; }
        public Builder setLogBtnText(String text) { return this; }
        public Builder setLogBtnText(String text, int color, int size, boolean bold) { return this; }
        public Builder setLogBtnTextColor(int color) { return this; }
        public Builder setLogBtnImgPath(String drawableName) { return this; }
        public Builder setLogBtnOffsetY(int offset) { return this; }
        public Builder setLogBtnOffsetY_B(int offset) { return this; }
        public Builder setLogBtn(int width, int height) { return this; }
        public Builder setLogBtnMargin(int left, int right) { return this; }
        public Builder setCheckTipText(String text) { return this; }
        public Builder setBackPressedListener(BackPressedListener listener) { return this; }
        public Builder setLogBtnClickListener(LoginClickListener listener) { return this; }
        public Builder setCheckBoxListener(CheckBoxListener listener) { return this; }
        public Builder setCheckedImgPath(String drawableName) { return this; }
        public Builder setUncheckedImgPath(String drawableName) { return this; }
        public Builder setCheckBoxImgPath(String checked, String unchecked, int width, int height) { return this; }
        public Builder setPrivacyState(boolean checked) { return this; }
        public Builder setPrivacyAlignment(String text, String clause1, String url1, String clause2, String url2,
                                           String clause3, String url3, String clause4, String url4) { return this; }
        public Builder setPrivacyText(int size, int textColor, int clauseColor, boolean gravityCenter, boolean bold) { return this; }
        public Builder setClauseColor(int textColor, int clauseColor) { return this; }
        public Builder setPrivacyMargin(int left, int right) { return this; }
        public Builder setPrivacyOffsetY(int offset) { return this; }
        public Builder setPrivacyOffsetY_B(int offset) { return this; }
        public Builder setCheckBoxLocation(int location) { return this; }
        public Builder setAppLanguageType(int type) { return this; }
        public Builder setPrivacyBookSymbol(boolean symbol) { return this; }
        public Builder setAuthPageWindowMode(int width, int height) { return this; }
        public Builder setThemeId(int themeId) { return this; }

        public AuthThemeConfig build() {
            return new AuthThemeConfig();
        }
    }
}
