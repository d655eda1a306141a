/*
 * Checks the two homework comparators by sorting works that differ only in their end time. The
 * ascending comparator must put the earliest end first and the descending one the latest first,
 * and both must send an end of 0 to the back. Each comparator must also give opposite signs when
 * its arguments are swapped.
 */
package com.zaltator.secondary.utils.comparator;

import static org.junit.Assert.assertEquals;

import com.zaltator.secondary.request.homework.HomeworkListItemRes;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/** Homework lists: open work by the nearest deadline, done work by the latest; no deadline last. */
public class WorkBeanComparatorTest {

    @Test
    public void openWorkSortsUpAndDoneWorkDownWithNoDeadlineLast() {
        // 3000, 0, 2000 sorts up to 2000, 3000, 0, and 2000, 0, 3000 sorts down to 3000, 2000, 0.
        assertEquals(Arrays.asList(2000L, 3000L, 0L), sortedEnds(new UpWorkBeanComparator(), 3000, 0, 2000));
        assertEquals(Arrays.asList(3000L, 2000L, 0L), sortedEnds(new DownWorkBeanComparator(), 2000, 0, 3000));
        // Two works with no deadline compare oppositely each way round, so a long list sorts.
        for (Comparator<HomeworkListItemRes> comparator : Arrays.asList(new UpWorkBeanComparator(), new DownWorkBeanComparator())) {
            List<HomeworkListItemRes> works = new ArrayList<>();
            for (long end : new long[]{5, 0}) {
                HomeworkListItemRes work = new HomeworkListItemRes();
                work.setEnd(end);
                works.add(work);
            }
            assertEquals(-Integer.signum(comparator.compare(works.get(0), works.get(1))),
                    Integer.signum(comparator.compare(works.get(1), works.get(0))));
        }
    }

    /**
     * Collections.sort is stable, so works with equal ends keep their input order.
     */
    private static List<Long> sortedEnds(Comparator<HomeworkListItemRes> comparator, long... ends) {
        List<HomeworkListItemRes> works = new ArrayList<>();
        for (long end : ends) {
            HomeworkListItemRes work = new HomeworkListItemRes();
            work.setEnd(end);
            works.add(work);
        }
        Collections.sort(works, comparator);
        List<Long> sorted = new ArrayList<>();
        for (HomeworkListItemRes work : works) {
            sorted.add(work.getEnd());
        }
        return sorted;
    }
}
