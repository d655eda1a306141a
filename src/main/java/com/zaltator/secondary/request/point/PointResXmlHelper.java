/*
 * Walks a scoring-result file with Android's pull parser and builds an XmlResultBean tree without
 * a DOM. The loop remembers the latest bean at each level (language bean, rec_paper, sentence
 * list, sentence, word, syllable) and attaches each new start tag to the latest parent of the
 * right kind. Tag attributes are copied by reflection into same-named fields. All parse state is
 * local, so calls on the singleton don't affect one another.
 */
package com.zaltator.secondary.request.point;

import android.util.Xml;

import com.zaltator.secondary.request.point.pointbase.resbean.PhoneBean;
import com.zaltator.secondary.request.point.pointbase.resbean.ReadChapterAccBean;
import com.zaltator.secondary.request.point.pointbase.resbean.ReadChapterLanBean;
import com.zaltator.secondary.request.point.pointbase.resbean.ReadSentenceLanBean;
import com.zaltator.secondary.request.point.pointbase.resbean.ReadWordAccBean;
import com.zaltator.secondary.request.point.pointbase.resbean.ReadWordLanBean;
import com.zaltator.secondary.request.point.pointbase.resbean.RecPaperBean;
import com.zaltator.secondary.request.point.pointbase.resbean.SentenceBean;
import com.zaltator.secondary.request.point.pointbase.resbean.SyllBean;
import com.zaltator.secondary.request.point.pointbase.resbean.WordBean;
import com.zaltator.secondary.request.point.pointbase.resbean.XmlResultBean;
import com.zaltator.secondary.utils.FileLogUtils;
import com.zaltator.secondary.utils.FileUtils;

import org.xmlpull.v1.XmlPullParser;

import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.List;

/**
 * Reads the xml of a scoring result:
 * xml_result / read_chapter|read_sentence|read_word / rec_paper / read_chapter|read_word /
 * sentence / word / syll / phone. Each attribute fills the bean field of the same name.
 */
public class PointResXmlHelper {
    private static final String LOG_TAG = "PointResXmlHelper";
    private static PointResXmlHelper mInstance;

    private PointResXmlHelper() {
    }

    public static synchronized PointResXmlHelper getInstance() {
        if (mInstance == null) {
            mInstance = new PointResXmlHelper();
        }
        return mInstance;
    }

    /**
     * Null when the file can't be read or parsed.
     */
    public XmlResultBean pointResXmlFileParse(String xmlPath) {
        // Built up front and filled as tags arrive; the catch below replaces it with null, so a
        // partly parsed file is never returned.
        XmlResultBean result = new XmlResultBean();
        InputStream in = null;
        try {
            in = new FileInputStream(xmlPath);
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            // Typed as Object because it holds one of three unrelated bean types; its rec_paper
            // field is set by reflection for the same reason.
            Object lanBean = null;
            RecPaperBean recPaper = null;
            List<SentenceBean> sentences = null;
            SentenceBean sentence = null;
            WordBean word = null;
            SyllBean syll = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                String tag = parser.getName();
                // The same tag names mean different things before and after rec_paper. In
                // <read_chapter><rec_paper><read_chapter>, the first tag makes a
                // ReadChapterLanBean on the result and the second a ReadChapterAccBean inside
                // rec_paper.
                if (recPaper == null) {
                    if ("read_chapter".equals(tag)) {
                        lanBean = new ReadChapterLanBean();
                        result.setRead_chapter((ReadChapterLanBean) lanBean);
                    } else if ("read_sentence".equals(tag)) {
                        lanBean = new ReadSentenceLanBean();
                        result.setRead_sentence((ReadSentenceLanBean) lanBean);
                    } else if ("read_word".equals(tag)) {
                        lanBean = new ReadWordLanBean();
                        result.setRead_word((ReadWordLanBean) lanBean);
                    } else if ("rec_paper".equals(tag) && lanBean != null) {
                        recPaper = new RecPaperBean();
                        // If the language bean has no RecPaperBean field of that name, the
                        // assignment is skipped but parsing still goes on into a detached
                        // recPaper.
                        setField(lanBean, "rec_paper", recPaper);
                    }
                } else if ("read_word".equals(tag)) {
                    ReadWordAccBean bean = new ReadWordAccBean();
                    setAttributes(parser, bean);
                    recPaper.setRead_word(bean);
                    sentences = bean.getSentenceList();
                } else if ("read_chapter".equals(tag) || "read_sentence".equals(tag)) {
                    ReadChapterAccBean bean = new ReadChapterAccBean();
                    setAttributes(parser, bean);
                    recPaper.setRead_chapter(bean);
                    sentences = bean.getSentenceList();
                } else if ("sentence".equals(tag) && sentences != null) {
                    sentence = new SentenceBean();
                    setAttributes(parser, sentence);
                    sentences.add(sentence);
                } else if ("word".equals(tag) && sentence != null) {
                    word = new WordBean();
                    setAttributes(parser, word);
                    sentence.getWordList().add(word);
                } else if ("syll".equals(tag) && word != null) {
                    syll = new SyllBean();
                    setAttributes(parser, syll);
                    word.getSyllList().add(syll);
                } else if ("phone".equals(tag) && syll != null) {
                    PhoneBean phone = new PhoneBean();
                    setAttributes(parser, phone);
                    syll.getPhoneList().add(phone);
                }
            }
        } catch (Exception e) {
            FileLogUtils.i(LOG_TAG, "pointResXmlFileParse " + xmlPath + " : " + e.getMessage());
            result = null;
        } finally {
            FileUtils.close(in);
        }
        return result;
    }

    /**
     * Every value passed on is a String, so only String fields can be filled.
     */
    private static void setAttributes(XmlPullParser parser, Object bean) {
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            setField(bean, parser.getAttributeName(i), parser.getAttributeValue(i));
        }
    }

    /**
     * Sets the field of that name when the bean has one of a fitting type; other names are skipped.
     */
    private static void setField(Object bean, String name, Object value) {
        try {
            Field field = bean.getClass().getDeclaredField(name);
            // getDeclaredField sees only the bean's own class, not superclasses. A value must be
            // an instance of the field type: score="85" is left unset for a float field, and a
            // null value is never set.
            if (field.getType().isInstance(value)) {
                field.setAccessible(true);
                field.set(bean, value);
            }
        } catch (NoSuchFieldException | IllegalAccessException e) {
            // not a field of this bean
        }
    }
}
