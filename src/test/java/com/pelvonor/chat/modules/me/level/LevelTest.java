package com.pelvonor.chat.modules.me.level;

import com.pelvonor.chat.AppTestCase;

import org.junit.Test;

/** The levels screen shows my wealth and live levels and what the next level takes. */
public class LevelTest extends AppTestCase {

    @Test
    public void levelsScreenShowsMyLevels() {
        loginAs(10001, "token10001", 2);
        LevelActivity level = start(LevelActivity.class);
        waitFor("wealth level", () -> findText(level.getWindow().getDecorView(), "LV.3") != null);
        waitFor("live level", () -> findText(level.getWindow().getDecorView(), "LV.8") != null);
        // what the next wealth level still takes, from the level table: 600 coins start level 3, 1000 level 4
        waitFor("coins to the next level", () -> findText(level.getWindow().getDecorView(), "400") != null);
    }
}
