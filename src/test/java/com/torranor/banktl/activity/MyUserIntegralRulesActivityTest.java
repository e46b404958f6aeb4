/*
 * Checks that the points-rules screen lists its two rules and five levels. The rows are read after
 * the level list counts five items and 100 ms have run.
 */
package com.torranor.banktl.activity;

import android.content.Intent;
import android.widget.ListView;

import com.torranor.banktl.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class MyUserIntegralRulesActivityTest extends ScreenBase {

    @Test
    public void theRulesAndTheLevelsAreShown() throws Exception {
        loginAs("10001", "123456");
        MyUserIntegralRulesActivity a = open(MyUserIntegralRulesActivity.class, new Intent()).get();
        ListView levels = a.findViewById(R.id.lv_score_leve);
        waitFor("the levels", () -> levels.getCount() == 5);
        runFor(100);
        // The whole text of the rules list is compared, so an extra row or changed wording fails
        // the test.
        assertEquals("学完课程\n每学完一门课程，获得该课程的学习积分。\n积分等级\n积分累计达到等级下限即升入该等级。\n",
                textOf(a.findViewById(R.id.lv_score_rules)));
        assertEquals("Lv.1\n新手学员\n0 - 99\n", textOf(levels.getChildAt(0)));
        assertEquals("Lv.5\n学习达人\n1500 - 99999\n", textOf(levels.getChildAt(4)));
    }
}
