/*
 * Builds small paper packages on disk under EtsUtils.getUnZipDirPath() and checks how
 * PaperUtils.getLocalPaperBean turns one into a PaperBean. Sections and items come from paper.res,
 * and each item's flow from its .ctrl script. Its view data comes from .json, and its answers or
 * point text from .txt. The third argument picks the mode: "1" and "4" score differently, and with
 * "4" question texts come from paper.Jason. A package without paper.res yields null and loses its
 * folder, and writePackage deletes any earlier folder of the same name, so reruns start clean.
 */
package com.zaltator.secondary.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.zaltator.secondary.model.bean.ChildPaperItemBean;
import com.zaltator.secondary.model.bean.PaperBean;
import com.zaltator.secondary.model.bean.SectionBean;
import com.zaltator.secondary.model.bean.SectionItemBean;
import com.zaltator.secondary.request.point.PointHelper;
import com.zaltator.secondary.request.resource.SetMockBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Collections;
import java.util.List;

/**
 * Reading an unpacked old-structure paper package: paper.res (sections and items), and per item
 * its flow (.ctrl), its files (.json) and its answers or point text (.txt).
 */
@RunWith(RobolectricTestRunner.class)
public class PaperUtilsTest {

    /**
     * Three sections: Listening with a main item and a subitem, an empty section captioned All,
     * and Reading with a read_chapter main item.
     */
    private static final String PAPER_RES = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
            + "<paper><id>xml-id</id>\n"
            + "<section caption=\"Listening\" category=\"listen_choose\">\n"
            + "  <item caption=\"main\" MaxScore=\"10\" itemcount=\"2\"><id>i1</id></item>\n"
            + "  <item caption=\"subitem\" MaxScore=\"5\"><id>i2</id></item>\n"
            + "</section>\n"
            + "<section caption=\"All\"></section>\n"
            + "<section caption=\"Reading\" category=\"read_chapter\">\n"
            + "  <item caption=\"main\" MaxScore=\"8\"><id>i3</id></item>\n"
            + "</section></paper>";

    /** Writes a package named fileName and the mock bean that names it (by its link). */
    private SetMockBean writePackage(String fileName, String paperRes) {
        // The folder name matches the file name in the mock bean's link, without .zip.
        File dir = new File(EtsUtils.getUnZipDirPath(), fileName);
        FileUtils.deleteFile(dir.getPath());
        if (paperRes != null) {
            FileUtils.saveStringToFile(paperRes, new File(dir, "paper.res").getPath());
        }
        for (String id : new String[]{"i1", "i2", "i3"}) {
            // Each item gets a .ctrl flow, wrapped in a JavaScript var assignment, with a play
            // step naming its mp3 and a record step, plus a .json naming its view.
            FileUtils.saveStringToFile("var ctrl = {\"flowwork\":[{\"type\":\"play\",\"filename\":\"" + id
                    + ".mp3\"},{\"type\":\"record\"}]}", new File(dir, id + "/" + id + ".ctrl").getPath());
            FileUtils.saveStringToFile("{\"view\":\"" + id + ".html\",\"playtime\":3}",
                    new File(dir, id + "/" + id + ".json").getPath());
        }
        // Only i1 gets a JSON answer list and only i2 plain text, so the test can tell answers
        // from point text; paper.Jason holds the text used in mode "4".
        FileUtils.saveStringToFile("{\"answerlist\":[{\"xth\":\"1\",\"answer\":\"B\",\"fs\":2.5}]}",
                new File(dir, "i1/i1.txt").getPath());
        FileUtils.saveStringToFile("Say what you see.", new File(dir, "i2/i2.txt").getPath());
        FileUtils.saveStringToFile("{\"txlist\":[{\"stlist\":[{\"value\":\"Who (b:1)is he?()\"}]}]}",
                new File(dir, "paper.Jason").getPath());
        dir.mkdirs();
        SetMockBean mockBean = new Gson().fromJson("{\"id\":\"paper-" + fileName + "\",\"link\":\"http://host/res/"
                + fileName + ".zip\"}", SetMockBean.class);
        // The engine area comes back as the region of items scored by the mock engine.
        mockBean.setEngineArea("gd");
        return mockBean;
    }

    @Test
    public void sectionsItemsFlowsAndAnswersAreRead() {
        SetMockBean mockBean = writePackage("PaperA", PAPER_RES);
        PaperBean paper = PaperUtils.getInstance().getLocalPaperBean(mockBean, null, "1");

        // The paper id comes from the mock bean, not from the id in paper.res, and the file name
        // list from the link.
        assertEquals("paper-PaperA", paper.getmId());
        assertEquals(Collections.singletonList("PaperA"), paper.getFileNameData());
        List<SectionBean> sections = paper.getmSectionBeanList();
        assertEquals("the empty \"all\" section is dropped", 2, sections.size());
        assertEquals("Listening", sections.get(0).getmCaption());
        assertEquals("read_chapter", sections.get(1).getmCategory());

        // Caption main marks a main item, and MaxScore and itemcount become the item's max score
        // and count. The section's category and the paper id are copied onto each item.
        SectionItemBean main = sections.get(0).getmSectionItemBean().get(0);
        SectionItemBean sub = sections.get(0).getmSectionItemBean().get(1);
        assertEquals("i1", main.getmOperId());
        assertEquals(10f, main.getmMaxScore(), 0f);
        assertEquals(2, main.getmItemCount());
        assertTrue(main.isMainItem());
        assertFalse(sub.isMainItem());
        assertEquals("paper-PaperA", main.getPaperId());
        assertEquals("listen_choose", main.getCategory());

        // The practice exam scores with the mock engine of the package's area, except read_chapter.
        assertEquals(PointHelper.MOCK_TYPE, main.getPracticeType());
        assertEquals("gd", main.getRegion());
        SectionItemBean reading = sections.get(1).getmSectionItemBean().get(0);
        assertEquals(PointHelper.PRACTICE_TYPE, reading.getPracticeType());
        assertEquals("0", reading.getRegion());

        // Flow steps carry their position: section index 0, item index 1 within the section, step
        // index 1 within the flow, and the item id. The Reading item sits in section 1, although
        // third in paper.res, because the empty section was dropped.
        List<ChildPaperItemBean> flow = sub.getmChildPaperBean().getmFlowWorkBeanList();
        assertEquals(2, flow.size());
        assertEquals("play", flow.get(0).getmType());
        assertEquals("i2.mp3", flow.get(0).getmFileName());
        assertFalse(flow.get(0).isMainItem());
        assertEquals(0, flow.get(1).getmSectionIndex());
        assertEquals(1, flow.get(1).getmSectionItemIndex());
        assertEquals(1, flow.get(1).getmChildPaperIndex());
        assertEquals("i2", flow.get(1).getmSectionItemId());
        assertEquals(1, reading.getmChildPaperBean().getmFlowWorkBeanList().get(0).getmSectionIndex());
        assertEquals("i1.html", main.getmChildPaperJsonBean().getView());

        // The answer's fs becomes its max score. A .txt that is not an answer list becomes point
        // text instead and leaves the answers null.
        assertEquals("B", main.getmCorrectAnswer().get(0).getmExamAnswer());
        assertEquals(2.5f, main.getmCorrectAnswer().get(0).getmMaxScore(), 0f);
        assertNull(main.getPointTxt());
        assertEquals("Say what you see.", sub.getPointTxt());
        assertNull(sub.getmCorrectAnswer());
    }

    @Test
    public void syncPracticeScoresOutOfHundredAndTakesItsTextsFromPaperJson() {
        SetMockBean mockBean = writePackage("PaperB", PAPER_RES);
        // Mode "4" sets each item's max score to 100 and uses the practice engine even for
        // listen_choose.
        PaperBean paper = PaperUtils.getInstance().getLocalPaperBean(mockBean, null, "4");

        SectionItemBean main = paper.getmSectionBeanList().get(0).getmSectionItemBean().get(0);
        SectionItemBean sub = paper.getmSectionBeanList().get(0).getmSectionItemBean().get(1);
        assertEquals(100f, main.getmMaxScore(), 0f);
        assertEquals(PointHelper.PRACTICE_TYPE, main.getPracticeType());
        assertNull("only question items get a text", main.getContentJsonStr());
        // Only the subitem gets text, and the markers in the paper.Jason value are stripped, which
        // turns the sample into "Who is he?".
        assertEquals("Who is he?", sub.getContentJsonStr());
    }

    @Test
    public void aPackageWithoutPaperResIsDeletedAndGivesNoPaper() {
        SetMockBean mockBean = writePackage("PaperC", null);
        // The first call finds no paper.res, removes the folder and returns null; the second, with
        // nothing left on disk, also returns null.
        assertNull(PaperUtils.getInstance().getLocalPaperBean(mockBean, null, "1"));
        assertFalse(new File(EtsUtils.getUnZipDirPath(), "PaperC").exists());
        assertNull(PaperUtils.getInstance().getLocalPaperBean(mockBean, null, "1"));
    }
}
