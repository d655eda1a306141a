/*
 * Classifies item type strings by case-insensitive checks, either an exact match or a suffix such
 * as ".html", ".video", "file.audio" or ".record". Every method returns false for null. Only
 * isPause, isChanageText and isPlayRecordAudio trim whitespace first, so isWait(" wait ") is false
 * while isPause(" Pause ") is true. isSimpleReader, wasExecuteFlow and isPager combine the single
 * checks.
 */
package com.zaltator.secondary.utils;

public class SchemaUtils {

    /**
     * 是否是html 类型
     */
    public static boolean isHtml(String type) {
        // A suffix test, so "Intro.HTML" matches but "intro.html?x" does not.
        return (type == null ? false : type.toLowerCase().endsWith(".html"));
    }

    public static boolean isVideo(String type) {
        return (type == null ? false : type.toLowerCase().endsWith(".video"));
    }

    /**
     * 是否是等待 类型
     */
    public static boolean isWait(String type) {
        return (type == null ? false : "wait".equals(type.toLowerCase()));
    }

    /**
     * 是否是音频类型
     */
    public static boolean isAudio(String type) {
        // The suffix includes "file", so "a.file.audio" matches while "a.audio" does not.
        return (type == null ? false : type.toLowerCase().endsWith("file.audio"));
    }

    /**
     * 是否是脚本 类型
     */
    public static boolean isScript(String type) {
        return (type == null ? false : "script".equals(type.toLowerCase()));
    }

    /**
     * 是否是练习 类型
     */
    public static boolean isPractise(String type) {
        return (type == null ? false : "practise".equals(type.toLowerCase()));
    }

    /**
     * 是否是录音 类型
     */
    public static boolean isRecord(String type) {
        return (type == null ? false : type.toLowerCase().endsWith(".record"));
    }

    /**
     * 是否是选择 类型
     */
    public static boolean isChooseAnswer(String type) {
        return (type == null ? false : "choose".equals(type.toLowerCase()));
    }

    /**
     * 是否是 朗读句子 类型
     */
    public static boolean isReadSentence(String type) {
        return (type == null ? false : "read_sentence".equals(type.toLowerCase()));
    }

    /**
     * 是否 朗读段落
     */
    public static boolean isReadChapter(String type) {
        return (type == null ? false : "read_chapter".equals(type.toLowerCase()));
    }

    /**
     * 是否是 简单表达类型
     */
    public static boolean isSimpleExpression(String type) {
        // Lowercased once and then compared against six exact names, including free_expression and
        // read_choice.
        if (type == null)
            return false;
        type = type.toLowerCase();
        return ("simple_expression".equals(type) ||
                "simple_expression_ufi".equals(type) ||
                "simple_expression_ufk".equals(type) ||
                "simple_expression_ufj".equals(type) ||
                "free_expression".equals(type) ||
                "read_choice".equals(type));
    }

    /**
     * 是否是主题 类型
     */
    public static boolean isTopic(String type) {
        if(type == null) return false;
        return "topic".equals(type.toLowerCase());
    }

    /**
     * 是否是读单词 类型
     */
    public static boolean isReadWord(String type) {
        return (type == null ? false : "read_word".equals(type.toLowerCase()));
    }

    /**
     * 是否是小朗读 类型（朗读句子或读单词）
     */
    public static boolean isSimpleReader(String type) {
        // True for "read_sentence" or "read_word", ignoring case.
        return isReadSentence(type) || isReadWord(type);
    }

    /**
     * 是否是 填词类型
     */
    public static boolean isFillInTheBlanks(String type) {
        return (type == null ? false : "fill_in_the_blanks".equals(type.toLowerCase()));
    }

    /**
     * 是否是 听判断类型
     */
    public static boolean isListenJudge(String type) {
        return (type == null ? false : "listen_judge".equals(type.toLowerCase()));
    }

    /**
     * 是否是 听歌词 类型
     */
    public static boolean isListeningLyrics(String type){
        return (type == null ? false : "listening_lyrics".equals(type.toLowerCase()));
    }

    /**
     * 是否是 听后核对类型
     */
    public static boolean isCheckAnswer(String type) {
        return (type == null ? false : "check_answers".equals(type.toLowerCase()));
    }

    /**
     * 是否是 subitem 类型
     */
    public static boolean isSubItem(String type) {
        return (type == null ? false : "subitem".equals(type.toLowerCase()));
    }

    /**
     * 是否是 朗读段落、简单表达或主题 类型
     */
    public static boolean wasExecuteFlow(String type) {
        // Exact, case-insensitive match on three names only; the other simple expression variants
        // accepted by isSimpleExpression do not match here.
        if(type == null)return false;

        return ("read_chapter".equals(type.toLowerCase())
                || "simple_expression".equals(type.toLowerCase())
                || "topic".equals(type.toLowerCase())
        );
    }
    /**
     * html 类型，或参数不为 "1" 的视频类型
     */
    public static boolean isPager(String type, String fileParams) {
        // Any ".html" type counts, and so does a ".video" type unless fileParams is exactly "1".
        // For example, ("intro.video", null) gives true, while ("intro.video", "1") gives false.
        return (isHtml(type)
                || (isVideo(type) && !"1".equals(fileParams))
        );
    }

    public static boolean isPause(String type){
        return (null == type ? false : "pause".equals(type.trim().toLowerCase()));
    }

    public static boolean isChanageText(String type){
        return (null == type ? false : "changetext".equals( type.trim().toLowerCase()));
    }

    /**
     * 播放录音音频文件
     */
    public static boolean isPlayRecordAudio(String type) {
        return (null == type ? false : "user.audio".equals( type.trim().toLowerCase()));
    }
}
