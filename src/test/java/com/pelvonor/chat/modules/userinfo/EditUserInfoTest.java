package com.pelvonor.chat.modules.userinfo;

import android.app.Dialog;

import com.pelvonor.chat.AppTestCase;
import com.pelvonor.chat.customview.BaseInfoEditItemLayout;
import com.pelvonor.chat.utils.ApiUtils;
import com.quavovia.huadeng.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** Job 47: the new profile editor; a height picked in the base info screen is saved (user/set) and read back. */
public class EditUserInfoTest extends AppTestCase {

    @Test
    public void aPickedHeightIsSavedAndShown() {
        loginAs(10004, "token10004", 1);
        EditUserInfoActivity editor = start(EditUserInfoActivity.class);
        waitFor("my profile", () -> {
            try {
                java.lang.reflect.Field f = com.pelvonor.chat.base.BaseActivity.class.getDeclaredField("user");
                f.setAccessible(true);
                return f.get(editor) != null;
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException(e);
            }
        });
        click(editor.getWindow().getDecorView(), R.id.ll_baseinfo_container);
        EditBaseInfoActivity base = next(editor, EditBaseInfoActivity.class);

        click(base.getWindow().getDecorView(), R.id.layout_height);
        Dialog picker = latestDialog();
        click(picker.getWindow().getDecorView(), R.id.tv_bottom_dialog_save);

        BaseInfoEditItemLayout row = base.findViewById(R.id.layout_height);
        waitFor("the saved height", () -> row.getContent() != null && row.getContent().endsWith("cm"));
        assertEquals(row.getContent(), api(ApiUtils.getApiUserInfo("detail_height")).getString("detail_height") + "cm");
    }
}
