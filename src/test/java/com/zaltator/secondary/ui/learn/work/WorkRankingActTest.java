package com.zaltator.secondary.ui.learn.work;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltator.secondary.R;
import com.zaltator.secondary.request.homework.HomeworkListItemRes;
import com.zaltator.secondary.ui.main.WorkCommitTipsAct;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Handing a homework in up to the commit tips, and the class ranking, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WorkRankingActTest {

    @Before
    public void setUp() {
        TaskTestKit.setUp();
    }

    static <T extends Activity> T open(Class<T> screen, HomeworkListItemRes homework) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        intent.putExtra("key_homework_item_bean", homework);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void submitIsAcceptedAndTheCommitTipsShowTheRank() {
        HomeworkListItemRes homework = TaskTestKit.homework("5001");
        assertEquals("12.0", TaskTestKit.submit("5001", 660).getPoint());

        WorkCommitTipsAct tips = open(WorkCommitTipsAct.class, homework);
        TaskTestKit.await("the rank", () -> tips.findViewById(R.id.tv_ranking).getVisibility() == View.VISIBLE);
        assertEquals("2", text(tips.getWindow().getDecorView(), R.id.tv_ranking));
        tips.findViewById(R.id.btn_goto_ranking).performClick();
        assertEquals(WorkRankingAct.class.getName(),
                Shadows.shadowOf(tips).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void rankingListsTheClassByScoreUnderTheStudentsOwnRank() {
        WorkRankingAct ranking = open(WorkRankingAct.class, TaskTestKit.homework("5003"));
        ListView list = (ListView) ranking.findViewById(R.id.lv_rank);
        TaskTestKit.await("the ranking", () -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
        ListAdapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            rows.add(text(row, R.id.tv_rank_num) + " " + text(row, R.id.tv_rank_name) + " "
                    + text(row, R.id.tv_rank_score));
        }
        assertEquals(Arrays.asList("2 李明 86/100分", "1 张华 92/100分", "2 李明 86/100分", "3 王芳 78/100分"), rows);
    }

    @Test
    public void rankingThatFailsToLoadShowsTheLoadFailedView() {
        HomeworkListItemRes unknown = new HomeworkListItemRes();
        unknown.setId("9999");
        WorkRankingAct ranking = open(WorkRankingAct.class, unknown);
        TaskTestKit.await("the load-failed view",
                () -> ranking.findViewById(R.id.layout_duck_load_fail).getVisibility() == View.VISIBLE);
    }
}
