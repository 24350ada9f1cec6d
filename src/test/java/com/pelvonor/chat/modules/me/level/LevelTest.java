package com.pelvonor.chat.modules.me.level;

import com.pelvonor.chat.AppTestCase;

import org.junit.Test;

/** Job: the levels screen shows my wealth and live levels. */
public class LevelTest extends AppTestCase {

    @Test
    public void levelsScreenShowsMyLevels() {
        loginAs(10001, "token10001", 2);
        LevelActivity level = start(LevelActivity.class);
        waitFor("wealth level", () -> findText(level.getWindow().getDecorView(), "LV.3") != null);
        waitFor("live level", () -> findText(level.getWindow().getDecorView(), "LV.8") != null);
    }
}
