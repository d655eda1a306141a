/*
 * Converts speech-engine scores into display scores, and turns per-word engine scores into
 * coloured HTML for reading exercises. The score helpers scale an engine score, taken as out of 5
 * by default, to a requested maximum. The colouring methods walk the text token by token and keep
 * markup tags out of word matching. They look each token up in the SyncPraciticeScoreBean word
 * details and pick green, orange or red from the score's share of 5. The simple-read path matches
 * words in order through a start index that each call returns, while the article path works on the
 * bean's own state and returns an escaped, quoted string literal.
 */
package com.zaltator.secondary.utils;

import com.zaltator.secondary.model.bean.SyncPraciticeScoreBean;

public class ScoreUtils {
	
    /**
     * Scales a score out of 5 to perfectScore, then rounds it: (int)(tmp + 0.5F) rounds half up
     * for non-negative tmp. For example, score 4.1 with perfectScore 20 gives 16.4, so 16; score
     * 4.15 gives 16.6, so 17.
     */
    public static int getExamScore(float perfectScore, float score){

        float tmp = score * perfectScore / 5;
        tmp = StringUtils.parseFloatD1(tmp);
        return (int) (tmp + 0.5F);
    }
    
    public static float parseEngineScore(Object score) {
    	return StringUtils.parseFloat(score, 2);
    }
    
    public static float parseEngineMinScore(Object score) {
    	// Any value StringUtils.parseFloat reads as 0.01 or less comes back as exactly 0. score +
    	// "" turns the object into a string for this threshold test only.
    	if (StringUtils.parseFloat(score + "") <= 0.01F) {
    		return 0.0F;
    	}
    	return StringUtils.parseFloat(score, 2);
    }
    
    //引擎分数按满分比例换算为显示分数
    private static float parseShowScore(Object score, float showMaxScore, float engineMaxScore) {
    	float engineScore = parseEngineScore(score);
    	// Worked example: an engine score of 3.6 with showMaxScore 100 and engineMaxScore 5 gives
    	// 72. The public overloads pass only 5 or 1 as engineMaxScore, so they never divide by
    	// zero.
    	float showScore = engineScore * showMaxScore/engineMaxScore;
    	return StringUtils.parseFloat(showScore, 2);
    }
    
    /**
     * Treats the engine score as out of 5 and rescales it to showMaxScore.
     */
    public static float parseShowScore(Object score, float showMaxScore) {
    	return parseShowScore(score, showMaxScore, 5f);
    }
    
    /**
     * With both maxima at 1 the scaling changes nothing, so this returns the engine score parsed
     * to two decimals.
     */
    public static float parseShowScore(Object core) {
    	return parseShowScore(core, 1f, 1f);
    }

    /**
     * Sentence mode: when a matched word appears with a space on each side inside its chunk, only
     * that word is coloured; otherwise the whole chunk is coloured. Single quotes in the result
     * are escaped.
     */
    public static String getSimpleReadSentenceColorText(String text, SyncPraciticeScoreBean syncPraciticeScoreBean) {
        return getSimpleReadColorText(text, syncPraciticeScoreBean, false, false);
    }

    /**
     * Word mode: each matched chunk is wrapped whole in its colour span.
     */
    public static String getSimpleReadWordColorText(String text, SyncPraciticeScoreBean syncPraciticeScoreBean) {
        return getSimpleReadColorText(text, syncPraciticeScoreBean, true, false);
    }


    /**
     * Splits the text at spaces into chunks. Each chunk (tmp) keeps its markup tags and ∙
     * characters, but these are left out of the text used for matching (mapWord). Each chunk is
     * coloured by colorSimpleReadWordText, and startWord carries the index of the next unmatched
     * word detail from one chunk to the next, so words match in order.
     */
    private static String getSimpleReadColorText(String text, SyncPraciticeScoreBean syncPraciticeScoreBean, boolean aIsWord, boolean isIos) {
        // replaceAll treats these as regular expressions. Only a line break followed by a space is
        // removed here; bare \n and \r are stripped after colouring.
        text = text.replaceAll("\n ", "");
        text = text.replaceAll("\r ", "");
        text = text.replaceAll("\r\n ", "");
        //按空格拆分单词逐个着色
        String tmp = "";
        int startWord = 0;//下一个待匹配的评分单词下标
        StringBuffer wordBefor = new StringBuffer("");
        String mapWord = "";
        for (int i = 0; i < text.length(); ) {
            char tag = text.charAt(i);
            // The space stays at the end of the chunk it closes, so the output keeps the original
            // spacing.
            if (tag == ' ') {//空格处理
                i++;
                tmp = tmp + " ";
                if (!StringUtils.strEmpty(tmp)) {
                    startWord = colorSimpleReadWordText(tmp, syncPraciticeScoreBean, mapWord, wordBefor, startWord, aIsWord);
                    tmp = "";
                    mapWord = "";
                }
            } else if (tag == '<') {
                // A '<' with a later '>' is copied whole into the chunk as a tag and skipped for
                // matching. Without a closing '>', the '<' counts as ordinary text.
                int index = text.indexOf(">", i + 1);
                if (index == -1) {//代表不是一个标签
                    i++;
                    tmp = tmp + tag;
                    mapWord = mapWord + tag;
                } else {
                    tmp = tmp + text.substring(i, index + 1);
                    i = index + 1;
                }
            } else if (tag == '∙') {//∙符号不计入匹配词
                i++;
                tmp = tmp + tag;
            } else {
                i++;
                tmp = tmp + tag;
                mapWord = mapWord + tag;
            }
        }
        // Flushes the last chunk, which has no trailing space; the index it returns is no longer
        // needed.
        if (!StringUtils.strEmpty(tmp)) {
            colorSimpleReadWordText(tmp, syncPraciticeScoreBean, mapWord, wordBefor, startWord, aIsWord);
        }
        // These replacements act on the coloured output, so colorblack and colorblue class
        // attributes that came from tags in the input become inline bold styles.
        String newText = wordBefor.toString().replaceAll("class=\"colorblack\"", "style=\"font-weight:bold;\"");
        newText = newText.replaceAll("class=\"colorblue\"", "style=\"font-weight:bold;\"");
        newText = newText.replaceAll("\\n", "");
        newText = newText.replaceAll("\\r", "");
        // The three-argument sentence overload passes isIos as true and so skips this escaping,
        // where each ' would become \'.
        if (!isIos) {
            newText = newText.replaceAll("'", "\\\\'");
        }
        return newText;
    }

    /**
     * Appends one coloured chunk to wordBefor and returns the next start index. It scans the word
     * details from startWord onward and takes the first one whose lowercased, trimmed mWord equals
     * the chunk's normalised word; details skipped over are never revisited by later chunks. The
     * chunk is appended in green, and startWord returned unchanged, when the bean or its list is
     * missing, no details remain, the chunk or its match text is empty, or nothing matches.
     */
    private static int colorSimpleReadWordText(String tmp,
                                                        SyncPraciticeScoreBean syncPraciticeScoreBean, String mapWord, StringBuffer wordBefor, int startWord, boolean aIsWord) {

        if (syncPraciticeScoreBean == null || syncPraciticeScoreBean.mSignalWordDetailList == null || syncPraciticeScoreBean.mSignalWordDetailList.size() <= startWord
                || StringUtils.strEmpty(tmp) || StringUtils.strEmpty(mapWord)) {
            wordBefor.append("<span style=\"color:#43CB75;\">" + tmp + "</span>");
        } else {
            boolean get = false;
            // tmp_word keeps its case for the in-chunk replacement below, while word is lowercased
            // and has ∙ removed for the comparison.
            String tmp_word = StringUtils.getSigleMatchWordNoLowCase(mapWord).trim();
            String word = tmp_word.toLowerCase().replace("∙", "");//去除∙符号
            for (int i = startWord; i < syncPraciticeScoreBean.mSignalWordDetailList.size(); i++) {
                SyncPraciticeScoreBean.SignalWordDetail SignalWordDetail = syncPraciticeScoreBean.mSignalWordDetailList.get(i);
                String currWord = SignalWordDetail.mWord.toLowerCase().trim();

                if (word.equals(currWord)) {
                    startWord = i + 1;
                    get = true;
                    float currScore = StringUtils.parseFloat(SignalWordDetail.mScore);
                    String colorStr = null;
                    int fullScore = 5;
                    // Examples: mScore 3.5 gives 0.7, which is at least 0.60 but under 0.80, so
                    // orange; 4 gives 0.8, so green; 2.5 gives 0.5, so red.
                    float convertScore = StringUtils.parseFloatD2(currScore/fullScore);

                    if(convertScore >= 0.80){
                        colorStr="#43CB75";//绿色
                    }else if(convertScore >= 0.60){
                        colorStr = "#FEA600 ";//橙色
                    }else {
                        colorStr="#FF6268";//红色
                    }

                    //判断当前是否是单词模式
                    if (aIsWord) {
                        tmp = "<span style=\"color:" + colorStr + ";\">" + tmp + "</span>";
                    } else {
                        // In the space-delimited case, String.replace wraps every occurrence of
                        // tmp_word in the chunk and leaves any surrounding tags outside the span.
                        if (tmp.indexOf(" " + tmp_word + " ") == -1) {//前后不带空格时整体着色
                            tmp = "<span style=\"color:" + colorStr + ";\">" + tmp + "</span>";

                        } else {
                            tmp = tmp.replace(tmp_word, "<span style=\"color:" + colorStr + ";\">" + tmp_word + "</span>");
                        }
                    }
                    wordBefor.append(tmp);
                    break;
                }
            }
            if (!get) {
                wordBefor.append("<span style=\"color:#43CB75;\">" + tmp + "</span>");
            }
        }
        return startWord;
    }


    //成绩字体颜色
    public static int getCompositionScoreColor(int mSouceScore,int mScore){
        // Returns an ARGB colour int with full alpha, chosen from the ratio mSouceScore / mScore.
        // For example, 45 of 50 gives 0.9, green, and 35 of 50 gives 0.7, orange. A zero mScore
        // skips the division and leaves the ratio at 0, so the colour is red.
        float con = 0.0f;
        if (mScore != 0) {
            con = StringUtils.parseFloatD2((float) mSouceScore/ mScore);
        } else {
            con = 0.0f;
        }
        int color = 0;
        if (con >= 0.80) {
            color = 0xff43CB75;
        } else if (con >= 0.60) {
            color = 0xffFFA600;
        } else {
            color =0xffFF6268;
        }
        return color;
    }

    //阅读
    public static String getSimpleReadSentenceColorText(String text, SyncPraciticeScoreBean syncPraciticeScoreBean, boolean isRandomScene) {
        // In a random scene the whole text is red, whatever the bean holds.
        if(isRandomScene){
            String newText = "<span style='color:#FF6268'>"+ text + "</span>";
            return newText;
        }

        if(syncPraciticeScoreBean == null){//未跟读要显示绿色文本
            String newText = "<span style='color:#43CB75'>"+ text + "</span>";
            return newText;
        }
        // Passes isIos as true, so, unlike the two-argument overloads, single quotes are not
        // escaped.
        String newText=getSimpleReadColorText(text, syncPraciticeScoreBean, false, true);
        return newText;
    }

    /**
     * Empty text or a null bean returns the text unchanged and without quotes; in every other case
     * the result is escaped and quoted. Each getWord token gives an optional leading tag, which is
     * copied as is, and a word, which colorWord colours; word[2] is the index to resume from.
     */
    public static String getColorAriticeContent(String text, SyncPraciticeScoreBean syncPraciticeScoreBean){
        if(StringUtils.strEmpty(text) || syncPraciticeScoreBean == null){
            return text;
        }
        StringBuilder sb = new StringBuilder("");
        String[] word;
        int startIndex = 0;
        text = getOrgText(text);
        // colorWord reads and advances the bean's mStartWord and calls its
        // findSignalWordDetailByWord, so the bean is prepared here once, before any token.
        syncPraciticeScoreBean.initFindWord();
        while (startIndex < text.length()) {
            word = getWord(text,startIndex);
            if(word == null){
                startIndex += 1;
                continue;
            }
            // getWord always consumes at least one character, so startIndex moves forward on every
            // pass and the loop ends.
            startIndex = StringUtils.parseInt(word[2]);
            if(!StringUtils.strEmpty(word[0])){
                sb.append(word[0]);
            }
            if(!StringUtils.strEmpty(word[1])){
                String colorWord = colorWord(word[1], syncPraciticeScoreBean);
                sb.append(colorWord);
            }
        }
        // Backslashes, double quotes and line breaks are escaped and the result is wrapped in
        // quotes, so it can be used as a quoted string literal.
        text = sb.toString().replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r");
        return "\"" + text + "\"";
    }

    /**
     * Drops one leading and one trailing line-break sequence; trim() then removes any whitespace
     * still at either end.
     */
    private static String getOrgText(String text){
        if(text.startsWith("\n")){
            text = text.substring("\n".length());
        }
        if(text.startsWith("\r")){
            text = text.substring("\r".length());
        }
        if(text.startsWith("\r\n")){
            text = text.substring("\r\n".length());
        }
        if(text.endsWith("\n")){
            text = text.substring(0, text.length() - "\n".length());
        }
        if(text.endsWith("\r")){
            text = text.substring(0, text.length() - "\r".length());
        }
        if(text.endsWith("\r\n")){
            text = text.substring(0, text.length() - "\r\n".length());
        }
        return text.trim();
    }

    /**
     * Reads one token from startIndex and returns {tag or null, word text (possibly empty), next
     * index as a string}. Example: for "<b>cat dog" from 0, it returns {"<b>", "cat", "7"}, since
     * the tag covers 0–2, the word covers 3–5 and the space at 6 is consumed.
     */
    private static String[] getWord(String editstr , int startIndex){
        String[] word = null;
        if(editstr.length() >= startIndex){
            StringBuilder sb = new StringBuilder("");
            String lastTag = null;
            while (startIndex < editstr.length()){
                char tag = editstr.charAt(startIndex);
                if(tag == '<'){
                    // A second tag, or a tag after word characters, ends the token here, so that
                    // tag opens the next token.
                    if(lastTag != null || sb.length() > 0){
                        break;
                    }
                    int index = editstr.indexOf(">", startIndex+1);
                    if(index > -1 && index < editstr.length()){
                        lastTag = editstr.substring(startIndex, index + 1);
                        startIndex = index + 1;
                        continue;
                    }
                }else if(tag == ' '){
                    // The space is consumed but not kept, and it ends the token.
                    startIndex += 1;
                    break;
                }
                sb.append(tag);
                startIndex += 1;
            }
            word = new String[]{lastTag, sb.toString(), startIndex + ""};
        }
        return word;
    }

    /**
     * Numbers, as judged by StringUtils.colorWordWasNum, are green and advance mStartWord by their
     * length, halved by integer division when they contain an ASCII or full-width comma, so
     * "1,000" advances it by 2. Other words are scored when they start with a letter or are longer
     * than one character; anything left over is red. Each fragment ends with a space inside the
     * font tag, in place of the separator getWord consumed.
     */
    private static String colorWord(String word , SyncPraciticeScoreBean syncPraciticeScoreBean){
        if(StringUtils.colorWordWasNum(word)){//数字直接显示绿色
            int length = word.length();
            if(word.contains(",") || word.contains("，")){
                length = length / 2;
            }
            syncPraciticeScoreBean.mStartWord += length;
            return "<font color='#43CB75'>" + word + " </font>";
        }else {
            char tag = word.charAt(0);
            if(StringUtils.isLetter(tag) || word.length() > 1){
                SyncPraciticeScoreBean.SignalWordDetail[] SignalWordDetail = syncPraciticeScoreBean.findSignalWordDetailByWord(word);
                if(SignalWordDetail != null && SignalWordDetail.length > 0){
                    float score = 0f;
                    int len = 0;
                    for(int i=0;i<SignalWordDetail.length;i++){
                        if(SignalWordDetail[i] != null){
                            score += StringUtils.parseFloat(SignalWordDetail[i].mScore);
                            len ++;
                        }
                    }
                    if(len > 0){
                        // The colour comes from the mean of the non-null details' scores out of 5:
                        // scores 4 and 3 average 3.5, which is 0.7 of 5, so orange.
                        String colorStr = getColorStr(score/len + "", 5);
                        return "<font color='" + colorStr + "'>" + word + " </font>";
                    }
                }
            }
        }
        return "<font color='#FF6268'>" + word + " </font>";
    }

    /**
     * Uses the same bands as the simple-read colouring, tested from the low end: a share of
     * fullScore under 0.60 is red, under 0.80 is orange, and anything else is green. A fullScore
     * of zero or less gives red without dividing. For example, "4" out of 5 is 0.8, so green.
     */
    public static String getColorStr(String score, float fullScore){
        String colorStr = null;
        if (fullScore > 0f){
            float convertScore = StringUtils.parseFloatD2(StringUtils.parseFloat(score) / fullScore);
            if(convertScore < 0.60){
                colorStr="#FF6268";//红色
            }else if(convertScore < 0.80){
                colorStr = "#FEA600 ";//橙色
            }else {
                colorStr="#43CB75";//绿色
            }
        }else {
            colorStr="#FF6268";
        }
        return colorStr;
    }



}
